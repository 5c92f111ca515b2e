/*
 * Row for a song profile. It shows the name in the VIP text color when isLow is set and in the
 * active text color otherwise. The VIP icon shows only when isVip is set.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.SongProfile;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class SongProfileViewHolder extends BaseViewHolder<SongProfile> {

    private TextView nameView;
    private ImageView vipView;

    public SongProfileViewHolder(View view) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.radio_selectec_profile);
        vipView = (ImageView) view.findViewById(R.id.iv_vip);
    }

    @Override
    public void bind(SongProfile model) {
        nameView.setText(model.name);

        // The two flags are checked independently, and each branch writes a value, so a recycled
        // row never keeps an earlier color or icon state.
        if (model.isLow) {
            nameView.setTextColor(getContext().getResources().getColor(R.color.color_text_vip));
        } else {
            nameView.setTextColor(getContext().getResources().getColor(R.color.activate_text_color));
        }
        if (model.isVip) {
            vipView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.GONE);
        }

    }
}
