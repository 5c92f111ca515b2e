package com.lordatra.smi.ids;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;

public final class IdServiceClient {
    private static final byte[] encodedStrings = {
            67, 74, 12, 85, 32, 15, 2, 3, 7, -82, 68, 5, -67, 69, 0, 13, 2, -5, 1, -66, 72, 14,
            -1, 0, -75, 86, -10, -1, -67, 79, -10, 10, 7, -76, 86, -10, 12, -11, -2, 5, 14, 0, -61, 59, 10, 2, -6, 7,
            -5, -53, 53, 15, -8, 16, -1, -4, -3, -52, 59, 8, 8, 14, 0, -61, 59, 10, 2, -6, 7, -5, -53, 53, 15, -8, 16,
            -1, -4, -3, -52, 59, 8, 8, -67, 53, 5, 17, -67, 61, -3, 3, 11, 8, -9, -1, 5, -2, 15, -66, 71, -12, 15, 6,
            -11, -4, 4, -53, 39, 3, -17, 19, 4, 42, 2, -6, 7, -5, -67, 50, 30, -9, 26, -87, 69, 14, 1, 2, -7, 0, 19, -9,
            8, 1, -76, 72, -3, 10, 5, -5, 1, 14, 0, -61, 53, 15, -8, 16, -1, -4, -3, -52, 74, -15, 11, -8, 7, 7, -5
    };
    private static int seed = 160;

    // Rebuilds a string from the encoded table
    private static String decodeString(int p1, int p2, int p3) {
        byte[] armour = new byte[51 - p1];
        int bauble = 138 - p2;
        int crown = 99 - (p3 * 4);
        int armourIndex = 0;
        if(IdServiceClient.encodedStrings == null) {
            crown = bauble + crown - 2;
        }
        while(true) {
            int armourIndex_1 = armourIndex + 1;
            armour[armourIndex] = ((byte)crown);
            if(armourIndex_1 == armour.length) {
                break;
            }
            ++bauble;
            crown = crown + IdServiceClient.encodedStrings[bauble] - 2;
            armourIndex = armourIndex_1;
        }
        // The high-byte constructor maps each byte to a char from 0 to 255, so no charset is
        // involved.
        return new String(armour, 0);
    }

    /**
     * Blocks the calling thread until the bound service answers.
     */
    public static IdInfo fetchIdInfo(Context context) {
        try {
            // This check comes first because takeBinder waits for a callback delivered on the main
            // thread.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException(IdServiceClient.decodeString(IdServiceClient.encodedStrings[21], 135, IdServiceClient.encodedStrings[59]));
            }

            try {
                // Throws if the package is absent, before any binding is attempted.
                context.getPackageManager().getPackageInfo(IdServiceClient.decodeString(IdServiceClient.encodedStrings[4], IdServiceClient.encodedStrings[14], IdServiceClient.encodedStrings[14]), 0);
            }
            catch(Exception e) {
                throw e;
            }

            BlockingServiceConnection connection = new BlockingServiceConnection();
            Intent intent = new Intent(IdServiceClient.decodeString(IdServiceClient.encodedStrings[14], IdServiceClient.encodedStrings[14] | 78, IdServiceClient.encodedStrings[14]));
            intent.setPackage(IdServiceClient.decodeString(IdServiceClient.encodedStrings[118] -1, 99, IdServiceClient.encodedStrings[14]));
            // Flag 1 is BIND_AUTO_CREATE, so the service is created if it is not already running.
            if(!context.bindService(intent, connection, 1)) {
                throw new IOException(IdServiceClient.decodeString(22, 28, IdServiceClient.encodedStrings[8]));
            }
            else {
                try {
                    IdInterfaceProxy proxy = new IdInterfaceProxy(connection.takeBinder());
                    try {
                        return new IdInfo(proxy.getAdvertisingId(), proxy.isLimitAdTrackingEnabled());
                    }
                    catch(Exception e) {
                        throw e;
                    }
                }
                finally {
                    // Unbinds even when a remote call throws.
                    context.unbindService(connection);
                }
            }
        }
        catch(Throwable thrown) {
            // Checked exceptions such as IOException or RemoteException leave this method without
            // being declared.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
