/*
 * Part of the local stand-in for the app's own backend (see BackendServer): follows, the fans and
 * following lists (with the owner's privacy settings), user search and recommendations, the
 * system notices and the new-fan / comment / like notices the follow, comment and like endpoints
 * leave for a user (each also pushed to the owner's device as a "function 2" data message), the app
 * info (push token) and the share statistics.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Call.ApiError;
import backend.Model.User;

public class Social {
    /** Asked for another user's fans or following list that its owner keeps private. */
    public static final String LIST_PRIVATE = "50021";
    public static final String FAN = "FAN";
    public static final String COMMENT = "COMMENT";
    public static final String LIKE = "LIKE";

    /** A new follower, a comment or a like left for a user (the owner). */
    public static class Event {
        /** FAN, COMMENT or LIKE. */
        public String kind;
        public String ownerId;
        /** The follower, commenter or liker: a user id, or a guest's device id. */
        public String fromId;
        /** The guest's name; users show their current nickname. */
        public String fromName;
        public String workId;
        public String commentId;
        public String message;
        public long createDate;
    }

    /** A system notice of the right drawer. */
    public static class Notice {
        public String id;
        /** NOTIFY_USER_PAGE, NOTIFY_VIDEOS, NOTIFY_MUSIC or NOTIFY_ACTION. */
        public String type;
        public String title;
        public String description;
        /** Stored path or URL of the icon, or null. */
        public String iconPath;
        public long createDate;
        /** What it opens: a user, work, music or tag id, with the tag's name and description. */
        public String argId;
        public String argName;
        public String argDescription;
        public String argBannerPath;
    }

    /** What BBC_UPLOADAPPINFO last stored for a device. */
    public static class AppInfo {
        public String deviceId;
        public String userId;
        public String fcmToken;
        public String phoneModel;
        public String phoneSystem;
        public String phoneSystemVer;
        public String appVer;
        public long updatedAt;
    }

    /** A data message sent through the push service to one device token. */
    public static class Push {
        public String token;
        public Map<String, String> data;
    }

    /** One share statistic: LINK (a link shared), NEXTDAY (back the day after), INSTALL. */
    public static class ShareStat {
        public String kind;
        public String link;
        public String sharedTo;
        public String clientType;
        public String clientVersion;
        public String deviceId;
        public String userId;
        public long createdAt;
    }

    private final Api api;
    /** Oldest first. */
    final List<Event> events = new ArrayList<>();
    final Map<String, Notice> notices = new LinkedHashMap<>();
    final Map<String, AppInfo> appInfos = new LinkedHashMap<>();
    final List<ShareStat> shareStats = new ArrayList<>();
    /** Sent pushes not yet delivered, oldest first. */
    final List<Push> pushes = new ArrayList<>();
    private long nextNoticeId = 401;

    Social(Api api) {
        this.api = api;
        api.handlers.put("BBC_ATTENTIONUSER", this::attention);
        api.handlers.put("BBC_GETFANSLIST", c -> userList(c, true));
        api.handlers.put("BBC_GETFOLLOWEDLIST", c -> userList(c, false));
        api.handlers.put("BBC_SEARCHUSER", this::searchUser);
        api.handlers.put("BBC_GETRECOMMENDUSERINFO", this::recommendUsers);
        api.handlers.put("BBC_GETNOTIFYLIST", this::noticeList);
        api.handlers.put("BBC_FANSNOTIFY_URL", this::fansNotices);
        api.handlers.put("BBC_COMMENTNOTIFY_URL", c -> workNotices(c, COMMENT));
        api.handlers.put("BBC_LIKENOTIFY_URL", c -> workNotices(c, LIKE));
        api.handlers.put("BBC_UPLOADAPPINFO", this::appInfo);
        api.handlers.put("BBC_UPLOADSHARELINK", c -> share(c, "LINK"));
        api.handlers.put("BBC_UPLOADSHARENEXTDAYLEFT", c -> share(c, "NEXTDAY"));
        api.handlers.put("BBC_UPLOADSHAREINSTALL", c -> share(c, "INSTALL"));
    }

    /** The signed-in caller, or null when the call carries no authToken; 20002 for a stale one. */
    User viewer(Call c) throws ApiError {
        String token = c.str("authToken");
        return token == null || token.trim().isEmpty() ? null : api.authUser(c.params);
    }

    static int size(Call c, String key, int def) throws ApiError {
        int size = c.integer(key, def);
        return size <= 0 ? def : Math.min(size, 200);
    }

    // ---------------------------------------------------------------- follows

    private Object attention(Call c) throws ApiError {
        User me = api.authUser(c.params);
        User target = api.users.get(c.need("userId"));
        if (target == null) {
            throw new ApiError(Api.NO_DATA, "no such user");
        }
        if (target == me) {
            throw new ApiError(Api.BAD_PARAM, "cannot follow yourself");
        }
        boolean following = toggleFollow(me, target);
        JSONObject d = new JSONObject(true);
        d.put("userId", target.id);
        d.put("attentionStatus", following ? 1 : 0);
        d.put("isAttention", following);
        d.put("fans", target.followers.size());
        d.put("follows", me.following.size());
        return d;
    }

    /** Follows or unfollows; a new follow leaves a new-fan notice. Returns whether me now follows. */
    boolean toggleFollow(User me, User target) {
        if (me.following.remove(target.id)) {
            target.followers.remove(me.id);
            return false;
        }
        me.following.add(target.id);
        target.followers.add(me.id);
        addEvent(FAN, target.id, me.id, null, null, null, null);
        return true;
    }

    private Object userList(Call c, boolean fans) throws ApiError {
        User viewer = viewer(c);
        String queryId = c.str("queryId");
        User owner;
        if (queryId == null || queryId.trim().isEmpty()) {
            owner = api.authUser(c.params);
        } else {
            owner = api.users.get(queryId.trim());
            if (owner == null) {
                throw new ApiError(Api.NO_DATA, "no such user");
            }
        }
        if (owner != viewer && !(fans ? owner.anyoneCanViewFans : owner.anyoneCanViewFollow)) {
            throw new ApiError(LIST_PRIVATE, "this list is private");
        }
        List<User> list = new ArrayList<>();
        for (String id : fans ? owner.followers : owner.following) {
            User u = api.users.get(id);
            if (u != null) {
                list.add(0, u);
            }
        }
        return Api.page(list, Math.max(0, c.integer("pageIndex", 0)), size(c, "pageSize", 20),
                u -> api.userJson(u, viewer));
    }

    // ---------------------------------------------------------------- users

    private Object searchUser(Call c) throws ApiError {
        User viewer = viewer(c);
        String condition = c.str("condition") == null ? "" : c.str("condition").trim().toLowerCase(Locale.ROOT);
        List<User> found = new ArrayList<>();
        for (User u : api.users.values()) {
            if (!condition.isEmpty() && u.nickName != null && u.nickName.toLowerCase(Locale.ROOT).contains(condition)) {
                found.add(u);
            }
        }
        return Api.page(found, Math.max(0, c.integer("pageIndex", 0)), size(c, "pageSize", 20),
                u -> api.userJson(u, viewer));
    }

    /** Accounts the caller does not follow yet, most followed and most active first, with a few works. */
    private Object recommendUsers(Call c) throws ApiError {
        User viewer = viewer(c);
        List<User> candidates = new ArrayList<>();
        for (User u : api.users.values()) {
            if (u != viewer && u.guestKey == null
                    && (viewer == null || !viewer.following.contains(u.id))) {
                candidates.add(u);
            }
        }
        candidates.sort(Comparator.comparingInt((User u) -> -u.followers.size())
                .thenComparingInt(u -> -u.workses)
                .thenComparing(u -> u.createdAt));
        JSONObject page = Api.page(candidates, Math.max(0, c.integer("pageIndex", 0)), size(c, "size", 10), u -> {
            JSONObject j = api.userJson(u, viewer);
            JSONArray preview = new JSONArray();
            for (Content.Work w : api.content.worksOf(u.id, 3)) {
                preview.add(api.content.workJson(w, viewer, c.host));
            }
            j.put("previewWorks", preview);
            return j;
        });
        return page.getJSONArray("content");
    }

    // ---------------------------------------------------------------- notices

    Notice addNotice(String type, String title, String description, String argId, String argName,
                     String argDescription, String argBannerPath) {
        Notice n = new Notice();
        n.id = String.valueOf(nextNoticeId++);
        n.type = type;
        n.title = title;
        n.description = description;
        n.argId = argId;
        n.argName = argName;
        n.argDescription = argDescription;
        n.argBannerPath = argBannerPath;
        n.createDate = System.currentTimeMillis();
        notices.put(n.id, n);
        return n;
    }

    /** Newest first. */
    List<Notice> newestNotices() {
        List<Notice> list = new ArrayList<>(notices.values());
        Collections.reverse(list);
        return list;
    }

    JSONObject noticeJson(Notice n, String host) {
        JSONObject j = new JSONObject(true);
        j.put("type", n.type);
        j.put("title", n.title);
        j.put("description", n.description);
        j.put("iconPath", Storage.absolute(host, n.iconPath));
        j.put("createDate", n.createDate);
        JSONObject arg = new JSONObject(true);
        arg.put("id", n.argId);
        arg.put("name", n.argName);
        arg.put("description", n.argDescription);
        arg.put("bigBannerUrl", Storage.absolute(host, n.argBannerPath));
        j.put("actionArg", arg);
        return j;
    }

    private Object noticeList(Call c) throws ApiError {
        return Api.page(newestNotices(), Math.max(0, c.integer("pageIndex", 0)), size(c, "pageSize", 20),
                n -> noticeJson(n, c.host));
    }

    /**
     * Leaves a notice for the owner. A repeated follow, or a repeated like of one work, replaces
     * the earlier notice; nothing is left for the owner's own actions.
     */
    Event addEvent(String kind, String ownerId, String fromId, String fromName, String workId, String commentId,
                   String message) {
        if (ownerId == null || ownerId.equals(fromId)) {
            return null;
        }
        events.removeIf(e -> e.kind.equals(kind) && !COMMENT.equals(kind) && e.ownerId.equals(ownerId)
                && e.fromId.equals(fromId) && (workId == null || workId.equals(e.workId)));
        Event e = new Event();
        e.kind = kind;
        e.ownerId = ownerId;
        e.fromId = fromId;
        e.fromName = fromName;
        e.workId = workId;
        e.commentId = commentId;
        e.message = message;
        e.createDate = System.currentTimeMillis();
        events.add(e);
        User owner = api.users.get(ownerId);
        if (owner != null && owner.fcmToken != null && !owner.fcmToken.isEmpty()) {
            // The unread flag of this kind, as the app's push service reads it ("function" 2).
            JSONObject flags = new JSONObject(true);
            flags.put(FAN.equals(kind) ? "attention" : kind.toLowerCase(Locale.ROOT), true);
            Push p = new Push();
            p.token = owner.fcmToken;
            p.data = new LinkedHashMap<>();
            p.data.put("function", "2");
            p.data.put("data", flags.toJSONString());
            pushes.add(p);
        }
        return e;
    }

    /** The owner's notices of one kind, newest first. */
    List<Event> events(String ownerId, String kind) {
        List<Event> list = new ArrayList<>();
        for (Event e : events) {
            if (e.ownerId.equals(ownerId) && (kind == null || e.kind.equals(kind))) {
                list.add(0, e);
            }
        }
        return list;
    }

    private Object fansNotices(Call c) throws ApiError {
        User me = api.authUser(c.params);
        return Api.page(events(me.id, FAN), Math.max(0, c.integer("pageIndex", 0)), size(c, "pageSize", 20), e -> {
            User fan = api.users.get(e.fromId);
            JSONObject j = new JSONObject(true);
            j.put("id", e.fromId);
            j.put("nickName", fan == null ? e.fromName : fan.nickName);
            j.put("headUrl", fan == null ? null : fan.headUrl);
            j.put("attentionnDate", e.createDate);
            j.put("isAttention", me.following.contains(e.fromId));
            return j;
        });
    }

    private Object workNotices(Call c, String kind) throws ApiError {
        User me = api.authUser(c.params);
        return Api.page(events(me.id, kind), Math.max(0, c.integer("pageIndex", 0)), size(c, "pageSize", 20), e -> {
            User from = api.users.get(e.fromId);
            Content.Work w = api.content.works.get(e.workId);
            JSONObject j = new JSONObject(true);
            j.put("userId", e.fromId);
            j.put("nickName", from == null ? e.fromName : from.nickName);
            j.put("headUrl", from == null ? null : from.headUrl);
            j.put("createDate", e.createDate);
            j.put("worksId", e.workId);
            j.put("worksCover", w == null ? null : Storage.absolute(c.host, w.coverPath));
            j.put("message", e.message);
            return j;
        });
    }

    // ---------------------------------------------------------------- device and sharing

    private Object appInfo(Call c) throws ApiError {
        String deviceId = c.str("deviceId");
        String userId = c.str("userId");
        if ((deviceId == null || deviceId.isEmpty()) && (userId == null || userId.isEmpty())) {
            throw new ApiError(Api.BAD_PARAM, "missing deviceId");
        }
        String key = deviceId != null && !deviceId.isEmpty() ? deviceId : "user:" + userId;
        AppInfo info = appInfos.computeIfAbsent(key, k -> new AppInfo());
        info.deviceId = deviceId;
        info.userId = userId;
        info.fcmToken = c.str("fcmToken");
        info.phoneModel = c.str("phoneModel");
        info.phoneSystem = c.str("phoneSystem");
        info.phoneSystemVer = c.str("phoneSystemVer");
        info.appVer = c.str("appVer");
        info.updatedAt = System.currentTimeMillis();
        User u = userId == null ? null : api.users.get(userId);
        if (u != null && info.fcmToken != null) {
            u.fcmToken = info.fcmToken;
        }
        return null;
    }

    /** Stores a share statistic; the next-day return counts once per device and link. */
    private Object share(Call c, String kind) throws ApiError {
        ShareStat s = new ShareStat();
        s.kind = kind;
        s.link = c.need("link");
        s.sharedTo = c.str("sharedTo");
        s.clientType = c.str("clientType");
        s.clientVersion = c.str("clientVersion");
        s.deviceId = c.str("deviceId");
        s.userId = c.str("authUserId");
        s.createdAt = System.currentTimeMillis();
        if ("LINK".equals(kind)) {
            c.need("sharedTo");
        } else {
            c.need("deviceId");
        }
        for (ShareStat x : shareStats) {
            if (!"LINK".equals(kind) && x.kind.equals(kind) && x.link.equals(s.link) && x.deviceId.equals(s.deviceId)) {
                return null;
            }
        }
        shareStats.add(s);
        return null;
    }
}
