package garvevex.human.util;

/**
 * Word counts for prices and the order limit: each Chinese or Japanese character is a word, and
 * so is each run of other letters or digits (an apostrophe inside a run keeps it whole).
 * Punctuation and spaces are stripped.
 */
public class WordCountUtils {

    public static class Analysis {
        private final long wordCount;

        Analysis(long wordCount) {
            this.wordCount = wordCount;
        }

        public long getWordCount() {
            return wordCount;
        }
    }

    public static Analysis analyze(String text) {
        return new Analysis(countWordsStripped(text));
    }

    /**
     * 0 for null.
     */
    public static long countWordsStripped(String text) {
        long words = 0;
        boolean inWord = false;
        for (int i = 0; text != null && i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            Character.UnicodeScript script = Character.UnicodeScript.of(c);
            if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                    || script == Character.UnicodeScript.KATAKANA) {
                words++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c) || (inWord && (c == '\'' || c == '\u2019'))) {
                words += inWord ? 0 : 1;
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return words;
    }
}
