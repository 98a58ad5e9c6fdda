/*
 * Fetches the logged user's channel history from the last stored timetoken onward. It appends each
 * message that has a known type to the persisted list, then alerts the user and notifies the
 * listener. StringStore holds two pieces of shared state: the message list under one key, and the
 * last timetoken per user. poll blocks on the network, while getMessages and saveMessages only
 * touch storage.
 */
package garvevex.common.pubnub;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.common.api.user.MtUser;
import garvevex.common.storage.LoggedUserStore;
import garvevex.common.storage.StringStore;

/**
 * The task updates of the logged user. poll() reads the messages published on the user's update
 * channel since the last poll (a PubNub-style history call) and keeps them in StringStore.
 */
public class PubNubStore {
    /**
     * Both values are read on every poll, so a change takes effect on the next call.
     */
    public static String baseUrl = "https://ps.pndsn.com/";
    public static String subscribeKey = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    /**
     * Read only when the posted runnable runs on the main thread, so whichever listener is set at
     * that moment receives the list; null skips notification.
     */
    public static MessagesListener listener;

    public interface MessagesListener {
        void onMessagesChanged(ArrayList<PubnubMessage> messages);
    }

    /**
     * One message list is shared by all users, while timetokens are kept per user.
     */
    private static final String MESSAGES_KEY = "pubnub_messages";
    /**
     * The user id is appended, so user 42 uses "pubnub_timetoken_42".
     */
    private static final String TIMETOKEN_KEY = "pubnub_timetoken_";

    public static ArrayList<PubnubMessage> getMessages() {
        ArrayList<PubnubMessage> messages = StringStore.getTyped(MESSAGES_KEY, new TypeToken<ArrayList<PubnubMessage>>() {
        });
        // A missing entry becomes a new empty list, so callers can add to it directly.
        return messages == null ? new ArrayList<PubnubMessage>() : messages;
    }

    public static void saveMessages(ArrayList<PubnubMessage> messages) {
        StringStore.putObject(MESSAGES_KEY, messages);
    }

    /**
     * Blocking: runs on a background thread. New messages are marked new, the user is alerted
     * and the listener is told on the main thread.
     */
    public static void poll() {
        MtUser user = LoggedUserStore.getLoggedUser();
        // With no logged user nothing is fetched or saved.
        if (user == null) {
            return;
        }
        String timetokenKey = TIMETOKEN_KEY + user.userId;
        // Null on the first poll, in which case the start parameter is left out of the URL.
        String start = StringStore.get(timetokenKey);
        String url = baseUrl + "v2/history/sub-key/" + subscribeKey + "/channel/user_" + user.userId
                + "?reverse=true&include_token=true" + (start == null ? "" : "&start=" + start);
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // A failed status leaves the stored timetoken unchanged, so the next poll asks for the
            // same range.
            if (!response.isSuccessful()) {
                LogUtil.logError("PubNubStore", "poll failed: " + response.code());
                return;
            }
            // The reply is an array whose first element is the list of items; each item carries a
            // message and its timetoken.
            JsonArray reply = new JsonParser().parse(response.body().string()).getAsJsonArray();
            final ArrayList<PubnubMessage> messages = getMessages();
            int added = 0;
            for (JsonElement item : reply.get(0).getAsJsonArray()) {
                PubnubMessage message = AppProvider.getGson().fromJson(
                        item.getAsJsonObject().get("message"), PubnubMessage.class);
                // Messages with no type, or with a type Gson cannot map to SubType, are not kept.
                if (message != null && message.subType != null) {
                    message.isNew = true;
                    messages.add(message);
                    added++;
                }
                // Saved after every item, whether it was kept or not, so the stored value ends as
                // the last item's timetoken and becomes the next start.
                StringStore.putString(timetokenKey, item.getAsJsonObject().get("timetoken").getAsString());
            }
            // Storage, the ringtone and the listener are touched only when at least one message
            // was kept.
            if (added > 0) {
                saveMessages(messages);
                PubnubService.playDefaultRingtone();
                // Posted to the main looper because poll runs on a background thread; the listener
                // gets the same list object that was saved.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onMessagesChanged(messages);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Network and parse failures are logged and swallowed, so the caller sees no error.
            LogUtil.logException(e);
        }
    }
}
