/*
 * A lazily created singleton streams a URL into a file on a new thread for each call, reporting
 * whole-percent progress only when the value changes. Success and failure are posted through a
 * main-looper handler, and a failed download deletes the file at the target path.
 */
package com.evradex.network.upgrade;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on its own thread. Progress is reported from that thread in percent; success
 * and failure on the main thread.
 */
public class FileDownloader {

    public interface DownLoadListener {
        void onDownloading(int progress);

        void onDownloadSuccess();

        void onDownloadFailed(String error);
    }

    /**
     * Created on the first getInstance; synchronized stops two concurrent first calls from making
     * two instances.
     */
    private static FileDownloader sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized FileDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloader();
        }
        return sInstance;
    }

    public void downloadFile(final String url, final String filePath, final DownLoadListener listener) {
        new Thread(() -> {
            File file = new File(filePath);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Any status outside 200–299 counts as a failure, for example 404 gives "HTTP
                // 404".
                if (conn.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                // getContentLength gives -1 when the server sends no length, and the progress then
                // stays at 0.
                long total = conn.getContentLength();
                // Creates any missing folders, which needs a path that has a parent.
                file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    int last = -1;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        // For example 4,096 of 10,000 bytes gives 40; integer division rounds
                        // down.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != last) {
                            // This runs on the download thread, not the main thread, so listeners
                            // have to post UI work themselves.
                            listener.onDownloading(last = progress);
                        }
                    }
                }
                mHandler.post(listener::onDownloadSuccess);
            } catch (IOException e) {
                // If the connection fails, this also deletes a file left at this path by an
                // earlier run.
                file.delete();
                mHandler.post(() -> listener.onDownloadFailed(e.toString()));
            }
        }).start();
    }
}
