package com.lordatra.webview;

/**
 * Marker interface with no methods. ViewStateReceiver only tests whether the view's context
 * implements it.
 */
public interface ViewListener {
}
