/*
 * Reads connectivity and switches mobile data through system services taken from App.instance, so
 * both methods need the application to have been created first.
 */
package com.bralevo.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bralevo.App;

public class NetworkInfoUtil {
    public static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the call returns null, which counts as unavailable; a network
        // that is still connecting counts as unavailable too.
        return info != null && info.isConnected();
    }

    /**
     * Switches mobile data on or off through the platform. That needs MODIFY_PHONE_STATE.
     */
    public static void toggleMobileData(boolean enabled) {
        TelephonyManager manager = (TelephonyManager) App.instance
                .getSystemService(Context.TELEPHONY_SERVICE);
        manager.setDataEnabled(enabled);
    }
}
