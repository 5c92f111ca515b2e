/*
 * Runs the first-launch welcome pager of five pages, with a row of dot indicators built in code.
 * onPageSelected and goNext share currentPage: swiping updates it, and Next advances the pager
 * from it. Next on the last page, or Cancel on any page, calls finishWelcome. finishWelcome saves
 * that the welcome was shown, clears the in-process flag, and starts MainActivity, forwarding a
 * "content data" link if one arrived. The page count 5 is repeated here in several loops and
 * bounds and must match WelcomePagerAdapter.getCount.
 */
package vn.com.mimenix.nhac.vn.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = WelcomeActivity.class.getName();
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Index of the visible page, 0 to 4.
     */
    private int currentPage;
    private TextView nextText;
    private TextView cancelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_new);
        initViews();
    }

    private void initViews() {
        nextText = (TextView) findViewById(R.id.tv_next);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        nextText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        indicatorLayout = (LinearLayout) findViewById(R.id.linearlayout_indicator);
        // Dots are added before the pager is set up, so onPageSelected always finds five children
        // in the layout.
        addIndicators();
        setupViewPager();
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_welcome);
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 5 keeps every page of the five-page pager alive instead of rebuilding it on
        // each swipe.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (indicatorLayout != null) {
                    // Exactly one dot, the one at the selected position, gets the selected
                    // background.
                    for (int i = 0; i < 5; i++) {
                        TextView indicator = (TextView) indicatorLayout.getChildAt(i);
                        if (i == position) {
                            indicator.setBackgroundResource(R.drawable.bg_welcome_indicator_selected);
                        } else {
                            indicator.setBackgroundResource(R.drawable.bg_welcome_indicator_unselected);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void addIndicators() {
        float density = getDensity();
        for (int i = 0; i < 5; i++) {
            TextView indicator = new TextView(this);
            if (i == 0) {
                indicator.setBackgroundResource(R.drawable.bg_welcome_indicator_selected);
            } else {
                indicator.setBackgroundResource(R.drawable.bg_welcome_indicator_unselected);
            }
            // Each dot is 10dp square with a layout weight of 1 and 4dp side margins. At density
            // 2.0 that is a 20px square with 8px margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (10 * density), (int) (10 * density), 1);
            params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            indicator.setLayoutParams(params);
            indicatorLayout.addView(indicator);
        }
    }

    /**
     * Falls back to 1, which treats dp values as plain pixels.
     */
    private float getDensity() {
        try {
            return getResources().getDisplayMetrics().density;
        } catch (Exception ex) {
            //ignore
        }
        return 1;
    }

    private void goNext() {
        if (viewPager != null) {
            // From page 3, Next scrolls to page 4. On page 4, Next finishes the welcome.
            if (currentPage < 4) {
                currentPage++;
                viewPager.setCurrentItem(currentPage, true);
            } else {
                finishWelcome();
            }
        }
    }

    private void finishWelcome() {
        // The saved preference covers later launches, and the static flag covers the running
        // process.
        PreferencesUtils.putBoolean(this, "show_welcome_screen", false);
        NhacApplication.showWelcome = false;
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The splash hands the dynamic link over as the "content data" extra.
        String link = getIntent().getStringExtra("content data");
        // With no extra, uri stays null and MainActivity starts with no target screen.
        Uri uri = link != null ? Uri.parse(link) : null;

        // When this activity was started with a link, the Uri string goes on as "content data"
        // with "go to screen" set to 3.
        if (uri != null && uri.getPathSegments() != null) {
            Log.e("Uri_test", uri.toString());
            intent.putExtra("go to screen", 3);
            intent.putExtra("content data", uri.toString());
        }

        startActivity(intent);
        // Finished so that Back from MainActivity does not return to the welcome pages.
        finish();
    }


    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.tv_next:
                goNext();
                break;
            case R.id.tv_cancel:
                finishWelcome();
                break;
        }
    }
}
