/*
 * Row for one ProfileObject in a filter list. The name is green for the default profile and uses
 * the active text color otherwise. A VIP icon appears only for VIP profiles.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.ProfileObject;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class FilterViewHolder extends BaseViewHolder<ProfileObject> {
    protected TextView titleView;
    private ImageView vipView;

    public FilterViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.tv_filter_name);
        vipView = (ImageView) view.findViewById(R.id.iv_is_vip);
        view.setClickable(true);
    }

    @Override
    public void bind(ProfileObject item) {
        // The icon is hidden here, but the isVip check below sets its final visibility either way,
        // so every bind resets state left over from a recycled row.
        vipView.setVisibility(View.GONE);
        titleView.setText(item.name);

        if (item.isDefault) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.green));
        } else {
            titleView.setTextColor(getContext().getResources().getColor(R.color.activate_text_color));
        }

        if(item.isVip){
            vipView.setVisibility(View.VISIBLE);
        }else {
            vipView.setVisibility(View.GONE);
        }
    }
}
