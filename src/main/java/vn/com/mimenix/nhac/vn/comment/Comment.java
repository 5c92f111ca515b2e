package vn.com.mimenix.nhac.vn.comment;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.CommentViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

/**
 * One comment of a song, album, artist or video.
 */
public class Comment extends RecyclerItem implements Serializable {
    public String username;
    public String content;
    public String time;
    public String avatar;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        return new CommentViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_comment;
    }
}
