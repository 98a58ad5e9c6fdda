package garvevex.machine.api.language;

import com.marstranslation.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvevex.common.AppProvider;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.bing.language.LanguageAssociations;

/**
 * The translator's languages (res array bing_languages: entry 0 auto-detect, then the common
 * block, then the rest by name) and the chosen source and target, kept in PrefMachine.
 */
public class LanguageList {
    public static final LanguageList instance = new LanguageList();
    private static List<BingLanguage> languages;
    /**
     * The catalogue entry of each code: code, name, speech locale, female voice, male voice.
     */
    private static Map<String, String[]> entries;
    private final List<LanguageListener> listeners = new ArrayList<>();

    public void add(LanguageListener listener) {
        listeners.add(listener);
    }

    public static List<BingLanguage> getLanguages() {
        if (languages == null) {
            languages = new ArrayList<>();
            entries = new HashMap<>();
            for (String entry : AppProvider.getContext().getResources().getStringArray(R.array.bing_languages)) {
                String[] fields = entry.split("#", -1);
                languages.add(new BingLanguage(fields[0], fields[1]));
                entries.put(fields[0], fields);
            }
            for (LanguageListener listener : instance.listeners) {
                listener.onLanguageListChanged();
            }
        }
        return languages;
    }

    /**
     * The catalogue entry of the code, null for a code it does not hold.
     */
    public static String[] getEntry(String code) {
        getLanguages();
        return entries.get(code);
    }

    public static BingLanguage getLanguage(int index) {
        return getLanguages().get(index);
    }

    public static int indexOf(BingLanguage language) {
        return getLanguages().indexOf(language);
    }

    /**
     * The language of the code, else the entry at fallback (for a source not chosen yet
     * auto-detect, for a target the first language).
     */
    private static BingLanguage find(String code, int fallback) {
        for (BingLanguage language : getLanguages()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return getLanguage(fallback);
    }

    public static BingLanguage getSourceLanguage() {
        return find(PrefMachine.srcLang.getValue(), 0);
    }

    public static BingLanguage getTargetLanguage() {
        return find(PrefMachine.targetLang.getValue(), 1);
    }

    public static void setSourceLanguage(BingLanguage language) {
        PrefMachine.srcLang.setValue(language.code);
    }

    public static void setTargetLanguage(BingLanguage language) {
        PrefMachine.targetLang.setValue(language.code);
    }

    /**
     * The source language if it can be spoken into, else null.
     */
    public static BingLanguage getVoiceInputLanguage() {
        BingLanguage source = getSourceLanguage();
        return LanguageAssociations.getVoiceInputPlugin(AppProvider.getContext(), source.code) != null ? source : null;
    }
}
