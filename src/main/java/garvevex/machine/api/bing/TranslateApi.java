/*
 * Sends one translation request per call. When the service answers 401 and another BingAuth key is
 * left, the request is resent with the next key. The first translation text in the reply's JSON
 * array becomes the target content of a new LanguageWrapper, paired with the given source wrapper.
 * deliver posts the outcome to the handler chosen in translate. There, a suppressed flag set in
 * the meantime discards it, a failure goes to onError, and a non-null result is recorded in
 * history before onSuccess. Requests made through one instance share its single suppressed flag.
 */
package garvevex.machine.api.bing;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Collections;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.api.language.LanguageLinkedList;

/**
 * One text translation by the Microsoft Translator text API (v3). The result arrives on the
 * Looper of the thread that called translate (the main one if it has none): a LanguageWrapper,
 * null for a refused or unreadable reply, or onError when the service cannot be reached. Each
 * translation delivered is put first in PrefMachine.historyList.
 */
public class TranslateApi {
    /**
     * Public and mutable, and read whenever a request is built, retries included.
     */
    public static String baseUrl = "https://api.cognitive.microsofttranslator.com/";
    /**
     * Shared by every instance, so OkHttp can reuse connections across requests.
     */
    static final OkHttpClient client = new OkHttpClient();
    /**
     * Volatile because the caller's thread writes it and the handler's thread reads it; it is
     * checked only at delivery, so the network call itself still runs.
     */
    private volatile boolean suppressed;

    /**
     * True drops the result of this request.
     */
    public void setSuppressed(boolean suppressed) {
        // Also applies to a result already posted to the handler but not yet run.
        this.suppressed = suppressed;
    }

    public void translate(BingLanguageWrapper src, BingLanguageWrapper dst, NetworkRequestListener<LanguageWrapper> listener) {
        // The handler is created here on the caller's thread, so retries, which start on OkHttp's
        // thread, still deliver to the caller's Looper.
        Looper looper = Looper.myLooper();
        send(src, dst, listener, new Handler(looper != null ? looper : Looper.getMainLooper()));
    }

    private void send(final BingLanguageWrapper src, final BingLanguageWrapper dst,
                      final NetworkRequestListener<LanguageWrapper> listener, final Handler handler) {
        // The auto-detect source (no name) leaves "from" out.
        String url = baseUrl + "translate?api-version=3.0&to=" + dst.getLanguage().code
                + (src.getLanguage().getName().isEmpty() ? "" : "&from=" + src.getLanguage().code);
        // The body is a one-element JSON array; for content "hi" it is [{"Text":"hi"}].
        String body = AppProvider.getGson().toJson(Collections.singletonList(Collections.singletonMap("Text", src.getContent())));
        Request request = new Request.Builder().url(url)
                .header("Ocp-Apim-Subscription-Key", BingAuth.getKey())
                .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), body))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(handler, listener, null, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read first for every status, because it can be consumed only once.
                String text = response.body().string();
                // switchAccount moves the shared key index forward and never back, so with two
                // keys there is at most one retry; once no key is left, the 401 falls through and
                // is delivered as a null result.
                if (response.code() == 401 && BingAuth.switchAccount()) {
                    send(src, dst, listener, handler);
                    return;
                }
                LanguageWrapper result = null;
                // Any non-2xx status yields a null result through onSuccess. A 2xx reply whose
                // JSON lacks the expected shape throws here and is logged, which also leaves the
                // result null.
                if (response.isSuccessful()) {
                    try {
                        result = new LanguageWrapper(src, new BingLanguageWrapper(dst.getLanguage(),
                                new JsonParser().parse(text).getAsJsonArray().get(0).getAsJsonObject()
                                        .getAsJsonArray("translations").get(0).getAsJsonObject().get("text").getAsString()));
                    } catch (RuntimeException e) {
                        LogUtil.logException(e);
                    }
                }
                deliver(handler, listener, result, null);
            }
        });
    }

    private void deliver(Handler handler, final NetworkRequestListener<LanguageWrapper> listener,
                         final LanguageWrapper result, final Exception error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the Runnable runs, so calling setSuppressed(true) after the reply
                // arrived still drops it.
                if (suppressed) {
                    return;
                }
                if (error != null) {
                    listener.onError(error);
                    return;
                }
                if (result != null) {
                    // The stored list is read, changed and written back. addLanguage moves an
                    // equal earlier entry to the front and keeps its favoured mark.
                    LanguageLinkedList history = PrefMachine.historyList.getValue();
                    history.addLanguage(result);
                    PrefMachine.historyList.setValue(history);
                }
                listener.onSuccess(result);
            }
        });
    }
}
