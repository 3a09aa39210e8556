/*
 * SSLSocketFactory that wraps the platform's default TLS factory and adds TLSv1.1 and TLSv1.2 to
 * the enabled protocols of every SSL socket it creates. Cipher-suite queries go straight to the
 * delegate. Each createSocket variant delegates, then passes the result through
 * enableTlsProtocols.
 */
package tv.telnevia.lark.api.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    /**
     * Passing null key managers, trust managers and random source to init makes the context use
     * the platform defaults. The checked exceptions propagate, and HttpRequest's static
     * initializer catches them.
     */
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }
    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
    }
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
    }
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    // 在已启用的协议之外追加 TLSv1.1 和 TLSv1.2
    private Socket enableTlsProtocols(Socket sock){
        // Null and non-SSL sockets are returned untouched.
        if(sock != null && sock instanceof SSLSocket){
            SSLSocket socket = (SSLSocket) sock;
            String[] oldsupport = socket.getEnabledProtocols();

            List<String> nSupport = new ArrayList<>();
            // Example: a socket enabled for TLSv1 ends up enabled for TLSv1, TLSv1.1 and TLSv1.2,
            // in that order.
            if(oldsupport!=null && oldsupport.length>0){
                nSupport.addAll(Arrays.asList(oldsupport));
            }
            Collections.addAll(nSupport, "TLSv1.1", "TLSv1.2");
            // setEnabledProtocols throws IllegalArgumentException if the platform does not support
            // a listed name, and that exception propagates out of createSocket.
            socket.setEnabledProtocols(nSupport.toArray(new String[nSupport.size()]));
        }
        return sock;
    }
}
