package com.lordatra.smi.device;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.LordatraSdk;
import com.lordatra.smi.SmiIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds a roaming flag and a client info string that is built once, at construction.
 */
public final class DeviceInfo2 {

    private String info;
    private boolean roaming = false;
    private static final byte[] encodedData = new byte[] {
            30, 25, 113, 57, 16, 1, -38, 28, 3, -2, -10, 18, -17, 18, -10, 7, 0, -74, 56, 10,
            -3, -59, 53, 16, 1, -2, -16, 13, -13, 3, 16, -6, -9, 21, 3, -14, 1, 4, 16, -74, 56, 10, -3, -59, 71, -13,
            14, 5, -12, -5, 3, -55, 72, -4, -3, -5, 10, -5, -3, 11, -14, 8, -61, 53, 14, -9, 15, -2, -5, -4, -4, -45,
            -2, 11, -9, 3, 0, -74, 56, 10, -3, -59, 55, 13, -10, 2, -55, 68, -14, 20, -11, -74, 56, 10, -3, -59, 53, 16,
            -6, -59, 63, -5, 21, 39, -9, 11, -14, 11, -41, 38, 11, -15, 13, 8, -16, 14, 8, 19, 14, 5, -12, -5, 3, -68,
            85, -4, -3, -5, 10, -77, 74, 11, -82, 38, 41, 4, 5, 6, -88, 0, -13, -24, 12, 52, -20, 3, 12, 5, -10, 7, 0,
            -77, 88, -14, 2, 4, -6, -68, 68, 16, -12, -3, 20, -10, 6, -6, -70, 70, 10, -10, 13, -10, 2, 0, -67, 85, -10,
            5, -7, -68, 69, 6, 11, -15, 13, 8, -16, 14, 8, -88, 86, -2, -5, -75, -74, 56, 10, -3, -59, 71, -14, 8, 72,
            -69, 0, 71, 1, -11, -4, -52, 72, -20, 12, -2, -4, -2, 20, -14
    };

    private static int key = 138;

    public DeviceInfo2(final boolean roaming, final String adID) {
        this.roaming = roaming;
        // The info string is fixed here, so later changes to host, app version or the quarter-hour
        // time slot only show up in a new instance.
        info = buildInfo(adID);
    }

    // Decodes an obfuscated string from encodedData.
    private static String decode(int bufferLocal, int buffer0, int paddingLocal) {
        // The output is buffer0 + 1 bytes. The first byte is 120 - bufferLocal, and each later
        // byte adds encodedData[i] - 1, with i starting at 202 - paddingLocal.
        int indexLocal = (202 - paddingLocal);
        int firstBlock = (120 - bufferLocal);
        // buffer0 must be at least 0, because one byte is written before the length check; a
        // negative length fails when the array is created or written.
        final int length = (buffer0 + 1);
        byte[] result = new byte[length];

        int nextBlock;
        int i;
        if (encodedData == null) {
            nextBlock = (firstBlock + length);
            --nextBlock;
            i = indexLocal + 1;
            firstBlock = nextBlock;
            indexLocal = i;
        } else {
            nextBlock = firstBlock;
            i = indexLocal;
        }

        int j = 0;
        while (true) {
            result[j] = (byte) nextBlock;
            if (++j == length) {
                // Each byte becomes one char in the 0-255 range, so the result never holds other
                // characters.
                return new String(result, 0);
            }
            indexLocal = i + 1;
            // The arguments must keep every index read here inside encodedData.
            nextBlock += (encodedData[i] - 1);
            i = indexLocal;
        }
    }

    private static String buildInfo(final String adID) {
        String clientInfo = "";
        try {
            String appVersion = "";
            // LordatraSdk.AppContext must be set before any instance is built, since it is used here
            // without a null check.
            PackageInfo pInfo = LordatraSdk.AppContext
                    .getPackageManager()
                    .getPackageInfo(
                            LordatraSdk.AppContext.getPackageName(),
                            0);
            if (null != pInfo) {
                // versionName can be null, and StringBuilder then appends the text "null".
                appVersion = pInfo.versionName;
            }
            String timeHash = TimeHasher.computeTimeHash();
            if (timeHash == null) {
                Log.i(decode(0x2b, encodedData[0x2e], 0x63), decode((encodedData[0x6d] - 1), (encodedData[0x21] + 1), encodedData[0x7c]));
                // This returns empty without the adID, unlike the exception paths below, which
                // still return the adID.
                return "";
            }
            StringBuilder builder = new StringBuilder();
            // Separators and values are appended in a fixed order that sets the field order of the
            // result. Identical decode arguments always yield the same piece.
            builder.append(decode(encodedData[0x10], encodedData[0x8e], (encodedData[0x8e] | 0x63)))
                    .append(decode((encodedData[0x64] - 1), encodedData[0x10], (encodedData[0x10] | 0xc6))).append(SmiIntentService.getStoredHost(LordatraSdk.AppContext))
                    .append(decode((-encodedData[0x3e]), encodedData[0x10], (encodedData[0x10] | 0xc6))).append(decode(encodedData[0x10], encodedData[0x2e], 0x7d))
                    .append(decode((encodedData[0x64] - 1), encodedData[0x10], (encodedData[0x10] | 0xc6))).append(decode(encodedData[0x3d], (-encodedData[0x20]), 0xc2))
                    .append(decode((-encodedData[0x3e]), encodedData[0x10], (encodedData[0x10] | 0xc6)))
                    .append(decode(encodedData[0x10], encodedData[0x3d], encodedData[0x3d]))
                    .append(decode((encodedData[0x64] - 1), encodedData[0x10], (encodedData[0x10] | 0xc6))).append(decode(encodedData[0x2f], encodedData[0x59], 0x91) + Build.VERSION.RELEASE)
                    .append(decode((-encodedData[0x3e]), encodedData[0x10], (encodedData[0x10] | 0xc6)))
                    .append(decode(encodedData[0x10], encodedData[0x3d], (encodedData[0x3d] | 0xb1)))
                    .append(decode((encodedData[0x64] - 1), encodedData[0x10], (encodedData[0x10] | 0xc6))).append(appVersion)
                    .append(decode((-encodedData[0x3e]), encodedData[0x10], (encodedData[0x10] | 0xc6)))
                    .append(decode(0x17, encodedData[0x25], (encodedData[0x25] | 0xc2)))
                    .append(decode((encodedData[0x64] - 1), encodedData[0x10], (encodedData[0x10] | 0xc6))).append(LordatraSdk.AppContext.getPackageName())
                    .append(decode((-encodedData[0x3e]), encodedData[0x10], (encodedData[0x10] | 0xc6))).append(decode(encodedData[0x10], encodedData[0x0b], 0xa3))
                    .append(decode((encodedData[0x64] - 1), encodedData[0x10], (encodedData[0x10] | 0xc6))).append(timeHash)
                    .append(decode((-encodedData[0x3e]), encodedData[0x10], (encodedData[0x10] | 0xc6))).append(decode(encodedData[0x08], encodedData[0x2e], 0xb1))
                    .append(decode((encodedData[0x64] - 1), encodedData[0x10], (encodedData[0x10] | 0xc6))).append(decode((encodedData[0x82] - 1), encodedData[0x04], encodedData[0x10]));
            // The whole assembled string is URL-encoded as one unit, so the separators are encoded
            // along with the values.
            clientInfo = URLEncoder.encode(builder.toString(), decode(0x23, encodedData[0x25], encodedData[0x64]));
        } catch (PackageManager.NameNotFoundException e) {
            // After logging, execution falls through with empty client info, so the result is the
            // adID alone.
            Log.i(decode(0x2b, encodedData[0x2e], 0x63), decode((encodedData[0x8f] - 1), (encodedData[0x8f] - 1), -(encodedData[0x15])) + e);
        } catch (final UnsupportedEncodingException e) {
            Log.i(decode(0x2b, encodedData[0x2e], 0x63), decode((encodedData[0x8f] - 1), (encodedData[0x8f] - 1), -(encodedData[0x15])) + e);
        }
        // The adID goes in front unencoded, and a null adID becomes the text "null".
        clientInfo = adID + clientInfo;
        return clientInfo;
    }

    public final boolean getRoaming() {
        return roaming;
    }

    public final String getInfo() {
        return info;
    }
}
