/*
 * Hands the application object to AppProvider when the process starts.
 */
package garvevex.machineui;

import android.app.Application;

import garvevex.common.AppProvider;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        AppProvider.init(this);
    }
}
