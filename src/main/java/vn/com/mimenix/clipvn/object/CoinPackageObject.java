/*
 * List item for a coin package. It holds an id, a product id, a name and three price strings, plus
 * the CoinPackageListener that the row's holder can use. Both overrides ignore viewType, so every
 * row gets a CoinPackageViewHolder with the native_items_inapp_product layout.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.payment2.CoinPackageViewHolder;
import vn.com.mimenix.clipvn.payment2.BaseRechargeHolder;

public class CoinPackageObject extends VegaObjectBase {
    public String mID;
    public String mProductID;
    public String mProductName;
    public String mPriceUSA;
    public String mPriceVND;
    public String mPriceVega;

    public CoinPackageListener mListener;

    /**
     * Leaves every field and the listener null, so the holder gets no prices or callback unless
     * they are assigned afterwards.
     */
    public CoinPackageObject()
    {}

    public CoinPackageObject(String _Id, String _ProductID, String _ProductName, String _PriceUSA, String _PriceVND, String _PriceVega, CoinPackageListener _Listener)
    {
        this.mID = _Id;
        this.mProductID = _ProductID;
        this.mProductName = _ProductName;
        this.mPriceUSA = _PriceUSA;
        this.mPriceVND = _PriceVND;
        this.mPriceVega = _PriceVega;

        this.mListener = _Listener;
    }

    @Override
    public BaseRechargeHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new CoinPackageViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType)
    {
        return R.layout.native_items_inapp_product;
    }
}
