/*
 * Translates typed, passed-in or history text between two languages chosen in a SelectorLangBing.
 * onCreateView binds the views, then setupListeners builds translationState and wires the input
 * box, history list and language selector to it, then handleArguments may start a translation. A
 * translation sets numeric states on translationState: 0 when it starts, 3 on success, 1 on
 * failure. 2 and 4 follow the input box being deactivated or activated. translationState forwards
 * each state to the state managers of the translated box and the input box, and its own callbacks
 * toggle the history list and the result box.
 */
package garvevex.machineui.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.common.BaseFragment;
import garvevex.common.ErrorHandler;
import garvevex.common.api.error.MtException;
import garvevex.human.util.MenuTint;
import garvevex.lang.SelectorLangAbs;
import garvevex.lang.SelectorLangBing;
import garvevex.machine.api.bing.NetworkRequestListener;
import garvevex.machine.api.bing.TranslateApi;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.capture.ScreenCaptureHelper;
import garvevex.machine.utils.TranslationStateManager;
import garvevex.machineui.ocr.ui.CameraActivity;
import garvevex.machineui.util.Utils;
import garvevex.machineui.view.widget.HistoryListView;
import garvevex.machineui.view.widget.HistorySuggestionListView;
import garvevex.machineui.view.widget.HistoryTabView;
import garvevex.machineui.view.widget.TranslateInputBox;
import garvevex.machineui.view.widget.TranslatedBox;
import garvevex.mainui.MainActivity;

public class MachineTranslateFragment extends BaseFragment {

    /**
     * Created in setupListeners, so it is null until onCreateView has run; its state field is read
     * by the language listener and by onResume.
     */
    public TranslationStateManager translationState;

    Toolbar toolbar;

    TranslatedBox translatedBox;

    TranslateInputBox inputBox;

    HistorySuggestionListView historyList;

    private TranslateApi translateApi;
    private SelectorLangBing langSelector;

    /**
     * Needs bindViews first, because the callbacks use the bound views and the box state managers
     * are read here; it finishes by setting state 2.
     */
    private void setupListeners() {
        translationState = new TranslationStateManager() {
            @Override
            public void onIdle() {
                historyList.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMessage) {
                ErrorHandler.showToast(errorMessage);
            }

            @Override
            public void onReady() {
                historyList.setVisibility(View.GONE);
            }

            @Override
            public void onTranslating() {
                historyList.setVisibility(View.GONE);
                historyList.refresh();
                translatedBox.show();
            }

            @Override
            public void onFinished() {
                historyList.setVisibility(View.VISIBLE);
                translatedBox.hide();
            }
        };
        // Registers both boxes' state managers as listeners, so every state set here also reaches
        // them.
        translationState.addListener(translatedBox.getTranslationStateManager());
        translationState.addListener(inputBox.getTranslationStateManager());

        translatedBox.setTranslatedBoxListener(new TranslatedBox.TranslatedBoxListener() {
        });

        inputBox.setHistorySuggestionListView(historyList);
        inputBox.setTranslatedBoxListener(new TranslateInputBox.TranslateInputBoxListener() {
            @Override
            public void onInputActivated() {
                // Activating the input sets state 4 and deactivating it sets state 2.
                translationState.setState(4);
            }

            @Override
            public void onTranslate(String originalText) {
                translate(originalText);
            }

            @Override
            public void onInputDeactivated() {
                translationState.setState(2);
            }

            @Override
            public void onCameraRequested() {
                // Opens the camera screen, using the nothing animation resource for both enter and
                // exit.
                startActivity(new Intent(getActivity(), CameraActivity.class));
                getActivity().overridePendingTransition(R.anim.nothing, R.anim.nothing);
            }

            @Override
            public void onScreenshotRequested() {
                startScreenCapture();
            }
        });
        // A shown translation is done again when the languages change.
        langSelector.setLanguageSelectorListener(new SelectorLangAbs.LanguageSelectorListener<BingLanguage>() {
            @Override
            public void onLanguagesLoaded() {
            }

            @Override
            public void onError(MtException mtException, boolean sourceListFailed) {
            }

            @Override
            public void onLanguageSelected(BingLanguage source, BingLanguage target) {
                // Only a shown result, state 3 as set by a successful translate, is translated
                // again, using the current input text.
                if (translationState.state == 3) {
                    translate(inputBox.getText());
                }
            }
        });
        historyList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the list's own handling, so scrolling and
                // item clicks still work after the keyboard is hidden.
                Utils.hideKeyboard(getActivity());
                return false;
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped history entry only fills the input with its source text; no translation
                // is started.
                inputBox.setText(((LanguageWrapper) historyList.getItemAt(position)).getSourceLang().getContent());
            }
        });

        translationState.setState(2);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void startScreenCapture() {
        ScreenCaptureHelper.requestPermission(getActivity());
    }

    public void bindViews(View view) {
        translatedBox = (TranslatedBox) view.findViewById(R.id.rl2);
        inputBox = (TranslateInputBox) view.findViewById(R.id.lin_input);
        historyList = (HistorySuggestionListView) view.findViewById(R.id.lv_history_filter);
        langSelector = (SelectorLangBing) view.findViewById(R.id.lang_selector);
        toolbar = (Toolbar) view.findViewById(R.id.actionbar);
    }


    /**
     * Ignores an empty string. Otherwise it trims the text, puts it back into the input box, sets
     * state 0 and sends a request whose listener sets state 3 or 1.
     */
    public void translate(String text) {

        if (!text.equals("")) {
            // Each call replaces translateApi; the previous instance gets setSuppressed(true)
            // before the field points to the new one.
            if (translateApi != null) {
                translateApi.setSuppressed(true);
            }

            text = text.trim();
            inputBox.setText(text);
            translationState.setState(0);

            // Index 0 wraps the source language with the text; index 1 wraps the target language
            // with empty content for the result.
            BingLanguageWrapper[] prepare = new BingLanguageWrapper[2];
            prepare[0] = new BingLanguageWrapper(langSelector.getSrcLanguage());
            prepare[1] = new BingLanguageWrapper(langSelector.getTargetLanguage());
            prepare[1].setContent("");
            prepare[0].setContent(text);

            translateApi = new TranslateApi();
            translateApi.translate(prepare[0], prepare[1], new NetworkRequestListener<LanguageWrapper>() {
                @Override
                public void onError(Exception e) {
                    // Any request exception sets state 1 with the network error message.
                    translationState.setStateWithMessage(1, AppProvider.getString2(R.string.error_network));
                }


                @Override
                public void onSuccess(LanguageWrapper api) {
                    // A null result counts as an invalid server response: state 1 with that
                    // message, plus a generic error toast.
                    if (api != null) {
                        translationState.setState(3);
                        translatedBox.showLanguage(api);
                    } else {
                        translationState.setStateWithMessage(1, AppProvider.getString2(R.string.server_response_invalid));
                        ErrorHandler.showToast(AppProvider.getString2(R.string.error));
                    }
                }
            });
            // The keyboard is hidden as soon as the request is sent, before any result arrives.
            Utils.hideKeyboard(getActivity());
        }
    }

    /**
     * Acts only on the "translate_text" action: clears the activity's intent, puts the "data" text
     * in the input box and translates what the input box then holds.
     */
    public void handleArguments() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args != null) {
                String action = args.getString("action");
                if ("translate_text".equals(action)) {
                    getBaseActivity().setIntent(null);
                    inputBox.setText(args.getString("data"));
                    translate(inputBox.getText());
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_machine_translate, menu);
        MenuTint.tintIcons(getBaseActivity(), menu, getResources().getColor(R.color.x_white_text));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_translate, container, false);
        setHasOptionsMenu(true);
        bindViews(view);
        MainActivity.setupToolbar((MainActivity) getBaseActivity(), null, toolbar, null);
        setupListeners();
        handleArguments();
        getBaseActivity().hideProgress();
        langSelector.activity = getBaseActivity();
        langSelector.start();
        historyList.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getActivity().setTitle(R.string.translate_history);
        View history = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_translation_history, null);
        ((HistoryListView) history.findViewById(R.id.lv_history)).setTabView((HistoryTabView) history.findViewById(R.id.history_tabs));
        new AlertDialog.Builder(getActivity()).setView(history).show();
        return true;
    }

    @Override
    public void onResume() {
        if (translationState != null) {
            translationState.setState(translationState.state);
        }
        super.onResume();
    }
}
