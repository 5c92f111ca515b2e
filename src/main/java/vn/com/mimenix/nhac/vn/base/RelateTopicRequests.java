package vn.com.mimenix.nhac.vn.base;

import android.content.Context;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class RelateTopicRequests {

    /**
     * Builds an adapter for the "hotlist/relate" call, keyed by the topic id with the prefix sent
     * as type. mDetailTopic must not be null.
     */
    public static LoadMoreAdapter createRelateRequest(Topic mDetailTopic, String prefix, Context context) {
        LoadMoreAdapter relateTopicsAdapter = new LoadMoreAdapter(context);

        relateTopicsAdapter.setApiMethod("hotlist/relate")
                .setParams(RequestManager.toMap(StringPair.of("id", mDetailTopic.id), StringPair.of("type", prefix)))
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        // Every item uses the normal album layout, whatever its content.
                        return R.string.item_album_normal;
                    }
                })
                .setMargins(context.getResources().getDimensionPixelSize(R.dimen.padding_half_small));

        return relateTopicsAdapter;
    }
}
