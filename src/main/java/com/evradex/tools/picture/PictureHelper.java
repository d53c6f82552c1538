package com.evradex.tools.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.evradex.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or taken picture into base64 JPEG data for the H5 page.
 */
public class PictureHelper {
    private static String sCurrentImageBase64Data;

    /**
     * A file uri gives its path; a content uri is copied to the cache and gives the copy's path.
     * Null when there is nothing to read.
     */
    public static String getAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            Utils.copy(in, out);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On its own thread: scales the picture to fit maxWidth x maxHeight, turns it by degree and
     * encodes it as base64 JPEG. The handler gets what 0 on success, 1 when it can't be read.
     */
    public static void getSuitableBitmap(Context context, final Handler handler, final String path, final int degree,
                                         final int quality, final int maxWidth, final int maxHeight) {
        new Thread(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                handler.sendEmptyMessage(1);
                return;
            }
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            sCurrentImageBase64Data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            handler.sendEmptyMessage(0);
        }).start();
    }

    public static String getCurrentImageBase64Data() {
        return sCurrentImageBase64Data;
    }
}
