/*
 * Builds a page inside a shared base layout and decides whether its content is set up now or an
 * error panel is shown instead. onCreateView inflates the base layout once, puts the subclass
 * layout into its fragment_content container and starts the loader. When the network is required,
 * it checks connectivity through NetworkStatusReceiver before calling initViews. With no
 * connection it shows the error panel, whose retry button calls retryLoad to check again. It may
 * also open the local music page after a short delay. The root view is kept, so later onCreateView
 * calls only detach it from its old parent and return it.
 */
package vn.com.mimenix.nhac.vn.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.LocalMusicFragment;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.AccountManager;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.BaseFragment;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

public abstract class NetworkFragment extends BaseFragment implements PageSettings {
    private View errorView;
    private TextView errorMessageView;
    /**
     * Handler created with the thread that constructs the fragment; it delays openOfflineRunnable.
     */
    private Handler handler = new Handler();

    /**
     * Pushes LocalMusicFragment onto the hosting activity. Any exception, such as a host that is
     * not a MainActivity or a detached fragment, is only printed.
     */
    private Runnable openOfflineRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                ((MainActivity) getActivity()).pushFragment(new LocalMusicFragment(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected boolean isPageFragment() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives the view, so inflation, the loader and initViews run only on the first
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.nhac_fragment_base, container, false);
            // The container is passed only to get layout params; the view is attached by hand
            // below, and is dropped if the base layout has no fragment_content.
            View subView = inflater.inflate(getLayoutResId(), container, false);

            final ViewGroup fragmentContent = (ViewGroup) rootView.findViewById(R.id.fragment_content);
            if (fragmentContent != null) {
                fragmentContent.addView(subView);
            }

            rootView.setClickable(isRootClickable());

            // The loader starts before either initViews or the error panel, whether or not the
            // network is required.
            createLoader().start();

            if (isNetworkRequired()) {
                NetworkStatusReceiver.setContext(getActivity());

                if (NetworkStatusReceiver.isConnected()) {
                    initViews();
                } else {
                    // null keeps the error panel's default message text.
                    showLoadError(null);

                    if (isOfflineModeAllowed()) {
                        // 700 ms after the error panel appears, the local music page is pushed
                        // automatically.
                        handler.postDelayed(openOfflineRunnable, 700);
                    }
                }
            } else {
                initViews();
            }
        } else {
            // in case rootview still exist in other parent
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * The default comes from AppUtils.statusBarPadding with the root view and page host, so it
     * needs rootView to be set already.
     */
    protected LoadingPresenter createLoader() {
        return AppUtils.statusBarPadding(rootView, getPageHost());
    }

    /**
     * Subclasses return false to skip the connectivity check and always call initViews.
     */
    protected boolean isNetworkRequired() {
        return true;
    }

    /**
     * When true, a failed connectivity check also opens the local music page after a delay.
     */
    protected boolean isOfflineModeAllowed() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pushed to the host on each resume, and only when non-empty, so pages that return null
        // leave the host's title as it was.
        if (!TextUtils.isEmpty(getTitle())) {
            getPageHost().setTitle(getTitle());
        }
    }

    /**
     * Called from the retry button. Returns true when connected and the content was rebuilt, and
     * false when the error panel is shown again.
     */
    protected boolean retryLoad() {
        // The listener is removed first so repeated taps cannot start a second retry;
        // showLoadError sets a fresh one.
        rootView.findViewById(R.id.bt_retry).setOnClickListener(null);

        NetworkStatusReceiver.setContext(getActivity());

        if (NetworkStatusReceiver.isConnected()) {
            if (!TextUtils.isEmpty(getTitle())) {
                getPageHost().setTitle(getTitle());
            }
            initViews();
            // After a successful retry with no logged-in user, an automatic VegaId login is also
            // attempted.
            if (!NhacApplication.isLoggedIn()) {
                autoLoginVegaId();
            }

            return true;
        } else {
            if (!TextUtils.isEmpty(getTitle())) {
                getPageHost().setTitle(getTitle());
            }
            Toast.makeText(getActivity(), "Vui lòng kiểm tra lại kết nối mạng", Toast.LENGTH_LONG).show();
            showLoadError(null);
            return false;
        }
    }

    /**
     * Logs an analytics event, then asks the VegaId SDK for an automatic login. The result is
     * ignored once the fragment is no longer added; on result code 0 the returned account is
     * authenticated through AccountManager with the hosting MainActivity.
     */
    private void autoLoginVegaId() {
        AnalyticsTracker.getInstance(getActivity()).logEvent(getString(R.string.account_category),
                getString(R.string.account_action_auto_login_before_call_api),
                "17 - " + getString(R.string.account_action_auto_login_before_call_api));
        VegaIdSdkHelper.autoLogin(new OnVegaIDAutoLoginListener() {
            @Override
            public void onResult(int resultCode, String message, VegaIDAccountObject accountObject, VegaIdSdkHelper.LoginType loginType) {
                if (isAdded()) {
                    // The base URL is reset from resources on every result, success or not, as
                    // long as the fragment is still added.
                    NhacApplication.baseUrl = getString(R.string.base_url);
                    if (resultCode == 0) {
                        AccountManager v =  new AccountManager();

                        v.authenticateWithCallback(accountObject,(MainActivity)getContext(),(MainActivity)getContext(), new AccountManager.AccountCallback() {
                            @Override
                            public void onAccount(Account account) {

                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Shows the error panel and inflates it on first use. A non-empty title replaces the message
     * text; otherwise the earlier text stays.
     */
    protected void showLoadError(String title) {
        if (errorView == null) {
            int count = ((ViewGroup) rootView).getChildCount();
            ViewStub errorStub = null;

            // Only direct children of rootView are searched, so the stub must sit at the top level
            // of the base layout. An inflated ViewStub removes itself from the tree, which is why
            // errorView is cached for later calls.
            for (int i = 0; i < count; i++) {
                if (((ViewGroup) rootView).getChildAt(i).getId() == R.id.stub_load_data_error) {
                    errorStub = (ViewStub) ((ViewGroup) rootView).getChildAt(i);
                    break;
                }
            }

            // With no stub there is no panel: nothing is shown and the buttons are not wired.
            if (errorStub == null) return;

            errorStub.setLayoutResource(R.layout.layout_load_data_error);
            errorStub.inflate();

            errorView = rootView.findViewById(R.id.fragment_load_error);
            errorMessageView = (TextView) rootView.findViewById(R.id.tv_message_load_error);

        }

        // Listeners are set again on every call, replacing earlier ones, because retryLoad clears
        // the retry listener.
        rootView.findViewById(R.id.bt_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before retrying; retryLoad shows it again if the network is still down.
                errorView.setVisibility(View.GONE);
                retryLoad();
            }
        });
        rootView.findViewById(R.id.bt_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).pushFragment(new LocalMusicFragment(), null);
            }
        });

        errorView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(title)) {
            errorMessageView.setText(title);
        }
    }
}
