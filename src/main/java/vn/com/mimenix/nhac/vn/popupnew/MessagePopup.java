/*
 * Shows one message taken from the fragment arguments and closes itself through MainActivity when
 * the OK view is tapped.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class MessagePopup extends BaseBlurPopup {
    private TextView messageView, okButton;
    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.popup_show_message;
    }

    @Override
    protected void initHeader() {
        // Requires arguments to be set. A missing key yields null, and the text view then keeps
        // whatever its layout defines.
        String message= getArguments().getString("bundle message active");
        messageView = (TextView) rootView.findViewById(R.id.tv_message);
        okButton = (TextView) rootView.findViewById(R.id.txt_ok);
        if (message !=null) {
            messageView.setText(message);
        }
        // Closing pops the top fragment from MainActivity, so the hosting context must be a
        // MainActivity or the cast throws.
        okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((MainActivity)getContext()).popFragment();
                                        }
                                    }
        );

    }
}
