/*
 * Runs one Google Play in-app purchase for the session's account and then confirms it with the
 * backend. onCreate either reads a product id and an order id from the intent and builds a
 * BillingHelper at once, or, on the retryCount == 2 path for non-ZENID accounts, loads the package
 * catalogue. From the catalogue it picks a package and requests an order through PaymentRequest,
 * whose callback then builds the BillingHelper. When billing is ready the activity launches the
 * purchase, and onPurchaseSuccess sends the signature and purchase data in a confirm request. The
 * confirm callback clears saved state, adjusts the ZENID coin balance, notifies the listeners held
 * in SdkSession and finishes; productIdRecharge, orderId and billingHelper carry state between
 * these steps.
 */
package vn.com.mimenix.clipvn.google.billing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.BillingHelper;
import com.android.vending.billing.util.TransactionDetails;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.analytic.AnalyticsTracker;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.payment.InAppProductsRequest;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

/**
 * Implements BillingHelper.BillingListener, and every BillingHelper here is built with this
 * activity as both context and listener. Readiness, purchase success, reset and errors therefore
 * all come back to the methods below.
 */
public class VegaIDRechargeGoogleActivity extends NativeActivityBase implements BillingHelper.BillingListener {

    private String testProductId = "android.test.purchased";
    /**
     * Product id that onBillingReady passes to consumePurchase and startPurchase. It is set either
     * from the intent extra in onCreate or, after a successful order request, from the package
     * captured in buildRechargeCallback.
     */
    private String productIdRecharge;
    /**
     * Order id taken from the intent extra or from the data of the order response. It is handed to
     * BillingHelper, saved with the order info and sent to the confirm request through setPhone.
     */
    private String orderId;
    /**
     * Stays null until a path reaches an order; onDestroy disposes it only when it has been set.
     */
    private BillingHelper billingHelper;
    /**
     * Replaced from a string resource at the start of onCreate, before any BillingHelper is
     * constructed with it.
     */
    private String licenseKey = "";
    /**
     * Raw purchase data kept from onPurchaseSuccess so that the confirm callbacks can include it
     * in their log lines.
     */
    private String purchaseData = "";
    /**
     * Amount in VND as a decimal string. It stays "0" unless the catalogue path in onCreate copies
     * packageIndex into it. Every comparison parses it with Integer.parseInt, so with "0" the
     * first package in sorted order always covers it.
     */
    private String rechargeAmount = "0";

    /**
     * Filled by packageListCallback: a package whose issub is "0" goes to oneTimePackages, and any
     * other value goes here. Both lists keep the ascending VND order produced by the sort.
     */
    private ArrayList<PaywayObject> subscriptionPackages = new ArrayList<>();
    private ArrayList<PaywayObject> oneTimePackages = new ArrayList<>();

    /**
     * Handles the catalogue response requested in onCreate. It parses the packages, sorts them by
     * VND price and splits them by type. It then either opens the auto-pay dialog or starts an
     * order request for a one-time package.
     */
    private ObjectLoadListener packageListCallback = new ObjectLoadListener() {
        @Override
        public void onComplete() {
            // The loading indicator shown here is closed by dismissProgress, either in onError or
            // once the packages have been split.
            showLoadingWithCancel(getString(R.string.loading_please), null);
        }

        @Override
        public void onError(String error) {
            dismissProgress();
            // The request error is shown with the fixed code -404, the same code
            // buildRechargeCallback uses for its own errors.
            showErrorToast(-404, error);
        }

        @Override
        public void onObjectResult(boolean isSuccess, ListItem data, final ApiResponse response) {
            // When isSuccess is false the response is ignored: no package handling runs, no
            // progress is dismissed and no analytics event is sent.
            if (isSuccess) {
                try {
                    // response.data must be a JSON array of package objects. A parse failure or a
                    // missing key is caught below, which skips all package handling but still lets
                    // the analytics logging after the catch run.
                    JSONArray listProduct = new JSONArray(response.data);
                    ArrayList<PaywayObject> listBannerTmp = new ArrayList<>();
                    // An empty array leaves the temporary list empty. The size check further on
                    // then skips the split and the choice, and it also skips dismissProgress.
                    if (listProduct.length() == 0) {
                    } else {
                        for (int i = 0; i < listProduct.length(); i++) {
                            PaywayObject item = new PaywayObject();
                            JSONObject banner = listProduct.getJSONObject(i);
                            item.mIDGoogle = banner.getString("id");
                            item.mProductIDGoogle = banner.getString("product_id");
                            item.mProductNameGoogle = banner.getString("product_name");
                            item.mPriceUSAGoogle = banner.getString("price_usa");
                            // price_vnd is read as an int and stored as its decimal string, so the
                            // later Integer.parseInt calls get a well-formed number. The other
                            // prices are stored exactly as the server sent them.
                            item.mPriceVNDGoogle = banner.getInt("price_vnd") + "";
                            item.mPriceVegaGoogle = banner.getString("price_vega");
                            // Only the exact string "0" marks a one-time package later; "1" or any
                            // other value makes the package a subscription.
                            item.isSub = banner.getString("issub");
                            listBannerTmp.add(item);
                        }
                    }

                    // Exchange sort by ascending price_vnd: each position i is compared with every
                    // later j, and the two are swapped when i is dearer. For example, prices
                    // 50000, 20000, 100000 become 20000, 50000, 100000. The first package found to
                    // cover an amount is therefore the cheapest one that does.
                    for (int i = 0; i < listBannerTmp.size() - 1; i++) {
                        for (int j = i + 1; j < listBannerTmp.size(); j++) {
                            int firm = Integer.parseInt(listBannerTmp.get(i).mPriceVNDGoogle);
                            int seco = Integer.parseInt(listBannerTmp.get(j).mPriceVNDGoogle);
                            PaywayObject tmp = new PaywayObject();
                            if (firm > seco) {
                                tmp = listBannerTmp.get(i);
                                listBannerTmp.set(i, listBannerTmp.get(j));
                                listBannerTmp.set(j, tmp);
                            }
                        }
                    }

                    // The split walks the sorted list in order, so each of the two package lists
                    // stays sorted by price.
                    if (listBannerTmp.size() > 0) {
                        for (int i = 0; i < listBannerTmp.size(); i++) {
                            if (listBannerTmp.get(i).isSub.equals("0")) {
                                oneTimePackages.add(listBannerTmp.get(i));
                            }
                            else {
                                subscriptionPackages.add(listBannerTmp.get(i));
                            }
                        }

                        // Progress is dismissed before the choice is made, because the next step
                        // is either a dialog or an asynchronous time lookup.
                        dismissProgress();

                        // With showPopupAutoPayment, subscriptions are tried first and one-time
                        // packages only when none covers the amount. Without it, only one-time
                        // packages are used.
                        if (SdkSession.getInstance().showPopupAutoPayment) {
                            // A subscription priced at or above rechargeAmount only opens the
                            // dialog. The order request then waits for the user to press accept.
                            if (subscriptionPackages != null && subscriptionPackages.size() > 0) {
                                int i;
                                for (i = 0; i < subscriptionPackages.size(); i++) {
                                    if (Integer.parseInt(subscriptionPackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(rechargeAmount)) {
                                        // break leaves i below the list size, and the check after
                                        // the loop reads that as a subscription having been found.
                                        showAutoPayDialog("inapp://?action=google_addpackage");
                                        break;
                                    }
                                }
                                // i equals the size only when the loop ran to the end without a
                                // match, that is, when no subscription covers rechargeAmount; only
                                // then are one-time packages tried.
                                if (i == subscriptionPackages.size()) {
                                    if (oneTimePackages != null && oneTimePackages.size() != 0) {
                                        for (i = 0; i < oneTimePackages.size(); i++) {
                                            if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(rechargeAmount)) {
                                                // ZENID accounts build the order request through
                                                // setters with payment type 16. Other accounts use
                                                // the constructor with type 17, the
                                                // google_addpackage action, "1" and rechargeAmount.
                                                if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                                                    // The loop variable changes, so the index is copied
                                                    // into a final local that the anonymous listener can
                                                    // capture and read when it runs.
                                                    final int finalI = i;
                                                    // The time value is fetched first, and the request
                                                    // is built inside the callback. This way
                                                    // setRequestTime has the value before fetchSalt is
                                                    // called.
                                                    AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String timeValue) {
                                                            PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this);
                                                            request.setMerchantKey(oneTimePackages.get(finalI).mProductIDGoogle);
                                                            request.setGameCode(SdkSession.getInstance().account.mName);
                                                            request.setPaymentType(16);
                                                            request.setRequestTime(timeValue);
                                                            // The callback keeps this product id, so a
                                                            // successful order sets productIdRecharge to the
                                                            // package that was actually ordered.
                                                            request.setResponseListener(buildRechargeCallback(oneTimePackages.get(finalI).mProductIDGoogle));
                                                            request.fetchSalt();
                                                        }
                                                    });
                                                } else {
                                                    final int finalI = i;
                                                    AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String timeValue) {
                                                            PaymentRequest request = new PaymentRequest(
                                                                    VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage", oneTimePackages.get(finalI).mProductIDGoogle, "1", rechargeAmount + "", SdkSession.getInstance().account.mName, buildRechargeCallback(oneTimePackages.get(finalI).mProductIDGoogle)
                                                            );
                                                            request.setRequestTime(timeValue);
                                                            request.fetchSalt();
                                                        }
                                                    });
                                                }
                                                // Only the first, cheapest covering one-time package
                                                // is ordered, and leaving with break keeps i below
                                                // the size for the fallback check.
                                                break;
                                            }
                                        }

                                        // When no one-time package covers the amount, the last
                                        // one, which is the dearest after sorting, is ordered
                                        // through index i - 1. For example, with prices 20000 and
                                        // 50000 and an amount of 100000, the loop ends at i = 2
                                        // and the package at index 1 is ordered.
                                        if (i == oneTimePackages.size()) {
                                            final int finalI = i - 1;
                                            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                                                AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String timeValue) {
                                                        PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this);
                                                        request.setMerchantKey(oneTimePackages.get(finalI).mProductIDGoogle);
                                                        request.setGameCode(SdkSession.getInstance().account.mName);
                                                        request.setPaymentType(16);
                                                        request.setRequestTime(timeValue);
                                                        request.setResponseListener(buildRechargeCallback(oneTimePackages.get(finalI).mProductIDGoogle));
                                                        request.fetchSalt();
                                                    }
                                                });
                                            } else {
                                                AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String timeValue) {
                                                        PaymentRequest request = new PaymentRequest(
                                                                VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage",
                                                                oneTimePackages.get(finalI).mProductIDGoogle, "1", rechargeAmount + "", SdkSession.getInstance().account.mName, buildRechargeCallback(oneTimePackages.get(finalI).mProductIDGoogle)
                                                        );
                                                        request.setRequestTime(timeValue);
                                                        request.fetchSalt();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Auto payment is on but there are no subscriptions. Here a
                                // covering one-time package is ordered with type 17 whatever the
                                // account service type, and only the fallback to the dearest
                                // package checks for ZENID.
                                int i;
                                if (oneTimePackages != null && oneTimePackages.size() != 0) {
                                    for (i = 0; i < oneTimePackages.size(); i++) {
                                        if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(rechargeAmount)) {
                                            final int finalI = i;
                                            AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                @Override
                                                public void onResult(String timeValue) {
                                                    PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this,
                                                            17, null, "inapp://?action=google_addpackage", oneTimePackages.get(finalI).mProductIDGoogle,
                                                            "1", rechargeAmount + "", SdkSession.getInstance().account.mName, buildRechargeCallback(
                                                            oneTimePackages.get(finalI).mProductIDGoogle));
                                                    request.setRequestTime(timeValue);
                                                    request.fetchSalt();
                                                }
                                            });
                                            break;
                                        }
                                    }

                                    if (i == oneTimePackages.size()) {
                                        final int finalI = i - 1;
                                        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                                            AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                @Override
                                                public void onResult(String timeValue) {
                                                    PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this);
                                                    request.setMerchantKey(oneTimePackages.get(finalI).mProductIDGoogle);
                                                    request.setGameCode(SdkSession.getInstance().account.mName);
                                                    request.setPaymentType(16);
                                                    request.setRequestTime(timeValue);
                                                    request.setResponseListener(buildRechargeCallback(oneTimePackages.get(finalI).mProductIDGoogle));
                                                    request.fetchSalt();
                                                }
                                            });
                                        } else {
                                            AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                @Override
                                                public void onResult(String timeValue) {
                                                    PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage",
                                                            oneTimePackages.get(finalI).mProductIDGoogle, "1", rechargeAmount + "", SdkSession.getInstance().account.mName, buildRechargeCallback(oneTimePackages.get(finalI).mProductIDGoogle));
                                                    request.setRequestTime(timeValue);
                                                    request.fetchSalt();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } else {
                            // Auto payment is off, so subscriptions are never offered. As in the
                            // branch above, a covering package uses type 17 for any account, and
                            // only the fallback switches on ZENID.
                            if (oneTimePackages != null && oneTimePackages.size() != 0) {
                                int i;
                                for (i = 0; i < oneTimePackages.size(); i++) {
                                    if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(rechargeAmount)) {
                                        final int finalI = i;
                                        AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                            @Override
                                            public void onResult(String timeValue) {
                                                PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage",
                                                        oneTimePackages.get(finalI).mProductIDGoogle, "1", rechargeAmount + "", SdkSession.getInstance().account.mName, buildRechargeCallback(oneTimePackages.get(finalI).mProductIDGoogle));
                                                request.setRequestTime(timeValue);
                                                request.fetchSalt();
                                            }
                                        });
                                        break;
                                    }
                                }

                                if (i == oneTimePackages.size()) {
                                    // i - 1 is the last index, so the dearest one-time package is
                                    // ordered when none covers rechargeAmount.
                                    final int finalI = i - 1;
                                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                                        AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                            @Override
                                            public void onResult(String timeValue) {
                                                PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this);
                                                request.setMerchantKey(oneTimePackages.get(finalI).mProductIDGoogle);
                                                request.setGameCode(SdkSession.getInstance().account.mName);
                                                request.setPaymentType(16);
                                                request.setRequestTime(timeValue);
                                                request.setResponseListener(buildRechargeCallback(oneTimePackages.get(finalI).mProductIDGoogle));
                                                request.fetchSalt();
                                            }
                                        });
                                    } else {
                                        AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                            @Override
                                            public void onResult(String timeValue) {
                                                PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage",
                                                        oneTimePackages.get(finalI).mProductIDGoogle, "1", rechargeAmount + "", SdkSession.getInstance().account.mName, buildRechargeCallback(oneTimePackages.get(finalI).mProductIDGoogle));
                                                request.setRequestTime(timeValue);
                                                request.fetchSalt();
                                            }
                                        });
                                    }
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs for every successful catalogue response, even after a JSON error, and
                // before any order exists. orderId and productIdRecharge hold whatever was set so
                // far; on this path onCreate sets neither of them.
                VegaIDAccountObject accountInGoogle = SdkSession.getInstance().account;
                // The event names the account by mobile number when one is set and by id
                // otherwise; every log call in this activity uses the same rule.
                EventTracker.logEvent("THANH TOÁN SDK", "IN APP PURCHASE - TRƯỚC KHI GỌI API", ((accountInGoogle.mMobile == null || accountInGoogle.mMobile.isEmpty()) ? accountInGoogle.mId : accountInGoogle.mMobile) + " - " + orderId + " - " + productIdRecharge);
                String category = "OTT payment";
                String action = "In App Purchase - Trước khi gọi API";
                String label = SdkSession.getInstance().account.mId + "_" + orderId + "_" + productIdRecharge;
                // Events logged before the confirm call use the value 1008, and those logged after
                // it use 1010.
                AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent(category, action, label, 1008);
            }
        }
    };

    /**
     * Chooses between starting billing from the intent extras and loading the catalogue first.
     * Each early exit posts finish to run 500 ms later instead of calling it at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The license key is loaded before any branch can construct a BillingHelper that needs it.
        licenseKey = getString(R.string.licensekey_google);
        setContentView(R.layout.activity_native_recharge_google);
        // A missing intent only shows a toast and closes the screen; nothing else is set up.
        if (getIntent() == null) {
            showToast("Có lỗi xảy ra. Bạn vui lòng thử lại một lần nữa!");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } else {
            VegaIDAccountObject accountInGoogle = SdkSession.getInstance().account;
            // Without a session account the activity closes silently, because every later step
            // reads the account's name or id.
            if (accountInGoogle == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            } else {
                // Only retryCount == 2 with a non-ZENID account loads the catalogue. Any other
                // count, and any ZENID account, reads the product and order from the intent
                // extras.
                if (SdkSession.getInstance().retryCount == 2) {
                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                        // getExtras() must be non-null here, and getString returns null for an
                        // extra that is absent, so either field can end up null.
                        productIdRecharge = getIntent().getExtras().getString("product id recharge package");
                        orderId = getIntent().getExtras().getString("no order");
                        // productIdRecharge and orderId are set before the helper is built,
                        // because onBillingReady reads them once the helper reports ready.
                        billingHelper = new BillingHelper(this, licenseKey, this);
                        billingHelper.setListener(this);
                        billingHelper.setOrderId(orderId);

                        EventTracker.logEvent("THANH TOÁN SDK", "IN APP PURCHASE - TRƯỚC KHI GỌI API",  ((accountInGoogle.mMobile == null || accountInGoogle.mMobile.isEmpty()) ? accountInGoogle.mId : accountInGoogle.mMobile) + " - " + orderId + " - " + productIdRecharge);
                        String category = "OTT payment";
                        String action = "In App Purchase - Trước khi gọi API";
                        String label = SdkSession.getInstance().account.mId + "_" + orderId + "_" + productIdRecharge;
                        AnalyticsTracker.getInstance(this).trackEvent(category, action, label, 1008);
                    } else {
                        // packageIndex becomes the amount that a package must cover. It is stored
                        // as a decimal string that the price checks and the dialog parse back with
                        // Integer.parseInt.
                        rechargeAmount = SdkSession.getInstance().packageIndex + "";

                        // The catalogue result goes to packageListCallback, which fills the
                        // package lists and starts the order request.
                        InAppProductsRequest inAppProductsRequest = new InAppProductsRequest(this);
                        inAppProductsRequest.setCallback(packageListCallback);
                        inAppProductsRequest.requestInAppProducts();
                    }
                } else {
                    // Same setup as the ZENID branch above: product and order come from the
                    // extras, and the helper is built once both are set.
                    productIdRecharge = getIntent().getExtras().getString("product id recharge package");
                    orderId = getIntent().getExtras().getString("no order");
                    billingHelper = new BillingHelper(this, licenseKey, this);
                    billingHelper.setListener(this);
                    billingHelper.setOrderId(orderId);
                    if (accountInGoogle != null) {
                        EventTracker.logEvent("THANH TOÁN SDK", "IN APP PURCHASE - TRƯỚC KHI GỌI API", ((accountInGoogle.mMobile == null || accountInGoogle.mMobile.isEmpty()) ? accountInGoogle.mId : accountInGoogle.mMobile) + " - " + orderId + " - " + productIdRecharge);
                        String category = "OTT payment";
                        String action = "In App Purchase - Trước khi gọi API";
                        String label = SdkSession.getInstance().account.mId + "_" + orderId + "_" + productIdRecharge;
                        // This branch reports to the tracker through the session's activity, while
                        // the ZENID branch above passes this activity.
                        AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent(category, action, label, 1008);
                    }
                }
            }
        }
    }

    @Override
    protected Intent createRestartIntent() {
        return null;
    }

    /**
     * Mirrors the dialog's switch, which starts checked. On accept it decides whether a
     * subscription or a one-time package is ordered.
     */
    private boolean autoPayEnabled = true;

    /**
     * Shows a dialog that cannot be dismissed by back or outside taps. It states the product and
     * amount; accept starts an order and cancel closes both the dialog and the activity. The
     * action string is passed unchanged into the order request.
     */
    private void showAutoPayDialog(String action) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_auto_pay_package);
        TextView message = (TextView) dialog.findViewById(R.id.tvMessage);
        TextView accept = (TextView) dialog.findViewById(R.id.btnAccept);
        TextView cancel = (TextView) dialog.findViewById(R.id.btnCancel);
        Switch choice = (Switch) dialog.findViewById(R.id.swAutoPayment);
        TextView autoNoti = (TextView) dialog.findViewById(R.id.tvNotice);

        // rechargeAmount is parsed and formatted for display, so the text shows the same amount
        // that the packages were compared against.
        message.setText("Bạn đang thanh toán cho " + SdkSession.getInstance().fullName + " giá " +
                DeviceUtils.formatNumber(Integer.parseInt(rechargeAmount))+ " VNĐ");

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch on, the cheapest subscription covering the amount is ordered and
                // the dialog is closed. If none covers it, the click does nothing and the dialog
                // stays open.
                if (autoPayEnabled) {
                    if (subscriptionPackages == null || subscriptionPackages.size() == 0) {
                        return;
                    }
                    // The subscriptions are sorted by ascending price, so the first match is the
                    // cheapest covering one.
                    for (int i = 0; i < subscriptionPackages.size(); i++) {
                        if (Integer.parseInt(subscriptionPackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(rechargeAmount)) {
                            dialog.dismiss();
                            final int finalI = i;
                            AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                @Override
                                public void onResult(String timeValue) {
                                    PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this, 17, null,
                                            action, subscriptionPackages.get(finalI).mProductIDGoogle, "1", rechargeAmount,
                                            SdkSession.getInstance().account.mName,
                                            buildRechargeCallback(subscriptionPackages.get(finalI).mProductIDGoogle));
                                    request.setRequestTime(timeValue);
                                    request.fetchSalt();
                                }
                            });
                            // return stops the search after the first order, so only one request
                            // is sent per click.
                            return;
                        }
                    }
                } else {
                    // With the switch off, the cheapest covering one-time package is ordered.
                    // Unlike the catalogue path, there is no fallback to the dearest package here.
                    if (oneTimePackages == null || oneTimePackages.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < oneTimePackages.size(); i++) {
                        dialog.dismiss();
                        if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(rechargeAmount)) {
                            final int finalI = i;
                            AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                @Override
                                public void onResult(String timeValue) {
                                    PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this, 17, null,
                                            action, oneTimePackages.get(finalI).mProductIDGoogle, "1", rechargeAmount,
                                            SdkSession.getInstance().account.mName, buildRechargeCallback(oneTimePackages.get(finalI).mProductIDGoogle));
                                    request.setRequestTime(timeValue);
                                    request.fetchSalt();
                                }
                            });
                            return;
                        }
                    }
                }

            }
        });
        // setChecked runs before the listener is attached, so it does not fire the listener; the
        // switch then matches autoPayEnabled's initial true.
        choice.setChecked(true);
        choice.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoPayEnabled = isChecked;
                // The notice under the switch is shown only while automatic payment is chosen.
                if (isChecked) {
                    autoNoti.setVisibility(View.VISIBLE);
                } else {
                    autoNoti.setVisibility(View.GONE);
                }
            }
        });

        // Cancel ends the whole activity and not just the dialog, so declining leaves no purchase
        // in progress.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });



        // Because the dialog is not cancelable, accept with a match or cancel are the only ways to
        // close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds the listener for one order request. On success it stores the product and the returned
     * order id, then creates a new BillingHelper, which leads to onBillingReady and the purchase.
     * The productID is captured per request, so each callback knows which package it ordered.
     */
    private ObjectLoadListener buildRechargeCallback(final String productID) {
        return new ObjectLoadListener() {
            @Override
            public void onError(String strError) {
                Log.e("error", strError);
                showErrorToast(-404, strError);
                // The error toast is shown before the progress is dismissed, and the activity
                // stays open.
                dismissProgress();
            }

            @Override
            public void onObjectResult(boolean isSuccess, ListItem item, ApiResponse response) {
                dismissProgress();
                if (isSuccess) {
                    // Both fields are set before the helper is built, because onBillingReady reads
                    // them to start and record the purchase.
                    productIdRecharge = productID;
                    // The order id is the response data exactly as returned.
                    orderId = response.data;
                    // The new helper replaces whatever the field held. onDestroy later disposes
                    // only the helper held at that time.
                    billingHelper = new BillingHelper(VegaIDRechargeGoogleActivity.this, licenseKey, VegaIDRechargeGoogleActivity.this);
                    billingHelper.setListener(VegaIDRechargeGoogleActivity.this);
                    billingHelper.setOrderId(orderId);
                } else {
                    // None of the failure branches finishes the activity; they only show a
                    // message, and the two session-error codes also change currentState.
                    if (response.errorCode == -102) {
                        showErrorToast(-102, getString(R.string.accesstoken_error));
                        // Both -102 and -103 set currentState to -102. They differ only in the
                        // toast text.
                        currentState = -102;
                    } else if (response.errorCode == -103) {
                        showErrorToast(-103, getString(R.string.phienlamviechethan));
                        currentState = -102;
                    } else {
                        // Any other code expects response.toString() to be JSON with a message
                        // key. If it is not, the JSONException is only printed and no toast
                        // appears.
                        try {
                            JSONObject error = new JSONObject(response.toString());
                            showErrorToast(response.errorCode, error.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Sends a completed purchase to the backend for confirmation. A non-empty signature is
     * required; with an empty one only a failure toast is shown and the activity stays open.
     */
    @Override
    public void onPurchaseSuccess(String purchaseData, String productId, TransactionDetails details, String signature) {
        if (!signature.isEmpty()) {
            this.purchaseData = purchaseData;
            // The signature and purchase data are saved before the confirm call. Only the confirm
            // success branch clears them, so they stay stored whenever confirmation does not
            // succeed.
            AppPrefs.saveBillingData(signature, details.purchaseInfo.data);
            AppUrlHelper.provideTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                @Override
                public void onResult(String timeValue) {
                    PaymentRequest request = new PaymentRequest(VegaIDRechargeGoogleActivity.this);
                    request.setGameCode(SdkSession.getInstance().account.mName);
                    // Payment type 30 marks a confirm request, unlike types 16 and 17 used for
                    // orders. setPhone carries this.orderId, the order id from the intent or the
                    // order response.
                    request.setPaymentType(30);
                    // The merchant key is the product id reported by billing, which may differ
                    // from productIdRecharge.
                    request.setMerchantKey(productId);
                    request.setRequestTime(timeValue);
                    request.setPhone(VegaIDRechargeGoogleActivity.this.orderId);
                    // The signature goes in as the merchant ref and the purchase data as the
                    // product id: the confirm sends them as the purchase signature and data.
                    request.setMerchantRef(URLEncoder.encode(signature));
                    request.setProductId(URLEncoder.encode(details.purchaseInfo.data));
                    // The confirm response goes to buildConfirmCallback, which decides whether the
                    // purchase counts as completed.
                    request.setResponseListener(buildConfirmCallback());
                    request.fetchSalt();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.payment_google_fail), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Clears the saved activity result and the order info, the same reset that the error and
     * confirm success paths perform. It leaves the saved billing data alone and does not finish
     * the activity.
     */
    @Override
    public void onBillingReset() {
        AppPrefs.saveActivityResult(0, 0, null);
        AppPrefs.saveOrderInfo("", "", "", "");
    }


    /**
     * Logs the error with the order and product, shows a failure toast, clears the saved result
     * and order info, and then finishes. Billing data saved by an earlier onPurchaseSuccess is
     * left as it is.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        VegaIDAccountObject accountInGoogle = SdkSession.getInstance().account;
        EventTracker.logEvent("THANH TOÁN SDK", "IN APP PURCHASE - TRƯỚC KHI GỌI API", ((accountInGoogle.mMobile == null || accountInGoogle.mMobile.isEmpty()) ? accountInGoogle.mId : accountInGoogle.mMobile) + " - " + orderId + " - " + productIdRecharge + " - " + errorCode + " - " + error.getMessage());
        String category = "OTT payment";
        String action = "In App Purchase - Sau khi gọi API";
        String label = SdkSession.getInstance().account.mId + "_" + orderId + "_" + productIdRecharge + "_" + errorCode + "_" + error.getMessage();
        AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent(category, action, label, 1010);
        // An exception from the toast or the log line is caught, so the reset and finish below
        // still run.
        try {
            Toast.makeText(VegaIDRechargeGoogleActivity.this, getString(R.string.payment_google_fail), Toast.LENGTH_SHORT).show();
            Log.e("VEGA","GOOGLE-IAP:onBillingError:" + ((error != null) ? error.toString() : " Không xác định được lỗi"));
        } catch (Exception e) {
            Log.e("VEGA",e.toString());
        }
        AppPrefs.saveActivityResult(0, 0, null);
        AppPrefs.saveOrderInfo("", "", "", "");
        // finish is posted to a Handler rather than called directly, so it runs after this
        // callback has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Launches the purchase once the helper reports ready. It relies on productIdRecharge and
     * orderId having been set before the helper was built.
     */
    @Override
    public void onBillingReady() {
        // consumePurchase is called for the same product first, and only while the helper is
        // connected. startPurchase is called in either case.
        if (billingHelper.isConnected()) {
            billingHelper.consumePurchase(productIdRecharge);
        }

        billingHelper.startPurchase(VegaIDRechargeGoogleActivity.this, productIdRecharge);

        // The order info is saved after the purchase flow starts. The error, reset and confirm
        // success paths clear it with empty strings.
        AppPrefs.saveOrderInfo(orderId, productIdRecharge, SdkSession.getInstance().account.mName, SdkSession.getInstance().account.mId);
        Log.e("product ID", productIdRecharge);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach billingHelper. Any other result code, such as the user
        // backing out of the purchase screen, ends the activity.
        if (resultCode == RESULT_OK) {
            // A false return means the helper did not handle the result, so it is passed on to the
            // base class.
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            Log.e("VEGA","GOOGLE-IAP:onActivityResult:CANCEL");
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The helper is disposed only if one was created, and this happens before the base
        // teardown.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        super.onDestroy();
    }

    /**
     * Handles the confirm response. Success and error code -1 both count as a completed purchase:
     * they set restorePurchase, update the ZENID coin balance and call both session listeners with
     * 0 or -1. Only the success branch clears the saved billing data and order info and logs the
     * purchase event; every other outcome shows a message.
     */
    private ObjectLoadListener buildConfirmCallback() {
        return new ObjectLoadListener() {
            @Override
            public void onError(String error) {
                // A request error shows the message, logs with the fixed code 404 and finishes.
                // The saved billing data and order info are kept.
                Log.e("VEGA", "CONFIRM GG FAIL");
                showToast(error);
                VegaIDAccountObject accountInGoogle = SdkSession.getInstance().account;
                EventTracker.logEvent("THANH TOÁN SDK", "IN APP PURCHASE - SAU KHI GỌI API",
                        ((accountInGoogle.mMobile == null || accountInGoogle.mMobile.isEmpty()) ? accountInGoogle.mId : accountInGoogle.mMobile)
                                + " - " + orderId + " - " + productIdRecharge + "- " + purchaseData + "- - 404 - " + error);
                String category1 = "OTT payment";
                String action1 = "In App Purchase - Sau khi gọi API";
                String label1 = SdkSession.getInstance().account.mId + "_" + orderId + "_" + productIdRecharge + "_404_" + error;
                AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent(category1, action1, label1, 1010);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onObjectResult(boolean isSuccess, ListItem item, ApiResponse response) {
                Log.e("google confirm", response.toString());
                if (isSuccess) {
                    // Billing data is cleared only here, once the backend has accepted the
                    // purchase, together with the saved result and order info.
                    AppPrefs.saveBillingData("", "");
                    Log.e("VEGA", "CONFIRM GG SUCCESS");
                    AppPrefs.saveActivityResult(0, 0, null);
                    AppPrefs.saveOrderInfo("", "", "", "");

                    VegaIDAccountObject accountInGoogle = SdkSession.getInstance().account;
                    EventTracker.logEvent("THANH TOÁN SDK", "IN APP PURCHASE - SAU KHI GỌI API",
                            ((accountInGoogle.mMobile == null || accountInGoogle.mMobile.isEmpty()) ? accountInGoogle.mId : accountInGoogle.mMobile)
                                    + " - " + orderId + " - " + productIdRecharge + " - " + purchaseData + " - Google - 0 -" + response.data);
                    String category1 = "OTT payment";
                    String action1 = "In App Purchase - Sau khi gọi API";
                    String label1 = SdkSession.getInstance().account.mId + "_" + orderId + "_" + productIdRecharge
                            + "_Google_0_" + response.data;
                    AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent(category1, action1, label1, 1010);

                    // restorePurchase is set before the listeners are called, so they already see it
                    // as true.
                    SdkSession.getInstance().restorePurchase = true;
                    Log.e("VEGA","PURCHASE GOOGLE SUCCESS! (CODE 0)");
                    try {
                        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                            // coinBalance is only changed for ZENID logins. Only JSONException is
                            // caught around this block, so a non-numeric coinBalance throws out of
                            // the callback.
                            double newBalance = Double.parseDouble(SdkSession.getInstance().coinBalance)
                                    + 10 / SdkSession.getInstance().rechargeRate;
                            // For example, a coinBalance of "5.0" with a rechargeRate of 2 gives
                            // 5.0 + 10 / 2 = 10.0, stored back as "10.0". The added amount depends
                            // only on rechargeRate and not on rechargeAmount.
                            SdkSession.getInstance().coinBalance = newBalance + "";
                        }
                        // The purchase event is logged with the current time and rechargeAmount,
                        // and only on this success branch.
                        VegaIdSdkHelper.logPurchaseEvent(
                                "inapp://?action=vxu_addpackage", AppUtils.getCurrentTime(), rechargeAmount);
                        Log.e("VEGA","CODE 0 CALLBACK PAYMENT");
                        if (SdkSession.getInstance().vegaidPaymentListener != null) {
                            Log.e("VEGA","CALLBACK PAYMENT IS CALLED!");
                            // The message comes from parsing response.toString() as JSON. A
                            // missing key throws JSONException, which skips the remaining listener
                            // call and the finish.
                            SdkSession.getInstance().vegaidPaymentListener.onPayment(
                                    0,
                                    new JSONObject(response.toString()).getString("message"),
                                    VegaIdSdkHelper.PaymentMethod.GOOGLE,
                                    SdkSession.getInstance().packageIndex);
                        }
                        Log.e("VEGA","CODE 0 CALLBACK RECHARGE");
                        // The recharge listener gets the same code, message, method and
                        // packageIndex as the payment listener.
                        if (SdkSession.getInstance().rechargeVxuListener != null) {
                            Log.e("VEGA","CALLBACK RECHARGE IS CALLED!");
                            SdkSession.getInstance().rechargeVxuListener.onResult(
                                    0,
                                    new JSONObject(response.toString()).getString("message"),
                                    VegaIdSdkHelper.PaymentMethod.GOOGLE,
                                    SdkSession.getInstance().packageIndex);
                        }
                        Log.e("VEGA","CLOSE SDK GOOGLE BILLING CODE 0");
                        // finish is posted only after both listeners have been called, so they run
                        // while the activity is still open.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } catch (JSONException e) {
                        // After a JSONException the activity stays open, although restorePurchase
                        // and the balance were already updated.
                        Log.e("VEGA","CRASH CODE 0: " + e.toString());
                    }
                } else {
                    VegaIDAccountObject accountInGoogle = SdkSession.getInstance().account;
                    EventTracker.logEvent("THANH TOÁN SDK", "IN APP PURCHASE - SAU KHI GỌI API",
                            ((accountInGoogle.mMobile == null || accountInGoogle.mMobile.isEmpty()) ? accountInGoogle.mId : accountInGoogle.mMobile)
                                    + " - " + orderId + " - " + productIdRecharge
                                    + " - " + response.errorCode + " -" + response.data);
                    String category1 = "OTT payment";
                    String action1 = "In App Purchase - Sau khi gọi API";
                    String label1 = SdkSession.getInstance().account.mId + "_" + orderId + "_" + productIdRecharge + "_" + response.errorCode + "_" + response.data;
                    AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent(category1, action1, label1, 1010);

                    // Code -1 is handled like success: the same balance update and listener calls
                    // take place, with code -1. The saved billing data, order info and purchase
                    // event are left untouched.
                    if (response.errorCode == -1) {
                        Log.e("VEGA", "CONFIRM GG SUCCESS");
                        SdkSession.getInstance().restorePurchase = true;
                        Log.e("VEGA","PURCHASE GOOGLE SUCCESS! (CODE -1)");
                        try {
                            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                                double newBalance = Double.parseDouble(SdkSession.getInstance().coinBalance) + 10
                                        / SdkSession.getInstance().rechargeRate;
                                SdkSession.getInstance().coinBalance = newBalance + "";
                            }
                            Log.e("VEGA","CODE -1 CALLBACK PAYMENT");
                            if (SdkSession.getInstance().vegaidPaymentListener != null) {
                                Log.e("VEGA","CALLBACK PAYMENT IS CALLED!");
                                SdkSession.getInstance().vegaidPaymentListener.onPayment(
                                        -1,
                                        new JSONObject(response.toString()).getString("message"),
                                        VegaIdSdkHelper.PaymentMethod.GOOGLE,
                                        SdkSession.getInstance().packageIndex);
                            }
                            Log.e("VEGA","CODE -1 CALLBACK RECHARGE");
                            if (SdkSession.getInstance().rechargeVxuListener != null) {
                                Log.e("VEGA","CALLBACK RECHARGE IS CALLED!");
                                SdkSession.getInstance().rechargeVxuListener.onResult(
                                        -1,
                                        new JSONObject(response.toString()).getString("message"),
                                        VegaIdSdkHelper.PaymentMethod.GOOGLE,
                                        SdkSession.getInstance().packageIndex);
                            }
                            // finish is only queued here, so the log line after it still runs
                            // first.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            Log.e("VEGA","CLOSE SDK GOOGLE BILLING CODE -1");
                        } catch (JSONException e) {
                            Log.e("VEGA","CRASH CODE -1: " + e.toString());
                        }
                    } else if (response.errorCode == -102) {
                        // Session errors -102 and -103 show their toasts and close the activity,
                        // keeping the saved billing data.
                        showToast(getString(R.string.accesstoken_error));
                        Log.e("VEGA","GOOGLE-IAP:mOnRechaseListener:Error -102");
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else if (response.errorCode == -103) {
                        showToast(getString(R.string.phienlamviechethan));
                        Log.e("VEGA","GOOGLE-IAP:mOnRechaseListener:Error -103");
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else {
                        // Other codes show the message from the response JSON and finish. If
                        // parsing fails, there is no toast and the activity stays open.
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            showToast(json.getString("message"));
                            Log.e("VEGA","GOOGLE-IAP:mOnRechaseListener:Error code " + response.errorCode);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }
}
