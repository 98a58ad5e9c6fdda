/*
 * Gson model of the reply to a placed order: the order id and the list of created task ids.
 */
package garvevex.human.api.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderResponse implements Serializable{
	@SerializedName("task_id")
	public ArrayList<TaskIdResponse> taskIdResponses;
	@SerializedName("order_id")
	public int orderId;
}
