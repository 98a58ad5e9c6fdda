/*
 * Holds three time strings from the delivery_time_once_start object; the fields are
 * package-private, so only code in this package can read them directly.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryTime implements Serializable {
    @SerializedName(value = "proofreading_time")
    String proofReadingTime;
    @SerializedName(value = "total_time")
    String totalTime;
    @SerializedName(value = "translation_time")
    String translationTime;
}
