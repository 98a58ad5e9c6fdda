package garvevex.human.mtclientui;

import java.util.function.Consumer;

import garvevex.common.api.MtCallback;
import garvevex.common.api.auth.Credentials;
import garvevex.common.api.error.MtException;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.human.api.MtSecureClient;
import garvevex.human.api.MtSecureService;
import garvevex.human.api.order.OrderResponse;
import garvevex.human.api.response.specialreponseobjects.ClaimResponse;
import garvevex.human.api.response.specialreponseobjects.CompleteTaskResponse;
import garvevex.human.store.StoreManager;
import garvevex.launcher.Host;
import standin.StandInServer;

/** A new customer (with credit) and translator (English to French) of the stand-in, acting through the app's client. */
public final class TaskFixture {
    public final String customer = "c" + System.nanoTime() + "@mail.example";
    public final String translator = "t" + System.nanoTime() + "@mail.example";
    public final int customerId;
    public final int translatorId;

    public TaskFixture() {
        StandInServer server = Host.server();
        customerId = server.addUser(customer, "secret", "Cat", false);
        translatorId = server.addUser(translator, "secret", "Tom", true);
        server.addLanguagePair(translatorId, 1, "en", "English", 4, "fr", "French");
        server.orders.addTransaction(customerId, 50, false, "Top up", 0);
    }

    /** Signs in as a log-in leaves the app: stores emptied, new credentials, the user fetched. */
    public static void signIn(String email) throws Exception {
        StoreManager.clearStores(true);
        LoggedUserStore.clearLoggedUser();
        Credentials.login(email, "secret");
        LoggedUserStore.fetchLoggedUser(new UserCallback() {
            public void onError(MtException e) {
            }

            public void onSuccess(MtUser user, boolean cached) {
            }
        });
        Host.waitFor(() -> LoggedUserStore.getLoggedUser() != null);
    }

    /** Waits for the reply of a call of the app's secure client; fails on an error reply. */
    public static <T> T call(Consumer<MtCallback<T>> request) throws Exception {
        Object[] reply = new Object[1];
        request.accept(new MtCallback<T>() {
            public void onSuccess(T result) {
                reply[0] = result == null ? "" : result;
            }

            public void onFailure(MtException error, boolean connectionError) {
                reply[0] = error;
            }
        });
        Host.waitFor(() -> reply[0] != null);
        if (reply[0] instanceof MtException) {
            throw (MtException) reply[0];
        }
        return (T) reply[0];
    }

    static MtSecureService service() {
        return MtSecureClient.getInstance().getService();
    }

    /** The customer's text order from English to French; returns its task id. */
    public int order(String text) throws Exception {
        signIn(customer);
        return TaskFixture.<OrderResponse>call(c -> service().placeOrder("en", "fr", 1, 0, text, null, 2, c)).taskIdResponses.get(0).task_id;
    }

    /** The translator claims the task and, with a text, completes it. */
    public void take(int taskId, String translation) throws Exception {
        signIn(translator);
        TaskFixture.<ClaimResponse>call(c -> service().claimNow(taskId, c));
        if (translation != null) {
            TaskFixture.<CompleteTaskResponse>call(c -> service().completeTask(taskId, translation, c));
        }
    }
}
