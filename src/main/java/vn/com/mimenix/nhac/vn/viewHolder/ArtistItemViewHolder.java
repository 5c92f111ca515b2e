/*
 * Shows one artist tile: its picture, its title, and a highlight plus a check mark when the artist
 * is a favorite. Tapping anywhere on the tile posts "artist/favourite" or "artist/unfavourite" to
 * the server, chosen by the current flag. Each request shows a cancelable loading dialog. On a
 * success code it inverts isFavorite on the Artist captured when the request was sent, redraws
 * just this row if the row still has an adapter position, and logs an analytics event. A
 * server-side error shows the server's message, and a network failure shows a generic connection
 * error.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class ArtistItemViewHolder extends BaseViewHolder<Artist> {
    public static final String TAG = ArtistItemViewHolder.class.getName();

    private AutoResizeImageView ivSinger;
    private TextView tvTitle;
    private LinearLayout layoutFocus;
    private ImageView ivChecked;

    /**
     * Set by bind; each request method copies it into a final local before enqueueing.
     */
    private Artist artist;

    public ArtistItemViewHolder(View itemView) {
        super(itemView);
        ivSinger = itemView.findViewById(R.id.iv_singer);
        tvTitle = itemView.findViewById(R.id.title_singer);
        layoutFocus = itemView.findViewById(R.id.layout_focus);
        ivChecked = itemView.findViewById(R.id.iv_checked);
        // Makes the whole tile respond to taps, since the listener below is set on itemView rather
        // than on a child view.
        itemView.setClickable(true);
    }

    @Override
    public void bind(final Artist data) {
        artist = data;
        ImageLoader.load(getContext(), data.imageUrl, R.drawable.avatar_default, ivSinger);
        // The highlight layer and the check mark always share one visibility; GONE rather than
        // INVISIBLE frees their space when the artist is not a favorite.
        if (data.isFavorite) {
            layoutFocus.setVisibility(View.VISIBLE);
            ivChecked.setVisibility(View.VISIBLE);
        } else {
            layoutFocus.setVisibility(View.GONE);
            ivChecked.setVisibility(View.GONE);
        }
        tvTitle.setText(data.title);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads data, the same object the reply later flips, so after a successful request
                // the next tap sends the opposite route.
                if (data.isFavorite) {
                    unfavoriteArtist();
                } else {
                    addFavorite();
                }
            }
        });
    }

    /**
     * Called from the tile tap when isFavorite is false.
     */
    private void addFavorite() {
        // Add loading
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();
            }
        });

        // Prepare call API
        String id = String.valueOf(artist.id);
        Map<String, String> body = new HashMap<>();
        body.put("id", id);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> call = apiService.postUserEvent("artist/favourite", body);
        final Artist artist = this.artist;
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "addFavorite=>onResponse=>response.code" + response.code());
                // The artist held when the request was sent is used here. If the holder was rebound
                // meanwhile, the flag flip and the analytics label still apply to that artist.
                Log.d(TAG, "addFavorite=> title=>" + artist.title);
                if (getContext() == null) {
                    return;
                }

                BaseResponse baseResponse = response.body();
                Log.d(TAG, "addFavorite=>onResponse=>" + baseResponse);
                if (response.isSuccessful()) {
                    Log.d(TAG, "addFavorite=>response.isSuccessful()=>" + response.isSuccessful());
                    // callback success
                    boolean success = baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String errorMsg = baseResponse.getErrorMsg();
                    if (success) {
                        // update UI
                        if (artist.isFavorite) {
                            artist.isFavorite = false;
                        } else {
                            artist.isFavorite = true;
                        }
                        // getAdapterPosition returns NO_POSITION when the holder is detached or
                        // its row was removed; the notify is skipped then, but the flag on the
                        // Artist has already changed.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            getAdapter().notifyItemChanged(position);
                        }

                        // Example label: a title of A gives "38 - Favorite - A". Unlike the follow
                        // header, no id is appended.
                        AnalyticsTracker.getInstance(getContext())
                                .logEvent(getContext().getString(R.string.personal_category),
                                        getContext().getString(R.string.settings_action_artist_favorite),
                                        "38 - Favorite - " + artist.title);
                        Log.d(TAG, "label=>Favorite - " + artist.title);
                    } else {
                        ((MainActivity) getContext()).showToast(errorMsg);
                    }
                }
                // remove loading
                ((MainActivity) getContext()).hideLoading();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "addFavorite=>onFailure=>" + t.getMessage());
                // The try keeps a failure in showing the toast or hiding the dialog from escaping
                // the callback, such as a null context or one that is not a MainActivity; the
                // stack trace is only printed.
                try {
                    ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                    // remove loading
                    ((MainActivity) getContext()).hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from the tile tap when isFavorite is true. It has the same shape as addFavorite apart
     * from the route, the analytics action and the label.
     */
    private void unfavoriteArtist() {
        // Add loading
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();
            }
        });

        // Prepare call API
        String id = String.valueOf(artist.id);
        Map<String, String> body = new HashMap<>();
        body.put("id", id);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> call = apiService.postUserEvent("artist/unfavourite", body);
        // Captured as in addFavorite, so the reply acts on the artist that was tapped.
        final Artist artist = this.artist;
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "unFavorite=>onResponse=>response.code" + response.code());
                if (getContext() == null) {
                    return;
                }

                BaseResponse baseResponse = response.body();
                Log.d(TAG, "unFavorite=>onResponse=>" + baseResponse);
                if (response.isSuccessful()) {
                    Log.d(TAG, "unFavorite=>response.isSuccessful()=>" + response.isSuccessful());
                    Log.d(TAG, "unFavorite=> title=>" + artist.title);
                    // callback success
                    boolean success = baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String errorMsg = baseResponse.getErrorMsg();
                    if (success) {
                        // update UI
                        if (artist.isFavorite) {
                            artist.isFavorite = false;
                        } else {
                            artist.isFavorite = true;
                        }
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            getAdapter().notifyItemChanged(position);
                        }

                        // Example label: a title of A gives "39 - UnFavorite - A".
                        AnalyticsTracker.getInstance(getContext())
                                .logEvent(getContext().getString(R.string.personal_category),
                                        getContext().getString(R.string.settings_action_artist_unfavorite),
                                        "39 - UnFavorite - " + artist.title);
                        Log.d(TAG, "label=>UnFavorite - " + artist.title);
                    } else {
                        ((MainActivity) getContext()).showToast(errorMsg);
                    }
                }
                // remove loading
                ((MainActivity) getContext()).hideLoading();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "unFavorite=>onFailure=>" + t.getMessage());
                // Same guard as in addFavorite: a failure while showing the error or hiding the
                // dialog is printed and does not escape the callback.
                try {
                    ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                    // remove loading
                    ((MainActivity) getContext()).hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
