/*
 * Reads a credit amount as a double and the verification_status boolean into succcess.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyPaymentResponse implements Serializable {
    public double credit;
    @SerializedName(value = "verification_status")
    public boolean succcess;
}
