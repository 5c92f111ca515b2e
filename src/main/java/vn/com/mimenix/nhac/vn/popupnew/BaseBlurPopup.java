package vn.com.mimenix.nhac.vn.popupnew;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.github.mmin18.widget.RealtimeBlurView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customlayout.LinearLayoutManagerWrapcontent;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

/**
 * Base for popups over a live blur: an optional header inflated from a ViewStub above a
 * RecyclerView list. The list's top padding is set to the header height. Subclasses supply the
 * header layout, initHeader and the adapter.
 */
public abstract class BaseBlurPopup extends NetworkFragment {
    protected RecyclerView recyclerView;
    protected View headerView;
    private RealtimeBlurView blurView;

    @Override
    protected int getLayoutResId() {
        return R.layout.popup_base_;
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView,getActivity());
    }

    @Override
    protected void initViews() {
        // Views come from rootView and resources, so setup stops once detached.
        if (!isAdded()) return;
        // When offline, a toast is shown and dismissal requested, but setup below still runs, so
        // the views must exist.
        if (!NetworkStatusReceiver.isConnected()) {
            Toast.makeText(getContext(), "Mất kết nối tới server", Toast.LENGTH_SHORT).show();
            dismissPopup();
        }
        blurView = (RealtimeBlurView) rootView.findViewById(R.id.blurr_view);
        // 45 dp in pixels, e.g. 135 px at density 3.0.
        blurView.setBlurRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()));

        if (autoLoginVegaId() > 0) {
            ViewStub stub = (ViewStub)rootView.findViewById(R.id.header_stub);
            stub.setLayoutResource(autoLoginVegaId());
            stub.inflate();
            headerView = rootView.findViewById(R.id.layout_header);
            // initHeader runs after inflation so subclasses can find header views through
            // rootView.
            initHeader();
            // Measured unbounded to get its natural height before layout; that height becomes the
            // list's top padding.
            headerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_data);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(createAdapter());

        if (headerView != null) {
            int headerHeight = headerView.getMeasuredHeight();
            recyclerView.setPadding(recyclerView.getPaddingLeft(), headerHeight, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }
    }

    /**
     * Any exception, such as a null activity or one that is not a MainActivity, is printed and
     * ignored, so a repeated or late call does not crash.
     */
    public void dismissPopup(){
        try{
            ((MainActivity)getActivity()).removeFragment(this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManagerWrapcontent(getActivity());
    }

    // Layout of the header shown above the list, or 0 for no header.
    protected abstract int autoLoginVegaId();
    protected abstract void initHeader();
    protected abstract LoadMoreAdapter createAdapter();
}
