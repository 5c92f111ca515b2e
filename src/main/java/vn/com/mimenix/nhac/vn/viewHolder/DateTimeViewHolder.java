/*
 * Shows a date-time label in a list row, with the text turned green when the item is checked.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.DateTime;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class DateTimeViewHolder extends BaseViewHolder<DateTime> {
    protected TextView titleView;

    private View dividerView;

    public DateTimeViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.tv_date_time);
        dividerView = (View) view.findViewById(R.id.view);
    }

    @Override
    public void bind(DateTime object) {
        titleView.setText(object.label);
        // Both branches set a colour because rows are reused; setting only green would leave a
        // recycled row green after it is bound to an unchecked item.
        if (object.isCheck) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.green));
        } else {
            titleView.setTextColor(getContext().getResources().getColor(R.color.text_title_item));
        }
    }
}
