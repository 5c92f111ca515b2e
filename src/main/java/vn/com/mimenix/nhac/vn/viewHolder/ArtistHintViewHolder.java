/*
 * Shows a fixed, centred hint paragraph as a list row for Artist items. The constructor finds the
 * text view. When the row sits in a staggered grid, it stretches the row across all columns so it
 * reads like a header.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class ArtistHintViewHolder extends BaseViewHolder<Artist> {

    private TextView hintView;

    public ArtistHintViewHolder(View itemView) {
        super(itemView);
        hintView = (TextView) itemView.findViewById(R.id.tv_title);
        // Only staggered-grid layout params carry a full-span flag; other layout managers leave
        // the row at normal width.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
        itemView.setClickable(true);
    }

    @Override
    public void bind(Artist artist) {
        // The bound artist is ignored, so every bind yields the same text: Html.fromHtml renders
        // the paragraph with a line break and a bold, coloured "Setting" word.
        hintView.setText(Html.fromHtml("<p style='text-align: center'>Lựa chọn nghệ sĩ yêu thích.<br>Bạn có thể thay đổi lựa chọn trong <font color='#202020'><b>Setting</b></font></p>"));
    }
}
