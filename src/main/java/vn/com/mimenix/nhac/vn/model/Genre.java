/*
 * A Serializable genre list item parsed from JSON. The view type is ignored: every type gets
 * GenreViewHolder and the item_genre layout. type, id and isCheck have no annotation, so Gson
 * matches them by field name.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.GenreViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class Genre extends RecyclerItem implements Serializable {
    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("thumb")
    public String thumbImg;

    /**
     * The JSON key must be spelled "is_fauvorite" exactly as written here, or the value stays
     * false.
     */
    @SerializedName("is_fauvorite")
    public boolean isFavorite;

    public String type;

    /**
     * id is a String here, unlike the int ids of Artist and Account.
     */
    public String id;

    public boolean isCheck = false;

    public Genre() {

    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        BaseViewHolder<Genre> viewHolder;
        // Both branches build a GenreViewHolder, so R.string.type_genre and any other type give
        // the same holder.
        switch (type) {
            case R.string.type_genre:
                viewHolder = new GenreViewHolder(parent);
                break;
            default:
                viewHolder = new GenreViewHolder(parent);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemLayoutId(int type) {
        int layoutId;
        // The switch has only a default, so every type returns item_genre.
        switch (type) {
            default:
                layoutId = R.layout.item_genre;
        }
        return layoutId;
    }
}
