/*
 * Encrypts strings with AES in CBC mode and returns Base64 text. The key is derived once in the
 * constructor from a SHA-256 hash of a static secret, and the IV is fixed.
 */
package vn.com.mimenix.nhac.vn.util;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private static String secret = "YOUR_AES_SECRET";

	private Cipher cipher;
	private SecretKeySpec keySpec;
	private AlgorithmParameterSpec ivSpec;

	public AesCipher() throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(secret.getBytes("UTF-8"));
		// 256 / Byte.SIZE is 32 bytes, which is the full SHA-256 digest, so the whole hash becomes
		// an AES-256 key.
		byte[] keyBytes = new byte[256 / Byte.SIZE];
		System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);
		cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		keySpec = new SecretKeySpec(keyBytes, "AES");
		ivSpec = createIv();
	}

	public AlgorithmParameterSpec createIv() {
		final byte[] iv = new byte[16];
		for (int i = 0; i < iv.length; ++i) {
			// Each of the 16 IV bytes is the character '0', so the IV is the same for every call.
			iv[i] = '0';
		}
		return new IvParameterSpec(iv);
	}

	public String encrypt(String input) throws Exception {
		// Re-initialising before each call resets the shared Cipher, so equal inputs always give
		// equal outputs. Calls on one instance must not overlap because they share that Cipher's
		// state.
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		
		 byte[] code = cipher.doFinal( input.getBytes("UTF-8") );
		 Log.e("", "encrypted" + new String(code, "UTF-8"));
		 
		return new String(Base64.encode(code, Base64.DEFAULT), "UTF-8");
	}
}
