/*
 * Song list adapter whose rows show title, artist, thumbnail, download or offline state, and an
 * animated marker for the song now playing. The call path is onBindViewHolder to bindViewHolder to
 * SongViewHolder.bind, which reads a preference, the local Realm database and the offline database
 * to choose icons and click handlers. A row tap plays at once when the song is playable offline.
 * Otherwise it asks the server through AlbumCheckRequest and then plays, asks for login, or opens
 * a purchase or VIP popup. The download button runs a similar check and then fetches full song
 * details before starting the download. Click handlers cast the context to MainActivity.
 */
package vn.com.mimenix.nhac.vn.home.adapter;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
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
import vn.com.mimenix.nhac.vn.popupnew.MessagePopup;
import vn.com.mimenix.nhac.vn.popupnew.SongPopupFragment;
import vn.com.mimenix.nhac.vn.popupnew.SongVipBlockPopup;
import vn.com.mimenix.nhac.vn.popupnew.SongVipBlockPopup2;
import vn.com.mimenix.nhac.vn.popupnew.SongVipLowPopup;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;
import vn.com.mimenix.projectbase.util.KeyboardUtils;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongAdapter extends RecyclerView.Adapter {
    /**
     * The inflating context; subclasses and the inner holders also use it for styles, colours,
     * broadcasts and as MainActivity.
     */
    protected Context context;
    public static final String TAG = SongAdapter.class.getName();
    /**
     * Created once from the context and reused for every row that is inflated.
     */
    protected LayoutInflater inflater;
    /**
     * Stored as given, not copied. getItemCount, bind, playback and the purchase dialog all read
     * this same list, so changes to it need a matching notify call.
     */
    private ArrayList<Song> songs;

    /**
     * Creates an adapter for the given songs.
     *
     * @param context the context
     * @param items   the items
     */
    public SongAdapter(Context context, ArrayList<Song> items) {
        this.context = context;
        this.songs = items;
        inflater = LayoutInflater.from(context);
    }
    /**
     * The one place that picks the row layout and holder type; onCreateViewHolder delegates here
     * so subclasses can override both together.
     */
    public SongAdapter.SongViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_song_image, parent, false);
        return new SongAdapter.SongViewHolder(view);
    }

    /**
     * Binds the song at the given position to the holder.
     *
     * @param holder   the holder
     * @param position the pos
     */
    public void bindViewHolder(SongAdapter.SongViewHolder holder, final int position) {
        // The song and position must be set before bind(), because bind and every click handler it
        // installs read them from the holder.
        holder.song = songs.get(position);
        holder.position = position;
        holder.bind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only while every holder comes from createItemViewHolder, which returns
        // SongViewHolder or a subclass.
        bindViewHolder((SongAdapter.SongViewHolder) holder, position);
    }
    @Override
    public int getItemCount() {
        return songs.size();
    }
    public class SongViewHolder extends RecyclerView.ViewHolder{
        /**
         * This song's Realm download record for the logged-in account. It is reset to null on each
         * bind, stays null when logged out or when no record exists, and handleDownloadClick reads
         * it.
         */
        private SongRealm realmSong;
        private Song song;
        /**
         * The adapter position at the last bind; it is used to start playback, to notify changes
         * and to decide whether the divider shows.
         */
        private int position;
        private AutoResizeImageView thumb;
        private TextView titleText;
        private ImageView listenedIcon;
        private TextView artistText;
        private ImageView popupButton;
        private View dividerView;
        private MusicBeatView playMarkView;
        private ImageButton downloadButton;


        public SongViewHolder(View view) {
            super(view);
            thumb = (AutoResizeImageView) view.findViewById(R.id.item_char_thumb);
            titleText = (TextView) view.findViewById(R.id.listened_song);
            listenedIcon = (ImageView) view.findViewById(R.id.iv_listened);
            artistText = (TextView) view.findViewById(R.id.listened_artist);
            popupButton = (ImageView) view.findViewById(R.id.listened_popup);
            dividerView = view.findViewById(R.id.line_divider);
            playMarkView = (MusicBeatView) view.findViewById(R.id.mark_song_play);
            downloadButton = (ImageButton) view.findViewById(R.id.bt_download);
            view.setClickable(true);
            // Each row listens to player broadcasts only while it is attached to the window, so
            // rows that are on screen update their play marker and detached rows stop listening.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                /**
                 * Listens for the player broadcasts while the view is attached
                 * and stops listening when it is detached.
                 * @param v View whose state is being monitored
                 */
                @Override
                public void onViewAttachedToWindow(View v) {
                    // These five player actions cover song change, play, pause, stop and
                    // completion, so the marker follows every change of playback state.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(PlayerService.ACTION_SONG_CHANGED);
                    filter.addAction(PlayerService.ACTION_PLAYING);
                    filter.addAction(PlayerService.ACTION_PAUSE);
                    filter.addAction(PlayerService.ACTION_STOP);
                    filter.addAction(PlayerService.ACTION_COMPLETED);

                    if (downloadReceiver != null) {
                        context.registerReceiver(downloadReceiver, filter);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Context.unregisterReceiver throws IllegalArgumentException for a receiver
                    // that is not registered; that exception is caught and printed here.
                    try {
                        if (downloadReceiver != null) {
                            context.unregisterReceiver(downloadReceiver);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }


        /**
         * Passed to MainActivity.startDownload from loadSongDetail. When the download begins, it
         * switches the button icon and asks the adapter to rebind this row's position.
         */
        private Song.DownloadDelegate downloadDelegate = new Song.DownloadDelegate() {
            /**
             * Shows the downloading state on this row.
             */
            @Override
            public void onDownloading() {
                try {
                    downloadButton.setImageResource(R.drawable.ic_popup_downloading);
                    notifyItemChanged(position);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Every matching player broadcast only refreshes the play marker; the intent's contents
         * are not read.
         */
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateMarkSongPlay();
            }
        };

        private void bind(){
            if(song.title != null) {
                titleText.setText(song.title);
            } else {
                titleText.setText(null);
            }
            // A stored value other than 0, with 0 as the default when the key is unset, hides the
            // download button and switches the popup to the offline options.
            int checkShowDownload = PreferencesUtils.getInt2("check_show_download", context, 0);
            SongPlayerManager.checkPlayer();
            artistText.setText(song.artistName);
            // The popup button is hidden only when the song is both offline and on the device; in
            // every other case it stays visible.
            if (song.isOffline && song.isInDevice) {
                popupButton.setVisibility(View.INVISIBLE);
            } else {
                popupButton.setVisibility(View.VISIBLE);
            }

            // An online song with the download feature enabled gets the online popup and the
            // download button. Offline songs, or a nonzero preference, get the offline popup and
            // no download button.
            if (!song.isOffline && checkShowDownload == 0) {
                popupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty shareMessage opens the song's own option popup. Otherwise
                        // SongPopupFragment is pushed with the song serialized under "song_data".
                        if (TextUtils.isEmpty(song.shareMessage)) {
                            song.showPopupOption((MainActivity)context);
                        } else {
                            Bundle bun = new Bundle();
                            bun.putSerializable("song_data", song);
                            ((MainActivity) context).pushFragment(new SongPopupFragment(), bun);
                        }
                    }
                });
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                popupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        song.showPopupSongOfflinOption((MainActivity)context);
                    }
                });
                downloadButton.setVisibility(View.GONE);
            }
            // The default Realm configuration is rebuilt and set on every bind before an instance
            // is taken.
            RealmConfiguration config = RealmConfigProvider.createRealmConfig(context);
            Realm.setDefaultConfiguration(config);
            Realm realm;
            try {
                realm = Realm.getDefaultInstance();
            } catch (RealmMigrationNeededException e) {
                // Drop the local database when its schema is outdated.
                Realm.deleteRealm(config);
                realm = Realm.getDefaultInstance();
            }
            // Cleared first so a recycled holder cannot keep the record of the song it showed
            // before.
            realmSong = null;
            if (NhacApplication.isLoggedIn()) {
                // Finds the first record that matches both this song's id and the logged-in
                // account's id.
                realmSong = realm.where(SongRealm.class).equalTo("id", song.id).equalTo("idAccount", NhacApplication.getAccount().id).findFirst();
            }
            // Whether the listened icon shows depends on the offline database, while the image it
            // shows is chosen from the Realm record below.
            if (NhacApplication.getOfflineDatabase().isDownloaded(song)) {
                listenedIcon.setVisibility(View.VISIBLE);
            } else {
                listenedIcon.setVisibility(View.GONE);
            }
            // Three states: a record still downloading gives the animated icon, a finished record
            // gives the downloaded icons, and no record gives the download prompt icons.
            if (realmSong != null) {
                if (realmSong.realmGet$isDownloading()) {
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
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users get the login dialog instead of any download check.
                    if (NhacApplication.isLoggedIn()) {
                        handleDownloadClick();
                    } else {
                        ((MainActivity) context).showLoginDialog();
                    }
                }
            });

            ImageLoader.load(context, song.getArtistImageUrl(), R.drawable.song_default,
                    thumb);


            // Only the last row hides its divider. With 10 songs, position 9 hides it and
            // positions 0 to 8 show it.
            if (position == songs.size() - 1) {
                dividerView.setVisibility(View.INVISIBLE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Songs playable offline skip the server check and play straight away; all
                    // others go through checkAlbumForListen.
                    if (NhacApplication.getInstance().isPlayableOffline(song)) {
                        playSong();
                        Log.d(TAG, "songPlay" + position);
                    } else {
                        checkAlbumForListen();

                        Log.d(TAG, "checkAlbum" + position);
                    }
                }
            });
            // Called on every bind so a recycled row shows the marker state for its new song, not
            // the old one.
            updateMarkSongPlay();
        }

        /**
         * An existing record only shows a toast, downloading or downloaded. With no record, the
         * server check runs and may lead to a download.
         */
        private void handleDownloadClick() {
            if (realmSong != null) {
                if (realmSong.isDownloading()) {
                    ((MainActivity) context).showToast(R.string.msg_downloading);
                } else {
                    ((MainActivity) context).showToast(R.string.msg_downloaded);
                }
            } else {
                checkAlbumForDownload();
            }
        }
        public void updateMarkSongPlay() {
            // Rows whose song has a non-empty activeMessage are never touched here, and the same
            // holds before the first bind, while song is null.
            if (song != null && playMarkView != null && TextUtils.isEmpty(song.activeMessage)) {
                Song currentSong = SongPlayerManager.getCurrentSong();
                // Songs are matched by id. The matching row keeps its marker visible and beats
                // only while the player is playing; every other row hides its marker.
                if (currentSong != null && currentSong.id == song.id) {
                    playMarkView.setVisibility(View.VISIBLE);
                    if (SongPlayerManager.isPlaying()) {
                        Log.d(TAG, "updateMarkSongPlay=> visible, position = " + position + ", current.id= " + currentSong.id + " song.id= " + song.id);
                        playMarkView.startBeat();
                    } else {
                        playMarkView.stopBeat();
                    }
                } else {
                    playMarkView.setVisibility(View.INVISIBLE);
                    if (currentSong != null) {
                        Log.d(TAG, "updateMarkSongPlay=>gone, position = " + position + ", current.id= " + currentSong.id + " song.id= " + song.id);
                    }
                }
            }
        }
        /**
         * Hides the keyboard, then either starts playback or shows the song's activeMessage in
         * MessagePopup instead of playing.
         */
        private void playSong() {
            KeyboardUtils.hideKeyboard(((MainActivity) context));
            Log.d(TAG, "songPlay=>song.activeMessage=> " + song.activeMessage);
            if (TextUtils.isEmpty(song.activeMessage)) {
                // The whole list and this position are passed, so playback starts at this song and
                // can go on through the rest of the list.
                AppUtils.playSongs(position, songs, (Activity) context);
                ((MainActivity) context).showFragment(new PlayerFragment(), null);
                Log.d(TAG, "songPlay=>showFragment()=> ");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("bundle message active", song.activeMessage);
                ((MainActivity) context).pushFragment(new MessagePopup(), bundle);
            }
        }

        /**
         * Asks the server whether the song may be downloaded. If can_download is 0, types 1 and 2
         * open popups, type 3 sends a local warning broadcast, and other types do nothing. Any
         * other can_download value fetches song details and downloads. A failed check with error
         * 1115 still downloads, with no album check attached.
         */
        private void checkAlbumForDownload() {
            new AlbumCheckRequest(context, String.valueOf(song.id), null, new ObjectLoadListener() {
                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                }

                @Override
                public void onItemResult(boolean success, ListItem item, BaseResponse response) {
                    if (success) {
                        AlbumCheck albumCheck = (AlbumCheck) item;
                        albumCheck.song_name = song.title;
                        albumCheck.artist = song.artistName;
                        albumCheck.thumb_song = song.artistImageUrl;
                        // typeAction is 0 on this download path and 1 on the listen path, so the
                        // popups opened with this bundle can tell the two apart.
                        albumCheck.typeAction = 0;
                        albumCheck.typeShow = 1;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle album check", albumCheck);
                        // Which popup opens depends on whether the current list fragment is an
                        // album detail screen.
                        Fragment curentFragment = ((MainActivity)context).getListFragment();
                        Log.d(TAG, "albumCheck.can_download=> " + albumCheck.can_download);
                        if (albumCheck.can_download == 0) {
                            Log.d(TAG, "albumCheck.type=> " + albumCheck.type);
                            if (albumCheck.type == 1) {
                                if (curentFragment != null && curentFragment instanceof AlbumDetailFragment) {
                                    ((MainActivity) context).pushFragment(new AlbumDownloadPopup(), bundle);
                                } else {
                                    ((MainActivity) context).pushFragment(new SongVipBlockPopup(), bundle);
                                }
                            } else if (albumCheck.type == 2) {
                                if (curentFragment != null && curentFragment instanceof AlbumDetailFragment) {
                                    ((MainActivity) context).pushFragment(new AlbumCheckPopup(), bundle);
                                } else {
                                    ((MainActivity) context).pushFragment(new SongVipBlockPopup2(), bundle);
                                }
                            } else if (albumCheck.type == 3) {
                                if (curentFragment != null && curentFragment instanceof AlbumDetailFragment) {
                                    // On the album screen the warning is sent with type 1 in a
                                    // bundle under "warning downlaod"; other screens get a plain
                                    // "warning song downlaod" broadcast with no extras.
                                    Intent intent = new Intent("warning downlaod");
                                    Bundle args = new Bundle();
                                    args.putInt("type warning", 1);
                                    intent.putExtra("warning downlaod", args);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                } else {
                                    Intent intent = new Intent("warning song downlaod");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                            }
                        } else {
                            if (curentFragment != null && curentFragment instanceof AlbumDetailFragment) {
                                // Records whether the download started from the album screen, and
                                // carries that through loadSongDetail onto the downloaded song.
                                albumCheck.isAlbumDetail = true;
                            } else {
                                albumCheck.isAlbumDetail = false;
                            }
                            loadSongDetail(albumCheck);
                        }

                    } else {
                        // Only error code 1115 goes on to download; any other failure ends here
                        // silently.
                        if (response.getErrorCode() == 1115) {
                            loadSongDetail(null);
                        }
                    }
                }
            });
        }
        /**
         * The same server check for listening. If can_listen is 0, logged-in users get a popup for
         * types 1 and 2 and others get the login dialog. If it is 1, type 0 plays, type 1 opens a
         * popup and type 2 opens the album purchase dialog. Any other value plays.
         */
        private void checkAlbumForListen() {
            new AlbumCheckRequest(context, String.valueOf(song.id), null, new ObjectLoadListener() {
                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onError(String error) {

                    // On a request error while connected, the error is shown as a toast. With no
                    // connection the song is played anyway.
                    NetworkStatusReceiver.setContext(context);
                    if (NetworkStatusReceiver.isConnected()) {
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    } else {
                        playSong();
                    }
                }

                @Override
                public void onItemResult(boolean success, ListItem item, BaseResponse response) {
                    if (success) {

                        AlbumCheck albumCheck = (AlbumCheck) item;
                        albumCheck.song_name = song.title;
                        albumCheck.artist = song.artistName;
                        albumCheck.thumb_song = song.artistImageUrl;
                        albumCheck.typeAction = 1;
                        albumCheck.typeShow = 1;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle album check", albumCheck);
                        Fragment curentFragment = ((MainActivity)context).getListFragment();
                        Log.d(TAG, "checkAlbum=>albumCheck.can_listen=> " + albumCheck.can_listen);
                        // With can_listen 0 and a logged-in user, album types other than 1 and 2
                        // open nothing.
                        if (albumCheck.can_listen == 0) {

                            if (NhacApplication.isLoggedIn()) {
                                if (albumCheck.type == 1) {
                                    if (curentFragment != null && curentFragment instanceof AlbumDetailFragment) {
                                        ((MainActivity) context).pushFragment(new AlbumDownloadPopup(), bundle);
                                    } else {
                                        ((MainActivity) context).pushFragment(new SongVipBlockPopup(), bundle);
                                    }
                                } else if (albumCheck.type == 2) {
                                    if (curentFragment != null && curentFragment instanceof AlbumDetailFragment) {
                                        ((MainActivity) context).pushFragment(new AlbumCheckPopup(), bundle);
                                    } else {
                                        ((MainActivity) context).pushFragment(new SongVipBlockPopup2(), bundle);
                                    }
                                }
                            } else {
                                ((MainActivity) context).showLoginDialog();
                            }
                        } else if (albumCheck.can_listen == 1) {
                            if (albumCheck.type == 0) {
                                playSong();
                            } else if (albumCheck.type == 1) {
                                if (curentFragment != null && curentFragment instanceof AlbumDetailFragment) {
                                    ((MainActivity) context).pushFragment(new AlbumDownloadPopup(), bundle);
                                } else {
                                    ((MainActivity) context).pushFragment(new SongVipLowPopup(), bundle);
                                }
                            } else if (albumCheck.type == 2) {
                                if (curentFragment != null && curentFragment instanceof AlbumDetailFragment) {
                                    albumCheck.isAlbumDetail = true;
                                } else {
                                    albumCheck.isAlbumDetail = false;
                                }
                                // This loop variable hides the holder's song field. It attaches
                                // the album check to every non-null song in the list, and on the
                                // album screen it also sets songWhere to 2.
                                for (Song song : songs) {
                                    if (song != null) {
                                        song.albumCheck = albumCheck;
                                        if (curentFragment != null && curentFragment instanceof AlbumDetailFragment) {
                                            song.songWhere = 2;
                                        }

                                    }
                                }
                                // Rebinds this row after its song was updated, before the purchase
                                // dialog opens with the whole list and this position.
                                notifyItemChanged(position);
                                ((MainActivity) (context)).showAlbumPurchaseDialogForSongs(albumCheck, songs, position);
                            }
                        } else {

                            // For any can_listen value other than 0 or 1, songs opened from the
                            // album screen get songWhere 2 before playback starts.
                            for (Song song : songs) {
                                if (song != null) {
                                    if (curentFragment != null && curentFragment instanceof AlbumDetailFragment) {
                                        song.songWhere = 2;
                                    }
                                }
                                notifyItemChanged(position);
                            }
                            playSong();
                        }
                    } else {
                        // Error codes 1115 and 1028 both still play the song; any other failure
                        // code does nothing.
                        int errorCode = response.getErrorCode();
                        if (errorCode == 1115) {
                            playSong();
                        }
                        if (errorCode == 1028) {
                            playSong();
                        }
                    }
                }
            });
        }
        /**
         * Fetches the song's full details from "song/view" by id while a cancelable loading dialog
         * shows. On success it copies the row song's album fields onto the fetched song, attaches
         * albumCheck, which may be null, and starts the download with this holder's
         * downloadDelegate.
         */
        private void loadSongDetail(final AlbumCheck albumCheck) {
            if (context != null) {
                Log.d(TAG, "checkShowDownload=>urlImageAlbum vao else ");
                Map<String, String> opts = new HashMap<>();
                opts.put("id", String.valueOf(song.id));
                Call<SongJson> ca = RetrofitClient.createService(ApiService.class)
                        .getSongJson("song/view", opts);
                ((MainActivity) context).showLoading(context.getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
                ca.enqueue(new Callback<SongJson>() {
                    @Override
                    public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                        if (context != null) {
                            ((MainActivity) context).hideLoading();
                            // A response that is not successful, or one with a null body, only
                            // hides the loading dialog, with no message.
                            if (response.isSuccessful()) {
                                SongJson responses = response.body();
                                if (responses != null) {
                                    // Success depends on the error code in the response body
                                    // matching ApiConstants.SUCCESS_CODE, not just on the HTTP
                                    // status.
                                    boolean success = responses.getErrorCode() == ApiConstants.SUCCESS_CODE ? true : false;
                                    Song song = responses.getData();
                                    if (success && song != null) {
                                        // The fetched song does not carry the album context this
                                        // row's song holds, so those fields are copied across;
                                        // SongViewHolder.this.song refers to the row's song, not
                                        // the local variable.
                                        song.loadFromAlbumId = SongAdapter.SongViewHolder.this.song.loadFromAlbumId;
                                        song.activeMessage = SongAdapter.SongViewHolder.this.song.activeMessage;
                                        song.urlImageAlbum = SongAdapter.SongViewHolder.this.song.urlImageAlbum;
                                        song.loadFromAlbumTitle = SongAdapter.SongViewHolder.this.song.loadFromAlbumTitle;
                                        song.albumArtistName = SongAdapter.SongViewHolder.this.song.albumArtistName;
                                        song.albumDescripTion = SongAdapter.SongViewHolder.this.song.albumDescripTion;
                                        song.albumArtistId = SongAdapter.SongViewHolder.this.song.albumArtistId;
                                        song.albumCheck = albumCheck;
                                        ((MainActivity) context).downloadingAlbum = false;
                                        ((MainActivity) context).startDownload(song, downloadDelegate, false);
                                    } else {
                                        ((MainActivity) context).showToast(responses.getErrorMsg());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SongJson> call, Throwable t) {
                        // Network or parse failures show a connection error toast and close the
                        // loading dialog.
                        if (context != null) {
                            ((MainActivity) context).showToast(context.getString(R.string.connect_server_error));
                            ((MainActivity) context).hideLoading();
                        }
                    }
                });
            }
        }

    }



}
