/*
 * Shows the artist header with a blurred background, a round artist picture and a follow button
 * whose icon and text follow the artist's isFavorite flag. Tapping the button while logged out
 * shows a toast and starts login. While logged in, a tap either opens a confirmation popup before
 * unfollowing or posts "artist/favourite" at once. On a success code, both requests flip
 * isFavorite on the bound Artist, toast the server message, broadcast "action_like_artist_change",
 * redraw the whole adapter and log an analytics event. The button is never updated in place; it
 * takes the new state when that redraw binds the holder again.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class ArtistFollowViewHolder extends BaseViewHolder<Artist> {
    public static final String TAG = ArtistFollowViewHolder.class.getName();

    private Button btFollow;
    private ImageView blurBg;
    private CircleImageView ivArtist;

    /**
     * Set by bind and read by both request methods for the id, title and flag they use.
     */
    private Artist artist;

    public ArtistFollowViewHolder(ViewGroup parent) {
        super(parent);
        btFollow = itemView.findViewById(R.id.bt_follow_artist);
        blurBg = itemView.findViewById(R.id.blur_bg);
        ivArtist = itemView.findViewById(R.id.iv_artist);
        // Span the full width of a staggered grid
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // This applies only when the params are already staggered-grid params at construction;
        // isFullSpan below also returns true.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

    @Override
    protected boolean isFullSpan() {
        return true;
    }

    @Override
    public void bind(final Artist data) {
        artist = data;
        // A blurred copy of the artist image fills the background, with blur_album_default as the
        // fallback drawable; the final 4 is passed to BlurImageLoader unchanged.
        BlurImageLoader.displayBlurred(R.drawable.blur_album_default, blurBg, data.imageUrl, (MainActivity) getContext(), 4);

        // Load image
        ImageLoader.getInstance().displayImage(data.imageUrl, ivArtist,
                BlurImageLoader.create(R.drawable.avatar_default, getContext()));

        // Both icons are fetched on every bind. Only the one that matches isFavorite is set, as
        // the button's left drawable, along with the matching text.
        Drawable fav = ContextCompat.getDrawable((MainActivity) getContext()
                , R.drawable.ic_like_artist);
        Drawable unFav = ContextCompat.getDrawable((MainActivity) getContext()
                , R.drawable.ic_dislike_player);
        if (data.isFavorite) {
            btFollow.setCompoundDrawablesWithIntrinsicBounds(fav, null, null, null);
            btFollow.setText(getContext().getResources().getString(R.string.followed_artist));
        } else {
            btFollow.setCompoundDrawablesWithIntrinsicBounds(unFav, null, null, null);
            btFollow.setText(getContext().getResources().getString(R.string.follow_artist));
        }
        btFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NhacApplication.isLoggedIn()) {
                    // The flag is read at tap time from data, the same object as the artist field,
                    // so a flip made by a finished request is seen here even before the rebind.
                    if (data.isFavorite) {
                        // Unfollowing goes through a confirmation popup; following does not.
                        showUnfollowDialog();
                    } else {
                        favoriteArtist();
                    }
                } else {
                    ((MainActivity) getContext()).showToast(getContext().getString(R.string.msg_need_login));
                    ((MainActivity) getContext()).login((Bundle) null);
                }
            }
        });
    }

    /**
     * Builds a dialog from popup_unfolow_artist with setCancelable(false), so back or an outside
     * tap does not close it. The close icon, ok and cancel are the three ways out, and only ok
     * sends the request.
     */
    private void showUnfollowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity) getContext());
        LayoutInflater inflater = (LayoutInflater) ((MainActivity) getContext())
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_unfolow_artist, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        // Shown before the listeners are attached; the inflated view already exists, so wiring it
        // after show still works.
        alertDialog.show();

        TextView ok = dialogView.findViewById(R.id.txt_ok);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView txt_register_package = dialogView.findViewById(R.id.txt_register_package);

        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // unfavoriteArtist opens its own loading dialog and its request runs on after this
                // popup is dismissed.
                unfavoriteArtist();
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Reached only from the popup's ok button.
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
        Map<String, String> body = new HashMap<>();
        body.put("id", String.valueOf(artist.id));
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        // Same postUserEvent call as in favoriteArtist; only the route differs.
        Call<BaseResponse> call = apiService.postUserEvent("artist/unfavourite", body);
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
                    // callback success
                    boolean success = baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String errorMsg = baseResponse.getErrorMsg();
                    if (success) {
                        // set data
                        if (artist.isFavorite) {
                            artist.isFavorite = false;
                        } else {
                            artist.isFavorite = true;
                        }

                        ((MainActivity) getContext()).showToast(errorMsg);
                        // Any receiver registered for this action string is notified. The intent
                        // carries no extras, so a receiver cannot tell from it which artist
                        // changed.
                        getContext().sendBroadcast(new Intent("action_like_artist_change"));
                        // Redraws every row. That runs bind on this holder again, which swaps the
                        // button's icon and text to match the new flag.
                        getAdapter().notifyDataSetChanged();

                        // Example label: an artist titled A with id 5 gives "28 - UnFollowArtist -
                        // A - 5".
                        AnalyticsTracker.getInstance(getContext())
                                .logEvent(getContext().getString(R.string.personal_category),
                                        getContext().getString(R.string.personal_action_artist_unfavorite),
                                        "28 - UnFollowArtist - " + artist.title + " - " + artist.id);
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

                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                // remove loading
                ((MainActivity) getContext()).hideLoading();
            }
        });
    }

    /**
     * Runs straight from the follow button with no confirmation. It matches unfavoriteArtist
     * except for the route, the analytics action and the label.
     */
    private void favoriteArtist() {
        // Add loading
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();
            }
        });

        // Prepare call API
        Map<String, String> body = new HashMap<>();
        body.put("id", String.valueOf(artist.id));
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> call = apiService.postUserEvent("artist/favourite", body);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "addFavorite=>onResponse=>response.code" + response.code());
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
                        // set data
                        if (artist.isFavorite) {
                            artist.isFavorite = false;
                        } else {
                            artist.isFavorite = true;
                        }

                        ((MainActivity) getContext()).showToast(errorMsg);
                        getContext().sendBroadcast(new Intent("action_like_artist_change"));
                        getAdapter().notifyDataSetChanged();

                        // Example label: an artist titled A with id 5 gives "27 - FollowArtist - A
                        // - 5".
                        AnalyticsTracker.getInstance(getContext())
                                .logEvent(getContext().getString(R.string.personal_category),
                                        getContext().getString(R.string.personal_action_artist_follow),
                                        "27 - FollowArtist - " + artist.title + " - " + artist.id);
                    } else {
                        ((MainActivity) getContext()).showToast(errorMsg);
                    }
                }
                // remove loading
                ((MainActivity) getContext()).hideLoading();
            }

            // Hides the loading dialog opened at the start so the screen is not left blocked after
            // a network error.
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "addFavorite=>onFailure=>" + t.getMessage());

                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                // remove loading
                ((MainActivity) getContext()).hideLoading();
            }
        });
    }
}
