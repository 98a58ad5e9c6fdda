/*
 * Holds process-wide static state: the application Context stored by init, a Gson and a
 * DownloadManager that are each built on first use, a launch Intent, and string helpers that read
 * resources through the stored Context. init must run before any resource, locale or service
 * helper, because each reads appContext. The date deserializer tries a zone-offset pattern first,
 * then a month-name pattern, and returns null when neither matches.
 */
package garvevex.common;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheContextUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garvevex.common.api.TypeAdapters;

public class AppProvider {
    static Context appContext;
    static boolean debuggable;
    private static DownloadManager downloadManager;
    public static Intent launchIntent;
    private static Gson gson;

    /**
     * Both formats are created on each call, so no SimpleDateFormat instance is shared between
     * parses.
     */
    public static JsonDeserializer<Date> dateDeserializer = new JsonDeserializer<Date>() {
        public Date parseDate(final JsonElement element, final Type type,
                              final JsonDeserializationContext context) throws JsonParseException {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.ENGLISH);
            Date date = null;
            try {
                // toString of a JSON string element includes its surrounding quotes, so they are
                // stripped before parsing or neither pattern could match.
                date = dateFormat.parse(element.toString().replace("\"", ""));
            } catch (final ParseException e) {
                try {
                    date = dateFormat2.parse(element.toString().replace("\"", ""));
                } catch (final ParseException e2) {
                    // Failure of both patterns is logged rather than thrown, so the field ends up
                    // null.
                    LogUtil.logException(e2);
                }
            }
            return date;
        }
        @Override
        public Date deserialize(final JsonElement element, final Type type,
                                final JsonDeserializationContext context) throws JsonParseException {
            return parseDate(element, type, context);
        }
    };

    public static Gson getGson() {
        // Built on the first call and reused after that; dates go through
        // TypeAdapters.dateAdapter, registered for Date.class.
        if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .registerTypeAdapter(Date.class, TypeAdapters.dateAdapter)
                    .create();
        }
        return gson;
    }

    public static String getString2(int id) {
        return getContext().getResources().getString(id);
    }

    public static String getQuantityString2(int id, int quantity, Object... formatArgs) {
        return getContext().getResources().getQuantityString(id, quantity, formatArgs);
    }

    /**
     * String.format uses the default locale when it fills in the arguments.
     */
    public static String formatString(int id, Object... formatArgs) {
        return String.format(getString2(id), formatArgs);
    }

    public static void init(Context context) {
        appContext = context;
        // The same Context is also handed to DualCacheContextUtils, so init is the one place both
        // get set.
        DualCacheContextUtils.setContext(appContext);
    }

    public static void setLaunchIntent(Intent i) {
        launchIntent = i;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static Context getContext() {
        return appContext;
    }

    public static DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            // Looked up once and cached; appContext must already be set by init.
            downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }

    public static boolean isChinese() {
        // Matches any language code that ends in "zh", including plain "zh".
        return AppProvider.getContext().getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }
}
