/*
 * Shows Nation choices in a horizontal staggered grid and reports a tap to an
 * OnNationSelectedListener. setData must supply the list, the listener and the span count before
 * initViews builds the adapter. A tap reports the nation and then asks MainActivity to remove this
 * fragment. The list height comes from one of two dimens, chosen by the span count.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.adapters.NationAdapter;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customview.RecyclerItemClickListener;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Nation;
import vn.com.mimenix.nhac.vn.util.AppUtils;

public class NationPopup extends NetworkFragment {
    private NationAdapter adapter;
    private ArrayList<Nation> nations = new ArrayList<>();
    private OnNationSelectedListener listener;
    private RecyclerView listView;
    private ImageView closeView;
    /**
     * Sets the number of rows in the horizontal grid and also picks the list height. It stays 0 if
     * setData is never called.
     */
    private int spanCount;

    public void setData(ArrayList<Nation> nations, OnNationSelectedListener listener, int spanCount) {
        this.nations = nations;
        this.listener = listener;
        this.spanCount = spanCount;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.header_popup_select_type;
    }

    @Override
    protected void initViews() {
        listView = (RecyclerView) rootView.findViewById(R.id.list_data);
        closeView = (ImageView) rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelf();
            }
        });
        // The adapter holds the nations list given to setData. Calling setData after initViews
        // does not rebind it.
        adapter = new NationAdapter(nations, getActivity());
        listView.setLayoutManager(createLayoutManager());
        // The tap index reads from nations. The fragment is dismissed whether or not a listener is
        // set, and long presses are ignored.
        listView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), listView, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                if (listener != null) {
                    Nation nation = nations.get(index);
                    listener.onNationSelected(nation);
                }
                dismissSelf();
            }

            @Override
            public void onItemLongClick(View view, int index) {

            }
        }));
        listView.setAdapter(adapter);
        // A spanCount of 3 uses hight_recycview_three; any other value, for example 2 or 5, uses
        // hight_recycview_five. The pixel dimension is truncated to int.
        if (spanCount ==3 ) {
            float hightRecycview = getResources().getDimension(R.dimen.hight_recycview_three);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = (int) hightRecycview;
            listView.setLayoutParams(params);
        }else {
            float hightRecycview =  getResources().getDimension(R.dimen.hight_recycview_five);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = (int) hightRecycview;
            listView.setLayoutParams(params);
        }
    }

    /**
     * Removal goes through MainActivity, so this fragment must be hosted by that activity.
     */
    public void dismissSelf() {
        ((MainActivity) getActivity()).removeFragment(this);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // With HORIZONTAL orientation, spanCount counts rows and items flow sideways.
        return new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL);
    }

    @Override
    protected LoadingPresenter createLoader() {
        // The loading presenter comes from AppUtils.zeroPadding, built on this fragment's root
        // view.
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Analytics are turned off for this popup.
        return false;
    }

    public interface OnNationSelectedListener {
        void onNationSelected(Nation nation);
    }
}
