// stand-in for the embedded SDK's missing core: the configuration the SDK's server sends with a sync (the "config" JSON object).
package com.lordatra.smi.device;

import org.json.JSONObject;

final class ServerConfig {
    private final JSONObject values;

    ServerConfig() {
        this(new JSONObject());
    }

    ServerConfig(JSONObject values) {
        this.values = values;
    }

    /** The value under the key, or null. */
    String getValue(String key) {
        return values.optString(key, null);
    }

    boolean useBackupServer() {
        return values.optBoolean("backup_server", false);
    }
}
