/*
 * Shows the signed-in account's details and lets the user link or unlink a Facebook or Google
 * login. setupViews finds the rows, fills phone and email from the SdkSession account, and asks
 * the server for the linked social accounts; profileCallback then makes each social row either a
 * connect action or a cancel action. Connecting and cancelling both start with a fresh social
 * sign-in. facebookConnectFlow and googleLinkFlow are set just before that sign-in and decide
 * whether its token feeds a check-then-connect pair of requests or a CancelSocialConnect request.
 * Every server request first gets a time string through AppUrlHelper.provideTime and sends it
 * along, and the cancel requests read the facebookId and gmailId that profileCallback stored.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.CancelSocialConnect;
import vn.com.mimenix.clipvn.account.CheckSocialConnectRequest;
import vn.com.mimenix.clipvn.account.ConnectSocialInfoTask;
import vn.com.mimenix.clipvn.account.SocialConnectRequest;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.base.ObservableScrollView;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ScrollViewListener;
import vn.com.mimenix.clipvn.object.SocialObject;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.google.GoogleSignInCallback;
import vn.com.mimenix.google.GoogleSignInHelper;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

/**
 * Works through the inherited activity and rootView fields. Every view field is assigned in
 * setupViews, and the click handlers and callbacks below all assume it has run.
 */
public class UserDetailFragment extends BaseFragment implements ScrollViewListener {

    private TextView convertText;
    private RelativeLayout convertLayout;
    private RelativeLayout passLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout mailLayout;
    private RelativeLayout facebookLayout;
    private RelativeLayout gmailLayout;
    private RelativeLayout guardLayout;
    private TextView connectTitle;
    private FrameLayout facebookFrame;
    private TextView passwordText;
    private TextView phoneText;
    private TextView emailText;
    private TextView facebookText;
    private TextView gmailText;
    private TextView protectedText;
    private ImageView passwordIcon;
    private ImageView phoneIcon;
    private ImageView emailIcon;
    private ImageView protectedIcon;
    private ImageView facebookIcon;
    private ImageView gmailIcon;
    private LoginButton facebookLoginButton;
    /**
     * Social ID of the Facebook entry shown by the last profile load, sent by the Facebook cancel
     * request; null until a load finds one.
     */
    private String facebookId;
    /**
     * Social ID of the entry shown in the Google row by the last profile load, sent by the Google
     * cancel request.
     */
    private String gmailId;
    /**
     * Token from the latest Facebook or Google sign-in. The sign-in callbacks write it and the
     * provideTime callbacks read it later, so a newer sign-in in between changes the token they
     * send.
     */
    private String accessToken;
    /**
     * Entries whose connect type is "4". They are filled only when the server returns two or more
     * entries, and only the first one drives the Facebook row.
     */
    private ArrayList<SocialObject> linkedSocials;
    /**
     * Every entry with a connect type other than "4", under the same two-or-more rule; only its
     * first entry drives the Google row.
     */
    private ArrayList<SocialObject> otherSocials;
    /**
     * The single entry when the server returns exactly one.
     */
    private SocialObject firstSocial;
    /**
     * Read by handleLoginResult: true sends the check and connect requests, false sends a cancel.
     * onFacebookLoginClick and the Facebook cancel dialog set it just before clicking the
     * LoginButton.
     */
    private boolean facebookConnectFlow = false;
    /**
     * Read in startGoogleConnect after sign-in: true sends a cancel, false sends the check and
     * connect requests.
     */
    private boolean googleLinkFlow = false; // true - linked; false - need
                                            // link;

    private ObjectLoadListener profileCallback = new ObjectLoadListener() {
        // Receives the linked-social list requested at the end of setupViews. On a transport error
        // the progress is cleared and the message is shown under code -404; the social rows keep
        // whatever icons and listeners they already had.
        @Override
        public void onError(String error) {
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
            Log.e("error", error);
        }

        // On success the response data is parsed as a JSON array and the branch is chosen by its
        // length. Each row ends with either the arrow icon and a login listener, or the cancel
        // icon, the masked email or name, and a cancel listener. Example: one entry of type "4"
        // and one of another type gives length 2, goes to the default branch, puts one entry in
        // each list and marks both rows as linked.
        @Override
        public void onObjectResult(boolean isSuccess, ListItem item, ApiResponse response) {
            Log.e("get info", response.toString());
            activity.dismissProgress();
            if (isSuccess) {
                try {
                    // Throws JSONException when data is not an array; the catch below handles that
                    // case.
                    JSONArray array = new JSONArray(response.data);
                    switch (array.length()) {
                        // No links: both rows offer connect.
                        case 0: {
                            facebookIcon.setImageResource(R.drawable.ic_user_detail_next);
                            facebookLayout.setOnClickListener(onFacebookLoginClick);

                            gmailIcon.setImageResource(R.drawable.ic_user_detail_next);
                            gmailLayout.setOnClickListener(onGoogleLoginClick);
                            break;
                        }
                        case 1: {
                            // Connect type "4" is treated as Facebook; any other value goes to the
                            // Google branch. mConnectType and mSocialEmail must be non-null or the
                            // calls on them throw.
                            firstSocial = new Gson().fromJson(array.getJSONObject(0).toString(), SocialObject.class);
                            if (firstSocial.mConnectType.equals("4")) { // facebook
                                facebookIcon.setImageResource(R.drawable.cancel_connect);
                                gmailIcon.setImageResource(R.drawable.ic_user_detail_next);
                                gmailLayout.setOnClickListener(onGoogleLoginClick);
                                // An empty social email falls back to the social name, shown as is
                                // in this branch.
                                if (!firstSocial.mSocialEmail.isEmpty()) {
                                    facebookText.setText(DeviceUtils.maskEmail(firstSocial.mSocialEmail));
                                } else {
                                    facebookText.setText(firstSocial.mSocialName);
                                }
                                // The cancel listener opens a confirm dialog; the facebookId
                                // stored next is what the later cancel request sends.
                                facebookLayout.setOnClickListener(onFacebookCancelClick);
                                facebookId = firstSocial.mSocialID;
                            } else { // google
                                facebookIcon.setImageResource(R.drawable.ic_user_detail_next);
                                gmailIcon.setImageResource(R.drawable.cancel_connect);
                                facebookLayout.setOnClickListener(onFacebookLoginClick);
                                if (!firstSocial.mSocialEmail.isEmpty()) {
                                    gmailText.setText(DeviceUtils.maskEmail(firstSocial.mSocialEmail));
                                } else {
                                    // Unlike the Facebook branch, the name fallback is also passed
                                    // through maskEmail here.
                                    gmailText.setText(DeviceUtils.maskEmail(firstSocial.mSocialName));
                                }
                                // The icon gets the cancel listener too, so tapping the icon alone
                                // also opens the Google cancel dialog.
                                gmailIcon.setOnClickListener(onGoogleCancelClick);
                                gmailLayout.setOnClickListener(onGoogleCancelClick);
                                gmailId = firstSocial.mSocialID;
                            }

                            break;
                        }
                        // Two or more entries are sorted into the two lists and only index 0 of
                        // each is shown. With two Facebook entries, for example, the second is
                        // never displayed and the Google row offers connect.
                        default: {
                            // Appends without clearing; the lists are created fresh only in
                            // setupViews.
                            for (int i = 0; i < array.length(); ++i) {
                                SocialObject object = new Gson().fromJson(array.getJSONObject(i).toString(),
                                        SocialObject.class);
                                if (object.mConnectType.equals("4")) { // facebook
                                    linkedSocials.add(object);
                                } else { // google
                                    otherSocials.add(object);
                                }
                            }
                            // The Facebook row shows its first entry's masked email, or its masked
                            // name when the email is empty.
                            if (linkedSocials.size() != 0) {
                                facebookIcon.setImageResource(R.drawable.cancel_connect);
                                if (!linkedSocials.get(0).mSocialEmail.isEmpty()) {
                                    facebookText.setText(DeviceUtils.maskEmail(linkedSocials.get(0).mSocialEmail));
                                } else {
                                    facebookText.setText(DeviceUtils.maskEmail(linkedSocials.get(0).mSocialName));
                                }
                                facebookId = linkedSocials.get(0).mSocialID;
                                facebookLayout.setOnClickListener(onFacebookCancelClick);
                            } else {
                                facebookIcon.setImageResource(R.drawable.ic_user_detail_next);
                                facebookLayout.setOnClickListener(onFacebookLoginClick);
                            }

                            // The Google row follows the same rule with the first non-"4" entry.
                            if (otherSocials.size() != 0) {
                                gmailIcon.setImageResource(R.drawable.cancel_connect);
                                gmailId = otherSocials.get(0).mSocialID;

                                if (!otherSocials.get(0).mSocialEmail.isEmpty()) {
                                    gmailText.setText(DeviceUtils.maskEmail(otherSocials.get(0).mSocialEmail));
                                } else {
                                    gmailText.setText(DeviceUtils.maskEmail(otherSocials.get(0).mSocialName));
                                }

                                gmailIcon.setOnClickListener(onGoogleCancelClick);
                                gmailLayout.setOnClickListener(onGoogleCancelClick);
                                // Records that a Google link exists; the cancel dialog listener
                                // sets it again before signing in.
                                googleLinkFlow = true;
                            } else {
                                gmailIcon.setImageResource(R.drawable.ic_user_detail_next);
                                gmailLayout.setOnClickListener(onGoogleLoginClick);
                            }

                            break;
                        }
                    }

                } catch (JSONException e) {
                    // Reached when data is not a JSON array. Only an empty data string resets both
                    // rows to connect; any other unparsable data leaves the rows as they were.
                    if (response.data.isEmpty()) {
                        facebookIcon.setImageResource(R.drawable.ic_user_detail_next);
                        gmailIcon.setImageResource(R.drawable.ic_user_detail_next);
                        facebookLayout.setOnClickListener(onFacebookLoginClick);
                        gmailLayout.setOnClickListener(onGoogleLoginClick);
                    }
                    e.printStackTrace();
                }
                // Outside a game session the parent must be a VegaIDFragmentAccountController or
                // the cast throws. It is told the pager changed after the rows update, and also
                // after a parse failure.
                if (!SdkSession.getInstance().isFromGame) {
                    ((VegaIDFragmentAccountController) getParentFragment()).notifyPagerChanged();
                }
            } else {
                // Codes other than -102 and -103 show the "message" field read from
                // response.toString(); if that text is not JSON with that field, nothing is shown.
                if (response.errorCode != -102 && response.errorCode != -103) {
                    try {
                        activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // -102 and -103 differ only in the toast text. Both set currentState to -102,
                    // and both report -102 with the accesstoken_error text to the expired-token
                    // listener when one is registered.
                    if (response.errorCode == -102) {
                        activity.showErrorToast(-102,
                                activity.getString(R.string.accesstoken_error));
                        activity.currentState = -102;
                        if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
                            SdkSession.getInstance().vegaidExpiredTokenListener.onToken(-102,
                                    activity.getString(R.string.accesstoken_error),
                                    TypeRefreshToken.VGSDK_EXP_PROFILE);
                        }
                    } else {
                        activity.showErrorToast(-103,
                                activity.getString(R.string.phienlamviechethan));
                        activity.currentState = -102;
                        if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
                            SdkSession.getInstance().vegaidExpiredTokenListener.onToken(-102,
                                    activity.getString(R.string.accesstoken_error),
                                    TypeRefreshToken.VGSDK_EXP_PROFILE);
                        }
                    }

                }
            }
        }
    };
    /**
     * Marks the coming Facebook login result as a connect, then clicks the LoginButton in code so
     * the callback from registerFacebookCallback receives the token.
     */
    private View.OnClickListener onFacebookLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            facebookConnectFlow = true;
            facebookLoginButton.performClick();
        }
    };
    /**
     * Clears googleLinkFlow so the sign-in result leads to the check and connect requests instead
     * of a cancel.
     */
    private View.OnClickListener onGoogleLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            googleLinkFlow = false;
            startGoogleConnect();
        }
    };
    /**
     * Result of the final connect request, shared by the Facebook and Google flows.
     */
    private ObjectLoadListener socialConnectCallback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
            activity.logSelectContent("17", "CONFIRM-CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
        }

        // On success the account-info listener gets the server message, the current account and
        // CONNECT_SOCIAL, and then the screen is replaced: AccountHeaderScreen in a game session,
        // VegaIDFragmentAccountController otherwise. If the message cannot be read, the
        // JSONException skips only the listener call; navigation still happens.
        @Override
        public void onObjectResult(boolean isSuccess, ListItem item, ApiResponse response) {
            Log.e("social", response.toString());
            activity.dismissProgress();
            if (isSuccess) {
                activity.logSelectContent("18", "CONFIRM-CONNECT-SOCIAL-SUCCESS", "ACCOUNT-INFORMATION");
                try {
                    SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(
                            new JSONObject(response.toString()).getString("message"),
                            SdkSession.getInstance().account, VegaIdSdkHelper.AccountAction.CONNECT_SOCIAL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (SdkSession.getInstance().isFromGame) {
                    activity.openFragment(new AccountHeaderScreen(), null);
                } else {
                    activity.openFragment(new VegaIDFragmentAccountController(), null);
                }
            } else {
                activity.logSelectContent("17", "CONFIRM-CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
                activity.dismissProgress();
                // -102 and -103 both set currentState to -102 and show fixed texts; unlike
                // profileCallback, no expired-token listener is called here.
                if (response.errorCode == -102) {
                    activity.showErrorToast(-102,
                            activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if (response.errorCode == -103) {
                    activity.showErrorToast(-103,
                            activity.getString(R.string.phienlamviechethan));
                    activity.currentState = -102;
                } else {
                    try {
                        activity.showErrorToast(
                                response.errorCode,
                                new JSONObject(response
                                        .toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Read only by updateAccountInfo to choose the protected icon; starts false.
     */
    private boolean protectedEnabled = false;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_user_detail;
    }

    @Override
    protected void setupViews() {
        // If the fragment is not attached, the whole setup is skipped and none of the fields below
        // are assigned on that call.
        if (isAdded()) {
            convertText = (TextView) rootView.findViewById(R.id.user_detail_convert);
            convertLayout = (RelativeLayout) rootView.findViewById(R.id.relative_convert);

            passLayout = (RelativeLayout) rootView.findViewById(R.id.relative_pass);
            phoneLayout = (RelativeLayout) rootView.findViewById(R.id.relative_phone);
            mailLayout = (RelativeLayout) rootView.findViewById(R.id.relative_mail);
            guardLayout = (RelativeLayout) rootView.findViewById(R.id.relative_guard);

            connectTitle = (TextView) rootView.findViewById(R.id.title_connect_account);
            facebookFrame = (FrameLayout) rootView.findViewById(R.id.frame_facebook);
            facebookLayout = (RelativeLayout) rootView.findViewById(R.id.relative_facebook);

            gmailLayout = (RelativeLayout) rootView.findViewById(R.id.relative_google);

            // Found before the game check and before registerFacebookCallback, which both use it.
            facebookLoginButton = (LoginButton) rootView.findViewById(R.id.btn_loginFacebook);

            // In a game session the phone, email, guard and both social rows are hidden, along
            // with the title and the login button. The password and convert rows are left to the
            // device check below.
            if (SdkSession.getInstance().isFromGame) {
                phoneLayout.setVisibility(View.GONE);
                mailLayout.setVisibility(View.GONE);
                guardLayout.setVisibility(View.GONE);

                facebookLayout.setVisibility(View.GONE);
                gmailLayout.setVisibility(View.GONE);
                connectTitle.setVisibility(View.GONE);

                facebookLoginButton.setVisibility(View.GONE);
            } else {
                phoneLayout.setVisibility(View.VISIBLE);
                mailLayout.setVisibility(View.VISIBLE);
                guardLayout.setVisibility(View.VISIBLE);

                facebookLayout.setVisibility(View.VISIBLE);
                gmailLayout.setVisibility(View.VISIBLE);
                connectTitle.setVisibility(View.VISIBLE);

                facebookLoginButton.setVisibility(View.VISIBLE);

                connectTitle.setVisibility(View.VISIBLE);
                facebookFrame.setVisibility(View.VISIBLE);
                gmailLayout.setVisibility(View.VISIBLE);
            }

            passwordText = (TextView) rootView.findViewById(R.id.user_detail_password);
            phoneText = (TextView) rootView.findViewById(R.id.user_detail_phone);
            emailText = (TextView) rootView.findViewById(R.id.user_detail_email);
            facebookText = (TextView) rootView.findViewById(R.id.user_detail_facebook);
            gmailText = (TextView) rootView.findViewById(R.id.user_detail_gmail);
            protectedText = (TextView) rootView.findViewById(R.id.user_detail_protected);

            passwordIcon = (ImageView) rootView.findViewById(R.id.user_detail_password_img);
            phoneIcon = (ImageView) rootView.findViewById(R.id.user_detail_phone_img);
            emailIcon = (ImageView) rootView.findViewById(R.id.user_detail_email_img);
            protectedIcon = (ImageView) rootView.findViewById(R.id.user_detail_protected_img);
            facebookIcon = (ImageView) rootView.findViewById(R.id.user_detail_facebook_img);
            gmailIcon = (ImageView) rootView.findViewById(R.id.user_detail_gmail_img);

            // Must come after the LoginButton lookup; onResume registers again.
            registerFacebookCallback();
            // The lists must exist before the fetch below, whose callback appends to them.
            // Recreating them here drops entries from an earlier load.
            linkedSocials = new ArrayList<SocialObject>();
            otherSocials = new ArrayList<SocialObject>();
            // Needs the text and icon views found above.
            updateAccountInfo();

            // check account device
            if (SdkSession.getInstance().account != null
                    && SdkSession.getInstance().account.mName != null
                    && SdkSession.getInstance().account.mName.contains("_device")) {
                // Account names containing "_device" get the convert row, and every row and icon
                // is disabled. Disabled views do not fire their click listeners, so the listeners
                // set by updateAccountInfo or profileCallback do nothing for such accounts.
                convertLayout.setVisibility(View.VISIBLE);
                convertText.setOnClickListener(onDeviceConvertClick);

                passLayout.setEnabled(false);
                facebookLayout.setEnabled(false);
                phoneLayout.setEnabled(false);
                mailLayout.setEnabled(false);
                guardLayout.setEnabled(false);
                gmailLayout.setEnabled(false);
                passwordIcon.setEnabled(false);
                phoneIcon.setEnabled(false);
                emailIcon.setEnabled(false);
                protectedIcon.setEnabled(false);
                facebookIcon.setEnabled(false);
                gmailIcon.setEnabled(false);
            } else {
                convertLayout.setVisibility(View.GONE);
                // The password row gets its listener only here, and only for accounts that are not
                // device accounts.
                passLayout.setOnClickListener(onPassClick);
                passLayout.setEnabled(true);
                facebookLayout.setEnabled(true);
                phoneLayout.setEnabled(true);
                mailLayout.setEnabled(true);
                guardLayout.setEnabled(true);
                gmailLayout.setEnabled(true);
                passwordIcon.setEnabled(true);
                phoneIcon.setEnabled(true);
                emailIcon.setEnabled(true);
                protectedIcon.setEnabled(true);
                facebookIcon.setEnabled(true);
                gmailIcon.setEnabled(true);
            }

            // Gets the time first, then requests the linked social accounts; profileCallback
            // receives the result after setupViews has finished.
            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    ConnectSocialInfoTask getConnectSocialInfoTask = new ConnectSocialInfoTask(activity);
                    getConnectSocialInfoTask.setCallback(profileCallback);
                    getConnectSocialInfoTask.setRequestTime(time);
                    getConnectSocialInfoTask.fetchConnectSocialInfo();
                }
            });

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the Facebook SDK's current login so that each LoginButton click starts a new
        // login rather than a logout, and the callback receives a fresh token for either a connect
        // or a cancel.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginManager.getInstance().logOut();
        // Registers again after every resume, once the button exists from setupViews.
        registerFacebookCallback();
    }

    /**
     * Builds the listener for a cancel request. On success it clears the session account and the
     * stored access token, reports CANCEL_CONNECT to the account-info listener, and finishes the
     * activity. SdkSession.isSuccess is set false on success and true on each failure path.
     */
    private ObjectLoadListener createCancelConnectCallback(final boolean isFacebook) {
        return new ObjectLoadListener() {
            @Override
            public void onError(String error) {
                SdkSession.getInstance().isSuccess = true;
                Log.e("error", error);
                activity.dismissProgress();
                activity.showErrorToast(-404, error);
                activity.logSelectContent("3", "CANCEL-CONNECT-ERROR", "ACCOUNT-INFORMATION");
            }

            @Override
            public void onObjectResult(boolean isSuccess, ListItem item, ApiResponse response) {
                activity.dismissProgress();
                Log.e("cancel connect social", response.toString());
                if (isSuccess) {
                    activity.logSelectContent("4", "CANCEL-CONNECT-SUCCESS", "ACCOUNT-INFORMATION");
                    SdkSession.getInstance().isSuccess = false;
                    try {
                        // Cleared before onChanged, so the listener receives null as the account.
                        SdkSession.getInstance().account = null;
                        AppPrefs.clearAccessToken(activity);

                        SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(
                                new JSONObject(response.toString()).getString("message"),
                                SdkSession.getInstance().account, VegaIdSdkHelper.AccountAction.CANCEL_CONNECT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when the message could not be parsed, so a successful cancel
                    // always closes the activity.
                    activity.finish();
                } else {
                    activity.logSelectContent("3", "CANCEL-CONNECT-ERROR", "ACCOUNT-INFORMATION");
                    SdkSession.getInstance().isSuccess = true;
                    if (response.errorCode == -102) {
                        activity.showErrorToast(-102,
                                activity.getString(R.string.accesstoken_error));
                        activity.currentState = -102;
                    } else if (response.errorCode == -103) {
                        activity.showErrorToast(-103,
                                activity.getString(R.string.phienlamviechethan));
                        activity.currentState = -102;
                    } else {
                        try {
                            activity.showErrorToast(
                                    response.errorCode,
                                    new JSONObject(response
                                            .toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Asks before unlinking Facebook: createFacebookCancelListener is passed with the accept
     * label, and no listener with the cancel label, so declining does nothing.
     */
    private void showFacebookCancelDialog() {
        activity.showConfirmDialog(getString(R.string.cancel_facebook_message),
                getString(R.string.cancel_cancel_connect),
                null,
                getString(R.string.accept_cancel_connect),
                createFacebookCancelListener());
    }

    /**
     * Same dialog for Google, with createGoogleCancelListener on the accept label.
     */
    private void showGoogleCancelDialog() {
        activity.showConfirmDialog(getString(R.string.cancel_google_message),
                getString(R.string.cancel_cancel_connect),
                null,
                getString(R.string.accept_cancel_connect),
                createGoogleCancelListener());
    }

    private View.OnClickListener onDeviceConvertClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.openHomeFragment(new ConvertAccountFragment(), null);
        }
    };

    private View.OnClickListener onPassClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.openHomeFragment(new ChangePasswordFragment(), null);
        }
    };

    /**
     * Opens the phone update screen with the first flag false and the second true. Accounts of
     * service type VEGAGAME get UpdatePhoneForGameFragment instead.
     */
    private View.OnClickListener onPhoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("send email or phone number", false);
            bundle.putBoolean("update or change email or phone", true);
            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                activity.openHomeFragment(new UpdatePhoneForGameFragment(), bundle);
            } else {
                activity.openHomeFragment(new UpdatePhoneFragment(), bundle);
            }

        }
    };

    /**
     * Same target screens as onPhoneClick, but only the first flag is put, set to true.
     */
    private View.OnClickListener onSendCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("send email or phone number", true);
            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                activity.openHomeFragment(new UpdatePhoneForGameFragment(), bundle);
            } else {
                activity.openHomeFragment(new UpdatePhoneFragment(), bundle);
            }

        }
    };

    /**
     * Attached to the email row and icon. It opens the same UpdatePhone screens with the same
     * bundle as onSendCodeClick.
     */
    private View.OnClickListener onEmailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("send email or phone number", true);
            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                activity.openHomeFragment(new UpdatePhoneForGameFragment(), bundle);
            } else {
                activity.openHomeFragment(new UpdatePhoneFragment(), bundle);
            }
        }
    };

    /**
     * Attached to the protected row and icon; it only shows the developing text.
     */
    private View.OnClickListener onDevelopingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.showToast(getString(R.string.developing));
        }
    };

    private View.OnClickListener onGoogleCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showGoogleCancelDialog();
        }
    };
    private View.OnClickListener onFacebookCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFacebookCancelDialog();
        }
    };

    /**
     * Accepting the Facebook cancel dialog: clearing facebookConnectFlow makes the following login
     * count as a cancel, and the LoginButton click gets a fresh token for the cancel request.
     */
    private DialogInterface.OnClickListener createFacebookCancelListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                facebookConnectFlow = false;
                facebookLoginButton.performClick();
            }
        };
    }

    /**
     * Accepting the Google cancel dialog: setting googleLinkFlow makes the following sign-in send
     * the cancel request.
     */
    private DialogInterface.OnClickListener createGoogleCancelListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                googleLinkFlow = true;
                startGoogleConnect();
            }
        };
    }

    /**
     * Signs in through the GoogleSignInHelper kept on the hosting activity, creating it on first
     * use; the host must be a VegaIDActivityHome or the cast throws. On success the token goes
     * into accessToken, a cancelable loading dialog opens, and googleLinkFlow chooses the request.
     */
    private void startGoogleConnect() {
        if (((VegaIDActivityHome) getActivity()).loginHelper == null) {
            ((VegaIDActivityHome) getActivity()).loginHelper = new GoogleSignInHelper(activity);
        }
        ((VegaIDActivityHome) getActivity()).loginHelper.signIn(new GoogleSignInCallback() {
            @Override
            public void onSuccess(final String token) {
                Log.e("success", "google");
                accessToken = token;
                // Fragment.getString needs the fragment to be attached, so a hard-coded text is
                // used when it is not.
                if (isAdded()) {
                    activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                } else {
                    activity.showLoadingWithCancel("Xin vui l\u00f2ng ch\u1edd trong gi\u00e2y l\u00e1t!", null);
                }
                // Cancel path: "8" goes to setSocialId, gmailId to setSocialToken and the sign-in
                // token to setSocialType, in the same positions as the Facebook cancel that uses
                // "4".
                if (googleLinkFlow) {
                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            CancelSocialConnect socialRequest = new CancelSocialConnect(activity);
                            socialRequest.setRequestTime(time);
                            socialRequest.setSocialId("8");
                            socialRequest.setCallback(createCancelConnectCallback(false));
                            socialRequest.setSocialToken(gmailId);
                            socialRequest.setSocialType(accessToken);
                            socialRequest.cancelSocialConnect();
                        }
                    });
                } else {
                    // Connect path: a check request with the Google token and "8", then on success
                    // SocialConnectRequest with "8" and the token, whose result goes to
                    // socialConnectCallback.
                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            CheckSocialConnectRequest request = new CheckSocialConnectRequest(activity);
                            request.setAccount(token);
                            request.setRequestTime(time);
                            request.setSocialToken("8");
                            request.setCallback(new ObjectLoadListener() {
                                @Override
                                public void onError(String error) {
                                    activity.dismissProgress();
                                    activity.showErrorToast(-404, error);
                                    EventTracker.logEvent("CONNECT_GG", "ERROR", error);
                                    activity.logSelectContent("27", "CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
                                }

                                @Override
                                public void onObjectResult(boolean isSuccess, ListItem item, ApiResponse response) {
                                    Log.e("connect social", response.toString());
                                    // The loading dialog stays open across the second request;
                                    // socialConnectCallback dismisses it.
                                    if (isSuccess) {
                                        activity.logSelectContent("29", "CONNECT-SOCIAL-GOOGLE-SUCCESS",
                                                "ACCOUNT-INFORMATION");
                                        EventTracker.logEvent("CONNECT_GG", "SUCCESS", "");
                                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                SocialConnectRequest socialRequest = new SocialConnectRequest(activity);
                                                socialRequest.setPhone("8");
                                                socialRequest.setCallback(socialConnectCallback);
                                                socialRequest.setSessionCode(accessToken);
                                                socialRequest.setRequestTime(time);
                                                socialRequest.sendVerifyRequest();
                                            }
                                        });
                                    } else {
                                        activity.logSelectContent("27", "CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
                                        activity.dismissProgress();
                                        try {
                                            activity.showErrorToast(
                                                    response.errorCode,
                                                    new JSONObject(response.toString()).getString("message"));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        EventTracker.logEvent("CONNECT_GG", "ERROR", response.message);
                                    }
                                }
                            });
                            request.send();
                        }
                    });
                }
            }

            // Only logs. The loading dialog opens only in onSuccess, so there is nothing to
            // dismiss.
            @Override
            public void onFailure() {
                Log.e("fail", "google");
            }
        });
    }

    /**
     * Called from setupViews and again on every resume.
     */
    public void registerFacebookCallback() {
        // The login is started from the parent fragment, so its activity result is delivered
        // there. onActivityResult below forwards any result that reaches this fragment to the
        // shared callbackManager.
        facebookLoginButton.setFragment(getParentFragment());
        facebookLoginButton.setReadPermissions(Arrays
                .asList("public_profile", "email", "user_friends"));
        // Registers on the application-wide callbackManager, which onActivityResult feeds.
        facebookLoginButton.registerCallback(ApplicationBaseVegaID.callbackManager,
                new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleLoginResult((LoginResult) o);
                    }

                    public void handleLoginResult(LoginResult result) {
                        // Stored in the field because the nested provideTime callbacks read it
                        // later.
                        accessToken = result.getAccessToken().getToken();
                        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                        // false means this login came from the cancel dialog, so a cancel request
                        // is sent with "4", facebookId and the new token.
                        if (!facebookConnectFlow) {
                            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                @Override
                                public void onResult(String time) {
                                    CancelSocialConnect socialRequest = new CancelSocialConnect(activity);
                                    socialRequest.setSocialId("4");
                                    socialRequest.setRequestTime(time);
                                    socialRequest.setCallback(createCancelConnectCallback(true));
                                    socialRequest.setSocialToken(facebookId);
                                    socialRequest.setSocialType(accessToken);
                                    socialRequest.cancelSocialConnect();
                                }
                            });
                        } else {
                            EventTracker.logEvent("LOGIN_FB", "START", "");
                            // Connect path, parallel to Google: a check request with the token and
                            // "4", then on success the connect request.
                            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                @Override
                                public void onResult(String time) {
                                    CheckSocialConnectRequest request = new CheckSocialConnectRequest(activity);
                                    request.setAccount(accessToken);
                                    request.setRequestTime(time);
                                    request.setSocialToken("4");

                                    request.setCallback(new ObjectLoadListener() {
                                        @Override
                                        public void onError(String error) {
                                            activity.dismissProgress();
                                            activity.showErrorToast(-404, error);
                                            EventTracker.logEvent("CONNECT_FB", "ERROR", error);
                                            activity.logSelectContent("27", "CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
                                        }

                                        @Override
                                        public void onObjectResult(boolean isSuccess, ListItem item, ApiResponse response) {
                                            Log.e("connect social", response.toString());
                                            // Dismissed here for both outcomes, so the connect
                                            // request that follows runs without the loading
                                            // dialog.
                                            activity.dismissProgress();
                                            if (isSuccess) {
                                                activity.logSelectContent("28", "CONNECT-SOCIAL-FACEBOOK-SUCCESS",
                                                        "ACCOUNT-INFORMATION");
                                                EventTracker.logEvent("CONNECT_FB", "SUCCESS", "");
                                                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        SocialConnectRequest socialRequest = new SocialConnectRequest(activity);
                                                        socialRequest.setPhone("4");
                                                        socialRequest.setSessionCode(accessToken);
                                                        socialRequest.setRequestTime(time);
                                                        socialRequest.setCallback(socialConnectCallback);
                                                        socialRequest.sendVerifyRequest();
                                                    }
                                                });
                                            } else {
                                                activity.logSelectContent("27", "CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
                                                // -102 and -103 both set currentState to -102, as in
                                                // socialConnectCallback; every failure is also
                                                // logged under CONNECT_FB.
                                                if (response.errorCode == -102) {
                                                    activity.showErrorToast(-102,
                                                            activity.getString(R.string.accesstoken_error));
                                                    activity.currentState = -102;
                                                } else if (response.errorCode == -103) {
                                                    activity.showErrorToast(-103,
                                                            activity.getString(R.string.phienlamviechethan));
                                                    activity.currentState = -102;
                                                } else {
                                                    try {
                                                        activity.showErrorToast(response.errorCode, new JSONObject(response
                                                                .toString()).getString("message"));

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                EventTracker.logEvent("CONNECT_FB", "ERROR", response.message);
                                            }
                                        }
                                    });
                                    request.send();
                                }
                            });
                        }
                    }

                    // Cancelled and failed logins are only logged; the loading dialog has not
                    // opened yet, since handleLoginResult shows it.
                    @Override
                    public void onCancel() {
                        EventTracker.logEvent("LOGIN_FB", "ERROR", "login facebook cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        EventTracker.logEvent("LOGIN_FB", "ERROR", "can't connect to facebook");
                    }
                });
    }

    /**
     * Fills the phone and email rows from the session account and attaches the row listeners. With
     * no account nothing changes, and these rows are left without listeners.
     */
    private void updateAccountInfo() {
        VegaIDAccountObject object = SdkSession.getInstance().account;
        if (object != null) {
            // A mobile longer than seven characters is shown with all but its last three masked; a
            // ten-digit number, for example, keeps its final three. Shorter or null values leave
            // the row untouched.
            if (object.mMobile != null && object.mMobile.length() > 7) {
                setFixIcon(phoneIcon);
                phoneText.setText(DeviceUtils.maskAllButLast(object.mMobile, 3));
            }
            if (object.mEmail != null && object.mEmail.length() > 0) {
                setFixIcon(emailIcon);
                emailText.setText(DeviceUtils.maskEmail(object.mEmail));
            }

            emailIcon.setOnClickListener(onEmailClick);
            mailLayout.setOnClickListener(onEmailClick);

            setProtectedIcon(protectedEnabled);

            phoneIcon.setOnClickListener(onPhoneClick);

            passwordIcon.setOnClickListener(onPassClick);
            protectedIcon.setOnClickListener(onDevelopingClick);

            phoneLayout.setOnClickListener(onPhoneClick);
            guardLayout.setOnClickListener(onDevelopingClick);
        }
    }

    private void setFixIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_user_detail_fix);
    }

    private void setProtectedIcon(boolean isEnabled) {
        if (isEnabled) {
            protectedIcon.setImageResource(R.drawable.ic_protected_state_active);
        } else {
            protectedIcon.setImageResource(R.drawable.ic_protected_state_default);
        }
    }

    /**
     * Forwards to the shared callbackManager so a Facebook login result reaches the callback
     * registered in registerFacebookCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationBaseVegaID.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.account_controler);
    }

    /**
     * Scroll events are ignored; the method only satisfies ScrollViewListener.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

    }
}
