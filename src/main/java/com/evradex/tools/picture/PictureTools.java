/*
 * Starts the system camera or gallery for a result. For the camera, the target file is kept in one
 * static field, so whoever handles request 111 can read the photo back from it.
 */
package com.evradex.tools.picture;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the camera (request 111) or the album (request 112); the camera writes its photo to
 * getCurrentImagePath().
 */
public class PictureTools {
    /**
     * One file is shared by all callers, and each camera launch replaces it, so only the newest
     * capture can be found; it is null until the first launch.
     */
    private static File sCurrentImage;

    public static void openCameraIntent(Activity activity) {
        // The launch time in milliseconds goes into the name, so each launch gets a new file in
        // the app's external cache folder.
        sCurrentImage = new File(activity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", sCurrentImage));
        // Lets the camera app write the photo through the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 111);
    }

    public static void openAlbumIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 112);
    }

    public static File getCurrentImagePath() {
        return sCurrentImage;
    }
}
