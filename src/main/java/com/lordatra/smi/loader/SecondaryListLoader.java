/*
 * Replaces the contents of the shared AdController.secondaryList with the strings of a JSON array.
 * Running it as a Runnable lets the caller pick the thread. run empties the list, then appends
 * each element in array order. An element that getString rejects is skipped, and the rest still
 * load.
 */
package com.lordatra.smi.loader;

import org.json.JSONArray;
import org.json.JSONException;

final class SecondaryListLoader implements Runnable {
  final AdController owner;
  final JSONArray items;

  SecondaryListLoader(AdController owner, JSONArray items) {
    this.owner = owner;
    this.items = items;
  }

  @Override
  public final void run() {
    // Clearing first makes each run a full replacement of the list rather than an append; repeated
    // strings within one array are still all kept.
    if (!AdController.secondaryList.isEmpty()) {
      AdController.secondaryList.clear();
    }
    for (int i = 0; i < this.items.length(); i++) {
      try {
        AdController.secondaryList.add(this.items.getString(i));
      } catch (JSONException e) {
        decodeString(encodedTable[17], encodedTable[5], encodedTable[17]);
        decodeString(encodedTable[5], encodedTable[17], encodedTable[5]);
      }
    }
  }

  private static final byte[] encodedTable = {
    (byte) 38,
    (byte) 89,
    (byte) -108,
    (byte) 127,
    (byte) 45,
    (byte) 0,
    (byte) -3,
    (byte) 3,
    (byte) -82,
    (byte) 73,
    (byte) 5,
    (byte) -78,
    (byte) 70,
    (byte) -1,
    (byte) 15,
    (byte) -17,
    (byte) 5,
    (byte) 1,
    (byte) 5,
    (byte) -7,
    (byte) -71,
    (byte) 83,
    (byte) -3,
    (byte) -1,
    (byte) -1,
    (byte) 5,
    (byte) -4,
    (byte) 3,
    (byte) -82,
    (byte) 66,
    (byte) 10,
    (byte) 3,
    (byte) -12,
    (byte) 8,
    (byte) -6,
    (byte) -1,
    (byte) -68,
    (byte) 54,
    (byte) 19,
    (byte) -5,
    (byte) 1,
    (byte) 10,
    (byte) 4,
    (byte) -3,
    (byte) 19,
    (byte) -19,
    (byte) 12,
    (byte) -4,
    (byte) -60,
    (byte) 70,
    (byte) -15,
    (byte) 7
  };
  private static int seed = 198;

  // Decodes an obfuscated string from encodedTable.
  private static String decodeString(int start, int size, int base) {
    // The output length is size * 30 + 10, so size 1 gives 40 bytes. The first byte is base * 31 +
    // 69, and each later byte adds table[index] to the previous one. index starts at start * 39 +
    // 4 and reads length - 1 entries.
    int length = size * 30 + 10;
    int value = base * 31 + 69;
    int index = start * 39 + 4;
    byte[] table = encodedTable;
    byte[] out = new byte[length];
    int last = length - 1;
    int pos;
    if (table == null) {
      pos = 0;
      value += index;
      index++;
    } else {
      pos = 0;
    }
    while (true) {
      out[pos] = (byte) value;
      if (pos == last) {
        // A high byte of 0 maps each byte to one char in the range 0 to 255.
        return new String(out, 0);
      }
      pos++;
      value += table[index];
      index++;
    }
  }
}
