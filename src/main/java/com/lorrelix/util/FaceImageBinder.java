package com.lorrelix.util;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows the face found in the AI picture (or the picture itself) over its backdrop. */
public class FaceImageBinder {
    private final Uri uri;
    private final ImageView image;
    private final View background;

    public FaceImageBinder(Uri uri, ImageView image, View background) {
        this.uri = uri;
        this.image = image;
        this.background = background;
    }

    public void bind() {
        background.setVisibility(View.VISIBLE);
        Glide.with(image).load(uri).circleCrop().into(image);
    }
}
