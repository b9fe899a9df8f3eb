/*
 * Heuristic checks for a VPN interface or an HTTP proxy setting.
 */
package com.dev.downloader.utils;

import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

public class ConnectivityUtil {
    /**
     * A VPN shows as an interface that is up and named tun*, ppp* or pptp*.
     */
    public static boolean isVPN() {
        try {
            // Any failure while listing interfaces is logged as a warning, and the method then
            // reports no VPN.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.w("ConnectivityUtil", "isVPN: " + e);
        }
        return false;
    }

    public static boolean isWifiProxy() {
        // Reads only the JVM's http.proxyHost property. An empty or unset value means no proxy.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }
}
