/*
 * Builds a GetUserTaskResponse from an object keyed by one of pending, in_progress or completed,
 * tried in that order. The first key found supplies the task group and becomes the status string.
 * Its pages member is parsed with the shared GenericMtApiClient.gson, and recordPerPages decides
 * how many numeric keys are read as UserTask records. A missing group, missing pages or malformed
 * JSON yields null.
 */
package garvevex.common.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import garvevex.human.api.response.specialreponseobjects.GetUserTaskResponse;
import garvevex.human.api.response.specialreponseobjects.Pages;
import garvevex.human.api.response.specialreponseobjects.UserTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom {@link com.google.gson.Gson} deserializer for {@link GetUserTaskResponse}
 * 
 */
final class UserTaskDeserializer implements JsonDeserializer<GetUserTaskResponse> {

	@Override
	public GetUserTaskResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json.isJsonNull()) {
			return null;
		}

		JSONObject taskJson = null;
		try {
			final JSONObject jsonObject = new JSONObject(json.toString());
			String status = "";
			try {
				// When pending is present the later keys are ignored; if all three are absent the
				// final getJSONObject throws and the outer catch returns null.
				taskJson = jsonObject.getJSONObject("pending");
				status = "pending";
			} catch (JSONException e) {
				try {
					taskJson = jsonObject.getJSONObject("in_progress");
					status = "in_progress";
				} catch (JSONException e1) {
					taskJson = jsonObject.getJSONObject("completed");
					status = "completed";
				}
			}
			
			// If the task json was null, we can not proceed.
			if (taskJson == null) {
				return null;
			}
			
			// Parse the user tasks
			final ArrayList<UserTask> userTasks = new ArrayList<UserTask>();

			// get all the pages
			JSONObject pages;
            try {
                pages = taskJson.getJSONObject("pages");
            }catch (JSONException e){
                return null;
            }

			final Pages pagesObject = GenericMtApiClient.gson.fromJson(pages.toString(), Pages.class);
			
			// iterate through the records of the page and add tasks
			for (int i = 0; i < pagesObject.recordPerPages; i++) {
                JSONObject singleTask = null;
                try {
                    singleTask = taskJson.getJSONObject(String.valueOf(i));
                }catch (JSONException e){
                    // A missing index only skips that slot: recordPerPages 4 with keys 0, 1 and 3
                    // gives three tasks in key order.
                    continue;
                }

				if (singleTask != null) {
					final UserTask userTask = GenericMtApiClient.gson.fromJson(singleTask.toString(), UserTask.class);
					// now add the task to the lit
					if (userTask != null) {
						userTasks.add(userTask);
					}
				}
			}
			
			final GetUserTaskResponse response = new GetUserTaskResponse();
			response.pages = pagesObject;
			response.status = status;
			response.tasks = userTasks;
			return response;
		} catch (JSONException e) {
			// Malformed JSON ends in null rather than an exception reaching Gson.
			return null;
		}
	}
}
