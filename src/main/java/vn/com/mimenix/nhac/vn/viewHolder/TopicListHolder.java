/*
 * A list row that holds a horizontal, paged RecyclerView of topics loaded from the "hotlist/list"
 * API through LoadMoreAdapter. The nested list is built once, on the first bind, and the loaded
 * flag makes every later bind do nothing, so the Topic argument is never read. createAdapter wires
 * the adapter with a type factory that maps every JSON object to Topic, an offset counted from the
 * topics already loaded, a parser that keeps only Topic items, and pages of 6.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.JsonListParser;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.model.ListItem;

public class TopicListHolder extends BaseViewHolder<Topic> {
    private RecyclerView list;
    /**
     * Guards the one-time setup, so rebinding a recycled holder keeps the existing adapter and its
     * loaded pages instead of starting over.
     */
    private boolean loaded = false;

    public TopicListHolder(View itemView) {
        super(itemView);
        list = (RecyclerView) itemView.findViewById(R.id.list_album);
        // The cast assumes itemView already has RecyclerView.LayoutParams when the constructor
        // runs; the top and bottom margins are zeroed, while left and right keep their values.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.setMargins(params.leftMargin, 0, params.rightMargin, 0);
    }

    @Override
    public void bind(Topic data) {
        if (!loaded) {
            list.setLayoutManager(createLayoutManager());
            list.setAdapter(createAdapter());

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                // Full span is applied only on first bind; under a staggered grid, the row then
                // covers every column.
                params.setFullSpan(true);
            }
            loaded = true;
        }
    }

    private RecyclerView.Adapter<?> createAdapter() {
        // Used only by the JSON parser below: every object is parsed as a Topic, and a Topic's
        // view type is the resource id R.string.type_toppic_home, while anything else gets 0.
        final ModelTypeFactory modelTypeFactory = new ModelTypeFactory() {
            @Override
            public Class getItemClass(JSONObject object) {
                return Topic.class;
            }

            @Override
            public int getViewType(ListItem model) {
                if (model instanceof Topic)
                    return R.string.type_toppic_home;

                return 0;
            }
        };

        final LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(((MainActivity) getContext()));
        loadMoreAdapter.setApiMethod("hotlist/list").setClient(((MainActivity) getContext()))
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getCount() {
                        int count = 0;
                        for (int i = 0; i < loadMoreAdapter.getDataCount(); i++) {
                            ListItem model = loadMoreAdapter.getItem(i);
                            if (model instanceof Topic) {
                                count++;
                            }
                        }
                        return count;
                    }
                })
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public Class getItemClass(JSONObject object) {
                        return super.getItemClass(object);
                    }

                    @Override
                    public int getViewType(ListItem model) {
                        return super.getViewType(model);
                    }
                })
                .setJsonParser(new JsonListParser() {
                    @Override
                    public ArrayList<ListItem> parseItems(JSONObject json) throws Exception {
                        // The API's data array is parsed with modelTypeFactory, and the result is
                        // then filtered so that only Topic instances are returned; anything
                        // parseList yields of another type is dropped.
                        ArrayList<ListItem> items = ApiResponse.parseList(json.getJSONArray(ApiConstants.DATA_KEY), modelTypeFactory);
                        ArrayList<ListItem> filteredItems = new ArrayList<>();
                        for (int i = 0, count = items.size(); i < count; i++) {
                            ListItem model = items.get(i);
                            if (model instanceof Topic) {
                                filteredItems.add((Topic) items.get(i));
                            }
                        }
                        return filteredItems;
                    }
                });
        // Items get the standard padding as their right margin only, which spaces the horizontal
        // tiles apart.
        loadMoreAdapter.setMarginLeft(0).setMarginRight(((MainActivity) getContext()).getResources().getDimensionPixelSize(R.dimen.padding_standart)).setMarginBottom(0).setMarginTop(0);
        loadMoreAdapter.setPageSize(6);
        return loadMoreAdapter;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Horizontal and not reversed; it is protected so a subclass can supply a different
        // layout.
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }
}
