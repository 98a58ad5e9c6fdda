/*
 * Base for visualizer renderers: renderAudio and renderFft grow a per-renderer float buffer before
 * delegating to the subclass drawAudio or drawFft.
 */
package garvevex.machineui.view.widget.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import garvevex.machineui.view.widget.visualizer.AudioData;
import garvevex.machineui.view.widget.visualizer.FFTData;

public abstract class Renderer {
    protected float[] audioBuffer;
    protected float[] fftBuffer;

    public abstract void drawAudio(Canvas canvas, AudioData data, Rect rect);

    public abstract void drawFft(Canvas canvas, FFTData data, Rect rect);

    public final void renderAudio(Canvas canvas, AudioData data, Rect rect) {
//        Update buffer size if needed
        if (audioBuffer == null || audioBuffer.length < data.getData().length * 4) {
            // Grow-only sizing at four floats per input byte: a 1024-byte array allocates 4096
            // floats, and later arrays of up to 1024 bytes reuse it. The byte array must be
            // non-null.
            audioBuffer = new float[data.getData().length * 4];
        }
        drawAudio(canvas, data, rect);
    }

    public final void renderFft(Canvas canvas, FFTData data, Rect rect) {
//        Update buffer size if needed
        if (fftBuffer == null || fftBuffer.length < data.getData().length * 4) {
            fftBuffer = new float[data.getData().length * 4];
        }
        drawFft(canvas, data, rect);
    }
}
