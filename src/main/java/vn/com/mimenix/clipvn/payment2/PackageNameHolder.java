/*
 * Shows a package name. When the name is tapped, the object's coin-package listener receives the
 * package's product ID rather than the row position, so the listener can tell packages apart
 * however the list is ordered.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaywayObject;

public class PackageNameHolder extends BaseRechargeHolder<PaywayObject> {

    private TextView packageName;

    public PackageNameHolder(View itemView) {
        super(itemView);
        packageName = (TextView) itemView.findViewById(R.id.tv_name_package);

    }

    @Override
    public void bind(final PaywayObject object) {
        packageName.setText(object.mProductNameGoogle);

        packageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListenerGoogle.onCoinPackageListener(object.mProductIDGoogle);
            }
        });
    }


}
