/*
 * A Glide RequestListener that hides a progress view when a drawable load fails or succeeds. The
 * caller makes the view visible before attaching it to a request.
 */
package com.lorrelix.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Hides a progress view once Glide's load ends, either way. */
public class ProgressTarget implements RequestListener<Drawable> {
    private final View progress;

    public ProgressTarget(View progress) {
        this.progress = progress;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<Drawable> target, boolean isFirstResource) {
        progress.setVisibility(View.GONE);
        // Returning false leaves the failure to Glide, which still notifies the target and shows
        // any error drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        progress.setVisibility(View.GONE);
        return false;
    }
}
