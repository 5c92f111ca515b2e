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
    /** account SDK: refresh token -> account; access tokens past their time; the last OTP sent to each phone/e-mail */
    public final Map<String, JsonObject> refreshTokens = new HashMap<String, JsonObject>();
    public final java.util.Set<String> expired = new java.util.HashSet<String>();
    public final Map<String, String> otps = new HashMap<String, String>();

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
        return token == null || expired.contains(token) ? null : tokens.get(token);
    }

    /** Test hook: the access token's time is over (the account API answers -103 until it is refreshed). */
    public synchronized void expire(String token) {
        expired.add(token);
    }

    /** The account whose login name, phone or e-mail this is. */
    public synchronized JsonObject byLogin(String name) {
        for (JsonObject a : all) {
            for (String k : new String[]{"login_name", "phone_number", "email"}) {
                if (name != null && a.has(k) && !a.get(k).isJsonNull() && name.equalsIgnoreCase(a.get(k).getAsString())) {
                    return a;
                }
            }
        }
        return null;
    }

    synchronized JsonObject byPhone(String phone) {
        for (JsonObject a : all) {
            if (phone != null && a.has("phone_number") && !a.get("phone_number").isJsonNull() && phone.equals(a.get("phone_number").getAsString())) {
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
