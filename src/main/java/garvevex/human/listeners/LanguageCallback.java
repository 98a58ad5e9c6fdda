/*
 * TCallback bound to a single MtLanguage, declaring nothing further.
 */
package garvevex.human.listeners;

import garvevex.common.callbackutils.TCallback;
import garvevex.human.language.MtLanguage;

public interface LanguageCallback extends TCallback<MtLanguage> {
}
