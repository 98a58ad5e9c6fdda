/*
 * Checks that SafeCallback.wrap forwards success and error calls to the wrapped callback while its
 * activity is alive. After the activity is destroyed, calls must be dropped. When the host is
 * null, every call must be forwarded.
 */
package garvevex.common.callbackutils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import garvevex.common.api.error.MtException;

@RunWith(RobolectricTestRunner.class)
public class SafeCallbackTest {

    @Test
    public void dropsCallsOnceTheActivityIsGone() {
        final List<String> calls = new ArrayList<>();
        // setup() takes the activity through its starting lifecycle, so the wrapper begins with a
        // live host.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        TCallback<String> callback = SafeCallback.wrap(controller.get(), new TCallback<String>() {
            @Override
            public void onSuccess(String result) {
                calls.add(result);
            }

            @Override
            public void onError(MtException e) {
                calls.add("error " + e.getMessage());
            }
        });
        callback.onSuccess("one");
        callback.onError(new MtException("two"));
        assertEquals(2, calls.size());

        // After destroy, onSuccess must not reach the inner callback, so the list stays at the two
        // earlier entries.
        controller.pause().stop().destroy();
        callback.onSuccess("three");
        assertEquals(2, calls.size());
    }

    @Test
    public void nullHostAlwaysDelivers() {
        final List<String> calls = new ArrayList<>();
        // With a null host there is no lifecycle to check against, so the call is expected to go
        // through.
        Callback callback = SafeCallback.wrap(null, new Callback() {
            @Override
            public void onError(MtException e) {
                calls.add(e.getMessage());
            }
        });
        callback.onError(new MtException("x"));
        assertEquals(1, calls.size());
    }
}
