/*
 * Stand-in for the app maker's own commons library (not served by any registry): whether the
 * device has a connected network, asked of ConnectivityManager.
 */
package com.aranea_apps.android.libs.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aranea_apps.android.libs.commons.app.Commons;

public class NetworkUtil {
    public static boolean isNetworkAvailable() {
        if (Commons.getApplication() == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) Commons.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
