/*
 * Shows the user's listening history as tabbed pages and offers a menu action that clears it on
 * the server. initViews wires a ViewPager filled by ListenedPagerAdapter to the tab strip.
 * Choosing the clear item shows a cancelable loading dialog on MainActivity, posts to
 * "user/clearRecent" through Retrofit, and on a success code broadcasts "meida_clear" so the
 * recent-list fragments reload. Each callback path that still has a context hides the loading
 * dialog.
 */
package vn.com.mimenix.nhac.vn.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.pager.ListenedPagerAdapter;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customview.PagerSlidingTabStripMain;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class ListenedHistoryFragment extends NetworkFragment {

    public static final String TAG =  ListenedHistoryFragment.class.getName();
    protected ViewPager pager;
    protected PagerSlidingTabStripMain tabs;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_list_listened;
    }

    /**
     * The options menu is enabled so onCreateOptionsMenu adds the clear item; the pager and tab
     * strip are looked up in rootView before setupPager uses them.
     */
    @Override
    protected void initViews() {
        setHasOptionsMenu(true);

        pager = (ViewPager) rootView.findViewById(R.id.page_chart);
        tabs = (PagerSlidingTabStripMain)rootView.findViewById(R.id.tabs_chart);
        setupPager();

    }

    /**
     * Pages are hosted through the child fragment manager because they live inside this fragment;
     * the adapter is attached before the pager is handed to the tab strip.
     */
    protected void setupPager(){
        pager.setAdapter(new ListenedPagerAdapter(getChildFragmentManager(),getActivity()));
        tabs.setViewPager(pager);
    }


    @Override
    public String getTitle() {
        return getString(R.string.main_menulisten_recent);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.clear , menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for the clear item after starting the request; any other item falls through to
     * the parent's handling and result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch(item.getItemId()) {
            case R.id.clear:
                clearHistory();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void clearHistory(){
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();
            }
        });

        // The request carries an empty parameter map; only the path names the action.
        Map<String,String> params = new HashMap<>();

        ApiService apiService = RetrofitClient.createService(ApiService.class);

        Call<BaseResponse> call = apiService.postUserEvent("user/clearRecent",params);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG,"clearHistory=>onResponse=>response.code" + response.code());
                // The callback can arrive after the fragment is detached, when getContext returns
                // null; then no toast is shown and the loading dialog is not touched.
                if (getContext() != null) {
                    BaseResponse baseResponse = response.body();

                    Log.d(TAG,"clearHistory=>onResponse=>" + baseResponse);
                    if(response.isSuccessful()){
                        Log.d(TAG,"clearHistory=>response.isSuccessful()=>" + response.isSuccessful());
                        // A 2xx HTTP status is not enough: the body's error code must equal
                        // ApiConstants.SUCCESS_CODE, and either way the server's message is shown
                        // as a toast.
                        boolean isSucess = baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE ;
                        String errorMsg = baseResponse.getErrorMsg();


                        if (isSucess) {
                            ((MainActivity) getContext()).showToast(errorMsg);
                            // Sent only after a confirmed clear; RecentAlbumsFragment,
                            // RecentSongsFragment and RecentVideosFragment listen for this action
                            // and reload their lists.
                            Intent i = new Intent("meida_clear");
                            getContext().sendBroadcast(i);

                        }
                        else {
                            ((MainActivity) getContext()).showToast(errorMsg);
                        }
                    } else {
                        ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                    }

                    ((MainActivity) getContext()).hideLoading();
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Network or conversion failures land here and show the generic server-error toast
                // instead of a server message.
                Log.d(TAG,"clearHistory=>onFailure=>" + t.getMessage());
                if (getContext() != null) {
                    ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                    ((MainActivity) getContext()).hideLoading();
                }
            }
        });
    }
}
