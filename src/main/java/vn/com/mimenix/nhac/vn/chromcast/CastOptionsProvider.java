/*
 * Gives the Google Cast framework the app's cast configuration: the receiver application id from a
 * string resource, plus media options under which both the media notification and the expanded
 * controller open ExpandedControlsActivity. No session providers are added beyond the default one.
 */
package vn.com.mimenix.nhac.vn.chromcast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

import vn.com.mimenix.nhac.vn.R;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        // The receiver id is read through the passed context each time options are built.
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.google_cast_app_id))
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session types beyond the default cast session.
        return null;
    }

}
