/*
 * Builds the account screen of the app. For a logged-out user it shows only a login prompt. For a
 * logged-in user it shows the name, ID, avatar, VIP diamond, playlist count and a blurred copy of
 * the avatar as the header background. initViews is the single entry point: it (re)registers the
 * broadcast receivers, loads or hides the banner ad, binds the view fields, requests the unread
 * notification total and then fills the account section. The account-change and VIP receivers call
 * initViews again, so the whole screen is rebuilt whenever those broadcasts arrive. The two
 * Retrofit calls and the blur task write into view fields, so bindViews must have run before any
 * of them complete.
 */
package vn.com.mimenix.nhac.vn.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.artist.ArtistFavoriteFragment;
import vn.com.mimenix.nhac.vn.account.musicfavorite.MusicFavoriteFragment;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.LocalMusicFragment;
import vn.com.mimenix.nhac.vn.account.offline.musicdownload.DownloadedMusicFragment;
import vn.com.mimenix.nhac.vn.account.online.PersonalPlaylistFragment;
import vn.com.mimenix.nhac.vn.account.payment.AccountInfoFragment;
import vn.com.mimenix.nhac.vn.account.payment.VipMemberFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.notification.NotificationFragment;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.model.notification.TotalNotificationResponse;
import vn.com.mimenix.nhac.vn.popupnew.VipInfoPopup;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

/**
 * A simple {@link Fragment} subclass.
 */
public class AccountFragment extends NetworkFragment {
   /**
    * Tag used by the debug logs in the playlist and notification callbacks.
    */
   public static final String logTag = AccountFragment.class.getName();
    private TextView accountNameText;
    private TextView idText;

    private AdView adView;
    private LinearLayout loginLayout;
    private FrameLayout loggedLayout;
    private CircleImageView avatarImage;
    private RelativeLayout notifiLayout;
    private ImageView vipIcon;
    private ImageView infoIcon;
    private ImageView diamondIcon;
    /**
     * Last unread-notification total as text, written only by the notification callback and
     * compared with "0" to choose the bell icon.
     */
    private String notifiCount;
    private ImageView notifiIcon;
    private TextView notifiCountText;
    private TextView playlistText;
    private RelativeLayout musicFavoriteLayout;
    private RelativeLayout listeningLayout;
    private RelativeLayout artistFavoriteLayout;
    private RelativeLayout musicInDeviceLayout;
    private RelativeLayout songDownloadLayout;
    private RelativeLayout playlistLayout;
    private ImageView blurBackground;
    private TextView loginText;

    public AccountFragment() {
        // Required empty public constructor
    }

    //======================BroadcastReceiver============
    private BroadcastReceiver buyVipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            // Rebuilds the whole screen after a purchase, so the ad visibility and the diamond
            // icon follow the new package_id.
            initViews();
        }
    };
    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            // Runs on an "account change" broadcast. Re-running initViews switches between the
            // login and logged layouts and fetches the counts again.
            initViews();
        }
    };
    private BroadcastReceiver playlistChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            Log.e("checkBugLogin", "hehe");
            // Refreshes only the playlist label; the rest of the screen is left as it is.
            loadPlaylistTotal();
        }
    };
    private BroadcastReceiver notifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            // This receiver is registered on the activity, not on LocalBroadcastManager, so it
            // gets global broadcasts with its action and must be removed through the activity as
            // well.
            loadNotificationTotal();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected boolean isNetworkRequired() {
        return true;
    }

    @Override
    protected void initViews() {
        //register intent (once: the account and VIP receivers run initViews again)
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(accountChangeReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(buyVipReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playlistChangeReceiver);
        // Each action string must match the one its sender broadcasts. On the first call the
        // unregister lines above do nothing, because LocalBroadcastManager ignores receivers it
        // does not know.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(accountChangeReceiver,
                new IntentFilter("account change"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(buyVipReceiver,
                new IntentFilter("action buy vip"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playlistChangeReceiver,
                new IntentFilter("action_playlist_change"));
        // Registered through the activity context, unlike the three local receivers above;
        // onDetach removes it with getActivity().unregisterReceiver.
        getActivity().registerReceiver(notifiChangeReceiver,
                new IntentFilter("action_notifi_change"));

        // Initialises the ads SDK with the app id from resources, then requests a banner into the
        // layout's AdView.
        MobileAds.initialize(getActivity(), getString(R.string.admob_app_id));
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Ad-free rule: the banner is hidden only for a logged-in account whose package_id is
        // non-empty and not "0". For example, package_id "3" hides it, while "" or "0", or being
        // logged out, shows it.
        if (NhacApplication.isLoggedIn() && !TextUtils.isEmpty(NhacApplication
                .getAccount().package_id) && !TextUtils.equals(NhacApplication
                .getAccount().package_id, "0")) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }

        // Must run before loadNotificationTotal and autoLoginVegaId, since both of them, and their
        // callbacks, write into the fields bound here.
        bindViews();

        loadNotificationTotal();

        autoLoginVegaId();

    }


    /**
     * Does not perform a login. It only reflects the current NhacApplication login state by
     * choosing which layout is visible and filling the logged-in header.
     */
    private void autoLoginVegaId() {
        if(NhacApplication.isLoggedIn()){
            loginLayout.setVisibility(View.GONE);
            loggedLayout.setVisibility(View.VISIBLE);
            //call api để lấy số lượng Playlist.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPlaylistTotal();
                }
            },2000);

            // Check VIP type
            if(!TextUtils.isEmpty(NhacApplication
                    .getAccount().package_id)&&!TextUtils.equals(NhacApplication
                    .getAccount().package_id,"0")){
                diamondIcon.setVisibility(View.VISIBLE);
            }else {
                diamondIcon.setVisibility(View.GONE);
            }

            // Fills the name, an ID label such as "ID: 42" and the avatar, with the default avatar
            // drawable as placeholder. BlurBackgroundTask then downloads the same thumbnail
            // separately to build the background.
            Account account=NhacApplication.getAccount();
            if(account!=null){
                accountNameText.setText(account.getName());
                idText.setText("ID: "+account.id +"");
                ImageLoader.load(this,account.getThumb(),R.drawable.iv_avatar_default,avatarImage);
            }
            //blur background.
            new BlurBackgroundTask().execute();
        }else{
            // Logged-out branch: only the login prompt is shown. The counts and blurred background
            // are not requested here.
            loggedLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Looks up every view from rootView and attaches the shared clickListener to the tappable
     * ones. The diamond, bell icon and text views get no listener. It runs again on each initViews
     * call, replacing the fields with the current views.
     */
    private void bindViews() {
        avatarImage = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
        accountNameText = (TextView) rootView.findViewById(R.id.tv_account_name);
        idText = (TextView) rootView.findViewById(R.id.tv_id);

        vipIcon = (ImageView) rootView.findViewById(R.id.iv_vip);
        vipIcon.setOnClickListener(clickListener);

        infoIcon = (ImageView) rootView.findViewById(R.id.iv_info);
        infoIcon.setOnClickListener(clickListener);


        diamondIcon = (ImageView) rootView.findViewById(R.id.iv_diamond);

        notifiIcon = (ImageView) rootView.findViewById(R.id.iv_notifi);
        notifiCountText = (TextView) rootView.findViewById(R.id.tv_ntifi_count);
        playlistText = (TextView) rootView.findViewById(R.id.tv_playlist);
        loginText = (TextView) rootView.findViewById(R.id.tv_login);


        notifiLayout = (RelativeLayout) rootView.findViewById(R.id.layout_notifi);
        notifiLayout.setOnClickListener(clickListener);

        musicFavoriteLayout = (RelativeLayout) rootView.findViewById(R.id.layout_music_favorite);
        musicFavoriteLayout.setOnClickListener(clickListener);

        playlistLayout = (RelativeLayout) rootView.findViewById(R.id.layout_playlist);
        playlistLayout.setOnClickListener(clickListener);

        listeningLayout = (RelativeLayout) rootView.findViewById(R.id.layout_listening);
        listeningLayout.setOnClickListener(clickListener);

        artistFavoriteLayout = (RelativeLayout) rootView.findViewById(R.id.layout_artist_favorite);
        artistFavoriteLayout.setOnClickListener(clickListener);

        musicInDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.layout_music_in_device);
        musicInDeviceLayout.setOnClickListener(clickListener);

        songDownloadLayout = (RelativeLayout) rootView.findViewById(R.id.layout_song_download);
        songDownloadLayout.setOnClickListener(clickListener);

        loginLayout = (LinearLayout) rootView.findViewById(R.id.layout_login);
        loginLayout.setOnClickListener(clickListener);

        loggedLayout = (FrameLayout) rootView.findViewById(R.id.layout_logged);
        blurBackground = (ImageView) rootView.findViewById(R.id.blur_bg);
    }

    /**
     * Posts {"os":"android"} to the "playlist/total" path. It reuses the postNotificationTotal
     * service method and TotalNotificationResponse, since only the total is read.
     */
    private void loadPlaylistTotal() {
        Map<String, String> params = new HashMap<>();
        //{"os":"android"}
        params.put("os", "android");
        ApiService apiService= RetrofitClient.createService(ApiService.class);
        Call<TotalNotificationResponse> call =
                apiService.postNotificationTotal("playlist/total", params);
        call.enqueue(new Callback<TotalNotificationResponse>() {
            @Override
            public void onResponse(Call<TotalNotificationResponse> call,
                                   Response<TotalNotificationResponse> httpResponse) {
                Log.d(logTag, "getTotalPlaylist=>onResponse=>response.code"+httpResponse.code());
                // A null context means the fragment is detached, so the response is dropped
                // instead of touching views or resources.
                if (getContext() == null) return;
                TotalNotificationResponse response = httpResponse.body();
                // A non-2xx status or an empty body leaves the label unchanged without any
                // message.
                if (!httpResponse.isSuccessful() || response == null) return;
                Log.d(logTag, "getTotalPlaylist=>onResponse=>"+response);
                Log.d(logTag, "getTotalPlaylist=>response.isSuccessful()=>"+httpResponse.isSuccessful());
                int statusCode=response.getErrorCode();
                // The API-level error code must also equal SUCCESS_CODE. For example, a total of 5
                // with the success code produces "Playlist (5)"; any other code leaves the old
                // text.
                boolean isSuccess=statusCode==ApiConstants.SUCCESS_CODE;
                if(isSuccess){
                    String playlistCount=String.valueOf(response.getTotal());
                    playlistText.setText("Playlist ("+playlistCount+")");
                }
            }

            @Override
            public void onFailure(Call<TotalNotificationResponse> call, Throwable t) {
                Log.d(logTag, "getTotalPlaylist=>onFailure=>"+t.getMessage());
                // Network failures show a toast through the host. The cast assumes the fragment is
                // hosted by MainActivity.
                if (getContext() == null) return;
                ((MainActivity)getContext()).showToast(getString(R.string.connect_server_error));
            }
        });
    }

    /**
     * Same request shape as loadPlaylistTotal, but sent to "notification/totalUnRead". Its result
     * drives both the count text and the bell icon.
     */
    private void loadNotificationTotal() {
        Map<String, String> params = new HashMap<>();
        //{"os":"android"}
        params.put("os", "android");
        ApiService apiService=RetrofitClient.createService(ApiService.class);
        Call<TotalNotificationResponse> call =
                apiService.postNotificationTotal("notification/totalUnRead", params);
        call.enqueue(new Callback<TotalNotificationResponse>() {
            @Override
            public void onResponse(Call<TotalNotificationResponse> call,
                                   Response<TotalNotificationResponse> httpResponse) {
                Log.d(logTag, "getTotalNotification=>onResponse=>response.code"+httpResponse.code());
                if (getContext() == null) return;
                TotalNotificationResponse response = httpResponse.body();
                if (!httpResponse.isSuccessful() || response == null) return;
                Log.d(logTag, "getTotalNotification=>onResponse=>"+response);
                Log.d(logTag, "getTotalNotification=>response.isSuccessful()=>"+httpResponse.isSuccessful());
                int statusCode=response.getErrorCode();
                boolean isSuccess=statusCode==ApiConstants.SUCCESS_CODE;
                if(isSuccess){
                    // The total is turned into text before the comparison. For example, a total of
                    // 0 gives "0" and the plain bell, while a total of 3 gives "3" and the active
                    // bell.
                    notifiCount=String.valueOf(response.getTotal());
                    notifiCountText.setText(notifiCount);
                    if("0".equals(notifiCount)){
                        notifiIcon.setImageResource(R.drawable.ic_notifi);
                    }else {
                        notifiIcon.setImageResource(R.drawable.ic_notifi_active);
                    }
                }
            }

            @Override
            public void onFailure(Call<TotalNotificationResponse> call, Throwable t) {
                Log.d(logTag, "getTotalNotification=>onFailure=>"+t.getMessage());
                // Returns before the toast when detached; otherwise it uses the same MainActivity
                // toast as the playlist call.
                if (getContext() == null) return;
                ((MainActivity)getContext()).showToast(getString(R.string.connect_server_error));
            }
        });
    }



    /**
     * Single listener for every tappable view, dispatched by view id. All navigation goes through
     * the MainActivity host, which every branch casts getContext() to.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layout_login:
                    ((MainActivity)getContext()).login(null);
                    break;
                case R.id.iv_vip:
                    // The VIP icon follows the package_id rule: existing VIP accounts get the
                    // VipInfoPopup pushed, and others are shown the VipMemberFragment purchase
                    // screen. This branch reads getAccount() without checking login.
                    if(!TextUtils.isEmpty(NhacApplication
                            .getAccount().package_id)&&!TextUtils.equals(NhacApplication
                            .getAccount().package_id,"0")){
                        ((MainActivity)getContext()).pushFragment(new VipInfoPopup(), null);
                    }else {
                        ((MainActivity)getContext()).showFragment(new VipMemberFragment(), null);
                    }
                    break;
                case R.id.iv_info:
                    ((MainActivity)getContext()).showFragment(new AccountInfoFragment(), null);
                    break;
                case R.id.layout_notifi:
                    ((MainActivity)getContext()).showFragment(new NotificationFragment(), null);
                    break;
                case R.id.layout_music_favorite:
                    // Gated entry pattern shared by the favourites, playlist, history, artist and
                    // download items: a logged-in user opens the screen, anyone else gets a "need
                    // login" toast followed by the login flow.
                    if(NhacApplication.isLoggedIn()){
                        ((MainActivity)getContext()).showFragment(new MusicFavoriteFragment(), null);
                    }else {
                        ((MainActivity)getContext()).showToast(getContext().getString(R.string.msg_need_login));
                        ((MainActivity)getContext()).login(null);
                    }

                    break;
                case R.id.layout_playlist:
                    if(NhacApplication.isLoggedIn()){
                        ((MainActivity)getContext()).showFragment(new PersonalPlaylistFragment(), null);
                    }else {
                        ((MainActivity)getContext()).showToast(getContext().getString(R.string.msg_need_login));
                        ((MainActivity)getContext()).login(null);
                    }

                    break;
                case R.id.layout_listening:
                    if(NhacApplication.isLoggedIn()){
                        ((MainActivity)getContext()).showFragment(new ListenedHistoryFragment(), null);
                    }else {
                        ((MainActivity)getContext()).showToast(getContext().getString(R.string.msg_need_login));
                        ((MainActivity)getContext()).login(null);
                    }
                    break;
                case R.id.layout_artist_favorite:
                    if(NhacApplication.isLoggedIn()){
                        ((MainActivity)getContext()).showFragment(new ArtistFavoriteFragment(), null);
                    }else {
                        ((MainActivity)getContext()).showToast(getContext().getString(R.string.msg_need_login));
                        ((MainActivity)getContext()).login(null);
                    }
                    break;
                case R.id.layout_music_in_device:

                    ((MainActivity)getContext()).showFragment(new LocalMusicFragment(), null);
                    break;
                case R.id.layout_song_download:
                    // Downloaded songs are gated by login like the online lists.
                    if(NhacApplication.isLoggedIn()){
                        ((MainActivity)getContext()).showFragment(new DownloadedMusicFragment(), null);
                    }else {
                        ((MainActivity)getContext()).showToast(getContext().getString(R.string.msg_need_login));
                        ((MainActivity)getContext()).login(null);
                    }
                    break;
            }
        }
    };


    @Override
    public void onDetach() {
        // Each receiver is removed in its own try block, so a failure on one, such as a null
        // context or the activity throwing IllegalArgumentException for an unregistered receiver,
        // does not skip the rest.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                    playlistChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                    buyVipReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                    accountChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getActivity().unregisterReceiver(notifiChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The base class detach runs only after every receiver has been removed.
        super.onDetach();
    }

    @Override
    public void onPause() {
        // adView is assigned only in initViews, so the null check covers a pause before the views
        // were initialised.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner paused in onPause; it uses the same null guard.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected LoadingPresenter createLoader() {
        // The loading indicator is built by AppUtils.zeroPadding from this fragment's rootView and
        // its activity.
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Turns analytics off for this screen.
        return false;
    }
    
    /**
     * Inner, non-static task, so it can reach the fragment's isAdded, getResources and
     * loggedLayout. The download runs in doInBackground and the view update runs in onPostExecute.
     */
    public class BlurBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            return downloadThumbnail(params);
        }

        @Override
        protected void onPostExecute(Bitmap mIcon) {
            applyBlurBackground(mIcon);
        }

        /**
         * Returns null when there is no account, when any IOException occurs (including a
         * MalformedURLException from a bad or null thumb URL) or when BitmapFactory cannot decode
         * the stream. The stream is closed and the connection disconnected in their finally blocks
         * on every path.
         */
        protected Bitmap downloadThumbnail(Void... params) {
            Bitmap mIcon = null;
            if (NhacApplication.getAccount() == null) {
            } else {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(NhacApplication.getAccount().getThumb());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        mIcon = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            return mIcon;
        }
        /**
         * Skips everything if the fragment is no longer added, since the resources and layout
         * would be unusable. Otherwise it blurs the bitmap with radius 25 and, when the download
         * or the blur yields null, falls back to a translucent black background colour.
         */
        protected void applyBlurBackground(Bitmap mIcon) {
            super.onPostExecute(mIcon);
            if (!isAdded()) {
                return;
            }
            if(mIcon!=null){
                Bitmap blurBitmap=AppUtils.blurBitmap(mIcon,25,getContext());
                if(blurBitmap!=null){
                    BitmapDrawable blurBackground = new BitmapDrawable(getResources(), blurBitmap);
                    loggedLayout.setBackgroundDrawable(blurBackground);
                }else {
                    loggedLayout.setBackgroundColor(getResources().getColor(R.color.black_tranparent_30));
                }
            }else {
                loggedLayout.setBackgroundColor(getResources().getColor(R.color.black_tranparent_30));
            }
        }
    }
}
