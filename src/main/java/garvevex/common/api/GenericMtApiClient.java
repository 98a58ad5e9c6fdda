/*
 * Builds a Retrofit service proxy for the interface T over OkHttp, using a Gson converter that
 * carries this package's custom adapters. Static fields hold endpoint paths, base URLs and the
 * client id and secret. Each construction runs initService, which first replaces the static gson.
 * The package's deserializers read that same field for nested objects, and it is set because they
 * only run inside a converter built after it.
 */
package garvevex.common.api;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.common.api.auth.Credentials;
import garvevex.common.api.error.MtServerError;
import garvevex.human.api.response.specialreponseobjects.GetTransactionResponse;
import garvevex.human.api.response.specialreponseobjects.GetTranslatorTaskReponse;
import garvevex.human.api.response.specialreponseobjects.GetUserTaskResponse;

import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class GenericMtApiClient<T> {

    public static String userProfilePath = "/user/profile/";
    public static String transactionsPath = "/translator/transactions";
    public static String taskDetailPath = "/translator/task/detail/%d";
    public static String qaBaseUrl = "http://qa.service.example";
    public static String productionUrl = "https://www.service.example/";
    public static String baseUrl = productionUrl;
    public static String siteUrl = "https://www.service.example";
    public static String rootUrl = "https://service.example";
    /**
     * Formatted once at class load from the baseUrl value at that moment, which ends with a slash;
     * later assignments to baseUrl leave this string unchanged.
     */
    public static String passwordResetUrl = String.format("%sresetting/request", baseUrl);

    public static String clientId = "QA_CLIENT_ID";


    public static String clientSecret = "QA_CLIENT_SECRET";


    /**
     * Unlike passwordResetUrl, this reads baseUrl and reloads the stored credentials on every
     * call, so the embedded token is the one saved at call time.
     */
    public static String thirdPartyLoginUrl(String redirectUri){
        return String.format("%sthird/party/login?access_token=%s&redirect=%s", GenericMtApiClient.baseUrl, Credentials.loadCredentials().accessToken, redirectUri);
    }

    T service;
    public static Gson gson = null;

    // Pick the client credentials that belong to the configured endpoint
    static {
        // Static initializers run in textual order after the field initializers above, so these
        // assignments replace the defaults; as configured baseUrl holds productionUrl, not the QA
        // literal, so the else branch supplies the pair.
        if (baseUrl == qaBaseUrl) {
            clientSecret = "QA_CLIENT_SECRET";
            clientId = "QA_CLIENT_ID";
        } else {
            clientSecret = "CLIENT_SECRET";
            clientId = "CLIENT_ID";
        }
    }

    public GenericMtApiClient(Class<T> cls, List<Interceptor> interceptors, Authenticator authenticator) {
        initService(cls, interceptors, authenticator);
    }


    /**
     * <h2>initGson</h2>
     * <p/>
     * This method is responsible for initializing the {@link com.google.gson.Gson} instance and registering the
     * deserializers with the {@link com.google.gson.GsonBuilder}.
     */
    private static void initGson() {
        // serializeNulls writes null fields as JSON nulls; each registration routes that type
        // through the matching shared adapter instance in TypeAdapters.
        gson = new GsonBuilder().serializeNulls()
                .registerTypeAdapter(GetUserTaskResponse.class, TypeAdapters.userTaskAdapter)
                .registerTypeAdapter(GetTranslatorTaskReponse.class, TypeAdapters.translatorTaskAdapter)
                .registerTypeAdapter(Date.class, TypeAdapters.dateAdapter)
                .registerTypeAdapter(Double.class, TypeAdapters.doubleAdapter)
                .registerTypeAdapter(Integer.class, TypeAdapters.integerAdapter)
                .registerTypeAdapter(MtServerError.class, TypeAdapters.serverErrorAdapter)
                .registerTypeAdapter(GetTransactionResponse.class, TypeAdapters.transactionAdapter)
                .create();
    }

    public void initService(Class<T> cls, List<Interceptor> interceptors, Authenticator authenticator) {
        initGson();
        final OkHttpClient client = new OkHttpClient();
        if (authenticator != null) {
            client.setAuthenticator(authenticator);
        }

        if (interceptors != null) {
            client.interceptors().addAll(interceptors);

            // Only reached with a non-null list, so clients built with null interceptors never get
            // this pass-through, which forwards the request unchanged.
            if (AppProvider.isDebuggable()) {
                client.interceptors().add(new Interceptor() {
                    @Override
                    public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                        final com.squareup.okhttp.Request request = chain.request();

                        // Note: You can also do request/response logging here.
                        // chain.proceed() does the actual HTTP request

                        return chain.proceed(request);
                    }
                });
            }
        }

        // HTTP work runs on the AsyncTask thread pool and callback results are posted to the
        // Android main thread; every Retrofit log line goes through LogUtil at error level.
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setConverter(new GsonConverter(GenericMtApiClient.gson))
                .setClient(new OkClient(client))
                .setExecutors(AsyncTask.THREAD_POOL_EXECUTOR, new MainThreadExecutor())
                // BASIC keeps request bodies and headers (passwords, tokens) out of the log
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String log) {
                        LogUtil.logError("Retrofit", log);
                    }
                })
                .build();

        // Retrofit generates an implementation of the interface cls whose annotated methods issue
        // the requests; getService returns this same instance.
        service = restAdapter.create(cls);
    }

    public T getService() {
        return service;
    }
}
