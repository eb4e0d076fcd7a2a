// Stands in for the app's own REST server (api/Client.BASE_URL, the calls of api/Service.java): a small
// HTTP server on this machine that keeps its state in memory and answers with the JSON shapes of the
// app's models. Start it, then point the app at baseUrl() through the system property megadate.api.url.
package com.evlavik.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    /** appLaunchActivity sends SHA-1(key + this salt) to auth/login/{hash}. */
    static final String SALT = "YOUR_LOGIN_SALT";
    /** The SIP server that sip/settings names: this machine. */
    static final String SIP_HOST = "localhost";
    static final String[] ROOMS = {"1", "2", "3", "4"};
    /** The app's fixed test numbers: only their register answer carries the code, which the app fills in. */
    static final List<String> TEST_NUMBERS = Arrays.asList("+491700000001", "+491700000002", "+491700000003");
    /** sku, name, abo_type ("0" = coins only), coins, days of subscription, price. */
    static final String[][] PRODUCTS = {
            {"com.evlavik.megadating.1.subscription.weekly", "Woche", "1", "10", "7", "2.99"},
            {"com.evlavik.megadating.2.subscription.monthly", "Monat", "2", "50", "30", "9.99"},
            {"com.evlavik.megadating.3.subscription.vip.monthly", "VIP Monat", "3", "100", "30", "19.99"},
            {"com.evlavik.megadating.4.extrapaket50", "Extrapaket 50", "0", "50", "0", "4.99"}};

    static class Upload {
        final byte[] data;
        final String type;
        Upload(byte[] data, String type) { this.data = data; this.type = type; }
    }

    static class User {
        String id, msisdn, mailboxId, secret, created;
        boolean verified, deleted, banned, freeVipWeek;
        String aboType = "0", aboExpiration = "";
        int aboCoins, purchaseCoins;
        final Map<String, String> profile = new LinkedHashMap<>();
        final List<JsonObject> bodies = new ArrayList<>();
    }

    static class Mailbox {
        String id, number, pin, gender, userId;
    }

    static class Mail {
        String id, chatId, from, to, text;
        long date;
        Upload voice;
    }

    static class Chat {
        String id, a, b;
        final List<Mail> mails = new ArrayList<>();
    }

    static class State {
        final Map<String, String> keys = new HashMap<>();          // session -> one-time login key
        final Map<String, String[]> verifications = new HashMap<>(); // verify_id -> msisdn, code
        final Map<String, String> lastCodes = new HashMap<>();
        final Map<String, User> users = new LinkedHashMap<>();
        final Map<String, String> userByMsisdn = new HashMap<>();
        final Map<String, Mailbox> mailboxes = new LinkedHashMap<>();
        final Map<Integer, Upload> images = new HashMap<>();
        final Map<String, Integer> imageOf = new HashMap<>();        // mailbox id -> latest image id
        final Map<String, Upload> intros = new HashMap<>();
        final Map<String, String> advertRubrik = new LinkedHashMap<>();
        final Map<String, Upload> adverts = new HashMap<>();
        final Map<String, Chat> chats = new LinkedHashMap<>();
        final Set<String> blocks = new HashSet<>();                  // "blocker>blocked" mailbox ids
        final List<JsonObject> reports = new ArrayList<>();
        final Map<String, List<String>> rooms = new LinkedHashMap<>();
        final Map<String, String[]> receipts = new HashMap<>();     // token -> transaction_id, productId, credited
        final List<JsonObject> transactions = new ArrayList<>();
        int nextUser = 1001, nextMailbox = 5001, nextNumber = 700001, nextImage = 1, nextChat = 1, nextMail = 1;

        State() {
            for (String room : ROOMS) {
                rooms.put(room, new ArrayList<String>());
            }
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private State s = new State();
    /** Path prefixes (below /v1/) that are answered with an HTTP status instead of their endpoint; 0 drops the connection. */
    private final Map<String, Integer> errors = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    /** Starts on the given port (0: a free one) of this machine and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/v1/", this::handle);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/v1/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** Forgets every account, upload, chat and purchase. */
    public synchronized void reset() {
        s = new State();
        errors.clear();
    }

    /** From now on, calls whose path starts with the prefix get that HTTP status (e.g. 500), or with 0 no answer at all. */
    public synchronized void answerError(String pathPrefix, int status) {
        errors.put(pathPrefix, status);
    }

    /** The last verification code sent (logged) for a number, e.g. "+491700000001". */
    public synchronized String lastCode(String msisdn) {
        return s.lastCodes.get(msisdn);
    }

    /** The PIN of a mailbox, by mailbox id or mailbox number. */
    public synchronized String mailboxPin(String mailbox) {
        Mailbox m = mailboxOf(mailbox);
        return m == null ? null : m.pin;
    }

    /** Every body posted to register/setparams for a user, oldest first. */
    public synchronized List<JsonObject> params(String userId) {
        User u = s.users.get(userId);
        return u == null ? new ArrayList<JsonObject>() : new ArrayList<>(u.bodies);
    }

    /** Every body posted to billing/transaction, oldest first. */
    public synchronized List<JsonObject> transactions() {
        return new ArrayList<>(s.transactions);
    }

    /** Every body posted to report/add, oldest first. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(s.reports);
    }

    /** Bans (or lifts the ban of) a user: register/status then reports mailbox "0". */
    public synchronized void setBanned(String userId, boolean banned) {
        s.users.get(userId).banned = banned;
    }

    /** Gives a user a subscription (abo_type, expiry "yyyy-MM-dd"); freeVipWeek: it is the free VIP week. */
    public synchronized void setAbo(String userId, String aboType, String expiration, boolean freeVipWeek) {
        User u = s.users.get(userId);
        u.aboType = aboType;
        u.aboExpiration = expiration;
        u.freeVipWeek = freeVipWeek;
    }

    public static void main(String[] args) throws IOException {
        String url = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server at " + url);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/v1/".length());
            String[] p = path.isEmpty() ? new String[0] : path.split("/");
            byte[] body = readAll(ex.getRequestBody());
            Object out;
            Integer error = null;
            synchronized (this) {
                for (Map.Entry<String, Integer> e : errors.entrySet()) {
                    if (path.startsWith(e.getKey())) error = e.getValue();
                }
                out = error != null ? null : route(ex, ex.getRequestMethod(), p, body);
            }
            if (error != null) {
                if (error != 0) ex.sendResponseHeaders(error, -1);
            } else if (out == null) {
                ex.sendResponseHeaders(404, -1);
            } else if (out instanceof Upload) {
                send(ex, ((Upload) out).type, ((Upload) out).data);
            } else {
                send(ex, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static boolean is(String method, String[] p, String want, String pattern) {
        String[] q = pattern.split("/");
        if (!method.equals(want) || q.length != p.length) {
            return false;
        }
        for (int i = 0; i < q.length; i++) {
            if (!q[i].equals("*") && !q[i].equals(p[i])) {
                return false;
            }
        }
        return true;
    }

    private Object route(HttpExchange ex, String m, String[] p, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (is(m, p, "GET", "auth/login")) return login(ex);
        if (is(m, p, "GET", "auth/login/*")) return checkLogin(ex, p[2]);
        if (is(m, p, "GET", "auth/logout")) return logout(ex);
        if (is(m, p, "POST", "register")) return register(json(body));
        if (is(m, p, "POST", "register/verify")) return verify(json(body));
        if (is(m, p, "GET", "register/status/*")) return status(p[2]);
        if (is(m, p, "GET", "users/*")) return userState(p[1]);
        if (is(m, p, "POST", "register/mailbox")) return createMailbox(json(body));
        if (is(m, p, "POST", "register/existingmailbox")) return existingMailbox(json(body));
        if (is(m, p, "POST", "register/setparams")) return setParams(json(body));
        if (is(m, p, "POST", "register/delete")) return delete(json(body));
        if (is(m, p, "GET", "mailbox/users/*")) return mailboxById(p[2]);
        if (is(m, p, "GET", "mailbox/user/*/*")) return mailboxByNumber(p[2]);
        if (is(m, p, "POST", "mailbox/browse")) return browse(json(body));
        if (is(m, p, "POST", "image/upload")) return uploadImage(Multipart.parse(type, body));
        if (is(m, p, "GET", "image/userimage/*")) return image(s.imageOf.get(p[2]));
        if (is(m, p, "GET", "image/accountimage/*")) return accountImage(p[2]);
        if (is(m, p, "GET", "image/view/*")) return image(p[2].matches("\\d+") ? Integer.valueOf(p[2]) : null);
        if (is(m, p, "POST", "intro/upload")) return uploadIntro(Multipart.parse(type, body));
        if (is(m, p, "GET", "intro/*")) return s.intros.get(p[1]);
        if (is(m, p, "GET", "intro/account/*")) return s.intros.get(p[2]);
        if (is(m, p, "POST", "advert/upload")) return uploadAdvert(Multipart.parse(type, body));
        if (is(m, p, "GET", "advert/browse/*/*")) return browseAdverts(p[2], p[3]);
        if (is(m, p, "GET", "advert/rubrik/*")) return advertRubrik(p[2]);
        if (is(m, p, "GET", "advert/view/*/*") || is(m, p, "GET", "advert/view/*/*/*")) return advert(p[2], p[3]);
        if (is(m, p, "GET", "chat/exists/*/*")) return chatExists(p[2], p[3]);
        if (is(m, p, "GET", "chat/mails/*")) return mails(p[2]);
        if (is(m, p, "GET", "chat/*")) return chats(p[1]);
        if (is(m, p, "POST", "chat/delete")) return deleteChat(json(body));
        if (is(m, p, "POST", "chat/block")) return block(json(body));
        if (is(m, p, "POST", "textmsg/send")) return sendMail(str(json(body), "from_id"), str(json(body), "to_id"), str(json(body), "text"), null);
        if (is(m, p, "POST", "mail/upload")) return uploadMail(Multipart.parse(type, body));
        if (is(m, p, "GET", "mail/*/*")) return voiceMail(p[1], p[2]);
        if (is(m, p, "POST", "report/add")) return report(json(body));
        if (is(m, p, "GET", "conference")) return conference();
        if (is(m, p, "GET", "sip/settings/*")) return sipSettings(p[2]);
        if (is(m, p, "POST", "sip/call")) return sipCall(json(body));
        if (is(m, p, "GET", "billing/products")) return products();
        if (is(m, p, "POST", "billing/android-receipt")) return receipt(json(body));
        if (is(m, p, "POST", "billing/transaction")) return transaction(json(body));
        return null;
    }

    // ---------------------------------------------------------------- login

    private static String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String c : header.split(";")) {
                String t = c.trim();
                if (t.startsWith("SESSION=")) {
                    return t.substring("SESSION=".length());
                }
            }
        }
        return null;
    }

    private Object login(HttpExchange ex) {
        String session = hex(16), key = hex(16);
        s.keys.put(session, key);
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
        return key;
    }

    private Object checkLogin(HttpExchange ex, String hash) {
        String session = session(ex);
        String key = session == null ? null : s.keys.remove(session);
        return key != null && sha1(key + SALT).equals(hash) ? "1" : "0";
    }

    private Object logout(HttpExchange ex) {
        s.keys.remove(session(ex));
        return "1";
    }

    // ---------------------------------------------------------------- registration

    private Object register(JsonObject b) {
        String msisdn = str(b, "msisdn");
        if (msisdn == null || !msisdn.matches("\\+?\\d{6,15}")) {
            return fail("Invalid phone number");
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000)), verifyId = hex(8);
        s.verifications.put(verifyId, new String[]{msisdn, code});
        s.lastCodes.put(msisdn, code);
        System.out.println("[stub-server] SMS to " + msisdn + ": verification code " + code);
        if (!s.userByMsisdn.containsKey(msisdn)) {
            User u = new User();
            u.id = String.valueOf(s.nextUser++);
            u.msisdn = msisdn;
            u.secret = hex(8);
            u.created = now();
            s.users.put(u.id, u);
            s.userByMsisdn.put(msisdn, u.id);
        }
        // Any other number gets its code by SMS alone, so that only its owner can verify it.
        return obj("status", "1", "verify_id", verifyId, "msisdn_verify_code", TEST_NUMBERS.contains(msisdn) ? code : null,
                "message", "");
    }

    private Object verify(JsonObject b) {
        String[] v = s.verifications.get(str(b, "verify_id"));
        if (v == null || !v[1].equals(str(b, "msisdn_verify_code"))) {
            return fail("Wrong verification code");
        }
        s.verifications.remove(str(b, "verify_id"));
        User u = s.users.get(s.userByMsisdn.get(v[0]));
        u.verified = true;
        return obj("status", "1", "user_id", u.id, "message", "");
    }

    // A subscription ends on its expiry day, with its coins.
    private static void expire(User u) {
        if (!u.aboExpiration.isEmpty() && !LocalDate.parse(u.aboExpiration).isAfter(LocalDate.now())) {
            u.aboType = "0";
            u.aboCoins = 0;
        }
    }

    private Object status(String userId) {
        User u = user(userId);
        if (u == null) {
            return fail("Unknown user");
        }
        Mailbox m = s.mailboxes.get(u.mailboxId);
        expire(u);
        return obj("status", "1", "message", "",
                "mailbox", m != null && !u.banned ? "1" : "0",
                "mailbox_id", u.mailboxId,
                "intro", m != null && s.intros.containsKey(m.id) ? "1" : "-1",
                "freevipweek", u.freeVipWeek ? "1" : "0",
                "credits", obj("abo_type", u.aboType, "abo_coins", String.valueOf(u.aboCoins),
                        "purchase_coins", String.valueOf(u.purchaseCoins), "abo_expiration_date", u.aboExpiration),
                "user", obj("id", u.id, "msisdn", u.msisdn, "mailbox_id", u.mailboxId),
                "mailbox_info", obj("mailbox", m == null ? "" : m.number, "status", u.banned ? 0 : 1, "deleted", 0));
    }

    private Object userState(String userId) {
        User u = user(userId);
        return u == null ? fail("Unknown user") : obj("status", u.verified ? "1" : "2", "message", "");
    }

    private Object createMailbox(JsonObject b) {
        User u = user(str(b, "user_id"));
        if (u == null || !u.verified) {
            return fail("Unknown user");
        }
        Mailbox m = s.mailboxes.get(u.mailboxId);
        if (m == null) {
            m = new Mailbox();
            m.id = String.valueOf(s.nextMailbox++);
            m.number = String.valueOf(s.nextNumber++);
            m.pin = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
            m.userId = u.id;
            s.mailboxes.put(m.id, m);
            u.mailboxId = m.id;
            System.out.println("[stub-server] mailbox " + m.number + " (id " + m.id + ") PIN " + m.pin);
        }
        m.gender = str(b, "gender");
        return obj("status", "1", "mailbox_id", m.id, "mailbox", m.number, "message", "");
    }

    private Object existingMailbox(JsonObject b) {
        User u = user(str(b, "user_id"));
        Mailbox m = mailboxOf(str(b, "mailbox"));
        if (u == null || m == null || !m.pin.equals(str(b, "pincode"))) {
            return fail("Mailbox or PIN wrong");
        }
        User old = s.users.get(m.userId);
        if (old != null && old != u) {
            old.mailboxId = null;
            for (Map.Entry<String, String> e : old.profile.entrySet()) {
                u.profile.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        m.userId = u.id;
        u.mailboxId = m.id;
        return obj("status", "1", "mailbox_id", m.id, "mailbox", m.number, "message", "");
    }

    private Object setParams(JsonObject b) {
        User u = user(str(b, "user_id"));
        if (u == null) {
            return fail("Unknown user");
        }
        u.bodies.add(b);
        if (b.has("params") && b.get("params").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("params").entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    u.profile.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        return obj("status", "1", "message", "");
    }

    private Object delete(JsonObject b) {
        User u = user(str(b, "user_id"));
        if (u == null) {
            return obj("status", 0, "message", "Unknown user");
        }
        u.deleted = true;
        s.userByMsisdn.remove(u.msisdn);
        for (List<String> members : s.rooms.values()) {
            members.remove(u.mailboxId);
        }
        return obj("status", 1, "message", "");
    }

    // ---------------------------------------------------------------- members

    private Object mailboxById(String id) {
        Mailbox m = s.mailboxes.get(id);
        User u = m == null ? null : user(m.userId);
        return u == null ? fail("Unknown mailbox") : obj("status", "1", "message", "", "mailbox", mailboxJson(m, u));
    }

    private Object mailboxByNumber(String number) {
        Mailbox m = mailboxOf(number);
        User u = m == null ? null : user(m.userId);
        return u == null || u.banned ? fail("Mailbox not found") : obj("status", "1", "message", "", "mailbox", mailboxJson(m, u));
    }

    private Object browse(JsonObject b) {
        JsonObject f = b.has("params") && b.get("params").isJsonObject() ? b.getAsJsonObject("params") : new JsonObject();
        User me = user(str(b, "user_id"));
        String own = str(f, "user_mailbox_id") != null ? str(f, "user_mailbox_id") : me == null ? null : me.mailboxId;
        List<Object> out = new ArrayList<>();
        if (me == null) {
            return out;                                   // none for an unknown member
        }
        for (Mailbox m : s.mailboxes.values()) {
            User u = user(m.userId);
            if (u == null || u.banned || m.id.equals(own)
                    || !matches(m.gender, str(f, "gender"))
                    || !matches(u.profile.get("region"), str(f, "region"))
                    || !matches(u.profile.get("hair_color"), str(f, "hair_color"))
                    || !matches(u.profile.get("eye_color"), str(f, "eye_color"))
                    || !inRange(u.profile.get("age"), f, "age", 99)
                    || !inRange(u.profile.get("height"), f, "height", 250)
                    || !inRange(u.profile.get("weight"), f, "weight", 250)) {
                continue;
            }
            Map<String, Object> entry = profileJson(u);
            entry.put("mailbox_id", m.id);
            entry.put("mailbox", m.number);
            entry.put("gender", m.gender);
            entry.put("contact_id", u.id);
            out.add(entry);
        }
        return out;
    }

    // An empty filter value, or "0", lets every value through.
    private static boolean matches(String value, String filter) {
        return filter == null || filter.isEmpty() || filter.equals("0") || filter.equalsIgnoreCase(value);
    }

    // Ranges come as {"from": "18", "to": "99"}; values may carry units ("60kg"). A member without the
    // value passes only an unnarrowed range.
    private static boolean inRange(String value, JsonObject f, String key, int max) {
        JsonObject r = f.has(key) && f.get(key).isJsonObject() ? f.getAsJsonObject(key) : new JsonObject();
        Integer from = number(str(r, "from")), to = number(str(r, "to")), v = number(value);
        int lo = from == null ? 0 : from, hi = to == null ? max : to;
        return v == null ? lo <= 0 && hi >= max : v >= lo && v <= hi;
    }

    private static Integer number(String text) {
        String digits = text == null ? "" : text.trim().replaceAll("^(\\d+).*$", "$1");
        return digits.matches("\\d+") ? Integer.valueOf(digits) : null;
    }

    // ---------------------------------------------------------------- uploads

    private Object uploadImage(Multipart mp) {
        Mailbox m = mailboxOfOwner(mp.fields.get("user_id"));
        if (m == null || mp.file == null) {
            return fail("Unknown user or no file");
        }
        int id = s.nextImage++;
        s.images.put(id, new Upload(mp.file, mp.fileType));
        s.imageOf.put(m.id, id);
        return obj("status", "1", "message", "");
    }

    private Object image(Integer id) {
        return id == null ? null : s.images.get(id);
    }

    private Object accountImage(String owner) {
        Mailbox m = mailboxOfOwner(owner);
        Integer id = m == null ? null : s.imageOf.get(m.id);
        return id == null ? obj("status", 0) : obj("status", 1, "id", id);
    }

    private Object uploadIntro(Multipart mp) {
        Mailbox m = mailboxOfOwner(mp.fields.get("user_id"));
        if (m == null || mp.file == null) {
            return fail("Unknown mailbox or no file");
        }
        s.intros.put(m.id, new Upload(mp.file, mp.fileType));
        return obj("status", "1", "message", "");
    }

    private Object uploadAdvert(Multipart mp) {
        Mailbox m = mailboxOfOwner(mp.fields.get("mailbox_id"));
        if (m == null || mp.file == null || mp.fields.get("rubrik") == null) {
            return fail("Unknown mailbox or no file");
        }
        s.advertRubrik.remove(m.id);
        s.advertRubrik.put(m.id, mp.fields.get("rubrik"));
        s.adverts.put(m.id, new Upload(mp.file, mp.fileType));
        return obj("status", "1", "message", "");
    }

    private Object browseAdverts(String rubriks, String own) {
        List<String> wanted = Arrays.asList(rubriks.split("-"));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> e : s.advertRubrik.entrySet()) {
            Mailbox m = s.mailboxes.get(e.getKey());
            User u = user(m.userId);
            if (u == null || u.banned || m.id.equals(own) || !wanted.contains(e.getValue())) {
                continue;
            }
            Map<String, Object> entry = profileJson(u);
            entry.put("mailbox_id", m.id);
            entry.put("contact_id", u.id);
            entry.put("rubrik", e.getValue());
            entry.put("mailbox", obj("id", m.id, "mailbox", m.number));
            out.add(entry);
        }
        return out;
    }

    private Object advertRubrik(String mailboxId) {
        String rubrik = s.advertRubrik.get(mailboxId);
        return rubrik == null ? fail("No advert") : obj("status", "1", "rubrik", rubrik, "message", "");
    }

    private Object advert(String mailboxId, String rubrik) {
        return rubrik.equals(s.advertRubrik.get(mailboxId)) ? s.adverts.get(mailboxId) : null;
    }

    // ---------------------------------------------------------------- chats

    private Chat chatBetween(String a, String b) {
        for (Chat c : s.chats.values()) {
            if ((c.a.equals(a) && c.b.equals(b)) || (c.a.equals(b) && c.b.equals(a))) {
                return c;
            }
        }
        return null;
    }

    private Object chatExists(String a, String b) {
        Chat c = chatBetween(a, b);
        return c == null ? 0 : Integer.valueOf(c.id);
    }

    private Object chats(String userId) {
        User me = user(userId);
        List<Object> out = new ArrayList<>();
        if (me == null || me.mailboxId == null) {
            return out;
        }
        List<Chat> mine = new ArrayList<>();
        for (Chat c : s.chats.values()) {
            if ((c.a.equals(me.mailboxId) || c.b.equals(me.mailboxId)) && !c.mails.isEmpty()) {
                mine.add(c);
            }
        }
        mine.sort((x, y) -> Long.compare(last(y), last(x)));
        for (Chat c : mine) {
            String other = c.a.equals(me.mailboxId) ? c.b : c.a;
            Mailbox m = s.mailboxes.get(other);
            User u = s.users.get(m.userId);
            String nickname = u == null || u.profile.get("nickname") == null ? "" : u.profile.get("nickname");
            out.add(obj("id", c.id, "contact_mailbox_id", other,
                    "last_mail", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(last(c) * 1000)),
                    "contactUser", obj("id", u == null ? "" : u.id, "nickname", nickname)));
        }
        return out;
    }

    private static long last(Chat c) {
        return c.mails.get(c.mails.size() - 1).date;
    }

    private Object mails(String chatId) {
        Chat c = s.chats.get(chatId);
        List<Object> out = new ArrayList<>();
        for (Mail m : c == null ? new ArrayList<Mail>() : c.mails) {
            out.add(obj("mail_id", m.id, "chat_id", m.chatId, "from_id", m.from, "to_id", m.to, "text", m.text,
                    "date", String.valueOf(m.date)));
        }
        return out;
    }

    private Object sendMail(String from, String to, String text, Upload voice) {
        Mailbox a = s.mailboxes.get(from), b = s.mailboxes.get(to);
        if (a == null || b == null || user(a.userId) == null || user(b.userId) == null || text == null) {
            return fail("Unknown mailbox");
        }
        if (s.blocks.contains(to + ">" + from)) {
            return fail("You have been blocked by this member");
        }
        Chat c = chatBetween(from, to);
        if (c == null) {
            c = new Chat();
            c.id = String.valueOf(s.nextChat++);
            c.a = from;
            c.b = to;
            s.chats.put(c.id, c);
        }
        Mail m = new Mail();
        m.id = String.valueOf(s.nextMail++);
        m.chatId = c.id;
        m.from = from;
        m.to = to;
        m.text = text;
        m.voice = voice;
        m.date = System.currentTimeMillis() / 1000;
        c.mails.add(m);
        return obj("status", "1", "message", "");
    }

    private Object uploadMail(Multipart mp) {
        if (mp.file == null) {
            return fail("No file");
        }
        return sendMail(mp.fields.get("from_id"), mp.fields.get("to_id"), "AudioFile", new Upload(mp.file, mp.fileType));
    }

    // mail/{mail id}/{mailbox id or chat id of that mail}, in either order.
    private Object voiceMail(String x, String y) {
        for (Chat c : s.chats.values()) {
            for (Mail m : c.mails) {
                if (m.voice != null && ((m.id.equals(x) && belongs(m, y)) || (m.id.equals(y) && belongs(m, x)))) {
                    return m.voice;
                }
            }
        }
        return null;
    }

    private static boolean belongs(Mail m, String id) {
        return id.equals(m.chatId) || id.equals(m.from) || id.equals(m.to);
    }

    private Object deleteChat(JsonObject b) {
        Chat c = s.chats.get(str(b, "chat_id"));
        String me = str(b, "user_mailbox_id");
        if (c == null || !(c.a.equals(me) || c.b.equals(me))) {
            return fail("Unknown chat");
        }
        s.chats.remove(c.id);
        return obj("status", "1", "message", "");
    }

    private Object block(JsonObject b) {
        String me = str(b, "user_mailbox_id"), other = str(b, "contact_mailbox_id");
        if (!s.mailboxes.containsKey(me) || !s.mailboxes.containsKey(other)) {
            return fail("Unknown mailbox");
        }
        s.blocks.add(me + ">" + other);
        return obj("status", "1", "message", "");
    }

    private Object report(JsonObject b) {
        if (!s.mailboxes.containsKey(str(b, "item_mailbox_id"))) {
            return fail("Unknown mailbox");
        }
        s.reports.add(b);
        return obj("status", "1", "message", "");
    }

    // ---------------------------------------------------------------- conference and SIP

    // {"countRooms": 4, "index": ["1",...], "user": [{"1": [members of room 1]}, ...]} (spielwieseResponse,
    // spielwieseRoomResponseFirst), a member being {"mailbox_id": "5001", "mailbox": "700001"}.
    private Object conference() {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> perRoom = new ArrayList<>();
        out.put("countRooms", s.rooms.size());
        out.put("index", new ArrayList<>(s.rooms.keySet()));
        out.put("user", perRoom);
        for (Map.Entry<String, List<String>> room : s.rooms.entrySet()) {
            List<Object> members = new ArrayList<>();
            for (String id : room.getValue()) {
                members.add(obj("mailbox_id", id, "mailbox", s.mailboxes.get(id).number));
            }
            perRoom.add(obj(room.getKey(), members));
        }
        return out;
    }

    private Object sipSettings(String userId) {
        User u = user(userId);
        Mailbox m = u == null ? null : s.mailboxes.get(u.mailboxId);
        if (m == null) {
            return fail("Unknown user");
        }
        return obj("status", "1", "message", "", "server", Arrays.asList(SIP_HOST), "name", m.number, "secret", u.secret);
    }

    // A member is dialled by mailbox number (the SIP name sip/settings gives it), a room as "room<cid>".
    private Object sipCall(JsonObject b) {
        JsonObject params = b.has("params") && b.get("params").isJsonObject() ? b.getAsJsonObject("params") : new JsonObject();
        User me = user(str(params, "user_id"));
        if (me == null || me.mailboxId == null || me.banned) {
            return fail("Unknown user");
        }
        String cid = str(params, "cid");
        if (cid != null) {
            List<String> room = s.rooms.get(cid);
            if (room == null) {
                return fail("Unknown room");
            }
            // spielwieseFragment.checkCoins' rule: a valid subscription, coins left, or a woman.
            expire(me);
            if (me.aboType.equals("0") && me.aboCoins + me.purchaseCoins <= 0 && !"2".equals(s.mailboxes.get(me.mailboxId).gender)) {
                return fail("No credits left for a conference call");
            }
            for (List<String> members : s.rooms.values()) {
                members.remove(me.mailboxId);
            }
            room.add(me.mailboxId);
            return obj("status", "1", "message", "", "did", "room" + cid);
        }
        Mailbox target = s.mailboxes.get(str(params, "mailbox_id"));
        User u = target == null ? null : user(target.userId);
        if (u == null || u.banned || s.blocks.contains(target.id + ">" + me.mailboxId)) {
            return fail("Member not reachable");
        }
        return obj("status", "1", "message", "", "did", target.number);
    }

    // ---------------------------------------------------------------- billing

    private Object products() {
        List<Object> out = new ArrayList<>();
        for (String[] p : PRODUCTS) {
            out.add(obj("name", p[1], "coins", Integer.valueOf(p[3]), "price", p[5]));
        }
        return out;
    }

    private static String[] product(String sku) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(sku)) {
                return p;
            }
        }
        return null;
    }

    // A paid purchase's receipt: remembered by its token, so that one transaction may credit it.
    private Object receipt(JsonObject b) {
        String token = str(b, "token");
        if (product(str(b, "productId")) == null || token == null || token.isEmpty()) {
            return fail("Invalid receipt");
        }
        if (!s.receipts.containsKey(token)) {
            s.receipts.put(token, new String[]{str(b, "transaction_id"), str(b, "productId"), "0"});
        }
        return obj("status", "1", "message", "");
    }

    private Object transaction(JsonObject b) {
        s.transactions.add(b);
        User u = user(str(b, "user_id"));
        String tid = str(b, "transaction_id"), error = str(b, "error");
        String[] r = null;
        for (Map.Entry<String, String[]> e : s.receipts.entrySet()) {
            if (tid != null && (tid.equals(e.getKey()) || tid.equals(e.getValue()[0]))) {
                r = e.getValue();
            }
        }
        if (u == null || (error != null && !error.isEmpty()) || r == null || r[2].equals("1")
                || !r[1].equals(str(b, "product_id"))) {
            return fail("No valid receipt for this transaction");
        }
        r[2] = "1";
        String[] p = product(r[1]);
        int days = Integer.parseInt(p[4]), coins = Integer.parseInt(p[3]);
        if (days > 0) {
            LocalDate from = u.aboExpiration.isEmpty() || LocalDate.parse(u.aboExpiration).isBefore(LocalDate.now())
                    ? LocalDate.now() : LocalDate.parse(u.aboExpiration);
            u.aboType = p[2];
            u.aboCoins = coins;
            u.aboExpiration = from.plusDays(days).toString();
        } else {
            u.purchaseCoins += coins;
        }
        return obj("status", "1", "message", "");
    }

    // ---------------------------------------------------------------- helpers

    private User user(String id) {
        User u = id == null ? null : s.users.get(id);
        return u == null || u.deleted ? null : u;
    }

    private Mailbox mailboxOf(String idOrNumber) {
        for (Mailbox m : s.mailboxes.values()) {
            if (m.id.equals(idOrNumber) || m.number.equals(idOrNumber)) {
                return m;
            }
        }
        return null;
    }

    // The upload parts name their owner by user id (image/upload) or mailbox id (intro/upload).
    private Mailbox mailboxOfOwner(String id) {
        User u = user(id);
        Mailbox m = u != null ? s.mailboxes.get(u.mailboxId) : s.mailboxes.get(id);
        return m != null && user(m.userId) != null ? m : null;
    }

    private Map<String, Object> mailboxJson(Mailbox m, User u) {
        Map<String, Object> user = profileJson(u);
        user.put("id", u.id);
        user.put("mailbox_id", m.id);
        user.put("status", "1");
        user.put("created_at", u.created);
        return obj("id", m.id, "mailbox_id", m.id, "mailbox", m.number, "mailbox_status", u.banned ? "0" : "1",
                "gender", m.gender, "search_gender", u.profile.get("search_gender"), "user", user);
    }

    private static Map<String, Object> profileJson(User u) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : u.profile.entrySet()) {
            if (!e.getKey().equals("notification_client_id")) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                out.put((String) kv[i], kv[i + 1]);
            }
        }
        return out;
    }

    private static Map<String, Object> fail(String message) {
        return obj("status", "0", "message", message);
    }

    private JsonObject json(byte[] body) {
        JsonObject o = body.length == 0 ? null : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    // The same hex form as appLaunchActivity.getSha1Hex.
    static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
