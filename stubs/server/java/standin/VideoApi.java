// Server stand-in: the video endpoints (stream profiles, related videos, comments) and the video log collector.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

class VideoApi {
    /** video/listen: the profile needs a package the account does not have. */
    static final int NEED_REGISTER = 1051;
    /** comment/add without a log-in, or with an empty message. */
    static final int NOT_LOGGED_IN = 401;

    static void register(final ServerStandIn s) {
        final String g = "music";
        // What earlier calls stored, readable by tests through s.data.
        final JsonArray comments = new JsonArray();
        final JsonArray videoLogs = new JsonArray();
        s.data.put("comments", comments);
        s.data.put("video_logs", videoLogs);

        // The stream of one profile of a video; VIP profiles only for accounts with a package.
        s.route(g, "video/listen", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject video = MusicApi.find(s.data.get("videos"), r.get("id"));
                if (video == null) {
                    return ServerStandIn.envelope(MusicApi.FAIL, "Không tìm thấy", null);
                }
                JsonObject profile = null;
                for (JsonElement p : video.getAsJsonArray("profiles")) {
                    if (p.getAsJsonObject().get("id").getAsString().equals(r.get("profile_id"))) {
                        profile = p.getAsJsonObject();
                    }
                }
                if (profile == null) {
                    return ServerStandIn.envelope(MusicApi.FAIL, "Không có chất lượng này", null);
                }
                JsonObject acc = s.accounts.musicSession;
                boolean hasPackage = acc != null && acc.has("package_id") && !acc.get("package_id").getAsString().isEmpty();
                if (profile.get("is_vip").getAsBoolean() && !hasPackage) {
                    return ServerStandIn.envelope(NEED_REGISTER, "Bạn cần đăng ký gói cước", null);
                }
                if (acc != null) {
                    LibraryApi.listened(acc, "video", video.get("id").getAsInt());
                }
                JsonObject d = new JsonObject();
                d.addProperty("url", streamUrl(video.get("id").getAsString(), profile.get("id").getAsString()));
                return ServerStandIn.envelope(MusicApi.OK, "", d);
            }
        });
        // Videos of the same genre as the given one.
        s.route(g, "video/relate", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject video = MusicApi.find(s.data.get("videos"), r.get("id"));
                JsonArray out = new JsonArray();
                for (JsonElement e : s.data.get("videos")) {
                    if (video != null && e != video && e.getAsJsonObject().get("genre_id").equals(video.get("genre_id"))) {
                        out.add(e);
                    }
                }
                return ServerStandIn.envelope(MusicApi.OK, "", MusicApi.paged(out, r));
            }
        });
        s.route(g, "comment/total", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject o = ServerStandIn.envelope(MusicApi.OK, "", null);
                o.addProperty("total", of(comments, r).size());
                return o;
            }
        });
        s.route(g, "comment/list", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                return ServerStandIn.envelope(MusicApi.OK, "", MusicApi.paged(of(comments, r), r));
            }
        });
        // Only the logged-in account (the music session) comments; an empty message is refused.
        s.route(g, "comment/add", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject acc = s.accounts.musicSession;
                if (acc == null) {
                    return ServerStandIn.envelope(NOT_LOGGED_IN, "Bạn cần đăng nhập", null);
                }
                String message = r.get("message");
                if (message == null || message.trim().isEmpty()) {
                    return ServerStandIn.envelope(MusicApi.FAIL, "Nội dung bình luận trống", null);
                }
                JsonObject c = new JsonObject();
                c.addProperty("item_type", r.get("type"));
                c.addProperty("item_id", r.get("id"));
                c.addProperty("username", acc.get("full_name").getAsString());
                c.addProperty("content", message);
                c.addProperty("time", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date()));
                c.addProperty("avatar", acc.has("avatar") ? acc.get("avatar").getAsString() : "");
                synchronized (comments) {
                    comments.add(c);
                }
                return ServerStandIn.envelope(MusicApi.OK, "", null);
            }
        });
        // The play log collector of videos and of the player's cover page: data = Base64 of the log's JSON
        // (counters event.play, event.pause, ...).
        s.route("collect", "collect", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                String data = r.get("data");
                if (data == null) {
                    return new ServerStandIn.Raw(400, "");
                }
                // the app puts the Base64 text in the query as is: its '+' arrive as spaces
                String json = new String(Base64.getDecoder().decode(data.replace(' ', '+')), StandardCharsets.UTF_8);
                synchronized (videoLogs) {
                    videoLogs.add(new JsonParser().parse(json));
                }
                return new ServerStandIn.Raw(204, "");
            }
        });
    }

    /** Where the stand-in says a video's profile streams from. */
    static String streamUrl(String videoId, String profileId) {
        return "http://127.0.0.1:" + ServerStandIn.PORT + "/media/video/" + videoId + "_" + profileId + ".mp4";
    }

    /** The stored comments on the item named by the type and id parameters. */
    static JsonArray of(JsonArray comments, ServerStandIn.Req r) {
        JsonArray out = new JsonArray();
        synchronized (comments) {
            for (JsonElement e : comments) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("item_type").getAsString().equals(r.get("type")) && c.get("item_id").getAsString().equals(r.get("id"))) {
                    out.add(c);
                }
            }
        }
        return out;
    }
}
