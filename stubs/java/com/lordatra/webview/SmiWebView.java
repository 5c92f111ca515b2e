// stand-in for the embedded SDK's missing core: the SDK's web view base.
package com.lordatra.webview;

import android.content.Context;
import android.webkit.WebView;

public class SmiWebView extends WebView {
    public SmiWebView(Context context) {
        super(context);
    }
}
