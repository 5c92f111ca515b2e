// Stand-in for the project's Google sign-in module: the result of GoogleSignInHelper.signIn.
package vn.com.mimenix.google;

public abstract class GoogleSignInCallback {
    /** Signed in; the account's ID token. */
    public abstract void onSuccess(String token);

    public void onCancel() {
    }

    public void onFailure() {
    }
}
