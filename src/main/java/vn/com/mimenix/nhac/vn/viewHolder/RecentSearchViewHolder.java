/*
 * Shows one recent search entry as plain text; binding only sets the title, and this holder
 * registers no click listener.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.RecentSearch;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class RecentSearchViewHolder extends BaseViewHolder<RecentSearch> {
    private TextView titleView;

    public RecentSearchViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.txt_search);
    }

    @Override
    public void bind(RecentSearch model) {
        titleView.setText(model.title);
    }
}
