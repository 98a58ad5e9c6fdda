/*
 * Callback that receives a selected language, typed to a BaseLanguage subtype.
 */
package garvevex.lang;

import garvevex.common.BaseLanguage;

public interface OnLanguageSelectedListener<T extends BaseLanguage> {
    void onLanguageSelected(T language);
}
