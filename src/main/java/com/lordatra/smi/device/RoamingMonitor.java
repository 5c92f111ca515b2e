package com.lordatra.smi.device;

import android.content.Context;

import com.lordatra.smi.loader.AdController;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs RoamingCheckTask repeatedly on the scheduler shared with AdController.
 */
public final class RoamingMonitor {

    private TimerTask task;
    private ScheduledFuture future = null;

    Context context = null;

    static final byte[] encodedData = new byte[] {
            87, -20, -58, -94, -12, 31, -31, 12, -14, 2, -7, 5, 18, -35, 17, -21, 13, 32, -39, 5, -15,
            5, 0, -1, 66, -80, 7, -20, 85, -85, -3, 17, -21, 82, -28, 24, -3, 3, -3, 70, -3, -49, -31, 6, 66, -53, -35,
            17, -21, 82, -28, 24, -31, 15, -14, 23, -23, -6, 6, -15, 28, -15, -20, 6
    };
    static int offset = 70;

    /**
     * This runs during class initialisation, so encodedData must stay declared above it, or decode
     * reads a null array.
     */
    private static String logTag = decode(-(encodedData[45]), encodedData[22], -(encodedData[1]));

    public RoamingMonitor(Context c) {
        context = c;
    }

    // Decodes an obfuscated string from encodedData.
    static String decode(int valueOffset, int i, int lengthOffset) {
        // The output is 33 - lengthOffset bytes long. It starts at 32 + valueOffset, and each step
        // subtracts data[k] + 2, with k starting at 52 - i.
        int offsetLocal = 32;
        final int index = (33 - lengthOffset);
        byte[] data = encodedData;

        int start = offsetLocal + valueOffset;
        offsetLocal = (51 - i);
        byte[] result = new byte[index];

        int nextBlock;
        int pos;
        if (data == null) {
            nextBlock = (index - 2 + -(start));
            pos = 0;
        } else {
            nextBlock = start;
            pos = 0;
        }

        while (true) {
            result[pos] = (byte) nextBlock;
            pos++;
            offsetLocal += 1;
            if (pos == index) {
                return new String(result, 0);
            }
            nextBlock += (-(data[offsetLocal]) - 2);
        }
    }

    /**
     * Stops monitoring.
     */
    public final void cancel() {
        int indexSeed = (encodedData[33] + 1) & 60;
        int valueSeed = (encodedData[33] + 1);
        decode(valueSeed, indexSeed, indexSeed | 11);

        if (future != null) {
            // Passing false lets a check that is already running finish instead of interrupting
            // it.
            future.cancel(false);
        }
        future = null;
        task = null;
    }

    /**
     * @param intervalMinutes delay before the first check and between checks, in minutes
     */
    public final void start(final int intervalMinutes) {
        // Call cancel before calling start again, because the future is overwritten and an earlier
        // schedule could no longer be cancelled here.
        task = new RoamingCheckTask(this);
        // intervalMinutes must be positive, otherwise scheduleWithFixedDelay throws
        // IllegalArgumentException.
        future = AdController.scheduler.scheduleWithFixedDelay(task, intervalMinutes, intervalMinutes, TimeUnit.MINUTES);
    }

}
