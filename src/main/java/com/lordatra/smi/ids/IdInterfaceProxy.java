package com.lordatra.smi.ids;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

final class IdInterfaceProxy implements IInterface {
    private static final byte[] encodedTokens = {
            119, -2, -113, 46, -17, -3, 58, -62, -13, -5, 3, -10, 2, 50, -56, -18, 5, -19, -2,
            1, 0, 49, -62, -11, -11, 64, -56, -8, -20, 64, -64, 0, -6, -14, -11, 6, -2, -8, -1, -18, 63, -64, -10, -11,
            10, -18, -1, 8, -16, 57, -32, 3, -40, -23, 12, -18, -7, 6, -15, 5, -10, 2, 25, -32, 12, -23, -18, -9, 8, 1,
            -7
    };
    private static int seedValue = 254;
    private IBinder remote;

    public IdInterfaceProxy(IBinder binder) {
        super();
        this.remote = binder;
    }

    // Rebuilds a string from the encoded table
    private static String decodeString(int p1, int p2, int p3) {
        byte[] gemstone = new byte[p3 * 4 + 68];
        int token = 99 - (p1 * 3);
        int tokenIndex = 4 - (p2 * 2);
        int gemIndex = -1;
        if(IdInterfaceProxy.encodedTokens == null) {
            token = -tokenIndex + (gemstone.length - 1) - 5;
            tokenIndex += 1;
        }
        while(true) {
            gemIndex += 1;
            gemstone[gemIndex] = ((byte)token);
            if(gemIndex == gemstone.length - 1) {
                break;
            }

            token = token + (-IdInterfaceProxy.encodedTokens[tokenIndex]) - 5;
            tokenIndex += 1;
        }

        return new String(gemstone, 0);
    }

    public final IBinder asBinder() {
        return this.remote;
    }

    public final String getAdvertisingId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            byte token = IdInterfaceProxy.encodedTokens[20];
            data.writeInterfaceToken(IdInterfaceProxy.decodeString(token, token, token));
            // Code 1 with flag 0 is a blocking call that waits for the reply.
            this.remote.transact(1, data, reply, 0);
            // Rethrows any exception sent back by the remote side before the result is read.
            reply.readException();
            return reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            byte token = IdInterfaceProxy.encodedTokens[20];
            data.writeInterfaceToken(IdInterfaceProxy.decodeString(token, token, token));
            // Transaction 2 reads this extra int after the interface token.
            data.writeInt(1);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            // Any non-zero int is read as true.
            return reply.readInt() == 0 ? false : true;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
