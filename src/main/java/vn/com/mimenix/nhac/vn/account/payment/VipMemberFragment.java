/*
 * Shows a screen with a back control and a register button. Back delegates to the hosting
 * activity's onBackPressed; register pushes a PackageListFragment with a "register_detail"
 * argument. The loader comes from AppUtils.zeroPadding on the root view, and analytics is turned
 * off for this fragment. Both listeners cast the context to MainActivity, so the fragment must be
 * hosted there.
 */
package vn.com.mimenix.nhac.vn.account.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.util.AppUtils;

public class VipMemberFragment extends NetworkFragment {
    private ImageView backView;
    private Button registerButton;

    @Override
    protected LoadingPresenter createLoader() {
        // The loading indicator is built by AppUtils.zeroPadding from the inflated root view, so
        // rootView must already exist when this is called.
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Returning false turns off the analytics handling that the base fragment decides through
        // this flag.
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_vip_member;
    }

    @Override
    protected void initViews() {
        backView = rootView.findViewById(R.id.iv_back);
        registerButton = rootView.findViewById(R.id.bt_register);
        backView.setOnClickListener(backListener);
        registerButton.setOnClickListener(registerListener);
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) getContext()).onBackPressed();
        }
    };
    private View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            // PackageListFragment receives this label under "register_detail" in its arguments.
            args.putString("register_detail", "Đăng ký VIP");
            ((MainActivity) getContext()).pushFragment(new PackageListFragment(), args);
        }
    };
    /**
     * On receipt, it pops this screen through the activity and then broadcasts "account change"
     * locally.
     */
    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception is caught and printed, including the NullPointerException thrown when
            // getActivity() is null after detach.
            try {
                getActivity().onBackPressed();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("account change"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
