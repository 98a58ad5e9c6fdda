package garvevex.machine.api.bing;

import java.io.ByteArrayOutputStream;

/**
 * Audio that SpeechApi sends while it is being recorded. State 1: recording; state 2: stopped,
 * nothing more will be added.
 */
public abstract class AudioBuffer {
    public volatile int state;

    public void setState(int state) {
        this.state = state;
    }

    public abstract ByteArrayOutputStream getStream();
}
