/*
 * Rewrites every outgoing OkHttp request so its query carries a lang parameter set to the device's
 * default three-letter ISO language code. appendLocale decodes the existing query into a map,
 * replaces any lang entry, and rebuilds the URI through Android's Uri builder. intercept puts the
 * rebuilt URL into a copy of the request and passes that copy down the chain.
 */
package garvevex.common.api.auth;

import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AddLocaleInterceptor implements Interceptor {
    public static String appendLocale(URI uri) throws UnsupportedEncodingException, MalformedURLException {
        Uri.Builder uriBuilder;
        Uri origin = Uri.parse(uri.toString());
        String query = uri.getQuery();
        if (query != null) {
            Map<String, String> queryMap = new HashMap<String, String>();
            String[] items = query.split("&");
            for (String item : items) {
                // Each pair is split on every '=', so "a=b=c" gives three parts and is stored with
                // no value. A bare key such as "b" is also stored with no value.
                String[] split = item.split("=");
                String key = URLDecoder.decode(split[0]);
                String value = "";
                if (split.length == 2)
                    value = URLDecoder.decode(split[1]);
                queryMap.put(key, value);
            }
            queryMap.remove("lang");
            queryMap.put("lang", Locale.getDefault().getISO3Language());
            uriBuilder = origin.buildUpon();
            uriBuilder.clearQuery();
            // The query is rebuilt from a HashMap, so parameter order is not kept and a repeated
            // key keeps only its last value.
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        } else
            uriBuilder = origin.buildUpon().appendQueryParameter("lang", Locale.getDefault().getISO3Language());
        return uriBuilder.build().toString();
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        URL url = URI.create(appendLocale(request.uri())).toURL();
        Request newRequest = request.newBuilder().url(url).build();
        Log.e("Locale interceptor", url.toString());
        return chain.proceed(newRequest);
    }
}
