/*
 * Shows an account-verification prompt above the package list and sets a formatted promotional
 * text. The prompt layout is visible only while the application account has isVerify 0. The button
 * starts VegaIdSdkHelper.verifyAccount, and its callback shows the returned message and marks the
 * application account as verified. PackageViewHolder reads that isVerify value to decide whether a
 * type-1 package can go straight to SMS.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Package;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class VerifyViewHolder extends BaseViewHolder<Package> {

    private LinearLayout verifyLayout;
    private TextView contentText;
    private Button verifyButton;

    public VerifyViewHolder(View view) {
        super(view);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        verifyButton = (Button) view.findViewById(R.id.bt_verifi);
        verifyLayout = (LinearLayout) view.findViewById(R.id.layout_verifi_account);
    }

    @Override
    public void bind(Package pkg) {
        // Reads the application account directly, so an account must exist when this row is bound.
        if (NhacApplication.getAccount().isVerify == 0) {
            verifyLayout.setVisibility(View.VISIBLE);
        } else {
            verifyLayout.setVisibility(View.GONE);
        }
        // Reattached on each bind, like the package rows' buttons.
        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VegaIdSdkHelper.verifyAccount(new OnVegaIdVerifyListener() {
                    @Override
                    public void onResult(String message, VegaIDAccountObject account, VegaIdSdkHelper.ContactType contactType) {
                        ((MainActivity) getContext()).showToast(message);
                        // Set on every callback without looking at the account or message
                        // returned. The visibility above updates only on the next bind.
                        NhacApplication.getAccount().isVerify = 1;
                    }
                });
            }
        });
        // Html.fromHtml turns the font color and b tags into text spans, so the words VIP and
        // lossless render bold and dark.
        final String htmlAsString = "<p style='text-align: center'>Chọn gói <font color='#080808'><b>VIP</b></font> để nghe và tải miễn phí với chất lượng <font color='#080808'><b>lossless</b></font> toàn bộ kho nhạc.</p>";
        Spanned htmlAsSpanned = Html.fromHtml(htmlAsString);
        contentText.setText(htmlAsSpanned);
    }
}
