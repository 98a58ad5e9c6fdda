// Stands in for the app's own web site (pages opened in the app's web view) and its contact form.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Site area. Pages: GET / (about), /page/terms-of-use, /page/privacy, /resetting/request,
 * /login (translator sign-up), /third/party/login?access_token=&amp;redirect= (the token's user).
 * Contact form: POST /api/nonsecure/contacts with name, email, number, description.
 */
public final class Web {

    /** Contact messages received, each with the four fields. */
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final StandInServer server;

    Web(StandInServer server) {
        this.server = server;
        page(server, "/", "About", "Translation by machine and by people.");
        page(server, "/page/terms-of-use", "Terms of use", "Use the service lawfully; orders are paid in credits.");
        page(server, "/page/privacy", "Privacy", "Your texts are only shared with the translator of your order.");
        page(server, "/resetting/request", "Reset password", "Enter the e-mail of your account to get a reset link.");
        page(server, "/login", "Translator sign-up", "Sign up to translate for the service.");
        server.route("GET", "/third/party/login", this::thirdPartyLogin);
        server.route("POST", "/api/nonsecure/contacts", this::contact);
    }

    private static void page(StandInServer server, String path, String title, String body) {
        server.route("GET", path, request -> html(200, title, body));
    }

    private Object thirdPartyLogin(Request request) {
        Account account = server.userForToken(request.param("access_token"));
        if (account == null) {
            return html(401, "Not signed in", "The sign-in link is invalid or has expired.");
        }
        return html(200, "Signed in", "Signed in as " + escape(account.firstName + " " + account.lastName).trim()
                + ".<p>Page: " + escape(String.valueOf(request.param("redirect"))));
    }

    private Object contact(Request request) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        String email = request.param("email");
        String description = request.param("description");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            reply.put("status", "error");
            reply.put("message", "A valid e-mail address is required");
        } else if (description == null || description.trim().isEmpty()) {
            reply.put("status", "error");
            reply.put("message", "A description is required");
        } else {
            Map<String, String> message = new LinkedHashMap<String, String>();
            for (String field : new String[]{"name", "email", "number", "description"}) {
                message.put(field, request.param(field));
            }
            messages.add(message);
            reply.put("status", "success");
        }
        return reply;
    }

    private static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
        return Reply.bytes(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
