// Server stand-in: search by keyword over the data set.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

class SearchApi {
    static void register(final ServerStandIn s) {
        final String g = "music";
        s.route(g, "search", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                String keyword = r.get("keyword") == null ? "" : r.get("keyword").trim().toLowerCase(Locale.ROOT);
                String type = r.get("type") == null ? "song" : r.get("type");
                JsonArray out = new JsonArray();
                if (!keyword.isEmpty() && s.data.containsKey(type + "s")) {
                    for (JsonElement e : s.data.get(type + "s")) {
                        JsonObject o = e.getAsJsonObject();
                        String text = o.get("title").getAsString() + " "
                                + (o.has("artist_title") ? o.get("artist_title").getAsString() : "");
                        if (text.toLowerCase(Locale.ROOT).contains(keyword)) {
                            out.add(o);
                        }
                    }
                }
                return ServerStandIn.envelope(MusicApi.OK, "", MusicApi.paged(out, r));
            }
        });
    }
}
