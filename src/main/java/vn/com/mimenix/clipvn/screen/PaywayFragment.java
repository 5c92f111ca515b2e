/*
 * Shows the payment methods for the product held in SdkSession and starts the payment flow each
 * method needs. onResume calls loadPaymentPage, which fills the shared items list with a header
 * row and a step row and requests the methods. paywayListCallback passes the JSON to
 * parseRechargeTypes, which filters the entries, attaches a click handler to each and rebuilds the
 * RecyclerView. A click either sends a PaymentRequest once AppUrlHelper.provideTime supplies a
 * request time, rebuilds the list locally, or, for the Google entry, fetches products through
 * createPackageCallback, which lists them or picks one by price. The strings set in setupViews
 * feed every step, and amount must hold integer text because Integer.parseInt reads it throughout.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.clipvn.adapter.VegaObjectAdapter;
import vn.com.mimenix.clipvn.analytic.AnalyticsTracker;
import vn.com.mimenix.clipvn.payment.InAppProductsRequest;
import vn.com.mimenix.clipvn.payment.RechargeTypesRequest;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.customview.CustomLinearLayoutManager;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.momo.MomoEnvironment;
import vn.com.mimenix.clipvn.momo.MomoPaymentHelper;
import vn.com.mimenix.clipvn.momo.MomoPaymentTask;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

/**
 * Implements MomoResultListener so that MomoPaymentTask, started in onActivityResult with this
 * fragment as its listener, reports back through onMomoResult. Most of the work runs in anonymous
 * callbacks that read and write the fields below. Most result callbacks check isAdded() or a null
 * activity before they touch the UI, because a network result can arrive after the fragment has
 * left its activity.
 */
public class PaywayFragment extends BaseFragment implements MomoPaymentTask.MomoResultListener {
    private RecyclerView recyclerView;
    /**
     * Rows shown by the RecyclerView: header, step indicator, payment methods, card form or
     * products. setupRecyclerView builds a new adapter over this same list, and the code rebuilds
     * that adapter after each change instead of notifying it. loadPaymentPage replaces the list.
     * The Google click, the card click and the back-press handler clear it in place.
     */
    private ArrayList<VegaObjectBase> items;
    private VegaObjectAdapter<PaywayObject> adapter;
    private PaywayObject headerItem, currentGooglePackage;
    /**
     * Product price as decimal text, filled in setupViews. It stays "0" when no account is
     * present. Every use parses it with Integer.parseInt, so text that is not an integer throws
     * NumberFormatException in those paths.
     */
    private String amount = "0";
    private String productName;
    /**
     * Set in setupViews and passed both to MomoPaymentHelper.requestPayment and to
     * MomoPaymentTask. Inside onActivityResult a parameter of the same name hides this field, so
     * that method must read it as this.requestCode.
     */
    private String requestCode;
    /**
     * orderNo and lastOrderId both receive returnResult.data in paymentCallback. orderNo goes into
     * the MomoPaymentTask parameters in onActivityResult, and lastOrderId goes into the type 19
     * request sent from onMomoResult.
     */
    private String orderNo;
    private String lastOrderId;
    private String userName;
    private String packageTitle;
    /**
     * Auto-select mode in createPackageCallback splits the sorted products into these two lists by
     * issub: "0" goes to oneTimePackages and any other value to subscriptionPackages.
     * showAutoPayDialog reads them later, which is why they are fields. The code here only adds to
     * them and never clears them, so each product response appends to what earlier responses left.
     */
    private ArrayList<PaywayObject> subscriptionPackages = new ArrayList<PaywayObject>();
    private ArrayList<PaywayObject> oneTimePackages = new ArrayList<PaywayObject>();
    /**
     * The mobile number when it is present, otherwise the account id. setupViews sets it, and it
     * is the label of the ATM, card and visa tracking events.
     */
    private String userContact = "";

    /**
     * Receives the result of the order request sent by startMomoPayment. On success it keeps the
     * returned order number and calls MomoPaymentHelper.requestPayment. On failure it shows a
     * message, and for codes -102 and -103 it also finishes the hosting activity.
     */
    private ObjectLoadListener paymentCallback = new ObjectLoadListener() {

        @Override
        public void onObjectResult(boolean isSuccess, ListItem result, ApiResponse returnResult) {

            activity.dismissProgress();
            if (isAdded()) {
                if (isSuccess) {
                    orderNo = returnResult.data;
                    lastOrderId = returnResult.data;
                    // The amount given to MoMo is amount times rechargeRate in int arithmetic. For
                    // example, "20000" with rechargeRate 2 sends 40000.
                    MomoPaymentHelper.requestPayment(activity, requestCode, Integer.parseInt(amount) * SdkSession.getInstance().rechargeRate,
                            MomoEnvironment.DEFAULT, packageTitle, SdkSession.getInstance().account.mFullName);
                } else {
                    // Codes -102 and -103 show their string resource and then call finish(), so
                    // the billing activity closes instead of letting the user retry from this
                    // screen.
                    if (returnResult.errorCode == -102) {
                        activity.showMessageDialog(activity.getString(R.string.accesstoken_error));
                        activity.finish();
                    } else if (returnResult.errorCode == -103) {
                        activity.showMessageDialog(activity.getString(R.string.phienlamviechethan));
                        activity.finish();
                    } else {
                        try {
                            // Any other code parses returnResult.toString() as JSON and shows its
                            // message field. A JSONException is only printed, so the user then
                            // sees no dialog, although the progress indicator was already
                            // dismissed above.
                            JSONObject response = new JSONObject(returnResult.toString());
                            activity.showMessageDialog(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onError(String message) {
            // A failure at the transport level dismisses the loading dialog and shows the message
            // passed in.
            activity.dismissProgress();
            activity.showMessageDialog(message);
        }
    };

    /**
     * Mirrors the auto-pay switch in showAutoPayDialog. When true, the accept button buys from
     * subscriptionPackages. When false, it buys from oneTimePackages. It starts as true, which
     * matches the checked state the switch is given.
     */
    private boolean autoPayEnabled = true;

    /**
     * Handles the recharge-types response for loadPaymentPage and for the back-press reload. A
     * successful response is parsed and then saved in rechargeTypesCache. When a later request
     * fails and the cache is non-empty, the cached JSON is parsed instead, so the method list can
     * still appear.
     */
    private ObjectLoadListener paywayListCallback = new ObjectLoadListener() {

        @Override
        public void onObjectResult(boolean isSuccess, ListItem result, ApiResponse returnResult) {

            activity.dismissProgress();
            if (isAdded()) {

                if (isSuccess) {
                    parseRechargeTypes(returnResult.data);
                    // The cache is written after parsing, from the same data. Any later failure in
                    // this session can then rebuild the list from it through the else branch below
                    // or through onError.
                    SdkSession.getInstance().rechargeTypesCache = returnResult.data;
                    activity.logSelectContent("75", "LAY DANH SACH THANH TOAN", "BILLING");
                    // errorCode + message joins the number and the text with no separator. For
                    // example, errorCode 0 and message "ok" log "0ok".
                    EventTracker.logEvent("LAY DANH SACH THANH TOAN", "SUCCESS", returnResult.errorCode + returnResult.message);
                } else {
                    // Errors reach the user only when nothing is cached. With a cache, the failure
                    // is logged as SUCCESS and the cached list is shown.
                    if (SdkSession.getInstance().rechargeTypesCache.isEmpty()) {
                        activity.logSelectContent("76", "LAY DANH SACH THANH TOAN", "BILLING");
                        EventTracker.logEvent("LAY DANH SACH THANH TOAN", "ERROR", returnResult.errorCode + returnResult.message);
                        if (returnResult.errorCode == -102) {
                            activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                            activity.currentState = -102;
                        } else if (returnResult.errorCode == -103) {
                            // For -103 a request time is fetched, and a TokenRefresher is given
                            // this same listener and the action "recharge type". The refresher's
                            // result is therefore handled by this onObjectResult again.
                            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                @Override
                                public void onResult(String time) {
                                    TokenRefresher refresher = new TokenRefresher(activity);
                                    refresher.setCallback(paywayListCallback);
                                    refresher.setRequestTime(time);
                                    refresher.setActionType("recharge type");
                                    refresher.refreshToken();
                                }
                            });
                        } else {
                            // Other codes show a toast with the message field parsed from
                            // returnResult.toString(). A parse failure is printed and shows
                            // nothing.
                            try {
                                JSONObject response = new JSONObject(returnResult.toString());
                                activity.showErrorToast(returnResult.errorCode, response.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        parseRechargeTypes(SdkSession.getInstance().rechargeTypesCache);
                        activity.logSelectContent("75", "LAY DANH SACH THANH TOAN", "BILLING");
                        EventTracker.logEvent("LAY DANH SACH THANH TOAN", "SUCCESS", returnResult.errorCode + returnResult.message);
                    }
                }
            }
        }

        @Override
        public void onError(String message) {
            // On a transport error the cache decides the outcome. An empty cache gives an error
            // toast with code -404. Otherwise the cached methods are parsed and the event is
            // logged as SUCCESS, with "-404 " put before the message.
            Log.e("error", message);
            activity.dismissProgress();
            if (SdkSession.getInstance().rechargeTypesCache.isEmpty()) {
                activity.showErrorToast(-404, message);
                EventTracker.logEvent("LAY DANH SACH THANH TOAN", "ERROR", "-404" + message);
                activity.logSelectContent("74", "LAY DANH SACH THANH TOAN", "BILLING");
            } else {
                parseRechargeTypes(SdkSession.getInstance().rechargeTypesCache);
                EventTracker.logEvent("LAY DANH SACH THANH TOAN", "SUCCESS", "-404 " + message);
                activity.logSelectContent("73", "LAY DANH SACH THANH TOAN", "BILLING");
            }

        }
    };

    private ObjectLoadListener rechargeCallback = new ObjectLoadListener() {

        @Override
        public void onObjectResult(boolean isSuccess, ListItem result, ApiResponse rawData) {

            activity.dismissProgress();
            if (isAdded()) {
                if (isSuccess)
                    parseRechargeTypes(rawData.data);
                else {
                    if (rawData.errorCode == -102) {
                        activity.showMessageDialog(activity.getString(R.string.accesstoken_error));
                        activity.finish();
                    } else if (rawData.errorCode == -103) {
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {

                            @Override
                            public void onResult(String time) {
                                TokenRefresher refresher = new TokenRefresher(activity, null, "1000000", "recharge type");
                                refresher.setRequestTime(time);
                                refresher.refreshToken();
                            }
                        });
                    } else activity.showMessageDialog(rawData.message);
                }

            }
        }

        @Override
        public void onError(String message) {
            activity.dismissProgress();
        }

    };

    /**
     * Reassigned for every JSON entry in parseRechargeTypes and read by that method's filter
     * checks right after. The click handlers use their own packageItem argument instead. After
     * parsing, the field holds only the last object built, which may be the clip-code entry.
     */
    private RechargeTypeObject currentRechargeType;

    @Override
    public void onDestroyView() {
        SdkSession.getInstance().isDebug = true;
        Log.e("PayPackageFragment", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    /**
     * Copies the product and account details that the rest of the fragment reads from fields.
     * Nothing is set when the activity, rootView or account is missing. amount then stays "0", and
     * productName, userName and packageTitle stay null.
     */
    @Override
    protected void setupViews() {

        if ((activity == null) || (getActivity() == null)) return;

        if ((rootView != null) && isAdded()) {
            if (SdkSession.getInstance().account != null) {
                VegaIDAccountObject account = SdkSession.getInstance().account;
                // Example: with mMobile "" and mId "abc", contact is "abc". A null or empty mobile
                // number always falls back to the id.
                final String contact = ((account.mMobile != null) && !(account.mMobile.isEmpty())) ? account.mMobile : account.mId;
                userContact = contact;

                //Back
                activity.backNavigationImage.setVisibility(View.GONE);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                productName = SdkSession.getInstance().product.getProductName();
                // Concatenating with "" turns the price into text. The later price checks parse it
                // back with Integer.parseInt.
                amount = SdkSession.getInstance().product.getProductRequestPrice() + "";
                requestCode = "123456";
                userName = SdkSession.getInstance().account.mName;
                packageTitle = SdkSession.getInstance().packageTitle;
            }
        }
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Runs on every onResume. It starts a new items list, sends the recharge-types request and
     * then adds the header and the step 0 row. parseRechargeTypes appends methods after these
     * rows. In Clip builds it inserts the Google row at index 2, which needs both rows to be in
     * place; with no account there is no header and only one row precedes it.
     */
    private void loadPaymentPage() {
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        items = new ArrayList<VegaObjectBase>();
        RechargeTypesRequest request = new RechargeTypesRequest(activity, null);
        request.setCallback(paywayListCallback);
        request.requestRechargeTypes();

        addHeaderItem();
        addStepItem(0);
        ((VegaIDActivityBilling) getActivity()).setBackPressListener(new OnBackPressNavigationButtonClick() {

            @Override
            public void onClick() {
                items.clear();

                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                RechargeTypesRequest request = new RechargeTypesRequest(activity, null);
                request.setCallback(paywayListCallback);
                request.requestRechargeTypes();

                addHeaderItem();
                addStepItem(0);
            }
        });

    }

    /**
     * Builds the header row from productName, amount and the account's mTotal_Pay balance as text.
     * Without an account no header is added, and every later row moves up one position.
     */
    private void addHeaderItem() {
        if (SdkSession.getInstance().account != null) {
            headerItem = new PaywayObject(productName, amount, SdkSession.getInstance().account.mTotal_Pay + "");
            headerItem.setViewType(R.string.type_header_item_payway);
            items.add(headerItem);
        }
    }

    /**
     * Turns the recharge-types JSON array into payment-method rows appended to items, then
     * rebuilds the RecyclerView. Each entry needs icon, url, type and name. A missing key throws
     * JSONException, which ends the loop but keeps the rows already added. Whether an entry
     * appears depends on the Clip build check, retryCount, reviewCheck and whether amount reaches
     * 20000.
     */
    private void parseRechargeTypes(String result) {
        try {
            JSONArray response = new JSONArray(result);
            PaywayObject currentItem = null;
            for (int i = 0; i < response.length(); i++) {
                currentRechargeType = new RechargeTypeObject();
                JSONObject item = response.getJSONObject(i);
                currentRechargeType.mIcon = item.getString("icon");
                currentRechargeType.mUrl = item.getString("url");
                currentRechargeType.mType = item.getString("type");
                currentRechargeType.mName = item.getString("name");
                // Each row gets a click handler that switches on the clicked entry's url string. A
                // url with no matching case does nothing.
                currentItem = new PaywayObject(currentRechargeType, new HandleOnClick() {

                    @Override
                    public void onClickCallback(RechargeTypeObject packageItem) {
                        switch (packageItem.mUrl) {
                            case "inapp://?action=momo_addpackage":
                                startMomoPayment();
                                break;
                            // The ATM, wallet and visa cases share one shape. Each logs the
                            // choice, gets a request time from AppUrlHelper.provideTime, builds a
                            // PaymentRequest with the method name and its numeric type, and calls
                            // fetchSalt. ATM and visa show a loading dialog first; wallet does
                            // not.
                            case "inapp://?action=atm_addpackage":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                                activity.logSelectContent("69", "ATM-PAYMENT", "BILLING");
                                EventTracker.logEvent("THANH TOÁN SDK", "ATM - TRƯỚC KHI GỌI API", userContact);
                                String atmId = SdkSession.getInstance().account.mId;
                                AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment", "Ngân hàng ATM - Trước khi gọi API", atmId, 1004);
                                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                                AppUrlHelper.provideTime(activity, new OnTimeListener() {

                                    @Override
                                    public void onResult(String time) {
                                        PaymentRequest request = new PaymentRequest(activity, null,
                                                SdkSession.getInstance().account.mName,
                                                SdkSession.getInstance().email,
                                                SdkSession.getInstance().birthday,
                                                SdkSession.getInstance().fullName,
                                                amount,
                                                "atm",
                                                12);
                                        request.setRequestTime(time);
                                        request.fetchSalt();
                                    }
                                });

                                break;
                            case "inapp://?action=google_addpackage":
                                // The list is emptied here. The package callback refills it with
                                // header, step 1 and product rows only when iapAutoCheck is false.
                                items.clear();
                                activity.logSelectContent("71", "GOOGLE-PAYMENT", "BILLING");
                                startGooglePayment();
                                break;
                            case "inapp://?action=wallet_addpackage":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                                activity.logSelectContent("68", "WALLET-PAYMENT", "BILLING");
                                EventTracker.logEvent("PAY_NOIDIA", "START","");
                                AppUrlHelper.provideTime(activity, new OnTimeListener() {

                                    @Override
                                    public void onResult(String time) {

                                        PaymentRequest request = new PaymentRequest(activity, null,
                                                SdkSession.getInstance().account.mName,
                                                SdkSession.getInstance().email,
                                                SdkSession.getInstance().birthday,
                                                SdkSession.getInstance().fullName,
                                                amount,
                                                "wallet",
                                                11);
                                        request.setRequestTime(time);
                                        request.fetchSalt();
                                    }
                                });
                                break;
                            // Card payment sends no request here. It sets fragment navigation to
                            // false, rebuilds the list as the header, the step 1 row and the card
                            // form row, and attaches a new adapter over them.
                            case "inapp://?action=card_addpackage":
                                activity.logSelectContent("70", "CARD-PAYMENT", "BILLING");
                                EventTracker.logEvent("THANH TOÁN SDK", "CARD - TRƯỚC KHI GỌI API", userContact);
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                items.clear();
                                addHeaderItem();
                                addStepItem(1);
                                addCardPaymentItem();
                                recyclerView.removeAllViewsInLayout();
                                setupRecyclerView();
                                break;
                            case "inapp://?action=visa_addpackage":
                                EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG QUỐC TẾ - TRƯỚC KHI GỌI API", userContact);
                                String visaId = SdkSession.getInstance().account.mId;
                                AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment", "Ngân hàng Quốc Tế - Trước khi gọi API", visaId, 1006);
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                                activity.logSelectContent("67", "VISA-PAYMENT", "BILLING");
                                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                                AppUrlHelper.provideTime(activity, new OnTimeListener() {

                                    @Override
                                    public void onResult(String time) {
                                        PaymentRequest request = new PaymentRequest(activity, null,
                                                SdkSession.getInstance().account.mName,
                                                SdkSession.getInstance().email,
                                                SdkSession.getInstance().birthday,
                                                SdkSession.getInstance().fullName,
                                                amount,
                                                "visa",
                                                10);
                                        request.setRequestTime(time);
                                        request.fetchSalt();
                                    }
                                });
                                break;
                            case "inapp://?action=vxu_addpackage":
                                // The event label is the contact (mobile number, else id) joined
                                // to the balance with a dash. For example, id "abc" with
                                // mTotal_Pay 25 logs "abc-25".
                                EventTracker.logEvent("THANH TOÁN SDK", "VXU - TRƯỚC KHI GỌI API", ((SdkSession.getInstance().account.mMobile != null) && !(SdkSession.getInstance().account.mMobile.isEmpty())
                                        ? SdkSession.getInstance().account.mMobile
                                        : SdkSession.getInstance().account.mId)
                                                + "-" + SdkSession.getInstance().account.mTotal_Pay);
                                AnalyticsTracker.getInstance(getActivity()).trackEvent("OTT payment", "Vxu - Trước khi gọi API", SdkSession.getInstance().account.mId, 1000);
                                // Integer division converts amount before it is compared with the
                                // balance. Example with rechargeRate 1000: "25500" gives 25, so a balance
                                // of 25 passes. A rechargeRate of 0 throws ArithmeticException.
                                if (((Integer.parseInt(amount)) / SdkSession.getInstance().rechargeRate) <= SdkSession.getInstance().account.mTotal_Pay) {
                                    //Vxu đủ
                                    ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                                    activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                                    AppUrlHelper.provideTime(activity, new OnTimeListener() {

                                        @Override
                                        public void onResult(String time) {
                                            // This call uses a different PaymentRequest
                                            // constructor. The numeric type 6 comes first and the
                                            // account name last, unlike the ATM, wallet and visa
                                            // calls.
                                            PaymentRequest request = new PaymentRequest(activity, null,
                                                    6,
                                                    SdkSession.getInstance().email,
                                                    SdkSession.getInstance().birthday,
                                                    SdkSession.getInstance().fullName,
                                                    amount,
                                                    "vxu",
                                                    SdkSession.getInstance().account.mName);
                                            request.setRequestTime(time);
                                            request.fetchSalt();

                                        }
                                    });
                                } else {
                                    //Vxu ko đủ
                                    showVxuInsufficientDialog();//Show thông báo

                                }
                                break;
                        }
                    }
                });
                // Clip builds with retryCount not equal to 1 insert the Google row at index 2,
                // right after the header and step rows, and append the other methods in JSON
                // order. ATM and visa appear only when amount is at least 20000. For example,
                // "15000" hides both and "20000" shows them.
                if (DeviceUtils.isClipApp(getActivity())) {
                    if (SdkSession.getInstance().retryCount != 1) {
                        if (this.currentRechargeType.mUrl.equals("inapp://?action=google_addpackage")) {
                            currentItem.setViewType(R.string.type_content_payway);
                            items.add(2, currentItem);
                        } else if (!this.currentRechargeType.mUrl.equals("inapp://?action=atm_addpackage") && !this.currentRechargeType.mUrl.equals("inapp://?action=visa_addpackage")) {
                            currentItem.setViewType(R.string.type_content_payway);
                            items.add(currentItem);
                        } else if (Integer.parseInt(amount) >= 20000) {
                            currentItem.setViewType(R.string.type_content_payway);
                            items.add(currentItem);
                        }

                        // In VGSDK_EN_CLIPK mode, one extra clip-code row is appended right after
                        // the first JSON entry is handled. It reuses that entry's icon and type.
                        // Its click calls the session's onClickPayClipCodeListener only when one
                        // is set.
                        if (SdkSession.getInstance().navigatorFragment == VegaIdSdkHelper.ClipKeyMode.VGSDK_EN_CLIPK && i == 0) {
                            currentRechargeType = new RechargeTypeObject();
                            currentRechargeType.mIcon = item.getString("icon");
                            currentRechargeType.mUrl = "TYPE_PAY_CLIP";
                            currentRechargeType.mType = item.getString("type");
                            currentRechargeType.mName = getString(R.string.pay_by_clip_code);
                            currentItem = new PaywayObject(currentRechargeType, new HandleOnClick() {
                                @Override
                                public void onClickCallback(RechargeTypeObject packageItem) {
                                    switch (packageItem.mUrl) {
                                        case "TYPE_PAY_CLIP":
                                            if (SdkSession.getInstance().onClickPayClipCodeListener != null) {
                                                SdkSession.getInstance().onClickPayClipCodeListener.onClick();
                                            }
                                            break;
                                    }
                                }
                            });
                            currentItem.setViewType(R.string.type_content_payway);
                            items.add(currentItem);
                        }

                    } else {
                        // In a Clip build with retryCount 1, only the Google entry is kept. It is
                        // appended in JSON order rather than inserted at index 2.
                        if (this.currentRechargeType.mUrl.equals("inapp://?action=google_addpackage")) {
                            currentItem.setViewType(R.string.type_content_payway);
                            items.add(currentItem);
                        }
                    }
                } else {
                    // Outside Clip builds, a session where both reviewCheck and retryCount are 1
                    // sees only the Google entry.
                    if (SdkSession.getInstance().reviewCheck == 1 && SdkSession.getInstance().retryCount == 1) {
                        if (this.currentRechargeType.mUrl.equals("inapp://?action=google_addpackage")) {
                            currentItem.setViewType(R.string.type_content_payway);
                            items.add(currentItem);
                        }
                    } else {
                        // In all other sessions every method is appended, except that ATM and visa
                        // need amount to be at least 20000. The vxu branch and the final else both
                        // append, so vxu has no extra filter.
                        currentItem.setViewType(R.string.type_content_payway);
                        if (this.currentRechargeType.mUrl.equals("inapp://?action=atm_addpackage") || this.currentRechargeType.mUrl.equals("inapp://?action=visa_addpackage")) {
                            if (Integer.parseInt(amount) >= 20000) {
                                items.add(currentItem);
                            }
                        } else if (this.currentRechargeType.mUrl.equals("inapp://?action=vxu_addpackage")) {
                            items.add(currentItem);
                        } else {
                            items.add(currentItem);
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // setupRecyclerView runs after the catch block. Even a malformed array therefore shows the
        // header, the step row and any rows parsed before the failure.
        setupRecyclerView();

    }

    /**
     * Shown when the Vxu balance cannot cover amount. The negative button opens PaymentFragment
     * with SHOW_FROM_PAYMENT_PACKAGE set to true. The neutral button only dismisses the dialog.
     */
    private void showVxuInsufficientDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Thông báo").setMessage("Số vxu của bạn không đủ để thanh toán gói cước. Bạn có muốn nạp thêm vxu để tiếp tục thực hiện giao dịch?").setNegativeButton("Nạp Vxu", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Bundle params = new Bundle();
                params.putBoolean("SHOW_FROM_PAYMENT_PACKAGE", true);
                activity.openHomeFragment(new PaymentFragment(), params);
            }
        }).setNeutralButton("Hủy", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * First step of the MoMo path. It sets the host's closing flag to false and shows loading.
     * Once a request time arrives, it sends a type 18 PaymentRequest with paymentCallback as its
     * listener, and that callback continues with MomoPaymentHelper.requestPayment.
     */
    private void startMomoPayment() {
        ((VegaIDActivityBilling) getActivity()).closing = false;
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        AppUrlHelper.provideTime(activity, new OnTimeListener() {

            @Override
            public void onResult(String time) {
                PaymentRequest request = new PaymentRequest(activity);
                request.setPaymentType(18);
                request.setRequestTime(time);
                request.setGameCode(SdkSession.getInstance().account.mName);
                // VEGAID accounts send amount unchanged.
                if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAID) {
                    request.setAmount(amount);
                } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                    // For VEGAGAME, the multiplication happens before the division so the result
                    // is truncated only once. Example: amount 25000, rechargeRate 3 and exchangeRate 7
                    // give 75000 / 7 = 10714, whereas dividing first gives 3571 * 3 = 10713. Other
                    // login types send no amount.
                    request.setAmount(String.valueOf(((Integer.parseInt(amount)) * SdkSession.getInstance().rechargeRate) / SdkSession.getInstance().exchangeRate));
                }
                // The role and server fields come from the session's email, birthday and fullName.
                // fetchSalt is called after every setter, as with each other PaymentRequest in
                // this class.
                request.setTransactionCode("1");
                request.setRoleServerTicket(SdkSession.getInstance().email, SdkSession.getInstance().birthday,
                        SdkSession.getInstance().fullName);
                request.setResponseListener(paymentCallback);
                request.fetchSalt();
            }
        });
    }

    /**
     * Looks up the list view and attaches a new layout manager and a new VegaObjectAdapter over
     * items each time it runs. This rebuild is how the class refreshes the screen after items
     * changes. It also reassigns recyclerView, which the card and Google paths use just before
     * calling this method again.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) this.rootView.findViewById(R.id.listMenu);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VegaObjectAdapter<PaywayObject>(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends a step indicator row whose status is type, and sets the back arrow for that step.
     * Type 0 hides backNavigationImage, and types 1 and 2 show it. Home-as-up is turned off in
     * each of those cases. Any other value adds the row but leaves the navigation unchanged.
     */
    private void addStepItem(int type) {
        PaywayObject stepItem = new PaywayObject();
        stepItem.setStepStatus(type);
        stepItem.setViewType(R.string.type_step_pay);
        items.add(stepItem);
        switch (type) {
            case 0:
                activity.backNavigationImage.setVisibility(View.GONE);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                break;
            case 1:
                activity.backNavigationImage.setVisibility(View.VISIBLE);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                break;
            case 2:
                activity.backNavigationImage.setVisibility(View.VISIBLE);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * The card form row carries only its view type and no data.
     */
    private void addCardPaymentItem() {
        PaywayObject cardPayItem = new PaywayObject();
        cardPayItem.setViewType(R.string.type_pay_by_card);
        items.add(cardPayItem);
    }

    /**
     * Requests the in-app product list and routes the result to a callback built with the Google
     * action string. That callback passes the action string on in every PaymentRequest it creates.
     * Fragment navigation is set to false before the request is sent.
     */
    private void startGooglePayment() {
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
        activity.logSelectContent("72", "INAPP_GG", "BILLING");

        InAppProductsRequest request = new InAppProductsRequest(activity);
        request.setCallback(createPackageCallback("inapp://?action=google_addpackage"));
        request.requestInAppProducts();
    }

    /**
     * Builds the listener for the product list request. Depending on iapAutoCheck, it either lists
     * packages as rows or picks one from amount and requests it directly.
     */
    private ObjectLoadListener createPackageCallback(final String action) {
        ObjectLoadListener callback = new ObjectLoadListener() {

            @Override
            public void onStart() {
                // The loading dialog is shown when the request starts, and onError and
                // onObjectResult dismiss it.
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            }

            @Override
            public void onError(String message) {
                // A transport error gives a toast with code -404 and the message.
                Log.e("error", message);
                activity.dismissProgress();
                activity.showErrorToast(-404, message);
            }

            @Override
            public void onObjectResult(boolean isSuccess, ListItem result, ApiResponse returnResult) {
                activity.dismissProgress();
                if (isAdded()) {
                    if (isSuccess) {
                        // When iapAutoCheck is false, the products are shown as rows for the user to
                        // pick. Otherwise one package is chosen automatically from amount and
                        // nothing is listed.
                        if (!SdkSession.getInstance().iapAutoCheck) {
                            // List mode rebuilds the screen as the header, the step 1 row and one
                            // row per product. The Google click cleared items, so only these rows
                            // remain.
                            addHeaderItem();
                            int type = 1;
                            addStepItem(type);
                            String productListResult = returnResult.data;
                            JSONArray productListArr;
                            try {
                                productListArr = new JSONArray(productListResult);

                                if (productListArr.length() != 0) {
                                    for (int i = 0; i < productListArr.length(); i++) {
                                        JSONObject rechargePackage = productListArr.getJSONObject(i);
                                        currentGooglePackage = new PaywayObject();
                                        currentGooglePackage.mIDGoogle = rechargePackage.getString("id");
                                        currentGooglePackage.mProductIDGoogle = rechargePackage.getString("product_id");
                                        currentGooglePackage.mProductNameGoogle = rechargePackage.getString("product_name");
                                        currentGooglePackage.mPriceUSAGoogle = rechargePackage.getString("price_usa");
                                        currentGooglePackage.mPriceVNDGoogle = rechargePackage.getInt("price_vnd") + "";
                                        currentGooglePackage.mPriceVegaGoogle = rechargePackage.getString("price_vega");
                                        currentGooglePackage.isSub = rechargePackage.getString("issub");

                                        // VEGAID accounts see only packages whose issub is "0".
                                        // Other account types see every package.
                                        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAID) {
                                            if (currentGooglePackage.isSub.equals("0")) {
                                                // The row's listener receives packagePrice from the
                                                // row. It uses that value both as the product
                                                // argument of a type 17 PaymentRequest and as the
                                                // productId of createRechargeGoogleCallback, which
                                                // later sends it to VegaIDRechargeGoogleActivity.
                                                currentGooglePackage.mListenerGoogle = new CoinPackageListener() {

                                                    @Override
                                                    public void onCoinPackageListener(String packagePrice) {
                                                        activity.showLoadingWithCancel(activity.getString(R.string.loading_please), null);
                                                        AppUrlHelper.provideTime(activity, new OnTimeListener() {

                                                            @Override
                                                            public void onResult(String time) {
                                                                PaymentRequest request = new PaymentRequest(activity, 17, null, action, packagePrice, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(packagePrice));
                                                                request.setRequestTime(time);
                                                                request.fetchSalt();
                                                            }
                                                        });
                                                    }
                                                };
                                                currentGooglePackage.setViewType(R.string.pay_by_google);
                                                items.add(currentGooglePackage);
                                            }
                                        } else {
                                            currentGooglePackage.mListenerGoogle = new CoinPackageListener() {

                                                @Override
                                                public void onCoinPackageListener(String packagePrice) {
                                                    activity.showLoadingWithCancel(activity.getString(R.string.loading_please), null);
                                                    AppUrlHelper.provideTime(activity, new OnTimeListener() {

                                                        @Override
                                                        public void onResult(String time) {
                                                            PaymentRequest request = new PaymentRequest(activity, 17, null, action, packagePrice, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(packagePrice));
                                                            request.setRequestTime(time);
                                                            request.fetchSalt();
                                                        }
                                                    });
                                                }
                                            };
                                            currentGooglePackage.setViewType(R.string.pay_by_google);
                                            items.add(currentGooglePackage);
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The current child views are dropped and a new adapter is attached
                            // over the rebuilt items.
                            recyclerView.removeAllViewsInLayout();
                            setupRecyclerView();
                        } else {
                            // Auto-select mode shows no list. It parses every product, sorts them
                            // by VND price and splits them by issub. It then either sends a
                            // PaymentRequest for one package or opens showAutoPayDialog.
                            String productListResult = returnResult.data;
                            JSONArray productListArr;
                            try {
                                productListArr = new JSONArray(productListResult);
                                ArrayList<PaywayObject> sortList = new ArrayList<PaywayObject>();
                                if (productListArr.length() != 0) {
                                    for (int i = 0; i < productListArr.length(); i++) {
                                        PaywayObject currentGooglePackage = new PaywayObject();
                                        JSONObject rechargePackage = productListArr.getJSONObject(i);
                                        currentGooglePackage.mIDGoogle = rechargePackage.getString("id");
                                        currentGooglePackage.mProductIDGoogle = rechargePackage.getString("product_id");
                                        currentGooglePackage.mProductNameGoogle = rechargePackage.getString("product_name");
                                        currentGooglePackage.mPriceUSAGoogle = rechargePackage.getString("price_usa");
                                        // price_vnd is read as an int and stored as text.
                                        // mPriceVNDGoogle therefore always holds integer text,
                                        // which the sort and the price checks can parse.
                                        currentGooglePackage.mPriceVNDGoogle = rechargePackage.getInt("price_vnd") + "";
                                        currentGooglePackage.mPriceVegaGoogle = rechargePackage.getString("price_vega");
                                        currentGooglePackage.isSub = rechargePackage.getString("issub");
                                        sortList.add(currentGooglePackage);
                                    }
                                }

                                //sort the packages
                                for (int i = 0; i < sortList.size() - 1; i++) {
                                    for (int j = i + 1; j < sortList.size(); j++) {
                                        int valueA = Integer.parseInt(sortList.get(i).mPriceVNDGoogle);
                                        int valueB = Integer.parseInt(sortList.get(j).mPriceVNDGoogle);
                                        PaywayObject temp = new PaywayObject();
                                        if (valueA > valueB) {
                                            temp = sortList.get(i);
                                            sortList.set(i, sortList.get(j));
                                            sortList.set(j, temp);
                                        }
                                    }
                                }

                                // With no products at all nothing more happens. The loading dialog
                                // was already dismissed at the top of the callback.
                                if (sortList.size() > 0) {
                                    for (int i = 0; i < sortList.size(); i++) {
                                        if (sortList.get(i).isSub.equals("0")) {
                                            oneTimePackages.add(sortList.get(i));
                                        } else {
                                            subscriptionPackages.add(sortList.get(i));
                                        }
                                    }

                                    activity.dismissProgress();

                                    // The package is chosen by a fixed rule. A VEGAID account
                                    // whose birthday is neither empty nor "1" buys a one-time
                                    // package directly. Otherwise, when showPopupAutoPayment is
                                    // set (and always for other account types), a subscription
                                    // costing at least amount opens showAutoPayDialog. If there is
                                    // no such subscription, or no subscriptions at all, a one-time
                                    // package is bought.
                                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAID) {

                                        if (!SdkSession.getInstance().birthday.isEmpty() && !SdkSession.getInstance().birthday.equals("1")) {
                                            if ((oneTimePackages != null) && (oneTimePackages.size() != 0)) {
                                                // One-time rule: take the first package in ascending
                                                // price order whose price is at least amount. If
                                                // none qualifies, the loop ends with i equal to the
                                                // size and the most expensive package is used. For
                                                // example, prices 10000, 22000, 50000 with amount
                                                // 20000 pick 22000, and amount 60000 picks 50000.
                                                int i = 0;
                                                for (i = 0; i < oneTimePackages.size(); i++) {
                                                    if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                                        // The index is copied into a final local because the
                                                        // time callback runs later and must use the index
                                                        // found now.
                                                        final int position = i;
                                                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                            @Override
                                                            public void onResult(String time) {
                                                                PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                request.setRequestTime(time);
                                                                request.fetchSalt();
                                                            }
                                                        });
                                                        break;
                                                    }
                                                }

                                                // Reached only when the loop ran to the end without
                                                // a break. Position size-1 is the most expensive
                                                // package after sorting.
                                                if (i == oneTimePackages.size()) {
                                                    final int position = i - 1;
                                                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                            request.setRequestTime(time);
                                                            request.fetchSalt();
                                                        }
                                                    });
                                                }
                                            }
                                        } else if (SdkSession.getInstance().showPopupAutoPayment) {

                                            // i is declared outside the loop so the later i ==
                                            // size test can tell whether any subscription reached
                                            // amount. An empty subscription list goes to the else
                                            // branch, which applies the one-time rule.
                                            int i = 0;
                                            if ((subscriptionPackages != null) && (subscriptionPackages.size() > 0)) {
                                                for (i = 0; i < subscriptionPackages.size(); i++) {
                                                    if (Integer.parseInt(subscriptionPackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                                        showAutoPayDialog(action);
                                                        break;
                                                    }
                                                }
                                                // No subscription reaches amount, so the one-time
                                                // rule above applies.
                                                if (i == subscriptionPackages.size()) {
                                                    if ((oneTimePackages != null) && (oneTimePackages.size() != 0)) {
                                                        for (i = 0; i < oneTimePackages.size(); i++) {
                                                            if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                                                final int position = i;
                                                                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                                    @Override
                                                                    public void onResult(String time) {
                                                                        PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                        request.setRequestTime(time);
                                                                        request.fetchSalt();
                                                                    }
                                                                });
                                                                break;
                                                            }
                                                        }

                                                        if (i == oneTimePackages.size()) {
                                                            final int position = i - 1;
                                                            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                                @Override
                                                                public void onResult(String time) {
                                                                    PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                    request.setRequestTime(time);
                                                                    request.fetchSalt();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            } else {
                                                if ((oneTimePackages != null) && (oneTimePackages.size() != 0)) {
                                                    for (i = 0; i < oneTimePackages.size(); i++) {
                                                        if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                                            final int position = i;
                                                            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                                @Override
                                                                public void onResult(String time) {
                                                                    PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                    request.setRequestTime(time);
                                                                    request.fetchSalt();
                                                                }
                                                            });
                                                            break;
                                                        }
                                                    }

                                                    if (i == oneTimePackages.size()) {
                                                        final int position = i - 1;
                                                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                            @Override
                                                            public void onResult(String time) {
                                                                PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                request.setRequestTime(time);
                                                                request.fetchSalt();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } else {
                                            // When auto-pay popups are off, the one-time rule
                                            // applies directly.
                                            if ((oneTimePackages != null) && (oneTimePackages.size() != 0)) {
                                                int i = 0;
                                                for (i = 0; i < oneTimePackages.size(); i++) {
                                                    if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                                        final int position = i;
                                                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                            @Override
                                                            public void onResult(String time) {
                                                                PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                request.setRequestTime(time);
                                                                request.fetchSalt();
                                                            }
                                                        });
                                                        break;
                                                    }
                                                }

                                                if (i == oneTimePackages.size()) {
                                                    final int position = i - 1;
                                                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                            request.setRequestTime(time);
                                                            request.fetchSalt();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } else {
                                        // Other account types skip the birthday and popup checks.
                                        // A non-empty subscription list goes through the
                                        // dialog-or-fallback rule, and an empty one through the
                                        // one-time rule.
                                        if ((subscriptionPackages != null) && (subscriptionPackages.size() > 0)) {
                                            int i = 0;
                                            if ((subscriptionPackages != null) && (subscriptionPackages.size() > 0)) {
                                                for (i = 0; i < subscriptionPackages.size(); i++) {
                                                    if (Integer.parseInt(subscriptionPackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                                        showAutoPayDialog(action);
                                                        break;
                                                    }
                                                }
                                                if (i == subscriptionPackages.size()) {
                                                    if ((oneTimePackages != null) && (oneTimePackages.size() != 0)) {
                                                        for (i = 0; i < oneTimePackages.size(); i++) {
                                                            if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                                                final int position = i;
                                                                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                                    @Override
                                                                    public void onResult(String time) {
                                                                        PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                        request.setRequestTime(time);
                                                                        request.fetchSalt();
                                                                    }
                                                                });
                                                                break;
                                                            }
                                                        }

                                                        if (i == oneTimePackages.size()) {
                                                            final int position = i - 1;
                                                            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                                @Override
                                                                public void onResult(String time) {
                                                                    PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                    request.setRequestTime(time);
                                                                    request.fetchSalt();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            } else {
                                                if ((oneTimePackages != null) && (oneTimePackages.size() != 0)) {
                                                    for (i = 0; i < oneTimePackages.size(); i++) {
                                                        if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                                            final int position = i;
                                                            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                                @Override
                                                                public void onResult(String time) {
                                                                    PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                    request.setRequestTime(time);
                                                                    request.fetchSalt();
                                                                }
                                                            });
                                                            break;
                                                        }
                                                    }

                                                    if (i == oneTimePackages.size()) {
                                                        final int position = i - 1;
                                                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                            @Override
                                                            public void onResult(String time) {
                                                                PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                request.setRequestTime(time);
                                                                request.fetchSalt();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } else {
                                            // With no subscriptions, the one-time rule applies.
                                            if ((oneTimePackages != null) && (oneTimePackages.size() != 0)) {
                                                int i = 0;
                                                for (i = 0; i < oneTimePackages.size(); i++) {
                                                    if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                                        final int position = i;
                                                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                            @Override
                                                            public void onResult(String time) {
                                                                PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                                request.setRequestTime(time);
                                                                request.fetchSalt();
                                                            }
                                                        });
                                                        break;
                                                    }
                                                }

                                                if (i == oneTimePackages.size()) {
                                                    final int position = i - 1;
                                                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount + "", SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                                            request.setRequestTime(time);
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
                        }

                    } else {
                        // Failure codes -102 and -103 each show a toast with their string resource
                        // and set activity.currentState to -102. Other codes show a toast with the
                        // message field parsed from returnResult.toString().
                        if (returnResult.errorCode == -102) {
                            activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                            activity.currentState = -102;
                        } else if (returnResult.errorCode == -103) {
                            activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                            activity.currentState = -102;
                        } else {
                            try {
                                JSONObject response = new JSONObject(returnResult.toString());
                                activity.showErrorToast(returnResult.errorCode, response.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        return callback;

    }

    /**
     * Asks the user whether to buy a subscription or a one-time package for amount. The switch
     * drives autoPayEnabled. Accept picks the first package in the chosen list whose price is at
     * least amount and sends a type 17 PaymentRequest for it with the given action.
     */
    private void showAutoPayDialog(final String action) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_auto_pay_package);

        TextView message = (TextView) dialog.findViewById(R.id.tvMessage);
        TextView btnAccept = (TextView) dialog.findViewById(R.id.btnAccept);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        Switch swAutoPay = (Switch) dialog.findViewById(R.id.swAutoPayment);
        TextView tvNotice = (TextView) dialog.findViewById(R.id.tvNotice);

        // The price in the message comes from amount and is formatted by DeviceUtils.formatNumber.
        // It is not the price of any package.
        message.setText("Bạn đang thanh toán cho " + productName + " giá " + DeviceUtils.formatNumber(Integer.parseInt(amount)) + " VNĐ");

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Subscription side: unlike the auto-select rule, there is no fallback to the most
                // expensive package. When no subscription reaches amount, or the list is empty,
                // the dialog stays open and nothing is sent.
                if (autoPayEnabled) {
                    if ((subscriptionPackages != null) && (subscriptionPackages.size() != 0)) {
                        for (int i = 0; i < subscriptionPackages.size(); i++) {
                            if (Integer.parseInt(subscriptionPackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                dialog.dismiss();
                                final int position = i;
                                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        PaymentRequest request = new PaymentRequest(activity, 17, null, action, subscriptionPackages.get(position).mProductIDGoogle, "1", amount, SdkSession.getInstance().account.mName, createRechargeGoogleCallback(subscriptionPackages.get(position).mProductIDGoogle));
                                        request.setRequestTime(time);
                                        request.fetchSalt();
                                    }
                                });
                                break;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    // One-time side: the first package whose price is at least amount is
                    // requested. The dialog is dismissed on the first pass of the loop, so if no
                    // package reaches amount it closes without sending anything. With an empty
                    // list it returns and stays open.
                    if ((oneTimePackages != null) && (oneTimePackages.size() != 0)) {
                        for (int i = 0; i < oneTimePackages.size(); i++) {
                            dialog.dismiss();
                            if (Integer.parseInt(oneTimePackages.get(i).mPriceVNDGoogle) >= Integer.parseInt(amount)) {
                                final int position = i;
                                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        PaymentRequest request = new PaymentRequest(activity, 17, null, action, oneTimePackages.get(position).mProductIDGoogle, "1", amount, SdkSession.getInstance().account.mName, createRechargeGoogleCallback(oneTimePackages.get(position).mProductIDGoogle));
                                        request.setRequestTime(time);
                                        request.fetchSalt();
                                    }
                                });
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                }

            }
        });

        // setChecked(true) is applied before the listener is attached, so opening the dialog does
        // not change autoPayEnabled. Only a toggle by the user writes that field.
        swAutoPay.setChecked(true);
        swAutoPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // tvNotice is visible only while auto-pay is on.
                autoPayEnabled = isChecked;
                if (isChecked) {
                    tvNotice.setVisibility(View.VISIBLE);
                } else {
                    tvNotice.setVisibility(View.GONE);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }


    /**
     * Listener for the type 17 PaymentRequest of one package. On success it opens
     * VegaIDRechargeGoogleActivity with the captured productId and the returned order number as
     * extras. It returns early when the fragment has lost its activity, because it builds the
     * Intent from getActivity().
     */
    private ObjectLoadListener createRechargeGoogleCallback(final String productId) {
        ObjectLoadListener callback = new ObjectLoadListener() {

            @Override
            public void onObjectResult(boolean isSuccess, ListItem result, ApiResponse returnResult) {
                if ((activity == null) || (getActivity() == null)) return;

                activity.dismissProgress();
                if (isSuccess) {
                    Intent recharggeGoogleIntent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    recharggeGoogleIntent.putExtra("product id recharge package", productId);
                    recharggeGoogleIntent.putExtra("no order", returnResult.data);
                    getActivity().startActivity(recharggeGoogleIntent);

                } else {

                    // Failure handling matches the failure branch of createPackageCallback: -102
                    // and -103 each set currentState to -102, and other codes show the parsed
                    // message field.
                    if (returnResult.errorCode == -102) {
                        activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                        activity.currentState = -102;
                    } else if (returnResult.errorCode == -103) {
                        activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                        activity.currentState = -102;
                    } else {
                        try {
                            JSONObject response = new JSONObject(returnResult.toString());
                            activity.showErrorToast(returnResult.errorCode, response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }

            }

            @Override
            public void onError(String message) {
                // The same activity guard runs before the -404 toast is shown.
                if ((activity == null) || (getActivity() == null)) return;

                Log.e("error", message);
                activity.showErrorToast(-404, message);
                activity.dismissProgress();
            }
        };
        return callback;
    }

    /**
     * Receives the JSON result through the MomoResultListener interface. status defaults to -1
     * when it is absent, and a missing transid throws, which leads to the failure toast. Status 0
     * shows the message (or txt_success) and sends a type 19 PaymentRequest once a request time
     * arrives. Any other status dismisses progress and shows the message or txt_fail.
     */
    @Override
    public void onMomoResult(String result) {
        Log.d("MoMo - receiveResult", result);
        try {
            JSONObject jso = new JSONObject(result);
            final int resultStatus = jso.optInt("status", -1);
            final String transactionId = jso.getString("transid");
            if (resultStatus == 0) {
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        // The request's setters carry these values: lastOrderId goes in setPhone,
                        // the transaction id in setEmail and the status in setProductName,
                        // alongside amount and the account name.
                        PaymentRequest request = new PaymentRequest(activity);
                        request.setGameCode(SdkSession.getInstance().account.mName);
                        request.setPhone(lastOrderId);
                        request.setRequestTime(time);
                        request.setEmail(transactionId);
                        request.setAmount(amount);
                        request.setPaymentType(19);
                        request.setProductName(resultStatus + "");
                        request.fetchSalt();
                    }
                });
                // The toast is shown as soon as provideTime has been called, so it reflects status
                // 0 in the JSON rather than the outcome of the type 19 request.
                Toast.makeText(activity, !jso.optString("message").equals("") ? jso.optString("message") : getString(R.string.txt_success), Toast.LENGTH_SHORT).show();
            } else {
                activity.dismissProgress();
                Toast.makeText(activity, !jso.optString("message").equals("") ? jso.optString("message") : getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.dismissProgress();
            Toast.makeText(activity, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the back arrow and reloads the method list each time the fragment resumes. A return
     * to this screen from any activity it started therefore starts a fresh load.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.backNavigationImage.setVisibility(View.GONE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            loadPaymentPage();
        }

    }

    /**
     * Only requestCode 1 with RESULT_OK and a status extra of 0 continues, and then a non-empty
     * data token starts MomoPaymentTask with this fragment as its listener. Status -1, the default
     * when the extra is missing, shows txt_please_update_app_momo. Other statuses show the message
     * extra or not_receive_info. A null intent and any other request or result code also show
     * not_receive_info.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (activity != null) {

            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getIntExtra("status", -1) == 0) {
                        String token = data.getStringExtra("data");
                        if (token != null && !token.equals("")) {
                            activity.showLoadingWithCancel(getString(R.string.loading_please), null);

                            // Parameter order is the token, the field requestCode, orderNo from
                            // paymentCallback, userName and amount.
                            String[] arrParams = new String[]{token, this.requestCode, orderNo, userName, amount};

                            // From Honeycomb on, the task runs on the thread pool with all five
                            // parameters. Older platforms call execute with the token alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new MomoPaymentTask(activity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrParams);
                            } else {
                                new MomoPaymentTask(activity, this).execute(token);
                            }
                        } else {
                            Toast.makeText(activity, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                        }
                    } else if (data.getIntExtra("status", -1) == -1) {
                        Toast.makeText(activity, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();
                    } else {
                        String message = data.getStringExtra("message") != null ? data.getStringExtra("message") : getString(R.string.not_receive_info);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
            }


        }


    }

    @Override
    public void onPause() {
        // The loading dialog is dismissed on pause and again on destroy, so it does not stay up
        // once the fragment stops being shown.
        activity.dismissProgress();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        activity.dismissProgress();
        super.onDestroy();
    }

}
