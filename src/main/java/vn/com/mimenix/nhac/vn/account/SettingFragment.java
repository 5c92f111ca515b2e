/*
 * Shows and edits the user's app settings: a quality choice for each of four categories, favorite
 * genre and artist summaries, push notifications on or off, the app version, and links to the
 * about and policy pages. initViews binds the views, registers broadcast receivers and starts
 * every load, and each network callback writes straight into its own views. The quality profile
 * groups from loadProfileSettings are kept in profileGroups, which the click listener filters by
 * group id to open a selection popup. Broadcasts about quality, favorite or account changes
 * trigger reloads. The notification toggle is driven by three server calls: a status lookup on
 * setup and on every resume, a token registration to switch on, and a status change after a
 * confirm dialog to switch off.
 */
package vn.com.mimenix.nhac.vn.account;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.artist.ArtistFavoriteFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.base.WebViewFragment;
import vn.com.mimenix.nhac.vn.deviceinfo.DeviceInfoFragment;
import vn.com.mimenix.nhac.vn.genre.GenreFavoriteFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.Genre;
import vn.com.mimenix.nhac.vn.model.ProfileGroup;
import vn.com.mimenix.nhac.vn.model.ProfileObject;
import vn.com.mimenix.nhac.vn.model.notification.StatusNotificationResponse;
import vn.com.mimenix.nhac.vn.popupnew.LogoutPopup;
import vn.com.mimenix.nhac.vn.popupnew.ProfileListPopup;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.GcmPreferences;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.network.ApiRequest;
import vn.com.mimenix.projectbase.network.ListCallback;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class SettingFragment extends NetworkFragment {
    /**
     * Fully qualified class name, used as the log tag in the Retrofit callbacks below.
     */
    public static final String TAG = SettingFragment.class.getName();

    /**
     * Labels that show the current default profile name for each quality category;
     * showDefaultProfiles fills them.
     */
    private TextView qualityListener;
    private TextView qualityListenerClick;
    private TextView qualityVideo;
    private TextView qualityVideoClick;
    private TextView qualitySongDownload;
    private TextView qualitySongDownloadClick;
    private TextView qualityVideoDownload;
    private TextView qualityVideoDownloadClick;
    private RelativeLayout listenerLayout; // Chất lượng âm thanh nghe
    private RelativeLayout qualityVideoLayout; // Chất lượng xem video
    private RelativeLayout qualitySongDownloadLayout; // Chất lượng tải bài hát
    private RelativeLayout qualityVideoDownloadLayout; // Chất lượng downloadd video
    private RelativeLayout infoLayout;  // Thông tin ứng dụng
    private RelativeLayout conditionLayout; // Điều khoàn sử dụng
    private RelativeLayout genreFavoriteLayout; // Thể loại yêu thích
    private RelativeLayout deviceInfoLayout;

    private RelativeLayout genreArtistFavoriteLayout;// nghệ sĩ yêu thích
    private TextView logoutLoginText;
    private TextView versionText;
    private TextView genreText;
    private TextView genreArtistText;
    /**
     * Mirrors the server's push status. The three notification callbacks set it, and the toggle
     * row and changeNotificationStatus read it to decide what to send.
     */
    private ToggleButton notificationToggle;
    private LinearLayout toggleLayout;

    /**
     * Quality profile groups from the last successful "setting" response. It is null until one
     * arrives and is left unchanged when a later load fails or comes back empty. The four quality
     * click cases read it to build their popup lists.
     */
    private ArrayList<ProfileGroup> profileGroups;

    /**
     * Returns true, so the NetworkFragment base treats this screen as needing a connection.
     */
    @Override
    protected boolean isNetworkRequired() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_setting;
    }

    /**
     * Registered on the activity context for "action_data_quality_change". It fetches the profile
     * groups again so that the quality labels and profileGroups match the server.
     */
    private BroadcastReceiver qualityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadProfileSettings();
        }
    };

    /**
     * Local broadcast on "action_artist_genre_change" that refreshes both favorite summaries,
     * since the one action covers either list.
     */
    private BroadcastReceiver favoriteChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadArtistFavorites();
            loadGenreFavorites();
        }
    };

    /**
     * Activity-context broadcast on "action_like_artist_change" that refreshes only the artist
     * summary.
     */
    private BroadcastReceiver likeArtistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadArtistFavorites();
        }
    };

    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilding the screen on an account change runs initViews again, so it re-reads the
            // login state and reloads every list (the local receivers are registered once).
            initViews();
        }
    };

    @Override
    protected void initViews() {
        ((MainActivity) getContext()).registerReceiver(qualityChangeReceiver, new IntentFilter("action_data_quality_change"));
        ((MainActivity) getContext()).registerReceiver(likeArtistReceiver, new IntentFilter("action_like_artist_change"));
        // The two local receivers are removed before they are added, so a repeat run of initViews,
        // as after an account change, leaves one registration each. LocalBroadcastManager would
        // otherwise keep both entries and deliver every broadcast twice.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(favoriteChangeReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(accountChangeReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(favoriteChangeReceiver, new IntentFilter("action_artist_genre_change"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(accountChangeReceiver, new IntentFilter("account change"));
        // Every view lookup comes before the loads and listeners below, because their callbacks
        // and handlers write into these fields.
        qualityListenerClick = (TextView) rootView.findViewById(R.id.txt_quality_listener_click);
        qualityListener = (TextView) rootView.findViewById(R.id.txt_quality_listener);
        qualityVideoClick = (TextView) rootView.findViewById(R.id.txt_quality_video_click);
        qualityVideo = (TextView) rootView.findViewById(R.id.txt_quality_video);
        qualitySongDownloadClick = (TextView) rootView.findViewById(R.id.txt_quality_song_download_click);
        qualitySongDownload = (TextView) rootView.findViewById(R.id.txt_quality_song_download);
        qualityVideoDownloadClick = (TextView) rootView.findViewById(R.id.txt_quality_video_download_click);
        qualityVideoDownload = (TextView) rootView.findViewById(R.id.txt_quality_video_download);

        listenerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_listener);
        qualityVideoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_quality_video);
        qualitySongDownloadLayout = (RelativeLayout) rootView.findViewById(R.id.layout_quality_song_download);
        qualityVideoDownloadLayout = (RelativeLayout) rootView.findViewById(R.id.layout_quality_video_download);
        conditionLayout = (RelativeLayout) rootView.findViewById(R.id.layout_condition);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_info);
        genreFavoriteLayout = (RelativeLayout) rootView.findViewById(R.id.layout_genre_favorite);
        genreArtistFavoriteLayout = (RelativeLayout) rootView.findViewById(R.id.layout_genre_artist_favorite);
        toggleLayout = (LinearLayout) rootView.findViewById(R.id.layout_toggle);
        deviceInfoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_device_info);

        notificationToggle = (ToggleButton) rootView.findViewById(R.id.sw_status_notifi);

        genreArtistText = (TextView) rootView.findViewById(R.id.txt_genre_artist);
        genreText = (TextView) rootView.findViewById(R.id.txt_genre);
        logoutLoginText = (TextView) rootView.findViewById(R.id.txt_logout_login);
        versionText = (TextView) rootView.findViewById(R.id.txt_vertion);

        // The status answer arrives asynchronously, so the toggle keeps its current state until
        // the callback sets it.
        loadNotificationStatus();

        // This call only fills the version label. A missing package is logged, and the label keeps
        // whatever text it had.
        try {
            autoLoginVegaId();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The three list loads run whatever the login state is and may finish in any order; each
        // writes only to its own views.
        loadProfileSettings();
        loadArtistFavorites();
        loadGenreFavorites();

        // Login state sets the text of the combined login/logout label and decides whether the
        // favorite summaries are shown. This check runs again each time initViews runs, which is
        // how an account change updates it.
        if (NhacApplication.isLoggedIn()) {
            logoutLoginText.setText(getContext().getResources().getString(R.string.ca_logout));
            genreArtistText.setVisibility(View.VISIBLE);
            genreText.setVisibility(View.VISIBLE);
        } else {
            logoutLoginText.setText(getContext().getResources().getString(R.string.login_loginbutton));
            genreText.setVisibility(View.GONE);
            genreArtistText.setVisibility(View.GONE);
        }

        // One shared listener serves all ten of these views and tells them apart by view id.
        logoutLoginText.setOnClickListener(clickListener);
        genreFavoriteLayout.setOnClickListener(clickListener);
        genreArtistFavoriteLayout.setOnClickListener(clickListener);
        infoLayout.setOnClickListener(clickListener);
        deviceInfoLayout.setOnClickListener(clickListener);
        conditionLayout.setOnClickListener(clickListener);
        listenerLayout.setOnClickListener(clickListener);
        qualityVideoLayout.setOnClickListener(clickListener);
        qualityVideoDownloadLayout.setOnClickListener(clickListener);
        qualitySongDownloadLayout.setOnClickListener(clickListener);
        // The toggle row acts on the toggle's current state. When it is checked, a confirm dialog
        // is shown before switching off. When it is unchecked, the stored push token is
        // registered, and the toggle turns on only once that registration succeeds.
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notificationToggle.isChecked()) {
                    showNotificationDialog();
                } else {
                    sendFcmToken(GcmPreferences.getRegistrationId(getActivity()));
                }
            }
        });
    }

    /**
     * Reads the installed package's versionName and shows it after "Version: ", e.g. "Version:
     * 2.1". NameNotFoundException is passed up to initViews.
     */
    private void autoLoginVegaId() throws PackageManager.NameNotFoundException {
        String myVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        versionText.setText("Version: " + myVersionName);
    }

    /**
     * Fetches up to 20 favorite genres from offset 0 and joins their titles into genreText. For
     * example, titles Pop, Rock and Jazz give "Pop, Rock, Jazz", and a single title gives just
     * that title. An empty list clears the text, and a failed request leaves the previous text in
     * place.
     */
    private void loadGenreFavorites() {
        ApiRequest request = new ApiRequest("userFavourite/genrefavourite",
                Genre.class, this.getActivity(), this);
        request.listCallback = new ListCallback<Genre>() {
            @Override
            public void onListResponse(boolean isSuccess, String message, ArrayList<Genre> response, final ApiError error) {
                if (isSuccess) {
                    if (response.size() == 0) {
                        genreText.setText("");
                    } else {
                        String msg = "";
                        for (int i = 0; i < response.size(); i++) {
                            // Only the last title is added without a trailing ", ", so the joined
                            // text never ends in a separator.
                            if (i == response.size() - 1) {
                                msg += response.get(i).title;
                            } else {
                                msg += response.get(i).title + ", ";
                            }
                        }

                        genreText.setText(msg);
                    }

                }
            }
        };
        request.setParams(RequestManager.toMap(StringPair.of("limit", "20"), StringPair.of("offset", "0")));
        request.executeList();
    }

    /**
     * Uses the same join as the genre loader but writes to genreArtistText, so an empty list
     * clears it and a failure keeps the old text. It also requests only one page of 20, so with 25
     * favorites only the 20 returned are listed.
     */
    private void loadArtistFavorites() {
        ApiRequest request = new ApiRequest("userFavourite/artistfavourite",
                Artist.class, this.getActivity(), this);
        request.listCallback = new ListCallback<Artist>() {
            @Override
            public void onListResponse(boolean isSuccess, String message, ArrayList<Artist> response, final ApiError error) {
                if (isSuccess) {
                    if (response.size() > 0) {
                        String msg = "";
                        for (int i = 0; i < response.size(); i++) {
                            if (i == response.size() - 1) {
                                msg += response.get(i).title;
                            } else {
                                msg += response.get(i).title + ", ";
                            }
                        }

                        genreArtistText.setText(msg);
                    } else {
                        genreArtistText.setText("");
                    }
                }
            }
        };
        request.setParams(RequestManager.toMap(StringPair.of("limit", "20"), StringPair.of("offset", "0")));
        request.executeList();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Each quality case first needs a login, then gathers the profiles of every group
                // with the matching id (0 here) into one list for the popup. If profileGroups has
                // not loaded yet or is empty, the click does nothing. If groups exist but none
                // carries the id, the popup opens with an empty list.
                case R.id.layout_listener:

                    if (NhacApplication.isLoggedIn()) {
                        if (profileGroups != null && profileGroups.size() > 0) {
                            ArrayList<ProfileObject> list = new ArrayList<>();
                            for (int i = 0; i < profileGroups.size(); i++) {
                                if (profileGroups.get(i).id == 0) {
                                    list.addAll(profileGroups.get(i).listProfile);
                                }
                            }
                            openQualityPopup(list, "Chất lượng âm thanh nghe");
                        }
                    } else {
                        ((MainActivity) getContext()).showLoginDialog();
                    }

                    break;

                // Same pattern as the listening case, filtering on group id 3 with its own popup
                // title.
                case R.id.layout_quality_video:

                    if (NhacApplication.isLoggedIn()) {
                        if (profileGroups != null && profileGroups.size() > 0) {
                            ArrayList<ProfileObject> list = new ArrayList<>();
                            for (int i = 0; i < profileGroups.size(); i++) {
                                if (profileGroups.get(i).id == 3) {
                                    list.addAll(profileGroups.get(i).listProfile);
                                }
                            }
                            openQualityPopup(list, "Chất lượng xem Video");
                        }
                    } else {
                        ((MainActivity) getContext()).showLoginDialog();
                    }

                    break;

                // Same pattern again with group id 1.
                case R.id.layout_quality_song_download:

                    if (NhacApplication.isLoggedIn()) {
                        if (profileGroups != null && profileGroups.size() > 0) {
                            ArrayList<ProfileObject> list = new ArrayList<>();
                            for (int i = 0; i < profileGroups.size(); i++) {
                                if (profileGroups.get(i).id == 1) {
                                    list.addAll(profileGroups.get(i).listProfile);
                                }
                            }
                            openQualityPopup(list, "Chất lượng tải bài hát");
                        }
                    } else {
                        ((MainActivity) getContext()).showLoginDialog();
                    }

                    break;

                // Same pattern with group id 2.
                case R.id.layout_quality_video_download:

                    if (NhacApplication.isLoggedIn()) {
                        if (profileGroups != null && profileGroups.size() > 0) {
                            ArrayList<ProfileObject> list = new ArrayList<>();
                            for (int i = 0; i < profileGroups.size(); i++) {
                                if (profileGroups.get(i).id == 2) {
                                    list.addAll(profileGroups.get(i).listProfile);
                                }
                            }
                            openQualityPopup(list, "Chất lượng tải Video");
                        }
                    } else {
                        ((MainActivity) getContext()).showLoginDialog();
                    }

                    break;

                // The favorite genre and artist screens need a login; anonymous users get the
                // login dialog instead.
                case R.id.layout_genre_favorite:
                    if (NhacApplication.isLoggedIn()) {
                        ((MainActivity) getContext()).showFragment(new GenreFavoriteFragment(), null);
                    } else {
                        ((MainActivity) getContext()).showLoginDialog();
                    }
                    break;

                case R.id.layout_genre_artist_favorite:
                    if (NhacApplication.isLoggedIn()) {
                        ((MainActivity) getContext()).showFragment(new ArtistFavoriteFragment(), null);
                    } else {
                        ((MainActivity) getContext()).showLoginDialog();
                    }
                    break;

                // Device info and the two web pages below open without a login check.
                case R.id.layout_device_info:
                    ((MainActivity) getActivity()).showFragment(new DeviceInfoFragment(), null);
                    break;

                case R.id.layout_info:
                    // The about page is the "app/intro" path under BASE_URL, with the About menu
                    // string as its title. The condition case below does the same with
                    // "app/policy" and the rules string.
                    Bundle bundle = new Bundle();
                    bundle.putString("url_extra", ApplicationBase.BASE_URL + "app/intro");
                    bundle.putString("page_title", getString(R.string.main_menu_about));
                    ((MainActivity) getActivity()).showFragment(new WebViewFragment(), bundle);
                    break;

                case R.id.layout_condition:
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("url_extra", ApplicationBase.BASE_URL + "app/policy");
                    bundle1.putString("page_title", getString(R.string.main_menu_rule));
                    ((MainActivity) getActivity()).showFragment(new WebViewFragment(), bundle1);
                    break;

                // The same text view logs out or logs in, depending on the state at tap time. A
                // logged-in tap pushes the logout popup; otherwise login starts with a null
                // bundle.
                case R.id.txt_logout_login:
                    if (NhacApplication.isLoggedIn()) {
                        ((MainActivity) getContext()).pushFragment(new LogoutPopup(), null);
                    } else {
                        ((MainActivity) getContext()).login((Bundle) null);
                    }

                    break;
            }
        }
    };

    /**
     * Passes the profiles as a parcelable list under "list_profile" and the title under "tvTitle",
     * then pushes the selection popup. Callers have already filtered the list down to one group
     * id.
     */
    private void openQualityPopup(ArrayList<ProfileObject> list, String title) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list_profile", list);
        bundle.putString("tvTitle", title);
        ((MainActivity) getContext()).pushFragment(new ProfileListPopup(), bundle);
    }

    /**
     * Fetches the quality profile groups with caching off, so each call (at setup and on every
     * quality broadcast) shows the server's current defaults. A successful non-empty response
     * replaces profileGroups and updates the labels. Anything else shows the server message as a
     * toast and keeps the previous state.
     */
    private void loadProfileSettings() {
        ApiRequest request = new ApiRequest("setting", ProfileGroup.class,
                this.getActivity(), this);
        request.useCache = false;
        request.listCallback = new ListCallback<ProfileGroup>() {
            @Override
            public void onListResponse(boolean isSuccess, String message, ArrayList<ProfileGroup> response, final ApiError error) {
                if (isSuccess && response != null && response.size() > 0) {
                    profileGroups = response;
                    showDefaultProfiles(response);
                } else {
                    getBaseActivity().showToast(message);
                }
            }
        };
        request.executeList();
    }

    // Group ids: 0 listening, 1 song download, 2 video download, 3 video viewing
    private void showDefaultProfiles(ArrayList<ProfileGroup> profileGroups) {
        // For each group, the label for its id gets the name of the profile flagged isDefault. If
        // several profiles are flagged, the last one wins; if none is, the label keeps its old
        // text. Groups with any other id are skipped, and two groups with the same id are both
        // applied in list order.
        for (int i = 0; i < profileGroups.size(); i++) {
            if (profileGroups.get(i).id == 0) {
                for (int j = 0; j < profileGroups.get(i).listProfile.size(); j++) {
                    if (profileGroups.get(i).listProfile.get(j).isDefault) {
                        qualityListener.setText(profileGroups.get(i).listProfile.get(j).name);
                    }
                }
            }

            if (profileGroups.get(i).id == 1) {
                for (int j = 0; j < profileGroups.get(i).listProfile.size(); j++) {
                    if (profileGroups.get(i).listProfile.get(j).isDefault) {
                        qualitySongDownload.setText(profileGroups.get(i).listProfile.get(j).name);
                    }
                }

            }

            if (profileGroups.get(i).id == 2) {
                for (int j = 0; j < profileGroups.get(i).listProfile.size(); j++) {
                    if (profileGroups.get(i).listProfile.get(j).isDefault) {
                        qualityVideoDownload.setText(profileGroups.get(i).listProfile.get(j).name);
                    }
                }
            }

            if (profileGroups.get(i).id == 3) {
                for (int j = 0; j < profileGroups.get(i).listProfile.size(); j++) {
                    if (profileGroups.get(i).listProfile.get(j).isDefault) {
                        qualityVideo.setText(profileGroups.get(i).listProfile.get(j).name);
                    }
                }
            }
        }
    }

    /**
     * Builds a non-cancelable dialog, so back presses and outside taps do not close it. The close
     * icon and cancel only dismiss it, while OK sends the status change.
     */
    private void showNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_notifi, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes at once. The toggle changes later, and only when the change
                // request succeeds.
                changeNotificationStatus();
                dialog.dismiss();
            }
        });

    }

    /**
     * Asks the server for the push status of this token and device. A status of "1" checks the
     * toggle, and any other status, including a missing one, unchecks it. A non-success error
     * code, a non-2xx reply, an empty body or a network failure leaves the toggle as it is.
     */
    private void loadNotificationStatus() {
        String registrationId = GcmPreferences.getRegistrationId(getContext());
        String device_id = AppUtils.getDeviceId(getBaseActivity());

        Log.d("FragmentSetting", "token=>" + registrationId);
        Log.d("FragmentSetting", "device_id=>" + device_id);

        Map<String, String> params = new HashMap<>();
        params.put("token", registrationId);
        params.put("device_id", device_id);
        ApiService service = RetrofitClient.createService(ApiService.class);
        Call<StatusNotificationResponse> response = service.postNotificationStatusUpdate("notification/getStatus", params);
        response.enqueue(new Callback<StatusNotificationResponse>() {
            @Override
            public void onResponse(Call<StatusNotificationResponse> call, Response<StatusNotificationResponse> response) {
                Log.d(TAG, "getStatusNotification=>onResponse=>response.code" + response.code());
                // A null context means the fragment is no longer attached, so the reply is dropped
                // without touching views.
                if (getContext() != null) {
                    StatusNotificationResponse bankInterestResponse = response.body();
                    if (response.isSuccessful() && bankInterestResponse != null) {
                        Log.d(TAG, "getStatusNotification=>onResponse=>" + bankInterestResponse);
                        Log.d(TAG, "getStatusNotification=>response.isSuccessful()=>" + response.isSuccessful());
                        boolean ok = bankInterestResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        if (ok) {
                            if ("1".equals(bankInterestResponse.getStatus())) {
                                if (notificationToggle != null)
                                    notificationToggle.setChecked(true);
                            } else {
                                if (notificationToggle != null)
                                    notificationToggle.setChecked(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusNotificationResponse> call, Throwable t) {
                Log.d(TAG, "getStatusNotification=>onFailure=>" + t.getMessage());
            }
        });
    }

    /**
     * Registers the token for this device with push_new "1" and device_os "ANDROID". On a success
     * code the toggle is checked and the same token is written back to GcmPreferences. Loading is
     * hidden after any reply, and a network failure also shows the connection error toast.
     */
    private void sendFcmToken(final String token) {
        String device_id = AppUtils.getDeviceId(getBaseActivity());
        String push_new = "1";
        String device_os = "ANDROID";
        Log.d(TAG, "token=>" + token);
        Log.d(TAG, "device_id=>" + device_id);

        Map<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        params.put("push_id", token);
        params.put("push_new", push_new);
        params.put("device_os", device_os);
        ApiService service = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> response = service.postCategoryUpdate("notification/register", params);
        response.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "sendFcmTokenToServer=>onResponse=>response.code" + response.code());
                if (getContext() != null) {
                    BaseResponse bankInterestResponse = response.body();
                    if (response.isSuccessful() && bankInterestResponse != null) {
                        Log.d(TAG, "sendFcmTokenToServer=>onResponse=>" + bankInterestResponse);
                        Log.d(TAG, "getStatusNotification=>response.isSuccessful()=>" + response.isSuccessful());
                        boolean ok = bankInterestResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        if (ok) {
                            notificationToggle.setChecked(true);
                            GcmPreferences.storeRegistrationId(getActivity(), token);
                        }
                    }
                    ((MainActivity) getContext()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "sendFcmTokenToServer=>onFailure=>" + t.getMessage());
                if (getContext() != null) {
                    ((MainActivity) getContext()).hideLoading();
                    ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                }
            }
        });
    }

    /**
     * Sends the opposite of the toggle's state, so a checked toggle sends "off" and an unchecked
     * one sends "on". It is reached only from the dialog's OK button, and the toggle row opens
     * that dialog only while the toggle is checked, so from this screen it sends "off".
     */
    private void changeNotificationStatus() {
        String registrationId = GcmPreferences.getRegistrationId(getContext());
        String status = notificationToggle.isChecked() ? "off" : "on";
        Map<String, String> params = new HashMap<>();
        params.put("token", registrationId);
        params.put("status", status);
        ApiService service = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> response = service.postPlayRecord("notification/change", params);
        response.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "changeStatusNotifi=>onResponse=>response.code" + response.code());
                if (getContext() != null) {
                    BaseResponse baseResponse = response.body();
                    if (response.isSuccessful() && baseResponse != null && baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE) {
                        Log.d(TAG, "changeStatusNotifi=>response.isSuccessful()=>" + response.isSuccessful());
                        // The toggle flips only on a 2xx status whose body reports success, as in
                        // the other two notification calls.
                        if (notificationToggle.isChecked())
                            notificationToggle.setChecked(false);
                        else notificationToggle.setChecked(true);
                    } else {
                        // A failed reply with a body shows the server's error message as a toast.
                        // A reply with no body shows no message, and loading is still hidden
                        // below.
                        if (baseResponse != null) {
                            Log.d(TAG, "changeStatusNotifi=>onResponse=>" + baseResponse);
                            String message = baseResponse.getErrorMsg();
                            ((MainActivity) getContext()).showToast(message);
                        }
                    }
                    ((MainActivity) getContext()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "changeStatusNotifi=>onFailure=>" + t.getMessage());
                if (getContext() != null) {
                    ((MainActivity) getContext()).hideLoading();
                    ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Reads the notification status again on every resume, so the toggle follows the server
        // each time the screen comes back. The request is asynchronous, so making it before
        // super.onResume does not hold up the base class.
        loadNotificationStatus();
        super.onResume();
    }

    @Override
    public String getTitle() {
        return getString(R.string.main_menu_setting);
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    /**
     * Returns false, which tells the base class that analytics are off for this screen.
     */
    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }



    /**
     * Removes all four receivers, each in its own try block. One failure, such as
     * Context.unregisterReceiver throwing for a receiver that is not registered, then cannot skip
     * the remaining removals or super.onDetach.
     */
    @Override
    public void onDetach() {
        try {
            ((MainActivity) getContext()).unregisterReceiver(qualityChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((MainActivity) getContext()).unregisterReceiver(likeArtistReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(accountChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(favoriteChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }
}
