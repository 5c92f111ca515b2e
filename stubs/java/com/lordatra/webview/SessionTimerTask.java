// stand-in for the embedded SDK's missing core: when a session's time is up, loads the view's URL again through the SDK, which renews or ends the session.
package com.lordatra.webview;

import android.content.Context;

import java.util.TimerTask;

final class SessionTimerTask extends TimerTask {
    private final TrackingWebView owner;
    private final Context context;
    private final String url;

    SessionTimerTask(TrackingWebView owner, Context context, String url) {
        this.owner = owner;
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        owner.post(new Runnable() {
            @Override
            public void run() {
                owner.loadTrackedUrl(url, owner.appId, owner.sourceTag);
            }
        });
    }
}
