/*
 * Callback that receives the raw capture array on every pass of the recording loop.
 */
package garvevex.machine.speech;

public interface ProcessListener {
    void onProcess(byte[] data);
}
