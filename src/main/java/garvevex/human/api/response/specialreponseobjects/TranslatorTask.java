/*
 * Represents one row of a translator's task list, adding to the inherited taskId the display id,
 * languages and codes, industry, status text and id, delivery, claim and creation dates, prices,
 * length, timing, and package and translation types. It reads the same snake_case keys as
 * TaskDetail, but without nested files or ratings, and file_url arrives as a single string.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class TranslatorTask extends Task implements Serializable {
    @SerializedName(value = "display_id")
    public int displayId;
    @SerializedName(value = "source_language")
    public String sourceLanguage;
    @SerializedName(value = "source_language_code")
    public String sourceLanguageCode;

    @SerializedName(value = "target_language")
    public String targetLanguage;
    @SerializedName(value = "target_language_code")
    public String targetLanguageCode;

    @SerializedName(value = "industry")
    public String industry;
    @SerializedName(value = "task_status")
    public String taskStatus;
    /**
     * status_id lands in taskStatusId here, while TaskDetail names the field statusId.
     */
    @SerializedName(value = "status_id")
    public int taskStatusId;

    @SerializedName(value = "task_delivery_date")
    public Date taskDeliveryDate;
    @SerializedName(value = "task_time_string")
    public String taskTimeString;
    @SerializedName(value = "file_url")
    public String fileUrl;

    @SerializedName(value = "claim_date")
    public Date dateClaimed;

    @SerializedName(value = "date_created")
    public Date dateCreated;

    @SerializedName(value = "base_price")
    public double basePrice;
    @SerializedName(value = "bonus_price")
    public double bonusPrice;
    /**
     * Declared int here, so a length beyond int range fails to parse.
     */
    @SerializedName(value = "length")
    public int length;
    @SerializedName(value = "time_in_minutes")
    public float timeInMinutes;
    @SerializedName(value = "client_id")
    public int clientId;


    @SerializedName(value = "task_type")
    public int taskType;
    @SerializedName(value = "package_type")
    public String packageType;

    @SerializedName(value = "translation_type")
    public int translationType;

}
