/*
 * Chooses where the app goes after the splash. With a connection, it sends the app version to
 * auth/checkVersion, stores the returned download flag, then runs AppValidator, and both validator
 * callbacks open the next screen. With no connection, it waits one second and opens the next
 * screen directly. Opening the next screen starts the DetectAppKilled service and picks
 * WelcomeActivity or MainActivity from a stored flag. It then adds any Firebase dynamic link to
 * the intent as extras and finishes the hosting activity.
 */
package vn.com.mimenix.nhac.vn.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.AppValidator;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.appkilled.DetectAppKilled;
import vn.com.mimenix.nhac.vn.response.common.RandomKeyCallback;
import vn.com.mimenix.nhac.vn.response.randomkey.RandomKeyResponse;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.CheckShowDownload;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.welcome.WelcomeActivity;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

public class SplashFragment extends NetworkFragment {
    public static final String TAG = SplashFragment.class.getName();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getBaseActivity());
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    protected void initViews() {
        if (NetworkStatusReceiver.isConnected()) {
            checkVersion();
        } else {
            // In the offline case the version check and validation are skipped. The Handler posts
            // to the looper of the thread running initViews, and openNextScreen runs 1000 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextScreen();
                }
            }, 1000);
        }
    }

    private void autoLogin() {
        try {
            // Neither callback reads the response; both move on to openNextScreen, and the failure
            // callback first sets NhacApplication.d to true. An exception thrown while creating
            // the validator or starting validation also goes straight to openNextScreen.
            AppValidator appValidator = new AppValidator();
            appValidator.validateApp(getContext());
            appValidator.setAuthListener(new RandomKeyCallback() {
                @Override
                public void onResponse(Call<RandomKeyResponse> call, Response<RandomKeyResponse> response) {
                    openNextScreen();
                }

                @Override
                public void onFailure(Call<RandomKeyResponse> call, Throwable t) {
                    NhacApplication.d = true;
                    openNextScreen();
                }
            });

        } catch (Exception e) {
            openNextScreen();
        }
    }

    /**
     * Does nothing if the fragment has no activity. The next screen starts once the dynamic-link
     * lookup ends: with the link on success, without it on failure.
     */
    private void openScreen(Class screen) {
        final ActivitiBase activity = getBaseActivity();
        if (activity != null) {
            final Intent intent = new Intent(activity, screen);
            // SINGLE_TOP reuses an instance of the target activity that is already at the top of
            // the task instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The lookup reads the intent that launched the splash activity. The listeners are
            // registered with that activity, so Play Services removes them when the activity
            // stops, and then neither callback runs.
            FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Log.d(TAG, "checkLinkShare=>onSuccess=>" + pendingDynamicLinkData);
                            if (pendingDynamicLinkData != null) {
                                Uri uri = pendingDynamicLinkData.getLink();
                                Log.d(TAG, "" + "uri=" + uri);
                                // Extras are added only when both the link URI and its
                                // path-segment list are non-null. The value 3 and the full URI
                                // string are passed under the two keys as they stand.
                                if (uri != null && uri.getPathSegments() != null) {
                                    intent.putExtra("go to screen", 3);
                                    intent.putExtra("content data", uri.toString());
                                }
                            }
                            // Finishing here removes the splash from the back stack, so pressing
                            // back on the next screen does not return to it.
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d(TAG, "checkLinkShare=>onFailure" + e.getMessage());
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });

        }
    }

    private void openNextScreen() {
        // The service start and the flag read both need a context. With none, showWelcomeScreen
        // stays false and MainActivity is chosen, and openScreen still does nothing if no activity
        // is attached.
        boolean showWelcomeScreen = false;
        Context context = getContext();

        if (context != null) {
            final Intent detectKillIntent = new Intent(context, DetectAppKilled.class);
            context.startService(detectKillIntent);
            // When NhacApplication.showWelcome is true, the welcome flag is forced back to true
            // before it is read.
            if (NhacApplication.showWelcome) {
                PreferencesUtils.putBoolean(context, "show_welcome_screen", true);
            }
            showWelcomeScreen = PreferencesUtils.getBoolean2(context, "show_welcome_screen", true);
        }

        if (showWelcomeScreen) {
            openScreen(WelcomeActivity.class);
        } else {
            openScreen(MainActivity.class);
        }
    }

    /**
     * The body is empty and super is not called, so nothing is added to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    private void checkVersion() {
        String version = "7.1";
        Map<String, String> params = new HashMap<>();
        try {
            Context context = getContext();
            // The version starts as "7.1" and keeps that value only when the package lookup
            // throws. With no context it becomes "7.3", and otherwise it is the installed
            // versionName.
            version = context != null ? context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName : "7.3";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("version", version);
        params.put("os", "android");
        // enqueue returns at once, and one of the two callbacks runs later when the request
        // completes.
        Call<CheckShowDownload> call = RetrofitClient.createService(ApiService.class).getShowDownloadCheck("auth/checkVersion", params);
        call.enqueue(new Callback<CheckShowDownload>() {
            @Override
            public void onResponse(Call<CheckShowDownload> call, Response<CheckShowDownload> response) {
                Log.d(TAG, "checkShowDownload=>onResponse=" + response.isSuccessful());
                // The stored value changes only when response.isSuccessful() is true and the error code
                // equals SUCCESS_CODE. Otherwise the earlier stored value stays.
                if (response.isSuccessful()) {
                    CheckShowDownload showDownload = response.body();
                    if (showDownload.getErrorCode() == ApiConstants.SUCCESS_CODE) {
                        // The int from getData() is written through getActivity(), the fragment's
                        // host at the moment the callback runs.
                        PreferencesUtils.putInt("check_show_download", showDownload.getData(), getActivity());
                    }
                }
                // autoLogin runs whatever the HTTP status, so an error response still continues to
                // validation.
                autoLogin();
            }

            @Override
            public void onFailure(Call<CheckShowDownload> call, Throwable t) {
                Log.d(TAG, "checkShowDownload=>onFailure=" + t.getMessage());
                // A request failure resets the flag to 0. An unsuccessful HTTP response instead
                // keeps whatever value was stored before.
                PreferencesUtils.putInt("check_show_download", 0, getActivity());
                autoLogin();
            }
        });
    }

}
