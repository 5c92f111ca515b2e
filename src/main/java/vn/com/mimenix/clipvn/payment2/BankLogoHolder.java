/*
 * Binds one bank payment row. It shows the object's image resource in the logo view. A tap on the
 * logo passes the holder's adapter position to the object's listener, and that position is read at
 * tap time rather than at bind time.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.ImageView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaymentByBankObject;

public class BankLogoHolder extends BaseRechargeHolder<PaymentByBankObject> {
    private ImageView logoImage;

    public BankLogoHolder(View view) {
        super(view);
        logoImage = (ImageView) view.findViewById(R.id.img_logo_bank);
    }

    @Override
    public void bind(final PaymentByBankObject object) {
        logoImage.setImageResource(object.mImage);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListener.OnClick(getAdapterPosition());
            }
        });
    }
}
