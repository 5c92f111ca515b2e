/*
 * Hosts a payment page in a WebView and turns its in-app result URL into an account update.
 * setupViews reads the page URL, a payment method label and the amount from the fragment
 * arguments, then shows a loader and loads the page. onPageFinished dismisses the loader. Ordinary
 * links load inside the same WebView. A URL containing the inapp result marker ends the flow: on
 * success it refreshes the coin total and notifies the SdkSession listeners, and otherwise it pops
 * back.
 */
package vn.com.mimenix.clipvn.screen;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.payment.CoinTotalLoader;
import vn.com.mimenix.clipvn.util.AppUtils;

public class PaymentWebViewFragment extends BaseFragment {
    private WebView webView;
    private String paymentUrl;
    private String paymentMethod;
    private String amount;

    @Override
    protected int getLayoutId() {
        return R.layout.native_layout_webview;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.pay_webview_title);
    }

    @Override
    protected void setupViews() {
        if (isAdded() && activity != null) {
            activity.backNavigationImage.setVisibility(View.VISIBLE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            if (getArguments() != null) {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                // Arguments are read by these exact keys. The amount must be a decimal integer
                // string, because the success path parses it with both Integer.parseInt and
                // Double.parseDouble.
                paymentMethod = getArguments().getString("phương thức thanh toán qua webview");
                paymentUrl = getArguments().getString("url payment");
                amount = getArguments().getString("amount");
                webView = rootView.findViewById(R.id.wvContent);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setDisplayZoomControls(true);
                webView.getSettings().getUserAgentString();
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient() {
                    // Any SSL error cancels the load, so a page with a certificate problem is
                    // never shown.
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                                   SslError error) {
                        super.onReceivedSslError(view, handler, error);
                        handler.cancel();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (activity != null) {
                            activity.dismissProgress();
                        }
                    }

                    // Returning true stops the WebView from navigating on its own, and plain URLs
                    // are loaded here instead. When the fragment has no activity, it returns false
                    // so the WebView loads the URL itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean rs = true;
                        if (activity == null) {
                            rs = false;
                        } else if (url.contains("inapp:///?action=result_addpackage")) {
                            String[] parts = url.split("&");
                            String[] pair = parts.length > 2 ? parts[2].split("=") : new String[0];
                            String[] data = pair.length > 1 ? pair : new String[]{"", ""};
                            activity.showToast(URLDecoder.decode(data[1]));
                            // Success is detected by the substring status=0 anywhere in the URL.
                            // Every other result pops back to the previous screen.
                            if (url.contains("status=0")) {
                                VegaIdSdkHelper.logPurchaseEvent("Payment by bank", AppUtils.getCurrentTime(), amount);
                                // Once the server total arrives, each registered listener is told
                                // in turn and the activity finishes. The total is written to
                                // mTotal_Coin only when the info listener is set, and to
                                // mTotal_Pay only when the recharge listener is set.
                                CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {
                                    @Override
                                    public void onTotal(int mTotal_Coin) {
                                        if (SdkSession.getInstance().vegaidShowAccountInfoListener != null) {
                                            SdkSession.getInstance().account.mTotal_Coin = mTotal_Coin;
                                            SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(URLDecoder.decode(data[1]), SdkSession.getInstance().account, VegaIdSdkHelper.AccountAction.RECHARGE_VXU);
                                        }

                                        if (SdkSession.getInstance().vegaidPaymentListener != null) {
                                            SdkSession.getInstance().vegaidPaymentListener.onPayment(0, URLDecoder.decode(data[1]), VegaIdSdkHelper.PaymentMethod.ATM, Integer.parseInt(amount));
                                        }

                                        if (SdkSession.getInstance().rechargeVxuListener != null) {
                                            SdkSession.getInstance().account.mTotal_Pay = mTotal_Coin;
                                            SdkSession.getInstance().rechargeVxuListener.onResult(0, URLDecoder.decode(data[1]), VegaIdSdkHelper.PaymentMethod.ATM, SdkSession.getInstance().account.mTotal_Pay);
                                        }

                                        // For ZENID accounts the cached balance grows by amount
                                        // divided by rechargeRate. For example, balance "10",
                                        // amount "20000" and rate 1000 give 10 + 20 = 30.0, stored
                                        // as the string "30.0".
                                        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                                            double balance = Double.parseDouble(SdkSession.getInstance().coinBalance) + Double.parseDouble(amount) / SdkSession.getInstance().rechargeRate;
                                            SdkSession.getInstance().coinBalance = balance + "";
                                        }

                                        activity.finish();
                                    }
                                });
                            } else {
                                activity.getSupportFragmentManager().popBackStack();
                            }
                        } else {
                            view.loadUrl(url);
                        }
                        return rs;
                    }
                });
                webView.loadUrl(paymentUrl);
            }
        }
    }
}
