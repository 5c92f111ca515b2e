// Stand-in for the Facebook SDK's MessageDialog: hands the link to Messenger with a plain ACTION_SEND
// intent; nothing is sent from here.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {

    private final Activity activity;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.orca");
        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
        if (content.getContentTitle() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        }
        activity.startActivity(intent);
    }
}
