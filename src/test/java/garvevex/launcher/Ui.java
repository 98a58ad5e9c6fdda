package garvevex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marstranslation.free.R;


import java.time.Duration;

import garvevex.mainui.MainActivity;

/** What a user does on the screens: start the app and tap what they see. */
public final class Ui {

    /** MainActivity as the launcher starts it, once its first screen (the order form) has its languages. */
    public static MainActivity start() throws Exception {
        return settle(Host.open(MainActivity.class));
    }

    /** The started MainActivity, once its first screen (the order form) has its languages. */
    public static MainActivity settle(MainActivity activity) throws Exception {
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.ll_fragment) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Host.waitFor(() -> ((TextView) activity.findViewById(R.id.sp_to_lang)).getText().length() > 0);
        return activity;
    }

    /** Taps the first view showing the text (or its nearest clickable parent); false if none shows it. */
    public static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
