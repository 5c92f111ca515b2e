/*
 * Builds a Firebase short dynamic link that wraps a given URI, with Android and iOS parameters
 * attached. createShortLink only starts the request: the returned Task completes later, so callers
 * must attach listeners to read the short link or the error.
 */
package vn.com.mimenix.nhac.vn.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class DynamicLinkCreator {
    public static final String TAG = DynamicLinkCreator.class.getName();

    public static Task<ShortDynamicLink> createShortLink(Uri uri) {
        // A minimum version of 0 on both platforms means no installed app version is treated as
        // too old to open the link.
        Task<ShortDynamicLink> shortLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(uri)
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .setMinimumVersion(0)
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.example.musicplayer")
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .setMinimumVersion(String.valueOf(0))
                                .build())
                .buildShortDynamicLink();

        return shortLink;
    }
}
