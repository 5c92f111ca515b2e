/*
 * Shows one recharge method: its icon is loaded from a URL with the shared ImageLoader, and its
 * name is set as the title. A tap anywhere on the row hands the recharge object to the
 * PaywayObject's callback. Binding also hides the host activity's back-navigation image, so the
 * host context must be a NativeActivityBase.
 */
package vn.com.mimenix.clipvn.payment2;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.PaywayObject;

public class RechargeItemHolder extends BaseRechargeHolder<PaywayObject> {
    private TextView titleText;
    private ImageView iconImage;

    public RechargeItemHolder(View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        iconImage = (ImageView) view.findViewById(R.id.imageTitle);
    }

    @Override
    public void bind(final PaywayObject object) {
        String imageUrl = object.mRecharge.mIcon;
        ((NativeActivityBase) getItemContext()).backNavigationImage.setVisibility(View.GONE);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Icons are cached in memory and on disk. The same placeholder drawable shows while
        // loading, for an empty URL and on failure. The view is reset before loading so a reused
        // row never shows the previous icon.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.usd)
                .showImageOnFail(R.drawable.usd)
                .showImageOnLoading(R.drawable.usd)
                .build();
        imageLoader.displayImage(imageUrl, iconImage, options);
        titleText.setText(object.mRecharge.mName);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListener.onClickCallback(object.mRecharge);
                Log.e("type", object.mRecharge.mType);
            }
        });
    }
}
