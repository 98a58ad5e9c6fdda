/*
 * Opens CameraActivity through the gallery picker or the camera preview, paints the whole picture
 * with a finger and presses the middle button to send the marked area off. The result or message
 * popup then shows what was recognised. Pictures are drawn PNGs handed in through the content
 * resolver. The preview is given a SurfaceTexture by hand, and fake camera events stand in for
 * frames and focus. The last test sets camera 0's parameters and checks where a tap focuses and
 * how far a pinch zooms.
 */
package garvevex.machineui.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Random;

import garvevex.launcher.Host;
import garvevex.machine.utils.BitmapUtils;
import garvevex.machine.utils.ExternalPersistenceUtils;
import garvevex.mainui.MainActivity;

/** A picture from the gallery or the camera, marked with a finger, recognised and translated. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
        // Registers one back-facing camera as id 0, which every Camera.open(0) here uses.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void pickedPictureIsRecognisedAndTranslated() throws Exception {
        // The "picture" extra makes MainActivity start the camera screen, whose intent is then
        // passed to pick.
        MainActivity main = Host.open(MainActivity.class, new Intent().putExtra("action", "picture"));
        shadowOf(Looper.getMainLooper()).idle();
        CameraFragment fragment = pick(shadowOf(main).getNextStartedActivity(), picture(600, 200, false));

        mark(fragment);
        // The popup becomes visible only after recognition and translation come back.
        Host.waitFor(() -> fragment.cameraControls.resultPopup.getVisibility() == View.VISIBLE);
        assertEquals("HELLO WORLD", text(fragment.cameraControls.resultPopup, R.id.tv_src));
        assertEquals("你好世界", text(fragment.cameraControls.resultPopup, R.id.tv_target));
    }

    /** A marked area too big to send is shrunk to the service's limit and still recognised. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void bigPictureIsShrunkAndRecognised() throws Exception {
        // Opens the camera screen straight from an intent with the same "picture" extra.
        CameraFragment fragment = pick(new Intent().putExtra("action", "picture"), picture(1200, 400, true));

        mark(fragment);
        Host.waitFor(() -> fragment.cameraControls.resultPopup.getVisibility() == View.VISIBLE);
        assertEquals("HELLO WORLD", text(fragment.cameraControls.resultPopup, R.id.tv_src));
        // The crop file holds the image that was actually sent.
        Bitmap sent = BitmapUtils.decodeFile(ExternalPersistenceUtils.getCropImageFile());
        // narrower than the marked area (the view less 5 px a side)
        assertTrue(sent.getWidth() < fragment.cropView.getWidth() - 10);
    }

    @Test
    public void cameraPictureWithoutTextShowsNoWords() throws Exception {
        CameraFragment fragment = openPreview();
        // A one-byte frame is enough for the preview callback to fire; the picture has no text.
        shadowOf(fragment.camera).invokePreviewCallback(new byte[]{1});
        fragment.cameraControls.btnMiddle.performClick();
        // Reports a successful autofocus after the middle button press.
        shadowOf(fragment.camera).invokeAutoFocusCallback(true, fragment.camera);
        shadowOf(Looper.getMainLooper()).idle();

        mark(fragment);
        String noWords = fragment.getString(R.string.no_words);
        // Waits for the message popup to show the no-words string.
        Host.waitFor(() -> text(fragment.cameraControls.messagePopup, R.id.tv_message).equals(noWords));
    }

    /** A tap focuses where it lands, in the sensor's turned axes; a pinch zooms by its steps together. */
    @Test
    public void previewFocusesWhereTappedAndZoomsWithAPinch() throws Exception {
        Camera probe = Camera.open(0); // Robolectric keeps these parameters for camera 0
        Camera.Parameters params = probe.getParameters();
        // These parameters let the preview accept one focus area and two zoom steps (levels 100,
        // 150 and 200).
        params.set("focus-mode-values", "auto");
        params.set("max-num-focus-areas", 1);
        params.set("zoom-supported", "true");
        params.set("max-zoom", 2);
        params.set("zoom-ratios", "100,150,200");
        probe.release();
        CameraPreview preview = openPreview().cameraPreview;
        long t = SystemClock.uptimeMillis();
        // A tap at a tenth of the width and height, near the view's top left corner.
        float x = preview.getWidth() / 10f;
        float y = preview.getHeight() / 10f;
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the upright view's top left is the sensor's bottom left
        Rect area = params.getFocusAreas().get(0).rect;
        // Focus areas use a -1000 to 1000 grid.
        assertTrue(area.toString(), area.centerX() < -500 && area.centerY() > 500);

        // the gesture starts once the span has grown; two steps of 1.3 then make 1.69: the 1.5 level
        pinch(preview, 280, 300, 320, 416, 540.8f);
        // Index 1 in zoom-ratios is the 150 level.
        assertEquals(1, params.getZoom());
    }

    /** Opens the camera screen and hands its preview a surface, as the system would. */
    private static CameraFragment openPreview() {
        CameraActivity activity = Host.open(CameraActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        CameraFragment fragment = activity.cameraFragment;
        // Robolectric's TextureView gets no surface of its own.
        SurfaceTexture surface = new SurfaceTexture(false);
        fragment.cameraPreview.setSurfaceTexture(surface);
        // Called directly, as the system would call it once the surface exists.
        fragment.cameraPreview.onSurfaceTextureAvailable(surface, fragment.cameraPreview.getWidth(), fragment.cameraPreview.getHeight());
        return fragment;
    }

    /** Two fingers put down across the middle the first span apart, then moved to each next span. */
    private static void pinch(View view, float... spans) {
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // Finger 0 goes down first, half the first span to the left of the centre.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - spans[0] / 2, cy, 0));
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int f = 0; f < 2; f++) {
                fingers[f] = new MotionEvent.PointerProperties();
                fingers[f].id = f;
                fingers[f].toolType = MotionEvent.TOOL_TYPE_FINGER;
                at[f] = new MotionEvent.PointerCoords();
                // Finger 0 sits half the span left of the centre and finger 1 half the span right,
                // so their distance is the span.
                at[f].x = cx + (f == 0 ? -spans[i] : spans[i]) / 2;
                at[f].y = cy;
            }
            // The first event puts down finger 1 (pointer index 1 shifted into the action); later
            // events move both fingers 20 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
    }

    /** "HELLO WORLD" in black on white, or on light noise that makes the picture large. */
    private static byte[] picture(int width, int height, boolean noise) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (noise) {
            Random random = new Random(1);
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                // Grey levels from 190 to 255 with a green channel from 196 to 255 keep the noise
                // light behind the black text and make the PNG large.
                int v = 190 + random.nextInt(66);
                pixels[i] = Color.rgb(v, 255 - random.nextInt(60), v);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        Paint paint = new Paint();
        // The text is 0.3 of the height tall, with its baseline at 0.6 of the height and starting
        // at 7% of the width.
        paint.setTextSize(height * 0.3f);
        paint.setAntiAlias(true);
        new Canvas(bitmap).drawText("HELLO WORLD", width * 0.07f, height * 0.6f, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the picture arrives exactly as drawn.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Opens the camera screen with the intent given, and answers its picker with the picture. */
    private static CameraFragment pick(Intent intent, byte[] png) throws Exception {
        CameraActivity activity = Host.open(CameraActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera screen must open a GET_CONTENT picker first.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/hello.png");
        // The stream is registered before the result is delivered, so the screen can read the
        // picture from that uri.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return activity.cameraFragment;
    }

    /** Paints across the whole picture, a few pixels per move as a slow finger does, and presses done. */
    private static void mark(CameraFragment fragment) {
        FingerCropImageView crop = fragment.cropView;
        // The painted area is inset 5 px on each side.
        int w = crop.getWidth() - 10;
        int h = crop.getHeight() - 10;
        // Half the longer side, so each move covers about 2 px on it: a 600 px side gives 300
        // moves.
        int steps = Math.max(w, h) / 2;
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 1; i <= steps; i++) {
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5 + w * i / steps, 5 + h * i / steps, 0));
        }
        // The finger lifts at the far corner, then the middle button sends the marked area.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w + 5, h + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        fragment.cameraControls.btnMiddle.performClick();
    }

    /**
     * The text of the TextView with that id inside parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
