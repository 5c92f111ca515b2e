/*
 * Artist header row that loads the avatar, falling back to a default drawable, sets the title, and
 * opens the artist's detail screen when tapped.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class ArtistTitleViewHolder extends BaseViewHolder<Artist> {
    private CircleImageView avatarView;
    private TextView titleView;

    public ArtistTitleViewHolder(View view) {
        super(view);
        avatarView = (CircleImageView) view.findViewById(R.id.iv_singer);
        titleView = (TextView) view.findViewById(R.id.title_singer);
        view.setClickable(true);
    }

    @Override
    public void bind(final Artist artist) {
        ImageLoader.load(getContext(), artist.imageUrl, R.drawable.avatar_default, avatarView);
        titleView.setText(artist.title);
        // The listener is replaced on each bind, so a recycled row opens the artist it currently
        // shows. The context is cast to MainActivity only when the row is clicked.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                artist.showDetailNew((MainActivity) getContext());
            }
        });
    }
}
