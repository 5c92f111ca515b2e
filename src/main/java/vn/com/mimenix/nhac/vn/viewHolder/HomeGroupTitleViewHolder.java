/*
 * Renders a section header on the home list and, for two particular sections, a shuffle control
 * that starts playback. bind shows the title, forwards header taps to the item's own listener,
 * makes the header span every column in a staggered grid, and shows the shuffle row only for the
 * titles matching the today-listening and new-song strings. A shuffle tap requests a song list
 * from the matching endpoint. On a non-empty success the callback turns the songs into player
 * items, stores them as the current playlist and starts playback from the first song.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.HomeGroupTitle;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.network.ApiRequest;
import vn.com.mimenix.projectbase.network.ListCallback;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class HomeGroupTitleViewHolder extends BaseViewHolder<HomeGroupTitle> {
    protected TextView titleView;

    /**
     * The view all button.
     */
    private Button viewAllButton;

    private RelativeLayout headerLayout;

    private LinearLayout shuffleLayout;

    public HomeGroupTitleViewHolder(View view) {
        super(view);

        viewAllButton = (Button) view.findViewById(R.id.group_view_all);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        headerLayout = (RelativeLayout) view.findViewById(R.id.layout_header);
        shuffleLayout = (LinearLayout) view.findViewById(R.id.layout_shuffle);
        view.setClickable(true);
        // The cast assumes the view was inflated with a RecyclerView parent. Only the top and
        // bottom margins are zeroed, and the left and right margins are kept.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
    }

    @Override
    public void bind(final HomeGroupTitle object) {
        // The titles are compared with string resources, so the shuffle row depends on the title
        // text matching the current locale's strings exactly.
        if (object.title.equals(getContext().getString(R.string.today_listening)) || object.title.equals(getContext().getString(R.string.new_song_label))) {
            shuffleLayout.setVisibility(View.VISIBLE);
        } else {
            shuffleLayout.setVisibility(View.GONE);
        }
        titleView.setText(object.title);
        // The header listener comes from the item and is reset on each bind, so a reused row never
        // keeps an earlier section's action.
        this.headerLayout.setOnClickListener(object.onClickListener);

        // Only a staggered grid uses these params; under other layout managers the span step is
        // skipped.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
        shuffleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shuffle row is visible only for the two matched titles, so any title other
                // than today-listening falls through to the new-songs request.
                if (object.title.equals(getContext().getString(R.string.today_listening))) {
                    playRecommendedSongs();
                } else {
                    playNewSongs();
                }

            }
        });
    }

    private void playRecommendedSongs() {
        // Builds a request to the recommendation endpoint that parses a list of Song, with
        // MainActivity passed for both of the request's host arguments.
        ApiRequest<Song> request = new ApiRequest<>("song/recommend",
                Song.class, (MainActivity) getContext(), (MainActivity) getContext());
        request.listCallback = new ListCallback<Song>() {
            @Override
            public void onListResponse(boolean isSuccess, String message,
                                       ArrayList<Song> songs, ApiError error) {
                // On success the callback copies the songs into player items, stores that copy on
                // the application as the current playlist and starts playback from index 0. An
                // empty list or a failure shows the server message instead.
                if ((MainActivity) getContext() != null) {
                    ((MainActivity) getContext()).hideLoading();
                    if (isSuccess && songs != null && songs.size() > 0) {
                        if (SongPlayerManager.checkPlayer() == 0) {
                            SongPlayerManager.checkPlayer();
                        }
                        ArrayList<Song> array = new ArrayList<>();
                        // Copy each song as a player item for the queue
                        for (int i = 0; i < songs.size(); i++) {
                            Song songObject = songs.get(i);
                            songObject = (Song) songObject.clone();
                            songObject = (Song) songObject.setViewType(R.string.type_song_player);
                            array.add(songObject);
                        }
                        NhacApplication.getInstance().setCurrentPlaylist(array);
                        SongPlayerManager.play(songs, 0, (MainActivity) getContext());

                    } else {
                        ((MainActivity) getContext()).showToast(message);
                    }
                }
            }
        };
        // Asks for up to 100 recommended songs in one page.
        request.setParams(RequestManager.toMap(StringPair.of("limit", "100")));
        request.executeList();
    }

    /**
     * Mirrors playRecommendedSongs against the new-songs endpoint with a different page size.
     */
    private void playNewSongs() {
        ApiRequest<Song> request = new ApiRequest<>("song/new",
                Song.class, (MainActivity) getContext(), (MainActivity) getContext());
        request.listCallback = new ListCallback<Song>() {
            @Override
            public void onListResponse(boolean isSuccess, String message,
                                       ArrayList<Song> songs, ApiError error) {
                if ((MainActivity) getContext() != null) {
                    ((MainActivity) getContext()).hideLoading();
                    if (isSuccess && songs != null && songs.size() > 0) {
                        if (SongPlayerManager.checkPlayer() == 0) {
                            SongPlayerManager.checkPlayer();
                        }
                        ArrayList<Song> array = new ArrayList<>();
                        // Copy each song as a player item for the queue
                        for (int i = 0; i < songs.size(); i++) {
                            Song songObject = songs.get(i);
                            songObject = (Song) songObject.clone();
                            songObject = (Song) songObject.setViewType(R.string.type_song_player);
                            array.add(songObject);
                        }
                        NhacApplication.getInstance().setCurrentPlaylist(array);
                        SongPlayerManager.play(songs, 0, (MainActivity) getContext());
                    } else {
                        ((MainActivity) getContext()).showToast(message);
                    }
                }
            }
        };
        // Only the first page is requested: 30 songs starting at offset 0.
        request.setParams(RequestManager.toMap(StringPair.of("limit", "30"),
                StringPair.of("offset", "0")));
        request.executeList();
    }
}
