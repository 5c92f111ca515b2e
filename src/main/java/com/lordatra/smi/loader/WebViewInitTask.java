/*
 * Creates the shared AdController.webView from the given Context. Only when access$4200 accepts
 * the context, owner and settings does it apply the settings to AdRenderer and push the owner's
 * current state. Android expects a WebView to be created and used on the main thread.
 */
package com.lordatra.smi.loader;

import android.content.Context;
import android.webkit.WebView;
import com.lordatra.smi.AdRenderer;
import com.lordatra.smi.Settings2;

final class WebViewInitTask implements Runnable {
  final Settings2 settings;
  final Context context;
  final AdController owner;

  WebViewInitTask(Context context, AdController owner, Settings2 settings) {
    this.context = context;
    this.owner = owner;
    this.settings = settings;
  }

  @Override
  public final void run() {
    AdController.webView = new WebView(this.context);
    if (AdController.access$4200(this.context, this.owner, this.settings)) {
      AdRenderer.applySettings(this.settings);
      AdRenderer.updateState(this.owner.currentState());
    }
  }
}
