/*
 * Fragment that shows the list of payment methods and drives the first steps of a payment.
 * setupViews starts a recharge-type request and adds a header row and a step-0 row to the shared
 * paywayItems list; when requestListener receives a cached result, buildPaywayList appends one row
 * per method and only then binds the list to the RecyclerView. Tapping the card method rebuilds
 * the same list as header, step 1 and a card row, while the atm method fetches a server time and
 * starts a PaymentRequest instead. The activity's back-press listener clears the list and repeats
 * the setupViews sequence.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.adapter.VegaObjectAdapter;
import vn.com.mimenix.clipvn.payment.OfflineRechargeTypeLoader;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class PaywayScreen extends BaseFragment {

    private RecyclerView recyclerView;

    /**
     * Backing list for the adapter; it is cleared and refilled in place, and setupRecyclerView
     * hands this same list to a new adapter each time.
     */
    private ArrayList<VegaObjectBase> paywayItems;

    private String userId;
    private String myCoin = "0";

    /**
     * Overwritten for every array entry in buildPaywayList, so after the loop it holds the last
     * entry; click handling uses the object passed to the callback instead.
     */
    private RechargeTypeObject item;

    private VegaObjectAdapter<PaywayObject> paywayAdapter;

    private PaywayObject headerPayway;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected void setupViews() {
        // Skipped while the fragment is not attached, since the steps below use the activity and
        // string resources.
        if (isAdded()) {
            activity.backNavigationImage.setVisibility(View.GONE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            paywayItems = new ArrayList<>();
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            userId = SdkSession.getInstance().fullName;
            // The coin figure shown in the header is packageIndex turned into a string, e.g. 3
            // becomes "3".
            myCoin = "" + SdkSession.getInstance().packageIndex;

            OfflineRechargeTypeLoader mOfflineRaanchargeTypeLoader = new OfflineRechargeTypeLoader(activity);
            mOfflineRaanchargeTypeLoader.setCallback(requestListener);
            mOfflineRaanchargeTypeLoader.requestRechargeTypes();

            // Header and step rows are added right after the request starts; they come before the
            // method rows only if the loader answers after these two adds.
            addHeader();

            addStep(0);

            ((VegaIDActivityBilling)getActivity()).setBackPressListener(new OnBackPressNavigationButtonClick() {
                @Override
                public void onClick() {

                    paywayItems.clear();
                    activity.showLoadingWithCancel(getString(R.string.loading_please), null);


                    OfflineRechargeTypeLoader mOfflineRaanchargeTypeLoader = new OfflineRechargeTypeLoader(activity);
                    mOfflineRaanchargeTypeLoader.setCallback(requestListener);
                    mOfflineRaanchargeTypeLoader.requestRechargeTypes();
                    addHeader();

                    addStep(0);

                }
            });
        }
    }

    private void addHeader() {
        headerPayway = new PaywayObject(userId,
                myCoin, "");
        headerPayway.setViewType(R.string.type_header_item_payway);
        paywayItems.add(headerPayway);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    private void buildPaywayList(final String objectJson) {

        try {
            // Expects a JSON array of objects each holding icon, url, type and name; a missing key
            // or bad JSON throws, rows added before the failure stay, and the catch still lets
            // setupRecyclerView run.
            JSONArray array = new JSONArray(objectJson);

            // On an empty array this getJSONObject(0) throws, so the screen then shows only the
            // header and step rows.
            Log.e("item",array.getJSONObject(0).toString());
            for (int i = 0; i < array.length(); i++) {
                item = new RechargeTypeObject();
                JSONObject json = array.getJSONObject(i);

                item.mIcon=json.getString("icon");
                item.mUrl=json.getString("url");
                item.mType=json.getString("type");
                item.mName=json.getString("name");

                PaywayObject objectPayway = new PaywayObject(item, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject object) {
                        Log.e("url",object.mUrl);
                        // Only the two url strings below act; any other url, including
                        // vxu_addcoin, does nothing on tap here.
                        switch(object.mUrl) {
                            case "inapp://?action=atm_addgameoffline":

                                ((VegaIDActivityBilling)getActivity()).setFragmentNavigation(true);
                                EventTracker.logEvent("PAY_NOIDIA", "START","");
                                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                                // The payment request is built only once the time arrives, because
                                // it is stamped with that time; payment type 29 is used for this
                                // method.
                                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        final PaymentRequest mPaymentReq =new PaymentRequest(activity);
                                        mPaymentReq.setExtraInfo(SdkSession.getInstance().appNameService);
                                        mPaymentReq.setPaymentType(29);
                                        mPaymentReq.setRequestTime(time);
                                        mPaymentReq.setDeviceId(AppUtils.getDeviceId(activity));
                                        mPaymentReq.fetchSalt();
                                    }
                                });

                                break;
                            case "inapp://?action=card_addgameoffline":
                                EventTracker.logEvent("PAYMENT_CARD", "START","");
                                ((VegaIDActivityBilling) getActivity()).setFragmentNavigation(false);
                                // Replaces the list with header, step 1 and the card row, then
                                // drops the old views and binds a new adapter to the rebuilt list.
                                paywayItems.clear();
                                addHeader();
                                addStep(1);
                                addCardPayway();
                                    recyclerView.removeAllViewsInLayout();
                                    setupRecyclerView();

                                break;


                            default:
                                break;
                        }
                    }

                });


                // The vxu_addcoin method is listed only when account.mTotal_Pay is greater than
                // packageIndex, e.g. 5 against 3 shows it, 3 against 3 hides it; every other
                // method is always listed.
                if (item.mUrl.equals("inapp://?action=vxu_addcoin")) {
                    if(SdkSession.getInstance().account.mTotal_Pay> SdkSession.getInstance().packageIndex) {
                        objectPayway
                                .setViewType(R.string.type_content_payway);
                        paywayItems.add(objectPayway);
                    }
                } else {
                    objectPayway
                            .setViewType(R.string.type_content_payway);
                    paywayItems.add(objectPayway);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setupRecyclerView();
    }

    /**
     * Called after each rebuild; it creates a new adapter over paywayItems rather than notifying
     * the old one.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listMenu);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        paywayAdapter = new VegaObjectAdapter(getActivity(), paywayItems);
        recyclerView.setAdapter(paywayAdapter);
    }

    /**
     * Adds a step row and sets the back arrow: step 0 hides it, steps 1 and 2 show it, and the
     * action bar up button is turned off for all three; any other step only adds the row.
     */
    private void addStep(int step) {
        PaywayObject newStep = new PaywayObject();
        newStep.setStepStatus(step);
        newStep.setViewType(R.string.type_step_pay);
        paywayItems.add(newStep);

        switch (step) {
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
            default:
                break;
        }
    }


    private void addCardPayway() {
        PaywayObject cardPayway = new PaywayObject();
        cardPayway.setViewType(R.string.gaba_by_card);
        paywayItems.add(cardPayway);
    }

    private ObjectLoadListener requestListener = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            Log.e("error", error);
            activity.dismissProgress();
            activity.showToast(error);
        }

        @Override
        public void onObjectResult(boolean isCache, ListItem item, ApiResponse response) {
            activity.dismissProgress();
            Log.e("Lấy List PTTT", response.toString());
            if (isCache) {
                buildPaywayList(response.data);
            } else {
                if (response.errorCode==-102) {
                    activity.showToast(activity.getString(R.string.accesstoken_error));
                    AppPrefs.clearAccessToken(activity);
                    SdkSession.getInstance().account = null;

                    activity.finish();
                }
                else if (response.errorCode==-103) {
                    new TokenRefresher(activity, null, "1000000", "recharge type").refreshToken();
                }
                else
                {
                    try {
                        // If the response text is not JSON with a message field, the error is only
                        // logged and nothing is shown.
                        activity.showToast(new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };



    @Override
    public void onResume() {
        super.onResume();

    }
}
