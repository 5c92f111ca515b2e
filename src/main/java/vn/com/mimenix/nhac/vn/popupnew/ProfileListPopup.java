package vn.com.mimenix.nhac.vn.popupnew;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.ProfileObject;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

/**
 * Lists the ProfileObjects from "list_profile" under the "tvTitle" title. Tapping one switches to
 * it through "setting/changeProfile".
 */
public class ProfileListPopup extends TitledQualityPopup {
    private ArrayList<ProfileObject> profiles;
    private String title;

    @Override
    protected void initViews() {
        profiles = getArguments().getParcelableArrayList("list_profile");
        title = getArguments().getString("tvTitle");
        // With no profiles, super.initView is skipped entirely, so no views are bound and no
        // offline check runs.
        if(profiles == null || profiles.size() ==0 ){
            return;
        }
        super.initViews();
        // applyTitle needs titleText, which only super.initView binds.
        applyTitle();
    }

    private void applyTitle() {
        // A null or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    @Override
    protected LoadMoreAdapter autoLoginVegaId() {
        ArrayList<RecyclerItem> items = new ArrayList<RecyclerItem>();
        items.addAll(profiles);
        final LoadMoreAdapter adapter = new LoadMoreAdapter(getContext(),items);
        adapter.setSendPagingParams(false).setMargins(0);
        adapter.setItemClickListener(new LoadMoreAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                final ProfileObject object = (ProfileObject) adapter.getItem(position);
                // Tapping the default profile does nothing and sends no request.
                if(object.isDefault){
                    return;
                }

                if(object.isVip) {
                    // A VIP profile needs a package: package_id null, empty or "0" counts as none
                    // and only shows a message.
                    if (TextUtils.isEmpty(NhacApplication.getAccount().package_id) || TextUtils.equals(NhacApplication.getAccount().package_id,"0")) {
                        ((MainActivity) getContext()).showToast("Bạn vui lòng đăng ký gói cước để thực hiện tính năng này");

                    } else {
                        changeProfile(object,adapter);
                    }
                } else {
                    changeProfile(object, adapter);
                }
            }
        });
        return adapter;
    }

    private void changeProfile(final ProfileObject object,final LoadMoreAdapter adapter){
        ((MainActivity) getContext()).showLoading(getContext().getResources().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();

            }
        });
        Map<String, String> params = new HashMap<>();
        // Sent as strings, e.g. settingType 2 and id 15 become "2" and "15".
        String settingType = String.valueOf(object.settingType);
        String id = String.valueOf(object.id);
        params.put("type",settingType);
        params.put("id",id);
        ApiService call = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> call2 = call.postAlbumAction("setting/changeProfile", params);
        call2.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (getContext() == null) return;
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    String msg = baseResponse.getErrorMsg();
                    boolean isSuccess = baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;

                    ((MainActivity) getContext()).hideLoading();
                    if(isSuccess){
                        // Sent with Context.sendBroadcast, not LocalBroadcastManager, so receivers
                        // must register on a context for "action_data_quality_change".
                        getContext().sendBroadcast(new Intent("action_data_quality_change"));
                        ((MainActivity)getContext()).onBackPressed();
                    }else{
                        ((MainActivity)getContext()).showRegisterPackageDialog(msg);
                    }
                }
                ((MainActivity) getContext()).hideLoading();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (getContext() != null) {
                    ((MainActivity) getContext()).hideLoading();
                    ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                }
            }
        });
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView,getActivity());
    }
}
