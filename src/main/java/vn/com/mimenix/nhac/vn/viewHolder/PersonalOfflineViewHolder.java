/*
 * Menu row whose title and start icon come from resource ids held by the item. A divider under the
 * row shows or hides depending on the item that follows it in the adapter.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.PersonalOffline;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class PersonalOfflineViewHolder extends BaseViewHolder<PersonalOffline> {
    protected TextView titleView;
    protected View dividerView;

    public PersonalOfflineViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.personal_title);
        dividerView = view.findViewById(R.id.personal_divider_line);
    }

    @Override
    public void bind(PersonalOffline item) {
        // item.name is a string resource id, so it is resolved through the context; item.icon is a
        // drawable id placed before the text.
        titleView.setText(getContext().getString(item.name));
        titleView.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
        LoadMoreAdapter adapter = getAdapter();
        int position = getAdapterPosition();
        // When the holder has no adapter position, for example while its item is being removed,
        // the divider keeps the visibility set by an earlier bind.
        if (position != RecyclerView.NO_POSITION) {
            // The divider is hidden when the next item has a different view type from the bound
            // item. A missing next item shows it.
            if (adapter.getItem(position + 1) != null &&
                    adapter.getItem(position + 1).getViewType() != item.getViewType()) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
