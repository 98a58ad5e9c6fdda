/*
 * Builds a GetTransactionResponse from an object whose history member holds a pages descriptor
 * plus records under the keys 0, 1, 2 and so on. The pages object is read first through the shared
 * GenericMtApiClient.gson, and its recordPerPages sets how many numeric keys are probed. A missing
 * history or pages member, or malformed JSON, returns null instead of throwing.
 */
package garvevex.common.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import garvevex.human.api.response.specialreponseobjects.GetTransactionResponse;
import garvevex.human.api.response.specialreponseobjects.History;
import garvevex.human.api.response.specialreponseobjects.Pages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom {@link com.google.gson.Gson} deserializer for {@link GetTransactionResponse}
 * 
 */
final class TransactionDeserializer implements JsonDeserializer<GetTransactionResponse> {

    @Override
    public GetTransactionResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonNull()) {
            return null;
        }

        JSONObject historyJson = null;
        try {
            final JSONObject jsonObject = new JSONObject(json.toString());

            try {
                // getJSONObject throws rather than returning null when history is absent or not an
                // object, so the empty catch leaves historyJson null and the method returns null.
                historyJson = jsonObject.getJSONObject("history");
            } catch (JSONException e) {
            }

            // If the `history` json was null, we can not proceed.
            if (historyJson == null) {
                return null;
            }

            // Parse the transaction history
            final ArrayList<History> histories = new ArrayList<History>();

            // get all the pages
            JSONObject pages;
            try {
                pages = historyJson.getJSONObject("pages");
            }catch (JSONException e){
                return null;
            }

            // recordPerPages bounds the probe: with 3 and records only under 0 and 2, key 1 is
            // skipped and the list gets two entries; keys at or above the count are never read.
            final Pages pagesObject = GenericMtApiClient.gson.fromJson(pages.toString(), Pages.class);

            // iterate through the records of the page and add history entries
            for (int i = 0; i < pagesObject.recordPerPages; i++) {
                JSONObject singleTask = null;
                try {
                    singleTask = historyJson.getJSONObject(String.valueOf(i));
                } catch (JSONException e){
                }

                if (singleTask != null) {
                    final History history = GenericMtApiClient.gson.fromJson(singleTask.toString(), History.class);
                    // now add the task to the lit
                    if (history != null) {
                        histories.add(history);
                    }
                }
            }

            final GetTransactionResponse response = new GetTransactionResponse();
            response.pages = pagesObject;
            response.history = histories;
            return response;
        } catch (JSONException e) {
            // Reached when the payload itself is not a JSON object; the response value becomes
            // null instead of an exception reaching Gson.
            return null;
        }
    }
}
