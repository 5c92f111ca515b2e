package vn.com.mimenix.projectbase.network.request;

import vn.com.mimenix.projectbase.network.RequestTag;

/**
 * Request tag used by account requests that have no screen of their own.
 */
public class ServerConfig implements RequestTag {
}
