/*
 * Row for one in-app coin package: it shows the product name and, on a tap of that name, passes
 * the product id to the item's listener.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

public class CoinPackageHolder extends BaseRechargeHolder<RechargeVxuObject> {

    private TextView packageNameView;

    public CoinPackageHolder(View itemView) {
        super(itemView);
        packageNameView = (TextView) itemView.findViewById(R.id.tv_name_package);

    }

    @Override
    public void bind(final RechargeVxuObject item) {
        packageNameView.setText(item.mProductNameGoogle);
        // A new listener replaces the old one on every bind, so a recycled row reports the id of
        // the item bound last.
        packageNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.mListenerGoogle.onCoinPackageListener(item.mProductIDGoogle);
            }
        });
    }
}
