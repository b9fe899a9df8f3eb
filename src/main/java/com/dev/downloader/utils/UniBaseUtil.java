/*
 * Fills a report's identity and device fields when a job starts, and supplies the device's Android
 * ID and the current Unix time. All reads go through DownloadManager's context, so its init must
 * have run first.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.model.ReportInfo;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class UniBaseUtil {
    public static final String UDT_VER = "1.0.0";

    /**
     * Fills the report's device fields from DownloadManager's context.
     */
    public static void setOnStart(ReportInfo report) {
        Context context = DownloadManager.getContext();
        // Each call makes a fresh random transid, so every start gets its own id.
        report.transid = UUID.randomUUID().toString();
        report.udid = getUDID();
        report.os_name = "Android";
        report.os_ver = Build.VERSION.RELEASE;
        report.mobile_type = Build.MODEL;
        report.mobile_brand = Build.BRAND;
        report.mobile_manufacturer = Build.MANUFACTURER;
        report.timezone = TimeZone.getDefault().getID();
        report.areazone = Locale.getDefault().getCountry();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Any active network that isn't Wi-Fi is reported as mobile. No active network gives
        // "none".
        report.network = null == info ? "none" : ConnectivityManager.TYPE_WIFI == info.getType() ? "wifi" : "mobile";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when the device has no telephony service.
        report.network_isp = null == tm ? "" : tm.getNetworkOperatorName();
        report.bundleid = context.getPackageName();
        File ext = context.getExternalFilesDir(null);
        // Empty when external storage is unavailable.
        report.appExtPath = null == ext ? "" : ext.getPath();
        // Lower-cased with the root locale, so the match doesn't depend on the device language.
        report.is_mumu = (Build.MANUFACTURER + Build.MODEL).toLowerCase(Locale.ROOT).contains("mumu");
        report.udt_ver = UDT_VER;
    }

    public static String getUDID() {
        return Settings.Secure.getString(DownloadManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Unix time in seconds.
     */
    public static long getUniBaseTimeInUnix() {
        // Integer division drops the milliseconds.
        return System.currentTimeMillis() / 1000;
    }
}
