// stand-in for the embedded SDK's missing core: the kind of connection the SDK last saw.
package com.lordatra.smi.loader;

public enum ConnectionType {
    MOBILE
}
