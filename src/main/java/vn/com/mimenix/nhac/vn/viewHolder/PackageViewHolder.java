/*
 * Shows one subscription package as a list row and runs the register or cancel flow when its
 * button is tapped. bind fills in the price, title, description and logo, then compares the
 * current account's package_id with the package id to set pkg.registed and the button state. A tap
 * on a registered package asks for confirmation and then opens the SMS composer with the cancel
 * message. For an unregistered package, package_type 1 goes either straight to the SMS composer,
 * to an "already registered" dialog, or to RegisterPackageFragment, depending on the account. Any
 * other type pays through VegaIdSdkHelper.pay and logs in again on success. The pkg.registed flag
 * written in bind is what the click handler and sendRegisterSms later read.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.payment.RegisterPackageFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.AccountManager;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.model.Package;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class PackageViewHolder extends BaseViewHolder<Package> {
    public static final String TAG = PackageViewHolder.class.getName();
    private TextView priceText;
    private ImageView logoImage;
    private TextView titleText;
    private TextView descText;
    private Button registerButton;
    /**
     * Account taken from NhacApplication at the last bind; the click handler reads this field, so
     * it reflects the account as it was when the row was last bound.
     */
    private Account account;

    public PackageViewHolder(View view) {
        super(view);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        logoImage = (ImageView) view.findViewById(R.id.iv_logo);
        titleText = (TextView) view.findViewById(R.id.tv_package_title);
        descText = (TextView) view.findViewById(R.id.tv_package_desc);
        registerButton = (Button) view.findViewById(R.id.bt_register);
    }

    @Override
    protected boolean isFullSpan() {
        return true;
    }

    @Override
    public void bind(final Package pkg) {
        // The price is joined to the currency suffix as it stands, with no digit grouping; a price
        // of 10000 shows as "10000 VNĐ".
        priceText.setText(pkg.price + " VNĐ");
        titleText.setText(pkg.title);
        descText.setText(pkg.description);
        // Passes a bundled logo drawable as the default image for the loader.
        ImageLoader.load(getContext(), pkg.image_url, R.drawable.ic_logo_viettel_package, logoImage);
        // Re-read on every bind, so a recycled row picks up the account's current package.
        account = NhacApplication.getAccount();
        // TextUtils.equals returns true when both values are null, so a null package_id together
        // with a null pkg.id also counts as registered.
        if (account != null && TextUtils.equals(account.package_id, pkg.id)) {
            // The flag is stored on the model itself because the click handler and sendRegisterSms
            // decide between register and cancel from it.
            pkg.registed = true;
            registerButton.setText(R.string.cancel);
            registerButton.setSelected(true);
        } else {
            pkg.registed = false;
            registerButton.setText(R.string.package_register);
            registerButton.setSelected(false);
        }
        // A new listener replaces the old one on each bind, so a recycled holder acts on the
        // package it currently shows.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pkg.registed) {
                    showUnregisterDialog(getContext(), pkg);
                } else {
                    Log.d(TAG,"isVerify=>"+(account != null ? account.isVerify : null));
                    // Only package_type 1 takes the SMS or register-screen path; every other value
                    // goes to the SDK payment below.
                    if (pkg.package_type == 1) {
                        // A verified account (isVerify 1) skips the register screen and opens the
                        // register SMS at once.
                        if (account != null && account.isVerify == 1) {
                            sendRegisterSms(pkg,true);
                        } else {
                            // A package_id that is neither empty nor "0" means the account already
                            // holds a package, so a dialog names it. Either "" or "0" leads to the
                            // register screen instead.
                            if (!TextUtils.isEmpty(account.package_id)
                                    && !TextUtils.equals(account.package_id, "0")) {
                                showAlreadyRegisteredDialog(getContext(),
                                        account.package_title);
                            } else {
                                // The package goes to RegisterPackageFragment as a Serializable
                                // under "package". The cast requires the row's context to be a
                                // MainActivity.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("package", pkg);
                                ((MainActivity) getContext()).openFragment(new RegisterPackageFragment(), bundle, true);

                            }
                        }
                    } else {
                        // The SDK product mirrors the package: its id, title and price, with the
                        // product type fixed to "1".
                        SDKProductObject product = new SDKProductObject();
                        product.setProductId(pkg.id);
                        product.setProductName(pkg.title);
                        product.setProductType("1");
                        product.setProductRequestPrice(pkg.price);
                        VegaIdSdkHelper.pay(product,
                           new OnVegaIdPaymentListener() {
                                @Override
                                public void onPayment(int code, String message,
                                    VegaIdSdkHelper.PaymentMethod paymentMethod, int reference) {
                                    // Code 0 is success. Only then is baseUrl set back to the
                                    // base_url resource, the SDK message shown, and a fresh login
                                    // started.
                                    if (code == 0) {
                                        NhacApplication.baseUrl = getContext()
                                                .getResources()
                                                .getString(R.string.base_url);
                                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG)
                                             .show();
                                        autoLogin();
                                    } else {
                                        // On any non-zero code the SDK message is shown and
                                        // nothing else changes.
                                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG)
                                             .show();
                                    }

                                }
                            });
                    }
                }
            }
        });
    }


    /**
     * Logs an analytics event, then asks VegaIdSdkHelper to log in again. Code 0 with an account
     * hands it to AccountManager.authenticate with the MainActivity. Code 0 with a null account
     * does nothing. Any other code shows a failure toast.
     */
    private void autoLogin() {
        AnalyticsTracker
                .getInstance(getContext())
                .logEvent(
                        getContext().getString(R.string.account_category),
                        getContext().getString(
                                R.string.account_action_auto_login_before_call_api),
                        "17 - "
                                + getContext().getString(
                                R.string.account_action_auto_login_before_call_api));
        VegaIdSdkHelper
                .autoLogin(new OnVegaIDAutoLoginListener() {
            @Override
            public void onResult(int code, String message,
                    VegaIDAccountObject account, VegaIdSdkHelper.LoginType loginType) {
                // baseUrl is set from the base_url resource on every result, before the code is
                // checked.
                NhacApplication.baseUrl = getContext().getResources()
                        .getString(R.string.base_url);
                if (code == 0) {
                    if (account != null) {
                        new AccountManager().authenticate(account,
                                (MainActivity) getContext(), null);
                    }
                } else {
                    Toast.makeText(
                            getContext(),
                            getContext().getResources()
                                    .getString(
                                            R.string.lb_request_account_fail),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The package title fills the format placeholder of msg_registed. The single OK button only
     * dismisses the dialog.
     */
    private void showAlreadyRegisteredDialog(Context context, String packageTitle) {
        String msg = String.format(context.getString(R.string.msg_registed), packageTitle);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.NhacAlertDialogStyle);
        dialogBuilder.setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Yes sends the cancel SMS. No is a neutral button with no listener, so it just closes the
     * dialog.
     */
    private void showUnregisterDialog(Context context, final Package pkg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.NhacAlertDialogStyle);
        dialogBuilder.setMessage(R.string.msg_unregister_confirm).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isRegister false picks the cancel analytics event. pkg.registed is true on this
                // path, so sendRegisterSms picks the cancel number and text.
                sendRegisterSms(pkg,false);
                dialog.dismiss();

            }
        })
                .setNeutralButton(R.string.no, null);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }



    /**
     * Opens the SMS composer filled with a number and message body from the package. pkg.registed
     * chooses between the register fields and the cancel fields, while isRegister only chooses the
     * analytics action and label. Empty values show the error toast and return before anything
     * starts. The sms fields must be non-null, since equals is called on them.
     */
    protected void sendRegisterSms(Package pkg,boolean isRegister) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(""));
        intent.setType("vnd.android-dir/mms-sms");
        if (!pkg.registed) {
            if (pkg.sms_server.equals("") || pkg.sms_content.equals("")) {
                ((MainActivity) getContext()).showToast(R.string.erro_package);
                return;
            } else {
                intent.putExtra("address", pkg.sms_server);
                intent.putExtra("sms_body", pkg.sms_content);
            }
        } else {
            if (pkg.sms_server_cancel.equals("") || pkg.sms_content_cancel.equals("")) {
                ((MainActivity) getContext()).showToast(R.string.erro_package);
                return;
            } else {
                intent.putExtra("address", pkg.sms_server_cancel);
                intent.putExtra("sms_body", pkg.sms_content_cancel);
            }
        }
        // Start the composer first; the success event is logged only if startActivity returns,
        // which means the composer opened, not that an SMS was sent.
        try {
            ((MainActivity) getContext()).startActivity(intent);
            String label = "";
            String action = "";
            if (isRegister) {
                // The label joins the last login name and id from LoginStorage with the package
                // network and title.
                label = "19 - ĐKVIP - "
                        + LoginStorage.getLastLoginName(getContext()) + " - "
                        + LoginStorage.getLastLoginId(getContext())
                        + " - Telco - " + pkg.network + " - "
                        + pkg.title;
                 action = getContext().getString(
                        R.string.account_action_vip_register);
            } else {
                label = "21- HUY ĐKVIP - "
                        + LoginStorage.getLastLoginName(getContext()) + " - "
                        + LoginStorage.getLastLoginId(getContext())
                        + " - Telco - " + pkg.network
                        + " - " + pkg.title;
                 action = getContext().getString(
                        R.string.account_action_packet_cancel);
            }
            AnalyticsTracker
                    .getInstance(getContext())
                    .logEvent(getContext().getString(R.string.account_category), action, label);
            Log.d(TAG, "label=>" + label);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText((MainActivity) getContext(), "SMS faild, please try again later.", Toast.LENGTH_SHORT).show();
            String label = "";
            String action = "";
            if (isRegister) {
                label = "19 - ĐKVIP Error - " + ex.getMessage();
                action = getContext().getString(R.string.account_action_vip_register);
            } else {
                label = "21 - Huỷ gói cước Error - " + ex.getMessage();
                action = getContext().getString(R.string.account_action_packet_cancel);
            }
            AnalyticsTracker
                    .getInstance(getContext())
                    .logEvent(getContext().getString(R.string.account_category),action, label);
        }
    }
}
