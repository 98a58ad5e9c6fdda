/*
 * Sends an English-to-French request through TranslateApi and records what its listener gets: the
 * translated text, null, or the exception. The tests overwrite BingAuth's static key array and
 * account index, so setUp and tearDown put both back.
 */
package garvevex.machine.api.bing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garvevex.launcher.Host;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.bing.language.LanguageWrapper;

/** A refused key moves to the next account and retries; a suppressed request delivers nothing. */
@RunWith(RobolectricTestRunner.class)
public class TranslateApiTest {
    /**
     * Saved before any test changes BingAuth.keys, so tearDown can restore it and the tests can
     * reuse a real key such as keys[1].
     */
    private final String[] keys = BingAuth.keys;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
        BingAuth.account = 0;
    }

    @After
    public void tearDown() {
        BingAuth.keys = keys;
        BingAuth.account = 0;
    }

    /**
     * Each call builds its own TranslateApi and returns it, so a test can act on that one request,
     * as setSuppressed does; all requests add to the same results list.
     */
    private TranslateApi translate(String text) {
        TranslateApi api = new TranslateApi();
        api.translate(new BingLanguageWrapper(new BingLanguage("en", "English"), text),
                new BingLanguageWrapper(new BingLanguage("fr", "French"), ""), new NetworkRequestListener<LanguageWrapper>() {
                    @Override
                    public void onSuccess(LanguageWrapper result) {
                        results.add(result == null ? null : result.getTargetLang().getContent());
                    }

                    @Override
                    public void onError(Exception e) {
                        results.add(e);
                    }
                });
        return api;
    }

    @Test
    public void unauthorizedSwitchesAccountAndRetriesUntilNoneLeft() throws Exception {
        // Key 0 is refused, so the request has to move to account 1 and succeed there; this needs
        // the saved array to hold at least two keys.
        BingAuth.keys = new String[]{"wrong", keys[1]};
        translate("thank you");
        Host.waitFor(() -> results.size() == 1);
        assertEquals("merci", results.get(0));
        assertEquals(1, BingAuth.account);

        BingAuth.keys = new String[]{"wrong", "also wrong"};
        BingAuth.account = 0;
        translate("cat");
        Host.waitFor(() -> results.size() == 2);
        // With every key refused, the listener still gets onSuccess, but with null, and the failed
        // request adds nothing to history.
        assertNull(results.get(1));
        assertEquals(1, PrefMachine.historyList.getValue().size());
    }

    @Test
    public void suppressedRequestDeliversNothing() throws Exception {
        translate("cat").setSuppressed(true);
        translate("dog");
        Host.waitFor(() -> results.size() == 1);
        // The pause and the idled second give the suppressed request time to deliver if it were
        // going to; the counts show it never did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, results.size());
        assertEquals("chien", results.get(0));
        assertEquals("dog", PrefMachine.historyList.getValue().getFirst().getSourceLang().getContent());
        assertEquals(1, PrefMachine.historyList.getValue().size());
    }
}
