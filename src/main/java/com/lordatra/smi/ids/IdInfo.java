package com.lordatra.smi.ids;

/**
 * Immutable result holder. advertisingId is whatever string the reply held, which may be null.
 */
public final class IdInfo {
    private final String advertisingId;
    private final boolean limitAdTracking;

    IdInfo(String advertisingId, boolean limitAdTracking) {
        super();
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    public final String getAdvertisingId() {
        return this.advertisingId;
    }

    public final boolean getLimitAdTracking() {
        return this.limitAdTracking;
    }
}
