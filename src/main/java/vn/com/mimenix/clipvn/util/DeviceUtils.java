/*
 * Gathers stateless helpers for device identity, resource-driven feature flags, number formatting
 * and string masking. The masking helpers replace all but a trailing run of characters with
 * asterisks. Formatting uses US grouping symbols. Device identity falls back from the Android ID
 * to the wlan0 hardware address.
 */
package vn.com.mimenix.clipvn.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;

public class DeviceUtils {
    /**
     * True only for a non-null context whose clip_app integer resource equals 1.
     */
    public static boolean isClipApp(Context context) {
        if (context != null && context.getResources().getInteger(R.integer.clip_app) == 1)
            return true;
        else
            return false;
    }

    /**
     * Reads the flag through the session activity, which must be non-null or this throws.
     */
    public static boolean showRechargeWallet() {
        Context context = SdkSession.getInstance().activity;
        boolean show = context.getResources().getBoolean(R.bool.show_recharge_wallet);
        return show;
    }

    public static String maskDomain(String path) {
        String[] split = path.split("/");
        String replace = "";
        char[] tmp = split[2].toCharArray();
        for (int i = 0; i < tmp.length; i++) {
            if (i >= tmp.length - 2) {
                replace += tmp[i] + "";
            } else {
                replace += "*";
            }
        }
        replace = "**/**/" + replace;
        return replace;
    }

    public static String maskEmail(String s) {
        if (!s.isEmpty())
            try {
                String row[] = s.split("@");

                char[] chars = row[0].toCharArray();
                if (chars.length >= 4) {
                    String ret = "";
                    for (int i = 0; i < chars.length; i++) {
                        if (chars.length >= 4) {
                            if (i < chars.length - 3) {
                                ret += "*";
                            } else {
                                ret += chars[i];
                            }
                        }

                    }

                    s = ret + "@" + row[1];
                }
            } catch (Exception e) {
                s = "*****@gmail.com";
            }
        return s;
    }

    /**
     * Keeps the last n + 1 characters: "123456" with n = 2 gives "***456".
     */
    public static String maskAllButLast(String text, int n) {
        char[] chars = text.toCharArray();
        String ret = "";
        for (int i = 0; i < chars.length; i++) {
            if (i >= chars.length - n - 1) {
                ret += chars[i] + "";
            } else {
                ret += "*";
            }
        }

        return ret;
    }

    /**
     * If reading ANDROID_ID throws, the wlan0 MAC address from getMacAddress is used instead.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            deviceId = getMacAddress();
        }
        return deviceId;
    }

    /**
     * US symbols give comma grouping, so 1234567 becomes "1,234,567".
     */
    public static String formatNumber(int number) {
        //Creating the DecimalFormat object
        DecimalFormat formatter = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
        //Printing the formatted number
        return formatter.format(number);
    }

    /**
     * True when any character of the class appears anywhere in the string; the trailing "-" is a
     * literal. A null item throws.
     */
    public static boolean containsSpecialChars(String item) {
        Pattern p = Pattern.compile("[/,:<>!~@#$%^&()+=?()\"|!\\[#$-]");
        Matcher m = p.matcher(item.subSequence(0, item.length()));

        return m.find();
    }

    /**
     * Formats with US grouping and no fraction digits, then swaps commas for dots, so 1234567.0
     * becomes "1.234.567". Fractions are rounded half-even, so 2.5 gives "2".
     */
    public static String formatAmount(double amount) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###");

        return formatter.format(amount).replaceAll(",", "\\.");
    }

    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Bytes are not zero-padded, so 0x0A prints as "a" and an address reads
                        // like "a:1b:...".
                        res1.append(Integer.toHexString(b & 0xFF) + ":");
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {
            Log.e("error mac", ex.toString());
        }
        // Returned when no wlan0 interface exists or the lookup throws. A wlan0 without a hardware
        // address returns an empty string instead.
        return "02:00:00:00:00:00";
    }
}
