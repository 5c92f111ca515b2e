/*
 * Shows a two-column grid of artists to pick as favourites, paged from the "artist/listByGenre"
 * method with a header row placed first. initViews binds the list and a button. Pressing the
 * button checks connectivity, then asks "userFavourite/artistfavourite" whether any favourites are
 * stored, and either resets the activity to home or shows a toast. Paging offsets are read from
 * the adapter's items, so they rely on the header being the only extra item.
 */
package vn.com.mimenix.nhac.vn.favourite;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.LocalMusicFragment;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.network.ApiRequest;
import vn.com.mimenix.projectbase.network.ListCallback;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

public class ArtistFavouriteFragment extends LoadingListFragment
{
	/**
	 * Built in createAdapter; the offset provider below reads its items.
	 */
	private LoadMoreAdapter
			adapter;
	private ArrayList<RecyclerItem> artists;
	private Button
			detailButton;
	private RecyclerView
			artistList;
	@Override
	public boolean isAnalyticsEnabled()
	{
		return false;
	}
	@Override
	protected RecyclerView.Adapter<?> createAdapter()
	{
		// The header is an Artist carrying only a view type, added first so loaded artists follow
		// it.
		Artist artistHeader = new Artist();
		artistHeader.setViewType(R.string.type_artist_favorite_header);
		artists = new ArrayList<>();
		artists.add(artistHeader);
		adapter = new LoadMoreAdapter(getActivity(), artists);
		// setHasMore(true) starts the adapter expecting a page to load. The type resolver returns
		// the favourite-artist type for any model it is given. For example, a header plus 10
		// artists gives 11 items, so the next request uses offset 10.
		adapter.setApiMethod("artist/listByGenre").setHasMore(true).setTypeResolver(new ModelTypeFactory()
		{
			@Override
			public int getViewType(ListItem model)
			{
				return R.string.type_artist_favorite;
			}
		}).setOffsetProvider(new LoadMoreAdapter.OffsetProvider()
		{
			@Override
			public int getCount()
			{
				// the artists loaded so far: the header row is not one
				return adapter.getItems().size() - 1;
			}
		}).setPageListener(this).setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
		return adapter;
	}
	@Override
	protected int getLayoutResId()
	{
		return R.layout.layout_fist_artist_favorite;
	}
	@Override
	protected void initViews()
	{
		artistList = (RecyclerView) rootView.findViewById(R.id.list_artist);
		detailButton = (Button) rootView.findViewById(R.id.bt_show_detail);
		detailButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The receiver is given the host activity before isConnected is queried; the cast
				// assumes the host is MainActivity.
				NetworkStatusReceiver.setContext((MainActivity) getContext());
				// Without a connection the local music screen is shown instead
				if (!NetworkStatusReceiver.isConnected())
				{
					((MainActivity) getContext()).showFragment(new LocalMusicFragment(), null);
				}
				else
				{
					// Online: check whether any favourite artists are already saved.
					loadArtists();
				}
			}

		});
		artistList.setLayoutManager(createLayoutManager());
		// A new adapter and a new artists list are built each time initViews runs.
		artistList.setAdapter(createAdapter());
	}
	private void loadArtists()
	{
		ApiRequest request = new ApiRequest<>("userFavourite/artistfavourite", Artist.class, getActivity(), this);
		request.listCallback = new ListCallback<Artist>()
		{
			@Override
			public void onListResponse(boolean status, String message, ArrayList<Artist> data, ApiError error)
			{
				// getContext() is null if the fragment was detached before the reply arrived; then
				// the base activity, if any, shows the server message.
				if (status && getContext() != null)
				{
					// Any non-empty list counts as favourites chosen.
					if (data.size() > 0)
					{
						((MainActivity) getContext()).resetToHome();
					}
					else
					{
						((MainActivity) getContext()).showToast("Bạn vui lòng chọn nghệ sĩ yêu thích");
					}
				}else if(getBaseActivity() != null){
					getBaseActivity().showToast(message);
				}
			}
		};
		// Only the first 10 are requested, since just the list's emptiness is used.
		request.setParams(RequestManager.toMap(StringPair.of("limit", "10"), StringPair.of("offset", "0")));
		request.executeList();
	}
	@Override
	protected RecyclerView.LayoutManager createLayoutManager()
	{
		// Two columns stacked vertically.
		return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
	}
	@Override
	protected LoadingPresenter createLoader()
	{
		return AppUtils.zeroPadding(rootView, getActivity());
	}
}
