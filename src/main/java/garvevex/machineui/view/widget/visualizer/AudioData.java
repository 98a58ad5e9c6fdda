/*
 * Mutable holder that passes a raw audio byte array to renderers.
 */
package garvevex.machineui.view.widget.visualizer;

public class AudioData {
    private byte[] data;

    public void setData(byte[] bytes) {
        data = bytes;
    }

    public byte[] getData() {
        return data;
    }
}
