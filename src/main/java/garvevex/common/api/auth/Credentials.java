/*
 * Holds the OAuth token pair from the token endpoint, together with the username, password and the
 * time the token was obtained, and keeps one copy in PrefCommon.credentialsPref. login and
 * refreshCredentials call MtAuthService synchronously, stamp tokenTime and save the result while
 * holding the shared lock. appendAccessToken reads the saved copy to sign request URLs.
 * isTokenValid and isValidFor use tokenTime and expiresIn to decide whether a saved token can be
 * reused, and loginAsync uses that check to skip the network.
 */
package garvevex.common.api.auth;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import garvevex.common.LogUtil;
import garvevex.common.PrefCommon;
import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.error.MtException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Credentials implements Serializable {

    /**
     * Serialises login and refresh, so only one token request at a time writes the saved
     * credentials.
     */
    public final static Object lock = new Object();

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("expires_in")
    public long expiresIn;

    @SerializedName("refresh_token")
    public String refreshToken;

    public String username;
    public String password;
    /**
     * Set locally when a token is obtained rather than read from the server reply; isTokenValid
     * counts expiresIn seconds from this time.
     */
    public Date tokenTime;

    /**
     * Works like AddLocaleInterceptor.appendLocale but sets access_token from the saved
     * credentials. It dereferences loadCredentials() directly, so saved credentials must be
     * present.
     */
    public static String appendAccessToken(URI uri) throws UnsupportedEncodingException, MalformedURLException {
        Uri.Builder uriBuilder;
        Uri origin = Uri.parse(uri.toString());
        String query = uri.getQuery();
        if (query != null) {
            Map<String, String> queryMap = new HashMap<String, String>();
            String[] items = query.split("&");
            for (String item : items) {
                String[] split = item.split("=");
                String key = URLDecoder.decode(split[0]);
                String value = "";
                if (split.length == 2)
                    value = URLDecoder.decode(split[1]);
                queryMap.put(key, value);
            }
            queryMap.remove("access_token");
            queryMap.put("access_token", Credentials.loadCredentials().accessToken);
            uriBuilder = origin.buildUpon();
            uriBuilder.clearQuery();
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        } else
            uriBuilder = origin.buildUpon().appendQueryParameter("access_token", Credentials.loadCredentials().accessToken);
        return uriBuilder.build().toString();
    }

    // set while a refresh runs; later callers only wait on the lock and read the stored credentials
    private static boolean refreshing = false;

    // returns the credentials that were stored before the refresh
    public static Credentials refreshCredentials() throws RetrofitError {
        if (!refreshing) {
            refreshing = true;
            synchronized (lock) {
                Credentials credentials = Credentials.loadCredentials();
                try {
                    // The refresh token is read again from storage inside the lock. Username and
                    // password are then copied from the old record so the saved record keeps them;
                    // without them saveCredentials would store null.
                    Credentials newCredentials = MtAuthClient.getInstance().getService().refresh("refresh_token", GenericMtApiClient.clientId,
                            GenericMtApiClient.clientSecret, loadCredentials().refreshToken);
                    newCredentials.username = credentials.username;
                    newCredentials.password = credentials.password;
                    newCredentials.tokenTime = Calendar.getInstance().getTime();
                    refreshing = false;
                    Credentials.saveCredentials(newCredentials);
                    return credentials;
                } catch (RetrofitError retrofitError) {
                    refreshing = false;
                    throw retrofitError;
                }
            }
        } else {
            synchronized (lock) {
                return Credentials.loadCredentials();
            }
        }

    }

    /**
     * Blocks on the network while holding the lock. A RetrofitError from the call propagates and
     * leaves the saved credentials untouched.
     */
    public static void login(String username, String password) throws RetrofitError {
        synchronized (lock) {
            Credentials credentials = MtAuthClient.getInstance().getService().login("password",
                    GenericMtApiClient.clientId, GenericMtApiClient.clientSecret, username, password);
            credentials.username = username;
            credentials.password = password;
            credentials.tokenTime = Calendar.getInstance().getTime();
            Credentials.saveCredentials(credentials);
        }
    }


    /**
     * Runs on a new thread, so the callback fires off the calling thread. If the saved credentials
     * belong to the same username and the token has not expired, it reports success without
     * contacting the server, and the password is not compared in that case.
     */
    public static void loginAsync(final String username, final String password, final LoginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Credentials.isValidFor(Credentials.loadCredentials(), username)) {
                    if (callback != null)
                        callback.onSuccess((Void) null);

                } else {
                    try {
                        Credentials.login(username, password);
                        if (callback != null)
                            callback.onSuccess((Void) null);
                    } catch (RetrofitError retrofitError) {
                        if (callback != null)
                            callback.onError(MtException.fromRetrofitError(retrofitError));
                    }
                }
            }
        }).start();
    }


    /**
     * A record missing its username or password is stored as null instead, which leaves no usable
     * credentials for later loads.
     */
    public static void saveCredentials(Credentials credentials) {
        if (credentials.username == null || credentials.password == null) {
            credentials = null;
        }
        PrefCommon.credentialsPref.setValue(credentials);
    }

    /**
     * The logout request is fired asynchronously and its result is ignored; the local credentials
     * are cleared at once, without waiting for the server.
     */
    public static void logout() {
        MtAuthClient.getInstance().getService().logout(new Callback<String>() {
            @Override
            public void success(String s, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        clearCredentials();
    }

    /**
     * True only for a non-null record whose username equals the given one and whose token is still
     * valid.
     */
    static boolean isValidFor(Credentials credentials, String username) {
        return (credentials != null && username != null && credentials.username != null &&
                credentials.username.equals(username) && credentials.isTokenValid());
    }


    public static void clearCredentials() {
        PrefCommon.credentialsPref.remove();
    }

    public static Credentials loadCredentials() {
        return PrefCommon.credentialsPref.getValue();
    }

    public boolean isTokenValid() {
        boolean isValid = false;
        if (tokenTime != null) {
            // expiresIn is in seconds. For example, tokenTime 1,000,000 ms with expiresIn 3600
            // gives expireTime 4,600,000 ms, and the token is valid only strictly before that; a
            // missing tokenTime always counts as invalid.
            long expireTime = tokenTime.getTime() + (1000L * expiresIn);
            long currentTime = Calendar.getInstance().getTime().getTime();
            LogUtil.logError("wawa", "token expire : " + expireTime + "current : " + currentTime);
            if (expireTime > currentTime) {
                isValid = true;
                LogUtil.logError("wawa", "not expired");
            } else {
                LogUtil.logError("wawa", "expired");
                isValid = false;
            }
        }
        return isValid;
    }


    @Override
    public String toString() {
        // Masks the password but prints both tokens as they are.
        return "Credentials{" +
                "accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", refreshToken=" + refreshToken +
                ", username='" + username + '\'' +
                ", password='***'" +
                ", tokenTime=" + tokenTime +
                '}';
    }
}
