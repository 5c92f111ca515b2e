package vn.com.mimenix.nhac.vn.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;

/**
 * Pauses the song player when the headset is unplugged. The state the system replays at
 * registration (a sticky broadcast) is ignored.
 */
public class HeadSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        // state: 0 unplugged, 1 plugged
        if (intent.getIntExtra("state", -1) == 0 && SongPlayerManager.isPlaying()) {
            SongPlayerManager.togglePlayPause();
        }
    }
}
