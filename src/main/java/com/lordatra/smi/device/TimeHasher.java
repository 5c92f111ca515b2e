package com.lordatra.smi.device;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

/**
 * Produces a hex digest of the current time rounded down to its quarter hour, so calls within the
 * same slot return the same string.
 */
public final class TimeHasher {

    private static final byte[] encodedData = new byte[] {
            72, 84, -34, 6, 4, -13, 35, 13, 9, 18, 19, -68, 7, -6, -1, 9, 3, 44, 28, -8, 6, 68,
            -9, 2, 5, -2, 14, -2, -16, -11, -2, 15, 8, 0, 19, -25, 6, 8, -7, 13, 9, 22, -2
    };

    private static int salt = 238;

    // Decodes an obfuscated string from encodedData.
    private static String decode(int location, int index, int buffer) {
        // The output is 16 - index bytes long. It starts at 105 - 2 * buffer, and each step adds 2
        // - encodedData[k], with k starting at location + 5.
        int length = 16 - index;
        byte[] bin = encodedData;
        int next = 105 - buffer * 2;
        byte[] dest = new byte[length];
        int aux;
        if (bin == null) {
            next = -length + next + 2;
            aux = 0;
        } else {
            aux = 0;
        }
        while (true) {
            dest[aux] = (byte) next;
            aux = aux + 1;
            if (aux == length) {
                return new String(dest, 0);
            }
            next += (-(bin[location + 4 + aux]) + 2);
        }
    }

    /**
     * Writes two lowercase digits per byte, high nibble first; for example 0x0A gives "0a" and -1
     * gives "ff". The output is twice the digest length.
     */
    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            int b1 = b;
            b1 = (b1 >>> 4) & 0x0f; // high nibble
            int i = 0; // 0 for the high nibble, 1 for the low nibble
            do {
                if (b1 >= 0 && b1 <= 9) {
                    sb.append((char) (b1 + '0'));
                } else {
                    sb.append((char) (b1 + 'a' - 10));
                }
                b1 = b;
                b1 = b1 & 0x0f; // low nibble
                if (i > 0) break;
                i++;
            } while (true);
        }
        return sb.toString();
    }

    public static String computeTimeHash() {
        String toString = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Rounding uses the default time zone and locale calendar; for example 10:37:12.500
            // becomes 10:30:00.000, and its epoch millis are hashed as decimal text.
            long currentTimeInMillis = System.currentTimeMillis();
            Date nowDate = new Date(currentTimeInMillis);
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            int minute = cal.get(Calendar.MINUTE);
            if (minute >= 0 && minute < 15) {
                // Set minutes to 0
                cal.set(Calendar.MINUTE, 0);
            } else if (minute >= 15 && minute < 30) {
                // set minutes to 15
                cal.set(Calendar.MINUTE, 15);
            } else if (minute >= 30 && minute < 45) {
                // set minutes to 30
                cal.set(Calendar.MINUTE, 30);
            } else {
                // set minutes to 45
                cal.set(Calendar.MINUTE, 45);
            }

            String date = sb.append(cal.getTimeInMillis()).toString();
            MessageDigest digest = MessageDigest.getInstance(decode(-(encodedData[2]), -(encodedData[29]), -(encodedData[29])));
            // Passing date.length() as the byte count works only because the text is plain digits,
            // one byte per char.
            digest.update(date.getBytes(decode(encodedData[26], encodedData[3], encodedData[33])), 0, date.length());
            toString = toHex(digest.digest());
        } catch (Exception e) {
            decode(encodedData[41] + 1, encodedData[4], -(encodedData[29]));
            decode(encodedData[14], encodedData[33], -(encodedData[14]));
        }

        return toString;
    }
}
