/*
 * Stands in for the app's own backend (its HTTP API server), which is not available. A small
 * working replacement on the JDK's HttpServer: every call is a form POST to a path taken from the
 * app's string resources (res/values/strings.xml); the body is `arg=<DES-encrypted JSON>` except
 * for the plain endpoints; answers are the envelope {"code": "...", "data": ...}. State is kept
 * in memory (see Api) and every answer is computed from it. Uploaded files are served back under
 * /files/<name>; the S3 replacement (see Storage) takes PUT /<bucket>/<key> and serves its objects
 * with GET. Binds to 127.0.0.1 only.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import backend.Call.ApiError;
import backend.Model.Feedback;
import backend.Model.Record;
import backend.Model.Reply;
import backend.Model.StoredFile;
import backend.Model.User;

public class BackendServer {
    /** Endpoints whose parameters come as a plain form, not as `arg`. */
    private static final Set<String> PLAIN = Set.of("BBC_GETSDKFILTERLIST", "APP_UPDATE", "BBC_APPTOKEN");
    private static final String UPLOAD = "BBC_UPLOADFILES";

    private final int requestedPort;
    private final Map<String, String> pathToName = new HashMap<>();
    private final Map<String, String> nameToPath = new HashMap<>();
    private final Api api = new Api();
    private HttpServer http;
    private ExecutorService executor;
    private boolean verbose;

    /** Reads the API paths from the system property backend.strings, else src/main/res/values/strings.xml. */
    public BackendServer(int port) {
        this(port, Paths.get(System.getProperty("backend.strings", "src/main/res/values/strings.xml")));
    }

    public BackendServer(int port, Path stringsXml) {
        this.requestedPort = port;
        loadPaths(stringsXml);
        api.appKey = System.getProperty("backend.appKey", api.appKey);
        api.appSecret = System.getProperty("backend.appSecret", api.appSecret);
        api.latestVersion = Long.getLong("backend.latestVersion", 0L);
        api.forceUpdate = Boolean.getBoolean("backend.forceUpdate");
        api.updateDescription = System.getProperty("backend.updateDescription", "A new version is available.");
        api.minCashOut = Integer.getInteger("backend.minCashOut", api.minCashOut);
    }

    private void loadPaths(Path xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            Document doc = f.newDocumentBuilder().parse(xml.toFile());
            NodeList list = doc.getElementsByTagName("string");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                String value = e.getTextContent().trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                if (value.startsWith("/")) {
                    pathToName.put(value, e.getAttribute("name"));
                    nameToPath.put(e.getAttribute("name"), value);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read API paths from " + xml.toAbsolutePath(), e);
        } catch (Exception e) {
            throw new IllegalStateException("cannot parse " + xml.toAbsolutePath(), e);
        }
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        for (String name : api.handlers.keySet()) {
            if (!nameToPath.containsKey(name) && !UPLOAD.equals(name)) {
                System.err.println("backend: no path for " + name + " in strings.xml");
            }
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The path the strings.xml gives the endpoint resource name, e.g. path("BBC_LOGIN"). */
    public String path(String name) {
        return nameToPath.get(name);
    }

    /** Prints one line per request to System.out. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                StoredFile f;
                synchronized (api) {
                    f = api.files.get(path.substring("/files/".length()));
                }
                if (f == null) {
                    send(ex, 404, "text/plain", new byte[0], false);
                } else {
                    send(ex, 200, f.contentType, f.bytes, false);
                }
                return;
            }
            if (api.storage.serve(ex)) {
                log(ex.getRequestMethod() + " " + path + " (storage)");
                return;
            }
            String name = pathToName.get(path);
            if (name == null || (!api.handlers.containsKey(name) && !UPLOAD.equals(name))) {
                log(ex.getRequestMethod() + " " + path + " -> 404");
                send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8), false);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", new byte[0], false);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            if (UPLOAD.equals(name)) {
                upload(ex, body);
                return;
            }
            JSONObject answer;
            try {
                answer = api.dispatch(new Call(name, params(name, body), host(ex)));
            } catch (ApiError e) {
                answer = new JSONObject(true);
                answer.put("code", e.code);
                answer.put("msg", e.getMessage());
            }
            log("POST " + name + " -> " + answer.getString("code"));
            send(ex, 200, "application/json;charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8), true);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        }
    }

    /** The request parameters: a plain form for the exempt endpoints, else the decrypted `arg`. */
    private Map<String, String> params(String name, byte[] body) throws ApiError {
        Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
        if (PLAIN.contains(name) || form.isEmpty()) {
            return form;
        }
        String arg = form.get("arg");
        if (arg == null) {
            throw new ApiError(Api.BAD_PARAM, "missing arg");
        }
        return decryptArg(arg);
    }

    private Map<String, String> decryptArg(String arg) throws ApiError {
        JSONObject json;
        try {
            json = JSON.parseObject(Des.decrypt(api.appSecret, arg));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new ApiError(Api.BAD_PARAM, "cannot read arg");
        }
        Map<String, String> params = new LinkedHashMap<>();
        if (json != null) {
            for (String key : json.keySet()) {
                params.put(key, json.getString(key));
            }
        }
        return params;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.merge(key, value, (a, b) -> a + "," + b);
        }
        return map;
    }

    /** Multipart `ufile` + `arg` (Base64 of the DES-encrypted JSON); answers the file URL as raw text. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            send(ex, 400, "text/plain", new byte[0], false);
            return;
        }
        Part file = null;
        String arg = null;
        for (Part p : multipart(body, m.group(1))) {
            if ("ufile".equals(p.name)) {
                file = p;
            } else if ("arg".equals(p.name)) {
                arg = new String(p.data, StandardCharsets.UTF_8);
            }
        }
        String url = null;
        int status = 400;
        if (file != null && arg != null) {
            try {
                Map<String, String> params = decryptArg(arg);
                synchronized (api) {
                    User owner = api.authUser(params);
                    url = "http://" + host(ex) + "/files/"
                            + api.storeFile(owner, params.get("type"), file.fileName, file.contentType, file.data);
                }
                status = 200;
            } catch (ApiError e) {
                status = Api.BAD_AUTH.equals(e.code) ? 403 : 400;
            }
        }
        log("POST " + UPLOAD + " -> " + status);
        send(ex, status, "text/plain;charset=UTF-8", url == null ? new byte[0] : url.getBytes(StandardCharsets.UTF_8), true);
    }

    private static class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2;
            int headers = indexOf(body, headEnd, start);
            if (headers >= 0 && headers + 4 <= end) {
                String head = new String(body, start, headers - start, StandardCharsets.UTF_8);
                Part p = new Part();
                p.name = group(head, "(?i)[;\\s]name=\"([^\"]*)\"");
                p.fileName = group(head, "(?i)filename=\"([^\"]*)\"");
                p.contentType = group(head, "(?im)^content-type:\\s*(\\S+)");
                p.data = Arrays.copyOfRange(body, headers + 4, end);
                parts.add(p);
            }
            pos = next;
        }
        return parts;
    }

    private static String group(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Gzips the body when the client asked for it (the app sets Accept-Encoding: gzip by hand). */
    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean mayGzip) throws IOException {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (mayGzip && body.length > 0 && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private void log(String line) {
        if (verbose) {
            System.out.println(line);
        }
    }

    // ---------------------------------------------------------------- settings

    /** Smallest cash-out amount (allowCashOutNum), default 30. */
    public void setMinCashOut(int amount) {
        synchronized (api) {
            api.minCashOut = amount;
        }
    }

    /** The version APP_UPDATE compares `ver` with; a lower ver gets an update offer. */
    public void setLatestVersion(long version, boolean force, String description) {
        synchronized (api) {
            api.latestVersion = version;
            api.forceUpdate = force;
            api.updateDescription = description;
        }
    }

    /** Sets (or with null removes) the JSON value BBC_SYSCONFIGDATA_URL answers for a code. */
    public void setSysConfig(String code, String json) {
        synchronized (api) {
            if (json == null) {
                api.sysConfig.remove(code);
            } else {
                api.sysConfig.put(code, JSON.parse(json));
            }
        }
    }

    // ---------------------------------------------------------------- state, for tests

    /** A fresh valid app token, as BBC_APPTOKEN would hand out. */
    public String newAppToken() {
        synchronized (api) {
            return api.newAppToken();
        }
    }

    /** Adds a phone account, as a finished registration would. */
    public User addUser(String phoneNo, String phoneCode, String password, String nickName) {
        synchronized (api) {
            User u = api.newUser();
            u.phoneNo = phoneNo;
            u.phoneCode = phoneCode;
            u.password = password;
            if (nickName != null) {
                u.nickName = nickName;
            }
            return u;
        }
    }

    /** Opens a session for the user and returns its authToken. */
    public String signIn(String userId) {
        synchronized (api) {
            return api.newSession(existing(userId));
        }
    }

    public User user(String id) {
        synchronized (api) {
            return api.users.get(id);
        }
    }

    public User userByPhone(String phoneNo) {
        synchronized (api) {
            return api.userByPhone(phoneNo);
        }
    }

    public List<User> users() {
        synchronized (api) {
            return new ArrayList<>(api.users.values());
        }
    }

    public Model.Wallet wallet(String userId) {
        synchronized (api) {
            return existing(userId).wallet;
        }
    }

    /** Credits the user's wallet (balance and cashInTotal) and records it, e.g. type SIGN_AWARD. */
    public Record credit(String userId, int amount, String type) {
        synchronized (api) {
            return api.credit(existing(userId), amount, type);
        }
    }

    /** All feedback, oldest first. */
    public List<Feedback> feedbacks() {
        synchronized (api) {
            return new ArrayList<>(api.feedbacks.values());
        }
    }

    /** Adds a feedback from the user, as BBC_FEEDBACK would store it. */
    public Feedback addFeedback(String userId, String content, String... imgPaths) {
        synchronized (api) {
            return api.addFeedback(existing(userId), content, Arrays.asList(imgPaths));
        }
    }

    /** Adds a staff reply to a feedback; it shows in the sender's feedback list. */
    public Reply addFeedbackReply(String feedbackId, String content) {
        synchronized (api) {
            Feedback f = api.feedbacks.get(feedbackId);
            if (f == null) {
                throw new IllegalArgumentException("no feedback " + feedbackId);
            }
            return api.addReply(f, content);
        }
    }

    /** The code last sent to the phone and not yet used, or null. */
    public String lastSmsCode(String phoneNo) {
        synchronized (api) {
            Api.Sms s = api.smsCodes.get(phoneNo);
            return s == null ? null : s.code;
        }
    }

    public StoredFile uploadedFile(String name) {
        synchronized (api) {
            return api.files.get(name);
        }
    }

    // ---------------------------------------------------------------- works and social, for tests

    /** Adds a published work of the user with these video bytes and a generated cover. */
    public Content.Work addWork(String ownerId, String description, byte[] video) {
        synchronized (api) {
            return api.content.addWork(existing(ownerId), description, video);
        }
    }

    /** The work as a feed item or a push's data carries it (no viewer: like state unknown). */
    public String workJson(String workId) {
        synchronized (api) {
            return api.content.workJson(existingWork(workId), null, "127.0.0.1:" + port()).toJSONString();
        }
    }

    public Content.Work work(String id) {
        synchronized (api) {
            return api.content.works.get(id);
        }
    }

    /** All works, oldest first. */
    public List<Content.Work> works() {
        synchronized (api) {
            return new ArrayList<>(api.content.works.values());
        }
    }

    /** Likes or unlikes the work as the user would; returns whether it is now liked. */
    public boolean like(String userId, String workId) {
        synchronized (api) {
            return api.content.toggleLike(existing(userId), existingWork(workId));
        }
    }

    /** Ids of the users who like the work, in the order they liked it. */
    public Set<String> likesOf(String workId) {
        synchronized (api) {
            return new LinkedHashSet<>(existingWork(workId).likes.keySet());
        }
    }

    /** A comment by the user on the work, or with parentCommentId a reply in that thread. */
    public Content.Comment addComment(String userId, String workId, String parentCommentId, String message) {
        synchronized (api) {
            User u = existing(userId);
            Content.Comment parent = parentCommentId == null ? null : api.content.comments.get(parentCommentId);
            String replyTo = parent == null ? null : parent.authorId;
            return api.content.addComment(existingWork(workId), u.id, u.nickName, false, parent, replyTo, message);
        }
    }

    /** The work's comments and replies, oldest first. */
    public List<Content.Comment> comments(String workId) {
        synchronized (api) {
            List<Content.Comment> list = new ArrayList<>();
            for (Content.Comment c : api.content.comments.values()) {
                if (c.workId.equals(workId)) {
                    list.add(c);
                }
            }
            return list;
        }
    }

    public List<Content.Report> reports() {
        synchronized (api) {
            return new ArrayList<>(api.content.reports);
        }
    }

    /** Follows or unfollows as the follow button does; returns whether the follower now follows. */
    public boolean follow(String followerId, String followedId) {
        synchronized (api) {
            return api.social.toggleFollow(existing(followerId), existing(followedId));
        }
    }

    /** The new-fan, comment and like notices left for the user, newest first. */
    public List<Social.Event> notices(String userId) {
        synchronized (api) {
            return api.social.events(userId, null);
        }
    }

    /** Adds a system notice; type NOTIFY_USER_PAGE, NOTIFY_VIDEOS, NOTIFY_MUSIC or NOTIFY_ACTION. */
    public Social.Notice addNotice(String type, String title, String description, String argId, String argName) {
        synchronized (api) {
            return api.social.addNotice(type, title, description, argId, argName, null, null);
        }
    }

    public Content.Tag addTag(String name, String description) {
        synchronized (api) {
            return api.content.addTag(name, description);
        }
    }

    /** A campaign: a recommended tag with a big banner, shown as a TAGS banner at launch. */
    public Content.Tag addCampaign(String name, String description) {
        synchronized (api) {
            return api.content.addCampaign(name, description);
        }
    }

    public Content.Tag tagNamed(String name) {
        synchronized (api) {
            return api.content.tagNamed(name);
        }
    }

    /** A launch banner: type TAGS (relativeId a tag id) or ACTIVITY (relativeId an activity id). */
    public Content.Banner addBanner(String type, String relativeId, String name, String description) {
        synchronized (api) {
            return api.content.addBanner(type, relativeId, name, description);
        }
    }

    public void removeBanner(String bannerId) {
        synchronized (api) {
            api.content.banners.remove(bannerId);
        }
    }

    /** Whether the authToken still opens a session (a sign-in opens one, a logout ends it). */
    public boolean hasSession(String authToken) {
        synchronized (api) {
            return api.sessions.containsKey(authToken);
        }
    }

    public Social.AppInfo appInfo(String deviceId) {
        synchronized (api) {
            return api.social.appInfos.get(deviceId);
        }
    }

    /** Takes the pushes sent to the device token so far (their data maps, oldest first). */
    public List<Map<String, String>> takePushes(String fcmToken) {
        synchronized (api) {
            List<Map<String, String>> list = new ArrayList<>();
            api.social.pushes.removeIf(p -> p.token.equals(fcmToken) && list.add(p.data));
            return list;
        }
    }

    public List<Social.ShareStat> shareStats() {
        synchronized (api) {
            return new ArrayList<>(api.social.shareStats);
        }
    }

    /** Amount of the daily sign-in reward (default 1; 0 signs in without one). */
    public void setSignInReward(int amount) {
        synchronized (api) {
            api.content.signInReward = amount;
        }
    }

    /** Watch-reward draws a user gets per day (default 3); the next one answers 60034. */
    public void setViewRedPacketDailyMax(int max) {
        synchronized (api) {
            api.content.viewDailyMax = max;
        }
    }

    // ---------------------------------------------------------------- music and storage, for tests

    public Music.Category addCategory(String name) {
        synchronized (api) {
            return api.music.addCategory(name);
        }
    }

    /** Adds a recommended track with these audio bytes, in the given categories. */
    public Music.Track addTrack(String name, String singer, byte[] audio, long... categoryIds) {
        synchronized (api) {
            return api.music.addTrack(name, singer, audio, null, true, categoryIds);
        }
    }

    public List<Music.Track> tracks() {
        synchronized (api) {
            return new ArrayList<>(api.music.tracks.values());
        }
    }

    public List<Music.Category> categories() {
        synchronized (api) {
            return new ArrayList<>(api.music.categories.values());
        }
    }

    /** The user's favourite tracks, oldest first. */
    public List<Music.Track> favourites(String userId) {
        synchronized (api) {
            List<Music.Track> list = new ArrayList<>();
            for (String id : api.music.favourites.getOrDefault(userId, new LinkedHashSet<>())) {
                list.add(api.music.tracks.get(id));
            }
            return list;
        }
    }

    /** Adds a sticker package (zip) of type "3" (static) or "4" (animated). */
    public Music.Sticker addSticker(String name, String resourceType, byte[] zip) {
        synchronized (api) {
            return api.music.addSticker(name, resourceType, zip, Catalogue.png(48, 48, 0x888888, 0x444444));
        }
    }

    public List<Music.Sticker> stickers() {
        synchronized (api) {
            return new ArrayList<>(api.music.stickers.values());
        }
    }

    /** The object stored at bucket/key (by an upload or by the server), or null. */
    public Storage.S3Object storedObject(String bucket, String key) {
        synchronized (api) {
            return api.storage.object(bucket, key);
        }
    }

    public List<Storage.S3Object> storedObjects() {
        synchronized (api) {
            return new ArrayList<>(api.storage.objects.values());
        }
    }

    /** Stores an object as an upload of the user would (ownerId may be null). */
    public Storage.S3Object putObject(String bucket, String key, byte[] bytes, String ownerId) {
        synchronized (api) {
            return api.storage.store(bucket, key, "application/octet-stream", ownerId, bytes);
        }
    }

    /** While set, every upload (PUT) is refused with 403 AccessDenied. */
    public void setStorageRefusing(boolean refusing) {
        synchronized (api) {
            api.storage.refusing = refusing;
        }
    }

    private Content.Work existingWork(String workId) {
        Content.Work w = api.content.works.get(workId);
        if (w == null) {
            throw new IllegalArgumentException("no work " + workId);
        }
        return w;
    }

    private User existing(String userId) {
        User u = api.users.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        return u;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = new BackendServer(port);
        server.setVerbose(true);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("listening on http://127.0.0.1:" + server.port());
    }
}
