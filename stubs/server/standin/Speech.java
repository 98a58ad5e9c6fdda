// Stands in for the Microsoft speech services (speech-to-text REST API for short audio, text to
// speech), handing the work on to Debian's pocketsphinx with its US English model, espeak-ng and sox.
package standin;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Speech area; both routes take the translator's keys (header Ocp-Apim-Subscription-Key), else 401.
 * <ul>
 * <li>POST /speech/recognition/conversation/cognitiveservices/v1?language=en-US&amp;format=simple,
 * header Content-Type audio/wav; codecs=audio/pcm; samplerate=N (else 415), which gives the rate, body
 * a 16-bit PCM WAV (the sizes and rate in its header are not read): {"RecognitionStatus":
 * "Success", "DisplayText", "Offset", "Duration"} (times in 100 ns), "NoMatch" when no word was
 * recognised, "InitialSilenceTimeout" for silent audio. English only (400 for other languages).
 * <li>POST /cognitiveservices/v1, SSML body of at most 1024 characters (else 413), header
 * X-Microsoft-OutputFormat raw-16khz-16bit-mono-pcm: the voice's text spoken in its xml:lang as that
 * audio; a language espeak-ng has no voice for gets 400.
 * </ul>
 */
public final class Speech {

    Speech(StandInServer server) {
        server.route("POST", "/speech/recognition/conversation/cognitiveservices/v1", this::recognize);
        server.route("POST", "/cognitiveservices/v1", this::synthesize);
    }

    private Object recognize(Request request) throws Exception {
        authorize(request);
        String language = request.query.get("language");
        if (language == null || !language.toLowerCase(Locale.ROOT).startsWith("en")) {
            throw Reply.error(400, "Unsupported language: " + language);
        }
        String type = request.header("Content-Type");
        Map<String, String> format = type == null ? null : Request.headerParams(type);
        if (format == null || !type.toLowerCase(Locale.ROOT).startsWith("audio/wav") || !"audio/pcm".equals(format.get("codecs"))
                || !format.getOrDefault("samplerate", "").matches("\\d{4,6}")) {
            throw Reply.error(415, "Unsupported audio format: " + type);
        }
        int rate = Integer.parseInt(format.get("samplerate"));
        byte[] body = request.body;
        ByteBuffer wav = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        if (body.length < 44 || wav.getInt(0) != 0x46464952 || wav.getShort(20) != 1 || wav.getShort(34) != 16) {
            throw Reply.error(400, "Not a 16-bit PCM WAV");
        }
        int channels = wav.getShort(22);
        int frames = (body.length - 44) / (2 * channels);
        int peak = 0;
        for (int i = 44; i < 44 + frames * 2 * channels; i += 2) {
            peak = Math.max(peak, Math.abs(wav.getShort(i)));
        }
        // Below 1/32 of full scale nothing was said.
        if (peak < 1024) {
            return result("InitialSilenceTimeout", null, 0, 0);
        }
        File dir = Files.createTempDirectory("speech").toFile();
        try {
            File raw = new File(dir, "in.raw");
            File in = new File(dir, "in.wav");
            Files.write(raw.toPath(), Arrays.copyOfRange(body, 44, 44 + frames * 2 * channels));
            run(null, "sox", "-t", "raw", "-r", "" + rate, "-e", "signed", "-b", "16", "-c", "" + channels, raw.getPath(),
                    "-c", "1", "-r", "16000", in.getPath());
            if (rate < 16000) {
                // The model is trained on 16 kHz audio: faint noise (the same each time) above the
                // recorded band keeps narrowband audio from being taken for something else.
                File mixed = new File(dir, "mixed.wav");
                run(null, "sox", "-R", "-m", in.getPath(), "|sox -R -n -r 16000 -c 1 -b 16 -t wav - synth " + frames * 16000L / rate
                        + "s whitenoise vol 0.02 highpass " + rate / 2, mixed.getPath());
                in = mixed;
            }
            List<String> words = new ArrayList<String>();
            double start = 0;
            double end = 0;
            // With -time yes each word comes on a line: word, start and end in seconds, probability.
            for (String line : run(null, "pocketsphinx_continuous", "-infile", in.getPath(), "-time", "yes", "-logfn", "/dev/null").split("\n")) {
                String[] c = line.trim().split(" ");
                if (c.length != 4 || !c[1].matches("[0-9.]+") || c[0].startsWith("<") || c[0].startsWith("[")) {
                    continue;
                }
                if (words.isEmpty()) {
                    start = Double.parseDouble(c[1]);
                }
                end = Double.parseDouble(c[2]);
                words.add(c[0].replaceAll("\\(\\d+\\)$", ""));
            }
            if (words.isEmpty()) {
                return result("NoMatch", null, 0, 0);
            }
            String text = String.join(" ", words);
            return result("Success", Character.toUpperCase(text.charAt(0)) + text.substring(1) + ".", start, end - start);
        } finally {
            delete(dir);
        }
    }

    private Object synthesize(Request request) throws Exception {
        authorize(request);
        String ssml = new String(request.body, StandardCharsets.UTF_8);
        if (ssml.length() > 1024) {
            throw Reply.error(413, "The SSML input is longer than 1024 characters.");
        }
        if (!"raw-16khz-16bit-mono-pcm".equals(request.header("X-Microsoft-OutputFormat"))) {
            throw Reply.error(400, "Unsupported output format");
        }
        Element voice;
        try {
            voice = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(ssml))).getElementsByTagName("voice").item(0);
        } catch (SAXException e) {
            throw Reply.error(400, "Malformed SSML");
        }
        if (voice == null) {
            throw Reply.error(400, "No voice in the SSML");
        }
        File dir = Files.createTempDirectory("tts").toFile();
        try {
            File wav = new File(dir, "out.wav");
            File raw = new File(dir, "out.raw");
            String variant = "female".equalsIgnoreCase(voice.getAttribute("xml:gender")) ? "+f3" : "";
            try {
                run(voice.getTextContent(), "espeak-ng", "-v", voice.getAttribute("xml:lang") + variant, "-w", wav.getPath(), "--stdin");
            } catch (IllegalStateException e) {
                throw Reply.error(400, "No voice for " + voice.getAttribute("xml:lang"));
            }
            run(null, "sox", wav.getPath(), "-t", "raw", "-r", "16000", "-e", "signed", "-b", "16", "-c", "1", raw.getPath());
            return Reply.bytes(200, "audio/l16; rate=16000", Files.readAllBytes(raw.toPath()));
        } finally {
            delete(dir);
        }
    }

    private static void authorize(Request request) {
        if (!Translator.KEYS.contains(request.header("Ocp-Apim-Subscription-Key"))) {
            throw Reply.error(401, "Access denied due to invalid subscription key.");
        }
    }

    private static Map<String, Object> result(String status, String text, double offset, double duration) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("RecognitionStatus", status);
        if (text != null) {
            reply.put("DisplayText", text);
        }
        reply.put("Offset", (long) (offset * 1e7));
        reply.put("Duration", (long) (duration * 1e7));
        return reply;
    }

    /** Runs a command with {@code input} on its standard input; its output, or IllegalStateException if it fails. */
    private static String run(String input, String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        OutputStream stdin = process.getOutputStream();
        if (input != null) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        stdin.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream stdout = process.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = stdout.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed");
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void delete(File dir) {
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
    }
}
