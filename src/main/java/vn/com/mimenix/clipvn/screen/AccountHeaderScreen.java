/*
 * Builds the account header screen: it shows the avatar and display name of the account held in
 * SdkSession, hosts a UserDetailFragment in its content frame, and offers recharge, profile-edit,
 * avatar-change and logout actions. setupViews finds every view, embeds the detail fragment and
 * then calls updateArguments, which sizes the avatar frames and fills in user info, so view lookup
 * has to come first. An avatar change starts with a camera or gallery intent; onActivityResult
 * turns the result into a Bitmap and, once AppUrlHelper.provideTime supplies a timestamp, hands it
 * to ChangeAvatar. onResume refreshes the name and, for VEGAID and VEGAGAME accounts, requests the
 * balance, whose reply reaches responseListener.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.ChangeAvatar;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.base.CustomFrameLayout;
import vn.com.mimenix.clipvn.base.NativeCircularImage;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.payment.BalanceRequest;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.clipvn.util.ImageUtils;
import vn.com.mimenix.clipvn.util.LayoutConstants;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

/**
 * Fragment whose views are all looked up in setupViews, so every view field stays null until that
 * method has run.
 */
public class AccountHeaderScreen extends BaseFragment {
    private TextView nameView;
    private NativeCircularImage avatarView;
    private TextView logoutView;
    private TextView updateMoreView;
    private TextView rechargeView;
    private FrameLayout contentLayout;
    private FrameLayout avatarLayout;
    private NativeCircularImage changeAvatarView;
    private ProgressBar avatarProgress;
    private ImageView backgroundView;
    public CustomFrameLayout headerContentView;

    /**
     * Handles both the balance request from onResume and the token refresh it may start. Success
     * stores the "total" field of response.data on the session account. Error code -102 logs the
     * user out, -103 refreshes the token, and any other code shows the server's message.
     */
    private ObjectLoadListener responseListener = new ObjectLoadListener() {
        @Override
        public void onError(String errorMsg) {
            Log.e("error", errorMsg);
            activity.dismissProgress();
            activity.showErrorToast(-404, errorMsg);
        }

        @Override
        public void onObjectResult(boolean ok, ListItem item, final ApiResponse response) {
            // A result that arrives after the fragment is detached is dropped whole, including the
            // progress dismissal.
            if (isAdded()) {
                activity.dismissProgress();
                if (ok) {
                    try {
                        JSONObject obj = new JSONObject(response.data);
                        int total = obj.getInt("total");
                        // The total is kept on the shared session account rather than shown here,
                        // so other screens read it from SdkSession.
                        SdkSession.getInstance().account.mTotal_Pay = total;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The stored token is cleared and the session account nulled before the
                    // expired-token listener runs, so the listener already sees the logged-out
                    // state.
                    if (response.errorCode == -102) {//TOKEN HET HAN
                        activity.showErrorToast(-102,
                                activity.getString(R.string.accesstoken_error));
                        // Clear token
                        AppPrefs.clearAccessToken(activity);
                        // LOG OUT
                        SdkSession.getInstance().account = null;
                        activity.currentState = -102;
                        if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
                            SdkSession.getInstance().vegaidExpiredTokenListener.onToken(-102, activity.getString(R.string.accesstoken_error), TypeRefreshToken.VGSDK_EXP_PROFILE);
                        }
                    } else if(response.errorCode == -103){
                        // Gets the server time first and then starts a TokenRefresher. Because
                        // responseListener is the refresher's callback, the refresh outcome comes
                        // back into this same handler.
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String timeStamp) {
                                TokenRefresher tokenRefresher = new TokenRefresher(activity, null, "get balance");
                                tokenRefresher.setCallback(responseListener);
                                tokenRefresher.refreshToken();
                            }
                        });
                    } else {
                        try {
                            // Other errors show the "message" field. If that JSON parse fails,
                            // only a stack trace is printed and no toast appears.
                            activity.showErrorToast(response.errorCode, (new JSONObject(response.toString())).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Both branches open VegaIDActivityBilling and differ only in the flag text. That text is
     * written to SdkSession.rechargeTypeText and to the "flag" extra, so the two always carry the
     * same value.
     */
    private View.OnClickListener rechargeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                Intent intent = new Intent(getActivity(), VegaIDActivityBilling.class);
                SdkSession.getInstance().rechargeTypeText = "RECHARGE_ZEN";
                intent.putExtra("flag", "RECHARGE_ZEN");
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), VegaIDActivityBilling.class);
                SdkSession.getInstance().rechargeTypeText = "nạp vxu vào tài khoản vegaid";
                intent.putExtra("flag", "nạp vxu vào tài khoản vegaid");
                getActivity().startActivity(intent);
            }
        }
    };

    private View.OnClickListener updateMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens AccountInfoFragment through the host activity's home navigation and passes no
            // arguments.
            activity.openHomeFragment(new AccountInfoFragment(), null);
        }
    };
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the avatar starts the image-source choice. The chosen image comes back
            // through onActivityResult.
            showImageSourceDialog();
        }
    };


    /**
     * HEADER- START
     */

    @Override
    protected int getLayoutId() {
        return R.layout.native_account_controller_header_foreign;
    }

    /**
     * Always returns true. For ZENID the recharge label is set and its visibility is left as the
     * layout defines it. For other account types the label is set and the view is shown or hidden
     * according to DeviceUtils.showRechargeWallet.
     */
    @Override
    public boolean updateArguments(Bundle savedInstanceState) {
        // Needs the views found in setupViews, so it must run after them.
        resizeAvatars();
        loadUserInfo();
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID){
            rechargeView.setText("Nạp Zen");
        }else{
            rechargeView.setText("Nạp Vxu");
            if (DeviceUtils.showRechargeWallet()){
                rechargeView.setVisibility(View.VISIBLE);
            }else {
                rechargeView.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * sizes the avatar frames relative to a third of the screen width
     */
    private void resizeAvatars() {
        // The host must be a VegaIDActivityHome, or this cast fails. Example: a 1080 px screen
        // gives width 360. The avatar frame becomes 360/4*3 = 270 px square with a 36 px bottom
        // and 45 px left margin. The change-avatar badge becomes 90 px square with the same
        // margins, so both sit anchored at the bottom-left.
        int width = ((VegaIDActivityHome) getActivity()).getScreenWidth() / 3;
        // Dividing before multiplying truncates first: a width of 359 gives 89*3 = 267, not 269.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 4 * 3, width / 4 * 3);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = width / 10;
        params.leftMargin = width / 8;
        avatarLayout.setLayoutParams(params);
        params = new FrameLayout.LayoutParams(width / 4, width / 4);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = width / 10;
        params.leftMargin = width / 8;
        changeAvatarView.setLayoutParams(params);
        // Requests a new layout pass so both replaced LayoutParams take effect.
        rootView.requestLayout();
    }

    @Override
    protected void setupViews() {
        // Leaves early when the fragment is not attached, because the steps below use the host
        // activity.
        if (!isAdded()) return;
        // Clears the session's login listener each time this header is set up.
        SdkSession.getInstance().vegaidLoginListener = null;
        activity.backNavigationImage.setVisibility(View.GONE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        avatarProgress = (ProgressBar) rootView.findViewById(R.id.progress_avatar);
        changeAvatarView = (NativeCircularImage) rootView.findViewById(R.id.change_avatar);
        avatarLayout = (FrameLayout) rootView.findViewById(R.id.avatar_framelayout);
        backgroundView = (ImageView) rootView.findViewById(R.id.user_header_background_top);
        updateMoreView = (TextView) rootView.findViewById(R.id.user_controller_update_more);
        logoutView = (TextView) rootView.findViewById(R.id.user_controller_logout);
        nameView = (TextView) rootView.findViewById(R.id.user_controller_name);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.content);
        rechargeView = (TextView) rootView.findViewById(R.id.user_controller_recharge);
        avatarView = (NativeCircularImage) rootView.findViewById(R.id.user_controller_avatar);
        headerContentView = (CustomFrameLayout) rootView.findViewById(R.id.user_header_content_view);

        avatarView.setOnClickListener(avatarClickListener);
        updateMoreView.setOnClickListener(updateMoreClickListener);
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
        }
        // Swaps UserDetailFragment into the content frame. commitAllowingStateLoss lets the commit
        // go ahead even after the activity has saved its state, in which case the change may be
        // lost when that state is restored.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, new UserDetailFragment());
        transaction.commitAllowingStateLoss();
        // Called only after all findViewById calls, because resizeAvatars and loadUserInfo use
        // those views.
        updateArguments(null);
        rechargeView.setOnClickListener(rechargeClickListener);
    }

    /**
     * set name of user
     *
     * @param usernames : name of user to display
     */
    private void setNameText(String usernames) {
        // Guards calls made before setupViews has found the view.
        if (nameView != null) {
            // Used by loadUserInfo and onResume, which may set the name several times. The last
            // call wins.
            nameView.setText(usernames);
        }
    }

    /**
     * show dialog to choose image from glary or camera
     */
    private void showImageSourceDialog() {
        // Three buttons: the negative one opens the camera, the neutral one opens the gallery and
        // the positive one cancels. The two request codes, LayoutConstants.thumbWidth and
        // thumbHeight, are what tell onActivityResult which source answered.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.camera_or_gallery));
        builder.setNegativeButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The capture intent has no output URI, so the camera sends back only a small
                // bitmap in the "data" extra. The camera branch of onActivityResult reads it from
                // there.
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, LayoutConstants.thumbWidth);
            }
        });
        builder.setNeutralButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picks any image type from external media storage. The result arrives as a
                // content Uri in the intent data.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
                startActivityForResult(intent, LayoutConstants.thumbHeight);
            }
        });
        builder.setPositiveButton(getString(R.string.cancel_dialog_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /*
     * result of select-image-from-gallery-or-camera action
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Camera result: the bitmap in the extras is uploaded as is, without resampling or
        // orientation correction.
        if (requestCode == LayoutConstants.thumbWidth) {
            if ((resultCode == Activity.RESULT_OK) && (null != intent)) {
                final Bitmap avatar = (Bitmap) intent.getExtras().get("data");
                activity.showLoadingWithCancel(getString(R.string.loading_please), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                // ChangeAvatar is built only once the timestamp arrives, so its request time
                // always comes from provideTime.
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String timeStamp) {
                        ChangeAvatar changeAvatar = new ChangeAvatar(activity);
                        changeAvatar.setAvatar(avatar);
                        changeAvatar.setRequestTime(timeStamp);
                        changeAvatar.changeAvatar();
                    }
                });
            }
        }
        // Gallery result: the image is read from its Uri, downsampled toward 200x200, rotated by
        // ImageUtils.fixOrientation and then uploaded with a fresh timestamp.
        if (requestCode == LayoutConstants.thumbHeight) {
            if ((resultCode == Activity.RESULT_OK) && (null != intent)) {
                Uri uri = intent.getData();
                activity.showLoadingWithCancel(getString(R.string.loading_please), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                try {
                    InputStream in = activity.getContentResolver().openInputStream(uri);
                    Bitmap bitmap;
                    try {
                        bitmap = decodeSampledBitmap(in, 200, 200);
                    } finally {
                        // The finally block closes the stream even when decoding throws. Close
                        // errors are ignored because the bytes have already been read.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    final Bitmap rotated = ImageUtils.fixOrientation(uri.toString(), bitmap);
                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                        @Override
                        public void onResult(String timeStamp) {
                            ChangeAvatar up = new ChangeAvatar(activity);
                            up.setRequestTime(timeStamp);
                            up.setAvatar(rotated);
                            up.changeAvatar();
                        }
                    });

                } catch (OutOfMemoryError e) {
                    activity.showToast(getString(R.string.error_up_avatar));
                    Log.e("error avatar", e.toString());
                    activity.dismissProgress();
                } catch (FileNotFoundException e) {
                    Log.e("error find file", e.toString());
                    activity.dismissProgress();
                }
            }
        }
        // super runs for every request code, including both codes handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Reads the whole stream into memory first because it is decoded twice: once for bounds only
     * and once at the computed sample size. Any exception, including one from a null stream, is
     * printed, and the method then returns null. Null is also the result when the bytes are not a
     * decodable image.
     */
    public Bitmap decodeSampledBitmap(InputStream in, int reqWidth, int reqHeight) {
        Bitmap bm = null;
        try {
            byte[] bytes = new byte[0];
            byte[] buffer = new byte[1024];
            int length = 0;
            int offset = 0;
            while ((length = in.read(buffer)) > -1) {
                if (length != 0) {
                    // The buffer grows to twice the needed size. For example, the first 1024-byte
                    // read allocates 2048 bytes, the second read fits, and the third needs 3072
                    // bytes, so the buffer grows to 6144. Only the first offset bytes are valid
                    // data.
                    if (offset + length > bytes.length) {
                        byte[] temp = new byte[(offset + length) * 2];
                        System.arraycopy(bytes, 0, temp, 0, offset);
                        bytes = temp;
                    }
                    System.arraycopy(buffer, 0, bytes, offset, length);
                    offset += length;
                }
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call fills only outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.decodeByteArray(bytes, 0, offset , options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Second pass: inJustDecodeBounds is off, so this call decodes the real pixels at the
            // computed inSampleSize.
            bm = BitmapFactory.decodeByteArray(bytes, 0, offset, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bm;
    }

    /**
     * Returns 1 unless one dimension exceeds the request. Example: a 1600x1200 image with a
     * 200x200 request gives a widthRatio of 8 and a heightRatio of 6. The smaller value, 6, is
     * chosen so that neither side drops far below the request. A 250x180 image gives round(1.25) =
     * 1, so it is not downsampled.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * load user info
     */
    private void loadUserInfo() {
        // load user info
        if (SdkSession.getInstance().account != null) {
            // Works only when a session account exists. Otherwise the name and avatar are left as
            // they are and no logout handler is attached.
            final VegaIDAccountObject model = SdkSession.getInstance().account;

            com.nostra13.universalimageloader.core.ImageLoader imgloader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            // Both image-loader caches are cleared first, so the avatar is fetched fresh after a
            // change instead of being served from a cached copy.
            imgloader.clearDiskCache();
            imgloader.clearMemoryCache();

            // load image
            if (!model.mAvatar.isEmpty()) {
                // The avatar spinner appears when loading starts and is hidden on failure,
                // completion or cancellation, so it never stays visible after the load ends.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(model.mAvatar, avatarView,
                        buildDisplayOptions(R.drawable.ic_personal_default), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                avatarProgress.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                avatarProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                avatarProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                avatarProgress.setVisibility(View.GONE);
                            }
                        });
            }
            // load name
            if (model.mNickName != null) {
                if (model.mNickName.isEmpty()) {
                    if (SdkSession.getInstance().account != null && SdkSession.getInstance().account.mFullName != null
                            && !SdkSession.getInstance().account.mFullName.isEmpty()) {
                        setNameText(SdkSession.getInstance().account.mFullName);
                    } else {
                        setNameText(SdkSession.getInstance().account.mName);
                    }
                } else {
                    nameView.setText(model.mNickName);
                }
            } else {
                if (SdkSession.getInstance().account != null && SdkSession.getInstance().account.mFullName != null
                        && !SdkSession.getInstance().account.mFullName.isEmpty()) {
                    setNameText(SdkSession.getInstance().account.mFullName);
                } else {
                    setNameText(SdkSession.getInstance().account.mName);
                }

            }
            // The logout action is wired only here, so the button does nothing when no account was
            // loaded. Accepting the confirm dialog calls the host activity's logout, and
            // cancelling passes a null listener.
            logoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msg = getString(R.string.logout_message);
                    String action1 = getString(R.string.accept_btn);
                    String action3 = getString(R.string.cancel);
                    activity.showConfirmDialog(msg, action1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((VegaIDActivityHome) getActivity()).logout();
                        }
                    }, action3, null);
                }
            });
        }
    }

    /**
     * build display options with specific config.
     *
     * @param placeholderResId : resId of place holder image
     * @return display options
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions buildDisplayOptions(int placeholderResId) {
        // On devices with less than 64 MB of memory class, images are downsampled by
        // 64/memoryClass, with a minimum of 2. Examples: 32 gives 2, 16 gives 4, and 48 gives 1,
        // which is raised to 2. At 64 or more the decoder default is kept.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (ApplicationBase.memoryClass < 64) {
            options.inSampleSize = (64) / ApplicationBase.memoryClass;
        }
        if (ApplicationBase.memoryClass < 64 && options.inSampleSize < 2) {
            options.inSampleSize = 2;
        }
        // Fades the image in over 200 ms, shows the placeholder for an empty URI or a failure,
        // applies no scaling, caches on disk and decodes as RGB_565.
        return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200))
                .showImageForEmptyUri(placeholderResId).showImageOnFail(placeholderResId).decodingOptions(options)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.backNavigationImage.setVisibility(View.GONE);
        // Name order on resume depends on the account type. ZENID tries the nickname, then the
        // full name, then mName. Other types skip the nickname and use the full name, then mName.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            if (SdkSession.getInstance().account != null && SdkSession.getInstance().account.mNickName != null
                    && !SdkSession.getInstance().account.mNickName.isEmpty()) {
                setNameText(SdkSession.getInstance().account.mNickName);
            } else if (SdkSession.getInstance().account != null && SdkSession.getInstance().account.mFullName != null
                    && !SdkSession.getInstance().account.mFullName.isEmpty()) {
                setNameText(SdkSession.getInstance().account.mFullName);
            } else if (SdkSession.getInstance().account != null) {
                setNameText(SdkSession.getInstance().account.mName);
            }
        } else {
            if (SdkSession.getInstance().account != null && SdkSession.getInstance().account.mFullName != null
                    && !SdkSession.getInstance().account.mFullName.isEmpty()) {
                setNameText(SdkSession.getInstance().account.mFullName);
            } else if (SdkSession.getInstance().account != null) {
                setNameText(SdkSession.getInstance().account.mName);
            }
        }
        // The balance is requested only for VEGAID and VEGAGAME accounts, after a timestamp is
        // obtained. The recharge label is also reset here.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAID
                || SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String timeStamp) {
                    BalanceRequest balanceRequest = new BalanceRequest(activity, null);
                    balanceRequest.setResponseHandler(responseListener);
                    balanceRequest.setRequestTime(timeStamp);
                    balanceRequest.submit();
                }
            });
            rechargeView.setText("Nạp Vxu");
        }
    }

    @Override
    protected String getTitle() {
        // The title is a fixed string resource and does not depend on the account type.
        return getString(R.string.account_controler);
    }
}
