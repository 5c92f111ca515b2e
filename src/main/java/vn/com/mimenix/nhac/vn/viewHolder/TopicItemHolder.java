/*
 * Binds a Topic's title and cover image to a clickable tile, using a default topic icon until or
 * unless the cover loads. Tapping the tile calls the topic's showDetailNew with the host context,
 * which must be an NhacActivityBase. The tap listener is replaced on each bind, so it always acts
 * on the most recently bound model.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class TopicItemHolder extends BaseViewHolder<Topic> {
    protected TextView titleText;
    private AutoResizeImageView topicCover;

    public TopicItemHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.tv_topic);
        topicCover = (AutoResizeImageView) itemView.findViewById(R.id.item_topic_cover);
        itemView.setClickable(true);
    }

    @Override
    public void bind(Topic model) {
        // Any exception while setting the title is only printed, so binding still continues to the
        // image and click listener.
        try {
            titleText.setText(model.title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageLoader.load(getContext(), model.coverImage, R.drawable.ic_topic_default, topicCover);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.showDetailNew((NhacActivityBase) getContext());
            }
        });
    }
}
