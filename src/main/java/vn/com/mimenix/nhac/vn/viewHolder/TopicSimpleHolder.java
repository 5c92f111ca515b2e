/*
 * Binds a Topic's title and cover image, with a default topic icon, to a clickable row; a tap
 * calls showDetailNew with the host context cast to NhacActivityBase.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class TopicSimpleHolder extends BaseViewHolder<Topic> {
    protected TextView titleText;
    protected ImageView coverImage;

    public TopicSimpleHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.tv_topic);
        coverImage = (ImageView) itemView.findViewById(R.id.item_topic_cover);
        itemView.setClickable(true);
    }

    @Override
    public void bind(Topic model) {
        // Unlike TopicItemHolder, setText is not wrapped in try/catch, so an exception here leaves
        // bind without setting the image or the click listener.
        titleText.setText(model.title);
        ImageLoader.load(getContext(), model.coverImage, R.drawable.ic_topic_default, coverImage);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced at each bind, so a tap opens the most recently bound
                // topic.
                model.showDetailNew((NhacActivityBase) getContext());
            }
        });
    }

}
