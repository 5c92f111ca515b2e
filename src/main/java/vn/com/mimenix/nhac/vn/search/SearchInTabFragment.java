/*
 * Builds the search landing tab: a search bar that opens SearchFragment, a voice search button, a
 * horizontal artist row and hot keyword tags fetched from the server, and recent keywords read
 * from the local database. initViews binds the views first, wires the voice button, starts both
 * Retrofit requests (hot tags only when connected) and fills the history list. Responses arrive
 * asynchronously and check getActivity before touching views. Tag clicks and speech results both
 * open SearchFragment with the keyword under the "keyword search" bundle key. A local broadcast,
 * registered in initViews and removed in onDetach, shows a tutorial over the voice button while a
 * stored flag is true; the end of the tutorial's exit animation clears that flag.
 */
package vn.com.mimenix.nhac.vn.search;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customlayout.LinearLayoutManagerWrapcontent;
import vn.com.mimenix.nhac.vn.database.DatabaseQuery;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.KeyWord;
import vn.com.mimenix.nhac.vn.model.SearchFavorite;
import vn.com.mimenix.nhac.vn.model.searchsuggestion.SearchSuggestionResponse;
import vn.com.mimenix.nhac.vn.search.speech.SpeechCallback;
import vn.com.mimenix.nhac.vn.search.speech.SpeechFactory;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

public class SearchInTabFragment extends NetworkFragment implements SpeechCallback {
    public static final String TAG = SearchInTabFragment.class.getName();

    /**
     * Hot suggestion tags from the last successful response. Tag clicks index into the array that
     * was passed to showSuggestionTags.
     */
    private SearchFavorite[] favorites;
    private ImageButton listeningButton;
    private TagAdapter<SearchFavorite> tagAdapter;
    private LinearLayout recentLayout;
    private TextView clearButton;
    private LinearLayout searchLayout;
    private EditText searchInput;
    private TagFlowLayout suggestionTags;
    private RecyclerView artistList;
    private RecyclerView historyList;
    private Dialog permissionDialog;
    /**
     * Whether the tutorial should still be shown. It is read from preferences in initViews and
     * cleared when the tutorial's exit animation ends.
     */
    private boolean tutorialShown;
    private FancyShowCaseView showCaseView;
    // Request code for the record audio permission
    private final int permissionRequestCode = 124;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_search_in_tab;
    }

    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected boolean isNetworkRequired() {
        return true;
    }

    @Override
    protected void initViews() {


        // Registered here and unregistered in onDetach.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(tutorialReceiver, new IntentFilter("show tutorial search"));

        // Must run first, because the listeners, the artist callback and loadRecentSearches below
        // all use the views bound here.
        bindViews();
        setupListeningButton();
        loadArtistSuggestions();
        // Hot tags are requested only while connected. Artist suggestions are requested either way
        // and report a failure with a toast.
        if (NetworkStatusReceiver.isConnected()) {
            loadHotSuggestions();
        }
        setClickListeners();
        loadRecentSearches();

        // The application-wide flag forces the stored preference back to true so the tutorial
        // shows again. Otherwise the stored value is read, with true given as the default.
        if (NhacApplication.showSearchTutorial) {
            PreferencesUtils.putBoolean(getContext(), "show tutorial_search", true);
        }
        tutorialShown = PreferencesUtils.getBoolean2(getContext(), "show tutorial_search", true);

    }

    private void setupListeningButton() {
        listeningButton = (ImageButton) rootView.findViewById(R.id.bt_search_listening);
        listeningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android M and later, the RECORD_AUDIO runtime permission is checked first.
                // Earlier versions grant it at install time, so the recognizer starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startListening(v);
                } else {
                    Snackbar.make(v, "Listening", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                    SpeechFactory.getInstance().createRecognizer(SpeechFactory.SpeechMode.SPEECH_TO_TEXT,
                            SearchInTabFragment.this, getActivity()).start("Hello There", (MainActivity) getContext());
                }

            }
        });
    }

    /**
     * Shows the tutorial 300 ms after the "show tutorial search" broadcast, and only while
     * tutorialShown is true. The voice button is looked up in rootView when the delay fires.
     */
    private BroadcastReceiver tutorialReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (tutorialShown) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTutorial(rootView.findViewById(R.id.bt_search_listening));
                    }
                }, 300);
            }

        }
    };

    /**
     * Builds a circular spotlight with a white border over the given view, shows the tutorial
     * layout inside it, and uses slide animations to enter and leave.
     */
    public void showTutorial(View view) {

        Animation anim_slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
        Animation anim_slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);

        final FancyShowCaseView showCase = new FancyShowCaseView.Builder(getActivity())
                .focusOn(view)
                .focusShape(FocusShape.CIRCLE)
                .focusBorderSize(3)
                .focusBorderColor(Color.WHITE)
                .enterAnimation(anim_slideIn)
                .exitAnimation(anim_slideOut)
                .customView(R.layout.layout_tutorial_search,
                        new OnViewInflateListener() {
                            @Override
                            public void onViewInflated(View view) {
                            }
                        })
                .build();
        showCase.show();

        // When the exit animation ends, the in-memory flag, the stored preference and the
        // application-wide flag are all cleared, so the tutorial does not show again, and then the
        // showcase view is removed.
        anim_slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tutorialShown = false;
                PreferencesUtils.putBoolean(getContext(), "show tutorial_search", false);
                NhacApplication.showSearchTutorial = false;
                showCase.removeView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Checks the record audio permission and starts speech input.
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    private void startListening(View v) {
        List<String> requiredSetting = new ArrayList<>();
        List<String> requiredRationave = new ArrayList<>();

        // Whenever the permission is not granted, requiredSetting holds it and a rationale entry
        // is added, whichever value checkAudioPermission returns. Only a granted permission
        // reaches the recognizer start below.
        if (!checkAudioPermission(requiredSetting, Manifest.permission.RECORD_AUDIO) || requiredSetting.size() > 0)
            requiredRationave.add("Require for Speech to text");
        else {
            {
                Snackbar.make(v, "Listening", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                SpeechFactory.getInstance().createRecognizer(SpeechFactory.SpeechMode.SPEECH_TO_TEXT,
                        SearchInTabFragment.this, getActivity()).start("Hello There", (MainActivity) getContext());

            }
        }
        // With the permission missing, the explanatory dialog is shown. Its confirm button
        // dismisses the dialog and asks the system for the permission with request code 124.
        if (requiredSetting.size() > 0) {
            if (requiredRationave.size() > 0) {
                String messaage = "Bạn cần cung cấp quyền Recode Audio để thực hiện search bằng giọng nói";
                // The loop starts at index 1, so the first rationale entry is never appended. With
                // the single entry added above, the message stays the fixed text.
                for (int i = 1; i < requiredRationave.size(); i++)
                    messaage += ", " + requiredRationave.get(i);
                showPermissionDialog(messaage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        permissionDialog.dismiss();
                        requestPermissions(requiredSetting.toArray(new String[requiredSetting.size()]), permissionRequestCode);
                    }
                });
            } else {
                requestPermissions(requiredSetting.toArray(new String[requiredSetting.size()]), permissionRequestCode);

            }
        }
    }

    /**
     * This func to check permission recode audio
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    private boolean checkAudioPermission(List<String> required, String permission) {
        // Adds the permission to required when it is not granted. Returns false only when it is
        // missing and the system says no rationale should be shown, as before the first request. A
        // granted permission returns true.
        if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            required.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Dialog request  permission
     */
    private void showPermissionDialog(String messaage, View.OnClickListener onClickListener) {
        // Each call builds a new non-cancelable dialog and stores it in permissionDialog, which
        // the confirm listener dismisses. The close icon and the cancel text only dismiss it, so
        // Back cannot close it.
        permissionDialog = new Dialog(getActivity());
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setContentView(R.layout.popup_request_permission);
        permissionDialog.setCancelable(false);
        TextView tvContent = (TextView) permissionDialog.findViewById(R.id.tv_content);
        TextView tvCancel = (TextView) permissionDialog.findViewById(R.id.tv_cancel);
        TextView tvYes = (TextView) permissionDialog.findViewById(R.id.tv_yes);
        ImageView ivCloseDialog = (ImageView) permissionDialog.findViewById(R.id.iv_close);
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
            }
        });
        tvContent.setText(messaage);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
            }
        });
        tvYes.setOnClickListener(onClickListener);
        permissionDialog.show();
    }

    private void bindViews() {
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        recentLayout = (LinearLayout) rootView.findViewById(R.id.layout_recent_search);
        suggestionTags = (TagFlowLayout) rootView.findViewById(R.id.id_flowlayout);
        searchInput = (EditText) rootView.findViewById(R.id.edt_search);
        artistList = (RecyclerView) rootView.findViewById(R.id.listArtist);
        historyList = (RecyclerView) rootView.findViewById(R.id.listSearchHistory);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.layout_search);
    }

    private void setClickListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes every saved keyword and hides the recent section. The history adapter is
                // not rebuilt; the section is only hidden.
                DatabaseQuery databaseQuery = new DatabaseQuery((MainActivity) getContext());
                databaseQuery.clearKeyWord();
                recentLayout.setVisibility(View.GONE);

            }
        });
        // The search bar opens SearchFragment through showFragmentIfNew with no arguments bundle.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getContext()).showFragmentIfNew(new SearchFragment(), null);

            }
        });

    }

    /**
     * load data danh sách ca sĩ
     */
    private void loadArtistSuggestions() {
        try {
            Call<ArtistSearchResult> call = RetrofitClient.createService(ApiService.class).getSearchPage("setting/artistSuggest");
            call.enqueue(new Callback<ArtistSearchResult>() {

                @Override
                public void onResponse(Call<ArtistSearchResult> call, Response<ArtistSearchResult> response) {
                    if (response.isSuccessful()) {
                        ArtistSearchResult result = response.body();
                        // The artist row is filled only when HTTP succeeded, the payload's error
                        // code equals SUCCESS_CODE, and at least one artist came back. Otherwise
                        // the row keeps whatever it already held.
                        boolean success = result.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        ArrayList<Artist> artists = result.getArtists();
                        if (success && artists != null && artists.size() > 0) {

                            // The response can arrive after the fragment is detached, so views are
                            // touched only while an activity is attached.
                            if (getActivity() != null) {
                                ArtistAdapter adapter = new ArtistAdapter(getActivity(), artists);
                                // In this class, autoLoginVegaId returns the horizontal layout
                                // manager for the artist row.
                                artistList.setLayoutManager(autoLoginVegaId());
                                artistList.setAdapter(adapter);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ArtistSearchResult> call, Throwable t) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showToast(R.string.connect_server_error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hiển thị chuỗi từ khóa  tìm kiếm
     */
    private void loadRecentSearches() {
        // The count query decides visibility first. When any keyword is saved, the full list is
        // loaded into a KeywordAdapter.
        DatabaseQuery databaseQuery = new DatabaseQuery(getContext());
        int keyWord = databaseQuery.countKeyWord();
        if (keyWord == 0) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
            ArrayList<KeyWord> keyWordList = new ArrayList<>();
            keyWordList.addAll(databaseQuery.getListKeyWord());
            KeywordAdapter adapter = new KeywordAdapter(getContext(), keyWordList);
            historyList.setLayoutManager(createHistoryLayoutManager());
            historyList.setAdapter(adapter);
            // Logs every saved keyword, each followed by ", ", as one analytics label. For the
            // saved keywords a and b the label is "13 - SearchText - a, b, ".
            if (keyWordList.size() > 0) {
                StringBuilder label = new StringBuilder();
                for (KeyWord keyWord1 : keyWordList) {
                    label.append(keyWord1.word + ", ");
                }
                AnalyticsTracker.getInstance(getActivity()).logEvent(getActivity().getString(R.string.search_category), getActivity().getString(R.string.search_action_by_text),
                        "13 - SearchText - " + label.toString());
            }
        }
    }

    /**
     * Protected so that a subclass can supply a different layout manager for the history list.
     */
    protected RecyclerView.LayoutManager createHistoryLayoutManager() {
        return new LinearLayoutManagerWrapcontent(getContext());
    }

    /**
     * Load dữ liệu (list gợi ý)
     */
    private void loadHotSuggestions() {
        // Called only while connected. The tags come from the "setting/hotsuggest" path.
        Call<SearchSuggestionResponse> call = RetrofitClient.createService(ApiService.class).getSearchSuggestions("setting/hotsuggest");
        call.enqueue(new Callback<SearchSuggestionResponse>() {

            @Override
            public void onResponse(Call<SearchSuggestionResponse> call, Response<SearchSuggestionResponse> response) {
                if (response.isSuccessful()) {
                    SearchSuggestionResponse suggestionResponse = response.body();
                    boolean success = suggestionResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    ArrayList<SearchFavorite> searchTags = suggestionResponse.getData();
                    if (success && searchTags != null && searchTags.size() > 0) {
                        // Copies the list into an array because the TagAdapter is built from an
                        // array, and that same array maps tag positions on click.
                        favorites = new SearchFavorite[searchTags.size()];
                        for (int i = 0; i < searchTags.size(); i++) {
                            favorites[i] = searchTags.get(i);
                        }
                        showSuggestionTags(favorites);
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchSuggestionResponse> call, Throwable t) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showToast(R.string.connect_server_error);
                }
            }
        });

    }

    /**
     * Đổ list từ khóa (gợi ý) lên TagFlowLayout
     */
    private void showSuggestionTags(final SearchFavorite[] favorites) {
        // Skipped when the response arrives after the fragment has lost its activity.
        if (getActivity() != null) {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            tagAdapter = new TagAdapter<SearchFavorite>(favorites) {

                @Override
                public View getView(FlowLayout parent, int position, SearchFavorite searchTag) {
                    // Each tag is a TextView inflated from R.layout.tv without being attached, and
                    // it shows the suggestion title.
                    TextView tv = (TextView) inflater.inflate(R.layout.tv, suggestionTags, false);
                    tv.setText(searchTag.title);
                    return tv;
                }
            };

            suggestionTags.setAdapter(tagAdapter);
            // A tag's position maps directly into the favorites array passed in, so clicking the
            // third tag searches favorites[2].title.
            suggestionTags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    Bundle bundle = new Bundle();
                    // The same "keyword search" key that SearchFragment reads in initViews.
                    bundle.putString("keyword search", favorites[position].title);
                    ((MainActivity) getContext()).showFragment(new SearchFragment(), bundle);

                    AnalyticsTracker.getInstance(getActivity()).logEvent(getActivity().getString(R.string.search_category), getString(R.string.search_action_suggestion_word_click),
                            "16 - SuggestKeyword - " + favorites[position].title + " - " + favorites[position].id);
                    Log.d(TAG, "label=>" + favorites[position].title + " - " + favorites[position].id);
                    // Returning true marks the tag click as handled.
                    return true;
                }
            });
        }
    }

    /**
     * Creates a new horizontal, non-reversed LinearLayoutManager on each call. Each RecyclerView
     * needs its own instance.
     */
    protected RecyclerView.LayoutManager autoLoginVegaId() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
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
    }

    @Override
    public void onResult2(String result) {
        // A spoken result opens SearchFragment with the text under the key that fragment reads, so
        // the search runs as soon as that fragment's views are set up.
        Bundle bundle = new Bundle();
        bundle.putString("keyword search", result);
        ((MainActivity) getContext()).showFragment(new SearchFragment(), bundle);

    }

    @Override
    public void onDetach() {
        try {
            // Removes the tutorial receiver registered in initViews. Exceptions are only printed,
            // so super.onDetach still runs.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tutorialReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetach();
    }

    @Override
    public void onError(String error) {
        // Speech errors become a toast, but only while a context exists.
        if ((MainActivity) getContext() != null) {
            ((MainActivity) getContext()).showToast(error);
        }
    }

    View.OnClickListener closeTutorialListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showCaseView.dismiss();
        }
    };
}
