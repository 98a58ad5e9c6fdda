/*
 * Checks how the Integer and Double adapters read null, empty, quoted, plain and non-numeric JSON
 * values.
 */
package garvevex.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/** The server sends numbers as null, "" or quoted strings; the adapters read each as the app expects. */
public class NumberTypeAdaptersTest {
    /**
     * Boxed fields, so a JSON null can stay null and the adapters registered for the boxed types
     * apply.
     */
    static class Row {
        Integer count;
        Double price;
    }

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
            .create();

    @Test
    public void readsNullEmptyQuotedAndPlainNumbers() {
        Row nulls = gson.fromJson("{\"count\":null,\"price\":null}", Row.class);
        assertNull(nulls.count);
        assertNull(nulls.price);

        Row empty = gson.fromJson("{\"count\":\"\",\"price\":\"\"}", Row.class);
        // An empty string reads as zero, not null.
        assertEquals(Integer.valueOf(0), empty.count);
        assertEquals(0.0, empty.price, 0);

        // Quoted numbers are parsed like plain ones.
        Row quoted = gson.fromJson("{\"count\":\"12\",\"price\":\"2.5\"}", Row.class);
        assertEquals(Integer.valueOf(12), quoted.count);
        assertEquals(2.5, quoted.price, 0);

        Row plain = gson.fromJson("{\"count\":7,\"price\":0.05}", Row.class);
        assertEquals(Integer.valueOf(7), plain.count);
        // A delta of 0 means the parsed values must match exactly.
        assertEquals(0.05, plain.price, 0);
    }

    /**
     * A string that is not a number makes fromJson throw NumberFormatException.
     */
    @Test(expected = NumberFormatException.class)
    public void rejectsNonNumericString() {
        gson.fromJson("{\"count\":\"abc\"}", Row.class);
    }
}
