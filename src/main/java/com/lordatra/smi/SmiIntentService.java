package com.lordatra.smi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lordatra.smi.loader.AdController;
import com.lordatra.smi.loader.PrefsProvider;
import com.lordatra.smi.ids.IntentHandler;
import com.lordatra.smi.device.ConfigStore;
import com.lordatra.smi.device.SyncThread;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class SmiIntentService extends IntentService {

    public SmiIntentService() {
        super(decryptString(key | 0xec, encodedStrings[183], -encodedStrings[278]));
    }

    // Rebuilds a string from encodedStrings: each character is the previous one plus a stored delta.
    private static String decryptString(int key, int step, int seed) {
        byte arrayOfByte[] = encodedStrings;
        // The result has 34 - step characters. The first is 124 - seed, and the deltas are read
        // from index key + 5 onward.
        int j = 34 - step;
        int k = key + 4;
        int l = 124 - seed;

        byte[] tmp = new byte[j];
        int last = j - 1;

        int i;
        if (arrayOfByte == null) {
            l = k + last;
            i = 0;
        }
        else {
            i = 0;
        }

        while (true) {

            tmp[i] = (byte) l;
            k++;
            int next = i + 1;
            if (i == last) {
                return new String(tmp, 0);
            }
            l += arrayOfByte[k];
            i = next;
        }
    }

    private static final String tag = SmiIntentService.class.getSimpleName();

    private static int key = 19;

    private static final byte[] encodedStrings = {
        17, 35, 46, -52, 47, 31, -38, 25, 13, -10, 8, -7, -1, -27, 37, 6,
        -15, 9, 6, -76, 1, -9, 12, 0, -4, -54, -11, 0, -13, 14, -14, 15,
        -52, 51, -10, -2, 7, -13, 11, -44, 36, 33, 11, -4, 3, 10, -12, -8,
        9, 6, -84, 67, 5, -7, 13, -7, -2, -1, 5, 3, -13, -1, 11, 19,
        -27, 5, 10, -16, 12, 7, -17, 13, 7, 6, -15, -7, 5, -7, 0, -12,
        -5, 15, 0, 15, -12, -15, 27, -30, 20, -1, -12, -40, 92, -92, 46, 9,
        -55, 35, 37, -7, 13, -7, -2, 19, -21, 9, 9, -2, -10, 6, -1, -34,
        29, 10, 1, -15, 7, 20, -26, 17, -17, 9, 6, 12, 0, -4, 3, -57,
        -11, 0, 1, -5, 1, 15, -12, -15, 27, -27, -3, 19, -19, 11, 0, 3,
        8, -42, 24, 14, 0, -18, 6, 2, 5, -7, 0, 2, 10, -4, -13, 14,
        -14, 15, 11, -12, -10, -2, 7, -13, 11, -6, 12, -1, -37, 27, 26, -4,
        -32, 37, 6, -15, 9, 6, -33, 18, 13, 4, -13, -6, 2, -69, 70, -5,
        8, 3, -7, -1, -42, -26, 1, -19, 17, 2, -11, 5, -7, -71, 71, 5,
        3, -13, -1, 11, -76, 68, 5, 10, -16, 12, 7, -17, 13, 7, -89, 70,
        -5, 8, 3, -7, -1, -42, -26, 15, 0, 15, -12, -15, 27, -30, 20,
        -1, -12, -2, 15, -51, 47, 0, -29, -15, -3, 52, -1, -12, -72, 70,
        -5, 8, 3, -7, -1, -42, 26, -4, -32, 37, 6, -15, 9, 6, -33, 18,
        13, 4, -13, -6, 2, -2, -14, 13, -41, 27, 39, -3, -36, 80, -7, 5,
        -7, -71, 66, -1, 2, 8, 5, 6, -15, 9, 6, -84, 83, -14, 13, 4,
        -13, -6, 2, -69, 65, 2, 17, -11, 6, -1, -78, 26, -26, -15, 7,
        -32, 26, 20, -3, -6, -44, 69, 19, -21, 2, 11, 4, -11, 6, -1, -78
    };



    public static void saveAllSettings(String host, String sessionId, Context context, int sessionTTL, boolean rellenoEnabled, List rellenoUrlsList) {
        SharedPreferences.Editor localEditor = PrefsProvider.getPrefs(context).edit();
        localEditor.putString(decryptString(310, encodedStrings[112] - 1, encodedStrings[17]), host);
        localEditor.putString(decryptString(270, encodedStrings[112] - 1, encodedStrings[36]), sessionId);
        // getStoredType reads this int back under the same key, defaulting to -1.
        localEditor.putInt(decryptString(164, encodedStrings[112] - 1, key), sessionTTL);
        localEditor.putBoolean(decryptString(136, encodedStrings[88], encodedStrings[86]), rellenoEnabled);
        // A null list gives a null string, which the editor treats as removing that key.
        localEditor.putString(decryptString(98, -encodedStrings[104], -encodedStrings[104] + 2), joinHosts(rellenoUrlsList));
        localEditor.apply();
        localEditor.commit();
    }

    private boolean hasChanged(String paramString1, String paramString2) {
        // A null on either side counts as unchanged. The comparison ignores case and surrounding
        // whitespace.
        return (paramString1 != null) && (paramString2 != null) && (!paramString2.trim().equalsIgnoreCase(paramString1.trim()));
    }



    /**
     * Writes only the host and session keys, the same keys saveAllSettings uses for them.
     */
    public static void saveSettings(String paramString1, String paramString2, Context paramContext) {
        SharedPreferences.Editor localEditor = PrefsProvider.getPrefs(paramContext).edit();
        localEditor.putString(decryptString(310, encodedStrings[112] - 1, encodedStrings[17]), paramString1);
        localEditor.putString(decryptString(270, encodedStrings[112] - 1, encodedStrings[36]), paramString2);
        localEditor.apply();
        localEditor.commit();
    }

    public static void start() {
        Intent localIntent = new Intent(LordatraSdk.AppContext, SmiIntentService.class);
        // This action matches the refresh branch in onHandleIntent.
        localIntent.setAction(decryptString(153, key + 3, -encodedStrings[145]));
        LordatraSdk.AppContext.startService(localIntent);
    }

    private void clearStoredValue(SharedPreferences paramSharedPreferences) {
        if (paramSharedPreferences != null) {
            SharedPreferences.Editor localEditor = paramSharedPreferences.edit();
            if (paramSharedPreferences.contains(decryptString(73, -encodedStrings[87], encodedStrings[36])))
                localEditor.remove(decryptString(73, -encodedStrings[87], encodedStrings[36]));
            localEditor.apply();
            localEditor.commit();
        }
    }



    /**
     * Returns null for a string that is not a valid URL; joinHosts then skips the entry.
     */
    private static String extractHost(String paramString) {
         String str = null;
        try {
            str = new URL(paramString).getHost();
        }
        catch (MalformedURLException localMalformedURLException) {
            new StringBuilder().append(decryptString(key | 0x128, encodedStrings[88], encodedStrings[280])).append(localMalformedURLException);
        }
        return str;
    }

    private void flushConfig(SharedPreferences paramSharedPreferences) {
        if (paramSharedPreferences != null)
            ConfigStore.flush(paramSharedPreferences);
    }

    /**
     * Defaults: empty session, false flag, -1 type, so an unsaved store still yields values.
     */
    private static String getStoredSession(SharedPreferences paramSharedPreferences) {
        return paramSharedPreferences.getString(decryptString(270, encodedStrings[112] - 1, encodedStrings[36]), "");
    }

    private static boolean getStoredFlag(SharedPreferences paramSharedPreferences) {
        return paramSharedPreferences.getBoolean(decryptString(136, encodedStrings[88], encodedStrings[86]), false);
    }

    private static int getStoredType(SharedPreferences paramSharedPreferences) {
        return paramSharedPreferences.getInt(decryptString(164, encodedStrings[112] - 1, key), -1);
    }

    public static String getStoredHost(Context paramContext) {
        SharedPreferences localSharedPreferences = PrefsProvider.getPrefs(paramContext);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        return localSharedPreferences.getString(decryptString(310, encodedStrings[112] - 1, encodedStrings[17]), "");
    }

    /**
     * Entries that contain either marker are reduced to their host. Null or empty results are
     * skipped. Every item must be a non-null String. An empty list gives "" while a null list
     * gives null.
     */
    private static String joinHosts(List paramList) {
        String str;
        if (paramList == null)
            str = null;
        else {
            StringBuilder localStringBuilder = new StringBuilder();
            for (Object item : paramList) {
                str = (String) item;
                if ((str.contains(decryptString(encodedStrings[0], encodedStrings[86], encodedStrings[88]))) || (str.contains(decryptString(118, encodedStrings[174], encodedStrings[88])))) {
                    str = extractHost(str);
                }

                if ((str != null) && (!str.isEmpty())) {
                    localStringBuilder.append(str);
                    localStringBuilder.append(decryptString(328, encodedStrings[41], encodedStrings[23]));
                }
            }

            // drop the trailing separator, if any host was appended
            int lastSeparator = localStringBuilder.lastIndexOf(decryptString(328, encodedStrings[41], encodedStrings[23]));
            // deleteCharAt removes one character, so the whole trailing separator goes only if it
            // is one character long. With separator "," the list a, b builds "a,b," and returns
            // "a,b".
            if (lastSeparator >= 0)
                localStringBuilder.deleteCharAt(lastSeparator);
            return localStringBuilder.toString();
        }
        return str;
    }


    /**
     * Runs on the IntentService worker thread, one intent at a time. The outer catch swallows any
     * exception, so a failing action never stops the service.
     */
    @Override
    protected void onHandleIntent(Intent paramIntent) {

        Context localContext = LordatraSdk.AppContext;

        try {
            SharedPreferences localSharedPreferences = PrefsProvider.getPrefs(localContext);
            decryptString(encodedStrings[12], encodedStrings[31], encodedStrings[92]);
            String str = paramIntent.getAction();
            new StringBuilder().append(decryptString(key | 0x10c, encodedStrings[45], key)).append(str);

            if (str != null) {
                if (str.equalsIgnoreCase(decryptString(encodedStrings[249] + 1, encodedStrings[8], encodedStrings[249] + 1))) {
                    Log.i(tag, decryptString(key | 0x100, -encodedStrings[104], encodedStrings[92]));
                    AdController.update(LordatraSdk.AppContext, false);
                }
                else if (str.equalsIgnoreCase(decryptString(226, key + 4, key | 0x28)))
                {
                    try {
                        Log.i(tag, decryptString(-encodedStrings[19], encodedStrings[38], encodedStrings[38] | 0x30));
                        // init runs only when a host was stored earlier.
                        if (!getStoredHost(LordatraSdk.AppContext).isEmpty())
                            LordatraSdk.init(LordatraSdk.AppContext, getStoredSession(localSharedPreferences), getStoredType(localSharedPreferences), null, getStoredFlag(localSharedPreferences));
                    }
                    catch (Exception e) {
                        AdController.reportInitError();
                        decryptString(236, encodedStrings[29], -encodedStrings[104]);
                    }
                } else if (str.equalsIgnoreCase(decryptString(110, encodedStrings[7], -encodedStrings[278]))) {
                    decryptString(110, encodedStrings[7], -encodedStrings[278]);
                    IntentHandler.handle(paramIntent, LordatraSdk.AppContext);
                }
                else if (str.equalsIgnoreCase(decryptString(153, key + 3, -encodedStrings[145])))
                {
                    // Marks the next mobile connection event to run the refresh again.
                    NetworkChangeReceiver.requestRefresh();
                    AdController.onRefreshStarted();
                    decryptString(149, encodedStrings[112], encodedStrings[86]);
                    String startingValue = ConfigStore.readValue(localSharedPreferences);
                    SyncThread localSyncThread = new SyncThread(LordatraSdk.AppContext);

                    try {
                        localSyncThread.start();
                        // join blocks this worker until the sync ends. If interrupted, the code
                        // still reads the ending value, which may then equal the start.
                        localSyncThread.join();
                    } catch (InterruptedException e) {
                        decryptString(193, encodedStrings[23], encodedStrings[17]);
                    }

                    decryptString(149, encodedStrings[112], encodedStrings[86]);
                    String endingValue = ConfigStore.readValue(localSharedPreferences);
                    // The stored value is cleared only after both reads, whatever the outcome.
                    clearStoredValue(localSharedPreferences);
                    if (hasChanged(startingValue, endingValue)) {
                        AdController.onConfigChanged();

                        try {
                            Log.i(tag, decryptString(key + 4, encodedStrings[44], -encodedStrings[145]));

                            if (!getStoredHost(LordatraSdk.AppContext).isEmpty()) {
                                LordatraSdk.init(LordatraSdk.AppContext, getStoredSession(localSharedPreferences), getStoredType(localSharedPreferences), null, getStoredFlag(localSharedPreferences));
                            }

                        } catch (Exception e) {
                            AdController.reportInitError();
                            decryptString(236, encodedStrings[29], -encodedStrings[104]);
                        }

                    } else {
                        // An unchanged value is flushed instead of triggering a new init.
                        flushConfig(localSharedPreferences);
                        AdController.onConfigUnchanged();
                    }
                }
                else if (str.equalsIgnoreCase(decryptString(125, key + 3, -encodedStrings[278])))
                    AdController.handleScheduledAction();
            }
        }
        catch (Exception localException) {
            decryptString(169, encodedStrings[17], -encodedStrings[278]);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
