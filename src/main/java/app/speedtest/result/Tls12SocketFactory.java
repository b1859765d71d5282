/*
 * Wraps the default TLS socket factory so that each socket returned by any createSocket overload
 * first passes through enableTls12, while cipher suite queries are forwarded unchanged. The
 * delegate built in the constructor does all connection work; this class only adjusts the protocol
 * list of what it returns.
 */
package app.speedtest.result;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that enables only TLS 1.2 on the sockets it creates.
 */
public class Tls12SocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // getInstance("TLS") with init(null, null, null) uses the platform's default key managers,
        // trust managers and random source; its factory becomes the delegate.
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        this.delegate = context.getSocketFactory();
    }

    public final Socket enableTls12(final Socket socket) {
        // Null and non-SSL sockets pass through unchanged; setEnabledProtocols replaces the whole
        // enabled list rather than adding to it.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is unconnected here, so the protocol limit is already in place when a later
        // connect starts the handshake.
        return this.enableTls12(this.delegate.createSocket());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suite lists come straight from the delegate; only protocols are restricted.
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s; autoClose decides whether closing the result also
        // closes s.
        return this.enableTls12(this.delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return this.enableTls12(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return this.enableTls12(this.delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return this.enableTls12(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return this.enableTls12(this.delegate.createSocket(address, port, localAddress, localPort));
    }
}
