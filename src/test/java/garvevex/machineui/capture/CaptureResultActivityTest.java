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
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.List;

import garvevex.launcher.Host;
import garvevex.machine.api.baidu.baiduocr.response.BaiduRet;
import garvevex.machine.utils.BitmapUtils;
import garvevex.mainui.MainActivity;

/**
 * J12 from the drawer to the floating icon; Robolectric gives no MediaProjection frame, so the
 * screenshot is a drawn image handed to the result screen as the icon hands the saved frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureResultActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void scannedWordsShowTranslatedOverTheirPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Host.open(MainActivity.class);
        ViewGroup items = main.findViewById(R.id.ll_group_human);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals("Screen translation")) {
                items.getChildAt(i).performClick();
            }
        }
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View icon = windows.get(windows.size() - 1);
        TextView action = icon.findViewById(R.id.tvAction);
        assertEquals("Capture", action.getText().toString());

        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(36);
        canvas.drawText("good morning", 40, 100, paint);
        File file = new File(app.getCacheDir(), "capture.jpg");
        BitmapUtils.saveBitmap(screen, file);
        CaptureResultActivity.start(app, file.getPath());
        CaptureResultActivity result = Host.open(CaptureResultActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("Scan", action.getText().toString());

        tap(icon, 10, 10);
        OcrResultView ocr = result.findViewById(R.id.ocr_result);
        Host.waitFor(() -> ocr.results.size() == 1 && ocr.results.get(0).translatedWord != null);
        BaiduRet word = ocr.results.get(0);
        assertEquals("good morning", word.word);
        assertEquals("早上好", word.translatedWord);
        assertTrue(word.screenRect.toString(), word.screenRect.contains(new RectF(45, 80, 250, 100)));
        assertEquals("Close", action.getText().toString());

        tap(result.findViewById(R.id.draw_view), word.screenRect.centerX(), word.screenRect.centerY());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("good morning\n", ((TextView) dialog.findViewById(R.id.etContent)).getText().toString());
    }
}
