/*
 * Tests the update-message service. triggerNow records a start of PubnubService, the service polls
 * the local server for messages published to the logged-in user, and it stores them in PubNubStore
 * marked new. Later polls add only messages published since. Two more tests check that a second
 * start before destroy leaves the first wake lock released, and that the service stops itself when
 * no credentials are stored.
 */
package garvevex.common.pubnub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import garvevex.common.api.auth.Credentials;
import garvevex.common.api.user.MtUser;
import garvevex.common.storage.LoggedUserStore;
import garvevex.launcher.Host;
import standin.StandInServer;

/** The alarm-started service polls the update channel and keeps the new messages. */
@RunWith(RobolectricTestRunner.class)
public class PubnubServiceTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // The server handle is kept so tests can add users and publish messages to them.
        server = Host.server();
        Host.freshStorage();
    }

    @Test
    public void triggeredServicePollsPublishedMessage() throws Exception {
        String email = "poll" + System.nanoTime() + "@mail.example";
        int userId = server.addUser(email, "secret", "Ann", false);
        Credentials.login(email, "secret");
        MtUser user = new MtUser();
        user.userId = userId;
        // The message published below is addressed to userId, the same id the logged user carries
        // here.
        LoggedUserStore.setLoggedUser(user);
        server.publish(userId, "TASK_COMPLETED", 41, 7);

        PubnubService.triggerNow();
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric the started service is only recorded, so the test builds the service
        // from that intent and runs its start command itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PubnubService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PubnubService.class, started).create().startCommand(0, 1);

        // The test waits until the store holds a message before reading the first one.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PubNubStore.getMessages().isEmpty();
            }
        });
        PubnubMessage message = PubNubStore.getMessages().get(0);
        assertEquals(PubnubMessage.SubType.TASK_COMPLETED, message.subType);
        assertEquals(41, message.taskId);
        assertTrue(message.isNew);

        // a second poll brings only what was published since
        server.publish(userId, "PROJECT_REVIEWED", 41, 7);
        PubNubStore.poll();
        assertEquals(2, PubNubStore.getMessages().size());
        // Nothing was published since the previous poll, so the count must stay at two; refetching
        // old messages would raise it.
        PubNubStore.poll();
        assertEquals(2, PubNubStore.getMessages().size());
    }

    @Test
    public void secondStartBeforeStopLeavesNoWakeLockHeld() {
        String email = "lock" + System.nanoTime() + "@mail.example";
        server.addUser(email, "secret", "Ann", false);
        Credentials.login(email, "secret");
        ServiceController<PubnubService> service = Robolectric.buildService(PubnubService.class).create().startCommand(0, 1);
        // The lock held after the first start is read from the static wakeLock field, so the
        // assertion concerns that first lock after a second start and destroy.
        PowerManager.WakeLock first = ReflectionHelpers.getStaticField(PubnubService.class, "wakeLock");
        service.startCommand(0, 2).destroy();
        assertFalse(first.isHeld());
    }

    @Test
    public void withoutCredentialsTheServiceStops() {
        // setUp only resets storage, so the stored login is removed explicitly here.
        Credentials.clearCredentials();
        PubnubService service = Robolectric.buildService(PubnubService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
