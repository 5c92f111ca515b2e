package vn.com.mimenix.projectbase.network;

/**
 * Network state passed to ActivitiBase.onNetworkStatus.
 */
public enum NetworkStatus {
    CONNECTED, DISCONNECTED
}
