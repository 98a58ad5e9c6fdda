package garvevex.machine.camera.model;

/**
 * The id stored in the camera preferences is the ordinal.
 */
public enum HDRMode {
    OFF, ON;

    public static HDRMode getHDRModeById(int id) {
        return values()[id];
    }
}
