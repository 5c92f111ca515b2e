// Stand-in for the project's Google sign-in module (Google Play services sign-in is not available here).
package vn.com.mimenix.google;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts the Google sign-in screen for a result and hands the returned ID token to the callback.
 * No sign-in screen exists here, so nothing answers unless a test delivers the result
 * (RESULT_OK with the token in EXTRA_ID_TOKEN) to the host activity's onActivityResult.
 */
public class GoogleSignInHelper {
    public static final int RC_SIGN_IN = 9001;
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "id_token";

    private final Activity activity;
    private GoogleSignInCallback callback;

    public GoogleSignInHelper(Activity activity) {
        this.activity = activity;
    }

    public void signIn(GoogleSignInCallback callback) {
        this.callback = callback;
        try {
            activity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_SIGN_IN);
        } catch (ActivityNotFoundException e) {
            this.callback = null;
            callback.onFailure();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN || callback == null) {
            return;
        }
        GoogleSignInCallback pending = callback;
        callback = null;
        String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
            pending.onSuccess(token);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            pending.onCancel();
        } else {
            pending.onFailure();
        }
    }
}
