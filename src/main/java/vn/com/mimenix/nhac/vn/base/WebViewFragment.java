/*
 * Shows a web page or an HTML string in a WebView, with a progress bar while it loads. Arguments
 * carry the URL or markup under "url_extra" and a "url_content" flag that chooses between them;
 * the title comes from "page_title". onNewArguments reuses the fragment and reloads only when a
 * different URL arrives.
 */
package vn.com.mimenix.nhac.vn.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import vn.com.mimenix.nhac.vn.R;

public class WebViewFragment extends NetworkFragment {
    private WebView webView;

    private ProgressBar progressBar;

    /**
     * The bar stays visible below 100. At 100 it hides and resets to 0 for the next load.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int cur) {
            progressBar.setProgress(cur);
            if (cur >= 100) {
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void initViews() {
        webView = (WebView) rootView.findViewById(R.id.webview_news);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_load_news);

        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Clicked links are loaded inside this WebView.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return false;
            }
        });
        loadContent();
    }

    private void loadContent() {
        String str = getArguments().getString("url_extra");
        // With url_content true, the string is loaded as UTF-8 HTML with no base URL; otherwise it
        // is treated as a URL.
        if (getArguments().getBoolean("url_content", false)) {
            webView.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(str);
        }
    }

    @Override
    public boolean onNewArguments(Bundle data) {
        if (data != null) {
            String newUrl = data.getString("url_extra");
            // A null URL, or one that ends with the current URL, keeps the page. For example, with
            // current "a/b", a new "x/a/b" counts as the same.
            if (newUrl == null || (webView.getUrl() != null && newUrl.endsWith(webView.getUrl()))) {
                // using current url
                return true;
            }
            // The new values are written into the existing arguments so that loadContent reads
            // them.
            getArguments().putString("url_extra", newUrl);
            getArguments().putBoolean("url_content", data.getBoolean("url_content"));
            loadContent();
            // Returns false after loading new content, and true when nothing changed or data is
            // null.
            return false;
        }

        return true;
    }

    @Override
    public String getTitle() {
        return getArguments().getString("page_title");
    }
}
