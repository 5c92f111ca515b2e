/*
 * Shows a popup telling the user that a song belongs to an album that must be bought, and offers
 * the purchase. initHeader reads an AlbumCheck from the "bundle album check" argument and fills in
 * the song name, artist, thumbnail and album name. typeAction selects the cancel label and the
 * notice text; 0 pairs with the download strings and any other value with the listen strings. The
 * register button shows the album price. For a logged-in user it starts a payment through
 * VegaIdSdkHelper.pay; for anyone else it opens the login dialog. Close and cancel pop the
 * fragment and, when typeAction is 0, also reset to home.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.AlbumCheck;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongVipBlockAlbumPopup extends BaseBlurPopup {

    /**
     * Set once from the arguments. The click listeners read it later, so it must not be cleared
     * while the popup is shown.
     */
    private AlbumCheck albumCheck;
    private ImageView iv_thum_singer;
    private ImageView iv_close;
    private TextView tv_song_name;
    private TextView tv_song_artist;
    private TextView tv_album_name;
    private TextView tv_notify;
    private TextView tv_cancel;
    private TextView tv_register;

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        // Same layout resource as the VIP-package block popup; only the texts and actions set
        // below differ.
        return R.layout.popup_song_vip_block;
    }

    @Override
    protected void initHeader() {

        final Bundle bundle = this.getArguments();
        // Without arguments no view is bound and no listener is set, so the layout stays as
        // inflated.
        if (bundle != null) {
            albumCheck = (AlbumCheck) bundle.getSerializable("bundle album check");

            iv_thum_singer = (ImageView) rootView.findViewById(R.id.iv_thumb_singer);
            iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
            tv_song_name = (TextView) rootView.findViewById(R.id.tv_song_name);
            tv_song_artist = (TextView) rootView.findViewById(R.id.tv_song_artist);
            tv_album_name = (TextView) rootView.findViewById(R.id.tv_album_name);
            tv_notify = (TextView) rootView.findViewById(R.id.tv_notify);

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).popFragment();
                    // With typeAction 0 the user is also sent back to home after the fragment is
                    // popped. Other values only pop it.
                    if (albumCheck.typeAction==0) {
                        ((MainActivity) getContext()).resetToHome();
                    }
                }
            });
            tv_cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).popFragment();

                    if (albumCheck.typeAction==0) {
                        ((MainActivity) getContext()).resetToHome();
                    }

                }
            });

            tv_song_name.setText(albumCheck.song_name);
            tv_song_artist.setText(albumCheck.artist);

            // The thumbnail loads from the song's thumb address, with song_default as the
            // placeholder.
            ImageLoader.load(this, albumCheck.thumb_song, R.drawable.song_default, iv_thum_singer);

            // Builds the label, then the album name in double quotes, then a period. For album "X"
            // the text ends with "X" in quotes followed by ".".
            tv_album_name.setText(getResources().getString(R.string.lb_show_album_block) + "\"" + albumCheck.album_name + "\".");

            // typeAction 0 uses lb_cancel and the download notice. Any other value relabels cancel
            // with lb_quality_low and uses the listen notice. Both notices end with the bold
            // buy_album text.
            if (albumCheck.typeAction==0) {

                tv_cancel.setText(getResources().getString(R.string.lb_cancel));
                tv_notify.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_low_download) + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
            }else {
                tv_cancel.setText(getResources().getString(R.string.lb_quality_low));
                tv_notify.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_low_listen) + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
            }


            tv_register = (TextView) rootView.findViewById(R.id.tv_register);

            // HTML markup: buy_album and the parentheses are green, and the formatted price plus
            // "VNĐ" is orange and bold. The "\n" is plain whitespace to Html.fromHtml, so no line
            // break appears.
            tv_register.setText(
                    Html.fromHtml("<font color='#01a04c'>" +getResources().getString(R.string.buy_album) + "\n" +
                            "(</font>" +
                            "<font color='#ff6a00'><b>"+ AppUtils.formatNumber(albumCheck.album_price)+"VNĐ</b></font>" +
                            "<font color='#01a04c'>)"));

            tv_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Payment is attempted only for a logged-in user; otherwise the login dialog
                    // is shown instead.
                    if (NhacApplication.isLoggedIn()) {
                        SDKProductObject productObject = new SDKProductObject();
                        productObject.setProductId(String.valueOf(albumCheck.album_id));
                        productObject.setProductName(albumCheck.album_name);
                        // The product is described by the album id as a string, the album name,
                        // type "3" and the album price.
                        productObject.setProductType("3");
                        productObject.setProductRequestPrice(albumCheck.album_price);
                        // The activity is captured before paying because the popup is dismissed
                        // right after this call. The payment callback then uses the captured
                        // activity rather than the fragment's.
                        final MainActivity activity = (MainActivity) getActivity();
                        VegaIdSdkHelper.pay(productObject, new OnVegaIdPaymentListener() {
                            @Override
                            public void onPayment(int errorCode, String errorMsg, VegaIdSdkHelper.PaymentMethod paymentMethod, int vipDate) {
                                // Error code 0 is treated as success. The app base URL is reset
                                // from resources, the message is toasted, and "buy album success"
                                // is broadcast locally. Any other code toasts the message and
                                // resets to home.
                                if (errorCode == 0) {
                                    // Thanh toán thành công
                                    NhacApplication.baseUrl = activity.getResources().getString(R.string.base_url);
                                    Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent("buy album success");
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                } else {
                                    // Xử lý kết quả thanh toán lỗi
                                    Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                                    activity.resetToHome();
                                }
                            }
                        });
                    } else {

                        ((MainActivity) getActivity()).showLoginDialog();
                    }

                    // Runs right after starting the payment or showing the login dialog, without
                    // waiting for the payment result.
                    dismissPopup();

                }
            });
        }

    }


}
