package garvevex.launcher;

import android.media.AudioRecord;
import android.view.View;

import com.marstranslation.free.R;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The microphone of a run: each AudioRecord that Robolectric opens reads a sound in real time (8 kHz
 * 16-bit mono, as the app records), then silence.
 */
public final class Microphone {
    private static volatile boolean heard;

    /** English words as espeak-ng says them; no words: silence. */
    public static void say(String words) throws Exception {
        feed(words.isEmpty() ? new byte[0] : run("espeak-ng -v en-us --stdout '" + words
                + "' | sox -t wav - -t raw -r 8000 -e signed -b 16 -c 1 -"));
    }

    /** Half a second of a hum with no words in it. */
    public static void hum() throws Exception {
        feed(run("sox -n -t raw -r 8000 -e signed -b 16 -c 1 - synth 0.5 sine 440 vol 0.2"));
    }

    /** Taps Start on a recording panel, waits until the sound and a second of silence are heard, taps Finish. */
    public static void record(View panel) throws Exception {
        heard = false;
        Ui.tap(panel, panel.getContext().getString(R.string.start_recording));
        Host.waitFor(() -> heard);
        Ui.tap(panel, panel.getContext().getString(R.string.speech_finish_btn));
    }

    private static void feed(final byte[] sound) {
        final Map<AudioRecord, int[]> positions = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int[] position = positions.computeIfAbsent(record, r -> new int[1]);
                int n = Math.max(0, Math.min(size, sound.length - position[0]));
                System.arraycopy(sound, Math.min(position[0], sound.length), data, offset, n);
                Arrays.fill(data, offset + n, offset + size, (byte) 0);
                position[0] += size;
                heard = position[0] >= sound.length + 16000;
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static byte[] run(String command) throws Exception {
        Process process = new ProcessBuilder("sh", "-c", command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        process.waitFor();
        return out.toByteArray();
    }
}
