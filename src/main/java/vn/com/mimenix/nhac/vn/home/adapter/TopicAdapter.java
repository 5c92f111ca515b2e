/*
 * Shows topics as clickable cards that each have a title and a cover image. The adapter keeps the
 * caller's topic list and creates one holder per inflated item view. On each bind it points that
 * holder at the topic for its position and refreshes the holder's views. A tap opens that topic's
 * detail through the hosting activity. For this reason the context given to the adapter must be an
 * NhacActivityBase.
 */
package vn.com.mimenix.nhac.vn.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

/**
 * Displays the hot topics.
 */
public class TopicAdapter extends RecyclerView.Adapter {

    public static final String TAG = TopicAdapter.class.getName();

    /**
     * The list passed in by the caller. Item count and positions are read from it on every call,
     * so changes the caller makes show up after the next notify.
     */
    private ArrayList<Topic> topics;
    private Context context;
    private LayoutInflater inflater;

    public TopicAdapter(Context context, ArrayList<Topic> topics) {
        this.context = context;
        this.topics = topics;

        inflater = LayoutInflater.from(context);
        // Calling topics.size() here means the constructor fails right away on a null list rather
        // than on the first layout pass.
        Log.d(TAG, "mAlbumArrayList.size()=>" + topics.size());
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself. The parent is
        // passed only so the layout's params are resolved.
        View constructorView = inflater.inflate(R.layout.item_topic_hot,
                parent, false);
        return new TopicViewHolder(constructorView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
        // Recycled holders are reused for other positions, so the topic field is replaced before
        // bindData reads it.
        topicViewHolder.topic = topics.get(position);
        topicViewHolder.bindData();

    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView coverView;
        private Topic topic;

        public TopicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_topic);
            coverView = (ImageView) itemView.findViewById(R.id.item_topic_cover);
            // The whole card receives taps. The listener is attached per bind in bindData.
            itemView.setClickable(true);
        }

        private void bindData() {
            titleView.setText(topic.title);

            // While the cover loads, and when it can't be loaded, ic_topic_default is shown
            // instead.
            ImageLoader.load(context, topic.coverImage, R.drawable.ic_topic_default, coverView);

            // A new listener is set on each bind. The click reads the holder's current topic
            // field, so a recycled card opens the topic it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the adapter's context. A context that is not an NhacActivityBase
                    // throws ClassCastException on tap.
                    topic.showDetailNew((NhacActivityBase) context);
                }
            });
        }
    }
}
