/*
 * Builds an artist page as one list: a header row holding the artist, then song, album and video
 * sections and a final comment row, all appended to the single adapter held in the inherited
 * dataLoader. initViews reads the artist and starts an "artist/view" request that copies fan count
 * and follow and favourite flags into the header row. It then builds the list and fetches the
 * favourite total. Only after that total arrives does loadSongs start the chain, and each
 * section's page callback starts the next one. Three broadcast receivers, registered in initViews
 * and unregistered in onDetach, keep song favourites, download state and the follower count
 * current.
 */
package vn.com.mimenix.nhac.vn.artist;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.ArtistJson;
import vn.com.mimenix.nhac.vn.model.HomeGroupTitle;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.model.notification.TotalNotificationResponse;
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

public class ArtistDetailFragment extends ArtistDetailFragment2 {
    public static final String TAG = ArtistDetailFragment.class.getName();

    protected Artist artist;

    @Override
    protected void initViews() {
        // Receivers are registered before the argument check, so they stay registered on the
        // back-navigation path too, until onDetach removes them.
        registerReceivers();
        Bundle bundle = getArguments();
        if (bundle == null || bundle.getSerializable("artist data") == null) {
            ((MainActivity) getContext()).onBackPressed();
            return;
        }

        artist = (Artist) bundle.getSerializable("artist data");
        // The header row is this same Artist object, which createAdapter places at index 0. Later
        // updates write into it through dataLoader.getItems().get(0).
        artist.setViewType(R.string.type_artist_info_header);
        // The request is only enqueued here. Its callback runs later on the main thread, after
        // super.initViews has created dataLoader, and so index 0 is the header by then.
        initToolbarBackground();
        super.initViews();
        recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.padding_standart_small));
        bindHeader();
        // Passing true makes the sections load once the total is known. The like-artist receiver
        // passes false so the sections are not appended a second time.
        loadFavoriteTotal(true);
    }

    private void initToolbarBackground() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(artist.id));
        // Asks "artist/view" for this artist's current details, keyed by its id as a string.
        RetrofitClient.createService(ApiService.class).getArtistJson("artist/view", params)
                .enqueue(new Callback<ArtistJson>() {

                    @Override
                    public void onResponse(Call<ArtistJson> call, Response<ArtistJson> response) {
                        // A null context means the fragment is no longer attached, so the late
                        // response is dropped.
                        if (getContext() == null) {
                            return;
                        }
                        if (!response.isSuccessful()) {
                            return;
                        }

                        ArtistJson responseModel = response.body();
                        if (responseModel != null) {
                            boolean success = responseModel.getErrorCode() == ApiConstants.SUCCESS_CODE;
                            if (success) {
                                Artist data = responseModel.getData();
                                ((Artist) dataLoader.getItems().get(0)).fanCount = data.fanCount;
                                ((Artist) dataLoader.getItems().get(0)).isFollow = data.isFollow;
                                ((Artist) dataLoader.getItems().get(0)).isFavorite = data.isFavorite;
                                // Only row 0 is redrawn, and the sections below it are left alone.
                                dataLoader.notifyItemChanged(0);
                                // Logs a view event whose label joins a fixed prefix with the
                                // artist title and id returned by the server.
                                AnalyticsTracker.getInstance(getActivity()).logEvent(getActivity().getString(R.string.personal_category), getActivity().getString(R.string.personal_action_artist), "26 - ViewArtist - " + data.title + " - " + data.id);
                            } else {
                                ((MainActivity) getContext()).showToast(responseModel.getErrorMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArtistJson> call, Throwable t) {

                    }
                });
    }


    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The list starts with exactly one item, the header artist. setHasMore(false) keeps paging
        // off until loadSongs turns it on.
        ArrayList<RecyclerItem> items = new ArrayList<>();
        items.add(artist);
        dataLoader = new LoadMoreAdapter(getActivity(),items);
        dataLoader.setHasMore(false).setPageListener(this).setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getCount() {
                return 0;
            }
        });
        // Margins are zero because the header row spans the page.
        dataLoader.setMargins(0);
        return dataLoader;
    }

    @Override
    public boolean onNewArguments(Bundle data) {
        // A bundle for a different artist id is stored as the new arguments, and initViews runs
        // again to rebuild the page. The same id or a missing artist leaves the page unchanged.
        // Either way the method returns true.
        Artist newArtist = (Artist) data.getSerializable("artist data");

        if (newArtist != null && newArtist.id != artist.id) {
            getArguments().putSerializable("artist data", newArtist);

            initViews();
            return true;
        }

        return true;
    }

    private void registerReceivers() {
        // DOWNLOAD_COMPLETE is the system DownloadManager action, while the other two actions are
        // sent by the app itself.
        getContext().registerReceiver(downloadCompleteReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        getContext().registerReceiver(songChangeReceiver, new IntentFilter("album_change"));
        getContext().registerReceiver(likeArtistReceiver, new IntentFilter("action_like_artist_change"));

    }

    /**
     * Posts the artist id to "artist/favoritetotal". On success it writes the total into
     * singerView and into the header row's numberFollow. When loadSongsAfter is true it then
     * starts the section chain with loadSongs.
     */
    private void loadFavoriteTotal(final boolean loadSongsAfter) {
        String artistId = String.valueOf(artist.id);
        Map<String, String> params = new HashMap<>();
        params.put("id", artistId);
        RetrofitClient.createService(ApiService.class).postNotificationCount("artist/favoritetotal", params)
                .enqueue(new Callback<TotalNotificationResponse>() {

                    @Override
                    public void onResponse(Call<TotalNotificationResponse> call, Response<TotalNotificationResponse> response) {
                        Log.d(TAG, "getTotalArtistFavorite=>onResponse=>response.code" + response.code());
                        if (getContext() == null) {
                            return;
                        }
                        TotalNotificationResponse body = response.body();
                        Log.d(TAG, "getTotalArtistFavorite=>onResponse=>" + body);
                        if (response.isSuccessful()) {
                            Log.d(TAG, "getTotalArtistFavorite=>" + "response.isSuccessful()=>" + response.isSuccessful());
                            boolean success = body.getErrorCode() == ApiConstants.SUCCESS_CODE;
                            String message = body.getErrorMsg();
                            if (success) {
                                // The total is turned into a string and parsed back. For example,
                                // a total of 1250 shows "1250" plus the fixed suffix and sets
                                // numberFollow to 1250.
                                String totalFav = String.valueOf(body.getTotal());
                                singerView.setText(totalFav + " người quan tâm");
                                ((Artist) dataLoader.getItems().get(0)).numberFollow = Integer.parseInt(totalFav);
                                dataLoader.notifyItemChanged(0);
                                if (loadSongsAfter) {
                                    loadSongs();
                                }
                            } else {
                                ((MainActivity) getContext()).showToast(message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TotalNotificationResponse> call, Throwable t) {
                        Log.d(TAG, "getTotalArtistFavorite=>onFailure=>" + t.getMessage());
                        // Once the fragment is detached, getString or showToast on a null context
                        // throws. The exception is caught and logged instead of crashing.
                        try {
                            ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * On "album_change" with a SongPut extra, it copies the favorite flag onto every Song row with
     * the same id and redraws each such row alone. Non-song rows are skipped by the instanceof
     * check.
     */
    private BroadcastReceiver songChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SongPut song = (SongPut) intent.getSerializableExtra("song");
            if (song == null || dataLoader == null) {
                return;
            }
            for (int i = 0; i < dataLoader.getItems().size(); i++) {
                if ((dataLoader.getItem(i)) instanceof Song &&
                        ((Song) dataLoader.getItems().get(i)).id == song.id) {
                    ((Song) dataLoader.getItems().get(i)).favourite = song.favorite;
                    dataLoader.notifyItemChanged(i);
                }
            }
        }
    };


    /**
     * Any like-artist change refetches only the follower total, with false, so no sections are
     * added again.
     */
    private BroadcastReceiver likeArtistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFavoriteTotal(false);
        }
    };


    /**
     * The lookup runs 200 ms after the broadcast, on a Handler bound to the thread handling the
     * broadcast, which is the main thread for receivers registered this way.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The download id defaults to -1 when the broadcast carries none.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // With no activity or no signed-in account there is nothing to look up, so all
                    // rows are simply redrawn.
                    if (getActivity() == null || NhacApplication.getAccount() == null) {
                        if (dataLoader != null) {
                            dataLoader.notifyDataSetChanged();
                        }
                        return;
                    }
                    // The default Realm configuration is set again before each lookup, using the
                    // current activity.
                    Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
                    Realm realm = Realm.getDefaultInstance();
                    // Finds the first stored song matching both this download id and the signed-in
                    // account id. Every Song row with that song's id is then redrawn.
                    SongRealm songRealm = realm.where(SongRealm.class).equalTo("idDownloadManeger", downloadId).equalTo("idAccount", NhacApplication.getAccount().id).findFirst();
                    if (dataLoader != null && songRealm != null) {
                        for (int i = 0; i < dataLoader.getItems().size(); i++) {
                            if ((dataLoader.getItem(i)) instanceof Song &&
                                    ((Song) dataLoader.getItems().get(i)).id == songRealm.realmGet$id()) {
                                dataLoader.notifyItemChanged(i);
                            }
                        }
                    }
                    // The Realm instance is closed on every path that opened it.
                    realm.close();
                }
            }, 200);

        }
    };

    @Override
    public void onDetach() {
        // Each receiver is removed in its own try block, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered. One failure therefore
        // does not skip the other two.
        try {
            ((MainActivity) getContext()).unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((MainActivity) getContext()).unregisterReceiver(likeArtistReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((MainActivity) getContext()).unregisterReceiver(songChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * The section-title click handlers open a full list for this artist. Each passes it under the
     * same "artist data" key that the opened fragment reads.
     */
    private View.OnClickListener offlineSongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("artist data", artist);
            ((MainActivity) getActivity()).openFragment(new ArtistSongFragment(), bundle, true);
        }
    };

    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("artist data", artist);
            ((MainActivity) getActivity()).openFragment(new ArtistAlbumFragment(), bundle, true);
        }
    };

    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("artist data", artist);
            ((MainActivity) getActivity()).openFragment(new ArtistVideoFragment(), bundle, true);
        }
    };

    private void bindHeader() {
        // titleView2 and infoButton come from the parent class. The info button opens
        // ArtistHeaderFragment for this artist.
        titleView2.setText(artist.title);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("artist data", artist);
                ((MainActivity) getContext()).openFragment(new ArtistHeaderFragment(), bundle, true);
            }
        });
    }

    // Sections load one after another: songs, albums, videos, then comments.
    private void loadSongs() {
        // The isAdded check stops the chain once the fragment has left its activity.
        if (isAdded()) {
            // Reconfigures the shared adapter for the song section: paging on, type "song", pages
            // of 5, Song rows in the normal song layout.
            dataLoader.setHasMore(true).
                    setApiMethod("artist/detail")
                    .setParams(RequestManager.toMap(StringPair.of("id", String.valueOf(artist.id)),
                            StringPair.of("type", "song")))
                    .setPageSize(5)
                    .setTypeResolver(new ModelTypeFactory() {
                        @Override
                        public Class getItemClass(JSONObject item) {
                            return Song.class;
                        }

                        @Override
                        public int getViewType(ListItem item) {
                            return R.string.item_song_nomal;
                        }
                    })
                    .setPageListener(new PageLoadListener() {
                        @Override
                        public void onPageResult(boolean isRefresh, int totalItems, ApiResponse response) {
                            // When the section returned no items, the row at the adapter's
                            // selectedIndex is removed. The next section loads whether or not
                            // anything was removed.
                            if (totalItems < 1) {
                                int index = dataLoader.selectedIndex;
                                dataLoader.removeItem(index);
                            }
                            loadAlbums();
                        }
                    });
            ArrayList<RecyclerItem> items = new ArrayList<>();
            // The "songs" title row is appended after the adapter is configured. A null context
            // makes getContext() throw here, which is caught and logged.
            try {
                items.add(new HomeGroupTitle(getContext().getResources().getString(R.string.personal_song_offline), offlineSongClickListener));
                dataLoader.addItems(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadAlbums() {
        if (isAdded()) {
            // The album section uses type "album", pages of 4 and the normal album layout, then
            // hands over to loadVideos.
            dataLoader.setHasMore(true).
                    setApiMethod("artist/detail")
                    .setParams(RequestManager.toMap(StringPair.of("id", String.valueOf(artist.id)),
                            StringPair.of("type", "album")))
                    .setPageSize(4)
                    .setTypeResolver(new ModelTypeFactory() {
                        @Override
                        public Class getItemClass(JSONObject item) {
                            return Album.class;
                        }

                        @Override
                        public int getViewType(ListItem item) {
                            return R.string.item_album_normal;
                        }
                    })
                    .setPageListener(new PageLoadListener() {
                        @Override
                        public void onPageResult(boolean isRefresh, int totalItems, ApiResponse response) {
                            if (totalItems < 1) {
                                int index = dataLoader.selectedIndex;
                                dataLoader.removeItem(index);
                            }
                            loadVideos();
                        }
                    });
            try {
                // The top margin and the album title row are set only while an activity is
                // present.
                if (getActivity() != null) {
                    dataLoader.setMarginTop(getActivity().getResources().getDimensionPixelSize(R.dimen.padding_standart_normal));
                    ArrayList<RecyclerItem> items = new ArrayList<>();
                    items.add(new HomeGroupTitle(getString(R.string.main_menu_album), albumClickListener));
                    dataLoader.addItems(items);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadVideos() {
        if (isAdded()) {
            // The video section uses type "video", pages of 4 and the video grid layout, then
            // hands over to loadComments.
            dataLoader.setHasMore(true).
                    setApiMethod("artist/detail")
                    .setParams(RequestManager.toMap(StringPair.of("id", String.valueOf(artist.id)),
                            StringPair.of("type", "video")))
                    .setPageSize(4)
                    .setTypeResolver(new ModelTypeFactory() {
                        @Override
                        public Class getItemClass(JSONObject item) {
                            return Video.class;
                        }

                        @Override
                        public int getViewType(ListItem item) {
                            return R.string.type_video_grid;
                        }
                    })
                    .setPageListener(new PageLoadListener() {
                        @Override
                        public void onPageResult(boolean isRefresh, int totalItems, ApiResponse response) {
                            if (totalItems < 1) {
                                int index = dataLoader.selectedIndex;
                                dataLoader.removeItem(index);
                            }
                            loadComments();
                        }
                    });
            ArrayList<RecyclerItem> items = new ArrayList<>();
            items.add(new HomeGroupTitle(getString(R.string.main_menu_video), videoClickListener));
            dataLoader.addItems(items);
        }
    }

    /**
     * Appends the last row, a new Artist with only this artist's id, shown with the comment
     * layout. Paging is then turned off so nothing more loads. This step has no isAdded check.
     */
    private void loadComments() {
        dataLoader.addItem(new Artist(artist.id).setViewType(R.string.type_comment_artist));
        dataLoader.setHasMore(false);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns, so page-size sections such as 4 albums fill two rows of two.
        return new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
    }

}
