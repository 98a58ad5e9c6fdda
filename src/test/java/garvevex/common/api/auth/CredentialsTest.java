/*
 * Checks that login keeps a token per user. An unexpired token of the same user is reused without
 * the password being checked, another user logs in afresh, and an expired token sends the login to
 * the server.
 */
package garvevex.common.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import garvevex.common.api.error.MtException;
import garvevex.launcher.Host;
import standin.StandInServer;

/** Login reuses an unexpired token of the same user without asking the server. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {
    /**
     * Holds the callback's outcome for login(); null means still waiting.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @Test
    public void tokenReusedOnlyForSameUserWhileUnexpired() throws Exception {
        StandInServer server = Host.server();
        // nanoTime keeps these addresses distinct from those of earlier runs.
        String ann = "ann" + System.nanoTime() + "@mail.example";
        String bob = "bob" + System.nanoTime() + "@mail.example";
        server.addUser(ann, "secret", "Ann", false);
        server.addUser(bob, "secret", "Bob", false);
        Credentials.login(ann, "secret");
        String token = Credentials.loadCredentials().accessToken;
        // The stored credentials' text form leaves out the password.
        assertFalse(Credentials.loadCredentials().toString().contains("secret"));

        // The wrong password still succeeds because the stored token is reused.
        assertEquals("ok", login(ann, "not checked"));
        assertEquals(token, Credentials.loadCredentials().accessToken);

        assertEquals("ok", login(bob, "secret"));
        assertEquals(bob, Credentials.loadCredentials().username);
        // A different user gets a real login and a new token.
        assertNotEquals(token, Credentials.loadCredentials().accessToken);

        Credentials expired = Credentials.loadCredentials();
        // Backdated one second past expiresIn seconds, e.g. 3601 s ago for 3600, so the token has
        // expired.
        expired.tokenTime = new Date(System.currentTimeMillis() - 1000L * expired.expiresIn - 1000);
        Credentials.saveCredentials(expired);
        // Now the server checks the password and refuses it.
        assertTrue(login(bob, "wrong") instanceof MtException);
    }

    private Object login(String username, String password) throws Exception {
        result[0] = null;
        Credentials.loginAsync(username, password, new LoginCallback() {
            public void onLoggedIn() {
            }

            public void onSuccess(Void v) {
                result[0] = "ok";
            }

            public void onError(MtException e) {
                result[0] = e;
            }
        });
        // Polls until one of the callbacks has set the result.
        Host.waitFor(() -> result[0] != null);
        return result[0];
    }
}
