/*
 * Artist list row showing the avatar, the title and the follower count; tapping it opens the
 * artist's detail screen through the hosting MainActivity.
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

public class ArtistViewHolder extends BaseViewHolder<Artist> {
    private Artist artist;
    private CircleImageView avatarView;
    private TextView titleView;
    private TextView followView;
    private View lineView;

    public ArtistViewHolder(View view) {
        super(view);
        avatarView = (CircleImageView) view.findViewById(R.id.iv_singer);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        followView = (TextView) view.findViewById(R.id.tv_total_follow);
        lineView = view.findViewById(R.id.line_view);
        view.setClickable(true);
    }

    @Override
    public void bind(final Artist artist) {
        this.artist = artist;
        ImageLoader.load(getContext(), artist.imageUrl, R.drawable.avatar_default, avatarView);
        titleView.setText(artist.title);
        // The follower number is joined to a fixed suffix before valueOf, so 120 shows "120"
        // followed by the suffix text.
        followView.setText(String.valueOf(artist.numberFollow + " người quan tâm"));
        // Each bind installs a new listener that captures the artist just bound, so a recycled row
        // does not open the artist it showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                artist.showDetailNew((MainActivity) getContext());
            }
        });
    }
}
