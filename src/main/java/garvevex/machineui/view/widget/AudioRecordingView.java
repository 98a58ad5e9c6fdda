/*
 * Shows a voice-recording panel (status text, up to two action buttons, a close button and an icon
 * that ripples with the input level) and switches it between ready, speaking, error and dialog
 * states. Subclasses supply startRecording, stopRecording and finishRecording, and the button
 * handlers call back into them. Every cancel path goes to the listener's onCancel. init inflates
 * the layout and finds the views once, so every other method depends on it having run. The
 * listener must be set before any button or the close icon is tapped, because the handlers use it
 * without a null check.
 */
package garvevex.machineui.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;
import garvevex.human.widget.RippleBackground;
import garvevex.machine.utils.ExceptionHelper;

public abstract class AudioRecordingView<T> extends LinearLayout {

    /**
     * This class itself only ever calls onCancel; onResult and onError are left for subclasses to
     * report.
     */
    public AudioRecordingListener<T> listener;
    TextView statusText;
    TextView firstButton;
    TextView secondButton;
    ProgressBar progressBar;
    ImageView closeButton;
    RippleBackground rippleBackground;
    GradientDrawable background;
    private ImageView rippleIcon;

    public AudioRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AudioRecordingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }


    /**
     * Guards init so the layout is inflated only once, even if a subclass calls the protected init
     * again after the constructor has.
     */
    private boolean initialized = false;

    /**
     * Both stopRipple and startRipple hide the progress bar; they differ only in the ripple state.
     */
    private void stopRipple() {
        rippleBackground.stopRippling();
        progressBar.setVisibility(GONE);
    }

    private void startRipple() {
        rippleBackground.startRippling();
        progressBar.setVisibility(GONE);
    }

    public abstract void finishRecording();

    /**
     * Can be called off the UI thread because the work is posted to it, but this needs the context
     * to be an Activity or the cast throws. Before findViews has run it does nothing. The level is
     * truncated to an int, so 37.9 becomes 37.
     */
    public void setVolume(final double volume) {
        if (rippleBackground != null)
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rippleBackground.emitRipple((int) volume);
                    // background is the mutated icon drawable from init, so this recolouring
                    // changes only this view's icon.
                    background.setColor(RippleBackground.interpolateColor((int) volume, getContext()));
                }
            });
    }

    /**
     * Turns an exception into the error screen: it stops the ripple, shows a message, and offers
     * cancel (onCancel) and retry (startRecording again). The shown text may be null if the
     * exception has no message.
     */
    public void showError(Exception exception) {

        // the recorder reports a missing microphone permission this way
        if (exception.getMessage() != null && exception.getMessage().contains("setAudioSource failed")) {
            exception = new Exception(getContext().getString(R.string.audio_permission_error));
        }

        stopRipple();

        // Network failures, as judged by ExceptionHelper, show a fixed localized text instead of
        // the raw message.
        String errorMessage = ExceptionHelper.isNetworkError(exception) ? getContext().getString(R.string.speech_network_error_btn) : exception.getMessage();
        statusText.setText(errorMessage);

        setButtons(getContext().getString(R.string.lbl_cancel), new OnClickListenerDebounced() {
                    @Override
                    public void onDebouncedClick(View v) {
                        listener.onCancel();
                    }
                },
                getContext().getString(R.string.retry), this.getResources().getColor(R.color.md_red_200), new OnClickListenerDebounced() {
                    @Override
                    public void onDebouncedClick(View v) {
                        startRecording();
                    }
                });
    }

    /**
     * Single-button layout: the second button is hidden, so its old text and handler stay but
     * cannot be tapped.
     */
    public void setFirstButton(String text, OnClickListenerDebounced listener) {
        firstButton.setVisibility(VISIBLE);
        secondButton.setVisibility(GONE);
        firstButton.setText(text);
        firstButton.setOnClickListener(listener);
    }

    /**
     * Only the second button gets a background, and the colour is an already resolved colour int,
     * not a resource id.
     */
    public void setButtons(String firstText, OnClickListenerDebounced firstListener, String secondText, int secondBackgroundColor, OnClickListenerDebounced secondListener) {
        firstButton.setVisibility(VISIBLE);
        secondButton.setVisibility(VISIBLE);
        firstButton.setText(firstText);
        firstButton.setOnClickListener(firstListener);
        secondButton.setText(secondText);
        secondButton.setBackgroundColor(secondBackgroundColor);
        secondButton.setOnClickListener(secondListener);

    }

    public abstract void stopRecording();

    public abstract void startRecording();

    /**
     * Must run after the layout is inflated, because every id is looked up among this view's
     * children.
     */
    public void findViews() {
        rippleBackground = (RippleBackground) findViewById(R.id.rb);
        statusText = (TextView) findViewById(R.id.tv1);
        firstButton = (TextView) findViewById(R.id.tv_first);
        secondButton = (TextView) findViewById(R.id.tv_second);
        rippleIcon = (ImageView) findViewById(R.id.iv_rb_iv);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    protected void init() {
        if (initialized) return;
        initialized = true;

        // Attaches the inflated layout as children of this view, which findViews then searches.
        inflate(getContext(), R.layout.widget_speech_recognizer_manual, this);

        findViews();

        // mutate() gives this view its own drawable state, so setVolume's colour changes do not
        // spread to other users of the same background.
        background = (GradientDrawable) ((GradientDrawable) rippleIcon.getBackground()).mutate();
        closeButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onCancel();
            }
        });
    }


    /**
     * Idle screen: the ripple is stopped and a single button starts recording.
     */
    public void showReady() {
        stopRipple();
        statusText.setText(getContext().getString(R.string.ready));
        setFirstButton(getContext().getString(R.string.start_recording), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                startRecording();
            }
        });
    }

    /**
     * Recording screen: "retry" stops the recorder before going back to the ready screen, and
     * "finish" hands over to the subclass's finishRecording.
     */
    public void showSpeakNow() {
        startRipple();
        statusText.setText(getResources().getString(R.string.speak_now));
        setButtons(getContext().getString(R.string.retry), new OnClickListenerDebounced() {
                    @Override
                    public void onDebouncedClick(View v) {
                        stopRecording();
                        showReady();
                    }
                },
                getContext().getString(R.string.speech_finish_btn), this.getResources().getColor(R.color.md_amber_200), new OnClickListenerDebounced() {
                    @Override
                    public void onDebouncedClick(View v) {
                        finishRecording();
                    }
                });
    }


    /**
     * Shows a blocking dialog whose only way out is its button, which reports a cancel and then
     * closes the dialog.
     */
    public void showRecordError() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
        builder1.setTitle(R.string.record_error);
        builder1.setMessage(R.string.settings_360);
        builder1.setNegativeButton(R.string.i_know, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        // With this off, back presses and outside taps cannot close the dialog, so the listener
        // always hears onCancel.
        builder1.setCancelable(false);
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setAudioRecordingListener(AudioRecordingListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Callbacks are generic so that each subclass chooses the type of result it delivers.
     */
    public interface AudioRecordingListener<T> {
        void onResult(T result);

        void onError(Exception exception);

        void onCancel();
    }
}
