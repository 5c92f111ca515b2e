package vn.com.mimenix.nhac.vn.comment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.Serializable;
import java.util.LinkedHashMap;

import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;

import org.json.JSONObject;

/**
 * The comments of the item passed under "key all data", paged from comment/list (id, type as the
 * comment boxes send them to comment/total).
 */
public class CommentFragment extends LoadingListFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        Serializable item = getArguments().getSerializable("key all data");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (item instanceof Video) {
            params.put("id", String.valueOf(((Video) item).id));
            params.put("type", "video");
        } else if (item instanceof Artist) {
            params.put("id", String.valueOf(((Artist) item).id));
            params.put("type", "artist");
        } else if (item instanceof Song) {
            params.put("id", String.valueOf(((Song) item).id));
            params.put("type", "song");
        } else if (item instanceof Topic) {
            params.put("id", ((Topic) item).id);
            params.put("type", "album");
        } else if (item instanceof Album) {
            params.put("id", String.valueOf(((Album) item).id));
            params.put("type", "album");
        }
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("comment/list")
                .setParams(params)
                .setTypeResolver(new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject json) {
                        return Comment.class;
                    }
                });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
}
