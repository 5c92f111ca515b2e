/*
 * Shows the payment methods for one recharge and starts the flow for the method the user picks.
 * setupViews reads the recharge name and amount from SdkSession and requests the recharge types.
 * paywayListCallback passes the JSON array to loadRechargeTypes, which appends one row per type to
 * `items`; setupRecyclerView then binds the list to a new adapter. A tap switches on the row's
 * url. Most branches fetch the server time and send a PaymentRequest. MoMo first creates an order
 * whose id packageCallback stores for onActivityResult and onMomoResult, and Google loads in-app
 * products and then lists them or buys one chosen by price.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.momo.MomoEnvironment;
import vn.com.mimenix.clipvn.momo.MomoPaymentHelper;
import vn.com.mimenix.clipvn.momo.MomoPaymentTask;
import vn.com.mimenix.clipvn.momo.MomoPaymentTask.MomoResultListener;
import vn.com.mimenix.clipvn.momo.PaymentHandler;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.payment.InAppProductsRequest;
import vn.com.mimenix.clipvn.payment.RechargeTypeRequest;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

/**
 * Implements MomoResultListener so MomoPaymentTask, created in onActivityResult with this
 * fragment, can deliver its result to onMomoResult. Uses activity, rootView and the layout hooks
 * from BaseFragment.
 */
public class PaywayFragment2 extends BaseFragment implements MomoResultListener {

    /**
     * Rows of the list in display order: a header, a step row, then payment or product rows. Every
     * screen change clears and refills it, and the new rows show only after setupRecyclerView
     * binds a new adapter to it.
     */
    private ArrayList<VegaObjectBase> items;
    /**
     * Looked up again in each setupRecyclerView call and null before the first one. The tap
     * handlers call removeAllViewsInLayout on it, which relies on the recharge type list having
     * been shown already.
     */
    private RecyclerView menuList;
    private VegaObjectAdapter<PaywayObject> adapter;
    /**
     * Overwritten for each JSON element in loadRechargeTypes. The click handler reads its own
     * parameter of the same name, not this field.
     */
    private RechargeTypeObject rechargeType;
    /**
     * Replaced by each addHeaderItem call, so it always refers to the latest header row.
     */
    private PaywayObject headerPayway;
    /**
     * Holds the last product parsed in buildPackageCallback, because each loop pass replaces it
     * with a new object.
     */
    private PaywayObject selectedPayway;
    private PaymentHandler pendingTask;
    /**
     * Order id from the MoMo order response. It becomes the third MomoPaymentTask parameter in
     * onActivityResult.
     */
    private String paymentOrderId;
    /**
     * Set to the same response data as paymentOrderId. onMomoResult sends it through setPhone in
     * the confirmation request.
     */
    private String serverOrderId;
    /**
     * Set in setupViews. It is passed to MomoPaymentHelper.requestPayment and as the second
     * MomoPaymentTask parameter.
     */
    private String partnerCode;
    /**
     * Product amount which user buys
     */
    private String amount = "0";
    /**
     * Recharge name from SdkSession, shown in the header row and twice in the auto-renew dialog
     * message.
     */
    private String packageName;
    /**
     * The account mName, used as the fourth MomoPaymentTask parameter.
     */
    private String userName;
    /**
     * Session package title, passed to MomoPaymentHelper.requestPayment along with the account
     * full name.
     */
    private String packageTitle;

    /**
     * Account mobile number, or the account id when the mobile is null or empty. Attached to the
     * payment events this fragment logs before each API call.
     */
    private String userContact = "";
    /**
     * MoMo order callback
     */
    private ObjectLoadListener packageCallback = new ObjectLoadListener() {

        // A failure here only hides the progress and shows the message. No order id is stored and
        // the MoMo step is not started.
        @Override
        public void onError(String error) {
            activity.dismissProgress();
            activity.showToast(error);

        }

        @Override
        public void onObjectResult(boolean success, ListItem item, ApiResponse response) {
            activity.dismissProgress();
            if (success) {
                // On success data carries the new order id. Both fields keep it for the later
                // MomoPaymentTask run and the server confirmation.
                paymentOrderId = response.data;
                serverOrderId = response.data;
                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                // Navigation is turned off first, then the payment starts with amount times
                // rechargeRate. With amount "10000" and rechargeRate 2 that is 20000.
                // Integer.parseInt throws NumberFormatException if amount is not a plain integer
                // string.
                MomoPaymentHelper.requestPayment(activity, partnerCode,
                        Integer.parseInt(amount) * SdkSession.getInstance().rechargeRate, MomoEnvironment.DEFAULT, packageTitle,
                        SdkSession.getInstance().account.mFullName);

            } else {
                // Both -102 and -103 show a toast and end the host activity. Unlike the payment
                // list callback, -103 does not try a token refresh here.
                if (response.errorCode == -102) {
                    activity.showToast(activity.getString(R.string.accesstoken_error));
                    activity.finish();
                } else if (response.errorCode == -103) {
                    activity.showToast(activity.getString(R.string.phienlamviechethan));
                    activity.finish();
                } else {
                    // Other errors read "message" from response.toString() parsed as JSON. If that
                    // text has no such key or is not a JSON object, the exception is only printed
                    // and no toast appears, though the progress is already gone.
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        String erro;
                        erro = json.getString("message");
                        activity.showToast(erro);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };
    /**
     * These are filled only by the iapAutoCheck in-app product response. The dialog and the direct
     * purchase choose from them by comparing VND prices with amount.
     */
    private ArrayList<PaywayObject> subcribedList = new ArrayList<>();
    /**
     * Rows whose issub is exactly "0". Every other issub value goes to subcribedList. Neither list
     * is cleared between responses, so a repeated product request adds to what an earlier one
     * left.
     */
    private ArrayList<PaywayObject> oneTimeList = new ArrayList<>();
    /**
     * Payment method list callback
     */
    private ObjectLoadListener paywayListCallback = new ObjectLoadListener() {

        @Override
        public void onError(String error) {
            // Errors use the fixed code -404 in the toast and in the logged event label, where
            // -404 is followed directly by the message text.
            Log.e("error", error);
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
            EventTracker.logEvent("LAY DANH SACH THANH TOAN", "ERROR", -404 + error);
        }

        @Override
        public void onObjectResult(boolean success, ListItem item, ApiResponse response) {
            activity.dismissProgress();
            if (success) {
                EventTracker.logEvent("LAY DANH SACH THANH TOAN", "SUCCESS", response.errorCode + response.message);
                // data holds the JSON array text of recharge types. loadRechargeTypes appends to
                // whatever items already holds, which setupViews and the back handler seed with a
                // header and a step row.
                loadRechargeTypes(response.data);
            } else {
                EventTracker.logEvent("LAY DANH SACH THANH TOAN", "ERROR", response.errorCode + response.message);
                // -102 only shows the token error and records -102 in activity.currentState,
                // without rebuilding the list.
                if (response.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if (response.errorCode == -103) {
                    // -103 registers this same callback on a TokenRefresher before refreshToken.
                    // Whatever the refresher reports then comes back through this listener.
                    TokenRefresher tokenRefresher = new TokenRefresher(activity);
                    tokenRefresher.setActionType("recharge type");
                    tokenRefresher.setCallback(paywayListCallback);
                    tokenRefresher.refreshToken();
                } else {
                    activity.showErrorToast(response.errorCode, response.message);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Sets the shared SdkSession isDebug flag to true whenever this view is torn down. The
        // flag lives in the session singleton, so it outlasts the fragment.
        SdkSession.getInstance().isDebug = true;
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected void setupViews() {
        // Returns before building anything when the fragment is detached or has no host activity.
        // items then stays null.
        if (!isAdded() || activity == null) {
            return;
        }

        VegaIDAccountObject accountObject = SdkSession.getInstance().account;
        userContact = (accountObject.mMobile != null && !accountObject.mMobile.isEmpty()) ? accountObject.mMobile
                : accountObject.mId;

        // The first step hides both back controls. addStepItem(0) below does the same again.
        activity.backNavigationImage.setVisibility(View.GONE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // A new list per setup. The back handler later clears this same list rather than creating
        // a new one.
        items = new ArrayList<>();
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);

        packageName = SdkSession.getInstance().recharseObject.getRecharseName();
        // The amount is stored as a string divided by rechargeRate, and every MoMo use
        // multiplies it back by rechargeRate. With a recharge amount of 20000 and rechargeRate 2 it holds
        // "10000". It must stay a plain integer string because Integer.parseInt reads it later.
        amount = "" + ((SdkSession.getInstance().recharseObject.getRecharseAmount() / SdkSession.getInstance().rechargeRate));
        partnerCode = "123456";
        // userName and packageTitle are read once here. Later account changes in the session do
        // not reach the MoMo parameters.
        userName = SdkSession.getInstance().account.mName;
        packageTitle = SdkSession.getInstance().packageTitle;

        // The request goes out before the header and step rows are added. Those rows still come
        // first as long as the callback runs after this method returns, because loadRechargeTypes
        // only appends.
        RechargeTypeRequest request = new RechargeTypeRequest(activity);
        request.setCallback(paywayListCallback);
        request.sendRequest();
        addHeaderItem();
        addStepItem(0);

        ((VegaIDActivityBilling) getActivity()).setBackPressListener(new OnBackPressNavigationButtonClick() {
            @Override
            public void onClick() {
                // Back press returns to the first step. It clears the rows, turns fragment
                // navigation back on and repeats the request, header and step sequence from
                // setupViews.
                items.clear();
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                RechargeTypeRequest request = new RechargeTypeRequest(activity);
                request.setCallback(paywayListCallback);
                request.sendRequest();
                addHeaderItem();
                addStepItem(0);
            }
        });
    }

    /**
     * Builds the header from packageName, the scaled amount string and the account mTotal_Pay. It
     * must run after setupViews has set those fields, otherwise it shows a null name and the
     * default "0".
     */
    private void addHeaderItem() {
        headerPayway = new PaywayObject(
                packageName,
                amount,
                "" + SdkSession.getInstance().account.mTotal_Pay
        );
        headerPayway.setViewType(R.string.type_header_item_payway);
        items.add(headerPayway);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Load all payment type in recharge type
     *
     * @param data all payment type
     */
    private void loadRechargeTypes(String data) {
        // Each element needs icon, url, type and name. getString throws on a missing key, which
        // stops the loop at that element. Rows parsed before it stay, and setupRecyclerView below
        // still shows them.
        try {
            JSONArray jArray = new JSONArray(data);
            for (int i = 0; i < jArray.length(); i++) {
                rechargeType = new RechargeTypeObject();
                JSONObject jObj = jArray.getJSONObject(i);
                rechargeType.mIcon = jObj.getString("icon");
                rechargeType.mUrl = jObj.getString("url");
                rechargeType.mType = jObj.getString("type");
                rechargeType.mName = jObj.getString("name");
                // Each row gets a handler that switches on the url the server sent. A url that
                // matches no case does nothing, and wallet_addcoin does nothing either.
                PaywayObject payway = new PaywayObject(rechargeType, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject rechargeType) {
                        switch (rechargeType.mUrl) {
                            case "inapp://?action=card_addcoin":
                                // Card payment stays on this screen. The list becomes header, step
                                // 1 and a card input row, and fragment navigation is turned off.
                                EventTracker.logEvent("THANH TOÁN SDK", "CARD_ADD_COIN - TRƯỚC KHI GỌI API", userContact);
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);

                                items.clear();
                                addHeaderItem();
                                addStepItem(1);
                                addCardItem();
                                // Old child views are removed before a new adapter is bound to the
                                // same RecyclerView.
                                menuList.removeAllViewsInLayout();
                                setupRecyclerView();
                                break;

                            case "inapp://?action=atm_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                                // ATM, V-xu and Visa share one pattern: show progress, fetch the
                                // server time, then build a PaymentRequest stamped with it and
                                // call fetchSalt. None of these three sets a response listener.
                                EventTracker.logEvent("THANH TOÁN SDK", "ATM_ADD_COIN - TRƯỚC KHI GỌI API", userContact);
                                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                    @Override
                                    public void onResult(String unixDateTime) {
                                        PaymentRequest request = new PaymentRequest(activity);
                                        // Here amount goes into the description field, while the
                                        // Visa case below uses setAmount.
                                        request.setDescription(amount);
                                        request.setPaymentType(15);
                                        request.setRequestTime(unixDateTime);
                                        request.setGameCode(SdkSession.getInstance().account.mName);
                                        request.fetchSalt();
                                    }
                                });
                                break;

                            case "inapp://?action=momo_addcoin":
                                startMomoRecharge();
                                break;

                            case "inapp://?action=wallet_addcoin":

                                break;

                            case "inapp://?action=vxu_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                                // Only reachable when the row was added, which needs mTotal_Pay
                                // above packageIndex (see the check after the switch).
                                EventTracker.logEvent("THANH TOÁN SDK", "CONVERT_VXU_TO_COIN - TRƯỚC KHI GỌI API", userContact);
                                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                    @Override
                                    public void onResult(String unixDateTime) {
                                        PaymentRequest request = new PaymentRequest(activity, null, 7,
                                                amount,
                                                SdkSession.getInstance().account.mName);
                                        request.setRequestTime(unixDateTime);
                                        request.fetchSalt();
                                    }
                                });
                                break;

                            case "inapp://?action=visa_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                                EventTracker.logEvent("THANH TOÁN SDK", "RECHARGE_VISA - TRƯỚC KHI GỌI API", userContact);
                                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                    @Override
                                    public void onResult(String unixDateTime) {
                                        PaymentRequest request = new PaymentRequest(activity);
                                        request.setPaymentType(14);
                                        request.setGameCode(SdkSession.getInstance().account.mName);
                                        request.setAmount(amount);
                                        request.setRequestTime(unixDateTime);
                                        request.fetchSalt();
                                    }
                                });
                                break;

                            case "inapp://?action=google_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                EventTracker.logEvent("THANH TOÁN SDK", "IAP_ADD_COIN - TRƯỚC KHI GỌI API", userContact);
                                // The list is cleared here. The header and step rows come back
                                // only in the branch of the package callback without iapAutoCheck.
                                items.clear();
                                // Progress and navigation changes for this path happen inside
                                // startIapRecharge.
                                startIapRecharge();
                                break;
                        }
                    }
                });

                // V-xu conversion is only offered above the session threshold
                if (rechargeType.mUrl.equals("inapp://?action=vxu_addcoin")) {
                    // The check is strict. With packageIndex 100, an mTotal_Pay of 100 hides the
                    // V-xu row and 101 shows it.
                    if (SdkSession.getInstance().account.mTotal_Pay > SdkSession.getInstance().packageIndex) {
                        payway.setViewType(R.string.type_content_payway);
                        items.add(payway);
                    }
                } else {
                    payway.setViewType(R.string.type_content_payway);
                    items.add(payway);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so a partial or empty list still gets an adapter.
        setupRecyclerView();
    }

    /**
     * Creates the order on the server first. packageCallback then stores the order id and starts
     * MoMo, so the MoMo step is skipped when this request fails.
     */
    private void startMomoRecharge() {
        ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String unixDateTime) {
                PaymentRequest request = new PaymentRequest(activity);
                request.setPaymentType(27);
                request.setGameCode(SdkSession.getInstance().account.mName);
                // The division runs before the string concatenation because / binds tighter than
                // +, so the server receives amount times rechargeRate divided by exchangeRate. With
                // integer fields, amount "10000", rechargeRate 1 and exchangeRate 100 send "100". The
                // MoMo app request on success sends amount times rechargeRate without the division.
                request.setAmount("" + (Integer.parseInt(amount) * SdkSession.getInstance().rechargeRate)
                        / SdkSession.getInstance().exchangeRate);
                // Of the PaymentRequests built here, only this one and the Google purchase
                // requests set a response listener. packageCallback carries the flow on.
                request.setResponseListener(packageCallback);
                request.setRequestTime(unixDateTime);
                request.fetchSalt();
            }
        });
    }

    /**
     * Makes a new adapter over items on every call, so changes to items show only after calling
     * this again. rootView must contain listMenu.
     */
    private void setupRecyclerView() {
        menuList = (RecyclerView) rootView.findViewById(R.id.listMenu);

        menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VegaObjectAdapter<PaywayObject>(getActivity(), items);
        menuList.setAdapter(adapter);
    }

    /**
     * Appends a step row with the given status and sets the back controls to match. Status 0 hides
     * the back image, while 1 and 2 show it. The action bar up arrow stays off in all three cases.
     * Any other status still adds the row but leaves the controls as they were.
     */
    private void addStepItem(int status) {
        PaywayObject stepItem = new PaywayObject();
        stepItem.setStepStatus(status);
        stepItem.setViewType(R.string.type_step_pay);
        items.add(stepItem);

        switch (status) {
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
        }
    }

    /**
     * Appends the card input row. The card case adds it after the header and a step-1 row.
     */
    private void addCardItem() {
        PaywayObject cardItem = new PaywayObject();
        cardItem.setViewType(R.string.type_pay_by_card);
        items.add(cardItem);
    }

    /**
     * Requests the in-app products for the fixed id "1000000". The caller has already cleared
     * items, so the screen keeps its old views until the callback rebuilds the rows or starts a
     * purchase.
     */
    private void startIapRecharge() {
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
        EventTracker.logEvent("THANH TOÁN SDK", "RECHARGE_IAP - TRƯỚC KHI GỌI API", userContact);
        InAppProductsRequest request = new InAppProductsRequest(activity);
        request.setProductId("1000000");
        // The string given here is passed on to showAutoRenewDialog when subscriptions exist.
        request.setCallback(buildPackageCallback("inapp://?action=google_addpackage"));
        request.requestInAppProducts();
    }

    /**
     * Returns a new listener on each call, so the -103 branch can register an equal callback on
     * the token refresher.
     */
    private ObjectLoadListener buildPackageCallback(final String productId) {
        return new ObjectLoadListener() {

            @Override
            public void onError(String error) {
                Log.e("error", error);
                activity.dismissProgress();
                activity.showErrorToast(-404, error);
            }

            @Override
            public void onObjectResult(boolean success, ListItem item, ApiResponse response) {

                activity.dismissProgress();

                if (success) {
                    // Without iapAutoCheck every product is a tappable row. With it, the
                    // products are split by issub and either the auto-renew dialog
                    // or a direct purchase.
                    if (!SdkSession.getInstance().iapAutoCheck) {
                        // Restores the header and a step-1 row that the Google case cleared, then
                        // appends one pay_by_google row per product.
                        addHeaderItem();
                        addStepItem(1);
                        try {
                            JSONArray jArray = new JSONArray(response.data);
                            if (jArray.length() != 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObj = jArray.getJSONObject(i);
                                    selectedPayway = new PaywayObject();
                                    selectedPayway.mIDGoogle = (jObj.getString("id"));
                                    selectedPayway.mProductIDGoogle = (jObj.getString("product_id"));
                                    selectedPayway.mProductNameGoogle = (jObj.getString("product_name"));
                                    selectedPayway.mPriceUSAGoogle = (jObj.getString("price_usa"));
                                    // price_vnd is read with getInt and kept as its decimal text,
                                    // so the later Integer.parseInt comparisons with amount can
                                    // read it. A value that getInt cannot read as a number throws
                                    // and ends parsing.
                                    selectedPayway.mPriceVNDGoogle = ("" + jObj.getInt("price_vnd"));
                                    selectedPayway.mPriceVegaGoogle = (jObj.getString("price_vega"));
                                    // The listener gets a product id. It then sends a purchase
                                    // with that id as merchant key and payment type 16, with no
                                    // price check.
                                    selectedPayway.mListenerGoogle = new CoinPackageListener() {
                                        @Override
                                        public void onCoinPackageListener(final String productID) {
                                            Log.e("productID", productID + "|");
                                            activity.showLoadingWithCancel(activity.getString(R.string.loading_please), null);
                                            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                @Override
                                                public void onResult(String unixDateTime) {
                                                    PaymentRequest paymentRequest = new PaymentRequest(activity);
                                                    paymentRequest.setMerchantKey(productID);
                                                    paymentRequest.setGameCode(SdkSession.getInstance().account.mName);
                                                    paymentRequest.setPaymentType(16);
                                                    paymentRequest.setRequestTime(unixDateTime);
                                                    // buildGoogleRechargeCallback keeps productID so it
                                                    // can pass it on to the purchase screen after the
                                                    // server answers.
                                                    paymentRequest.setResponseListener(buildGoogleRechargeCallback(productID));
                                                    paymentRequest.fetchSalt();
                                                }
                                            });

                                        }
                                    };

                                    selectedPayway.setViewType(R.string.pay_by_google);
                                    items.add(selectedPayway);
                                }
                            }

                            // Runs even when the array is empty, which leaves only the header and
                            // step rows on screen.
                            menuList.removeAllViewsInLayout();
                            setupRecyclerView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            JSONArray jArray = new JSONArray(response.data);
                            if (jArray.length() != 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObj = jArray.getJSONObject(i);
                                    selectedPayway = new PaywayObject();
                                    selectedPayway.mIDGoogle = (jObj.getString("id"));
                                    selectedPayway.mProductIDGoogle = (jObj.getString("product_id"));
                                    selectedPayway.mProductNameGoogle = (jObj.getString("product_name"));
                                    selectedPayway.mPriceUSAGoogle = (jObj.getString("price_usa"));
                                    selectedPayway.mPriceVNDGoogle = ("" + jObj.getInt("price_vnd"));
                                    selectedPayway.mPriceVegaGoogle = (jObj.getString("price_vega"));
                                    // issub is compared as text, so only the exact string "0"
                                    // counts as one-time.
                                    selectedPayway.isSub = (jObj.getString("issub"));
                                    if (selectedPayway.isSub.equals("0")) {
                                        oneTimeList.add(selectedPayway);
                                    } else {
                                        subcribedList.add(selectedPayway);
                                    }
                                }

                                // The progress was already dismissed at the top of this callback.
                                // This call repeats it before the dialog or the purchase starts.
                                activity.dismissProgress();
                                // Subscriptions take priority: if any exist, the user chooses in
                                // the dialog. Otherwise a one-time package is bought without
                                // asking.
                                if (subcribedList != null && subcribedList.size() > 0) {
                                    showAutoRenewDialog(productId);
                                } else {
                                    // With no one-time packages either, the callback returns
                                    // without any message.
                                    if (oneTimeList == null || oneTimeList.size() == 0) {
                                        return;
                                    }
                                    // Buy the first one-time package that covers the amount
                                    for (int i = 0; i < oneTimeList.size(); i++) {
                                        // Picks the first package in response order whose VND
                                        // price is at least amount. With amount "10000" and prices
                                        // 5000, 10000, 20000 it picks 10000. If none is large
                                        // enough, nothing is bought and no message is shown.
                                        if (Integer.parseInt(oneTimeList.get(i).mPriceVNDGoogle)
                                                >= Integer.parseInt(amount)) {
                                            final PaywayObject matchedPackage = oneTimeList.get(i);
                                            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                @Override
                                                public void onResult(String unixDateTime) {
                                                    PaymentRequest request = new PaymentRequest(activity);
                                                    request.setMerchantKey(matchedPackage.mProductIDGoogle);
                                                    request.setGameCode(SdkSession.getInstance().account.mName);
                                                    request.setPaymentType(16);
                                                    request.setRequestTime(unixDateTime);
                                                    request.setResponseListener(buildGoogleRechargeCallback(matchedPackage.mProductIDGoogle));
                                                    request.fetchSalt();
                                                }
                                            });
                                            // Stops after the first match, so each response sends
                                            // at most one purchase request.
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // -102 shows the token error and records -102 in activity.currentState.
                    if (response.errorCode == -102) {
                        activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                        activity.currentState = -102;
                    } else if (response.errorCode == -103) {
                        // -103 repeats the product request through a TokenRefresher with the same
                        // product id "1000000" and a new callback of this kind.
                        TokenRefresher tokenRefresher = new TokenRefresher(activity, null, "1000000", "product");
                        tokenRefresher.setCallback(buildPackageCallback("inapp://?action=google_addpackage"));
                        tokenRefresher.refreshToken();
                    } else {
                        try {
                            // Other errors read "message" from response.toString() as JSON. A
                            // parse failure is only printed, with no toast.
                            JSONObject json = new JSONObject(response.toString());
                            activity.showErrorToast(response.errorCode, json.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Accept buys the first subscription priced at or above amount, and Cancel buys the first
     * one-time package priced at or above amount. Both send payment type 16 with
     * buildGoogleRechargeCallback. With no list for a button, that button does nothing and the
     * dialog stays open.
     */
    private void showAutoRenewDialog(final String productId) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_auto_pay_package); // set dialog layout

        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        TextView btnAccept = (TextView) dialog.findViewById(R.id.btnAccept);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);

        tvMessage.setText("Bạn đang thanh toán cho " + packageName + ". Bạn có muốn hệ thống tự động gia hạn " + packageName + " hàng tháng không?");

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subcribedList == null || subcribedList.size() == 0) {
                    return;
                }
                for (int i = 0; i < subcribedList.size(); i++) {
                    if (Integer.parseInt(subcribedList.get(i).mPriceVNDGoogle)
                            >= Integer.parseInt(amount)) {

                        // The dialog closes only when a subscription matches. If none costs at
                        // least amount, it stays open and Accept has no effect.
                        dialog.dismiss();
                        // Copied to a final local so the listener can use it. The list is read
                        // again by index when the time arrives.
                        final int index = i;

                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String unixDateTime) {
                                PaymentRequest request = new PaymentRequest(activity);
                                request.setMerchantKey(subcribedList.get(index).mProductIDGoogle);
                                request.setGameCode(SdkSession.getInstance().account.mName);
                                request.setPaymentType(16);
                                request.setRequestTime(unixDateTime);
                                request.setResponseListener(buildGoogleRechargeCallback(subcribedList.get(index).mProductIDGoogle));
                                request.fetchSalt();
                            }
                        });

                        break;
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oneTimeList == null || oneTimeList.size() == 0) {
                    return;
                }
                for (int i = 0; i < oneTimeList.size(); i++) {
                    // The dialog is dismissed on the first loop pass, whether or not that package
                    // matches.
                    dialog.dismiss();
                    if (Integer.parseInt(oneTimeList.get(i).mPriceVNDGoogle)
                            >= Integer.parseInt(amount)) {

                        final int index = i;
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String unixDateTime) {
                                PaymentRequest request = new PaymentRequest(activity);
                                request.setMerchantKey(oneTimeList.get(index).mProductIDGoogle);
                                request.setGameCode(SdkSession.getInstance().account.mName);
                                request.setPaymentType(16);
                                request.setRequestTime(unixDateTime);
                                request.setResponseListener(buildGoogleRechargeCallback(oneTimeList.get(index).mProductIDGoogle));
                                request.fetchSalt();
                            }
                        });


                        break;
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * On success it opens VegaIDRechargeGoogleActivity and passes the product id and the order
     * number from data under the extras "product id recharge package" and "no order".
     */
    private ObjectLoadListener buildGoogleRechargeCallback(final String productId) {
        return new ObjectLoadListener() {

            @Override
            public void onError(String error) {
                Log.e("error", error);
                activity.dismissProgress();
                activity.showErrorToast(-404, error);

            }

            @Override
            public void onObjectResult(boolean success, ListItem item, ApiResponse response) {
                activity.dismissProgress();
                if (success) {
                    Intent intent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    intent.putExtra("product id recharge package", productId);
                    intent.putExtra("no order", response.data);
                    getActivity().startActivity(intent);
                } else {
                    // Both -102 and -103 show their own toast and then set currentState to -102.
                    // No token refresh is tried here.
                    if (response.errorCode == -102) {
                        activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                        activity.currentState = -102;
                    } else if (response.errorCode == -103) {
                        activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                        activity.currentState = -102;
                    } else {
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            activity.showErrorToast(response.errorCode, json.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Receives the MomoPaymentTask result as JSON text. A missing transid makes getString throw
     * before status is checked, so the catch shows the failure toast. A missing status reads as -1
     * and counts as failure.
     */
    @Override
    public void onMomoResult(String data) {
        Log.d("MoMo - receiveResult", data);
        JSONObject json;
        try {
            json = new JSONObject(data);
            final int status = json.optInt("status", -1);
            final String transId = json.getString("transid");
            // Status 0 confirms the payment with the server, sending the order id and the transid.
            if (status == 0) {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String unixDateTime) {
                        PaymentRequest request = new PaymentRequest(activity);
                        request.setGameCode(SdkSession.getInstance().account.mName);
                        // The order id is sent in the phone field and the transid in the email
                        // field of this request.
                        request.setPhone(serverOrderId);
                        request.setEmail(transId);
                        // The confirmation sends amount unscaled, not multiplied by rechargeRate as in
                        // the MoMo app request.
                        request.setAmount(amount);
                        request.setRequestTime(unixDateTime);
                        request.setPaymentType(19);
                        // status is always 0 on this path and is sent as the text "0" through
                        // setProductName.
                        request.setProductName("" + status);
                        request.fetchSalt();
                    }
                });
                // The toast appears while the confirmation request is still pending, using the
                // result message when it is non-empty and the success text otherwise.
                Toast.makeText(activity,
                        !json.optString("message").equals("") ? json.optString("message") : getString(R.string.txt_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                activity.dismissProgress();
                // An empty or missing message falls back to the failure text.
                Toast.makeText(activity, !json.optString("message").equals("") ? json.optString("message") : getString(R.string.txt_fail),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.dismissProgress();
            Toast.makeText(activity, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the back controls on every resume, even when the screen was on step 1 with the
        // back image shown.
        activity.backNavigationImage.setVisibility(View.GONE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code -1 => resultOk
        // result code 0 => resultCancel
        Log.e("on result", "onresult");

        // Any task stored in pendingTask is cancelled before the new result is handled.
        if (pendingTask != null) {
            pendingTask.cancel();
        }

        // Only request code 1 is handled, and only RESULT_OK with a non-null intent, a status
        // extra of 0 and a non-empty data token starts a payment. Every other case shows a toast.
        // Status -1, also the default when the extra is missing, shows txt_please_update_app_momo.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getIntExtra("status", -1) == 0) {
                        String token = data.getStringExtra("data");
                        if (token != null && !token.equals("")) {
                            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                            // MomoPaymentTask reads these parameters by position, so the order is
                            // token, partner code, order id, user name, then the scaled amount.
                            // The amount is amount times rechargeRate divided by exchangeRate, the same
                            // value sent when the order was created.
                            String params[] = {
                                    token,
                                    partnerCode,
                                    paymentOrderId,
                                    userName,
                                    ""
                                            + (Integer.parseInt(amount) * SdkSession.getInstance().rechargeRate)
                                            / SdkSession.getInstance().exchangeRate};

                            // On API 11 and later the task runs on the thread pool with all five
                            // parameters. Older versions call execute with the token alone.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new MomoPaymentTask(activity, this)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                            } else {
                                MomoPaymentTask t = new MomoPaymentTask(activity, this);
                                String tokenList[] = {
                                        token
                                };
                                t.execute(tokenList);
                            }
                        } else {
                            Toast.makeText(activity, getString(R.string.not_receive_info),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (data.getIntExtra("status", -1) == -1) {
                        Toast.makeText(activity, getString(R.string.txt_please_update_app_momo),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                activity,
                                data.getStringExtra("message") != null ? data.getStringExtra("message")
                                        : getString(R.string.not_receive_info), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
        }
    }
}
