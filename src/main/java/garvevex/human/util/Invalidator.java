/*
 * Decides when data should be reloaded. shouldRefresh answers true once after construction or
 * invalidate(true), clearing the force flag. Otherwise it needs network (or a null context) and
 * over 60 s since markRefreshed, which callers must invoke themselves.
 */
package garvevex.human.util;

import android.content.Context;

import com.aranea_apps.android.libs.commons.NetworkUtil;

public class Invalidator {
    private long lastRefreshMillis = 0;
    private boolean forceRefresh = true;
    private int intervalSeconds = 60;

    public Invalidator() {

    }

    public void markRefreshed() {
        lastRefreshMillis = System.currentTimeMillis();
    }

    public void invalidate(boolean force) {
        this.forceRefresh = force;
    }

    public boolean shouldRefresh(Context context) {
        boolean refresh;
        if (forceRefresh) {
            refresh = true;
            forceRefresh = false;
        } else {
            refresh = (context == null) || NetworkUtil.isNetworkAvailable();
            refresh = refresh && (System.currentTimeMillis() - lastRefreshMillis > intervalSeconds * 1000L);
        }

        return refresh;
    }
}
