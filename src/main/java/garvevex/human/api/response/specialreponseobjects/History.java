/*
 * Holds one balance transaction: order, user, type, direction flag, date, amount, running balance
 * and description.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class History implements Serializable{

    /**
     * Boxed Integer, so a missing order_id stays null and prints as null.
     */
    @SerializedName(value = "order_id")
    public Integer orderId;
    @SerializedName(value = "user_id")
    public int userId;

    public String type;

    @SerializedName(value = "debit_or_credit")
    public int debitOrCredit;

    @SerializedName(value = "date_created")
    public Date dateCreated;
    public double balance;
    public double amount;
    public String description;

    /**
     * Builds a multi-line dump with the date as epoch milliseconds; a null dateCreated makes
     * getTime throw NullPointerException.
     */
    @Override
    public String toString() {
        return "\n\n" +
                "orderId: " + orderId +
                "\nuserId: " + userId +
                "\ntype: " + type +
                "\ndebitOrCredit:" + debitOrCredit +
                "\ndateCreated:" + dateCreated.getTime() +
                "\nbalance:" + balance +
                "\namount:" + amount +
                "\ndescription:" + description + "\n\n";
    }
}
