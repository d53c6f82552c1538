// Stand-in for the maker's scanner library (com.ykccn.qrcoder, not served anywhere reachable),
// written from this app's calls only. The camera is a device: CameraScan stands in for it, and a
// real camera's frames would reach the scanner through CameraScan.onFrame. Decoding is real, by
// ZXing, for camera frames while analysis is on and for a picked image.
package com.ykccn.qrcoder;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseScanActivity extends Activity {

    public interface ImgQrCoderParserListener {
        void onParsing();

        void onResult(List<String> result, List<Point> points);
    }

    /**
     * The camera stand-in: open or not, its torch, and whether frames are analysed.
     */
    public class CameraScan {
        private boolean mOpen;
        private boolean mTorch;
        private boolean mAnalyze = true;

        public void setAnalyzeImage(boolean analyze) {
            mAnalyze = analyze;
        }

        /**
         * What the camera calls with each preview frame. The first frame with codes stops the
         * analysis; with several codes the frame stays on screen for the user to pick one.
         */
        public void onFrame(final Bitmap frame) {
            if (!mOpen || !mAnalyze) {
                return;
            }
            List<String> texts = new ArrayList<>();
            List<Point> points = new ArrayList<>();
            decode(frame, texts, points);
            if (texts.isEmpty()) {
                return;
            }
            mAnalyze = false;
            if (texts.size() > 1) {
                runOnUiThread(() -> ivResult().setImageBitmap(frame));
            }
            onScanResult(texts, points);
        }
    }

    private CameraScan mCameraScan;

    protected abstract int layoutId();

    protected abstract int previewViewId();

    protected abstract void initViews();

    protected abstract boolean hasCameraPermission();

    protected abstract ImageView ivResult();

    protected abstract int resultTargetViewWidth();

    protected abstract int resultTargetViewHeight();

    protected abstract void onScanResult(List<String> result, List<Point> points);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        mCameraScan = new CameraScan();
        initViews();
        if (hasCameraPermission()) {
            startCamera();
        }
    }

    protected void startCamera() {
        mCameraScan.mOpen = true;
        mCameraScan.mAnalyze = true;
    }

    public CameraScan getCameraScan() {
        return mCameraScan;
    }

    protected boolean isLightSupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    protected boolean isLightOn() {
        return mCameraScan.mTorch;
    }

    protected void turnOnLight() {
        mCameraScan.mTorch = true;
    }

    protected void turnOffLight() {
        mCameraScan.mTorch = false;
    }

    /**
     * Decodes the image at uri on its own thread; the listener's onResult runs on the UI thread.
     */
    protected void parserQrCodeFromImage(final Uri uri, final ImgQrCoderParserListener listener) {
        listener.onParsing();
        new Thread(() -> {
            List<String> texts = new ArrayList<>();
            List<Point> points = new ArrayList<>();
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                decode(BitmapFactory.decodeStream(in), texts, points);
            } catch (Exception e) {
                texts.clear();
            }
            runOnUiThread(() -> listener.onResult(texts, points));
        }).start();
    }

    /**
     * Adds each QR code's text and centre, scaled to the result view, in the same order.
     */
    private void decode(Bitmap bitmap, List<String> texts, List<Point> points) {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Result[] results;
        try {
            results = new QRCodeMultiReader().decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        } catch (NotFoundException e) {
            return;
        }
        for (Result result : results) {
            // Finder patterns come bottom-left, top-left, top-right: the centre lies between the first and the third.
            ResultPoint[] p = result.getResultPoints();
            float x = (p[0].getX() + p[2].getX()) / 2;
            float y = (p[0].getY() + p[2].getY()) / 2;
            texts.add(result.getText());
            points.add(new Point((int) (x * resultTargetViewWidth() / w), (int) (y * resultTargetViewHeight() / h)));
        }
    }
}
