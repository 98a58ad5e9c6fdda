/*
 * Static wrappers over android.util.Log that share a global enabled switch. A null tag becomes
 * "MarsTranslation", and a null message is dropped without output. onLogStart and onLogEnd are
 * empty hooks around each write. logException prints the stack trace and logs the throwable under
 * tag "wawa".
 */
package garvevex.common;

import android.util.Log;

public class LogUtil {
    private static boolean enabled = true;

    private static void onLogEnd() {

    }

    private static void onLogStart() {

    }

    public static void logError(String tag, String msg) {
        if (tag == null) {
            tag = "MarsTranslation";
        }
        if (enabled && msg != null) {
            onLogStart();
            Log.e(tag, msg);
            onLogEnd();
        }
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        if (tag == null) {
            tag = "MarsTranslation";
        }
        // Writes nothing unless both msg and throwable are non-null.
        if (enabled && msg != null && throwable != null) {
            onLogStart();
            Log.e(tag, msg, throwable);
            onLogEnd();
        }
    }

    public static void logException(Throwable throwable) {
        // This call runs whether or not logging is enabled; the calls below run only when it is.
        throwable.printStackTrace();
        if (throwable != null && enabled) {
            throwable.printStackTrace();
            Log.e("wawa", "error", throwable);
        }

    }

    /**
     * Applies to every method here, including the logging part of logException.
     */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void logInfo(String tag, String msg) {
        if (tag == null) {
            tag = "MarsTranslation";
        }
        if (enabled && msg != null) {
            onLogStart();
            Log.i(tag, msg);
            onLogEnd();
        }
    }

    public static void logDebug(String tag, String msg) {
        if (tag == null) {
            tag = "MarsTranslation";
        }
        if (enabled && msg != null) {
            onLogStart();
            Log.d(tag, msg);
            onLogEnd();
        }
    }

    public static void logWarning(String tag, String msg) {
        if (tag == null) {
            tag = "MarsTranslation";
        }
        if (enabled && msg != null) {
            onLogStart();
            Log.w(tag, msg);
            onLogEnd();
        }
    }
}
