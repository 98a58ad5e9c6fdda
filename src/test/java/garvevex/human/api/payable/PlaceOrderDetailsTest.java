/*
 * Places orders through PlaceOrderDetails against the local server and reads back the task each
 * one created. The checks cover the task's translation type and its source files. setUp registers
 * a user, gives it a credit transaction of 10 and logs it in. place fills an en to zh order with
 * industry 1 and a count of two words. On success, it asks the secure service for the details of
 * the first task returned, and the result slot takes either that task or an error. The files case
 * uploads a file first and waits for the upload before ordering with its link.
 */
package garvevex.human.api.payable;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import garvevex.common.api.MtCallback;
import garvevex.common.api.auth.Credentials;
import garvevex.common.api.error.MtException;
import garvevex.human.api.MtSecureClient;
import garvevex.human.api.MtSecureService;
import garvevex.human.api.order.OrderResponse;
import garvevex.human.api.order.UploadableFile;
import garvevex.human.api.response.specialreponseobjects.TaskDetail;
import garvevex.human.listeners.PlaceOrderCallback;
import garvevex.launcher.Host;

/** An order goes to the server as a text order (type 2) or, with uploaded files, as a files order (type 3). */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderDetailsTest {

    @Before
    public void setUp() throws Exception {
        Host.server();
        Host.freshStorage();
        String email = "p" + System.nanoTime() + "@mail.example";
        int user = Host.server().addUser(email, "secret", "Ann", false);
        // Gives the new user a non-debit transaction of 10 before any order is placed.
        Host.server().orders.addTransaction(user, 10, false, "Gift", 0);
        Credentials.login(email, "secret");
    }

    /** Places the order and gives the task the server made of it. */
    static TaskDetail place(String text, HashMap<String, String> files) throws Exception {
        PlaceOrderDetails details = new PlaceOrderDetails();
        details.sourceLangCode = "en";
        details.targetLangCode = "zh";
        details.industryId = 1;
        details.wordCount = 2;
        details.text = text;
        details.fileMap = files;
        // One slot for the task or an error from either step; the cast at the end throws
        // ClassCastException when an error was stored, failing the test there.
        AtomicReference<Object> result = new AtomicReference<Object>();
        details.placeOrder(new PlaceOrderCallback() {
            public void onOrderPlaced(OrderResponse response) {
                ((MtSecureService) MtSecureClient.getInstance().getService()).getTaskDetails(response.taskIdResponses.get(0).task_id,
                        new MtCallback<TaskDetail>() {
                            public void onSuccess(TaskDetail task) {
                                result.set(task);
                            }

                            public void onFailure(MtException error, boolean connectionError) {
                                result.set(error);
                            }
                        });
            }

            public void onError(MtException e) {
                result.set(e);
            }
        });
        // Either callback path fills the slot, so this wait ends on success and on failure alike.
        Host.waitFor(() -> result.get() != null);
        return (TaskDetail) result.get();
    }

    @Test
    public void textOrderIsType2AndUploadedFilesMakeType3() throws Exception {
        TaskDetail text = place("hello world", new HashMap<String, String>());
        assertEquals(2, text.translationType);
        // Even a plain text order is expected to report exactly one source file.
        assertEquals(1, text.files.sourceFiles.size());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "letter.txt");
        Files.write(file.toPath(), "good day".getBytes("UTF-8"));
        UploadableFile upload = new UploadableFile(file.getPath(), "text/plain");
        upload.startUpload();
        // The test reads upload.fileUploadResponse only after the upload state has reached 3.
        Host.waitFor(() -> upload.getState() == 3);
        HashMap<String, String> files = new HashMap<String, String>();
        // The upload link serves as both key and value of the file map.
        files.put(upload.fileUploadResponse.link, upload.fileUploadResponse.link);
        // Empty text with one file is expected to produce type 3, with the uploaded name as the
        // only source file.
        TaskDetail withFile = place("", files);
        assertEquals(3, withFile.translationType);
        assertEquals("letter.txt", withFile.files.sourceFiles.get(0).name);
        assertEquals(1, withFile.files.sourceFiles.size());
    }
}
