/*
 * Bottom popup row that shows the item's title and calls the item's reset method when tapped.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.popupnew.PopupBottomItem;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class PopupNewViewHolder extends BaseViewHolder<PopupBottomItem> {
    private TextView titleView;

    public PopupNewViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.item_popup_title);
        view.setClickable(true);
        // Clears the top and bottom margins and keeps the left and right ones; the view must
        // already carry RecyclerView layout params.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
    }

    @Override
    public void bind(final PopupBottomItem item) {
        titleView.setText(item.title);
        // A new listener on each bind keeps taps tied to the item the recycled row currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.reset();
            }
        });
    }
}
