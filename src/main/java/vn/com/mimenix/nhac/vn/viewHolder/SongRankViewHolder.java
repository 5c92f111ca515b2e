/*
 * Extends the song row with chart details: the rank padded to two digits and styled by whether it
 * is in the top three, a movement icon with the size of the change, and the artist image as
 * thumbnail. super.bind runs first so the base song fields are filled before these are added.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongRankViewHolder extends SongViewHolder {

    public static final String TAG = SongRankViewHolder.class.getName();

    private ImageView changeIconView;

    private TextView changeTextView;

    /**
     * The rank number view.
     */
    protected TextView rankView;

    /**
     * The thumbnail view.
     */
    protected AutoResizeImageView thumbView;

    /**
     * Instantiates a new song rank view holder.
     *
     * @param itemView the item view
     */
    public SongRankViewHolder(View itemView) {
        super(itemView);

        rankView = (TextView) itemView.findViewById(R.id.song_char_count);
        thumbView = (AutoResizeImageView) itemView.findViewById(R.id.item_char_thumb);
        changeTextView = (TextView) itemView.findViewById(R.id.tv_change_position);
        changeIconView = (ImageView) itemView.findViewById(R.id.iv_change_position);
    }

    @Override
    public void bind(Song object) {
        super.bind(object);
        // Any rank of 3 or below gets the top-chart style. The colour is set after
        // setTextAppearance so the explicit colour overrides any colour the style carries.
        if (object.rank <= 3) {
            rankView.setTextAppearance(getContext(), R.style.TextTopChart);
            rankView.setTextColor(getContext().getResources().getColor(R.color.orange));
        } else {
            rankView.setTextAppearance(getContext(), R.style.TextChart);
            rankView.setTextColor(getContext().getResources().getColor(R.color.activate_text_color));
        }
        // A negative change is shown without its sign, so -4 becomes "4" with the decrease icon.
        // Zero hides the text and shows only the keep icon, and a positive 2 shows "2" with the
        // increase icon.
        if (object.compare < 0) {
            String replace = object.compare + "";
            changeTextView.setVisibility(View.VISIBLE);
            changeTextView.setText(replace.replace("-", ""));
            changeIconView.setImageResource(R.drawable.ic_decrease_position);
        } else if (object.compare == 0) {
            changeTextView.setVisibility(View.GONE);
            changeIconView.setImageResource(R.drawable.ic_keep_position);
        } else {
            changeTextView.setVisibility(View.VISIBLE);
            changeTextView.setText(object.compare + "");
            changeIconView.setImageResource(R.drawable.ic_increase_position);
        }
        Log.d(TAG, "object.compare=>" + object.compare);
        // %02d pads single digits only: 7 becomes "07", while 12 and 105 stay as they are.
        rankView.setText(String.format("%02d", object.rank));
        ImageLoader.load(getContext(), object.getArtistImageUrl(), R.drawable.song_default, thumbView);
    }
}
