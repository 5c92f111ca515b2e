// stand-in for the embedded SDK's missing core: the connection states reported with the SDK's events.
package com.lordatra.smi.enums;

public enum ConnState {
    DEFAULT, INITIAL, SUCCESS, FAILURE, RESPONSE
}
