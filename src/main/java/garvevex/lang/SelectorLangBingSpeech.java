/*
 * A Bing selector that draws both its source and target lists from SpeechLanguageList, while the
 * preference sync comes from SelectorLangBing.
 */
package garvevex.lang;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import garvevex.common.callbackutils.TCallback;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.language.SpeechLanguageList;

public class SelectorLangBingSpeech extends SelectorLangBing {

    public SelectorLangBingSpeech(Context context) {
        super(context);
    }

    public SelectorLangBingSpeech(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorLangBingSpeech(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void fetchSourceLanguages(TCallback<List<BingLanguage>> callback) {
        // Both lists come from the same call, answered synchronously.
        callback.onSuccess(SpeechLanguageList.getLanguages());
    }

    @Override
    protected void fetchTargetLanguages(BingLanguage fromLang, TCallback<List<BingLanguage>> callback) {
        // No auto-detect entry here, so every language is a target.
        callback.onSuccess(SpeechLanguageList.getLanguages());
    }

}
