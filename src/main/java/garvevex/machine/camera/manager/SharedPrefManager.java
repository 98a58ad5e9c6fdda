/*
 * Stores camera settings in a private preferences file through one shared instance that init must
 * prepare.
 */
package garvevex.machine.camera.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Camera settings, kept as the ids of the camera model enums. Call init before any getter.
 */
public class SharedPrefManager {
    /**
     * prefs is null until init, so earlier calls throw NullPointerException.
     */
    public static SharedPrefManager i = new SharedPrefManager();

    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("camera", Context.MODE_PRIVATE);
    }

    public int getCameraRatio() {
        // Unset keys read as 0, which maps to the first enum constant, such as R_4x3 here.
        return prefs.getInt("ratio", 0);
    }

    public int isHDR() {
        return prefs.getInt("hdr_mode", 0);
    }

    public int getCameraQuality() {
        return prefs.getInt("quality", 0);
    }

    public int getCameraFocusMode() {
        return prefs.getInt("focus_mode", 0);
    }

    public void setCameraFlashMode(int flashModeId) {
        // apply saves in the background without waiting for the write.
        prefs.edit().putInt("flash_mode", flashModeId).apply();
    }

    public void setUseFrontCamera(boolean front) {
        prefs.edit().putBoolean("front_camera", front).apply();
    }
}
