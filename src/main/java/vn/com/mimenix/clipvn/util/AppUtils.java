/*
 * Static helpers shared across the app: checks on email and phone text, bitmap-to-Base64 encoding,
 * MD5 hex hashing, and a Triple DES encryption keyed from that hash. Others look up the device's
 * IPv4 address, Android ID and Wi-Fi MAC, and format the current moment, shifted by a number of
 * seconds, in UTC. Several helpers catch exceptions and return a fallback value (null, an empty
 * string or a fixed MAC text) instead of throwing.
 */
package vn.com.mimenix.clipvn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class AppUtils {

	public static boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
		return pattern.matcher(email).matches();
	}

	public static boolean isValidPhoneNumber(String phone) {

		// Only Latin letters and length are checked: 9 to 15 characters inclusive pass, so
		// "0912345678" (10) is valid and "12345678" (8) is not. Spaces, '+' and other symbols are
		// allowed.
		if (Pattern.matches(".*[a-zA-Z].*", phone) || phone.length() < 9 || phone.length() > 15)
			return false;

		return true;
	}

	public static String encodeBitmapToBase64(Bitmap avatarBitmap) {
		// Scales to exactly 200 x 200, ignoring the aspect ratio. PNG is lossless, so the quality
		// value 20 does not change the output.
		Bitmap avatarDownScale = Bitmap.createScaledBitmap(avatarBitmap, 200, 200, false);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		avatarDownScale.compress(Bitmap.CompressFormat.PNG, 20, baos);
		byte[] imageBytes = baos.toByteArray();
		return Base64.encodeToString(imageBytes, Base64.DEFAULT);
	}

	/**
	 * Returns 32 lowercase hex characters for the platform-default-charset bytes of message, or
	 * null if hashing fails.
	 */
	public static String md5Hex(String message) {

		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(message.getBytes());

			StringBuffer hexString = new StringBuffer();
			// OR-ing with 0x100 keeps the leading zero of each byte
			for (int i = 0; i < hash.length; i++)
				hexString.append(Integer.toHexString((0xFF & hash[i]) | 0x100).substring(1, 3));

			return hexString.toString();
		} catch (Exception e) {

			return null;
		}
	}

	@SuppressLint("TrulyRandom")
	public static String encryptTripleDes(String pass, String plaintext) {

		try {
			// The key is the ASCII bytes of the first 24 of the 32 hex characters from
			// md5Hex(pass), not the raw 16-byte digest. If md5Hex returns null, this line throws
			// and the method returns the empty string.
			byte[] digestOfPassword = md5Hex(pass).getBytes();
			byte[] keyBytes = new byte[24];
			for (int i = 0; i < keyBytes.length; i++)
				keyBytes[i] = digestOfPassword[i];

			DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
			SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
			// PKCS5Padding: the same bytes as PKCS7 for 8-byte blocks, and the JVM has no PKCS7Padding
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] plainTextBytes = plaintext.getBytes("UTF8");
			byte[] buf = cipher.doFinal(plainTextBytes);
			// The result is Base64 of the ECB ciphertext, and Base64.DEFAULT inserts line breaks
			// in the output. Any failure returns an empty string rather than throwing.
			byte[] base64Bytes = Base64.encode(buf, Base64.DEFAULT);
			String base64EncryptedString = new String(base64Bytes);

			return base64EncryptedString;
		} catch (Exception ex) {

			return "";
		}
	}

	/**
	 * Walks every interface and address in enumeration order and returns the first non-loopback
	 * IPv4 address as text. Returns an empty string if none is found or enumeration throws.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						Log.e("IP", inetAddress.getHostAddress().toString());
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * offset is in seconds and may be negative. The time is formatted in UTC with the US locale,
	 * so getFormattedTime(3600) gives the UTC time one hour from now as 14 digits, yyyyMMddHHmmss.
	 */
	public static String formatTimeWithOffset(String format, int offset) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, offset);
		return sdf.format(cal.getTime());
	}

	public static String getFormattedTime(int offset) {
		return formatTimeWithOffset("yyyyMMddHHmmss", offset);
	}

	/**
	 * Same as getFormattedTime(0): the current UTC time as yyyyMMddHHmmss.
	 */
	public static String getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		return getFormattedTime(0);
	}

	/**
	 * Returns Settings.Secure.ANDROID_ID; only if that lookup throws does it fall back to the
	 * Wi-Fi MAC from getWifiMacAddress.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		try {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.e("DEVICE ID", deviceId);
		} catch (Exception e) {
			Log.e("DEVICE ID - MAC", getWifiMacAddress());
			deviceId = AppUtils.getWifiMacAddress();
		}

		return deviceId;
	}

	/**
	 * Only the interface named wlan0, in any case, is used. If it has no hardware address the
	 * result is an empty string. Otherwise each byte is written as hex without zero padding and
	 * the colons are removed, so bytes 0A 1B give "a1b". The colon-separated fallback is returned
	 * when no wlan0 exists or the lookup throws.
	 */
	public static String getWifiMacAddress() {
		try {
			String interfaceName = "wlan0";
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equalsIgnoreCase(interfaceName))
					continue;

				byte[] mac = intf.getHardwareAddress();

				if (mac == null)
					return "";

				StringBuilder buf = new StringBuilder();
				for (byte aMac : mac) {

					buf.append(Integer.toHexString(aMac & 0xFF) + ":");

				}

				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);

				return buf.toString().replace(":", "");
			}
		} catch (Exception ex) {
			Log.e("error mac", ex.toString());

		}

		return "02:00:00:00:00:00";
	}
}
