/*
 * Header row of the history list: bind fills both column labels from string resources, ignoring
 * the item's data, then signals the item's scroll listener with true.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.HistoryObject;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class HistoryHeaderHolder extends BaseViewHolder<HistoryObject> {
    private TextView contentLabelView;
    private TextView dateLabelView;

    public HistoryHeaderHolder(View itemView) {
        super(itemView);
        contentLabelView = (TextView) itemView.findViewById(R.id.header_recharge_description);
        dateLabelView = (TextView) itemView.findViewById(R.id.header_recharge_date);
    }

    @Override
    public void bind(HistoryObject item) {
        contentLabelView.setText(getContext().getString(R.string.recharge_content_label));
        dateLabelView.setText(getContext().getString(R.string.time));
        // mOnChangeOrientation is optional. onScroll(true) fires on every bind of the header,
        // including rebinds after recycling.
        if(item.mOnChangeOrientation != null){
            item.mOnChangeOrientation.onScroll(true);
        }
    }

}
