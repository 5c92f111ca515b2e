/*
 * Runs a recharge screen whose RecyclerView is rebuilt from the shared items list. The list holds
 * a header row, a step row, and then either the recharge methods fetched from the server or the
 * entry row for the method the user picked. Choosing an amount fetches the server time and sends a
 * PaymentRequest of type 24, whose returned data becomes the order id, then opens MoMo through
 * MomoPaymentHelper. The MoMo reply reaches onActivityResult, which runs MomoPaymentTask; that
 * task's result comes back through onMomoResult, which on status 0 sends a type 25 PaymentRequest.
 * The amount, orderId and momoOrderId fields carry state across these asynchronous steps, so each
 * must be set before a later callback reads it.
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
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.clipvn.adapter.VegaObjectAdapter;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MomoEnvironment;
import vn.com.mimenix.clipvn.momo.MomoPaymentHelper;
import vn.com.mimenix.clipvn.momo.MomoPaymentTask;
import vn.com.mimenix.clipvn.momo.PaymentHandler;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnClickListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.payment.RechargeTypeVxuRequest;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

/**
 * Implements MomoResultListener because onActivityResult passes this fragment to MomoPaymentTask,
 * which reports back through onMomoResult.
 */
public class PaymentFragment extends BaseFragment implements MomoPaymentTask.MomoResultListener {
    private VegaObjectAdapter<RechargeVxuObject> adapter;
    /**
     * Backing list handed to the adapter in setupList. Each screen change clears it and adds the
     * header first, then the step row, then the content rows, so the header stays at index 0.
     */
    private ArrayList<VegaObjectBase> items;

    private RechargeVxuObject headerItem;

    private RecyclerView listView;
    /**
     * Taken from response.data of a successful type 24 request, then sent through setPhone in the
     * type 25 request built in onMomoResult.
     */
    private String orderId;

    private PaymentHandler paymentHandler;

    private RechargeTypeObject selectedType;

    /**
     * Holds the amount in thousands as a string: startPayment stores cash, and MoMo receives it
     * times 1000. For example, cash 50 is stored as "50" and sent as 50000. It starts at "0" so
     * the header has a value before any payment.
     */
    private String amount = "0";

    /**
     * Passed to MomoPaymentHelper.requestPayment and as the second MomoPaymentTask parameter.
     */
    private String merchantCode = "123456";

    private String rechargeTarget;

    /**
     * Read from the SHOW_FROM_PAYMENT_PACKAGE argument in setupViews. When true, the back image
     * stays visible even on step 0.
     */
    private boolean showFromPayment = false;

    /**
     * Holds the same response.data as orderId and is passed as the third MomoPaymentTask
     * parameter.
     */
    private String momoOrderId;
    private String extraData;

    @Override
    public void onResume() {
        super.onResume();
        // Hides the back image unless the screen was opened from the payment package flow. The
        // action bar home-up arrow is turned off in both branches.
        if (!showFromPayment) {
            activity.backNavigationImage.setVisibility(View.GONE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            activity.backNavigationImage.setVisibility(View.VISIBLE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Sets the session-wide isDebug flag before the fragment is torn down, so any later reader
        // of SdkSession sees it as true.
        SdkSession.getInstance().isDebug = true;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected void setupViews() {
        // The isAdded guard keeps getString and the activity calls from running on a detached
        // fragment.
        if (isAdded()) {
            if (getArguments() != null) {
                showFromPayment = getArguments().getBoolean("SHOW_FROM_PAYMENT_PACKAGE");
            }
            items = new ArrayList<>();
            // Shows the loading dialog before the request; rechargeListCallback dismisses it on
            // both the error and the result path.
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            RechargeTypeVxuRequest request = new RechargeTypeVxuRequest(activity);
            request.setCallback(rechargeListCallback);
            request.sendRequest();

            // Adds the header and step 0 while the request is still in flight. parseRechargeTypes
            // later appends the methods after them and then builds the list.
            addPayHeader();
            addStep(0);


            ((VegaIDActivityBilling) getActivity()).setBackPressListener(new OnBackPressNavigationButtonClick() {
                @Override
                public void onClick() {
                    // Clearing first drops the rows from the chosen method's step, so the reload
                    // starts again from header, step 0 and the fresh method list, as on first
                    // entry.
                    items.clear();
                    activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                    ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(true);
                    RechargeTypeVxuRequest request = new RechargeTypeVxuRequest(activity);
                    request.setCallback(rechargeListCallback);
                    request.sendRequest();
                    addPayHeader();
                    addStep(0);
                }
            });


        }
    }

    private void addPayHeader() {
        // The header balance is account.mTotal_Pay as a string, or an empty string when the
        // session has no account.
        headerItem = new RechargeVxuObject(rechargeTarget, amount, SdkSession.getInstance().account == null ? "" : ("" + SdkSession.getInstance().account.mTotal_Pay));
        headerItem.setViewType(R.string.type_header_item_payway);
        items.add(headerItem);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Expects a JSON array of objects with icon, url, type and name. A missing key throws
     * JSONException, which ends the loop early, but setupList still runs with the rows added so
     * far.
     */
    private void parseRechargeTypes(String dataJson) {
        try {
            JSONArray jsonArray = new JSONArray(dataJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                // The selectedType field is overwritten on each pass and ends as the last parsed
                // type. Click handlers read the object passed to them, not this field.
                selectedType = new RechargeTypeObject();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                selectedType.mIcon = jsonObject.getString("icon");
                selectedType.mUrl = jsonObject.getString("url");
                selectedType.mType = jsonObject.getString("type");
                selectedType.mName = jsonObject.getString("name");

                // Reads account.mId without a null check, so the session needs an account here.
                // The value is used only for event logging.
                final String merchantId = SdkSession.getInstance().account.mId;

                RechargeVxuObject item = new RechargeVxuObject(selectedType, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject rechargeTypeObject) {
                        // Dispatches on the method url. ATM, VISA and MoMo each add the amount
                        // entry row from addRechargeOption, card adds the card row, and any other
                        // url does nothing. Each handled branch resets items to header, step 1 and
                        // the option, then rebuilds the adapter.
                        switch (rechargeTypeObject.mUrl) {
                            case "inapp://?action=atm_addvxu":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                EventTracker.logEvent("THANH TOÁN SDK", "RECHARGE_ATM - TRƯỚC KHI GỌI API", merchantId);
                                items.clear();
                                addPayHeader();
                                addStep(1);
                                addRechargeOption(rechargeTypeObject.mUrl);
                                // Removes the old rows before setupList swaps in a new adapter
                                // over the same items list.
                                listView.removeAllViewsInLayout();
                                setupList();
                                break;
                            case "inapp://?action=visa_addvxu":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                EventTracker.logEvent("THANH TOÁN SDK", "RECHARGE_VISA - TRƯỚC KHI GỌI API", merchantId);
                                items.clear();
                                addPayHeader();
                                addStep(1);
                                addRechargeOption(rechargeTypeObject.mUrl);
                                listView.removeAllViewsInLayout();
                                setupList();
                                break;
                            case "inapp://?action=momo_addvxu":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                EventTracker.logEvent("THANH TOÁN SDK", "RECHARGE_MOMO - TRƯỚC KHI GỌI API", merchantId);
                                items.clear();
                                addPayHeader();
                                addStep(1);
                                addRechargeOption(rechargeTypeObject.mUrl);
                                listView.removeAllViewsInLayout();
                                setupList();
                                break;
                            case "inapp://?action=card_addvxu":
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                items.clear();
                                addPayHeader();
                                addStep(1);
                                addCardOption();
                                listView.removeAllViewsInLayout();
                                setupList();
                                break;
                            default:
                                break;
                        }

                    }
                });

                // Lists vxu_addcoin only when mTotal_Pay is strictly above minTotalPay. For
                // example, with a minimum of 100, a balance of 100 hides it and 101 shows it.
                if (selectedType.mUrl.equals("inapp://?action=vxu_addcoin")) {
                    if (SdkSession.getInstance().account != null && (SdkSession.getInstance().account.mTotal_Pay > SdkSession.getInstance().minTotalPay)) {
                        item.setViewType(R.string.type_content_payway);
                        items.add(item);
                    }
                } else {

                    item.setViewType(R.string.type_content_payway);
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setupList();
    }

    /**
     * Fetches the server time first because the request is built with it. The request then uses
     * type 24, the cash as description and transaction code "1". The loading dialog is dismissed
     * in createPaymentCallback.
     */
    private void startPayment(final int cash) {
        // Stored before the asynchronous calls because the later header, MoMo task parameters and
        // type 25 request all read amount.
        amount = "" + cash;
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                PaymentRequest request = new PaymentRequest(activity);
                request.setPaymentType(24);
                request.setRequestTime(time);
                request.setGameCode(SdkSession.getInstance().account.mName);
                request.setDescription("" + cash);
                request.setTransactionCode("1");
                request.setResponseListener(createPaymentCallback(cash));
                request.fetchSalt();
            }
        });

    }

    /**
     * On success, stores response.data as both order ids and opens MoMo with cash times 1000, so
     * 20 becomes 20000. Codes -102 and -103 show their resource messages and finish the activity.
     * Any other failure shows the "message" field parsed from response.toString().
     */
    private ObjectLoadListener createPaymentCallback(final int cash) {
        return new ObjectLoadListener() {
            @Override
            public void onError(String errorMessage) {
                activity.dismissProgress();
                activity.showToast(errorMessage);
            }

            @Override
            public void onObjectResult(boolean isSuccess, ListItem item, ApiResponse response) {
                Log.e("momo init", response.toString());

                activity.dismissProgress();
                if (isSuccess) {
                    momoOrderId = response.data;
                    orderId = response.data;
                    MomoPaymentHelper.requestPayment(activity, merchantCode, (1000 * cash), MomoEnvironment.DEFAULT, "Nạp tiền", SdkSession.getInstance().account.mFullName);
                } else {
                    if (response.errorCode == -102) {
                        activity.showToast(activity.getString(R.string.accesstoken_error));
                        activity.finish();
                    } else if (response.errorCode == -103) {
                        activity.showToast(activity.getString(R.string.phienlamviechethan));
                        activity.finish();
                    } else {
                        try {
                            // If response.toString() is not JSON or lacks "message", the exception
                            // is only printed and no toast appears.
                            JSONObject err = new JSONObject(response.toString());
                            activity.showToast(err.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        };
    }

    /**
     * Looks up the RecyclerView and sets a new layout manager and adapter on every call. listView
     * stays null until the first call, so the click handlers that use it depend on the list
     * already being shown.
     */
    private void setupList() {
        listView = (RecyclerView) rootView.findViewById(R.id.listMenu);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VegaObjectAdapter<>(getActivity(), items);
        listView.setAdapter(adapter);


    }

    /**
     * Adds the amount entry row, with mFlag carrying the chosen method url and mOnClick forwarding
     * the entered cash. startPayment does not read the url, so all three methods go through the
     * same payment path.
     */
    private void addRechargeOption(final String url) {
        RechargeVxuObject item = new RechargeVxuObject();
        item.mFlag = url;
        item.mOnClick = new OnClickListener() {
            @Override
            public void onClick(int cash) {
                startPayment(cash);
            }
        };

        item.setViewType(R.string.recharge_atm_vxu);
        items.add(item);
    }

    /**
     * Appends the step row with the given status and sets the toolbar. Step 0 follows
     * showFromPayment, while steps 1 and 2 show the back image, and all three turn the home-up
     * arrow off. Any other status adds the row without touching the toolbar.
     */
    private void addStep(int status) {
        RechargeVxuObject stepObject = new RechargeVxuObject();
        stepObject.setStepStatus(status);
        stepObject.setViewType(R.string.type_step_pay);
        items.add(stepObject);

        switch (status) {
            case 0: {
                if (!showFromPayment) {
                    activity.backNavigationImage.setVisibility(View.GONE);
                } else {
                    activity.backNavigationImage.setVisibility(View.VISIBLE);
                }
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            break;
            case 1: {
                activity.backNavigationImage.setVisibility(View.VISIBLE);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            break;


            case 2: {
                activity.backNavigationImage.setVisibility(View.VISIBLE);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            break;
        }
    }

    /**
     * Adds the card row with no url or click handler attached.
     */
    private void addCardOption() {
        RechargeVxuObject radioObject = new RechargeVxuObject();
        radioObject.setViewType(R.string.recharge_by_card);
        items.add(radioObject);
    }


    /**
     * lay danh sach cac loai the nap
     */

    private ObjectLoadListener rechargeListCallback = new ObjectLoadListener() {
        @Override
        public void onError(String errorMessage) {
            // Logs to the tracker with a "-404" prefix on the message, since this path has no
            // response code.
            Log.e("error", errorMessage);
            activity.dismissProgress();
            activity.showToast(errorMessage);
            EventTracker.logEvent("LAY DANH SACH THANH TOAN", "ERROR", "-404" + errorMessage);
        }

        @Override
        public void onObjectResult(boolean isSuccess, ListItem item, ApiResponse response) {
            // Dismisses the dialog on every path, including the -103 path, which starts a token
            // refresh.
            activity.dismissProgress();
            if (isSuccess) {
                EventTracker.logEvent("LAY DANH SACH THANH TOAN", "SUCCESS", response.errorCode + response.message);
                parseRechargeTypes(response.data);
            } else {
                EventTracker.logEvent("LAY DANH SACH THANH TOAN", "ERROR", response.errorCode + response.message);
                if (response.errorCode == -102) {
                    activity.showToast(activity.getString(R.string.accesstoken_error));
                    activity.finish();
                } else if (response.errorCode == -103) {
                    // Passes this same callback to TokenRefresher with action
                    // GET_LIST_RECHARGE_VXU, so the list reply that follows the refresh is handled
                    // here again.
                    TokenRefresher refresher = new TokenRefresher(activity);
                    refresher.setCallback(rechargeListCallback);
                    refresher.setActionType("GET_LIST_RECHARGE_VXU");
                    refresher.refreshToken();
                } else {
                    try {
                        JSONObject err = new JSONObject(response.toString());
                        activity.showToast(err.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    /**
     * Parses the MomoPaymentTask result. A missing "transid" throws and falls to the catch, which
     * shows the fail toast. A missing "status" defaults to -1 and takes the failure branch.
     */
    @Override
    public void onMomoResult(String data) {
        Log.d("MoMo - receiveResult", data);

        try {
            JSONObject jsonObject = new JSONObject(data);

            final int status = jsonObject.optInt("status", -1);

            final String transId = jsonObject.getString("transid");

            if (status == 0) {
                // Status 0 sends a type 25 request after fetching the time, with orderId in the
                // phone field, transId in the email field and the status in the product name. The
                // success toast is shown right away and does not wait for this request.
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        PaymentRequest request = new PaymentRequest(activity);
                        request.setGameCode(SdkSession.getInstance().account.mName);
                        request.setPhone(orderId);
                        request.setEmail(transId);
                        request.setPaymentType(25);
                        request.setRequestTime(time);
                        request.setAmount(amount);

                        request.setProductName("" + status);
                        request.fetchSalt();


                    }
                });

                String message = "";
                // Prefers the server's non-empty "message" and otherwise falls back to the
                // txt_success string; the failure branch below follows the same rule with
                // txt_fail.
                if (!jsonObject.optString("message").equals("")) {
                    message = jsonObject.optString("message");

                } else {
                    message = getString(R.string.txt_success);
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

            } else {
                activity.dismissProgress();
                String message = "";
                if (!jsonObject.optString("message").equals("")) {
                    message = jsonObject.optString("message");
                } else {
                    message = getString(R.string.txt_fail);
                }

                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.dismissProgress();
            Toast.makeText(activity, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("on result", "onresult");
        // Cancels any pending paymentHandler before the result is read.
        if (paymentHandler != null) {
            paymentHandler.cancel();
        }

        // Handles only request code 1 with RESULT_OK; every other combination shows
        // not_receive_info.
        if (requestCode == 1 && resultCode == activity.RESULT_OK) {
            if (data != null) {
                int status = data.getIntExtra("status", -1);

                // Status 0 with a non-empty token starts the payment task. Status -1, which is
                // also the value when the extra is missing, asks the user to update MoMo. Any
                // other status shows the returned message.
                if (status == 0) {
                    //TOKEN KEY.
                    String token = data.getStringExtra("data");
                    if (token != null && !token.equals("")) {
                        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                        // The parameters are token, merchant code, MoMo order id, extraData and
                        // the amount times 1000, so amount "50" gives "50000". Integer.parseInt
                        // throws if amount is not numeric.
                        String[] params = new String[]{token, merchantCode, momoOrderId, extraData, (Integer.parseInt(amount) * 1000) + ""};
                        // On versions from Honeycomb on, the task runs on the thread pool with all
                        // five parameters. Older versions pass only the token to execute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new MomoPaymentTask(activity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                        } else {
                            MomoPaymentTask task = new MomoPaymentTask(activity, this);
                            task.execute(token);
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
