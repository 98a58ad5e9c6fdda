/*
 * Gives a price with and without proofreading, both doubles, plus a package-private DeliveryTime
 * for timing.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Package implements Serializable {

    public double price;
    public double price_with_proofreading;

    @SerializedName(value = "delivery_time_once_start")
    DeliveryTime deliveryTimeOnceStart;

}
