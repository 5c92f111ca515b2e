/*
 * Builds the signed-in account's profile screen: avatar with a blurred header copy, display name,
 * coin balance and recharge entry above a tabbed pager. setupViews binds every view and then calls
 * updateArguments. That call loads the profile from the SdkSession singleton, rebuilds the pager
 * and either shows the ZENID balance kept in the session or asks the server for it through
 * BalanceRequest, whose replies go to accountCallback. The avatar is changed by choosing a source
 * (gallery request 3, camera request 200), then cropping (6709, or the system crop activity under
 * request 2), then uploading through ChangeAvatar. Each server request here is started inside an
 * AppUrlHelper.provideTime callback, and SdkSession is the state read and written throughout.
 */
package vn.com.mimenix.clipvn.screen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.base.NativeCircularImage;
import vn.com.mimenix.clipvn.adapter.TabPagerAdapter;
import vn.com.mimenix.clipvn.customview.PagerSlidingTabStrip;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.object.OnScrollTabListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TouchListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.payment.BalanceRequest;
import vn.com.mimenix.clipvn.account.ChangeAvatar;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;

/**
 * Most handlers check activity, isAdded() and rootView before touching views, because network
 * callbacks and dialog clicks can arrive after the fragment has left its activity.
 */
public class VegaIDFragmentAccountController extends BaseFragment {

    /*
    * avatarImage: avatar icon imageview
    * blurImage: backgroud blur imageview
    * headerBackgroundImage: background imageview
    * coinIcon: coin icon imageview
    * avatarProgress :  progress when user change avatar
    * updateMoreText: textview for : update more information
    * logoutText: Textview for logout
    * nameText: textview for name
    * coinText: textview for amount of coins
    * rechargeText: textview for recharge
    * */
    private NativeCircularImage avatarImage;
    private ImageView blurImage, headerBackgroundImage, coinIcon;
    private ProgressBar avatarProgress;

    // Textviews
    private TextView updateMoreText, logoutText,
            nameText, coinText, rechargeText;
    public RelativeLayout headerLayout;
    public View bottomContentView;
    /*
    * viewPager: View pager to load the tab view
    * tabStrip: tab strip bound to the viewPager
    * pagerAdapter: Adapter of the viewPager
    * */
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    public OnScrollTabListener scrollTabListener;
    public TouchListener touchListener;
    private TabPagerAdapter pagerAdapter;
    /**
     * Uri that launchCropChooser hands to the system crop activity. The file at its path is
     * deleted after a request 2 result, and cancelling the crop app choice deletes it through the
     * content resolver and sets the field to null.
     */
    private Uri imageUri;

    private Intent pendingIntent = null;
    /*
    * callback for the balance request
    * */
    private ObjectLoadListener accountCallback = new ObjectLoadListener() {

        @Override
        public void onError(String error) {
            // Logs the error, shows it under code -404 and hides the progress. Unlike
            // onObjectResult it makes no attachment check, so activity must still be set when it
            // fires.
            Log.e("error", error);
            activity.showErrorToast(-404,
                    error);
            activity
                    .dismissProgress();
        }

        @Override
        public void onObjectResult(boolean isLoadMore,
                                   ListItem item, ApiResponse response) {
            // Replies that arrive after the fragment is detached, or after the session account was
            // cleared, are dropped. This keeps a late reply from writing into a logged-out
            // session.
            if (activity != null && isAdded() && SdkSession
                    .getInstance().account != null) {
                activity.dismissProgress();
                // The true isLoadMore branch is the one that reads a balance. The false branch
                // reacts to response.errorCode.
                if (isLoadMore) {
                    try {
                        JSONObject object = new JSONObject(
                                response.data);
                        // Example: data {"total": 1500} stores 1500 in mTotal_Pay and shows 1500,
                        // a space and the coin string. A missing or non-integer total throws
                        // JSONException, which is only printed, so the old text stays.
                        int total = object.getInt("total");
                        SdkSession.getInstance().account.mTotal_Pay = total;
                        if (coinText != null) {
                            coinText.setText(total
                                    + " " + getString(R.string.coin));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On -102 the token is cleared from prefs, the session account is set to null
                    // and currentState records -102. The expired-token listener, if one is
                    // registered, is told with type VGSDK_EXP_PROFILE.
                    if (response.errorCode == -102) {
                        activity.showErrorToast(-102,
                                activity.getString(R.string.accesstoken_error));
                        AppPrefs.clearAccessToken(activity);
                        SdkSession.getInstance().account = null;
                        activity.currentState = -102;
                        if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
                            SdkSession.getInstance().vegaidExpiredTokenListener
                                    .onToken(
                                            -102,
                                            activity.getString(R.string.accesstoken_error),
                                            TypeRefreshToken.VGSDK_EXP_PROFILE);
                        }
                    } else if (response.errorCode == -103) {
                        // On -103 a time is fetched first. Then a TokenRefresher labelled "get
                        // balance" runs with this same listener as its callback, so its reply also
                        // arrives in onObjectResult.
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {

                            @Override
                            public void onResult(String time) {
                                TokenRefresher tokenRefresher = new TokenRefresher(activity, null,
                                        "get balance");
                                tokenRefresher.setCallback(accountCallback);
                                tokenRefresher.refreshToken();
                            }
                        });
                    } else {
                        // For any other code, the message field of the response's string form is
                        // shown with that code. If the string is not JSON or lacks a message, the
                        // JSONException is printed and no toast appears.
                        try {
                            activity.showErrorToast(response.errorCode,
                                    new JSONObject(
                                            response
                                                    .toString())
                                            .getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

        }

    };
    /*
    * Load the information of the account and the tabs
    * */
    @Override
    public boolean updateArguments(Bundle bundle) {
        // Refreshes only when attached and the root view exists. It returns true after a refresh
        // and false otherwise, without touching any view.
        if(activity != null  && isAdded() && rootView != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            loadUserProfile();

            // Clears the pager's children and installs a new TabPagerAdapter on the child fragment
            // manager, so each call rebuilds the tabs. The tab strip is then bound again to the
            // pager.
            viewPager.removeAllViewsInLayout();
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), getActivity());
            viewPager.setAdapter(pagerAdapter);

            if (tabStrip != null) {
                tabStrip.setViewPager(viewPager);
            }
            // Runs after setAdapter, because setCurrentItem works against the adapter's pages.
            selectInitialPage();

            if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
                // The amount comes from coinBalance parsed as a double; parseDouble throws on null
                // or non-numeric text and is not caught here.
                coinText.setText(DeviceUtils.formatAmount(Double.parseDouble(SdkSession.getInstance().coinBalance))
                        + " "
                        + getString(R.string.currency));

                rechargeText.setText("Nạp " + getString(R.string.currency));
            } else {
                // Non-ZENID path: the coin line and icon are hidden when DeviceUtils.isClipApp
                // returns true. The balance is then fetched, and accountCallback writes the total
                // into coinText.
                rechargeText.setText("Nạp Vxu");
                if (DeviceUtils.isClipApp(getActivity())) {
                    coinText.setVisibility(View.GONE);
                    coinIcon.setVisibility(View.GONE);
                } else {
                    coinText.setVisibility(View.VISIBLE);
                    coinIcon.setVisibility(View.VISIBLE);
                }
                AppUrlHelper.provideTime(activity, new OnTimeListener() {

                    @Override
                    public void onResult(String time) {

                        // A new BalanceRequest is built on each call and carries the time handed
                        // to this callback.
                        BalanceRequest balanceRequest = new BalanceRequest(activity, null);
                        balanceRequest.setResponseHandler(accountCallback);
                        balanceRequest.setRequestTime(time);
                        balanceRequest.submit();
                    }

                });
            }

            // The recharge entry shows only when DeviceUtils.showRechargeWallet returns true,
            // after the service-specific label was set above.
            boolean isZoneLock = DeviceUtils.showRechargeWallet();
            if (isZoneLock) {
                rechargeText.setVisibility(View.VISIBLE);
            } else {

                rechargeText.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_controler_fragment_new_layout;
    }

    @Override
    protected void setupViews() {
        // With no activity nothing is bound. When the fragment is no longer added, the host
        // activity is finished instead of building the screen.
        if (activity == null || getActivity() == null) {
            return;
        }
        if (!isAdded()) {
            activity.finish();
            return;
        }
        SdkSession.getInstance().objectListener = null;
        // onResume hides backNavigationImage again, so it stays hidden when the user returns to
        // this screen.
        activity.backNavigationImage.setVisibility(View.GONE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        headerLayout = ((RelativeLayout) rootView.findViewById(R.id.header));
        blurImage = ((ImageView) rootView.findViewById(R.id.imageBlur));
        avatarProgress = (ProgressBar) rootView
                .findViewById(R.id.progress_avatar);
        coinIcon = (ImageView) rootView.findViewById(R.id.icon_coin);
        headerBackgroundImage = ((ImageView) rootView
                .findViewById(R.id.user_header_background_top));

        updateMoreText = (TextView) rootView
                .findViewById(R.id.user_controller_update_more);
        logoutText = (TextView) rootView
                .findViewById(R.id.user_controller_logout);
        nameText = (TextView) rootView.findViewById(R.id.user_controller_name);

        coinText = (TextView) rootView.findViewById(R.id.user_controller_coin);
        // Selecting the TextView is what lets marquee ellipsizing scroll. Whether it actually
        // scrolls depends on the layout's attributes.
        coinText.setSelected(true);
        rechargeText = (TextView) rootView.findViewById(R.id.user_controller_recharge);
        avatarImage = (NativeCircularImage) rootView
                .findViewById(R.id.user_controller_avatar);
        bottomContentView = rootView
                .findViewById(R.id.user_bottom_content_view);
        viewPager = (ViewPager) rootView
                .findViewById(R.id.user_controller_viewpager);
        tabStrip = (PagerSlidingTabStrip) rootView
                .findViewById(R.id.user_controller_tabs);

        avatarImage.setOnClickListener(avatarClickListener);
        updateMoreText.setOnClickListener(updateMoreClickListener);

        // ZENID accounts get the ZEN coin icon; other service types keep the icon from the layout.
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
            coinIcon.setImageResource(R.drawable.ic_zen_coin_active);
        }
        // All views must be bound before this, since updateArguments uses them without null checks.
        updateArguments((Bundle) null);
        rechargeText.setOnClickListener(rechargeClickListener);

    }

    /*
    * Shows the given name when it is not empty
    * */
    private void showName(String name) {
        // Null or empty names are ignored, so an existing name is not replaced by blank text.
        // Callers rely on this when they pass fields that may be missing.
        if (nameText != null && name != null
                && !name.isEmpty()) {
            nameText.setText(name);
        }
    }

    // the recharge button
    private View.OnClickListener rechargeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Both branches open VegaIDActivityBilling. The same flag goes both into
            // SdkSession.rechargeTypeText and into the "flag" extra: RECHARGE_ZEN for ZENID,
            // another flag text for other types.
            if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
                Intent it = new Intent(
                        getActivity(), VegaIDActivityBilling.class);
                SdkSession.getInstance().rechargeTypeText = "RECHARGE_ZEN";
                it.putExtra("flag", "RECHARGE_ZEN");
                getActivity().startActivity(it);
            } else {
                Intent it = new Intent(
                        getActivity(), VegaIDActivityBilling.class);
                SdkSession.getInstance().rechargeTypeText = "nạp vxu vào tài khoản vegaid";
                it.putExtra("flag", "nạp vxu vào tài khoản vegaid");
                getActivity().startActivity(it);
            }

        }
    };


    private View.OnClickListener updateMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Opens AccountInfoFragment through the host's openFragment with no arguments, only
            // while attached.
            if (activity != null && isAdded() && rootView != null) {
                activity
                        .openFragment(new AccountInfoFragment(),
                                null);
            }
        }
    };
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (activity != null && isAdded() && rootView != null) {
                // Avatar taps open the camera or gallery choice dialog, which starts the
                // avatar-change flow.
                showImageSourceDialog();


            }
        }
    };


    /*
    * Returns the camera output uri, or the uri of the picked image
    * */

    public Uri resolveImageUri(Intent data) {
        // The result counts as a camera shot when there is no Intent or no data uri, because a
        // camera given EXTRA_OUTPUT writes the file instead of returning a uri.
        boolean isCamera = (data == null || data.getData() == null);
        // With a data uri present, it counts as a camera shot only if the action is
        // ACTION_IMAGE_CAPTURE. For example, a gallery app returning a data uri with a null action
        // yields that data uri.
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null
                    && action
                    .equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // The camera case rebuilds the fixed temp-file uri the camera intent received, so it
        // points at the captured image. It is null when there is no external cache directory.
        return isCamera ? createTempImageUri() : data.getData();
    }


    /*
    * Forwards the result to the detail tab and handles picking and cropping the avatar
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The current tab gets every result first, whatever its code, when it is a
        // UserDetailFragment. pagerAdapter is only set once updateArguments has run.
        Fragment item = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (item instanceof UserDetailFragment) {
            item.onActivityResult(requestCode, resultCode, data);
        }
        // Crop failures under 6709 are handled here, outside the result-OK block, because a
        // failure code never reaches the switch. handleCropResult turns code 404 into a toast with
        // the crop library's error message.
        if (requestCode == 6709 && resultCode == 404) {
            handleCropResult(resultCode, data);
        }
        // -1 is Activity.RESULT_OK. Cancelled or other results skip the switch and also skip
        // super.onActivityResult.
        if (resultCode == -1) {

            switch (requestCode) {
                // Request 1 needs storage read access on API 23 and up. If access is missing, the
                // permission is requested under 1003 and the crop chooser is not started from this
                // branch.
                case 1:
                    /*
                    * needs access to the gallery before cropping
                    * */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Marshmallow+
                        int permissionCheck = getActivity()
                                .checkSelfPermission(
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                        final List<String> permissionsList = new ArrayList<String>();
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED
                                ) {
                            permissionsList
                                    .add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        } else {
                            launchCropChooser();
                        }

                        // permissionsList holds at most the single storage permission, so a
                        // request is made only when that permission was not granted.
                        if (!permissionsList.isEmpty())
                            requestPermissions(
                                    permissionsList
                                            .toArray(new String[permissionsList
                                                    .size()]),
                                    1003);
                    } else {
                        launchCropChooser();
                    }

                    break;
                // Request 2 is the system crop activity from launchCropChooser. Because
                // return-data is set, the cropped image arrives as a Bitmap in the "data" extra.
                case 2:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras
                                .getParcelable("data");
                        // The cancel listener passed here is empty, so cancelling the loading
                        // dialog does not stop the upload.
                        activity.showLoadingWithCancel(
                                getString(R.string.loading_please),
                                new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(
                                            DialogInterface dialog) {

                                    }
                                });
                        // Copied into a final local so the anonymous OnTimeListener can use it.
                        // ChangeAvatar is created only once provideTime has produced a request
                        // time.
                        final Bitmap avatar = photo;
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {

                            @Override
                            public void onResult(String time) {

                                ChangeAvatar changeAvatar = new ChangeAvatar(activity);
                                changeAvatar.setAvatar(avatar);
                                changeAvatar.setRequestTime(time);
                                changeAvatar.changeAvatar();
                            }
                        });

                    }

                    // The file at imageUri's path is deleted after a request 2 result, whether or
                    // not a bitmap was returned.
                    if (imageUri != null) {
                        File f = new File(imageUri.getPath());

                        if (f.exists()) {
                            f.delete();

                        }
                    }
                    break;

                // Request 3 is the gallery pick from the source dialog; its data uri goes straight
                // to startCrop.
                case 3:
                    startCrop(data.getData());
                    break;
                // Request 200 is the camera-or-source chooser. resolveImageUri picks between the
                // returned uri and the temp camera file before cropping.
                case 200:
                    Uri phuri = resolveImageUri(data);
                    Log.e("IMage-URI-CAMERA", phuri.toString());
                    startCrop(phuri);
                    break;
                // A successful crop result under 6709 is handled here, with result code -1.
                case 6709:
                    handleCropResult(resultCode, data);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
    * Start crop image method
    * */

    private void startCrop(Uri sourceUri) {
        // The crop output always goes to one cache file named cropped, so each crop overwrites the
        // previous one. asSquare fixes a 1:1 aspect ratio, and the crop is started from the host
        // activity rather than from this fragment.
        Uri destinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        com.soundcloud.android.crop.Crop.of(sourceUri, destinationUri).asSquare().start(getActivity());

    }

    private void handleCropResult(int resultCode, Intent data) {
        Context context = getActivity();
        // On success the crop output uri is decoded into a Bitmap through MediaStore. The loading
        // dialog is shown, and the bitmap is uploaded through ChangeAvatar once a request time
        // arrives.
        if (resultCode == -1) {
            final Uri resultUri = com.soundcloud.android.crop.Crop.getOutput(data);
            try {
                Bitmap avatar = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);

                activity.showLoadingWithCancel(
                        getString(R.string.loading_please),
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(
                                    DialogInterface dialog) {
                            }
                        });
                final Bitmap avartarFilter = avatar;
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        ChangeAvatar changeAvatar = new ChangeAvatar(activity);
                        changeAvatar.setAvatar(avartarFilter);
                        changeAvatar.setRequestTime(time);
                        changeAvatar.changeAvatar();
                    }
                });
            } catch (IOException e) {
                // The toast is skipped when the fragment is detached, since getString needs an
                // attached context.
                if (isAdded())
                    activity.showToast(getString(R.string.error_up_avatar));
                e.printStackTrace();
            }
        } else if (resultCode == 404) {
            // 404 is the crop error result; the message of the crop library's error Throwable
            // becomes the toast text.
            Toast.makeText(getActivity(), com.soundcloud.android.crop.Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /*
    * onRequestPermissionsResult for opening gallery
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request 1003 is handled here: each granted permission is logged and each denial
        // (-1, PERMISSION_DENIED) shows a toast. Other codes go to the superclass.
        switch (requestCode) {

            case 1003: {
                for (int i = 0; i < permissions.length; i++) {

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.e("open permission", permissions[i].toString());

                    } else if (grantResults[i] == -1) {
                        Toast.makeText(getActivity(), "Chúng tôi cần bạn cấp quyền truy cập bộ sưu tập để thay đổi ảnh!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    // opens the second tab once when it was requested, otherwise the first one
    private void selectInitialPage() {
        // When the session's isLocked flag is set, the global ApplicationBase.baseUrl is switched
        // to the billing base url for the service type before tab 1 is shown. Clearing the flag
        // makes every later call open tab 0.
        if (SdkSession.getInstance().isLocked) {

            if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
                ApplicationBase.baseUrl = getString(R.string.base_url_billing_zenid);
            } else {
                ApplicationBase.baseUrl = getString(R.string.base_url_billing);
            }


            viewPager.setCurrentItem(1);
            SdkSession.getInstance().isLocked = false;
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /*
    * Loads the avatar, the blurred header and the name of the account
    * */
    private void loadUserProfile() {
        // Does nothing when the session has no account, which leaves the views and the logout
        // listener as they were.
        if (SdkSession.getInstance().account != null) {
            VegaIDAccountObject zAccount = SdkSession.getInstance().account;
            com.nostra13.universalimageloader.core.ImageLoader imgLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            // Both caches of the shared ImageLoader are wiped before loading, so the avatar url is
            // fetched again and a new avatar at the same url appears. This also drops every other
            // image that loader had cached.
            imgLoader.clearDiskCache();
            imgLoader.clearMemoryCache();



            if (zAccount != null) {
                // The same avatar url is loaded twice: into the round avatar, whose progress
                // spinner follows the load, and into the header image, which is then blurred.
                if (!zAccount.mAvatar.isEmpty()) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(zAccount.mAvatar,
                            avatarImage, buildImageOptions(R.drawable.ic_personal_default), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    avatarProgress.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                          View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                    avatarProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                           View view, Bitmap loadedImage) {
                                    avatarProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                       View view) {
                                    avatarProgress.setVisibility(View.GONE);

                                }
                            });
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(zAccount.mAvatar,
                            blurImage, buildImageOptions(R.drawable.ic_personal_default), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {


                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                          View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                    if (getActivity() != null) {
                                        // Blurry captures whatever the view now shows and writes a
                                        // blurred copy back into the same view, with radius 25 and
                                        // sampling 2, off the main thread. On failure that is the
                                        // default image from showImageOnFail. It is skipped once
                                        // detached.
                                        jp.wasabeef.blurry.Blurry.with(getActivity()).radius(25).sampling(2).async().capture(view).into((ImageView) view);
                                    }

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                           View view, Bitmap loadedImage) {
                                    if (getActivity() != null) {
                                        // Same blur as the failure case, applied here to the
                                        // loaded avatar.
                                        jp.wasabeef.blurry.Blurry.with(getActivity()).radius(25).sampling(2).async().capture(view).into((ImageView) view);
                                    }

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                       View view) {

                                    if (getActivity() != null) {
                                        // Same blur on cancel, applied to whatever the view holds
                                        // at that moment.
                                        jp.wasabeef.blurry.Blurry.with(getActivity()).radius(25).sampling(2).async().capture(view).into((ImageView) view);
                                    }

                                }
                            });
                }

                // Name order: a non-empty nickname wins, then a non-empty full name, then mName.
                // showName still ignores mName when it is null or empty.
                if (zAccount.mNickName != null) {

                    if (zAccount.mNickName.isEmpty()) {
                        if (SdkSession.getInstance().account != null
                                && SdkSession.getInstance().account.mFullName != null
                                && !SdkSession.getInstance().account.mFullName.isEmpty()) {
                            showName(SdkSession.getInstance().account.mFullName);
                        } else {
                            showName(SdkSession.getInstance().account.mName);
                        }
                    } else {
                        // Set directly, without showName, because the nickname is known to be
                        // non-empty here.
                        nameText.setText(zAccount.mNickName);
                    }
                } else {
                    if (SdkSession.getInstance().account != null
                            && SdkSession.getInstance().account.mFullName != null
                            && !SdkSession.getInstance().account.mFullName.isEmpty()) {
                        showName(SdkSession.getInstance().account.mFullName);
                    } else if (SdkSession.getInstance().account != null
                            && SdkSession.getInstance().account.mName != null
                            && !SdkSession.getInstance().account.mName.isEmpty()) {
                        showName(SdkSession.getInstance().account.mName);
                    }
                }

                // The logout listener is attached only when an account exists. The confirm
                // dialog's positive button calls logout on the host, which must be a
                // VegaIDActivityHome for the cast to work; the negative button has no listener.
                logoutText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (activity != null && isAdded() && rootView != null) {
                            String messageAlert = getString(R.string.logout_message);
                            String positive = getString(R.string.accept_btn);
                            String negative = getString(R.string.cancel);
                            activity
                                    .showConfirmDialog(
                                            messageAlert,
                                            positive,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    ((VegaIDActivityHome) getActivity()).logout();
                                                }
                                            },
                                            negative, null);
                        }

                    }
                });
            }

        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.account_controler);
    }

    /*
    *An object for storing information about an available crop option
    */

    public class CropOption {
        /**
         * One entry in the crop app chooser. CropOptionAdapter shows the label and icon, and the
         * explicit intent is started under request 2 when the entry is picked.
         */
        public CharSequence label;
        public Drawable icon;
        public Intent intent;
    }


    /**
     * Renders each CropOption as an icon and a label from the crop_selector layout, reusing
     * convertView when one is passed in.
     */
    public class CropOptionAdapter extends ArrayAdapter<CropOption> {
        private ArrayList<CropOption> mOptions;
        private LayoutInflater mInflater;

        public CropOptionAdapter(Context context,
                                 ArrayList<CropOption> options) {
            super(context, R.layout.crop_selector, options);
            mOptions = options;

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            // Inflated without a parent, so layout_ attributes on the crop_selector root are not
            // applied.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.crop_selector, null);

            CropOption item = mOptions.get(position);

            if (item != null) {
                ((ImageView) convertView.findViewById(R.id.iv_icon))
                        .setImageDrawable(item.icon);
                ((TextView) convertView.findViewById(R.id.tv_name))
                        .setText(item.label);

                return convertView;
            }

            return null;
        }
    }

    private void launchCropChooser() {
        final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

        // Looks up the activities that answer the system crop action for any image type.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = activity.getPackageManager()
                .queryIntentActivities(intent, 0);

        int size = list.size();

        // With no crop app available, only an error toast is shown and no activity starts.
        if (size == 0) {
            Toast.makeText(activity,
                    getString(R.string.error_up_avatar),
                    Toast.LENGTH_SHORT).show();

        } else {
            // The crop settings ask for a 200 by 200, 1:1 output returned inline. That inline
            // result is what case 2 of onActivityResult reads from the data extra.
            intent.setData(imageUri);

            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            // A single crop app is started directly through an explicit component. With more than
            // one, a dialog lists each app by label and icon.
            if (size == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                i.setComponent(new ComponentName(
                        res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i,
                        2);
            } else {
                for (ResolveInfo res : list) {
                    final CropOption co = new CropOption();
                    co.label = activity.getPackageManager()
                            .getApplicationLabel(
                                    res.activityInfo.applicationInfo);

                    co.icon = activity.getPackageManager()
                            .getApplicationIcon(
                                    res.activityInfo.applicationInfo);

                    co.intent = new Intent(intent);
                    co.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    cropOptions.add(co);
                }

                CropOptionAdapter adapter = new CropOptionAdapter(
                        activity.getApplicationContext(),
                        cropOptions);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Chỉnh sửa ảnh");
                builder.setAdapter(adapter,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // The chosen option's intent is started under request 2, only
                                // while attached.
                                if (activity != null && isAdded() && rootView != null) {
                                    startActivityForResult(
                                            cropOptions.get(item).intent,
                                            2);
                                }

                            }
                        });

                // Cancelling the chooser deletes imageUri through the content resolver and sets it
                // to null, so case 2 finds nothing left to delete.
                builder.setOnCancelListener(new Dialog.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (imageUri != null) {
                            activity.getContentResolver().delete(imageUri,
                                    null, null);
                            imageUri = null;
                        }
                    }
                });

                AlertDialog alert = builder.create();

                alert.show();
            }
        }
    }

    private com.nostra13.universalimageloader.core.DisplayImageOptions buildImageOptions(int defaultImage) {
        BitmapFactory.Options bfOption = new BitmapFactory.Options();
        // When memoryClass is below 64, images decode at reduced size: inSampleSize becomes 64 /
        // memoryClass with integer division, then is raised to at least 2. For example, 48 gives
        // 1, raised to 2; 32 gives 2; 16 gives 4. At 64 or more the default sample size stays.
        if (ApplicationBase.memoryClass < 64) {
            bfOption.inSampleSize = 64 / ApplicationBase.memoryClass;
        }
        if (ApplicationBase.memoryClass < 64 && bfOption.inSampleSize < 2) {

            bfOption.inSampleSize = 2;
        }

        // The image fades in over 200 ms, and the given default shows for an empty url and on
        // failure. Images are cached on disk, kept at decoded size (ImageScaleType.NONE) and
        // decoded as RGB_565, two bytes per pixel with no alpha.
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200))
                .showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).decodingOptions(bfOption)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;

    }


    @Override
    public void onResume() {
        // Reads the session again on every resume, so a name or ZENID balance changed on other
        // screens shows when the user comes back.
        super.onResume();

        if (activity != null) {
            activity.backNavigationImage.setVisibility(View.GONE);

            // For ZENID, the balance and name are refreshed from the session with the nickname
            // first. Both sit inside the coinText null check, so nothing changes before setupViews
            // has bound the views.
            if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
                if (coinText != null) {
                    coinText.setText(DeviceUtils.formatAmount(Double.parseDouble(SdkSession.getInstance().coinBalance))
                            + " "
                            + getString(R.string.currency));
                    if (SdkSession.getInstance().account != null && SdkSession.getInstance().account.mNickName != null && !SdkSession.getInstance().account.mNickName.isEmpty()) {
                        showName(SdkSession.getInstance().account.mNickName);
                    } else if (SdkSession.getInstance().account != null && SdkSession.getInstance().account
                            .mFullName != null
                            && !SdkSession.getInstance().account.mFullName.isEmpty()) {
                        showName(SdkSession.getInstance().account.mFullName);
                    } else if (SdkSession.getInstance().account != null &&
                            SdkSession.getInstance().account.mName != null && !SdkSession.getInstance().account.mName.isEmpty()) {
                        showName(SdkSession.getInstance().account.mName);
                    }
                }
            } else {
                // Other service types show the full name, then mName. The nickname is not used
                // here, unlike in loadUserProfile.
                if (SdkSession.getInstance().account != null && SdkSession
                        .getInstance().account.mFullName != null
                        && !SdkSession
                        .getInstance().account.mFullName.isEmpty()) {
                    showName(SdkSession.getInstance().account.mFullName);
                } else if (SdkSession.getInstance().account != null && SdkSession.getInstance().account.mName != null && !SdkSession.getInstance().account.mName.isEmpty()) {
                    showName(SdkSession.getInstance().account.mName);
                }
            }

            // Only VEGAID and VEGAGAME fetch the balance on resume. Any other non-ZENID type gets
            // no request from this method.
            if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAID
                    || SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME) {
                AppUrlHelper.provideTime(activity, new OnTimeListener() {

                    @Override
                    public void onResult(String time) {

                        BalanceRequest balanceRequest = new BalanceRequest(activity, null);
                        balanceRequest.setResponseHandler(accountCallback);
                        balanceRequest.setRequestTime(time);
                        balanceRequest.submit();
                    }

                });
                if (rechargeText != null) {
                    rechargeText.setText("Nạp Vxu");
                }
            }
        }
    }

    /*
    * Dialog to choose the camera or the gallery as source of the new avatar
    * */
    private void showImageSourceDialog() {
        // Builds a transparent full-height dialog with camera, gallery and cancel buttons. Nothing
        // happens when the fragment is detached.
        if (getActivity() != null && isAdded()) {
            final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
            dialog.setContentView(R.layout.request_get_image_dialog);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(
                            Color.TRANSPARENT));
            Button btnCamera = (Button) dialog.findViewById(R.id.btnCamera);
            Button btnGallery = (Button) dialog
                    .findViewById(R.id.btnGallery);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (activity != null && isAdded() && rootView != null) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The gallery pick goes through a system chooser, and the result comes
                        // back under request 3.
                        startActivityForResult(
                                Intent.createChooser(intent,
                                        "Complete action using"),
                                3);
                        dialog.dismiss();
                    }
                }
            });
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && isAdded() && rootView != null) {
                        // The temp uri in the external cache is passed as EXTRA_OUTPUT to each
                        // camera app, so the photo lands in that file. With no external cache
                        // directory the extra is left out.
                        Uri uri = createTempImageUri();

                        final List<Intent> cameraIntents = new ArrayList<Intent>();

                        final PackageManager packageManager = getActivity().getPackageManager();

                        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                        // One explicit intent is built for each app that handles
                        // ACTION_IMAGE_CAPTURE, tied to that app's package and activity.
                        for (ResolveInfo res : listCam) {
                            final Intent intent = new Intent(captureIntent);
                            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                            intent.setPackage(res.activityInfo.packageName);

                            if (uri != null) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            }

                            cameraIntents.add(intent);

                        }

                        // If no app handles ACTION_IMAGE_CAPTURE the list is empty and an error
                        // is shown. The main intent is the DocumentsActivity entry when present,
                        // otherwise the last camera entry.
                        if (cameraIntents.isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.error_up_avatar), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            return;
                        }
                        Intent mainIntent = cameraIntents.get(cameraIntents.size() - 1);
                        for (Intent intent : cameraIntents) {
                            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                                mainIntent = intent;
                                break;
                            }

                        }
                        // The main intent is removed from the list so the chooser does not show it
                        // twice among the EXTRA_INITIAL_INTENTS.
                        cameraIntents.remove(mainIntent);

                        final Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");

                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

                        startActivityForResult(chooserIntent, 200);

                        dialog.dismiss();
                    }

                }
            });

            dialog.show();
        }
    }


    private Uri createTempImageUri() {
        // Always names the same pickImageResult.jpeg in the external cache directory, or returns
        // null when that directory is unavailable. The fixed name lets resolveImageUri rebuild
        // exactly the uri given to the camera, and each capture overwrites the previous file.
        final File cameraOutputDir = getActivity().getExternalCacheDir();
        return cameraOutputDir != null ? Uri.fromFile(new File(cameraOutputDir.getPath(), "pickImageResult.jpeg")) : null;
    }

    /**
     * Does nothing before updateArguments has created the adapter.
     */
    public void notifyPagerChanged() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

}
