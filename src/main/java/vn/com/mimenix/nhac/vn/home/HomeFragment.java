/*
 * Builds the home screen's list of sections from a home-data request and keeps that list in step
 * with app broadcasts. When attached, initViews shows a loading dialog, sets up the recycler view,
 * starts the request if the device is connected, and registers four receivers that onDetach
 * removes again. A successful reply goes to bindHomeData. It turns each returned group into a
 * HomeInfo through addSection, builds the adapter over homeInfos, hides the dialog and, if still
 * connected, runs the VegaId auto-login. A successful login then loads recommended songs, which
 * become the type-1 section at index 1. The receivers patch favourite flags, refresh a row after a
 * download finishes, or redraw every row when media or the account changes.
 */
package vn.com.mimenix.nhac.vn.home;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.chart.ChartFragment;
import vn.com.mimenix.nhac.vn.customview.RecyclerViewSmooth;
import vn.com.mimenix.nhac.vn.customview.SpeedyLinearLayoutManager;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.adapter.HomeAdapter;
import vn.com.mimenix.nhac.vn.home.group.AlbumChartFragment;
import vn.com.mimenix.nhac.vn.home.group.HotListFragment;
import vn.com.mimenix.nhac.vn.home.group.RecommendSongFragment;
import vn.com.mimenix.nhac.vn.home.group.SongChartFragment;
import vn.com.mimenix.nhac.vn.home.group.VideoChartFragment;
import vn.com.mimenix.nhac.vn.login.AccountManager;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.model.SlideItem;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.model.SongRecommendResponse;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.model.home.DataObject;
import vn.com.mimenix.nhac.vn.model.home.DataResponse;
import vn.com.mimenix.nhac.vn.model.home.HomeInfo;
import vn.com.mimenix.nhac.vn.model.home.MediaObject;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

public class HomeFragment extends NetworkFragment {
    public static final String TAG = HomeFragment.class.getName();
    private RecyclerViewSmooth recyclerView;
    private HomeAdapter adapter;
    /**
     * Sections in display order. The field stays null until a connected initViews creates it. It
     * is passed to HomeAdapter, and the receivers and loadSongRecommend edit it and then ask the
     * adapter to refresh.
     */
    private ArrayList<HomeInfo> homeInfos;

    /**
     * Handles "album_change" broadcasts that carry a SongPut under "song". It copies the favorite
     * flag to the first Song with the same id in each section, then redraws the whole list.
     */
    private BroadcastReceiver songFavouriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SongPut tempSong = (SongPut) intent.getSerializableExtra("song");
            // A broadcast without the "song" extra is ignored.
            if (tempSong == null)
                return;
            // There is nothing to patch before the home data has been loaded.
            if ((null == homeInfos || null == homeInfos) || null == homeInfos) {
                return;
            }
            for (int i = 0; i < homeInfos.size(); i++) {
                ArrayList<?> list = homeInfos.get(i).getmData();
                for (int j = 0; j < list.size(); j++) {
                    Object object = list.get(j);
                    if (object instanceof Song) {
                        if (((Song) object).id == tempSong.id) {
                            ((Song) object).favourite = tempSong.favorite;
                            // Only the first match in a section is updated, but the outer loop
                            // still checks every remaining section.
                            break;
                        }
                    }
                }
            }
            // adapter stays null until bindHomeData has run with a non-empty reply.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registered for "media_deleted" on the context and for "account change" through
     * LocalBroadcastManager. In both cases it only redraws every row.
     */
    private BroadcastReceiver mediaChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action=>" + intent.getAction());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reacts to the system download-complete broadcast. After a 200 ms delay on the thread that
     * received it, it looks up the finished download in Realm for the signed-in account and
     * refreshes the matching home row.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Falls back to -1 when the broadcast carries no download id.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (context != null) {
                        // The default Realm configuration is set from this context before the
                        // instance is opened, so getDefaultInstance uses the app's config.
                        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(context));

                        Realm realm = Realm
                                .getDefaultInstance();
                        // The finally block closes the Realm instance on every exit path,
                        // including the early return inside the loop.
                        try {
                        // Without a signed-in account no lookup is made, because stored download
                        // rows are filtered by account id.
                        if (NhacApplication.getAccount() != null) {
                            // Find the finished download among the current account's songs
                            SongRealm songLocal = realm.where(SongRealm.class)
                                    .equalTo("idDownloadManeger", id)
                                    .equalTo("idAccount", NhacApplication.getAccount().id)
                                    .findFirst();
                            if (songLocal != null) {
                                if (homeInfos != null) {
                                    for (int i = 0; i < homeInfos.size(); i++) {
                                        ArrayList<?> list = homeInfos.get(i).getmData();
                                        for (int j = 0; j < list.size(); j++) {
                                            Object object = list.get(j);
                                            if (object instanceof Song) {
                                                Song song = ((Song) object);
                                                if (song == null) {
                                                    return;
                                                }
                                                // Compares the stored row's id against every Song in
                                                // every section.
                                                if (song.id == songLocal.realmGet$id()) {
                                                    if (adapter != null) {
                                                        // j is the song's index within its own section's
                                                        // list, not a position across the whole screen.
                                                        adapter.refreshItemAt(j);
                                                    }
                                                    // Stops scanning this section after the first match;
                                                    // the later sections are still scanned.
                                                    break;
                                                }
                                            }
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
        }
    };

    /**
     * Empty public constructor, which the platform needs in order to re-create the fragment.
     */
    public HomeFragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home_new;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    protected boolean isOfflineModeAllowed() {
        return true;
    }

    @Override
    protected void initViews() {
        // Setup runs only while attached, because autoLoginVegaId casts getContext() to
        // MainActivity and registers receivers on it.
        if (isAdded()) {
            autoLoginVegaId();
        }
    }

    /**
     * Each of these listeners opens one full screen through MainActivity.showFragment with no
     * arguments. This one opens RecommendSongFragment.
     */
    private View.OnClickListener featuredClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecommendSongFragment recommendSongFragment = new RecommendSongFragment();
            ((MainActivity) getActivity()).showFragment(recommendSongFragment, null);
        }
    };
    /**
     * Opens VideoChartFragment.
     */
    private View.OnClickListener rankingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoChartFragment videoChartFragment = new VideoChartFragment();
            ((MainActivity) getActivity()).showFragment(videoChartFragment, null);
        }
    };
    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlbumChartFragment albumChartFragment = new AlbumChartFragment();
            ((MainActivity) getActivity()).showFragment(albumChartFragment, null);
        }
    };
    private View.OnClickListener topicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SongChartFragment songChartFragment = new SongChartFragment();
            ((MainActivity) getActivity()).showFragment(songChartFragment, null);
        }
    };
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HotListFragment hotListFragment = new HotListFragment();
            ((MainActivity) getActivity()).showFragment(hotListFragment, null);
        }

    };
    /**
     * Opens ChartFragment.
     */
    private View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChartFragment songChartFragment = new ChartFragment();
            ((MainActivity) getActivity()).showFragment(songChartFragment, null);
        }

    };

    /**
     * Shows a cancellable loading dialog, configures the list and starts loadHomeData only when
     * connected. Otherwise it hides the dialog at once. The receivers are registered in both
     * cases, so onDetach always has them to remove.
     */
    private void autoLoginVegaId() {
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();
            }
        });
        recyclerView = (RecyclerViewSmooth) rootView.findViewById(R.id.rv_home_screen);
        // Fixed size lets the RecyclerView skip re-measuring itself when its items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(getActivity(), 10000.0F));
        // With nested scrolling off, the list does not pass its scroll to a parent.
        recyclerView.setNestedScrollingEnabled(false);
        if (NetworkStatusReceiver.isConnected()) {
            // A new list is made for each load. addSection appends to it, so it must exist before
            // loadHomeData replies.
            homeInfos = new ArrayList<>();
            loadHomeData();
        } else {
            ((MainActivity) getContext()).hideLoading();
        }

        getContext().registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        getContext().registerReceiver(songFavouriteReceiver, new IntentFilter("album_change"));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("media_deleted");
        getContext().registerReceiver(mediaChangeReceiver, intentFilter);
        // "account change" is sent through LocalBroadcastManager
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mediaChangeReceiver,
                new IntentFilter("account change"));
    }

    @Override
    public void onDetach() {
        // Each unregister has its own try. Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, and the try keeps that
        // from stopping the removal of the others.
        try {
            getContext().unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Log.d(TAG, "action=>onDetach called");
            getContext().unregisterReceiver(mediaChangeReceiver);
            // mediaChangeReceiver is removed from both the context and LocalBroadcastManager to
            // match its two registrations. If the first call throws, the second one in this block
            // is skipped.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mediaChangeReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            getContext().unregisterReceiver(songFavouriteReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Appends one HomeInfo per returned group, in reply order, and then builds the adapter. A null
     * or empty list leaves the screen without an adapter. The loading dialog is hidden either way.
     * The auto-login follows only when connected, so recommended songs arrive after the home
     * sections exist.
     */
    private void bindHomeData(ArrayList<DataObject> listDataInfo) {
        if (null != listDataInfo && listDataInfo.size() > 0) {
            for (DataObject data : listDataInfo) {
                int type = data.getType();
                String title = data.getTitle();
                addSection(data.getList(), type, title);
            }

            adapter = new HomeAdapter(getContext(), homeInfos);
            // Caches one off-screen view per returned group, so 7 groups give a cache of 7 and
            // scrolling back does not rebind those sections.
            recyclerView.setItemViewCacheSize(listDataInfo.size());
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.setAdapter(adapter);
        }
        ((MainActivity) getContext()).hideLoading();
        // Errors thrown while starting the auto-login are logged and swallowed, so the home list
        // stays on screen.
        try {
            if (NetworkStatusReceiver.isConnected())
                autoLoginVegaId2();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only if VegaId already holds a login. It logs an analytics event and then auto-logs in.
     * On result 0 the account is authenticated and loadSongRecommend runs. On -213 the VegaId
     * session is logged out. Any other result is ignored.
     */
    private void autoLoginVegaId2() {
        Log.e("checkAndAutoLoginVegaGameId", "checkAndAutoLoginVegaGameId");
        //Kiem tra DA login VegaId chua
        if (VegaIdSdkHelper.isLoggedIn()) {
            //Da login VegaId tu truoc

            AnalyticsTracker.getInstance(getActivity()).logEvent(getString(R.string.account_category),
                    getString(R.string.account_action_auto_login_before_call_api),
                    "17 - " + getString(R.string.account_action_auto_login_before_call_api));

            VegaIdSdkHelper.autoLogin(new OnVegaIDAutoLoginListener() {
                @Override
                public void onResult(int i, String s, VegaIDAccountObject vegaIDAccountObject, VegaIdSdkHelper.LoginType loginType) {
                    // The callback can arrive after the fragment is detached, and getString and
                    // getActivity need it attached.
                    if (isAdded()) {
                        // baseUrl is reset from the string resource before the account is
                        // authenticated.
                        NhacApplication.baseUrl = getString(R.string.base_url);
                        if (i == 0) {
                            new AccountManager()
                                    .authenticateWithCallback(vegaIDAccountObject, (MainActivity) getActivity(), (MainActivity) getActivity(), new AccountManager.AccountCallback() {
                                        @Override
                                        public void onAccount(Account account) {
                                            loadSongRecommend();
                                        }
                                    });
                        } else {
                            if (i == -213) {
                                VegaIdSdkHelper.logout();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Requests 5 recommended songs. On a success code it inserts them as the type-1 "today
     * listening" section at index 1, after dropping the first existing type-1 section.
     */
    private void loadSongRecommend() {
        RetrofitClient.createService(ApiService.class).getRecommendedSongs(
                "song/recommend", 5)
                .enqueue(new Callback<SongRecommendResponse>() {
                    @Override
                    public void onResponse(Call<SongRecommendResponse> call,
                                           Response<SongRecommendResponse> response) {
                        Log.d(TAG,
                                "getSongRecommend=>onResponse=>"
                                        + response.isSuccessful());
                        if (response.isSuccessful()) {
                            if (getContext() != null) {
                                SongRecommendResponse dataResponse = response
                                        .body();
                                boolean showRecommendSong = dataResponse
                                        .getErrorCode() == ApiConstants.SUCCESS_CODE;

                                if (showRecommendSong) {
                                    ArrayList<Song> mySong = dataResponse.getData();
                                    // At least two sections are required so that index 1 is still
                                    // a valid insert position after one removal. For example, 2
                                    // sections with one of type 1 drop to 1, and the new section
                                    // is then added at the end.
                                    if (null != homeInfos && homeInfos.size() >= 2 && isAdded()) {
                                        for (int i = 0; i < homeInfos.size(); i++) {
                                            int type = homeInfos.get(i).getType();
                                            if (1 == type) {
                                                homeInfos.remove(i);
                                                break;
                                            }

                                        }
                                        HomeInfo myListen = new HomeInfo(
                                                1,
                                                getString(R.string.today_listening),
                                                mySong);
                                        // Index 1 places today's list right after the first
                                        // section.
                                        homeInfos.add(1, myListen);
                                        if (null != adapter) {
                                            // Only the adapter's today-section refresh is
                                            // requested after the list change.
                                            adapter.refreshTodayAdapter();
                                        }
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SongRecommendResponse> call,
                                          Throwable t) {
                        Log.d(TAG,
                                "getSongRecommend=>onFailure=>"
                                        + t.getMessage());
                        // The server-error toast appears only while the device reports a
                        // connection. The loading dialog is hidden in both cases.
                        if (getContext() != null) {
                            if (NetworkStatusReceiver.isConnected()) {
                                ((MainActivity) getContext())
                                        .showToast(getString(R.string.connect_server_error));
                            }
                            ((MainActivity) getContext()).hideLoading();
                        }
                    }
                });
    }

    /**
     * Converts a group's generic MediaObject items to the concrete model for its type. It
     * serialises them to JSON with Gson and parses that JSON back through a typed TypeToken. Types
     * 0 to 6 are handled, and type 0 becomes slide items with an empty title. Any other type, or a
     * null or empty list, adds nothing.
     */
    private void addSection(ArrayList<MediaObject> listHomeInfo, int type,
                            String title) {

        if (null != listHomeInfo && listHomeInfo.size() > 0) {

            // The JSON round trip fills only the fields that match the target class; Gson ignores
            // the unmatched ones.
            String json = new Gson().toJson(listHomeInfo);

            Gson gson = new Gson();
            Log.d(TAG, "convertToObject=>type=>" + type + " title= " + title + " json=" + json);
            HomeInfo info = null;

            switch (type) {
                case 0:
                    Type typeLb = new TypeToken<List<SlideItem>>() {
                    }.getType();
                    ArrayList<SlideItem> listLb = gson.fromJson(json, typeLb);
                    info = new HomeInfo(type, "", listLb);

                    break;
                case 1:
                    Type typeToday = new TypeToken<List<Song>>() {
                    }.getType();
                    ArrayList<Song> listToday = gson
                            .fromJson(json, typeToday);
                    for (Song song : listToday) {
                        // Songs in the type-1 section are tagged with songWhere 1.
                        song.songWhere = (1);
                    }
                    info = new HomeInfo(type, title,
                            listToday);

                    break;
                case 2:
                    Type typeAlbums = new TypeToken<List<Album>>() {
                    }.getType();
                    ArrayList<Album> listMyListens = gson.fromJson(json,
                            typeAlbums);
                    info = new HomeInfo(type, title,
                            listMyListens);

                    break;
                case 3:
                    Type typeMv = new TypeToken<List<Song>>() {
                    }.getType();
                    ArrayList<Song> listMv = gson.fromJson(json, typeMv);
                    info = new HomeInfo(type, title, listMv);

                    break;

                case 4:
                    Type typeNewAlbum = new TypeToken<List<Topic>>() {
                    }.getType();
                    ArrayList<Topic> listNewAlbum = gson.fromJson(json, typeNewAlbum);
                    info = new HomeInfo(type, title, listNewAlbum);
                    break;

                case 5:
                    Type typeNewSong = new TypeToken<List<Song>>() {
                    }.getType();
                    ArrayList<Song> listNewSong = gson.fromJson(json, typeNewSong);
                    info = new HomeInfo(type, title, listNewSong);
                    break;
                case 6:
                    Type typeVideo = new TypeToken<List<Video>>() {
                    }.getType();
                    ArrayList<Video> listVideo = gson.fromJson(json, typeVideo);
                    info = new HomeInfo(type, title, listVideo);
                    break;
            }

            if (null != info) {
                // Sections are appended in the order addSection is called, which is the reply's
                // order.
                homeInfos.add(info);
            }

        }

    }

    /**
     * Fetches the home groups. A success code passes them to bindHomeData, and any other outcome
     * just hides the loading dialog. Both callbacks check getContext() first because the reply can
     * come after the fragment is detached.
     */
    private void loadHomeData() {
        RetrofitClient.createService(ApiService.class).getHomeData("home/groupInfoFake").enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                Log.d(TAG, "getHomeData=>onResponse=>" + response.isSuccessful());
                if (getContext() != null) {
                    if (response.isSuccessful()) {
                        DataResponse dataResponse = response.body();
                        boolean isSuccess = dataResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;

                        if (isSuccess) {
                            ArrayList<DataObject> listDataInfo = dataResponse.getData();
                            bindHomeData(listDataInfo);
                        } else {
                            ((MainActivity) getContext()).hideLoading();
                        }
                    } else {
                        ((MainActivity) getContext()).hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                Log.d(TAG, "getHomeData=>onFailure=>" + t.getMessage());
                if (getContext() != null) {
                    // The toast appears only while connected; the loading dialog is hidden either
                    // way.
                    if (NetworkStatusReceiver.isConnected()) {
                        ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                    }
                    ((MainActivity) getContext()).hideLoading();
                }
            }
        });
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

}
