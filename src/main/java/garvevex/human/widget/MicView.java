/*
 * Puts a microphone image over a ripple background, alongside a media recorder that writes to a
 * WAV file in the app cache directory. A debounced tap on the image stops the recorder when it is
 * recording and otherwise stops the ripple animation. A record listener can be stored through
 * setRecordListener.
 */
package garvevex.human.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;
import garvevex.human.util.MyAudioRecorder.RecordListener;
import garvevex.human.util.MyMediaRecorder;

public class MicView extends LinearLayout {
    RippleBackground ripple;
    MyMediaRecorder recorder;
    private ImageView micImage;
    private GradientDrawable micBackground;
    private RecordListener recordListener;


    public MicView(Context context) {
        this(context, null);
    }

    public MicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = LayoutInflater.from(context).inflate(R.layout.widget_mic_view, this, true);

        ripple = root.findViewById(R.id.rb);
        micImage = root.findViewById(R.id.iv_rb_iv);
        // mutate gives this view its own copy of the circle background's state, so later changes
        // to it do not affect other views that share the same drawable.
        micBackground = (GradientDrawable) ((GradientDrawable) micImage.getBackground()).mutate();
        recorder = new MyMediaRecorder(getContext().getApplicationContext().getCacheDir() + "/" + "record_temp.wav");
        micImage.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if (recorder != null && recorder.isRecording()) {
                    recorder.stop();
                } else {
                    ripple.stopRippling();
                }
            }
        });
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }
}
