/*
 * Reuses the hot-video row binding for a list layout. The constructor points the inherited fields
 * at this layout's view ids. bind calls bindVideo, then shows a divider only when the next adapter
 * item is also a Video. The adapter is cast to LoadMoreAdapter, so the holder must be used with
 * one.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vega.custom.videoview.TimeFormatter;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class VideoDividerViewHolder extends VideoHotViewHolder {

    private View divider;
    private TextView duration2;
    private ImageButton settingButton;


    public VideoDividerViewHolder(View itemView) {
        super(itemView);
        // These overwrite the fields the super constructor set from the hot-layout ids. The
        // inherited duration field already points at tv_video_duration, which duration2 also
        // holds.
        thumbnail = (AutoResizeImageView) itemView.findViewById(R.id.iv_video);
        title = (TextView) itemView.findViewById(R.id.title_video);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle_video);
        divider = itemView.findViewById(R.id.line_divider);
        duration2 = (TextView) itemView.findViewById(R.id.tv_video_duration);
        settingButton = (ImageButton) itemView.findViewById(R.id.bt_setting);
        itemView.setClickable(true);
    }

    @Override
    public void bind(Video video) {

        bindVideo(video);
        LoadMoreAdapter adapter = (LoadMoreAdapter) getAdapter();
        try {
            int position = getAdapterPosition();
            // A position of -1 means the holder has no adapter slot yet, and the divider keeps its
            // previous state. Otherwise, at position 3 the check reads item 4: a Video shows the
            // line, while another type or null hides it. Lookup exceptions are caught and toasted.
            if (position != -1) {
                if (adapter.getItem(position + 1) != null) {
                    if (adapter.getItem(position + 1) instanceof Video) {
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((MainActivity) getContext()).showToast("Video .IndexOutOfBoundsException");
        }
        // The setting button is always hidden here. The duration text is written again through
        // duration2, as seconds times 1000.
        settingButton.setVisibility(View.GONE);
        try {
            duration2.setText(TimeFormatter.formatTime(video.duration * 1000L));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
