/*
 * Shows a coin package's product name and, when the row is tapped, passes that package's product
 * ID to the listener carried on the bound object.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.CoinPackageObject;

public class CoinPackageViewHolder extends BaseRechargeHolder<CoinPackageObject> {
    private TextView nameView;
    public CoinPackageViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_name_package);
    }

    @Override
    public void bind(final CoinPackageObject object) {
        // A new click listener is set on each bind and captures this object, so a recycled row
        // reports the package it was last bound to. mListener must be non-null.
        nameView.setText(object.mProductName);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                object.mListener.onCoinPackageListener(object.mProductID);
            }
        });
    }
}
