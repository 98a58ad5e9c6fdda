package garvevex.machine.camera.interfaces;

/**
 * Marks the part of the camera screen that takes the screen's key events.
 */
public interface KeyEventsListener {
}
