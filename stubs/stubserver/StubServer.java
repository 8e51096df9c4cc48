/*
 * Stand-in backend server for the app (not a library stand-in): a small working replacement of the
 * real server behind com.valderel.asthma.api.AsthmaApi, for tests and for running the program on
 * this machine. JDK HttpServer and Gson only, on 127.0.0.1.
 *
 * Each API call is a form POST whose field "params" holds AES/ECB/PKCS5Padding(key
 * "YOUR_16_CHAR_KEY") of the params JSON in Base64; sign = md5hex(reqToken + "YOUR_SIGN_SALT").
 * Users are kept by phone, sessions by appId, records in memory per user (every record carries its
 * userId); replies are the flat JSON of the reply beans, always HTTP 200. Reference data (doctors,
 * products, courses, wiki, ...) comes from reference.json beside this class. It also takes Qiniu
 * form uploads (multipart POST to "/") and serves stored files at GET /files/<key>.
 * Test hooks the app never calls: GET /__stub/sms?phone=, POST /__stub/pay?id=&paid=1,
 * POST /__stub/doctor_msg?phone=&contentType=&<message fields>, GET /__stub/store.
 *
 * Run: java -cp <gson jar>:<classes> stubserver.StubServer [port]   (port 0 picks a free one)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    static final String KEY = "YOUR_16_CHAR_KEY", SALT = "YOUR_SIGN_SALT";
    static final String A = "/asthma-app/", P = "/mobile-pay/";
    // errorCode values: the app reacts to 216, 3080, 4219, 4263, 4101 and 4110; the 1xxx ones are
    // this server's own refusals, which the app shows through errorMsg.
    static final String OK = "0", NOT_LOGGED_IN = "216", BAD_PARAMS = "1001", BAD_SIGN = "1002",
            BAD_SMS_CODE = "1003", NOT_FOUND = "1004", NOT_BOUND = "3080",
            ALREADY_BOUND = "4219", NO_DOCTOR = "4263", NO_ORDER = "4101", ORDER_CANCELLED = "4110";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] DIARY = {"diaryDate", "note", "controls", "emergencies", "pef1", "pef2", "daylightFlag",
            "nightFlag", "wheeze", "cough", "wake", "limitation", "other", "notePicture"};
    static final String[] ROOM = {"id", "content", "contentType", "audioLength", "senderName", "senderPic",
            "doctorTitle", "audioUrl", "videoPic", "videoUrl", "notifyType", "createTime", "senderType", "totalCount",
            "newReplyPersonName", "actScore", "stepValue", "actType", "isPayPostMsg", "isComplete", "lessionUrl",
            "lessionVideoTitle", "lessionVideoDesc", "wikiSimpleDesc", "wikiTitle", "wikiUrl", "wikiPreImg",
            "lessionPreImg", "picUrls"};
    static final String[] STATUS = {"power", "dayClock", "nightClock", "deviceTime", "sensorStatus", "autoSync",
            "alarmSoundFlag", "dayClockStatus", "nightClockStatus", "deviceVersion"};

    interface Handler { JsonObject handle(Req r) throws Exception; }

    static final class Route {
        final boolean auth; final Handler handler;
        Route(boolean auth, Handler handler) { this.auth = auth; this.handler = handler; }
    }

    /** One API call: the decrypted params, the caller's appId and session user (or null). */
    static final class Req {
        final JsonObject p; final String appId; JsonObject user;
        Req(JsonObject p) { this.p = p; this.appId = str(p, "appId"); }
        String s(String k) { return str(p, k); }
        String need(String k) {
            if (s(k).isEmpty()) throw new Fail(BAD_PARAMS, "缺少参数 " + k);
            return s(k);
        }
        String uid() { return user == null ? "" : str(user, "userId"); }
    }

    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject ref;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();      // phone -> profile
    private final Map<String, String> sessions = new LinkedHashMap<>();       // appId -> phone
    private final Map<String, String> smsCodes = new LinkedHashMap<>();       // phone -> last code sent
    private final Map<String, String> lastWiki = new HashMap<>();             // appId -> wiki last opened
    private final Map<String, List<JsonObject>> records = new TreeMap<>();    // kind -> records, each with its userId
    private final Map<String, byte[]> files = new LinkedHashMap<>();          // upload key -> bytes
    private final Set<String> uploadTokens = new HashSet<>();
    private long lastId = 100000;
    private HttpServer http;

    public StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("reference.json")) {
            if (in == null) throw new IOException("stubserver/reference.json is not on the class path");
            ref = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> f : ref.getAsJsonObject("files").entrySet()) {
            String v = f.getValue().getAsString();
            files.put(f.getKey(), v.startsWith("base64:") ? Base64.getDecoder().decode(v.substring(7))
                    : v.getBytes(StandardCharsets.UTF_8));
        }
        routes();
    }

    // ---------------------------------------------------------------- start, stop, test hooks

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server listening on " + s.url());
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

    /** Test hook: the doctor's side of a consultation, a reply to a post, as the doctor's program would store it. */
    public synchronized void doctorReply(String doctorPhone, String postId, String content) {
        add("reply", users.get(doctorPhone), obj("postId", postId, "replyContent", content, "replyType", "1"));
    }

    /** Test hook: the user's doctor answers a paid question with a paid reply, locked until its price (fen) is paid. */
    public synchronized void doctorPaidReply(String phone, String payPostId, String content, String price) {
        JsonObject doctor = doctorOf(users.get(phone));
        add("payReply", null, obj("payPostMsgId", payPostId, "content", content, "senderName", str(doctor, "doctorName"),
                "senderPic", str(doctor, "doctorPic"), "senderType", "2", "payReply", "1", "needPayMoney", price, "havePay", "0", "payTime", ""));
    }

    /**
     * Test hook: the user's doctor (the default one while none is bound) sends a message to the user's consult
     * room, of any contentType the room draws (4 audio, 6 lesson, 7 video request, 8 ACT request, 9 article), with
     * the fields of a room row that are given. Answers the message's id.
     */
    public synchronized String doctorMessage(String phone, Map<String, String> fields) {
        JsonObject doctor = doctorOf(users.get(phone)), m = new JsonObject();
        for (String f : ROOM) if (fields.containsKey(f)) m.addProperty(f, fields.get(f));
        m.addProperty("senderName", doctor == null ? setting("defaultDoctorName") : str(doctor, "doctorName"));
        m.addProperty("senderPic", doctor == null ? setting("defaultDoctorPic") : str(doctor, "doctorPic"));
        m.addProperty("doctorTitle", str(doctor, "doctorTitle"));
        m.addProperty("senderType", "2");
        return str(add("doctorMsg", users.get(phone), m), "id");
    }

    public synchronized boolean setPaid(String orderOrPayId) { return setPayStatus(orderOrPayId, "1"); }

    /** Sets a payment's payStatus ("1" paid, "2" failed, "0" unpaid), found by payId or orderId. */
    public synchronized boolean setPayStatus(String orderOrPayId, String status) {
        JsonObject order = byId("order", orderOrPayId);
        List<JsonObject> pays = all("payment", p -> orderOrPayId.equals(str(p, "id")) || orderOrPayId.equals(str(p, "orderId")));
        for (JsonObject pay : pays) {
            pay.addProperty("payStatus", status);
            if (order == null) order = byId("order", str(pay, "orderId"));
            JsonObject reply = byId("payReply", str(pay, "payPostReplyMsgId"));
            if (reply != null) reply.addProperty("havePay", "1".equals(status) ? "1" : "0");
            if (reply != null) reply.addProperty("payTime", "1".equals(status) ? now() : "");
        }
        if (order != null && "1".equals(status) && "0".equals(str(order, "mdStatus"))) order.addProperty("mdStatus", "1");
        return order != null || !pays.isEmpty();
    }

    /** Copies of one user's records of one kind (diary, pef, sld, whq, post, comment, order, ...). */
    public synchronized List<JsonObject> records(String phone, String kind) {
        JsonObject u = users.get(phone);
        return u == null ? new ArrayList<>() : mine(kind, u).stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    public synchronized JsonObject user(String phone) {
        JsonObject u = users.get(phone);
        return u == null ? null : u.deepCopy();
    }

    public synchronized String storeJson() {
        JsonObject o = new JsonObject();
        o.add("users", gson.toJsonTree(users));
        o.add("sessions", gson.toJsonTree(sessions));
        o.add("smsCodes", gson.toJsonTree(smsCodes));
        o.add("records", gson.toJsonTree(records));
        o.add("files", gson.toJsonTree(files.keySet()));
        return gson.toJson(o);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().trim();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.startsWith("/__stub/")) {
                    hook(ex, method, path, query(ex.getRequestURI().getRawQuery()));
                } else if ("GET".equals(method) && path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                    String key = path.substring(7), mime = URLConnection.guessContentTypeFromName(key);
                    send(ex, 200, mime == null ? "application/octet-stream" : mime, files.get(key));
                } else if ("POST".equals(method) && "/".equals(path) && type.startsWith("multipart/form-data")) {
                    upload(ex, type, body);
                } else if ("POST".equals(method) && routes.containsKey(path)) {
                    String params = query(new String(body, StandardCharsets.UTF_8)).getOrDefault("params", "");
                    sendJson(ex, 200, api(path, routes.get(path), params, host));
                } else {
                    System.out.println("404 " + method + " " + path);
                    send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(String path, Route route, String params, String host) {
        JsonObject reply;
        try {
            Req r = new Req(decode(params));
            if (!md5(r.s("reqToken") + SALT).equals(r.s("sign")) || r.s("reqToken").isEmpty()) {
                throw new Fail(BAD_SIGN, "签名错误");
            }
            String phone = sessions.get(r.appId);
            r.user = phone == null ? null : users.get(phone);
            if (route.auth && r.user == null) throw new Fail(NOT_LOGGED_IN, "请先登录");
            reply = route.handler.handle(r).deepCopy();
        } catch (Fail f) {
            reply = error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(BAD_PARAMS, "参数错误: " + e);
        }
        System.out.println(path + " -> " + str(reply, "errorCode"));
        return (JsonObject) absolute(reply, "http://" + host);
    }

    /** Reference paths ("/files/...") become URLs on the host the app called. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> x.setValue(absolute(x.getValue(), base)));
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i), base));
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private void hook(HttpExchange ex, String method, String path, Map<String, String> q) throws IOException {
        JsonObject o = new JsonObject();
        if ("/__stub/sms".equals(path)) {
            o.addProperty("phone", q.getOrDefault("phone", ""));
            o.addProperty("code", String.valueOf(smsCodes.getOrDefault(q.getOrDefault("phone", ""), "")));
        } else if ("/__stub/pay".equals(path) && "POST".equals(method)) {
            String id = q.getOrDefault("orderId", q.getOrDefault("payId", q.getOrDefault("id", "")));
            o.addProperty("found", setPayStatus(id, q.getOrDefault("paid", "1")));
        } else if ("/__stub/doctor_msg".equals(path) && "POST".equals(method)) {
            o.addProperty("id", doctorMessage(q.getOrDefault("phone", ""), q));
        } else if ("/__stub/store".equals(path)) {
            send(ex, 200, "application/json; charset=utf-8", storeJson().getBytes(StandardCharsets.UTF_8));
            return;
        } else {
            System.out.println("404 " + method + " " + path);
            send(ex, 404, "text/plain; charset=utf-8", "no such hook".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendJson(ex, 200, o);
    }

    /** Qiniu form upload: fields token, key, file; answers {key, hash} as Qiniu does. */
    private void upload(HttpExchange ex, String type, byte[] body) throws Exception {
        Map<String, byte[]> parts = multipart(type, body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        ex.getResponseHeaders().add("X-Reqid", Long.toHexString(random.nextLong()));
        JsonObject o = new JsonObject();
        // A token passes only if this server issued it, and its deadline is never checked, unlike
        // Qiniu, which refuses an expired token.
        if (!uploadTokens.contains(token) || !parts.containsKey("file")) {
            o.addProperty("error", parts.containsKey("file") ? "bad token" : "file is missing");
            System.out.println("upload refused: " + o.get("error").getAsString());
            sendJson(ex, parts.containsKey("file") ? 401 : 400, o);
            return;
        }
        byte[] data = parts.get("file");
        // The hash is always one SHA-1 over the whole file. Qiniu's etag splits files larger than
        // 4 MB into 4 MB blocks and hashes their digests under another prefix, so a large upload
        // gets a different hash there.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] tagged = new byte[21];
        tagged[0] = 0x16;
        System.arraycopy(sha1, 0, tagged, 1, 20);
        String hash = Base64.getUrlEncoder().encodeToString(tagged);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
        // An existing key is overwritten here whatever it holds. Qiniu, given a bucket-only scope
        // as these tokens carry, refuses with 614 when the key already holds different content.
        files.put(key, data);
        o.addProperty("key", key);
        o.addProperty("hash", hash);
        System.out.println("upload " + key + " (" + data.length + " bytes)");
        sendJson(ex, 200, o);
    }

    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        Map<String, byte[]> parts = new HashMap<>();
        if (!bm.find()) return parts;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", JSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    private static Map<String, String> query(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- codec

    static JsonObject decode(String params) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            String json = new String(c.doFinal(Base64.getDecoder().decode(params.trim())), StandardCharsets.UTF_8);
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail(BAD_PARAMS, "params 无法解密");
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- store helpers

    private JsonObject add(String kind, JsonObject u, JsonObject rec) {
        rec.addProperty("id", String.valueOf(++lastId));
        rec.addProperty("userId", u == null ? "" : str(u, "userId"));
        rec.addProperty("createdAt", now());
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(rec);
        return rec;
    }

    private List<JsonObject> all(String kind, Predicate<JsonObject> filter) {
        return records.getOrDefault(kind, new ArrayList<>()).stream().filter(filter).collect(Collectors.toList());
    }

    private List<JsonObject> mine(String kind, JsonObject u) {
        return all(kind, x -> str(x, "userId").equals(str(u, "userId")));
    }

    private JsonObject byId(String kind, String id) {
        return all(kind, x -> str(x, "id").equals(id)).stream().findFirst().orElse(null);
    }

    private JsonObject mineBy(String kind, JsonObject u, String field, String value) {
        return mine(kind, u).stream().filter(x -> str(x, field).equals(value)).findFirst().orElse(null);
    }

    private JsonObject userById(String userId) {
        return users.values().stream().filter(u -> str(u, "userId").equals(userId)).findFirst().orElse(null);
    }

    private JsonObject refBy(String list, String field, String value) {
        for (JsonElement e : ref.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private String setting(String name) { return str(ref.getAsJsonObject("settings"), name); }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (Exception e) {
            return 0;
        }
    }

    /** A new object with the named fields copied from src as strings ("" when absent). */
    static JsonObject pick(JsonObject src, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) o.addProperty(f, str(src, f));
        return o;
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject ok() { return obj("errorCode", OK, "errorMsg", ""); }

    static JsonObject error(String code, String msg) { return obj("errorCode", code, "errorMsg", msg); }

    static JsonObject with(JsonObject o, String key, JsonElement value) { o.add(key, value); return o; }

    static JsonObject with(JsonObject o, String key, String value) { o.addProperty(key, value); return o; }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static <T> List<T> page(List<T> list, String pageNo, String pageSize) {
        int size = num(pageSize) > 0 ? num(pageSize) : 10, from = (Math.max(num(pageNo), 1) - 1) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    static List<JsonObject> newestFirst(List<JsonObject> l) { return newestFirstBy(l, "id"); }

    static List<JsonObject> newestFirstBy(List<JsonObject> l, String idField) {
        l.sort(Comparator.comparing((JsonObject x) -> num(str(x, idField))).reversed());
        return l;
    }

    static String[] csv(String s) { return s.isEmpty() ? new String[0] : s.split(",", -1); }

    static String now() { return LocalDateTime.now().format(TS); }

    // ---------------------------------------------------------------- users and derived values

    private JsonObject newUser(String phone) {
        JsonObject u = obj("userId", String.valueOf(++lastId), "account", phone, "isFirst", "1",
                "nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)), "createdAt", now());
        System.out.println("new user " + phone + " -> userId " + str(u, "userId"));
        return u;
    }

    /** LoginNewData, built from the stored profile, bound devices and device status. */
    private JsonObject profile(JsonObject u) {
        JsonObject o = ok();
        for (String f : new String[]{"userId", "isFirst", "account", "gender", "birthday", "nickname", "height",
                "weight", "avatar", "allergyHis"}) {
            o.addProperty(f, str(u, f));
        }
        o.addProperty("patientId", str(u, "userId"));
        o.addProperty("fullname", str(u, "fullname").isEmpty() ? str(u, "nickname") : str(u, "fullname"));
        o.addProperty("age", age(u));
        o.addProperty("predictFEV1", "");
        o.addProperty("welcomePageUrl", setting("welcomePageUrl"));
        o.addProperty("sldAutoSync", autoSync(u, "10"));
        o.addProperty("jyjAutoSync", autoSync(u, "30"));
        o.addProperty("whqAutoSync", autoSync(u, "40"));
        o.addProperty("bindDeviceTypes", mine("device", u).stream().map(d -> str(d, "deviceType")).collect(Collectors.joining(",")));
        return o;
    }

    private String autoSync(JsonObject u, String deviceType) {
        String v = str(mineBy("deviceStatus", u, "deviceType", deviceType), "autoSync");
        return v.isEmpty() ? "1" : v;      // on, as the settings screens start, until the user sets it
    }

    private static String age(JsonObject u) {
        try {
            return String.valueOf(Period.between(LocalDate.parse(str(u, "birthday").substring(0, 10)), LocalDate.now()).getYears());
        } catch (Exception e) {
            return str(u, "age");
        }
    }

    /** Predicted PEF in L/min from the profile, by the app's own formula (util/PefCalculator). */
    private static String pefPredict(JsonObject u) {
        double age = num(age(u)), h = num(str(u, "height")), w = num(str(u, "weight")), pef;
        boolean male = "M".equals(str(u, "gender"));
        if (age < 1 || h <= 30 || w < 1) return "";
        if (age > 3 && age < 6) pef = male ? -1.382 + 0.02596 * h + 0.194 * age : 0.287 * age - 0.29 + 0.0586 * w;
        else if (age >= 6 && age <= 11) pef = male ? 2.12 * Math.pow(h / 100, 2.79) : 2.36 * Math.pow(h / 100, 2.37);
        else if (age > 11 && age <= 17) pef = male ? 0.166 * age + 0.078 * h - 8.06 : 0.157 * age + 0.049 * h - 3.92;
        else if (age >= 18) pef = male ? 6.14 * h / 100 - 0.043 * age + 0.15 : 5.5 * h / 100 - 0.03 * age - 1.11;
        else return "";
        return pef > 0 ? String.valueOf(Math.round(pef * 60)) : "";
    }

    private JsonObject doctorOf(JsonObject u) {
        JsonObject bind = mine("doctorBind", u).stream().findFirst().orElse(null);
        return bind == null ? null : refBy("doctors", "doctorId", str(bind, "doctorId"));
    }

    private String applyStatus(JsonObject u, String doctorId) {
        JsonObject bind = mine("doctorBind", u).stream().findFirst().orElse(null);
        return bind != null && (doctorId == null || doctorId.equals(str(bind, "doctorId"))) ? str(bind, "applyStatus") : "3";
    }

    // ---------------------------------------------------------------- diary and device records

    private JsonObject diary(JsonObject u, String day, boolean create) {
        JsonObject d = mineBy("diary", u, "diaryDate", day);
        if (d == null && create) d = add("diary", u, obj("diaryDate", day));
        return d == null ? obj("diaryDate", day) : d;
    }

    /** AsthmaDiaryFromData: every field but date, note and picture is a whole number ("0" if none). */
    private static JsonObject diaryReply(JsonObject d) {
        JsonObject o = ok();
        for (String f : DIARY) {
            boolean text = f.equals("diaryDate") || f.equals("note") || f.equals("notePicture");
            o.addProperty(f, text ? str(d, f) : String.valueOf(num(str(d, f))));
        }
        return o;
    }

    private List<JsonObject> diaries(JsonObject u, String yearMonth) {
        List<JsonObject> l = all("diary", d -> str(d, "userId").equals(str(u, "userId")) && str(d, "diaryDate").startsWith(yearMonth));
        l.sort(Comparator.comparing((JsonObject d) -> str(d, "diaryDate")));
        return l;
    }

    private static JsonArray remarks(List<JsonObject> diaries) {
        return array(diaries.stream().filter(d -> !str(d, "note").isEmpty())
                .map(d -> obj("createdTime", str(d, "diaryDate"), "userRemark", str(d, "note"))).collect(Collectors.toList()));
    }

    /** All PEF readings of a month (or all, for ""): HCY syncs plus the diary's manual pef1/pef2. */
    private List<JsonObject> pefPoints(JsonObject u, String yearMonth) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : mine("pef", u)) {
            if (!str(r, "recordTime").startsWith(yearMonth)) continue;
            l.add(obj("id", str(r, "id"), "recordTime", str(r, "recordTime"), "pef", str(r, "pef"), "fev1", str(r, "fev1"),
                    "source", "峰速仪", "sourceType", "0", "yjyType", "0"));
        }
        for (JsonObject d : diaries(u, yearMonth)) {
            String[][] slots = {{"pef1", " 08:00:00"}, {"pef2", " 20:00:00"}};
            for (String[] s : slots) {
                if (num(str(d, s[0])) <= 0) continue;
                l.add(obj("id", str(d, "id") + "-" + s[0], "recordTime", str(d, "diaryDate") + s[1],
                        "pef", String.valueOf(num(str(d, s[0]))), "fev1", "", "source", "手动记录", "sourceType", "1", "yjyType", "1"));
            }
        }
        l.sort(Comparator.comparing((JsonObject x) -> str(x, "recordTime")));
        return l;
    }

    private static Map<String, List<JsonObject>> byDay(List<JsonObject> l, String timeField) {
        Map<String, List<JsonObject>> m = new TreeMap<>();
        for (JsonObject x : l) m.computeIfAbsent(str(x, timeField).substring(0, 10), k -> new ArrayList<>()).add(x);
        return m;
    }

    private static boolean morning(JsonObject x) { return num(str(x, "recordTime").substring(11, 13)) < 12; }

    /** The day's best (highest) morning or evening value of a field, "" if none. */
    private static String best(List<JsonObject> l, boolean morning, String field) {
        return l.stream().filter(x -> morning(x) == morning && !str(x, field).isEmpty() && Double.parseDouble(str(x, field)) > 0)
                .map(x -> str(x, field)).max(Comparator.comparingDouble(Double::parseDouble)).orElse("");
    }

    private static String variation(String day, String night) {
        double d = num(day), n = num(night);
        return d > 0 && n > 0 ? String.format("%.2f", Math.abs(d - n) / ((d + n) / 2)) : "";
    }

    /** Month maximum or minimum of a field over all readings, "0" if none. */
    private static String extreme(List<JsonObject> l, String field, boolean max) {
        List<Double> v = l.stream().map(x -> str(x, field)).filter(s -> !s.isEmpty()).map(Double::parseDouble).collect(Collectors.toList());
        if (v.isEmpty()) return "0";
        double d = max ? v.stream().max(Double::compare).get() : v.stream().min(Double::compare).get();
        return field.equals("fev1") ? String.format("%.2f", d) : String.valueOf(Math.round(d));
    }

    /** Sync*: comma-joined columns become one record each; a record already stored is skipped. */
    private JsonObject sync(Req r, String kind, String... columns) {
        String[] times = csv(r.s("times"));
        Map<String, String[]> cols = new HashMap<>();
        for (String c : columns) cols.put(c, csv(r.s(c)));
        int added = 0;
        for (int i = 0; i < times.length; i++) {
            String time = times[i].trim();
            if (time.length() < 16 || mine(kind, r.user).stream().anyMatch(x -> str(x, "recordTime").equals(time)
                    && str(x, "deviceMac").equals(r.s("deviceMac")))) continue;
            JsonObject rec = obj("recordTime", time, "deviceMac", r.s("deviceMac"), "deviceVersion", r.s("deviceVersion"));
            for (String c : columns) rec.addProperty(c, i < cols.get(c).length ? cols.get(c)[i] : "");
            if (kind.equals("pef")) {       // HCY "v1-v2-v3": PEF (L/min), FEV1 (1/100 L), a third value kept as is
                String[] v = str(rec, "lens").split("-");
                rec.addProperty("pef", String.valueOf(num(v[0])));
                rec.addProperty("fev1", v.length > 1 ? String.format("%.2f", num(v[1]) / 100.0) : "");
                rec.addProperty("third", v.length > 2 ? v[2] : "");
            }
            if (kind.equals("whq")) rec.addProperty("length", String.valueOf(num(str(rec, "lens"))));
            add(kind, r.user, rec);
            added++;
        }
        return with(ok(), "succNum", String.valueOf(added));
    }

    private JsonObject deleteRecords(Req r, String kind) {
        Set<String> ids = new HashSet<>(Arrays.asList(csv(r.need("recordIdList"))));
        records.getOrDefault(kind, new ArrayList<>()).removeIf(x -> ids.contains(str(x, "id")) && str(x, "userId").equals(r.uid()));
        return ok();
    }

    /** The newest five records of a kind, newest first. */
    private List<JsonObject> latest(List<JsonObject> l) {
        l.sort(Comparator.comparing((JsonObject x) -> str(x, "recordTime")).reversed());
        return l.subList(0, Math.min(5, l.size()));
    }

    /** Month list grouped by day; each child carries type "1" on the first row of its day. */
    private static JsonArray days(Map<String, List<JsonObject>> byDay, String[] childFields, String listName, String... extra) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> day : byDay.entrySet()) {
            JsonArray children = new JsonArray();
            for (JsonObject x : day.getValue()) {
                JsonObject c = pick(x, childFields);
                c.addProperty("recordTime", str(x, "recordTime").substring(11, 16));
                c.addProperty("type", children.size() == 0 ? "1" : "0");
                c.addProperty("dateStr", day.getKey());
                if (c.has("delType")) c.addProperty("delType", 0);
                children.add(c);
            }
            JsonObject d = obj("recordDate", day.getKey());
            for (int i = 0; i + 1 < extra.length; i += 2) d.addProperty(extra[i], extra[i + 1]);
            out.add(with(d, listName, children));
        }
        return out;
    }

    // ---------------------------------------------------------------- consult room and circle

    /** The consult room: own questions, paid questions, medication videos, ACT results and the doctor's messages. */
    private List<JsonObject> roomItems(JsonObject u, boolean videosOnly) {
        List<JsonObject> l = new ArrayList<>();
        for (String kind : videosOnly ? new String[]{"video"} : new String[]{"chat", "payPost", "video", "act", "doctorMsg"}) {
            for (JsonObject x : mine(kind, u)) {
                JsonObject o = pick(x, ROOM);
                o.addProperty("createTime", str(x, "createdAt"));
                if (!kind.equals("doctorMsg")) {     // the doctor's message keeps its sender and type
                    o.addProperty("senderName", str(u, "nickname"));
                    o.addProperty("senderPic", str(u, "avatar"));
                    o.addProperty("senderType", "1");
                    o.addProperty("contentType", kind.equals("video") ? "3" : kind.equals("act") ? "10" : "1");
                    o.addProperty("picUrls", str(x, kind.equals("payPost") ? "pictureUrl" : "imgUrls"));
                }
                o.addProperty("notifyType", "0");
                o.addProperty("isPayPostMsg", kind.equals("payPost") ? "1" : "0");
                // a request (7 a video, 8 an ACT) is complete once the user sent one for it
                String asked = str(o, "contentType").equals("7") ? "video" : str(o, "contentType").equals("8") ? "act" : "";
                o.addProperty("isComplete", asked.isEmpty() || count(asked, y -> str(y, "postId").equals(str(x, "id"))) > 0 ? "1" : "0");
                o.addProperty("totalCount", String.valueOf(kind.equals("payPost")
                        ? count("payReply", y -> str(y, "payPostMsgId").equals(str(x, "id"))) : replies(u, str(x, "id")).size()));
                if (kind.equals("video")) {
                    o.addProperty("content", str(x, "videoDesc"));
                    o.addProperty("videoPic", str(x, "preImg"));
                    o.addProperty("videoUrl", str(x, "url"));
                }
                if (kind.equals("act")) {
                    o.addProperty("actScore", str(x, "scores"));
                    o.addProperty("actType", str(x, "type"));
                    o.addProperty("stepValue", str(x, "stepValue"));
                }
                l.add(o);
            }
        }
        return newestFirst(l);
    }

    /** InquiryDetailDataList: replies under a question plus paid thanks for it. */
    private List<JsonObject> replies(JsonObject u, String postId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : all("reply", x -> str(x, "postId").equals(postId))) {
            JsonObject by = userById(str(x, "userId"));
            l.add(obj("replyContentType", str(x, "replyType"), "audioUrl", "", "replyContent", str(x, "replyContent"),
                    "createTime", str(x, "createdAt"), "doctorName", "", "doctorPic", "", "audioLength", "",
                    "thankType", "0", "thankPrice", "", "senderName", str(by, "nickname"), "senderPic", str(by, "avatar")));
        }
        for (JsonObject pay : all("payment", x -> str(x, "postId").equals(postId) && "1".equals(str(x, "payStatus")))) {
            l.add(obj("replyContentType", "1", "audioUrl", "", "replyContent", str(pay, "thankDesc"), "createTime", str(pay, "createdAt"),
                    "doctorName", "", "doctorPic", "", "audioLength", "", "thankType", "1", "thankPrice", str(pay, "amount"),
                    "senderName", str(u, "nickname"), "senderPic", str(u, "avatar")));
        }
        return l;
    }

    /** Replies by someone else on the user's questions that the user has not read yet. */
    private List<JsonObject> newReplies(JsonObject u) {
        Set<String> own = roomItems(u, false).stream().map(x -> str(x, "id")).collect(Collectors.toSet());
        return all("reply", x -> own.contains(str(x, "postId")) && !str(x, "userId").equals(str(u, "userId")) && !"1".equals(str(x, "read")));
    }

    private JsonObject circleItem(JsonObject post, JsonObject viewer) {
        JsonObject by = userById(str(post, "userId"));
        JsonArray zan = post.getAsJsonArray("zanUsers");
        JsonObject o = pick(post, "userId", "id", "createdAt", "content", "picUrls");
        o.addProperty("nickname", str(by, "nickname"));
        o.addProperty("avatar", str(by, "avatar"));
        o.addProperty("zanNum", String.valueOf(zan.size()));
        o.addProperty("myZanFlag", viewer != null && zan.contains(new JsonPrimitive(str(viewer, "userId"))) ? "1" : "0");
        o.addProperty("commentNum", String.valueOf(all("comment", c -> str(c, "consultId").equals(str(post, "id"))).size()));
        return o;
    }

    private JsonObject circleList(Req r, Predicate<JsonObject> filter, boolean hot) {
        List<JsonObject> posts = newestFirst(all("post", filter));
        if (hot) posts.sort(Comparator.comparing((JsonObject x) -> x.getAsJsonArray("zanUsers").size()).reversed());
        JsonObject o = ok();
        o.add("dataList", array(page(posts, r.s("pageNo"), r.s("pageSize")).stream().map(x -> circleItem(x, r.user)).collect(Collectors.toList())));
        o.add("operationAdviceList", ref.getAsJsonArray("operationAdvice").deepCopy());
        o.addProperty("totalCount", String.valueOf(posts.size()));
        return o;
    }

    private JsonObject commentItem(JsonObject c) {
        JsonObject by = userById(str(c, "userId")), target = userById(str(c, "commentTargetId"));
        return with(with(with(pick(c, "id", "userId", "createdAt", "content"), "nickname", str(by, "nickname")),
                "avatar", str(by, "avatar")), "commentTargetName", str(target, "nickname"));
    }

    private JsonObject commentList(Req r, List<JsonObject> comments, JsonObject post) {
        JsonObject o = ok();
        o.addProperty("totalCount", String.valueOf(comments.size()));
        o.add("dataList", array(page(comments, r.s("pageNo"), r.s("pageSize")).stream().map(this::commentItem).collect(Collectors.toList())));
        if (post != null) o.add("consult", circleItem(post, r.user));
        if (post != null) o.add("shareExtra", obj("url", setting("shareUrl") + "&consultId=" + str(post, "id"),
                "title", "哮喘圈", "desc", str(post, "content"), "imgUrl", setting("defaultDoctorPic")));
        return o;
    }

    private List<JsonObject> unreadComments(JsonObject u) {
        Set<String> own = mine("post", u).stream().map(x -> str(x, "id")).collect(Collectors.toSet());
        return all("comment", c -> own.contains(str(c, "consultId")) && !str(c, "userId").equals(str(u, "userId")) && !"1".equals(str(c, "read")));
    }

    // ---------------------------------------------------------------- reference data views

    private JsonObject share(String url, String title, String desc, String img) {
        return obj("url", url, "title", title, "desc", desc, "imgUrl", img);
    }

    private int count(String kind, Predicate<JsonObject> filter) { return all(kind, filter).size(); }

    private JsonObject wikiItem(JsonObject w) {
        String id = str(w, "wikiId");
        JsonObject o = pick(w, "simpleDesc", "preImg", "wikiId", "title", "wikiTypeName", "showType");
        o.addProperty("zanNum", String.valueOf(num(str(w, "zanNum")) + count("wikiZan", x -> str(x, "wikiId").equals(id))));
        o.addProperty("shareTimes", String.valueOf(num(str(w, "shareTimes")) + count("wikiShare", x -> str(x, "wikiId").equals(id))));
        o.addProperty("viewedTimes", String.valueOf(num(str(w, "viewedTimes")) + count("wikiView", x -> str(x, "wikiId").equals(id))));
        return o;
    }

    private JsonObject course(JsonObject c) {
        JsonObject o = pick(c, "subject", "beginTime", "endTime", "courseId", "speaker", "speakerPic", "speakerIntro",
                "createdAt", "courseRecord");
        String now = now();
        o.addProperty("inProcess", now.compareTo(str(c, "beginTime")) < 0 ? "0" : now.compareTo(str(c, "endTime")) <= 0 ? "1" : "2");
        o.addProperty("updatedAt", str(c, "createdAt"));
        return o;
    }

    private JsonObject product(String id) {
        JsonObject p = refBy("products", "id", id);
        if (p == null) throw new Fail(NOT_FOUND, "商品不存在");
        return p;
    }

    private int coupon(String code, String productId) {
        for (JsonElement e : ref.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "couponCode").equalsIgnoreCase(code) && (str(c, "productId").isEmpty() || str(c, "productId").equals(productId))) {
                return num(str(c, "couponMoney"));
            }
        }
        return 0;
    }

    private JsonObject order(Req r) {
        JsonObject o = byId("order", r.need("orderId"));
        if (o == null || !str(o, "userId").equals(r.uid())) throw new Fail(NO_ORDER, "订单不存在");
        return o;
    }

    private JsonObject payment(Req r, String type, String amount, JsonObject fields) {
        JsonObject pay = add("payment", r.user, fields);
        pay.addProperty("type", type);
        pay.addProperty("amount", amount);
        pay.addProperty("channel", r.s("channel"));
        pay.addProperty("payStatus", "0");
        JsonObject charge = obj("id", "ch_" + str(pay, "id"), "object", "charge", "orderNo", str(pay, "id"),
                "amount", amount, "channel", r.s("channel"), "paid", "false");
        return with(with(ok(), "payId", str(pay, "id")), "chargeItem", JSON.toJson(charge));
    }

    private void on(String path, boolean auth, Handler h) { routes.put(path, new Route(auth, h)); }

    // ---------------------------------------------------------------- the 98 paths

    private void routes() {
        // --- sign-in and profile
        on(A + "send_code.htm", false, r -> {
            String phone = r.need("account"), code = String.format("%06d", random.nextInt(1_000_000));
            smsCodes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return ok();
        });
        on(A + "login_v230.htm", false, r -> {
            String phone = r.need("phone");
            if (r.s("validCode").isEmpty() || !r.s("validCode").equals(smsCodes.get(phone))) throw new Fail(BAD_SMS_CODE, "验证码错误");
            if (r.appId.isEmpty()) throw new Fail(BAD_PARAMS, "缺少 appId");
            sessions.put(r.appId, phone);
            JsonObject u = users.computeIfAbsent(phone, this::newUser), o = profile(u);
            // 1 from the login that makes the user until the first login past the first profile (isFirst 0),
            // the only kind LoginActivity opens the welcome page on; 0 after
            o.addProperty("needOpenWelcomePage", u.has("welcomed") ? "0" : "1");
            if ("0".equals(str(u, "isFirst"))) u.addProperty("welcomed", now());
            return o;
        });
        on(A + "get_auth.htm", true, r -> profile(r.user));
        on(A + "authed/logout.htm", true, r -> { sessions.remove(r.appId); return ok(); });
        on(A + "user_info.htm", false, r -> {
            JsonObject u = r.s("userId").isEmpty() ? r.user : userById(r.s("userId"));
            if (u == null) throw new Fail(NOT_FOUND, "用户不存在");
            return profile(u);
        });
        Handler modify = r -> {
            String[][] names = {{"avatar", "avatar"}, {"nickname", "nickname"}, {"patientHeight", "height"},
                    {"patientWeight", "weight"}, {"patientGender", "gender"}, {"patientAge", "age"},
                    {"allergyHis", "allergyHis"}, {"invitationCode", "invitationCode"}, {"birthday", "birthday"}};
            // an empty field keeps the stored value: the edit screen sends the invite code, which it does not show, empty
            for (String[] n : names) if (!r.s(n[0]).isEmpty()) r.user.addProperty(n[1], r.s(n[0]));
            return profile(r.user);
        };
        on(A + "authed/modify_base_v230.htm", true, r -> { r.user.addProperty("isFirst", "0"); return modify.handle(r); });
        on(A + "post_msg/create_pay_post_msg.htm", true, r -> {
            JsonObject doc = doctorOf(r.user);
            add("payPost", r.user, with(pick(r.p, "pictureUrl", "content", "contentType", "avatar", "nickname"),
                    "doctorId", str(doc, "doctorId")));
            return modify.handle(r);
        });

        // --- diary, notes and reports
        on(A + "authed/2.1.5/asthma_diary_submit.htm", true, r -> {
            JsonObject d = diary(r.user, r.need("diaryDate"), true);
            for (String f : DIARY) if (r.p.has(f)) d.addProperty(f, r.s(f));
            return diaryReply(d);
        });
        on(A + "authed/2.1.5/asthma_diary_get.htm", true, r -> diaryReply(diary(r.user, r.need("diaryDate"), false)));
        on(A + "update_user_note.htm", true, r -> {
            JsonObject d = diary(r.user, r.need("createTime").substring(0, Math.min(10, r.s("createTime").length())), true);
            d.addProperty("note", r.s("note"));
            d.addProperty("notePicture", r.s("notePicture"));
            d.addProperty("noteAt", now());
            return ok();
        });
        on(A + "authed/user_remark_list.htm", true, r -> {   // read as LandDiaryData and as DiaryRemarkData
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : diaries(r.user, r.need("yearMonth"))) {
                if (str(d, "note").isEmpty() && str(d, "notePicture").isEmpty()) continue;
                l.add(0, obj("originDiaryDate", str(d, "diaryDate"), "userRemark", str(d, "note"), "notePicture", str(d, "notePicture"),
                        "createdTime", str(d, "noteAt").isEmpty() ? str(d, "createdAt") : str(d, "noteAt")));
            }
            return with(ok(), "dataList", array(l));
        });
        on(A + "authed/2.5.1/symptom_report.htm", true, r -> {
            JsonObject o = ok();
            List<JsonObject> ds = diaries(r.user, r.need("yearMonth"));
            for (String f : new String[]{"wheeze", "cough", "wake", "emergencies"}) {
                List<JsonObject> days = ds.stream().filter(d -> num(str(d, f)) > 0).map(d -> obj("diaryDate", str(d, "diaryDate")))
                        .collect(Collectors.toList());
                o.addProperty(f, String.valueOf(days.size()));
                o.add(f + "List", array(days));
            }
            return with(o, "userRemarkList", remarks(ds));
        });
        on(A + "device/asthma_report_v3.htm", true, r -> {
            YearMonth ym = YearMonth.parse(r.need("yearMonth"));
            List<JsonObject> points = pefPoints(r.user, ym.toString());
            Map<String, List<JsonObject>> pefDays = byDay(points, "recordTime");
            JsonArray pef = new JsonArray(), symptoms = new JsonArray(), medicine = new JsonArray();
            for (int day = 1; day <= ym.lengthOfMonth(); day++) {
                String date = ym.atDay(day).toString();
                List<JsonObject> p = pefDays.getOrDefault(date, new ArrayList<>());
                pef.add(obj("dayPef", String.valueOf(num(best(p, true, "pef"))), "nightPef", String.valueOf(num(best(p, false, "pef")))));
                JsonObject d = diaryReply(diary(r.user, date, false));
                symptoms.add(pick(d, "emergencies", "wheeze", "cough", "wake"));
                medicine.add(obj("dayFlag", str(d, "daylightFlag"), "nightFlag", str(d, "nightFlag")));
            }
            JsonObject o = with(with(with(ok(), "pefList", pef), "userSymptomList", symptoms), "useMedicineList", medicine);
            // read whole as AsthmaReportFromData too: the period, the mean PEF, the month's last ACT and the remarks
            JsonObject act = newestFirst(all("act", x -> str(x, "userId").equals(r.uid()) && str(x, "createdAt").startsWith(ym.toString())))
                    .stream().findFirst().orElse(null);
            o.addProperty("dateList", ym.atDay(1) + " - " + ym.atEndOfMonth());
            o.addProperty("pefAvg", points.isEmpty() ? "0" : String.valueOf(Math.round(points.stream().mapToInt(x -> num(str(x, "pef"))).average().getAsDouble())));
            if (act != null) o.add("actInfo", obj("actType", str(act, "type"), "scores", str(act, "scores"), "createTime", str(act, "createdAt")));
            o.add("userRemarkList", remarks(diaries(r.user, ym.toString())));
            return with(with(with(o, "pefMax", extreme(points, "pef", true)), "pefMin", extreme(points, "pef", false)), "pefPredict", pefPredict(r.user));
        });

        // --- PEF (HCY peak-flow meter, type 30)
        on(A + "authed/2.4.2/sync_yjy_diary.htm", true, r -> sync(r, "pef", "lens"));
        on(A + "authed/2.5.3/get_yjy_record.htm", true, r -> with(ok(), "dataList", array(latest(pefPoints(r.user, "")).stream()
                .map(x -> with(pick(x, "pef", "fev1", "recordTime", "yjyType"), "defaut", pefPredict(r.user))).collect(Collectors.toList()))));
        on(A + "device/yjy_record_list_v3.htm", true, r -> {
            YearMonth ym = YearMonth.parse(r.need("yearMonth"));
            List<JsonObject> points = pefPoints(r.user, ym.toString());
            JsonArray list = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> day : byDay(points, "recordTime").entrySet()) {
                List<JsonObject> p = day.getValue();
                String dayPef = best(p, true, "pef"), nightPef = best(p, false, "pef");
                JsonObject d = obj("recordDate", day.getKey().substring(5), "dayIndex", day.getKey().substring(8).replaceFirst("^0", ""),
                        "dayPef", dayPef, "dayFev1", best(p, true, "fev1"), "nightPef", nightPef, "nightFev1", best(p, false, "fev1"),
                        "daySource", p.stream().filter(StubServer::morning).map(x -> str(x, "source")).findFirst().orElse(""),
                        "nightSource", p.stream().filter(x -> !morning(x)).map(x -> str(x, "source")).findFirst().orElse(""),
                        "variation", variation(dayPef, nightPef));
                JsonArray recs = new JsonArray();
                p.forEach(x -> recs.add(with(with(pick(x, "id", "recordTime", "source", "pef", "fev1", "sourceType"), "variation", ""),
                        "delType", new JsonPrimitive(0))));
                list.add(with(d, "recordList", recs));
            }
            JsonObject o = with(ok(), "dataList", list);
            for (String[] f : new String[][]{{"pefMax", "pef", "1"}, {"pefMin", "pef", ""}, {"fev1Max", "fev1", "1"}, {"fev1Min", "fev1", ""}}) {
                o.addProperty(f[0], extreme(points, f[1], !f[2].isEmpty()));
            }
            o.addProperty("pefPredict", pefPredict(r.user));
            o.addProperty("fev1Predict", "");
            // the meter's model: 2 measures FEV1 too (shown once the meter has synced FEV1 values), 0 a meter without FEV1
            o.addProperty("pefDeviceType", Double.parseDouble(extreme(mine("pef", r.user), "fev1", true)) > 0 ? "2" : "0");
            return o;
        });
        on(A + "authed/yjy_record_list_v2.htm", true, r -> {
            List<JsonObject> points = pefPoints(r.user, r.need("yearMonth"));
            Map<String, List<JsonObject>> days = byDay(points, "recordTime");
            JsonArray pefList = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> day : days.entrySet()) {
                String dayPef = best(day.getValue(), true, "pef"), nightPef = best(day.getValue(), false, "pef");
                String dayIndex = String.valueOf(Integer.parseInt(day.getKey().substring(8)));
                if (!dayPef.isEmpty()) pefList.add(obj("pef", dayPef, "dayPef", dayPef, "nightPef", nightPef, "date", day.getKey(), "dayIndex", dayIndex, "timeType", "1"));
                if (!nightPef.isEmpty()) pefList.add(obj("pef", nightPef, "dayPef", dayPef, "nightPef", nightPef, "date", day.getKey(), "dayIndex", dayIndex, "timeType", "2"));
            }
            JsonObject o = with(with(ok(), "pefList", pefList), "dataList", days(days, new String[]{"fev1", "pef", "source"}, "recordList"));
            return with(with(o, "pefMax", extreme(points, "pef", true)), "pefMin", extreme(points, "pef", false));
        });
        on(A + "device/delete_pef_record.htm", true, r -> deleteRecords(r, "pef"));

        // --- inhaler counter (HCD, type 10)
        on(A + "authed/2.3.1/sync_sld_diary.htm", true, r -> sync(r, "sld", "lens", "recordTimestamp", "openSensor", "isSmooth"));
        on(A + "authed/2.5.3/get_sld_record.htm", true, r -> {
            JsonArray l = array(latest(mine("sld", r.user)).stream().map(x -> obj("recordDate", str(x, "recordTime").substring(0, 10),
                    "recordTime", str(x, "recordTime").substring(11, 16), "isSmooth", str(x, "isSmooth"))).collect(Collectors.toList()));
            String sensor = str(mineBy("deviceStatus", r.user, "deviceType", "10"), "sensorStatus");
            return with(with(ok(), "dataList", l), "showSmooth", sensor.isEmpty() ? "0" : sensor);
        });
        on(A + "authed/2.4.2/sld_record_list.htm", true, r -> {
            List<JsonObject> l = all("sld", x -> str(x, "userId").equals(r.uid()) && str(x, "recordTime").startsWith(r.need("yearMonth")));
            l.sort(Comparator.comparing((JsonObject x) -> str(x, "recordTime")));
            l = l.stream().map(x -> with(with(with(x.deepCopy(), "source", "准纳器"), "sourceType", "0"), "hasPills", str(x, "lens")))
                    .collect(Collectors.toList());
            Map<String, List<JsonObject>> days = byDay(l, "recordTime");
            JsonArray pills = new JsonArray();
            days.forEach((day, recs) -> pills.add(obj("dayIndex", String.valueOf(Integer.parseInt(day.substring(8))), "date", day.substring(5),
                    "pillsCount", String.valueOf(recs.size()))));
            JsonArray dataList = days(days, new String[]{"id", "source", "sourceType", "isSmooth", "hasPills", "delType"}, "recordList");
            for (JsonElement e : dataList) e.getAsJsonObject().addProperty("recordDate", str(e.getAsJsonObject(), "recordDate").substring(5));
            return with(with(ok(), "dataList", dataList), "pillsList", pills);
        });
        on(A + "device/delete_sld_record.htm", true, r -> deleteRecords(r, "sld"));

        // --- nebuliser (HCW, type 40)
        on(A + "authed/2.5.3/sync_whq_data.htm", true, r -> sync(r, "whq", "lens"));
        on(A + "authed/2.5.3/get_whq_record.htm", true, r -> with(ok(), "dataList",
                array(latest(mine("whq", r.user)).stream().map(x -> obj("length", str(x, "length"), "recordTime", str(x, "recordTime").substring(5, 10)))
                        .collect(Collectors.toList()))));
        on(A + "device/whq_record_list_v2.htm", true, r -> {
            List<JsonObject> l = all("whq", x -> str(x, "userId").equals(r.uid()) && str(x, "recordTime").startsWith(r.need("yearMonth")));
            l.sort(Comparator.comparing((JsonObject x) -> str(x, "recordTime")));
            l = l.stream().map(x -> with(with(x.deepCopy(), "source", "雾化器"), "sourceType", "0")).collect(Collectors.toList());
            JsonArray out = new JsonArray();
            for (JsonElement e : days(byDay(l, "recordTime"), new String[]{"id", "length", "source", "sourceType", "delType"}, "dataList")) {
                JsonObject d = e.getAsJsonObject();
                JsonArray recs = d.getAsJsonArray("dataList");
                int total = 0;
                for (JsonElement x : recs) total += num(str(x.getAsJsonObject(), "length"));
                out.add(with(with(with(with(d, "recordTime", str(d, "recordDate").substring(5)), "recordCount", String.valueOf(recs.size())),
                        "length", String.valueOf(total)), "dayIndex", String.valueOf(Integer.parseInt(str(d, "recordDate").substring(8)))));
            }
            return with(ok(), "whqList", out);
        });
        on(A + "device/delete_whq_record.htm", true, r -> deleteRecords(r, "whq"));

        // --- devices: binding and status
        on(A + "authed/2.4.2/bind_device_v2.htm", true, r -> {
            String no = r.need("deviceNO");
            // The device code's prefix tells its type: SLD/HCD inhaler counter, HCE peak-flow meter, HCN nebuliser.
            String type = no.startsWith("SLD") || no.startsWith("HCD") ? "10" : no.startsWith("HCE") ? "30" : no.startsWith("HCN") ? "40" : "";
            if (type.isEmpty()) return error(NOT_FOUND, "设备编号无效");
            boolean bound = mineBy("device", r.user, "deviceType", type) != null;
            if (!bound) add("device", r.user, obj("deviceType", type, "deviceNO", no, "deviceMac", r.s("deviceMac")));
            JsonObject o = bound ? error(ALREADY_BOUND, "设备已绑定") : ok();
            return with(with(o, "deviceType", type), "applyStatus", applyStatus(r.user, null));
        });
        on(A + "authed/2.3.1/remove_device_bind.htm", true, r -> {
            String type = r.need("deviceType");
            if (mineBy("device", r.user, "deviceType", type) == null) return error(NOT_BOUND, "设备未绑定");
            for (String kind : new String[]{"device", "deviceStatus"}) {
                records.getOrDefault(kind, new ArrayList<>()).removeIf(x -> str(x, "userId").equals(r.uid()) && str(x, "deviceType").equals(type));
            }
            return ok();
        });
        on(A + "authed/device/sync_device_status.htm", true, r -> {
            JsonObject s = mineBy("deviceStatus", r.user, "deviceType", r.need("deviceType"));
            if (s == null) s = add("deviceStatus", r.user, obj("deviceType", r.s("deviceType")));
            for (String f : STATUS) if (r.p.has(f)) s.addProperty(f, r.s(f));
            return ok();
        });
        on(A + "authed/device/get_device_status.htm", true, r -> {
            JsonObject o = pick(mineBy("deviceStatus", r.user, "deviceType", r.need("deviceType")), STATUS);
            return with(with(o, "errorCode", OK), "errorMsg", "");
        });
        on(A + "authed/2.4.2/upload_device_error.htm", true, r -> {
            add("deviceError", r.user, pick(r.p, "errorDesc", "deviceType", "autoSync", "power", "deviceMac", "terminal", "appVersion"));
            return ok();
        });
        on(A + "submit_error.htm", false, r -> { add("clientError", r.user, pick(r.p, "uuid", "actionTag", "errorText")); return ok(); });
        on(A + "query_picture.htm", false, r -> with(obj("errorCode", OK), "deviceManagePictureUrl", setting("deviceManagePictureUrl")));

        // --- ACT questionnaire
        on(A + "authed/save_act.htm", true, r -> {
            add("act", r.user, pick(r.p, "useTime", "stepValue", "scores", "type", "postId"));
            return ok();
        });
        on(A + "authed/last_act.htm", true, r -> {
            JsonObject last = newestFirst(mine("act", r.user)).stream().findFirst().orElse(null);
            return with(pick(last, "createdAt", "scores", "stepValue", "type"), "errorCode", OK);
        });
        on(A + "authed/2.5.1/act_record_list.htm", true, r -> {
            List<JsonObject> l = all("act", x -> str(x, "userId").equals(r.uid()) && str(x, "createdAt").startsWith(r.s("yearMonth")))
                    .stream().map(x -> obj("recordTime", str(x, "createdAt"), "actType", str(x, "type"), "intActType", str(x, "type"),
                            "score", str(x, "scores"), "stepValue", str(x, "stepValue"))).collect(Collectors.toList());
            return with(ok(), "dataList", days(byDay(l, "recordTime"), new String[]{"actType", "intActType", "score", "stepValue"}, "recordList"));
        });

        // --- family doctor
        on(A + "authed/2.4.5/get_province_city_list.htm", true, r -> with(ok(), "provinceList", ref.getAsJsonArray("provinces")));
        on(A + "authed/2.4.5/get_org_list.htm", true, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : ref.getAsJsonArray("hospitals")) {
                if (str(e.getAsJsonObject(), "cityId").equals(r.s("cityId"))) l.add(pick(e.getAsJsonObject(), "orgId", "orgName", "enable"));
            }
            return with(ok(), "orgList", array(l));
        });
        on(A + "authed/2.3.1/get_doctor_list.htm", true, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : ref.getAsJsonArray("doctors")) {
                JsonObject d = e.getAsJsonObject();
                if (str(d, "orgId").equals(r.s("orgId"))) l.add(pick(d, "doctorId", "doctorName", "doctorPic", "doctorTitle", "department"));
            }
            return with(with(ok(), "doctorList", array(l)), "doctorSize", String.valueOf(l.size()));
        });
        on(A + "authed/2.4.0/doc_info.htm", true, r -> {
            JsonObject d = refBy("doctors", "doctorId", r.s("doctorId"));
            if (d == null) return error(NO_DOCTOR, "医生不存在");
            JsonObject o = pick(d, "doctorPic", "doctorName", "department", "doctorTitle", "docIntroduction");
            JsonObject org = refBy("hospitals", "orgId", str(d, "orgId"));
            o.addProperty("orgName", str(org, "orgName"));
            o.addProperty("applyStatus", applyStatus(r.user, r.s("doctorId")));
            o.addProperty("hasDevice", mine("device", r.user).isEmpty() ? "0" : "1");
            return with(with(o, "errorCode", OK), "errorMsg", "");
        });
        on(A + "authed/2.4.0/apply_to_doc.htm", true, r -> {
            if (refBy("doctors", "doctorId", r.s("doctorId")) == null) return error(NO_DOCTOR, "医生不存在");
            records.getOrDefault("doctorBind", new ArrayList<>()).removeIf(x -> str(x, "userId").equals(r.uid()));
            add("doctorBind", r.user, with(pick(r.p, "doctorId", "fullname", "gender", "age", "height", "weight", "userReMark", "applySource"),
                    "applyStatus", "1"));
            return ok();
        });
        on(A + "authed/2.4.0/unbind_to_doc.htm", true, r -> {
            boolean removed = records.getOrDefault("doctorBind", new ArrayList<>())
                    .removeIf(x -> str(x, "userId").equals(r.uid()) && str(x, "doctorId").equals(r.s("doctorId")));
            return removed ? ok() : error(NO_DOCTOR, "未绑定该医生");
        });
        on(A + "authed/2.4.0/query_apply_doc_status.htm", true, r -> {
            JsonObject d = doctorOf(r.user);
            JsonObject o = pick(d, "doctorId", "doctorName", "doctorPic", "payPostMsgStatus", "postMsgPrice");
            o.addProperty("applyStatus", applyStatus(r.user, null));
            o.addProperty("defaultDoctorName", setting("defaultDoctorName"));
            o.addProperty("defaultDoctorPic", setting("defaultDoctorPic"));
            return with(o, "errorCode", OK);
        });

        // --- consult room
        on(A + "authed/2.4.0/send_inquiry_chat.htm", true, r -> {
            add("chat", r.user, pick(r.p, "content", "imgUrls", "chatType"));
            return ok();
        });
        on(A + "authed/2.4.0/chat_msg_list.htm", true, r -> with(obj("errorCode", OK), "dataList",
                array(page(roomItems(r.user, "1".equals(r.s("queryVideoList"))), r.s("fromMsgId"), r.s("maxGetSize")))));
        on(A + "authed/2.4.0/inquiry_msg_details.htm", true, r -> {
            JsonObject item = roomItems(r.user, false).stream().filter(x -> str(x, "id").equals(r.s("id"))).findFirst().orElse(null);
            if (item == null) return error(NOT_FOUND, "消息不存在");
            JsonObject o = pick(item, "contentType", "senderName", "id", "audioUrl", "content", "audioLength", "createTime", "senderPic",
                    "actScore", "actType", "stepValue", "isComplete", "lessionUrl", "lessionVideoTitle", "lessionVideoDesc", "wikiPreImg",
                    "wikiSimpleDesc", "wikiTitle", "wikiUrl", "videoPic", "videoUrl", "lessionPreImg");
            List<JsonObject> replies = replies(r.user, r.s("id"));
            o.addProperty("remarkName", str(item, "senderName"));
            o.addProperty("imgUrls", str(item, "picUrls"));
            o.addProperty("thankTargetId", str(doctorOf(r.user), "doctorId"));
            o.addProperty("tipButton", doctorOf(r.user) == null ? "0" : "1");
            o.addProperty("totalCount", String.valueOf(replies.size()));
            o.add("thankList", ref.getAsJsonArray("thanks"));
            o.add("dataList", array(replies));
            return with(with(o, "errorCode", OK), "errorMsg", "");
        });
        on(A + "authed/2.4.0/reply_inquiry.htm", true, r -> {
            if (roomItems(r.user, false).stream().noneMatch(x -> str(x, "id").equals(r.s("postId")))) return error(NOT_FOUND, "消息不存在");
            add("reply", r.user, with(pick(r.p, "postId", "replyContent", "replyType"), "read", "1"));
            return ok();
        });
        on(A + "authed/2.4.0/new_reply_count.htm", true, r -> with(obj("errorCode", OK), "newReplyCount", String.valueOf(newReplies(r.user).size())));
        on(A + "authed/2.4.0/new_reply_list.htm", true, r -> with(obj("errorCode", OK), "dataList", array(newReplies(r.user).stream().map(x -> {
            JsonObject by = userById(str(x, "userId"));
            return obj("postId", str(x, "postId"), "contentType", str(x, "replyType"), "senderName", str(by, "nickname"),
                    "senderPic", str(by, "avatar"), "simpleContent", str(x, "replyContent"), "createTime", str(x, "createdAt"),
                    "audioUrl", "", "audioLength", "", "isPayPostMsg", "0", "payReply", "0", "doctorTitle", "");
        }).collect(Collectors.toList()))));
        on(A + "authed/2.4.0/update_notify_to_read.htm", true, r -> { newReplies(r.user).forEach(x -> x.addProperty("read", "1")); return ok(); });
        on(A + "authed/upload_med_video.htm", true, r -> {
            add("video", r.user, pick(r.p, "postId", "preImg", "seconds", "url", "videoBytes", "videoDesc", "videoType"));
            return ok();
        });
        on(A + "authed/my_videos.htm", true, r -> with(ok(), "dataList", array(page(newestFirst(mine("video", r.user)), r.s("pageNo"), r.s("pageSize"))
                .stream().map(x -> with(with(with(pick(x, "preImg", "createdAt", "videoDesc", "url"), "uploadId", str(x, "id")),
                        "correctStatus", "0"), "url", str(x, "url"))).collect(Collectors.toList()))));
        on(A + "my_video_comments.htm", false, r -> {
            JsonObject v = byId("video", r.need("uploadId"));
            if (v == null) return error(NOT_FOUND, "视频不存在");
            JsonObject detail = obj("createdAt", str(v, "createdAt"), "nickname", str(userById(str(v, "userId")), "nickname"),
                    "videoUrl", str(v, "url"), "preImg", str(v, "preImg"), "videoTitle", str(v, "videoDesc"));
            return with(with(obj("errorCode", OK), "videoDetail", detail), "commentList", new JsonArray());
        });
        on(A + "authed/create_thank_order.htm", true, r -> payment(r, "thank", String.valueOf(num(r.s("thankPrice"))),
                pick(r.p, "postId", "targetUserId", "thankDesc", "id")));

        // --- paid questions
        on(A + "post_msg/pay_post_msg_detail.htm", true, r -> {
            JsonObject m = byId("payPost", r.need("payPostMsgId"));
            if (m == null || !str(m, "userId").equals(r.uid())) return error(NOT_FOUND, "问诊不存在");
            List<JsonObject> replies = all("payReply", x -> str(x, "payPostMsgId").equals(str(m, "id"))).stream()
                    .map(x -> with(with(pick(x, "senderName", "senderPic", "content", "payReply", "needPayMoney", "havePay", "payTime",
                            "senderType"), "payPostReplyMsgId", str(x, "id")), "createTime", str(x, "createdAt"))).collect(Collectors.toList());
            JsonObject o = pick(m, "pictureUrl", "content", "avatar");
            o.addProperty("createTime", str(m, "createdAt"));
            o.addProperty("fullname", str(m, "nickname"));
            o.addProperty("payPostMsgId", str(m, "id"));
            o.addProperty("totalCount", String.valueOf(replies.size()));
            return with(with(with(o, "replyList", array(replies)), "errorCode", OK), "errorMsg", "");
        });
        on(A + "post_msg/create_pay_post_reply_msg.htm", true, r -> {
            JsonObject m = byId("payPost", r.need("payPostMsgId"));
            if (m == null || !str(m, "userId").equals(r.uid())) return error(NOT_FOUND, "问诊不存在");
            add("payReply", r.user, obj("payPostMsgId", str(m, "id"), "content", r.s("content"), "senderName", str(r.user, "nickname"),
                    "senderPic", str(r.user, "avatar"), "senderType", "1", "payReply", "0", "needPayMoney", "0", "havePay", "1", "payTime", ""));
            return ok();
        });
        on(A + "post_msg/post_msg_reply_request_pay.htm", true, r -> {
            JsonObject reply = byId("payReply", r.need("payPostReplyMsgId"));
            if (reply == null) return error(NOT_FOUND, "回复不存在");
            return payment(r, "reply", String.valueOf(num(str(reply, "needPayMoney"))), obj("payPostReplyMsgId", str(reply, "id")));
        });

        // --- circle (community)
        on(A + "authed/consult_create.htm", true, r -> {
            add("post", r.user, pick(r.p, "content", "picUrls", "submitType")).add("zanUsers", new JsonArray());
            return ok();
        });
        on(A + "consult_list.htm", false, r -> {
            if (r.user != null) r.user.addProperty("feedSeenAt", String.valueOf(lastId));
            String me = r.uid();
            return circleList(r, p -> !"1".equals(r.s("onlyMe")) || str(p, "userId").equals(me), "1".equals(r.s("isHot")));
        });
        on(A + "user_consult_list.htm", false, r -> {
            String who = r.s("userId").isEmpty() ? r.uid() : r.s("userId");
            return circleList(r, p -> str(p, "userId").equals(who), false);
        });
        on(A + "authed/consult_zan.htm", true, r -> {
            JsonObject post = byId("post", r.need("consultId"));
            if (post == null) return error(NOT_FOUND, "动态不存在");
            JsonArray zan = post.getAsJsonArray("zanUsers");
            JsonPrimitive me = new JsonPrimitive(r.uid());
            if ("1".equals(r.s("cancel"))) zan.remove(me);
            else if (!zan.contains(me)) zan.add(me);
            return ok();
        });
        on(A + "authed/consult_comment.htm", true, r -> {
            JsonObject post = byId("post", r.need("consultId"));
            if (post == null) return error(NOT_FOUND, "动态不存在");
            add("comment", r.user, with(pick(r.p, "consultId", "commentTargetId", "isComment", "content"),
                    "read", str(post, "userId").equals(r.uid()) ? "1" : "0"));
            return ok();
        });
        on(A + "consult_comment_list.htm", false, r -> {
            JsonObject post = byId("post", r.need("consultId"));
            if (post == null) return error(NOT_FOUND, "动态不存在");
            if (str(post, "userId").equals(r.uid())) {
                all("comment", c -> str(c, "consultId").equals(str(post, "id"))).forEach(c -> c.addProperty("read", "1"));
            }
            return commentList(r, all("comment", c -> str(c, "consultId").equals(str(post, "id"))
                    && (!"1".equals(r.s("onlyMe")) || str(c, "userId").equals(r.uid()))), post);
        });
        on(A + "user_consult_comment_list.htm", false, r -> {
            String who = r.s("userId").isEmpty() ? r.uid() : r.s("userId");
            return commentList(r, newestFirst(all("comment", c -> str(c, "userId").equals(who))), null);
        });
        on(A + "authed/2.4.1/unreaded_comment_msgs_list.htm", true, r -> {
            List<JsonObject> unread = newestFirst(unreadComments(r.user));
            JsonArray items = new JsonArray();
            for (JsonObject c : unread) {
                JsonObject by = userById(str(c, "userId"));
                items.add(obj("consultId", str(c, "consultId"), "commentContent", str(c, "content"), "commentUserName", str(by, "nickname"),
                        "commentAt", str(c, "createdAt"), "commentUserAvatar", str(by, "avatar")));
            }
            return with(obj("errorCode", OK), "unreadedCommentItems", items);
        });
        on(A + "2.1.5/new_msgs.htm", true, r -> {
            long seen = num(str(r.user, "feedSeenAt"));
            JsonObject newest = newestFirst(all("post", p -> num(str(p, "id")) > seen && !str(p, "userId").equals(r.uid())))
                    .stream().findFirst().orElse(null);
            return obj("errorCode", OK, "newConsultsUserAvatar", newest == null ? "" : str(userById(str(newest, "userId")), "avatar"),
                    "unReadCommentNum", String.valueOf(unreadComments(r.user).size()), "newReplyCount", String.valueOf(newReplies(r.user).size()));
        });

        // --- wiki, videos, courses, home
        on(A + "wiki_list.htm", false, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : ref.getAsJsonArray("wiki")) {
                JsonObject w = e.getAsJsonObject();
                if (r.s("wikiType").isEmpty() || str(w, "wikiType").equals(r.s("wikiType"))) l.add(wikiItem(w));
            }
            return with(obj("errorCode", OK), "dataList", array(page(l, r.s("pageNo"), r.s("pageSize"))));
        });
        on(A + "wiki_detail.htm", false, r -> {
            JsonObject w = refBy("wiki", "wikiId", r.need("wikiId"));
            if (w == null) return error(NOT_FOUND, "文章不存在");
            add("wikiView", r.user, obj("wikiId", r.s("wikiId")));
            lastWiki.put(r.appId, r.s("wikiId"));
            JsonObject item = wikiItem(w);
            JsonObject o = with(ok(), "wikiUrl", str(w, "url"));
            o.add("shareExtra", share(str(w, "url"), str(w, "title"), str(w, "simpleDesc"), str(w, "preImg")));
            return with(with(o, "zanNum", str(item, "zanNum")), "shareTimes", str(item, "shareTimes"));
        });
        on(A + "authed/2.1.6/add_wiki_zan.htm", true, r -> {
            JsonObject w = refBy("wiki", "wikiId", r.need("wikiId"));
            if (w == null) return error(NOT_FOUND, "文章不存在");
            add("wikiZan", r.user, obj("wikiId", r.s("wikiId")));
            return with(ok(), "zanNum", str(wikiItem(w), "zanNum"));
        });
        on(A + "wiki_share.htm", false, r -> {   // the app sends no id: the wiki this appId opened last
            add("wikiShare", r.user, obj("wikiId", lastWiki.getOrDefault(r.appId, "")));
            return ok();
        });
        on(A + "authed/2.1.5/get_mission_wiki.htm", true, r -> {
            JsonObject w = refBy("wiki", "itemId", r.need("itemId"));
            if (w == null) return error(NOT_FOUND, "文章不存在");
            return with(obj("errorCode", OK, "wikiId", str(w, "wikiId"), "url", str(w, "url")), "shareExtra",
                    share(str(w, "url"), str(w, "title"), str(w, "simpleDesc"), str(w, "preImg")));
        });
        on(A + "video_lession.htm", false, r -> {
            int zans = count("videoZan", x -> true), shares = count("videoShare", x -> true);
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : ref.getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject();
                JsonObject o = pick(v, "videoTitle", "videoUrl", "preImg");
                o.addProperty("url", str(v, "videoUrl"));
                o.addProperty("zanNum", String.valueOf(num(str(v, "zanNum")) + zans));
                o.addProperty("shareNum", String.valueOf(num(str(v, "shareNum")) + shares));
                l.add(with(o, "shareExtra", share(str(v, "videoUrl"), str(v, "videoTitle"), str(v, "videoTitle"), str(v, "preImg"))));
            }
            return with(obj("errorCode", OK), "videos", array(l));
        });
        on(A + "video_lession_zan.htm", false, r -> { add("videoZan", r.user, new JsonObject()); return ok(); });
        on(A + "video_lession_share.htm", false, r -> { add("videoShare", r.user, new JsonObject()); return ok(); });
        on(A + "2.1.6/course_page.htm", false, r -> {
            List<JsonObject> l = new ArrayList<>();
            ref.getAsJsonArray("courses").forEach(e -> l.add(course(e.getAsJsonObject())));
            // newest first: the app draws row 0 as the coming or live course and the others as replays
            l.sort(Comparator.comparing((JsonObject c) -> str(c, "beginTime")).reversed());
            JsonObject o = with(ok(), "dataList", array(page(l, r.s("pageNo"), r.s("pageSize")).stream()
                    .map(c -> pick(c, "subject", "beginTime", "endTime", "courseId", "speaker", "speakerPic", "inProcess", "speakerIntro"))
                    .collect(Collectors.toList())));
            return with(o, "backgroudImg", setting("courseBackgroundImg"));
        });
        on(A + "2.1.6/course_detail.htm", false, r -> {
            JsonObject c = refBy("courses", "courseId", r.need("courseId"));
            if (c == null) return error(NOT_FOUND, "课程不存在");
            JsonObject o = with(with(ok(), "courseInfo", course(c)), "liveUrl", str(c, "liveUrl"));
            o.add("ppts", c.getAsJsonArray("ppts"));
            o.addProperty("pptsSize", String.valueOf(c.getAsJsonArray("ppts").size()));
            return with(o, "shareExtra", share(str(c, "liveUrl"), str(c, "subject"), str(c, "speakerIntro"), str(c, "speakerPic")));
        });
        on(A + "authed/2.1.6/add_course_comment.htm", true, r -> {
            if (refBy("courses", "courseId", r.need("courseId")) == null) return error(NOT_FOUND, "课程不存在");
            add("courseComment", r.user, pick(r.p, "courseId", "content"));
            return ok();
        });
        Handler courseComments = r -> {
            List<JsonObject> l = all("courseComment", c -> str(c, "courseId").equals(r.s("courseId"))).stream().map(c -> {
                JsonObject by = userById(str(c, "userId"));
                return obj("commentId", str(c, "id"), "content", str(c, "content"), "nickname", str(by, "nickname"), "avatar", str(by, "avatar"));
            }).collect(Collectors.toList());
            if (r.p.has("commentSize")) {       // the newest commentSize after curLastId, oldest first
                l.removeIf(c -> num(str(c, "commentId")) <= num(r.s("curLastId")));
                int size = num(r.s("commentSize")) > 0 ? num(r.s("commentSize")) : 20;
                l = l.subList(Math.max(0, l.size() - size), l.size());
            } else {
                l = page(newestFirstBy(l, "commentId"), r.s("pageNo"), r.s("pageSize"));
            }
            return with(ok(), "dataList", array(l));
        };
        on(A + "2.1.6/course_comment_page.htm", false, courseComments);
        on(A + "2.1.6/course_comment_last.htm", false, courseComments);
        on(A + "activitys.htm", false, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : ref.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject o = pick(a, "activityImg", "htmlUrl", "type", "appActivity", "productId");
                o.add("appExtra", a.has("appExtra") ? a.get("appExtra") : new JsonObject());
                l.add(with(o, "shareExtra", share(str(a, "htmlUrl"), str(a, "title"), str(a, "desc"), str(a, "activityImg"))));
            }
            return with(obj("errorCode", OK), "activityList", array(l));
        });
        on(A + "2.1.6/start_pic.htm", false, r -> obj("errorCode", OK, "errorMsg", "", "url", str(ref, "adPicture")));
        on(A + "this_hp.htm", false, r -> {
            JsonObject u = ref.getAsJsonObject("update");
            return obj("errorCode", OK, "errorMsg", "", "cd", str(u, "versionCode"), "ve", str(u, "versionName"), "lk", str(u, "apk"),
                    "nt", str(u, "notes"));
        });
        on(A + "common_query_setting.htm", false, r -> {
            JsonObject o = ok();
            for (String f : new String[]{"fev1IntroductionUrl", "pefIntroductionUrl", "newSldVersion", "smoothUrl"}) o.addProperty(f, setting(f));
            return o;
        });
        on(A + "authed/qiniu_token.htm", true, r -> {
            JsonObject policy = obj("scope", "asthma");     // Qiniu's UpToken.parse needs scope and deadline
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            // The access-key and signature parts are random hex, so only this server accepts the
            // token; a real Qiniu token carries the access key and an HMAC-SHA1 of the encoded
            // policy made with the secret key.
            String token = "stub" + Long.toHexString(random.nextLong()) + ":" + Long.toHexString(random.nextLong()) + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            uploadTokens.add(token);
            return obj("errorCode", OK, "token", token);
        });
        on(A + "authed/save_advice.htm", true, r -> { add("advice", r.user, pick(r.p, "content")); return ok(); });

        // --- shop: products, orders, payments
        on(P + "product_list_for_app.htm", false, r -> {
            List<JsonObject> banner = new ArrayList<>(), list = new ArrayList<>();
            for (JsonElement e : ref.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject o = pick(p, "id", "redirectUrl", "imgUrl", "prdName", "prdSubname", "prdPrice", "prdChannel");
                if ("1".equals(str(p, "banner"))) banner.add(o);
                if (str(p, "prdName").contains(r.s("productName"))) list.add(o);
            }
            boolean more = "1".equals(r.s("source")) && list.size() > 2;   // the store front shows two, "2" lists all
            JsonObject o = with(with(ok(), "bannerList", array(banner)), "dataList", array(more ? list.subList(0, 2) : list));
            return with(o, "showMore", more ? "1" : "0");
        });
        on(P + "product_detail.htm", false, r -> {   // by id, or by number as the device screens' buy button asks
            JsonObject p = r.s("productId").isEmpty() ? refBy("products", "productNo", r.need("productNo")) : product(r.s("productId"));
            if (p == null) return error(NOT_FOUND, "商品不存在");
            return obj("errorCode", OK, "name", str(p, "prdName"), "price", str(p, "prdPrice"), "priceOrigin", str(p, "priceOrigin"),
                    "stock", str(p, "stock"), "avatarImg", str(p, "imgUrl"), "status", str(p, "status"), "describe", str(p, "describe"),
                    "detailUrl", str(p, "detailUrl"), "id", str(p, "id"));
        });
        // a code that matches no coupon is worth 0, which the order form tells as a wrong code
        on(P + "query_coupon.htm", false, r -> with(ok(), "couponMoney", String.valueOf(coupon(r.need("couponCode"), r.s("productId")))));
        on(P + "single_order_create.htm", true, r -> {
            JsonObject p = product(r.need("prdId"));
            int n = Math.max(1, num(r.s("orderNumber")));
            int amount = Math.max(0, num(str(p, "prdPrice")) * n - coupon(r.s("couponCode"), str(p, "id")));
            JsonObject o = add("order", r.user, pick(r.p, "prdId", "couponCode", "userName", "title", "describe", "express",
                    "receiveName", "receivePhone", "receiveAddr", "orderRemark", "expressNo"));
            if (str(o, "title").isEmpty()) o.addProperty("title", str(p, "prdName"));
            o.addProperty("orderNumber", String.valueOf(n));
            o.addProperty("amount", String.valueOf(amount));
            o.addProperty("mdStatus", "0");
            return obj("errorCode", OK, "errorMsg", "", "orderId", str(o, "id"), "amount", String.valueOf(amount));
        });
        on(P + "order/self_order_list.htm", true, r -> {
            List<JsonObject> l = newestFirst(all("order", o -> str(o, "userId").equals(r.uid()) && !"99".equals(str(o, "mdStatus"))));
            return with(obj("errorCode", OK), "dataList", array(page(l, r.s("pageNo"), r.s("pageSize")).stream().map(o -> {
                JsonObject p = refBy("products", "id", str(o, "prdId"));
                return obj("mdNumber", str(o, "orderNumber"), "mdTitle", str(o, "title"), "prdImg", str(p, "imgUrl"), "mdAmount", str(o, "amount"),
                        "id", str(o, "id"), "prdPrice", str(p, "prdPrice"), "mdStatus", str(o, "mdStatus"));
            }).collect(Collectors.toList())));
        });
        on(P + "order_detail.htm", true, r -> with(pick(order(r), "createdAt", "amount", "receivePhone", "receiveName", "receiveAddr",
                "express", "expressNo", "orderRemark", "title"), "errorCode", OK));
        on(P + "single_order_cancel.htm", true, r -> {
            JsonObject o = order(r);
            if ("99".equals(str(o, "mdStatus"))) return obj("errorCode", ORDER_CANCELLED);
            o.addProperty("mdStatus", "99");     // the app's own code for an order gone from the list
            return obj("errorCode", OK);
        });
        on(P + "order_refund_no_money.htm", true, r -> {
            JsonObject o = order(r);
            o.addProperty("mdStatus", "4");
            o.addProperty("refundReason", r.s("refundReason"));
            return ok();
        });
        on(P + "order/not_pay_number_count.htm", true, r -> obj("errorCode", OK, "selfNotPayOrderNumber",
                String.valueOf(count("order", o -> str(o, "userId").equals(r.uid()) && "0".equals(str(o, "mdStatus")))), "notPayOrderNumber111", "0"));
        on(P + "submit_pay.htm", true, r -> {
            JsonObject o = order(r);
            return payment(r, "order", str(o, "amount"), obj("orderId", str(o, "id")));
        });
        on(P + "get_pay_result.htm", true, r -> {
            JsonObject pay = byId("payment", r.need("payId"));
            if (pay == null || !str(pay, "userId").equals(r.uid())) return error(NOT_FOUND, "支付不存在");
            JsonObject o = byId("order", str(pay, "orderId"));
            String orderStatus = o != null ? ("1".equals(str(o, "mdStatus")) ? "1" : "0") : str(pay, "payStatus");
            return obj("errorCode", OK, "payStatus", str(pay, "payStatus"), "orderStatus", orderStatus);
        });
        Handler shopUrls = r -> obj("errorCode", OK, "orderMngUrl", setting("orderMngUrl") + "&userId=" + r.s("userId"),
                "addressMngUrl", setting("addressMngUrl") + "&userId=" + r.s("userId"));
        on(P + "address_mng_111.htm", false, shopUrls);
        on(P + "order_mng_111.htm", false, shopUrls);
    }
}
