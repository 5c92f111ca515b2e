package com.lordatra.smi.device;

public final class SyncConstants {

    private static final byte[] encodedStrings =  {
            '*', -86, -74, -98, -17, 11, 5, 7, 0, 17
    };

    private static int seed = 87;

    public static String keyOne;
    public static String keyTwo;
    public static String keyThree;

    public static String logTag = "";

    public static String fallback = "";

    static {

        keyOne = decodeString(SyncConstants.encodedStrings[8], SyncConstants.encodedStrings[8], SyncConstants.encodedStrings[8]);

        keyTwo = decodeString(SyncConstants.encodedStrings[8], SyncConstants.encodedStrings[8], SyncConstants.encodedStrings[8]);

        keyThree = decodeString(SyncConstants.encodedStrings[8], SyncConstants.encodedStrings[8], SyncConstants.encodedStrings[8]);
    }

    private static String decodeString(int seed1, int seed2, int seed3) {

        int srcOffset = seed3 * 2 + 4;
        int srcLength = seed2 * 4 + 7;
        int key = seed1 * 3 + 85;

        int res = 0;

        byte[] data = SyncConstants.encodedStrings;

        byte[] result = new byte[srcLength];
        int last = srcLength - 1;
        if (data == null) {
            key = -key + srcOffset + 8;
            srcOffset++;
        }

        while (true) {
            result[res] = (byte) key;
            if (res == last) {
                return new String(result, 0);
            }
            byte delta = data[srcOffset];
            srcOffset++;
            key = -delta + key + 8;
            res++;
        }
    }
}
