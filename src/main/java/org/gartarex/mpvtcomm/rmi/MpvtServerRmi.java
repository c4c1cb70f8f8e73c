/*
 * Publishes a local command server to RMI clients and takes it down again. The constructor wraps
 * the server in a RemoteServer. startServer creates a registry with a LocalSocketFactory, exports
 * the wrapper on the same port and binds it, and stopServer undoes all three steps. Both methods
 * are synchronized and guarded by _registry, which is non-null exactly while the server runs, so a
 * repeated start or stop does nothing.
 */
package org.gartarex.mpvtcomm.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtclient.IMpvtServer;

/**
 * Serves an IMpvtServer's executeCommand(String) over Java RMI. startServer creates an RMI
 * registry on the given port of this machine and binds, under BOUND_NAME, a remote object
 * implementing IMpvtServerRemote; registry and object listen on that one port. Without a host the
 * port is opened on the loopback address only, so only programs on this machine can connect.
 * <p>
 * A client on this machine:
 * <pre>
 * Registry r = LocateRegistry.getRegistry("localhost", port);
 * IMpvtServerRemote s = (IMpvtServerRemote) r.lookup(MpvtServerRmi.BOUND_NAME);
 * String response = s.executeCommand("&lt;request command=\"version\" id=\"1\"/&gt;");
 * </pre>
 */
public class MpvtServerRmi {

    /**
     * The name the remote object is bound under in the registry.
     */
    public static final String BOUND_NAME = "MpvtServer";
    private final String _host;
    private final int _port;
    private final RemoteServer _remoteServer;
    /**
     * Set only after a fully successful start and cleared by stopServer, so it also serves as the
     * running flag.
     */
    private Registry _registry;

    /**
     * The exported object: it hands each request to the server.
     */
    private static final class RemoteServer implements IMpvtServerRemote {

        private final IMpvtServer _server;
        private final boolean _logCommands;

        RemoteServer(IMpvtServer server, boolean logCommands) {
            _server = server;
            _logCommands = logCommands;
        }

        /**
         * RMI may run calls on several threads at once, so the wrapped server's executeCommand can
         * be entered concurrently. The request and response are logged only when logCommands was
         * set, and the response is passed back unchanged.
         */
        @Override
        public String executeCommand(String request) {
            Logger logger = Logger.getLogger(MpvtServerRmi.class.getName());
            if (_logCommands) {
                logger.log(Level.INFO, "RMI request: {0}", request);
            }
            String response = _server.executeCommand(request);
            if (_logCommands) {
                logger.log(Level.INFO, "RMI response: {0}", response);
            }
            return response;
        }
    }

    /**
     * @param host the address of this machine to listen on; null for the loopback address
     * @param port the port of the registry and the remote object
     * @param server the server the requests go to
     * @param logCommands log each request and response at INFO level
     */
    public MpvtServerRmi(String host, int port, IMpvtServer server, boolean logCommands) {
        // Checking here makes a missing server fail at construction instead of on the first remote
        // call.
        if (server == null) {
            throw new IllegalArgumentException("No server to serve");
        }
        _host = host;
        _port = port;
        _remoteServer = new RemoteServer(server, logCommands);
    }

    /**
     * Creates the registry, exports the remote object and binds it.
     *
     * @throws RemoteException if the port cannot be opened (e.g. it is in use) or binding fails
     */
    public synchronized void startServer() throws RemoteException {
        // Already running, so the existing registry and binding are kept.
        if (_registry != null) {
            return;
        }
        LocalSocketFactory sf = new LocalSocketFactory(_host);
        // One factory instance is the client and the server factory of both the registry and the
        // object, which lets them share _port.
        Registry registry = LocateRegistry.createRegistry(_port, sf, sf);
        try {
            // Exporting returns the stub that clients receive; the stub carries sf as its client
            // socket factory.
            IMpvtServerRemote stub = (IMpvtServerRemote) UnicastRemoteObject.exportObject(_remoteServer, _port, sf, sf);
            // rebind replaces any earlier binding under the name instead of failing.
            registry.rebind(BOUND_NAME, stub);
        } catch (RemoteException | RuntimeException ex) {
            unexport(_remoteServer);
            unexport(registry);
            throw ex;
        }
        _registry = registry;
        // Integer.toString keeps MessageFormat from grouping the port digits (1099 would show as
        // 1,099). The doubled quotes print as single quotes.
        Logger.getLogger(MpvtServerRmi.class.getName()).log(Level.INFO, "RMI server bound as ''{0}'' on port {1}", new Object[]{BOUND_NAME, Integer.toString(_port)});
    }

    /**
     * Unbinds and unexports everything startServer made, closing the port. Does nothing when the
     * server is not running.
     */
    public synchronized void stopServer() {
        if (_registry == null) {
            return;
        }
        try {
            // A failed unbind is only logged, and the unexports below still run.
            _registry.unbind(BOUND_NAME);
        } catch (Exception ex) {
            Logger.getLogger(MpvtServerRmi.class.getName()).log(Level.FINE, "unbind failed", ex);
        }
        // A forced unexport ends the object even while calls are in progress; the registry is
        // unexported after it.
        unexport(_remoteServer);
        unexport(_registry);
        _registry = null;
    }

    /**
     * Unexports one remote object with force. An object that is no longer exported is skipped
     * without an error, so a stop after a partly failed start does not throw.
     */
    private static void unexport(java.rmi.Remote obj) {
        try {
            UnicastRemoteObject.unexportObject(obj, true);
        } catch (NoSuchObjectException ex) {
            // not exported
        }
    }
}
