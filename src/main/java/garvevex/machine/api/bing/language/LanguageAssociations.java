/*
 * Reads catalogue fields by code through LanguageList.getEntry. Index 2 serves as the speech
 * locale, the voice input and the locale, index 3 as the female voice and the voice output, and
 * index 4 as the male voice. An unknown code, a short entry or an empty field all give null.
 * shortLanguageList stays null until loadShortLanguageList runs.
 */
package garvevex.machine.api.bing.language;

import android.content.Context;

import com.marstranslation.free.R;

import java.util.List;

import garvevex.common.AppProvider;
import garvevex.machine.api.language.LanguageList;

/**
 * Speech locale and voices of each language code, from res array bing_languages
 * (code#name#locale#female voice#male voice). Null where a language has none.
 */
public class LanguageAssociations {
    /**
     * The common block at the top of LanguageList, auto-detect included.
     */
    public static List<BingLanguage> shortLanguageList;

    public static void loadShortLanguageList() {
        // subList gives a view backed by the cached language list, not a copy, and throws if the
        // resource count exceeds the list's size.
        shortLanguageList = LanguageList.getLanguages().subList(0,
                AppProvider.getContext().getResources().getInteger(R.integer.bing_common_languages));
    }

    private static String field(String code, int index) {
        String[] fields = LanguageList.getEntry(code);
        // The length check covers shorter entries: "fr#French" has only indexes 0 and 1, so asking
        // for index 3 returns null instead of throwing.
        return fields != null && index < fields.length && fields[index].length() > 0 ? fields[index] : null;
    }

    public static String getSpeechLocale(Context context, String code) {
        return field(code, 2);
    }

    public static String getVoiceInputPlugin(Context context, String code) {
        return field(code, 2);
    }

    public static String getLocale(String code) {
        return field(code, 2);
    }

    public static String getFemaleVoice(String code) {
        return field(code, 3);
    }

    public static String getMaleVoice(String code) {
        return field(code, 4);
    }

    public static String getVoiceOutputPlugin(String code) {
        return field(code, 3);
    }

    /**
     * This is the stored source language, or auto-detect when none is stored.
     */
    public static BingLanguage getFromLanguage() {
        return LanguageList.getSourceLanguage();
    }
}
