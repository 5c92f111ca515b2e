/*
 * Shows a blocking popup for a VIP song that can only be played or downloaded after buying its
 * album, filled from an AlbumCheck in the arguments. initHeader binds the song, artist and album
 * details, then wires three actions: close and cancel pop the fragment, and register starts a
 * VegaId payment for the album or asks the user to log in. typeAction 0 selects the download
 * wording and makes close or cancel report a download failure to MainActivity. A failed payment
 * reports that failure whatever typeAction is. A successful payment is announced with the local
 * broadcast "buy album success".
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

public class SongVipBlockPopup2 extends BaseBlurPopup {

    private ImageView singerThumbView, closeView;
    private TextView songNameView, artistView, albumNameView, notifyView, cancelView, registerView;
    /**
     * Read from the "bundle album check" argument; every listener below dereferences it, so the
     * bundle needs that entry.
     */
    private AlbumCheck albumCheck;

    @Override
    protected LoadMoreAdapter createAdapter() {
        // Returns no LoadMoreAdapter; this popup shows only the fixed views of its layout.
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        // Supplies this popup's layout resource to the base class.
        return R.layout.popup_song_vip_block;
    }

    @Override
    protected void initHeader() {
        Bundle bundle = getArguments();
        // All view lookup and wiring happens only when arguments are present; without them the
        // layout stays with no text and no listeners.
        if (bundle != null) {
            albumCheck = (AlbumCheck) bundle.getSerializable("bundle album check");
            singerThumbView = rootView.findViewById(R.id.iv_thumb_singer);
            closeView = rootView.findViewById(R.id.iv_close);
            songNameView = rootView.findViewById(R.id.tv_song_name);
            artistView = rootView.findViewById(R.id.tv_song_artist);
            albumNameView = rootView.findViewById(R.id.tv_album_name);
            notifyView = rootView.findViewById(R.id.tv_notify);
            // Close and cancel behave the same: pop the current fragment through MainActivity, and
            // for typeAction 0 also notify that the download failed.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).popFragment();
                    if (albumCheck.typeAction == 0) {
                        ((MainActivity) getContext()).notifyDownloadFail();
                    }
                }
            });

            cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getContext()).popFragment();
                    if (albumCheck.typeAction == 0) {
                        ((MainActivity) getContext()).notifyDownloadFail();
                    }
                }
            });

            songNameView.setText(albumCheck.song_name);
            artistView.setText(albumCheck.artist);
            ImageLoader.load(SongVipBlockPopup2.this, albumCheck.thumb_song, R.drawable.song_default,
                    singerThumbView);
            // The album name is wrapped in quotes after the label and followed by a period.
            albumNameView
                    .setText(getResources().getString(R.string.lb_show_album_block) + "\"" + albumCheck.album_name + "\".");
            // typeAction 0 picks the download message and any other value the listen message; both
            // append the buy-album label in bold through Html.fromHtml.
            if (albumCheck.typeAction == 0) {
                notifyView.setText(Html
                        .fromHtml(getResources().getString(R.string.lb_song_vip_block_download)
                                + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
            } else {
                notifyView.setText(Html
                        .fromHtml(getResources().getString(R.string.lb_song_vip_block_listen)
                                + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
            }

            registerView = (TextView) rootView.findViewById(R.id.tv_register);

            // The button text is HTML: the buy-album label in one color, then the price, formatted
            // by AppUtils.formatNumber and suffixed with VNĐ, in bold in another color.
            registerView.setText(Html.fromHtml(
                    "<font color='#01a04c'>" + getResources().getString(R.string.buy_album)
                            + "\n(</font><font color='#ff6a00'><b>"
                            + AppUtils.formatNumber((double) albumCheck.album_price) + "VNĐ</b></font><font color='#01a04c'>)"));
            registerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product carries the album id as a string, the album name, product type
                    // "3" and the album price as the requested amount.
                    if (NhacApplication.isLoggedIn()) {
                        SDKProductObject productObject = new SDKProductObject();
                        productObject.setProductId(String.valueOf(albumCheck.album_id));
                        productObject.setProductName(albumCheck.album_name);
                        productObject.setProductType("3");
                        productObject.setProductRequestPrice(albumCheck.album_price);
                        VegaIdSdkHelper.pay(productObject, new OnVegaIdPaymentListener() {
                            @Override
                            public void onPayment(int status, String message,
                                                  VegaIdSdkHelper.PaymentMethod paymentMethod, int amount) {
                                // Status 0 counts as paid: baseUrl is reset from the base_url
                                // resource, the SDK message is shown and "buy album success" is
                                // broadcast locally. Any other status shows the message and
                                // reports a download failure.
                                if (status == 0) {
                                    NhacApplication.baseUrl = getContext().getResources().getString(R.string.base_url);
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                    LocalBroadcastManager.getInstance(getActivity())
                                            .sendBroadcast(new Intent("buy album success"));
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                    ((MainActivity) getActivity()).notifyDownloadFail();
                                }
                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).showLoginDialog();
                    }
                    // Runs in both branches right after pay is started or the login dialog is
                    // shown, so the popup closes before the payment result arrives.
                    dismissPopup();
                }
            });
        }
    }
}
