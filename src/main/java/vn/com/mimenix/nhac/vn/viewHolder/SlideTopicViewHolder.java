/*
 * Shows an auto-advancing carousel of topic covers inside a recycler row, and fetches the topics
 * from "hotlist/slideshow" when the bound group has none. bind stores the group, then either loads
 * the topics or starts the slides. startSlide builds the pager adapter and the timer only while
 * the row is attached, so a bind that comes before attachment is completed by onAttached.
 * TopicSlideHandler advances one page per message 15, posted with a 3000 ms delay, and posts the
 * next one itself. onDetached clears its queue and touches pause it, while the page listener keeps
 * the bullet indicator in step with the pager.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.SlideTopicGroup;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.transformer.SlidePageTransformer;
import vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ListLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SlideTopicViewHolder extends BaseViewHolder<SlideTopicGroup> {
    private ViewPager pager;
    private TextView indicatorView;
    /**
     * Created by the first successful startSlide and kept afterwards. Null means the carousel
     * never started, which is how onAttached chooses between resuming and starting.
     */
    private TopicSlideHandler handler;
    /**
     * True only between onAttached and onDetached. startSlide does nothing while it is false.
     */
    private boolean autoPlay = false;
    /**
     * Last group passed to bind, kept so that onAttached can start slides that were bound or
     * loaded while the row was detached.
     */
    private SlideTopicGroup boundGroup;

    public SlideTopicViewHolder(View itemView) {
        super(itemView);
        indicatorView = (TextView) itemView.findViewById(R.id.tv_indicator);
        pager = (ViewPager) itemView.findViewById(R.id.slide_home);
        pager.setPageTransformer(true, new SlidePageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for handler-driven moves alike, so the indicator follows
                // both.
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ((RecyclerView.LayoutParams) itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    /**
     * Rebuilds the whole indicator as one bullet per page: white for the selected page, grey for
     * the rest. With 4 pages and position 2 it renders grey, grey, white, grey. The count comes
     * from the pager adapter, so an adapter must be set first.
     */
    private void updateIndicator(int position) {
        int count = pager.getAdapter().getCount();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                builder.append("<font color='#ffffff'> \u25CF</font>");
            } else {
                builder.append("<font color='#9c8c8b'> \u25CF</font>");
            }
        }
        // Html.fromHtml turns the font tags into colored spans, so one TextView can show every
        // bullet.
        indicatorView.setText(Html.fromHtml(builder.toString()));
    }

    @Override
    public void bind(SlideTopicGroup slideGroup) {
        boundGroup = slideGroup;
        // A null or empty list triggers a network load whose callback starts the slides. A group
        // that already holds slides starts directly, which also covers rebinding a group filled by
        // an earlier load.
        if (slideGroup.listSlide == null || slideGroup.listSlide.size() == 0) {
            loadSlides(slideGroup);
        } else {
            startSlide(slideGroup);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Set before the checks below so that startSlide passes its autoPlay guard.
        autoPlay = true;
        // A handler exists if the carousel started during an earlier attachment, so only the timer
        // restarts. Nothing removes a pending 15 first; handleMessage clears queued duplicates
        // when the first one fires.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(15, 3000);
        } else if (boundGroup != null) {
            startSlide(boundGroup);
        }
    }

    @Override
    public void onDetached() {
        // Cleared first so that a load finishing after detachment cannot start the carousel.
        autoPlay = false;
        if (handler != null) {
            handler.removeMessages(15);
            // Drops every pending message, not only message 15, so no page change fires on a
            // detached pager. The handler object is kept for the next onAttached.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetached();
    }

    protected void startSlide(SlideTopicGroup slideGroup) {
        // Sets up the pager at most once per holder, because the adapter is never cleared. Later
        // calls, including binds of another group, leave the existing pages and timer in place.
        // Setup also needs the row attached and a non-empty list.
        if (autoPlay && (pager.getAdapter() == null
                && slideGroup.listSlide != null
                && slideGroup.listSlide.size() > 0)) {
            pager.setAdapter(new TopicSlideAdapter(slideGroup.listSlide));
            updateIndicator(0);
            // The handler holds the holder only through a weak reference, so queued messages do
            // not keep the row reachable.
            handler = new TopicSlideHandler(SlideTopicViewHolder.this);
            handler.sendEmptyMessageDelayed(15, 3000);
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A finger down pauses auto-advance, and lifting it or a cancel restarts the full 3000 ms
                    // wait. Returning false leaves the swipe to the pager.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        handler.removeMessages(15);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        handler.removeMessages(15);
                        handler.sendEmptyMessageDelayed(15, 3000);
                    }
                    return false;
                }
            });
        }
    }

    protected void loadSlides(final SlideTopicGroup slideGroup) {
        // Every JSON item maps to Topic, which lets each result be cast to Topic below. The
        // holder's context must be an ActivitiBase for this constructor call.
        ApiLoader apiLoader = new ApiLoader("hotlist/slideshow", new ModelTypeFactory() {
            @Override
            public Class getItemClass(JSONObject jsonn) {
                return Topic.class;
            }
        }, getContext(), (ActivitiBase) getContext());
        apiLoader.loadList(new ListLoadListener() {
            @Override
            public void onResult(boolean success, String error, ArrayList<ListItem> result, ApiResponse response) {
                // On failure nothing changes: the list stays empty and the pager has no adapter
                // until a later bind tries the load again.
                if (success) {
                    ArrayList<Topic> slideItems = new ArrayList<Topic>();
                    for (ListItem item : result) {
                        slideItems.add((Topic) item);
                    }
                    // The fetched topics are stored on the group itself, so later binds of the
                    // same group skip the network and go straight to startSlide.
                    slideGroup.listSlide = new ArrayList<>(slideItems);
                    // If the row was detached when the response arrived, startSlide does nothing
                    // here and onAttached starts the carousel later from boundGroup.
                    startSlide(slideGroup);
                }
            }
        });
    }

    /**
     * Inflates one slide_page view per topic and uses that view itself as the page key object.
     */
    public class TopicSlideAdapter extends PagerAdapter {
        private ArrayList<Topic> topics;

        public TopicSlideAdapter(ArrayList<Topic> items) {
            topics = items;
            // A null list becomes an empty one, so getCount returns 0 and never dereferences null.
            if (topics == null) {
                topics = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view as its
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Topic topic = topics.get(position);
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            final View slideItemView = inflater.inflate(R.layout.slide_page, container, false);

            ImageView thumbView = (ImageView) slideItemView.findViewById(R.id.iv_thumb);

            // Loads the cover with ic_slide_default as the placeholder, using the holder's
            // context.
            ImageLoader.load(getContext(),
                    topic.coverImage,
                    R.drawable.ic_slide_default,
                    thumbView);

            // ViewPager expects instantiateItem to add the page to the container itself, so the
            // view is added before it is returned.
            container.addView(slideItemView, 0);
            slideItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the topic's detail. The holder's context must be a
                    // HomeActivityBase for this cast.
                    topic.showDetail((HomeActivityBase) getContext());
                }
            });
            return slideItemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned, so off-screen pages leave the
            // container.
            container.removeView((View) object);
        }
    }

    // Moves the pager to the next slide every few seconds, wrapping to the first one
    private static class TopicSlideHandler extends Handler {
        /**
         * A weak reference, so a message still queued after the holder is collected finds null and
         * stops repeating.
         */
        private WeakReference<SlideTopicViewHolder> slideViewRef;

        public TopicSlideHandler(SlideTopicViewHolder slideViewHolder) {
            slideViewRef = new WeakReference<>(slideViewHolder);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 15 drives the carousel; any other message is ignored.
            if (msg.what == 15) {
                // Clears any other queued advance, so repeated posts from onAttached or from
                // touches collapse into one timer.
                removeMessages(15);
                SlideTopicViewHolder slideViewHolder = slideViewRef.get();
                if (slideViewHolder != null
                        && slideViewHolder.pager.getAdapter() != null) {
                    // Steps forward one page and wraps at the end. With 5 pages, page 3 moves to 4
                    // and page 4 moves to 0.
                    if (slideViewHolder.pager.getCurrentItem() < slideViewHolder.pager
                            .getAdapter().getCount() - 1) {
                        slideViewHolder.pager.setCurrentItem(slideViewHolder.pager.getCurrentItem() + 1, true);
                    } else {
                        slideViewHolder.pager.setCurrentItem(0, true);
                    }

                    // Reposts only while both the holder and its adapter exist, so the loop ends
                    // by itself once either is gone.
                    sendEmptyMessageDelayed(15, 3000);
                }
            }
        }
    }
}
