/*
 * Supplies the sockets for both the RMI registry and the exported command server, and pins both
 * ends to one local address.
 */
package org.gartarex.mpvtcomm.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Socket factory that listens on one address of this machine (the loopback address unless a host
 * is given) and connects clients to that same address, whatever host name the stub carries.
 * Registry and server object share one port because their factories are equal.
 */
class LocalSocketFactory implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Host name or address to bind and connect to; null means the loopback address. It is resolved
     * again for every socket.
     */
    private final String _host;

    LocalSocketFactory(String host) {
        _host = host;
    }

    private InetAddress address() throws IOException {
        return _host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(_host);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return new Socket(address(), port);
    }

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        // 50 is the listen backlog handed to ServerSocket. The socket accepts connections only on
        // address().
        return new ServerSocket(port, 50, address());
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof LocalSocketFactory) {
            String h = ((LocalSocketFactory) other)._host;
            return _host == null ? h == null : _host.equals(h);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return _host == null ? 0 : _host.hashCode();
    }
}
