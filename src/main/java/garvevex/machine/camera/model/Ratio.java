package garvevex.machine.camera.model;

/**
 * The id stored in the camera preferences is the ordinal.
 */
public enum Ratio {
    R_4x3, R_16x9;

    public static Ratio getRatioById(int id) {
        return values()[id];
    }
}
