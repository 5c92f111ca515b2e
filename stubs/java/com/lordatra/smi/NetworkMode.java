// stand-in for the embedded SDK's missing core: the network mode kept in Settings2.
package com.lordatra.smi;

public enum NetworkMode {
    DEFAULT(0), DISABLED(1);

    private final int value;

    NetworkMode(int value) {
        this.value = value;
    }

    /** An unknown value gives DEFAULT. */
    public static NetworkMode fromValue(int value) {
        for (NetworkMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return DEFAULT;
    }
}
