package garvevex.machine.api.bing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InterruptedIOException;

import okio.BufferedSink;

/**
 * Speech to text by the Microsoft speech-to-text REST API for short audio. The WAV in the buffer
 * is sent chunked while it grows, until the buffer's state is 2; the reply comes on OkHttp's
 * thread: 200 with the text, 2000 when nothing was recognised, 5000 when no speech was heard,
 * else the HTTP status.
 */
public class SpeechApi {
    public static String baseUrl = "https://westus.stt.speech.microsoft.com/";
    static final OkHttpClient client = new OkHttpClient();

    public static void recognize(String language, final AudioBuffer buffer, final int sampleRate, String uuid, String token,
                                 final NetworkRequestListener<BingResponse<String>> listener) {
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                // Sent as a header of the request: MediaType.parse takes no "/" in a parameter value.
                return null;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The service takes at most 60 s of audio.
                long end = System.currentTimeMillis() + 60000;
                int sent = 0;
                while (true) {
                    boolean stopped = buffer.state == 2;
                    byte[] data = buffer.getStream().toByteArray();
                    sink.write(data, sent, data.length - sent);
                    sink.flush();
                    sent = data.length;
                    if (stopped) {
                        return;
                    }
                    if (System.currentTimeMillis() > end) {
                        buffer.setState(2);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            }
        };
        Request request = new Request.Builder()
                .url(baseUrl + "speech/recognition/conversation/cognitiveservices/v1?language=" + language + "&format=simple")
                .header("Ocp-Apim-Subscription-Key", token)
                .header("Accept", "application/json")
                .header("Content-Type", "audio/wav; codecs=audio/pcm; samplerate=" + sampleRate)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                listener.onError(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String text = response.body().string();
                if (response.code() != 200) {
                    listener.onSuccess(new BingResponse<String>(response.code(), null));
                    return;
                }
                JsonObject json = new JsonParser().parse(text).getAsJsonObject();
                String status = json.get("RecognitionStatus").getAsString();
                if (status.equals("Success")) {
                    listener.onSuccess(new BingResponse<>(200, json.get("DisplayText").getAsString()));
                } else {
                    listener.onSuccess(new BingResponse<String>(status.equals("NoMatch") ? 2000
                            : status.endsWith("Timeout") ? 5000 : 500, null));
                }
            }
        });
    }
}
