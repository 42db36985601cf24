/*
 * Part of the local stand-in for the app's own backend (see BackendServer): the in-memory state
 * and the endpoint handlers, keyed by the string-resource name of each endpoint's path (accounts,
 * wallet, profile, feedback, settings here; works, social, music and storage in Content, Social,
 * Music and Storage). Every answer is computed from the state and the request.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import backend.Call.ApiError;
import backend.Model.Feedback;
import backend.Model.Record;
import backend.Model.Reply;
import backend.Model.StoredFile;
import backend.Model.User;

public class Api {
    public static final String OK = "200";
    public static final String BAD_PARAM = "10001";
    public static final String BAD_SIGN = "10002";
    public static final String SMS_TOO_FREQUENT = "10008";
    public static final String SMS_WRONG = "10009";
    public static final String BAD_APP_TOKEN = "20001";
    public static final String BAD_AUTH = "20002";
    public static final String PHONE_UNKNOWN = "50001";
    public static final String USER_EXISTS = "50002";
    public static final String WRONG_PASSWORD = "50004";
    public static final String NO_DATA = "50015";
    public static final String PHONE_BOUND = "50017";
    public static final String FACEBOOK_FAILED = "50018";
    public static final String CASH_BELOW_MINIMUM = "60031";
    public static final String CASH_OVER_BALANCE = "60032";

    interface Handler {
        Object handle(Call c) throws ApiError;
    }

    static final long DAY = 24L * 60 * 60 * 1000;
    /** Endpoints sent without an appToken. */
    static final Set<String> NO_APP_TOKEN = Set.of("BBC_APPTOKEN", "APP_UPDATE", "BBC_UPLOADFILES");

    final Map<String, Handler> handlers = new HashMap<>();

    // settings
    String appKey = "tmt-local-app";
    String appSecret = "tmt-local-secret";
    int minCashOut = 30;
    long latestVersion;
    boolean forceUpdate;
    String updateDescription = "";
    long smsIntervalMillis = 60_000L;
    long smsValidMillis = 10 * 60_000L;
    final Map<String, Object> sysConfig = new LinkedHashMap<>();

    // state
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Long> appTokens = new HashMap<>();
    final Map<String, Sms> smsCodes = new HashMap<>();
    final Map<String, Feedback> feedbacks = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    private long nextUserId = 10001;
    private long nextFeedbackId = 1;
    private long nextFileId = 1;
    private final SecureRandom random = new SecureRandom();
    // works, social, music and the S3 replacement: each registers its own handlers
    final Storage storage = new Storage(this);
    final Social social = new Social(this);
    final Music music = new Music(this);
    final Content content = new Content(this);

    static class Session {
        String userId;
        long expires;
    }

    static class Sms {
        String code;
        long sentAt;
    }

    Api() {
        handlers.put("BBC_APPTOKEN", this::appToken);
        handlers.put("BBC_LOGIN", this::login);
        handlers.put("BBC_LOGOUT", this::logout);
        handlers.put("BBC_REGISTECODE", c -> sendCode(c.need("phoneNo")));
        handlers.put("BBC_REGISTE", this::register);
        handlers.put("BBC_FINDPWDCODE", this::findPwdCode);
        handlers.put("BBC_FINDPWD", this::findPwd);
        handlers.put("BBC_UPDATEPWD", this::updatePwd);
        handlers.put("BBC_GETBINDPHONECODE", c -> sendCode(c.need("phoneNo")));
        handlers.put("BBC_BINDPHONECODE", this::bindPhone);
        handlers.put("BBC_GETTRANSACTIONRECORDSV2_URL", this::walletRecords);
        handlers.put("BBC_UPDATEPAYINFO", this::updatePayInfo);
        handlers.put("BBC_CASH_OUT", this::cashOut);
        handlers.put("BBC_PERSONAL_PAGE", this::personalPage);
        handlers.put("BBC_UPDATE_USER_INFO", this::updateUserInfo);
        handlers.put("BBC_FEEDBACK", this::feedback);
        handlers.put("BBC_FEEDBACKLIST", this::feedbackList);
        handlers.put("BBC_DELFEEDBACK", this::deleteFeedback);
        handlers.put("APP_UPDATE", this::appUpdate);
        handlers.put("BBC_SYSCONFIGDATA_URL", this::sysConfig);
        // Server settings the app reads at start; tests may change them.
        sysConfig.put("request_code_slider_captcha", JSON.parseObject("{\"register_slider\":\"0\"}"));
        sysConfig.put("bbclip.sign", JSON.parseObject("{\"enabled\":\"1\"}"));
        sysConfig.put("feedback_interval", JSON.parseObject("{\"feedback_interval_times\":\"60\"}"));
        Catalogue.fill(this);
    }

    /** Runs one endpoint and wraps its answer in the envelope. */
    synchronized JSONObject dispatch(Call c) {
        JSONObject env = new JSONObject(true);
        try {
            if (!NO_APP_TOKEN.contains(c.name)) {
                checkAppToken(c);
            }
            Object data = handlers.get(c.name).handle(c);
            env.put("code", OK);
            if (data instanceof Envelope) {
                env.putAll((Envelope) data);
            } else {
                env.put("data", data);
            }
        } catch (ApiError e) {
            env.put("code", e.code);
            env.put("msg", e.getMessage());
        }
        return env;
    }

    // ---------------------------------------------------------------- tokens

    private Object appToken(Call c) throws ApiError {
        String key = c.need("appKey");
        String deviceId = c.need("deviceId");
        String sign = c.need("sign");
        if (!key.equals(appKey) || !sign.equalsIgnoreCase(Des.md5Hex(key + deviceId + appSecret))) {
            throw new ApiError(BAD_SIGN, "bad sign");
        }
        JSONObject d = new JSONObject(true);
        d.put("appToken", newAppToken());
        d.put("expirationDate", appTokens.get(d.getString("appToken")));
        return d;
    }

    String newAppToken() {
        String token = randomHex(16);
        appTokens.put(token, System.currentTimeMillis() + 7 * DAY);
        return token;
    }

    private void checkAppToken(Call c) throws ApiError {
        String token = c.str("appToken");
        Long expires = token == null ? null : appTokens.get(token);
        if (expires == null || expires < System.currentTimeMillis()) {
            throw new ApiError(BAD_APP_TOKEN, "bad appToken");
        }
    }

    /** The signed-in user named by authToken + authUserId, or 20002. */
    User authUser(Map<String, String> p) throws ApiError {
        Session s = p.get("authToken") == null ? null : sessions.get(p.get("authToken"));
        if (s == null || !s.userId.equals(p.get("authUserId")) || s.expires < System.currentTimeMillis()
                || !users.containsKey(s.userId)) {
            throw new ApiError(BAD_AUTH, "login expired");
        }
        return users.get(s.userId);
    }

    String newSession(User u) {
        Session s = new Session();
        s.userId = u.id;
        s.expires = System.currentTimeMillis() + 30 * DAY;
        String token = randomHex(16);
        sessions.put(token, s);
        return token;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Call c) throws ApiError {
        User u;
        switch (c.integer("loginType", 0)) {
            case 1: {
                String phone = c.need("username");
                String password = c.need("password");
                u = userByPhone(phone);
                if (u == null) {
                    throw new ApiError(PHONE_UNKNOWN, "phone not registered");
                }
                if (!password.equals(u.password)) {
                    throw new ApiError(WRONG_PASSWORD, "wrong password");
                }
                break;
            }
            case 2: {
                String token = c.str("accessToken");
                if (token == null || token.trim().isEmpty()) {
                    throw new ApiError(FACEBOOK_FAILED, "no access token");
                }
                u = find(x -> token.equals(x.facebookToken));
                if (u == null) {
                    u = newUser();
                    u.facebookToken = token;
                    u.nickName = "Facebook user " + u.id;
                }
                break;
            }
            case 3: {
                String key = c.has("username") && !c.str("username").trim().isEmpty() ? c.str("username") : c.need("deviceId");
                u = find(x -> key.equals(x.guestKey));
                if (u == null) {
                    u = newUser();
                    u.guestKey = key;
                    u.nickName = "Guest " + u.id;
                }
                break;
            }
            default:
                throw new ApiError(BAD_PARAM, "bad loginType");
        }
        if (c.has("fcmToken")) {
            u.fcmToken = c.str("fcmToken");
        }
        String token = newSession(u);
        JSONObject d = new JSONObject(true);
        d.put("authToken", token);
        d.put("expirationDate", sessions.get(token).expires);
        d.put("user", userJson(u, u));
        return d;
    }

    private Object logout(Call c) throws ApiError {
        authUser(c.params);
        sessions.remove(c.str("authToken"));
        return null;
    }

    private Object sendCode(String phone) throws ApiError {
        long now = System.currentTimeMillis();
        Sms last = smsCodes.get(phone);
        if (last != null && now - last.sentAt < smsIntervalMillis) {
            throw new ApiError(SMS_TOO_FREQUENT, "too frequent");
        }
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1_000_000));
        s.sentAt = now;
        smsCodes.put(phone, s);
        // The code only goes to the server's standard output here, while the real backend sends it
        // to the phone by SMS. Whoever drives registration, password reset or phone binding must
        // read it from the console and send it back as checkCode.
        System.out.println("SMS code for " + phone + ": " + s.code);
        return null;
    }

    /** Checks and uses up the code last sent to the phone, or 10009. */
    private void useCode(String phone, String code) throws ApiError {
        Sms s = smsCodes.get(phone);
        if (s == null || code == null || !s.code.equals(code.trim())
                || System.currentTimeMillis() - s.sentAt > smsValidMillis) {
            throw new ApiError(SMS_WRONG, "wrong code");
        }
        smsCodes.remove(phone);
    }

    private Object register(Call c) throws ApiError {
        String phone = c.need("phoneNo");
        String password = c.need("password");
        if (userByPhone(phone) != null) {
            throw new ApiError(USER_EXISTS, "user exists");
        }
        useCode(phone, c.str("checkCode"));
        User u = newUser();
        u.phoneNo = phone;
        u.phoneCode = c.str("phoneCode");
        u.password = password;
        if (c.has("nickName") && !c.str("nickName").trim().isEmpty()) {
            u.nickName = c.str("nickName").trim();
        }
        u.gender = c.integer("gender", 0) == 1;
        if (c.has("birthday")) {
            u.birthday = c.number("birthday");
        }
        u.city = c.str("city");
        u.headUrl = c.str("headUrl");
        u.fcmToken = c.str("fcmToken");
        return userJson(u, u);
    }

    private Object findPwdCode(Call c) throws ApiError {
        String phone = c.need("phoneNo");
        if (userByPhone(phone) == null) {
            throw new ApiError(PHONE_UNKNOWN, "phone not registered");
        }
        return sendCode(phone);
    }

    private Object findPwd(Call c) throws ApiError {
        String phone = c.need("phoneNo");
        User u = userByPhone(phone);
        if (u == null) {
            throw new ApiError(PHONE_UNKNOWN, "phone not registered");
        }
        String password = c.need("newPassword");
        useCode(phone, c.str("checkCode"));
        u.password = password;
        return null;
    }

    private Object updatePwd(Call c) throws ApiError {
        User u = authUser(c.params);
        if (u.password == null || !u.password.equals(c.str("password"))) {
            throw new ApiError(WRONG_PASSWORD, "wrong password");
        }
        u.password = c.need("newPassword");
        return null;
    }

    private Object bindPhone(Call c) throws ApiError {
        User u = authUser(c.params);
        String phone = c.need("phoneNo");
        String password = c.need("password");
        User owner = userByPhone(phone);
        if (owner != null && owner != u) {
            throw new ApiError(PHONE_BOUND, "phone already bound");
        }
        useCode(phone, c.str("checkCode"));
        u.phoneNo = phone;
        u.phoneCode = c.str("phoneCode");
        u.password = password;
        return userJson(u, u);
    }

    User newUser() {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.nickName = "User " + u.id;
        u.createdAt = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    User userByPhone(String phone) {
        return phone == null ? null : find(x -> phone.trim().equals(x.phoneNo));
    }

    private User find(Function<User, Boolean> test) {
        for (User u : users.values()) {
            if (test.apply(u)) {
                return u;
            }
        }
        return null;
    }

    /** UserModel as the app reads it; private fields only for the user themself. */
    JSONObject userJson(User u, User viewer) {
        JSONObject j = new JSONObject(true);
        j.put("id", u.id);
        j.put("userName", u.phoneNo == null ? "" : u.phoneNo);
        j.put("userNameChecked", u.phoneNo != null);
        j.put("phoneNo", u.phoneNo);
        j.put("phoneCode", u.phoneCode);
        j.put("nickName", u.nickName);
        j.put("headUrl", u.headUrl);
        j.put("coverUrl", u.coverUrl);
        j.put("gender", u.gender);
        j.put("birthday", u.birthday);
        j.put("city", u.city);
        j.put("signature", u.signature);
        j.put("level", u.level);
        j.put("fans", u.followers.size());
        j.put("follows", u.following.size());
        j.put("workses", u.workses);
        j.put("likes", u.likes);
        boolean following = viewer != null && u.followers.contains(viewer.id);
        j.put("isAttention", following);
        j.put("attentionStatus", viewer == null || viewer == u ? -1 : following ? 1 : 0);
        j.put("backList", false);
        JSONObject settings = new JSONObject(true);
        settings.put("anyoneCanViewFans", u.anyoneCanViewFans);
        settings.put("anyoneCanViewFollow", u.anyoneCanViewFollow);
        j.put("settings", settings);
        if (viewer == u) {
            j.put("email", u.email);
            j.put("payTM", u.payTm);
            j.put("payTMMobile", u.payTmMobile);
        }
        return j;
    }

    // ---------------------------------------------------------------- wallet

    Record credit(User u, int amount, String type) {
        u.wallet.balance += amount;
        u.wallet.cashInTotal += amount;
        return addRecord(u, type, amount);
    }

    private Record addRecord(User u, String type, int value) {
        Record r = new Record();
        r.createdAt = System.currentTimeMillis();
        r.type = type;
        r.value = value;
        u.wallet.records.add(0, r);
        return r;
    }

    private Object walletRecords(Call c) throws ApiError {
        User u = authUser(c.params);
        int index = Math.max(0, c.integer("pageIndex", 0));
        JSONObject page = page(u.wallet.records, index, c.integer("pageSize", 20), r -> {
            JSONObject j = new JSONObject(true);
            j.put("createdAt", r.createdAt);
            j.put("type", r.type);
            j.put("value", r.value);
            return j;
        });
        if (index == 0) {
            JSONObject info = new JSONObject(true);
            info.put("cashInTotal", u.wallet.cashInTotal);
            info.put("balance", u.wallet.balance);
            info.put("cashOut", u.wallet.cashOut);
            info.put("allowCashOutNum", minCashOut);
            info.put("payTM", u.payTm);
            info.put("payTMMobile", u.payTmMobile);
            info.put("walletInstructions", "Cash out from " + minCashOut + " upward to your PayTM account.");
            info.put("activityData", new JSONArray());
            page.put("firstPageData", info);
        }
        return page;
    }

    private Object updatePayInfo(Call c) throws ApiError {
        User u = authUser(c.params);
        u.payTm = c.need("payTm");
        u.payTmMobile = c.need("payTmMobile");
        return userJson(u, u);
    }

    private Object cashOut(Call c) throws ApiError {
        User u = authUser(c.params);
        int amount;
        try {
            amount = Integer.parseInt(c.need("amount"));
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_PARAM, "bad amount");
        }
        String payTm = c.has("payTm") && !c.str("payTm").trim().isEmpty() ? c.str("payTm").trim() : u.payTm;
        String payTmMobile = c.has("payTmMobile") && !c.str("payTmMobile").trim().isEmpty()
                ? c.str("payTmMobile").trim() : u.payTmMobile;
        if (amount < 1 || payTm == null || payTmMobile == null) {
            throw new ApiError(BAD_PARAM, "bad amount or no PayTM account");
        }
        if (amount < minCashOut) {
            throw new ApiError(CASH_BELOW_MINIMUM, "below minimum " + minCashOut);
        }
        if (amount > u.wallet.balance) {
            throw new ApiError(CASH_OVER_BALANCE, "above balance");
        }
        u.payTm = payTm;
        u.payTmMobile = payTmMobile;
        u.wallet.balance -= amount;
        u.wallet.cashOut += amount;
        addRecord(u, "CASH_OUT", amount);
        JSONObject d = new JSONObject(true);
        d.put("cashOut", u.wallet.cashOut);
        d.put("balance", u.wallet.balance);
        return d;
    }

    // ---------------------------------------------------------------- profile

    private Object personalPage(Call c) throws ApiError {
        User u = users.get(c.need("userId"));
        if (u == null) {
            throw new ApiError(NO_DATA, "no such user");
        }
        return userJson(u, c.has("currentUserId") ? users.get(c.str("currentUserId")) : null);
    }

    private Object updateUserInfo(Call c) throws ApiError {
        User u = authUser(c.params);
        if (c.has("nickName")) {
            u.nickName = c.need("nickName");
        }
        if (c.has("gender")) {
            u.gender = c.integer("gender", 0) == 1;
        }
        if (c.has("birthday")) {
            u.birthday = c.number("birthday");
        }
        if (c.has("city")) {
            u.city = c.str("city");
        }
        if (c.has("headUrl")) {
            u.headUrl = Storage.absolute(c.host, c.str("headUrl"));
        }
        if (c.has("email")) {
            u.email = c.str("email");
        }
        if (c.has("coverUrl")) {
            u.coverUrl = Storage.absolute(c.host, c.str("coverUrl"));
        }
        if (c.has("signature")) {
            u.signature = c.str("signature");
        }
        if (c.has("settings.anyoneCanViewFans")) {
            u.anyoneCanViewFans = Boolean.parseBoolean(c.str("settings.anyoneCanViewFans"));
        }
        if (c.has("settings.anyoneCanViewFollow")) {
            u.anyoneCanViewFollow = Boolean.parseBoolean(c.str("settings.anyoneCanViewFollow"));
        }
        return userJson(u, u);
    }

    /** Stores an uploaded file and returns its name; the caller authenticates first. */
    String storeFile(User owner, String type, String fileName, String contentType, byte[] bytes) {
        String ext = "";
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            ext = fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        }
        String folder = type == null ? "file" : type.replaceAll("[^A-Za-z0-9]", "");
        StoredFile f = new StoredFile();
        f.name = (folder.isEmpty() ? "file" : folder) + "-" + nextFileId++ + ext;
        f.contentType = contentType == null ? "application/octet-stream" : contentType;
        f.ownerId = owner.id;
        f.type = type;
        f.bytes = bytes;
        files.put(f.name, f);
        return f.name;
    }

    // ---------------------------------------------------------------- feedback

    private Object feedback(Call c) throws ApiError {
        User u = c.has("authToken") || c.has("authUserId") ? authUser(c.params) : null;
        List<String> imgs = new ArrayList<>();
        if (c.has("imgPaths")) {
            try {
                JSONArray a = JSON.parseArray(c.str("imgPaths"));
                for (int i = 0; a != null && i < a.size(); i++) {
                    imgs.add(a.getString(i));
                }
            } catch (RuntimeException e) {
                throw new ApiError(BAD_PARAM, "bad imgPaths");
            }
        }
        String content = c.str("content") == null ? "" : c.str("content").trim();
        if (content.isEmpty() && imgs.isEmpty()) {
            throw new ApiError(BAD_PARAM, "empty feedback");
        }
        return feedbackJson(addFeedback(u, content, imgs));
    }

    Feedback addFeedback(User u, String content, List<String> imgs) {
        Feedback f = new Feedback();
        f.id = String.valueOf(nextFeedbackId++);
        f.userId = u == null ? null : u.id;
        f.content = content;
        f.createDate = System.currentTimeMillis();
        f.imgPaths.addAll(imgs);
        feedbacks.put(f.id, f);
        return f;
    }

    private Object feedbackList(Call c) throws ApiError {
        User u = authUser(c.params);
        List<Feedback> mine = new ArrayList<>();
        for (Feedback f : feedbacks.values()) {
            if (u.id.equals(f.userId)) {
                mine.add(0, f);
            }
        }
        return page(mine, Math.max(0, c.integer("pageIndex", 0)), c.integer("size", 20), this::feedbackJson);
    }

    private Object deleteFeedback(Call c) throws ApiError {
        User u = authUser(c.params);
        Feedback f = feedbacks.get(c.need("fid"));
        if (f == null || !u.id.equals(f.userId)) {
            throw new ApiError(NO_DATA, "no such feedback");
        }
        feedbacks.remove(f.id);
        return feedbackJson(f);
    }

    Reply addReply(Feedback f, String content) {
        Reply r = new Reply();
        r.content = content;
        r.createDate = System.currentTimeMillis();
        f.replies.add(r);
        return r;
    }

    private JSONObject feedbackJson(Feedback f) {
        JSONObject j = new JSONObject(true);
        j.put("id", f.id);
        j.put("userId", f.userId);
        j.put("content", f.content);
        j.put("createDate", f.createDate);
        j.put("imgPaths", new JSONArray(new ArrayList<>(f.imgPaths)));
        JSONArray replies = new JSONArray();
        for (Reply r : f.replies) {
            JSONObject rj = new JSONObject(true);
            rj.put("content", r.content);
            rj.put("createDate", r.createDate);
            replies.add(rj);
        }
        j.put("replyList", replies);
        return j;
    }

    // ---------------------------------------------------------------- app settings

    private Object appUpdate(Call c) throws ApiError {
        boolean update = c.number("ver") < latestVersion;
        JSONObject d = new JSONObject(true);
        d.put("update", update);
        d.put("isPop", update);
        d.put("forceUpdate", update && forceUpdate);
        d.put("version", latestVersion);
        d.put("description", update ? updateDescription : "");
        for (String key : new String[]{"imageUrl", "action", "appConfig", "pkg", "cls", "category", "data"}) {
            d.put(key, "");
        }
        return d;
    }

    private Object sysConfig(Call c) throws ApiError {
        JSONObject d = new JSONObject(true);
        for (String code : c.need("code").split(",")) {
            Object value = sysConfig.get(code.trim());
            if (value != null) {
                d.put(code.trim(), JSON.parse(JSON.toJSONString(value)));
            }
        }
        return d;
    }

    // ---------------------------------------------------------------- paging

    /** A page of the list: content, first, last, number, size, totalElements, numberOfElements. */
    static <T> JSONObject page(List<T> all, int index, int size, Function<T, Object> toJson) {
        if (size <= 0) {
            size = 20;
        }
        long from = Math.min((long) index * size, all.size());
        long to = Math.min(from + size, all.size());
        JSONArray content = new JSONArray();
        for (int i = (int) from; i < to; i++) {
            content.add(toJson.apply(all.get(i)));
        }
        JSONObject p = new JSONObject(true);
        p.put("content", content);
        p.put("first", index == 0);
        p.put("last", to >= all.size());
        p.put("number", index);
        p.put("size", size);
        p.put("totalElements", all.size());
        p.put("numberOfElements", content.size());
        return p;
    }
}
