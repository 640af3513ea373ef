package com.lorrelix.areatype.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Where the AI sticker page's pictures go: the camera's photo (handed to the camera through the
 * app's FileProvider) and the cropped picture, both under files/ai_emoji.
 */
public class AreaTypeHelper {
    private final Context context;
    private Uri cameraUri;

    public AreaTypeHelper(Context context) {
        this.context = context;
    }

    private File dir() {
        File dir = new File(context.getFilesDir(), "ai_emoji");
        dir.mkdirs();
        return dir;
    }

    /** A new, empty file for the camera's photo, as a content Uri; null when it can't be made. */
    public Uri createCameraUri() {
        try {
            File photo = new File(dir(), "camera.jpg");
            photo.delete();
            photo.createNewFile();
            cameraUri = FileProvider.getUriForFile(context, context.getPackageName() + ".gif", photo);
            return cameraUri;
        } catch (Exception e) {
            return null;
        }
    }

    public Uri getCameraUri() {
        return cameraUri;
    }

    public Uri getOutputUri() {
        return Uri.fromFile(new File(dir(), "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
