/*
 * "Play all" row. Tapping its layout asks AppUtils.playSongAt to start playback from this row's
 * adapter position, using the owning LoadMoreAdapter and the hosting Activity.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.PlayAll;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class PlayAllViewHolder extends BaseViewHolder<PlayAll> implements View.OnClickListener {

    protected LinearLayout playAllLayout;

    public PlayAllViewHolder(View view) {
        super(view);
        playAllLayout = (LinearLayout) view.findViewById(R.id.rlt_play_all);
    }

    @Override
    public void bind(PlayAll item) {
        // The holder itself is the listener, so onClick reads the position at tap time rather than
        // at bind time.
        playAllLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        // Taps that arrive while the holder has no position, such as during a pending layout or a
        // removal, are ignored.
        if (position != RecyclerView.NO_POSITION) {
            AppUtils.playSongAt(position, (LoadMoreAdapter) getAdapter(), (Activity) getContext());
        }
    }
}
