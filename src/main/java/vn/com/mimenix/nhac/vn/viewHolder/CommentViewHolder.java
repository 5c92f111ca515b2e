/*
 * Fills one comment row: the username, text and time go into their text views, and the avatar URL
 * is loaded into a round image view with a default avatar drawable as placeholder. The views are
 * looked up once in the constructor and reused by each bind, and every bind sets all four of them,
 * so nothing from an earlier comment is left on a recycled row.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.comment.Comment;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class CommentViewHolder extends BaseViewHolder<Comment> {

    private TextView  usernameView, contentView, timeView;
    private CircleImageView avatarView;

    public CommentViewHolder(View view) {
        super(view);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        usernameView = (TextView) view.findViewById(R.id.tv_username);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        avatarView = (CircleImageView) view.findViewById(R.id.iv_account);
    }

    @Override
    public void bind(Comment object) {
        usernameView.setText(object.username);
        contentView.setText(object.content);
        timeView.setText(object.time);
        ImageLoader.load(getContext(), object.avatar, R.drawable.avatar_default, avatarView);
    }
}
