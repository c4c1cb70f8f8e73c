/*
 * Declares the one remote call of the command server: XML request text goes in and XML response
 * text comes out.
 */
package org.gartarex.mpvtcomm.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote face of the workstation's command server. A client looks it up in the RMI registry
 * on the workstation's RMI port (see MpvtServerRmi.BOUND_NAME) and sends an XML request document as
 * text; the XML response document comes back as text.
 */
public interface IMpvtServerRemote extends Remote {

    /**
     * Every method of a Remote interface must declare RemoteException for transport failures; the
     * implementation itself may leave it off.
     */
    String executeCommand(String request) throws RemoteException;
}
