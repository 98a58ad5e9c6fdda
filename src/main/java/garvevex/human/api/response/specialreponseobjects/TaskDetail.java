/*
 * Holds the full record of one task as Gson reads it from snake_case keys: order and display ids,
 * languages with codes and flags, industry, dates, prices, timings, translator name, file sets,
 * and the client and proofreader ratings. Two status values arrive side by side, the taskStatus
 * string and the numeric statusId, and getStatusText works only from statusId to build a display
 * label. The nested Rating and TaskFiles objects are themselves Serializable, which lets a whole
 * TaskDetail go through Java serialization.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import garvevex.common.AppProvider;
import garvevex.common.engine.R;

public class TaskDetail implements Serializable {
    @SerializedName(value = "order_id")
    public int orderId;
    @SerializedName(value = "task_status")
    public String taskStatus;


    @SerializedName(value = "task_delivery_date")
    public Date taskDeliveryDate;

    @SerializedName(value = "industry")
    public String industry;

    @SerializedName(value = "task_id")
    public int taskId;

    @SerializedName(value = "proofreader_rating")
    public Rating ratingsProofReader;

    @SerializedName(value = "industry_id")
    public int industryId;
    @SerializedName(value = "source_language_id")
    public int sourceLanguageId;
    @SerializedName(value = "source_language")
    public String sourceLanguage;
    @SerializedName(value = "source_language_code")
    public String sourceLanguageCode;
    @SerializedName(value = "target_language_id")
    public int targetLanguageId;
    @SerializedName(value = "source_flag")
    public String sourceFlag;
    @SerializedName(value = "target_flag")
    public String targetFlag;

    @SerializedName(value = "target_language")
    public String targetLanguage;
    @SerializedName(value = "target_language_code")
    public String targetLanguageCode;

    @SerializedName(value = "date_updated")
    public Date dateUpdated;
    @SerializedName(value = "date_created")
    public Date dateCreated;
    @SerializedName(value = "user_id")
    public int userId;
    @SerializedName(value = "bonus_price")
    public double bonusPrice;
    @SerializedName(value = "claim_date")
    public Date claimedDate;
    /**
     * Declared long here, while TranslatorTask and UserTask read the same key as int, so only this
     * class accepts lengths beyond int range.
     */
    @SerializedName(value = "length")
    public long length;
    @SerializedName(value = "base_price")
    public double basePrice;
    /**
     * The float literal widens to 0.0, the same as the default, so a missing client_price reads as
     * zero.
     */
    @SerializedName(value = "client_price")
    public double clientPrice = 0.0f;

    @SerializedName(value = "total_time_in_minutes")
    public float totalTimeInMinutes;
    @SerializedName(value = "time_in_minutes")
    public float timeInMinutes;
    @SerializedName(value = "client_id")
    public int clientId;
    @SerializedName(value = "display_id")
    public int displayId;

    @SerializedName(value = "task_type")
    public int taskType;

    @SerializedName(value = "task_time_string")
    public String taskTimeString;
    @SerializedName(value = "status_id")
    public int statusId;

    @SerializedName(value = "translator_name")
    public String translatorName;

    /**
     * Raw list of integers from invalid_translators; it is null when the key is absent.
     */
    @SerializedName(value = "invalid_translators")
    public ArrayList<Integer> invalidTranslators;

    @SerializedName(value = "package_type")
    public String packageType;
    @SerializedName(value = "translation_type")
    public int translationType;

    /**
     * The "file" key holds an object of source, translation and proofreader files, not a single
     * file.
     */
    @SerializedName(value = "file")
    public TaskFiles files;

    @SerializedName(value = "client_rating")
    public Rating ratings;

    /**
     * Turns statusId into a display string by passing a resource id to AppProvider.getString2.
     */
    public String getStatusText(){
        String statusString="";
        // Codes 1 to 11 each pick their own resource; for example, statusId 8 selects
        // R.string.proof_reading_8.
        switch (statusId){
            case 1:
                statusString = AppProvider.getString2(R.string.in_progress_1);
                break;
            case 2:
                statusString = AppProvider.getString2(R.string.waiting_for_quotation_2);
                break;
            case 3:
                statusString = AppProvider.getString2(R.string.in_completed_3);
                break;
            case 4:
                statusString = AppProvider.getString2(R.string.completed_4);
                break;
            case 5:
                statusString = AppProvider.getString2(R.string.pending_5);
                break;
            case 6:
                statusString = AppProvider.getString2(R.string.partially_paid_6);
                break;
            case 7:
                statusString = AppProvider.getString2(R.string.cancelled_7);
                break;
            case 8:
                statusString =  AppProvider.getString2(R.string.proof_reading_8);
                break;
            case 9:
                statusString =  AppProvider.getString2(R.string.ready_proof_reading_9);
                break;
            case 10:
                statusString =  AppProvider.getString2(R.string.under_proof_reading_10);
                break;
            case 11:
                statusString =  AppProvider.getString2(R.string.waiting_for_client_approval_11);
                break;
            // Any other code, including 0 when status_id was missing, gets task_state_unknown, so
            // the initial empty string is always overwritten.
            default:
                statusString= AppProvider.getString2(R.string.task_state_unknown);
                break;
        }
        return statusString;
    }
}
