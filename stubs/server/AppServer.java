// A small stand-in for the app's server: sign-in, captcha, feature images, sync and a Sentry endpoint.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

/**
 * The app's server on 127.0.0.1 with its state in memory: accounts made by email or by mobile,
 * single-use captchas, each user's pushed records per model, and the Sentry events it received.
 * Start it with {@link #start(int)}; the app reaches it through {@link #baseUrl()} and
 * {@link #sentryDsn()}.
 */
public final class AppServer {

    /** Model ids of the pull slots, in the order ModelSynchronizer.pullModelIds reads them. */
    private static final int[] PULL_MODELS = {14, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16,
            17, 18, 19, 20, 21, 22, 23, 24, 25};
    /** Model ids of the push slots, in the order ModelSynchronizer.pushModelIds writes them. */
    private static final int[] PUSH_MODELS = {10, 11, 12, 13, 15, 19, 20, 22, 23, 24, 25};
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    /** An account; one made by mobile has no email or password until it has them. */
    private final class Account {
        final String uid = UUID.randomUUID().toString();
        final String token = randomHex(20);
        String email;
        String password;
        String mobile;
        String firstName;
        String lastName;
        /** The active sync cycle (the app's SyncItem row), made at the first sign-in. */
        JsonObject cycle;
        /** Pushed records per model id, by uid. */
        final Map<Integer, Map<String, Record>> records = new HashMap<>();

        Map<String, Record> records(int modelId) {
            return records.computeIfAbsent(modelId, id -> new LinkedHashMap<>());
        }
    }

    /** A stored record and the time the server stored it. */
    private static final class Record {
        final JsonObject json;
        final long storedAt;

        Record(JsonObject json, long storedAt) {
            this.json = json;
            this.storedAt = storedAt;
        }
    }

    /** A response: status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final Random random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    /** Live captchas: hash to code. */
    private final Map<String, String> captchas = new HashMap<>();
    /** Verification codes waiting for verify/mobile: mobile to code. */
    private final Map<String, String> codes = new HashMap<>();
    private final List<JsonObject> sentryEvents = new ArrayList<>();
    /** False as on a server whose SMS service is down: register/mobile then sends no code. */
    private final boolean smsSending;

    private AppServer(HttpServer http, boolean smsSending) {
        this.http = http;
        this.smsSending = smsSending;
    }

    /** Starts a server on 127.0.0.1 at the port (0 takes a free one) and returns it running. */
    public static AppServer start(int port) {
        return start(port, true);
    }

    /** The same, with its SMS sending on or off. */
    public static AppServer start(int port, boolean smsSending) {
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            AppServer server = new AppServer(http, smsSending);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        boolean sms = !(args.length > 1 && args[1].equals("--sms-off"));
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000, sms);
        System.out.println("Serving at " + server.baseUrl() + (sms ? "" : ", SMS off"));
        System.out.println("Sentry DSN: " + server.sentryDsn());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** A DSN for the Sentry client that sends its events here (POST /api/1/store/), on the calling thread. */
    public String sentryDsn() {
        return "http://public:secret@127.0.0.1:" + port() + "/1?async=false";
    }

    public void stop() {
        http.stop(0);
    }

    /** The Sentry events received, oldest first, each with the event's message, level and extra. */
    public synchronized List<JsonObject> sentryEvents() {
        return new ArrayList<>(sentryEvents);
    }

    /** The verification code sent (printed) for the mobile and not yet used, or null. */
    public synchronized String lastVerificationCode(String mobile) {
        return codes.get(mobile);
    }

    /** The text a live captcha image shows (a test's way to read the image), or null. */
    public synchronized String captchaCode(String hash) {
        return captchas.get(hash);
    }

    /**
     * Marks every stored record of the model with this uid deleted (and synced), as changed now, so
     * the next pull hands it back. False when no user has pushed such a record.
     */
    public synchronized boolean markDeleted(int modelId, String uid) {
        boolean found = false;
        for (Account account : accounts) {
            Record record = account.records(modelId).get(uid);
            if (record != null) {
                record.json.addProperty("deleted", true);
                account.records(modelId).put(uid, new Record(record.json, now()));
                found = true;
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> form = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(exchange, form, body);
                }
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                reply = Reply.json(500, detail("Server error: " + e));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange, Map<String, String> form, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/api/auth/captcha/":
                return newCaptcha();
            case "/api/auth/login/":
                return login(form);
            case "/api/auth/register/":
                return register(form);
            case "/api/auth/register/mobile/":
                return registerMobile(exchange, form);
            case "/api/auth/verify/mobile/":
                return verifyMobile(form);
            case "/api/auth/password/reset/":
                return resetPassword(form);
            case "/api/sync/pull_all/":
                return pull(exchange, form);
            case "/api/sync/push_all/":
                return push(exchange, form);
        }
        byte[] png = null;
        if (path.startsWith("/static/mobile/feature_") && path.endsWith(".png")) {
            png = Images.feature(path.substring("/static/mobile/feature_".length(), path.length() - 4));
        } else if (path.startsWith("/api/auth/captcha/image/") && path.endsWith(".png")) {
            String hash = path.substring("/api/auth/captcha/image/".length(), path.length() - 4);
            String code = captchas.get(hash);
            // Seeded by the hash, so every fetch of one captcha shows the same picture.
            png = code == null ? null : Images.captcha(code, new Random(hash.hashCode()));
        } else if (path.matches("/api/\\d+/store/")) {
            return sentryStore(exchange, body);
        }
        return png == null ? Reply.json(404, detail("Not found.")) : new Reply(200, "image/png", png);
    }

    private Reply newCaptcha() {
        StringBuilder code = new StringBuilder();
        for (int i = 5 + random.nextInt(2); i > 0; i--) {
            code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        String hash = randomHex(20);
        captchas.put(hash, code.toString());
        JsonObject answer = new JsonObject();
        answer.addProperty("image_url", baseUrl() + "api/auth/captcha/image/" + hash + ".png");
        answer.addProperty("hash_code", hash);
        return Reply.json(200, answer);
    }

    /**
     * Null when captcha.hash_code names a live captcha whose code is captcha.code (in any case),
     * else the error {"captcha": {"non_field_errors": [..]}}. The captcha is used up either way.
     */
    private JsonObject captchaError(Map<String, String> form) {
        String code = captchas.remove(field(form, "captcha.hash_code"));
        if (code != null && code.equalsIgnoreCase(field(form, "captcha.code"))) {
            return null;
        }
        JsonObject error = new JsonObject();
        error.add("captcha", error("non_field_errors", code == null
                ? "The captcha has expired, load a new one." : "The captcha code is wrong."));
        return error;
    }

    private Reply login(Map<String, String> form) {
        JsonObject error = captchaError(form);
        if (error != null) {
            return Reply.json(400, error);
        }
        String email = field(form, "email").toLowerCase(Locale.ROOT);
        Account account = find(a -> email.equals(a.email));
        if (account == null || !form.getOrDefault("password", "").equals(account.password)) {
            return Reply.json(400, error("non_field_errors", "Unable to log in with provided credentials."));
        }
        return Reply.json(200, signIn(account));
    }

    private Reply register(Map<String, String> form) {
        JsonObject errors = captchaError(form);
        if (errors != null) {
            return Reply.json(400, errors);
        }
        errors = new JsonObject();
        String email = field(form, "email").toLowerCase(Locale.ROOT);
        String password = form.getOrDefault("password1", "");
        if (!email.matches(EMAIL)) {
            addError(errors, "email", "Enter a valid email address.");
        } else if (find(a -> email.equals(a.email)) != null) {
            addError(errors, "email", "A user is already registered with this email address.");
        }
        nameErrors(form, errors);
        if (password.length() < 8) {
            addError(errors, "password1", "This password is too short. It must contain at least 8 characters.");
        } else if (!password.equals(form.get("password2"))) {
            addError(errors, "non_field_errors", "The two password fields didn't match.");
        }
        if (!"True".equals(form.get("agreement"))) {
            addError(errors, "non_field_errors", "The agreement must be accepted.");
        }
        if (errors.size() > 0) {
            return Reply.json(400, errors);
        }
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.firstName = field(form, "first_name");
        account.lastName = field(form, "last_name");
        accounts.add(account);
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", "Your account is made, you can sign in now.");
        return Reply.json(201, answer);
    }

    /**
     * Sends (prints) a 5-digit verification code for the mobile. The mobile belongs to the signed-in
     * user of the AUTHORIZATION header, else to the account that has it, else to a new account.
     */
    private Reply registerMobile(HttpExchange exchange, Map<String, String> form) {
        JsonObject errors = captchaError(form);
        if (errors != null) {
            return Reply.json(400, errors);
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Account owner = header == null ? null : byToken(header);
        if (header != null && owner == null) {
            return Reply.json(401, detail("Invalid token."));
        }
        errors = new JsonObject();
        String mobile = field(form, "mobile");
        Account holder = find(a -> mobile.equals(a.mobile));
        if (!mobile.matches("\\d{9,15}")) {
            addError(errors, "mobile", "Enter a valid mobile number.");
        } else if (owner != null && holder != null && holder != owner) {
            addError(errors, "mobile", "This number belongs to another account.");
        }
        nameErrors(form, errors);
        if (!"True".equals(form.get("agreement"))) {
            addError(errors, "non_field_errors", "The agreement must be accepted.");
        }
        if (errors.size() > 0) {
            return Reply.json(400, errors);
        }
        if (!smsSending) {
            JsonObject answer = new JsonObject();
            answer.addProperty("sms_api_status", false);
            answer.addProperty("message", "No SMS could be sent to " + mobile + ".");
            return Reply.json(200, answer);
        }
        Account account = owner != null ? owner : holder;
        if (account == null) {
            account = new Account();
            account.firstName = field(form, "first_name");
            account.lastName = field(form, "last_name");
            accounts.add(account);
        }
        account.mobile = mobile;
        String code = String.format(Locale.ROOT, "%05d", random.nextInt(100000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": your verification code is " + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "A verification code was sent to " + mobile + ".");
        return Reply.json(200, answer);
    }

    private Reply verifyMobile(Map<String, String> form) {
        String mobile = field(form, "mobile");
        String code = codes.get(mobile);
        if (code == null) {
            return Reply.json(400, error("non_field_errors", "No verification code was sent to this number."));
        }
        if (!code.equals(field(form, "verification_code"))) {
            return Reply.json(400, error("verification_code", "The verification code is wrong."));
        }
        codes.remove(mobile);
        return Reply.json(200, signIn(find(a -> mobile.equals(a.mobile))));
    }

    /** Answers ok for a known email and prints the mail a real server would send. */
    private Reply resetPassword(Map<String, String> form) {
        JsonObject error = captchaError(form);
        if (error != null) {
            return Reply.json(400, error);
        }
        String email = field(form, "email").toLowerCase(Locale.ROOT);
        if (!email.matches(EMAIL)) {
            return Reply.json(400, error("email", "Enter a valid email address."));
        }
        if (find(a -> email.equals(a.email)) == null) {
            return Reply.json(400, error("email", "No account has this email address."));
        }
        System.out.println("Mail to " + email + ": a link to set a new password");
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", "A link to set a new password was sent to " + email + ".");
        return Reply.json(200, answer);
    }

    /** The sign-in answer; the account's sync cycle is made on its first sign-in. */
    private JsonObject signIn(Account account) {
        if (account.cycle == null) {
            String now = formatDate(new Date());
            account.cycle = new JsonObject();
            account.cycle.addProperty("uid", UUID.randomUUID().toString());
            account.cycle.addProperty("start_date", now);
            account.cycle.add("end_date", JsonNull.INSTANCE);
            account.cycle.addProperty("is_active", true);
            account.cycle.addProperty("last_update", now);
            account.cycle.addProperty("synced", true);
            account.cycle.addProperty("deleted", false);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", account.token);
        answer.addProperty("uid", account.uid);
        answer.addProperty("first_name", account.firstName);
        answer.addProperty("last_name", account.lastName);
        return answer;
    }

    /**
     * One array per pull slot. Without AUTHORIZATION all are empty; for a user, slot 0 holds the
     * sync cycle and the others the records stored since last_update.
     */
    private Reply pull(HttpExchange exchange, Map<String, String> form) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = null;
        if (header != null) {
            account = byToken(header);
            if (account == null) {
                return Reply.json(401, detail("Invalid token."));
            }
            if (form.containsKey("user_id") && !account.uid.equals(form.get("user_id"))) {
                return Reply.json(403, detail("user_id is not the token's user."));
            }
        }
        long since = 0;
        if (form.containsKey("last_update")) {
            try {
                since = dateFormat().parse(form.get("last_update")).getTime();
            } catch (ParseException e) {
                return Reply.json(400, error("last_update", "Expected yyyy-MM-ddTHH:mm:ssZ."));
            }
        }
        JsonArray slots = new JsonArray();
        for (int modelId : PULL_MODELS) {
            JsonArray slot = new JsonArray();
            if (account != null && modelId == 14) {
                slot.add(account.cycle);
            } else if (account != null) {
                for (Record record : account.records(modelId).values()) {
                    if (record.storedAt >= since) {
                        slot.add(record.json);
                    }
                }
            }
            slots.add(slot);
        }
        return Reply.json(200, slots);
    }

    /**
     * Stores each record of each push slot (a JSON array, or a string holding one) by uid with
     * synced true, and answers the stored uids per slot.
     */
    private Reply push(HttpExchange exchange, Map<String, String> form) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = header == null ? null : byToken(header);
        if (account == null) {
            return Reply.json(401, detail(header == null ? "Authentication credentials were not provided." : "Invalid token."));
        }
        if (form.containsKey("user_id") && !account.uid.equals(form.get("user_id"))) {
            return Reply.json(403, detail("user_id is not the token's user."));
        }
        List<List<JsonObject>> slots = new ArrayList<>();
        try {
            JsonArray data = JsonParser.parseString(form.getOrDefault("data", "")).getAsJsonArray();
            if (data.size() > PUSH_MODELS.length) {
                throw new IllegalStateException("too many slots");
            }
            for (JsonElement slot : data) {
                List<JsonObject> records = new ArrayList<>();
                if (!slot.isJsonNull()) {
                    JsonElement array = slot.isJsonPrimitive() ? JsonParser.parseString(slot.getAsString()) : slot;
                    for (JsonElement record : array.getAsJsonArray()) {
                        JsonObject copy = record.getAsJsonObject().deepCopy();
                        if (!copy.has("uid") || !copy.get("uid").isJsonPrimitive()) {
                            throw new IllegalStateException("a record without a uid");
                        }
                        records.add(copy);
                    }
                }
                slots.add(records);
            }
        } catch (RuntimeException e) {
            return Reply.json(400, error("data", "Expected up to " + PUSH_MODELS.length
                    + " slots, each null or a JSON array of records with a uid: " + e.getMessage()));
        }
        long now = now();
        JsonArray answer = new JsonArray();
        for (int i = 0; i < slots.size(); i++) {
            JsonArray uids = new JsonArray();
            for (JsonObject record : slots.get(i)) {
                record.addProperty("synced", true);
                String uid = record.get("uid").getAsString();
                account.records(PUSH_MODELS[i]).put(uid, new Record(record, now));
                uids.add(uid);
            }
            answer.add(uids);
        }
        return Reply.json(200, answer);
    }

    /** Records a Sentry event (JSON, gzip'd when Content-Encoding says so). */
    private Reply sentryStore(HttpExchange exchange, byte[] body) throws IOException {
        InputStream in = new ByteArrayInputStream(body);
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        JsonObject event = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject kept = new JsonObject();
        for (String key : new String[]{"message", "level", "extra"}) {
            if (event.has(key)) {
                kept.add(key, event.get(key));
            }
        }
        sentryEvents.add(kept);
        JsonObject answer = new JsonObject();
        answer.add("id", event.has("event_id") ? event.get("event_id") : JsonNull.INSTANCE);
        return Reply.json(200, answer);
    }

    private Account byToken(String header) {
        String token = header.startsWith("Token ") ? header.substring(6).trim() : null;
        return find(a -> a.token.equals(token));
    }

    private Account find(Predicate<Account> test) {
        for (Account account : accounts) {
            if (test.test(account)) {
                return account;
            }
        }
        return null;
    }

    private static void nameErrors(Map<String, String> form, JsonObject errors) {
        if (field(form, "first_name").isEmpty()) {
            addError(errors, "first_name", "This field may not be blank.");
        }
        if (field(form, "last_name").isEmpty()) {
            addError(errors, "last_name", "This field may not be blank.");
        }
    }

    private static String field(Map<String, String> form, String key) {
        return form.getOrDefault(key, "").trim();
    }

    /** {"key": ["message"]}. */
    private static JsonObject error(String key, String message) {
        JsonObject error = new JsonObject();
        addError(error, key, message);
        return error;
    }

    private static void addError(JsonObject errors, String key, String message) {
        JsonArray messages = errors.has(key) ? errors.getAsJsonArray(key) : new JsonArray();
        messages.add(message);
        errors.add(key, messages);
    }

    private static JsonObject detail(String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("detail", message);
        return detail;
    }

    private static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The app's date format (AppUtils.formatIsoDate): UTC, whole seconds. */
    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String formatDate(Date date) {
        return dateFormat().format(date);
    }

    /**
     * Wall-clock time from a Date: under Robolectric, System.currentTimeMillis in the classes it
     * loads reads its paused clock, while the app stamps last_update with new Date().
     */
    private static long now() {
        return new Date().getTime();
    }

    private String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format(Locale.ROOT, "%02x", random.nextInt(256)));
        }
        return hex.toString();
    }
}
