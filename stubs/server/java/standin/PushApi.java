// Server stand-in: push registration, notifications and collectors (the play log, the embedded SDK's sync).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushApi {
    /** device_id -> push token, as registered by notification/register. */
    public static final Map<String, String> pushTokens = new ConcurrentHashMap<String, String>();
    /** the play logs uploaded to logs/upload, decoded, oldest first. */
    public static final List<JsonObject> uploadedLogs = Collections.synchronizedList(new ArrayList<JsonObject>());

    /** the device info the embedded SDK's sync posted to lordatra/, oldest first. */
    public static final List<JsonObject> sdkSyncs = Collections.synchronizedList(new ArrayList<JsonObject>());

    static void register(final ServerStandIn s) {
        // the embedded SDK's sync (an ad service's server, not rebuilt): keeps the posted device info and
        // answers with no session and no config
        s.route("lordatra", "", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                sdkSyncs.add(new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject());
                return new JsonObject();
            }
        });
        s.route("music", "notification/register", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                String device = r.get("device_id"), token = r.get("push_id");
                if (device == null || token == null || token.isEmpty()) {
                    return ServerStandIn.envelope(MusicApi.FAIL, "Thiếu thiết bị hoặc mã push", null);
                }
                pushTokens.put(device, token);
                // a registration turns the logged-in account's push on (notification/change may turn it off)
                JsonObject acc = s.accounts.musicSession;
                if (acc != null) {
                    synchronized (LibraryApi.class) {
                        LibraryApi.library(acc).pushOn = true;
                    }
                }
                return ServerStandIn.envelope(MusicApi.OK, "", null);
            }
        });
        // the pending play log collector: a Base64 JSON play log; 204 once stored
        s.route("logs", "upload", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                String data = r.get("data");
                if (data == null || data.isEmpty()) {
                    return new ServerStandIn.Raw(400, "");
                }
                // the app puts the Base64 text in the query unescaped: a '+' arrives decoded as a space
                String json = new String(Base64.getDecoder().decode(data.replace(' ', '+')), StandardCharsets.UTF_8);
                uploadedLogs.add(new JsonParser().parse(json).getAsJsonObject());
                return new ServerStandIn.Raw(204, "");
            }
        });
    }
}
