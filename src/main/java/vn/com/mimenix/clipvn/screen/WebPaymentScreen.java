/*
 * Fragment that opens a payment page in a WebView and turns the page's result redirect into an app
 * callback. setupViews reads the url from the arguments, shows a loading dialog that
 * onPageFinished dismisses, and installs a client that intercepts every navigation. A url
 * containing the result marker ends the flow: with status=0 it reports the paid amount to
 * SdkSession's payment listener and closes the activity, otherwise it pops this fragment off the
 * back stack.
 */
package vn.com.mimenix.clipvn.screen;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.util.AppUtils;

public class WebPaymentScreen extends BaseFragment {



    private String paymentUrl;
    private String paymentMethod;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.native_layout_webview;
    }

    @Override
    protected void setupViews() {
        activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Without arguments nothing is loaded and the WebView is left untouched.
        if (getArguments() != null) {
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            paymentMethod = getArguments().getString("phương thức thanh toán qua webview");
            paymentUrl = getArguments().getString("url payment");
            webView = (WebView) rootView.findViewById(R.id.wvContent);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient(){

                       @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            super.onReceivedSslError(view, handler, error);
                            // Any SSL error cancels the load instead of going on with the page.
                            handler.cancel();
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            activity.dismissProgress();
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (url.contains("inapp:///?action=result_addpackage")) {

                                // The result url is read by position among its & separated parts:
                                // the third part's value is the message, the fourth part's value
                                // is JSON with amountPackage. E.g. for ...&x&msg=Hi%20there the
                                // message is Hi%20there, decoded to Hi there.
                                String[] strArr = url.split("&");

                                String[] dataInApp = strArr.length > 2 ? strArr[2].split("=") : new String[0];
                                // A missing or value-less third part falls back to an empty
                                // message rather than failing on dataInApp[1].
                                if (dataInApp.length < 2) {
                                    dataInApp = new String[]{"", ""};
                                }

                                activity.showToast(dataInApp[1]);
                                activity.showToast(URLDecoder.decode((dataInApp[1])));

                                // Success is decided by status=0 appearing anywhere in the url,
                                // not by a parsed field.
                                if (url.contains("status=0")) {

                                    int money = 0;
                                    String _JsonMoney = "";
                                    if (strArr.length >= 4) {
                                        String[] data = strArr[3].split("=");
                                        _JsonMoney = data[1];
                                    }
                                    try{
                                        JSONObject _json = new JSONObject(_JsonMoney);
                                        money = _json.getInt("amountPackage");

                                        VegaIdSdkHelper.logPurchaseEvent("Payment by bank", AppUtils.getCurrentTime(), money+"");
                                        if (SdkSession.getInstance().vegaidPaymentListener != null) {
                                            // The listener gets status 0, the decoded message,
                                            // method ATM and the amount; if the amount JSON fails
                                            // to parse, neither the event nor the callback
                                            // happens, yet the activity still finishes.
                                            SdkSession.getInstance().vegaidPaymentListener.onPayment(0, URLDecoder.decode((dataInApp[1])), VegaIdSdkHelper.PaymentMethod.ATM, money);
                                        }

                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }

                                    activity.finish();

                                } else {
                                    activity.getSupportFragmentManager().popBackStack();
                                }

                            } else
                                view.loadUrl(url);

                            return true;
                        }
                    });

            webView.loadUrl(paymentUrl);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.pay_webview_title);
    }
}
