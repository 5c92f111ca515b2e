/*
 * Row of a device history list that holds no data of its own; viewType alone picks the row.
 * R.string.type_header_device_history gives DeviceHistoryHeaderViewHolder with
 * native_header_recharge, and any other value gives DeviceHistoryViewHolder with
 * native_content_recharge. Both switches must keep the same cases so that each holder is paired
 * with its layout.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.payment2.DeviceHistoryViewHolder;
import vn.com.mimenix.clipvn.payment2.DeviceHistoryHeaderViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class DevicesObject extends RecyclerItem {
	@Override
	public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
		switch (viewType)
		{
			case R.string.type_header_device_history:
				return new DeviceHistoryHeaderViewHolder(parent);
			default:
				return new DeviceHistoryViewHolder(parent);
		}
	}

	@Override
	public int getItemLayoutId(int viewType) {
		switch (viewType)
		{
			case R.string.type_header_device_history:
				return R.layout.native_header_recharge;
			default:
				return R.layout.native_content_recharge;
		}
	}
}
