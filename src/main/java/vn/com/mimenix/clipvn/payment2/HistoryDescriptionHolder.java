/*
 * History row that shows an entry's description and a short timestamp, and tells the item's finish
 * listener when the adapter's last row is bound.
 */
package vn.com.mimenix.clipvn.payment2;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.HistoryObject;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class HistoryDescriptionHolder extends BaseViewHolder<HistoryObject> {

    private TextView descriptionView;
    private TextView dateView;

    public HistoryDescriptionHolder(View itemView) {
        super(itemView);
        descriptionView = (TextView) itemView.findViewById(R.id.content_recharge_description);
        dateView = (TextView) itemView.findViewById(R.id.content_recharge_date);
    }

    @Override
    public void bind(HistoryObject item) {
        descriptionView.setText(item.mDescription);
        item.mDescription.split(",");
        // date must hold a date part and a time part separated by a space, and the time is split
        // on colons. "<day> 12:05:30" is shown as "12:05 - <day>"; a value without a space or a
        // colon throws.
        String[] dateTime = item.date.split(" ");
        String[] hourMinute = dateTime[1].split(":");
        String dateStr = dateTime[0];
        dateView.setText(hourMinute[0] + ":" + hourMinute[1] + " - " + dateStr);
        Log.e("VEGAID", "SIZE VIEW HISTORY: " + itemView.getMeasuredHeight());
        // Binding the final position passes that position to mOnFinish, if one is set.
        if(getAdapter().getItemCount() - 1 == getAdapterPosition()){
            if(item.mOnFinish != null){
                item.mOnFinish.onFinish(getAdapterPosition());
            }
        }
    }

}
