/*
 * Binds a Video to a full-width detail header with title, artist, a status button, a share button
 * and a banner ad. bind stores the video in a field that toggleFavourite and its Retrofit callback
 * later read and change. When a logged-in user taps the status button, it posts "video/favourite"
 * or "video/unfavourite" and shows a loading dialog. On a success code it flips video.favourite,
 * swaps the icon and logs an analytics event. The context is cast to MainActivity for toasts,
 * login, sharing and loading, so the holder must be hosted there.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.content.DialogInterface;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class VideoDetailViewHolder extends BaseViewHolder<Video> {
    protected TextView title;
    protected TextView subtitle;
    public static final String TAG = VideoDetailViewHolder.class.getName();
    /**
     * Set on each bind; toggleFavourite and its callbacks act on whatever video this holds when
     * they run.
     */
    private Video video;

    private ImageButton statusButton;
    private ImageButton shareButton;
    private AdView adView;

    public VideoDetailViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.video_detail_title);
        subtitle = (TextView) itemView.findViewById(R.id.video_detail_sub_title);
        statusButton = (ImageButton) itemView.findViewById(R.id.bt_status_video);
        shareButton = (ImageButton) itemView.findViewById(R.id.bt_share);

        // MobileAds is initialised with the app id from resources each time a holder is created,
        // before the AdView is looked up.
        MobileAds.initialize(getContext(), getContext().getString(R.string.admob_app_id));
        adView = (AdView) itemView.findViewById(R.id.adView);

        // Stretches the header across every staggered-grid column.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    @Override
    public void bind(Video video) {
        this.video = video;
        title.setText(video.title);
        subtitle.setText(video.artistName);

        // An offline video with isIndevice hides both buttons. Any other offline video hides only
        // share and shows a delete icon. The favourite block below then sets a like or dislike
        // image in every case, so the final image follows video.favourite.
        if (video.isOffline) {
            if (video.isIndevice) {
                statusButton.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
            } else {
                shareButton.setVisibility(View.INVISIBLE);
                statusButton.setVisibility(View.VISIBLE);
                statusButton.setImageResource(R.drawable.ic_delete);
            }
        } else {
            statusButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
        try {
            if (video.favourite) {
                statusButton.setImageResource(R.drawable.ic_like_video);
            } else {
                statusButton.setImageResource(R.drawable.ic_dislike_video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is replaced on each bind. Guests get a toast and the login flow, and no
        // request is sent.
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NhacApplication.isLoggedIn()) {
                    toggleFavourite();
                } else {
                    ((MainActivity) getContext()).showToast(getContext().getString(R.string.msg_need_login));
                    ((MainActivity) getContext()).login(null);
                }
            }
        });

        // Captures the bind parameter, which is the same object stored in the video field.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getContext()).showSharePopup(video);
            }
        });

        // An ad is requested on every bind. Afterwards the view is hidden only for a logged-in
        // account whose package_id is neither empty nor "0". For example, "3" hides the ad and "0"
        // keeps it.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if (NhacApplication.isLoggedIn() && !TextUtils.isEmpty(NhacApplication.getAccount().package_id) && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
            adView.setVisibility(View.GONE);
        }


    }

    /**
     * The endpoint follows the current state: favourite true posts "video/unfavourite", false
     * posts "video/favourite". The video id is sent as the "id" parameter.
     */
    private void toggleFavourite() {
        String api;
        if (video.favourite) {
            api = "video/unfavourite";
        } else {
            api = "video/favourite";
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(video.id));
        Call<BaseResponse> call = RetrofitClient.createService(ApiService.class)
                .postUserEvent(api, params);

        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.doing_something),
                new DialogInterface.OnCancelListener() {
                    // The cancel callback does nothing, so dismissing the dialog leaves the
                    // request running.
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });

        // The request runs asynchronously; on Android, Retrofit delivers these callbacks on the
        // main thread, so they may update views.
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "chageStatusVideo=>onResponse=>response.code" + response.code());
                // With no context, all UI work is skipped, including hideLoading.
                if (getContext() != null) {
                    BaseResponse res = response.body();
                    Log.d(TAG, "chageStatusVideo=>onResponse=>" + res);
                    // A non-2xx response shows no toast and only hides the loading dialog. The
                    // body is read only inside this branch.
                    if (response.isSuccessful()) {
                        Log.d(TAG, "chageStatusVideo=>response.isSuccessful()=>" + response.isSuccessful());
                        // Local state changes only when the server error code equals
                        // ApiConstants.SUCCESS_CODE. Otherwise the server message is toasted and
                        // favourite is unchanged.
                        boolean success = (res.getErrorCode() == ApiConstants.SUCCESS_CODE);
                        String message = res.getErrorMsg();
                        if (success) {
                            final String action;
                            final String label;
                            // The flip mirrors the endpoint chosen in toggleFavourite. The label
                            // starts with "23 - " for unfavourite and "22 - " for favourite, then
                            // a label string, the title and the id, e.g. "22 - <label> - Song -
                            // 15".
                            if (video.favourite) {
                                video.favourite = false;
                                statusButton.setImageResource(R.drawable.ic_dislike_video);
                                label = "23 - " + (getContext().getString(R.string.personal_label_mv_unfavorite) + " - " + video.title + " - " + video.id);
                                action = getContext().getString(R.string.personal_action_unfavorite_click);
                            } else {
                                video.favourite = true;
                                statusButton.setImageResource(R.drawable.ic_like_video);
                                label = "22 - " + (getContext().getString(R.string.personal_label_mv_favorite)) + " - " + video.title + " - " + video.id;
                                action = getContext().getString(R.string.personal_action_favorite_click);
                            }
                            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getContext());
                            String category = getContext().getString(R.string.personal_category);
                            analyticsTracker.logEvent(category, action, label);
                            Log.d(TAG, "label=>" + label);
                            ((MainActivity) getContext()).showToast(message);

                        } else {
                            ((MainActivity) getContext()).showToast(message);
                        }
                    }
                    ((MainActivity) getContext()).hideLoading();
                }

            }

            // On a network failure, loading is hidden and a connection error is toasted; favourite
            // stays unchanged.
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "chageStatusVideo=>onFailure=>" + t.getMessage());
                ((MainActivity) getContext()).hideLoading();
                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
            }
        });
    }

    /**
     * Both lifecycle hooks only delegate to the base class.
     */
    @Override
    public void onAttached() {
        super.onAttached();
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }
}
