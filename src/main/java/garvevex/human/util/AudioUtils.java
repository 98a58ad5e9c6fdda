package garvevex.human.util;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

public class AudioUtils {

    /**
     * Duration of an audio file in milliseconds; 0 when it cannot be read.
     */
    public static long getDuration(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Milliseconds as m:ss, e.g. 75000 gives "1:15".
     */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
