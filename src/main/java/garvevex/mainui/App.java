/*
 * Application startup that initialises shared helpers and installs a crash handler. It defers the
 * credential-dependent trigger and crash reporting by two seconds, and switches the API base URL
 * for Chinese locales.
 */
package garvevex.mainui;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.aranea_apps.android.libs.commons.app.Commons;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.CrashReport.UserStrategy;

import java.util.Locale;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.auth.Credentials;
import garvevex.common.api.auth.LoginCallback;
import garvevex.common.pubnub.PubnubService;

public class App extends Application {


    public static LoginCallback loginCallback;

    /**
     * Registers crash reporting with fixed app metadata; called only from the delayed runnable in
     * onCreate.
     */
    final void setupCrashReport() {
        UserStrategy strategy = new UserStrategy(this);
        strategy.setAppVersion("3.01");
        strategy.setAppPackageName("com.example.app");
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Commons.init(this);
        AppProvider.init(this);
        AppProvider.setLaunchIntent(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        LogUtil.setEnabled(false);

        // Replaces the default handler: any uncaught exception on any thread is logged and the
        // process exits with status 1.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LogUtil.logErrorWithThrowable("wawa", "Wawa", e);
                System.exit(1);
            }
        });
        // Handler bound to the main looper that runs onCreate; the service is triggered only when
        // saved credentials load as non-null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Credentials.loadCredentials() != null)
                    PubnubService.triggerNow();
                setupCrashReport();
            }
        }, 2000);

        // The language checks also catch locales not equal to the listed constants; for example, a
        // zh-TW locale has language zh. siteUrl is a static field, so the change affects clients
        // that read it afterwards.
        if (Locale.getDefault() == Locale.CHINESE
                || Locale.getDefault() == Locale.CHINA
                || Locale.getDefault() == Locale.SIMPLIFIED_CHINESE
                || Locale.getDefault() == Locale.TRADITIONAL_CHINESE
                || getResources().getConfiguration().locale.getLanguage().contains("zh")
                || getResources().getConfiguration().locale.getLanguage().contains("zn")) {
            GenericMtApiClient.siteUrl = "https://cn.service.example/";
        }
    }

}
