/*
 * Callback from PlaylistAdapter to its host, fired when an add request gets a response, so the
 * host can close.
 */
package vn.com.mimenix.nhac.vn.popupnew.playlist;

public interface PlaylistActionListener {
    void onAddCompleted();
}
