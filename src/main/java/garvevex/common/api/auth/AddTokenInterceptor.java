/*
 * Adds the stored access token to each request as an access_token query parameter, and fails with
 * OAuthError before any network call when no credentials are saved.
 */
package garvevex.common.api.auth;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;
import java.net.URL;

import garvevex.common.api.error.OAuthError;

public class AddTokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // OAuthError is an IOException, so it leaves the chain the same way a network failure
        // does.
        if (Credentials.loadCredentials() == null) throw new OAuthError("Need Login");
        URL url = URI.create(Credentials.appendAccessToken(request.uri())).toURL();
        request = request.newBuilder().url(url).build();
        // the query carries the access token, so it is left out of the log
        Log.e("url", url.getHost() + url.getPath());
        return chain.proceed(request);
    }

}
