package garvevex.common;

import android.content.Context;

import garvevex.common.engine.R;

public class LanguageCodeConverter {
    /**
     * Entries read "<lang>#<code>". Returns lang of the first entry whose code equals langCode,
     * e.g. "x#y" with "y" gives "x", otherwise null. langCode must be non-null.
     */
    public static String convertLanguageCode(Context context, String langCode) {
        for (String langs : context.getResources().getStringArray(R.array.mt_bing_code)) {
            String[] splitString = langs.split("#");
            String nextCode;
            String lang;
            if (splitString.length == 0) {
                if (langs.startsWith("#")) {
                    nextCode = splitString[0];
                    lang = null;
                } else {
                    lang = splitString[0];
                    nextCode = null;
                }
            } else {
                lang = splitString[0];
                nextCode = splitString[1];
            }
            if (langCode.equals(nextCode)) {
                return lang;
            }
        }
        return null;
    }
}
