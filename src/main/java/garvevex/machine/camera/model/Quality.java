package garvevex.machine.camera.model;

/**
 * The id stored in the camera preferences is the ordinal.
 */
public enum Quality {
    HIGH, MEDIUM, LOW;

    public static Quality getQualityById(int id) {
        return values()[id];
    }
}
