// Stand-in for Firebase Dynamic Links: links are shortened and resolved locally, in this process only.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    // short link -> the deep link it leads to
    private final Map<String, Uri> shortLinks = new HashMap<String, Uri>();

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /**
     * Completes with the deep link when the intent's data is a short link made here or a long link
     * with a "link" parameter; with no link (null data) otherwise.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        Uri link = null;
        if (data != null) {
            synchronized (shortLinks) {
                link = shortLinks.get(data.toString());
            }
            if (link == null && data.isHierarchical() && data.getQueryParameter("link") != null) {
                link = Uri.parse(data.getQueryParameter("link"));
            }
        }
        return new Task<PendingDynamicLinkData>(link == null ? null : new PendingDynamicLinkData(link), null);
    }

    Uri shorten(Uri longLink, Uri link) {
        String code = Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36);
        Uri shortLink = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority())
                .appendPath(code).build();
        synchronized (shortLinks) {
            shortLinks.put(shortLink.toString(), link);
        }
        return shortLink;
    }
}
