/*
 * Lists which of two map apps are installed and opens a driving route in the chosen one. The codes
 * "bd" and "gd" link the two methods: getInstalledMaps returns them, and startNavigate takes one
 * back.
 */
package com.evradex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Navigation through the map apps installed on the device: "bd" Baidu Maps, "gd" Amap.
 */
public class NavUtil {
    private static final String BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String AMAP = "com.autonavi.minimap";

    /**
     * Baidu comes before Amap; the list is empty when neither app is found.
     */
    public static ArrayList<String> getInstalledMaps(Context context) {
        ArrayList<String> maps = new ArrayList<>();
        if (isInstalled(context, BAIDU_MAP)) {
            maps.add("bd");
        }
        if (isInstalled(context, AMAP)) {
            maps.add("gd");
        }
        return maps;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the route from here to the point in the given map app.
     */
    public static void startNavigate(String app, Activity activity, double lng, double lat) {
        String uri;
        String packageName;
        if ("bd".equals(app)) {
            packageName = BAIDU_MAP;
            // Baidu takes the destination as "lat,lng", latitude first, with the coordinate type
            // given as gcj02.
            uri = "baidumap://map/direction?destination=" + lat + "," + lng + "&coord_type=gcj02&mode=driving&src="
                    + activity.getPackageName();
        } else if ("gd".equals(app)) {
            packageName = AMAP;
            // Amap takes latitude and longitude as separate dlat and dlon parameters.
            uri = "amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dev=0&t=0&sourceApplication="
                    + activity.getPackageName();
        } else {
            // An unknown code opens nothing.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Binds the intent to that map app; if the app is missing, startActivity throws
        // ActivityNotFoundException, so choose from getInstalledMaps.
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }
}
