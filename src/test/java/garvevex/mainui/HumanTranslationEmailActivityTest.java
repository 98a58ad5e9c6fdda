package garvevex.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.marstranslation.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import garvevex.launcher.Host;

/** The contact form checks e-mail and description, then posts and shows the e-mail-sent dialog. */
@RunWith(RobolectricTestRunner.class)
public class HumanTranslationEmailActivityTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    @Test
    public void checksThenSends() throws Exception {
        HumanTranslationEmailActivity form = Host.open(HumanTranslationEmailActivity.class);
        // before records how many messages the server already holds, so messages.get(before) is
        // the first one this test posted. The count staying at before shows the rejected sends
        // posted nothing.
        List<Map<String, String>> messages = Host.server().web.messages;
        int before = messages.size();
        fill(form, R.id.ed_name, "Ann");
        fill(form, R.id.ed_email, "ann@mail");
        send(form);
        assertEquals(form.getString(R.string.required_email), ShadowToast.getTextOfLatestToast());
        fill(form, R.id.ed_email, "ann@mail.example");
        send(form);
        assertEquals(form.getString(R.string.required_desc), ShadowToast.getTextOfLatestToast());
        assertEquals(before, messages.size());

        fill(form, R.id.ed_description, "A contract, 3 pages, into German");
        send(form);
        // The progress dialog is the latest dialog while the post is running, so waiting until the
        // latest dialog is of another kind catches the sent dialog.
        Host.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        assertEquals(form.getString(R.string.email_sent_desc), ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        // number is empty because the form's number field is never filled in this test.
        assertEquals("{name=Ann, email=ann@mail.example, number=, description=A contract, 3 pages, into German}", messages.get(before).toString());
    }

    private static void fill(HumanTranslationEmailActivity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private static void send(HumanTranslationEmailActivity form) {
        // Sleeping first keeps each send more than a second apart from the last one on the Android
        // clock that the activity reads.
        android.os.SystemClock.sleep(1100);
        form.findViewById(R.id.bt_send_email).performClick();
    }
}
