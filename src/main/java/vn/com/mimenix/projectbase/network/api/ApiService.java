package vn.com.mimenix.projectbase.network.api;

import retrofit2.Callback;

/**
 * Class is interface to implement API-layer
 */

public interface ApiService extends Callback {
}
