/*
 * Taps each link on the login form and, through page, opens the WebViewActivity that each tap
 * asked for. It takes the URL that activity's WebView last loaded and reads it with URL.openStream
 * to check the page heading. The policy text's two links open terms of use and privacy, and the
 * forgot-password link is tapped after the form has been switched. Last, a user is logged in and
 * the transactions address from thirdPartyLoginUrl serves a page naming that user and the path.
 */
package garvevex.mainui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.auth.Credentials;
import garvevex.human.mtclientui.LoginActivity;
import garvevex.launcher.Host;

/** The login form's links and the signed-in link open the stand-in's pages in the web view. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @Test
    public void linksLoadPages() throws Exception {
        LoginActivity login = Host.open(LoginActivity.class);
        login.findViewById(R.id.tv_register_translator).performClick();
        assertTrue(page(login).contains("<h1>Translator sign-up</h1>"));
        TextView policy = login.findViewById(R.id.tv_policy);
        // The links come in text order: index 0 opens terms of use and index 1 opens privacy, as
        // the headings checked below show.
        ClickableSpan[] links = ((Spannable) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        links[0].onClick(policy);
        assertTrue(page(login).contains("<h1>Terms of use</h1>"));
        links[1].onClick(policy);
        assertTrue(page(login).contains("<h1>Privacy</h1>"));
        TextView switchText = login.findViewById(R.id.switch_one);
        ((Spannable) switchText.getText()).getSpans(0, switchText.length(), ClickableSpan.class)[0].onClick(switchText);
        login.findViewById(R.id.tv_forgot).performClick();
        assertTrue(page(login).contains("<h1>Reset password</h1>"));

        String email = "web" + System.nanoTime() + "@mail.example";
        Host.server().addUser(email, "secret", "Ann", true);
        Credentials.login(email, "secret");
        // openUrl is called directly with the login screen as the starting activity, so page reads
        // the intent it started.
        WebViewActivity.openUrl(login, GenericMtApiClient.thirdPartyLoginUrl(GenericMtApiClient.transactionsPath));
        assertTrue(page(login).contains("Signed in as Ann.<p>Page: /translator/transactions"));
    }

    /** Starts the web view the activity asked for and reads the page its URL serves. */
    private static String page(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        WebViewActivity web = Host.open(WebViewActivity.class, intent);
        // The page is fetched separately because Robolectric's WebView only records the URL it was
        // asked to load and renders nothing.
        String url = shadowOf(((WebViewWrapper) web.findViewById(R.id.webview)).getWebView()).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole stream as one token. An empty page
            // would throw NoSuchElementException instead.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
