package garvevex.machine.camera.model;

/**
 * The id stored in the camera preferences is the ordinal.
 */
public enum FlashMode {
    AUTO, ON, OFF;

    public int getId() {
        return ordinal();
    }

    public static FlashMode getFlashModeById(int id) {
        return values()[id];
    }
}
