package garvevex.common.api;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Custom {@link com.google.gson.Gson} {@link com.google.gson.TypeAdapter} for {@link Integer}
 * 
 */
final class IntegerTypeAdapter extends TypeAdapter<Integer> {
	@Override
	public void write(JsonWriter out, Integer value) throws IOException {
		out.value(value);
	}
	
	/**
	 * A JSON null yields null. A string is parsed, with "" read as 0. Any other token is read as a
	 * number.
	 */
	@Override
	public Integer read(JsonReader in) throws IOException {
		// Check next token to make sure it is
		// not null
		final JsonToken jsonToken = in.peek();
		
		// Make sure it is not null 
		// Return null
        Integer value = null;
		if (jsonToken == JsonToken.NULL) {
			in.nextNull();
		} else if (jsonToken == JsonToken.STRING) { 
			// An empty string maps to zero
			final String stringValue = in.nextString();
			// For example, "12" gives 12 and "" gives 0. "1.5" or "abc" throws
			// NumberFormatException.
			value = stringValue.equals("") ? Integer.valueOf(0) : Integer.valueOf(stringValue);
		} else {
			value = in.nextInt();
		}
		return value;
	}
}
