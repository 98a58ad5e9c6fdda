/*
 * Runs the microphone capture loop on its own thread, reading 16-bit mono 8000 Hz PCM into one
 * reusable array. On each pass the array goes first to the ProcessListener, and then, for
 * successful reads, to the AudioBufferImpl and, as FFT bytes, to the SpeechRecordingListner.
 * Constructing the thread already builds the AudioBufferImpl, which starts recognition before run
 * is called. The loop ends when stopRecording clears the volatile flag or the buffer reaches state
 * 2, and afterwards the buffer is set to state 2 and the recorder is released.
 */
package garvevex.machine.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.Toast;

import garvevex.common.AppProvider;
import garvevex.machine.utils.fft.FFT;

public class AudioRecordingThread extends Thread {
    /**
     * Sized by AudioRecord.getMinBufferSize for the same rate, channel and encoding used to open
     * the recorder.
     */
    public byte[] audioData;

    public volatile boolean recording = true;
    public SpeechRecordingListner listener;
    private ProcessListener processListener;

    public AudioBufferImpl buffer;
    /**
     * Overwritten by each create call, so it always refers to the most recently created thread.
     */
    private static AudioRecordingThread instance;

    private AudioRecordingThread(String language, SpeechRecordingListner listener, String token, ProcessListener processListener) {
        buffer = new AudioBufferImpl(language, listener, token);
        this.listener = listener;
        audioData = new byte[AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)];
        this.processListener = processListener;
    }

    public static AudioRecordingThread create(String language, SpeechRecordingListner listener, String token, ProcessListener processListener){
        instance = new AudioRecordingThread(language, listener, token, processListener);
        return instance;
    }
    /**
     * Only clears the flag, so the loop exits after the read in progress returns, not immediately.
     */
    public synchronized void stopRecording() {
        recording = false;
    }

    @Override
    public void run() {
        listener.onStart();
        // Returns before any recorder is created when the buffer has no room.
        if (audioData == null || audioData.length <= 0) {
            Toast.makeText(AppProvider.getContext(), "Error occured while opening microphone", Toast.LENGTH_LONG);
            return;
        }

        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, audioData.length);


        if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            listener.onError(new Exception("Device could not be initialized"));
            return;
        }
        recorder.startRecording();

        while (recording) {
            int numberOfShort = recorder.read(audioData, 0, audioData.length);
            // Receives the array before the error check, so it also sees the array after a failed
            // read.
            processListener.onProcess(audioData);
            if (numberOfShort == AudioRecord.ERROR_INVALID_OPERATION || numberOfShort == AudioRecord.ERROR_BAD_VALUE)
                continue;
            if (numberOfShort > 0) {
                buffer.onAudioData(audioData);
                // state 2 marks the end of the buffer
                if (buffer.state == 2) {
                    recording = false;
                }
                listener.onData(FFT.fftBytes(audioData));
            }
        }

        // Marks the buffer as ended even when the loop stopped through stopRecording, and happens
        // before the recorder is released.
        buffer.setState(2);
        recorder.stop();
        recorder.release();

    }
}
