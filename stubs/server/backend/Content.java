/*
 * Part of the local stand-in for the app's own backend (see BackendServer): works (views, likes,
 * comments and replies, reports, deletion), publishing from the stored upload, the feeds (explore
 * with its key/point cursor, following by time, a profile's works and likes, a tag's or a track's
 * works), tags and campaigns, the launch sync (banners, notices, exit videos), the daily sign-in
 * reward and the red-packet lottery, both paid into the wallet.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Call.ApiError;
import backend.Model.User;

public class Content {
    /** Deleting a work or comment of someone else. */
    public static final String NOT_OWNER = "50022";
    public static final String ALREADY_SIGNED_IN = "60026";
    public static final String LOTTERY_NOT_PERMITTED = "60027";
    public static final String RED_PACKET_DAILY_MAX = "60034";
    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    public static class Work {
        public String id;
        public String ownerId;
        public String description;
        /** Stored paths (/bucket/key) of the video and the cover. */
        public String videoPath;
        public String coverPath;
        public String musicId;
        public float scale;
        public long views;
        public long createDate;
        public boolean composite;
        public String compositeWorksId;
        public String parentWorksId;
        public String parentWorksPath;
        /** Set at publishing while the publish red packet is on; claimed once by the lottery. */
        public boolean canGetRedPacket;
        public boolean redPacketClaimed;
        /** Who likes it, with when, oldest first. */
        public final Map<String, Long> likes = new LinkedHashMap<>();
        public final Set<String> tagIds = new LinkedHashSet<>();
    }

    public static class Comment {
        public String id;
        public String workId;
        /** The top-level comment a reply belongs to; null for a top-level comment. */
        public String parentId;
        /** A user id, or a guest's device id. */
        public String authorId;
        public String authorName;
        public boolean guest;
        public String replyToUid;
        public String message;
        public long createdAt;
        public final Set<String> likedBy = new LinkedHashSet<>();
    }

    /** A tag; a campaign is a tag with a big banner. */
    public static class Tag {
        public String id;
        public String name;
        public String description;
        public String bigBannerPath;
        public boolean recommended;
        /** A duet campaign: record against sourceWorkId; demoWorkId shows an example. */
        public boolean composite;
        public String sourceWorkId;
        public String demoWorkId;
        public long createdAt;
    }

    /** A banner of the home screen: TAGS opens a campaign page, ACTIVITY the reward dialog. */
    public static class Banner {
        public String id;
        public String type;
        /** The tag id (TAGS) or the activity id (ACTIVITY). */
        public String relativeId;
        public float bannerScale;
        public String name;
        public String description;
        public String imagePath;
    }

    public static class Report {
        public String workId;
        /** The reporter, when the app sent one. */
        public String userId;
        public String reasons;
        public long createdAt;
    }

    private static class DayCount {
        LocalDate day;
        int count;
    }

    private final Api api;
    final Map<String, Work> works = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<String, Banner> banners = new LinkedHashMap<>();
    final List<Report> reports = new ArrayList<>();
    /** Explore cursors: key to the work ids of the list it was made for. */
    final Map<String, List<String>> cursors = new HashMap<>();
    final Map<String, LocalDate> signIns = new HashMap<>();
    private final Map<String, DayCount> viewDraws = new HashMap<>();
    int signInReward = 1;
    int publishPrize = 5;
    int viewPrize = 1;
    int viewDailyMax = 3;
    String exitTitle = "Popular videos";
    private long nextWorkId = 30001;
    private long nextCommentId = 70001;
    private long nextTagId = 501;
    private long nextBannerId = 601;
    private long lastCreateDate;

    Content(Api api) {
        this.api = api;
        api.handlers.put("BBC_GETWORKS", this::getWork);
        api.handlers.put("BBC_WORKSCLICK", this::click);
        api.handlers.put("BBC_LIKE_OR_DISLIKE_WORKS", this::like);
        api.handlers.put("BBC_DEL_WORK", this::deleteWork);
        api.handlers.put("BBC_INFORMWORKS", this::report);
        api.handlers.put("BBC_PUBLISH_V2", this::publish);
        api.handlers.put("COMMENT_LIST", this::commentList);
        api.handlers.put("COMMENT_REPORT", c -> {
            User u = api.authUser(c.params);
            return postComment(c, u.id, u.nickName, false);
        });
        api.handlers.put("COMMENT_ANONYMOUS", c -> postComment(c, c.need("authUserId"), c.need("name"), true));
        api.handlers.put("COMMENT_LIKE", this::likeComment);
        api.handlers.put("COMMENT_DELETE", this::deleteComment);
        api.handlers.put("BBC_PERSONAL_WORKS", this::personalWorks);
        api.handlers.put("BBC_PERSONAL_WORKS_LIKE", this::personalLikes);
        api.handlers.put("BBC_FIND_MOREWORKS", this::explore);
        api.handlers.put("BBC_WORKSFORFOLLOWER", this::followFeed);
        api.handlers.put("BBC_GETWORKSFORTAGS", this::tagWorks);
        api.handlers.put("BBC_FINDWORKSBYMUSIC", this::musicWorks);
        api.handlers.put("BBC_SEARCHTAGS", this::searchTags);
        api.handlers.put("BBC_GETRECOMMENDTAGSINFOS", this::recommendTags);
        api.handlers.put("BBC_SYNC", this::sync);
        api.handlers.put("BBC_UPLOADSIGNINFO_URL", this::signIn);
        api.handlers.put("BBC_LOTTERY_URL", this::lottery);
    }

    // ---------------------------------------------------------------- works

    /** A new work of the owner, dated after every earlier one; #tags in the text tag it. */
    Work newWork(User owner, String description) {
        Work w = new Work();
        w.id = String.valueOf(nextWorkId++);
        w.ownerId = owner.id;
        w.description = description;
        lastCreateDate = Math.max(System.currentTimeMillis(), lastCreateDate + 1);
        w.createDate = lastCreateDate;
        if (description != null) {
            Matcher m = HASHTAG.matcher(description);
            while (m.find()) {
                Tag t = tagNamed(m.group(1));
                w.tagIds.add((t != null ? t : addTag(m.group(1), null)).id);
            }
        }
        works.put(w.id, w);
        owner.workses++;
        return w;
    }

    /** A work with the given video and a generated cover, as if published. */
    Work addWork(User owner, String description, byte[] video) {
        Work w = newWork(owner, description);
        String dir = "works/" + owner.id + "/" + w.id + "/";
        w.videoPath = api.storage.store(Storage.VIDEO_BUCKET, dir + "video.mp4", "video/mp4", owner.id, video).path();
        w.coverPath = api.storage.store(Storage.VIDEO_BUCKET, dir + "cover.png", "image/png", owner.id,
                Catalogue.png(90, 160, 0x3355aa + (int) (w.createDate % 0x80), 0x112244)).path();
        return w;
    }

    void removeWork(Work w) {
        works.remove(w.id);
        comments.values().removeIf(cm -> cm.workId.equals(w.id));
        api.social.events.removeIf(e -> w.id.equals(e.workId));
        User owner = api.users.get(w.ownerId);
        if (owner != null) {
            owner.workses--;
        }
        for (String likerId : w.likes.keySet()) {
            User liker = api.users.get(likerId);
            if (liker != null) {
                liker.likes--;
            }
        }
    }

    /** Likes or unlikes; a like leaves a notice for the owner. Returns whether it is now liked. */
    boolean toggleLike(User u, Work w) {
        if (w.likes.remove(u.id) != null) {
            u.likes--;
            return false;
        }
        w.likes.put(u.id, System.currentTimeMillis());
        u.likes++;
        api.social.addEvent(Social.LIKE, w.ownerId, u.id, null, w.id, null, null);
        return true;
    }

    /** The user's works, newest first, at most max (0: all). */
    List<Work> worksOf(String userId, int max) {
        List<Work> list = new ArrayList<>();
        for (Work w : newestFirst(works.values())) {
            if (w.ownerId.equals(userId) && (max <= 0 || list.size() < max)) {
                list.add(w);
            }
        }
        return list;
    }

    int commentCount(String workId) {
        int n = 0;
        for (Comment cm : comments.values()) {
            if (cm.workId.equals(workId)) {
                n++;
            }
        }
        return n;
    }

    /** WorkModel as the app reads it; isLikes and likeStatus for the viewer. */
    JSONObject workJson(Work w, User viewer, String host) {
        User owner = api.users.get(w.ownerId);
        boolean liked = viewer != null && w.likes.containsKey(viewer.id);
        JSONObject j = new JSONObject(true);
        j.put("id", w.id);
        j.put("description", w.description);
        j.put("cover", Storage.absolute(host, w.coverPath));
        j.put("videoPath", Storage.absolute(host, w.videoPath));
        j.put("authId", w.ownerId);
        j.put("authNickName", owner == null ? null : owner.nickName);
        j.put("authHeadUrl", owner == null ? null : owner.headUrl);
        j.put("musicId", w.musicId);
        j.put("scale", w.scale);
        j.put("views", w.views);
        j.put("likes", w.likes.size());
        j.put("comments", commentCount(w.id));
        j.put("createDate", w.createDate);
        j.put("isLikes", liked);
        j.put("likeStatus", viewer == null ? -1 : liked ? 1 : 0);
        j.put("parentWorksId", w.parentWorksId);
        j.put("parentWorksPath", w.parentWorksPath);
        j.put("canGetRedPacket", w.canGetRedPacket && !w.redPacketClaimed);
        return j;
    }

    /** A user named by id, or by a live session token (the player sends its token as userId). */
    private User resolve(String idOrToken) {
        if (idOrToken == null || idOrToken.isEmpty()) {
            return null;
        }
        User u = api.users.get(idOrToken);
        Api.Session s = api.sessions.get(idOrToken);
        if (u == null && s != null && s.expires > System.currentTimeMillis()) {
            u = api.users.get(s.userId);
        }
        return u;
    }

    private Work existing(String id) throws ApiError {
        Work w = works.get(id);
        if (w == null) {
            throw new ApiError(Api.NO_DATA, "no such work");
        }
        return w;
    }

    private Object getWork(Call c) throws ApiError {
        return workJson(existing(c.need("worksId")), resolve(c.str("userId")), c.host);
    }

    /** Counts a view; answers the work, the viewer's like and follow, and the work's music. */
    private Object click(Call c) throws ApiError {
        Work w = existing(c.need("worksId"));
        w.views++;
        User viewer = resolve(c.str("userId"));
        JSONObject other = new JSONObject(true);
        other.put("isLikes", viewer != null && w.likes.containsKey(viewer.id));
        other.put("isAttention", viewer != null && viewer.following.contains(w.ownerId));
        String musicId = c.has("musicId") ? c.str("musicId") : w.musicId;
        Music.Track t = musicId == null ? null : api.music.tracks.get(musicId);
        return new Envelope().with("data", workJson(w, viewer, c.host)).with("other", other)
                .with("music", t == null ? null : api.music.trackJson(t, viewer == null ? null : viewer.id, c.host));
    }

    private Object like(Call c) throws ApiError {
        User u = api.authUser(c.params);
        Work w = existing(c.need("worksId"));
        toggleLike(u, w);
        return workJson(w, u, c.host);
    }

    private Object deleteWork(Call c) throws ApiError {
        User u = api.authUser(c.params);
        Work w = existing(c.need("worksId"));
        if (!w.ownerId.equals(u.id)) {
            throw new ApiError(NOT_OWNER, "not your work");
        }
        JSONObject d = workJson(w, u, c.host);
        removeWork(w);
        return d;
    }

    private Object report(Call c) throws ApiError {
        Work w = existing(c.need("worksId"));
        Report r = new Report();
        r.workId = w.id;
        r.reasons = c.need("reasons");
        r.userId = c.str("userId");
        r.createdAt = System.currentTimeMillis();
        reports.add(r);
        return null;
    }

    /**
     * Makes a work of the composite object the upload stored at path: an 8-byte video length, an
     * 8-byte cover length, the video, the cover. Both parts are stored beside it.
     */
    private Object publish(Call c) throws ApiError {
        User u = api.authUser(c.params);
        String path = c.need("path");
        Storage.S3Object o = api.storage.find(path);
        if (o == null) {
            throw new ApiError(Api.NO_DATA, "nothing stored at " + path);
        }
        if (o.ownerId != null && !o.ownerId.equals(u.id)) {
            throw new ApiError(NOT_OWNER, "not your upload");
        }
        byte[] video;
        byte[] cover;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(o.bytes))) {
            long videoLength = in.readLong();
            long coverLength = in.readLong();
            if (videoLength <= 0 || coverLength < 0 || 16 + videoLength + coverLength != o.bytes.length) {
                throw new ApiError(Api.BAD_PARAM, "not a video and cover upload");
            }
            video = in.readNBytes((int) videoLength);
            cover = in.readNBytes((int) coverLength);
        } catch (IOException e) {
            throw new ApiError(Api.BAD_PARAM, "not a video and cover upload");
        }
        String dir = o.key.contains("/") ? o.key.substring(0, o.key.lastIndexOf('/') + 1) : "";
        String ext = c.has("coverExt") ? c.str("coverExt").replaceAll("[^A-Za-z0-9]", "") : "";
        ext = ext.isEmpty() ? "jpg" : ext;
        Work w = newWork(u, c.str("description"));
        w.videoPath = api.storage.store(o.bucket, dir + "video.mp4", "video/mp4", u.id, video).path();
        w.coverPath = api.storage.store(o.bucket, dir + "cover." + ext, "image/" + ext, u.id, cover).path();
        w.musicId = c.str("musicId");
        if (c.has("scale")) {
            try {
                w.scale = Float.parseFloat(c.str("scale"));
            } catch (NumberFormatException e) {
                throw new ApiError(Api.BAD_PARAM, "bad scale");
            }
        }
        w.composite = "true".equals(c.str("composite"));
        w.compositeWorksId = c.str("compositeWorksId");
        w.parentWorksId = c.str("parentWorksId");
        w.parentWorksPath = c.str("parentWorksPath");
        w.canGetRedPacket = enabled("red_packet");
        return workJson(w, u, c.host);
    }

    // ---------------------------------------------------------------- comments

    private Comment existingComment(String id) throws ApiError {
        Comment cm = id == null ? null : comments.get(id);
        if (cm == null) {
            throw new ApiError(Api.NO_DATA, "no such comment");
        }
        return cm;
    }

    /** Oldest first. */
    private List<Comment> repliesOf(String commentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment cm : comments.values()) {
            if (commentId.equals(cm.parentId)) {
                list.add(cm);
            }
        }
        return list;
    }

    /** Author as the app reads it: a user with profile and avatar, or an anonymous guest. */
    private JSONObject authorJson(String id, boolean guest, String name) {
        User u = guest ? null : api.users.get(id);
        if (!guest && u == null) {
            for (Comment cm : comments.values()) {
                if (cm.guest && cm.authorId.equals(id)) {
                    name = cm.authorName;
                }
            }
        }
        JSONObject a = new JSONObject(true);
        a.put("id", id);
        a.put("name", u == null ? name : u.nickName);
        a.put("profileUrl", u == null ? null : u.headUrl);
        a.put("anonymous", u == null);
        JSONObject avatar = new JSONObject(true);
        avatar.put("cache", u == null ? null : u.headUrl);
        a.put("commentAvatar", avatar);
        return a;
    }

    /** CommentContent (with its first replies) or, for a reply, SubComment. */
    JSONObject commentJson(Comment cm) {
        JSONObject j = new JSONObject(true);
        j.put("id", cm.id);
        j.put("parent", cm.parentId == null ? "" : cm.parentId);
        j.put("raw_message", cm.message);
        j.put("createdAt", cm.createdAt);
        j.put("likes", cm.likedBy.size());
        j.put("author", authorJson(cm.authorId, cm.guest, cm.authorName));
        if (cm.parentId == null) {
            List<Comment> replies = repliesOf(cm.id);
            JSONArray first = new JSONArray();
            for (Comment r : replies.subList(0, Math.min(2, replies.size()))) {
                first.add(commentJson(r));
            }
            j.put("subcomments", first);
            j.put("subCommentsCount", replies.size());
        } else {
            j.put("replyToUser", cm.replyToUid == null ? null : authorJson(cm.replyToUid, false, null));
        }
        return j;
    }

    /** A work's comments newest first (contentId), or a comment's replies oldest first (parentId). */
    private Object commentList(Call c) throws ApiError {
        int index = Math.max(0, c.integer("pageIndex", 0));
        int size = Social.size(c, "pageSize", 20);
        String parentId = c.str("parentId");
        if (parentId != null && !parentId.trim().isEmpty()) {
            return Api.page(repliesOf(existingComment(parentId.trim()).id), index, size, this::commentJson);
        }
        Work w = existing(c.need("contentId"));
        List<Comment> top = new ArrayList<>();
        for (Comment cm : comments.values()) {
            if (cm.workId.equals(w.id) && cm.parentId == null) {
                top.add(0, cm);
            }
        }
        return Api.page(top, index, size, this::commentJson);
    }

    /** A comment, or with parentPost a reply (a reply to a reply joins the same thread). */
    private Object postComment(Call c, String authorId, String name, boolean guest) throws ApiError {
        Work w = existing(c.need("contentId"));
        String message = c.need("message");
        Comment parent = null;
        if (c.has("parentPost") && !c.str("parentPost").trim().isEmpty()) {
            parent = existingComment(c.str("parentPost").trim());
            if (!parent.workId.equals(w.id)) {
                throw new ApiError(Api.BAD_PARAM, "reply to another work's comment");
            }
            if (parent.parentId != null) {
                parent = comments.get(parent.parentId);
            }
        }
        return commentJson(addComment(w, authorId, name, guest, parent, c.str("replyToUid"), message));
    }

    Comment addComment(Work w, String authorId, String name, boolean guest, Comment parent, String replyToUid,
                       String message) {
        Comment cm = new Comment();
        cm.id = String.valueOf(nextCommentId++);
        cm.workId = w.id;
        cm.parentId = parent == null ? null : parent.id;
        cm.authorId = authorId;
        cm.authorName = name;
        cm.guest = guest;
        cm.replyToUid = parent == null || replyToUid == null || replyToUid.trim().isEmpty() ? null : replyToUid.trim();
        cm.message = message;
        cm.createdAt = System.currentTimeMillis();
        comments.put(cm.id, cm);
        api.social.addEvent(Social.COMMENT, w.ownerId, authorId, guest ? name : null, w.id, cm.id, message);
        return cm;
    }

    /** vote "-1" takes the caller's like back; any other vote likes, once per user. */
    private Object likeComment(Call c) throws ApiError {
        User u = api.authUser(c.params);
        Comment cm = existingComment(c.need("postId"));
        if ("-1".equals(c.str("vote"))) {
            cm.likedBy.remove(u.id);
        } else {
            cm.likedBy.add(u.id);
        }
        return commentJson(cm);
    }

    /** Deletes the caller's own comment, or any comment under the caller's work, with its replies. */
    private Object deleteComment(Call c) throws ApiError {
        User u = api.authUser(c.params);
        Comment cm = existingComment(c.need("postId"));
        Work w = works.get(cm.workId);
        if ((cm.guest || !cm.authorId.equals(u.id)) && (w == null || !w.ownerId.equals(u.id))) {
            throw new ApiError(NOT_OWNER, "not your comment");
        }
        JSONObject d = commentJson(cm);
        Set<String> gone = new LinkedHashSet<>();
        gone.add(cm.id);
        for (Comment r : repliesOf(cm.id)) {
            gone.add(r.id);
        }
        comments.keySet().removeAll(gone);
        api.social.events.removeIf(e -> gone.contains(e.commentId));
        return d;
    }

    // ---------------------------------------------------------------- feeds

    static List<Work> newestFirst(Collection<Work> list) {
        List<Work> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingLong((Work w) -> w.createDate).reversed());
        return sorted;
    }

    private static List<Work> hottest(Collection<Work> list) {
        List<Work> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingInt((Work w) -> -w.likes.size())
                .thenComparingLong(w -> -w.views).thenComparingLong(w -> -w.createDate));
        return sorted;
    }

    private JSONObject workPage(Call c, List<Work> list, User viewer) throws ApiError {
        return Api.page(list, Math.max(0, c.integer("pageIndex", 0)), Social.size(c, "pageSize", 20),
                w -> workJson(w, viewer, c.host));
    }

    /** Keeps works after beginTime and before endTime (when given). */
    private static List<Work> between(Call c, List<Work> list) throws ApiError {
        long begin = c.has("beginTime") ? c.number("beginTime") : Long.MIN_VALUE;
        long end = c.has("endTime") ? c.number("endTime") : Long.MAX_VALUE;
        list.removeIf(w -> w.createDate <= begin || w.createDate >= end);
        return list;
    }

    private Object personalWorks(Call c) throws ApiError {
        User owner = api.users.get(c.need("userId"));
        if (owner == null) {
            throw new ApiError(Api.NO_DATA, "no such user");
        }
        return workPage(c, between(c, worksOf(owner.id, 0)), resolve(c.str("currentUserId")));
    }

    /** The works the user likes, latest like first. */
    private Object personalLikes(Call c) throws ApiError {
        User owner = api.users.get(c.need("userId"));
        if (owner == null) {
            throw new ApiError(Api.NO_DATA, "no such user");
        }
        List<Work> liked = new ArrayList<>();
        for (Work w : works.values()) {
            if (w.likes.containsKey(owner.id)) {
                liked.add(w);
            }
        }
        liked.sort(Comparator.comparingLong((Work w) -> w.likes.get(owner.id)).reversed());
        return workPage(c, between(c, liked), owner);
    }

    /**
     * Explore: newest first. A request without a known key makes a cursor (key) over the list as
     * it is now; pages of that key keep to it. Without a key, point (the createDate of the last
     * work seen) continues after that work. Each answer's point is its last work's createDate.
     */
    private Object explore(Call c) throws ApiError {
        User viewer = resolve(c.str("userId"));
        int index = Math.max(0, c.integer("pageIndex", 0));
        String key = c.str("key");
        List<String> ids = key == null ? null : cursors.get(key);
        long point = c.has("point") ? c.number("point") : 0;
        if (ids == null) {
            ids = new ArrayList<>();
            for (Work w : newestFirst(works.values())) {
                if (point <= 0 || w.createDate < point) {
                    ids.add(w.id);
                }
            }
            if (point > 0) {
                index = 0;
            }
            key = "x" + Storage.md5Hex(((viewer == null ? "" : viewer.id) + ":" + String.join(",", ids))
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8)).substring(0, 15);
            cursors.put(key, ids);
        }
        JSONObject page = Api.page(ids, index, Social.size(c, "pageSize", 20), id -> {
            Work w = works.get(id);
            return w == null ? null : workJson(w, viewer, c.host);
        });
        JSONArray content = page.getJSONArray("content");
        content.removeIf(Objects::isNull);
        page.put("numberOfElements", content.size());
        JSONObject d = new JSONObject(true);
        d.put("key", key);
        d.put("point", content.isEmpty() ? point : content.getJSONObject(content.size() - 1).getLongValue("createDate"));
        d.put("page", page);
        return d;
    }

    /**
     * Works of the followed users by time (order 1: oldest first); 50015 for an empty page. A
     * guest (no authToken; the home screen's Nearby tab asks too) follows no one.
     */
    private Object followFeed(Call c) throws ApiError {
        if (c.str("authToken") == null || c.str("authToken").isEmpty()) {
            throw new ApiError(Api.NO_DATA, "no works");
        }
        User me = api.authUser(c.params);
        List<Work> list = new ArrayList<>();
        for (Work w : newestFirst(works.values())) {
            if (me.following.contains(w.ownerId)) {
                list.add(w);
            }
        }
        between(c, list);
        if ("1".equals(c.str("order"))) {
            java.util.Collections.reverse(list);
        }
        JSONObject page = workPage(c, list, me);
        if (page.getJSONArray("content").isEmpty()) {
            throw new ApiError(Api.NO_DATA, "no works");
        }
        return page;
    }

    /**
     * Sorted by orderBy 0 (most liked, then most viewed) or by time (order "asc" oldest first,
     * else newest first); beginTime continues after that createDate in the list's order, endTime
     * keeps older works only.
     */
    private Object orderedWorks(Call c, List<Work> list) throws ApiError {
        boolean asc = "asc".equalsIgnoreCase(c.str("order"));
        boolean hot = "0".equals(c.str("orderBy"));
        List<Work> sorted = hot ? hottest(list) : newestFirst(list);
        if (!hot && asc) {
            java.util.Collections.reverse(sorted);
        }
        long begin = c.has("beginTime") ? c.number("beginTime") : -1;
        long end = c.has("endTime") ? c.number("endTime") : -1;
        sorted.removeIf(w -> (begin >= 0 && (asc ? w.createDate <= begin : w.createDate >= begin))
                || (end >= 0 && w.createDate >= end));
        return workPage(c, sorted, null);
    }

    private Object tagWorks(Call c) throws ApiError {
        Tag t = tags.get(c.need("tagId"));
        if (t == null) {
            throw new ApiError(Api.NO_DATA, "no such tag");
        }
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) {
            if (w.tagIds.contains(t.id)) {
                list.add(w);
            }
        }
        return orderedWorks(c, list);
    }

    private Object musicWorks(Call c) throws ApiError {
        String musicId = c.need("musicId");
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) {
            if (musicId.equals(w.musicId)) {
                list.add(w);
            }
        }
        return orderedWorks(c, list);
    }

    // ---------------------------------------------------------------- tags and campaigns

    Tag addTag(String name, String description) {
        Tag t = new Tag();
        t.id = String.valueOf(nextTagId++);
        t.name = "#" + name + "#"; // as the app reads tag names: TopicActivity drops the first and last character
        t.description = description;
        t.createdAt = System.currentTimeMillis();
        tags.put(t.id, t);
        return t;
    }

    Tag tagNamed(String name) {
        for (Tag t : tags.values()) {
            if (t.name.equalsIgnoreCase("#" + name + "#")) {
                return t;
            }
        }
        return null;
    }

    /** A campaign: a recommended tag with a big banner, and its TAGS banner on the home screen. */
    Tag addCampaign(String name, String description) {
        Tag t = tagNamed(name) != null ? tagNamed(name) : addTag(name, description);
        t.description = description;
        t.recommended = true;
        t.bigBannerPath = api.storage.store(Storage.RES_BUCKET, "banner/tag-" + t.id + ".png", "image/png", null,
                Catalogue.png(250, 100, 0xff6a3d, 0x8e2de2)).path();
        addBanner("TAGS", t.id, name, description);
        return t;
    }

    Banner addBanner(String type, String relativeId, String name, String description) {
        Banner b = new Banner();
        b.id = String.valueOf(nextBannerId++);
        b.type = type;
        b.relativeId = relativeId;
        b.name = name;
        b.description = description;
        b.bannerScale = 2.5f;
        b.imagePath = api.storage.store(Storage.RES_BUCKET, "banner/" + b.id + ".png", "image/png", null,
                Catalogue.png(250, 100, 0x00b4db, 0x0083b0)).path();
        banners.put(b.id, b);
        return b;
    }

    /** TagModel: with its number of works and its three newest works. */
    private JSONObject tagJson(Tag t, String host) {
        List<Work> tagged = new ArrayList<>();
        for (Work w : newestFirst(works.values())) {
            if (w.tagIds.contains(t.id)) {
                tagged.add(w);
            }
        }
        JSONObject j = new JSONObject(true);
        j.put("id", t.id);
        j.put("name", t.name);
        j.put("description", t.description);
        j.put("bigBannerUrl", Storage.absolute(host, t.bigBannerPath));
        j.put("workses", tagged.size());
        JSONArray preview = new JSONArray();
        for (Work w : tagged.subList(0, Math.min(3, tagged.size()))) {
            preview.add(workJson(w, null, host));
        }
        j.put("previewworkses", preview);
        return j;
    }

    private int tagged(Tag t) {
        int n = 0;
        for (Work w : works.values()) {
            if (w.tagIds.contains(t.id)) {
                n++;
            }
        }
        return n;
    }

    /** Tags whose name holds the text, ignoring case; most used first. */
    private Object searchTags(Call c) throws ApiError {
        String text = c.str("tagName") == null ? "" : c.str("tagName").trim().toLowerCase(Locale.ROOT);
        if (text.startsWith("#")) {
            text = text.substring(1);
        }
        List<Tag> found = new ArrayList<>();
        for (Tag t : tags.values()) {
            if (!text.isEmpty() && t.name.toLowerCase(Locale.ROOT).contains(text)) {
                found.add(t);
            }
        }
        found.sort(Comparator.comparingInt(t -> -tagged(t)));
        return Api.page(found, Math.max(0, c.integer("pageIndex", 0)), Social.size(c, "pageSize", 20),
                t -> tagJson(t, c.host));
    }

    /** Recommended tags (campaigns) first, then the most used. */
    private Object recommendTags(Call c) throws ApiError {
        List<Tag> list = new ArrayList<>(tags.values());
        list.sort(Comparator.comparing((Tag t) -> !t.recommended).thenComparingInt(t -> -tagged(t)));
        return Api.page(list, Math.max(0, c.integer("pageIndex", 0)), Social.size(c, "pageSize", 20),
                t -> tagJson(t, c.host));
    }

    private JSONObject bannerJson(Banner b, String host) {
        JSONObject j = new JSONObject(true);
        j.put("id", b.id);
        j.put("type", b.type);
        j.put("relativeId", b.relativeId);
        j.put("bannerScale", b.bannerScale);
        j.put("description", b.description);
        j.put("imgBanner", Storage.absolute(host, b.imagePath));
        Tag t = "TAGS".equals(b.type) ? tags.get(b.relativeId) : null;
        JSONObject data = new JSONObject(true);
        data.put("id", b.relativeId);
        data.put("name", t == null ? b.name : t.name);
        data.put("description", t == null ? b.description : t.description);
        data.put("bigBannerUrl", Storage.absolute(host, t == null ? b.imagePath : t.bigBannerPath));
        data.put("type", b.type);
        data.put("composite", t != null && t.composite);
        Work source = t == null || t.sourceWorkId == null ? null : works.get(t.sourceWorkId);
        Work demo = t == null || t.demoWorkId == null ? null : works.get(t.demoWorkId);
        data.put("sourceVideo", source == null ? null : workJson(source, null, host));
        data.put("demoVideo", demo == null ? null : workJson(demo, null, host));
        j.put("data", data);
        return j;
    }

    /** The launch sync: banners, the newest notices and the most liked works for the exit dialog. */
    private Object sync(Call c) throws ApiError {
        int n = Social.size(c, "nPageSize", 6);
        JSONArray bannerInfo = new JSONArray();
        for (Banner b : banners.values()) {
            bannerInfo.add(bannerJson(b, c.host));
        }
        JSONArray notices = new JSONArray();
        for (Social.Notice x : api.social.newestNotices()) {
            if (notices.size() < n) {
                notices.add(api.social.noticeJson(x, c.host));
            }
        }
        JSONArray exitWorks = new JSONArray();
        for (Work w : hottest(works.values())) {
            if (exitWorks.size() < n) {
                exitWorks.add(workJson(w, null, c.host));
            }
        }
        JSONObject notify = new JSONObject(true);
        notify.put("content", notices);
        JSONObject exit = new JSONObject(true);
        exit.put("title", exitTitle);
        exit.put("worksList", exitWorks);
        return new Envelope().with("bannerInfo", bannerInfo).with("notify", notify).with("exitVideo", exit);
    }

    // ---------------------------------------------------------------- rewards

    LocalDate today() {
        return LocalDate.now();
    }

    /** Whether the sysconfig entry code has enabled "1". */
    boolean enabled(String code) {
        Object v = api.sysConfig.get(code);
        return v instanceof JSONObject && "1".equals(((JSONObject) v).getString("enabled"));
    }

    /** Credits the daily reward once a day; data is the amount ("" when the reward is 0). */
    private Object signIn(Call c) throws ApiError {
        User u = api.authUser(c.params);
        if (today().equals(signIns.get(u.id))) {
            throw new ApiError(ALREADY_SIGNED_IN, "already signed in today");
        }
        signIns.put(u.id, today());
        if (signInReward <= 0) {
            return "";
        }
        api.credit(u, signInReward, "SIGN_AWARD");
        return String.valueOf(signInReward);
    }

    /**
     * type red_packet_view: the watch reward, up to viewDailyMax draws a day. Otherwise the
     * publish red packet of the caller's newest unclaimed work that may have one. The prize goes
     * into the wallet.
     */
    private Object lottery(Call c) throws ApiError {
        User u = api.authUser(c.params);
        if ("red_packet_view".equals(c.str("type"))) {
            if (!enabled("red_packet_view")) {
                throw new ApiError(LOTTERY_NOT_PERMITTED, "watch reward is off");
            }
            DayCount dc = viewDraws.computeIfAbsent(u.id, k -> new DayCount());
            if (!today().equals(dc.day)) {
                dc.day = today();
                dc.count = 0;
            }
            if (dc.count >= viewDailyMax) {
                throw new ApiError(RED_PACKET_DAILY_MAX, "daily maximum reached");
            }
            dc.count++;
            return prize(u, viewPrize);
        }
        for (Work w : worksOf(u.id, 0)) {
            if (w.canGetRedPacket && !w.redPacketClaimed) {
                w.redPacketClaimed = true;
                return prize(u, publishPrize);
            }
        }
        throw new ApiError(LOTTERY_NOT_PERMITTED, "no work with a red packet");
    }

    private Object prize(User u, int amount) {
        api.credit(u, amount, "POST_AWARD");
        return String.valueOf(amount);
    }
}
