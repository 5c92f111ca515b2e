/*
 * Drives a RecyclerView whose rows are VegaObjectBase items, each of which reports its own view
 * type, layout and view holder. To build a row, the adapter inflates native_base_item_content and
 * fills its view_stub with the layout reported by the first item of that type. It then applies the
 * adapter's margins and asks a matching item for a BaseRechargeHolder. Binding hands the item at
 * the position to that holder and, when a click listener is set, routes row clicks to it.
 */
package vn.com.mimenix.clipvn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.payment2.BaseRechargeHolder;
import vn.com.mimenix.clipvn.object.VegaObjectBase;

public class VegaObjectAdapter<T extends VegaObjectBase> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<VegaObjectBase> items;
    private static final int loadingTextResId = R.string.type_loading;
    private int marginLeft = 0, marginRight = 0, marginTop = 0, marginBottom = 0;
    private int defaultViewType;
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {

        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    public VegaObjectAdapter(Context context, ArrayList<VegaObjectBase> items) {
        super();
        setData(context, items);
    }

    /**
     * A null list becomes an empty one, so getItemCount returns 0. The list is kept by reference,
     * and this method does not call notifyDataSetChanged itself.
     */
    public void setData(Context context, ArrayList<VegaObjectBase> items) {
        if (items == null)
            items = new ArrayList<VegaObjectBase>();

        this.context = context;
        this.items = items;
    }

    /**
     * Returns null instead of throwing when the position is out of range.
     */
    public VegaObjectBase getItem(int position) {
        VegaObjectBase item = null;

        try {
            item = items.get(position);
        } catch (Exception ex) {
        }

        return item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.native_base_item_content, parent, false);

        // If the stub is missing, or no layout id was found (0), the exception is printed and the
        // row keeps only the base layout.
        try {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.view_stub);
            viewStub.setLayoutResource(getItemLayoutId(viewType));
            viewStub.inflate();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This runs after the stub is filled. So a viewType of 0 still looks up its layout under
        // 0, but looks up its holder under defaultViewType.
        if (viewType == 0)
            viewType = defaultViewType;

        // The cast holds because inflating with the RecyclerView as parent gives the root
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        BaseRechargeHolder<?> viewHolder = createItemViewHolder(viewType, (ViewGroup) view);
        viewHolder.setAdapter(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseRechargeHolder viewHolder = (BaseRechargeHolder) holder;
        viewHolder.bind(getItem(position));

        if (clickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the holder and the position captured at bind time.
                    clickListener.onItemClick(viewHolder, position);
                }
            });
        }
    }

    protected BaseRechargeHolder<?> createItemViewHolder(int viewType, ViewGroup container) {
        BaseRechargeHolder viewHolder = null;

        // Scans items in list order and returns the holder from the first item of this type that
        // yields a non-null one. The result is null when no item matches.
        for (VegaObjectBase item : items) {
            if (item.getViewType() == viewType && item.getViewItemViewHolder(viewType, container) != null) {
                viewHolder = item.getViewItemViewHolder(viewType, container);
                return viewHolder;
            }
        }

        return viewHolder;
    }

    protected int getItemLayoutId(int viewType) {
        int layoutId = 0;

        for (VegaObjectBase item : items) {
            // This uses the same first-match scan as createItemViewHolder. It returns 0 when no
            // item of this type reports a positive layout id.
            if (item.getViewType() == viewType && item.getItemLayoutId(viewType) > 0) {
                layoutId = item.getItemLayoutId(viewType);
                return layoutId;
            }
        }

        return layoutId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }
}
