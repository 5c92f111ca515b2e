// Stand-in for the Facebook SDK's LoginManager: there is no Facebook login screen here, so no one signs in
// by themselves. A login completes only when a login activity result reaches the CallbackManager
// (request code LOGIN_REQUEST_CODE): RESULT_OK with a string extra "access_token" signs in with that
// token, RESULT_CANCELED cancels, anything else is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, callback);
    }

    public boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        } else {
            callback.onError(new FacebookException("Login failed"));
        }
        return true;
    }

    /** The stand-in keeps no signed-in state, so there is nothing to clear. */
    public void logOut() {
    }
}
