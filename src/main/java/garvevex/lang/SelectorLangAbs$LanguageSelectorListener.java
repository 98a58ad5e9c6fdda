package garvevex.lang;

import garvevex.common.BaseLanguage;
import garvevex.common.api.error.MtException;

/**
 * onPopupOpened() is optional. The other events must be implemented.
 */
public abstract class SelectorLangAbs$LanguageSelectorListener<T extends BaseLanguage> {
    public abstract void onLanguagesLoaded();

    /**
     * checkBalance is true for source-list errors and false for target-list errors.
     */
    public abstract void onError(MtException mtException, boolean checkBalance);

    public abstract void onLanguageSelected(T source, T target);

    public void onPopupOpened() {}
}
