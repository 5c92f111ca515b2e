/*
 * Playlist row that shows the title and a song count whose source depends on where the playlist is
 * kept. Offline playlists not in the device count their songs in the local Realm database for the
 * last logged-in account. Offline playlists in the device hide the count. All other playlists show
 * the songCount from the model.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.Realm;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.database.RealmPlaylistSong;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class PlaylistViewHolder extends BaseViewHolder<Playlist> {
    protected TextView titleView;

    private TextView countView;

    public PlaylistViewHolder(ViewGroup parent) {
        super(parent);
        titleView = (TextView) itemView.findViewById(R.id.tv_item_playlist_title);
        countView = (TextView) itemView.findViewById(R.id.tv_item_playlist_count);
    }

    @Override
    public void bind(Playlist model) {
        titleView.setText(model.title);
        if (model.isOffline && !model.isInDevice) {
            countView.setVisibility(View.VISIBLE);
            String countFormat = getContext().getString(R.string.playlist_song_count);
            countView.setText(String.format(countFormat, countSongs(model.id)));
        } else if (model.isOffline && model.isInDevice) {
            // INVISIBLE rather than GONE keeps the space the count takes up in the layout.
            countView.setVisibility(View.INVISIBLE);
        } else {
            countView.setVisibility(View.VISIBLE);
            String countFormat = getContext().getString(R.string.playlist_song_count);
            countView.setText(String.format(countFormat, model.songCount));
        }
    }

    /**
     * Sets the app's Realm configuration as the default, opens the default Realm and counts the
     * RealmPlaylistSong rows that match both the playlist id and the last login id, then closes
     * the Realm. With no stored login id the result is 0. For example, three matching rows for
     * playlist 7 and account 42 return 3.
     */
    private int countSongs(int playlistId) {
        int songCount = 0;
        // create realm
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getContext()));
        Realm realm = Realm.getDefaultInstance();

        // count songs
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity)getContext()))) {
            int lastLoginId = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity)getContext()));
            songCount = realm.where(RealmPlaylistSong.class)
                    .equalTo("idPlaylist", playlistId)
                    .equalTo("idAccount", lastLoginId)
                    .findAll().size();
        }
        realm.close();
        return songCount;
    }
}
