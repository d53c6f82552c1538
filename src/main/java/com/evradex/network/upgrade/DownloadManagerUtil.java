/*
 * Queues an APK download with the system DownloadManager, and can cancel it by the id that
 * download returns.
 */
package com.evradex.network.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads the new APK with the system DownloadManager, which shows a notification when done.
 */
public class DownloadManagerUtil {
    private final Context mContext;

    public DownloadManagerUtil(Context context) {
        mContext = context;
    }

    /**
     * Looked up on each call instead of being cached; only the context is kept.
     */
    private DownloadManager manager() {
        return (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public long download(String url, String title, String description) {
        // The file goes to the app's own external Downloads folder and is named after the title: a
        // title "v2" is saved as v2.apk.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setDescription(description)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, title + ".apk");
        // The returned id is the handle that clearCurrentTask needs.
        return manager().enqueue(request);
    }

    public void clearCurrentTask(long downloadId) {
        // remove stops the download if it is running and deletes any partial or complete file.
        manager().remove(downloadId);
    }
}
