/*
 * Pairs a language with a text. The text stays null when the one-argument constructor is used,
 * until setContent fills it in.
 */
package garvevex.machine.api.bing.language;

/**
 * A language with a text in it.
 */
public class BingLanguageWrapper {
    private BingLanguage language;
    private String content;

    public BingLanguageWrapper(BingLanguage language) {
        this.language = language;
    }

    public BingLanguageWrapper(BingLanguage language, String content) {
        this(language);
        this.content = content;
    }

    public BingLanguage getLanguage() {
        return language;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
