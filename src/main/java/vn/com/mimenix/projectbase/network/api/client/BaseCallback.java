package vn.com.mimenix.projectbase.network.api.client;

import retrofit2.Callback;

/**
 * Base of the Retrofit callbacks of the app; subclasses handle the response and the failure.
 */
public abstract class BaseCallback<T> implements Callback<T> {
}
