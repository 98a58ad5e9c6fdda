/*
 * Represents one row of a client's task list, built on Task with order and display ids, languages,
 * industry, status, dates, length and timing, plus an optional nested TaskDetail.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class UserTask extends Task implements Serializable {
    @SerializedName(value = "display_id")
    public int displayId;
    /**
     * count, preview and color carry no annotation, so Gson binds them to keys spelled exactly
     * like the fields.
     */
    public int count;
    public String preview;

    public int color;




    @SerializedName(value = "order_id")
    public int orderId;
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
    @SerializedName(value = "status_id")
    public int taskStatusId;

    @SerializedName(value = "task_delivery_date")
    public Date taskDeliveryDate;
    @SerializedName(value = "task_time_string")
    public String taskTimeString;

    /**
     * Bound to the key "taskDetail" rather than a snake_case one; it is null unless that key is
     * present.
     */
    public TaskDetail taskDetail;

    /**
     * Uses task_created_date, where TaskDetail reads date_created.
     */
    @SerializedName(value = "task_created_date")
    public Date taskCreateDate;

    @SerializedName(value = "length")
    public int length;


    @SerializedName(value = "time_in_minutes")
    public float timeInMinutes;
    @SerializedName(value = "translation_type")
    public int translationType;

}
