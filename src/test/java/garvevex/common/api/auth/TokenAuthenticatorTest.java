/*
 * Checks the recovery steps when a secure call's token has expired: first a refresh, then a new
 * login with the stored password, and finally the end of the session.
 */
package garvevex.common.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import garvevex.common.api.error.MtException;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.launcher.Host;
import standin.StandInServer;

/** A secure call answered 401 refreshes the token, or logs in again with the stored password. */
@RunWith(RobolectricTestRunner.class)
public class TokenAuthenticatorTest {
    private StandInServer server;
    private final Object[] result = new Object[1];

    @Before
    public void setUp() {
        server = Host.server();
        Host.freshStorage();
    }

    @After
    public void tearDown() {
        // Restores the server's usual token lifetime for later tests.
        server.accounts.expiresIn = 3600;
    }

    @Test
    public void expiredTokenIsRefreshedThenPasswordIsUsed() throws Exception {
        String email = "tok" + System.nanoTime() + "@mail.example";
        int id = server.addUser(email, "secret", "Ann", false);
        // Tokens issued from here on live for one second.
        server.accounts.expiresIn = 1;
        Credentials.login(email, "secret");
        String first = Credentials.loadCredentials().accessToken;
        // Waits past that second so the next call meets an expired token.
        Thread.sleep(1500);

        assertEquals(id, fetchUser().userId);
        Credentials refreshed = Credentials.loadCredentials();
        // The fetch got the user and a new access token was stored, so a refresh took place.
        assertNotEquals(first, refreshed.accessToken);

        // a refresh token the server refuses falls back to the stored username and password
        Thread.sleep(1500);
        refreshed.refreshToken = "spent";
        Credentials.saveCredentials(refreshed);
        // Clears the stored user, so the fetch has to ask the server again.
        LoggedUserStore.clearLoggedUser();
        assertEquals(id, fetchUser().userId);

        // a password the server refuses ends the session
        Thread.sleep(1500);
        Credentials stale = Credentials.loadCredentials();
        // With no refresh token and a wrong password, there is no way left to renew the token.
        stale.refreshToken = null;
        stale.password = "changed";
        Credentials.saveCredentials(stale);
        LoggedUserStore.clearLoggedUser();
        // Reset so waitFor sees only this fetch's outcome.
        result[0] = null;
        fetch();
        // The refused login is reported as an OAUTH error.
        assertEquals(MtException.ErrorType.OAUTH, MtException.toErrorType((MtException) result[0]));
        // Ending the session removes the stored credentials.
        assertNull(Credentials.loadCredentials());
    }

    private MtUser fetchUser() throws Exception {
        result[0] = null;
        fetch();
        // An error here fails the test through the cast.
        return (MtUser) result[0];
    }

    private void fetch() throws Exception {
        LoggedUserStore.fetchLoggedUser(new UserCallback() {
            @Override
            public void onSuccess(MtUser user, boolean fromCache) {
                result[0] = user;
            }

            @Override
            public void onError(MtException e) {
                result[0] = e;
            }
        });
        // Polls until either callback has stored a result.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
    }
}
