/*
 * Shows a nation name, green when checked. For items with a non-empty type, a tap opens a
 * CategoryFragment in MainActivity with the whole Nation passed as a Serializable under "nation
 * data".
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.category.CategoryFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Nation;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class NationViewHolder extends BaseViewHolder<Nation> {
    protected TextView titleView;

    /**
     * Instantiates a new nation view holder.
     *
     * @param itemView the item view
     */
    public NationViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_nation_name);
    }

    @Override
    public void bind(final Nation object) {
        titleView.setText(object.title);
        // Both colour branches are needed because rows are reused across checked and unchecked
        // items.
        if (object.isCheck) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.green));
        } else {
            titleView.setTextColor(getContext().getResources().getColor(R.color.text_title_item));
        }
        // No listener is set when type is empty. A listener set by an earlier bind is cleared from
        // the reused view.
        if (!TextUtils.isEmpty(object.type)) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // putSerializable compiles here only because Nation implements Serializable;
                    // the fragment receives the item itself rather than just its name.
                    args.putSerializable("nation data", object);
                    CategoryFragment categoryFragment = new CategoryFragment();
                    ((MainActivity) getContext()).openFragment(categoryFragment, args, true);
                }
            });
        } else {
            itemView.setOnClickListener(null);
        }
    }
}
