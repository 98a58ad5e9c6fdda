package garvevex.human.util;

/**
 * Holds only its listener interface, the callback type for MyMediaRecorder.
 */
public class MyAudioRecorder {

    /**
     * MyMediaRecorder calls these on the thread that called start.
     */
    public interface RecordListener {
        void onStarted();

        void onAmplitude(int amp);  // a value between 0 and 10

        void onRecorded(String path);

        void onError(boolean fatal, String msg);

        void onTooShort();
    }
}
