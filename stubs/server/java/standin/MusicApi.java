// Server stand-in: the music API's endpoints (start-up, home feed, lists, charts, details, web pages), computed from the data set.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import vn.com.mimenix.projectbase.network.ApiConstants;

class MusicApi {
    static final int OK = ApiConstants.SUCCESS_CODE;
    static final int FAIL = 1;
    /** detectmsisdn answers "not detected" (and the app goes on to the account SDK's silent log-in). */
    static final int NOT_DETECTED = 1;

    static void register(final ServerStandIn s) {
        final String g = "music";
        s.route(g, "auth/checkVersion", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                // 0: downloads are shown; 1 hides them in a build newer than every released version (one in review)
                String v = r.get("version");
                return ServerStandIn.envelope(v == null ? FAIL : OK, "", v != null && compareVersions(v, latest(s)) > 0 ? 1 : 0);
            }
        });
        s.route(g, "app/checkVersionInfo", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                // an update when a released version is newer than the one sent; required when one of those is
                List<JsonObject> newer = newer(s, r.get("app_version") == null ? "0" : r.get("app_version"));
                boolean required = false;
                for (JsonObject v : newer) {
                    required |= v.get("required").getAsBoolean();
                }
                JsonObject o = ServerStandIn.envelope(OK, "", null);
                o.addProperty("is_update", newer.size() > 0);
                o.addProperty("is_required", required);
                if (newer.size() > 0) {
                    o.addProperty("update_message", "Đã có phiên bản " + latest(s) + (required
                            ? ". Vui lòng cập nhật để tiếp tục sử dụng." : ". Bạn có muốn cập nhật không?"));
                }
                return o;
            }
        });
        s.route(g, "auth/randomkey", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject d = new JsonObject();
                d.addProperty("randomkey", UUID.randomUUID().toString().replace("-", ""));
                return ServerStandIn.envelope(OK, "", d);
            }
        });
        s.route(g, "auth/validate", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                // the app validation always refuses here
                return ServerStandIn.envelope(FAIL, "Ứng dụng không hợp lệ", null);
            }
        });
        s.route(g, "vega/detectmsisdn", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject acc = s.accounts.byPhone(s.accounts.detectedMsisdn);
                if (acc == null) {
                    return ServerStandIn.envelope(NOT_DETECTED, "Không nhận diện được thuê bao", new JsonArray());
                }
                // the carrier's account opens the music session, as vega/authenticate does
                s.accounts.musicSession = acc;
                JsonArray list = new JsonArray();
                list.add(profile(s, acc));
                return ServerStandIn.envelope(OK, "", list);
            }
        });
        s.route(g, "vega/authenticate", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject acc = s.accounts.byToken(r.get("token"));
                if (acc == null) {
                    acc = s.accounts.byPhone(s.accounts.detectedMsisdn);
                }
                if (acc == null) {
                    return ServerStandIn.envelope(FAIL, "Phiên đăng nhập không hợp lệ", null);
                }
                s.accounts.musicSession = acc;
                return ServerStandIn.envelope(OK, "", profile(s, acc));
            }
        });
        s.route(g, "home/groupInfoFake", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonArray groups = new JsonArray();
                JsonArray slides = new JsonArray();
                for (JsonElement a : s.data.get("albums")) {
                    JsonObject slide = new JsonObject();
                    slide.addProperty("title", a.getAsJsonObject().get("title").getAsString());
                    slide.addProperty("thumb", "");
                    slide.add("object", a);
                    slides.add(slide);
                }
                groups.add(group(0, "", slides));
                groups.add(group(1, "Hôm nay nghe gì", page(s.data.get("songs"), 0, 5)));
                groups.add(group(2, "Album nổi bật", s.data.get("albums")));
                groups.add(group(3, "Bài hát mới", page(newest(s.data.get("songs")), 0, 5)));
                groups.add(group(4, "Chủ đề", topics(s)));
                groups.add(group(5, "Bảng xếp hạng", page(chart(s.data.get("songs"), null, 0), 0, 5)));
                groups.add(group(6, "Video", s.data.get("videos")));
                return ServerStandIn.envelope(OK, "", groups);
            }
        });
        s.route(g, "song/recommend", list(s, "songs", null));
        s.route(g, "song/new", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                return ServerStandIn.envelope(OK, "", paged(newest(s.data.get("songs")), r));
            }
        });
        s.route(g, "chart", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                String type = r.get("type") == null ? "song" : r.get("type");
                JsonArray all = chart(s.data.get(type + "s"), nationId(s, r.get("genre")), 52 - r.getInt("w", 52));
                return ServerStandIn.envelope(OK, "", paged(all, r));
            }
        });
        s.route(g, "chart/nation", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                // the charts name their nations by code (VN, QTE, KOR), as chart links and pushes do
                JsonArray out = new JsonArray();
                for (JsonElement e : s.data.get("nations")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("id", o.get("code").getAsString());
                    out.add(o);
                }
                return ServerStandIn.envelope(OK, "", paged(out, r));
            }
        });
        s.route(g, "chart/calendar", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonArray weeks = new JsonArray();
                for (int w = 52; w >= 50; w--) {
                    JsonObject o = new JsonObject();
                    o.addProperty("label", "Tuần " + w);
                    o.addProperty("w", w);
                    o.addProperty("y", 2018);
                    weeks.add(o);
                }
                return ServerStandIn.envelope(OK, "", weeks);
            }
        });
        s.route(g, "categories/list", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                if (!"favourite".equals(r.get("type"))) {
                    // the nations as categories of the asked type (song, album, video)
                    JsonArray out = new JsonArray();
                    for (JsonElement e : s.data.get("nations")) {
                        JsonObject o = e.getAsJsonObject().deepCopy();
                        o.addProperty("type", r.get("type"));
                        out.add(o);
                    }
                    return ServerStandIn.envelope(OK, "", paged(out, r));
                }
                // the genres, each marked with the logged-in account's choice
                JsonArray out = new JsonArray();
                for (JsonElement e : s.data.get("genres")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("is_fauvorite", favourite(s, "genre", o.get("id").getAsString()));
                    out.add(o);
                }
                return ServerStandIn.envelope(OK, "", paged(out, r));
            }
        });
        s.route(g, "album/songList", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                // "" as active_message: the album's songs are out (a text there would say when they come)
                JsonArray out = new JsonArray();
                for (JsonElement e : paged(filter(s.data.get("songs"), "album_id", r.get("id")), r)) {
                    out.add(song(e.getAsJsonObject()));
                }
                return ServerStandIn.envelope(OK, "", out);
            }
        });
        s.route(g, "album/listbycategory", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                // new: the data set's order; hot: the paid albums first
                JsonArray all = filter(s.data.get("albums"), "nation_id", r.get("id"));
                if ("hot".equals(r.get("type"))) {
                    JsonArray hot = new JsonArray();
                    for (int pass = 0; pass < 2; pass++) {
                        for (JsonElement e : all) {
                            if ((e.getAsJsonObject().get("price").getAsInt() > 0) == (pass == 0)) {
                                hot.add(e);
                            }
                        }
                    }
                    all = hot;
                }
                return ServerStandIn.envelope(OK, "", paged(all, r));
            }
        });
        s.route(g, "song/listbycategory", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                // new: newest release first; hot: most listened first
                JsonArray all = filter(s.data.get("songs"), "nation_id", r.get("id"));
                return ServerStandIn.envelope(OK, "", paged("hot".equals(r.get("type")) ? mostViewed(all) : newest(all), r));
            }
        });
        s.route(g, "video/listbycategory", list(s, "videos", "nation_id"));
        s.route(g, "hotlist/list", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                return ServerStandIn.envelope(OK, "", paged(topics(s), r));
            }
        });
        s.route(g, "artist/listByGenre", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                // the artists of the genres the account marked favourite; all of them while it marked none
                JsonArray out = new JsonArray();
                for (JsonElement e : s.data.get("artists")) {
                    if (favourite(s, "genre", e.getAsJsonObject().get("genre_id").getAsString())) {
                        out.add(e);
                    }
                }
                return ServerStandIn.envelope(OK, "", paged(out.size() == 0 ? s.data.get("artists") : out, r));
            }
        });
        s.route(g, "setting/artistSuggest", list(s, "artists", null));
        s.route(g, "setting/hotsuggest", list(s, "keywords", null));
        s.route(g, "artist/detail", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                String type = r.get("type") == null ? "song" : r.get("type");
                return ServerStandIn.envelope(OK, "", paged(filter(s.data.get(type + "s"), "artist_id", r.get("id")), r));
            }
        });
        s.route(g, "album/relate", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject album = find(s.data.get("albums"), r.get("id"));
                String key = "genre".equals(r.get("type")) ? "genre_id" : "artist_id";
                JsonArray out = new JsonArray();
                for (JsonElement e : s.data.get("albums")) {
                    if (album != null && e != album && e.getAsJsonObject().get(key).equals(album.get(key))) {
                        out.add(e);
                    }
                }
                return ServerStandIn.envelope(OK, "", paged(out, r));
            }
        });
        s.route(g, "hotlist/relate", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject topic = find(s.data.get("topics"), r.get("id"));
                String type = "video".equals(r.get("type")) ? "video" : "album";
                JsonArray out = new JsonArray();
                if (topic != null) {
                    for (JsonElement id : topic.getAsJsonArray(type + "s")) {
                        out.add(find(s.data.get(type + "s"), id.getAsString()));
                    }
                }
                return ServerStandIn.envelope(OK, "", paged(out, r));
            }
        });
        s.route(g, "song/view", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject o = find(s.data.get("songs"), r.get("id"));
                return o == null ? ServerStandIn.envelope(FAIL, "Không tìm thấy", null) : ServerStandIn.envelope(OK, "", song(o));
            }
        });
        s.route(g, "album/view", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject o = find(s.data.get("albums"), r.get("id"));
                if (o == null) {
                    return ServerStandIn.envelope(FAIL, "Không tìm thấy", null);
                }
                // the session account's rights on the album, as song/checkInAlbum gives them for its songs;
                // "" as active_message: the album is out
                o = o.deepCopy();
                o.addProperty("active_message", "");
                JsonObject acc = s.accounts.musicSession;
                if (acc != null) {
                    LibraryApi.listened(acc, "album", o.get("id").getAsInt());
                }
                if (o.get("price").getAsInt() > 0) {
                    boolean bought = PlayerApi.bought(acc, o.get("id").getAsString());
                    boolean vip = PlayerApi.hasPackage(acc);
                    // 4: bought (the page offers no purchase)
                    o.addProperty("type_album", bought ? 4 : vip ? 3 : 2);
                    o.addProperty("can_listen", bought || vip ? 2 : o.get("can_listen").getAsInt());
                    o.addProperty("can_download", bought ? 1 : 0);
                }
                return ServerStandIn.envelope(OK, "", o);
            }
        });
        s.route(g, "artist/view", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                JsonObject o = find(s.data.get("artists"), r.get("id"));
                if (o == null) {
                    return ServerStandIn.envelope(FAIL, "Không tìm thấy", null);
                }
                o = o.deepCopy();
                boolean follows = favourite(s, "artist", r.get("id"));
                o.addProperty("is_favourite", follows);
                o.addProperty("follow", follows);
                // the followers, as artist/favoritetotal (LibraryApi) counts them
                o.addProperty("number_follow", ((JsonObject) s.routeOf(g, "artist/favoritetotal").handle(r)).get("total").getAsInt());
                return ServerStandIn.envelope(OK, "", o);
            }
        });
        s.route(g, "video/view", detail(s, "videos"));
        // the web pages the settings open: about (with the data set's size) and the terms of use
        s.route(g, "app/intro", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                return new ServerStandIn.Raw(200, "<html><body><h1>Giới thiệu</h1><p>" + s.data.get("songs").size()
                        + " bài hát, " + s.data.get("albums").size() + " album, " + s.data.get("videos").size() + " video</p></body></html>");
            }
        });
        s.route(g, "app/policy", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                return new ServerStandIn.Raw(200, "<html><body><h1>Điều khoản sử dụng</h1></body></html>");
            }
        });
    }

    /** The account as the music API sends it, with its VIP package's name, code and type from the data set. */
    static JsonObject profile(ServerStandIn s, JsonObject acc) {
        JsonObject o = s.accounts.musicProfile(acc);
        JsonObject p = PlayerApi.hasPackage(acc) ? find(s.data.get("packages"), acc.get("package_id").getAsString()) : null;
        if (p == null) {
            // "0": no package, as the app's play logs parse it
            o.addProperty("package_id", "0");
        } else {
            o.addProperty("package_name", p.get("package_name").getAsString());
            o.addProperty("package_title", p.get("package_name").getAsString());
            o.addProperty("package_code", p.get("code").getAsString());
            o.addProperty("package_type", p.get("package_type").getAsInt());
        }
        return o;
    }

    /** The data set's nation id of a chart's nation code (a nation id is taken as it is). */
    static String nationId(ServerStandIn s, String code) {
        for (JsonElement e : s.data.get("nations")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                return e.getAsJsonObject().get("id").getAsString();
            }
        }
        return code;
    }

    /** Whether the logged-in account has this item (a genre, an artist) among its favourites, as LibraryApi stores them. */
    static boolean favourite(ServerStandIn s, String kind, String id) {
        JsonObject acc = s.accounts.musicSession;
        synchronized (LibraryApi.class) {
            return acc != null && LibraryApi.library(acc).list(LibraryApi.library(acc).favourites, kind).contains(id);
        }
    }

    /** The topics, each with its albums as "relate" (what a topic's page opens with). */
    static JsonArray topics(ServerStandIn s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.data.get("topics")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonArray relate = new JsonArray();
            for (JsonElement id : o.getAsJsonArray("albums")) {
                relate.add(find(s.data.get("albums"), id.getAsString()));
            }
            o.add("relate", relate);
            out.add(o);
        }
        return out;
    }

    /** Songs, newest release first. */
    static JsonArray newest(JsonArray songs) {
        return sorted(songs, new Comparator<JsonElement>() {
            public int compare(JsonElement a, JsonElement b) {
                return b.getAsJsonObject().get("released_time").getAsString()
                        .compareTo(a.getAsJsonObject().get("released_time").getAsString());
            }
        });
    }

    /** Songs, most listened first. */
    static JsonArray mostViewed(JsonArray songs) {
        return sorted(songs, new Comparator<JsonElement>() {
            public int compare(JsonElement a, JsonElement b) {
                return b.getAsJsonObject().get("view_count").getAsInt() - a.getAsJsonObject().get("view_count").getAsInt();
            }
        });
    }

    static JsonArray sorted(JsonArray items, Comparator<JsonElement> order) {
        List<JsonElement> l = new ArrayList<JsonElement>();
        for (JsonElement e : items) {
            l.add(e);
        }
        Collections.sort(l, order);
        JsonArray out = new JsonArray();
        for (JsonElement e : l) {
            out.add(e);
        }
        return out;
    }

    /** A song as the lists answer it: "" as active_message unless the data set gives one (a text says why it is off). */
    static JsonObject song(JsonObject o) {
        o = o.deepCopy();
        if (!o.has("active_message")) {
            o.addProperty("active_message", "");
        }
        return o;
    }

    /** The released versions (versions.json) newer than this one. */
    static List<JsonObject> newer(ServerStandIn s, String version) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : s.data.get("versions")) {
            if (compareVersions(e.getAsJsonObject().get("version").getAsString(), version) > 0) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The newest released version. */
    static String latest(ServerStandIn s) {
        String max = "0";
        for (JsonElement e : s.data.get("versions")) {
            String v = e.getAsJsonObject().get("version").getAsString();
            max = compareVersions(v, max) > 0 ? v : max;
        }
        return max;
    }

    /** Compares dotted versions number by number ("7.10" is after "7.9"); a part that is no number counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A chart: the nation's items (all when nation is null); each earlier week moves the first one to the end.
     * Each item's rank is its place in this chart.
     */
    static JsonArray chart(JsonArray all, String nation, int weeksBack) {
        JsonArray list = filter(all, "nation_id", nation);
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject o = list.get((i + weeksBack) % list.size()).getAsJsonObject().deepCopy();
            o.addProperty("rank", i + 1);
            out.add(o);
        }
        return out;
    }

    static JsonObject group(int type, String title, JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("title", title);
        o.add("list", list);
        return o;
    }

    /** A list of one kind, filtered by `key` = the "id" parameter when key is given, paged by offset/limit. */
    static ServerStandIn.Route list(final ServerStandIn s, final String kind, final String key) {
        return new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonArray all = key == null ? s.data.get(kind) : filter(s.data.get(kind), key, r.get("id"));
                return ServerStandIn.envelope(OK, "", paged(all, r));
            }
        };
    }

    static ServerStandIn.Route detail(final ServerStandIn s, final String kind) {
        return new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject o = find(s.data.get(kind), r.get("id"));
                return o == null ? ServerStandIn.envelope(FAIL, "Không tìm thấy", null) : ServerStandIn.envelope(OK, "", o);
            }
        };
    }

    static JsonObject find(JsonArray all, String id) {
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray filter(JsonArray all, String key, String value) {
        if (value == null || value.isEmpty()) {
            return all;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    static JsonArray paged(JsonArray all, ServerStandIn.Req r) {
        return page(all, r.getInt("offset", 0), r.getInt("limit", all.size()));
    }

    static JsonArray page(JsonArray all, int offset, int limit) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(offset, 0); i < all.size() && out.size() < limit; i++) {
            out.add(all.get(i));
        }
        return out;
    }
}
