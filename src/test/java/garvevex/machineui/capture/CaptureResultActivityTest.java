/*
 * Walks from the drawer item through the capture permission result to the floating icon, then
 * opens the result screen on a saved drawn bitmap. The icon's label follows the flow: Capture,
 * then Scan, then Close. The icon's window belongs to the application's window manager, not to any
 * activity, so an After method removes it. The same icon and action fields serve both tests.
 */
package garvevex.machineui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.marstranslation.free.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import garvevex.launcher.Host;
import garvevex.machine.api.baidu.baiduocr.response.BaiduRet;
import garvevex.machine.utils.BitmapUtils;
import garvevex.mainui.MainActivity;

/**
 * From the drawer to the floating icon; Robolectric gives no MediaProjection frame, so the
 * screenshot is a drawn image handed to the result screen as the icon hands the saved frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureResultActivityTest {
    /**
     * The last view added to the window manager once capture is granted; removeIcon reads it after
     * each test.
     */
    private View icon;
    private TextView action;

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
        // Allows overlays, so the icon can be added to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The icon's window outlives the screens: it goes with its test, not with the next one's looper. */
    @After
    public void removeIcon() {
        // Skipped when a test failed before the icon was found or the view is already gone.
        if (icon != null && icon.isAttachedToWindow()) {
            ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(icon);
        }
    }

    /**
     * Down and up at the same moment and point, so the view sees a click and not a drag or a long
     * press.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the icon from the drawer and the result screen on a drawn screenshot, as the icon hands it. */
    private CaptureResultActivity openResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Host.open(MainActivity.class);
        ViewGroup items = main.findViewById(R.id.ll_group_human);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Clicks every drawer item with this title, reading the title from each item's
            // tv_title.
            if (((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals("Screen translation")) {
                items.getChildAt(i).performClick();
            }
        }
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answers the drawer's request with RESULT_OK and an empty intent, as a granted capture
        // would.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        icon = windows.get(windows.size() - 1);
        action = icon.findViewById(R.id.tvAction);
        assertEquals("Capture", action.getText().toString());

        // A white 320x470 screen with "good morning" at size 36 and its baseline at y 100, so the
        // glyphs lie just above y 100.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(36);
        canvas.drawText("good morning", 40, 100, paint);
        File file = new File(app.getCacheDir(), "capture.jpg");
        BitmapUtils.saveBitmap(screen, file);
        CaptureResultActivity.start(app, file.getPath());
        // start only asks for the activity, so the test opens it from the intent the application
        // recorded.
        CaptureResultActivity result = Host.open(CaptureResultActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("Scan", action.getText().toString());
        return result;
    }

    @Test
    public void scannedWordsShowTranslatedOverTheirPlace() throws Exception {
        CaptureResultActivity result = openResult();
        // With the result screen open, a tap on the icon starts the scan.
        tap(icon, 10, 10);
        OcrResultView ocr = result.findViewById(R.id.ocr_result);
        Host.waitFor(() -> ocr.results.size() == 1 && ocr.results.get(0).translatedWord != null);
        BaiduRet word = ocr.results.get(0);
        assertEquals("good morning", word.word);
        assertEquals("早上好", word.translatedWord);
        // The word's screen rectangle must cover the drawn text's band from x 45 to 250 and y 80
        // to 100.
        assertTrue(word.screenRect.toString(), word.screenRect.contains(new RectF(45, 80, 250, 100)));
        assertEquals("Close", action.getText().toString());
        // the thread that sent the translations ends once they are all in
        Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("OcrResultView")));

        // A tap at the centre of the word's rectangle opens the dialog for that word.
        tap(result.findViewById(R.id.draw_view), word.screenRect.centerX(), word.screenRect.centerY());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("good morning\n", ((TextView) dialog.findViewById(R.id.etContent)).getText().toString());

        // a tap on the icon closes the dialog; a press soon after is not taken for a long one by the tap's timer
        tap(icon, 10, 10);
        // The icon tap that opened the scan now closes the dialog.
        assertTrue(!dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long t = SystemClock.uptimeMillis();
        // A down with no up: the finger stays on the icon while the looper runs for a second.
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The held press must neither remove the icon nor end the result screen.
        assertTrue(icon.isAttachedToWindow());
        assertTrue(CaptureResultActivity.isRunning());
    }

    /** A tap outside the selection, which the view lets go, leaves no stale point for the next drag. */
    @Test
    public void selectionMovesWithTheFingerAfterATapOutsideIt() throws Exception {
        CaptureResultActivity result = openResult();
        DrawView draw = result.findViewById(R.id.draw_view);
        View root = result.getWindow().getDecorView();
        // Events go to the decor view, so the selection's coordinates are shifted by the draw
        // view's position in the window.
        int[] at = new int[2];
        draw.getLocationInWindow(at);
        Rect before = draw.getSelectedRect();
        float x = at[0] + before.centerX();
        float y = at[1] + before.centerY();
        // This tap lands 40 px below the selection.
        tap(root, x, at[1] + before.bottom + 40);
        long t = SystemClock.uptimeMillis();
        // All three events share one time, so the drag is a plain move of 10 px left and 10 px
        // down from the centre.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 10, y + 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 10, y + 10, 0));
        // The selection must move by exactly the finger's offset.
        before.offset(-10, 10);
        assertEquals(before, draw.getSelectedRect());
    }
}
