package garvevex.common.pubnub;

import com.google.gson.annotations.SerializedName;

/**
 * One update about a task, as published on the user's update channel.
 */
public class PubnubMessage {
    public enum SubType {
        TASK_COMPLETED,
        TASK_TRANSLATING,
        PROJECT_REVIEWED,
        TASK_WAITING_REVIEW,
        NEW_AVAILABLE_PROJECT
    }

    @SerializedName("type")
    public SubType subType;
    @SerializedName("task_id")
    public int taskId;
    @SerializedName("project_id")
    public int projectId;
    /**
     * Set when the poll brings the message in, cleared once the user has opened it.
     */
    public boolean isNew;
}
