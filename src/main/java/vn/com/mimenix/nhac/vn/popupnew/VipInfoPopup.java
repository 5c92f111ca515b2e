/*
 * Shows the signed-in account's package name and expiry date, and closes when either the close
 * icon or the cancel text is tapped.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class VipInfoPopup extends BaseBlurPopup {
    private ImageView closeButton;
    private TextView cancelButton, contentView;

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.popup_vip_info;
    }

    @Override
    protected void initHeader() {


        // Takes the part of package_expires before the first space and splits it on '-', so a
        // value shaped Y-M-D hh:mm:ss yields [Y, M, D]. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and a null account or field throws NullPointerException.
        String[] strExpired =  NhacApplication.getAccount().package_expires.split(" ")[0].split("-");
        // Reverses the three parts into D/M/Y order for display.
        String expired = strExpired[2] + "/" + strExpired[1] + "/" + strExpired[0];
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        // The sentence is built from two string resources, the package name and the reordered
        // date, and ends with a closing parenthesis added here.
        contentView.setText(getActivity().getResources().getString(R.string.lb_you_using) + " " + NhacApplication.getAccount().package_name + " " +getActivity().getResources().getString(R.string.lb_time_expires) + " " +  expired + ")");

        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        // Close and cancel both pop the fragment through MainActivity, so the hosting context must
        // be a MainActivity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).popFragment();

            }
        });
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).popFragment();
            }
        });
    }
}
