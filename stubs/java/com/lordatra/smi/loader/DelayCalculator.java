// stand-in for the embedded SDK's missing core: turns the SDK's delay in seconds into the timer's milliseconds.
package com.lordatra.smi.loader;

public final class DelayCalculator {
    private DelayCalculator() {
    }

    public static long compute(long seconds) {
        return seconds * 1000L;
    }
}
