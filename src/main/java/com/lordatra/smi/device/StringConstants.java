package com.lordatra.smi.device;

public final class StringConstants {

    private static int seed = 176;
    private static final byte[] encodedData = new byte[] {
            54, 17, -16, -51, 10, 4, 10, -63, 10, 56, -4, 5, 28, -6, 8, -59, 62, 38, -8, 21,
            -16, 30, 13, 1, 22, -21, 22, 27, 1, 38, -8, 21, -16, 30, 13, 1, 22, -21, 22, 27, 1
    };

    private static String value;

    static {
        // This runs once at class load, and encodedData is declared above this block so it is
        // already set when decode reads it.
        int adder = encodedData[14] - 1;
        int bottom = adder - 4;
        value = decode(adder, bottom, bottom - 3);
    }

    // Decodes an obfuscated string from encodedData.
    private static String decode(int adder, int bottom, int padding) {
        // The output is adder + 6 bytes long. It starts at 6 * bottom + 67, and each step adds
        // encodedData[k] - 9, with k starting at 29 - 5 * padding.
        int len = adder + 6;
        int base = -1;
        final byte[] result = new byte[len];
        byte[] r = encodedData;
        int theThing = (bottom * 6) + 67;
        int pos = 28 - padding * 5;
        --len;
        if (r == null) theThing = theThing + pos - 9;
        while ( true ) {
            base += 1;
            result[base] = (byte) theThing;
            if (base == len) return new String(result, 0);
            pos += 1;
            theThing += (r[pos] - 9);
        }
    }
}
