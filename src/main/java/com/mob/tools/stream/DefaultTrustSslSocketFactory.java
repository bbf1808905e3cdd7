/*
 * Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext. Both
 * overridden createSocket methods delegate to that context's socket factory; the truststore
 * argument goes to the superclass constructor.
 */
package com.mob.tools.stream;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DefaultTrustSslSocketFactory extends SSLSocketFactory {
    /**
     * Initialized after super(truststore) returns and before init runs; if TLS is unavailable,
     * construction fails with NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public DefaultTrustSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        // null trust managers: certificates are checked against the system trust store
        sslContext.init(null, null, new SecureRandom());
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over the given connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
