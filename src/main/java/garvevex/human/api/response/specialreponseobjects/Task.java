/*
 * Serves as the base for TranslatorTask and UserTask; Gson also fills the inherited task_id in
 * those subclasses.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Task implements Serializable {
    @SerializedName(value = "task_id")
    public int taskId;
}
