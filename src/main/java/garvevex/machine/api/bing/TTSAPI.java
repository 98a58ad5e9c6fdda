/*
 * Sends one SSML request and streams a successful reply's audio into the file at outputPath. The
 * SSML takes locale, gender and voice from the options as they are and HTML-escapes only the
 * spoken text. The key is the current BingAuth key, with no switch on refusal. OkHttp runs the
 * call on its own thread, and deliver moves the outcome back to the main thread, so the listener
 * always runs there. onSuccess receives any HTTP status, failures included.
 */
package garvevex.machine.api.bing;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import garvevex.machine.api.bing.microsoft.MicrosoftTTSOptions;
import okio.BufferedSink;
import okio.Okio;

/**
 * Text to speech by the Microsoft text-to-speech REST API: the audio (raw PCM, 16 kHz, 16-bit,
 * mono) is written to the given file, then the HTTP status is reported on the main thread.
 */
public class TTSAPI {
    public static String baseUrl = "https://westus.tts.speech.microsoft.com/";
    static final OkHttpClient client = new OkHttpClient();

    public static void synthesize(final NetworkRequestListener<BingResponse<Void>> listener, final String outputPath, MicrosoftTTSOptions options) {
        // htmlEncode escapes the spoken text so that characters like < and & cannot break the XML;
        // the attribute values are inserted unescaped.
        String ssml = "<speak version='1.0' xml:lang='" + options.locale + "'><voice xml:lang='" + options.locale
                + "' xml:gender='" + options.gender + "' name='" + options.voiceName + "'>"
                + TextUtils.htmlEncode(options.text) + "</voice></speak>";
        Request request = new Request.Builder().url(baseUrl + "cognitiveservices/v1")
                .header("Ocp-Apim-Subscription-Key", BingAuth.getKey())
                .header("X-Microsoft-OutputFormat", "raw-16khz-16bit-mono-pcm")
                .post(RequestBody.create(MediaType.parse("application/ssml+xml"), ssml))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(listener, null, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.code() == 200) {
                        // The file is created or overwritten only for status 200; for any other
                        // code no file is touched, so callers must check responseCode before
                        // reading it.
                        BufferedSink sink = Okio.buffer(Okio.sink(new File(outputPath)));
                        sink.writeAll(response.body().source());
                        sink.close();
                    }
                    // Closing the body releases the connection to OkHttp; on 200, writeAll has
                    // already consumed it.
                    response.body().close();
                    // A non-200 status still arrives through onSuccess, with a null message; for
                    // example, 401 gives responseCode 401.
                    deliver(listener, new BingResponse<Void>(response.code(), null), null);
                } catch (IOException e) {
                    // A failure while reading the stream or writing the file is reported through
                    // onError instead of as a status.
                    deliver(listener, null, e);
                }
            }
        });
    }

    private static void deliver(final NetworkRequestListener<BingResponse<Void>> listener, final BingResponse<Void> result, final Exception e) {
        // Each delivery gets a new Handler on the main Looper, so the listener never runs on
        // OkHttp's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    listener.onError(e);
                } else {
                    listener.onSuccess(result);
                }
            }
        });
    }
}
