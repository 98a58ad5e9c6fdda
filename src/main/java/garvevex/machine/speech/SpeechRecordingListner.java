/*
 * Callbacks through which capture start, FFT frames, recognized text, session end and errors reach
 * the caller.
 */
package garvevex.machine.speech;

public interface SpeechRecordingListner {
    void onStart();

    void onError(Exception e);

    void onResult(String translatedText);

    void onData(byte[] fftData);

    void onEnd();
}
