package garvevex.human.util;

/**
 * Holds no members. Its listener interface is the callback type for MyMediaRecorder.
 */
public class MyAudioRecorder {
}
