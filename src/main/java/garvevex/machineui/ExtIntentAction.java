/*
 * Starts human text translation by putting the action, the text, and source and target codes
 * converted from language names on AppProvider's shared launch intent; putExtra changes that
 * intent itself, so the extras stay on it.
 */
package garvevex.machineui;

import android.content.Context;
import android.content.Intent;

import garvevex.common.AppProvider;
import garvevex.common.LanguageCodeConverter;

public class ExtIntentAction {
    public static void startTextTranslation(Context context, String sourceText, String languageFromName, String languageToName) {
        Intent i =  AppProvider.launchIntent.putExtra("action", "translate_text_human")
                .putExtra("data", sourceText)
                .putExtra("src", LanguageCodeConverter.convertLanguageCode(context, languageFromName))
                .putExtra("target", LanguageCodeConverter.convertLanguageCode(context, languageToName));
        context.startActivity(i);
    }
}
