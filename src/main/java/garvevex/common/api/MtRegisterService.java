/*
 * Declares the registration call: a multipart POST sending each argument as a named part, answered
 * asynchronously with a RegisterResponse.
 */
package garvevex.common.api;

import garvevex.human.api.response.specialreponseobjects.RegisterResponse;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public interface MtRegisterService {

    /**
     * With GenericMtApiClient's executors, the callback runs on the main thread.
     */
    @Multipart
    @POST("/api/nonsecure/registers")
    void register(@Part("firstName") String firstName,
                         @Part("lastName") String lastName,
                         @Part("pass") String password,
                         @Part("email") String email,
                         @Part("phone") String phone,
                         @Part("coupon") String coupon,
                         @Part("userType") String userType,
                         Callback<RegisterResponse> callback);
}
