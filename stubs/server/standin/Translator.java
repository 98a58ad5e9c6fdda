// Stands in for the Microsoft Translator text API (v3): POST /translate?api-version=3.0&to=..[&from=..].
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Translator area. Takes the keys the app is configured with (header Ocp-Apim-Subscription-Key),
 * else 401. Detects a missing source from the script and a few common words, and translates word
 * by word with a small dictionary of en, zh-Hans, fr, es and de, keeping unknown words.
 */
public final class Translator {

    static final List<String> KEYS = Arrays.asList("YOUR_TRANSLATOR_KEY_1", "YOUR_TRANSLATOR_KEY_2");
    static final List<String> COLUMNS = Arrays.asList("en", "zh-Hans", "fr", "es", "de");
    static final String[][] WORDS = {
            {"good morning", "早上好", "bonjour", "buenos días", "guten Morgen"},
            {"good night", "晚安", "bonne nuit", "buenas noches", "gute Nacht"},
            {"hello", "你好", "salut", "hola", "hallo"},
            {"how are you", "你好吗", "comment ça va", "cómo estás", "wie geht es dir"},
            {"thank you", "谢谢", "merci", "gracias", "danke"},
            {"goodbye", "再见", "au revoir", "adiós", "auf Wiedersehen"},
            {"please", "请", "s'il vous plaît", "por favor", "bitte"},
            {"yes", "是", "oui", "sí", "ja"},
            {"no", "不", "non", "no", "nein"},
            {"good", "好", "bon", "bueno", "gut"},
            {"morning", "早上", "matin", "mañana", "Morgen"},
            {"friend", "朋友", "ami", "amigo", "Freund"},
            {"world", "世界", "monde", "mundo", "Welt"},
            {"water", "水", "eau", "agua", "Wasser"},
            {"love", "爱", "amour", "amor", "Liebe"},
            {"cat", "猫", "chat", "gato", "Katze"},
            {"dog", "狗", "chien", "perro", "Hund"},
            {"book", "书", "livre", "libro", "Buch"},
            {"house", "房子", "maison", "casa", "Haus"},
            {"translation", "翻译", "traduction", "traducción", "Übersetzung"},
            {"I", "我", "je", "yo", "ich"},
            {"you", "你", "tu", "tú", "du"},
    };
    /** Common words telling Latin-script languages apart; English wins ties. */
    static final Map<String, List<String>> HINTS = new LinkedHashMap<String, List<String>>();

    static {
        HINTS.put("en", Arrays.asList("the", "a", "is", "and", "good", "hello", "thank", "you", "i", "of"));
        HINTS.put("fr", Arrays.asList("le", "la", "les", "et", "est", "je", "bonjour", "merci", "vous", "une", "oui"));
        HINTS.put("es", Arrays.asList("el", "los", "las", "y", "es", "yo", "hola", "gracias", "una", "buenos", "por"));
        HINTS.put("de", Arrays.asList("der", "die", "das", "und", "ist", "ich", "nicht", "guten", "danke", "ein", "hallo"));
    }

    Translator(StandInServer server) {
        server.route("POST", "/translate", this::translate);
    }

    private Object translate(Request request) {
        // Only this header is checked for credentials; the real service also accepts an
        // Authorization bearer token in place of the subscription key.
        if (!KEYS.contains(request.header("Ocp-Apim-Subscription-Key"))) {
            throw error(401, 401000, "The request is not authorized because credentials are missing or invalid.");
        }
        if (!"3.0".equals(request.query.get("api-version"))) {
            throw error(400, 400021, "The API version parameter is missing or invalid.");
        }
        // Any non-empty code passes here, and a pair outside the five dictionary columns comes
        // back unchanged; the real service rejects an unsupported target with 400036 and can also
        // take several to parameters in one request.
        String to = request.query.get("to");
        if (to == null || to.isEmpty()) {
            throw error(400, 400036, "The target language is not valid.");
        }
        String from = request.query.get("from");
        JsonArray items;
        try {
            items = new JsonParser().parse(new String(request.body, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            throw error(400, 400074, "The body of the request is not valid JSON.");
        }
        List<Object> results = new ArrayList<Object>();
        for (JsonElement item : items) {
            String text = item.getAsJsonObject().get("Text").getAsString();
            String source = from != null ? from : detect(text);
            Map<String, Object> translation = new LinkedHashMap<String, Object>();
            translation.put("text", translate(text, source, to));
            translation.put("to", to);
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            if (from == null) {
                Map<String, Object> detected = new LinkedHashMap<String, Object>();
                detected.put("language", source);
                // The score is fixed at 1.0 in this stub, whereas the real service reports a
                // confidence from 0 to 1 that varies with the text.
                detected.put("score", 1.0);
                result.put("detectedLanguage", detected);
            }
            result.put("translations", Arrays.asList(translation));
            results.add(result);
        }
        return results;
    }

    /** The language of a text, from its script, else from its common words. */
    static String detect(String text) {
        // This detection can only give ja, ko, ru, ar, zh-Hans, en, fr, es or de, so any Cyrillic
        // text counts as Russian; the real service tells many more languages apart.
        boolean han = false;
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.charAt(i));
            switch (script) {
                case HIRAGANA:
                case KATAKANA:
                    return "ja";
                case HANGUL:
                    return "ko";
                case CYRILLIC:
                    return "ru";
                case ARABIC:
                    return "ar";
                case HAN:
                    han = true;
                    break;
                default:
            }
        }
        if (han) {
            return "zh-Hans";
        }
        String best = "en";
        int bestHits = 0;
        List<String> words = Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}']+"));
        for (Map.Entry<String, List<String>> hints : HINTS.entrySet()) {
            int hits = 0;
            for (String word : words) {
                hits += hints.getValue().contains(word) ? 1 : 0;
            }
            if (hits > bestHits) {
                best = hints.getKey();
                bestHits = hits;
            }
        }
        return best;
    }

    /** Longest dictionary match at each place, else the character as it is. */
    static String translate(String text, String from, String to) {
        int source = COLUMNS.indexOf(from);
        int target = COLUMNS.indexOf(to);
        if (source < 0 || target < 0 || source == target) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            String[] best = null;
            for (String[] row : WORDS) {
                String word = row[source];
                if ((best == null || word.length() > best[source].length())
                        && text.regionMatches(true, i, word, 0, word.length())
                        && (source == 1 || (!letterAt(text, i - 1) && !letterAt(text, i + word.length())))) {
                    best = row;
                }
            }
            if (best == null) {
                out.append(text.charAt(i++));
                continue;
            }
            if (target != 1 && out.length() > 0 && Character.isLetter(out.charAt(out.length() - 1))) {
                out.append(' ');
            }
            out.append(best[target]);
            i += best[source].length();
        }
        return target == 1 ? out.toString().replaceAll("(?<=\\p{IsHan})\\s+(?=\\p{IsHan})", "") : out.toString();
    }

    private static boolean letterAt(String text, int i) {
        return i >= 0 && i < text.length() && Character.isLetter(text.charAt(i));
    }

    private static Reply error(int status, int code, String message) {
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        detail.put("code", code);
        detail.put("message", message);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error", detail);
        return Reply.json(status, body);
    }
}
