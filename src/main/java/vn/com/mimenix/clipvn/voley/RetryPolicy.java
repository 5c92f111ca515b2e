/*
 * Declares no methods; Request2 stores one, by default a DefaultRetryPolicy.
 */
package vn.com.mimenix.clipvn.voley;

public interface RetryPolicy {

}
