/*
 * Draws visualizer frames by compositing renderer output on an offscreen bitmap, then copying that
 * bitmap to the view's canvas. Each onDraw fills the bitmap with a fixed background and wraps the
 * current audio and FFT byte arrays in reused holder objects. It hands them, with the view bounds,
 * to every registered renderer. It then lightens the result with a translucent white overlay and
 * an optional one-frame flash.
 */
package garvevex.machineui.view.widget.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import garvevex.machineui.view.widget.visualizer.renderer.Renderer;

public class VisualizerView extends View {
    private byte[] audioBytes;
    private byte[] fftBytes;
    /**
     * Hash set, so the order in which renderers draw over each other is not fixed.
     */
    private Set<Renderer> renderers;
    /**
     * One-shot: onDraw clears it after drawing the flash overlay, so a flash lasts a single frame.
     */
    boolean flash = false;
    private AudioData audioData = null;
    private FFTData fftData = null;
    private Rect bounds = new Rect();
    private Matrix matrix = new Matrix();
    Canvas canvas;
    Bitmap bitmap;
    private Paint flashPaint = new Paint();
    private Paint fadePaint = new Paint();

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so initialize runs once per instance.
     */
    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        audioBytes = null;
        fftBytes = null;

        flashPaint.setColor(Color.argb(200, 255, 255, 255));
        fadePaint.setColor(Color.argb(100, 255, 255, 255)); // Adjust alpha to change how quickly the image fades
        // SRC_ATOP paints only where the bitmap already has alpha; after the opaque background
        // fill that is the whole frame.
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        renderers = new HashSet<>();
    }

    @Override
    protected void onDraw(Canvas screen) {
        super.onDraw(screen);
        // Renderers get the view's own size, while the bitmap below follows the screen canvas
        // size.
        bounds.set(0, 0, getWidth(), getHeight());
        // Bitmap and canvas are sized from the screen canvas, made again when its size changes,
        // and reused on later frames.
        if (bitmap == null || bitmap.getWidth() != screen.getWidth() || bitmap.getHeight() != screen.getHeight()) {
            bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        canvas.drawColor(Color.parseColor("#e2e2e2"));

        // A null array skips that renderer pass; the holder is created on first use and reused
        // afterwards.
        if (audioBytes != null) {
            if (audioData == null) audioData = new AudioData();
            audioData.setData(audioBytes);

            for (Renderer r : renderers) {
                r.renderAudio(canvas, audioData, bounds);
            }
        }
        if (fftBytes != null) {
            if (fftData == null) fftData = new FFTData();
            fftData.setData(fftBytes);

            for (Renderer r : renderers) {
                r.renderFft(canvas, fftData, bounds);
            }
        }

        canvas.drawPaint(fadePaint);
        if (flash) {
            flash = false;
            canvas.drawPaint(flashPaint);
        }
        matrix.reset();
        screen.drawBitmap(bitmap, matrix, null);
    }

}
