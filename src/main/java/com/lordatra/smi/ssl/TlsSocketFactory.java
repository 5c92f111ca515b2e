/*
 * Supplies SSL sockets to Apache HttpClient through LayeredSocketFactory. One SSLContext is built
 * lazily on the first createSocket call, trusting through DefaultTrustManager; connectSocket then
 * binds if asked, connects with the configured connect timeout and sets the read timeout. Sockets
 * from connectSocket and from the layering createSocket pass a browser-compatible hostname check,
 * and one that fails is closed before the exception propagates.
 */
package com.lordatra.smi.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory {

    private static final byte[] ENCODED =
            {
                    23, 35, 100, -4, 8, -7
            };


    private static int seed = 106;

    private SSLContext sslContext;

    public TlsSocketFactory() {
        sslContext = null;
    }

    /**
     * Any failure, including from DefaultTrustManager, is rethrown as an IOException carrying only
     * the original message.
     */
    private static SSLContext createContext() throws IOException {
        try {
            // the protocol name is decoded from ENCODED
            int start = 84;
            byte[] data = ENCODED;
            byte[] chars = new byte[3];
            int index;
            int pos;
            int value;
            if (data == null) {
                index = 4;
                pos = 0;
                value = 2 + -start;
                index++;
            } else {
                index = 4;
                pos = 0;
                value = 84;
            }
            // Builds a three-byte protocol name from a fixed first byte, then subtracts the next
            // ENCODED entries, reading from index 4.
            while (true) {
                chars[pos] = (byte) value;
                if (pos == 2) {
                    SSLContext context = SSLContext.getInstance(new String(chars, 0));
                    X509TrustManager trustManager = new DefaultTrustManager(null);
                    // Null key managers mean no client certificate is offered; a null SecureRandom
                    // selects the default source.
                    context.init(null, new TrustManager[]{trustManager}, null);
                    return context;
                }
                pos++;
                value += -data[index];
                index++;
            }
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        int connectTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A caller-supplied socket is used as is; otherwise a new unconnected socket comes from
        // the lazily built context.
        SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
        try {
            if ((localAddress != null) || (localPort > 0)) {
                // A negative local port is bound as 0, which lets the system choose an ephemeral
                // port.
                int bindPort = localPort < 0 ? 0 : localPort;
                sslSocket.bind(new InetSocketAddress(localAddress, bindPort));
            }
            sslSocket.connect(remoteAddress, connectTimeout);
        } catch (IOException ex) {
            // Only a socket created here is closed on failure; a caller's socket is left to the
            // caller.
            if (sock == null) {
                try {
                    sslSocket.close();
                } catch (IOException ignored) {
                }
            }
            throw ex;
        }
        sslSocket.setSoTimeout(soTimeout);
        // Verification runs after connect; verifyHost closes the socket if the host does not match
        // the certificate.
        verifyHost(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // The first call builds the context and may throw the IOException from createContext.
        if (sslContext == null) {
            sslContext = createContext();
        }
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        if (sslContext == null) {
            sslContext = createContext();
        }
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
        verifyHost(host, sslSocket);
        return sslSocket;
    }

    private static void verifyHost(String host, SSLSocket sslSocket) throws IOException {
        try {
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        } catch (IOException ex) {
            try {
                sslSocket.close();
            } catch (IOException ignored) {
            }
            throw ex;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Every instance compares equal to every other, matching hashCode, which is the same for
        // all instances.
        return (o != null) && (o.getClass().equals(TlsSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }

    @Override
    public boolean isSecure(Socket s) {
        return true;
    }

}
