/*
 * Small stateless helpers for screen sizes, empty checks, toasts, app and device facts, and files.
 * The file helpers work together: upZip streams each entry through copy, and deleteFile removes a
 * whole folder tree.
 */
package com.evradex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.evradex.common.YkcApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

    public static int getStatusBarHeight(Context context) {
        // Looks the framework dimension up by name; an id of 0 means it was not found, giving a
        // height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isStringEmpty(String s) {
        // Null and "" count as empty; a string of spaces does not.
        return s == null || s.length() == 0;
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Posted to the main thread, so the JS bridge's thread may call it too.
     */
    public static void showToast(final Context context, final String msg) {
        // A new main-thread Handler per call; the toast shows once the main looper runs the post.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public static String getString(int resId) {
        return YkcApp.getInstance().getString(resId);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // "" when the package information cannot be read.
            return "";
        }
    }

    public static String getDeviceNo(Context context) {
        // ANDROID_ID, read from the system secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Runs after the children are gone, since a folder must be empty before it can be deleted.
        file.delete();
    }

    /**
     * Unzips zipPath into folderPath; false when the archive can't be read or holds nothing.
     */
    public static boolean upZip(String zipPath, String folderPath) {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            // Counts folder entries too, so an archive holding only a folder still returns true.
            int entries = 0;
            while ((entry = zin.getNextEntry()) != null) {
                entries++;
                File file = new File(folderPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the parent folders, since a file entry may come before, or without, its
                // folder entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // getNextEntry bounds the stream to the current entry, so copy stops at that
                    // entry's end; only the output stream is closed here.
                    copy(zin, out);
                }
            }
            return entries > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies in to out; neither is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
