/*
 * Account screen that shows the user's VIP package state and opens the related flows: package
 * registration, package detail, account info, transaction history and account verification. It
 * reads the shared Account from NhacApplication when its views are built and expects that account
 * to be present. The two VegaIdSdkHelper screens report back through callbacks that only set
 * accountChanged or logoutRequested and update the shared Account. onResume acts on those flags
 * after the SDK screen closes: it logs out, then broadcasts "account change" if the profile
 * changed.
 */
package vn.com.mimenix.nhac.vn.account.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.api.PackageDetailRequest;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.AccountManager;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.model.Package;
import vn.com.mimenix.nhac.vn.popupnew.UnregisterPopup;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class AccountInfoFragment extends NetworkFragment {

    public static final String TAG = AccountInfoFragment.class.getName();
    private RelativeLayout accountInfoLayout;
    private RelativeLayout packageDetailLayout;
    private RelativeLayout registerPackageLayout;
    private RelativeLayout verifyAccountLayout;
    private TextView vipExpiresView;
    private LinearLayout vipInfoLayout;
    private RelativeLayout transactionHistoryLayout;

    /**
     * Set by SDK callbacks and consumed in onResume, so the broadcast or logout happens once the
     * user is back on this screen rather than inside the callback.
     */
    private boolean accountChanged = false;
    private boolean logoutRequested = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.account_info;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.accoutn_info);
    }

    @Override
    protected void initViews() {

        verifyAccountLayout = (RelativeLayout) rootView.findViewById(R.id.layout_verifi_account);
        transactionHistoryLayout = (RelativeLayout) rootView.findViewById(R.id.layout_transaction_history);
        registerPackageLayout = (RelativeLayout) rootView.findViewById(R.id.layout_register_package);
        packageDetailLayout = (RelativeLayout) rootView.findViewById(R.id.layout_package_detail);
        accountInfoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_account_info);
        vipInfoLayout = (LinearLayout) rootView.findViewById(R.id.layout_vip_info);
        vipExpiresView = (TextView) rootView.findViewById(R.id.tv_vip_expires);
        // A package counts as active when package_id is non-empty and not "0". Then the register
        // row is hidden, type 2 packages also hide the detail row, and the expiry is shown. With
        // no package, only the VIP info block is hidden.
        if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id) && !TextUtils.equals(NhacApplication.getAccount().package_id,"0")) {
            if (NhacApplication.getAccount().package_type == 2) {
                packageDetailLayout.setVisibility(View.GONE);
            }
            registerPackageLayout.setVisibility(View.GONE);
            // Takes the date part before the first space and reorders "YYYY-MM-DD" into
            // "DD/MM/YYYY". That part needs at least two hyphens, or the index lookup throws.
            String[] packageExpiresSplit = NhacApplication.getAccount().package_expires.split(" ")[0].split("-");
            String packageExpires = packageExpiresSplit[2]+"/"+packageExpiresSplit[1]+"/"+packageExpiresSplit[0];
            vipExpiresView.setText(getResources().getString(R.string.lb_vip_expires)+" "+packageExpires);
        } else {
            vipInfoLayout.setVisibility(View.GONE);
        }
        registerPackageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // PackageListFragment compares against this exact text to decide whether to show
                // its header row, so the two literals must stay identical.
                bundle.putString("register_detail","Đăng ký VIP");
                ((MainActivity)getContext()).showFragment(new PackageListFragment(), bundle);
            }
        });
        packageDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoLoginVegaId();
            }
        });
        accountInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountInfo();
            }
        });
        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransactionHistory();
            }
        });
        // isVerify 0 means unverified; any other value hides the verify row.
        if (NhacApplication.getAccount().isVerify == 0) {
            verifyAccountLayout.setVisibility(View.VISIBLE);
        } else verifyAccountLayout.setVisibility(View.GONE);
        verifyAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VegaIdSdkHelper.verifyAccount(new OnVegaIdVerifyListener() {
                    @Override
                    public void onResult(String s, VegaIDAccountObject vegaIDAccountObject, VegaIdSdkHelper.ContactType contactType) {
                        ((MainActivity)getContext()).showMessageDialog(s);
                        // Marks the shared account verified whenever the SDK returns, after
                        // showing its message. The row itself is only hidden when initViews runs
                        // again.
                        NhacApplication.getAccount().isVerify = 1;
                    }
                });
            }
        });
    }

    /**
     * Fetches the current package through PackageDetailRequest. On success it opens
     * UnregisterPopup with the Package under the key "bundle package"; on failure nothing beyond
     * the base listener's handling happens.
     */
    private void autoLoginVegaId() {
        new PackageDetailRequest(getActivity(), null, new ObjectLoadListener() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
            }

            @Override
            public void onItemResult(boolean success, ListItem result, BaseResponse response) {
                if (success) {
                    Package pack = (Package) result;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle package", pack);
                    ((MainActivity)getContext()).pushFragment(new UnregisterPopup(), bundle);
                }
            }
        });
    }

    private void showTransactionHistory() {
        // Needs a logged-in SDK session; otherwise the tap does nothing. The callback treats
        // logout and password change alike, since both lead to logout in onResume. Any other
        // action copies the returned profile into the shared Account.
        if (SdkSession.getInstance().account != null) {
            VegaIdSdkHelper.showAccountInfoFlagged(new OnVegaIDShowAccountInfoListener() {
                @Override
                public void onChanged(String s, VegaIDAccountObject vegaIDAccountObject, VegaIdSdkHelper.AccountAction accountAction) {
                    if (accountAction == VegaIdSdkHelper.AccountAction.LOGOUT ||
                            accountAction == VegaIdSdkHelper.AccountAction.CHANGE_PASSWORD) {
                        logoutRequested = true;
                    }else {
                        accountChanged = true;
                        Account account = NhacApplication.getAccount();
                        NhacApplication.setAccount(updateAccount(account,vegaIDAccountObject));
                    }
                }
            });
            // The analytics label joins a fixed prefix with the last login name and id, separated
            // by " - ".
            String label ="20 - LSGD -  - "+ LoginStorage.getLastLoginName(getActivity())+" - "+
                    LoginStorage.getLastLoginId(getActivity());
            AnalyticsTracker.getInstance(getActivity()).logEvent(getString(R.string.account_category),
                    getString(R.string.account_action_transaction_history),label);
            Log.d(TAG,"label=>"+label);
        }
    }
    /**
     * Same callback handling as showTransactionHistory, but it opens the plain account info screen
     * and sends no analytics event.
     */
    private void showAccountInfo() {

        if (SdkSession.getInstance().account != null) {
            VegaIdSdkHelper.showAccountInfo(new OnVegaIDShowAccountInfoListener() {
                @Override
                public void onChanged(String s, VegaIDAccountObject vegaIDAccountObject, VegaIdSdkHelper.AccountAction accountAction) {
                    if (accountAction == VegaIdSdkHelper.AccountAction.LOGOUT ||
                            accountAction == VegaIdSdkHelper.AccountAction.CHANGE_PASSWORD) {
                        logoutRequested = true;
                    }else {
                        accountChanged = true;
                        Account account = NhacApplication.getAccount();
                        NhacApplication.setAccount(updateAccount(account,vegaIDAccountObject));
                    }
                }
            });
        }
    }

    /**
     * Copies each non-null profile field from the SDK object onto the given Account and returns
     * that same object, so fields the SDK leaves null keep their old values. Gender is copied as
     * is. A null SDK object leaves the account unchanged.
     */
    private Account updateAccount(Account account, VegaIDAccountObject vegaIDAccountObject) {
        if (vegaIDAccountObject != null) {
            if (vegaIDAccountObject.mFullName != null) {
                account.fullName = vegaIDAccountObject.mFullName;
            }
            if (vegaIDAccountObject.mEmail != null) {
                account.email = vegaIDAccountObject.mEmail;
            }
            if (vegaIDAccountObject.mBirdthday != null) {
                account.dob = vegaIDAccountObject.mBirdthday;
            }

            if (vegaIDAccountObject.mNickName != null) {
                account.loginName =vegaIDAccountObject.mNickName;
            }
            if (vegaIDAccountObject.mAvatar != null) {
                account.avatar = vegaIDAccountObject.mAvatar;
            }
            if (vegaIDAccountObject.mMobile != null) {
                account.phoneNumber = vegaIDAccountObject.mMobile;
            }
            try {
                account.gender = vegaIDAccountObject.mSex;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return account;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each flag is cleared before acting on it, so the work runs once per change; logout is
        // checked first.
        if (logoutRequested) {
            logoutRequested = false;
            logout();
        }
        if (accountChanged) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("account change"));
            accountChanged = false;
        }
    }

    /**
     * Starts logout through AccountManager and shows a loading dialog; cancelling the dialog
     * cancels the activity's pending requests.
     */
    private void logout() {
        new AccountManager().logout(getBaseActivity(), true);
        getBaseActivity().showLoading(getContext().getString(R.string.msg_doing_logout), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((ActivitiBase) getContext()).cancelPendingRequests();
            }
        });
    }

}
