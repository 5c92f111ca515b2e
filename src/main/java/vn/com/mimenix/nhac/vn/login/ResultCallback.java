/*
 * Generic one-result callback; logoutWithCallback passes it null.
 */
package vn.com.mimenix.nhac.vn.login;

public interface ResultCallback<T> {
    void onResult(T response);
}
