/*
 * Static helpers around the system LocationManager: a fine-location permission check, last-known
 * fixes from the GPS provider, the network provider or the best enabled provider for a Criteria, a
 * GPS-enabled test, and two ways to get GPS switched on. No method requests location updates. Each
 * getter returns only a cached fix, so null can mean no permission, a disabled provider, or no fix
 * recorded yet.
 */
package com.brarilin.glt.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

/**
 * GPS相关工具类
 *
 */

public class GPSHelper {

    /**
     * 检查位置权限
     */
    public static boolean chechPermission(final Activity context){
        // Only fine location is checked, so a grant of coarse location alone gives false.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * 获得GPS位置信息
     *
     * @param context
     * @return
     */
    public static Location getGPSLocation(Context context) {
        LocationManager locationManager = getLocationManager(context);
        // Permission is checked before the provider, so null from here covers both a missing grant
        // and a disabled GPS.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return null;
    }

    /**
     * 获得网络位置信息
     *
     * @param context
     * @return
     */
    public static Location getNetWorkLocation(Context context) {
        LocationManager locationManager = getLocationManager(context);
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }

    /**
     * 获得位置信息
     *
     * @param context
     * @param criteria 参数设置
     * @return
     */
    public static Location getBestLocation(Context context, Criteria criteria) {
        LocationManager locationManager = getLocationManager(context);
        // A null Criteria becomes a default one with no requirements.
        if (criteria == null) {
            criteria = new Criteria();
        }
        // With enabledOnly true, only enabled providers are considered; when none fit, the network
        // getter is tried, which itself returns null if the network provider is off.
        String provider = locationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(provider)) {
            return getNetWorkLocation(context);
        } else {
            // Either location permission is enough here; only when both are missing does this
            // return null.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            return locationManager.getLastKnownLocation(provider);
        }
    }

    private static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }


    /**
     * 打开位置设置界面
     *
     */
    public static void startSettingGPS(Activity activity) {
        // On versions up to API 15 nothing happens. The result comes back to the activity's
        // onActivityResult with request code 0.
        if (Build.VERSION.SDK_INT > 15) { // 或Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * GPS是否可用
     *
     * @param context
     * @return
     */
    public static final boolean isOpen(Context context) {
        // Checks only the GPS provider, so a network-only location mode reads as false.
        return getLocationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 通过系统设置小部件广播切换GPS开关
     *
     * @param context
     */
    public static final void openGPS(Context context) {
        // Sends a broadcast aimed at the system settings widget provider; if the PendingIntent was
        // cancelled, the error is printed and swallowed.
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
