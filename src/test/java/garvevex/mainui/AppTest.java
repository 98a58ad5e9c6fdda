/*
 * Checks that the running application is App and that AppProvider's launch intent points at
 * MainActivity, then that startup starts PubnubService only when a user is logged in. After fresh
 * storage, three seconds of looper time start no service. After a new user logs in, onCreate runs
 * again, and the same wait starts the service.
 */
package garvevex.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import garvevex.common.AppProvider;
import garvevex.common.api.auth.Credentials;
import garvevex.common.pubnub.PubnubService;
import garvevex.launcher.Host;

/** The application starts, and when credentials are stored it starts update polling. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startTriggersPollingOnlyWhenLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(App.class, app.getClass());
        assertEquals(MainActivity.class.getName(), AppProvider.launchIntent.getComponent().getClassName());

        Host.server();
        Host.freshStorage();
        // Three seconds of looper time give any delayed start the chance to happen before
        // asserting that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedService());

        // A unique address for each run, so adding the user does not clash.
        String email = "start" + System.nanoTime() + "@mail.example";
        Host.server().addUser(email, "secret", "Ann", false);
        Credentials.login(email, "secret");
        // Calling onCreate again makes startup run with credentials stored.
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(PubnubService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
