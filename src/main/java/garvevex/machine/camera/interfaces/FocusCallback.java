/*
 * Notifies a listener once the given camera has finished focusing.
 */
package garvevex.machine.camera.interfaces;

import android.hardware.Camera;

public interface FocusCallback {
    void onFocused(Camera camera);
}
