/*
 * Shows an artist's full description, parsed as HTML so that markup becomes styled text.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class ArtistInfoViewHolder extends BaseViewHolder<Artist> {
    private TextView infoView;

    public ArtistInfoViewHolder(View view) {
        super(view);
        infoView = (TextView) view.findViewById(R.id.tv_artist_info);
    }

    @Override
    public void bind(Artist mode) {
        // Html.fromHtml turns tags such as <b> into text spans before the text is set.
        infoView.setText(Html.fromHtml(mode.fullDescription));
    }
}
