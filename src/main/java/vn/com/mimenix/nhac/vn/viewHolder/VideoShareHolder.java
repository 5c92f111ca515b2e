/*
 * Binds a Video row whose setting button shares the video's shareMessage text through
 * AppUtils.shareText, with the host context cast to MainActivity; bind sets only this button
 * listener, replacing it each time so it shares the most recently bound video.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class VideoShareHolder extends BaseViewHolder<Video> {
    protected TextView titleText;

    private ImageButton settingButton;

    public VideoShareHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.title);
        settingButton = (ImageButton) itemView.findViewById(R.id.bt_setting);
    }

    @Override
    public void bind(final Video data) {
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareText((MainActivity) getContext(), data.shareMessage);
            }
        });
    }
}
