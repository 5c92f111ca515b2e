/*
 * Shows a blurred popup offering to buy an album when a download or listen action is blocked or
 * only allowed at low quality, worded from the AlbumCheck passed in the arguments. initHeader
 * reads that AlbumCheck and picks the content and cancel texts from typeAction, can_download or
 * can_listen, and typeShow. It then wires the close, cancel and buy buttons. Buying goes through
 * VegaIdSdkHelper.pay for logged-in users, and the callback reports success with a local broadcast
 * or failure through MainActivity.notifyDownloadFail. Users who are not logged in get the login
 * dialog instead.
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

public class AlbumCheckPopup extends BaseBlurPopup {
    private ImageView closeButton;
    private TextView contentText;
    private TextView cancelText;
    private TextView buyText;
    /**
     * Deserialized from the "bundle album check" argument in initHeader; every click handler reads
     * it, so it is only set up when arguments exist.
     */
    private AlbumCheck albumCheck;

    /**
     * Returns popup_show_buy_album as this popup's layout through the base class hook.
     */
    @Override
    protected int autoLoginVegaId() {
        return R.layout.popup_show_buy_album;
    }

    /**
     * Returns null, so this popup has no menu list under its header.
     */
    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected void initHeader() {
        // Views and listeners are bound only when arguments exist; with no bundle the layout is
        // shown untouched and its buttons do nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Assumes the bundle holds an AlbumCheck under this key; its typeAction, can_download,
            // can_listen and typeShow fields select the texts below.
            albumCheck = (AlbumCheck) bundle.getSerializable("bundle album check");
            contentText = (TextView) rootView.findViewById(R.id.tv_content);
            closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
            cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);
            buyText = (TextView) rootView.findViewById(R.id.tv_buy);
            // 0: download - 1: listen
            if (albumCheck.typeAction == 0) {
                cancelText.setText(getResources().getString(R.string.lb_cancel));
                if (albumCheck.can_download == 0 ) {
                    // typeShow 0 picks the album wording and any other value picks the song
                    // wording. Every variant ends with the buy_album label in bold.
                    if (albumCheck.typeShow == 0) {
                        //                   don album:0 - song:1
                        contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_album_vip_block_download)
                                + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
                    } else {
                        contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_block_download)
                                + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
                    }
                } else {
                    if (albumCheck.typeShow == 0) {
                        //                   don album:0 - song:1
                        contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_album_vip_low_download)
                                + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
                    } else {
                        contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_low_download)
                                + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
                    }
                }
            } else {
                // For listening, can_listen 0 means blocked and the cancel label stays lb_cancel.
                // Any other value offers low quality, so the cancel label becomes lb_quality_low
                // and the cancel button takes on that meaning.
                if (albumCheck.can_listen == 0) {
                    cancelText.setText(getResources().getString(R.string.lb_cancel));
                    if (albumCheck.typeShow == 0) {
                        //                   don album:0 - song:1
                        contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_album_vip_block_listen)
                                + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
                    } else {
                        contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_block_listen)
                                + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
                    }
                } else {
                    cancelText.setText(getResources().getString(R.string.lb_quality_low));
                    if (albumCheck.typeShow == 0) {
                        //                   don album:0 - song:1
                        contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_album_vip_low_listen)
                                + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
                    } else {
                        contentText.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_low_listen)
                                + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));
                    }
                }
            }
            // Builds the buy label as HTML from buy_album and the price in parentheses. The price
            // is formatted by AppUtils.formatNumber, suffixed with VNĐ, set in bold, and given a
            // different font color from the label.
            buyText.setText(Html.fromHtml("<font color='#01a04c'>" + getResources().getString(R.string.buy_album) +
                    "\n(</font><font color='#ff6a00'><b>" + AppUtils.formatNumber((double) albumCheck.album_price) + "VNĐ" + "</b></font><font color='#01a04c'>" + ")"));
            // Closing pops the popup fragment. A download (typeAction 0) is also reported as
            // failed to MainActivity, while a listen action only closes.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).popFragment();
                    if (albumCheck.typeAction == 0)
                    ((MainActivity) getContext()).notifyDownloadFail();
                }
            });
            // For downloads, cancel reports the failure before popping. For a listen action with
            // can_listen not 0, cancel accepts low quality: after popping it sends the local
            // broadcast "bundle listen low" so a registered receiver learns of that choice.
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (albumCheck.typeAction == 0) {
                        ((MainActivity) getContext()).notifyDownloadFail();
                        ((MainActivity) getContext()).popFragment();
                    } else {
                        if (albumCheck.can_listen == 0) {
                            ((MainActivity) getContext()).popFragment();
                        } else {
                            ((MainActivity) getContext()).popFragment();
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("bundle listen low"));
                        }
                    }
                }
            });
            buyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Payment requires a logged-in user; otherwise the login dialog is shown and
                    // the popup is dismissed without any payment call.
                    if (NhacApplication.isLoggedIn()) {
                        ((MainActivity) getContext()).resetDownloadState();
                        // Describes the album as a product for the payment SDK: the album id as a
                        // string, its name, product type "3", and album_price as the requested
                        // amount.
                        SDKProductObject sdkProductObject = new SDKProductObject();
                        sdkProductObject.setProductId(String.valueOf(albumCheck.album_id));
                        sdkProductObject.setProductName(albumCheck.album_name);
                        sdkProductObject.setProductType("3");
                        sdkProductObject.setProductRequestPrice(albumCheck.album_price);
                        VegaIdSdkHelper.pay(sdkProductObject, new OnVegaIdPaymentListener() {
                            @Override
                            public void onPayment(int result, String message, VegaIdSdkHelper.PaymentMethod paymentMethod, int extraMoney) {
                                // A result of 0 counts as success: baseUrl is reset from the
                                // base_url resource, the SDK message is shown, and "buy album
                                // success" is broadcast locally. Any other result shows the
                                // message and reports a download failure.
                                if (result == 0) {
                                    NhacApplication.baseUrl = getContext().getResources().getString(R.string.base_url);
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("buy album success"));
                                } else {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                    ((MainActivity) getContext()).notifyDownloadFail();
                                }
                                // Runs after both outcomes, so the popup closes whatever the
                                // payment result.
                                dismissPopup();
                            }
                        });
                    } else {
                        ((MainActivity) getContext()).showLoginDialog();
                        dismissPopup();
                    }
                }
            });
        }
    }


}
