// Server stand-in: the account's music: favourites, history, playlists, follows, settings, VIP packages, notifications, downloads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LibraryApi {
    static final int OK = MusicApi.OK;
    static final int FAIL = MusicApi.FAIL;
    static final int NEED_LOGIN = 401;
    /** favouriting what is already a favourite / unfavouriting what is not */
    static final int ALREADY_FAVOURITE = 1038;
    static final int NOT_FAVOURITE = 1039;
    static final int FIRST_PLAYLIST_ID = 90001;
    /** package/checkPhone: the number is not the account's verified one */
    static final int PHONE_NOT_VERIFIED = 1006;

    /** What one account stored. */
    static class Library {
        /** kind (song, album, playlist, video, artist, genre) -> ids, newest first */
        final Map<String, List<String>> favourites = new HashMap<String, List<String>>();
        /** kind (song, album, video) -> ids, last listened first */
        final Map<String, List<String>> recent = new HashMap<String, List<String>>();
        /** setting group id -> chosen profile id */
        final Map<String, String> profiles = new HashMap<String, String>();
        boolean pushOn = true;
        /** notifications sent to the account, newest first: id, title, description, type, data_id, date_time, is_read */
        final List<JsonObject> notifications = new ArrayList<JsonObject>();

        List<String> list(Map<String, List<String>> m, String kind) {
            List<String> l = m.get(kind);
            if (l == null) {
                l = new ArrayList<String>();
                m.put(kind, l);
            }
            return l;
        }
    }

    /** account id -> its records */
    static final Map<String, Library> libraries = new HashMap<String, Library>();
    /** every online playlist, by id: id, title, owner, image_url, songs (ids in order) */
    static final Map<String, JsonObject> playlists = new LinkedHashMap<String, JsonObject>();

    /** Records that an account listened to a song / opened an album / watched a video (kind "song", "album", "video"). */
    public static synchronized void listened(JsonObject account, String kind, int id) {
        List<String> l = library(account).list(library(account).recent, kind);
        l.remove(String.valueOf(id));
        l.add(0, String.valueOf(id));
    }

    static int lastNotificationId;

    /** Sends a notification to an account (as the service's staff would); its id. */
    public static synchronized int notify(JsonObject account, String title, String type, int dataId) {
        JsonObject n = new JsonObject();
        n.addProperty("id", ++lastNotificationId);
        n.addProperty("title", title);
        n.addProperty("description", title);
        n.addProperty("type", type);
        n.addProperty("data_id", dataId);
        n.addProperty("os", "android");
        n.addProperty("date_time", new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date()));
        n.addProperty("is_read", false);
        library(account).notifications.add(0, n);
        return lastNotificationId;
    }

    static synchronized Library library(JsonObject account) {
        String key = account.get("id").getAsString();
        Library lib = libraries.get(key);
        if (lib == null) {
            lib = new Library();
            libraries.put(key, lib);
        }
        return lib;
    }

    /** A route that needs the music session's account. */
    abstract static class AccountRoute implements ServerStandIn.Route {
        final ServerStandIn s;

        AccountRoute(ServerStandIn s) {
            this.s = s;
        }

        public Object handle(ServerStandIn.Req r) throws Exception {
            JsonObject acc = s.accounts.musicSession;
            if (acc == null) {
                return ServerStandIn.envelope(NEED_LOGIN, "Bạn cần đăng nhập", null);
            }
            synchronized (LibraryApi.class) {
                return handle(r, acc, library(acc));
            }
        }

        abstract Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) throws Exception;
    }

    static void register(final ServerStandIn s) {
        final String g = "music";
        // favourites: like / unlike
        for (final String kind : new String[]{"song", "video", "artist", "playlist"}) {
            s.route(g, kind + "/favourite", favourite(s, kind, true));
            s.route(g, kind + "/unfavourite", favourite(s, kind, false));
        }
        s.route(g, "categories/favourite", favourite(s, "genre", true));
        s.route(g, "categories/unfavourite", favourite(s, "genre", false));
        // favourites: the lists
        s.route(g, "userFavourite/song", favouriteList(s, "song"));
        s.route(g, "userFavourite/video", favouriteList(s, "video"));
        s.route(g, "userFavourite/artistfavourite", favouriteList(s, "artist"));
        s.route(g, "userFavourite/genrefavourite", favouriteList(s, "genre"));
        s.route(g, "userFavourite/album", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                String kind = "playlist".equals(r.get("type")) ? "playlist" : "album";
                return ServerStandIn.envelope(OK, "", MusicApi.paged(items(s, kind, lib.list(lib.favourites, kind), lib), r));
            }
        });
        s.route(g, "artist/favoritetotal", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                int total = 0;
                synchronized (LibraryApi.class) {
                    for (Library lib : libraries.values()) {
                        total += lib.list(lib.favourites, "artist").contains(r.get("id")) ? 1 : 0;
                    }
                }
                JsonObject o = ServerStandIn.envelope(OK, "", null);
                o.addProperty("total", total);
                return o;
            }
        });
        // listening history
        for (final String kind : new String[]{"song", "album", "video"}) {
            s.route(g, kind + "/recent", new AccountRoute(s) {
                Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                    return ServerStandIn.envelope(OK, "", MusicApi.paged(items(s, kind, lib.list(lib.recent, kind), lib), r));
                }
            });
        }
        s.route(g, "user/clearRecent", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                lib.recent.clear();
                return ServerStandIn.envelope(OK, "Đã xóa lịch sử nghe", null);
            }
        });
        // online playlists
        s.route(g, "playlist/total", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                JsonObject o = ServerStandIn.envelope(OK, "", null);
                o.addProperty("total", own(acc).size());
                return o;
            }
        });
        ServerStandIn.Route ownList = new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                JsonArray out = new JsonArray();
                for (JsonObject p : own(acc)) {
                    out.add(playlistJson(s, p, lib));
                }
                return ServerStandIn.envelope(OK, "", out);
            }
        };
        s.route(g, "userFavourite/playlist", ownList);
        s.route(g, "playlist/list", ownList);
        s.route(g, "playlist/create", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                String name = r.get("name") == null ? "" : r.get("name").trim();
                if (name.isEmpty()) {
                    return ServerStandIn.envelope(FAIL, "Tên playlist không được để trống", null);
                }
                for (JsonObject p : own(acc)) {
                    if (p.get("title").getAsString().equalsIgnoreCase(name)) {
                        return ServerStandIn.envelope(FAIL, "Playlist đã tồn tại", null);
                    }
                }
                JsonObject p = new JsonObject();
                p.addProperty("id", FIRST_PLAYLIST_ID + playlists.size());
                p.addProperty("title", name);
                p.addProperty("owner", acc.get("id").getAsString());
                p.addProperty("image_url", "");
                p.add("songs", new JsonArray());
                if (r.get("song_id") != null && !addSong(s, p, r.get("song_id"))) {
                    return ServerStandIn.envelope(FAIL, "Không tìm thấy bài hát", null);
                }
                if (r.get("album_id") != null) {
                    addAlbum(s, p, r.get("album_id"));
                }
                playlists.put(p.get("id").getAsString(), p);
                return ServerStandIn.envelope(OK, "Tạo playlist thành công", playlistJson(s, p, lib));
            }
        });
        s.route(g, "playlist/addSong", new OwnPlaylistRoute(s, "playlist_id") {
            Object handle(ServerStandIn.Req r, JsonObject p) {
                if (p.getAsJsonArray("songs").contains(new com.google.gson.JsonPrimitive(r.get("song_id")))) {
                    return ServerStandIn.envelope(FAIL, "Bài hát đã có trong playlist", null);
                }
                return addSong(s, p, r.get("song_id")) ? ServerStandIn.envelope(OK, "Đã thêm vào playlist", null)
                        : ServerStandIn.envelope(FAIL, "Không tìm thấy bài hát", null);
            }
        });
        s.route(g, "playlist/addalbum", new OwnPlaylistRoute(s, "playlist_id") {
            Object handle(ServerStandIn.Req r, JsonObject p) {
                return addAlbum(s, p, r.get("id")) > 0 ? ServerStandIn.envelope(OK, "Đã thêm album vào playlist", null)
                        : ServerStandIn.envelope(FAIL, "Album không có bài hát mới", null);
            }
        });
        s.route(g, "playlist/deletesong", new OwnPlaylistRoute(s, "playlist_id") {
            Object handle(ServerStandIn.Req r, JsonObject p) {
                return p.getAsJsonArray("songs").remove(new com.google.gson.JsonPrimitive(r.get("song_id")))
                        ? ServerStandIn.envelope(OK, "Đã xóa bài hát khỏi playlist", null)
                        : ServerStandIn.envelope(FAIL, "Bài hát không có trong playlist", null);
            }
        });
        s.route(g, "playlist/deletePlaylist", new OwnPlaylistRoute(s, "id") {
            Object handle(ServerStandIn.Req r, JsonObject p) {
                playlists.remove(p.get("id").getAsString());
                for (Library lib : libraries.values()) {
                    lib.list(lib.favourites, "playlist").remove(p.get("id").getAsString());
                }
                return ServerStandIn.envelope(OK, "Đã xóa playlist", null);
            }
        });
        s.route(g, "playlist/updateinfo", new OwnPlaylistRoute(s, "id") {
            Object handle(ServerStandIn.Req r, JsonObject p) {
                String title = r.get("title") == null ? "" : r.get("title").trim();
                if (title.isEmpty()) {
                    return ServerStandIn.envelope(FAIL, "Tên playlist không được để trống", null);
                }
                p.addProperty("title", title);
                if (r.get("description") != null) {
                    p.addProperty("description", r.get("description"));
                }
                // ids: the songs kept, in the new order ("" leaves the songs as they are)
                String ids = r.get("ids") == null ? "" : r.get("ids");
                if (!ids.isEmpty()) {
                    JsonArray songs = new JsonArray();
                    for (String id : ids.split(",")) {
                        id = id.trim();
                        if (!id.isEmpty() && p.getAsJsonArray("songs").contains(new com.google.gson.JsonPrimitive(id))) {
                            songs.add(id);
                        }
                    }
                    p.add("songs", songs);
                }
                return ServerStandIn.envelope(OK, "Cập nhật playlist thành công", null);
            }
        });
        s.route(g, "playlist/updatethumb", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                Map<String, byte[]> parts = multipart(r);
                JsonObject p = parts.get("id") == null ? null
                        : playlists.get(new String(parts.get("id"), StandardCharsets.UTF_8).trim());
                if (p == null || !p.get("owner").getAsString().equals(acc.get("id").getAsString())) {
                    return ServerStandIn.envelope(FAIL, "Không tìm thấy playlist", null);
                }
                byte[] file = parts.get("files");
                if (file == null || file.length == 0) {
                    return ServerStandIn.envelope(FAIL, "Chưa có ảnh", null);
                }
                p.addProperty("thumb_size", file.length);
                p.addProperty("image_url", "http://127.0.0.1:" + ServerStandIn.PORT + "/api/playlist/thumb/"
                        + p.get("id").getAsString());
                return ServerStandIn.envelope(OK, "Cập nhật ảnh thành công", null);
            }
        });
        // a playlist's songs and detail through the album endpoints
        final ServerStandIn.Route songList = s.routeOf(g, "album/songList");
        s.route(g, "album/songList", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                JsonObject p;
                synchronized (LibraryApi.class) {
                    p = playlists.get(r.get("id"));
                }
                if (p == null) {
                    return songList.handle(r);
                }
                return ServerStandIn.envelope(OK, "", MusicApi.paged(items(s, "song", strings(p.getAsJsonArray("songs")), null), r));
            }
        });
        // details carry the session account's favourite flag
        for (final String kind : new String[]{"song", "album", "video", "artist"}) {
            final ServerStandIn.Route view = s.routeOf(g, kind + "/view");
            s.route(g, kind + "/view", new ServerStandIn.Route() {
                public Object handle(ServerStandIn.Req r) throws Exception {
                    JsonObject acc = s.accounts.musicSession;
                    synchronized (LibraryApi.class) {
                        Library lib = acc == null ? null : library(acc);
                        if ("album".equals(kind) && playlists.containsKey(r.get("id"))) {
                            return ServerStandIn.envelope(OK, "", playlistJson(s, playlists.get(r.get("id")), lib));
                        }
                        Object out = view.handle(r);
                        if (lib != null && out instanceof JsonObject && ((JsonObject) out).get("data") instanceof JsonObject) {
                            JsonObject d = ((JsonObject) out).getAsJsonObject("data").deepCopy();
                            mark(d, kind, lib);
                            ((JsonObject) out).add("data", d);
                        }
                        return out;
                    }
                }
            });
        }
        // settings: quality profiles and push
        s.route(g, "setting", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject acc = s.accounts.musicSession;
                synchronized (LibraryApi.class) {
                    Library lib = acc == null ? null : library(acc);
                    // groups: 0 listening, 1 song download, 2 video download, 3 video viewing
                    JsonArray groups = new JsonArray();
                    for (int group = 0; group < 4; group++) {
                        groups.add(profileGroup(group, lib, group == 0 || group == 1 ? SONG_PROFILES : VIDEO_PROFILES));
                    }
                    return ServerStandIn.envelope(OK, "", groups);
                }
            }
        });
        s.route(g, "setting/changeProfile", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                int group = r.getInt("type", -1);
                int n = r.getInt("id", 0) - group * 10 - 1;
                if (group < 0 || group > 3 || n < 0 || n >= 3) {
                    return ServerStandIn.envelope(FAIL, "Chất lượng không hợp lệ", null);
                }
                // the higher profiles are for VIP accounts only
                if (n > 0 && !isVip(acc)) {
                    return ServerStandIn.envelope(FAIL, "Chất lượng này chỉ dành cho thành viên VIP", null);
                }
                lib.profiles.put(String.valueOf(group), r.get("id"));
                return ServerStandIn.envelope(OK, "Đã đổi chất lượng", null);
            }
        });
        s.route(g, "notification/getStatus", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                JsonObject o = ServerStandIn.envelope(OK, "", null);
                o.addProperty("status", lib.pushOn ? "1" : "0");
                return o;
            }
        });
        s.route(g, "notification/change", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                if (!"on".equals(r.get("status")) && !"off".equals(r.get("status"))) {
                    return new ServerStandIn.Raw(400, "{\"errorCode\":1,\"errorMsg\":\"status\"}");
                }
                lib.pushOn = "on".equals(r.get("status"));
                return ServerStandIn.envelope(OK, "", null);
            }
        });
        // VIP packages: the account's rights come only from its own record (package_id), set by payments
        s.route(g, "package/list", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject acc = s.accounts.musicSession;
                JsonArray out = new JsonArray();
                for (JsonElement e : s.data.get("packages")) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    p.addProperty("registed", acc != null && acc.has("package_id")
                            && acc.get("package_id").getAsString().equals(p.get("id").getAsString()));
                    if (!p.has("title")) {
                        p.addProperty("title", p.get("package_name").getAsString());
                    }
                    out.add(p);
                }
                return ServerStandIn.envelope(OK, "", MusicApi.paged(out, r));
            }
        });
        // registering by SMS: the number must be a phone number; then whose it is (1006: not the account's verified one)
        s.route(g, "package/check", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                return phone(r.get("phone")) == null ? ServerStandIn.envelope(FAIL, "Số điện thoại không hợp lệ", null)
                        : ServerStandIn.envelope(OK, "", null);
            }
        });
        s.route(g, "package/checkPhone", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                String phone = phone(r.get("phone"));
                JsonObject owner = s.accounts.byPhone(phone);
                if (phone == null || (owner != null && owner != acc)) {
                    return ServerStandIn.envelope(FAIL, "Số điện thoại đã dùng cho tài khoản khác", null);
                }
                return owner == acc ? ServerStandIn.envelope(OK, "", null)
                        : ServerStandIn.envelope(PHONE_NOT_VERIFIED, "Số điện thoại chưa được xác thực", null);
            }
        });
        s.route(g, "package/detail", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                JsonObject p = isVip(acc) ? MusicApi.find(s.data.get("packages"), acc.get("package_id").getAsString()) : null;
                return p == null ? ServerStandIn.envelope(FAIL, "Bạn chưa đăng ký gói cước", null)
                        : ServerStandIn.envelope(OK, "", p);
            }
        });
        // notifications: the account's list, its unread count, marking one read
        s.route(g, "notification/list", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                JsonArray out = new JsonArray();
                for (JsonObject n : lib.notifications) {
                    out.add(n.deepCopy());
                }
                return ServerStandIn.envelope(OK, "", MusicApi.paged(out, r));
            }
        });
        s.route(g, "notification/totalUnRead", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject acc = s.accounts.musicSession;
                int total = 0;
                synchronized (LibraryApi.class) {
                    for (JsonObject n : acc == null ? new ArrayList<JsonObject>() : library(acc).notifications) {
                        total += n.get("is_read").getAsBoolean() ? 0 : 1;
                    }
                }
                JsonObject o = ServerStandIn.envelope(OK, "", null);
                o.addProperty("total", total);
                return o;
            }
        });
        s.route(g, "notification/read", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                for (JsonObject n : lib.notifications) {
                    if (n.get("id").getAsString().equals(r.get("notify_id"))) {
                        n.addProperty("is_read", true);
                        return ServerStandIn.envelope(OK, "", null);
                    }
                }
                return ServerStandIn.envelope(FAIL, "Không tìm thấy thông báo", null);
            }
        });
        // downloads: the file of one profile, where the account has the right (VIP songs and profiles need a
        // package, songs of a priced album need the album bought)
        s.route(g, "song/download", new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                JsonObject song = MusicApi.find(s.data.get("songs"), r.get("id"));
                JsonObject profile = null;
                for (JsonElement p : song == null ? new JsonArray() : song.getAsJsonArray("profiles")) {
                    if (p.getAsJsonObject().get("id").getAsString().equals(r.get("profile_id"))) {
                        profile = p.getAsJsonObject();
                    }
                }
                if (profile == null || !profile.get("is_download").getAsBoolean()) {
                    return ServerStandIn.envelope(FAIL, "Không tải được bài hát này", null);
                }
                if ((song.get("vip").getAsBoolean() || profile.get("is_vip").getAsBoolean()) && !isVip(acc)) {
                    return ServerStandIn.envelope(PlayerApi.NEED_REGISTER, "Bạn cần đăng ký gói cước để tải bài hát", null);
                }
                JsonObject album = MusicApi.find(s.data.get("albums"), song.get("album_id").getAsString());
                if (album != null && album.get("price").getAsInt() > 0 && !(acc.has("albums")
                        && acc.getAsJsonArray("albums").contains(new com.google.gson.JsonPrimitive(album.get("id").getAsString())))) {
                    return ServerStandIn.envelope(FAIL, "Bạn cần mua album để tải bài hát", null);
                }
                JsonObject out = ServerStandIn.envelope(OK, "", null);
                out.addProperty("data", PlayerApi.streamUrl(song.get("id").getAsString(), profile.get("id").getAsString()));
                return out;
            }
        });
    }

    /** A route on one of the session account's own playlists, named by the parameter idParam. */
    abstract static class OwnPlaylistRoute extends AccountRoute {
        final String idParam;

        OwnPlaylistRoute(ServerStandIn s, String idParam) {
            super(s);
            this.idParam = idParam;
        }

        Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
            JsonObject p = playlists.get(r.get(idParam));
            if (p == null || !p.get("owner").getAsString().equals(acc.get("id").getAsString())) {
                return ServerStandIn.envelope(FAIL, "Không tìm thấy playlist", null);
            }
            return handle(r, p);
        }

        abstract Object handle(ServerStandIn.Req r, JsonObject p);
    }

    static ServerStandIn.Route favourite(final ServerStandIn s, final String kind, final boolean on) {
        return new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                String id = r.get("id");
                // playlist/favourite is also the album's like: the id says which
                String k = "playlist".equals(kind) && !playlists.containsKey(id) ? "album" : kind;
                if (id == null || item(s, k, id) == null) {
                    return ServerStandIn.envelope(FAIL, "Không tìm thấy", null);
                }
                List<String> l = lib.list(lib.favourites, k);
                if (on == l.contains(id)) {
                    return ServerStandIn.envelope(on ? ALREADY_FAVOURITE : NOT_FAVOURITE,
                            on ? "Đã có trong danh sách yêu thích" : "Không có trong danh sách yêu thích", null);
                }
                if (on) {
                    l.add(0, id);
                } else {
                    l.remove(id);
                }
                return ServerStandIn.envelope(OK, on ? "Đã thêm vào yêu thích" : "Đã bỏ yêu thích", null);
            }
        };
    }

    static ServerStandIn.Route favouriteList(final ServerStandIn s, final String kind) {
        return new AccountRoute(s) {
            Object handle(ServerStandIn.Req r, JsonObject acc, Library lib) {
                return ServerStandIn.envelope(OK, "", MusicApi.paged(items(s, kind, lib.list(lib.favourites, kind), lib), r));
            }
        };
    }

    /** The item of a kind by id: from the data set, or an online playlist. */
    static JsonObject item(ServerStandIn s, String kind, String id) {
        if ("playlist".equals(kind)) {
            return playlists.get(id);
        }
        return MusicApi.find(s.data.get(kind + "s"), id);
    }

    /** The items with these ids, in order, each marked with the account's favourite flag. */
    static JsonArray items(ServerStandIn s, String kind, List<String> ids, Library lib) {
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject o = item(s, kind, id);
            if (o != null) {
                o = "playlist".equals(kind) ? playlistJson(s, o, lib) : o.deepCopy();
                mark(o, kind, lib);
                out.add(o);
            }
        }
        return out;
    }

    static void mark(JsonObject o, String kind, Library lib) {
        if (lib == null) {
            return;
        }
        String k = "album".equals(kind) && playlists.containsKey(o.get("id").getAsString()) ? "playlist" : kind;
        boolean fav = lib.list(lib.favourites, k).contains(o.get("id").getAsString());
        o.addProperty("artist".equals(kind) ? "is_favourite" : "favourite", fav);
    }

    static List<JsonObject> own(JsonObject acc) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject p : playlists.values()) {
            if (p.get("owner").getAsString().equals(acc.get("id").getAsString())) {
                out.add(p);
            }
        }
        return out;
    }

    /** A playlist as the app reads it (an album of type "playlist"). */
    static JsonObject playlistJson(ServerStandIn s, JsonObject p, Library lib) {
        JsonObject o = new JsonObject();
        o.addProperty("_type", "playlist");
        o.addProperty("id", p.get("id").getAsInt());
        o.addProperty("title", p.get("title").getAsString());
        o.addProperty("image_url", p.get("image_url").getAsString());
        o.addProperty("song_count", p.getAsJsonArray("songs").size());
        o.addProperty("artist_title", owner(s, p));
        o.addProperty("can_listen", 1);
        o.addProperty("can_download", 1);
        mark(o, "playlist", lib);
        o.addProperty("is_playlist_favourite", o.get("favourite").getAsBoolean());
        return o;
    }

    static String owner(ServerStandIn s, JsonObject p) {
        for (JsonObject a : s.accounts.all) {
            if (a.get("id").getAsString().equals(p.get("owner").getAsString())) {
                return a.get("full_name").getAsString();
            }
        }
        return "";
    }

    static boolean addSong(ServerStandIn s, JsonObject p, String songId) {
        if (MusicApi.find(s.data.get("songs"), songId) == null) {
            return false;
        }
        p.getAsJsonArray("songs").add(songId);
        return true;
    }

    /** Adds the album's songs not yet in the playlist; returns how many. */
    static int addAlbum(ServerStandIn s, JsonObject p, String albumId) {
        int n = 0;
        for (JsonElement e : MusicApi.filter(s.data.get("songs"), "album_id", albumId == null ? "-" : albumId)) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (!p.getAsJsonArray("songs").contains(new com.google.gson.JsonPrimitive(id))) {
                p.getAsJsonArray("songs").add(id);
                n++;
            }
        }
        return n;
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : a) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** A phone number as 0xxxxxxxxx (from 0... or 84...), or null when it is none. */
    static String phone(String p) {
        p = p == null ? "" : p.replaceAll("[\\s.+-]", "");
        return p.matches("(0|84)\\d{9,10}") ? (p.startsWith("84") ? "0" + p.substring(2) : p) : null;
    }

    static boolean isVip(JsonObject acc) {
        return acc.has("package_id") && !acc.get("package_id").getAsString().isEmpty()
                && !"0".equals(acc.get("package_id").getAsString());
    }

    static final String[] SONG_PROFILES = {"128kbps", "320kbps", "Lossless"};
    static final String[] VIDEO_PROFILES = {"360p", "480p", "720p"};

    /** A quality group: profile ids group*10+1.., the chosen one (or the first) is the default; all but the first are VIP. */
    static JsonObject profileGroup(int group, Library lib, String[] names) {
        String chosen = lib == null ? null : lib.profiles.get(String.valueOf(group));
        JsonObject o = new JsonObject();
        o.addProperty("id", group);
        JsonArray list = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            int id = group * 10 + i + 1;
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("name", names[i]);
            p.addProperty("is_vip", i > 0);
            p.addProperty("default", chosen == null ? i == 0 : chosen.equals(String.valueOf(id)));
            p.addProperty("setting_type", group);
            p.addProperty("type", group);
            list.add(p);
        }
        o.add("profile", list);
        return o;
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(ServerStandIn.Req r) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = r.headers.get("content-type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(b + 9).trim())) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
