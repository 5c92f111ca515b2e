/*
 * Shows the signed-in account's recharge history as a paged list that loads more pages as the user
 * scrolls, with a fixed header row on top. setupViews builds a LoadMoreAdapter over historyItems
 * and gives it three things: an offset that leaves out the header, a resolver that turns every
 * JSON item into a HistoryObject content row, and the "getHistory" request parameters.
 * getRequestTime, buildData and buildSign produce the signed "data", "request_time" and "sign"
 * values for that request. A page listener swaps the list for an empty-state message when the
 * first result has no items.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.object.HistoryObject;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class RechargeHistoryFragment3 extends BaseFragment {
    /**
     * Time string sent as "request_time". It is kept in a field because buildSign reads it later
     * and must sign the same value that was sent.
     */
    private String requestTime;
    /**
     * Backing list shared with the adapter. Index 0 is always the header row added in setupViews,
     * and loaded history rows follow it.
     */
    private ArrayList<RecyclerItem> historyItems = new ArrayList<>();
    /**
     * Ensures the empty-state swap runs at most once, even if the listener reports more empty
     * results.
     */
    private boolean firstLoad = true;

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_history_gaba_fragment;
    }

    @Override
    protected void setupViews() {
        // Skips all view and resource work when the fragment is not attached, because getString
        // and the activity fields need an attached host.
        if (isAdded()) {
            activity.backNavigationImage.setVisibility(View.GONE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ApplicationBase.baseUrl = getString(R.string.base_url_billing);
            final RecyclerView view = (RecyclerView) rootView.findViewById(R.id.list_recharge_history);
            view.setLayoutManager(new LinearLayoutManager(getActivity()));

            // The header is added before the adapter is created, so it stays at position 0 ahead
            // of every loaded page.
            historyItems.add(new HistoryObject().
                    setViewType(R.string.type_header_recharge_history));

            final LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity(), historyItems);
            adapter.setMargins(0);
            // The offset sent for the next page counts only loaded history rows. For example, a
            // header plus 20 rows gives an offset of 20.
            adapter.setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                @Override
                public int getCount() {
                    // the header item is not counted
                    return adapter.getItems().size() - 1;
                }

            });
            // Every item in a response maps to HistoryObject, whatever its JSON, and is shown with
            // the content view type.
            adapter.setHasMore(true).setTypeResolver(new ResponseTypeResolver() {
                @Override
                public Class getItemClass(JSONObject item) {
                    return HistoryObject.class;
                }

                @Override
                public int getViewType(ListItem item) {
                    return R.string.type_content_recharge_history;
                }
            });
            ApplicationBase.baseUrl = getString(R.string.base_url_billing);
            // Java evaluates these arguments left to right, so getRequestTime sets requestTime
            // before buildSign reads it. Moving the "request_time" pair below "sign" would sign a
            // stale or null time. "data" is sent URL-encoded, while the signature is computed over
            // the same ciphertext before encoding.
            adapter.setApiMethod("getHistory").setPage(1)
                    .setParams(RequestManager.toMap(
                            StringPair.of("client_key", SdkSession.getInstance().clientKey),
                            StringPair.of("data", buildData(true)),
                            StringPair.of("request_time", getRequestTime()),
                            StringPair.of("sign", buildSign(buildData(false))),
                            StringPair.of("access_token", AppPrefs.getAccessToken(activity))
                    ));
            view.setAdapter(adapter);
            // The listener is registered after setAdapter. It only reacts to a non-null response
            // that reports zero items.
            adapter.setPageListener(new PageLoadListener() {
                @Override
                public void onPageResult(boolean success, int page, ApiResponse response) {
                    if (response != null && response.itemCount == 0) {
                        // Only an empty first page (page 0) on the first load hides the list and
                        // shows the empty-recharge message. Empty later pages leave the list
                        // visible.
                        if (page == 0 && firstLoad) {
                            firstLoad = false;
                            view.setVisibility(View.GONE);
                            rootView.findViewById(R.id.tv_error_recharge_empty).setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        activity.backNavigationImage.setVisibility(View.GONE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Reads the current time once, stores it in requestTime and returns it, so the request and the
     * signature share one value.
     */
    private String getRequestTime() {
        requestTime = AppUtils.getCurrentTime();
        return requestTime;
    }

    /**
     * Joins client key, local IP and secret key with "|" and triple-DES encrypts the result with
     * the secret key. With isEncode true the ciphertext is also URL-encoded for the query; with
     * false it is returned raw for signing.
     */
    private String buildData(boolean isEncode) {
        String appId = SdkSession.getInstance().clientKey;
        String ip = AppUtils.getLocalIpAddress();
        String secretkey = SdkSession.getInstance().secretKey;
        String dataString = appId + "|" + ip + "|" + secretkey;
        if (isEncode) {
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, dataString));
        } else {
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, dataString);
        }
    }

    /**
     * MD5 hex of clientKey|data|ip|requestTime|secretKey. The result depends on requestTime being
     * set first and on the IP matching the one inside the encrypted data.
     */
    private String buildSign(String dataString) {
        String appId = SdkSession.getInstance().clientKey;
        String ip = AppUtils.getLocalIpAddress();
        String signString = appId + "|" + dataString + "|" + ip + "|" + this.requestTime
                + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(signString);
    }

    @Override
    protected String getTitle() {
        return null;
    }

}
