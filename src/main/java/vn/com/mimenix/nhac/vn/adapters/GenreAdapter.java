/*
 * Shows genres as rows whose image width follows the title, and lets a tap add the genre to the
 * user's favourites or remove it. The adapter holds the genre list and the context.
 * onBindViewHolder hands each row's Genre and index to the holder, whose render sets the text,
 * image, size and click handler. A tap sends a POST to the favourite or unfavourite endpoint
 * through Retrofit. On a success code the holder flips the genre's isFavorite flag, finds the
 * genre in the list again and asks RecyclerView to rebind that row, which runs render with the new
 * state.
 */
package vn.com.mimenix.nhac.vn.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.customview.RadiusImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Genre;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {

    public static final String TAG = GenreAdapter.class.getName();

    /**
     * Held by reference, not copied; getItemCount and bindGenreHolder read it on every call, so a
     * caller that changes the list must also notify the adapter.
     */
    private ArrayList<Genre> genres;

    /**
     * Used for inflating rows, loading images and looking up strings; the request callbacks also
     * cast it to MainActivity to show toasts, so it has to be that activity.
     */
    protected Context context;
    protected LayoutInflater inflater;

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        bindGenreHolder(holder, position);
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGenreHolder(parent, viewType);
    }

    /*
    * Constructor
    * */
    public GenreAdapter(ArrayList<Genre> genres, Context context) {
        this.genres = genres;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /*
    * ViewHolder Initialization
    * */
    public GenreViewHolder createGenreHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row layout's params are resolved against it.
        View view = inflater.inflate(R.layout.item_genre, parent, false);
        return new GenreViewHolder(view);
    }

    /*
    * Binding ViewHolder
    * */
    public void bindGenreHolder(GenreViewHolder holder, int position) {
        // The holder keeps the Genre object from the list itself, so a flag changed by a request
        // is seen in the list entry too.
        holder.genre = genres.get(position);
        holder.position = position;
        holder.render();
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size is called on it directly.
        return genres.size();
    }

    /*
    * Sub Class - GenreViewHolder
    * */
    public class GenreViewHolder extends RecyclerView.ViewHolder {

        /**
         * Replaced on every bind; the click handler reads this field when the tap happens, so a
         * recycled row acts on the genre it currently shows.
         */
        private Genre genre;

        public TextView title;

        private RadiusImageView backgroundImage;
        private RadiusImageView thumbImage;

        /* Constructor */
        public GenreViewHolder(View itemView) {
            super(itemView);

            /* Initialize Widget */
            title = (TextView) itemView.findViewById(R.id.txt_title);
            thumbImage = (RadiusImageView) itemView.findViewById(R.id.iv_genre);
            backgroundImage = (RadiusImageView) itemView.findViewById(R.id.view_bg);
        }

        /* Position in Adapter */
        public int position;

        private void render() {
            title.setText(genre.title);
            // Favourite genres load their thumbnail URL with the select drawable as placeholder;
            // the others show the fixed unselect drawable, which also replaces any image left over
            // from a recycled row.
            if (genre.isFavorite) {
                ImageLoader.load(context, genre.thumbImg,
                        R.drawable.bg_genre_select, thumbImage);
                backgroundImage.setVisibility(View.GONE);
            } else {
                backgroundImage.setVisibility(View.GONE);
                thumbImage.setImageResource(R.drawable.bg_genre_unselect);
            }

            // Size the images to fit the measured title text
            TextView tv = new TextView(context);
            tv.setText(genre.title);
            // measure(0, 0) passes UNSPECIFIED specs, so the result is the title's natural
            // single-line width in pixels at this new TextView's default text size, not the row's
            // own style.
            tv.measure(0, 0);
            int measuredWidth = tv.getMeasuredWidth();
            ViewGroup.LayoutParams params = thumbImage.getLayoutParams();
            // Width is the text width plus 40 px and the height is a fixed 120 px, so a title
            // measuring 100 px gives a 140 x 120 image; both images get this same LayoutParams
            // object.
            params.width = measuredWidth + 40;
            params.height = 120;
            thumbImage.setLayoutParams(params);
            backgroundImage.setLayoutParams(params);
            // Each bind sets a new listener that replaces the old one, and the choice between
            // favourite and unfavourite is made from isFavorite at tap time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (genre.isFavorite) {
                        requestUnfavourite();
                    } else {
                        requestFavourite();
                    }
                }
            });
        }

        /**
         * Sends the genre id to categories/favourite; nothing local changes until the server
         * answers, so the row keeps its look while the call runs.
         */
        private void requestFavourite() {
            Map<String, String> params = new HashMap<>();
            params.put("id", genre.id);

            ApiService apiService = RetrofitClient.createService(ApiService.class);
            String url = "categories/favourite";
            // Captured now so that the callback updates the genre that was tapped, even if this
            // holder is rebound to another genre before the answer arrives.
            final Genre target = genre;
            Call<BaseResponse> call = apiService.postSongUpdate(url, params);
            // enqueue runs the call off the main thread, and on Android Retrofit delivers the
            // callbacks on the main thread, which is why they can touch the adapter and its rows.
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (context != null) {
                        BaseResponse resp = response.body();
                        // A non-2xx status or an empty body is dropped with no message; a body
                        // whose error code differs from the success code shows its error message
                        // as a toast.
                        if (response.isSuccessful() && resp != null) {
                            String message = resp.getErrorMsg();
                            boolean success = resp.getErrorCode() == ApiConstants.SUCCESS_CODE;
                            if (success) {
                                // Inverts the captured genre's flag; for a genre that was not a
                                // favourite when it was tapped, this sets it to true.
                                if (target.isFavorite) {
                                    target.isFavorite = false;
                                } else {
                                    target.isFavorite = true;
                                }
                                // The position is looked up at response time. NO_POSITION means the
                                // genre is no longer in the list, and no row is then refreshed.
                                int position = genres.indexOf(target);
                                if (position != RecyclerView.NO_POSITION) {
                                    notifyItemChanged(position);
                                }
                                // Logs an analytics event under the settings category, with a
                                // label made from a fixed prefix and the genre title.
                                AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.settings_category),
                                        context.getString(R.string.settings_action_song_type_favorite),
                                        "36 - Favorite - " + target.title);

                                Log.d(TAG, "label=>" + target.title);

                            } else {
                                ((MainActivity) context).showToast(message);
                            }
                        }
                    }
                }

                // Network or conversion failures show the generic server-error toast; the flag and
                // the row stay unchanged.
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    ((MainActivity) context).showToast(context.getString(R.string.connect_server_error));
                }
            });
        }

        /**
         * Same flow as requestFavourite, sent to categories/unfavourite with the unfavourite
         * analytics action; a success again inverts the flag, which for a favourite genre sets it
         * to false.
         */
        private void requestUnfavourite() {
            Map<String, String> params = new HashMap<>();
            params.put("id", genre.id);

            ApiService apiService = RetrofitClient.createService(ApiService.class);
            String url = "categories/unfavourite";
            final Genre target = genre;
            Call<BaseResponse> call = apiService.postSongUpdate(url, params);
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (context != null) {
                        BaseResponse resp = response.body();
                        if (response.isSuccessful() && resp != null) {
                            String message = resp.getErrorMsg();
                            boolean success = resp.getErrorCode() == ApiConstants.SUCCESS_CODE;
                            if (success) {
                                if (target.isFavorite) {
                                    target.isFavorite = false;
                                } else {
                                    target.isFavorite = true;
                                }
                                int position = genres.indexOf(target);
                                if (position != RecyclerView.NO_POSITION) {
                                    notifyItemChanged(position);
                                }
                                AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.settings_category),
                                        context.getString(R.string.settings_action_song_type_unfavorite),
                                        "37 - UnFavorite - " + target.title);

                                Log.d(TAG, "label=>" + target.title);

                            } else {
                                ((MainActivity) context).showToast(message);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    ((MainActivity) context).showToast(context.getString(R.string.connect_server_error));
                }
            });
        }
    }

}
