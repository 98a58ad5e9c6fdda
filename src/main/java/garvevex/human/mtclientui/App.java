/*
 * Application subclass that, when the process starts, runs Commons.init and then AppProvider.init
 * with itself.
 */
package garvevex.human.mtclientui;

import android.app.Application;

import com.aranea_apps.android.libs.commons.app.Commons;

import garvevex.common.AppProvider;

public class App extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        Commons.init(this);
        AppProvider.init(this);
    }
}
