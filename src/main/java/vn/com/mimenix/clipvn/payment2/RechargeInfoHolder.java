/*
 * Account summary row whose layout depends on the session's account service type. ZENID accounts
 * see the header, exchange rate and current balance; others see the account-title block and their
 * total in Vxu. Every visibility is set on each bind, so a recycled row never keeps the other
 * branch's layout.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public class RechargeInfoHolder extends BaseRechargeHolder<RechargeVxuObject> {
    private TextView priceCoinView;
    private TextView paymentTypeView;
    private TextView myCoinView;
    private TextView balanceView;
    private LinearLayout accountTitle;
    private LinearLayout paymentTitle;
    private LinearLayout priceTitle;
    private LinearLayout balanceTitle;
    private TextView headerView;
    private TextView exchangeRateView;

    public RechargeInfoHolder(View itemView) {
        super(itemView);
        paymentTypeView = (TextView) itemView.findViewById(R.id.tv_type_pay);
        priceCoinView = (TextView) itemView.findViewById(R.id.tv_price_coin);
        myCoinView = (TextView) itemView.findViewById(R.id.tv_my_coin);
        balanceView = (TextView) itemView.findViewById(R.id.tv_soduhientai);
        accountTitle = (LinearLayout) itemView.findViewById(R.id.tai_khoan_co_title);
        paymentTitle = (LinearLayout) itemView.findViewById(R.id.thanh_toan_cho_title);
        priceTitle = (LinearLayout) itemView.findViewById(R.id.gia_tien_title);
        balanceTitle = (LinearLayout) itemView.findViewById(R.id.so_du_hien_tai_title);
        headerView = (TextView) itemView.findViewById(R.id.header_of_item_header);
        exchangeRateView = (TextView) itemView.findViewById(R.id.title_ti_le_quy_doi);
    }

    @Override
    public void bind(RechargeVxuObject item) {
        if(SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID){
            exchangeRateView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            balanceTitle.setVisibility(View.VISIBLE);
            balanceView.setVisibility(View.VISIBLE);
            accountTitle.setVisibility(View.GONE);
            // The payment and price titles stay hidden in both branches.
            paymentTitle.setVisibility(View.GONE);
            priceTitle.setVisibility(View.GONE);
            // Reads as "1 <currency> = <rate> VNĐ", with the currency string from resources and
            // the rate taken as-is from the session.
            exchangeRateView.setText("Tỉ lệ quy đổi: 1 " + getItemContext().getResources().getString(R.string.currency) + " = " +
                    SdkSession.getInstance().exchangeRate + " VNĐ");
            // coinBalance is held as text and parsed here. A non-numeric value throws
            // NumberFormatException and a null one throws NullPointerException, so the session
            // must hold a number before this row binds.
            balanceView.setText(DeviceUtils.formatAmount(Double.parseDouble(SdkSession.getInstance().coinBalance)) + " " +
                    getItemContext().getResources().getString(R.string.currency));
        }else{
            exchangeRateView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            balanceTitle.setVisibility(View.GONE);
            balanceView.setVisibility(View.GONE);
            accountTitle.setVisibility(View.VISIBLE);
            paymentTitle.setVisibility(View.GONE);
            priceTitle.setVisibility(View.GONE);
            // mTotal_Pay is cast to double to pass through the same formatAmount used for the
            // balance, then labelled "Vxu".
            myCoinView.setText(DeviceUtils.formatAmount((double) SdkSession.getInstance().account.mTotal_Pay) + " Vxu");
        }
    }
}
