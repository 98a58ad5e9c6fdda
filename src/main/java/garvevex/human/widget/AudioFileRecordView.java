/*
 * A recording view whose start, stop and finish calls drive a MyMediaRecorder: startRecording
 * makes a recorder for a new cache file and runs it on a worker thread. Its result, error and
 * too-short callbacks are posted to the view's thread to update the display or report to the
 * listener. stopRecording cancels and finishRecording stops the latest recorder, which the
 * recorder field keeps.
 */
package garvevex.human.widget;

import android.content.Context;

import com.marstranslation.free.R;

import java.io.File;

import garvevex.human.util.MyAudioRecorder.RecordListener;
import garvevex.human.util.MyMediaRecorder;
import garvevex.machineui.view.widget.AudioRecordingView;

/**
 * Records a voice file for an order and hands its path to the listener. Each recording gets its own
 * file, AAC in MPEG-4 (.m4a, an audio type). Leaving the window drops a running recording.
 */
public class AudioFileRecordView extends AudioRecordingView<String> {

    /**
     * Null until the first startRecording, so stop and finish check it first.
     */
    private MyMediaRecorder recorder;

    public AudioFileRecordView(Context context) {
        super(context, null);
        showReady();
    }

    @Override
    public void startRecording() {
        final String path = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        // The local copy ties each thread's callbacks to its own recorder even after a later start
        // replaces the field.
        final MyMediaRecorder current = new MyMediaRecorder(path);
        recorder = current;
        showSpeakNow();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    current.start(new RecordListener() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onAmplitude(int amp) {
                            setVolume(amp);
                        }

                        @Override
                        public void onRecorded(final String path) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResult(path);
                                }
                            });
                        }

                        @Override
                        public void onError(boolean fatal, String msg) {
                            current.cancel();
                            // A null message gives the generic record_error text; any non-null
                            // message is shown as audio_permission_error.
                            final Exception e = new Exception(getContext().getString(msg == null ? R.string.record_error : R.string.audio_permission_error));
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    showError(e);
                                }
                            });
                        }

                        @Override
                        public void onTooShort() {
                            // A too-short recording returns to the ready state and reports nothing
                            // to the listener.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    showReady();
                                }
                            });
                        }
                    });
                } catch (final RuntimeException e) {
                    // A RuntimeException thrown by start goes to the listener's onError, not to
                    // the error display.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void stopRecording() {
        if (recorder != null) {
            recorder.cancel();
        }
    }

    @Override
    public void finishRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRecording();
        super.onDetachedFromWindow();
    }
}
