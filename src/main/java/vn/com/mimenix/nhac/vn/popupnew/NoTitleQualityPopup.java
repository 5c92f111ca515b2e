package vn.com.mimenix.nhac.vn.popupnew;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customlayout.LinearLayoutManagerWrapcontent;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

/**
 * Popup without a title that shows the adapter from autoLoginVegaId in list_quality, with a close
 * text. Closing goes through MainActivity.popFragment.
 */
public abstract class NoTitleQualityPopup extends NetworkFragment {
    public TextView closeText;
    protected RecyclerView qualityList;

    protected abstract LoadMoreAdapter autoLoginVegaId();

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.popup_no_title;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView,getActivity());
    }

    @Override
    protected void initViews() {
        if (!isAdded()) return;
        // When offline, setup still continues after dismiss, so the views below are still bound.
        if (!NetworkStatusReceiver.isConnected()) {
            Toast.makeText(getContext(), "Mất kết nối tới server", Toast.LENGTH_SHORT).show();
            dismiss();
        }

        closeText = (TextView) rootView.findViewById(R.id.tv_close_popup);
        qualityList = (RecyclerView) rootView.findViewById(R.id.list_quality);
        qualityList.setLayoutManager(new LinearLayoutManagerWrapcontent(getContext()));
        // A new adapter is built on every initView call.
        qualityList.setAdapter(autoLoginVegaId());




        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The host must be a MainActivity; any other activity makes this cast throw.
     */
    public void dismiss() {
        ((MainActivity) getActivity()).popFragment();
    }
}
