/*
 * Drives the detail screen for one album or playlist: a header item built from the Album argument,
 * its song rows, related-album groups and a comment item, all held in one LoadMoreAdapter.
 * initViews reads the arguments and requests the album's price, rights and message fields from
 * "album/view". It then fills the songs either from device media and the offline database or from
 * the paged "album/songList" call, whose result starts a chain of related-album requests ending in
 * the comment item. The Album object is the state everything shares: click handlers, network
 * callbacks and broadcast receivers change its flags, and updateViews re-derives every header
 * button from them. Receivers are registered together in registerReceivers and released one by one
 * in onDetach, and a usage record is filled and sent shortly after setup.
 */
package vn.com.mimenix.nhac.vn.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.AlbumCheck;
import vn.com.mimenix.nhac.vn.model.DataLog;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.model.album.AlbumJsonResonse;
import vn.com.mimenix.nhac.vn.popupnew.AlbumCheckPopup;
import vn.com.mimenix.nhac.vn.popupnew.AlbumDownloadPopup;
import vn.com.mimenix.nhac.vn.popupnew.AlbumOptionPopup;
import vn.com.mimenix.nhac.vn.popupnew.MessagePopup;
import vn.com.mimenix.nhac.vn.popupnew.SongSharePopup;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.nhac.vn.util.GcmPreferences;
import vn.com.mimenix.nhac.vn.util.LocalMediaReader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

/**
 * Extends AbstractAlbumDetailFragment and relies on what that class provides: the adapter,
 * layoutManager, defaultSpanCount, lastGroup, the header views such as downloadAllButton and
 * shuffleAllButton, and the loadSongGroup helper.
 */
public class AlbumDetailFragment extends AbstractAlbumDetailFragment {
    public static final String TAG = AlbumDetailFragment.class.getName();
    /**
     * Every Song the online page put in the adapter, collected before the list is trimmed, so it
     * still holds the songs moved behind the load-more item; playback, downloading and the
     * download count read this list rather than the visible rows.
     */
    protected ArrayList<RecyclerItem> songList;
    /**
     * Rebuilt by prepareDownloadSongs and stored on the album as listSongDownload; it holds only
     * Song entries.
     */
    private ArrayList<RecyclerItem> downloadableSongs;
    /**
     * Guards loadInitialData so the related-album chain starts at most once per load; resetState
     * sets it back to false.
     */
    protected boolean dataLoaded = false;
    /**
     * The header item and the shared state for the whole screen; it is assigned only in initViews
     * from the arguments and otherwise changed in place by callbacks and receivers.
     */
    protected Album album;
    /**
     * Read from the "bundle status offline" argument and used only to hide the download button
     * when the album has an empty activeMessage.
     */
    private boolean offlineMode;
    /**
     * Adapter items from index 6 upward, wrapped in the load-more Album item once the song page
     * arrives.
     */
    private ArrayList<RecyclerItem> moreSongs;
    /**
     * Logs the position of the last completely visible item; the layout manager's position methods
     * return one entry per span, and index 0 reads the first span's value.
     */
    private RecyclerView.OnScrollListener positionLogListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int pos = layoutManager.findFirstVisibleItemPositions(null)[0];
            int posLast = layoutManager.findLastCompletelyVisibleItemPositions(null)[0];
            Log.e("PositionLast in List", "" + posLast);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }
    };

    /**
     * Set true when clearQueueReceiver or downloadResetReceiver empties the download queue, and
     * set false by downloadAllReceiver.
     */
    private boolean needsReload = true;
    /**
     * Read from the tutorial preference, true by default; turned off when the user taps through
     * the tutorial overlay.
     */
    private boolean tutorialEnabled;
    /**
     * Kept in a field so the tap handler inside the overlay's inflated layout can dismiss the
     * overlay that contains it.
     */
    FancyShowCaseView tutorialView;
    /**
     * Filled by fillDataLog and sent by sendCollectData; it is replaced with a fresh DataLog only
     * after an HTTP 204 reply.
     */
    private DataLog dataLog;


    /**
     * The lists exist from construction so receivers and callbacks can clear or append before any
     * load; downloadQueue and downloadableSongs stay null until first used.
     */
    public AlbumDetailFragment() {
        songList = new ArrayList<>();
        moreSongs = new ArrayList<>();
        dataLog = new DataLog();
    }

    @Override
    protected boolean isNetworkRequired() {
        // Returns false so the screen opens without a connection; offline albums read their songs
        // locally.
        return false;
    }

    @Override
    protected void initViews() {
        defaultSpanCount = 40;
        NhacApplication.currentScreenType = 0;
        // The forced flag is written to the preference before the read below, so the tutorial
        // shows this time even if an earlier tap turned it off.
        if (NhacApplication.forceShowTutorial) {
            PreferencesUtils.putBoolean(getContext(), "show tutorial album", true);
        }
        tutorialEnabled = PreferencesUtils.getBoolean2(getContext(), "show tutorial album", true);
        // Order matters: the album must be read here before loadAlbumDetail sends its id and
        // before createAdapter places it as item 0; a missing "album_data" argument leaves album
        // null and the next statement throws. An absent offline flag reads as false.
        album = (Album) getArguments().getSerializable("album_data");
        offlineMode = getArguments().getBoolean("bundle status offline", false);
        album.setViewType(R.string.type_none_album);
        // The detail request runs asynchronously; its callback overwrites price, rights and
        // message fields on this same album and calls updateViews, so the header buttons settle
        // only after the reply.
        loadAlbumDetail();

        super.initViews();
        // loadSongs, registerReceivers and the listeners below come after super.initViews because
        // they work on the adapter and header views.
        loadSongs();
        registerReceivers();
        // Options and sharing both pass the live album object under "album_data", so popups see
        // the fields the detail reply has written.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("album_data", album);
                ((MainActivity) getContext()).pushFragment(new AlbumOptionPopup(), bundle);
            }
        });
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                album.showPopupAddToPlaylist((MainActivity) getActivity());


            }
        });


        titleText.setText(album.title);
        // A null artist name leaves singerText as the layout set it; only an empty name hides it.
        if (album.artistName != null) {
            if (album.artistName.equals("")) {
                singerText.setVisibility(View.GONE);
            } else {
                singerText.setVisibility(View.VISIBLE);
                singerText.setText(album.artistName);

            }
        }


        // Runs 100 ms later on this thread's Handler; fillDataLog must come first because
        // sendCollectData serialises dataLog as it stands.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                fillDataLog();
                sendCollectData();
            }
        }, 100);
        adjustOfflineHeader();
    }

    /**
     * Clears what an earlier load collected, before initViews runs again with new arguments.
     */
    protected void resetState() {
        songList.clear();
        moreSongs.clear();
        dataLoaded = false;
        lastGroup = 0;
    }

    /**
     * Starts the related-album chain, same artist then same genre then comments, at most once per
     * load. It is reached from the song page callback, so the groups are appended after the songs
     * and the load-more item.
     */
    protected void loadInitialData() {
        if (!dataLoaded) {
            dataLoaded = true;

            loadSameArtist();
        }
    }

    /**
     * Fills the list for offline albums without any network call. A cancellable loading dialog is
     * shown, and cancelling it leaves the screen. The source depends on two flags: with isOffline
     * and isInDevice both true the songs come from device media through LocalMediaReader,
     * otherwise from the app's offline database; Playlist objects use the playlist queries and
     * other albums the album queries. Everything runs synchronously, so the dialog is hidden right
     * after the rows are inserted.
     */
    private void loadSongList() {
        // Local songs arrive in one go, so paging is switched off before they are added.
        adapter.setHasMore(false);
        getBaseActivity().showLoading(getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getBaseActivity().onBackPressed();
            }
        });
        ArrayList<Song> songs;
        if (album instanceof Playlist) {
            if (album.isOffline && album.isInDevice) {
                songs = new LocalMediaReader(getActivity()).loadPlaylistSongs(album.id);
            } else {
                songs = NhacApplication.getOfflineDatabase().getPlaylistSongs(album.id);
            }
        } else {
            if (album.isOffline && album.isInDevice) {
                songs = new LocalMediaReader(getActivity()).loadSongsByAlbum(album.id);
            } else {
                songs = NhacApplication.getOfflineDatabase().getAlbumSongs(album.id);
            }

        }
        if (songs != null && songs.size() > 0) {
            adapter.getItems().addAll(songs);
            // Rows start at position 1 because createAdapter put the album header at position 0;
            // for three songs the notification covers positions 1 to 3. A null or empty result
            // inserts nothing and only hides the dialog.
            adapter.notifyItemRangeInserted(1, songs.size());
        }
        getBaseActivity().hideLoading();
    }

    /**
     * Offline albums go to loadSongList; online ones request "album/songList" with the album id
     * through loadSongGroup, whose page callback below post-processes whatever rows the adapter
     * then holds.
     */
    private void loadSongs() {
        if (album.isOffline) {
            loadSongList();
        } else {
            // Every object in the song response becomes a Song with the song-in-album row type,
            // whatever its JSON contents.
            ModelTypeFactory songTypeFactory = new ModelTypeFactory() {

                @Override
                public Class getItemClass(JSONObject object) {
                    return Song.class;
                }

                @Override
                public int getViewType(ListItem item) {
                    return R.string.type_song_in_album;
                }
            };
            loadSongGroup(0, "album/songList", RequestManager.toMap(StringPair.of("id",
                    String.valueOf(album.id))), new PageLoadListener() {

                @Override
                public void onPageResult(boolean success, int totalCount,
                                         ApiResponse response) {
                    // Collects every Song in the adapter, with its row type reset to
                    // song-in-album, before the trimming below removes some of them from view.
                    for (RecyclerItem item : adapter.getItems()) {
                        if (item instanceof Song) {
                            songList.add(item.setViewType(R.string.type_song_in_album));
                        }
                    }
                    // only the first six songs stay in the list, the rest go behind a "load more" item
                    if (adapter.getItems().size() > 6) {
                        // The index counts the header at 0, so adapter indices 6 and up are
                        // copied; with 11 items, indices 6 to 10, five items, go into moreSongs as
                        // the same objects.
                        for (int i = 6; i < adapter.getItems().size(); i++) {

                            moreSongs.add(adapter.getItems().get(i));

                        }

                        // Removal runs from the last index down to 6 so each removal leaves the
                        // indices still to be removed unchanged; a forward loop over the shrinking
                        // list would skip every other item.
                        for (int i = adapter.getItems().size() - 1; i >= 6; i--) {


                            adapter.getItems().remove(i);
                        }
                        // The trimmed items are appended as a single Album built from moreSongs
                        // and drawn with the load-more row type.
                        adapter.addItem(new Album(moreSongs).setViewType(R.string.type_song_load_more));


                    }

                    // Copies the album's context onto each Song so player and download code know
                    // where it came from. Message and cover are copied only when the album's value
                    // is non-empty, so a song keeps its own value rather than receiving a blank
                    // one; title, artist, artist id and description are always copied.
                    for (int i = 0; i < songList.size(); i++) {
                        RecyclerItem item = songList.get(i);
                        if (item instanceof Song) {
                            Song song = (Song) item;

                            song.loadFromAlbumId = album.id;
                            if (!TextUtils.isEmpty(album.activeMessage)) {
                                song.activeMessage = album.activeMessage;
                            }

                            if (!TextUtils.isEmpty(album.coverUrl)) {
                                song.urlImageAlbum = album.coverUrl;
                            }
                            try {
                                song.loadFromAlbumTitle = album.title;
                                song.albumArtistName = album.artistName;
                                song.albumArtistId = album.artistId;
                                song.albumDescripTion = album.description;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // With download-all set and a queue present, a song is appended only
                            // when its songList index exceeds the queue's current size; with 3
                            // queued songs, index 3 is skipped and index 4 is added, after which
                            // index 5 also passes.
                            if (album.isDownloadAll) {
                                if (downloadQueue != null && i > downloadQueue.size()) {
                                    {
                                        downloadQueue.add(item);
                                    }

                                }
                            }
                        }

                    }


                    // Order matters: prepareDownloadSongs sets album.listSongDownload, which
                    // updateDownloadCount reads next, and loadInitialData appends the related
                    // groups last.
                    refreshAdapter();
                    prepareDownloadSongs();
                    updateDownloadCount();
                    loadInitialData();

                }
            }, songTypeFactory, songTypeFactory, 50);
        }
    }

    /**
     * Copies the Song entries of songList into a new list and stores it on the album as
     * listSongDownload, which downloadActionReceiver and updateDownloadCount read; only Songs go
     * in, which keeps their casts to Song valid. When the album was opened with typePlay
     * "pust_notification", exactly as spelled, playback of the whole list starts at index 0 right
     * away.
     */
    private void prepareDownloadSongs() {
        downloadableSongs = new ArrayList<>();
        for (RecyclerItem item : songList) {
            if (item instanceof Song) {
                downloadableSongs.add(item);
            }
        }
        album.listSongDownload = downloadableSongs;
        if (!TextUtils.isEmpty(album.typePlay) && album.typePlay.equals("pust_notification")) {
            ArrayList<Song> listSongPlay = new ArrayList<>();
            for (RecyclerItem item : downloadableSongs) {
                if (item instanceof Song) {
                    listSongPlay.add((Song) item);
                }
            }
            SongPlayerManager.play(listSongPlay, 0, getBaseActivity());
        }
    }

    /**
     * Requests albums related to this one from "album/relate", passing the album id and the
     * relation kind, "artist" or "genre", and shows them as a group under titleResId. Both
     * factories map every object to Album with the normal album row type; the listener decides
     * what loads next.
     */
    private void loadRelatedAlbums(int titleResId, String relation,
                                   PageLoadListener listener) {
        ModelTypeFactory typeFactory = new ModelTypeFactory() {

            @Override
            public Class getItemClass(JSONObject object) {
                return Album.class;
            }

            @Override
            public int getViewType(ListItem item) {
                return R.string.item_album_normal;
            }
        };

        ModelTypeFactory relatedFactory = new ModelTypeFactory() {

            @Override
            public Class getItemClass(JSONObject object) {
                return Album.class;
            }

            @Override
            public int getViewType(ListItem item) {
                return R.string.item_album_normal;
            }
        };
        Log.d(TAG, "type=>" + relation);
        loadSongGroup(titleResId, "album/relate", RequestManager.toMap(
                StringPair.of("id", String.valueOf(album.id)), StringPair.of("type", relation)),
                listener, typeFactory, relatedFactory, 4);

    }

    /**
     * First link of the chain; the genre group is requested whether or not this request succeeded.
     */
    private void loadSameArtist() {
        loadRelatedAlbums(R.string.album_same_artist, "artist", new PageLoadListener() {

            @Override
            public void onPageResult(boolean success, int totalCount,
                                     ApiResponse response) {
                loadSameGenre();
            }
        });
    }

    /**
     * Second link; the comment item is added only when this request reports success, so a failed
     * genre load leaves the screen without comments.
     */
    private void loadSameGenre() {
        loadRelatedAlbums(R.string.album_same_genre, "genre", new PageLoadListener() {

            @Override
            public void onPageResult(boolean success, int totalCount,
                                     ApiResponse response) {
                if (success) {
                    loadComments();
                }
            }
        });
    }

    /**
     * Appends the comment item, an Album carrying only the id, as the last row of online albums
     * and switches paging off so no further page is requested after it.
     */
    private void loadComments() {
        if (!album.isOffline) {
            adapter.addItem(new Album(album.id).setViewType(R.string.type_comment_album));
            adapter.setHasMore(false);
        }
    }

    /**
     * Seeds the adapter with the album as its only item, which makes it the header at position 0
     * that listenLowReceiver reads back. The parser picks row types by class: Song, Album,
     * Playlist and Video each have one and anything else gets 0; because Album is tested before
     * Playlist, a Playlist that is also an Album gets the album row type.
     */
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        ArrayList<RecyclerItem> list = new ArrayList<>();
        list.add(album);
        adapter = new LoadMoreAdapter(getActivity(), list);
        adapter.setMargins(0);
        adapter.setHasMore(false).setPageListener(this)
                .setJsonParser(new ModelTypeFactory() {

                    @Override
                    public int getViewType(ListItem item) {
                        return item instanceof Song ? R.string.item_song_nomal
                                : item instanceof Album ? R.string.item_album_normal_horizon
                                : item instanceof Playlist ? R.string.item_playlist_horizon
                                : item instanceof Video ? R.string.type_video_nomal : 0;
                    }
                });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return layoutManager;
    }

    @Override
    public String getTitle() {
        // Null until initViews has read the arguments.
        return album != null ? album.title : null;
    }

    /**
     * Handles the local "remove download" broadcast, which the stop action in
     * showStopDownloadDialog also sends: empties this screen's download queue and marks
     * needsReload.
     */
    private BroadcastReceiver clearQueueReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (downloadQueue != null) {
                downloadQueue.clear();
            }
            needsReload = true;
        }
    };
    /**
     * Created by the first download-all in startDownloadAll and null before that, so every
     * receiver checks for null before clearing it; it is the list handed to
     * MainActivity.downloadAlbum.
     */
    private ArrayList<RecyclerItem> downloadQueue;

    /**
     * Appends to downloadQueue each Song of songList whose activeMessage is empty, leaving out
     * songs that carry a message; downloadQueue must already exist, which startDownloadAll
     * ensures.
     */
    private void collectDownloadableSongs() {
        for (int i = 0; i < songList.size(); i++) {

            RecyclerItem item = songList.get(i);
            if (item instanceof Song) {
                if (((Song) item).activeMessage.equals("")) {
                    downloadQueue.add(item);
                }
            }
        }
    }

    /**
     * Runs only once the adapter reports data: it creates the queue if needed, appends the
     * eligible songs, marks MainActivity as downloading an album, logs an analytics event labelled
     * "31 - title - id" and passes the queue to MainActivity.downloadAlbum.
     */
    private void startDownloadAll() {

        if (adapter != null && adapter.getDataCount() > 0) {
            if (downloadQueue == null) {
                downloadQueue = new ArrayList<>();
            }

            collectDownloadableSongs();

            ((MainActivity) getContext()).downloadingAlbum = true;
            AnalyticsTracker.getInstance(getContext()).logEvent(
                    getString(R.string.personal_category),
                    getString(R.string.personal_action_download_album_before_call_api),
                    "31" + " - " + album.title + " - " + album.id);
            ((MainActivity) getContext()).downloadAlbum(downloadQueue);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles "waiting session download": turns download-all off, empties the queue, marks
     * needsReload and redraws every row so the per-song states refresh.
     */
    private BroadcastReceiver downloadResetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            album.isDownloadAll = false;
            if (null != downloadQueue) {
                downloadQueue.clear();
            }
            needsReload = true;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Treats the album as fully downloaded when songCount equals the number of its songs in the
     * offline database, for example 12 and 12, then clears download-all and redraws; any other
     * count leaves the flag as it is.
     */
    private void checkDownloadComplete() {
        if (album.songCount == NhacApplication.getOfflineDatabase().getAlbumSongs(album.id).size()) {
            album.isDownloadAll = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Each receiver is removed in its own try block so a failure for one, such as a receiver that
     * was never registered, does not stop the rest. Each is removed through the route it was
     * registered on: the context for system-wide receivers, LocalBroadcastManager for local ones.
     */
    @Override
    public void onDetach() {
        try {
            ((MainActivity) getContext()).unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance((MainActivity) getContext()).unregisterReceiver(favouriteReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance((MainActivity) getContext()).unregisterReceiver(clearQueueReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance((MainActivity) getContext()).unregisterReceiver(downloadActionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(addToPlaylistReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(albumChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance((MainActivity) getContext()).unregisterReceiver(accountChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(downloadFailReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(mediaDeletedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(mediaRemoveReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadAllReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(buySuccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(listenLowReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadResetReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(warningReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(startDownloadAllReceiver);
        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadedNotifyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mediaDownloadingReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }


    /**
     * Pixel bounds for decodeSampledBitmap; larger saved covers are decoded at a reduced sample
     * size.
     */
    private int maxImageWidth = 350;
    private int maxImageHeight = 350;

    /**
     * Decodes a saved cover in two passes: the first reads only the dimensions, the second decodes
     * with a sample size bringing the image toward 350 by 350. The size is the smaller of the two
     * rounded ratios and at least 1: a 1400 by 700 file gives ratios 4 and 2, so it decodes at
     * sample 2. The estimate then assumes 4 bytes per pixel, 700 x 350 x 4 = 980,000 bytes, and
     * when the runtime's current free memory is not larger, null is returned.
     */
    private Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        if (imageWidth > maxImageWidth || imageHeight > maxImageHeight) {
            int halfHeight = Math.round((float) imageHeight / (float) maxImageHeight);
            int halfWidth = Math.round((float) imageWidth / (float) maxImageWidth);
            sampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
            sampleSize = Math.max(1, sampleSize);
        }

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        long requiredMemory = ((long) imageWidth / (long) sampleSize) * ((long) imageHeight / (long) sampleSize) * 4;
        long maxMemory = Runtime.getRuntime().freeMemory();

        // Check if there is enough free memory to load this bitmap
        if (maxMemory > requiredMemory) {
            return BitmapFactory.decodeFile(path, options);
        }

        return null;
    }

    /**
     * Fetches the album cover off the main thread and, back on it, blurs it into blurBackground;
     * when the download or the blur yields nothing it falls back to BlurImageLoader with the
     * default blurred drawable. updateViews starts a new task for an online album each time it
     * runs.
     */
    public class AlbumCoverTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because updateViews executes the task with a Void[], which reaches
            // this method as that same array; an Object[] argument would fail it.
            return loadCoverBitmap((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showCover((Bitmap) o);
        }

        /**
         * Returns null on any IOException, which includes a malformed cover URL. The stream is
         * closed in its own finally and the connection disconnected in the outer one, so both are
         * released whether or not decoding succeeds.
         */
        protected Bitmap loadCoverBitmap(Void... params) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                String urlDisplay = album.coverUrl;
                URL url = new URL(urlDisplay);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        /**
         * Blurs with radius 15 through AppUtils.blurBitmap; a null download and a null blur result
         * both lead to the loader fallback with the default blurred drawable.
         */
        protected void showCover(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                Bitmap bm = AppUtils.blurBitmap(bitmap, 15, getContext());
                if (bm != null) {
                    BitmapDrawable d = new BitmapDrawable(getContext().getResources(), bm);
                    blurBackground.setBackgroundDrawable(d);
                } else {
                    BlurImageLoader.displayBlurred(R.drawable.blur_album_default, blurBackground, album.coverUrl, getContext(), 4);
                }


            } else {
                BlurImageLoader.displayBlurred(R.drawable.blur_album_default, blurBackground, album.coverUrl, getContext(), 4);
            }
        }
    }

    /**
     * Re-derives the header from the album's current fields and re-binds the button listeners,
     * replacing those of the previous call; it returns at once when the fragment is not added.
     * Steps run in a fixed order and later ones override earlier visibility: the source sets the
     * share and download buttons, the "check_show_download" preference resets the download button,
     * the activeMessage state sets it again, and the price block decides the buy text. Receivers
     * call it after most state changes.
     */
    private void updateViews() {
        if (isAdded()) {

            if (album.isOffline) {
                shareImage.setVisibility(View.GONE);
                downloadAllButton.setVisibility(View.GONE);
                if (album.isInDevice) {
                    BlurImageLoader.displayBlurred(R.drawable.blur_album_default, blurBackground, album.coverUrl, getContext(), 4);
                    ImageLoader.getInstance().displayImage(album.coverUrl, albumImage,
                            BlurImageLoader.create(R.drawable.ic_playlist_default, getContext()));
                } else {
                    // Offline albums not on the device use a cover saved at <files dir>/<last
                    // login id>/Album/<album id>.png; with no stored login id neither image view
                    // is changed.
                    String id = LoginStorage.getLastLoginId(getContext());
                    if (!TextUtils.isEmpty(id)) {
                        int customerId = Integer.valueOf(id);
                        File f = new File(getContext().getFilesDir() + "/" + customerId + "/Album/" + album.id + ".png");
                        if (f.exists()) {
                            // decodeSampledBitmap returns null when memory is short, which leaves
                            // albumImage without an image.
                            Bitmap bitmap = decodeSampledBitmap(f.getAbsolutePath());
                            albumImage.setImageBitmap(bitmap);
                        } else {
                            albumImage.setImageResource(R.drawable.ic_playlist_default);
                        }

                        BlurImageLoader.displayBlurred(R.drawable.blur_album_default, blurBackground, f.getAbsolutePath(), (MainActivity) getContext(), 4);
                    }

                }
            } else {
                shareImage.setVisibility(View.VISIBLE);
                downloadAllButton.setVisibility(View.VISIBLE);

                // The task fetches and blurs the background while the image loader fills
                // albumImage from the same URL separately.
                new AlbumCoverTask().execute(new Void[0]);
                ImageLoader.getInstance().displayImage(album.coverUrl, albumImage,
                        BlurImageLoader.create(R.drawable.ic_playlist_default, getContext()));

            }
            // A non-zero "check_show_download" value hides the download button whatever the source
            // branch above chose; the activeMessage block below can still change it.
            if (PreferencesUtils.getInt2("check_show_download", getContext(), 0) != 0) {
                downloadAllButton.setVisibility(View.GONE);

            } else {
                downloadAllButton.setVisibility(View.VISIBLE);
            }

            // activeMessage has three states. Null: no message, shuffle shown, download hidden.
            // Non-empty: the message replaces shuffle and download. Empty: shuffle shown, and
            // download shown unless the screen was opened in offline mode.
            if (album.activeMessage == null) {
                openingLayout.setVisibility(View.GONE);
                openingAlbumText.setVisibility(View.GONE);
                warningLayout.setVisibility(View.GONE);
                songDownloadText.setVisibility(View.VISIBLE);
                shuffleAllButton.setVisibility(View.VISIBLE);
                downloadAllButton.setVisibility(View.GONE);
            } else if (!"".equals(album.activeMessage)) {
                openingLayout.setVisibility(View.VISIBLE);
                openingAlbumText.setVisibility(View.VISIBLE);
                openingAlbumText.setText(album.activeMessage);
                songDownloadText.setVisibility(View.GONE);
                shuffleAllButton.setVisibility(View.GONE);
                downloadAllButton.setVisibility(View.GONE);

            } else {
                openingLayout.setVisibility(View.GONE);
                openingAlbumText.setVisibility(View.GONE);
                songDownloadText.setVisibility(View.VISIBLE);
                shuffleAllButton.setVisibility(View.VISIBLE);
                if (offlineMode) {
                    downloadAllButton.setVisibility(View.GONE);
                } else {
                    downloadAllButton.setVisibility(View.VISIBLE);
                }
            }
            // Builds an AlbumCheck snapshot of the album's id, rights, type, price and title for
            // popups and songs, then picks one path: a non-empty activeMessage opens MessagePopup;
            // a non-empty listSongOffline plays from the adapter rows; otherwise playQualityLow,
            // can_listen and type_album decide between a purchase popup, a login prompt and
            // playing songList.
            shuffleAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumCheck albumCheck = new AlbumCheck();
                    albumCheck.album_id = album.id;
                    albumCheck.can_download = album.can_download;
                    albumCheck.can_listen = album.can_listen;
                    albumCheck.type = album.type_album;
                    albumCheck.album_price = album.price;
                    albumCheck.album_name = album.title;
                    albumCheck.typeShow = 0;
                    if (!TextUtils.isEmpty(album.activeMessage)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle message active", album.activeMessage);
                        ((MainActivity) getContext()).pushFragment(new MessagePopup(), bundle);
                    } else {
                        if (album.listSongOffline != null && album.listSongOffline.size() > 0) {
                            // Position 1 is the first row after the header, so it must hold a Song
                            // for playback to start; with only the header present a loading toast
                            // is shown instead.
                            if (adapter.getItems().size() > 1) {
                                if (adapter.getItems().get(1) instanceof Song) {
                                    if (SongPlayerManager.checkPlayer() == 0) {
                                        SongPlayerManager.checkPlayer();
                                    }

                                    AppUtils.playSongAt(0, adapter, (Activity) getContext());
                                    ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);

                                } else {
                                    ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                }
                            } else {
                                ((MainActivity) getContext()).showToast(R.string.loading_please);
                            }
                        } else {

                            // playQualityLow is 0 for a normal tap and non-zero after
                            // listenLowReceiver sets it on the header album, which sends this tap
                            // straight to the playback branch further down.
                            if (album.playQualityLow == 0) {
                                // can_listen 0: a logged-in user gets the download popup for
                                // type_album 1 or the check popup for 2, and any other type does
                                // nothing; a logged-out user triggers a local "bundle action
                                // album" broadcast with "action play download" set to 1, then the
                                // login dialog.
                                if (album.can_listen == 0) {
                                    if (NhacApplication.isLoggedIn()) {
                                        albumCheck.typeAction = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("bundle album check", albumCheck);
                                        if (album.type_album == 1) {
                                            ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), bundle);
                                        } else if (album.type_album == 2) {
                                            ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), bundle);

                                        } else if (album.type_album == 3) {
                                        }
                                    } else {
                                        Intent intent = new Intent("bundle action album");
                                        Bundle b = new Bundle();
                                        b.putInt("action play download", 1);
                                        intent.putExtras(b);
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                        ((MainActivity) getContext()).showLoginDialog();
                                    }

                                } else if (album.can_listen == 1) {

                                    // can_listen 1: types 1 and 2 get the same popups as above;
                                    // type 3 tags every song with the AlbumCheck and plays
                                    // songList from its first song.
                                    albumCheck.typeAction = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bundle album check", albumCheck);
                                    if (album.type_album == 1) {
                                        ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), bundle);
                                    } else if (album.type_album == 2) {
                                        ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), bundle);
                                    } else if (album.type_album == 3) {
                                        album.playQualityLow = 0;
                                        for (int i = 0; i < songList.size(); i++) {
                                            RecyclerItem item = songList.get(i);
                                            if (item != null && item instanceof Song) {
                                                ((Song) songList.get(i)).albumCheck = albumCheck;
                                            }
                                        }
                                        if (songList.size() > 0) {
                                            if (songList.get(0) instanceof Song) {
                                                if (SongPlayerManager.checkPlayer() == 0) {
                                                    SongPlayerManager.checkPlayer();
                                                }
                                                AppUtils.playSongs(0, songList, (Activity) getContext());
                                                ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                                            } else {
                                                ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                            }

                                        } else {
                                            ((MainActivity) getContext()).showToast(R.string.loading_please);
                                        }
                                    }
                                } else {
                                    // Any other can_listen value plays songList directly after
                                    // giving each song songWhere 2, the album id in both albumId
                                    // and loadFromAlbumId, and the AlbumCheck; an empty list only
                                    // shows the loading toast.
                                    if (songList.size() > 0) {

                                        for (RecyclerItem item : songList) {
                                            if (item != null) {
                                                if (item instanceof Song) {
                                                    ((Song) item).songWhere = 2;
                                                    ((Song) item).albumId = album.id;
                                                    ((Song) item).loadFromAlbumId = album.id;
                                                    ((Song) item).albumCheck = albumCheck;
                                                }

                                            }
                                        }
                                        if (songList.get(0) instanceof Song) {
                                            if (SongPlayerManager.checkPlayer() == 0) {
                                                SongPlayerManager.checkPlayer();
                                            }
                                            AppUtils.playSongs(0, songList, (Activity) getContext());
                                            ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                                        } else {
                                            ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                        }

                                    } else {
                                        ((MainActivity) getContext()).showToast(R.string.loading_please);
                                    }

                                }
                            } else {
                                // Low-quality path: the flag is reset first so the next tap goes
                                // through the normal checks again; songs get the AlbumCheck and
                                // songWhere 2 before playback starts at index 0.
                                album.playQualityLow = 0;
                                for (int i = 0; i < songList.size(); i++) {
                                    RecyclerItem item = songList.get(i);
                                    if (item != null && item instanceof Song) {
                                        ((Song) songList.get(i)).albumCheck = albumCheck;
                                        ((Song) songList.get(i)).songWhere = 2;
                                    }
                                }
                                if (songList.size() > 0) {
                                    if (songList.get(0) instanceof Song) {
                                        if (SongPlayerManager.checkPlayer() == 0) {
                                            SongPlayerManager.checkPlayer();
                                        }
                                        AppUtils.playSongs(0, songList, (Activity) getContext());
                                        ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                                    } else {
                                        ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                    }

                                } else {
                                    ((MainActivity) getContext()).showToast(R.string.loading_please);
                                }
                            }
                            // The label is "title - artist - id", and the action and its prefix, 5
                            // or 6, depend on whether album.type is "album". It is logged for
                            // every path of this branch, including those that only open a popup or
                            // the login dialog.
                            String label = album.title + " - " + album.artistName + " - " + album.id;
                            if ("album".equals(album.type)) {
                                AnalyticsTracker.getInstance(getActivity()).logEvent(
                                        getActivity().getString(R.string.play_content_event_category),
                                        getActivity().getString(R.string.play_content_action_listen_to_all_album),
                                        "5" + " - " + label);
                            } else {
                                AnalyticsTracker.getInstance(getActivity()).logEvent(
                                        getActivity().getString(R.string.play_content_event_category),
                                        getActivity().getString(R.string.play_content_action_listen_to_all_playlist),
                                        "6" + " - " + label);
                            }
                            Log.d(TAG, "label=>" + label);
                        }
                    }
                }
            });
            // A positive price shows the buy text with the formatted price unless type_album is 4
            // or offline songs exist. A zero or negative price hides it only when activeMessage is
            // empty, so with a null or non-empty message it keeps its earlier visibility.
            if (album.price > 0) {
                if (album.type_album == 4) {
                    openingLayout.setVisibility(View.GONE);
                    buyAlbumText.setVisibility(View.GONE);
                } else {
                    if (album.listSongOffline != null && album.listSongOffline.size() > 0) {
                        buyAlbumText.setVisibility(View.GONE);
                        openingLayout.setVisibility(View.GONE);
                    } else {
                        openingLayout.setVisibility(View.VISIBLE);
                        buyAlbumText.setVisibility(View.VISIBLE);
                        buyAlbumText.setText(Html.fromHtml("<font color='#01a04c'>" + getResources().getString(R.string.buy_album)
                                + "\n(</font><font color='#ff6a00'><b>" + AppUtils.formatNumber(album.price) + "VNĐ</b></font><font color='#01a04c'>)"));

                    }
                }

            } else if ("".equals(album.activeMessage)) {
                openingLayout.setVisibility(View.GONE);
                buyAlbumText.setVisibility(View.GONE);
            }

            // Logged-in users pay through VegaIdSdkHelper.pay with a product built from the album
            // id, title, type "3" and price; a logged-out tap sets isClickBuyAlbum and opens the
            // login dialog instead.
            buyAlbumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NhacApplication.isLoggedIn()) {


                        SDKProductObject product = new SDKProductObject();
                        product.setProductId(String.valueOf(album.id));
                        product.setProductName(album.title);
                        product.setProductType("3");
                        product.setProductRequestPrice(album.price);

                        VegaIdSdkHelper.pay(product, new OnVegaIdPaymentListener() {
                            @Override
                            public void onPayment(int code, String content, VegaIdSdkHelper.PaymentMethod method, int amount) {

                                // isClickBuyAlbum is cleared on every payment result, success or
                                // not.
                                album.isClickBuyAlbum = false;
                                // Code 0 counts as success: baseUrl is set back to the resource
                                // value and a local "buy album success" broadcast makes
                                // buySuccessReceiver reload the album detail so the new rights
                                // show; any other code only shows the returned text.
                                if (code == 0) {
                                    NhacApplication.baseUrl = getContext().getResources().getString(R.string.base_url);
                                    Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("buy album success"));

                                } else {
                                    Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        album.isClickBuyAlbum = true;
                        ((MainActivity) getContext()).showLoginDialog();
                    }

                }
            });
            if (!album.isOffline) {
                // User playlists keep the space of the like and share buttons but hide them; other
                // albums bind the album to the like button.
                if ("user_playlist".equals(album.type)) {
                    likeAlbumButton.setVisibility(View.INVISIBLE);
                    shareImage.setVisibility(View.INVISIBLE);


                } else {
                    likeAlbumButton.setVisibility(View.VISIBLE);
                    shareImage.setVisibility(View.VISIBLE);

                    likeAlbumButton.setalbum(album);

                }


                // The label shows pause only while download-all is set and MainActivity's
                // downloadIndex is below the size of MainActivity's own downloadQueue; otherwise
                // it shows download.
                if (album.isDownloadAll) {
                    if (((MainActivity) getContext()).downloadIndex < ((MainActivity) getContext()).downloadQueue.size()) {

                        showPauseButton();

                    } else {
                        showDownloadButton();
                    }

                } else {
                    showDownloadButton();
                }

                // Logged-out taps reset the label, set isCheckAccountDownload and open the login
                // dialog. Logged-in taps show the active message when there is one; otherwise,
                // with download-all off, can_download decides between a warning, a purchase popup
                // and starting the download, and with it on, a tap opens the stop dialog only
                // while album.isDownloading is set.
                downloadAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NhacApplication.isLoggedIn()) {
                            AlbumCheck albumCheck = new AlbumCheck();
                            albumCheck.album_id = album.id;
                            albumCheck.can_download = album.can_download;
                            albumCheck.can_listen = album.can_listen;
                            albumCheck.type = album.type_album;
                            albumCheck.album_price = album.price;
                            albumCheck.album_name = album.title;
                            albumCheck.typeShow = 0;
                            if (!TextUtils.isEmpty(album.activeMessage)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("bundle message active", album.activeMessage);
                                ((MainActivity) getContext()).pushFragment(new MessagePopup(), bundle);
                            } else {
                                if (!album.isDownloadAll) {
                                    if (album.can_download == 0) {
                                        // can_download 0 with type_album 3 only shows the
                                        // album-level warning, through a local broadcast that
                                        // warningReceiver on this screen displays; other types
                                        // open a popup with typeAction 0, the download popup for
                                        // type 1 and the check popup otherwise.
                                        if (album.type_album == 3) {
                                            // The action and the extra key are both "warning
                                            // downlaod" as spelled, which must match
                                            // warningReceiver's filter and its getBundleExtra key.
                                            Intent intent = new Intent("warning downlaod");
                                            Bundle b = new Bundle();
                                            b.putInt("type warning", 0);
                                            intent.putExtra("warning downlaod", b);
                                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                        } else {
                                            albumCheck.typeAction = 0;
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("bundle album check", albumCheck);
                                            if (album.type_album == 1) {
                                                ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), bundle);
                                            } else {
                                                ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), bundle);
                                            }
                                        }

                                    } else {

                                        // Every song gets the AlbumCheck first; the download
                                        // starts only when the first songList entry is a Song,
                                        // with download-all set before startDownloadAll runs.
                                        for (int i = 0; i < songList.size(); i++) {
                                            RecyclerItem item = songList.get(i);
                                            if (item != null && item instanceof Song) {
                                                ((Song) songList.get(i)).albumCheck = albumCheck;
                                            }
                                        }
                                        if (songList.size() > 0) {

                                            if (songList.get(0) instanceof Song) {
                                                album.isDownloadAll = true;
                                                startDownloadAll();
                                            } else {
                                                ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                            }

                                        } else {
                                            ((MainActivity) getContext()).showToast(R.string.loading_please);
                                        }
                                    }
                                } else {
                                    if (album.isDownloading) {
                                        showStopDownloadDialog();
                                    }

                                }
                            }
                        } else {
                            showDownloadButton();
                            album.isCheckAccountDownload = true;
                            ((MainActivity) getContext()).showLoginDialog();
                        }
                    }
                });
                // Sharing passes the live album object, so the popup can use the shareMessage
                // written by the detail reply.
                shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("album_data", album);
                        ((MainActivity) getContext()).pushFragment(new SongSharePopup(), bundle);
                    }
                });
            }


        }


    }

    /**
     * Handles system-wide "album_change" broadcasts. A user playlist is rebuilt by clearing the
     * adapter and both lists and running initViews again. For other albums a "song" extra that is
     * a SongPut copies its favorite flag onto every adapter Song with the same id; no notify call
     * follows, so the rows show it the next time they are bound.
     */
    private BroadcastReceiver albumChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("user_playlist".equals(album.type)) {
                adapter.getItems().clear();
                songList.clear();
                moreSongs.clear();
                initViews();

            } else {
                Object songExtra = intent.getSerializableExtra("song");
                SongPut songPut = songExtra instanceof SongPut ? (SongPut) songExtra : null;
                if(songPut!=null) {
                    if(adapter!=null) {
                        for(int i=0;i<adapter.getItems().size();i++){
                            if(adapter.getItem(i) instanceof Song){
                                if(((Song) adapter.getItems().get(i)).id == songPut.id){
                                    ((Song) adapter.getItems().get(i)).favourite=songPut.favorite;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Removes each adapter Song that isSongNotDownloaded reports as having no local database
     * record for the current login and not being a device file. After a removal i steps back so
     * the item that moved into slot i is checked too. When the offline database then holds no
     * songs for this id as an album or as a playlist, the screen is closed.
     */
    private BroadcastReceiver mediaDeletedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.getItems().get(i) instanceof Song) {
                        Song song = (Song) adapter.getItems().get(i);
                        if (isSongNotDownloaded(song)) {
                            adapter.removeItem(i);
                            adapter.notifyItemChanged(i);
                            i--;
                        }
                    }
                }
                if (NhacApplication.getOfflineDatabase().getAlbumSongs(album.id).size() == 0
                        && NhacApplication.getOfflineDatabase().getPlaylistSongs(album.id).size() == 0) {
                    ((MainActivity) getContext()).onBackPressed();
                }
            }
        }
    };

    /**
     * Removes songs whose id equals the "song_player" extra parsed as an integer; a missing or
     * non-numeric extra throws NumberFormatException and the broadcast is ignored.
     */
    private BroadcastReceiver mediaRemoveReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int songId;
            try {
                songId = Integer.valueOf(intent
                        .getStringExtra("song_player"));
            } catch (NumberFormatException e) {
                return;
            }
            if (adapter != null) {
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.getItem(i) instanceof Song) {
                        Song song = (Song) adapter.getItems().get(i);
                        if (song.id == songId) {
                            adapter.removeItem(i);
                            adapter.notifyItemChanged(i);

                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver downloadAllReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (needsReload) {
                needsReload = false;
            }
        }
    };
    /**
     * Both label helpers do nothing once the fragment has no context, so receivers and delayed
     * runnables can call them after detaching.
     */
    private void showDownloadButton() {
        if (getContext() != null) {
            downloadAllButton.setBackgroundResource(R.drawable.bg_button_selector);
            downloadAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_albuml, 0, 0, 0);
            downloadAllButton.setText(getContext().getResources().getString(R.string.download_album));
        }
    }

    private void showPauseButton() {
        if (getContext() != null) {
            downloadAllButton.setBackgroundResource(R.drawable.bg_button_selector);
            downloadAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause_download_album, 0, 0, 0);
            downloadAllButton.setText(getContext().getResources().getString(R.string.pause_download));
        }
    }

    /**
     * Sets playQualityLow on item 0, the header album createAdapter placed there, then replays a
     * shuffle tap, which takes the low-quality branch and plays songList at once; the cast needs
     * item 0 to still be an Album.
     */
    private BroadcastReceiver listenLowReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Album album1 = (Album) adapter.getItems().get(0);
            album1.playQualityLow = 1;
            shuffleAllButton.performClick();
        }
    };
    /**
     * A completed purchase reloads "album/view" so price, rights and messages refresh through
     * updateViews.
     */
    private BroadcastReceiver buySuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadAlbumDetail();
        }
    };
    private BroadcastReceiver warningReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "type warning" reads as 0, which is the album-level text. Intents without
            // the bundle change nothing.
            Bundle bundle = intent.getBundleExtra("warning downlaod");
            if (bundle != null) {
                int typeWarning = bundle.getInt("type warning");
                if (typeWarning == 0) {
                    warningText.setText(getResources().getString(R.string.lb_notifi_album_cannot_download));
                } else {
                    warningText.setText(getResources().getString(R.string.lb_notify_song_cannot_download));
                }
                warningLayout.setVisibility(View.VISIBLE);

                // The banner hides itself 3000 ms later; a second warning inside that window
                // starts another timer, and the first to fire hides it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        warningLayout.setVisibility(View.GONE);
                    }
                }, 3000);


            }

        }
    };
    /**
     * A local "start download all" broadcast sets download-all; updateViews then shows the pause
     * label while MainActivity's downloadIndex is below the size of its queue.
     */
    private BroadcastReceiver startDownloadAllReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            album.isDownloadAll = true;
            updateViews();
        }
    };
    /**
     * Acts only for a logged-in account with a non-empty package_id: the rows redraw and the album
     * detail is requested again.
     */
    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (NhacApplication.isLoggedIn() && !TextUtils.isEmpty(NhacApplication.getAccount().package_id)) {
                adapter.notifyDataSetChanged();
                loadAlbumDetail();

            }
        }
    };


    /**
     * Resets this screen and MainActivity's download state on a system-wide "download_fail"
     * broadcast; all steps share one try, so a failure part-way is printed and the remaining steps
     * are skipped.
     */
    private BroadcastReceiver downloadFailReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                album.isDownloadAll = false;
                if (downloadQueue != null) {
                    downloadQueue.clear();
                }
                ((MainActivity) getContext()).resetDownloadState();
                updateViews();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * A system-wide "add_album_to_playlist" broadcast rebuilds the screen: adapter rows and both
     * song lists are cleared before initViews runs again.
     */
    private BroadcastReceiver addToPlaylistReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.getItems().clear();
            songList.clear();
            moreSongs.clear();
            initViews();

        }
    };

    /**
     * Flips the favourite flag on each local "album_change" broadcast without reading its extras.
     * albumChangeReceiver uses the same action string as a system-wide broadcast, so each of the
     * two sees only broadcasts sent its own way.
     */
    private BroadcastReceiver favouriteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            album.favourite = !album.favourite;
            updateViews();

        }
    };

    /**
     * Reads the song id from the "action download album" bundle, 0 when absent, and marks the
     * album as downloading when that id is in listSongDownload; the cast to Song holds because
     * prepareDownloadSongs puts only Songs there. updateViews runs once per matching entry.
     */
    private BroadcastReceiver downloadActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int songId = 0;
            Bundle bundle = intent.getBundleExtra("action download album");
            if (bundle != null) {
                songId = bundle.getInt("bundle id song");

            }

            if (album.listSongDownload != null && album.listSongDownload.size() > 0) {
                for (int i = 0; i < album.listSongDownload.size(); i++) {
                    if (((Song) album.listSongDownload.get(i)).id == songId) {
                        album.isDownloading = true;
                        updateViews();
                    }
                }
            }
        }
    };

    /**
     * Reacts to the platform's DownloadManager completion broadcast. The completion and count
     * checks run at once; the row refresh waits 200 ms, then finds the Realm record whose download
     * id and account id match and redraws each adapter row with that song id. The Realm is closed
     * in finally, including when the loop returns early on a null Song.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {


                    long downloadID = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                    if (getActivity() != null) {


                        // The default configuration is set again before each lookup, so
                        // getDefaultInstance opens the database RealmConfigProvider builds for
                        // this activity.
                        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            if (NhacApplication.getAccount() != null) {
                                SongRealm songDownload = realm.where(SongRealm.class)
                                        .equalTo("idDownloadManeger", downloadID)
                                        .equalTo("idAccount", NhacApplication.getAccount().id)
                                        .findFirst();
                                if (songDownload != null && adapter != null) {
                                    for (int i = 0; i < adapter.getItems().size(); i++) {
                                        if (adapter.getItem(i) instanceof Song) {
                                            Song song = (Song) adapter.getItems().get(i);
                                            if (song == null) {
                                                return;
                                            }
                                            if (song.id == songDownload.realmGet$id()) {
                                                adapter.notifyItemChanged(i);
                                                updateViews();
                                            }

                                        }

                                    }
                                }
                            }
                        } finally {
                            realm.close();
                        }
                    }
                }
            }, 200);
            checkDownloadComplete();
            updateDownloadCount();

        }

    };

    /**
     * Counts the entries of listSongDownload that the offline database reports as downloaded and
     * shows the count over songCount followed by the song label, for example 3/12. With zero
     * downloaded the text is left as it was. Logged-out users get the view hidden but still laid
     * out, and a NullPointerException during the count is printed and the count dropped.
     */
    private void updateDownloadCount() {
        if (NhacApplication.isLoggedIn()) {
            songDownloadText.setVisibility(View.VISIBLE);
            int i = 0;
            try {
                if (album.listSongDownload != null) {
                    for (RecyclerItem item : album.listSongDownload) {
                        if (NhacApplication.getOfflineDatabase().isDownloaded((Song) item)) {
                            i++;

                        }
                    }
                    if (i > 0) {
                        songDownloadText.setText("Đã tải " + String.valueOf(i) + "/" + String.valueOf(album.songCount) + " " + getContext().getResources().getString(R.string.personal_song));
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            songDownloadText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Serialises dataLog with Gson, Base64-encodes the JSON without line breaks and sends it as
     * the "data" query parameter through the shared Retrofit service. Only an HTTP 204 reply
     * replaces dataLog with a fresh one; other replies and failures leave it as filled.
     */
    private void sendCollectData() {
        String dataEncrypt = AppUtils.base64Encode(new Gson().toJson(dataLog), Base64.NO_WRAP);
        Log.e("Big data", new Gson().toJson(dataLog));
        String urlApi = "https://collect.example/data_collect?data=" + dataEncrypt;
        Call<String> call = RetrofitClient.createService(ApiService.class).getRawUrl(urlApi);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 204) {
                    dataLog = new DataLog();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Fills dataLog for an album view. Account fields come from the logged-in account, or zeros
     * when logged out; etime is the parsed package expiry only when package_id is non-empty and
     * not "0". Times are in seconds: ctime divides current millis by 1000, and pos and dti divide
     * player millis the same way, so 125,700 ms becomes 125. Any exception is printed and keeps
     * the fields set before it, so a non-numeric package_id stops the fill at pid.
     */
    private void fillDataLog() {
        if (album != null) {
            try {
                if (NhacApplication.isLoggedIn()) {
                    dataLog.uid = NhacApplication.getAccount().id;
                    dataLog.vid = NhacApplication.getAccount().id;
                    dataLog.msi = NhacApplication.getAccount().phoneNumber;
                    dataLog.pid = Integer.parseInt(NhacApplication.getAccount().package_id);
                    if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id) && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
                        dataLog.etime = (int) AppUtils.parseTimestamp(NhacApplication.getAccount().package_expires);
                    } else {
                        dataLog.etime = 0;
                    }
                } else {
                    dataLog.uid = 0;
                    dataLog.vid = 0;
                    dataLog.msi = String.valueOf(0);
                    dataLog.etime = 0;
                    dataLog.pid = 0;
                }
                dataLog.ctime = (int) (System.currentTimeMillis() / 1000L);
                dataLog.cstr = AppUtils.formatDate(Calendar.getInstance().getTimeInMillis());
                dataLog.du = 20;
                dataLog.cid = 0;
                dataLog.ctype = "album";
                dataLog.uso = "";
                dataLog.ume = "";
                dataLog.ute = "";
                dataLog.uco = "";
                dataLog.uca = "";
                dataLog.em = 0;
                dataLog.aid = album.id;
                dataLog.pro.lowQuality = 0;
                dataLog.pro.highQuality = 0;
                dataLog.pos = SongPlayerManager.getCurrentPosition() / 1000;
                dataLog.dti = SongPlayerManager.getDuration() / 1000;
                dataLog.os = "Android";
                dataLog.osv = Build.VERSION.RELEASE;
                dataLog.br = "";
                dataLog.brv = "";
                dataLog.event.change_caption = 0;
                dataLog.event.pause = 0;
                dataLog.event.play = 0;
                dataLog.event.auto_change_profile = 0;
                dataLog.event.user_change_profile = 0;
                dataLog.event.seek = 0;
                dataLog.pst.error = 0;
                dataLog.pst.playing = 0;
                dataLog.pst.pause = 0;
                dataLog.did = AppUtils.getDeviceId(getContext());
                if (NhacApplication.isTablet) {
                    dataLog.c = "APP_ANDROID_TABLET";
                } else {
                    dataLog.c = "APP_ANDROID_SMARTPHONE";
                }

                dataLog.s = "";
                dataLog.ua = "";
                dataLog.url = "";
                dataLog.ref = "";
                dataLog.act = "play_album";
                dataLog.sr = "next";
                dataLog.ptype = "NotDRM";
                dataLog.sid = 0;
                dataLog.lst = "online";
                dataLog.o = "";
                dataLog.v = AppUtils.getAppVersion(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests "album/view" for this album's id behind a cancellable loading dialog; cancelling
     * only dismisses the dialog while the request still completes. On a reply with SUCCESS_CODE,
     * eight fields are copied onto the existing album object rather than replacing it, so the
     * adapter header and every listener keep the same reference, and updateViews redraws.
     */
    private void loadAlbumDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(album.id));
        Call<AlbumJsonResonse> call = RetrofitClient.createService(ApiService.class).getAlbumJson("album/view", params);
        ((MainActivity) getActivity()).showLoading(((MainActivity) getContext()).getResources().getString(R.string.loading_please),
                true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();

                    }
                });
        call.enqueue(new Callback<AlbumJsonResonse>() {
            @Override
            public void onResponse(Call<AlbumJsonResonse> call, Response<AlbumJsonResonse> response) {
                // A reply that arrives after the fragment has left its activity does nothing, not
                // even hide the dialog.
                if (getActivity() != null) {
                    if (response.isSuccessful()) {
                        boolean isCorrect = false;
                        AlbumJsonResonse jsonResonse = response.body();
                        if ((jsonResonse.getErrorCode() == ApiConstants.SUCCESS_CODE)) {
                            isCorrect = true;
                        }
                        if (isCorrect) {
                            Album data = jsonResonse.getData();
                            album.songCount = data.songCount;
                            album.type_album = data.type_album;
                            album.can_download = data.can_download;
                            album.activeMessage = data.activeMessage;
                            album.shareMessage = data.shareMessage;
                            album.can_listen = data.can_listen;
                            album.price = data.price;
                            album.favourite = data.favourite;

                            updateViews();
                            // The buy tutorial is offered only for a priced album that is not type
                            // 4, has no offline songs and still has the tutorial preference on.
                            if (data.price > 0 && data.type_album != 4) {
                                if (album.listSongOffline != null && album.listSongOffline.size() > 0) {
                                } else {
                                    if (tutorialEnabled) {
                                        showBuyTutorial();
                                    }
                                }

                            }

                        }
                    }

                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<AlbumJsonResonse> call, Throwable t) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                    // The error toast is shown only while connected, so failures while offline
                    // stay silent.
                    if (NetworkStatusReceiver.isConnected()) {
                        ((MainActivity) getActivity()).showToast(getString(R.string.connect_server_error));
                    }


                }
            }
        });
    }

    private void showBuyTutorial() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 800 ms later and points at the page's buy text.
                showTutorialOverlay(buyAlbumText);

            }
        }, 800);
    }


    /**
     * Highlights view with a rounded-rectangle focus and the inflated tutorial layout.
     * Touch-to-close is off, so only a tap on layout_tutorial dismisses it; that tap also stores
     * false in the tutorial preference, so it does not come back on later visits unless forced,
     * and clears NhacApplication.tutorialShowing.
     */
    public void showTutorialOverlay(View view){
        tutorialView = new FancyShowCaseView.Builder(getActivity())
                .focusOn(view)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .roundRectRadius(50)
                .focusBorderSize(5)
                .focusBorderColor(-1)
                .customView(R.layout.layout_tutorial_album_detail, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(View view) {
                        view.findViewById(R.id.layout_tutorial).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tutorialView.dismiss();
                                tutorialEnabled = false;
                                PreferencesUtils.putBoolean(getContext(), "show tutorial album", false);
                                NhacApplication.tutorialShowing = false;

                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();


        tutorialView.show();
    }

    /**
     * Registers every receiver by one of two routes: LocalBroadcastManager for in-app actions and
     * the context for system-wide ones, including the platform's DownloadManager completion
     * action; onDetach removes each through the same route.
     */
    private void registerReceivers() {

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadActionReceiver, new IntentFilter("action download album"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(favouriteReceiver, new IntentFilter("album_change"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(clearQueueReceiver, new IntentFilter("remove download"));
        getContext().registerReceiver(mediaDeletedReceiver, new IntentFilter("media_deleted"));
        getContext().registerReceiver(mediaRemoveReceiver, new IntentFilter("media_remove"));
        getContext().registerReceiver(addToPlaylistReceiver, new IntentFilter("add_album_to_playlist"));
        getContext().registerReceiver(downloadFailReceiver, new IntentFilter("download_fail"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(accountChangeReceiver, new IntentFilter("account change"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadedNotifyReceiver, new IntentFilter("notifi downloaded"));
        getContext().registerReceiver(albumChangeReceiver, new IntentFilter("album_change"));
        getContext().registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadAllReceiver, new IntentFilter("media download all"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadResetReceiver, new IntentFilter("waiting session download"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(warningReceiver, new IntentFilter("warning downlaod"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(startDownloadAllReceiver, new IntentFilter("start download all"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(buySuccessReceiver, new IntentFilter("buy album success"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(listenLowReceiver, new IntentFilter("bundle listen low"));
        IntentFilter mediaDownloadingFilter = new IntentFilter("media downloading");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mediaDownloadingReceiver, mediaDownloadingFilter);

    }

    /**
     * A local "notifi downloaded" broadcast ends download-all, empties the queue and redraws the
     * header.
     */
    private BroadcastReceiver downloadedNotifyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent arg1) {
            album.isDownloadAll = false;
            if (downloadQueue != null)
                downloadQueue.clear();
            updateViews();
        }
    };
    /**
     * Redraws each adapter row whose Song id matches the Song in the "song_data" extra.
     */
    private BroadcastReceiver mediaDownloadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Song song = (Song) intent.getSerializableExtra("song_data");
            if (adapter != null) {
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.getItem(i) instanceof Song) {
                        if (((Song) adapter.getItems().get(i)).id == song.id) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }

        }
    };

    /**
     * Returns true only when the fragment is attached, no Realm record exists for this song id
     * under the last login's account, and the song is not a device file; when detached it returns
     * false, so callers remove nothing. The Realm opened here is closed before returning.
     */
    private boolean isSongNotDownloaded(Song song) {
        boolean isDowloaded = false;
        if (getActivity() != null) {

            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
            Realm realm = Realm.getDefaultInstance();
            int idAccount = 0;
            try {
                idAccount = Integer.valueOf(LoginStorage.getLastLoginId(getContext()));
            } catch (NumberFormatException e) {
                // no stored login id: look the song up under account 0
            }
            SongRealm songDownload = realm.where(SongRealm.class).equalTo("id", song.id).equalTo("idAccount", idAccount).findFirst();
            if (songDownload == null && !song.isInDevice) {
                isDowloaded = true;
            }
            realm.close();
        }

        return isDowloaded;
    }

    /**
     * Offline albums and user playlists hide the option bar and left-align the title block.
     */
    private void adjustOfflineHeader() {
        if (album.isOffline || "user_playlist".equals(album.type)) {
            optionLayout.setVisibility(View.GONE);
            titleLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Shows a non-cancellable dialog: close and cancel only dismiss it, while stop now turns off
     * download-all here and in MainActivity, resets MainActivity's download state and broadcasts
     * "remove download", which clearQueueReceiver on this screen turns into an empty queue.
     */
    public void showStopDownloadDialog() {
        android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder((MainActivity) getContext());
        LayoutInflater inflater1 = (LayoutInflater) ((MainActivity) getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater1.inflate(R.layout.dialog_stop_download_song_new, null);
        mBuilder.setView(mView);
        mBuilder.setCancelable(false);
        final android.app.AlertDialog dialog = mBuilder.create();
        dialog.show();

        TextView tvCancel = (TextView) mView.findViewById(R.id.tv_cancel);

        TextView tvStopNow = (TextView) mView.findViewById(R.id.tv_stop_now);

        ImageView ivClose = (ImageView) mView.findViewById(R.id.iv_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvStopNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                album.isDownloadAll = false;
                ((MainActivity) getContext()).downloadingAlbum = false;
                ((MainActivity) getContext()).resetDownloadState();
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("remove download"));

                // The header is redrawn 1000 ms after the stop, inside a try so a failure once the
                // fragment is gone is only printed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateViews();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);
                dialog.dismiss();
            }

        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the field itself, so callers see and can change the same list this screen plays and
     * downloads from.
     */
    public ArrayList<RecyclerItem> getSongList() {
        return songList;
    }
}
