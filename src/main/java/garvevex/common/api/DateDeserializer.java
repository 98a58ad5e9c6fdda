/*
 * Turns a JSON date value into a Date by trying an ISO-style pattern with a numeric zone offset,
 * then a pattern with an English month name, and logs and returns null when neither matches.
 */
package garvevex.common.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garvevex.common.LogUtil;

/**
 * Custom {@link Gson} deserializer for {@link Date}
 * 
 */
final class DateDeserializer implements JsonDeserializer<Date> {

    @Override
	public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
	
		// First formatter
		final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
		
		// Backup formatter
		final DateFormat backupFormatter = new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH);

        Date date = null;
		try {
            // json.toString() keeps the quotes around a string primitive, so they are stripped
            // before parsing; date stays null if both patterns reject the text, and only that
            // second failure is logged.
            date = formatter.parse(json.toString().replace("\"", ""));
        } catch (ParseException e) {
			try {
                date = backupFormatter.parse(json.toString().replace("\"", ""));
            } catch (ParseException e1) {
				LogUtil.logException(e1);
			}
		}

		return date;
	}
}
