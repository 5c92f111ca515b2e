/*
 * Runs a home-screen banner carousel made of a ViewPager of image slides, a row of dots drawn as
 * HTML text, and a timer that moves to the next page every 3 seconds. The constructor wires
 * everything once through setupSlider, which installs SlideAdapter only when the pager has no
 * adapter and the slide list is non-empty. Each page change redraws the dots, and a Handler that
 * holds the banner weakly re-posts itself to advance and wrap around. Touches pause and restart
 * that timer. Tapping a slide converts it with Gson into a Song, Album or Video by its type, opens
 * that item's detail screen and logs an analytics event.
 */
package vn.com.mimenix.nhac.vn.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.model.SlideItem;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;

public class HomeSlideBanner {
    public static final String LOG_TAG = HomeSlideBanner.class.getName();

    private Context context;
    /**
     * The adapter keeps this same list reference rather than a copy.
     */
    public ArrayList<SlideItem> slides;
    private ViewPager viewPager;
    private TextView indicator;
    /**
     * Stays null unless setupSlider installed an adapter.
     */
    private SlideHandler autoSlideHandler;

    public HomeSlideBanner(Context context, ArrayList<SlideItem> slides, ViewPager viewPager, TextView indicator) {
        this.context = context;
        this.slides = slides;
        this.viewPager = viewPager;
        this.indicator = indicator;
        setupSlider();
    }

    /**
     * Draws one bullet per adapter page, white for the selected page and grey for the others. For
     * example, with 3 pages and selectedIndex 1 the dots read grey, white, grey.
     */
    private void updateIndicator(int selectedIndex) {
        int count = viewPager.getAdapter().getCount();
        StringBuilder text = new StringBuilder();
        for(int i = 0; i < count; i++) {
            if (i == selectedIndex) {
                text.append("<font color='#ffffff'> ")
                        .append("\u25cf")
                        .append("</font>");
            } else {
                text.append("<font color='#9c8c8b'> ")
                        .append("\u25cf")
                        .append("</font>");
            }
        }
        indicator.setText(Html.fromHtml(text.toString()));
    }

    private void setupSlider() {
        // If the pager already has an adapter, nothing is wired again, so no second listener or
        // timer is added. With an empty list the pager gets no adapter and no auto-slide.
        if (viewPager.getAdapter() == null && slides.size() > 0) {
            viewPager.setAdapter(new SlideAdapter(slides));
            // Draws the starting state with the first dot highlighted before any page change
            // occurs.
            updateIndicator(0);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateIndicator(position);
                }
            });

            //setup auto scroll slide
            autoSlideHandler = new SlideHandler(this);
            // The first automatic advance happens 3000 ms after setup.
            autoSlideHandler.sendEmptyMessageDelayed(SlideHandler.MSG_AUTO_SLIDE, 3000);

            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Touch down pauses auto-sliding. Touch up or cancel restarts the 3 second
                    // delay from the moment of release.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        autoSlideHandler.removeMessages(SlideHandler.MSG_AUTO_SLIDE);
                    }
                    else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        autoSlideHandler.removeMessages(SlideHandler.MSG_AUTO_SLIDE);
                        autoSlideHandler.sendEmptyMessageDelayed(SlideHandler.MSG_AUTO_SLIDE, 3000);
                    }
                    // Returning false only observes the touch and leaves swiping to the ViewPager.
                    return false;
                }
            });
        }
    }

    public class SlideAdapter extends PagerAdapter {
        private ArrayList<SlideItem> slides;
        /**
         * Shows the default slide drawable while loading, on failure and for an empty URI. Images
         * fade in over 200 ms, are cached on disk and are decoded as RGB_565.
         */
        private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

        public SlideAdapter(ArrayList<SlideItem> slides) {
            this.slides = slides;
            // A null list becomes empty, so getCount returns 0 instead of failing.
            if (this.slides == null) this.slides = new ArrayList<>();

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
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own inflated view, which instantiateItem returns and
            // destroyItem removes.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final SlideItem slide = slides.get(position);
            // Inflated without attaching to the container, so the view must be added explicitly
            // further down.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.slide_page, container, false);

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_thumb);

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(slide.getAvatar(), imageView, imageOptions);

            view.setTag(slide.title);

            container.addView(view, 0);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type string picks the model to open. Any other value opens nothing but
                    // is still logged.
                    String type = slide.get_type();
                    if ("song".equals(type)) {
                        Gson gson = new Gson();
                        // The JSON round trip copies the slide's fields into the target model
                        // wherever the JSON names match. Fields with no match keep their defaults.
                        String _song = gson.toJson(slide);
                        Type songType = new TypeToken<Song>() {
                        }.getType();
                        Song song = new Gson().fromJson(_song, songType);
                        // The banner's context must be an NhacActivityBase, or this cast throws
                        // when the slide is tapped.
                        song.showDetailNew((NhacActivityBase) context);
                    } else if ("album".equals(type)) {
                        Gson gson = new Gson();
                        String _album = gson.toJson(slide);
                        Type albumType = new TypeToken<Album>() {
                        }.getType();
                        Album album = new Gson().fromJson(_album, albumType);
                        album.showDetailNew((NhacActivityBase) context);
                    } else if ("video".equals(type)) {
                        Gson gson = new Gson();
                        String _video = gson.toJson(slide);
                        Type videoType = new TypeToken<Video>() {
                        }.getType();
                        Video video = new Gson().fromJson(_video, videoType);
                        video.showDetailNew((NhacActivityBase) context);
                    }

                    // log the top banner click
                    AnalyticsTracker.getInstance(context).logEvent(
                            context.getString(R.string.home_event_category),
                            context.getString(R.string.home_event_action_banner_top),
                            "1 - " + slide.title + " - " + slide.getId());
                    // Logs the same label sent to analytics. For example, title "X" with id 7
                    // gives "1 - X - 7".
                    Log.d(LOG_TAG, "label=>" + slide.title + " - " + slide.getId());
                }
            });

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned.
            container.removeView((View) object);
        }
    }

    /**
     * Static, and holding the banner only through a WeakReference, so pending messages do not keep
     * the banner alive.
     */
    private static class SlideHandler extends Handler {
        /**
         * The single message code used for every schedule and cancel call.
         */
        public static final int MSG_AUTO_SLIDE = 15;
        private WeakReference<HomeSlideBanner> owner;

        public SlideHandler(HomeSlideBanner bannerLayout) {
            this.owner = new WeakReference<>(bannerLayout);
        }

        @Override
        public void handleMessage(Message message) {
            if(message.what == MSG_AUTO_SLIDE) {
                // Clears any other pending auto-slide message so that only one timer chain runs.
                removeMessages(MSG_AUTO_SLIDE);
                HomeSlideBanner bannerLayout = owner.get();
                // Ends the loop without rescheduling once the banner has been collected or the
                // pager no longer has an adapter.
                if (bannerLayout == null || bannerLayout.viewPager.getAdapter() == null)
                    return;

                // With 4 pages, page 2 moves to page 3, and page 3 wraps back to page 0.
                if (bannerLayout.viewPager.getCurrentItem() < bannerLayout.viewPager.getAdapter().getCount() -1) {
                    bannerLayout.viewPager.setCurrentItem(bannerLayout.viewPager.getCurrentItem() + 1, true);
                } else {
                    bannerLayout.viewPager.setCurrentItem(0, true);
                }
                // Schedules the next advance 3000 ms later, which keeps the cycle going.
                sendEmptyMessageDelayed(MSG_AUTO_SLIDE, 3000);
            }
        }
    }
}
