package com.lordatra.smi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lordatra.smi.loader.AdController;
import com.lordatra.smi.loader.ConnectionType;
import com.lordatra.smi.settings.SettingsManager;

public class NetworkChangeReceiver extends BroadcastReceiver
{

    public NetworkChangeReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s1 = intent.getAction();
        // A matching action only forwards an intent to SmiIntentService. Any other action is
        // handled as a connectivity change.
        if(s1 != null && s1.equalsIgnoreCase(decryptString(47, -encodedStrings[10], 45)))
            context.startService(buildIntent(context, decryptString(encodedStrings[14], encodedStrings[5], encodedStrings[5] | 0x19)));
        else
        {
            NetworkInfo networkinfo;
            ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(decryptString(34, key & 0x39, encodedStrings[5]));
            networkinfo = connectivitymanager.getActiveNetworkInfo();
            TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(decryptString(47, encodedStrings[19], encodedStrings[37]));
            AdController.networkType = AdController.mapNetworkType(telephonymanager.getNetworkType());
            // While disconnected, lastNetworkType is kept, so reconnecting to the same type does
            // nothing.
            if(networkinfo != null && networkinfo.isConnected())
            {
                // Type 0 is ConnectivityManager.TYPE_MOBILE and 1 is TYPE_WIFI. The mobile branch
                // runs once per switch to mobile, or again after requestRefresh set
                // pendingRefresh.
                if(networkinfo.getType() == 0 && (lastNetworkType != 0 || pendingRefresh))
                {
                    if(pendingRefresh)
                        pendingRefresh = false;
                    AdController.connectionType = ConnectionType.MOBILE;
                    lastNetworkType = 0;
                    context.startService(buildIntent(context, decryptString(encodedStrings[5], -encodedStrings[10], -encodedStrings[38])));
                    SettingsManager.getInstance().applyDebugFlag(false);
                }
                else if(1 == networkinfo.getType() && 1 != lastNetworkType)
                {
                    lastNetworkType = 1;
                    AdRenderer.onWifiConnected(context);
                    context.startService(buildIntent(context, decryptString(encodedStrings[5], -encodedStrings[10], -encodedStrings[38])));
                    SettingsManager.getInstance().applyDebugFlag(true);
                }
            }
        }
    }

    // Rebuilds a string from encodedStrings: each character is the previous one plus a stored delta minus one.
    private static String decryptString(int step, int key, int seed) {

        // The result has 21 - key characters. The first is 65 + step, and the deltas are read from
        // index seed + 4 onward.
        int k = 21 - key;
        int i = 65 + step;
        byte arrayOfByte[] = encodedStrings;
        int j = seed + 4;

        byte[] tmp = new byte[k];
        int l = k - 1;
        int n;

        if (arrayOfByte == null) {
            n = -1;
            i = l + j - 1;
            j++;
        } else {
            n = -1;
        }

        while (true) {
            n++;
            tmp[n] = (byte) i;
            if (n == l)
                return new String(tmp, 0);
            i = arrayOfByte[j] + i - 1;
            j++;
        }
    }

    private Intent buildIntent(Context context, String s)
    {
        Intent intent = new Intent(context, SmiIntentService.class);
        intent.setAction(s);
        return intent;
    }

    /**
     * Makes the next mobile connection event run the refresh even if the network type did not
     * change.
     */
    public static void requestRefresh()
    {
        pendingRefresh = true;
    }

    private static final String tag = NetworkChangeReceiver.class.getSimpleName();
    /**
     * Static so the last handled type outlives a single receiver instance; -1 means no network
     * handled yet.
     */
    private static int lastNetworkType = -1;
    private static boolean pendingRefresh = false;

    private static int key = 207;

    private static final byte[] encodedStrings = {
            7, 41, -35, -4, 13, 0, 1, -8, -1, 18, -10, 14, -12, 12, 6, -7,
            8, 0, -8, 16, 1, 16, -11, -14, 28, -29, 21, 0, -11, 6, 4, -12,
            0, 12, 20, -26, 6, 11, -15, 13, 8, -16, 14, 8, 7, -14, -6, 6,
            -6, -6, 6, -6, -7, 3, 3, 18, -10, 7, 0
    };
}
