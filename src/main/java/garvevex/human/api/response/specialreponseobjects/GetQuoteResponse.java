/*
 * Wraps a quote as two Package objects, economic and professional, each carrying prices and a
 * delivery time.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetQuoteResponse implements Serializable {

    @SerializedName(value = "economic_package")
    public Package economicPackage;

    @SerializedName(value = "professional_package")
    public Package professionalPackage;

}
