package vn.com.mimenix.projectbase.network;

/**
 * Told when the user leaves the expired-session prompt without logging in again.
 */
public interface SessionCallback {
    void onCancel();
}
