package com.lordatra.smi.device;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class PasswordCipher {

    private static final byte[] keyData = {53, -79, 71, 107, -40, 0, 16, 3, 12, 21, -2, 14, 5, 27, -30, -11, -4, 19, 39, -30,
            19, 5, 23, 18, 14, 23, 3, -7};

    private static int seedValue = 227;

    private String passphrase;

    public PasswordCipher(String passphrase) {
        this.passphrase = passphrase;
    }

    private static String decodeString(int seed1, int seed2, int seed3) {

        int srcLength = 18 - seed2 * 3;
        int srcOffset = 25 - seed1;
        int key = 80 - seed3;
        int res = 0;

        byte[] data = keyData;

        byte[] result = new byte[srcLength];
        if (data == null) {
            key = -srcLength + key + 7;
        }

        while (true) {
            srcOffset++;
            int next = res + 1;
            result[res] = (byte) key;
            if (next == srcLength) {
                return new String(result, 0);
            }
            key = -data[srcOffset] + key + 7;
            res = next;
        }
    }

    private SecretKey createSecretKey() throws NoSuchAlgorithmException, InvalidKeySpecException {

        String algorithm = decodeString(keyData[23] - 1, keyData[5], keyData[5]);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);

        int iterations = 20;
        int keyLength = 256;
        PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), passphrase.getBytes(), iterations, keyLength);

        SecretKey k = factory.generateSecret(spec);
        return k;
    }

    public final String encrypt(String plain) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String algorithm = decodeString(keyData[5], keyData[12], keyData[12] | 0xa);
        Cipher c = Cipher.getInstance(algorithm);
        c.init(Cipher.ENCRYPT_MODE, createSecretKey());
        byte[] encodedBytes = c.doFinal(plain.getBytes());

        return new String(Base64.encodeToString(encodedBytes, Base64.DEFAULT));
    }

    public final String decrypt(String encrypted) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String algorithm = decodeString(keyData[5], keyData[12], keyData[12] | 0xa);
        Cipher c = Cipher.getInstance(algorithm);

        c.init(Cipher.DECRYPT_MODE, createSecretKey());

        byte[] decodedBytes = c.doFinal(Base64.decode(encrypted.getBytes(), Base64.DEFAULT));

        return new String(decodedBytes);
    }

}
