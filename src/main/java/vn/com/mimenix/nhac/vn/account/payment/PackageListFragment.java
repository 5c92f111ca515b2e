/*
 * Lists VIP packages page by page from the "package/list" API through a LoadMoreAdapter, turning
 * every loaded item into a Package row. When the "register_detail" argument equals the VIP
 * registration label sent by AccountInfoFragment, a header row is placed first and the paging
 * offset skips it. The same argument, when non-empty, becomes the screen title.
 */
package vn.com.mimenix.nhac.vn.account.payment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.WhiteLoadingListFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Package;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class PackageListFragment extends WhiteLoadingListFragment {

    private String registerDetail;

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initViews() {
        // The argument must be present, because createAdapter calls equals on registerDetail
        // without a null check.
        registerDetail = getArguments().getString("register_detail");
        super.initViews();
    }

    protected LoadMoreAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        ArrayList<RecyclerItem> items = new ArrayList<>();
        if (registerDetail.equals("Đăng ký VIP")) {
            Package header = new Package();
            header.setViewType(R.string.type_package_header);
            items.add(header);
        }
        // Captured before loading so the offset below leaves out the header; for example, a header
        // plus 20 loaded packages gives an offset of 20, and without a header nothing is
        // subtracted.
        final int headerRows = items.size();
        adapter = new LoadMoreAdapter(getActivity(), items);
        // the packages loaded so far: the header row is not one
        adapter.setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getCount() {
                return adapter.getItems().size() - headerRows;
            }
        });
        adapter.setApiMethod("package/list")
                .setPageListener(this)
                .setParams(RequestManager.toMap(StringPair.of("type", "test")))
                .setTypeResolver(new ModelTypeFactory() {

                    // Every item from this endpoint is treated as a Package with the package item
                    // view type.
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.type_package_item;
                    }

                    @Override
                    public Class getItemClass(JSONObject attributes) {
                        return Package.class;
                    }
                });
        adapter.setMargins(10);
        return adapter;
    }

    @Override
    public String getTitle() {
        // Falls back to the default registration label when no detail text was passed.
        return TextUtils.isEmpty(registerDetail) ? getString(R.string.register_package_label) : registerDetail;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).notifyDownloadFail();
    }
}
