// Server stand-in: the accounts that registering creates, their tokens, and the music API's session.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {
    public final List<JsonObject> all = new ArrayList<JsonObject>();
    public final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
    /** the number the carrier's network reports for this machine; null: not on the carrier's network */
    public volatile String detectedMsisdn;
    volatile JsonObject musicSession;

    public synchronized JsonObject create(String loginName, String password, String phone) {
        JsonObject a = new JsonObject();
        a.addProperty("id", 1000 + all.size());
        a.addProperty("login_name", loginName);
        a.addProperty("password", password);
        a.addProperty("phone_number", phone);
        a.addProperty("full_name", loginName);
        all.add(a);
        return a;
    }

    public synchronized String issueToken(JsonObject account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    synchronized JsonObject byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized JsonObject byPhone(String phone) {
        for (JsonObject a : all) {
            if (phone != null && a.has("phone_number") && phone.equals(a.get("phone_number").getAsString())) {
                return a;
            }
        }
        return null;
    }

    /** The account as the music API sends it (no password). */
    JsonObject musicProfile(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("password");
        return o;
    }
}
