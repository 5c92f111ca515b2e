/*
 * Builds the home screen as one vertical list of sections, where each HomeInfo entry becomes
 * either a banner slider or a titled group holding its own nested RecyclerView. getItemViewType
 * passes the entry's type through, and onCreateViewHolder uses it to pick the banner or group
 * layout. onBindViewHolder then fills the section with a layout manager and child adapter chosen
 * per type, plus header and play-all taps. Those taps either open a full-list fragment or fetch
 * songs from the server and start playback. The child song adapters are kept in fields so that
 * refreshItemAt and refreshTodayAdapter can repaint them later, and the Context must be a
 * MainActivity because every tap and network callback casts it.
 */
package vn.com.mimenix.nhac.vn.home.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.chart.ChartFragment;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.home.group.AlbumChartFragment;
import vn.com.mimenix.nhac.vn.home.group.HotListFragment;
import vn.com.mimenix.nhac.vn.home.group.RecommendSongFragment;
import vn.com.mimenix.nhac.vn.home.group.SongChartFragment;
import vn.com.mimenix.nhac.vn.home.group.VideoChartFragment;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.home.HomeInfo;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.projectbase.customview.transformer.PageTransformer;
import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.network.ApiRequest;
import vn.com.mimenix.projectbase.network.ListCallback;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = HomeAdapter.class.getName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Section list held by reference; each entry supplies its type, its title and the raw data
     * list handed to that section's child adapter.
     */
    private ArrayList<HomeInfo> homeInfoList;

    /**
     * Each bind of a section replaces the matching field, so the field refers to the latest child
     * adapter created for that type, or stays null until such a section has been bound.
     */
    private TopicAdapter hostAdapter;
    private SongAdapter newSongAdapter;
    private SongAdapter todayAdapter;
    private AlbumAdapter albumAdapter;
    private ChartSongAdapter chartAdapter;
    private VideoAdapter mvAdapter;

    public HomeAdapter(Context context, ArrayList<HomeInfo> mDataList) {
        this.context = context;
        this.homeInfoList = mDataList;
        this.inflater = LayoutInflater.from(context);

        Log.d(TAG, "mData.size()=> " + mDataList.size());
    }

    // View types: 0 slide, 1 today listening, 2 album, 3 new song, 4 hot host, 5 chart, 6 video
    @Override
    public int getItemViewType(int position) {
        switch (homeInfoList.get(position).getType()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            default:
                // Any other type falls back to the base adapter's default of 0, so such an entry
                // is created and bound as a banner row using its data list.
                return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rvViewHolder = null;
        View view;
        // Type 0 gets the banner layout, and types 1 to 6 all share the group layout, with their
        // differences applied at bind time; getItemViewType only returns 0 to 6, so no other value
        // reaches this switch.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_slide_group, parent, false);
                rvViewHolder = new SlideViewHolder(view);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                view = inflater.inflate(R.layout.item_home_group_title, parent, false);
                rvViewHolder = new GroupViewHolder(view);
                break;
        }
        return rvViewHolder;
    }

    /**
     * ViewHolder for Homepage Adapter
     */
    private class SlideViewHolder extends RecyclerView.ViewHolder {
        private ViewPager slidePager;
        private TextView indicatorView;

        public SlideViewHolder(View itemView) {
            super(itemView);
            indicatorView = (TextView) itemView.findViewById(R.id.tv_indicator);
            slidePager = (ViewPager) itemView.findViewById(R.id.slide_home);
            // The transformer and page listener are attached once per holder, so a recycled banner
            // row keeps them across binds.
            slidePager.setPageTransformer(true, new PageTransformer());
            //when page change, update indicator
            slidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    //update indicator when swipe
                    updateIndicator(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //do nothing, just for override
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    //do nothing, just for override
                }
            });
        }

        /**
         * Rebuilds the dot indicator as HTML, one dot per page of the pager's current adapter,
         * with the selected page in the first colour and the others in the second; for example, 3
         * pages with page 1 selected give dim, bright, dim. It reads getAdapter() directly, so an
         * adapter must already be set on the pager before a page is selected.
         */
        private void updateIndicator(int selectedPosition) {
            int count = slidePager.getAdapter().getCount();
            StringBuilder htmlString = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (i == selectedPosition)
                    htmlString.append("<font color='#ffffff'> ●</font>");
                else
                    htmlString.append("<font color='#9c8c8b'> ●</font>");
            }
            indicatorView.setText(Html.fromHtml(htmlString.toString()));
        }
    }

    /**
     * ViewHolder for Homepage Adapter
     */
    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RelativeLayout headerLayout;
        private Button viewAllButton;
        private LinearLayout shuffleLayout;
        private RecyclerView recyclerView;

        public GroupViewHolder(View view) {
            super(view);
            viewAllButton = (Button) view.findViewById(R.id.group_view_all);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            headerLayout = (RelativeLayout) view.findViewById(R.id.layout_header);
            shuffleLayout = (LinearLayout) view.findViewById(R.id.layout_shuffle);
            recyclerView = (RecyclerView) view.findViewById(R.id.home_recyclerview);
            // A clickable row consumes touches, so taps on empty parts of the group don't pass
            // through to the outer list.
            view.setClickable(true);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Raw list from the entry, whose element type depends on the section; each case below
        // passes it to a child adapter that expects the matching model.
        ArrayList mData = homeInfoList.get(position).getmData();

        int viewType = getItemViewType(position);
        GroupViewHolder groupViewHolder = null;

        //Default initData for all head of group exclude banner.
        if (viewType != 0) {
            // The cast holds because onCreateViewHolder builds a GroupViewHolder for every
            // non-zero view type.
            groupViewHolder = (GroupViewHolder) holder;
            groupViewHolder.titleView.setText(homeInfoList.get(position).getTitle());
            groupViewHolder.recyclerView.setHasFixedSize(true);
            // With nested scrolling off, the inner list doesn't scroll on its own and the outer
            // home list moves as a whole; fixed size tells RecyclerView that the inner list's size
            // does not depend on its contents.
            groupViewHolder.recyclerView.setNestedScrollingEnabled(false);
        }

        switch (viewType) {
            case 0:
                //Homepage banner
                SlideViewHolder slideViewHolder = (SlideViewHolder) holder;
                // A new HomeSlideBanner is built on every bind from this entry's data and the
                // holder's pager and indicator, and it is not kept in a field.
                new HomeSlideBanner(context, mData, slideViewHolder.slidePager, slideViewHolder.indicatorView);
                break;
            case 1: {
                //Homepage today
                groupViewHolder.shuffleLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager todayLayoutManager = new LinearLayoutManager(context);
                groupViewHolder.recyclerView.setLayoutManager(todayLayoutManager);
                // A fresh child adapter is created on every bind and swapped in; passing false to
                // swapAdapter replaces the adapter without forcing the current child views to be
                // recycled first.
                todayAdapter = new SongAdapter(context, mData);
                prepareRecyclerView(groupViewHolder.recyclerView, mData.size());
                groupViewHolder.recyclerView.swapAdapter(todayAdapter, false);
                // The header listener is reassigned in every case, so a recycled holder never
                // keeps the previous section's destination.
                groupViewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).showFragment(new RecommendSongFragment(), null);
                        // Header taps are logged with a "2 - " label prefix and play-all taps with
                        // "3 - ", which keeps the two kinds of home interaction apart in
                        // analytics.
                        AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.home_event_category), context.getString(R.string.home_event_action_title_content), "2 - " + context.getString(R.string.home_event_label_title_today_listening));
                    }
                });
                groupViewHolder.shuffleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Plays a list fetched fresh from the server, not the songs already shown
                        // in this section.
                        loadTodayListening();
                        AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.home_event_category), context.getString(R.string.home_event_action_play_all), "3 - " + context.getString(R.string.home_event_label_play_all_today_listening));
                    }
                });
                break;
            }
            case 2:
                //initData all album
                groupViewHolder.shuffleLayout.setVisibility(View.GONE);
                // The column count comes from an integer resource, so it can differ by screen
                // configuration.
                GridLayoutManager albumLayoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.number_item_album));
                groupViewHolder.recyclerView.setLayoutManager(albumLayoutManager);
                albumAdapter = new AlbumAdapter(context, mData);
                prepareRecyclerView(groupViewHolder.recyclerView, mData.size());
                groupViewHolder.recyclerView.swapAdapter(albumAdapter, false);
                groupViewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).showFragment(new AlbumChartFragment(), null);
                        AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.home_event_category), context.getString(R.string.home_event_action_title_content), "2 - " + context.getString(R.string.home_event_label_title_album_hot));
                    }
                });
                break;
            case 3:
                // Same pattern as the today section, except that the header opens the song chart
                // list and play-all fetches the new songs.
                groupViewHolder.shuffleLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager newSongLayoutManager = new LinearLayoutManager(context);
                groupViewHolder.recyclerView.setLayoutManager(newSongLayoutManager);
                newSongAdapter = new SongAdapter(context, mData);
                prepareRecyclerView(groupViewHolder.recyclerView, mData.size());
                groupViewHolder.recyclerView.swapAdapter(newSongAdapter, false);
                groupViewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).showFragment(new SongChartFragment(), null);
                        AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.home_event_category), context.getString(R.string.home_event_action_title_content), "2 - " + context.getString(R.string.home_event_label_title_song_new));
                    }
                });
                groupViewHolder.shuffleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadNewSongs();
                        AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.home_event_category), context.getString(R.string.home_event_action_play_all), "3 - " + context.getString(R.string.home_event_label_play_all_today_new_song));
                    }
                });
                break;
            case 4:
                groupViewHolder.shuffleLayout.setVisibility(View.GONE);
                //Set Horizontal recyclerview:
                LinearLayoutManager topicLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                groupViewHolder.recyclerView.setLayoutManager(topicLayoutManager);
                // Here the cache is prepared before the adapter is created; prepareRecyclerView
                // does not touch the adapter, so this order gives the same result as in the other
                // cases.
                prepareRecyclerView(groupViewHolder.recyclerView, mData.size());
                hostAdapter = new TopicAdapter(context, mData);
                groupViewHolder.recyclerView.swapAdapter(hostAdapter, false);
                groupViewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).showFragment(new HotListFragment(), null);
                        AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.home_event_category), context.getString(R.string.home_event_action_title_content), "2 - " + context.getString(R.string.home_event_label_title_host_list));
                    }
                });
                break;
            case 5:
                groupViewHolder.shuffleLayout.setVisibility(View.VISIBLE);
                //Set recyclerview:
                LinearLayoutManager chartLayoutManager = new LinearLayoutManager(context);
                groupViewHolder.recyclerView.setLayoutManager(chartLayoutManager);
                // The chart section uses its own ChartSongAdapter, and its play-all reloads the
                // chart from the server through loadChart.
                chartAdapter = new ChartSongAdapter(context, mData);
                prepareRecyclerView(groupViewHolder.recyclerView, mData.size());
                groupViewHolder.recyclerView.swapAdapter(chartAdapter, false);
                groupViewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).showFragment(new ChartFragment(), null);
                        AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.home_event_category), context.getString(R.string.home_event_action_title_content), "2 - " + context.getString(R.string.home_event_label_title_bxh));
                    }
                });
                groupViewHolder.shuffleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadChart();
                        AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.home_event_category), context.getString(R.string.home_event_action_play_all), "3 - " + context.getString(R.string.home_event_label_title_bxh));
                    }
                });

                break;
            case 6:
                groupViewHolder.shuffleLayout.setVisibility(View.GONE);
                //Set Grid recyclerview:
                GridLayoutManager mvLayoutManager = new GridLayoutManager(context, 2);
                groupViewHolder.recyclerView.setLayoutManager(mvLayoutManager);
                prepareRecyclerView(groupViewHolder.recyclerView, mData.size());
                mvAdapter = new VideoAdapter(context, mData);
                groupViewHolder.recyclerView.swapAdapter(mvAdapter, false);
                groupViewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).showFragment(new VideoChartFragment(), null);
                        AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.home_event_category), context.getString(R.string.home_event_action_title_content), "2 - " + context.getString(R.string.home_event_label_title_new_mv));
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return homeInfoList.size();
    }

    //******************************** Helper functions ****************************************************************

    /**
     * Set recyclerview properties
     */
    private void prepareRecyclerView(RecyclerView recyclerView, int size) {
        // Caches as many off-screen item views as the section has items; for example, a 10-item
        // section keeps all 10 built views instead of rebinding them when they scroll back. It
        // also turns on the drawing cache at high quality.
        recyclerView.setItemViewCacheSize(size);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Load the song chart (BXH) and play it
     */
    private void loadChart() {
        // Requests the first chart page and, on a non-empty result, sets it as the app's current
        // playlist and starts playback at index 0; any other result shows the server message as a
        // toast.
        ApiRequest<Song> api = new ApiRequest<>("chart", Song.class, context, (MainActivity) context);
        api.listCallback = new ListCallback<Song>() {
            @Override
            public void onListResponse(boolean isSuccess, String message, ArrayList<Song> listObject, ApiError error) {
                // The loading indicator is hidden before the result is checked, so it goes away on
                // both success and failure.
                if (context != null) {
                    ((MainActivity) context).hideLoading();
                    if (isSuccess && listObject != null && listObject.size() > 0) {
                        Log.d(TAG, "loadSongChart=>listObject.size=> " + listObject.size());
                        int playingPosition = SongPlayerManager.getCurrentIndex();
                        if (playingPosition == 0)
                            playingPosition = SongPlayerManager.getCurrentIndex();
                        // The app-wide playlist gets a new list built from each song's setViewType
                        // result with the player view type, while SongPlayerManager is given the
                        // list exactly as returned.
                        ArrayList<Song> songChart = new ArrayList<Song>();
                        for (Song song : listObject) {
                            songChart.add((Song) song.setViewType(R.string.type_song_player));
                        }

                        NhacApplication.getInstance().setCurrentPlaylist(songChart);
                        SongPlayerManager.play(listObject, 0, (MainActivity) context);
                    } else {
                        ((MainActivity) context).showToast(message);
                    }
                }
            }
        };
        // Limit 20 and offset 0 select the first 20 chart entries.
        api.setParams(RequestManager.toMap(StringPair.of("limit", "20"), StringPair.of("offset", "0")));
        api.executeList();
    }

    /**
     * Load recommended songs for today and play them
     */
    private void loadTodayListening() {
        // Same flow as loadChart, against the recommendation endpoint.
        ApiRequest<Song> api = new ApiRequest<>("song/recommend", Song.class, context, (MainActivity) context);
        api.listCallback = new ListCallback<Song>() {
            @Override
            public void onListResponse(boolean isSuccess, String message, ArrayList<Song> listObject, ApiError error) {
                if (context != null) {
                    ((MainActivity) context).hideLoading();
                    if (isSuccess && listObject != null && listObject.size() > 0) {
                        Log.d(TAG, "loadTodayListening=>listObject.size=> " + listObject.size());
                        int playingPosition = SongPlayerManager.getCurrentIndex();
                        if (playingPosition == 0)
                            playingPosition = SongPlayerManager.getCurrentIndex();
                        ArrayList<Song> todaySongs = new ArrayList<Song>();
                        for (Song song : listObject) {
                            todaySongs.add((Song) song.setViewType(R.string.type_song_player));
                        }
                        NhacApplication.getInstance().setCurrentPlaylist(todaySongs);
                        SongPlayerManager.play(listObject, 0, (MainActivity) context);
                    } else {
                        ((MainActivity) context).showToast(message);
                    }

                }
            }
        };
        // Only a limit of 100 is sent, with no offset parameter.
        api.setParams(RequestManager.toMap(StringPair.of("limit", "100")));
        api.executeList();
    }

    /**
     * Load new songs and play them
     */
    private void loadNewSongs() {

        // Same flow as loadChart, against the new-songs endpoint.
        ApiRequest<Song> api = new ApiRequest<>("song/new", Song.class, context, (MainActivity) context);
        api.listCallback = new ListCallback<Song>() {
            @Override
            public void onListResponse(boolean isSuccess, String message, ArrayList<Song> listObject, ApiError error) {
                if (context != null) {
                    ((MainActivity) context).hideLoading();
                    if (isSuccess && listObject != null && listObject.size() > 0) {
                        Log.d(TAG, "loadNewSong=>listObject.size=> " + listObject.size());
                        int playingPosition = SongPlayerManager.getCurrentIndex();
                        if (playingPosition == 0)
                            playingPosition = SongPlayerManager.getCurrentIndex();
                        ArrayList<Song> songNewChart = new ArrayList<Song>();
                        for (Song song : listObject) {
                            songNewChart.add((Song) song.setViewType(R.string.type_song_player));
                        }
                        NhacApplication.getInstance().setCurrentPlaylist(songNewChart);
                        SongPlayerManager.play(listObject, 0, (MainActivity) context);
                    } else {
                        ((MainActivity) context).showToast(message);
                    }

                }
            }
        };
        // Limit 30 and offset 0 select the first 30 new songs.
        api.setParams(RequestManager.toMap(StringPair.of("limit", "30"), StringPair.of("offset", "0")));
        api.executeList();
    }

    /**
     * Refresh the item at the given position in the song lists
     */
    public void refreshItemAt(int position) {
        // Notifies the same position in each of the three song-list adapters that exists, because
        // the caller passes only a position and not the section it belongs to; adapters not yet
        // created are skipped.
        if (todayAdapter != null)
            todayAdapter.notifyItemChanged(position);
        if (newSongAdapter != null)
            newSongAdapter.notifyItemChanged(position);
        if (chartAdapter != null)
            chartAdapter.notifyItemChanged(position);
    }

    public void refreshTodayAdapter() {
        // Rebinds every row of the today section only, leaving the other sections untouched.
        if (todayAdapter != null)
            todayAdapter.notifyDataSetChanged();
    }

}
