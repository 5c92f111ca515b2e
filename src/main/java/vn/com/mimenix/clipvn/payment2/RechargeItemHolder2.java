/*
 * Row for one recharge method: bind loads the icon from mRecharge.mIcon into the image view, shows
 * the method's name, and on a tap hands the whole mRecharge to the item's listener.
 */
package vn.com.mimenix.clipvn.payment2;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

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
        // The shared loader must already have a configuration from init, or displayImage throws.
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Icons are cached in memory and on disk. resetViewBeforeLoading clears a recycled view's
        // old icon, and the usd drawable stands in while loading, on failure and for an empty URI.
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.usd)
                .showImageOnFail(R.drawable.usd)
                .showImageOnLoading(R.drawable.usd)
                .build();
        imageLoader.displayImage(object.mRecharge.mIcon, iconView, options);
        titleView.setText(object.mRecharge.mName);
       // The listener is replaced on each bind, so a tap reports the mRecharge of the item bound
       // last.
       itemView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               object.mListener.onClickCallback(object.mRecharge);
               Log.e("type",object.mRecharge.mType);
           }
       });
    }
}
