package garvevex.machine.api.language;

/**
 * Told when the language list has been (re)loaded.
 */
public interface LanguageListener {
    void onLanguageListChanged();
}
