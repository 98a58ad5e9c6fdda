/*
 * Re-parses the Gson tree with org.json and builds an MtServerError from its integer status and
 * message.
 */
package garvevex.common.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import garvevex.common.api.error.MtServerError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom {@link com.google.gson.Gson} deserializer for {@link garvevex.common.api.error.MtServerError}
 * 
 */
final class ServerErrorDeserializer implements JsonDeserializer<MtServerError> {

	@Override
	public MtServerError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			final JSONObject jsonObject = new JSONObject(json.toString());
			// getInt and getString throw JSONException for a missing key, which becomes a
			// JsonParseException below; a status of zero or less is rejected too, so status 0
			// throws rather than yielding an error object.
			int status = jsonObject.getInt("status");
			String message = jsonObject.getString("message");

			if (status > 0 && message != null) {
				return new MtServerError(status, message);
			} else {
				throw new JsonParseException("Message empty");
			}
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}
}
