/*
 * Marker interface with no methods, used to tag an ApiRequest.
 */
package vn.com.mimenix.projectbase.network;

public interface RequestTag {
}
