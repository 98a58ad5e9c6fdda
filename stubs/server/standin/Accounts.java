// Stands in for the app's backend: accounts, OAuth tokens and the user record.
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Account area. Routes: POST /api/nonsecure/registers, POST /oauth/v2/token, GET /api/logout,
 * GET /api/user. Secure routes of any area start with {@code Account me = server.accounts.requireUser(request);}.
 */
public final class Accounts {

    public static final String CLIENT_ID = "CLIENT_ID";
    public static final String CLIENT_SECRET = "CLIENT_SECRET";

    /** Lifetime in seconds of access tokens issued from now on; tests may lower it. */
    public volatile long expiresIn = 3600;
    /** Calls of GET /api/logout so far. */
    public volatile int logouts;

    private static final class Session {
        final Account account;
        final String accessToken;
        final String refreshToken;
        final long expiresAt;
        final long lifetime;

        Session(Account account, String accessToken, String refreshToken, long lifetime) {
            this.account = account;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.lifetime = lifetime;
            this.expiresAt = System.currentTimeMillis() + 1000L * lifetime;
        }
    }

    private final Map<Integer, Account> byId = new LinkedHashMap<Integer, Account>();
    private final Map<String, Account> byEmail = new HashMap<String, Account>();
    private final Map<String, Session> byAccessToken = new HashMap<String, Session>();
    private final Map<String, Session> byRefreshToken = new HashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Accounts(StandInServer server) {
        server.route("POST", "/api/nonsecure/registers", this::register);
        server.route("POST", "/oauth/v2/token", this::token);
        server.route("GET", "/api/logout", this::logout);
        server.route("GET", "/api/user", this::user);
    }

    // ---- Java API ----

    /** Adds an account directly; returns its user id. A taken e-mail throws IllegalArgumentException. */
    public synchronized int addUser(String email, String password, String firstName, boolean translator) {
        if (byEmail.containsKey(key(email))) {
            throw new IllegalArgumentException("E-mail already registered: " + email);
        }
        return create(email.trim(), password, firstName, "", "", translator).id;
    }

    public synchronized void addLanguagePair(int userId, int sourceLangId, String sourceCode, String sourceName,
                                             int targetLangId, String targetCode, String targetName) {
        Account account = byId.get(userId);
        if (account == null) {
            throw new IllegalArgumentException("No user " + userId);
        }
        Account.LanguagePair pair = new Account.LanguagePair();
        pair.sourceLangId = sourceLangId;
        pair.source_language_code = sourceCode;
        pair.sourceLanguage = sourceName;
        pair.targetLangId = targetLangId;
        pair.target_language_code = targetCode;
        pair.targetLanguage = targetName;
        account.languagePairs.add(pair);
    }

    public synchronized Account byId(int userId) {
        return byId.get(userId);
    }

    /** All accounts, in creation order. */
    public synchronized List<Account> all() {
        return new ArrayList<Account>(byId.values());
    }

    /** The account of a live (known, unexpired) access token, or null. */
    public synchronized Account userForToken(String token) {
        Session session = token == null ? null : byAccessToken.get(token);
        return session != null && session.expiresAt > System.currentTimeMillis() ? session.account : null;
    }

    /**
     * The account of the request's {@code access_token}; a missing, unknown or expired token
     * throws a 401 OAuth error reply (which makes the app refresh its token and retry).
     */
    public synchronized Account requireUser(Request request) {
        String token = request.param("access_token");
        if (token == null || token.isEmpty()) {
            throw Reply.oauth(401, "access_denied", "OAuth2 authentication required");
        }
        Session session = byAccessToken.get(token);
        if (session == null) {
            throw Reply.oauth(401, "invalid_grant", "The access token provided is invalid.");
        }
        if (session.expiresAt <= System.currentTimeMillis()) {
            byAccessToken.remove(token);
            throw Reply.oauth(401, "invalid_grant", "The access token provided has expired.");
        }
        return session.account;
    }

    // ---- routes ----

    private Object register(Request request) {
        String firstName = request.require("firstName");
        String lastName = request.require("lastName");
        String password = request.require("pass");
        String email = request.require("email").trim();
        String phone = request.require("phone");
        String userType = request.require("userType");
        if (!userType.equals("client")) {
            throw Reply.error(400, "Unknown user type: " + userType);
        }
        if (email.indexOf('@') < 1) {
            throw Reply.error(400, "Invalid e-mail address");
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (this) {
            if (byEmail.containsKey(key(email))) {
                throw Reply.error(409, "This e-mail address is already registered");
            }
            Account account = create(email, password, firstName, lastName, phone, false);
            reply.put("access_token", credentials(newSession(account)));
        }
        return reply;
    }

    private synchronized Object token(Request request) {
        String clientId = request.param("client_id");
        String clientSecret = request.param("client_secret");
        if (!CLIENT_ID.equals(clientId) || !CLIENT_SECRET.equals(clientSecret)) {
            throw Reply.oauth(400, "invalid_client", "The client credentials are invalid");
        }
        String grantType = request.param("grant_type");
        if ("password".equals(grantType)) {
            String username = request.param("username");
            String password = request.param("password");
            if (username == null || password == null) {
                throw Reply.oauth(400, "invalid_request", "Missing parameters. \"username\" and \"password\" required");
            }
            Account account = byEmail.get(key(username));
            if (account == null || !account.password.equals(password)) {
                throw Reply.oauth(401, "invalid_grant", "Invalid username and password combination");
            }
            return credentials(newSession(account));
        }
        if ("refresh_token".equals(grantType)) {
            String refreshToken = request.param("refresh_token");
            if (refreshToken == null || refreshToken.isEmpty()) {
                throw Reply.oauth(400, "invalid_request", "No \"refresh_token\" parameter found");
            }
            Session old = byRefreshToken.remove(refreshToken);
            if (old == null) {
                throw Reply.oauth(400, "invalid_grant", "Invalid refresh token");
            }
            return credentials(newSession(old.account));
        }
        if (grantType == null || grantType.isEmpty()) {
            throw Reply.oauth(400, "invalid_request", "Invalid grant_type parameter or parameter missing");
        }
        throw Reply.oauth(400, "unsupported_grant_type", "Unsupported grant type: " + grantType);
    }

    private synchronized Object logout(Request request) {
        logouts++;
        Session session = byAccessToken.remove(String.valueOf(request.param("access_token")));
        if (session != null) {
            byRefreshToken.remove(session.refreshToken);
        }
        return "ok";
    }

    private Object user(Request request) {
        Account account = requireUser(request);
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("user_id", account.id);
        user.put("first_name", account.firstName);
        user.put("last_name", account.lastName);
        user.put("email", account.email);
        user.put("is_translator", account.translator);
        synchronized (this) {
            user.put("language_pair_details", new ArrayList<Account.LanguagePair>(account.languagePairs));
        }
        return user;
    }

    // ---- helpers (callers hold the lock) ----

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private Account create(String email, String password, String firstName, String lastName, String phone,
                           boolean translator) {
        Account account = new Account(nextId++, email, password, firstName, lastName, phone, translator);
        byId.put(account.id, account);
        byEmail.put(key(email), account);
        return account;
    }

    private Session newSession(Account account) {
        Session session = new Session(account, newToken(), newToken(), expiresIn);
        byAccessToken.put(session.accessToken, session);
        byRefreshToken.put(session.refreshToken, session);
        return session;
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Map<String, Object> credentials(Session session) {
        Map<String, Object> credentials = new LinkedHashMap<String, Object>();
        credentials.put("access_token", session.accessToken);
        credentials.put("expires_in", session.lifetime);
        credentials.put("refresh_token", session.refreshToken);
        return credentials;
    }
}
