package garvevex.machine.camera.interfaces;

/**
 * Marks the host that receives taken pictures; the camera fragment hands them on only when it has one.
 */
public interface PhotoTakenCallback {
}
