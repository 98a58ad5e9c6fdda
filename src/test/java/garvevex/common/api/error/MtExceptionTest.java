/*
 * Checks how failed calls are turned into typed errors. A register call for an email the local
 * server already holds must arrive as an MtServerError with the server's 409 status. A rejected
 * password login must arrive as an OAuthError carrying the server's description. A network error
 * must map to NETWORK, and fetching the logged user with no stored credentials must map to OAUTH.
 * Callbacks write into the shared one-slot failure array, and waitForFailure polls that slot until
 * a callback has filled it.
 */
package garvevex.common.api.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Callable;

import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.MtCallback;
import garvevex.common.api.MtRegisterClient;
import garvevex.common.api.auth.Credentials;
import garvevex.common.api.auth.MtAuthClient;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.human.api.response.specialreponseobjects.RegisterResponse;
import garvevex.launcher.Host;
import retrofit.RetrofitError;

/** How failures of the app's own server reach the screens. */
@RunWith(RobolectricTestRunner.class)
public class MtExceptionTest {
    /**
     * One-element array so the anonymous callbacks can store the error they receive; each test
     * gets a new instance, so the slot starts null.
     */
    private final MtException[] failure = new MtException[1];

    @Before
    public void setUp() {
        Host.server();
        // Storage is reset and stored credentials are removed so every test starts signed out,
        // which the "Need Login" check depends on.
        Host.freshStorage();
        Credentials.clearCredentials();
    }

    @Test
    public void serverErrorBodyBecomesMtServerError() throws Exception {
        String email = "dup" + System.nanoTime() + "@mail.example";
        // The user is added first so that registering the same email is refused; the nanoTime
        // suffix keeps the email distinct from other tests' users.
        Host.server().addUser(email, "pw12", "Ann", false);
        MtRegisterClient.getInstance().getService().register("Ann", "Lee", "pw12", email, "555123", "", "client",
                new MtCallback<RegisterResponse>() {
                    @Override
                    public void onSuccess(RegisterResponse object) {
                    }

                    @Override
                    public void onFailure(MtException error, boolean connectionError) {
                        failure[0] = error;
                    }
                });
        // The register callback comes back asynchronously, so the test waits until onFailure has
        // stored an error before asserting.
        waitForFailure();
        assertTrue(failure[0] instanceof MtServerError);
        assertEquals(409, ((MtServerError) failure[0]).status);
        assertEquals(MtException.ErrorType.MTSERVER, MtException.toErrorType(failure[0]));
    }

    @Test
    public void oauthErrorBodyCarriesItsDescription() {
        try {
            // This login call is synchronous and throws RetrofitError when refused, so the error
            // is converted directly with fromRetrofitError and nothing needs to be awaited.
            MtAuthClient.getInstance().getService().login("password", GenericMtApiClient.clientId,
                    GenericMtApiClient.clientSecret, "nobody@mail.example", "wrong");
        } catch (RetrofitError e) {
            failure[0] = MtException.fromRetrofitError(e);
        }
        assertTrue(failure[0] instanceof OAuthError);
        assertEquals("Invalid username and password combination", failure[0].getMessage());
    }

    @Test
    public void networkFailureAndMissingLoginAreTold() throws Exception {
        // The network error is built directly, so no request is actually made to this address.
        MtException network = MtException.fromRetrofitError(
                RetrofitError.networkError("http://127.0.0.1:9/", new IOException("refused")));
        assertEquals(MtException.ErrorType.NETWORK, MtException.toErrorType(network));

        // a secure call without stored credentials is not sent
        LoggedUserStore.fetchLoggedUser(new UserCallback() {
            @Override
            public void onSuccess(MtUser user, boolean fromCache) {
            }

            @Override
            public void onError(MtException e) {
                failure[0] = e;
            }
        });
        waitForFailure();
        assertEquals(MtException.ErrorType.OAUTH, MtException.toErrorType(failure[0]));
        assertEquals("Need Login", failure[0].getMessage());
    }

    private void waitForFailure() throws Exception {
        // The condition is re-evaluated by Host.waitFor and becomes true once either callback has
        // written into failure.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failure[0] != null;
            }
        });
    }
}
