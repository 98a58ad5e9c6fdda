package garvevex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import garvevex.common.AppProvider;
import garvevex.common.api.GenericMtApiClient;
import garvevex.common.pubnub.PubNubStore;
import garvevex.common.storage.LoggedUserStore;
import garvevex.common.storage.StringStore;
import garvevex.human.api.order.UploadableFile;
import garvevex.machine.api.baidu.baiduocr.BaiduRetrofitClient;
import garvevex.machine.api.bing.SpeechApi;
import garvevex.machine.api.bing.TTSAPI;
import garvevex.machine.api.bing.TranslateApi;
import standin.StandInServer;

/**
 * The host's side of a run: one stand-in server on loopback for the whole JVM (the app's clients
 * are singletons that keep the base URL they were built with), with the app's base URLs pointed at it.
 */
public final class Host {
    private static StandInServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start();
            String url = server.url();
            GenericMtApiClient.baseUrl = url;
            // no trailing slash, as in the app: the code appends "/login" and "/page/..."
            GenericMtApiClient.siteUrl = url.substring(0, url.length() - 1);
            GenericMtApiClient.rootUrl = GenericMtApiClient.siteUrl;
            GenericMtApiClient.passwordResetUrl = url + "resetting/request";
            PubNubStore.baseUrl = url;
            TranslateApi.baseUrl = url;
            SpeechApi.baseUrl = url;
            TTSAPI.baseUrl = url;
            BaiduRetrofitClient.baseUrl = url;
            UploadableFile.wordCountUrl = url + "api/nonsecure/wordcounts";
        }
        return server;
    }

    /**
     * Clears what the app keeps between runs of the same JVM: stored values and the logged user.
     * Storage is mounted as on a phone (Robolectric starts with it removed).
     */
    public static void freshStorage() {
        closeOpened();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppProvider.init(RuntimeEnvironment.getApplication());
        StringStore.clearAll();
        LoggedUserStore.clearLoggedUser();
    }

    /** Starts an activity as the system does and keeps it, so the next test's set-up can close it. */
    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    public static <T extends Activity> T open(Class<T> activityClass) {
        return open(activityClass, null);
    }

    /** Screens a test left open would still answer the app's static listeners and callbacks. */
    private static void closeOpened() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        opened.clear();
    }

    /** The next intent an activity of the given class was started with, skipping others; waits for it. */
    public static Intent started(Class<? extends Activity> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Idles the main looper until the condition holds (HTTP runs on real threads and posts back). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
