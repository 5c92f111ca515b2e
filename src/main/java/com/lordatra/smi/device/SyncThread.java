package com.lordatra.smi.device;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.LordatraSdk;
import com.lordatra.smi.NetworkChangeReceiver;
import com.lordatra.smi.enums.ConfigKeys;
import com.lordatra.smi.enums.ConnState;
import com.lordatra.smi.enums.Opcode;
import com.lordatra.smi.loader.AdController;
import com.lordatra.smi.loader.PrefsProvider;
import com.lordatra.smi.net.HttpHelper;
import com.lordatra.smi.settings.SdkContext;

import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread that synchronizes the device session with the server.
 */
public final class SyncThread extends Thread {

    private final Context context;

    /**
     * Number of attempts thread has performed in case first attempt fails.
     */
    private int attempts = 0;

    private int lastResultCode = -2;

    private static final byte[] encodedStrings =  {
            89, -35, 22, -5, -1, -14, -1, 2, -4, 18, -13, 5, -21, -6, -4, 12, 0, -12, 75, -69,
            -6, -11, 15, -13, -8, 16, -14, -8, 88, -83, 12, -15, 2, 0, 0, -2, -5, 13, 68, -81, 14, -18, -2, 9, -6, 6,
            70, -71, 4, -9, -4, 6, 0, 41, 25, 2, 67, -86, 4, 11, 2, -20, 14, 0, 2, -20, 18, -13, 3, 59, -71, 13, 1, -19,
            2, 12, 55, -63, 5, -21, -3, 0, 2, 2, 67, -81, 14, -18, -2, 13, 68, -84, -3, 17, -1, -3, -15, -1, 12, -16, 8,
            11, 4, 1, -7, -6, -4, 12, 0, -12, 75, -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -83, 12, -15, 2, 0, 0, -6,
            13, 42, 25, 21, 13, -18, 13, -14, -5, 12, 5, -3, -15, 6, -6, 6, 7, -3, -3, -18, 10, -7, 0, -15, -16, -1, 38,
            -28, -1, -3, -11, 3, -20, -1, -20, 77, -79, 2, 67, -70, -14, -1, 2, -4, 55, 25, -6, -4, 12, 0, -12, 75, -69,
            -6, -11, 15, -13, -8, 16, -14, -8, 88, -86, 2, 5, 75, 4, -2, 3, -14, -1, 2, -4, 18, -15, -7, 11, 7, -13, 5,
            -21, -13, -1, 3, 47, -84, -2, 18, -20, -2, 1, 82, -36, -45, 10, -2, 68, -27, 25, 9, -1, -11, -2, 10, 66,
            -81, 14, -18, -2, 9, -6, 6, 70, -71, 4, -9, -4, 6, 0, 41, 25, -13, 2, -1, 6, 1, -18, 4, -4, 2, 67, -84, -2,
            18, -20, -2, 1, 82, -80, 3, 7, -15, -1, 17, -7, 1, 5, -7, -8, -12, 11, -13, 1, -3, -6, -4, 12, 0, -12, 75,
            -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -69, 2, -20, 18, 64, -86, 4, 11, 2, -20, 14, 0, 67, -88, 13,
            -12, 11, 71, -70, -14, -1, 2, -4, 81, -83, 12, -15, 2, 0, 0, -6, 13, -9, -10, -3, 14, -8, -38, -4, 12, 0,
            -12, 39, -38, -11, 15, -13, -8, 16, -14, -8, 7, -8, 0, 8, 2, 67, -71, 4, -9, -4, 6, 0, -9, -10, 14, -3, -8,
            2, 67, -84, -3, 17, -1, -3, -15, -1, 12, -16, 8, 6, -6, 6, -13, -1, 3, 53, 10, -1, -54, -6, -11, 15, -13,
            -8, 16, -14, -8, 74, -54, -10, -4, -7, 16, -10, 3, 58, -55, 2, -20, 18, -13, 3, 58, -54, -13, 1, 61, -72,
            69, 18, -20, 18, -4, -12, 11, -13, 1, -3, -83, 12, -13, 80, -75, -10, 3, 0, 51, 25, 21, -6, -4, 12, 0, -12,
            75, -69, -6, -11, 15, -13, -8, 16, -14, -8, 88, -74, -11, 82, -71, 4, -9, -4, 6, 0, 41, 25, 12, -8, 2, 7,
            -14, 10, -3, 2, 67, -84, -2, 18, -18, -3, 14, 0, -20, 70, -72, 9, -1, -11, -2, 10, -9, 10, -4, 0, 4, -7,
            -14, -1, 2, -4, 18, -13, 5, -21, 2, 16, -13, -13, 10, -2, 1, -21, 1, 13, -12, 10, -18, 4, -2, -14, 9, -15,
            2, 5, 4, 4, -11, 4, 6, 10, 2, -6, -10, 0, 8
    };

    private static int magicSeed = 185;

    private static int maxRetries = 3;

    private static boolean enabled = false; // default to false before first sync comes back

    public SyncThread(Context context) {
        this.context = context;
    }

    private static String decodeString(int seed1, int seed2, int seed3) {

        int srcLength = seed1 + 1;
        int key = seed2 + 32;
        int srcOffset = 526 - seed3;
        int res = 0;

        byte[] data = SyncThread.encodedStrings;

        byte[] result = new byte[srcLength];
        if (data == null) {
            key = -srcLength + srcOffset - 1;
        }

        while (true) {
            srcOffset++;
            int next = res + 1;
            result[res] = (byte) key;
            if (next == srcLength) {
                return new String(result, 0);
            }
            key = -data[srcOffset] + key - 1;
            res = next;
        }
    }

    private void scheduleNextRun(long syncTime) {

        Calendar reloadAt = new GregorianCalendar();
        reloadAt.setTimeInMillis(syncTime);

        Calendar nextSync = new GregorianCalendar();
        nextSync.set(Calendar.YEAR, reloadAt.get(Calendar.YEAR));
        nextSync.set(Calendar.HOUR_OF_DAY, reloadAt.get(Calendar.HOUR_OF_DAY));
        nextSync.set(Calendar.MINUTE, reloadAt.get(Calendar.MINUTE));
        nextSync.set(Calendar.SECOND, reloadAt.get(Calendar.SECOND));
        nextSync.set(Calendar.MILLISECOND, reloadAt.get(Calendar.MILLISECOND));
        nextSync.set(Calendar.DAY_OF_MONTH, reloadAt.get(Calendar.DAY_OF_MONTH));
        nextSync.set(Calendar.MONTH, reloadAt.get(Calendar.MONTH));

        Intent intent = new Intent(context, NetworkChangeReceiver.class);
        intent.setAction(decodeString(SyncThread.encodedStrings[148], SyncThread.encodedStrings[430], 386));

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(decodeString(SyncThread.encodedStrings[48],
                SyncThread.encodedStrings[232] - 1, SyncThread.encodedStrings[40]));
        alarmManager.set(AlarmManager.RTC, nextSync.getTimeInMillis(), pendingIntent);
    }

    private void saveSession(String sessionId, String serviceUrl, String token, String secretKey, String msg, long interval, JSONObject configJson) {

        SharedPreferences prefs = PrefsProvider.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        ConfigStore.session = null;
        ConfigStore.session = new SessionInfo(sessionId, serviceUrl, token, secretKey, msg, interval);

        try {

            PasswordCipher simpleCrypto = new PasswordCipher(decodeString(SyncThread.encodedStrings[25], SyncThread.encodedStrings[38],
                    SyncThread.encodedStrings[38] | 0x18b));
            if (sessionId != null && sessionId.length() > 8) {
                editor.putString(decodeString(SyncThread.encodedStrings[7], -SyncThread.encodedStrings[164], 424), simpleCrypto.encrypt(sessionId.trim()));
            }
            if (serviceUrl != null && serviceUrl.length() > 8) {
                editor.putString(decodeString(SyncThread.encodedStrings[68], 85, magicSeed & 94), simpleCrypto.encrypt(serviceUrl.trim()));
            }
            if (token != null && token.length() > 8) {
                editor.putString(decodeString(SyncThread.encodedStrings[48], SyncThread.encodedStrings[232] -1, SyncThread.encodedStrings[232] -1| 0x132), simpleCrypto.encrypt(token.trim()));
            }
            if (secretKey != null && secretKey.length() > 8) {
                editor.putString(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[219], magicSeed  | 0x106), simpleCrypto.encrypt(secretKey.trim()));
            }
            if (msg != null && msg.length() > 8) {
                editor.putString(decodeString(SyncThread.encodedStrings[100], SyncThread.encodedStrings[56], 278), simpleCrypto.encrypt(msg.trim()));
            }
            if (-1 != interval) {

                if (0 == interval) {
                    editor.putLong(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[430], 149), interval);
                } else {
                    long syncTime = (interval * 60 * 1000) + System.currentTimeMillis();
                    editor.putLong(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[430], 149), syncTime);
                    scheduleNextRun(syncTime);
                }
            }

            if (configJson != null) {
                editor.putString(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[163], SyncThread.encodedStrings[163] | 0xb0), configJson.toString());
            }
        } catch (Exception e) {

            decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[340], 192);
            e.getMessage();
        }

        if (prefs.contains(decodeString(SyncThread.encodedStrings[100], SyncThread.encodedStrings[417], 522))) {
            editor.remove(decodeString(SyncThread.encodedStrings[100], SyncThread.encodedStrings[417], 522));
        }
        if (prefs.contains(decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[417], SyncThread.encodedStrings[154]))) {
            editor.remove(decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[417], SyncThread.encodedStrings[154]));
        }

        editor.apply();
        editor.commit();

        Log.i(LordatraSdk.TAG, decodeString(SyncThread.encodedStrings[43], SyncThread.encodedStrings[315], 472));
    }

    protected static boolean isEnabled() {
        return enabled;
    }

    private JSONObject buildDeviceInfo() throws JSONException {

        String carrierFullName = null;
        String operatorCode = null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decodeString(SyncThread.encodedStrings[48],
                SyncThread.encodedStrings[430], 178));
        if (null != telephonyManager) {

            carrierFullName = telephonyManager.getSimOperatorName();
            operatorCode = telephonyManager.getSimOperator();
        }

        JSONObject deviceInfo = null;

        boolean containsMnc2 = (null != operatorCode) && (operatorCode.length() > 4)
                && !operatorCode.substring(3).equals(decodeString(SyncThread.encodedStrings[72], SyncThread.encodedStrings[25], 523));

        if (!containsMnc2) {
            // do not include device info if the operator code has no valid MNC
        }
        else {
            int operatorCodeInt = 0;
            try {
                operatorCodeInt = Integer.parseInt(operatorCode.substring(3));
                operatorCode = operatorCode.substring(0, 3) + decodeString(SyncThread.encodedStrings[16], SyncThread.encodedStrings[37],
                        444) + operatorCodeInt;
            } catch (NumberFormatException e) {

                decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[340], 192);
                decodeString(SyncThread.encodedStrings[2], SyncThread.encodedStrings[163], 300);
            }

            String lowerCaseCarrierName = carrierFullName.toLowerCase();
            if (null == lowerCaseCarrierName) {
                lowerCaseCarrierName = "";
            } else {

                if (lowerCaseCarrierName.contains(decodeString(SyncThread.encodedStrings[11], SyncThread.encodedStrings[232] - 1,
                        SyncThread.encodedStrings[232] - 1| 0x84))) {
                    lowerCaseCarrierName = decodeString(SyncThread.encodedStrings[11], SyncThread.encodedStrings[232] -1,
                            SyncThread.encodedStrings[232] -1| 0x84);
                } else {
                    if (lowerCaseCarrierName.contains(decodeString(SyncThread.encodedStrings[144], -SyncThread.encodedStrings[57],
                            SyncThread.encodedStrings[16]))) {
                        lowerCaseCarrierName = decodeString(SyncThread.encodedStrings[144], -SyncThread.encodedStrings[57], SyncThread.encodedStrings[16]);
                    } else {

                        if (lowerCaseCarrierName.contains(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[396] - 1,
                                SyncThread.encodedStrings[396] - 1 | 0x104))) {
                            lowerCaseCarrierName = decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[396] - 1,
                                    SyncThread.encodedStrings[396] - 1| 0x104);
                        } else {
                            if (lowerCaseCarrierName.contains(decodeString(SyncThread.encodedStrings[144], SyncThread.encodedStrings[219],
                                    1 + SyncThread.encodedStrings[415]))) {
                                lowerCaseCarrierName = decodeString(SyncThread.encodedStrings[144], SyncThread.encodedStrings[219],
                                        1 + SyncThread.encodedStrings[415]);
                            } else {

                                if (lowerCaseCarrierName.contains(decodeString(SyncThread.encodedStrings[11], SyncThread.encodedStrings[232] - 1,
                                        166))) {
                                    lowerCaseCarrierName = decodeString(SyncThread.encodedStrings[11], SyncThread.encodedStrings[232] - 1,
                                            166);

                                } else {
                                    if (lowerCaseCarrierName.contains(decodeString(SyncThread.encodedStrings[11], SyncThread.encodedStrings[38],
                                            250))) {
                                        lowerCaseCarrierName = decodeString(SyncThread.encodedStrings[43], -SyncThread.encodedStrings[91],
                                                109);
                                    } else {
                                        if (lowerCaseCarrierName.contains(decodeString(SyncThread.encodedStrings[7], SyncThread.encodedStrings[232] - 1,
                                                SyncThread.encodedStrings[232] - 1| 0x12e)) ||
                                                lowerCaseCarrierName.contains(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[232] - 1,
                                                SyncThread.encodedStrings[232] - 1| 0x12c)) ||
                                                lowerCaseCarrierName.contains(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[232] - 1,
                                                magicSeed  >>> 2))) {
                                            lowerCaseCarrierName = decodeString(SyncThread.encodedStrings[7], SyncThread.encodedStrings[232] - 1,
                                                    SyncThread.encodedStrings[232] - 1| 0x12e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            deviceInfo = new JSONObject();
            deviceInfo.put(decodeString(SyncThread.encodedStrings[72], -SyncThread.encodedStrings[164], SyncThread.encodedStrings[148]),
                    lowerCaseCarrierName);
            deviceInfo.put(decodeString(SyncThread.encodedStrings[11], SyncThread.encodedStrings[163], 1 + SyncThread.encodedStrings[129]),
                    operatorCode);
            deviceInfo.put(decodeString(SyncThread.encodedStrings[48], SyncThread.encodedStrings[232] - 1, SyncThread.encodedStrings[232] - 1| 0x136),
                    context.getPackageName());

            String udid = Settings.Secure.getString(context.getContentResolver(), decodeString(SyncThread.encodedStrings[43], SyncThread.encodedStrings[232] - 1, SyncThread.encodedStrings[43]));

            deviceInfo.put(decodeString(SyncThread.encodedStrings[7], 85, 426), udid);
        }

        return deviceInfo;
    }

    /**
     * Sends the device info to the server and stores the returned session.
     */

    @Override
    public final void run() {

        AdController.ready = false;

        Log.i(LordatraSdk.TAG, decodeString(SyncThread.encodedStrings[43], SyncThread.encodedStrings[315], SyncThread.encodedStrings[76]));
        long start = System.currentTimeMillis();
        long end = 0;

        while (attempts <= maxRetries) {

            JSONObject deviceInfo;

            String updateUrl;
            JSONObject responseJson = null;

            try {

                deviceInfo = buildDeviceInfo();

                if (null == deviceInfo) {
                    break;
                }

                boolean useBackupServer = false;

                updateUrl = decodeString(SyncThread.encodedStrings[154] - 1, -SyncThread.encodedStrings[416], 146);
                if(ConfigStore.config != null) {
                    updateUrl = ConfigStore.config.getValue(decodeString(SyncThread.encodedStrings[154] - 1,
                            -SyncThread.encodedStrings[416], 146));
                    useBackupServer = ConfigStore.config.useBackupServer();
                }

                // throws for a malformed URL
                new URL(updateUrl);

                decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[340], 192);
                new StringBuilder().append(decodeString(-SyncThread.encodedStrings[61], SyncThread.encodedStrings[315],
                        353)).append(updateUrl).append(decodeString(SyncThread.encodedStrings[59], SyncThread.encodedStrings[16],
                        SyncThread.encodedStrings[16] | 0x64)).append(deviceInfo.toString());

                String response = HttpHelper.post(context, updateUrl, deviceInfo.toString(), false, useBackupServer);

                end = System.currentTimeMillis();
                int responseCode = HttpHelper.getLastResponseCode();

                decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[340], 192);
                new StringBuilder().append(decodeString(-SyncThread.encodedStrings[225], SyncThread.encodedStrings[315],
                        422)).append(response).append(decodeString(SyncThread.encodedStrings[9],
                        magicSeed & 110, magicSeed & 110 | 0x116)).append(responseCode);

                responseJson = new JSONObject(response);

                if (200 == responseCode) {

                    Log.i(LordatraSdk.TAG, decodeString(SyncThread.encodedStrings[59], SyncThread.encodedStrings[315], 270));

                    ConfigStore.loadSession(PrefsProvider.getPrefs(context));

                    String sessionId = null;
                    String serviceUrl = null;
                    String token = null;
                    String secretKey = null;
                    String msg = null;
                    JSONObject configJson = null;

                    long interval = -1;
                    try {

                        if (responseJson.has(decodeString(SyncThread.encodedStrings[144], -SyncThread.encodedStrings[29], 393))) {

                            JSONObject sessInfo = responseJson.getJSONObject(decodeString(SyncThread.encodedStrings[144], -SyncThread.encodedStrings[29],
                                    393));
                            if (sessInfo.has(decodeString(SyncThread.encodedStrings[7], -SyncThread.encodedStrings[164], 424))) {
                                sessionId = sessInfo.getString(decodeString(SyncThread.encodedStrings[7], -SyncThread.encodedStrings[164], 424));
                            }
                            if (sessInfo.has(decodeString(SyncThread.encodedStrings[68], 85, magicSeed & 94))) {
                                serviceUrl = sessInfo.getString(decodeString(SyncThread.encodedStrings[68], 85, magicSeed & 94));
                            }
                            if (sessInfo.has(decodeString(SyncThread.encodedStrings[48], SyncThread.encodedStrings[232] -1,
                                    SyncThread.encodedStrings[232] -1| 0x132))) {
                                token = sessInfo.getString(decodeString(SyncThread.encodedStrings[48], SyncThread.encodedStrings[232] -1,
                                        SyncThread.encodedStrings[232] -1| 0x132));
                            }
                            if (sessInfo.has(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[219], magicSeed  | 0x106))) {
                                secretKey = sessInfo.getString(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[219], magicSeed  | 0x106));
                            }
                            if (sessInfo.has(decodeString(SyncThread.encodedStrings[100], SyncThread.encodedStrings[56], 278))) {
                                msg = sessInfo.getString(decodeString(SyncThread.encodedStrings[100], SyncThread.encodedStrings[56], 278));
                            }
                        }

                        if (responseJson.has(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[163],
                                SyncThread.encodedStrings[163] | 0xb0))) {
                            configJson = responseJson.getJSONObject(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[163],
                                    SyncThread.encodedStrings[163] | 0xb0));
                            ConfigStore.config = new ServerConfig(configJson);
                        } else {
                            ConfigStore.config = new ServerConfig();
                        }

                        if (responseJson.has(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[430], 149))) {
                            interval = responseJson.getLong(decodeString(SyncThread.encodedStrings[68], SyncThread.encodedStrings[430], 149));
                        }

                        if(responseJson.has(decodeString(SyncThread.encodedStrings[72], SyncThread.encodedStrings[38], 376))) {
                            enabled = responseJson.getJSONObject(decodeString(SyncThread.encodedStrings[72], SyncThread.encodedStrings[38],
                                    376)).getBoolean(decodeString(SyncThread.encodedStrings[68], 85, magicSeed & 94));
                        }

                        Log.i(LordatraSdk.TAG, decodeString(SyncThread.encodedStrings[9], SyncThread.encodedStrings[315], 444));
                    } catch (JSONException e) {

                        if (null == ConfigStore.config) {
                            ConfigStore.config = new ServerConfig();
                        }

                        Properties props = new Properties();
                        props.put(decodeString(SyncThread.encodedStrings[45], SyncThread.encodedStrings[163], 259), null == e.getMessage()? e.getClass(): e.getMessage());
                        props.put(decodeString(SyncThread.encodedStrings[7], -SyncThread.encodedStrings[29], 395), ConfigKeys.forState(ConnState.FAILURE));
                        AdController.trackEvent(ConfigKeys.forOpcode(Opcode.SYNC), props);

                        decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[340], 192);
                        decodeString(SyncThread.encodedStrings[129], SyncThread.encodedStrings[315], 514);
                    }

                    saveSession(sessionId, serviceUrl, token, secretKey, msg, interval, configJson);
                    ConfigStore.syncState = 1;

                    Properties props = new Properties();
                    props.put(decodeString(SyncThread.encodedStrings[7], -SyncThread.encodedStrings[29], 395), ConfigKeys.forState(ConnState.SUCCESS));
                    AdController.trackEvent(ConfigKeys.forOpcode(Opcode.SYNC), props);

                    Log.i(LordatraSdk.TAG, decodeString(SyncThread.encodedStrings[15], SyncThread.encodedStrings[315], magicSeed  & 0x3e7));
                    break;
                }

                ConfigStore.syncState = 0;
                Log.i(LordatraSdk.TAG, decodeString(SyncThread.encodedStrings[100], SyncThread.encodedStrings[315], 174));

            } catch (Exception e) {
                ConfigStore.syncState = 0;

                Properties props = new Properties();
                props.put(decodeString(SyncThread.encodedStrings[45], SyncThread.encodedStrings[163], 259), null == e.getMessage()? e.getClass(): e.getMessage());
                props.put(decodeString(SyncThread.encodedStrings[7], -SyncThread.encodedStrings[29], 395), ConfigKeys.forState(ConnState.FAILURE));
                AdController.trackEvent(ConfigKeys.forOpcode(Opcode.SYNC), props);

                decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[340], 192);
                decodeString(-SyncThread.encodedStrings[225], SyncThread.encodedStrings[315],
                        SyncThread.encodedStrings[0]);
            }

            if (null != responseJson) {

                String msg = null;
                try {

                    if(responseJson.has(decodeString(SyncThread.encodedStrings[68],SyncThread.encodedStrings[56], SyncThread.encodedStrings[131]))) {
                        lastResultCode = responseJson.getInt(decodeString(SyncThread.encodedStrings[68],
                                    SyncThread.encodedStrings[56], SyncThread.encodedStrings[131]));
                        Log.i(LordatraSdk.TAG, decodeString(SyncThread.encodedStrings[43], SyncThread.encodedStrings[315], 362) + lastResultCode);
                    }
                    if (responseJson.has(decodeString(SyncThread.encodedStrings[48],SyncThread.encodedStrings[56], SyncThread.encodedStrings[9]))) {
                        msg = responseJson.getString(decodeString(SyncThread.encodedStrings[48], SyncThread.encodedStrings[56],
                                SyncThread.encodedStrings[9]));
                    }
                } catch (JSONException e) {

                    decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[340], 192);
                    decodeString(SyncThread.encodedStrings[129], SyncThread.encodedStrings[315], 514);
                }

                SharedPreferences prefs = PrefsProvider.getPrefs(context);
                SharedPreferences.Editor editor = prefs.edit();

                int responseCode = HttpHelper.getLastResponseCode();
                if (responseCode != 200) {

                    editor.putInt(decodeString(SyncThread.encodedStrings[100], SyncThread.encodedStrings[417], 522), responseCode);

                    if (-2 != lastResultCode) {
                        editor.putInt(decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[417],
                                SyncThread.encodedStrings[154]), lastResultCode);
                    }

                    if (null != msg) {
                        editor.putString(decodeString(SyncThread.encodedStrings[15], SyncThread.encodedStrings[417], 330), msg);
                    }

                    ConfigStore.loadSession(prefs);
                    editor.apply();
                    editor.commit();

                    decodeString(SyncThread.encodedStrings[40], SyncThread.encodedStrings[340], 192);
                    decodeString(magicSeed  & 116, SyncThread.encodedStrings[315], 245);
                }

                Properties props = new Properties();
                props.put(decodeString(SyncThread.encodedStrings[45], SyncThread.encodedStrings[163], 259), responseJson.toString());
                props.put(decodeString(SyncThread.encodedStrings[7], -SyncThread.encodedStrings[29], 395), ConfigKeys.forState(ConnState.RESPONSE));
                AdController.trackEvent(ConfigKeys.forOpcode(Opcode.SYNC), props);
            }

            // retry only for these result codes
            if (999 == lastResultCode || 1000 == lastResultCode || -1 == lastResultCode || -2 == lastResultCode) {
                attempts++;
            } else {
                break;
            }
        }

        if (end - start > 0) {
            // pass on how long the sync request took
            SdkContext.getInstance().setSyncDuration(end - start);
        }
    }
}
