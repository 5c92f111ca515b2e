/*
 * Popup listing a video's quality profiles, marking the chosen one as default and passing it to
 * the listener. Each tap records its position and runs onProfileClicked, which branches on the
 * profile's type: 0 is selected at once, 1 needs a login, 2 needs a login plus either an account
 * package or a successful server check. When login is required, a dialog can start it and set
 * waitingForLogin; the account-change receiver registered in initViews then replays the pending
 * tap once an account exists, and onDetach unregisters it.
 */
package vn.com.mimenix.nhac.vn.popup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.VideoProfile;
import vn.com.mimenix.nhac.vn.model.VideoStreamingObjectJson;
import vn.com.mimenix.nhac.vn.popupnew.BaseBlurPopup;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class VideoProfileSelectPopup extends BaseBlurPopup implements Serializable {
    private Video video;
    private VideoProfile selectedProfile;

    /**
     * Called with the profile after setDefaultProfile has marked it, just before the popup closes.
     */
    public interface VideoProfileListener {
        void onProfileSelected(VideoProfile profile);
    }

    private VideoProfileListener listener;

    private TextView titleView;
    public ImageView closeButton;
    /**
     * Set only when the user accepts the login dialog, so account changes after a cancel select
     * nothing.
     */
    private boolean waitingForLogin = false;
    /**
     * Position of the last tapped row, replayed by the receiver after login.
     */
    private int pendingPosition;

    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared before replaying so a further broadcast cannot repeat the same selection.
            if (waitingForLogin && NhacApplication.getAccount() != null) {
                waitingForLogin = false;
                onProfileClicked(pendingPosition);
            }
        }
    };

    public void setListener(VideoProfileListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        // Read before super.initViews; createAdapter dereferences video.profiles, so the video
        // must be set before the adapter is built.
        video = (Video) getArguments().getSerializable("video_data");
        super.initViews();
        // Local broadcast on the "account change" action; the matching unregister is in onDetach.
        IntentFilter intentFilter = new IntentFilter("account change");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(accountReceiver, intentFilter);
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        // Every profile gets the same view type, the type_profile_player string resource id.
        for (int i = 0; i < video.profiles.size(); i++) {
            video.profiles.get(i).setViewType(R.string.type_profile_player);
        }
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity(), new ArrayList<RecyclerItem>(video.profiles));
        adapter.setHasMore(false).setMargins(0);


        adapter.setItemClickListener(new LoadMoreAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // Saved first so the receiver can replay this tap if it ends in a login.
                pendingPosition = position;
                onProfileClicked(position);
            }
        });

        return adapter;
    }

    /**
     * Exactly one profile ends up with isDefault true: for three profiles and position 1 the flags
     * become false, true, false. Position must be a valid index.
     */
    public void setDefaultProfile(int position) {
        for (int i = 0; i < video.profiles.size(); i++) {
            video.profiles.get(i).isDefault = (i == position);
        }
        selectedProfile = video.profiles.get(position);
    }

    /**
     * Public so the receiver can call it again; profile types other than 0, 1 and 2 do nothing.
     */
    public void onProfileClicked(int position) {
        if (video.profiles.get(position).type == 0) {

              /* miễn phí thì xem đc */

            setDefaultProfile(position);
            listener.onProfileSelected(selectedProfile);
            dismissPopup();

        } /* miễn phí có điều kiện*/

        else if (video.profiles.get(position).type == 1) {
            //nếu có login
            if (NhacApplication.getInstance().isLoggedIn()) {

                setDefaultProfile(position);
                listener.onProfileSelected(selectedProfile);
                dismissPopup();

            } else {

                // Not logged in: OK sets waitingForLogin and starts MainActivity.login; cancel
                // only closes the dialog, leaving nothing pending.
                AlertDialog.Builder confirm = new AlertDialog.Builder(((MainActivity) getContext()));
                confirm.setMessage(R.string.msg_need_login)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                waitingForLogin = true;
                                ((MainActivity) getActivity()).login(null);
                            }
                        })
                        .setNeutralButton(R.string.cancel, null);
                AlertDialog alertConfirm = confirm.create();
                alertConfirm.show();

            }
        } else if (video.profiles.get(position).type == 2) {
            if (NhacApplication.getInstance().isLoggedIn()) {
                // A package_id that is neither empty nor "0" selects directly; getAccount is
                // dereferenced here, so a logged-in state must come with an account.
                if (!(TextUtils.isEmpty(NhacApplication.getAccount().package_id)
                        || TextUtils.equals(NhacApplication.getAccount().package_id, "0"))) {

                    setDefaultProfile(position);
                    listener.onProfileSelected(selectedProfile);
                    dismissPopup();
                } else {
                    // Without a package the server decides, through loadStreamUrl, whether this
                    // profile may be used.
                    loadStreamUrl(video.profiles.get(position), position);
                }
            } else {
                // Same login dialog as for type 1; after login the replayed tap returns here for
                // the package check.
                AlertDialog.Builder confirm = new AlertDialog.Builder(((MainActivity) getContext()));
                confirm.setMessage(R.string.msg_need_login)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                waitingForLogin = true;
                                ((MainActivity) getContext()).login(null);
                            }
                        })
                        .setNeutralButton(R.string.cancel, null);
                AlertDialog alertConfirm = confirm.create();
                alertConfirm.show();
            }

            /* trả phí mới xem đc */

        }
    }

    /**
     * Asks the video/listen endpoint about this video id and profile id, and selects the profile
     * only when the reply carries the success error code; profile supplies the id, position the
     * index to mark.
     */
    private void loadStreamUrl(final VideoProfile profile, final int position) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("id", String.valueOf(video.id));
        mapParams.put("profile_id", profile.id);

        Call<VideoStreamingObjectJson> loadVideoStreamingObject = RetrofitClient
                .createService(ApiService.class).getVideoStreamingUrl("video/listen", mapParams);
        // The cancel listener does nothing, so cancelling the loading dialog does not stop the
        // request, which may still select the profile afterwards.
        getBaseActivity().showLoading(getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        loadVideoStreamingObject.enqueue(new Callback<VideoStreamingObjectJson>() {
            @Override
            public void onResponse(Call<VideoStreamingObjectJson> call, Response<VideoStreamingObjectJson> response) {
                Log.d("PopupVideoProfile", "loadVideoStreming=>"
                        + (response.body() != null ? response.body().getErrorCode() : null));
                // Skips all UI work once the fragment has no context, so a late reply neither
                // hides the loading dialog nor selects.
                if (getContext() != null) {
                    getBaseActivity().hideLoading();
                    // An unsuccessful HTTP status or a null body only hides the loading dialog;
                    // any other error code shows a toast asking for a package.
                    if (response.isSuccessful()) {
                        final VideoStreamingObjectJson videoStreamingObjectJson = response.body();
                        if (videoStreamingObjectJson != null) {
                            if (videoStreamingObjectJson.getErrorCode() == ApiConstants.SUCCESS_CODE) {
                                setDefaultProfile(position);
                                listener.onProfileSelected(selectedProfile);
                                dismissPopup();
                            } else {
                                ((MainActivity) getContext()).showToast("Bạn vui lòng đăng ký gói cước để xem Video với chất lượng cao");
                            }
                        }

                    }
                }
            }

            // Network or parsing failure: the loading dialog is hidden and the exception message
            // shown as a toast.
            @Override
            public void onFailure(Call<VideoStreamingObjectJson> call, Throwable t) {
                Log.d("PopupVideoProfile", "onFailure=>" + t.getMessage());
                if (getContext() != null) {
                    getBaseActivity().hideLoading();
                    getBaseActivity().showToast(t.getMessage());
                }
            }
        });


    }

    @Override
    public void onDetach() {
        // Wrapped in try so a failure to unregister is printed instead of stopping the detach.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(accountReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.header_select_video_song_profile;
    }

    @Override
    protected void initHeader() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(R.string.choice_video_profile);

        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the song popup, closing here only dismisses, without reporting a failure.
                dismissPopup();
            }
        });
    }
}
