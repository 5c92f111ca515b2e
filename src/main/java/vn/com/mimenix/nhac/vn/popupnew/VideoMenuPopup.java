/*
 * Shows an action menu for a video: a header with the thumbnail, title and artist name, and a list
 * of share and artist-page items. loadData first takes the video from the "video_data" argument,
 * then requests "video/view" before calling the base loadData. When that request succeeds, the
 * server copy replaces the video and a follow item is inserted at the top of the list. The follow
 * item toggles the favourite state through the "video/favourite" or "video/unfavourite" endpoint,
 * flips the local flag and logs an analytics event. Share and follow dismiss the popup only after
 * acting; artist dismisses it when the video has an artist id.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.PopupMenuItem;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.VideoJsonRespone;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class VideoMenuPopup extends BaseBlurPopup {
    public static final String TAG = VideoMenuPopup.class.getName();

    /**
     * Starts as the argument copy and is replaced by the server copy from video/view. The menu
     * actions read this field when clicked.
     */
    private Video video;

    private TextView titleText;
    private TextView subtitleText;
    private ImageView thumbImage;
    private ImageView closeButton;

    /**
     * Backs the adapter's item list; loadVideoDetails later inserts the follow item at index 0.
     */
    private ArrayList<RecyclerItem> menuItems;
    private LoadMoreAdapter adapter;

    @Override
    protected LoadMoreAdapter createAdapter() {
        menuItems = new ArrayList<>();

        PopupMenuItem shareMenuItem = new PopupMenuItem(null, getString(R.string.share), R.drawable.ic_popup_share) {
            @Override
            public void onClick() {
                // Offline videos cannot be shared: the tap does nothing and the popup stays open.
                if (!video.isOffline) {
                    ((MainActivity) getContext()).showSharePopup(video);
                    dismissPopup();
                }
            }
        };
        // the item's body reads its own video field (PopupMenuItem's): it carries the popup's from the start
        shareMenuItem.video = video;
        menuItems.add(shareMenuItem);

        // The artist entry's action sits in reset(). It runs only when the video has an artistId
        // above 0: it opens that artist's detail screen and dismisses the popup.
        PopupBottomItem artistPageBottom = new PopupBottomItem(getString(R.string.artis_page)) {
            @Override
            public void reset() {
                if (video != null && video.artistId > 0) {
                    Artist artist = new Artist();
                    artist.id = video.artistId;
                    artist.showDetailNew((MainActivity) getActivity());
                    dismissPopup();
                }
            }
        };
        menuItems.add(artistPageBottom);

        // Built without a loading footer or margins, because the list is a short, fixed menu.
        adapter = new LoadMoreAdapter(getContext(), menuItems);
        adapter.setShowLoading(false);
        adapter.setMargins(0);
        return adapter;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.item_popup_song_header;
    }

    @Override
    protected void initHeader() {
        thumbImage = rootView.findViewById(R.id.iv_thumb);
        titleText = rootView.findViewById(R.id.tv_title);
        subtitleText = rootView.findViewById(R.id.tv_sub_title);
        closeButton = rootView.findViewById(R.id.iv_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // Reads the video's fields directly, so the video must already be set when the header is
        // built.
        titleText.setText(video.title);
        subtitleText.setText(video.artistName);

        ImageLoader.load(this, video.getThumb(), R.drawable.video_default, thumbImage);
    }

    @Override
    protected void loadData() {
        // The video is assigned before the details request and before the base class's loadData
        // runs.
        video = (Video) getArguments().getSerializable("video_data");
        loadVideoDetails();
        super.loadData();
    }

    private void toggleFavourite() {
        // The current flag picks the endpoint: a video already marked favourite goes to
        // "video/unfavourite", any other to "video/favourite".
        String url = video.favourite ? "video/unfavourite" : "video/favourite";
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(video.id));
        retrofit2.Call<BaseResponse> call = RetrofitClient.createService(ApiService.class).postFavouriteToggle(url, params);

        ((MainActivity) getContext()).showLoading(getContext().getResources().getString(R.string.doing_something),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });

        call.enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(retrofit2.Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                // Skips all UI work when the popup is no longer attached to an activity.
                if ((MainActivity) getContext() != null) {
                    ((MainActivity) getContext()).hideLoading();
                    if (response.isSuccessful()) {
                        BaseResponse favouriteResponse = response.body();
                        if (favouriteResponse != null) {
                            String label;
                            String action;
                            boolean status = favouriteResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                            if (status) {
                                // The local flag flips only after the server reports success. For
                                // video id 15 titled "Intro", favouriting builds the label "22 -
                                // <favorite label> - Intro - 15"; unfavouriting uses the prefix
                                // "23".
                                if (video.favourite) {
                                    video.favourite = false;
                                    label = "23" + " - " + getContext().getString(R.string.personal_label_mv_unfavorite) + " - " + video.title + " - " + video.id;
                                    action = getContext().getString(R.string.personal_action_unfavorite_click);
                                } else {
                                    video.favourite = true;
                                    label = "22" + " - " + getContext().getString(R.string.personal_label_mv_favorite) + " - " + video.title + " - " + video.id;
                                    action = getContext().getString(R.string.personal_action_favorite_click);
                                }

                                AnalyticsTracker.getInstance(getContext()).logEvent(getContext().getString(R.string.personal_category),
                                        action,
                                        label);


                                Log.d(TAG, "label=>" + label);
                                ((MainActivity) getContext()).showToast(favouriteResponse.getErrorMsg());
                                // The popup is dismissed only on success; an error code leaves it
                                // open with the server's message toasted.
                                dismissPopup();
                            } else {
                                ((MainActivity) getContext()).showToast(favouriteResponse.getErrorMsg());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BaseResponse> call, Throwable t) {
                if (getContext() != null) {
                    ((ActivitiBase) getContext()).hideLoading();
                    ((ActivitiBase) getContext()).showToast(getString(R.string.connect_server_error));
                }
            }
        });
    }

    private void loadVideoDetails() {
        Map<String, String> params = new HashMap<>();
        // The video id is the only parameter sent to "video/view".
        params.put("id", String.valueOf(video.id));
        retrofit2.Call<VideoJsonRespone> call = RetrofitClient
                .createService(ApiService.class).getVideoJson("video/view", params);
        call.enqueue(new retrofit2.Callback<VideoJsonRespone>() {
            @Override
            public void onResponse(retrofit2.Call<VideoJsonRespone> call, retrofit2.Response<VideoJsonRespone> response) {
                if (getContext() != null) {
                    if (response.isSuccessful()) {
                        VideoJsonRespone respone = response.body();
                        if (respone != null) {
                            boolean status = respone.getErrorCode() == ApiConstants.SUCCESS_CODE;
                            if (status) {
                                // Later clicks and the follow item's icon use this fresh copy, not
                                // the argument copy.
                                video = respone.getData();

                                // The follow item is added only if the adapter already exists when
                                // the response arrives.
                                if (adapter != null) {
                                    // The icon reflects the favourite state at load time. A
                                    // successful toggle dismisses the popup, so the icon is never
                                    // refreshed here.
                                    PopupMenuItem followSong = new PopupMenuItem(null,
                                            getString(R.string.follow_song),
                                            video.favourite ? R.drawable.ic_like_song : R.drawable.ic_dislike_song) {
                                        @Override
                                        public void onClick() {
                                            if (NhacApplication.isLoggedIn()) {
                                                toggleFavourite();
                                            } else {
                                                ((MainActivity) getContext()).showToast(getContext().getString(R.string.msg_need_login));
                                                ((MainActivity) getContext()).login((Bundle) null);
                                            }
                                        }
                                    };
                                    // Inserting at index 0 keeps the follow item first and the
                                    // artist entry last, which the loop below relies on.
                                    menuItems.add(0, followSong);

                                    // every item except the trailing artist entry gets the loaded video
                                    for (int i =0; i < menuItems.size() -1; i++) {
                                        ((PopupMenuItem) adapter.getItems().get(i)).video = video;
                                    }
                                    // Redraws the list so the new follow item appears.
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ((MainActivity) getActivity()).showToast(respone.getErrorMsg());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<VideoJsonRespone> call, Throwable t) {
                // Only a toast is shown, since this request opened no loading dialog.
                if (getContext() != null) {
                    getBaseActivity().showToast(getString(R.string.connect_server_error));
                }
            }
        });
    }
}
