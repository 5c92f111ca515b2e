/*
 * Runs an auto-advancing carousel of slide images in a staggered-grid row that spans every column,
 * and loads the slides from the "newsEvent" list endpoint when the bound group has none. bind
 * records the group, then either loads the slides or starts them. startSlide creates the pager
 * adapter and the SlideHandler timer only while the row is attached, so a bind that comes before
 * attachment is finished by onAttached. The handler advances one page per message 15, 3000 ms
 * apart, and posts the next message itself. onDetached clears its queue and touches pause it,
 * while the page listener redraws the bullet indicator.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.SlideGroup;
import vn.com.mimenix.nhac.vn.model.SlideItem;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.transformer.SlidePageTransformer;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ListLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class SlideViewHolder extends BaseViewHolder<SlideGroup> {
    private ViewPager pager;
    private TextView indicatorView;
    /**
     * Null until the first successful startSlide and never cleared afterwards. onAttached uses
     * null to mean that the carousel has not started yet.
     */
    private SlideHandler handler;
    /**
     * True only while the row is attached. startSlide returns without work when it is false.
     */
    private boolean autoPlay = false;
    /**
     * The most recent group passed to bind, so that onAttached can start slides bound or loaded
     * while the row was off screen.
     */
    private SlideGroup boundGroup;

    public SlideViewHolder(View itemView) {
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
                // Runs for user swipes and for timer-driven page changes alike, keeping the
                // indicator on the shown page.
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    /**
     * Produces one bullet per page: white at the given position, grey elsewhere. With 3 pages and
     * position 0 the result is white, grey, grey. It needs an adapter on the pager, which
     * startSlide sets before its first call.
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
        // Html.fromHtml converts the font tags into colored spans, so all the bullets fit in one
        // TextView.
        indicatorView.setText(Html.fromHtml(builder.toString()));
    }

    @Override
    public void bind(SlideGroup slideGroup) {
        boundGroup = slideGroup;
        // A null or empty list starts a network load that calls startSlide when it succeeds.
        // Otherwise the slides already stored on the group are started directly.
        if (slideGroup.listSlide == null || slideGroup.listSlide.size() == 0) {
            loadSlides(slideGroup);
        } else {
            startSlide(slideGroup);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Must be true before startSlide is reached below, or its guard skips the setup.
        autoPlay = true;
        if (handler != null) {
            // Clears any pending advance before posting, so re-attaching leaves exactly one 3000
            // ms timer.
            handler.removeMessages(15);
            handler.sendEmptyMessageDelayed(15, 3000);
        } else if (boundGroup != null) {
            startSlide(boundGroup);
        }
    }

    @Override
    public void onDetached() {
        // Cleared before the queue is emptied, so a late load callback cannot start the carousel
        // on a detached row.
        autoPlay = false;
        if (handler != null) {
            handler.removeMessages(15);
            // Removes every queued message and callback, so no page change reaches a detached
            // pager. The handler is kept for the next attach.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetached();
    }

    protected void startSlide(SlideGroup slideGroup) {
        // Sets up the pager at most once per holder, because no code clears the adapter. Later
        // calls, even with another group, keep the existing pages and timer. Setup also requires
        // an attached row and at least one slide.
        if (autoPlay && (pager.getAdapter() == null
                && slideGroup.listSlide != null
                && slideGroup.listSlide.size() > 0)) {
            pager.setAdapter(new SlideAdapter(slideGroup.listSlide));
            updateIndicator(0);
            // The handler keeps only a weak reference to this holder, so pending messages do not
            // keep the row reachable.
            handler = new SlideHandler(SlideViewHolder.this);
            handler.sendEmptyMessageDelayed(15, 3000);
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A finger down pauses auto-advance, and lifting or cancelling it restarts the full 3000 ms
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

    protected void loadSlides(final SlideGroup slideGroup) {
        // Every JSON item maps to SlideItem, which makes the cast in the callback valid. The
        // holder's context must be an ActivitiBase.
        ApiLoader apiLoader = new ApiLoader("newsEvent", new ModelTypeFactory() {
            @Override
            public Class getItemClass(JSONObject jsonn) {
                return SlideItem.class;
            }
        }, getContext(), (ActivitiBase) getContext());
        apiLoader.loadList(new ListLoadListener() {
            @Override
            public void onResult(boolean success, String error, ArrayList<ListItem> result, ApiResponse response) {
                // A failed load leaves the group empty and the pager without an adapter. The next
                // bind of this group tries the load again.
                if (success) {
                    ArrayList<SlideItem> slideItems = new ArrayList<SlideItem>();
                    for (ListItem item : result) {
                        slideItems.add((SlideItem) item);
                    }
                    // Stores the slides on the group, so rebinding the same group skips the
                    // network.
                    slideGroup.listSlide = new ArrayList<>(slideItems);
                    // If the row was detached meanwhile, this call does nothing and onAttached
                    // starts the carousel from boundGroup.
                    startSlide(slideGroup);
                }
            }
        });
    }

    /**
     * Builds one slide_page view per SlideItem and returns that view as the page key object.
     */
    public class SlideAdapter extends PagerAdapter {
        private ArrayList<SlideItem> items;
        private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

        public SlideAdapter(ArrayList<SlideItem> items) {
            this.items = items;
            // A null list is replaced by an empty one, so getCount returns 0.
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            // display options for the slide images
            imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200))
                    .showImageForEmptyUri(R.drawable.ic_slide_default)
                    .showImageOnFail(R.drawable.ic_slide_default)
                    .showImageOnLoading(R.drawable.ic_slide_default)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check works because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final SlideItem item = items.get(position);
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            final View slideItemView = inflater.inflate(R.layout.slide_page, container, false);

            ImageView thumbView = (ImageView) slideItemView.findViewById(R.id.iv_thumb);
            // Displays the slide's avatar image with the shared options built in the constructor.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getAvatar(), thumbView, imageOptions);

            slideItemView.setTag(item.data.title);
            // ViewPager requires instantiateItem to add the page to the container, so that is done
            // here before the view is returned.
            container.addView(slideItemView, 0);
            slideItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the slide's data item. The holder's context must be a MainActivity for
                    // this cast.
                    item.data.showDetailNew((MainActivity) getContext());
                }
            });
            return slideItemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned once the pager discards that page.
            container.removeView((View) object);
        }
    }

    // Moves the pager to the next slide every few seconds, wrapping to the first one
    private static class SlideHandler extends Handler {
        /**
         * Weak, so a message that fires after the holder is collected finds null and stops the
         * loop.
         */
        private WeakReference<SlideViewHolder> slideViewRef;

        public SlideHandler(SlideViewHolder slideViewHolder) {
            slideViewRef = new WeakReference<>(slideViewHolder);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 15 advances the pager.
            if (msg.what == 15) {
                // Drops other queued advances, so duplicate posts collapse into a single timer.
                removeMessages(15);
                SlideViewHolder slideViewHolder = slideViewRef.get();
                if (slideViewHolder != null
                        && slideViewHolder.pager.getAdapter() != null) {
                    // Moves one page forward and wraps after the last page. With 4 pages, page 2
                    // goes to 3 and page 3 goes to 0.
                    if (slideViewHolder.pager.getCurrentItem() < slideViewHolder.pager
                            .getAdapter().getCount() - 1) {
                        slideViewHolder.pager.setCurrentItem(slideViewHolder.pager.getCurrentItem() + 1, true);
                    } else {
                        slideViewHolder.pager.setCurrentItem(0, true);
                    }

                    // Posts the next advance only while the holder and adapter exist, so the loop
                    // stops once either is missing.
                    sendEmptyMessageDelayed(15, 3000);
                }
            }
        }
    }
}
