package com.miui.bugreport.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the feedback server, its file store (presigned upload and download URLs) and the
 * kefu robot server: outside services that tests cannot reach. Tests start it on 127.0.0.1 with a
 * free port and point the app at it through debug_config (see {@link #debugConfig()}).
 * <p>
 * It keeps what it is sent: reports get increasing feedbackIds and Jira keys, uploaded bytes are
 * kept and served back, edits, replies, agreements and presale log tasks are recorded, and the
 * module, tag, related-answer and robot endpoints answer from data the test seeds. Plain JDK and
 * org.json only, so it runs the same inside Robolectric's sandbox.
 */
public class FeedbackServer {
    /** ModuleHelper.signParams: key, sid and the "GET&path&k=v..." text of the signed GET calls. */
    private static final String SIGN_KEY = "YOUR_SIGN_SECRET_KEY";
    private static final String SIGN_SID = "miui_feedback_sdk";
    /** FDSUtil: the bucket and the access key every presign request carries. */
    private static final String FDS_SERVICE = "feedback";
    private static final String FDS_ACCESS_KEY = "YOUR_FDS_ACCESS_KEY";
    /** submit Utils.isJiraAsync: the placeholder key answered while the Jira issue is created. */
    private static final String JIRA_ASYNC = "JIRA-ASYNC";
    private static final long DEFAULT_URL_LIFETIME = 60 * 60 * 1000L;
    private static final long SIGN_TIME_WINDOW = 10 * 60 * 1000L;

    private final String urlSecret = UUID.randomUUID().toString();
    private HttpServer server;
    private long nextFeedbackId = 100001;
    private int nextJiraNumber = 1;
    private boolean createJira = true;
    private String security;
    private long relatedIntervalSeconds = 1;
    private long relatedMinWords = 5;
    private final Map<Long, Report> reports = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<JSONObject> modules = new ArrayList<>();
    private final Map<String, List<JSONObject>> appTags = new LinkedHashMap<>();
    private final List<Keyed> relatedAnswers = new ArrayList<>();
    private final List<Keyed> robotAnswers = new ArrayList<>();
    private final Set<String> staff = new HashSet<>();
    private final Map<String, Integer> agreements = new LinkedHashMap<>();
    private final List<JSONObject> edits = new ArrayList<>();
    private final List<JSONObject> repliesAdded = new ArrayList<>();
    private final List<JSONObject> grabLogTasks = new ArrayList<>();
    private final List<JSONObject> robotRequests = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();

    /** entries: server-source stamps and replies; jiraStatus/jiraComment: the Jira-source history. */
    private record Report(long id, String jiraKey, String owner, long createTime, JSONObject data,
            JSONArray entries, JSONArray jiraStatus, JSONArray jiraComment) {
    }

    /** A seeded answer with the words it is found by and, for related answers, its package. */
    private record Keyed(String keywords, String packageName, JSONObject value) {
    }

    private record Resp(int code, byte[] body, String type) {
    }

    // ---- lifecycle ----

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** debug_config lines that point the app (DebugUtil domain, kefu_url) at this server. */
    public String debugConfig() {
        return "domain=127.0.0.1:" + getPort() + "\nuse_https=false\nuse_passport=false\nuse_crypt=false\n"
                + "kefu_url=http://127.0.0.1:" + getPort() + "\n";
    }

    // ---- seeding ----

    /**
     * The signed-in account's service security. A logged-in, encrypted request carries its form
     * values AES-encrypted with it (the account SDK stand-in's SecureRequest); the answer to such
     * a request is encrypted the same way.
     */
    public synchronized void setSecurity(String security) {
        this.security = security;
    }

    /** Whether new reports get a Jira key; without one the app syncs them as server-source. */
    public synchronized void setCreateJira(boolean createJira) {
        this.createJira = createJira;
    }

    /** An AppInfo JSON as getsystemappv2 lists it (problemType, packageName, title, categoryId...). */
    public synchronized void addModule(JSONObject appInfo) {
        modules.add(appInfo);
    }

    /**
     * An AppTagAndRecommendInfo JSON listed by cascadeAppTag under key: the module's problemType,
     * which the app looks tags up by.
     */
    public synchronized void addAppTag(String key, JSONObject tag) {
        appTags.computeIfAbsent(key, k -> new ArrayList<>()).add(tag);
    }

    /** A RelatedAnswer JSON {type, title, answer}, found by keywords; packageName "" matches any. */
    public synchronized void addRelatedAnswer(String keywords, String packageName, JSONObject relatedAnswer) {
        relatedAnswers.add(new Keyed(keywords, packageName, relatedAnswer));
    }

    public synchronized void setRelatedAnswerConfig(long intervalSeconds, long minWords) {
        relatedIntervalSeconds = intervalSeconds;
        relatedMinWords = minWords;
    }

    /** A robot answer JSON (msgType "text" with content, or "news" with articles[{url}]). */
    public synchronized void addRobotAnswer(String question, JSONObject answer) {
        robotAnswers.add(new Keyed(question, "", answer));
    }

    /** Forgets every log-authorization agreement, as when the user withdraws it elsewhere. */
    public synchronized void clearAgreements() {
        agreements.clear();
    }

    public synchronized void addStaff(String uuid) {
        staff.add(uuid);
    }

    /** A report the server holds without the app having sent it (e.g. from another device). */
    public synchronized long addReport(String owner, JSONObject data) {
        return createReport(data, owner).id();
    }

    /** Server-source status change (ReplyConstant ids 1..5). */
    public synchronized void setStatus(long feedbackId, int status) {
        report(feedbackId).entries().put(obj("status", status, "createTime", System.currentTimeMillis()));
    }

    /** Server-source developer reply; it also stamps the report "replied" (status 2). */
    public synchronized void addReply(long feedbackId, String userName, String content, String... images) {
        report(feedbackId).entries().put(obj("status", 2, "createTime", System.currentTimeMillis(),
                "content", content, "userName", userName, "image", new JSONArray(Arrays.asList(images)).toString()));
    }

    public synchronized void addJiraStatus(long feedbackId, String status) {
        report(feedbackId).jiraStatus().put(obj("status", status, "updateTime", jiraTime(System.currentTimeMillis())));
    }

    public synchronized void addJiraComment(long feedbackId, String author, String body) {
        report(feedbackId).jiraComment().put(obj("body", body, "updated", jiraTime(System.currentTimeMillis()),
                "updateAuthor", obj("name", author)));
    }

    // ---- reading ----

    /** The report as sent, plus feedbackId, the real jiraKey, owner and the edited fields. */
    public synchronized JSONObject getReport(long feedbackId) {
        Report r = reports.get(feedbackId);
        return r == null ? null : copy(r.data(), "owner", r.owner());
    }

    public synchronized List<JSONObject> getReports() {
        return reports.keySet().stream().map(this::getReport).collect(Collectors.toList());
    }

    public synchronized List<String> getUploadedNames() {
        return new ArrayList<>(files.keySet());
    }

    /** Bytes stored under the object name (FDSUtil names it "name-XXXXXXXXXX.ext"). */
    public synchronized byte[] getUploadedFile(String objectName) {
        return files.get(objectName);
    }

    /** Bytes of the latest upload of a local file name, e.g. "shot.png" for "shot-Ab3dE9xYz0.png". */
    public synchronized byte[] findUploadedFile(String fileName) {
        byte[] found = null;
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            if (fileName.equals(e.getKey().replaceFirst("-[A-Za-z0-9]{10}(\\.[^.]*)?$", "$1"))) {
                found = e.getValue();
            }
        }
        return found;
    }

    /** Bytes behind a download URL this server handed out (logFile, forumImg entries). */
    public synchronized byte[] getFileAtUrl(String url) {
        String path = url.replaceFirst("^[a-z]+://[^/]+", "").replaceFirst("\\?.*$", "");
        return path.startsWith("/fds/" + FDS_SERVICE + "/")
                ? files.get(decode(path.substring(FDS_SERVICE.length() + 6))) : null;
    }

    /** Edit requests as sent, each with "endpoint". */
    public synchronized List<JSONObject> getEdits() {
        return new ArrayList<>(edits);
    }

    /** Replies (addfeedbackreply) and Jira comments (jiracomment/add) as sent, with "endpoint". */
    public synchronized List<JSONObject> getRepliesAdded() {
        return new ArrayList<>(repliesAdded);
    }

    /** Agreement answers by "deviceName|imeiSha2|oaid|type": 1 agreed, 2 refused. */
    public synchronized Map<String, Integer> getAgreements() {
        return new LinkedHashMap<>(agreements);
    }

    public synchronized List<JSONObject> getGrabLogTasks() {
        return new ArrayList<>(grabLogTasks);
    }

    /** Robot calls: {path, params, body}. */
    public synchronized List<JSONObject> getRobotRequests() {
        return new ArrayList<>(robotRequests);
    }

    /** "METHOD /path" of every request, in order. */
    public synchronized List<String> getRequestLog() {
        return new ArrayList<>(requestLog);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        boolean encrypted = false;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                requestLog.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                encrypted = isEncrypted(ex, body);
                resp = route(ex, encrypted ? decryptForm(body) : body);
            }
        } catch (IllegalArgumentException | JSONException e) {
            // A request the server refuses (unknown report, bad JSON): result 0 with the reason.
            resp = fail(e.getMessage());
        } catch (Exception e) {
            resp = new Resp(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        if (encrypted && resp.code() == 200) {
            resp = new Resp(200, crypt(Cipher.ENCRYPT_MODE, resp.body()), "text/plain");
        }
        ex.getResponseHeaders().set("Content-Type", resp.type());
        ex.sendResponseHeaders(resp.code(), resp.body().length == 0 ? -1 : resp.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body());
        }
        ex.close();
    }

    /** Plain forms carry JSON in data or request; an encrypted one carries base64 there. */
    private boolean isEncrypted(HttpExchange ex, byte[] body) {
        if (security == null || !"POST".equals(ex.getRequestMethod()) || ex.getRequestURI().getPath().startsWith("/kefu/")) {
            return false;
        }
        Map<String, String> form = parseQuery(new String(body, StandardCharsets.UTF_8), true);
        String payload = form.containsKey("data") ? form.get("data") : form.get("request");
        return payload != null && !payload.trim().startsWith("{");
    }

    private byte[] decryptForm(byte[] body) {
        Map<String, String> form = parseQuery(new String(body, StandardCharsets.UTF_8), true);
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            String value = new String(crypt(Cipher.DECRYPT_MODE, e.getValue().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            plain.append(plain.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(value));
        }
        return plain.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** AES/CBC/PKCS5 with the base64 security as key; base64 text on the wire. */
    private byte[] crypt(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(security), "AES"),
                    new IvParameterSpec("0102030405060708".getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encode(cipher.doFinal(input));
            }
            return cipher.doFinal(Base64.getDecoder().decode(new String(input, StandardCharsets.UTF_8).trim()));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt"), e);
        }
    }

    private Resp route(HttpExchange ex, byte[] body) throws JSONException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.startsWith("/fds/")) {
            return fdsObject(ex, method, body);
        }
        if (path.equals("/feedback/api/getsystemappv2") || path.equals("/feedback/api/cascadeAppTag")
                || path.equals("/feedback/recommendAnswer/getConfigInfo")) {
            if (!"GET".equals(method)) {
                return status(405, "GET only");
            }
            if (path.endsWith("getConfigInfo")) {
                return ok(obj("result", 1, "description", "", "data",
                        obj("intervalTime", relatedIntervalSeconds, "minWords", relatedMinWords)));
            }
            return signedGet(ex, path);
        }
        if (!"POST".equals(method)) {
            return status(405, "POST only");
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.startsWith("/kefu/")) {
            return robot(ex, path, text);
        }
        Map<String, String> form = parseQuery(text, true);
        JSONObject data = form.containsKey("data") ? new JSONObject(form.get("data")) : new JSONObject();
        switch (path) {
            case "/feedback/api/v2/feedbackdata":
                return submit(ex, form, data);
            case "/feedback/api/v2/editfeedbackdata":
            case "/feedback/api/spec/editfeedbackdata":
                return edit(path, data);
            case "/feedback/api/v2/getfeedbackdata":
                return ok(obj("result", 1, "content", copy(report(data.optLong("feedbackId")).data())));
            case "/feedback/api/v2/fds/getUploadUrl":
                return presign(new JSONObject(form.get("request")), true);
            case "/feedback/api/v2/fds/getDownloadUrl":
                return presign(new JSONObject(form.get("request")), false);
            case "/feedback/api/recommend/module":
                return recommendModules(data.optString("content"));
            case "/feedback/api/recommend/taginfo":
                return recommendTags(data.optString("content"), data.optString("problemType"));
            case "/feedback/recommendAnswer/getRecommendAnswer":
                return relatedAnswers(form);
            case "/feedback/api/v1/agreement/check":
            case "/feedback/api/v1/agreement/confirm":
                return agreement(data, path.endsWith("confirm"));
            case "/feedback/api/v1/getfeedbackreplies":
                return replies(data);
            case "/feedback/api/v2/ismier":
                String uuid = form.get("uuid");
                return isEmpty(uuid) ? fail("uuid required") : ok(obj("result", 1, "isStaff", staff.contains(uuid)));
            case "/feedback/api/v2/feedbackdatalist":
                return dataList(identity(ex, form, null));
            case "/feedback/api/v2/jiracomment/add":
            case "/feedback/api/v1/addfeedbackreply":
                return addReply(ex, form, path, data);
            case "/feedback/grabLogData":
                if (isEmpty(form.get("taskId")) || isEmpty(form.get("logUrl"))) {
                    return fail("taskId and logUrl required");
                }
                grabLogTasks.add(new JSONObject(form));
                return ok(obj("result", 1));
            default:
                return status(404, "no such endpoint: " + path);
        }
    }

    // ---- reports (FeedbackSubmitHandler, FeedbackComposeService) ----

    private Resp submit(HttpExchange ex, Map<String, String> form, JSONObject data) {
        if (!data.has("content")) {
            return fail("report content missing");
        }
        Report r = createReport(data, identity(ex, form, data));
        boolean async = !r.jiraKey().isEmpty() && data.optInt("createJiraAsync") == 1;
        return ok(obj("result", 1, "feedbackId", r.id(), "jiraKey", async ? JIRA_ASYNC : r.jiraKey()));
    }

    private Report createReport(JSONObject data, String owner) {
        long now = System.currentTimeMillis();
        long id = nextFeedbackId++;
        String jiraKey = createJira ? "FB-" + nextJiraNumber++ : "";
        Report r = new Report(id, jiraKey, owner, now, copy(data, "feedbackId", id, "jiraKey", jiraKey),
                new JSONArray(), new JSONArray(), new JSONArray());
        r.entries().put(obj("status", 1, "createTime", now));
        if (!jiraKey.isEmpty()) {
            r.jiraStatus().put(obj("status", "Open", "updateTime", jiraTime(now)));
        }
        reports.put(r.id(), r);
        return r;
    }

    private Resp edit(String path, JSONObject data) throws JSONException {
        Report r = report(data.optLong("feedbackId"));
        // The spec endpoint is used without sign-in; the device id sent with the report vouches.
        if (path.contains("/spec/") && !Objects.equals(r.data().opt("pdevId"), data.opt("pdevId"))) {
            return fail("pdevId does not match the report");
        }
        for (String key : new String[] {"forumTid", "forumImg", "logFile"}) {
            if (data.has(key)) {
                r.data().put(key, data.get(key));
            }
        }
        edits.add(copy(data, "endpoint", path));
        return ok(obj("result", 1));
    }

    private Resp replies(JSONObject data) {
        Report r = report(data.optLong("feedbackId"));
        String jiraKey = data.optString("jiraKey");
        if (jiraKey.isEmpty()) {
            return ok(obj("result", 1, "content", r.entries()));
        }
        if (!jiraKey.equals(r.jiraKey())) {
            return fail("jiraKey does not match the report");
        }
        return ok(obj("result", 1, "content", obj("jiraStatus", r.jiraStatus(), "jiraComment", r.jiraComment())));
    }

    private Resp dataList(String owner) throws JSONException {
        JSONArray list = new JSONArray();
        for (Report r : reports.values()) {
            if (!Objects.equals(owner, r.owner())) {
                continue;
            }
            JSONObject d = r.data();
            JSONObject item = obj("feedbackId", r.id(), "jiraKey", r.jiraKey(), "forumTid", d.optString("forumTid"),
                    "forumTitle", d.optString("forumTitle"), "content", d.optString("content"),
                    "packageName", d.optString("packageName"), "appName", d.optString("appName"),
                    "appVersionCode", d.optInt("appVersionCode"), "appVersionName", d.optString("appVersionName"),
                    "appServerId", d.optInt("problemType"), "forumLang", d.optString("forumLang"),
                    "logFile", d.optString("logFile"), "forumImg", d.optString("forumImg"),
                    "timestamp", sentTime(d.optString("timestamp"), r.createTime()),
                    "problemClass", d.optInt("problemClass", 1));
            item.put("uuid", r.owner() != null && r.owner().matches("\\d+") ? (Object) Long.parseLong(r.owner()) : r.owner());
            list.put(item);
        }
        return ok(obj("result", 1, "content", list));
    }

    private Resp addReply(HttpExchange ex, Map<String, String> form, String path, JSONObject data) throws JSONException {
        Report r = report(data.optLong("feedbackId"));
        long now = System.currentTimeMillis();
        if (path.endsWith("jiracomment/add")) {
            if (!r.jiraKey().equals(data.optString("jiraKey"))) {
                return fail("jiraKey does not match the report");
            }
            String author = identity(ex, form, null);
            r.jiraComment().put(obj("body", data.optString("comment"), "updated", jiraTime(now),
                    "updateAuthor", obj("name", author == null ? "User" : author),
                    "image", data.optString("image"), "video", data.optString("video"), "log", data.optString("log")));
        } else {
            r.entries().put(obj("createTime", now, "content", data.optString("content"),
                    "userName", data.optString("userName"), "image", data.optString("image"),
                    "video", data.optString("video"), "log", obj("log", logList(data.optString("log")))));
        }
        repliesAdded.add(copy(data, "endpoint", path));
        return ok(obj("result", 1));
    }

    /** The sent log is {"log":"[\"url\"]"}: a JSON string that holds a JSON list string. */
    private static JSONArray logList(String log) {
        try {
            return new JSONArray(new JSONObject(log).optString("log"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    // ---- files (FDSUtil, FDSFileUtil) ----

    private Resp presign(JSONObject req, boolean upload) {
        if (!FDS_SERVICE.equals(req.optString("service")) || !FDS_ACCESS_KEY.equals(req.optString("accessKey"))) {
            return fail("unknown service or access key");
        }
        String name = req.optString("objectName");
        if (name.isEmpty() || (!upload && !files.containsKey(name))) {
            return fail(name.isEmpty() ? "objectName required" : "no such object: " + name);
        }
        long lifetime = req.optLong("expiration") > 0 ? req.optLong("expiration") : DEFAULT_URL_LIFETIME;
        long expires = System.currentTimeMillis() + lifetime;
        String method = upload ? "PUT" : "GET";
        String url = "http://127.0.0.1:" + getPort() + "/fds/" + FDS_SERVICE + "/" + encode(name) + "?expires=" + expires
                + "&signature=" + hmacHex(urlSecret, method + "&" + name + "&" + expires);
        return ok(obj("result", 1, "description", "", "content", url));
    }

    private Resp fdsObject(HttpExchange ex, String method, byte[] body) {
        // The path is /fds/<bucket>/<object>; an unknown bucket fails the signature below.
        String name = decode(ex.getRequestURI().getRawPath().replaceFirst("^/fds/" + FDS_SERVICE + "/", ""));
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery(), true);
        String expires = q.getOrDefault("expires", "0");
        if (!hmacHex(urlSecret, method + "&" + name + "&" + expires).equals(q.get("signature"))
                || System.currentTimeMillis() > Long.parseLong(expires)) {
            return status(403, "bad or expired signature");
        }
        if ("PUT".equals(method)) {
            files.put(name, body);
            return ok(obj("result", 1, "objectName", name, "size", body.length));
        }
        byte[] stored = files.get(name);
        return stored == null ? status(404, "no such object") : new Resp(200, stored, "application/octet-stream");
    }

    // ---- signed GET (ModuleHelper.requestFeedbackJson) ----

    private Resp signedGet(HttpExchange ex, String path) throws JSONException {
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery(), false);
        String request = q.get("request");
        if (request == null || !SIGN_SID.equals(q.get("sid"))) {
            return encoded(obj("result", 0, "description", "request and sid required"));
        }
        // ModuleHelper.signRequest: "GET&<path>" then "&key=value" in key order, tt only when sent.
        String text = "GET&" + path + "&request=" + request + "&sid=" + SIGN_SID
                + (q.containsKey("tt") ? "&tt=" + q.get("tt") : "");
        if (!hmacHex(SIGN_KEY, text).equals(q.get("sign"))) {
            return encoded(obj("result", 0, "description", "invalid sign"));
        }
        if (q.containsKey("tt") && Math.abs(System.currentTimeMillis() - Long.parseLong(q.get("tt"))) > SIGN_TIME_WINDOW) {
            return encoded(obj("result", 0, "description", "request expired"));
        }
        // The request carries the device fields of fillRequestParam; it must at least be JSON.
        new JSONObject(new String(Base64.getUrlDecoder().decode(request), StandardCharsets.UTF_8));
        if (path.endsWith("getsystemappv2")) {
            return encoded(obj("result", 1, "content", new JSONArray(modules)));
        }
        JSONObject tags = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> e : appTags.entrySet()) {
            tags.put(e.getKey(), new JSONArray(e.getValue()));
        }
        return encoded(obj("result", 1, "content", tags));
    }

    // ---- recommendations, related answers, agreement ----

    private Resp recommendModules(String content) {
        JSONArray out = new JSONArray();
        Set<Integer> seen = new HashSet<>();
        for (JSONObject m : modules) {
            int problemType = m.optInt("problemType");
            if (score(content, m.optString("title") + "," + m.optString("labels")) > 0 && seen.add(problemType)) {
                out.put(obj("moduleId", problemType));
            }
        }
        return ok(obj("result", 1, "content", out));
    }

    private Resp recommendTags(String content, String problemType) {
        JSONArray out = new JSONArray();
        for (List<JSONObject> tags : appTags.values()) {
            for (JSONObject tag : tags) {
                if ((problemType.isEmpty() || problemType.equals(tag.optString("problemType")))
                        && score(content, tag.optString("showContent")) > 0) {
                    out.put(tag);
                }
            }
        }
        return ok(obj("result", 1, "content", out));
    }

    private Resp relatedAnswers(Map<String, String> form) {
        String content = form.getOrDefault("content", "");
        String packageName = form.getOrDefault("packageName", "");
        JSONArray out = new JSONArray();
        for (Keyed k : relatedAnswers) {
            if ((k.packageName().isEmpty() || k.packageName().equals(packageName)) && score(content, k.keywords()) > 0) {
                out.put(k.value());
            }
        }
        return ok(obj("result", 1, "description", "", "data", out));
    }

    private Resp agreement(JSONObject data, boolean confirm) {
        String key = data.optString("deviceName") + "|" + data.optString("imeiSha2") + "|"
                + data.optString("oaid") + "|" + data.optInt("type");
        if (!confirm) {
            return ok(obj("result", 1, "isAgree", Integer.valueOf(1).equals(agreements.get(key)) ? 1 : 0));
        }
        int answer = data.optInt("confirm");
        if (answer != 1 && answer != 2) {
            return fail("confirm must be 1 or 2");
        }
        agreements.put(key, answer);
        return ok(obj("result", 1));
    }

    // ---- robot (RobotUtil, RobotHttpUtil) ----

    private Resp robot(HttpExchange ex, String path, String body) throws JSONException {
        Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery(), true);
        JSONObject sent = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        robotRequests.add(obj("path", path, "params", new JSONObject(params), "body", sent));
        String content = sent.optString("content");
        long now = System.currentTimeMillis();
        switch (path) {
            case "/kefu/enter":
            case "/kefu/help":
                // Frequent questions: RobotAnswerUtil maps type->url ("question"), title->type.
                JSONArray infos = new JSONArray();
                for (Keyed k : robotAnswers) {
                    infos.put(obj("type", "question", "title", k.keywords(), "content", ""));
                }
                return ok(obj("msgType", "text", "createTime", now, "forwardInfos", infos));
            case "/kefu/ask":
                Keyed best = null;
                int bestScore = 0;
                for (Keyed k : robotAnswers) {
                    int s = k.keywords().trim().equalsIgnoreCase(content.trim()) ? Integer.MAX_VALUE : score(content, k.keywords());
                    if (s > bestScore) {
                        best = k;
                        bestScore = s;
                    }
                }
                if (best == null) {
                    return ok(obj("errCode", 404, "errMsg", "no answer for: " + content));
                }
                return ok(copy(best.value(), "toUserName", sent.optString("fromUserName"),
                        "fromUserName", sent.optString("toUserName"), "createTime", now, "msgId", sent.optString("msgId")));
            case "/kefu/search":
                // FeedbackMainActivity.parseAnswerResponse: content is {"data":"[\"question\", ...]"}.
                JSONArray found = new JSONArray();
                for (Keyed k : robotAnswers) {
                    if (!content.trim().isEmpty() && (score(k.keywords(), content) > 0
                            || k.keywords().toLowerCase(Locale.ROOT).contains(content.trim().toLowerCase(Locale.ROOT)))) {
                        found.put(k.keywords());
                    }
                }
                return ok(obj("msgType", "text", "createTime", now, "toUserName", sent.optString("fromUserName"),
                        "fromUserName", sent.optString("toUserName"),
                        "content", obj("data", found.toString()).toString()));
            default:
                return status(404, "no such robot endpoint: " + path);
        }
    }

    // ---- helpers ----

    private Report report(long feedbackId) {
        Report r = reports.get(feedbackId);
        if (r == null) {
            throw new IllegalArgumentException("unknown feedbackId " + feedbackId);
        }
        return r;
    }

    /** Who asks: the uuid form field, the uuid in the report, or the account's userId cookie. */
    private static String identity(HttpExchange ex, Map<String, String> form, JSONObject data) {
        if (!isEmpty(form.get("uuid"))) {
            return form.get("uuid");
        }
        if (data != null && !data.optString("uuid").isEmpty()) {
            return data.optString("uuid");
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("userId")) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** Words (3+ letters, or 2+ for non-ASCII) of keywords that occur in text. */
    private static int score(String text, String keywords) {
        String t = text.toLowerCase(Locale.ROOT);
        int n = 0;
        for (String w : new LinkedHashSet<>(Arrays.asList(keywords.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")))) {
            boolean ascii = w.chars().allMatch(c -> c < 128);
            if (w.length() >= (ascii ? 3 : 2) && t.contains(w)) {
                n++;
            }
        }
        return n;
    }

    /** The report's "timestamp" is submit Utils.formatTime ("yyyy-MM-dd-HHmmss", local time). */
    private static long sentTime(String timestamp, long fallback) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.US).parse(timestamp).getTime();
        } catch (Exception e) {
            return fallback;
        }
    }

    /** The form com.miui FeedbackProtocolUtil.parseJiraTime reads. */
    private static String jiraTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(millis);
    }

    private static String hmacHex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String query, boolean urlDecode) {
        Map<String, String> out = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            out.put(urlDecode ? decode(kv[0]) : kv[0], urlDecode ? decode(value) : value);
        }
        return out;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** obj("a", 1, "b", "x") is {"a":1,"b":"x"}; null values are left out. */
    private static JSONObject obj(Object... keyValues) {
        return copy(new JSONObject(), keyValues);
    }

    /** A copy of o with the given keys added or replaced. */
    private static JSONObject copy(JSONObject o, Object... extraKeyValues) {
        try {
            JSONObject c = new JSONObject(o.toString());
            for (int i = 0; i < extraKeyValues.length; i += 2) {
                c.putOpt((String) extraKeyValues[i], extraKeyValues[i + 1]);
            }
            return c;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Resp ok(JSONObject json) {
        return new Resp(200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static Resp fail(String why) {
        return ok(obj("result", 0, "description", why, "content", why));
    }

    /** ModuleHelper decodes the body as URL-safe Base64 of the JSON text. */
    private static Resp encoded(JSONObject json) {
        return new Resp(200, Base64.getUrlEncoder().encode(json.toString().getBytes(StandardCharsets.UTF_8)), "text/plain");
    }

    private static Resp status(int code, String message) {
        return new Resp(code, message.getBytes(StandardCharsets.UTF_8), "text/plain");
    }
}
