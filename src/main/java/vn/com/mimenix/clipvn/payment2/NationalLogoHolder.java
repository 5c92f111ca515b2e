/*
 * Binds one national-payment row by setting the title text and the logo image from the object.
 * Only the logo gets a click listener, and a tap on it reports the holder's adapter position to
 * the object's listener.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaymentByNationalObject;

public class NationalLogoHolder extends BaseRechargeHolder<PaymentByNationalObject> {

    private ImageView logoImage;
    private TextView titleText;

    public NationalLogoHolder(View view) {
        super(view);
        logoImage = (ImageView) view.findViewById(R.id.img_logo_national);
        titleText = (TextView) view.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(final PaymentByNationalObject object) {
        titleText.setText(object.mNamePayment);
        logoImage.setImageResource(object.mImage);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the tap happens, so the reported index reflects
                // any insertions or removals made after bind.
                object.mListener.OnClick(getAdapterPosition());
            }
        });
    }
}
