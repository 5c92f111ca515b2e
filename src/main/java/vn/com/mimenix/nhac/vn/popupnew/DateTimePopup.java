/*
 * Shows a vertical list of DateTime items and reports a tapped one to an OnDateSelectedListener.
 * setData must supply the list and listener before createAdapter runs. createAdapter wraps the
 * list in a LoadMoreAdapter with no paging and scrolls to the last item marked isCheck.
 * scrollToPosition is a static helper that keeps the first visible child's offset and focuses the
 * target row after a short delay.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.base.TitledListFragment;
import vn.com.mimenix.nhac.vn.model.DateTime;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class DateTimePopup extends TitledListFragment {

    /**
     * Starts empty. If setData passes null, createAdapter returns null instead of an adapter.
     */
    private ArrayList<DateTime> dateList = new ArrayList<>();
    private OnDateSelectedListener listener;

    public void setData(ArrayList<DateTime> dateList, OnDateSelectedListener listener) {
        this.dateList = dateList;
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        getArguments().getString("title");
        super.initViews();
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        if (dateList == null) return null;
        // The copy keeps dateList's order, so adapter indexes map straight back to dateList.
        LoadMoreAdapter adapter = new LoadMoreAdapter(getContext(), new ArrayList<RecyclerItem>(dateList));
        adapter.setHasMore(false).setItemClickListener(new LoadMoreAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int index) {
                // The listener is optional. The list is refreshed after every tap, and the popup
                // is not dismissed here.
                if (listener != null) {
                    DateTime date = dateList.get(index);
                    listener.onDateSelected(date);
                }
                refreshList();
            }
        });
        adapter.setMarginTop(0).setMarginBottom(0);
        // Ends at the last checked item, or 0 when none is checked; for example, with isCheck set
        // at indexes 2 and 5, checkIndex becomes 5.
        int checkIndex = 0;
        for (int i = 0; i < dateList.size(); i++) {
            if (dateList.get(i).isCheck) checkIndex = i;
        }
        scrollToPosition(recyclerView, checkIndex);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    public interface OnDateSelectedListener {
        void onDateSelected(DateTime date);
    }

    /**
     * Keeps the current first child's top offset, minus top padding, so the jump does not shift
     * the visible edge; an empty list uses offset 0. The cast needs a LinearLayoutManager on the
     * RecyclerView.
     */
    public static void scrollToPosition(final RecyclerView recyclerView, final int position) {
        View v = recyclerView.getChildAt(0);
        final int top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(
                position, top);

        // After 200 ms the target row is looked up and focused. If it is not laid out by then,
        // nothing happens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View viewToFocus = recyclerView.getLayoutManager().findViewByPosition(position);
                if (viewToFocus != null) viewToFocus.requestFocus();
            }
        }, 200);
    }
}
