/*
 * Shows a blurred popup saying that a download or listen is blocked for an album or song and
 * pointing the user to VIP package registration, based on the AlbumCheck in the arguments.
 * initHeader picks one of four content texts from typeAction and typeShow. Close and cancel pop
 * the fragment and report a failed download when typeAction is 0. The buy button opens
 * PackageListFragment and dismisses the popup.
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
import vn.com.mimenix.nhac.vn.model.AlbumCheck;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class AlbumDownloadPopup extends BaseBlurPopup {
    private ImageView closeButton;
    private TextView contentText;
    private TextView cancelText;
    private TextView buyText;
    /**
     * Read from the "bundle album check" argument. typeAction 0 means download and typeShow 0
     * means album; any other value means listen or song.
     */
    private AlbumCheck albumCheck;

    @Override
    protected int autoLoginVegaId() {
        // Returns popup_buy_vip_block as this popup's layout.
        return R.layout.popup_buy_vip_block;
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        // Null adapter: the popup has only its header content.
        return null;
    }

    @Override
    protected void initHeader() {
        Bundle bundle = getArguments();
        // Without arguments no text is set and no listener is attached.
        if (bundle != null) {
            albumCheck = (AlbumCheck) bundle.getSerializable("bundle album check");
            contentText = (TextView) rootView.findViewById(R.id.tv_content);
            // There is no low-quality branch here. Each of the four texts is a block message
            // ending with the register_package_label in bold.
            if (albumCheck.typeAction == 0){ // 0: download - 1: listen
                if (albumCheck.typeShow == 0){
                    contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_album_vip_block_download)
                            + " <b>" + getResources().getString(R.string.register_package_label) + "</b>"));
                } else {
                    contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_block_download)
                            + " <b>" + getResources().getString(R.string.register_package_label) + "</b>"));
                }
            } else {
                if (albumCheck.typeShow == 0){
                    contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_album_vip_block_listen)
                            + " <b>" + getResources().getString(R.string.register_package_label) + "</b>"));
                } else {
                    contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_block_listen)
                            + " <b>" + getResources().getString(R.string.register_package_label) + "</b>"));
                }
            }
            closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).popFragment();
                    if (albumCheck.typeAction == 0)
                        ((MainActivity) getContext()).notifyDownloadFail();
                }
            });
            cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);
            // Cancel behaves exactly like close, popping first and then reporting a failed
            // download for typeAction 0.
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).popFragment();
                    if (albumCheck.typeAction == 0)
                        ((MainActivity) getContext()).notifyDownloadFail();
                }
            });
            buyText = (TextView) rootView.findViewById(R.id.tv_buy);
            buyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new bundle carries the register_detail title string into
                    // PackageListFragment. The popup is dismissed after that fragment is shown.
                    Bundle bundle = new Bundle();
                    bundle.putString("register_detail", "Đăng ký VIP");
                    ((MainActivity) getContext()).showFragment(new PackageListFragment(), bundle);
                    dismissPopup();
                }
            });
        }
    }
}
