/*
 * Adds a rank number, a rank-change indicator and an options button to the video row drawn by the
 * inherited bindVideo. The rank comes from the adapter position, and the change comes from the
 * video's compare field.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;

public class VideoPositionHolder extends VideoDividerViewHolder {
    private TextView charCountText;
    private TextView positionChangeText;
    private ImageView positionChangeIcon;
    private ImageButton settingButton2;

    public VideoPositionHolder(View itemView) {
        super(itemView);
        charCountText = (TextView) itemView.findViewById(R.id.song_char_count);
        positionChangeText = (TextView) itemView.findViewById(R.id.tv_change_position);
        positionChangeIcon = (ImageView) itemView.findViewById(R.id.iv_change_position);
        settingButton2 = (ImageButton) itemView.findViewById(R.id.bt_setting);
    }

    @Override
    public void bind(final Video data) {// compare để so sánh sự thay đổi thứ hạng
        bindVideo(data);
        // -1 means the holder is not tied to an adapter position; then the rank views are not
        // touched and keep whatever the previous bind set.
        int adapterPosition = getAdapterPosition();

        if (adapterPosition != -1) {
            // Positions 0 to 2, the top three, are shown in orange, and all others in the normal
            // active text color.
            if (adapterPosition <= 2)
                charCountText.setTextColor(getContext().getResources().getColor(R.color.orange));
            else charCountText.setTextColor(getContext().getResources().getColor(R.color.activate_text_color));

            // The rank is one-based and zero-padded to two digits: position 4 shows "05", and
            // position 99 shows "100".
            charCountText.setText(String.format("%02d", adapterPosition + 1));
            // set data cho thứ hạng
            if (data.compare < 0) {
                // A negative change is shown without its sign next to a down arrow, so compare of
                // -3 shows "3".
                String msg = data.compare + ""; // kiểm tra âm dương
                positionChangeText.setText(msg.replace("-", "")); // lấy dạng absolute (bỏ số âm đi)
                positionChangeIcon.setImageResource(R.drawable.ic_decrease_position);// set mũi tên giảm
                positionChangeText.setVisibility(View.VISIBLE);
            } else if (data.compare == 0) {
                // An unchanged rank hides the number and shows only the keep-position icon.
                positionChangeText.setVisibility(View.GONE);
                positionChangeIcon.setImageResource(R.drawable.ic_keep_position);// giữ nguyên thứ hạng
            } else if (data.compare > 0) {
                // A positive change is shown as is, next to an up arrow.
                positionChangeText.setText(data.compare + "");
                positionChangeIcon.setImageResource(R.drawable.ic_increase_position);
                positionChangeText.setVisibility(View.VISIBLE);
            }
        }
        settingButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options popup needs the host context as a MainActivity.
                data.showPopupVideoOption((MainActivity) getContext());
            }
        });
    }
}
