/*
 * Extends the album row with a chart rank. It shows the two-digit position, colors the top three
 * differently and shows how many places the album moved from the sign of its compare value, then
 * lets the parent bind the common album fields. The constructor narrows the inherited thumbnail to
 * 50dp.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.album.Album;

public class AlbumPositionViewHolder extends AlbumViewHolder2 {
    private TextView songCharCountView;
    private ImageView positionChangeIcon;
    private TextView positionChangeText;

    public AlbumPositionViewHolder(View itemView) {
        super(itemView);

        songCharCountView = (TextView) itemView.findViewById(R.id.song_char_count);
        positionChangeText = (TextView) itemView.findViewById(R.id.tv_change_position);
        positionChangeIcon = (ImageView) itemView.findViewById(R.id.iv_change_position);

        try {
            // Fix the thumbnail width at 50dp
            float density = getContext().getResources().getDisplayMetrics().density;
            // Converts 50dp to pixels with the screen density, so density 2.0 gives 100 px. Any
            // exception leaves the inflated width in place.
            thumbView.getLayoutParams().width = (int) (density * 50);
        } catch (Exception e) {
        }
    }

    @Override
    public void bind(Album data) {

        int position = getAdapterPosition();

        // Without an adapter position the rank views keep their previous content, but the parent
        // bind still runs.
        if (position != RecyclerView.NO_POSITION) {
            // Positions 0 to 2, the first three ranks, use the orange color.
            if (position <= 2) {
                songCharCountView.setTextColor(getContext().getResources().getColor(R.color.orange));
            } else {
                songCharCountView.setTextColor(getContext().getResources().getColor(R.color.activate_text_color));
            }
            // The rank is position + 1 padded to two digits, so position 4 shows 05.
            songCharCountView.setText(String.format("%02d", position + 1));
            // A negative compare shows its magnitude with the decrease icon, so -3 shows 3. Zero
            // hides the number, and a positive value shows it with the increase icon.
            if (data.compare < 0) {
                String compare = "" + data.compare;
                positionChangeText.setText(compare.replace("-", ""));
                positionChangeIcon.setImageResource(R.drawable.ic_decrease_position);
                positionChangeText.setVisibility(View.VISIBLE);
            } else if (data.compare == 0) {
                positionChangeText.setVisibility(View.GONE);
                positionChangeIcon.setImageResource(R.drawable.ic_keep_position);
            } else {
                positionChangeText.setText("" + data.compare);
                positionChangeIcon.setImageResource(R.drawable.ic_increase_position);
                positionChangeText.setVisibility(View.VISIBLE);
            }
        }
        super.bind(data);
    }
}
