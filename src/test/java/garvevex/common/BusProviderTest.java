/*
 * Checks three things about the shared event bus: it delivers to a registered subscriber, it moves
 * posts from other threads onto the main thread, and it tolerates a double register and
 * unregister.
 */
package garvevex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {
    /**
     * Records each LoginEvent it receives.
     */
    public static class Listener {
        final List<LoginEvent> events = new ArrayList<>();

        @Subscribe
        public void onLogin(LoginEvent event) {
            events.add(event);
        }
    }

    @Test
    public void postReachesRegisteredSubscriberAndStopsAfterUnregister() throws Exception {
        Listener listener = new Listener();
        BusProvider.getInstance().register(listener);
        // a second register is logged, not thrown
        BusProvider.getInstance().register(listener);

        BusProvider.getInstance().post(new LoginEvent(true));
        // Registered twice but called once.
        assertEquals(1, listener.events.size());

        // from another thread the event is handed to the main thread
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new LoginEvent(false));
            }
        });
        t.start();
        // join makes sure the post has been made before the check.
        t.join();
        // Nothing arrives until the main looper runs.
        assertEquals(1, listener.events.size());
        // Robolectric runs the main looper's queued messages, which delivers the second event.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listener.events.size());

        BusProvider.getInstance().unregister(listener);
        // unregistering twice is logged, not thrown
        BusProvider.getInstance().unregister(listener);
        BusProvider.getInstance().post(new LoginEvent(true));
        // After unregister, the third post does not reach the listener.
        assertTrue(listener.events.size() == 2);
    }
}
