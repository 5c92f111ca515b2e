/*
 * Asks the user whether to open a notification's target. The message comes from the arguments, and
 * on yes it asks MainActivity to open the link by type and target id. There is no list, since
 * createAdapter returns null.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class NotificationPopup extends BaseBlurPopup {
    private TextView contentView, noView, yesView;
    private ImageView closeView;

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.popup_open_notification;
    }

    @Override
    protected void initHeader() {
        // These argument keys contain spaces and must match the sender's keys exactly.
        final String content = getArguments().getString("bundle message show");
        final String  type = getArguments().getString("bundle type notifi");
        final String  targetId = getArguments().getString("bundle content notifi");

        contentView = (TextView) rootView.findViewById(R.id.tv_content);

        noView = (TextView) rootView.findViewById(R.id.tv_no);
        yesView = (TextView) rootView.findViewById(R.id.tv_yes);
        closeView = (ImageView) rootView.findViewById(R.id.iv_close);

        // Missing content or type dismisses the popup at once. The listeners below are still
        // attached, and a null targetId is passed on as is.
        if (content == null || type == null) {
            dismissPopup();
        } else {
            contentView.setText(content);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        // Yes forwards type and targetId to MainActivity, then closes the popup.
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openLinkTarget(type,targetId);
                dismissPopup();
            }
        });
    }
}
