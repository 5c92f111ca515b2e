/*
 * Makes an ImageView act as a favourite toggle for an Album. setalbum stores the album and picks
 * the liked or unliked icon, and a click sends the matching request to the server through
 * Retrofit. On a successful reply the view shows a toast, records the album id in two static lists
 * shared by every instance, notifies the optional listener, broadcasts album_change locally and
 * logs an analytics event. The view's Context must be a MainActivity, since the code casts to it
 * for login, hiding the loading indicator and toasts.
 */
package vn.com.mimenix.nhac.vn.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class ButtonSavealbum extends ImageView {
    public static final String TAG = ButtonSavealbum.class.getName();

    /**
     * Static, so they are shared by every instance and outlive any one view; updateIdSets keeps an
     * id in at most one of them, and only clearIds empties them.
     */
    private static ArrayList<Integer> favouriteIds = new ArrayList<>();
    private static ArrayList<Integer> unfavouriteIds = new ArrayList<>();

    private Album album;
    /**
     * Optional listener that is called only when the server reports success.
     */
    public FavouriteChangeListener listener;

    /**
     * Resets both shared lists at once.
     */
    public static void clearIds() {
        favouriteIds.clear();
        unfavouriteIds.clear();
    }

    @SuppressLint("NewApi")
    public ButtonSavealbum(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every constructor installs the same click handler, so views built from XML and from code
        // behave alike.
        initClickListener();
    }

    public ButtonSavealbum(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }

    public ButtonSavealbum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public ButtonSavealbum(Context context) {
        super(context);
        initClickListener();
    }

    private void initClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setalbum(Album album) {
        // When logged out, this overwrites favourite on the caller's own Album object so the icon
        // shows unliked.
        if (!NhacApplication.isLoggedIn()) {
            album.favourite = false;
        }
        this.album = album;
        // When logged in, the album's favourite value is kept as given.
        if (NhacApplication.isLoggedIn()) {
            if (album.favourite) {
                this.album.favourite = true;
            } else {
                this.album.favourite = false;
            }
        }
        // The icon refreshes immediately, which needs a non-null album.
        updateIcon();
    }

    private void updateIcon() {
        if (album.favourite) {
            setImageResource(R.drawable.ic_like_song);
        } else {
            setImageResource(R.drawable.ic_dislike_white);
        }
    }

    /**
     * The casts to Integer make ArrayList use remove(Object) rather than remove(int index). For
     * example, favourite true with id 7 removes 7 from unfavouriteIds and adds it once to
     * favouriteIds.
     */
    private void updateIdSets(Album album) {
        if (album.favourite) {
            if (unfavouriteIds.contains(album.id)) {
                unfavouriteIds.remove((Integer) album.id);
            }
            if (!favouriteIds.contains(album.id)) {
                favouriteIds.add(album.id);
            }
        } else {
            if (favouriteIds.contains(album.id)) {
                favouriteIds.remove((Integer) album.id);
            }
            if (!unfavouriteIds.contains(album.id)) {
                unfavouriteIds.add(album.id);
            }
        }
    }

    private void toggleFavourite() {
        // With no album set, a click does nothing.
        if (album != null) {
            // A logged-out click only asks MainActivity to log in and sends no request.
            if (!NhacApplication.isLoggedIn()) {
                ((MainActivity) getContext()).login((Bundle) null);
            } else {
                // The path follows the current state: a favourite album is sent to unfavourite,
                // and a non-favourite one to favourite.
                String path = album.favourite ? "playlist/unfavourite" : "playlist/favourite";
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(album.id));
                ApiService service = RetrofitClient.createService(ApiService.class);
                // The id is posted as a form field through postComment with the chosen path. On
                // Android, Retrofit delivers the callback on the main thread, so the UI calls
                // inside it run there.
                Call<BaseResponse> call = service.postComment(path, params);
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(final Call<BaseResponse> call, Response<BaseResponse> response) {
                        // hideLoading at the end of this method runs for every response,
                        // successful or not.
                        Log.d(TAG, "changeFavoriteAlbum=>onResponse=>response.code" + response.code());
                        BaseResponse res = response.body();
                        Log.d(TAG, "changeFavoriteAlbum=>onResponse=>" + res);
                        // On a non-2xx response nothing is updated and no toast is shown.
                        if (response.isSuccessful()) {
                            Log.d(TAG, "changeFavoriteAlbum=>response.isSuccessful()=>" + response.isSuccessful());
                            int statusCode = res.getErrorCode();
                            // Success means the body's error code equals SUCCESS_CODE.
                            boolean success = statusCode == ApiConstants.SUCCESS_CODE;
                            String msg = res.getErrorMsg();
                            // Album already in the requested state: treat as success.
                            if (!album.favourite && statusCode == 1038 ||
                                    album.favourite && statusCode == 1039) {
                                success = true;
                                // The replacement message is picked from album.favourite in the
                                // same way as the request path.
                                msg = album.favourite ? getContext().getString(R.string.unfollow_album_success) : getContext().getString(R.string.follow_album_success);
                            }
                            if (success) {
                                ((ActivitiBase) getContext()).showToast(msg);
                                // album.favourite is not changed here, so the id lists, the
                                // listener and the analytics all read the value it had when the
                                // request was sent.
                                updateIdSets(album);
                                if (listener != null) {
                                    listener.onFavouriteChanged(album.favourite);
                                }
                                // LocalBroadcastManager delivers this album_change intent only
                                // inside the app's own process.
                                LocalBroadcastManager.getInstance(getContext())
                                        .sendBroadcast(new Intent("album_change"));
                                String label;
                                String action;
                                // Labels are prefixed 23 in the unfavourite branch and 22 in the
                                // favourite branch, with album wording only when type is exactly
                                // album. An example label is 22 - text - title - id.
                                if (album.favourite) {
                                    if ("album".equals(album.type)) {
                                        label = "23 - " + getContext().getString(R.string.personal_label_album_unfavorite) + " - " + album.title + " - " + album.id;
                                    } else {
                                        label = "23 - " + getContext().getString(R.string.personal_label_playlist_unfavorite) + " - " + album.title + " - " + album.id;
                                    }
                                    action = getContext().getString(R.string.personal_action_unfavorite_click);
                                } else {
                                    if ("album".equals(album.type)) {
                                        label = "22 - " + getContext().getString(R.string.personal_label_album_favorite) + " - " + album.title + " - " + album.id;
                                    } else {
                                        label = "22 - " + getContext().getString(R.string.personal_label_playlist_favorite) + " - " + album.title + " - " + album.id;
                                    }
                                    action = getContext().getString(R.string.personal_action_favorite_click);
                                }
                                // The event is logged under the personal category with the action
                                // and label built above.
                                AnalyticsTracker.getInstance(getContext()).logEvent(getContext().getString(R.string.personal_category),
                                        action, label);
                                Log.d(TAG, "album.type=>" + album.type + ", label=>" + label);
                            } else {
                                ((ActivitiBase) getContext()).showToast(msg);
                            }
                        }
                        ((MainActivity) getContext()).hideLoading();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // On a network or conversion failure, the code hides loading and shows a
                        // generic connection error; no state or id list is touched.
                        Log.d(TAG, "changeFavoriteAlbum=>onFailure=>" + t.getMessage());
                        ((MainActivity) getContext()).hideLoading();
                        ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                    }
                });
            }
        }
    }

    /**
     * Receives album.favourite as it stands when a successful response arrives.
     */
    public interface FavouriteChangeListener {
        void onFavouriteChanged(boolean favourite);
    }
}
