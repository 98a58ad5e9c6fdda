/*
 * A Bing-specific selector that keeps the chosen pair in sync with stored preferences. It seeds
 * the pair from LanguageList, writes each selection back there, and reloads whenever either
 * srcLang or targetLang changes. The internal listener is set once in the constructor and forwards
 * events to selectorListener. Because setLanguageSelectorListener is overridden, callers can only
 * replace that outer listener.
 */
package garvevex.lang;

import android.content.Context;
import android.util.AttributeSet;

import com.marstranslation.free.R;

import java.util.ArrayList;
import java.util.List;

import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.TCallback;
import garvevex.common.storage.PrefPair;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.language.LanguageList;

public class SelectorLangBing extends SelectorLangAbs<BingLanguage> implements PrefPair.PrefListener<String> {

    /**
     * The outside listener; it may be null, and each forwarded call checks for that.
     */
    LanguageSelectorListener<BingLanguage> selectorListener;

    public SelectorLangBing(Context context) {
        super(context);
        initLanguages();
    }

    public SelectorLangBing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLanguages();
    }

    public SelectorLangBing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLanguages();
    }

    private void initLanguages() {
        // Runs after the base constructor, so the views already exist when the pair is seeded.
        registerPrefListeners();
        setLanguage(LanguageList.getSourceLanguage(), LanguageList.getTargetLanguage());

        languageSelectorListener = new LanguageSelectorListener<BingLanguage>() {

            @Override
            public void onLanguagesLoaded() {

            }

            @Override
            public void onError(MtException mtException, boolean sourceListFailed) {
                if (selectorListener != null)
                    selectorListener.onError(mtException, sourceListFailed);
            }

            @Override
            public void onLanguageSelected(BingLanguage sourceLanguage, BingLanguage targetLanguage) {
                // Stop listening while storing our own change. A pair already stored (as when
                // re-syncing inside another selector's preference notification) is not written
                // again, so selectors notifying each other stop there.
                if (sourceLanguage != LanguageList.getSourceLanguage() || targetLanguage != LanguageList.getTargetLanguage()) {
                    // The pair is compared by reference, so an object equal in code but not
                    // identical still causes a write.
                    unregisterPrefListeners();

                    LanguageList.setSourceLanguage(sourceLanguage);
                    LanguageList.setTargetLanguage(targetLanguage);

                    registerPrefListeners();
                }

                if (selectorListener != null)
                    selectorListener.onLanguageSelected(sourceLanguage, targetLanguage);
            }

            @Override
            public void onPopupOpened() {
                if (selectorListener != null)
                    selectorListener.onPopupOpened();
            }
        };
    }

    final void unregisterPrefListeners() {
        PrefMachine.srcLang.removeListener(this);
        PrefMachine.targetLang.removeListener(this);
    }

    final void registerPrefListeners() {
        PrefMachine.srcLang.addListener(this);
        PrefMachine.targetLang.addListener(this);
    }

    @Override
    protected AdapterLangAbs<BingLanguage> createAdapter(Context context, List<BingLanguage> list) {
        return new AdapterLangBing(context, R.layout.spinner_item_default, list);
    }

    @Override
    public void onChanged(String value) {
        // Either preference changing re-reads both values and runs the full reload.
        setLanguage(LanguageList.getSourceLanguage(), LanguageList.getTargetLanguage());
        start();
    }

    // fetch source language
    @Override
    protected void fetchSourceLanguages(TCallback<List<BingLanguage>> callback) {
        // Answers synchronously, so the source list is ready inside start.
        callback.onSuccess(LanguageList.getLanguages());
    }

    // fetch target language
    @Override
    protected void fetchTargetLanguages(BingLanguage fromLang, TCallback<List<BingLanguage>> callback) {
        List<BingLanguage> list = new ArrayList<>(LanguageList.getLanguages());
        // Works on a copy, so dropping its first entry leaves the shared list untouched.
        list.remove(0);
        callback.onSuccess(list);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops preference updates from reloading a widget that is off screen.
        unregisterPrefListeners();
    }

    @Override
    public void setLanguageSelectorListener(LanguageSelectorListener listener) {
        // Stores the outer listener instead of replacing the internal one that writes the
        // preferences.
        this.selectorListener = listener;
    }
}
