package garvevex.machine.api.bing.language;

import java.util.Arrays;
import java.util.List;

/**
 * One translation: source and target language with their texts. Two translations are equal when
 * their language codes and texts are, whatever their favoured and dirty flags.
 */
public class LanguageWrapper {
    private BingLanguageWrapper sourceLang;
    private BingLanguageWrapper targetLang;
    private boolean favoured;
    public transient boolean dirty;

    public LanguageWrapper(BingLanguageWrapper sourceLang, BingLanguageWrapper targetLang) {
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
    }

    public BingLanguageWrapper getSourceLang() {
        return sourceLang;
    }

    public BingLanguageWrapper getTargetLang() {
        return targetLang;
    }

    public boolean isFavoured() {
        return favoured;
    }

    public void setFavoured(boolean favoured) {
        this.favoured = favoured;
    }

    private List<String> key() {
        return Arrays.asList(sourceLang.getLanguage().code, sourceLang.getContent(),
                targetLang.getLanguage().code, targetLang.getContent());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LanguageWrapper && key().equals(((LanguageWrapper) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
