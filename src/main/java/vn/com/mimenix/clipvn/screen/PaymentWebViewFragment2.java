/*
 * Opens the page passed under the "url payment" argument in an in-app WebView with JavaScript
 * enabled. Links followed inside the page load in the same view. A loading overlay appears when
 * setup starts and again for each followed link, and it is dismissed when a page finishes loading.
 */
package vn.com.mimenix.clipvn.screen;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.BaseFragment;

public class PaymentWebViewFragment2 extends BaseFragment {//NOSONAR

    private WebView webView;
    private String paymentUrl;

    public PaymentWebViewFragment2() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_layout_webview;
    }

    @Override
    protected void setupViews() {
        if (!isAdded()) {
            return;
        }

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        if (getArguments() != null) {
            paymentUrl = getArguments().getString("url payment");
            webView = (WebView) rootView.findViewById(R.id.wvContent);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                        String url) {
                    // Loading the URL here and returning true keeps navigation inside this
                    // WebView. The overlay shows again until onPageFinished dismisses it.
                    activity.showLoadingWithCancel(
                            getString(R.string.loading_please), null);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view,
                        String url) {
                    super.onPageFinished(view, url);
                    activity.dismissProgress();
                }

            });
            webView.loadUrl(paymentUrl);
        }
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
