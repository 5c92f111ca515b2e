/*
 * Fills the device history header with two fixed labels from string resources, the device label
 * and the time label. The bound DevicesObject is not read, so every header looks the same.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.DevicesObject;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class DeviceHistoryHeaderViewHolder extends BaseViewHolder<DevicesObject> {
    private TextView descriptionView;
    private TextView dateView;
    public DeviceHistoryHeaderViewHolder(View itemView) {
        super(itemView);
        descriptionView = (TextView) itemView.findViewById(R.id.header_recharge_description);
        dateView = (TextView) itemView.findViewById(R.id.header_recharge_date);
    }

    @Override
    public void bind(DevicesObject object) {
        descriptionView.setText(getContext().getString(R.string.devices_label));
        dateView.setText(getContext().getString(R.string.time));
    }
}
