/*
 * Decides whether to refresh the ad state now, and if so pushes the owner's current state to
 * AdRenderer and then calls AdController.access$3800. When the owner has no active session, any
 * pending task is cancelled first. Any exception from the checks or the refresh is caught inside
 * run, so it never reaches the executor.
 */
package com.lordatra.smi.loader;

import android.content.Context;
import com.lordatra.smi.AdRenderer;
import com.lordatra.smi.NetworkMode;
import com.lordatra.smi.Settings2;

final class ConditionalRefreshTask implements Runnable {
  final Settings2 settings;
  final Context context;
  final AdController owner;

  ConditionalRefreshTask(AdController owner, Context context, Settings2 settings) {
    this.owner = owner;
    this.context = context;
    this.settings = settings;
  }

  @Override
  public final void run() {
    if (AdController.pendingTask != null && this.owner.activeSession == null) {
      AdController.pendingTask.cancel(false);
    }
    try {
      // forceRefresh bypasses both checks. Without it, the run ends if shouldRefresh says no for
      // this context, settings and session, or if the network mode is DISABLED.
      if (!AdController.forceRefresh && (!AdController.shouldRefresh(this.context, this.settings, this.owner.activeSession) || this.settings.getNetworkMode() == NetworkMode.DISABLED)) {
        return;
      }
      // The state is pushed before access$3800 runs, so that step sees the renderer already
      // updated.
      AdRenderer.updateState(this.owner.currentState());
      AdController.access$3800();
    } catch (Exception e) {
      decodeString(encodedTable[20], encodedTable[31], encodedTable[20]);
      decodeString(encodedTable[31], encodedTable[20], encodedTable[31]);
    }
  }

  private static final byte[] encodedTable = {
    (byte) 33,
    (byte) 109,
    (byte) -15,
    (byte) -28,
    (byte) -8,
    (byte) 19,
    (byte) -9,
    (byte) 20,
    (byte) -46,
    (byte) 52,
    (byte) 5,
    (byte) -27,
    (byte) 39,
    (byte) 2,
    (byte) 14,
    (byte) 6,
    (byte) -76,
    (byte) 6,
    (byte) -4,
    (byte) 75,
    (byte) 0,
    (byte) 13,
    (byte) 8,
    (byte) -2,
    (byte) 4,
    (byte) -37,
    (byte) -21,
    (byte) 2,
    (byte) 24,
    (byte) -14,
    (byte) 17,
    (byte) 1,
    (byte) -55,
    (byte) 75,
    (byte) -10,
    (byte) 12
  };
  private static int seed = 206;

  // Decodes an obfuscated string from encodedTable.
  private static String decodeString(int base, int size, int start) {
    // The output length is 24 - size * 14, and the first byte is base * 14 + 100. Each later byte
    // is the previous one plus table[index] minus 5. Because index is incremented before each
    // read, the first read is at 27 - start * 23.
    byte[] table = encodedTable;
    int index = 26 - start * 23;
    int length = 24 - size * 14;
    int value = base * 14 + 100;
    byte[] out = new byte[length];
    int pos;
    if (table == null) {
      pos = 0;
      value = length + index - 5;
    } else {
      pos = 0;
    }
    while (true) {
      index++;
      out[pos] = (byte) value;
      if (++pos == length) {
        return new String(out, 0);
      }
      value = table[index] + value - 5;
    }
  }
}
