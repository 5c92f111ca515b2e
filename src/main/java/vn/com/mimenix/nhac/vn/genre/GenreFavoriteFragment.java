/*
 * Shows the user's favourite genres in a horizontally scrolling staggered grid. initViews sets the
 * layout manager and starts loadGenres, which shows a cancellable loading dialog and requests the
 * list. The adapter is created only once a non-empty list arrives. An error code, an empty list or
 * a reported connection failure closes the screen through onBackPressed, and destroying the
 * fragment always sends a local action_artist_genre_change broadcast.
 */
package vn.com.mimenix.nhac.vn.genre;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.adapters.GenreAdapter;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Genre;
import vn.com.mimenix.nhac.vn.model.genre.GenreCategory;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

public class GenreFavoriteFragment extends NetworkFragment {

    private RecyclerView recyclerView;
    /**
     * Null until the request succeeds; after that it holds the server's list, which the adapter
     * displays.
     */
    private ArrayList<Genre> genres;
    private GenreAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_genre_favorite;
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.list_genre);
        recyclerView.setLayoutManager(createLayoutManager());
        loadGenres();
    }

    private void setupAdapter() {
        adapter = new GenreAdapter(genres, getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Sent on every destroy, whether or not the favourites changed, to any local receiver
        // registered for that action.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast((new Intent("action_artist_genre_change")));
        super.onDestroy();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // With HORIZONTAL orientation, the span count of 5 is the number of rows, so items fill
        // columns and the grid scrolls sideways.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                5, StaggeredGridLayoutManager.HORIZONTAL);

        return staggeredGridLayoutManager;
    }

    @Override
    public String getTitle() {
        return getString(R.string.genre_favorite);
    }

    private void loadGenres() {
        // Cancelling the dialog also leaves the screen, but only while the fragment is still
        // attached to an activity it can go back from.
        getBaseActivity().showLoading(getBaseActivity().getString(R.string.loading_data), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(isAdded()){
                    getActivity().onBackPressed();
                }
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "favourite");
        // Only the first page is requested, up to 50 favourite genres from offset 0, with no
        // further paging.
        params.put("limit", "50");
        params.put("offset", "0");
        RetrofitClient.createService(ApiService.class).getGenreCategories("categories/list", params).enqueue(new Callback<GenreCategory>() {

            @Override
            public void onResponse(Call<GenreCategory> call, Response<GenreCategory> response) {
                // A null activity means the fragment was detached before the answer came, so the
                // response is dropped without touching the UI.
                if (getActivity() != null) {
                    if (response.isSuccessful()) {
                        GenreCategory genreCategory = response.body();

                        boolean success = genreCategory.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        ArrayList<Genre> genreArrayList = genreCategory.getData();
                        // An error code, a null list and an empty list are handled alike: the
                        // server's message is shown and the screen is closed.
                        if (!success || genreArrayList == null || !(genreArrayList.size() > 0)) {
                            String message = genreCategory.getErrorMsg();
                            getBaseActivity().showToast(message);
                            getActivity().onBackPressed();
                        } else {
                            genres = genreArrayList;
                            setupAdapter();
                        }
                    }
                    // Runs for every response while attached, including HTTP errors, which only
                    // hide the dialog and leave the grid without an adapter.
                    getBaseActivity().hideLoading();
                }
            }

            @Override
            public void onFailure(Call<GenreCategory> call, Throwable t) {
                // The failure is shown as a server error only when NetworkStatusReceiver reports a
                // connection; the cast requires the host activity to be MainActivity.
                if (NetworkStatusReceiver.isConnected() && getContext() != null) {
                    getBaseActivity().hideLoading();
                    getBaseActivity().showToast(getString(R.string.connect_server_error));
                    ((MainActivity) getContext()).onBackPressed();
                }

            }
        });
    }
}
