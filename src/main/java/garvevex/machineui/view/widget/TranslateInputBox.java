/*
 * Compound input widget that inflates its layout into itself and wires an edit text and camera,
 * voice, send and clear buttons so that typing, focus, keyboard and button events reach a single
 * TranslateInputBoxListener. It also owns a TranslationStateManager whose callbacks resize the
 * edit text, swap the hint, show the camera area and toggle focus and the keyboard as a
 * translation moves through its stages. The voice button is rebuilt on attach and whenever the
 * source or target language preference fires, and those preference listeners are removed on
 * detach. The hosting context must be an Activity, and a PermisoActivity for voice input. The
 * listener and history list must be set before the user interacts, because the handlers use both
 * without null checks.
 */
package garvevex.machineui.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.greysonparrelli.permiso.PermisoActivity;
import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;
import garvevex.common.ErrorHandler;
import garvevex.common.TextCaptureListener;
import garvevex.common.api.error.MtException;
import garvevex.common.storage.PrefPair;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.language.LanguageList;
import garvevex.machine.utils.TranslationStateManager;
import garvevex.machineui.MicrophoneRecognitionDialog;
import garvevex.machineui.util.AnimUtils;
import garvevex.machineui.util.Utils;

import android.os.Build;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class TranslateInputBox extends LinearLayout implements PrefPair.PrefListener<String> {
    DoneButtonEditText editText;
    ImageView cameraButton, voiceButton, goButton, clearButton;
    RelativeLayout cameraLayout;
    /**
     * Receives every user-facing event; it is set through setTranslatedBoxListener and used
     * without checks in all click, text, focus and keyboard handlers.
     */
    TranslateInputBoxListener listener;
    private TranslationStateManager stateManager;
    /**
     * Supplied by setHistorySuggestionListView and cast to HistorySuggestionListView on each text
     * change to filter suggestions.
     */
    ListView historyListView;

    public TranslateInputBox(Context context) {
        super(context);
        init();
    }

    private void setInputActive(boolean active) {
    }

    public TranslateInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TranslateInputBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Views are inflated into this layout itself, so findViews can look them up directly and
        // must run after this call.
        inflate(getContext(), R.layout.widget_translate_input_box, this);
        findViews();
        editText.setTextSize(18);
        editText.setHint(editText.getContext().getString(R.string.touch_to_type));
        setInputActive(false);
        // The field starts at 7 lines tall; adjustHeightToLines only sets a height when the
        // computed value differs from the current one.
        adjustHeightToLines(7);
        // Each callback runs when the shared translation state enters that stage; the ready stage
        // restores the hint, fades the camera area back in and hides the keyboard.
        stateManager = new TranslationStateManager() {
            @Override
            public void onReady() {
                editText.setHint(getContext().getString(R.string.notification_translate));
                adjustHeightToLines(7);
                AnimUtils.fadeIn(cameraLayout);
                refreshSendState();
                Utils.hideKeyboard((Activity) getContext());
            }

            @Override
            public void onTranslating() {
                refreshSendState();
                cameraLayout.setVisibility(View.VISIBLE);
                // Focus is turned off while translating; the edit text's click handler turns it
                // back on when the user taps the field.
                editText.setFocusable(false);
                // Posting waits for layout so that getLineCount reflects the current text. The
                // height becomes one line more than the text but never less than 7: 3 lines give 7
                // and 10 lines give 11.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustHeightToLines(Math.max((editText.getLineCount()+1), 7));
                    }
                });
            }

            @Override
            public void onFinished() {
                editText.setHint("");
                adjustHeightToLines(7);
                editText.setTextSize(18);
                // On finish the hint is cleared and the soft keyboard is requested implicitly so
                // the user can keep editing.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                refreshSendState();
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onError(String cause) {
            }
        };
        refreshSendState();
        clearButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                // Non-empty text is cleared and the field reactivated; an already empty field
                // instead reports deactivation and loses focus. Clearing also fires the text
                // watcher below.
                if (editText.getText().length() > 0) {
                    editText.setText("");
                    editText.performClick();
                    listener.onInputActivated();
                } else {
                    listener.onInputDeactivated();
                    editText.clearFocus();
                }

            }
        });

        goButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                String text = editText.getEditableText().toString();
                listener.onTranslate(text);
                // The send button stays disabled for 2000 ms after a send, so repeated taps don't
                // start duplicate translations.
                goButton.setEnabled(false);
                // The cursor goes to the index equal to the trimmed text's length; "hi  " puts it
                // right after "hi", at index 2.
                editText.setSelection(text.trim().length());
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goButton.setEnabled(true);
                    }
                }, 2000);

            }
        });

        cameraButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                // From Lollipop onward a popup offers camera or screenshot; older versions request
                // the camera directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showCameraMenu((Activity) getContext(), cameraButton);
                } else {
                    listener.onCameraRequested();
                }

            }
        });

        updateVoiceButton();

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;

                // Only the IME done action triggers a translation; returning true consumes it, and
                // any other action is left to the default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    listener.onTranslate(getText());
                    editText.setSelection(editText.getEditableText().toString().trim().length());
                    handled = true;
                }
                return handled;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                ((HistorySuggestionListView) historyListView).getFilter().filter(editText.getText().toString());

                // Any text keeps the input active. Empty text reports activation only while the
                // soft keyboard is still shown, so deleting the last character while typing
                // doesn't collapse the input.
                if (editText.getText().length() > 0) {
                    setInputActive(true);
                    listener.onInputActivated();
                } else {
                    setInputActive(false);
                    if (KeyboardVisibilityEvent.isKeyboardVisible((Activity) getContext())) {
                        listener.onInputActivated();
                    }
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus deactivates only when the field is empty, so typed text keeps the
                // input active after focus moves elsewhere.
                if (!hasFocus) {
                    if (editText.getText().length() == 0)
                        listener.onInputDeactivated();
                } else {
                    listener.onInputActivated();
                }
            }
        });

        editText.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                // Restores the focusability that onTranslating removed and pulls focus to the
                // field so the keyboard can open.
                if (!editText.isFocusable()) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocusFromTouch();
                    listener.onInputActivated();
                }

                listener.onInputActivated();
            }
        });

        // Registers this box for both language preferences; onChanged then rebuilds the voice
        // button.
        PrefMachine.targetLang.addListener(this);
        PrefMachine.srcLang.addListener(this);

    }

    /**
     * Enabled when the state is 4, the text is non-empty, or the state is anything but 2. Because
     * 4 already differs from 2, only state 2 with empty text yields false.
     */
    final void refreshSendState() {
        updateSendButton(stateManager.state == 4 ||
                getText().length() > 0 || stateManager.state != 2);
    }

    private void updateSendButton(boolean enabled) {
    }

    private void updateVoiceButton() {
        // With no voice input language, the button shows a disabled icon and a tap only shows a
        // toast.
        final BingLanguage language = LanguageList.getVoiceInputLanguage();
        if (language != null) {
            voiceButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_black_48dp));
            voiceButton.setOnClickListener(new OnClickListenerDebounced() {
                @Override
                public void onDebouncedClick(View view) {
                    // Recognition runs with the language's code. The result is applied through
                    // runOnUiThread so the edit text is updated on the UI thread, and it is then
                    // sent straight to translation.
                    new MicrophoneRecognitionDialog().startRecognition((PermisoActivity) getContext(), new TextCaptureListener() {
                        @Override
                        public void onSuccess(final String text) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editText.setText("" + text);
                                    listener.onTranslate(text);
                                }
                            });
                        }

                        @Override
                        public void onError(MtException e) {

                        }
                    }, language.code);
                }
            });
        } else {
            voiceButton.setImageDrawable(getResources().getDrawable(R.drawable.microphone_disabled));
            voiceButton.setOnClickListener(new OnClickListenerDebounced() {
                @Override
                public void onDebouncedClick(View view) {
                    ErrorHandler.showToast(getContext().getString(R.string.no_voice_input));
                }
            });
        }
    }

    public void findViews() {
        editText = (DoneButtonEditText) findViewById(R.id.ed_translate);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        voiceButton = (ImageView) findViewById(R.id.iv_file);
        goButton = (ImageView) findViewById(R.id.iv_go);
        clearButton = (ImageView) findViewById(R.id.iv_clear_text);
        cameraLayout = (RelativeLayout) findViewById(R.id.lin_camera);
    }

    /**
     * Returns early when the edit text already has exactly numLines lines. Otherwise the target is
     * numLines times the line height plus extra spacing, plus top and bottom padding: 7 lines of
     * 50 px with no extra spacing and 10 px padding on each side give 370 px.
     */
    public void adjustHeightToLines(int numLines) {
        if (editText.getLineCount() == numLines || editText.getLineCount() == numLines) return;
        int fromHeight = editText.getHeight();
        int toHeight = ((int) (numLines * (editText.getLineHeight() + editText.getLineSpacingExtra())))
                + editText.getPaddingBottom() + editText.getPaddingTop();
        if (fromHeight != toHeight) {
            editText.setHeight(toHeight);
        }
    }

    public void showCameraMenu(Activity context, View anchor) {
        final LinearLayout cameraLayout, screenShotLayout;
        // The popup is placed 20 px left of and 50 px below the anchor's on-screen top-left
        // corner, so an anchor at (300, 800) puts it at (280, 850).
        int anchorLoc[] = new int[2];
        anchor.getLocationOnScreen(anchorLoc);

        final Point p = new Point();
        p.x = anchorLoc[0];
        p.y = anchorLoc[1];

        final PopupWindow window = new PopupWindow(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.camera_popup_menu, null);
        cameraLayout = (LinearLayout) popupView.findViewById(R.id.lin_camera);
        screenShotLayout = (LinearLayout) popupView.findViewById(R.id.lin_screen);

        // Each option notifies the listener and then dismisses the popup.
        cameraLayout.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onCameraRequested();
                window.dismiss();
            }
        });
        screenShotLayout.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onScreenshotRequested();
                window.dismiss();
            }
        });

        window.setContentView(popupView);
        window.setWidth(LayoutParams.WRAP_CONTENT);
        window.setHeight(LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        // Closes the popup window when touch outside of it - when looses focus
        window.setBackgroundDrawable(new BitmapDrawable());
        window.showAtLocation(popupView, Gravity.NO_GRAVITY, p.x - 20, p.y + 50);
    }

    /**
     * Fired by either language preference; it rebuilds the voice button so the button's icon and
     * action follow the current voice input language.
     */
    @Override
    public void onChanged(String value) {
        updateVoiceButton();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public TranslationStateManager getTranslationStateManager() {
        return stateManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateVoiceButton();
        // Opening the soft keyboard reports input activation; closing it reports nothing.
        KeyboardVisibilityEvent.setEventListener((Activity) getContext(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    listener.onInputActivated();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the preference listeners that init added.
        PrefMachine.srcLang.removeListener(this);
        PrefMachine.targetLang.removeListener(this);
    }

    public void setHistorySuggestionListView(ListView list) {
        historyListView = list;
    }

    public void setText(String text) {
        // Null is ignored; other text is trimmed before it is set, which also fires the text
        // watcher.
        if (text != null) {
            editText.setText(text.trim());
        }
    }

    public void setTranslatedBoxListener(TranslateInputBoxListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks through which the widget reports input activation and deactivation, send requests,
     * and camera or screenshot requests to its host.
     */
    public interface TranslateInputBoxListener {
        void onInputActivated();
        void onTranslate(String text);
        void onInputDeactivated();
        void onCameraRequested();

        void onScreenshotRequested();
    }
}
