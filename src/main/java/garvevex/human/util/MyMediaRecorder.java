/*
 * Records microphone audio to a file and reports progress to a MyAudioRecorder.RecordListener.
 * start blocks its thread: it configures MediaRecorder, polls amplitude every 100 ms while the
 * volatile recording flag is set, then stops, releases and reports a result. stop, cancel or the
 * 60-second DurationLimitListener end the loop by clearing that flag, so they must be called from
 * another thread or a callback.
 */
package garvevex.human.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import garvevex.common.ErrorHandler;

public class MyMediaRecorder {

    private MediaRecorder recorder;
    private int amplitudeDivisor = 1;
    private int pollIntervalMs = 100;
    private String outputPath;
    private boolean cancelled;
    private long startTime = 0;
    private long stopTime = 0;
    volatile boolean recording = false;

    public MyMediaRecorder(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Scales the peak since the last read to 0..10. A peak of 32767 gives 20*log10(32767)=90 dB,
     * then 90/9=10; peaks of 1 or less read as 0. Errors are swallowed.
     */
    private void reportAmplitude(MyAudioRecorder.RecordListener callback) {
        try {
            if (recorder != null) {
                int ma = recorder.getMaxAmplitude();
                int dB;
                if (ma > amplitudeDivisor) {
                    ma /= amplitudeDivisor;
                } else {
                    ma = 1;
                }
                dB = (int) (20 * Math.log10(ma));
                if (callback != null) {
                    callback.onAmplitude(dB / 9);
                }
            }
        } catch (Exception e) {
        }
    }

    public void start(final MyAudioRecorder.RecordListener callback) throws RuntimeException {
        recording = true;
        cancelled = false;
        recorder = new MediaRecorder();
        recorder.setAudioEncodingBitRate(65536);
        recorder.setAudioChannels(1);
        // MediaRecorder needs the source before the output format, and the format before the
        // encoder and prepare; otherwise it throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setMaxDuration(60000);
        recorder.setOnInfoListener(new DurationLimitListener(this));

        try {
            recorder.prepare();
            recorder.start();
            callback.onStarted();
        } catch (IOException e) {
            // A failed prepare reports a fatal error and skips the polling and the result checks.
            callback.onError(true, null);
            recorder.release();
            recorder = null;
        }
        if (recorder != null) {
            startTime = System.currentTimeMillis();

            // Poll the amplitude until recording is stopped
            while (recording) {
                try {
                    reportAmplitude(callback);
                    Thread.sleep(pollIntervalMs);
                } catch (Exception e) {
                }
            }
            // When the loop is exited, stop the recorder.
            try {
                // MediaRecorder.stop throws when no audio data was captured. That is reported as
                // non-fatal, and the result checks below still run.
                recorder.stop();
            } catch (Exception e) {
                callback.onError(false, null);
            } finally {
                recorder.release();
                recorder = null;
            }
            stopTime = System.currentTimeMillis();
            // Under a second counts as too short, and an empty file is reported as a permission
            // error; a cancelled recording gets no onRecorded.
            if (stopTime - startTime < 1000) {
                callback.onTooShort();
            } else {
                File f = new File(outputPath);
                if (f.length() == 0) {
                    callback.onError(false, "PERMISSION_ERROR");
                } else if (!cancelled) {
                    callback.onRecorded(outputPath);
                }
            }
        }

    }

    public boolean isRecording() {
        return recording;
    }

    public void stop() {
        recording = false;
    }

    public void cancel() {
        // cancelled is written before the volatile recording flag, so the recording thread sees it
        // once its loop ends.
        cancelled = true;
        recording = false;
    }

    static class DurationLimitListener implements MediaRecorder.OnInfoListener {
        final MyMediaRecorder mediaRecorder;

        DurationLimitListener(MyMediaRecorder mediaRecorder)
        {
            this.mediaRecorder = mediaRecorder;
        }

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra)
        {
            // Maximum duration reached: stop recording
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
            {
                this.mediaRecorder.recording = false;
                // The 60 in this text has to match setMaxDuration(60000).
                ErrorHandler.showToast("Time limit of " + "60" + " seconds reached");
            }
        }
    }
}
