/*
 * Shows an account option's title and, on tap, calls the object's header click callback with
 * false.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OptionAccountObject;

public class OptionAccountViewHolder extends BaseRechargeHolder<OptionAccountObject> {
    private TextView titleView;

    public OptionAccountViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(final OptionAccountObject object) {
        // The click listener is replaced on every bind and captures this object. mOnClick must be
        // non-null, and false is always the argument passed.
        titleView.setText(object.mTitle);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                object.mOnClick.OnClickItemHeader(false);
            }
        });
    }
}
