/*
 * Shows genre categories in a horizontally scrolling grid for picking favourite genres. When the
 * views are set up, it fetches up to 100 categories from "categories/list" through Retrofit behind
 * a cancellable loading dialog, stores them in genres and binds a GenreAdapter. A failed status or
 * an empty reply shows a toast and goes back. The button asks "userFavourite/genrefavourite"
 * whether any genres are saved; if so it moves on to ArtistFavouriteFragment, otherwise it prompts
 * with a toast.
 */
package vn.com.mimenix.nhac.vn.favourite;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.adapters.GenreAdapter;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Genre;
import vn.com.mimenix.nhac.vn.model.genre.GenreCategory;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.network.ApiRequest;
import vn.com.mimenix.projectbase.network.ListCallback;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

public class GenreFavouriteFragment extends NetworkFragment
{
	/**
	 * Set only from a successful category response, before showGenres binds it.
	 */
	private ArrayList<Genre> genres;
	private GenreAdapter adapter;
	private RecyclerView genreList;
	private Button detailButton;
	private TextView titleView;
	@Override
	public boolean isAnalyticsEnabled()
	{
		return false;
	}
	@Override
	protected int getLayoutResId()
	{
		return R.layout.layout_fist_genre_favorite;
	}
	@Override
	protected void initViews()
	{
		genreList = (RecyclerView) rootView.findViewById(R.id.list_genre);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		detailButton = (Button) rootView.findViewById(R.id.bt_show_detail);
		genreList.setLayoutManager(createLayoutManager());
		// Starts the async category fetch; the list stays without an adapter until it succeeds.
		fetchGenreCategories();
		titleView.setText(Html.fromHtml("<p style='text-align: center'>Lựa chọn thể loại nhạc yêu thích.</n>Bạn có thể thay đổi lựa chọn trong <font color='#202020'><b>Setting</b></font></p>"));
		detailButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadGenres();
			}

		});
	}
	private void showGenres()
	{
		// A new adapter replaces any earlier one on each call.
		adapter = new GenreAdapter(genres, getActivity());
		genreList.setAdapter(adapter);
	}
	private void loadGenres()
	{
		ApiRequest request = new ApiRequest<>("userFavourite/genrefavourite",
				Genre.class,
				getActivity(),
				this);
		request.listCallback = new ListCallback<Genre>()
		{
			@Override
			public void onListResponse(boolean status, String message, ArrayList<Genre> data, ApiError error)
			{
				if (status && getContext() != null)
				{
					// At least one favourite genre is saved, continue with artists
					if (data.size() > 0)
					{
						((MainActivity) getContext()).showFragment(new ArtistFavouriteFragment(), null);
					}
					else
					{
						((MainActivity) getContext()).showToast("Bạn vui lòng chọn thể loại yêu thích");
					}
				}
				else if (getBaseActivity() != null)
				{
					getBaseActivity().showToast(message);
				}
			}
		};
		// Only five are requested, since just the list's emptiness decides the next step.
		request.setParams(RequestManager.toMap(StringPair.of("limit", "5"),
				StringPair.of("offset",
						"0")));
		request.executeList();
	}
	protected RecyclerView.LayoutManager createLayoutManager()
	{
		// With horizontal orientation the span count gives five rows that scroll sideways.
		return new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.HORIZONTAL);
	}
	@Override
	protected LoadingPresenter createLoader()
	{
		return AppUtils.zeroPadding(rootView, getActivity());
	}
	private void fetchGenreCategories()
	{
		// The dialog is cancellable; cancelling it leaves this screen.
		getBaseActivity().showLoading(getBaseActivity().getString(R.string.loading_data),
				true,
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialogInterface)
					{
						// Skips the back navigation once the fragment is no longer attached.
						if (isAdded())
						{
							getActivity().onBackPressed();
						}
					}
				});
		Map<String, String> params = new HashMap<>();
		params.put("type", "favourite");
		params.put("limit", "100");
		params.put("offset", "0");
		RetrofitClient.createService(ApiService.class).getGenreCategories("categories/list",
				params).enqueue(new Callback<GenreCategory>()
		{
			@Override
			public void onResponse(Call<GenreCategory> call, Response<GenreCategory> response)
			{
				// Replies that arrive after the fragment is removed are ignored, including the
				// hideLoading call.
				if (isAdded())
				{
					if (response.isSuccessful())
					{
						GenreCategory catgGenreCategory = response.body();
						// Success needs the error code to equal SUCCESS_CODE and a non-null,
						// non-empty list; any other case goes to the toast-and-back branch.
						boolean status = catgGenreCategory.getErrorCode() == ApiConstants.SUCCESS_CODE;
						ArrayList<Genre> data = catgGenreCategory.getData();
						if (status && data != null && data.size() > 0)
						{
							genres = data;
							showGenres();
						}
						else
						{
							String message = catgGenreCategory.getErrorMsg();
							getBaseActivity().showToast(message);
							getActivity().onBackPressed();
						}
					}
					// Runs whether or not the HTTP response was successful, as long as the
					// fragment is attached.
					getBaseActivity().hideLoading();
				}
			}
			@Override
			public void onFailure(Call<GenreCategory> call, Throwable t)
			{
				// Only acts when the device reports a connection and the fragment still has a
				// context.
				if (NetworkStatusReceiver.isConnected() && getContext() != null)
				{
					getBaseActivity().hideLoading();
					getBaseActivity().showToast(getString(R.string.connect_server_error));
					((MainActivity) getContext()).onBackPressed();
				}
			}
		});
	}
}
