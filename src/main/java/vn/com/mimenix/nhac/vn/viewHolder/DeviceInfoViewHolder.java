/*
 * Copies a device-info item's title and content into two text views found once in the constructor;
 * each bind overwrites both, so a reused row shows only the current item.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.DeviceInfo;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class DeviceInfoViewHolder extends BaseViewHolder<DeviceInfo> {
    protected TextView titleView;
    protected TextView shortContentView;

    public DeviceInfoViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        shortContentView = (TextView) view.findViewById(R.id.tv_short_content);
    }

    @Override
    public void bind(DeviceInfo object) {
        titleView.setText(object.title);
        shortContentView.setText(object.content);
    }
}
