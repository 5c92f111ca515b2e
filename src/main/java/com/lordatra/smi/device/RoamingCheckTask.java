package com.lordatra.smi.device;

import android.telephony.TelephonyManager;

import com.lordatra.smi.loader.AdController;

import java.util.TimerTask;

/**
 * This runs as a plain Runnable on an executor, so TimerTask.cancel on it does not stop later
 * runs.
 */
final class RoamingCheckTask extends TimerTask {

    final RoamingMonitor owner;

    RoamingCheckTask(RoamingMonitor rm) {
        super();
        owner = rm;
    }

    private static final byte[] encodedData = new byte[] {
            70, -47, 29, 53, -9, 6, -2, -10, 28, -15, 11, -5, 4, -8, -72, 67, 0, 14, -16, -3,
            16, -12, 5, -2, -79, 69, -6, 7, 2, -8, -2, -69, 0, -1, -1, 28, -15, 11, -5, 4, -8, -20, 20, 3, -9, 12, -31,
            12, 17, -9, -76, 83, -12, 3, -9, 12, -83, 69, 2, 8, -14, -2, -68
    };

    private static int seed = 171;

    // Decodes an obfuscated string from encodedData.
    private static String decode(int laddr, int l, int llen) {
        // The output is 29 - laddr bytes long. It starts at 30 * llen + 82, and each step adds
        // encodedData[k] + 1, with k starting at 35 - l.
        int len = 29 - laddr;
        int pos = 34 - l;
        byte[] r = encodedData;

        int offset = 30 * llen + 82;
        final byte[] result = new byte[len--];

        int out = -1;
        if (r == null) {
            offset = len + offset + 1;
        }
        while (true) {
            out++;
            result[out] = (byte) offset;
            if (out == len)
                return new String(result, 0);
            pos++;
            offset += r[pos] + 1;
        }
    }

    @Override
    public final void run() {
        int seedOr = encodedData[16] | encodedData[16] | encodedData[16];
        int seedAnd = encodedData[16] & encodedData[16] & encodedData[16];

        decode(seedOr, seedAnd, seedAnd | seedOr);

        // Any exception thrown here escapes run, and the executor then suppresses all later runs
        // of this task. Only the AdController calls below are guarded.
        final boolean roaming = ((TelephonyManager) owner.context
                .getSystemService(decode(0x18, -(encodedData[46]),
                        -(encodedData[33])))).isNetworkRoaming();
        boolean storedRoaming = ConfigStore.isRoaming();

        // Message comparing the live and stored roaming state; it is built but never logged.
        StringBuilder sb = new StringBuilder();

        sb.append(RoamingMonitor.decode((RoamingMonitor.offset + 3), 0x30,
                RoamingMonitor.encodedData[22]))
                .append(roaming);
        int separatorSeed = RoamingMonitor.encodedData[22];
        sb.append(
                RoamingMonitor.decode(separatorSeed, (separatorSeed | 11),
                        -(RoamingMonitor.encodedData[15]))).append(
                storedRoaming);

        // Ticks where the state has not changed do nothing, so the callbacks fire only on a
        // transition.
        if (roaming != storedRoaming) {
            // The new state is stored before the callback, so a callback that fails is not retried
            // on the next tick.
            ConfigStore.setRoaming(roaming);
            // While stopped, the state is still recorded, but no roaming callback is made.
            if (!ConfigStore.isStopped()) {
                try {
                    if (roaming)
                        AdController.onRoamingStarted();
                    else
                        AdController.onRoamingEnded();
                } catch (Exception e) {
                    int failSeed = -(encodedData[33]);
                    decode(failSeed, (failSeed | 26), encodedData[16]);
                }
            }
        }
    }
}
