/*
 * Lists the downloaded videos of the last logged-in account from Realm, followed by videos read
 * from the device, through OfflineListFragment's load. getItems gives the Realm videos first, and
 * loadItems adds the device videos from the background task. A "media_deleted" broadcast,
 * registered with the host activity, removes videos whose Realm row for the account is gone and
 * then redraws the whole list. The receiver is removed in onDetach. Rows use a plain
 * LinearLayoutManager and the base adapter's zero margins.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.database.VideoRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.util.LocalMediaReader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class OfflineVideoFragment extends OfflineListFragment {

    @Override
    protected ArrayList<RecyclerItem> loadItems() {
        // Runs on the background task's thread, and the reader's raw list is copied as
        // RecyclerItem elements.
        LocalMediaReader reader = new LocalMediaReader(getActivity());
        ArrayList videos = reader.loadVideos();
        return new ArrayList<>(videos);
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    protected void initViews() {
        // The "media_deleted" action must match the senders. It is registered with the host
        // activity on each initViews call and unregistered in onDetach.
        IntentFilter filter = new IntentFilter("media_deleted");
        ((MainActivity)getContext()).registerReceiver(mediaReceiver, filter);
        super.initViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            ((MainActivity)getContext()).unregisterReceiver(mediaReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Replaces the base class's CustomLinearLayoutManager with the standard one.
        return new LinearLayoutManager(getActivity());
    }

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    Video item = (Video) adapter.getItems().get(i);
                    if (isVideoMissing(item)) {
                        // removeItem(i--) removes the item at i and steps back, so the item that
                        // shifted into slot i is checked next. A single notifyDataSetChanged after
                        // the loop covers every removal.
                        adapter.removeItem(i--);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected ArrayList<RecyclerItem> getItems() {
        // Returns null when no login id is stored; a non-numeric id throws here, before loadVideos
        // runs.
        return !TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext())) ? loadVideos(Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()))) : null;
    }

    private boolean isVideoMissing(Video item) {
        // Device videos (isIndevice) have no account rows and are not looked up here.
        if (item.isIndevice) {
            return false;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            // Only reached for videos that are not on the device. The stored login id is parsed as
            // the account id.
            int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
            VideoRealm song = (VideoRealm) realm.where(VideoRealm.class).equalTo("id", item.id).equalTo("idAccount", idAccount).findFirst();
            return song == null;
        } finally {
            realm.close();
        }

    }

    /**
     * Reads the account's finished downloads in reverse result order, copying each one's duration
     * and cached file path and marking it offline and not on the device. An exception returns
     * null, and Realm is closed in finally.
     */
    private ArrayList<RecyclerItem> loadVideos(int idAccount) {
        ArrayList<RecyclerItem> videos = null;
        Realm realm = null;
        try {
            videos = new ArrayList<>();
            realm = Realm.getDefaultInstance();
            RealmResults videoRealmRealm = realm.where(VideoRealm.class).equalTo("idAccount", idAccount).equalTo("isDownloading", false).findAll();
            if (videoRealmRealm.size() > 0) {
                for (int i = videoRealmRealm.size() - 1; i >= 0; i--) {
                    Video video = new Video();
                    video.setViewType(R.string.type_video_offline);
                    video.id = ((VideoRealm) videoRealmRealm.get(i)).realmGet$id();
                    video.title = ((VideoRealm) videoRealmRealm.get(i)).realmGet$titleVideo();
                    video.artistName = ((VideoRealm) videoRealmRealm.get(i)).realmGet$artistName();
                    video.duration = ((VideoRealm) videoRealmRealm.get(i)).realmGet$duration();
                    video.cached_file_path = ((VideoRealm) videoRealmRealm.get(i)).realmGet$cached_file_path();
                    video.isOffline = true;
                    video.isIndevice = false;
                    videos.add(video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            videos = null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return videos;
    }
}
