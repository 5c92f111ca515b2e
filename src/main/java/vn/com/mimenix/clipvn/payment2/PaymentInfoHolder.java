/*
 * Fills the payment-summary row, whose layout depends on the signed-in account type held in the
 * SdkSession singleton. ZENID accounts see only the header and the stored balance. Other types see
 * payment-type, price and coin rows, each shown or hidden according to the PaywayObject's strings.
 * Account types other than ZENID and GABAID also send a balance request once a request time has
 * been fetched. The shared requestCallback handles the response: success updates the session
 * balance and the coin text, -102 ends the session, -103 sends a token refresh that reports back
 * to the same callback, and other errors show a toast.
 */
package vn.com.mimenix.clipvn.payment2;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.payment.RefreshTokenRequest;
import vn.com.mimenix.clipvn.payment.BalanceRequest;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class PaymentInfoHolder extends BaseRechargeHolder<PaywayObject> {

    private TextView typeText;
    private TextView priceText;
    private TextView myCoinText;
    private TextView balanceText;
    private LinearLayout accountTitleLayout;
    private LinearLayout paymentTitleLayout;
    private LinearLayout priceTitleLayout;
    private LinearLayout balanceTitleLayout;
    private TextView headerText;


    public PaymentInfoHolder(View view) {
        super(view);
        typeText = (TextView) view.findViewById(R.id.tv_type_pay);
        priceText = (TextView) view.findViewById(R.id.tv_price_coin);
        myCoinText = (TextView) view.findViewById(R.id.tv_my_coin);
        balanceText = (TextView) view.findViewById(R.id.tv_soduhientai);
        accountTitleLayout = (LinearLayout) view.findViewById(R.id.tai_khoan_co_title);
        paymentTitleLayout = (LinearLayout) view.findViewById(R.id.thanh_toan_cho_title);
        priceTitleLayout = (LinearLayout) view.findViewById(R.id.gia_tien_title);
        balanceTitleLayout = (LinearLayout) view.findViewById(R.id.so_du_hien_tai_title);
        headerText = (TextView) view.findViewById(R.id.header_of_item_header);

    }


    /**
     * Every branch sets visibility explicitly because the same views may be bound again for
     * another object. Later blocks overwrite earlier ones, so the order of the blocks decides
     * which rows end up visible.
     */
    @Override
    public void bind(PaywayObject object) {
        /*LoginType*/
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            headerText.setVisibility(View.VISIBLE);
            balanceTitleLayout.setVisibility(View.VISIBLE);
            // The ZENID balance comes from the session account with no request. For example, a
            // mTotal_Pay of 5000 shows as "5000 " followed by the currency string.
            balanceText.setText(SdkSession.getInstance().account.mTotal_Pay + " " + getItemContext().getResources().getString(R.string.currency));

            accountTitleLayout.setVisibility(View.GONE);
            paymentTitleLayout.setVisibility(View.GONE);
            priceTitleLayout.setVisibility(View.GONE);


        } else {
            headerText.setVisibility(View.GONE);
            balanceTitleLayout.setVisibility(View.GONE);
            accountTitleLayout.setVisibility(View.VISIBLE);
            paymentTitleLayout.setVisibility(View.VISIBLE);
            priceTitleLayout.setVisibility(View.VISIBLE);

            // GABAID hides the account row and turns the payment and price rows on. These settings
            // are applied again near the end of the method because the blocks in between can
            // change them.
            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.GABAID) {
                accountTitleLayout.setVisibility(View.GONE);
                priceTitleLayout.setVisibility(View.VISIBLE);
                paymentTitleLayout.setVisibility(View.VISIBLE);
            } else {

                // Any other account type fetches a request time first and builds the balance
                // request only inside that callback. The answer therefore reaches requestCallback
                // after bind has returned.
                AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                    @Override
                    public void onResult(String timeUnix) {
                        BalanceRequest request = new BalanceRequest((NativeActivityBase) getItemContext(), null);
                        request.setResponseHandler(requestCallback);
                        request.setRequestTime(timeUnix);
                        request.submit();
                    }
                });
            }

                // When the session's recharge type text is exactly "type recharge vxu", the
                // payment and price rows are hidden. The checks that follow can still show them
                // again when the object carries a payment type or a price.
                if (SdkSession.getInstance().rechargeTypeText.equals("type recharge vxu")) {
                    paymentTitleLayout.setVisibility(View.GONE);
                    priceTitleLayout.setVisibility(View.GONE);
                    typeText.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);

                } else {
                    paymentTitleLayout.setVisibility(View.VISIBLE);
                    priceTitleLayout.setVisibility(View.VISIBLE);
                    typeText.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.VISIBLE);
                }

                // An empty payment type hides its label and value. Otherwise the text is shown
                // with one leading space.
                if (object.getmTypePayment().isEmpty()) {
                    paymentTitleLayout.setVisibility(View.GONE);
                    typeText.setVisibility(View.GONE);
                } else {
                    paymentTitleLayout.setVisibility(View.VISIBLE);
                    typeText.setVisibility(View.VISIBLE);
                    typeText.setText(" " + object.getmTypePayment());
                }

            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.GABAID) {
                /*GABA tiền VNĐ*/
                if (object.getmPriceCoin().isEmpty()) {
                    priceTitleLayout.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);

                } else {
                    priceTitleLayout.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.VISIBLE);
                    // For GABAID the price is the coin string times the rate_recharge integer
                    // resource. For example, "50" with a rate of 1000 gives 50000, shown formatted
                    // with " VNĐ". Integer.parseInt requires the string to be a whole number.
                    int priceWithRate = Integer.parseInt(object.getmPriceCoin()) * getItemContext().getResources().getInteger(R.integer.rate_recharge);
                    priceText.setText(DeviceUtils.formatAmount(priceWithRate) + " VNĐ");

                }
            } else {
                /*Vxu tiền VNĐ*/
                if (object.getmPriceCoin().isEmpty()) {

                    priceTitleLayout.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                } else {

                    priceTitleLayout.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.VISIBLE);
                    int price = Integer.parseInt(object.getmPriceCoin());
                    // The clip app shows VND only; other apps also show the value divided by
                    // rechargeRate, e.g. 20000 with rechargeRate 1000 gives 20 Vxu.
                    if (DeviceUtils.isClipApp(priceText.getContext())) {
                        priceText.setText(DeviceUtils.formatAmount(price) + " VNĐ");
                    } else
                        priceText.setText(DeviceUtils.formatAmount(price)
                                + " VNĐ (" + DeviceUtils.formatAmount(Double.parseDouble(object.getmPriceCoin()) / SdkSession.getInstance().rechargeRate) + " Vxu)");
                }
            }

            // The coin value is parsed as a double and formatted, then followed by the coin
            // string. An empty value hides both the label and the value.
            if (object.getmMyCoin().isEmpty()) {
                accountTitleLayout.setVisibility(View.GONE);
                myCoinText.setVisibility(View.GONE);
            } else {
                accountTitleLayout.setVisibility(View.VISIBLE);
                myCoinText.setVisibility(View.VISIBLE);
                myCoinText.setText(DeviceUtils.formatAmount(Double.parseDouble(object.getmMyCoin())) + " " + getItemContext().getString(R.string.coin));

            }
            // This is applied after the coin block, so GABAID accounts never end with the account
            // row visible even when a coin value is present.
            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.GABAID) {
                accountTitleLayout.setVisibility(View.GONE);
                priceTitleLayout.setVisibility(View.VISIBLE);
                paymentTitleLayout.setVisibility(View.VISIBLE);

            }
            // For the clip app the account row is hidden last, which overrides every earlier
            // setting of it.
            if (DeviceUtils.isClipApp(accountTitleLayout.getContext())) {
                accountTitleLayout.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Handles both the balance request and any token refresh it triggers. When cache is true the
     * response counts as success, and its data must be a JSON object with an integer "total".
     */
    private ObjectLoadListener requestCallback = new ObjectLoadListener() {
        // Errors reported by the request show an error toast with code -404 and the error text,
        // and the same text is logged.
        @Override
        public void onError(String errorString) {
            ((NativeActivityBase) getItemContext()).showErrorToast(-404, errorString);
            Log.e("error", errorString);
        }

        @Override
        public void onObjectResult(boolean cache, ListItem results, ApiResponse apiResponse) {
            Log.e("get balance", apiResponse.toString());
            if (cache) {
                //request balance from account successful
                JSONObject json;
                try {
                    json = new JSONObject(apiResponse.data);
                    // The new total is written to the session account so other code reading
                    // mTotal_Pay sees it. Here it is shown as a plain integer, without the
                    // formatting used in bind.
                    int balance = json.getInt("total");
                    SdkSession.getInstance().account.mTotal_Pay = balance;
                    myCoinText.setText(balance + " " + getItemContext().getString(R.string.coin));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (apiResponse.errorCode == -102) {
                //token expire, need refresh
                Toast.makeText(getItemContext(), "Lỗi -102 - " + getItemContext().getString(R.string.accesstoken_error), Toast.LENGTH_SHORT).show();
                // Clears the token and sets the account to null; code that reads the account must
                // not run again until a new login.
                AppPrefs.clearAccessToken(getItemContext());
                SdkSession.getInstance().account = null;

                ((NativeActivityBase) getItemContext()).currentState = -102;
                // The expired-token listener is optional. When one is registered it receives code
                // -102, the access-token error string and the VGSDK_EXP_PROFILE type.
                if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
                    SdkSession.getInstance().vegaidExpiredTokenListener.onToken(-102, ((NativeActivityBase) getItemContext()).getString(R.string.accesstoken_error), TypeRefreshToken.VGSDK_EXP_PROFILE);
                }

            } else if (apiResponse.errorCode == -103) {
                // For -103 a refresh request is sent with a freshly fetched time. Its result
                // returns to this same listener, so it passes through these branches again.
                AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                    @Override
                    public void onResult(String timeRequest) {
                        RefreshTokenRequest request = new RefreshTokenRequest();
                        request.setRequestTime(timeRequest);
                        request.setListener(PaymentInfoHolder.this.requestCallback);
                        request.refreshToken();
                    }
                });

            } else {
                // Any other error code shows a toast with the code and the "message" field of the
                // response read as JSON. If that parse throws a JSONException, the trace is
                // printed and no toast appears.
                JSONObject object = null;
                try {
                    object = new JSONObject(apiResponse.toString());
                    Toast.makeText(getItemContext(), "Lỗi " + apiResponse.errorCode + " - " + object.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

}
