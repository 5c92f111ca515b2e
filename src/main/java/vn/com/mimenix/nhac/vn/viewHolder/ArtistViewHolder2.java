/*
 * Binds an Artist to a row that shows its image and title and opens the artist's detail screen
 * when tapped. The constructor caches the views and makes the row clickable, and bind sets the
 * content and the click target.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class ArtistViewHolder2 extends BaseViewHolder<Artist> {
    private AutoResizeImageView thumbView;
    private TextView titleView;

    public ArtistViewHolder2(View itemView) {
        super(itemView);
        thumbView = (AutoResizeImageView) itemView.findViewById(R.id.iv_singer);
        titleView = (TextView) itemView.findViewById(R.id.title_singer);
        // Makes the whole row react to taps, so the listener set in bind receives clicks anywhere
        // on the item.
        itemView.setClickable(true);
    }

    @Override
    public void bind(final Artist artist) {
        ImageLoader.load(getContext(), artist.imageUrl, R.drawable.avatar_default, thumbView);
        titleView.setText(artist.title);
        // The listener is replaced on every bind, so a recycled row opens the artist it currently
        // shows. The host context must be a MainActivity for the cast below.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artist.showDetailNew((MainActivity) getContext());
            }
        });
    }
}
