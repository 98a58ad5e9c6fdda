package garvevex;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A clicklistener implementation making sure only one click per fixed delay will be handled.
 */
public abstract class OnClickListenerDebounced implements View.OnClickListener {

    /**
     * The minimum amount of time between clicks we should respect before executing another click.
     */
    private final long delayMillis = 1000;

    /**
     * Keyed weakly by view, so one listener shared by several views debounces each view on its own
     * and does not keep a detached view alive.
     */
    private Map<View, Long> lastClickTimes = new WeakHashMap<>();

    @Override
    public void onClick(View v) {
        final Long previousClickTimestamp = lastClickTimes.get(v);
        long currentTimestamp = SystemClock.uptimeMillis();

        // The time is stored even for dropped clicks, so steady tapping extends the quiet period:
        // taps at 0, 900 and 1800 ms fire only at 0.
        lastClickTimes.put(v, currentTimestamp);
        if (previousClickTimestamp == null || (currentTimestamp - previousClickTimestamp) > delayMillis) {
            onDebouncedClick(v);
        }
    }

    /**
     * Called by the generic onClick implementation,
     * because the click was not yet debounced.
     */
    public abstract void onDebouncedClick(View v);
}
