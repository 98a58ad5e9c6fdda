/*
 * Adapts the contact form Retrofit interface to GenericMtApiClient, and getApi returns its
 * service. The form is sent as a multipart POST of four text parts. The reply is parsed into
 * ContactUs and passed to the callback.
 */
package garvevex.machine.api.marstranslation;

import garvevex.common.api.GenericMtApiClient;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

/**
 * Client of the contact form endpoint; the endpoint is the shared baseUrl at construction.
 */
public class MarsTranslationRetrofitClient extends GenericMtApiClient<MarsTranslationRetrofitClient.Api> {

    public interface Api {
        /**
         * With Multipart, each field goes as its own part rather than as a URL-encoded form field.
         */
        @Multipart
        @POST("/api/nonsecure/contacts")
        void contactUs(@Part("name") String name,
                       @Part("email") String email,
                       @Part("number") String number,
                       @Part("description") String description,
                       Callback<ContactUs> callback);
    }

    public MarsTranslationRetrofitClient() {
        super(Api.class, null, null);
    }

    public Api getApi() {
        return getService();
    }
}
