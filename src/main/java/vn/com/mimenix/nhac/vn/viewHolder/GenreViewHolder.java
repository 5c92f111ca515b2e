/*
 * Renders a genre chip and toggles its favourite state on tap. bind stores the item, draws the
 * selected or unselected look, sizes both images to the width of the title text, and installs a
 * click listener that calls addFavorite or removeFavorite depending on the flag at tap time. Each
 * of those posts the genre id through Retrofit, and a success code flips the local flag and asks
 * the adapter to redraw the row, which runs bind again with the new look. Server error codes and
 * transport failures end in a toast from the hosting MainActivity.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.customview.RadiusImageView;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Genre;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class GenreViewHolder extends BaseViewHolder<Genre> {
    protected TextView titleView;

    public static final String TAG = GenreViewHolder.class.getName();

    /**
     * The genre object.
     */
    private Genre genre;

    /**
     * The thumbnail view.
     */
    private RadiusImageView thumbView, backgroundView;

    /**
     * Instantiates a new genre view holder.
     *
     * @param itemView the item view
     */
    public GenreViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.txt_title);
        thumbView = (RadiusImageView) itemView.findViewById(R.id.iv_genre);
        backgroundView = (RadiusImageView) itemView.findViewById(R.id.view_bg);
    }

    @Override
    public void bind(final Genre object) {
        // The network requests capture this field when they are sent, so their replies act on the
        // genre that was tapped.
        this.genre = object;
        titleView.setText(object.title);

        // A favourite genre draws its thumbnail over the selected background and shows the extra
        // background view; a plain genre hides it and uses the unselected drawable without loading
        // any image.
        if (object.isFavorite) {
            ImageLoader.load(getContext(), object.thumbImg, R.drawable.bg_genre_select, thumbView);
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            backgroundView.setVisibility(View.GONE);
            thumbView.setImageResource(R.drawable.bg_genre_unselect);
        }
        // A throwaway TextView holding the title is measured with both specs at 0, which is
        // UNSPECIFIED, giving its natural one-line width. For example, a title measuring 100 px
        // makes the images 140 px wide and 120 px high.
        TextView myTextView = new TextView(getContext());
        myTextView.setText(object.title);
        myTextView.measure(0, 0);
        int radiusPixel = myTextView.getMeasuredWidth();
        ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
        layoutParams.width = radiusPixel + 40;
        layoutParams.height = 120;
        thumbView.setLayoutParams(layoutParams);
        // The same LayoutParams instance is given to both views, so the background always matches
        // the thumbnail's size.
        backgroundView.setLayoutParams(layoutParams);

        // The listener is replaced on each bind and reads object.isFavorite only when tapped, so
        // after a redraw the next tap takes the opposite action.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (object.isFavorite) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
            }
        });
    }

    /**
     * Posts the genre id to the favourite endpoint. On success it marks the local flag as favourite
     * and redraws this row.
     */
    private void addFavorite() {
        final Genre target = genre;
        Map<String, String> params = new HashMap<>();
        params.put("id", genre.id);

        // A fresh service is built per call, and the request posts a single form field, id, to the
        // favourite path.
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> call = apiService.postSongUpdate("categories/favourite", params);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> responses) {
                Log.d(TAG, "addFavorite=>onResponse=>response.code" + responses.code());
                // The context is checked before anything else, because a detached row has no
                // activity to toast on or adapter work to do.
                if (getContext() == null) {
                    return;
                }
                BaseResponse response = responses.body();
                // Retrofit leaves the body null for non-2xx replies, so those end here with no
                // message shown.
                if (response == null) {
                    return;
                }
                String message = response.getErrorMsg();
                Log.d(TAG, "addFavorite=>onResponse=>" + response);
                if (responses.isSuccessful()) {
                    Log.d(TAG, "addFavorite=>response.getErrorCode()=>" + response.getErrorCode());
                    Log.d(TAG, "addFavorite=>response.getErrorMsg()=>" + response.getErrorMsg());
                    // The flag is set to the server state, whatever it holds when the reply
                    // arrives.
                    if (response.getErrorCode() == ApiConstants.SUCCESS_CODE) {
                        target.isFavorite = true;
                        // The position can be NO_POSITION when the row has been removed or is
                        // mid-layout; in that case only the flag changes and the row is not
                        // redrawn.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            getAdapter().notifyItemChanged(position);
                        }
                    } else {
                        ((MainActivity) getContext()).showToast(message);
                    }
                }


            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Any transport or parsing failure shows a generic server-connection message. The
                // cast requires the row to live inside MainActivity.
                Log.d(TAG, "addFavorite=>onFailure=>" + t.getMessage());
                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
            }
        });
    }

    /**
     * Mirrors addFavorite against the unfavourite endpoint. Its success handler clears the flag to
     * match the server state.
     */
    private void removeFavorite() {
        final Genre target = genre;
        Map<String, String> params = new HashMap<>();
        params.put("id", genre.id);

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        // Same request shape as addFavorite, sent to the unfavourite path.
        Call<BaseResponse> call = apiService.postSongUpdate("categories/unfavourite", params);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> responses) {
                Log.d(TAG, "unFavorite=>onResponse=>response.code" + responses.code());
                if (getContext() == null) {
                    return;
                }
                BaseResponse response = responses.body();
                if (response == null) {
                    return;
                }
                String message = response.getErrorMsg();
                Log.d(TAG, "unFavorite=>onResponse=>" + response);
                if (responses.isSuccessful()) {
                    Log.d(TAG, "unFavorite=>response.getErrorCode()=>" + response.getErrorCode());
                    Log.d(TAG, "unFavorite=>response.getErrorMsg()=>" + response.getErrorMsg());
                    if (response.getErrorCode() == ApiConstants.SUCCESS_CODE) {
                        // Clearing the flag makes the next tap on this genre call addFavorite.
                        target.isFavorite = false;
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            getAdapter().notifyItemChanged(position);
                        }
                    } else {
                        ((MainActivity) getContext()).showToast(message);
                    }
                }


            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "unFavorite=>onFailure=>" + t.getMessage());
                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
            }
        });
    }
}
