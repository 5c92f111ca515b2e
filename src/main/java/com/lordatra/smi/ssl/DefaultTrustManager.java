/*
 * Wraps the platform's default X509 trust manager, taken from the default TrustManagerFactory, and
 * forwards every check to it. For a server chain of exactly one certificate it first checks that
 * certificate's validity dates, so such a chain outside its dates fails before the default check
 * runs.
 */
package com.lordatra.smi.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class DefaultTrustManager implements X509TrustManager {

    // Decodes an obfuscated string from ENCODED.
    private static String decode(int valueSeed, int offsetSeed, int lengthSeed) {
        byte[] data = ENCODED;
        int index = offsetSeed * 3 + 4;
        int value = 110 - valueSeed * 4;
        int length = lengthSeed * 4 + 22;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            pos = -1;
            value = last + value;
            index++;
        } else {
            pos = -1;
        }
        // Each byte after the first adds the next ENCODED entry to the previous one, reading from
        // index offsetSeed * 3 + 4, for lengthSeed * 4 + 22 bytes.
        while (true) {
            pos++;
            chars[pos] = (byte) value;
            if (pos == last) {
                return new String(chars, 0);
            }
            value += data[index];
            index++;
        }
    }

    private static final byte[] ENCODED =
            {
                    126, -24, 119, -125, 1, -79, 84, -2,
                    3, -2, 1, -84, 77, -12, 13, -13, 6,
                    -2, 13, -82, 70, 9, 6, -7, -10
            };


    /**
     * Set by the constructor to the first manager the factory returns; all three overrides
     * delegate to it.
     */
    private X509TrustManager defaultManager;

    public DefaultTrustManager(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
        defaultManager = null;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust store.
        factory.init((KeyStore) null);
        TrustManager[] trustManagers = factory.getTrustManagers();
        // An empty result is reported as NoSuchAlgorithmException; the cast below expects the
        // first manager to be an X509TrustManager.
        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException(decode(ENCODED[4] - 1, ENCODED[4] - 1, ENCODED[4] - 1));
        }
        defaultManager = ((X509TrustManager) trustManagers[0]);
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        defaultManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        if ((chain != null) && (chain.length == 1)) {
            // checkValidity throws CertificateExpiredException or CertificateNotYetValidException,
            // both CertificateExceptions, so the dates are enforced before delegation.
            chain[0].checkValidity();
        }
        defaultManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return defaultManager.getAcceptedIssuers();
    }

}
