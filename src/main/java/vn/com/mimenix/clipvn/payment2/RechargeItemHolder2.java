package vn.com.mimenix.clipvn.payment2;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

/**
 * One selectable recharge method row, with an icon and a name from object.mRecharge.
 */
public class RechargeItemHolder2 extends BaseRechargeHolder<RechargeVxuObject> {
    private TextView titleView;
    private ImageView iconView;
    public RechargeItemHolder2(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        iconView = (ImageView) itemView.findViewById(R.id.imageTitle);
    }

    @Override
    public void bind(final RechargeVxuObject object) {
        NativeActivityBase activity = (NativeActivityBase) getItemContext();
        com.a.a.b.d_2 imageLoader = com.a.a.b.d_2.a();
        com.a.a.b.c_2 options = new com.a.a.b.c_2.a_2()
                .b(true)
                .c(true)
                .a(true)
                .b(R.drawable.usd)
                .c(R.drawable.usd)
                .a(R.drawable.usd)
                .b();
        imageLoader.a(object.mRecharge.mIcon, iconView, options);
        titleView.setText(object.mRecharge.mName);
       // The listener captures the bound object and is set again on every bind, so a reused row
       // reports its current recharge. mListener must be non-null.
       itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               object.mListener.onClickCallback(object.mRecharge);
               Log.e("type",object.mRecharge.mType);
           }
       });
    }
}
