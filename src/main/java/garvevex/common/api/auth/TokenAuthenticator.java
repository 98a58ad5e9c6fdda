/*
 * Answers OkHttp authentication challenges by getting a fresh token and returning the original
 * request with the new access_token, which OkHttp then retries. When a refresh token is saved it
 * tries a refresh first, and falls back to a password login if the server rejects the refresh with
 * 400 or 401; without a refresh token it logs in directly. A login rejected with 401 clears the
 * saved credentials and ends with OAuthError, and any other RetrofitError is rethrown.
 */
package garvevex.common.api.auth;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;

import garvevex.common.api.error.OAuthError;

import retrofit.RetrofitError;

public class TokenAuthenticator implements Authenticator {

    @Override
    public Request authenticate(Proxy proxy, Response response) throws IOException {
        URI uri = response.request().uri();
        Credentials credentials = Credentials.loadCredentials();
        if (credentials == null) throw new OAuthError("Need Login");
        if (credentials.refreshToken != null) {
            if (response.headers() != null) {
                // The whole header block is searched as text, so "disabled" in any header name or
                // value stops the retry.
                if (response.headers().toString().contains("disabled"))
                    throw new OAuthError("You cannot logged in, contact mars support");
            }
            return retryWithRefresh(response, uri, credentials);
        } else {
            return retryWithLogin(response, uri, credentials);
        }
    }

    private Request retryWithRefresh(Response response, URI uri, Credentials credentials) throws UnsupportedEncodingException, MalformedURLException, OAuthError {
        try {
            Credentials.refreshCredentials();
            // The rebuilt URL uses the token just saved by the refresh, not the credentials passed
            // in.
            URL url = URI.create(Credentials.appendAccessToken(uri)).toURL();
            return response.request().newBuilder().url(url).build();
        } catch (RetrofitError retrofitError) {
            if (retrofitError.getResponse() != null && (retrofitError.getResponse().getStatus() == 401 ||
                    retrofitError.getResponse().getStatus() == 400)) {
                return retryWithLogin(response, uri, credentials);
            } else throw retrofitError;
        }
    }

    private Request retryWithLogin(Response response, URI uri, Credentials credentials) throws UnsupportedEncodingException, MalformedURLException, OAuthError {
        try {
            // Uses the username and password loaded before any refresh attempt.
            Credentials.login(credentials.username, credentials.password);
            URL url = URI.create(Credentials.appendAccessToken(uri)).toURL();
            return response.request().newBuilder().url(url).build();
        } catch (RetrofitError retrofitError) {
            if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 401) {
                Credentials.clearCredentials();
                throw new OAuthError("Invalid username password");
            } else throw retrofitError;
        }
    }

    @Override
    public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
        // Returning null means proxy challenges are not answered.
        return null;
    }
}
