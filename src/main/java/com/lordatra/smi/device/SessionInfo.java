package com.lordatra.smi.device;

public final class SessionInfo {

    String sessionId;
    String serviceUrl;
    String token;
    String secretKey;
    Long expiryTime;
    String message;

    public SessionInfo(String sessionId, String serviceUrl, String token, String secretKey, String message, long interval) {

        this.sessionId = sessionId;
        this.serviceUrl = serviceUrl;
        this.token = token;
        this.secretKey = secretKey;
        this.expiryTime = interval;
        this.message = message;
    }

    public final String getToken() {
        return token;
    }

    public final String getMessage() {
        return message;
    }

}
