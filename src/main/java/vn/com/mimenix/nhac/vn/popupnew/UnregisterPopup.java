package vn.com.mimenix.nhac.vn.popupnew;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Package;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

/**
 * Confirms cancelling the package from "bundle package" and opens the SMS app with its cancel
 * number and text.
 */
public class UnregisterPopup extends BaseBlurPopup {
    private TextView cancelButton;
    private TextView unregisterButton;
    private ImageView closeButton;
    private Package selectedPackage;

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.popup_unregister;
    }

    @Override
    protected void initHeader() {
        Bundle arguments = getArguments();
        // Without arguments no button gets a listener, so none of them can close the popup.
        if (arguments != null) {
            selectedPackage = (Package) arguments.getSerializable("bundle package");
            closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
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
            unregisterButton = (TextView) rootView.findViewById(R.id.tv_unregister);
            unregisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MainActivity) getContext()).popFragment();
                    sendCancelSms(selectedPackage);
                }
            });
        }

    }

    protected void sendCancelSms(Package currentPackage) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        try {
            // setType clears the data just set, so the intent carries only the type and the
            // extras.
            sendIntent.setData(Uri.parse(""));
            sendIntent.setType("vnd.android-dir/mms-sms");
            // Both fields must be non-empty. Otherwise an error is shown, but the intent is still
            // started without address or body.
            if (!currentPackage.sms_server_cancel.equals("") && !currentPackage.sms_content_cancel.equals("")) {
                sendIntent.putExtra("address", currentPackage.sms_server_cancel);
                sendIntent.putExtra("sms_body", currentPackage.sms_content_cancel);
            } else {
                ((MainActivity) getContext()).showToast(R.string.erro_package);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a missing SMS handler is caught here; it shows a toast.
        try {
            ((MainActivity) getContext()).startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(((MainActivity) getContext()), "SMS faild, please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
}
