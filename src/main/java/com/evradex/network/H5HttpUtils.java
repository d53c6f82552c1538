package com.evradex.network;

import android.os.Handler;
import android.os.Looper;

import com.evradex.BuildConfig;
import com.evradex.utils.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * The app's HTTP requests, for the H5 page and for the app itself. A request is JSON:
 * {"url": "/path" or "http://…", "method": "GET"|"POST", "data": …, "headers": {…}}. A relative url
 * goes to BuildConfig.HOST_URL; POST sends data as a JSON body. It runs on its own thread and the
 * listener is called on the main thread: a 2xx answer's body, or the failure.
 */
public class H5HttpUtils {

    public interface HttpResponseListener {
        void onSuccess(String response);

        void onFailed(String errorMessage);
    }

    private final HttpResponseListener mListener;

    public H5HttpUtils(HttpResponseListener listener) {
        mListener = listener;
    }

    public void doRequest(final String request) {
        new Thread(() -> {
            Runnable answer;
            try {
                String response = execute(new JSONObject(request));
                answer = () -> mListener.onSuccess(response);
            } catch (Exception e) {
                String failure = "请求失败: " + e.getMessage();
                answer = () -> mListener.onFailed(failure);
            }
            new Handler(Looper.getMainLooper()).post(answer);
        }).start();
    }

    private String execute(JSONObject request) throws Exception {
        String url = request.getString("url");
        if (!url.startsWith("http")) {
            url = BuildConfig.HOST_URL + url;
        }
        String method = request.optString("method", "GET").toUpperCase();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        JSONObject headers = request.optJSONObject("headers");
        if (headers != null) {
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                conn.setRequestProperty(key, headers.getString(key));
            }
        }
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.optString("data").getBytes("UTF-8"));
            }
        }
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            throw new Exception("HTTP " + code);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Utils.copy(in, out);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
