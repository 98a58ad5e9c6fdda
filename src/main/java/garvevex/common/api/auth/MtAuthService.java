/*
 * Retrofit interface for the auth endpoints. refresh and login are synchronous calls that post
 * multipart forms to the same token path, told apart by grant_type, and parse the reply into
 * Credentials. logout is asynchronous and reports through its callback.
 */
package garvevex.common.api.auth;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public interface MtAuthService {

    @Multipart
    @POST("/oauth/v2/token")
    Credentials refresh(@Part("grant_type") String grantType,
                        @Part("client_id") String clientId,
                        @Part("client_secret") String clientSecret,
                        @Part("refresh_token") String refreshToken);

    @Multipart
    @POST("/oauth/v2/token")
    Credentials login(@Part("grant_type") String grantType,
                        @Part("client_id") String clientId,
                        @Part("client_secret") String clientSecret,
                        @Part("username") String username,
                      @Part("password") String password);

    @GET("/api/logout")
    void logout(Callback<String> cb);
}
