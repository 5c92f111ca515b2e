/*
 * Lists hot topics in a two-column staggered grid, with pages loaded from the hotlist endpoint by
 * a LoadMoreAdapter. A custom parser treats every JSON entry as a Topic and keeps only the parsed
 * items that are Topics. The offset provider counts those same Topic items to work out where the
 * next page starts. Pages are requested 20 at a time, and pull-to-refresh is turned off.
 */
package vn.com.mimenix.nhac.vn.home.group;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.JsonListParser;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.model.ListItem;

public class HotListFragment extends LoadingListFragment {
    @Override
    protected void initViews() {
        super.initViews();
        // Adds top padding above the first row of the list, with no side or bottom padding.
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.padding_standart_normal), 0, 0);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {

        // Used only by the JSON parser below. It maps every object to Topic, and it gives Topic
        // items the topic detail view type and everything else 0.
        final ModelTypeFactory modelTypeFactory = new ModelTypeFactory() {
            @Override
            public Class getItemClass(JSONObject json) {
                return Topic.class;
            }

            @Override
            public int getViewType(ListItem listItem) {
                // Uses a string resource id as the view type. The adapter has to match on this
                // same id.
                if (listItem instanceof Topic) {
                    return R.string.type_topic_detail;
                }
                return 0;
            }
        };

        final LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("hotlist/list")
                .setItemClickListener(this)
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getCount() {
                        // only count the topics that are displayed.
                        int count = 0;
                        for (int i = 0; i < adapter.getDataCount(); i++) {
                            ListItem listItem = adapter.getItem(i);
                            if (listItem instanceof Topic) {
                                count += 1;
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
                    public int getViewType(ListItem listItem) {
                        return super.getViewType(listItem);
                    }
                })
                .setJsonParser(new JsonListParser() {
                    @Override
                    public ArrayList<ListItem> parseItems(JSONObject json) throws Exception {
                        // Reads the array under the data key. A missing key makes getJSONArray
                        // throw, and the exception propagates out of parseItems.
                        ArrayList items = ApiResponse.parseList(json.getJSONArray(ApiConstants.DATA_KEY), modelTypeFactory);

                        ArrayList<ListItem> topics = new ArrayList<>();
                        int size = items.size();
                        // Filters the parsed items down to Topic instances, so each page holds
                        // only topics.
                        for (int i = 0; i < size; i++) {
                            if (items.get(i) instanceof Topic) {
                                topics.add((Topic) items.get(i));
                            }
                        }

                        return topics;
                    }
                });

        adapter.setMargins(getResources().getDimensionPixelSize(R.dimen.padding_standart_small_small));
        // Each page request asks for 20 items.
        adapter.setPageSize(20);
        return adapter;
    }


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns whose items can differ in height.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        // Returns false so this list has no pull-to-refresh.
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.main_menu_hotlist);
    }
}
