/*
 * Binds a topic label row that shows the album title and, on tap, opens the album's detail through
 * the hosting activity.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;

public class AlbumTopicViewHolder extends BaseViewHolder<Album> {
    protected TextView topicLabel;

    public AlbumTopicViewHolder(View itemView) {
        super(itemView);

        topicLabel = (TextView) itemView.findViewById(R.id.tv_topic_child_label);
        itemView.setClickable(true);
    }

    @Override
    public void bind(final Album data) {
        topicLabel.setText(data.title);

        // The click casts the context to NhacActivityBase, so the row needs to be hosted by an
        // activity of that type.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data.showDetailNew((NhacActivityBase) getContext());
            }
        });

    }
}
