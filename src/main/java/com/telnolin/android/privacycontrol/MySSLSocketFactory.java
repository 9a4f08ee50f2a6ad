/*
 * Wraps another SSLSocketFactory, passing cipher-suite queries through unchanged and building
 * sockets with it, then limits each created socket to TLSv1.1 and TLSv1.2. The updater wraps each
 * HTTPS connection's default factory in one, so the update server is reached only over those
 * protocols.
 */
package com.telnolin.android.privacycontrol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {
    /**
     * Does the real socket creation; it is public and not final, so reassigning it changes the
     * factory used for later sockets.
     */
    public SSLSocketFactory delegate;

    
    public MySSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }
    
    
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    
    // Restrict created sockets to TLS 1.1 and 1.2.
    @Override
    public SSLSocket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The cast requires the delegate to return an SSLSocket; any other Socket type throws
        // ClassCastException.
        SSLSocket ssl = (SSLSocket) delegate.createSocket(s, host, port, autoClose);
        // Replaces the enabled list rather than adding to it; if the platform supports neither
        // version, this throws IllegalArgumentException and the connection fails.
        ssl.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        return ssl;
    }


    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // The same cast and protocol limit as the layered overload, repeated for each way of
        // naming the host.
        SSLSocket ssl = (SSLSocket) delegate.createSocket(host, port);
        ssl.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        return ssl;
    }


    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
        ssl.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        return ssl;
    }


    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(host, port);
        ssl.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        return ssl;
    }


    @Override
    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddress, int localPort) throws IOException {
        SSLSocket ssl = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
        ssl.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        return ssl;
    }
}
