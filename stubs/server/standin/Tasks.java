// Stands in for the app's backend: human-translation tasks, their files, ratings and discussions.
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import garvevex.human.util.WordCountUtils;

/**
 * Task area. A task is made by {@link #createTask} when an order is placed, and waits (status 5)
 * for a translator who has its language pair (any translator when nobody has it). Routes:
 * GET /api/project (paged lists per role and status), GET /api/task (detail with files),
 * GET /api/files/{id} (file bytes), GET /api/claimnow, POST /api/completes/tasks,
 * POST /api/orders/cancels (customer, refunds), POST /api/tasks/cancels (translator, back to
 * available), POST /api/ratings, GET /api/discussion, POST /api/discussions.
 * Each change is published on the update channel of the user it concerns.
 */
public final class Tasks {

    static final int IN_PROGRESS = 1;
    static final int COMPLETED = 4;
    static final int PENDING = 5;
    static final int CANCELLED = 7;

    private static final class StoredFile {
        int id;
        String name;
        String contentType;
        byte[] bytes;
        long words;
        int userId;
        String languageName;
        Date created = new Date();
    }

    private static final class Task {
        int id;
        int orderId;
        int customerId;
        int translatorId;
        String translatorName;
        int translationType;
        int statusId = PENDING;
        String sourceCode;
        String sourceName;
        String targetCode;
        String targetName;
        long words;
        double price;
        Date created = new Date();
        Date updated = created;
        Date claimed;
        Date delivered;
        Float rating;
        final List<StoredFile> sourceFiles = new ArrayList<StoredFile>();
        final List<StoredFile> translationFiles = new ArrayList<StoredFile>();
        final List<Map<String, Object>> discussions = new ArrayList<Map<String, Object>>();
    }

    private final StandInServer server;
    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private final Map<Integer, StoredFile> files = new HashMap<Integer, StoredFile>();
    private int nextTaskId = 1;
    private int nextFileId = 1;

    Tasks(StandInServer server) {
        this.server = server;
        server.route("GET", "/api/project", this::list);
        server.route("GET", "/api/task", this::detail);
        server.route("GET", "/api/files/{id}", this::file);
        server.route("GET", "/api/claimnow", this::claim);
        server.route("POST", "/api/completes/tasks", this::complete);
        server.route("POST", "/api/orders/cancels", this::cancelOrder);
        server.route("POST", "/api/tasks/cancels", this::cancelTask);
        server.route("POST", "/api/ratings", this::rate);
        server.route("GET", "/api/discussion", this::discussion);
        server.route("POST", "/api/discussions", this::postDiscussion);
    }

    // ---- Java API ----

    /**
     * Makes a pending task of an order and tells the translators who may take it; returns its id.
     * A non-empty {@code text} becomes a text source file; {@code filePaths} are upload ids of
     * {@code server.orders}.
     */
    public int createTask(Account customer, int orderId, String sourceCode, String sourceName, String targetCode,
                          String targetName, long words, double price, String text, List<String> filePaths,
                          int translationType) {
        List<Orders.Upload> uploads = new ArrayList<Orders.Upload>();
        for (String path : filePaths == null ? Collections.<String>emptyList() : filePaths) {
            uploads.add(server.orders.upload(path));
        }
        Task task = new Task();
        task.orderId = orderId;
        task.customerId = customer.id;
        task.sourceCode = sourceCode;
        task.sourceName = sourceName;
        task.targetCode = targetCode;
        task.targetName = targetName;
        task.words = words;
        task.price = price;
        task.translationType = translationType;
        synchronized (this) {
            task.id = nextTaskId++;
            if (text != null && !text.isEmpty()) {
                task.sourceFiles.add(addFile("text_" + task.id + ".txt", "text/plain; charset=UTF-8",
                        text.getBytes(StandardCharsets.UTF_8), WordCountUtils.countWordsStripped(text), customer.id, sourceName));
            }
            for (Orders.Upload upload : uploads) {
                task.sourceFiles.add(addFile(upload.name, upload.contentType, upload.bytes, upload.words, customer.id, sourceName));
            }
            tasks.put(task.id, task);
        }
        announce(task);
        return task.id;
    }

    // ---- routes ----

    private Object list(Request request) {
        Account me = server.accounts.requireUser(request);
        String status = request.require("status");
        List<String> statuses = me.translator ? Arrays.asList("available", "in_progress", "completed")
                : Arrays.asList("pending", "in_progress", "completed");
        if (!statuses.contains(status)) {
            throw Reply.error(400, "Unknown status: " + status);
        }
        String typeList = request.param("translation_type");
        List<Integer> types = new ArrayList<Integer>();
        for (String type : typeList == null ? new String[0] : typeList.split(",")) {
            try {
                types.add(Integer.parseInt(type.trim()));
            } catch (NumberFormatException e) {
                throw Reply.error(400, "Invalid translation_type");
            }
        }
        int page = request.intParam("page", 1);
        int perPage = request.intParam("records_per_page", 20);
        if (page < 1 || perPage < 1) {
            throw Reply.error(400, "Invalid page");
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        synchronized (this) {
            List<Task> all = new ArrayList<Task>(tasks.values());
            Collections.reverse(all);
            for (Task task : all) {
                if ((types.isEmpty() || types.contains(task.translationType)) && inList(task, me, status)) {
                    found.add(summary(task));
                }
            }
        }
        if (found.isEmpty() && me.translator) {
            throw Reply.error(404, "No tasks found");
        }
        return Orders.page(status, found, page, perPage);
    }

    private Object detail(Request request) {
        Account me = server.accounts.requireUser(request);
        int taskId = request.requireInt("task_id");
        synchronized (this) {
            Task task = visibleTask(me, taskId);
            Map<String, Object> detail = summary(task);
            detail.put("user_id", task.customerId);
            detail.put("translator_name", task.translatorName);
            detail.put("client_price", task.price);
            detail.put("date_updated", date(task.updated));
            detail.put("invalid_translators", new ArrayList<Integer>());
            if (task.rating != null) {
                detail.put("client_rating", Collections.singletonMap("rate", task.rating));
            }
            List<Map<String, Object>> sources = new ArrayList<Map<String, Object>>();
            for (StoredFile file : task.sourceFiles) {
                sources.add(fileJson(file));
            }
            Map<String, Object> translations = new LinkedHashMap<String, Object>();
            for (StoredFile file : task.translationFiles) {
                translations.put(String.valueOf(file.id), fileJson(file));
            }
            Map<String, Object> taskFiles = new LinkedHashMap<String, Object>();
            taskFiles.put("source_file", sources);
            taskFiles.put("translation_file", translations);
            taskFiles.put("proofreader_file", new LinkedHashMap<String, Object>());
            detail.put("file", taskFiles);
            return detail;
        }
    }

    private Object file(Request request) {
        StoredFile file;
        synchronized (this) {
            file = request.pathParam("id").matches("\\d{1,9}") ? files.get(Integer.parseInt(request.pathParam("id"))) : null;
        }
        if (file == null) {
            throw Reply.error(404, "File not found");
        }
        return Reply.bytes(200, file.contentType, file.bytes);
    }

    private Object claim(Request request) {
        Account me = requireTranslator(request);
        Task task;
        synchronized (this) {
            task = existing(request.requireInt("taskId"));
            if (task.statusId != PENDING || !mayTake(task, me)) {
                throw Reply.error(409, "This task is no longer available");
            }
            task.translatorId = me.id;
            task.translatorName = me.firstName;
            task.claimed = new Date();
            task.updated = task.claimed;
            task.statusId = IN_PROGRESS;
        }
        server.publish(task.customerId, "TASK_TRANSLATING", task.id, task.orderId);
        return Collections.singletonMap("message", "Task claimed");
    }

    private Object complete(Request request) {
        Account me = requireTranslator(request);
        String text = request.require("text");
        Task task;
        synchronized (this) {
            task = ownTaskInProgress(me, request.requireInt("task_id"));
            task.translationFiles.add(addFile("translation_" + task.id + ".txt", "text/plain; charset=UTF-8",
                    text.getBytes(StandardCharsets.UTF_8), WordCountUtils.countWordsStripped(text), me.id, task.targetName));
            task.delivered = new Date();
            task.updated = task.delivered;
            task.statusId = COMPLETED;
        }
        server.publish(task.customerId, "TASK_COMPLETED", task.id, task.orderId);
        server.publish(me.id, "TASK_WAITING_REVIEW", task.id, task.orderId);
        return Collections.singletonMap("status", "completed");
    }

    private Object cancelOrder(Request request) {
        Account me = server.accounts.requireUser(request);
        int orderId = request.requireInt("orderId");
        double refund = 0;
        boolean found = false;
        synchronized (this) {
            for (Task task : tasks.values()) {
                if (task.orderId == orderId && task.customerId == me.id) {
                    found = true;
                    if (task.statusId == PENDING || task.statusId == IN_PROGRESS) {
                        refund += task.price;
                        task.statusId = CANCELLED;
                        task.updated = new Date();
                    }
                }
            }
        }
        if (!found) {
            throw Reply.error(404, "Order not found");
        }
        if (refund == 0) {
            throw Reply.error(409, "This order can no longer be cancelled");
        }
        server.orders.addTransaction(me.id, refund, false, "Refund of cancelled order #" + orderId, orderId);
        return Collections.singletonMap("message", String.format(Locale.US, "Order cancelled, %.2f credits refunded", refund));
    }

    private Object cancelTask(Request request) {
        Account me = requireTranslator(request);
        Task task;
        synchronized (this) {
            task = ownTaskInProgress(me, request.requireInt("taskId"));
            task.translatorId = 0;
            task.translatorName = null;
            task.claimed = null;
            task.updated = new Date();
            task.statusId = PENDING;
        }
        announce(task);
        return Collections.singletonMap("message", "Task given back");
    }

    private Object rate(Request request) {
        Account me = server.accounts.requireUser(request);
        double rating = request.requireDouble("rating");
        if (rating < 0 || rating > 5) {
            throw Reply.error(400, "The rating must be from 0 to 5");
        }
        Task task;
        synchronized (this) {
            task = existing(request.requireInt("task_id"));
            if (task.customerId != me.id) {
                throw Reply.error(404, "Task not found");
            }
            if (task.statusId != COMPLETED) {
                throw Reply.error(409, "Only completed tasks can be rated");
            }
            task.rating = (float) rating;
            task.updated = new Date();
        }
        server.publish(task.translatorId, "PROJECT_REVIEWED", task.id, task.orderId);
        return "ok";
    }

    private Object discussion(Request request) {
        Account me = server.accounts.requireUser(request);
        synchronized (this) {
            return new ArrayList<Map<String, Object>>(participantTask(me, request.requireInt("task_id")).discussions);
        }
    }

    private Object postDiscussion(Request request) {
        Account me = server.accounts.requireUser(request);
        String message = request.require("message");
        synchronized (this) {
            Task task = participantTask(me, request.requireInt("task_id"));
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("date_created", date(new Date()));
            entry.put("first_name", me.firstName);
            entry.put("message", message);
            entry.put("role", Collections.singletonList(me.translator ? "ROLE_TRANSLATOR" : "ROLE_CLIENT"));
            entry.put("user_id", me.id);
            task.discussions.add(entry);
        }
        return "ok";
    }

    // ---- helpers ----

    private Account requireTranslator(Request request) {
        Account me = server.accounts.requireUser(request);
        if (!me.translator) {
            throw Reply.error(403, "Only translators can do this");
        }
        return me;
    }

    /** Caller holds the lock. */
    private Task existing(int taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            throw Reply.error(404, "Task not found");
        }
        return task;
    }

    /** Caller holds the lock. */
    private Task ownTaskInProgress(Account translator, int taskId) {
        Task task = existing(taskId);
        if (task.translatorId != translator.id || task.statusId != IN_PROGRESS) {
            throw Reply.error(409, "This task is not in progress for you");
        }
        return task;
    }

    /** The customer, any translator who may take it while pending, or its translator. Caller holds the lock. */
    private Task visibleTask(Account me, int taskId) {
        Task task = existing(taskId);
        boolean visible = me.translator
                ? task.translatorId == me.id || task.statusId == PENDING && mayTake(task, me)
                : task.customerId == me.id;
        if (!visible) {
            throw Reply.error(404, "Task not found");
        }
        return task;
    }

    /** The customer or the translator who claimed it. Caller holds the lock. */
    private Task participantTask(Account me, int taskId) {
        Task task = existing(taskId);
        if (task.customerId != me.id && task.translatorId != me.id) {
            throw Reply.error(404, "Task not found");
        }
        return task;
    }

    private boolean inList(Task task, Account me, String status) {
        if (!me.translator) {
            return task.customerId == me.id && task.statusId == (status.equals("pending") ? PENDING
                    : status.equals("in_progress") ? IN_PROGRESS : COMPLETED);
        }
        if (status.equals("available")) {
            return task.statusId == PENDING && mayTake(task, me);
        }
        return task.translatorId == me.id && task.statusId == (status.equals("in_progress") ? IN_PROGRESS : COMPLETED);
    }

    private boolean mayTake(Task task, Account translator) {
        for (Account account : translatorsFor(task)) {
            if (account.id == translator.id) {
                return true;
            }
        }
        return false;
    }

    /** Translators with the task's language pair, or all translators when none has it. */
    private List<Account> translatorsFor(Task task) {
        List<Account> all = new ArrayList<Account>();
        List<Account> matching = new ArrayList<Account>();
        for (Account account : server.accounts.all()) {
            if (account.translator) {
                all.add(account);
                synchronized (server.accounts) {
                    for (Account.LanguagePair pair : account.languagePairs) {
                        if (task.sourceCode.equalsIgnoreCase(pair.source_language_code)
                                && task.targetCode.equalsIgnoreCase(pair.target_language_code)) {
                            matching.add(account);
                            break;
                        }
                    }
                }
            }
        }
        return matching.isEmpty() ? all : matching;
    }

    private void announce(Task task) {
        for (Account translator : translatorsFor(task)) {
            server.publish(translator.id, "NEW_AVAILABLE_PROJECT", task.id, task.orderId);
        }
    }

    /** Caller holds the lock. */
    private StoredFile addFile(String name, String contentType, byte[] bytes, long words, int userId, String languageName) {
        StoredFile file = new StoredFile();
        file.id = nextFileId++;
        file.name = name;
        file.contentType = contentType;
        file.bytes = bytes;
        file.words = words;
        file.userId = userId;
        file.languageName = languageName;
        files.put(file.id, file);
        return file;
    }

    private Map<String, Object> fileJson(StoredFile file) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", file.id);
        json.put("name", file.name);
        json.put("length", file.words);
        json.put("language_name", file.languageName);
        json.put("user_id", file.userId);
        json.put("date_created", date(file.created));
        json.put("location", server.url() + "api/files/" + file.id);
        json.put("status", 1);
        return json;
    }

    /** The fields the list rows read; the detail adds to them. */
    private Map<String, Object> summary(Task task) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("task_id", task.id);
        json.put("display_id", task.id);
        json.put("order_id", task.orderId);
        json.put("source_language", task.sourceName);
        json.put("source_language_code", task.sourceCode);
        json.put("target_language", task.targetName);
        json.put("target_language_code", task.targetCode);
        json.put("industry", "General");
        json.put("status_id", task.statusId);
        json.put("task_status", task.statusId == PENDING ? "pending" : task.statusId == IN_PROGRESS ? "in_progress"
                : task.statusId == COMPLETED ? "completed" : "cancelled");
        json.put("task_time_string", task.statusId == PENDING ? "Waiting since " + shortDate(task.created)
                : task.statusId == IN_PROGRESS ? "Claimed " + shortDate(task.claimed)
                : task.statusId == COMPLETED ? "Delivered " + shortDate(task.delivered) : "Cancelled");
        json.put("task_created_date", date(task.created));
        json.put("date_created", date(task.created));
        json.put("claim_date", date(task.claimed));
        json.put("task_delivery_date", date(task.delivered));
        json.put("length", task.words);
        json.put("base_price", task.price);
        json.put("client_id", task.customerId);
        json.put("translation_type", task.translationType);
        return json;
    }

    /** The form the app's date reader takes first, e.g. 2017-03-01T12:00:00+0000; null stays null. */
    private static String date(Date date) {
        return date == null ? null : format("yyyy-MM-dd'T'HH:mm:ssZ", date);
    }

    private static String shortDate(Date date) {
        return format("yyyy-MM-dd HH:mm", date) + " UTC";
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
