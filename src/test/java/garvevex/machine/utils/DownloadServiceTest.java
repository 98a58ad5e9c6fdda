/*
 * Starts DownloadService the way the system would, with a URL, a target path and a ResultReceiver,
 * and records every code the receiver gets. Each download is finished once code 18 arrives; the
 * page run also compares the saved file with the served body.
 */
package garvevex.machine.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import garvevex.launcher.Host;

/** The download service, started as the system starts it, saves the URL's body and reports to the receiver. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Before
    public void setUp() {
        Host.server();
        Host.freshStorage();
    }

    /** The result codes (and progress) the service sent for that URL. */
    private static List<String> download(String url, File path) throws Exception {
        List<String> results = new ArrayList<>();
        // A null handler makes onReceiveResult run on the thread that sends, so results fill from
        // the service's thread.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                // Entries with a bundle become "code progress" and entries without one become the
                // bare code, so "8344 100" is code 8344 carrying progress 100.
                results.add(code + (data == null ? "" : " " + data.getInt("progress")));
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("url", url).putExtra("path", path.getPath()).putExtra("receiver", receiver);
        // IntentService hands the intent to its own worker, so the call returns before the
        // download is over.
        Robolectric.buildIntentService(DownloadService.class, intent).create().startCommand(0, 1);
        // Both runs below end with 18, so this waits for either outcome.
        Host.waitFor(() -> results.contains("18"));
        return results;
    }

    @Test
    public void savesThePageOrReportsTheFailure() throws Exception {
        File path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "privacy.html");
        String url = Host.server().url() + "page/privacy";
        assertEquals("[8344 100, 18]", download(url, path).toString());
        // The expected bytes come from fetching the same URL a second time.
        try (InputStream page = new URL(url).openStream()) {
            assertArrayEquals(page.readAllBytes(), Files.readAllBytes(path.toPath()));
        }

        // A missing page reports 12 and then 18, with no progress report in between.
        assertEquals("[12, 18]", download(Host.server().url() + "page/missing", path).toString());
    }
}
