/*
 * Offers a package registration in a popup with no list. Close and cancel both report a download
 * failure to MainActivity and pop the fragment. Register opens PackageListFragment with a fixed
 * label and then pops, without reporting a failure.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.payment.PackageListFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class RegisterPackagePopup extends BaseBlurPopup {
    private ImageView closeView;
    private TextView contentView,cancelView,registerView;
    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.header_register_package;
    }

    @Override
    protected void initHeader() {
        closeView = (ImageView) rootView.findViewById(R.id.iv_close);
        // Close and cancel run the same two steps: report the failure first, then pop.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).notifyDownloadFail();
                ((MainActivity)getContext()).popFragment();
            }
        });
        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).notifyDownloadFail();
                ((MainActivity)getContext()).popFragment();
            }
        });
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        // A fixed message parsed by Html.fromHtml, with a centred paragraph and a bold coloured
        // span.
        contentView.setText(Html.fromHtml("<p style='text-align: center'>Bạn hãy đăng ký <font color='#ff6600'><b>Melodify VIP </b></font>để tải bài hát này với chất lượng cao lossless</p>"));
        registerView = (TextView) rootView.findViewById(R.id.tv_register);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package list receives a fixed label under "register_detail" and is shown
                // before popFragment is called.
                Bundle arguments = new Bundle();
                arguments.putString("register_detail","Đăng ký VIP");
                ((MainActivity) getContext()).showFragment(new PackageListFragment(), arguments);
                ((MainActivity) getContext()).popFragment();
            }
        });
    }
}
