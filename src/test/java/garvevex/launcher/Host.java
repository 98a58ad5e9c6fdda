package garvevex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start();
            String url = server.url();
            GenericMtApiClient.baseUrl = url;
            GenericMtApiClient.siteUrl = url;
            GenericMtApiClient.rootUrl = url;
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

    /** Clears what the app keeps between runs of the same JVM: stored values and the logged user. */
    public static void freshStorage() {
        AppProvider.init(org.robolectric.RuntimeEnvironment.getApplication());
        StringStore.clearAll();
        LoggedUserStore.clearLoggedUser();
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
