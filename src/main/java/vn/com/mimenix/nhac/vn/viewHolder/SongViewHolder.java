/*
 * Binds one song row in a list, filling in its title, artist, listened and download icons, divider
 * and a beat indicator for the song that is playing, and wires its click handlers. A row tap opens
 * the player straight away when the song can play offline. Otherwise it asks the server through
 * AlbumCheckRequest whether listening is allowed, and the answer leads to a popup, a login dialog,
 * or a song-detail fetch followed by the player. The download button goes through the same server
 * check using the download flag and ends in MainActivity.startDownload. The holder keeps the bound
 * song, its downloaded Realm copy and the adapter from bind() for later callbacks, so bind() must
 * run before any click, and while attached it listens for player broadcasts to keep the beat
 * indicator current.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.album.AlbumDetailFragment;
import vn.com.mimenix.nhac.vn.api.AlbumCheckRequest;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customview.MusicBeatView;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.AlbumCheck;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongJson;
import vn.com.mimenix.nhac.vn.popupnew.AlbumCheckPopup;
import vn.com.mimenix.nhac.vn.popupnew.AlbumDownloadPopup;
import vn.com.mimenix.nhac.vn.popupnew.SongVipBlockPopup;
import vn.com.mimenix.nhac.vn.popupnew.SongVipBlockPopup2;
import vn.com.mimenix.nhac.vn.popupnew.SongVipLowPopup;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.SongOpeningFragment;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.ProgressUtils;

/**
 * Every handler casts getContext() to MainActivity, so this holder only works in lists hosted by
 * that activity.
 */
public class SongViewHolder extends BaseViewHolder<Song> {
    protected TextView songNameText;
    private Song song;
    protected ImageView listenedIcon;
    protected TextView artistText;
    protected ImageView optionIcon;
    protected ImageButton downloadButton;
    /**
     * Detached copy of this song's download record for the logged-in account, reset and reloaded
     * on every bind; null when logged out or when no record exists. It picks the download icons
     * and the toast shown on a later download tap.
     */
    private SongRealm downloadedSong;
    protected View dividerLine;
    private MusicBeatView beatView;
    private static String songDetailTag = "get song detail";

    public SongViewHolder(final View itemView) {
        super(itemView);
        songNameText = (TextView) itemView.findViewById(R.id.listened_song);
        listenedIcon = (ImageView) itemView.findViewById(R.id.iv_listened);
        artistText = (TextView) itemView.findViewById(R.id.listened_artist);
        optionIcon = (ImageView) itemView.findViewById(R.id.listened_popup);
        dividerLine = itemView.findViewById(R.id.line_divider);
        beatView = (MusicBeatView) itemView.findViewById(R.id.mark_song_play);
        downloadButton = (ImageButton) itemView.findViewById(R.id.bt_download);

        // A staggered grid row normally fills one column; marking its layout params full-span
        // makes it cover the whole width. Null or other layout params fail the instanceof test and
        // are left alone.
        itemView.setClickable(true);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            sglayoutParams.setFullSpan(true);
        }
    }

    /**
     * Reports full span to the base holder as well, matching the setFullSpan done in the
     * constructor.
     */
    @Override
    protected boolean isFullSpan() {
        return true;
    }

    @Override
    public void bind(final Song item) {
        // Kept in a field because the click handlers, the permission callbacks and updateBeatView
        // read the song after bind returns.
        this.song = item;
        if (this.songNameText != null && item.title != null) {
            this.songNameText.setText(item.title);
        }
        // In the player queue list the current song is shown green and the others white, with a
        // separate artist color and option icon. Every other list uses the default item title
        // color.
        if (item.getViewType() == R.string.type_song_player) {
            if (SongPlayerManager.getCurrentSong() != null &&
                    SongPlayerManager.getCurrentSong().id == item.id) {
                songNameText.setTextColor(getContext().getResources().getColor(R.color.green));
            } else {
                songNameText.setTextColor(getContext().getResources().getColor(R.color.white));
            }
            artistText.setTextColor(getContext().getResources().getColor(R.color.text_sub_artist));
            optionIcon.setImageResource(R.drawable.ic_show_option);
        } else {
            songNameText.setTextColor(getContext().getResources().getColor(R.color.text_title_item));
        }
        // A non-empty activeMessage overrides whatever title color was chosen above, so this check
        // must stay after those branches.
        if (!TextUtils.isEmpty(item.activeMessage)) {
            songNameText.setTextColor(getContext().getResources().getColor(R.color.sub_title_item));
        }
        // The stored flag defaults to 0. With 0, online songs get the full option popup and a
        // visible download button. Any other value gives them the offline option popup and hides
        // the button.
        final int autoRetailDownload = PreferencesUtils.getInt2("check_show_download", getContext(), 0);
        SongPlayerManager.getCurrentSong();
        artistText.setText(item.artistName);
        // The option icon is hidden only when the song is both offline and on the device.
        // INVISIBLE keeps its space so rows stay aligned.
        if (item.isOffline && item.isInDevice) {
            optionIcon.setVisibility(View.INVISIBLE);
        } else {
            optionIcon.setVisibility(View.VISIBLE);
        }
        // All three listeners are reassigned on each bind because holders are recycled, and each
        // listener captures the item it was bound with.
        if (!item.isOffline) {
            if (autoRetailDownload == 0) {
                optionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.showPopupOption((MainActivity) getContext());
                    }
                });
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                optionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.showPopupSongOfflinOption((MainActivity) getContext());
                    }
                });
                downloadButton.setVisibility(View.GONE);
            }
        } else {
            optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.showPopupSongOfflinOption((MainActivity) getContext());
                }
            });
            downloadButton.setVisibility(View.GONE);
        }

        // The default Realm configuration is set again on each bind before the instance is opened,
        // so getDefaultInstance below uses this provider's configuration.
        RealmConfiguration realmConfiguration = RealmConfigProvider.createRealmConfig(getContext());
        Realm.setDefaultConfiguration(realmConfiguration);
        Realm realm;
        try {
            // Any exception other than the migration one propagates out of bind. After
            // deleteRealm, all previously stored download records for this configuration are gone,
            // and rows then show as not downloaded.
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            // Schema changed: drop the local database and open it again
            Realm.deleteRealm(realmConfiguration);
            realm = Realm.getDefaultInstance();

        }
        // Cleared first so a recycled holder never keeps the previous song's download state.
        downloadedSong = null;
        if (NhacApplication.isLoggedIn()) {
            // The match requires both the song id and the account id, so a download made under one
            // account does not show for another. Only the first match is used.
            SongRealm foundSong = realm.where(SongRealm.class)
                    .equalTo("id", song.id)
                    .equalTo("idAccount", NhacApplication.getAccount().id).findFirst();
            if (foundSong != null) {
                // copyFromRealm returns a detached object whose fields remain readable after
                // realm.close() below.
                downloadedSong = realm.copyFromRealm(foundSong);
            }
        }
        // The instance is closed in the same bind that opened it; only the detached copy outlives
        // it.
        realm.close();

        if (NhacApplication.getInstance().isListened(item)) {
            listenedIcon.setVisibility(View.VISIBLE);
        } else {
            listenedIcon.setVisibility(View.GONE);
        }

        // There are three states. Downloading starts the animated drawable, downloaded shows the
        // done icons, and no record shows the download prompt. listenedIcon only has its image
        // changed here; its visibility was already set from the listened check.
        if (downloadedSong != null) {
            if (downloadedSong.realmGet$isDownloading()) {
                // The drawable is cast to Animatable on the next line, so this resource must be an
                // animated drawable or the cast throws.
                downloadButton.setImageResource(R.drawable.ic_main_player_downloading);
                ((Animatable) downloadButton.getDrawable()).start();
                listenedIcon.setImageResource(R.drawable.ic_downloading);
            } else {
                downloadButton.setImageResource(R.drawable.ic_downloaded);
                listenedIcon.setImageResource(R.drawable.ic_download_success);
            }
        } else {
            downloadButton.setImageResource(R.drawable.ic_popup_download);
            listenedIcon.setImageResource(R.drawable.ic_undownload);
        }

        // Downloads require a login; a logged-out tap only shows the login dialog.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NhacApplication.isLoggedIn()) {
                    onDownloadButtonClick();
                } else {
                    ((MainActivity) getContext()).showLoginDialog();
                }
            }
        });
        // Cached in a field because openPlayer and the permission callbacks use it after bind has
        // returned.
        adapter = (LoadMoreAdapter) getAdapter();
        // While the holder has no adapter position, the divider keeps whatever visibility it had
        // from an earlier bind.
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            // Divider rule: with no next item and no more pages, it is hidden (last row). A next
            // item that is not a Song hides it. A next Song, or no next item while more pages may
            // load, shows it.
            if (adapter.getItem(position + 1) == null && !adapter.isHasMore()) {
                dividerLine.setVisibility(View.INVISIBLE);
            } else {
                if (adapter.getItem(position + 1) != null) {
                    if (!(adapter.getItem(position + 1) instanceof Song)) {
                        dividerLine.setVisibility(View.INVISIBLE);
                    } else {
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                } else {
                    dividerLine.setVisibility(View.VISIBLE);
                }
            }

        }

        // The tap reads the song field at click time. Offline-playable songs skip the server
        // permission check entirely.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NhacApplication.getInstance().isPlayableOffline(song)) {
                    openPlayer();
                } else {
                    checkListenPermission();
                }

            }
        });
        // Called on bind as well as from the receiver, because broadcasts only arrive while the
        // holder is attached.
        updateBeatView();
    }

    /**
     * Uses the download state captured at the last bind. A known record only shows a toast; no
     * record starts the server download check.
     */
    private void onDownloadButtonClick() {
        if (downloadedSong != null) {
            if (downloadedSong.isDownloading()) {
                ((MainActivity) getContext()).showToast(R.string.msg_downloading);
            } else {
                ((MainActivity) getContext()).showToast(R.string.msg_downloaded);
            }
        } else {
            checkDownloadPermission();
        }
    }

    /**
     * When saveDetail is set, the song is opened as it is. Otherwise it requests "song/view" with
     * the song id, merges a successful result into the bound song with cloneFromOther, and then
     * opens the player. Cancelling the loading dialog only dismisses it; the request keeps
     * running.
     */
    private void fetchSongDetail() {
        if (song.saveDetail) {
            openPlayer();
        } else {
            final Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(song.id));
            Call<SongJson> songCall = RetrofitClient.createService(ApiService.class).getSongJson("song/view", params);
            ((MainActivity) getContext()).showLoading(getContext().getResources().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            songCall.enqueue(new Callback<SongJson>() {
                @Override
                public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                    // Exceptions from hiding the loading dialog are swallowed so the response is
                    // still processed.
                    try {
                        Context context = getContext();
                        if (context != null) {
                            ((MainActivity) context).hideLoading();
                        }
                    } catch (Exception e) {

                    }
                    // A failed HTTP status, an empty body or a non-success error code hides the
                    // loading dialog and nothing else: no player and no message.
                    if (response.isSuccessful()) {
                        SongJson songJson = response.body();
                        if (songJson != null && songJson.getErrorCode() == ApiConstants.SUCCESS_CODE) {
                            Song songV2 = songJson.getData();
                            song.cloneFromOther(songV2);
                            openPlayer();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SongJson> call, Throwable t) {
                    try {
                        Context context = getContext();
                        if (context != null) {
                            ((MainActivity) context).hideLoading();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    /**
     * The progress indicator is hidden before any branch. An activeMessage of exactly "" plays the
     * song. A null one falls to the else branch, where TextUtils.isEmpty also plays it but without
     * the album-detail offset. A non-empty message opens SongOpeningFragment instead of playing.
     */
    private void openPlayer() {
        ProgressUtils.hideProgress((MainActivity) getContext());
        if ("".equals(song.activeMessage)) {
            // In the player queue list the adapter position is the queue index, so playback jumps
            // there and no new fragment is opened.
            if (song.getViewType() == R.string.type_song_player) {
                SongPlayerManager.playAt(getAdapterPosition());
            } else {
                Fragment listFragment = ((MainActivity) getContext()).getListFragment();
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Inside an album detail screen the adapter position is one ahead of the
                    // fragment's song list index. For example, the row at adapter position 3 plays
                    // song list entry 2.
                    if (listFragment != null && listFragment instanceof AlbumDetailFragment) {
                        position--;
                        AppUtils.playSongs(position, ((AlbumDetailFragment) listFragment).getSongList(), (Activity) getContext());
                    } else {
                        AppUtils.playSongAt(position, adapter, (Activity) getContext());
                    }
                }
                ((MainActivity) getContext()).openFragment(new PlayerFragment(), null, true);
            }
        } else {
            // Reached only when activeMessage is null or non-empty. For null it plays from the
            // adapter even inside album detail, without the one-item offset used above.
            if (TextUtils.isEmpty(song.activeMessage)) {
                if (song.getViewType() == R.string.type_song_player) {
                    SongPlayerManager.playAt(getAdapterPosition());
                } else {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        AppUtils.playSongAt(position, adapter, (Activity) getContext());
                    }
                    ((MainActivity) getContext()).openFragment(new PlayerFragment(), null, true);
                }
            } else {
                // The song travels to SongOpeningFragment serialized under the key "bundle id
                // song".
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle id song", song);
                ((MainActivity) getContext()).pushFragment(new SongOpeningFragment(), bundle);
            }
        }
    }

    /**
     * Asks the server for this song's listen rights. A request error still opens the player, so
     * listening is not blocked when the check itself fails.
     */
    private void checkListenPermission() {
        new AlbumCheckRequest(getContext(), String.valueOf(song.id), null, new ObjectLoadListener() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(String message) {
                openPlayer();
            }

            @Override
            public void onItemResult(boolean success, ListItem data, BaseResponse errorData) {
                // The AlbumCheck is filled with the row's display fields before being passed on.
                // typeAction 1 marks a listen check; the download path sets 0.
                if (success && data != null) {
                    AlbumCheck albumCheck = (AlbumCheck) data;
                    albumCheck.song_name = song.title;
                    albumCheck.artist = song.artistName;
                    albumCheck.thumb_song = song.artistImageUrl;
                    albumCheck.typeAction = 1;
                    albumCheck.typeShow = 1;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle album check", albumCheck);
                    Fragment fragment = ((MainActivity) getContext()).getListFragment();
                    // Outcomes when can_listen is 0: a logged-out user gets the login dialog; type
                    // 1 shows AlbumDownloadPopup in album detail and SongVipBlockPopup elsewhere;
                    // type 2 shows AlbumCheckPopup or SongVipBlockPopup2; any other type does
                    // nothing.
                    if (albumCheck.can_listen == 0) {
                        if (NhacApplication.isLoggedIn()) {
                            if (albumCheck.type == 1) {
                                if (fragment != null && fragment instanceof AlbumDetailFragment) {
                                    ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), bundle);
                                } else {
                                    ((MainActivity) getContext()).pushFragment(new SongVipBlockPopup(), bundle);
                                }
                            } else if (albumCheck.type == 2) {
                                if (fragment != null && fragment instanceof AlbumDetailFragment) {
                                    ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), bundle);
                                } else {
                                    ((MainActivity) getContext()).pushFragment(new SongVipBlockPopup2(), bundle);
                                }

                            }

                        } else {
                            ((MainActivity) getContext()).showLoginDialog();
                        }
                    } else if (albumCheck.can_listen == 1) {
                        // When can_listen is 1, type 0 fetches the detail and plays, type 1 shows
                        // a popup, type 2 shows the album purchase dialog, and any other type does
                        // nothing.
                        if (albumCheck.type == 0) {
                            fetchSongDetail();
                        } else if (albumCheck.type == 1) {
                            if (fragment != null && fragment instanceof AlbumDetailFragment) {
                                ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), bundle);
                            } else {
                                ((MainActivity) getContext()).pushFragment(new SongVipLowPopup(), bundle);
                            }
                        } else if (albumCheck.type == 2) {
                            // For type 2 the same AlbumCheck object is attached to every Song in
                            // the list. Inside album detail each song's songWhere is also set to
                            // 2; in other lists songWhere is left unchanged.
                            if (fragment != null && fragment instanceof AlbumDetailFragment) {
                                albumCheck.isAlbumDetail = true;
                                for (int i = 0; i < ((AlbumDetailFragment) fragment).getSongList().size(); i++) {
                                    RecyclerItem item = (RecyclerItem) ((AlbumDetailFragment) fragment).getSongList().get(i);
                                    if (item != null) {
                                        if ( item instanceof Song) {
                                            ((Song) ((AlbumDetailFragment) fragment).getSongList().get(i)).albumCheck = albumCheck;
                                            ((Song) ((AlbumDetailFragment) fragment).getSongList().get(i)).songWhere = 2;
                                        }
                                    }
                                }
                            } else {
                                albumCheck.isAlbumDetail = false;
                                for (int i = 0; i < adapter.getItems().size(); i++) {
                                    RecyclerItem item = (RecyclerItem) adapter.getItems().get(i);
                                    if (item != null) {
                                        if ( item instanceof Song) {
                                            ((Song) adapter.getItems().get(i)).albumCheck = albumCheck;
                                        }
                                    }
                                }
                            }
                            // This row is redrawn so its bind sees the attached AlbumCheck, and
                            // the purchase dialog receives the adapter and the current position.
                            int position = getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                adapter.notifyItemChanged(position);
                            }
                            ((MainActivity) getContext()).showAlbumPurchaseDialog(albumCheck, adapter, getAdapterPosition());
                        }
                    } else {
                        // Any can_listen value other than 0 or 1 sets songWhere on every Song in
                        // the list, to 2 in album detail and to 0 elsewhere, and then fetches the
                        // detail and plays.
                        if (fragment != null && fragment instanceof AlbumDetailFragment) {
                            for (int i = 0; i < ((AlbumDetailFragment) fragment).getSongList().size(); i++) {
                                RecyclerItem item = (RecyclerItem) ((AlbumDetailFragment) fragment).getSongList().get(i);
                                if (item != null) {
                                    if ( item instanceof Song) {
                                        ((Song) ((AlbumDetailFragment) fragment).getSongList().get(i)).songWhere = 2;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < adapter.getItems().size(); i++) {
                                RecyclerItem item = (RecyclerItem) adapter.getItems().get(i);
                                if (item != null) {
                                    if ( item instanceof Song) {
                                        ((Song) adapter.getItems().get(i)).songWhere = 0;
                                    }
                                }
                            }
                        }
                        fetchSongDetail();
                    }
                } else {
                    //không check được check luôn là can_listen = 1 / 1115 check permission
                    int code = errorData.getErrorCode();
                    if (code == 1115) {
                        fetchSongDetail();
                    }
                    if (code == 1028) {
                        fetchSongDetail();
                    }
                }
            }
        });
    }

    /**
     * Same server check as for listening, but keyed on can_download. Here a request error falls
     * through to the default listener behaviour and starts nothing.
     */
    private void checkDownloadPermission() {
        new AlbumCheckRequest(getContext(), String.valueOf(song.id), null, new ObjectLoadListener() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
            }

            @Override
            public void onItemResult(boolean success, ListItem data, BaseResponse errorData) {
                if (success) {
                    AlbumCheck albumCheck = (AlbumCheck) data;
                    albumCheck.song_name = song.title;
                    albumCheck.artist = song.artistName;
                    albumCheck.thumb_song = song.artistImageUrl;
                    // typeAction 0 marks this AlbumCheck as coming from a download check.
                    albumCheck.typeAction = 0;
                    albumCheck.typeShow = 1;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle album check", albumCheck);
                    Fragment fragment = ((MainActivity) getContext()).getListFragment();
                    // When can_download is 0: type 1 and type 2 show the same popups as the listen
                    // check, type 3 sends a local warning broadcast, and any other type does
                    // nothing. Any nonzero can_download records whether the row is in album detail
                    // and starts the download.
                    if (albumCheck.can_download == 0) {
                        if (albumCheck.type == 1) {
                            if (fragment != null && fragment instanceof AlbumDetailFragment) {
                                ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), bundle);
                            } else {
                                ((MainActivity) getContext()).pushFragment(new SongVipBlockPopup(), bundle);
                            }
                        } else if (albumCheck.type == 2) {
                            if (fragment != null && fragment instanceof AlbumDetailFragment) {
                                ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), bundle);
                            } else {
                                ((MainActivity) getContext()).pushFragment(new SongVipBlockPopup2(), bundle);
                            }
                        } else if (albumCheck.type == 3) {
                            if (fragment != null && fragment instanceof AlbumDetailFragment) {
                                // Listeners elsewhere match these action strings and the "type
                                // warning" extra exactly as written, so the spelling of all three
                                // must not change. The album-detail intent carries a bundle with
                                // type 1; the other intent has no extras.
                                Intent intent = new Intent("warning downlaod");
                                Bundle bundle2 = new Bundle();
                                bundle2.putInt("type warning", 1);
                                intent.putExtra("warning downlaod", bundle2);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent("warning song downlaod");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }
                        }
                    } else {
                        if (fragment != null && fragment instanceof AlbumDetailFragment) {
                            albumCheck.isAlbumDetail = true;
                        } else {
                            albumCheck.isAlbumDetail = false;
                        }
                        playSongWithCheck(albumCheck);
                    }
                } else {
                    //không check được check luôn là can_download = 1 / 1115 check permission
                    int code = errorData.getErrorCode();
                    if (code == 1115) {
                        playSongWithCheck(null);
                    }
                }
            }
        });
    }

    /**
     * Starts a download of the bound song. When listProfile is already present it downloads the
     * song directly and without the AlbumCheck. Otherwise it first loads the detail from
     * "song/view" and downloads the returned copy with the check attached.
     */
    private void playSongWithCheck(final AlbumCheck check) {
        if (song.listProfile != null) {
            ((MainActivity) getContext()).startDownload(song, downloadDelegate, false);
        } else {
            //lay song detail
            final Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(song.id));
            Call<SongJson> songCall = RetrofitClient.createService(ApiService.class).getSongJson("song/view", params);
            // The context is captured once before the call, so both callbacks use the activity
            // that started the request.
            final Context context = getContext();
            if (context != null) {
                ((MainActivity) context).showLoading(context.getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
            songCall.enqueue(new Callback<SongJson>() {
                @Override
                public void onResponse(Call<SongJson> call, Response<SongJson> response) {

                    if (context != null) {
                        ((MainActivity) context).hideLoading();
                        if (response.isSuccessful()) {
                            SongJson songJson = response.body();
                            if (songJson != null) {
                                boolean success = songJson.getErrorCode() == ApiConstants.SUCCESS_CODE;
                                Song songV2 = songJson.getData();
                                // The bound song is merged with the returned data before the error
                                // code is examined.
                                song.cloneFromOther(songV2);
                                // The album fields of the bound song are copied onto the returned
                                // object, and the AlbumCheck is attached, so the downloaded copy
                                // keeps the album context and purchase info of the row.
                                if (success && songV2 != null) {
                                    songV2.loadFromAlbumId = song.loadFromAlbumId;
                                    songV2.urlImageAlbum = song.urlImageAlbum;
                                    songV2.loadFromAlbumTitle = song.loadFromAlbumTitle;
                                    songV2.albumArtistName = song.albumArtistName;
                                    songV2.albumDescripTion = song.albumDescripTion;
                                    songV2.albumArtistId = song.albumArtistId;
                                    songV2.albumCheck = check;
                                    if (context != null) {
                                        ((MainActivity) context).downloadingAlbum = false;
                                        ((MainActivity) context).startDownload(songV2, downloadDelegate, false);
                                    }
                                } else {
                                    // A response with a body but a non-success code or no data
                                    // shows the server's error message as a toast.
                                    if (context != null) {
                                        ((MainActivity) context).showToast(songJson.getErrorMsg());
                                    }
                                }

                            }
                        }
                    }
                }

                // A network failure shows a generic connection-error toast and then hides the
                // loading dialog.
                @Override
                public void onFailure(Call<SongJson> call, Throwable t) {
                    if (context != null) {
                        ((MainActivity) context).showToast(getContext().getString(R.string.connect_server_error));
                        ((MainActivity) context).hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Set in bind; it stays null until the first bind.
     */
    private LoadMoreAdapter adapter;

    /**
     * When a download starts, the icon is switched to the downloading image at once. The adapter
     * is then asked to rebind this row, which re-reads the Realm record and shows the animated
     * icon. Any exception is printed and ignored.
     */
    private Song.DownloadDelegate downloadDelegate = new Song.DownloadDelegate() {
        @Override
        public void onDownloading() {
            try {
                downloadButton.setImageResource(R.drawable.ic_popup_downloading);
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    getAdapter().notifyItemChanged(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Every action in the filter registered in onAttached triggers the same refresh; the intent's
     * contents are not read.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBeatView();
        }
    };

    /**
     * The receiver is registered on attach and removed on detach, so only rows on screen react to
     * player events.
     */
    @Override
    public void onAttached() {
        super.onAttached();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlayerService.ACTION_PLAYING);
        intentFilter.addAction(PlayerService.ACTION_PAUSE);
        intentFilter.addAction(PlayerService.ACTION_STOP);
        intentFilter.addAction(PlayerService.ACTION_SONG_CHANGED);
        intentFilter.addAction(PlayerService.ACTION_SONG_CHANGED);
        if (playerReceiver != null) {
            getContext().registerReceiver(playerReceiver, intentFilter);
        }
    }

    @Override
    public void onDetached() {
        // Unregistering a receiver that is not registered throws; the catch prints it and
        // detaching still continues to super.onDetached().
        try {
            if (playerReceiver != null) {
                getContext().unregisterReceiver(playerReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetached();
    }

    /**
     * Only rows whose activeMessage is empty are touched. The beat shows for the song matching the
     * player's current id, animating while it plays and stopped while paused. Other rows hide it
     * but keep its space. Rows with a message keep the visibility they already had.
     */
    private void updateBeatView() {
        if (song != null && beatView != null && TextUtils.isEmpty(song.activeMessage)) {
            Song playingSong = SongPlayerManager.getCurrentSong();
            if (playingSong != null && playingSong.id == song.id) {
                beatView.setVisibility(View.VISIBLE);
                boolean shouldPlay = SongPlayerManager.isPlaying();
                if (shouldPlay) {
                    beatView.startBeat();
                } else {
                    beatView.stopBeat();
                }

            } else {
                beatView.setVisibility(View.INVISIBLE);
            }
        }
    }


}
