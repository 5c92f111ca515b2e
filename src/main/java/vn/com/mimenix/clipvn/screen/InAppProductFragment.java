/*
 * Lists in-app purchase packages parsed from a JSON array in the arguments and starts a purchase
 * when one is picked. setupViews builds one CoinPackageObject per array element, gives each a
 * CoinPackageListener, and hands the list to VegaObjectAdapter. Picking a package under either of
 * two payment URLs shows a loading dialog and waits for AppUrlHelper.provideTime. It then builds a
 * PaymentRequest and fetches a salt. On success the callback opens VegaIDRechargeGoogleActivity
 * with the product id and order data; on error it reports a NativeObject through SdkSession's
 * objectListener.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.os.Bundle;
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
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.CoinPackageObject;
import vn.com.mimenix.clipvn.object.NativeObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;

public class InAppProductFragment extends BaseFragment {
    private RecyclerView packageList;
    private ArrayList<VegaObjectBase> packages;
    private String productsJson;
    String selectedProductId;
    /**
     * Serves as the working variable while parsing, so after the loop it holds the last package;
     * each listener then resets it to the package that was picked.
     */
    CoinPackageObject selectedPackage;
    /**
     * Payment action URL from the arguments. Only the two exact values compared in the listener
     * start a purchase; with any other value a selection does nothing further.
     */
    private String paymentUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_inapp_product;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.inapp_product);
    }

    @Override
    protected void setupViews() {
        if (!isAdded())
            return;

        activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        packageList = rootView.findViewById(R.id.coin_packages);
        packageList.setLayoutManager(new LinearLayoutManager(activity));
        packages = new ArrayList<>();

        try {
            // Without arguments the list stays empty and no adapter is set.
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                paymentUrl = bundle.getString("url method payment");
                productsJson = bundle.getString("inapp product");
                // A malformed array, or any element missing one of the six keys, throws
                // JSONException, which is caught below. Because the adapter is set only after the
                // loop, no packages are shown in that case.
                JSONArray jsonArray = new JSONArray(productsJson);

                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        selectedPackage = new CoinPackageObject();
                        // A final copy of this iteration's reference; the listener needs it
                        // because later iterations overwrite selectedPackage.
                        final CoinPackageObject coinPackage = selectedPackage;
                        selectedPackage.mID = object.getString("id");
                        selectedPackage.mProductID = object.getString("product_id");
                        selectedPackage.mProductName = object.getString("product_name");
                        selectedPackage.mPriceUSA = object.getString("price_usa");
                        selectedPackage.mPriceVND = object.getString("price_vnd");
                        selectedPackage.mPriceVega = object.getString("price_vega");

                        selectedPackage.mListener = new CoinPackageListener() {
                            @Override
                            public void onCoinPackageListener(String productId) {
                                // Points selectedPackage back at this row's package before use,
                                // since the shared field may hold another one.
                                selectedPackage = coinPackage;
                                selectedProductId = selectedPackage.mProductID;

                                apiMethod = "authorize/salt";

                                // The two URLs differ only in the numeric type passed to
                                // PaymentRequest: 16 for google_addcoin and 17 for
                                // google_addpackage. All other arguments are the same.
                                if (paymentUrl.equals("inapp://?action=google_addcoin")) {
                                    activity.showLoadingWithCancel(activity.getString(R.string.loading_please), null);
                                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                        @Override
                                        public void onResult(String time) {
                                            // Built inside the time callback, so it reads
                                            // selectedPackage when the time arrives; picking
                                            // another package before then changes which one is
                                            // sent.
                                            PaymentRequest paymentRequest = new PaymentRequest(
                                                    activity,
                                                    16,
                                                    InAppProductFragment.this,
                                                    paymentUrl,
                                                    selectedPackage.mProductID,
                                                    "1",
                                                    selectedPackage.mPriceVND,
                                                    SdkSession.getInstance().newEmail,
                                                    createPaymentCallback(selectedPackage.mProductID)
                                            );

                                            paymentRequest.setRequestTime(time);
                                            // fetchSalt starts the request. Its result goes to the
                                            // listener from createPaymentCallback, which holds the
                                            // product id captured at construction.
                                            paymentRequest.fetchSalt();
                                        }
                                    });
                                } else if (paymentUrl.equals("inapp://?action=google_addpackage")) {
                                    activity.showLoadingWithCancel(activity.getString(R.string.loading_please), null);
                                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                                        @Override
                                        public void onResult(String time) {
                                            PaymentRequest paymentRequest = new PaymentRequest(
                                                    activity,
                                                    17,
                                                    InAppProductFragment.this,
                                                    paymentUrl,
                                                    selectedPackage.mProductID,
                                                    "1",
                                                    selectedPackage.mPriceVND,
                                                    SdkSession.getInstance().newEmail,
                                                    createPaymentCallback(selectedPackage.mProductID)
                                            );

                                            paymentRequest.setRequestTime(time);
                                            paymentRequest.fetchSalt();
                                        }
                                    });
                                }
                            }
                        };
                        packages.add(selectedPackage);
                    }

                    VegaObjectAdapter objectAdapter = new VegaObjectAdapter<>(activity, packages);
                    packageList.setAdapter(objectAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * productId is captured when the request is built, so the intent carries that id even if
     * selectedPackage changes later.
     */
    private ObjectLoadListener createPaymentCallback(final String productId) {
        return new ObjectLoadListener() {
            @Override
            public void onError(String message) {
                // On error the dialog closes and a NativeObject with code -404 and the message
                // goes to the session-wide objectListener, which must already be set on
                // SdkSession.
                Log.e("error", message);
                activity.dismissProgress();
                NativeObject object = new NativeObject();
                object.setCode(-404);
                object.setMessage(message);

                SdkSession.getInstance().objectListener.onResult(object);
            }

            @Override
            public void onObjectResult(boolean success, ListItem item, ApiResponse response) {
                activity.dismissProgress();

                // Only success opens the purchase activity, passing response.data as the "no
                // order" extra; a failed result just closes the dialog, with no message.
                if (success) {
                    Intent intent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    intent.putExtra("product id recharge package", productId);
                    intent.putExtra("no order", response.data);
                    getActivity().startActivity(intent);
                }
            }
        };
    }
}
