// Server stand-in: the player's endpoints (listening rights, stream URLs, play logs).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

class PlayerApi {
    /** song/listen: the profile needs a package the account does not have. */
    static final int NEED_REGISTER = 1051;

    static void register(final ServerStandIn s) {
        final String g = "music";
        final JsonArray songLogs = new JsonArray();
        s.data.put("song_logs", songLogs);
        // The mini bar's play log collector: data = Base64 of the log's JSON; stored for later reads.
        s.route("collect", "music_collect", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                if (r.get("data") == null) {
                    return new ServerStandIn.Raw(400, "");
                }
                // the app puts the Base64 text in the query as is: its '+' arrive as spaces
                byte[] json = Base64.getDecoder().decode(r.get("data").replace(' ', '+'));
                synchronized (songLogs) {
                    songLogs.add(new JsonParser().parse(new String(json, StandardCharsets.UTF_8)));
                }
                return new ServerStandIn.Raw(204, "");
            }
        });
        // Rights of the logged-in account (the music session) on a song: VIP songs need a package,
        // songs of a priced album are sold with the album (a package may listen to them, not download them).
        s.route(g, "song/checkInAlbum", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject song = MusicApi.find(s.data.get("songs"), r.get("id"));
                if (song == null) {
                    return ServerStandIn.envelope(MusicApi.FAIL, "Không tìm thấy", null);
                }
                JsonObject album = MusicApi.find(s.data.get("albums"), song.get("album_id").getAsString());
                boolean vip = hasPackage(s.accounts.musicSession);
                JsonObject d = new JsonObject();
                d.addProperty("type", 0);
                d.addProperty("can_listen", 1);
                d.addProperty("can_download", 1);
                if (album != null) {
                    d.addProperty("album_id", album.get("id").getAsInt());
                    d.addProperty("album_name", album.get("title").getAsString());
                    d.addProperty("album_price", album.get("price").getAsInt());
                    if (album.get("price").getAsInt() > 0 && !bought(s.accounts.musicSession, album.get("id").getAsString())) {
                        d.addProperty("type", 2);
                        d.addProperty("can_listen", album.get("can_listen").getAsInt());
                        d.addProperty("can_download", 0);
                        if (vip) {
                            // a package listens to a retail album's songs; downloading them needs the album
                            d.addProperty("type", 3);
                            d.addProperty("can_listen", 2);
                        }
                    }
                }
                if (song.get("vip").getAsBoolean() && !vip) {
                    // a VIP song marked "vip_low" may still be heard in low quality without a package
                    d.addProperty("type", 1);
                    d.addProperty("can_listen", lowOpen(song) ? 1 : 0);
                    d.addProperty("can_download", 0);
                }
                return ServerStandIn.envelope(MusicApi.OK, "", d);
            }
        });
        // The stream of one profile of a song; VIP profiles and VIP songs only for accounts with a package
        // (the low profiles of a "vip_low" song for every account).
        s.route(g, "song/listen", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject song = MusicApi.find(s.data.get("songs"), r.get("id"));
                if (song == null) {
                    return ServerStandIn.envelope(MusicApi.FAIL, "Không tìm thấy", null);
                }
                JsonObject profile = null;
                for (JsonElement p : song.getAsJsonArray("profiles")) {
                    if (p.getAsJsonObject().get("id").getAsString().equals(r.get("profile_id"))) {
                        profile = p.getAsJsonObject();
                    }
                }
                if (profile == null) {
                    return ServerStandIn.envelope(MusicApi.FAIL, "Không có chất lượng này", null);
                }
                boolean vipOnly = song.get("vip").getAsBoolean() && !(lowOpen(song) && profile.get("is_low").getAsBoolean())
                        || profile.get("is_vip").getAsBoolean();
                if (vipOnly && !hasPackage(s.accounts.musicSession)) {
                    return ServerStandIn.envelope(NEED_REGISTER, "Bạn cần đăng ký gói cước", null);
                }
                // the player asks for the stream as each song starts: the song goes into the account's history
                if (s.accounts.musicSession != null) {
                    LibraryApi.listened(s.accounts.musicSession, "song", song.get("id").getAsInt());
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", profile.get("id").getAsString());
                d.addProperty("streaming_url", streamUrl(song.get("id").getAsString(), profile.get("id").getAsString()));
                return ServerStandIn.envelope(MusicApi.OK, "", d);
            }
        });
    }

    /** Where the stand-in says a song's profile streams from. */
    static String streamUrl(String songId, String profileId) {
        return "http://127.0.0.1:" + ServerStandIn.PORT + "/media/song/" + songId + "_" + profileId + ".mp3";
    }

    /** Whether the account bought this album (BillingApi keeps bought album ids on the account). */
    static boolean bought(JsonObject account, String albumId) {
        return account != null && account.has("albums")
                && account.getAsJsonArray("albums").contains(new com.google.gson.JsonPrimitive(albumId));
    }

    /** Whether a VIP song may be heard in low quality without a package. */
    static boolean lowOpen(JsonObject song) {
        return song.has("vip_low") && song.get("vip_low").getAsBoolean();
    }

    static boolean hasPackage(JsonObject account) {
        return account != null && account.has("package_id") && !account.get("package_id").getAsString().isEmpty();
    }
}
