/*
 * Builds a GetTranslatorTaskReponse from an object keyed by one of available, in_progress or
 * completed, tried in that order. The first key found supplies the task group and becomes the
 * status string. Inside that group, pages is parsed with the shared GenericMtApiClient.gson, and
 * its recordPerPages decides how many numeric keys are read as TranslatorTask records. A missing
 * group, missing pages or malformed JSON yields null.
 */
package garvevex.common.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import garvevex.human.api.response.specialreponseobjects.GetTranslatorTaskReponse;
import garvevex.human.api.response.specialreponseobjects.Pages;
import garvevex.human.api.response.specialreponseobjects.TranslatorTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom {@link com.google.gson.Gson} deserializer for {@link GetTranslatorTaskReponse}
 * 
 */
final class TranslatorTaskDeserializer implements JsonDeserializer<GetTranslatorTaskReponse> {

	@Override
	public GetTranslatorTaskReponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json.isJsonNull()) {
			return null;
		}

		JSONObject availableJson = null;
		try {
			final JSONObject jsonObject = new JSONObject(json.toString());

			String status = "";
			try {
				// When available is present the other keys are ignored even if they also exist;
				// when all three are absent the last getJSONObject throws and the outer catch
				// returns null.
				availableJson = jsonObject.getJSONObject("available");
				status = "available";
			} catch (JSONException e) {
				try {
					availableJson = jsonObject.getJSONObject("in_progress");
					status = "in_progress";
				} catch (JSONException e1) {
					availableJson = jsonObject.getJSONObject("completed");
					status = "completed";
				}
			}
			
			// If the `available` json was null, we can not proceed.
			if (availableJson == null) {
				return null;
			}
			
			// Parse the Translator tasks
			final ArrayList<TranslatorTask> translatorTasks = new ArrayList<TranslatorTask>();

			// get all the pages
			JSONObject pages;
            try {
                pages = availableJson.getJSONObject("pages");
            }catch (JSONException e){
                return null;
            }

			// Records sit beside pages under keys 0 through recordPerPages minus one; with
			// recordPerPages 0 the task list is empty, and absent keys are skipped.
			final Pages pagesObject = GenericMtApiClient.gson.fromJson(pages.toString(), Pages.class);
			
			// iterate through the records of the page and add tasks
			for (int i = 0; i < pagesObject.recordPerPages; i++) {
                JSONObject singleTask = null;
                try {
                    singleTask = availableJson.getJSONObject(String.valueOf(i));
                } catch (JSONException e){
                }

				if (singleTask != null) {
					final TranslatorTask translatorTask = GenericMtApiClient.gson.fromJson(singleTask.toString(), TranslatorTask.class);
					// now add the task to the lit
					if (translatorTask != null) {
						translatorTasks.add(translatorTask);
					}
				}
			}
			
			final GetTranslatorTaskReponse response = new GetTranslatorTaskReponse();
			response.pages = pagesObject;
			response.status = status;
			response.tasks = translatorTasks;
			return response;
		} catch (JSONException e) {
			// Any JSON error ends in null; nothing is thrown to Gson.
			return null;
		}
	}
}
