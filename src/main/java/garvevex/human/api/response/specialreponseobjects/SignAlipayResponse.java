/*
 * Carries the unsigned string, its signature and the signature type from an Alipay signing reply,
 * as three strings.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignAlipayResponse implements Serializable {

    @SerializedName(value = "unsign")
    public String unsign;
    @SerializedName(value = "sign")
    public String sign;
    @SerializedName(value = "signType")
    public String signType;



}
