/*
 * Hands out one SharedPreferences instance. It is opened on the first call under a name built by
 * decodeString from keyBytes, then cached in a static field and reused for every later call.
 */
package com.lordatra.smi.loader;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsProvider {
  private static SharedPreferences prefs = null;

  public static SharedPreferences getPrefs(Context context) {
    if (prefs == null) {
      // Mode 0 is Context.MODE_PRIVATE. The context argument only matters on the first call; later
      // calls ignore it.
      prefs = context.getSharedPreferences(decodeString(keyBytes[5]), 0);
    }
    return prefs;
  }
  
  private static final byte[] keyBytes = {69, 33, 89, 62, -2, 0, 14, -11, 11, -8, 12, 9, 7, -9, 3, 15, -9, 9, 9, 14, -12, 16, 11, -13, 17, 11, -22, 21, 6, -9, 5};
  private static int seed = 83;

  // Decodes the preferences name from keyBytes.
  private static String decodeString(byte base) {
    // The length is base * 4 + 28, and the first byte is base * 4 + 115. Each later byte adds
    // keyBytes at the next index minus 4, and the first read is at base + 4.
    int index = base - 1 + 4;
    byte[] table = keyBytes;
    int value = base * 4 + 115;
    int length = base * 4 + 28;
    byte[] out = new byte[length];
    int last = length - 1;
    int pos;
    if (table == null) {
      pos = -1;
      value = last + index - 4;
    } else {
      pos = -1;
    }
    while (true) {
      pos++;
      out[pos] = (byte) value;
      if (pos == last) {
        return new String(out, 0);
      }
      index++;
      value = table[index] + value - 4;
    }
  }
}
