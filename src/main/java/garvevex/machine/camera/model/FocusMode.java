package garvevex.machine.camera.model;

/**
 * The id stored in the camera preferences is the ordinal.
 */
public enum FocusMode {
    AUTO, TOUCH;

    public static FocusMode getFocusModeById(int id) {
        return values()[id];
    }
}
