/*
 * Gson model of one created task, mapping the JSON field id onto task_id.
 */
package garvevex.human.api.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskIdResponse implements Serializable{
	@SerializedName("id")
	public int task_id;
}
