// Stands in for the app's backend: a reply (status, headers, body).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply. Handlers return it, or throw it to stop anywhere (it is an exception with no stack
 * trace). The client's two error shapes are {@link #error} and {@link #oauth}.
 */
public final class Reply extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public static final String JSON = "application/json; charset=UTF-8";

    public final int status;
    public final String contentType;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Object json;
    private final byte[] bytes;

    private Reply(int status, String contentType, Object json, byte[] bytes) {
        super("HTTP " + status, null, false, false);
        this.status = status;
        this.contentType = contentType;
        this.json = json;
        this.bytes = bytes;
    }

    /** {@code body} serialized to JSON. */
    public static Reply json(int status, Object body) {
        return new Reply(status, JSON, body, null);
    }

    /** The app's own error: {"status": status, "message": message}, with the same HTTP status. */
    public static Reply error(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("status", status);
        body.put("message", message);
        return json(status, body);
    }

    /** The OAuth error: {"error": error, "error_description": description}; status 400 or 401. */
    public static Reply oauth(int status, String error, String description) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error", error);
        body.put("error_description", description);
        Reply reply = json(status, body);
        if (status == 401) {
            reply.header("WWW-Authenticate", "Bearer realm=\"Service\", error=\"" + error + "\"");
        }
        return reply;
    }

    /** Raw bytes (files, pages). */
    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, null, body);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    byte[] body() {
        if (bytes != null) {
            return bytes;
        }
        return StandInServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
    }
}
