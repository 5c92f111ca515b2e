/*
 * Shows a paged RecyclerView list that starts with a single header row. It then fills through
 * LoadMoreAdapter, which parses every response item into a DevicesObject and shows it with the
 * content view type.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.object.DevicesObject;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class RechargeHistoryFragment extends BaseFragment {

    /**
     * The list shared with the adapter. Index 0 is always the header added in setupViews, and
     * loaded rows follow it.
     */
    private ArrayList<RecyclerItem> items = new ArrayList<>();
    private boolean autoLoad = true;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_recharge_history;
    }

    @Override
    protected void setupViews() {
        if (isAdded()) {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list_recharge_history);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            items.add(new DevicesObject().setViewType(R.string.type_header_device_history));
            final LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity(), items);
            adapter.setMargins(0);
            // Reports the count of loaded rows without the header. For example, a header plus 20
            // rows gives 20.
            adapter.setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                @Override
                public int getCount() {
                    return adapter.getItems().size() - 1;
                }
            });
            // The adapter starts out assuming more pages exist. Every JSON item, whatever its
            // content, maps to DevicesObject and the content view type.
            adapter.setHasMore(true).setTypeResolver(new ResponseTypeResolver() {
                @Override
                public Class getItemClass(JSONObject json) {
                    return DevicesObject.class;
                }

                @Override
                public int getViewType(ListItem item) {
                    return R.string.type_content_device_history;
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected String getTitle() {
        return "";
    }
}
