package vn.com.mimenix.nhac.vn.popupnew;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

/**
 * Logout confirmation whose whole content is the popup_logout header; it has no list adapter.
 */
public class LogoutPopup extends BaseBlurPopup {
    private TextView accountNameText;
    private TextView noButton;
    private TextView yesButton;

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.popup_logout;
    }

    @Override
    protected void initHeader() {
        accountNameText = (TextView) rootView.findViewById(R.id.tv_name_acount);
        noButton = (TextView) rootView.findViewById(R.id.tv_no);
        yesButton = (TextView) rootView.findViewById(R.id.tv_yes);

        // Shows fullName, falling back to loginName when fullName is null or empty.
        if (NhacApplication.getAccount().fullName != null && !NhacApplication.getAccount().fullName.equals(""))
            accountNameText.setText(NhacApplication.getAccount().fullName);
        else
            accountNameText.setText(NhacApplication.getAccount().loginName);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).popFragment();
            }
        });

        // The popup is popped before logout starts.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).popFragment();
                ((MainActivity) getContext()).logout();
            }
        });
    }
}
