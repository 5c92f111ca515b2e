/*
 * One model used for many payway and recharge rows, with viewType choosing one of seven holder and
 * layout pairs. The fields fall into groups: a payment summary, a RechargeTypeObject with a
 * HandleOnClick, a set of package fields ending in Google with a CoinPackageListener, the isSub
 * string, and the step number set through setStepStatus. Each constructor fills only its own group
 * and leaves the rest null or 0. Since the fields are public, the package fields and mPriceVND are
 * only set by direct assignment.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.payment2.CardPaymentViewHolder;
import vn.com.mimenix.clipvn.payment2.CardTypePaymentViewHolder;
import vn.com.mimenix.clipvn.payment2.PackageNameHolder;
import vn.com.mimenix.clipvn.payment2.RechargeItemHolder;
import vn.com.mimenix.clipvn.payment2.PaymentInfoHolder;
import vn.com.mimenix.clipvn.payment2.PaymentStepsHolder;
import vn.com.mimenix.clipvn.payment2.CardRechargeHolder;
import vn.com.mimenix.clipvn.payment2.BaseRechargeHolder;

public class PaywayObject extends VegaObjectBase {
    public String mTypePayment;
    public String mPriceVND;
    public String mPriceCoin;
    public String mMyCoin;
    public RechargeTypeObject mRecharge;
    public HandleOnClick mListener;
    public String mIDGoogle;
    public String mProductIDGoogle;
    public String mProductNameGoogle;
    public String mPriceUSAGoogle;
    public String mPriceVNDGoogle;
    public String mPriceVegaGoogle;

    public CoinPackageListener mListenerGoogle;
    public String isSub;

    /**
     * Starts at 0 and changes only through setStepStatus or direct assignment.
     */
    public int mStepPayment;

    public void setStepStatus(int stepPayment) {
        this.mStepPayment = stepPayment;
    }

    public PaywayObject() {

    }

    public PaywayObject(RechargeTypeObject _RechargeType, HandleOnClick _Listener) {
        this.mRecharge = _RechargeType;

        this.mListener = _Listener;
    }

    /**
     * mPriceVND is not set here, so getmPriceVND returns null unless the field is assigned
     * directly.
     */
    public PaywayObject(String mType, String mCoin, String mMyCoin) {
        this.mTypePayment = mType;
        this.mPriceCoin = mCoin;
        this.mMyCoin = mMyCoin;
    }

    public String getmTypePayment() {
        return mTypePayment;
    }

    public String getmPriceCoin() {
        return mPriceCoin;
    }

    public String getmPriceVND() {
        return mPriceVND;
    }

    public String getmMyCoin() {
        return mMyCoin;
    }

    /**
     * type_pay_by_card, recharge_by_card and gaba_by_card all map to native_fragment_pay_by_card
     * but get different holders. An unmatched viewType returns 0, which is not a layout resource
     * id.
     */
    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case R.string.type_header_item_payway:
                return R.layout.native_payway_header;
            case R.string.type_step_pay:
                return R.layout.step_payment_payway_fragment;
            case R.string.type_content_payway:
                return R.layout.native_payway_content;
            case R.string.type_pay_by_card:
                return R.layout.native_fragment_pay_by_card;
            case R.string.pay_by_google:
                return R.layout.native_items_inapp_product;
            case R.string.recharge_by_card:
                return R.layout.native_fragment_pay_by_card;
            case R.string.gaba_by_card:
                return R.layout.native_fragment_pay_by_card;
            default:
                return 0;
        }
    }

    /**
     * Must list the same cases as getItemLayoutId so that each holder gets its layout.
     * pay_by_google pairs PackageNameHolder with the layout CoinPackageObject also uses, and an
     * unmatched viewType returns null.
     */
    @Override
    public BaseRechargeHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        switch (viewType) {

            case R.string.type_header_item_payway:
                return new PaymentInfoHolder(parent);
            case R.string.type_step_pay:
                return new PaymentStepsHolder(parent);
            case R.string.type_content_payway:
                return new RechargeItemHolder(parent);
            case R.string.type_pay_by_card:
                return new CardTypePaymentViewHolder(parent);
            case R.string.pay_by_google:
                return new PackageNameHolder(parent);
            case R.string.recharge_by_card:
                return new CardRechargeHolder(parent);
            case R.string.gaba_by_card:
                return new CardPaymentViewHolder(parent);
            default:
                return null;
        }
    }
}
