/*
 * Maps one discussion message, with author first name, user id, creation date and role list, from
 * snake_case JSON keys.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Discussion implements Serializable {
    @SerializedName(value = "date_created")
    public Date createdDate;
    @SerializedName(value = "first_name")
    public String firstName;
    @SerializedName(value = "message")
    public String message;
    @SerializedName(value = "role")
    public ArrayList<String> roles;
    @SerializedName(value = "user_id")
    public int userId;

    /**
     * The initializer runs through the implicit no-argument constructor, so status stays 1 unless
     * the JSON carries a "status" key.
     */
    public int status = 1;
}
