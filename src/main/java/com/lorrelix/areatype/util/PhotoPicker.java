package com.lorrelix.areatype.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the camera app into a new file under the given folder; the result comes back
 * to the activity under REQUEST_TAKE_PHOTO.
 */
public class PhotoPicker {
    public static final int REQUEST_TAKE_PHOTO = 234;

    private final Activity activity;
    private final File dir;
    private File photoFile;

    public PhotoPicker(Activity activity, File dir) {
        this.activity = activity;
        this.dir = dir;
    }

    /** False when no camera app takes the request. */
    public boolean takePhoto() {
        dir.mkdirs();
        photoFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".gif", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }
}
