// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the callback registered
// for its request code (the login request code is LoginManager.LOGIN_REQUEST_CODE).
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    private final Map<Integer, FacebookCallback<LoginResult>> callbacks = new HashMap<Integer, FacebookCallback<LoginResult>>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        return LoginManager.getInstance().onActivityResult(resultCode, data, callback);
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
