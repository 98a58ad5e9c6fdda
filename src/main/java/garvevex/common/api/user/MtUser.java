/*
 * Holds the logged user as Gson maps it from snake_case JSON keys; it is Serializable so it can be
 * stored or passed whole.
 */
package garvevex.common.api.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged user, from GET /api/user.
 */
public class MtUser implements Serializable {
    @SerializedName("user_id")
    public int userId;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("is_translator")
    public boolean isTranslator;
    /**
     * Starts empty, so a user built without this key still has a list.
     */
    @SerializedName("language_pair_details")
    public List<LanguagePair> languagePairDetails = new ArrayList<>();
}
