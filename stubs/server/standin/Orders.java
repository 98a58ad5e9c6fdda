// Stands in for the app's backend: languages and per-word prices, word counts of uploads, orders,
// credits and transactions, and credit purchases (the order signed for the payment gateway, then
// the gateway's answer checked and credited).
package standin;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import garvevex.human.util.WordCountUtils;

/**
 * Routes: GET /api/nonsecure/language, POST /api/nonsecure/languages (language_code),
 * POST /api/nonsecure/wordcounts (filename, file), and with a token POST /api/orders,
 * GET /api/credit, GET /api/transaction (page, records_per_page), GET /api/ali/pay/sign
 * (order_id, total_amount, subject), POST /api/buycredits (amount, transaction_id, gateway_name,
 * gateway_response: the order string the gateway paid, with the signature this server gave it).
 */
public final class Orders {

    /** An uploaded file, found again by its file_path id. */
    public static final class Upload {
        public final String name;
        public final String contentType;
        public final byte[] bytes;
        public final long words;

        Upload(String name, String contentType, byte[] bytes, long words) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
            this.words = words;
        }
    }

    private static final String[][] LANGUAGES = {{"en", "English"}, {"zh", "Chinese"}, {"ja", "Japanese"},
            {"fr", "French"}, {"de", "German"}, {"es", "Spanish"}, {"ru", "Russian"}};
    /** Credits for a paid amount, as the app's offers show them; other amounts give 1:1. */
    private static final double[][] OFFERS = {{10, 11}, {25, 30}, {50, 60}, {100, 125}};

    private final StandInServer server;
    /** Per-word price of each target, per source code; a source may have none. */
    private final Map<String, Map<String, Double>> prices = new LinkedHashMap<String, Map<String, Double>>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private final Map<Integer, Double> credits = new HashMap<Integer, Double>();
    private final Map<Integer, List<Map<String, Object>>> transactions = new HashMap<Integer, List<Map<String, Object>>>();
    private final Set<String> paidOrders = new HashSet<String>();
    private final byte[] signKey = new byte[32];
    private int nextUpload = 1;
    private int nextOrder = 1;

    Orders(StandInServer server) {
        this.server = server;
        new SecureRandom().nextBytes(signKey);
        for (String[] language : LANGUAGES) {
            prices.put(language[0], new LinkedHashMap<String, Double>());
        }
        price("en", "zh", 0.05);
        price("en", "ja", 0.06);
        price("en", "fr", 0.04);
        price("en", "de", 0.04);
        price("en", "es", 0.04);
        price("zh", "en", 0.05);
        price("zh", "ja", 0.06);
        price("ja", "en", 0.06);
        price("fr", "en", 0.04);
        price("de", "en", 0.04);
        price("es", "en", 0.04);
        server.route("GET", "/api/nonsecure/language", this::sources);
        server.route("POST", "/api/nonsecure/languages", this::targets);
        server.route("POST", "/api/nonsecure/wordcounts", this::wordCount);
        server.route("POST", "/api/orders", this::order);
        server.route("GET", "/api/credit", this::credit);
        server.route("GET", "/api/transaction", this::transactions);
        server.route("GET", "/api/ali/pay/sign", this::sign);
        server.route("POST", "/api/buycredits", this::buyCredits);
    }

    // ---- Java API ----

    /** The upload of a file_path id, or null. */
    public synchronized Upload upload(String filePath) {
        return uploads.get(filePath);
    }

    public synchronized double credit(int userId) {
        Double credit = credits.get(userId);
        return credit == null ? 0 : credit;
    }

    /** Debits or credits the user's balance and records it (orderId 0 for none). */
    public synchronized void addTransaction(int userId, double amount, boolean debit, String description, int orderId) {
        double balance = round(credit(userId) + (debit ? -amount : amount));
        credits.put(userId, balance);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("order_id", orderId);
        row.put("user_id", userId);
        row.put("type", debit ? "debit" : "credit");
        row.put("debit_or_credit", debit ? 1 : 2);
        row.put("date_created", format.format(new Date()));
        row.put("balance", balance);
        row.put("amount", amount);
        row.put("description", description);
        List<Map<String, Object>> rows = transactions.get(userId);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            transactions.put(userId, rows);
        }
        rows.add(0, row);
    }

    /** A page of {@code items} in the paged shape: {key: {"pages": {...}, "0": item, ...}}. */
    static Map<String, Object> page(String key, List<?> items, int page, int perPage) {
        int from = (page - 1) * perPage;
        Map<String, Object> pages = new LinkedHashMap<String, Object>();
        int total = Math.max(1, (items.size() + perPage - 1) / perPage);
        pages.put("total_pages", total);
        pages.put("current_page", page);
        pages.put("next_page", page < total ? page + 1 : 0);
        pages.put("previous_page", page - 1);
        pages.put("records_per_page", perPage);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("pages", pages);
        for (int i = from; i < Math.min(items.size(), from + perPage); i++) {
            body.put(String.valueOf(i - from), items.get(i));
        }
        return Collections.<String, Object>singletonMap(key, body);
    }

    // ---- routes ----

    private Object sources(Request request) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String[] language : LANGUAGES) {
            list.add(language(language[0], null));
        }
        return Collections.singletonMap("source_languages", list);
    }

    private synchronized Object targets(Request request) {
        Map<String, Double> targets = prices.get(request.require("language_code").toLowerCase(Locale.ROOT));
        if (targets == null) {
            throw Reply.error(404, "Unknown language");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Double> target : targets.entrySet()) {
            list.add(language(target.getKey(), target.getValue()));
        }
        return Collections.singletonMap("target_languages", list);
    }

    private Object wordCount(Request request) {
        Request.FilePart file = request.files.get("file");
        if (file == null) {
            throw Reply.error(400, "Missing file");
        }
        String name = request.param("filename") != null ? request.param("filename") : file.filename;
        String type = file.contentType.toLowerCase(Locale.ROOT);
        long words;
        if (type.startsWith("text/") || name.toLowerCase(Locale.ROOT).endsWith(".txt")) {
            words = WordCountUtils.countWordsStripped(new String(file.bytes, StandardCharsets.UTF_8));
        } else if (type.startsWith("audio/")) {
            words = 0;
        } else {
            throw Reply.error(415, "Server refused file type");
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (this) {
            String id = "f" + nextUpload++;
            uploads.put(id, new Upload(name, file.contentType, file.bytes, words));
            reply.put("word_count", words);
            reply.put("file_path", id);
        }
        return reply;
    }

    private Object order(Request request) {
        Account me = server.accounts.requireUser(request);
        String source = request.require("source_language_code").toLowerCase(Locale.ROOT);
        String target = request.require("target_language_code").toLowerCase(Locale.ROOT);
        long words = request.requireLong("num_of_words");
        int translationType = request.requireInt("translation_type");
        String text = request.param("text");
        List<String> files = new ArrayList<String>();
        double price;
        int orderId;
        synchronized (this) {
            Double rate = prices.containsKey(source) ? prices.get(source).get(target) : null;
            if (rate == null) {
                throw Reply.error(400, "This language pair is not offered");
            }
            long counted = WordCountUtils.countWordsStripped(text);
            String sourceFile = request.param("source_file");
            for (String id : sourceFile == null || sourceFile.isEmpty() ? new String[0] : sourceFile.split(",")) {
                Upload upload = uploads.get(id);
                if (upload == null) {
                    throw Reply.error(400, "Unknown file: " + id);
                }
                files.add(id);
                counted += upload.words;
            }
            words = Math.max(words, counted);
            if (words <= 0) {
                throw Reply.error(400, "Please add text or files to translate.");
            }
            price = round(words * rate);
            if (credit(me.id) < price) {
                throw Reply.error(402, "Your credit does not cover this order ($" + money(price) + "). Please buy credits.");
            }
            orderId = nextOrder++;
            addTransaction(me.id, price, true, "Order " + orderId, orderId);
        }
        int taskId;
        try {
            taskId = server.tasks.createTask(me, orderId, source, name(source), target, name(target), words, price,
                    text, files, translationType);
        } catch (RuntimeException e) {
            addTransaction(me.id, price, false, "Refund of order " + orderId, orderId);
            throw e;
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("task_id", Arrays.asList(Collections.singletonMap("id", taskId)));
        reply.put("order_id", orderId);
        return reply;
    }

    private Object credit(Request request) {
        return Collections.singletonMap("credit", credit(server.accounts.requireUser(request).id));
    }

    private synchronized Object transactions(Request request) {
        Account me = server.accounts.requireUser(request);
        int page = request.intParam("page", 1);
        int perPage = request.intParam("records_per_page", 20);
        if (page < 1 || perPage < 1) {
            throw Reply.error(400, "Invalid page");
        }
        List<Map<String, Object>> rows = transactions.get(me.id);
        if (rows == null || (page - 1) * perPage >= rows.size()) {
            throw Reply.error(404, "No transactions found");
        }
        return page("history", rows, page, perPage);
    }

    private Object sign(Request request) throws Exception {
        Account me = server.accounts.requireUser(request);
        double amount = request.requireDouble("total_amount");
        if (!(amount > 0)) {
            throw Reply.error(400, "The amount must be positive");
        }
        String unsign = "out_trade_no=" + URLEncoder.encode(request.require("order_id"), "UTF-8")
                + "&total_amount=" + money(amount) + "&subject=" + URLEncoder.encode(request.require("subject"), "UTF-8")
                + "&buyer_id=" + me.id;
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("unsign", unsign);
        reply.put("sign", signature(unsign));
        reply.put("signType", "HMAC-SHA256");
        return reply;
    }

    /** Credits a paid order once, when the gateway's answer holds this server's signature, the user and the amount. */
    private Object buyCredits(Request request) throws Exception {
        Account me = server.accounts.requireUser(request);
        double amount = request.requireDouble("amount");
        request.require("transaction_id");
        request.require("gateway_name");
        String paid = request.require("gateway_response");
        int at = paid.lastIndexOf("&sign=");
        Map<String, String> order = params(at < 0 ? "" : paid.substring(0, at));
        boolean verified = at >= 0 && signature(paid.substring(0, at)).equals(params(paid.substring(at + 1)).get("sign"))
                && String.valueOf(me.id).equals(order.get("buyer_id")) && money(amount).equals(order.get("total_amount"));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (this) {
            if (verified && paidOrders.add(order.get("out_trade_no"))) {
                double credit = amount;
                for (double[] offer : OFFERS) {
                    credit = offer[0] == amount ? offer[1] : credit;
                }
                addTransaction(me.id, credit, false, "Bought " + money(credit) + " credits for $" + money(amount), 0);
            } else {
                verified = false;
            }
            reply.put("credit", credit(me.id));
            reply.put("verification_status", verified);
        }
        return reply;
    }

    // ---- helpers ----

    private void price(String source, String target, double perWord) {
        prices.get(source).put(target, perWord);
    }

    private static String name(String code) {
        for (String[] language : LANGUAGES) {
            if (language[0].equals(code)) {
                return language[1];
            }
        }
        return code;
    }

    private static Map<String, Object> language(String code, Double price) {
        Map<String, Object> language = new LinkedHashMap<String, Object>();
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i][0].equals(code)) {
                language.put("id", i + 1);
                language.put("code", code);
                language.put("name", LANGUAGES[i][1]);
            }
        }
        if (price != null) {
            language.put("price", price);
        }
        return language;
    }

    private String signature(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> params(String text) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
