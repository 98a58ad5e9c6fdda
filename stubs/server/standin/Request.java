// Stands in for the app's backend: a parsed request (query, form fields, uploaded files).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One request, fully read. Bodies understood: multipart/form-data as the app's HTTP client sends
 * it (text parts, JSON-number parts, file parts), application/x-www-form-urlencoded, and none.
 */
public final class Request {

    /** An uploaded file part. */
    public static final class FilePart {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    /** Path with duplicate slashes collapsed and no trailing slash ("//api/x/" is "/api/x"). */
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<String, String>();
    /** Text parts of a multipart body, or fields of a url-encoded body. */
    public final Map<String, String> fields = new LinkedHashMap<String, String>();
    public final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();
    /** The raw body, as sent. */
    public final byte[] body;
    final Map<String, String> pathParams = new HashMap<String, String>();
    private final HttpExchange exchange;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        // The raw target, since java.net.URI reads "//api/x" as host "api" and path "/x".
        String target = exchange.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int q = target.indexOf('?');
        try {
            path = normalizePath(URI.create("http://host" + normalizePath(q < 0 ? target : target.substring(0, q))).getPath());
        } catch (IllegalArgumentException e) {
            throw Reply.error(400, "Malformed path");
        }
        parseUrlEncoded(q < 0 ? null : target.substring(q + 1), query);
        body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (body.length == 0) {
            return;
        }
        if (lower.startsWith("multipart/")) {
            String boundary = headerParams(type).get("boundary");
            if (boundary == null) {
                throw Reply.error(400, "Multipart body without boundary");
            }
            parseMultipart(body, boundary);
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        }
    }

    /** A request header, or null. */
    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A "{name}" segment of the route's pattern. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /** A body field, else a query parameter, else null. */
    public String param(String name) {
        String value = fields.get(name);
        return value != null ? value : query.get(name);
    }

    /** Like {@link #param}, but a missing or blank value is refused with 400. */
    public String require(String name) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            throw Reply.error(400, "Missing field: " + name);
        }
        return value;
    }

    /** A required whole number; "12" and JSON-number forms such as "12.0" are accepted. */
    public long requireLong(String name) {
        String value = require(name).trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            double d = requireDouble(name);
            if (d != Math.rint(d)) {
                throw Reply.error(400, "Not a whole number: " + name);
            }
            return (long) d;
        }
    }

    public int requireInt(String name) {
        return (int) requireLong(name);
    }

    public double requireDouble(String name) {
        try {
            return Double.parseDouble(require(name).trim());
        } catch (NumberFormatException e) {
            throw Reply.error(400, "Not a number: " + name);
        }
    }

    /** An optional whole number: {@code fallback} when absent or blank. */
    public int intParam(String name, int fallback) {
        String value = param(name);
        return value == null || value.trim().isEmpty() ? fallback : requireInt(name);
    }

    // ---- parsing ----

    static String normalizePath(String path) {
        String p = ("/" + (path == null ? "" : path)).replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key;
            String value;
            try {
                key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            } catch (IllegalArgumentException e) {
                throw Reply.error(400, "Malformed url-encoded text");
            }
            if (!into.containsKey(key)) {
                into.put(key, value);
            }
        }
    }

    /** Parameters of a header value such as {@code form-data; name="a"; filename="b.txt"}. */
    static Map<String, String> headerParams(String value) {
        Map<String, String> params = new HashMap<String, String>();
        int i = value.indexOf(';');
        while (i >= 0 && i < value.length()) {
            int eq = value.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String key = value.substring(i + 1, eq).trim().toLowerCase(Locale.ROOT);
            int j = eq + 1;
            StringBuilder v = new StringBuilder();
            if (j < value.length() && value.charAt(j) == '"') {
                for (j++; j < value.length() && value.charAt(j) != '"'; j++) {
                    if (value.charAt(j) == '\\' && j + 1 < value.length()) {
                        j++;
                    }
                    v.append(value.charAt(j));
                }
                j = value.indexOf(';', j);
            } else {
                int end = value.indexOf(';', j);
                v.append(value.substring(j, end < 0 ? value.length() : end).trim());
                j = end;
            }
            params.put(key, v.toString());
            i = j;
        }
        return params;
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw Reply.error(400, "Malformed multipart body");
        }
        pos += delimiter.length;
        while (true) {
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return; // closing delimiter
            }
            int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart - 2);
            int end = headersEnd < 0 ? -1 : indexOf(body, nextDelimiter, headersEnd + 4);
            if (headersStart < 2 || headersEnd < 0 || end < 0) {
                throw Reply.error(400, "Malformed multipart body");
            }
            String name = null;
            String filename = null;
            String type = null;
            String headers = new String(body, headersStart, Math.max(0, headersEnd - headersStart), StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    Map<String, String> params = headerParams(value);
                    name = params.get("name");
                    filename = params.get("filename");
                } else if (key.equals("content-type")) {
                    type = value;
                }
            }
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            if (name != null) {
                if (filename != null) {
                    files.put(name, new FilePart(filename, type == null ? "application/octet-stream" : type, content));
                } else if (!fields.containsKey(name)) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + nextDelimiter.length;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
