/*
 * Runs a consumer thread that takes byte counts from SmiSession.countQueue and adds them to
 * SmiSession's flagged, unflagged and total counters. Each queued value carries a flag in bit 0,
 * as ChannelBuffer.read sets it, and a value of 0 stops the loop. After every value the total is
 * compared with SmiSession's byte limit plus margin, and when it is above, AdController and
 * AdRenderer are notified with SmiSession.usageLimitInfo.
 */
package com.lordatra.smi.nio;

import com.lordatra.smi.AdRenderer;
import com.lordatra.smi.loader.AdController;

final class CounterThread extends Thread {

    final SmiSession owner;

    CounterThread(SmiSession s) {
        owner = s;
    }

    // Decodes an obfuscated string from ENCODED.
    private static String decode(int lengthSeed, int offsetSeed, int valueSeed) {
        int length = 33 - lengthSeed;
        int start = offsetSeed + 4;
        byte[] data = ENCODED;
        int value = 116 - valueSeed;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos;
        int index;
        if (data == null) {
            pos = 0;
            index = start;
            index++;
            value = -last + start + 2;
        } else {
            pos = 0;
            index = start;
        }
        // Each byte after the first is the previous one minus the next ENCODED entry plus 2,
        // reading from index offsetSeed + 4, for 33 - lengthSeed bytes.
        while (true) {
            chars[pos] = (byte) value;
            if (pos == last) {
                return new String(chars, 0);
            }
            byte delta = data[index];
            pos++;
            index++;
            value = -delta + value + 2;
        }
    }

    private static final byte[] ENCODED =
            {
                    116, -18, -64, -33, 7, -3, 21, -9, 78,
                    -64, -21, 7, 17, -12, 85, -81, 16, -7,
                    -4, 86, -82, 7, 81, -81, 16, -11, -2,
                    19, -11, 58, 28, 7, -3, 21, -9, 78,
                    -64, -21, 7, 17, -12, 85, -80, 17, -17,
                    20, 70, -68, -10, 5, 4, 79, -81, 16,
                    -11, -2, 19, -11, 58, 28, -17, 17, -9,
                    13, -3, 9, 73, -83, 4, 20, -4, 4, 71,
                    -75, 0, 3, 7, -9, 7, -1, 84, -82, 14,
                    -8, 15, 6, -1, 7, -3, 21, -9, 78, -64,
                    -21, 7, 17, -12, 85, -86, 20, 3, -11,
                    2, 15, 3, 44, 28, -42, -4, 11, 10, -8,
                    73, -75, 86, -78, 0, 5, 14, 0, -12, 2,
                    85, -83, 4, 20, -4, 4, 36, -42, -4, 9,
                    -4, 37, -34, 18, -14, 18, 70
            };

    @Override
    public final void run() {
        try {
            for (; ; ) {
                // The interrupt flag is seen only between values; an interrupt while blocked in
                // take throws InterruptedException, which ends the thread through the catch below.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                // take blocks until a value arrives; the cast expects Integer values, and 0 is
                // reserved as the stop value.
                int val = (Integer) SmiSession.countQueue.take();
                if (val == 0) {
                    break;
                }
                // Clearing bit 0 recovers the count: 1137 gives 1136 counted as flagged, while
                // 1136 gives 1136 counted as unflagged.
                int count = val & 0xFFFFFFFE;
                // on an int, ">> 32" shifts by zero, so this tests the low flag bit
                if ((val >> 32 & 0x1) == 1) {
                    SmiSession.flaggedBytes += count;
                    SmiSession.totalBytes += count;
                    String text = SmiSession.TAG;
                    StringBuilder message = new StringBuilder();
                    text = decode(ENCODED[75], ENCODED[75] | 0x18, ENCODED[74]);
                    message.append(text).append(SmiSession.flaggedBytes);
                } else {
                    SmiSession.unflaggedBytes += count;
                    SmiSession.totalBytes += count;
                    String text = SmiSession.TAG;
                    StringBuilder message = new StringBuilder();
                    text = decode(ENCODED[49], ENCODED[74], ENCODED[74]);
                    message.append(text).append(SmiSession.unflaggedBytes);
                }
                String text = SmiSession.TAG;
                StringBuilder message = new StringBuilder();
                text = decode(-ENCODED[13], -ENCODED[67], ENCODED[74]);
                message.append(text).append(SmiSession.totalBytes);
                // A byteLimit of zero or less disables the check. With a limit of 10000 and a
                // margin of 500, the callbacks first run at a total of 10501 and run again for
                // each later value while the total stays above it.
                if ((SmiSession.byteLimit > 0L) && (SmiSession.totalBytes > SmiSession.byteLimit + SmiSession.byteLimitMargin)) {
                    AdController.onUsageLimitExceeded();
                    AdRenderer.notifyUsageLimit(SmiSession.usageLimitInfo);
                }
            }
            String text = SmiSession.TAG;
            decode(ENCODED[49], 56, ENCODED[84]);
        } catch (InterruptedException ex) {
            String text = SmiSession.TAG;
            decode(ENCODED[74], ENCODED[74] | 0x67, 49);
        }
    }
}
