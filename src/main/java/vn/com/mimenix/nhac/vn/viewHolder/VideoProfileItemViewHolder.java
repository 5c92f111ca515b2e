/*
 * Row for a video profile choice. The default profile is marked selected and drawn in the VIP text
 * color, and other profiles use the active color. The VIP icon shows only when the profile type
 * equals 2.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.VideoProfile;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class VideoProfileItemViewHolder extends BaseViewHolder<VideoProfile> {

    private TextView nameView;
    private ImageView vipView;

    public VideoProfileItemViewHolder(View view) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.radio_selectec_profile);
        vipView = (ImageView) view.findViewById(R.id.iv_vip);
    }

    @Override
    public void bind(VideoProfile profile) {
        // isDefault is written on every bind, so the selected state of a recycled row always
        // matches the profile currently bound.
        nameView.setSelected(profile.isDefault);
        nameView.setText(profile.name);
        if (profile.isDefault) {
            nameView.setTextColor(getContext().getResources().getColor(R.color.color_text_vip));
        } else {
            nameView.setTextColor(getContext().getResources().getColor(R.color.activate_text_color));
        }

        if (profile.type == 2) {
            vipView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.GONE);
        }
    }
}
