// stand-in for the embedded SDK's missing core: the SDK's shared run-time values.
package com.lordatra.smi.settings;

public final class SdkContext {
    private static SdkContext instance;

    private long syncDuration;

    private SdkContext() {
    }

    public static synchronized SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    /** How long the last sync request took, in milliseconds. */
    public void setSyncDuration(long millis) {
        syncDuration = millis;
    }
}
