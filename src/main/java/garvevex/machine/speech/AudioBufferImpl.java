/*
 * Buffers microphone audio behind a WAV header and streams it to the Bing speech recognizer,
 * turning the recognizer's response codes into calls on a SpeechRecordingListner. The constructor
 * calls reset, which makes a new stream, writes the header, sets state 1 and immediately starts
 * recognition with this object as the audio source. After that, onAudioData appends captured bytes
 * only while state is 1. Callers read the accumulated bytes through getStream. The listener is
 * shared with the recording thread and receives onEnd, onResult or onError.
 */
package garvevex.machine.speech;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.common.api.error.NetworkError;
import garvevex.common.engine.R;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.AudioBuffer;
import garvevex.machine.api.bing.BingAuth;
import garvevex.machine.api.bing.BingResponse;
import garvevex.machine.api.bing.NetworkRequestListener;
import garvevex.machine.api.bing.SpeechApi;

import org.jcaki.Bytes;

public class AudioBufferImpl extends AudioBuffer {
    /**
     * Holds the WAV header followed by every accepted audio chunk; reset replaces it with a new
     * stream rather than reusing the old one.
     */
    public ByteArrayOutputStream buffer;
    /**
     * Lets writeWavHeader add the header once per stream; reset clears it so each new stream gets
     * its own header.
     */
    private boolean headerWritten;
    private String token;

    private String language;

    SpeechRecordingListner listener;

    {
        headerWritten = false;
    }

    public AudioBufferImpl(String language, SpeechRecordingListner listener, String token) {
        this.token = token;
        this.language = language;
        this.listener = listener;
        reset();
    }

    @Override
    public ByteArrayOutputStream getStream(){
        return buffer;
    }

    /**
     * Takes the raw bytes captured by the recording thread; chunks that arrive in any other state
     * are dropped silently.
     */
    public void onAudioData(byte[] data) {
        // audio is only buffered while recording (state 1)
        switch (state) {
            case 1:
                writeData(data, true);
                break;
            default:
                break;
        }
    }

    /**
     * A null chunk is ignored, and a write failure is logged rather than thrown, so capture keeps
     * going.
     */
    public void writeData(byte[] data, boolean async) {
        if (data == null)
            return;
        try {
            buffer.write(data);
        } catch (IOException ex) {
            LogUtil.logException(ex);
        }
    }

    /**
     * The order matters: the stream and header must exist before state 1 and startRecognition, so
     * the recognizer never reads audio without the header in front of it.
     */
    public void reset() {
        buffer = new ByteArrayOutputStream();
        buffer.reset();
        headerWritten = false;
        writeWavHeader();
        setState(1);
        startRecognition();

    }

    /**
     * Builds the standard 44-byte PCM WAV header: the tag constants are written with the true flag
     * and the numeric fields with false. With fileSize 100, the RIFF size field is 136. The fmt
     * fields are chunk size 16, format 1 (PCM), 1 channel, 8000 Hz, byte rate 16000 (8000 × 1
     * channel × 2 bytes), block align 2 and 16 bits per sample. On an IOException it returns an
     * empty array.
     */
    public byte[] createWavHeader(int fileSize) {
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            outStream.write(Bytes.toByteArray(0x52494646, true)); // RIFF
            outStream.write(Bytes.toByteArray(36 + fileSize, false));
            outStream.write(Bytes.toByteArray(0x57415645, true));// WAVE
            outStream.write(Bytes.toByteArray(0x666d7420, true)); // fmt
            outStream.write(Bytes.toByteArray(16, false));
            outStream.write(Bytes.toByteArray((short) 1, false));
            outStream.write(Bytes.toByteArray((short) 1, false));
            outStream.write(Bytes.toByteArray(8000, false));
            outStream.write(Bytes.toByteArray(16000, false));
            outStream.write(Bytes.toByteArray((short) 2, false));
            outStream.write(Bytes.toByteArray((short) 16, false));
            outStream.write(Bytes.toByteArray(0x64617461, true)); // data
            outStream.write(Bytes.toByteArray(fileSize, false)); //segmentsize
            return outStream.toByteArray();
        } catch (IOException ex) {
            LogUtil.logException(ex);
        } finally {
            try {
                if (outStream != null)
                    outStream.close();

            } catch (IOException ex) {
                LogUtil.logException(ex);
            }
        }
        return new byte[0];
    }

    public void writeWavHeader() {
        try {
            if (!headerWritten) {
                // The declared data length is a fixed 9999999 rather than the real amount of
                // audio, because the header goes out before any samples exist.
                byte[] header = createWavHeader(9999999);
                buffer.write(header);
                headerWritten = true;
            }

        } catch (IOException ex) {
            LogUtil.logException(ex);

        }

    }


    /**
     * Sends the 8000 Hz stream to SpeechApi with the stored device uuid preference and token; the
     * callback may run while audio is still being written.
     */
    public void startRecognition() {
        SpeechApi.recognize(language, this, 8000, PrefMachine.uuid.getValue(), token, new NetworkRequestListener<BingResponse<String>>() {
            @Override
            public void onError(final Exception exception) {
                listener.onError(new NetworkError(exception));
            }

            @Override
            public void onSuccess(final BingResponse<String> translation) {
                // 200 delivers the recognized text, 2000 ends the session, and 5000 reports that
                // no speech was heard. On 401 the listener sees onEnd if another account could be
                // switched to, and an error otherwise. Any other code, including 502, becomes an
                // error.
                switch (translation.responseCode) {
                    case 2000:
                        listener.onEnd();
                        break;
                    case 200:
                        listener.onResult(translation.message);
                        break;
                    case 5000:
                        listener.onError(new Exception(AppProvider.getContext().getString(R.string.no_speech)));
                        break;
                    case 401:
                        if (!BingAuth.switchAccount())
                           listener.onError(new RuntimeException(AppProvider.getContext().getString(R.string.no_bing_account)));
                        else
                            listener.onEnd();
                        break;
                    case 502:
                        listener.onError(new Exception("Bad gateway"));
                        break;
                    default:
                        listener.onError(new RuntimeException(AppProvider.getContext().getString(R.string.server_response_invalid)));
                        break;
                }
            }
        });
    }
}
