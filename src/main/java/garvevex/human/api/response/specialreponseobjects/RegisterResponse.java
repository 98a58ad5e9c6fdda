/*
 * Gson parses the access_token value into a Credentials object, so that value must match the shape
 * of Credentials.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import garvevex.common.api.auth.Credentials;

public class RegisterResponse implements Serializable
{


    @SerializedName(value = "access_token")
    public Credentials credentials;
}
