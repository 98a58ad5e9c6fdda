package garvevex.machineui.notification;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.machine.api.bing.NetworkRequestListener;
import garvevex.machine.api.bing.language.LanguageWrapper;

/**
 * Writes the reply into the window it was created for, even if another popup has since replaced it
 * as instance.
 */
public class PopupClipboardWindow$TranslationSuccesListener implements NetworkRequestListener<LanguageWrapper> {
    final PopupClipboardWindow window;

    public PopupClipboardWindow$TranslationSuccesListener(PopupClipboardWindow window) {
        this.window = window;
    }

    @Override
    public void onError(Exception e) {
        window.targetText.setText(AppProvider.getString2(R.string.error_network));
    }

    @Override
    public void onSuccess(LanguageWrapper languageWrapper) {
        // A null reply shows the translation-error text instead of leaving the placeholder.
        if (languageWrapper != null)
            window.targetText.setText(languageWrapper.getTargetLang().getContent());
        else
            window.targetText.setText(window.context.getResources().getString(R.string.translation_error));
    }
}
