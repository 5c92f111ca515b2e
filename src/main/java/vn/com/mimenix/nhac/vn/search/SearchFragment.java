/*
 * Shows tabbed search results for a keyword that comes from typing, from the speech recognizer, or
 * from the "keyword search" argument. initViews binds the views and listeners first, then loads
 * the argument keyword. Text changes and speech results update the shared keyword field and
 * restart a one-second delayed runnable on handler2, so only the last edit within that second
 * rebuilds the pager through showResults. The keyword field is read and written by the text
 * watcher, the runnable, the Done action, onResult2 and setKeyword. A local broadcast receiver
 * registered during view setup and removed in onDestroy flashes a warning layout for three
 * seconds.
 */
package vn.com.mimenix.nhac.vn.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.customview.PagerSlidingTabStripSearch;
import vn.com.mimenix.nhac.vn.database.DatabaseQuery;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.search.speech.SpeechCallback;
import vn.com.mimenix.nhac.vn.search.speech.SpeechFactory;
import vn.com.mimenix.nhac.vn.util.AppUtils;

public class SearchFragment extends NetworkFragment implements SpeechCallback {
    public static final String TAG = SearchFragment.class.getName();
    // Current page of the view pager, kept when the results are reloaded
    private int currentPage = 0;
    /**
     * Last text handed to the delayed search. It is null until the first argument or text change
     * arrives, and the watcher treats null as different from any text.
     */
    private String keyword;
    private ViewPager viewPager;
    private PagerSlidingTabStripSearch tabStrip;
    private EditText searchInput;
    private SearchPagerAdapter pagerAdapter;
    private LinearLayout warningLayout;
    private ImageButton clearButton;
    private RelativeLayout tabContainer;
    private CircleImageView backButton;
    private ImageView speechIcon;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initViews() {
        // Must run before setupSearchListeners, because that method uses tabContainer, searchInput
        // and clearButton, which are bound here.
        autoLoginVegaId();
        setupSearchListeners();
        try {
            keyword =  getArguments().getString("keyword search");
            // setText runs the text watcher at once, and the watcher finds keyword equal to the
            // new text, so it posts no delayed search. The call to showResults below does the
            // immediate load instead.
            searchInput.setText(keyword);
            searchInput.clearFocus();
            // Any exception in this block, such as one from a missing argument bundle, is only
            // printed, and the view is left without results.
            showResults(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tâp hợp function init view.
     */
    private void autoLoginVegaId() {
        // Registered on every initViews and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(warningReceiver, new IntentFilter("warning song downlaod"));
        backButton = (CircleImageView) rootView.findViewById(R.id.ic_back);
        tabContainer = (RelativeLayout) rootView.findViewById(R.id.layout_tab);
        speechIcon = (ImageView) rootView.findViewById(R.id.bt_search_listening);
        searchInput = (EditText) rootView.findViewById(R.id.edt_search);
        clearButton = (ImageButton) rootView.findViewById(R.id.bt_clear);
        warningLayout = (LinearLayout) rootView.findViewById(R.id.layout_warning);
        searchInput.requestFocus();
        // Show the soft keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) ((MainActivity) getContext()).
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so typing can start at once. The second flag is the hide
        // flag that this toggle call requires.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        tabStrip = (PagerSlidingTabStripSearch) rootView.findViewById(R.id.tab_layout);
        tabStrip.setTypeface(null, Typeface.BOLD);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_chart);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button and schedules a
                // search for the empty string. showResults ignores empty text, so the current
                // results stay on screen.
                searchInput.setText("");
            }
        });
        speechIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Snackbar.make(v, "Listening", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                // This fragment is passed as the callback, so the recognizer reports back through
                // onResult2 or onError.
                SpeechFactory.getInstance().createRecognizer(SpeechFactory.SpeechMode.
                        SPEECH_TO_TEXT, SearchFragment.this, getActivity()).start("Hello There",
                        (MainActivity) getContext());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).onBackPressed();
            }

        });
    }

    protected boolean shouldShowToolbar() {
        return false;
    }

    /**
     * Shows the warning layout when the local "warning song downlaod" broadcast arrives and hides
     * it 3000 ms later. A second broadcast inside that window adds another hide timer rather than
     * extending the first one, so the first timer still hides the layout on schedule.
     */
    private BroadcastReceiver warningReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            warningLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    warningLayout.setVisibility(View.GONE);
                }
            }, 3000);
        }
    };

    /**
     * Handle for show only 1 search result
     */
    Handler handler2 = new Handler();
    /**
     * Runs on the main thread through handler2 and reads the keyword field when it runs, not when
     * it was posted, so it always searches the latest text. The isAdded check skips the work once
     * the fragment is detached.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                showResults(keyword);
            }
        }
    };


    /**
     * init listener for serch view
     */
    private void setupSearchListeners() {

        // The tabs stay hidden until showResults receives a non-empty keyword.
        tabContainer.setVisibility(View.GONE);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged=>" + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged=>" + s.toString());
                if (s.toString().equals("")) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

                // Example: typing "ab" quickly sets keyword to "a" and then to "ab". Each change
                // removes the pending runnable before posting it again, so one search for "ab"
                // runs one second after the last keystroke. Text equal to the stored keyword, as
                // set first by initViews, onResult2 or setKeyword, posts nothing.
                if (keyword != null) {
                    if (!keyword.equals(s.toString())) {
                        keyword = s.toString();
                        handler2.removeCallbacks(searchRunnable);
                        handler2.postDelayed(searchRunnable, 1000);
                    }
                } else {
                    //First time show keyword
                    keyword = s.toString();
                    handler2.removeCallbacks(searchRunnable);
                    handler2.postDelayed(searchRunnable, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged=>" + s.toString());
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. An empty box produces a toast; otherwise the
                // box loses focus and the keyboard is hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(searchInput.getText().toString())) {
                        ((MainActivity) getContext()).showToast("Bạn chưa nhập từ khoá!");
                    } else {
                        searchInput.clearFocus();
                        //Hide keyboard
                        InputMethodManager inputManager = (InputMethodManager)
                                ((MainActivity) getContext()).
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Saves the keyword field, which the watcher has already set to the
                        // submitted text, through DatabaseQuery.setKeyWord. How repeated keywords
                        // are stored is decided there.
                        if (!keyword.equals("")) {
                            //Save search history
                            DatabaseQuery databaseQuery = new DatabaseQuery((MainActivity) getContext());
                            databaseQuery.setKeyWord(keyword);
                        }
                    }
                }

                // Returning false lets the EditText run its default action handling as well.
                return false;
            }
        });
    }

    /**
     * Show search results
     */
    private void showResults(String keyword) {
        // Precondition: keyword must be non-null. An empty keyword leaves the tabs and pager
        // untouched.
        if (!keyword.equals("")) {
            tabContainer.setVisibility(View.VISIBLE);
            // On later searches, the current tab index is saved, a fresh adapter is built for the
            // new keyword, and the index is restored. A user on tab 2 therefore stays on tab 2
            // with the new results. The first search builds the adapter and keeps one page on each
            // side alive offscreen.
            if (pagerAdapter != null) {
                currentPage = viewPager.getCurrentItem();
                viewPager.removeAllViews();
                pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getActivity(), keyword);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentPage);
                // Rebinding the strip makes it read the tabs of the new adapter.
                tabStrip.setViewPager(viewPager);
            } else {
                pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getActivity(), keyword);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOffscreenPageLimit(1);
                tabStrip.setViewPager(viewPager);
            }
        }
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, hands MainActivity a one-item list that holds the search box.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ArrayList<View> touchableViews = new ArrayList<>();
            touchableViews.add(searchInput);
            ((MainActivity) getActivity()).setTouchableViews(touchableViews);
        }
    }

    /**
     * Handle when speeh result
     */
    @Override
    public void onResult2(String result) {
        // The keyword is set before setText, so the watcher sees equal text and posts nothing.
        // This method then restarts the one-second delay itself, so exactly one search for the
        // spoken text is scheduled.
        this.keyword = result;
        searchInput.setText(keyword);
        searchInput.clearFocus();
        handler2.removeCallbacks(searchRunnable);
        handler2.postDelayed(searchRunnable, 1000);
    }

    /**
     * Shows a keyword in the search input without searching again (the watcher finds equal text).
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        searchInput.setText(keyword);
    }

    @Override
    public void onError(String error) {
        // Recognizer errors are shown as a toast, but only while the fragment still has a context.
        if ((MainActivity) getContext() != null) {
            ((MainActivity) getContext()).showToast(error);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Pairs with the registration made during view setup. Exceptions are only printed, so
            // super.onDestroy still runs.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(warningReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
