/*
 * Lists the current account's offline playlists and adds one song to a chosen playlist, or creates
 * a new playlist, with the song or empty when no song is set. initHeader reads the song from the
 * arguments and wires the header, and createAdapter builds the list from Realm and handles taps.
 * Adding to an existing playlist is refused with a toast when the song is already linked to it. A
 * new name must be non-empty, match the allowed pattern and be unused by the last logged-in
 * account, and every change sends an action_playlist_offline_change local broadcast.
 */
package vn.com.mimenix.nhac.vn.playlistdialog;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.PlaylistRealm;
import vn.com.mimenix.nhac.vn.database.RealmPlaylistSong;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.popupnew.BaseBlurPopup;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.util.ProgressUtils;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class AddSongToPlaylistPopup extends BaseBlurPopup {

    /**
     * Set in initHeader from the song_data argument; createPlaylist and the row taps each check it
     * for null.
     */
    private Song song;

    public TextView titleView;

    public TextView subtitleView;

    public AutoResizeImageView thumbView;

    public ImageView closeButton;

    public RelativeLayout createPlaylistLayout;

    public RelativeLayout editPlaylistLayout;

    public ImageView clearButton;

    public ImageView okButton;

    public EditText playlistNameInput;

    @Override
    protected LoadMoreAdapter createAdapter() {
        LoadMoreAdapter listAdapter = null;
        // Each loadPlaylists call repeats the Realm query, so the list can be built up to three
        // times; a null or empty result means null is returned.
        if (loadPlaylists() != null && loadPlaylists().size() > 0) {
            listAdapter = new LoadMoreAdapter(getActivity(), loadPlaylists());
            listAdapter.setHasMore(false);
            final LoadMoreAdapter adapter = listAdapter;
            listAdapter.setItemClickListener(new LoadMoreAdapter.ItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                    // Unlike the album popup, taps here are not gated on login.
                    Playlist playlist = (Playlist) adapter.getItem(position);
                    if (song != null && playlist != null) {
                        // If the song is already linked, a toast is shown and the popup stays
                        // open. Otherwise the link is added, announced and the popup closes.
                        if (isSongNotInPlaylist(playlist, song)) {
                            NhacApplication.getOfflineDatabase().addSongToPlaylist(song, playlist.id);
                            getBaseActivity().showToast(getString(R.string.add_song_to_playlist_success));
                            Intent localIntent = new Intent("action_playlist_offline_change");
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(localIntent);
                            dismissPopup();
                        } else {
                            getBaseActivity().showToast(getString(R.string.song_exist_in_playlist));
                        }
                    }
                }
            });
            listAdapter.setMargins(0);
        }

        return listAdapter;
    }

    /**
     * True when no RealmPlaylistSong row joins this playlist id and song id, or when the fragment
     * is detached and no query runs.
     */
    private boolean isSongNotInPlaylist(Playlist playlist, Song song) {
        boolean isNotInPlaylist = true;
        if (getActivity() != null) {
            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
            Realm realm = Realm.getDefaultInstance();
            RealmResults queryResults = realm.where(RealmPlaylistSong.class)
                    .equalTo("idPlaylist", playlist.id)
                    .equalTo("idSong", song.id).findAll();
            if (queryResults.size() > 0) {
                isNotInPlaylist = false;
            }
            realm.close();
        }

        return isNotInPlaylist;
    }

    /**
     * Builds the account's playlists in reverse stored order, marked offline with the popup item
     * view type. It returns an empty list when there are none and null on any exception.
     */
    private ArrayList<RecyclerItem> loadPlaylists() {
        try {
            ArrayList<RecyclerItem> playlists = new ArrayList<>();
            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<PlaylistRealm> query = realm.where(PlaylistRealm.class);
            NhacApplication.getInstance();
            query.equalTo("idAccount", NhacApplication.getAccount().id);
            RealmResults<PlaylistRealm> results = query.findAll();
            if (results.size() > 0) {
                // Newest playlists first
                for (int i = results.size() - 1; i >= 0; i--) {
                    Playlist playlist = new Playlist();
                    playlist.setViewType(R.string.type_popup_playlist_item);
                    playlist.id = (int) results.get(i).realmGet$id();
                    playlist.title = results.get(i).realmGet$playlistTitle();
                    playlist.isOffline = true;
                    playlist.artistName = results.get(i).realmGet$artistName();
                    playlist.artistId = results.get(i).realmGet$artistId();

                    playlists.add(playlist);
                }
            }
            realm.close();
            return playlists;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        // Header layout that initHeader binds into rootView; the album popup uses the same layout.
        return R.layout.popup_add_song_to_playlist_header;
    }

    @Override
    protected void initHeader() {
        // song.title is read below with no null check.
        song = (Song) getArguments().getSerializable("song_data");
        createPlaylistLayout = (RelativeLayout) rootView.findViewById(R.id.layout_creat_playlist);
        editPlaylistLayout = (RelativeLayout) rootView.findViewById(R.id.layout_edittext_playlist);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_sub_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        thumbView = (AutoResizeImageView) rootView.findViewById(R.id.iv_thumb);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_clear);
        okButton = (ImageView) rootView.findViewById(R.id.iv_ok);
        playlistNameInput = (EditText) rootView.findViewById(R.id.edt_playlist);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlistNameInput.setText("");
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPlaylist();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
        // Tapping the create row swaps it for the name editor; creation waits for the ok button.
        createPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPlaylistLayout.setVisibility(View.GONE);
                editPlaylistLayout.setVisibility(View.VISIBLE);
            }
        });
        titleView.setText(song.title);
        subtitleView.setText(song.artistName);
        // The thumbnail is the artist image, with avatar_default as its placeholder.
        ImageLoader.load(this, song.getArtistImageUrl(), R.drawable.avatar_default, thumbView);
    }

    private void createPlaylist() {
        // The name checks run in order: empty, then pattern, then duplicate. Each failure shows
        // its own toast and keeps the popup open.
        ProgressUtils.hideProgress(getActivity());
        String name = playlistNameInput.getText().toString().trim();
        if (name != null && name.length() > 0) {
            if (isValidPlaylistName(name)) {
                // Integer.valueOf throws NumberFormatException if the stored login id isn't
                // numeric.
                int lastLoginId = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                if (isPlaylistNameAvailable(name)) {
                    // With a song, the playlist is created holding it; without one, it is created
                    // with the flag false and no song, and a different toast is shown.
                    if (song != null) {
                        NhacApplication.getOfflineDatabase().createPlaylist(name, lastLoginId, true, song);
                        Intent localIntent = new Intent("action_playlist_offline_change");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(localIntent);
                        getBaseActivity().showToast(getString(R.string.create_and_add_song_to_playlist_success));
                        dismissPopup();
                    } else {
                        NhacApplication.getOfflineDatabase().createPlaylist(name, lastLoginId, false, null);
                        Intent localIntent = new Intent("action_playlist_offline_change");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(localIntent);
                        getBaseActivity().showToast(getString(R.string.create_new_playlist_complete));
                        dismissPopup();
                    }
                } else {
                    getBaseActivity().showToast(getString(R.string.playlist_name_exist));
                }
            } else {
                getBaseActivity().showToast(getString(R.string.playlist_name_error));
            }
        } else {
            getBaseActivity().showToast(getString(R.string.playlist_name_empty));
        }
    }

    /**
     * Returns false if the last logged-in account already has a playlist with exactly this title,
     * compared with case-sensitive equals. Realm is closed before each return, and the context is
     * cast to MainActivity.
     */
    private boolean isPlaylistNameAvailable(String name) {
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getContext()));
        Realm realm = Realm.getDefaultInstance();
        int lastLoginId = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
        RealmResults<PlaylistRealm> queryResults = realm.where(PlaylistRealm.class).equalTo("idAccount", lastLoginId).findAll();
        for (int i = 0; i < queryResults.size(); i++) {
            if (queryResults.get(i).getPlaylistTitle().equals(name)) {
                realm.close();
                return false;
            }
        }
        realm.close();
        return true;
    }

    /**
     * Same character rule as the album popup except that whitespace is \s, so "My\tMix" with a tab
     * inside passes here. Because matches() needs the whole string to fit, the pattern works
     * without a leading ^.
     */
    public static boolean isValidPlaylistName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        name = name.trim();
        Pattern pattern;
        Matcher matcher;
        final String PLAYLIST_NAME_PATTERN = "[a-zA-Z_\u00c0\u00c1\u00c2\u00c3\u00c8\u00c9\u00ca\u00cc\u00cd\u00d2\u00d3\u00d4\u00d5\u00d9\u00da\u0102\u0110\u0128\u0168\u01a0\u00e0\u00e1\u00e2\u00e3\u00e8\u00e9\u00ea\u00ec\u00ed\u00f2\u00f3\u00f4\u00f5\u00f9\u00fa\u0103\u0111\u0129\u0169\u01a1\u01af\u0102\u1ea0\u1ea2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u1eb8\u1eba\u1ebc\u1ebe\u1ec0\u1ec2\u01b0\u0103\u1ea1\u1ea3\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1eb9\u1ebb\u1ebd\u1ebf\u1ec1\u1ec3\u1ec4\u1ec6\u1ec8\u1eca\u1ecc\u1ece\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u1eda\u1edc\u1ede\u1ee0\u1ee2\u1ee4\u1ee6\u1ee8\u1eea\u1ec5\u1ec7\u1ec9\u1ecb\u1ecd\u1ecf\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u1ee5\u1ee7\u1ee9\u1eeb\u1eec\u1eee\u1ef0\u1ef2\u1ef4\u00dd\u1ef6\u1ef8\u1eed\u1eef\u1ef1\u1ef3\u1ef5\u00fd\u1ef7\u1ef90-9\\s]{1,1000}$";
        pattern = Pattern.compile(PLAYLIST_NAME_PATTERN);
        matcher = pattern.matcher(name);
        return matcher.matches();
    }
}
