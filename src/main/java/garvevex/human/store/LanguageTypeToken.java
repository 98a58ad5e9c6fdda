/*
 * Gson type token for MtLanguage values in the language cache.
 */
package garvevex.human.store;

import com.google.gson.reflect.TypeToken;

import garvevex.human.language.MtLanguage;

final class LanguageTypeToken extends TypeToken<MtLanguage> {
}
