/*
 * Topic list item that Gson maps from the API, with its related albums and playlists read from
 * "relate". Two parallel switches on a string-resource view type choose its view holder and
 * layout. showDetailNew opens TopicFragment with the whole topic put in a Bundle as a Serializable
 * under "topic_data", but only when the related list has entries.
 */
package vn.com.mimenix.nhac.vn.model;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.topic.TopicFragment;
import vn.com.mimenix.nhac.vn.viewHolder.TopicCommentHolder;
import vn.com.mimenix.nhac.vn.viewHolder.TopicItemHolder;
import vn.com.mimenix.nhac.vn.viewHolder.TopicListHolder;
import vn.com.mimenix.nhac.vn.viewHolder.TopicSimpleHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class Topic extends RecyclerItem implements Serializable {
    @SerializedName("artist_id")
    public Integer artistId;
    public String id;
    @SerializedName("artist_title")
    public String artistName;
    @SerializedName("image_url")
    public String coverImage;
    @SerializedName("share_message")
    public String shareMessage;
    public boolean favourite;
    /**
     * This list is the only data that showDetailNew checks before opening the topic screen.
     */
    @SerializedName("relate")
    public ArrayList<Album> listAlbumAndPlaytlist;




    public Topic() {
    }

    /**
     * Sets only the id; artistId stays null, the other references stay null and favourite stays
     * false until filled from elsewhere.
     */
    public Topic(String id) {
        this.id = id;
    }

    /**
     * type_toppic_home and the default both give TopicSimpleHolder, so any unlisted id renders
     * like a home topic. For example, type_comment_album gives TopicCommentHolder here and
     * item_comment_album in getItemLayoutId.
     */
    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        BaseViewHolder<Topic> topicBaseViewHolder;
        switch (viewType) {
            case R.string.type_topic_home_horizontal:
                topicBaseViewHolder = new TopicListHolder(parent);
                break;
            case R.string.type_topic_detail:
                topicBaseViewHolder = new TopicItemHolder(parent);
                break;
            case R.string.type_comment_album:
                topicBaseViewHolder = new TopicCommentHolder(parent);
                break;
            case R.string.type_toppic_home:
                topicBaseViewHolder = new TopicSimpleHolder(parent);
                break;
            default:
                topicBaseViewHolder = new TopicSimpleHolder(parent);
                break;
        }
        return topicBaseViewHolder;
    }

    /**
     * Its cases mirror getViewItemViewHolder one for one; a new view type must be added to both
     * switches, or it gets TopicSimpleHolder with item_topic_hot.
     */
    @Override
    public int getItemLayoutId(int viewType) {
        int layoutId;
        switch (viewType) {
            case R.string.type_topic_home_horizontal:
                layoutId = R.layout.item_topic_home;
                break;
            case R.string.type_topic_detail:
                layoutId = R.layout.item_topic_detail;
                break;
            case R.string.type_comment_album:
                layoutId = R.layout.item_comment_album;
                break;
            case R.string.type_toppic_home:
                layoutId = R.layout.item_topic_hot;
                break;
            default:
                layoutId = R.layout.item_topic_hot;
                break;
        }
        return layoutId;
    }

    @Override
    public void showDetailNew(NhacActivityBase baseActivity) {
        // A null or empty relate list makes this a no-op: no fragment opens and no message is
        // shown.
        if(listAlbumAndPlaytlist == null || listAlbumAndPlaytlist.size() == 0){
            return;
        }
        Bundle datas = new Bundle();
        datas.putSerializable("topic_data", this);
        baseActivity.openFragment(new TopicFragment(), datas, true);
    }
}
