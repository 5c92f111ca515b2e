/*
 * Minimal video profile row that binds only the profile name, with no selected state, text color
 * or VIP icon, unlike the video profile item row.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.VideoProfile;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class VideoProfileViewHolder extends BaseViewHolder<VideoProfile> {

    private TextView nameView;

    public VideoProfileViewHolder(View view) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.radio_selectec_profile);
    }

    @Override
    public void bind(VideoProfile profile) {
        nameView.setText(profile.name);
    }
}
