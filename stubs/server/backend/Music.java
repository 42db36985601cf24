/*
 * Part of the local stand-in for the app's own backend (see BackendServer): the music catalogue
 * (tracks whose files the server serves, with the md5 and size of the real bytes; categories;
 * search), the favourites of each user, and the sticker (paster) packages of the editor.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import backend.Call.ApiError;
import backend.Model.User;

public class Music {
    public static final String STICKER_STATIC = "3";
    public static final String STICKER_ANIMATED = "4";

    public static class Track {
        public String id;
        public String name;
        public String singer;
        /** Name of the account that offers it. */
        public String nickName;
        public String description;
        /** Stored paths (/bucket/key) of the cover image and of the audio file. */
        public String coverPath;
        public String filePath;
        public String md5;
        public long size;
        public long createDate;
        public boolean recommended;
        public final Set<Long> categoryIds = new LinkedHashSet<>();
    }

    public static class Category {
        public long id;
        public String name;
    }

    public static class Sticker {
        public String id;
        public String name;
        /** "3" static, "4" animated. */
        public String resourceType;
        /** Stored paths of the icon and of the zip package. */
        public String iconPath;
        public String zipPath;
        public String md5;
        public long size;
    }

    private final Api api;
    final Map<String, Track> tracks = new LinkedHashMap<>();
    final Map<Long, Category> categories = new LinkedHashMap<>();
    final Map<String, Sticker> stickers = new LinkedHashMap<>();
    /** User id to the ids of the tracks they favour, oldest first. */
    final Map<String, LinkedHashSet<String>> favourites = new LinkedHashMap<>();
    private long nextTrackId = 801;
    private long nextCategoryId = 1;
    private long nextStickerId = 901;

    Music(Api api) {
        this.api = api;
        api.handlers.put("BBC_GETRECOMMENDMUSIC", this::recommended);
        api.handlers.put("BBC_GETRECOMMENDMUSICCATEGROY", this::categoryList);
        api.handlers.put("BBC_GETMUSICBYCATEGORY", this::byCategory);
        api.handlers.put("BBC_SEARCHMUSIC", this::search);
        api.handlers.put("BBC_GETMUSICINFO", this::info);
        api.handlers.put("BBC_MUSICFAVLIST", this::favList);
        api.handlers.put("BBC_BBC_MUSICFAV", c -> fav(c, true));
        api.handlers.put("BBC_MUSICDISFAV", c -> fav(c, false));
        api.handlers.put("BBC_GETSDKFILTERLIST", this::stickerList);
    }

    // ---------------------------------------------------------------- catalogue

    Category addCategory(String name) {
        Category cat = new Category();
        cat.id = nextCategoryId++;
        cat.name = name;
        categories.put(cat.id, cat);
        return cat;
    }

    /** Adds a track; its audio (and a cover, when given) are stored in the resource bucket. */
    Track addTrack(String name, String singer, byte[] audio, byte[] cover, boolean recommended, long... categoryIds) {
        Track t = new Track();
        t.id = String.valueOf(nextTrackId++);
        t.name = name;
        t.singer = singer;
        t.nickName = singer;
        t.description = name + " by " + singer;
        boolean wav = audio.length > 4 && audio[0] == 'R' && audio[1] == 'I' && audio[2] == 'F' && audio[3] == 'F';
        t.filePath = api.storage.store(Storage.RES_BUCKET, "music/" + t.id + (wav ? ".wav" : ".mp3"),
                wav ? "audio/wav" : "audio/mpeg", null, audio).path();
        if (cover != null) {
            t.coverPath = api.storage.store(Storage.RES_BUCKET, "music/" + t.id + "-cover.png", "image/png", null, cover).path();
        }
        t.md5 = Storage.md5Hex(audio);
        t.size = audio.length;
        t.createDate = System.currentTimeMillis();
        t.recommended = recommended;
        for (long id : categoryIds) {
            t.categoryIds.add(id);
        }
        tracks.put(t.id, t);
        return t;
    }

    /** Adds a sticker package (a zip) with its icon. */
    Sticker addSticker(String name, String resourceType, byte[] zip, byte[] icon) {
        Sticker s = new Sticker();
        s.id = String.valueOf(nextStickerId++);
        s.name = name;
        s.resourceType = resourceType;
        s.zipPath = api.storage.store(Storage.RES_BUCKET, "paster/" + s.id + ".zip", "application/zip", null, zip).path();
        s.iconPath = api.storage.store(Storage.RES_BUCKET, "paster/" + s.id + "-icon.png", "image/png", null, icon).path();
        s.md5 = Storage.md5Hex(zip);
        s.size = zip.length;
        stickers.put(s.id, s);
        return s;
    }

    boolean isFavourite(String userId, String trackId) {
        return userId != null && favourites.getOrDefault(userId, new LinkedHashSet<>()).contains(trackId);
    }

    /** MediaEntity as the app reads it; fav for the given user. */
    JSONObject trackJson(Track t, String userId, String host) {
        JSONObject j = new JSONObject(true);
        j.put("id", t.id);
        j.put("name", t.name);
        j.put("singer", t.singer);
        j.put("nickName", t.nickName);
        j.put("cover", Storage.absolute(host, t.coverPath));
        j.put("filePath", Storage.absolute(host, t.filePath));
        j.put("md5", t.md5);
        j.put("size", t.size);
        j.put("fav", isFavourite(userId, t.id));
        j.put("description", t.description);
        j.put("createDate", t.createDate);
        return j;
    }

    /** The caller for fav flags: userId, else authUserId with a valid session, else nobody. */
    private String listener(Call c) {
        if (c.has("userId") && !c.str("userId").isEmpty()) {
            return c.str("userId");
        }
        try {
            return api.social.viewer(c) == null ? null : c.str("authUserId");
        } catch (ApiError e) {
            return null;
        }
    }

    private JSONObject trackPage(Call c, List<Track> list, String userId) throws ApiError {
        return Api.page(list, Math.max(0, c.integer("pageIndex", 0)), Social.size(c, "pageSize", 20),
                t -> trackJson(t, userId, c.host));
    }

    // ---------------------------------------------------------------- endpoints

    private Object recommended(Call c) throws ApiError {
        List<Track> list = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (t.recommended) {
                list.add(t);
            }
        }
        return trackPage(c, list, listener(c));
    }

    private Object categoryList(Call c) throws ApiError {
        return Api.page(new ArrayList<>(categories.values()), Math.max(0, c.integer("pageIndex", 0)),
                Social.size(c, "pageSize", 20), cat -> {
                    JSONObject j = new JSONObject(true);
                    j.put("id", cat.id);
                    j.put("name", cat.name);
                    return j;
                });
    }

    private Object byCategory(Call c) throws ApiError {
        long cid = c.number("cid");
        if (!categories.containsKey(cid)) {
            throw new ApiError(Api.NO_DATA, "no such category");
        }
        List<Track> list = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (t.categoryIds.contains(cid)) {
                list.add(t);
            }
        }
        return trackPage(c, list, listener(c));
    }

    /** Tracks whose name or singer holds the text, ignoring case. */
    private Object search(Call c) throws ApiError {
        String name = c.str("name") == null ? "" : c.str("name").trim().toLowerCase(Locale.ROOT);
        List<Track> list = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (!name.isEmpty() && (t.name.toLowerCase(Locale.ROOT).contains(name)
                    || (t.singer != null && t.singer.toLowerCase(Locale.ROOT).contains(name)))) {
                list.add(t);
            }
        }
        return trackPage(c, list, listener(c));
    }

    private Object info(Call c) throws ApiError {
        Track t = tracks.get(c.need("musicId"));
        if (t == null) {
            throw new ApiError(Api.NO_DATA, "no such music");
        }
        return trackJson(t, listener(c), c.host);
    }

    private Object favList(Call c) throws ApiError {
        User u = api.authUser(c.params);
        List<Track> list = new ArrayList<>();
        for (String id : favourites.getOrDefault(u.id, new LinkedHashSet<>())) {
            if (tracks.containsKey(id)) {
                list.add(0, tracks.get(id));
            }
        }
        return trackPage(c, list, u.id);
    }

    private Object fav(Call c, boolean add) throws ApiError {
        User u = api.authUser(c.params);
        Track t = tracks.get(c.need("musicId"));
        if (t == null) {
            throw new ApiError(Api.NO_DATA, "no such music");
        }
        LinkedHashSet<String> mine = favourites.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
        mine.remove(t.id);
        if (add) {
            mine.add(t.id);
        }
        return trackJson(t, u.id, c.host);
    }

    /**
     * Plain form: pageIndex, pageSize and resType, repeated or comma separated ("3,4"). The app
     * sends its list's first type as paster_resType and the others as resType.
     */
    private Object stickerList(Call c) throws ApiError {
        Set<String> types = new HashSet<>();
        for (String key : new String[]{"resType", "paster_resType"}) {
            if (c.has(key)) {
                types.addAll(Arrays.asList(c.str(key).split(",")));
            }
        }
        List<Sticker> list = new ArrayList<>();
        for (Sticker s : stickers.values()) {
            if (types.isEmpty() || types.contains(s.resourceType)) {
                list.add(s);
            }
        }
        return Api.page(list, Math.max(0, c.integer("pageIndex", 0)), Social.size(c, "pageSize", 20), s -> {
            JSONObject j = new JSONObject(true);
            j.put("id", s.id);
            j.put("name", s.name);
            j.put("icon", Storage.absolute(c.host, s.iconPath));
            j.put("filePath", Storage.absolute(c.host, s.zipPath));
            j.put("md5", s.md5);
            j.put("size", s.size);
            j.put("resourceType", s.resourceType);
            return j;
        });
    }
}
