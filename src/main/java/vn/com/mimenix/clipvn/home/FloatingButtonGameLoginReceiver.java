/*
 * Routes the two floating-button broadcast actions into the SDK helper. The account-info action
 * opens the account screen with accountInfoListener, and the login action calls loginGame with
 * false, so the login-game screen always opens, whatever the stored token, with loginGameListener.
 * Both package-visible listener fields are passed on unchecked, so set them before a broadcast
 * arrives. Other actions are ignored.
 */
package vn.com.mimenix.clipvn.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;

final class FloatingButtonGameLoginReceiver extends BroadcastReceiver {
    OnVegaIDShowAccountInfoListener accountInfoListener;
    OnVegaIDLoginGameListener loginGameListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("SDKHelper", "FLOATING POINT - RECEIVED CLICK");
        if (intent.getAction().equals("com.action.SHOW_WINFORMATION_USER")) {
            VegaIdSdkHelper.showAccountInfo(accountInfoListener);

        } else if (intent.getAction().equals("com.action.SHOW_LOGIN_SCREEN")) {
            // loginGame resets presentPayment to false, so it is set back to true after the
            // call.
            VegaIdSdkHelper.loginGame(false, loginGameListener);
            SdkSession.getInstance().presentPayment = true;
        }
    }
}
