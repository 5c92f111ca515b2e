// stand-in for the embedded SDK's missing core: the proxy mode kept in Settings2.
package com.lordatra.smi;

public enum ProxyMode {
    DEFAULT(0), STARTING(1), UNSUPPORTED(2);

    private final int value;

    ProxyMode(int value) {
        this.value = value;
    }

    /** An unknown value gives DEFAULT. */
    public static ProxyMode fromValue(int value) {
        for (ProxyMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return DEFAULT;
    }
}
