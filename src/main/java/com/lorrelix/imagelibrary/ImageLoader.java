package com.lorrelix.imagelibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

/**
 * Image loading over Glide.
 */
public class ImageLoader {

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    /** Loads a file as a bitmap; signature tells a changed file under the same path apart. */
    public static void load(Context context, File file, String signature, int placeholder, LoadCallback callback) {
        Glide.with(context).asBitmap().load(file).signature(new ObjectKey(signature)).placeholder(placeholder)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        callback.onLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        callback.onFailed();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /** Loads an image (url, path or resource) into a view, with a placeholder resource (0 = none). */
    public static void loadImage(Context context, Object model, int placeholder, ImageView view) {
        Glide.with(context).load(model).placeholder(placeholder).into(view);
    }

    /** Loads an image into a view with its corners rounded by radiusPx, with a placeholder resource. */
    public static void loadRoundImage(Context context, Object model, int placeholder, int radiusPx, ImageView view) {
        Glide.with(context).load(model).placeholder(placeholder).transform(new RoundedCorners(radiusPx)).into(view);
    }

    /** Drops the images decoded in memory. */
    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    /** Drops the images in memory and, off the main thread, the images cached on disk. */
    public static void clearCache(Context context) {
        clearMemory(context);
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
    }

    /** Downloads an image into the cache folder (net_image/, named after its url); blocks, so call it off the main thread. */
    public static File downloadFile(Context context, String url) throws java.io.IOException {
        File dir = new File(context.getCacheDir(), "net_image");
        dir.mkdirs();
        File file = new File(dir, com.lorrelix.baselibrary.utils.UrlUtils.md5(url));
        okhttp3.ResponseBody body = com.lorrelix.api.ApiClient.getApi().downloadFile(url).blockingSingle();
        try (java.io.InputStream in = body.byteStream(); java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
