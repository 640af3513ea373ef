/*
 * Loads an image url into an ImageView with Glide and shows a progress view until the request
 * ends. start makes the progress view visible and attaches a RequestListener whose failure and
 * success paths both call done. done hides the progress view and passes the outcome to the
 * optional callback. setLoadCallback has to be called before the load ends, or the outcome is not
 * reported.
 */
package com.lorrelix.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Loads a picture into a view with a progress view shown meanwhile; the callback learns whether it loaded. */
public class ImageLoadTask {

    public interface LoadCallback {
        void onLoaded(boolean loaded);
    }

    private final String url;
    private final View progress;
    private final ImageView image;
    /**
     * Optional; null means the outcome is only reflected by the progress view being hidden.
     */
    private LoadCallback callback;

    public ImageLoadTask(String url, View progress, ImageView image) {
        this.url = url;
        this.progress = progress;
        this.image = image;
    }

    public ImageLoadTask setLoadCallback(LoadCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        progress.setVisibility(View.VISIBLE);
        Glide.with(image).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                done(false);
                // Returning false lets Glide keep handling the result, so the target still gets
                // the failure here and the image in onResourceReady.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                done(true);
                return false;
            }
        }).into(image);
    }

    private void done(boolean loaded) {
        progress.setVisibility(View.GONE);
        if (callback != null) {
            callback.onLoaded(loaded);
        }
    }
}
