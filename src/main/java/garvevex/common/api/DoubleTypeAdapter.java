package garvevex.common.api;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Custom {@link com.google.gson.Gson} {@link com.google.gson.TypeAdapter} for {@link Double}
 * 
 */
final class DoubleTypeAdapter extends TypeAdapter<Double> {

	@Override
	public void write(JsonWriter out, Double value) throws IOException {
		out.value(value);
	}
	
	/**
	 * A JSON null yields null. A string is parsed, with "" read as 0. Any other token is read as a
	 * number.
	 */
	@Override
	public Double read(JsonReader in) throws IOException {
		// Check next token to make sure it is
		// not null
        JsonToken jsonToken = in.peek();
		
		// Make sure it is not null 
		// Return null
        Double value = null;
		if (jsonToken == JsonToken.NULL) {
			in.nextNull();
		} else if (jsonToken == JsonToken.STRING) { 
			// An empty string maps to zero
			final String stringValue = in.nextString();
			// For example, "2.5" gives 2.5 and "" gives 0.0. A non-numeric string such as "abc"
			// throws NumberFormatException.
			value = stringValue.equals("") ? Double.valueOf(0) : Double.valueOf(stringValue);
		} else {
            value = in.nextDouble();
		}
		return value;
	}
}
