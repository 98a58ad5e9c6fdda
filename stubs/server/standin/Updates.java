// Stands in for the app's backend: the update channel (message history the app polls).
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Update channel, a REST message history in the publish/subscribe service style:
 * GET /v2/history/sub-key/{subKey}/channel/user_{userId}?start=&lt;timetoken&gt;&amp;reverse=true&amp;include_token=true
 * replies [[{"message": {...}, "timetoken": t}, ...], firstTimetoken, lastTimetoken], oldest first,
 * with the messages after {@code start}. A message is {"type", "task_id", "project_id"}.
 */
public final class Updates {

    public static final String SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    public static final List<String> TYPES = Arrays.asList("TASK_COMPLETED", "TASK_TRANSLATING",
            "PROJECT_REVIEWED", "TASK_WAITING_REVIEW", "NEW_AVAILABLE_PROJECT");

    private static final class Entry {
        final Map<String, Object> message;
        final long timetoken;

        Entry(Map<String, Object> message, long timetoken) {
            this.message = message;
            this.timetoken = timetoken;
        }
    }

    private final Map<Integer, List<Entry>> channels = new HashMap<Integer, List<Entry>>();
    private long lastTimetoken;

    Updates(StandInServer server) {
        server.route("GET", "/v2/history/sub-key/{subKey}/channel/{channel}", this::history);
    }

    /**
     * Appends a message to channel user_{userId}; returns its timetoken (100 ns units since the
     * epoch, strictly increasing).
     */
    public synchronized long publish(int userId, String type, int taskId, int projectId) {
        if (!TYPES.contains(type)) {
            throw new IllegalArgumentException("Unknown message type: " + type);
        }
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("type", type);
        message.put("task_id", taskId);
        message.put("project_id", projectId);
        lastTimetoken = Math.max(System.currentTimeMillis() * 10000L, lastTimetoken + 1);
        List<Entry> channel = channels.get(userId);
        if (channel == null) {
            channel = new ArrayList<Entry>();
            channels.put(userId, channel);
        }
        channel.add(new Entry(message, lastTimetoken));
        return lastTimetoken;
    }

    /**
     * Only start and the path are read; reverse, include_token and count are ignored. Every
     * message after start therefore comes back in one reply, oldest first and wrapped with its
     * timetoken. The real history service returns at most 100 messages per call and sends bare
     * messages unless include_token=true is given.
     */
    private Object history(Request request) {
        if (!SUBSCRIBE_KEY.equals(request.pathParam("subKey"))) {
            return serviceError(403, "Invalid Subscribe Key");
        }
        long start = 0;
        String startText = request.param("start");
        if (startText != null && !startText.isEmpty()) {
            try {
                start = Long.parseLong(startText);
            } catch (NumberFormatException e) {
                return serviceError(400, "Invalid Arguments");
            }
        }
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        long first = 0;
        long last = 0;
        String channel = request.pathParam("channel");
        synchronized (this) {
            List<Entry> entries = channel.matches("user_\\d{1,9}")
                    ? channels.get(Integer.parseInt(channel.substring(5))) : null;
            for (Entry entry : entries == null ? new ArrayList<Entry>() : entries) {
                if (entry.timetoken > start) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("message", entry.message);
                    item.put("timetoken", entry.timetoken);
                    messages.add(item);
                    first = first == 0 ? entry.timetoken : first;
                    last = entry.timetoken;
                }
            }
        }
        return Arrays.asList(messages, first, last);
    }

    private static Reply serviceError(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("status", status);
        body.put("message", message);
        body.put("error", true);
        return Reply.json(status, body);
    }
}
