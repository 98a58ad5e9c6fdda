/*
 * Notifies a listener of a new flash mode, given as its integer id.
 */
package garvevex.machine.camera.interfaces;

public interface CameraParamsChangedListener {
    void onFlashModeChanged(int flashModeId);
}
