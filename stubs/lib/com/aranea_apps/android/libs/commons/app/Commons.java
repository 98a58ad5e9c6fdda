/*
 * Stand-in for the app maker's own commons library (not served by any registry): keeps the
 * application so that the library's helpers can reach a context.
 */
package com.aranea_apps.android.libs.commons.app;

import android.app.Application;

public class Commons {
    private static Application application;

    public static void init(Application application) {
        Commons.application = application;
    }

    public static Application getApplication() {
        return application;
    }
}
