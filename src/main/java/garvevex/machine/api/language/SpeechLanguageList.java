package garvevex.machine.api.language;

import java.util.ArrayList;
import java.util.List;

import garvevex.common.AppProvider;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.bing.language.LanguageAssociations;

/**
 * The languages of LanguageList that can be spoken into (those with a speech locale).
 */
public class SpeechLanguageList {
    public static List<BingLanguage> getLanguages() {
        List<BingLanguage> list = new ArrayList<>();
        for (BingLanguage language : LanguageList.getLanguages()) {
            if (LanguageAssociations.getSpeechLocale(AppProvider.getContext(), language.code) != null) {
                list.add(language);
            }
        }
        return list;
    }
}
