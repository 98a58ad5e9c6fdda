/*
 * Speech panel that records from the microphone, shows the recognized text, translates it and
 * hands it to a caller's AudioRecordingListener. startRecognition picks the listener and inflates
 * the layout once; the start button launches an AudioRecordingThread with this view as its
 * listener. Finish stops the thread and shows a waiting state until the service answers. The
 * thread's onError, onResult and onEnd callbacks are each posted to the UI thread. onResult shows
 * the text and translates it with the selector's language pair. hasError and retryCount, shared by
 * these callbacks, decide whether a late answer is shown and when repeated failures go to the
 * listener.
 */
package garvevex.machineui.view.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.BaseLanguage;
import garvevex.common.ErrorHandler;
import garvevex.common.api.error.MtException;
import garvevex.human.widget.RippleBackground;
import garvevex.lang.SelectorLangAbs;
import garvevex.lang.SelectorLangBingSpeech;
import garvevex.machine.api.bing.BingAuth;
import garvevex.machine.api.bing.NetworkRequestListener;
import garvevex.machine.api.bing.TranslateApi;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.bing.language.LanguageAssociations;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.speech.AudioRecordingThread;
import garvevex.machine.speech.ProcessListener;
import garvevex.machine.speech.SpeechRecordingListner;
import garvevex.machine.utils.ExceptionHelper;
import garvevex.machineui.view.widget.toolbar.HorizontalToolbarBlack;

public class SpeechRecordingView extends LinearLayout implements SpeechRecordingListner {


    /**
     * Counts onError or onEnd callbacks since the last reset. Each check compares before
     * incrementing, so values 0 to 12 pass and the over-limit branch first runs on the 14th call.
     * startRecognition and every shown result reset it to 0.
     */
    protected int retryCount;
    /**
     * Receives Cancel, close, Send and over-limit reports; set only by startRecognition, which
     * puts defaultListener in place of null.
     */
    protected AudioRecordingListener listener;
    TextView titleView;
    TextView primaryButton, secondaryButton;
    ViewGroup resultsLayout;
    TextView sourceText, translatedText;
    ProgressBar progressBar;
    /**
     * Set false when a recording ends with a result, error or no speech, and true when
     * onAudioStarted runs after Finish.
     */
    boolean listening;
    /**
     * Created anew by each startListening; its public recording flag tells whether capture is
     * still running.
     */
    AudioRecordingThread recordingThread;
    /**
     * Set by an error or by Retry; the service's later answers to that recording are then dropped.
     */
    boolean hasError;
    ImageView closeButton;
    RippleBackground rippleView;
    HorizontalToolbarBlack toolbar;
    private TranslateApi translateApi;
    private SelectorLangBingSpeech languageSelector;
    private TextView noResultText;
    /**
     * Guards inflateLayout so the layout is inflated and the listeners bound once, whichever of
     * the constructors, startRecognition or startListening calls it first.
     */
    private boolean initialized = false;
    /**
     * Overwritten by startRecognition; the recording locale itself is taken from the source
     * language in languageSelector.
     */
    private String recognitionLanguage = "en-US";
    /**
     * Used when startRecognition gets null: Cancel or close goes back to the start button, errors
     * are shown in this view and results are ignored. showResult compares the listener against it
     * to leave out the Send button.
     */
    AudioRecordingListener defaultListener = new AudioRecordingListener() {
        @Override
        public void onReady() {

            showStartButton();
        }

        @Override
        public void onError(Exception e) {
            showError(e);
        }

        @Override
        public void onResult(String result) {

        }


    };

    /**
     * Each of the four state primitives sets the title, no-result text, ripple, progress bar and
     * results area together; the show*State methods add title text and buttons on top. This one is
     * the spinner-only state used while waiting for the service.
     */
    private void showListeningState() {

        titleView.setVisibility(VISIBLE);
        noResultText.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        rippleView.setVisibility(GONE);
        rippleView.stopRippling();
        resultsLayout.setVisibility(GONE);

    }

    private void showIdleState() {


        titleView.setVisibility(VISIBLE);
        noResultText.setVisibility(GONE);
        // The ripple is stopped, but its visibility is left as it was.
        rippleView.stopRippling();
        progressBar.setVisibility(GONE);
        resultsLayout.setVisibility(GONE);
    }

    private void showSpeakingState() {

        titleView.setVisibility(VISIBLE);
        noResultText.setVisibility(GONE);
        rippleView.startRippling();
        rippleView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        resultsLayout.setVisibility(GONE);
    }

    private void showResultState() {

        titleView.setVisibility(GONE);
        noResultText.setVisibility(GONE);
        rippleView.stopRippling();
        rippleView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        resultsLayout.setVisibility(VISIBLE);

    }

    /**
     * Shown by onEnd when a recording produced no text: Cancel returns control to the listener,
     * and Retry goes back to the start button.
     */
    final void showNoResultState() {
        showIdleState();
        noResultText.setVisibility(VISIBLE);
        titleView.setText(getContext().getString(R.string.no_speech));
        showTwoButtons(getContext().getString(R.string.lbl_cancel), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                listener.onReady();
            }
        }, getContext().getString(R.string.retry), getResources().getColor(R.color.md_amber_200), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                showStartButton();
            }
        });
    }

    @Override
    public void onStart() {
        post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Passes the current input level to the ripple animation on the UI thread.
     */
    protected void setVolumeLevel(double value) {
        // Called from the ProcessListener with a dB value. The int cast truncates toward zero, so
        // -6.02 becomes -6, and negative infinity from a zero sample becomes Integer.MIN_VALUE.
        // The view's context must be an Activity for the cast to succeed.
        if (rippleView != null)
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    rippleView.emitRipple((int) value);
                }
            });
    }

    @Override
    public void onError(final Exception ex) {
        post(new Runnable() {
            @Override
            public void run() {
                // Once an error or Retry has set hasError, later errors are ignored until
                // startListening clears it.
                if (hasError) return;
                // Over the limit, the error is only reported to the listener and toasted; the view
                // is left as it is and hasError stays false.
                if (retryCount++ > 12) {
                    listener.onError((new MtException("Too many errors")));
                    ErrorHandler.showToast(getResources().getString(R.string.too_many_retries));
                } else {
                    // Set before stopRecording, so the onAudioStarted it triggers does not replace
                    // the error message with the waiting state.
                    hasError = true;
                    listening = false;
                    stopRecording();
                    showError(ex);

                }
            }
        });
    }

    @Override
    public void onResult(final String result) {
        post(new Runnable() {
            @Override
            public void run() {
                // A result after Retry or an error belongs to an abandoned recording and is
                // dropped.
                if (hasError) return;
                // A result ends the run of failures, so the limit counter starts again from zero.
                retryCount = 0;
                listening = false;
                // showResult builds the buttons, and translate fills the translation later; an
                // empty result is shown but not translated.
                showResult(result);
                translate(result);
            }
        });

    }


    /**
     * colorId is a color resource id and is resolved here, while showTwoButtons takes an
     * already-resolved color int. The primary button is hidden.
     */
    public void showSingleButton(String secondaryText, int colorId, OnClickListenerDebounced secondaryListener) {

        this.primaryButton.setVisibility(GONE);
        this.secondaryButton.setVisibility(VISIBLE);
        this.secondaryButton.setBackgroundColor(getResources().getColor(colorId));
        this.secondaryButton.setText(secondaryText);
        this.secondaryButton.setOnClickListener(secondaryListener);
    }

    public void showTwoButtons(String primaryText, OnClickListenerDebounced primaryListener, String secondaryText, int color, OnClickListenerDebounced secondaryListener) {

        this.primaryButton.setVisibility(VISIBLE);
        this.secondaryButton.setVisibility(VISIBLE);
        this.primaryButton.setText(primaryText);
        this.primaryButton.setOnClickListener(primaryListener);
        this.secondaryButton.setText(secondaryText);
        this.secondaryButton.setBackgroundColor(color);
        this.secondaryButton.setOnClickListener(secondaryListener);


    }

    /**
     * Entry point for callers: resets the failure counter, picks the listener and inflates on
     * first use. Recording begins only when the user presses the start button.
     */
    public void startRecognition(String language, AudioRecordingListener listener) {
        retryCount = 0;
        if (listener == null) {
            this.listener = defaultListener;
        } else {
            this.listener = listener;
        }
        recognitionLanguage = language;
        inflateLayout();
    }

    @Override
    public void onData(byte[] data) {

    }

    @Override
    public void onEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (hasError) return;
                // Shares retryCount with onError; past the limit, the caller receives an empty
                // result instead of the no-speech screen.
                if (retryCount++ > 12) {
                    listener.onResult("");
                    ErrorHandler.showToast(getResources().getString(R.string.too_many_retries));
                } else {

                    listening = false;
                    showNoResultState();

                }
            }
        });

    }


    /**
     * Does not inflate; the layout is built on the first startRecognition or startListening. The
     * two XML constructors below inflate at once.
     */
    public SpeechRecordingView(Context context) {
        super(context);

    }

    public SpeechRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public SpeechRecordingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }


    protected void showError(Exception e) {
        // A failed audio source is replaced by the permission message. Network failures detected
        // by ExceptionHelper get their own text; otherwise the exception message becomes the
        // title.
        if (e.getMessage() != null && e.getMessage().contains("setAudioSource failed")) {
            e = new Exception(getContext().getString(R.string.audio_permission_error));
        }

        showIdleState();
        String errorText = e.getMessage();
        if (ExceptionHelper.isNetworkError(e)) {
            errorText = getContext().getString(R.string.speech_network_error_btn);
        }
        titleView.setText(errorText);
        showTwoButtons(getContext().getString(R.string.lbl_cancel), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                listener.onReady();
            }
        }, getContext().getString(R.string.retry), getResources().getColor(R.color.md_red_200), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                showStartButton();
            }
        });


    }

    /**
     * With a caller's own listener there are Retry and Send buttons. Send passes the recognized
     * text, not the translation, to listener.onResult.
     */
    protected void showResult(final String result) {
        showResultState();
        titleView.setText(getResources().getString(R.string.result));
        sourceText.setText(result);
        if (listener == defaultListener) {
            showSingleButton(getContext().getString(R.string.retry), R.color.md_amber_200,
                    new OnClickListenerDebounced() {
                        @Override
                        public void onDebouncedClick(View view) {
                            showStartButton();
                        }
                    });
        } else {
            showTwoButtons(getContext().getString(R.string.retry), new OnClickListenerDebounced() {
                                @Override
                                public void onDebouncedClick(View view) {
                                    showStartButton();
                                }
                            },
                    AppProvider.getString2(R.string.send), getResources().getColor(R.color.md_amber_200), new OnClickListenerDebounced() {
                        @Override
                        public void onDebouncedClick(View view) {
                            listener.onResult(result);
                        }
                    });
        }
    }


    public void bindViews() {
        rippleView = (RippleBackground) findViewById(R.id.rb);
        titleView = (TextView) findViewById(R.id.tv1);
        primaryButton = (TextView) findViewById(R.id.tv_first);
        secondaryButton = (TextView) findViewById(R.id.tv_second);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noResultText = (TextView) findViewById(R.id.tv_no_result);
        sourceText = (TextView) findViewById(R.id.tv_source);
        translatedText = (TextView) findViewById(R.id.tv_translated);
        resultsLayout = (ViewGroup) findViewById(R.id.ll_results);
        languageSelector = (SelectorLangBingSpeech) findViewById(R.id.lang_selector);
        toolbar = (HorizontalToolbarBlack) findViewById(R.id.vertical_toolbar);


    }


    /**
     * Skips empty text. Otherwise it calls setSuppressed(true) on any previous request, trims the
     * text and translates from the selector's source language to its target. On success it writes
     * the target content and hands the wrapper to the toolbar; a null wrapper shows a generic
     * error.
     */
    public void translate(final String text) {

        if (!text.equals("")) {
            if(translateApi != null) {
                translateApi.setSuppressed(true);
            }
            String source = text.trim();
            // Index 0 is the source with the trimmed text; index 1 is the target, with empty
            // content for the service to fill.
            BingLanguageWrapper[] wrappers = new BingLanguageWrapper[2];
            wrappers[0] = new BingLanguageWrapper(languageSelector.getSrcLanguage());
            wrappers[1] = new BingLanguageWrapper(languageSelector.getTargetLanguage());
            wrappers[1].setContent("");
            wrappers[0].setContent(source);
            translateApi = new TranslateApi();
            translateApi.translate(wrappers[0], wrappers[1], new NetworkRequestListener<LanguageWrapper>() {
                @Override
                public void onError(Exception e) {

                    translatedText.setText(AppProvider.getString2(R.string.error_network));

                }

                @Override
                public void onSuccess(LanguageWrapper languageWrapper) {
                    if (languageWrapper != null) {
                        translatedText.setText(languageWrapper.getTargetLang().getContent());
                        toolbar.setLanguageWrapper(languageWrapper);
                    } else {
                        translatedText.setText(getResources().getString(R.string.error));
                    }
                }
            });
        }

    }

    protected void inflateLayout() {

        if (!initialized) {
            initialized = true;

            // Inflated into this LinearLayout itself, so bindViews can then find the child views
            // by id.
            inflate(getContext(), R.layout.widget_speech_recognizer, this);
            bindViews();
            closeButton.setOnClickListener(new OnClickListenerDebounced() {
                @Override
                public void onDebouncedClick(View view) {

                    listener.onReady();

                }
            });
            showStartButton();
            languageSelector.start();
            // Changing the language pair translates the displayed source text again, but only
            // while results are visible.
            languageSelector.setLanguageSelectorListener(new SelectorLangAbs.LanguageSelectorListener() {
                @Override
                public void onLanguagesLoaded() {

                }

                @Override
                public void onLanguageSelected(BaseLanguage src, BaseLanguage tgt) {
                    if (resultsLayout.getVisibility() == VISIBLE)
                        translate(sourceText.getText().toString());

                }

                @Override
                public void onError(MtException ex, boolean critical) {

                }
            });
        }
    }

    /**
     * Every Retry path ends here, and among this class's buttons the start button is the only one
     * that leads into startListening.
     */
    public void showStartButton() {
        showIdleState();
        titleView.setText(getContext().getString(R.string.ready));
        showSingleButton(
                getContext().getString(R.string.start_recording), R.color.md_amber_200, new OnClickListenerDebounced() {
                    @Override
                    public void onDebouncedClick(View view) {
                        startListening();
                    }
                });

    }


    /**
     * Finish stops capture through stopRecording, which then moves to the waiting state. Retry
     * calls the onRetryClicked hook, which is empty in this class, before going back to the start
     * button.
     */
    protected void showSpeakNowState() {
        showSpeakingState();
        titleView.setText(getResources().getString(R.string.speak_now));
        showTwoButtons(getContext().getString(R.string.retry), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                // The recording is given up: its thread ends and lets go of the microphone, and
                // the service's answer to it is not shown.
                recordingThread.stopRecording();
                hasError = true;
                onRetryClicked();
                showStartButton();

            }
        }, getContext().getString(R.string.speech_finish_btn), getResources().getColor(R.color.md_amber_200), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                stopRecording();
            }
        });
    }

    protected void showWaitingState() {
        showListeningState();
        titleView.setText(getResources().getString( R.string.waiting_for_speech_result));
        showSingleButton(getContext().getString(R.string.lbl_cancel), R.color.md_blue_grey_200,
                new OnClickListenerDebounced() {
                    @Override
                    public void onDebouncedClick(View view) {
                        listener.onReady();

                    }
                });
    }

    /**
     * Acts only while the thread still records, so a second Finish click or a stop after capture
     * ended does not enter the waiting state again.
     */
    protected void stopRecording() {
        if (recordingThread.recording) {
            recordingThread.stopRecording();
            onAudioStarted();
        }
    }

    public void onRetryClicked() {
    }

    /**
     * Clears the flags for a new recording, starts a thread whose recognition locale comes from
     * the selected source language, and shows the speak-now state.
     */
    protected void startListening() {
        inflateLayout();
        hasError = false;
        listening = false;
        recordingThread = AudioRecordingThread.create(LanguageAssociations.getSpeechLocale(getContext(), languageSelector.getSrcLanguage().getCode()),
                this, BingAuth.getKey(), new ProcessListener() {
                    @Override
                    public void onProcess(byte[] buffer) {
                        // level in decibels relative to full scale, from the first sample of the buffer
                        double db = ((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff);
                        // The two bytes form an unsigned value from 0 to 65535, divided by 32768.
                        // Bytes 0x40 0x00 give 16384, then 0.5, then 20*log10(0.5), about -6.02
                        // dB; a zero value gives log10(0), which is negative infinity.
                        db = Math.abs(db) / 32768;
                        db = Math.log10(db) * 20;
                        setVolumeLevel(db);
                    }
                });
        recordingThread.start();
        showSpeakNowState();
        // After 3000 ms, if the thread is still recording, the speak-now title and buttons are set
        // again.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recordingThread.recording) {
                    showSpeakNowState();
                }
            }
        }, 3000);

    }

    /**
     * Called by stopRecording after the thread is told to stop. It is posted so the view changes
     * on the UI thread, and it is skipped once hasError is set.
     */
    public void onAudioStarted() {
        post(new Runnable() {
            @Override
            public void run() {
                listening = true;
                if (listening && !hasError)
                    showWaitingState();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends a recording still running when the view is removed, letting go of the microphone.
        if (recordingThread != null) {
            recordingThread.stopRecording();
        }


    }

    /**
     * onReady is called by Cancel and close. onError is called when errors pass the limit.
     * onResult is called by Send, or with an empty string when no-speech ends pass the limit.
     */
    public interface AudioRecordingListener {
        void onReady();

        void onError(Exception e);

        void onResult(String result);
    }


}
