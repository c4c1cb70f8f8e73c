/*
 * A Socket subclass that adds no members and keeps all inherited behaviour.
 */
package org.gartarex.mpvtnb.clientsupport;

import java.net.Socket;

public class RmiSocket extends Socket {
  
}
