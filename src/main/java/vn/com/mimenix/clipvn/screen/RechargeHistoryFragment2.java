/*
 * Shows the account's recharge history as a paged list: a header row, then HistoryObject rows that
 * LoadMoreAdapter loads through the getHistory API. Each request carries the client key, a Triple
 * DES encrypted data string, the request time, an MD5 sign over those values and the access token.
 * The billing base URL comes from the session's account service type and is set on ApplicationBase
 * both in setupViews and on each onResume. A page listener can replace the list with an
 * empty-state view once.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.customview.CustomLinearLayoutManager;
import vn.com.mimenix.clipvn.customview.CustomRecyclerView;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.HistoryObject;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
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

public class RechargeHistoryFragment2 extends BaseFragment {
    /**
     * The header row is added here in setupViews, ahead of any loaded rows.
     */
    private ArrayList<RecyclerItem> items = new ArrayList<RecyclerItem>();
    /**
     * Cleared the first time the empty-state view is shown, so that switch happens only once.
     */
    private boolean firstLoad = true;

    /**
     * getRequestTime stores the time here so buildSign hashes the same value that is sent as
     * request_time.
     */
    private String requestTime;


    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_recharge_history;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared base URL on each resume because ApplicationBase.baseUrl is global and
        // other screens may change it.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }
    }


    @Override
    protected void setupViews() {
        if (isAdded()) {

            Log.e("VEGA", "HISTORY BEFORE REQUEST");


            final CustomRecyclerView recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.list_recharge_history);
            recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity()));
            // In landscape, the header takes the parent's scrollTabListener. The cast assumes the
            // parent is VegaIDFragmentAccountController.
            if (activity.isLandscape()) {
                Fragment fragment = getParentFragment();
                if (fragment != null) {
                    items.add(new HistoryObject(((VegaIDFragmentAccountController) fragment).scrollTabListener).setViewType(R.string.type_header_recharge_history));
                } else {
                    items.add(new HistoryObject().setViewType(R.string.type_header_recharge_history));
                }

            } else {
                items.add(new HistoryObject().setViewType(R.string.type_header_recharge_history));
            }

            final LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity(), items);
            adapter.setMargins(0);
            adapter.setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                @Override
                public int getCount() {
                    // Subtracts one from the count to leave out the header row, so a header plus
                    // 10 loaded rows gives an offset of 10.
                    return adapter.getItems().size() - 1;
                }
            });
            // Maps every JSON object to HistoryObject with the content view type.
            adapter.setHasMore(true).setTypeResolver(new ResponseTypeResolver() {
                @Override
                public Class getItemClass(JSONObject obj) {
                    return HistoryObject.class;
                }

                @Override
                public int getViewType(ListItem item) {
                    return R.string.type_content_recharge_history;
                }
            });
            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
            } else {
                ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
            }
            // Java evaluates arguments left to right, so getRequestTime sets requestTime before
            // buildSign reads it. The data value is sent URL-encoded, while the sign hashes the
            // unencoded ciphertext.
            adapter.setApiMethod("getHistory")
                    .setCacheName(SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID ? AppUrlHelper.getBillingZenIdUrl() : AppUrlHelper.getBillingVegaIdUrl())
                    .setPage(1)
                    .setParams(RequestManager.toMap(StringPair.of("client_key", SdkSession.getInstance().clientKey), StringPair.of("data", buildEncryptedData(true)), StringPair.of("request_time", getRequestTime()),
                            StringPair.of("sign", buildSign(buildEncryptedData(false))), StringPair.of("access_token", AppPrefs.getAccessToken(activity)),
                            StringPair.of("mode", "client")));

            recyclerView.setAdapter(adapter);
            adapter.setPageListener(new PageLoadListener() {
                @Override
                public void onPageResult(boolean hasError, int page, ApiResponse response) {

                    // Switches to the empty view only on the first load, and only for page 0 with
                    // error code 0 and an adapter list that is null or empty.
                    if (response == null || response.errorCode != 0 || page != 0 || (adapter.getItems() != null && adapter.getItems().size() != 0) || !firstLoad) {
                        return;
                    }

                    firstLoad = false;
                    recyclerView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.tv_error_recharge_empty).setVisibility(View.VISIBLE);

                }
            });
        }
    }


    private String getRequestTime() {
        requestTime = AppUtils.getCurrentTime();
        return requestTime;
    }

    // client key | local IP | secret, encrypted with the secret key
    private String buildEncryptedData(boolean toUrlEncode) {

        // Both the fields and the key come from SdkSession, and the local IP is read again on each
        // call.
        String data = SdkSession.getInstance().clientKey + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;

        if (toUrlEncode) {
            // The single-argument URLEncoder.encode uses the platform default charset.
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data));
        } else {
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data);
        }


    }

    // Request signature: hash of the request fields joined with '|'
    private String buildSign(String data) {
        // Reads the requestTime field, so it reflects the most recent getRequestTime call.
        return AppUtils.md5Hex(SdkSession.getInstance().clientKey + "|" + data + "|" + AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.account_controler);
    }
}
