/*
 * Shows the payment ways fetched from the server as RecyclerView rows, then, when one is tapped,
 * replaces them with that way's step: an amount row for direct payments, a card row, or Google
 * product packages. Data flows from RechargeTypeLoader into paymentListCallback and
 * parsePaymentTypes, whose row handlers rebuild items and redraw it through refreshList(). A
 * direct payment stores the amount, sends a PaymentRequest of type 31, and on success
 * rechargeCallback calls MomoPaymentHelper; the result for request code 1 comes back in
 * onActivityResult(), which runs MomoPaymentTask, and onMomoResult() then sends a type 19
 * confirmation. A Google purchase loads packages, sends a type 16 request and opens
 * VegaIDRechargeGoogleActivity with the returned order. The fields amount, requestId, orderId and
 * defaultPin carry values between these asynchronous steps, so each must be set before a later
 * step reads it.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.adapter.VegaObjectAdapter;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.momo.MomoEnvironment;
import vn.com.mimenix.clipvn.momo.MomoPaymentHelper;
import vn.com.mimenix.clipvn.momo.MomoPaymentTask;
import vn.com.mimenix.clipvn.momo.PaymentHandler;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackListener;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnClickListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.payment.InAppProductsRequest;
import vn.com.mimenix.clipvn.payment.RechargeTypeLoader;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

/**
 * Screen that lists payment ways and then the step for the chosen way. The list is always rebuilt
 * in one order: header row, step row, then content rows, and refreshList() puts it on screen. It
 * also receives the MoMo task result through onMomoResult().
 */
public class PaymentWayFragment extends BaseFragment implements MomoPaymentTask.MomoResultListener {

    /**
     * Reassigned for each entry parsed in parsePaymentTypes, so after the loop it holds the last
     * entry; click handlers read the object passed to them, not this field.
     */
    private RechargeTypeObject selectedType;
    /**
     * Replaced by a new adapter on every refreshList() call.
     */
    private VegaObjectAdapter<RechargeVxuObject> adapter;
    /**
     * Assigned in refreshList(); the row click handlers call removeAllViewsInLayout on it, which
     * works because parsePaymentTypes calls refreshList() before any row can be tapped.
     */
    private RecyclerView listView;
    /**
     * The one list the adapter shows; flows clear and refill it in place and then hand it to a new
     * adapter.
     */
    private ArrayList<VegaObjectBase> items;
    /**
     * Recreated by each addHeaderItem() call, so it takes the accountName, amount and coin balance
     * current at that moment.
     */
    private RechargeVxuObject headerItem;
    /**
     * Overwritten for each package parsed; in the auto-check path the loop breaks on the matching
     * package, so the later time callback still reads that package.
     */
    private RechargeVxuObject googleProduct;
    /**
     * Cancelled at the start of onActivityResult() when it is not null.
     */
    private PaymentHandler pendingTask;
    private String orderId;
    /**
     * Kept as a decimal string and parsed with Integer.parseInt in three places, so it must stay
     * numeric; "0" lets any package match in the auto-check path.
     */
    private String amount = "0";
    /**
     * Passed to MomoPaymentHelper and as the second MomoPaymentTask parameter; each direct payment
     * click sets it back to this value.
     */
    private String defaultPin = "123456";
    private String accountName;
    /**
     * Set from the response data in rechargeCallback and sent as the third MomoPaymentTask
     * parameter.
     */
    private String requestId;
    /**
     * Sent as the fourth MomoPaymentTask parameter.
     */
    private String sessionKey;
    /**
     * Set by the card and Google choices and cleared through activity.backListener; onResume()
     * reads it to decide whether the back image shows.
     */
    private boolean isCardFlow = false;

    /**
     * Sets a flag on the shared SdkSession instance, so the change stays visible to code that
     * reads the session after this fragment's view is gone.
     */
    @Override
    public void onDestroyView() {
        SdkSession.getInstance().isDebug = true;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("Recharge Zen", activity.getSupportFragmentManager().getBackStackEntryCount() + " <-------------- ");
        // Hides the back image by default; it is shown again below only for the card or Google
        // flows, and never when retryCount is 2.
        activity.backNavigationImage.setVisibility(View.GONE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        if (SdkSession.getInstance().retryCount != 2 && isCardFlow) {
            activity.backNavigationImage.setVisibility(View.VISIBLE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    /**
     * Guarded by isAdded() because it calls getString and uses the host activity. The type request
     * is sent first and the header and step 0 rows are added after it; the parsed type rows land
     * after them as long as the callback arrives after this method returns. None of these rows
     * appear until parsePaymentTypes calls refreshList().
     */
    @Override
    protected void setupViews() {
        if (isAdded()) {
            activity.backNavigationImage.setVisibility(View.GONE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            items = new ArrayList<>();
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            RechargeTypeLoader getRechargeInfo = new RechargeTypeLoader(activity);
            getRechargeInfo.setCallback(paymentListCallback);
            getRechargeInfo.requestRechargeTypes();
            addHeaderItem();
            addStepItem(0);
            ((VegaIDActivityBilling) getActivity()).setBackPressListener(new OnBackPressNavigationButtonClick() {
                @Override
                public void onClick() {
                    // Back from a chosen way repeats the setup sequence; clearing first drops the
                    // old step rows, and setFragmentNavigation(true) undoes the false set when a
                    // way was chosen.
                    items.clear();
                    activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                    ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                    RechargeTypeLoader getRechargeInfo = new RechargeTypeLoader(activity);
                    getRechargeInfo.setCallback(paymentListCallback);
                    getRechargeInfo.requestRechargeTypes();
                    addHeaderItem();
                    addStepItem(0);
                }
            });
            // Runs on back so that onResume() stops showing the back image once the card or Google
            // flow is left.
            activity.backListener = new OnBackListener() {
                @Override
                public void onBack() {
                    isCardFlow = false;
                }
            };
        }
    }

    private void addHeaderItem() {
        // The coin balance is turned into text here, so a new balance shows only after the header
        // is rebuilt.
        headerItem = new RechargeVxuObject(accountName, amount, SdkSession.getInstance().coinBalance + "");
        headerItem.setViewType(R.string.type_header_item_payway);
        items.add(headerItem);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Every JSON entry must have icon, url, type and name; a missing key throws JSONException,
     * which ends the loop with the rows added so far kept, and refreshList() still runs
     * afterwards.
     */
    private void parsePaymentTypes(String json) {
        try {
            RechargeVxuObject menu;
            JSONArray listArr = new JSONArray(json);
            // On an empty array getJSONObject(0) throws before the loop, so only the header and
            // step rows are shown.
            Log.e("item", listArr.getJSONObject(0).toString());
            for (int i = 0; i < listArr.length(); i++) {
                selectedType = new RechargeTypeObject();
                JSONObject obj = listArr.getJSONObject(i);
                selectedType.mIcon = obj.getString("icon");
                selectedType.mUrl = obj.getString("url");
                selectedType.mType = obj.getString("type");
                selectedType.mName = obj.getString("name");

                menu = new RechargeVxuObject(selectedType, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject value) {
                        Log.e("url", value.mUrl);
                        // Matches the exact url string; any other url leaves the screen unchanged.
                        // The atm, visa and momo cases run the same steps and differ only in the
                        // flag handed to addDirectPaymentItem.
                        switch (value.mUrl) {
                            case "inapp://?action=atm_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                EventTracker.logEvent("PAY_QUOCTE", "START","");
                                items.clear();
                                addHeaderItem();
                                addStepItem(1);
                                addDirectPaymentItem("inapp://?action=atm_addcoin");
                                // Old child views are removed before refreshList() attaches a new
                                // adapter to the rebuilt items.
                                listView.removeAllViewsInLayout();
                                refreshList();
                                break;
                            case "inapp://?action=visa_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                EventTracker.logEvent("PAY_QUOCTE", "START","");
                                items.clear();
                                addHeaderItem();
                                addStepItem(1);
                                addDirectPaymentItem("inapp://?action=visa_addcoin");
                                listView.removeAllViewsInLayout();
                                refreshList();
                                break;
                            case "inapp://?action=card_addcoin":
                                isCardFlow = true;
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                items.clear();
                                addHeaderItem();
                                addStepItem(1);
                                addCardItem();
                                listView.removeAllViewsInLayout();
                                refreshList();
                                break;
                            case "inapp://?action=google_addcoin":
                                isCardFlow = true;
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                EventTracker.logEvent("INAPP_GG", "START", "");
                                items.clear();
                                // No rows are added here; createProductCallback adds the header,
                                // step and package rows later, and only when iapAutoCheck is
                                // false.
                                startGooglePurchase();
                                break;
                            case "inapp://?action=momo_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                EventTracker.logEvent("PAY_QUOCTE", "START","");
                                items.clear();
                                addHeaderItem();
                                addStepItem(1);
                                addDirectPaymentItem("inapp://?action=momo_addcoin");
                                listView.removeAllViewsInLayout();
                                refreshList();
                                break;
                            default:
                                break;
                        }
                    }
                });

                // With retryCount 2 no payment way rows are added at all; finding the Google entry
                // starts the purchase and the break leaves the for loop, so later entries are not
                // parsed, and refreshList() then shows the cleared list.
                if (SdkSession.getInstance().retryCount == 2) {
                    // Only Google in-app payment is offered in this mode: start it right away
                    if (selectedType.mUrl.equals("inapp://?action=google_addcoin")) {
                        ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                        EventTracker.logEvent("INAPP_GG", "START", "");
                        items.clear();
                        startGooglePurchase();
                        break;
                    }
                } else {
                    if (selectedType.mUrl.equals("inapp://?action=vxu_addcoin")) {
                        // The vxu entry is shown only when mTotal_Pay is strictly greater than
                        // packageIndex; with both equal to 5 it is hidden.
                        if (SdkSession.getInstance().account.mTotal_Pay > SdkSession.getInstance().packageIndex) {

                            menu.setViewType(R.string.type_content_payway);
                            items.add(menu);

                        }
                    } else {
                        menu.setViewType(R.string.type_content_payway);
                        items.add(menu);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refreshList();
    }

    /**
     * Loads the packages for the fixed product id "1000000"; the callback either buys a package at
     * once or lists them, depending on iapAutoCheck.
     */
    private void startGooglePurchase() {
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
        EventTracker.logEvent("INAPP_GG", "START", "");
        InAppProductsRequest getProductGoogle = new InAppProductsRequest(activity);
        getProductGoogle.setProductId("1000000");
        getProductGoogle.setCallback(createProductCallback("inapp://?action=google_addpackage"));
        getProductGoogle.requestInAppProducts();
    }

    /**
     * Builds the listener for the package request. Error -103 starts TokenRefresher with a fresh
     * listener of the same kind, so a successful refresh comes back here and parses the packages;
     * -102 sets currentState; any other code shows the "message" read from response.toString() as
     * JSON, and if that parse fails only the stack trace is printed.
     */
    private ObjectLoadListener createProductCallback(final String url) {
        return new ObjectLoadListener() {
            @Override
            public void onError(String message) {
                Log.e("error", message);
                activity.dismissProgress();
                activity.showErrorToast(-404, message);
            }

            @Override
            public void onObjectResult(boolean done, ListItem item, ApiResponse response) {
                activity.dismissProgress();
                Log.e("get product", response.toString());
                if (done) {
                    // With iapAutoCheck there is no list. The first package whose price_vnd is at least
                    // the requested amount is bought directly. With amount "50000" and prices
                    // 20000, 50000, 100000, the 50000 package is chosen. With amount "0" the first
                    // package always matches.
                    if (SdkSession.getInstance().iapAutoCheck) {
                        // Buy the first package whose price covers the requested amount
                        try {
                            JSONArray jArr = new JSONArray(response.data);
                            if (jArr.length() != 0) {
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject jObj = jArr.getJSONObject(i);
                                    googleProduct = new RechargeVxuObject();
                                    googleProduct.mIDGoogle = jObj.getString("id");
                                    googleProduct.mProductIDGoogle = jObj.getString("product_id");
                                    googleProduct.mProductNameGoogle = jObj.getString("product_name");
                                    googleProduct.mPriceUSAGoogle = jObj.getString("price_usa");
                                    googleProduct.mPriceVNDGoogle = jObj.getInt("price_vnd") + "";
                                    googleProduct.mPriceVegaGoogle = jObj.getString("price_vega");
                                    // Integer.parseInt(amount) runs for each package; a
                                    // non-numeric amount throws NumberFormatException, which the
                                    // JSONException catch does not handle.
                                    if (jObj.getInt("price_vnd") >= Integer.parseInt(amount)) {
                                        // The request is built only once the time arrives; the
                                        // break right after ensures a single request for the first
                                        // matching package. If no package covers the amount,
                                        // nothing happens, and the loading dialog is already
                                        // dismissed.
                                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                PaymentRequest req = new PaymentRequest(activity);
                                                req.setMerchantKey(googleProduct.mProductIDGoogle);
                                                req.setRequestTime(time);
                                                req.setGameCode(SdkSession.getInstance().account.mName);
                                                // Both Google paths send payment type 16 with the
                                                // package's product_id as the merchant key.
                                                req.setPaymentType(16);
                                                req.setResponseListener(createRechargeInitCallback(googleProduct.mProductIDGoogle));
                                                req.fetchSalt();
                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without iapAutoCheck there is one row per package under the header
                        // and step rows, and buys from the chosen row.
                        addHeaderItem();
                        addStepItem(1);
                        try {
                            JSONArray jArr = new JSONArray(response.data);
                            if (jArr.length() != 0) {
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject jObj = jArr.getJSONObject(i);
                                    googleProduct = new RechargeVxuObject();
                                    googleProduct.mIDGoogle = jObj.getString("id");
                                    googleProduct.mProductIDGoogle = jObj.getString("product_id");
                                    googleProduct.mProductNameGoogle = jObj.getString("product_name");
                                    googleProduct.mPriceUSAGoogle = jObj.getString("price_usa");
                                    googleProduct.mPriceVNDGoogle = jObj.getInt("price_vnd") + "";
                                    googleProduct.mPriceVegaGoogle = jObj.getString("price_vega");
                                    // Each row gets its own listener that receives the product id
                                    // from the tapped row, so it does not depend on googleProduct,
                                    // which ends the loop holding the last package.
                                    googleProduct.mListenerGoogle = new CoinPackageListener() {
                                        @Override
                                        public void onCoinPackageListener(final String productId) {
                                            Log.e("productID", productId + "|");
                                            activity.showLoadingWithCancel(activity.getString(R.string.loading_please), null);
                                            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                                @Override
                                                public void onResult(String time) {
                                                    PaymentRequest req = new PaymentRequest(activity);
                                                    req.setMerchantKey(productId);
                                                    req.setGameCode(SdkSession.getInstance().account.mName);
                                                    req.setPaymentType(16);
                                                    req.setRequestTime(time);
                                                    req.setResponseListener(createRechargeInitCallback(productId));
                                                    req.fetchSalt();
                                                }
                                            });
                                        }
                                    };
                                    googleProduct.setViewType(R.string.pay_by_google);
                                    items.add(googleProduct);
                                }
                            }
                            // Inside the try, so a malformed package skips the redraw, and rows
                            // added before the failure are not put on screen here.
                            listView.removeAllViewsInLayout();
                            refreshList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (response.errorCode == -102) {
                        activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                        activity.currentState = -102;
                    } else if (response.errorCode == -103) {
                        // Call request update access token
                        TokenRefresher getAccessToken = new TokenRefresher(activity, null, "1000000", "product");
                        getAccessToken.setCallback(createProductCallback("inapp://?action=google_addpackage"));
                        getAccessToken.refreshToken();
                    } else {
                        try {
                            activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Handles the type 31 order request started in rechargeWithAmount(). Unlike
     * paymentListCallback, error -103 here only shows a toast and sets currentState, with no token
     * refresh.
     */
    private ObjectLoadListener rechargeCallback = new ObjectLoadListener() {
        @Override
        public void onError(String message) {
            activity.dismissProgress();
            activity.showErrorToast(-404, message);
        }

        @Override
        public void onObjectResult(boolean done, ListItem item, ApiResponse response) {
            activity.dismissProgress();
            if (done) {
                // The same server value becomes the request id and the order id. The request id
                // goes to MomoPaymentTask and the order id goes to the action 19 confirmation in
                // onMomoResult().
                requestId = response.data;
                orderId = response.data;
                // The amount sent is the stored amount times exchangeRate: amount "20" with
                // exchangeRate 1000 gives 20000. The product is an int, so it wraps past
                // Integer.MAX_VALUE.
                MomoPaymentHelper.requestPayment(activity, defaultPin, Integer.parseInt(amount) * SdkSession.getInstance().exchangeRate, MomoEnvironment.DEFAULT, "Rechase to Sampleshop", "SampleUser");
            } else {
                if (response.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if (response.errorCode == -103) {
                    activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                    activity.currentState = -102;
                } else {
                    try {
                        activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Receives the payment way list. On -103 it refreshes the token and passes itself as the
     * callback, so a successful refresh lands back here and is parsed; each further -103 result
     * starts another refresh.
     */
    private ObjectLoadListener paymentListCallback = new ObjectLoadListener() {
        @Override
        public void onError(String message) {
            Log.e("error", message);
            activity.dismissProgress();
            activity.showErrorToast(-404, message);
            EventTracker.logEvent("LAY DANH SACH THANH TOAN", "ERROR", "-404" + message);
        }

        @Override
        public void onObjectResult(boolean done, ListItem item, ApiResponse response) {
            activity.dismissProgress();
            Log.e("Lấy List PTTT", response.toString());
            if (done) {
                EventTracker.logEvent("LAY DANH SACH THANH TOAN", "SUCCESS", response.errorCode + response.message);
                parsePaymentTypes(response.data);
            } else {
                EventTracker.logEvent("LAY DANH SACH THANH TOAN", "ERROR", response.errorCode + response.message);
                if (response.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if (response.errorCode == -103) {
                    TokenRefresher getToken = new TokenRefresher(activity);
                    getToken.setActionType("RECHARGE_ZEN");
                    getToken.setCallback(paymentListCallback);
                    getToken.refreshToken();
                } else {
                    try {
                        activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Listener for the type 16 request of a Google package; on success it opens
     * VegaIDRechargeGoogleActivity with the product id and the response data as extras.
     */
    private ObjectLoadListener createRechargeInitCallback(final String productId) {
        return new ObjectLoadListener() {
            @Override
            public void onError(String message) {
                Log.e("error", message);
                activity.dismissProgress();
                activity.showErrorToast(-404, message);
            }

            @Override
            public void onObjectResult(boolean done, ListItem item, ApiResponse response) {
                activity.dismissProgress();
                Log.e("recharge mobile init", response.toString());
                if (done) {
                    Intent recharge = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    // The receiving activity must read these exact extra keys.
                    recharge.putExtra("product id recharge package", productId);
                    recharge.putExtra("no order", response.data);
                    getActivity().startActivity(recharge);
                } else {
                    if (response.errorCode == -102) {
                        activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                        activity.currentState = -102;
                    } else if (response.errorCode == -103) {
                        activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                        activity.currentState = -102;
                    } else {
                        try {
                            activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Looks up the view and builds a new layout manager and adapter on every call instead of
     * notifying the old adapter; the adapter is given the same items instance, and rootView must
     * already exist.
     */
    private void refreshList() {
        listView = (RecyclerView) rootView.findViewById(R.id.listMenu);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VegaObjectAdapter<>(getActivity(), items);
        listView.setAdapter(adapter);
    }

    /**
     * The flag is stored on the row, and the row's click reports the amount the user chose.
     */
    private void addDirectPaymentItem(String mFlag) {
        RechargeVxuObject recharge = new RechargeVxuObject();
        recharge.mFlag = mFlag;
        recharge.mOnClick = new OnClickListener() {
            @Override
            public void onClick(int mAmount) {
                // Stored before the request, because rechargeCallback, onMomoResult() and
                // onActivityResult() read amount later.
                amount = mAmount + "";
                // Reset on every click, so MomoPaymentHelper and MomoPaymentTask receive the same
                // pin for each direct payment.
                defaultPin = "123456";
                rechargeWithAmount(mAmount);
            }
        };
        recharge.setViewType(R.string.recharge_atm_vxu);
        items.add(recharge);
    }

    private void rechargeWithAmount(final int mAmount) {
        ((VegaIDActivityBilling) getActivity()).closing = false;
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                PaymentRequest req = new PaymentRequest(activity);
                // Every direct payment way (atm, visa, momo) sends type 31 and goes on through
                // rechargeCallback in the same way.
                req.setPaymentType(31);
                req.setGameCode(SdkSession.getInstance().account.mName);
                // Multiplication comes before integer division, so the fraction is dropped once,
                // at the end. mAmount 12345, rechargeRate 2 and exchangeRate 1000 give 24690 / 1000 =
                // "24". An exchangeRate of 0 throws ArithmeticException.
                req.setAmount((mAmount * SdkSession.getInstance().rechargeRate / SdkSession.getInstance().exchangeRate) + "");
                req.setResponseListener(rechargeCallback);
                req.setRequestTime(time);
                req.fetchSalt();
            }
        });
    }

    /**
     * Adds the step row and sets the host's back image: status 0 hides it, 1 and 2 show it, other
     * values leave it unchanged, and retryCount 2 always hides it. Home-as-up is disabled in every
     * branch.
     */
    private void addStepItem(int mStepStatus) {
        RechargeVxuObject step = new RechargeVxuObject();
        step.setStepStatus(mStepStatus);
        step.setViewType(R.string.type_step_pay);
        items.add(step);

        if (SdkSession.getInstance().retryCount != 2) {
            switch (mStepStatus) {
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
        } else {
            activity.backNavigationImage.setVisibility(View.GONE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void addCardItem() {
        // A row with no data of its own; only its view type marks it as the card step.
        RechargeVxuObject cardItem = new RechargeVxuObject();
        cardItem.setViewType(R.string.recharge_by_card);
        items.add(cardItem);
    }

    // Called when the MoMo payment task completes, successfully or not
    @Override
    public void onMomoResult(String result) {
        // A missing status defaults to -1 and counts as a failure. A missing transid throws
        // JSONException, so the catch shows the failure toast even when status is 0.
        Log.d("MoMo - receiveResult", result);
        try {
            JSONObject ret = new JSONObject(result);
            final int status = ret.optInt("status", -1);
            final String transId = ret.getString("transid");
            if (status == 0) {
                // success
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                // The type 19 confirmation carries orderId in the phone field, transId in the
                // email field, the stored amount, and the status as the product name; no response
                // listener is attached here.
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        PaymentRequest req = new PaymentRequest(activity);
                        req.setGameCode(SdkSession.getInstance().account.mName);
                        req.setPhone(orderId);
                        req.setEmail(transId);
                        req.setRequestTime(time);
                        req.setAmount(amount);
                        req.setPaymentType(19);
                        req.setProductName(status + "");
                        req.fetchSalt();
                    }
                });
                // Shown right after the confirmation is started, before it completes; an empty
                // message falls back to the stock success text.
                Toast.makeText(activity, !ret.optString("message").equals("") ? ret.optString("message") : getString(R.string.txt_success), Toast.LENGTH_SHORT).show();
            } else {
                // failed
                activity.dismissProgress();
                Toast.makeText(activity, !ret.optString("message").equals("") ? ret.optString("message") : getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.dismissProgress();
            Toast.makeText(activity, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("on result", "onresult");
        // Any pending task is cancelled before the request and result codes are checked.
        if (pendingTask != null) {
            pendingTask.cancel();
        }
        // Only request code 1 with result -1, the value of Activity.RESULT_OK, is handled; any
        // other pair shows the not-received toast.
        if ((requestCode == 1) && (resultCode == -1)) {
            if (data != null) {
                // Status 0 with a non-empty token starts the task. Status -1, which is also the
                // default when the extra is missing, asks the user to update the app; any other
                // status shows the returned message, or the stock text when there is none.
                if (data.getIntExtra("status", -1) == 0) {
                    String token = data.getStringExtra("data");
                    if (token != null && !token.equals("")) {
                        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                        // Parameter order is token, pin, requestId, sessionKey, then amount times
                        // exchangeRate; amount "20" with exchangeRate 1000 gives "20000".
                        String[] params = new String[]{token, defaultPin, requestId, sessionKey, (Integer.parseInt(amount) * SdkSession.getInstance().exchangeRate) + ""};
                        // From Honeycomb on, the task runs on the thread pool so it does not wait
                        // behind other AsyncTasks; the older path passes only the token.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new MomoPaymentTask(activity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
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
