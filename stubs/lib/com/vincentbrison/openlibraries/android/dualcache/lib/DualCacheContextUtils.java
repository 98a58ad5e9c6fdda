/*
 * Stand-in for the dualcache 2.x library (not served by any registry): holds the context whose
 * cache folder the disk level of every DualCache uses.
 */
package com.vincentbrison.openlibraries.android.dualcache.lib;

import android.content.Context;

public class DualCacheContextUtils {
    private static Context context;

    public static void setContext(Context context) {
        DualCacheContextUtils.context = context;
    }

    static Context getContext() {
        return context;
    }
}
