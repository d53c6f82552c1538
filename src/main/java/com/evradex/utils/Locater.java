/*
 * Gets one location fix. startLocate subscribes one shared listener to every enabled provider and
 * arms a timeout on the main thread. Whichever comes first, a fix or the timeout, stops both and
 * reports once to the single listener. Callers set the listener and timeout on the singleton
 * before starting. A new start cancels the request still running.
 */
package com.evradex.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evradex.bean.LocationBean;
import com.evradex.common.YkcApp;

/**
 * One location fix from Android's LocationManager: the first fix of any enabled provider, or a
 * failure when none comes within the timeout.
 */
public class Locater {
    private static Locater sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationManager mLocationManager;
    private OnLocationListener mListener;
    /**
     * In milliseconds, and read at each start; setTimeout changes only later starts.
     */
    private int mTimeout = 10000;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stops first, so fixes from other providers and the pending timeout cannot report a
            // second time.
            stopLocate();
            if (mListener != null) {
                mListener.onLocationSuccess(new LocationBean(location.getLatitude(), location.getLongitude()));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Removes the provider subscriptions, so a fix arriving late does not report success
            // after the failure.
            stopLocate();
            if (mListener != null) {
                mListener.onLocationFailed("定位超时");
            }
        }
    };

    public static synchronized Locater getInstance() {
        if (sInstance == null) {
            sInstance = new Locater();
        }
        return sInstance;
    }

    public void initialLoation() {
        mLocationManager = (LocationManager) YkcApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void setLocationListener(OnLocationListener listener) {
        mListener = listener;
    }

    /**
     * Callers check the location permission first.
     */
    @SuppressWarnings("MissingPermission")
    public void startLocate() {
        // The manager is fetched lazily from the application context on first use.
        if (mLocationManager == null) {
            initialLoation();
        }
        // Clears an earlier request, so a restart leaves no old timeout or subscription running.
        stopLocate();
        // Only enabled providers are listed; when there are none, only the timeout can answer.
        for (String provider : mLocationManager.getProviders(true)) {
            // Zero time and zero distance take the first fix at once; callbacks run on the main
            // looper, the same thread as the timeout, so the two never run at the same moment.
            mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
        }
        mHandler.postDelayed(mTimeoutTask, mTimeout);
    }

    public void stopLocate() {
        mHandler.removeCallbacks(mTimeoutTask);
        // stopLocate may be called before the manager is ever fetched.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }
}
