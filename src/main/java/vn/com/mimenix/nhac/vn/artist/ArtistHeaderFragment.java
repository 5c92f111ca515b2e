/*
 * Shows one artist's details as a single-row list below a title bar with a back button and a
 * follower count. initViews reads the Artist from the arguments, binds the views from the layout,
 * and fills the title and count text. It then builds the list. buildAdapter puts a clone of the
 * artist, set to the info view type, as the only row of a LoadMoreAdapter with paging off.
 */
package vn.com.mimenix.nhac.vn.artist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class ArtistHeaderFragment extends NetworkFragment {
    private Artist artist;
    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    private ImageButton backButton;
    private TextView titleView;
    private TextView followCountView;
    /**
     * Kept as a field and reused, so every buildAdapter call clears it first to keep exactly one
     * row.
     */
    private ArrayList<RecyclerItem> items = new ArrayList<>();

    protected RecyclerView.Adapter<?> buildAdapter() {
        // The local name shadows the field. The clone, not the argument object, gets the info view
        // type.
        Artist artist = (Artist) this.artist.clone();
        artist.setViewType(R.string.type_artist_info);
        // items is a field, so it is emptied before the row is added.
        items.clear();
        items.add(artist);
        adapter = new LoadMoreAdapter(getActivity(), items);
        // With paging off and an offset count of 0, the list never requests more rows.
        adapter.setHasMore(false)
                .setPageListener(this)
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getCount() {
                        return 0;
                    }
                })
                .setMargins(0);
        return adapter;
    }

    protected RecyclerView.LayoutManager buildLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_artist_info_new;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        if (bundle == null || bundle.getSerializable("artist data") == null) {
            ((MainActivity) getContext()).onBackPressed();
            return;
        }

        artist = (Artist) bundle.getSerializable("artist data");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_data);
        backButton = (ImageButton) rootView.findViewById(R.id.bt_back);
        followCountView = (TextView) rootView.findViewById(R.id.tv_number_folow);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).onBackPressed();
            }
        });
        titleView.setText(artist.title);
        // The count comes from the passed artist's numberFollow. For example, 1250 shows "1250"
        // followed by the fixed suffix.
        followCountView.setText(String.valueOf(artist.numberFollow) + " người quan tâm");
        // The list is set up only when the layout contains the list_data view.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(buildLayoutManager());
            recyclerView.setAdapter(buildAdapter());
        }
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Analytics reporting is switched off for this screen.
        return false;
    }
}
