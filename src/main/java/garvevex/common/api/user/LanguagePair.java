package garvevex.common.api.user;

import java.io.Serializable;

/**
 * A source and target language a translator works in.
 */
public class LanguagePair implements Serializable {
    public int sourceLangId;
    public String source_language_code;
    public String sourceLanguage;
    public int targetLangId;
    public String target_language_code;
    public String targetLanguage;
}
