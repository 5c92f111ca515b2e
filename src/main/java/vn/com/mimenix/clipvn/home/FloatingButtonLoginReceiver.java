/*
 * Handles the same two floating-button broadcast actions for the plain login flow. The
 * account-info action opens the account screen with accountInfoListener, and the login action
 * opens the login screen on the session's stored activity with loginListener. The package-visible
 * listener fields are passed on as they are, so assign them before a broadcast arrives. Other
 * actions fall through with nothing done.
 */
package vn.com.mimenix.clipvn.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;

final class FloatingButtonLoginReceiver extends BroadcastReceiver {
    OnVegaIDShowAccountInfoListener accountInfoListener;
    OnVegaIdLoginListener loginListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.action.SHOW_WINFORMATION_USER")) {
            VegaIdSdkHelper.showAccountInfo(accountInfoListener);
        } else if (intent.getAction().equals("com.action.SHOW_LOGIN_SCREEN")) {
            // showLoginScreen clears presentPayment, so the next line turns it back on.
            VegaIdSdkHelper.showLoginScreen(SdkSession.getInstance().activity, loginListener);
            SdkSession.getInstance().presentPayment = true;
            Log.e("aa", "ahihi");
        }
    }
}
