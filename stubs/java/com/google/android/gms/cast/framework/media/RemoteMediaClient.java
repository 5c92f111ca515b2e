// Stand-in for the Cast framework's RemoteMediaClient: the stand-in device accepts what is loaded, keeps
// the MediaInfo and reports the new status to the listeners on the main thread.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private final List<Listener> listeners = new ArrayList<Listener>();
    private MediaInfo mediaInfo;

    public RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
        this.mediaInfo = mediaInfo;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<Listener>(listeners)) {
                    listener.onMetadataUpdated();
                }
                for (Listener listener : new ArrayList<Listener>(listeners)) {
                    listener.onStatusUpdated();
                }
            }
        });
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public interface Listener {

        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
