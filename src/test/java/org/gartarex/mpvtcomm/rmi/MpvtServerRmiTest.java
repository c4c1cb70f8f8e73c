/*
 * Starts MpvtServerRmi on a free loopback port with an in-process IMpvtServer, sends an XML
 * command through the RMI registry as a client would, and checks the echoed reply. It then checks
 * that after stopServer the registry no longer answers lookups.
 */
package org.gartarex.mpvtcomm.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.gartarex.mpvtclient.IMpvtServer;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class MpvtServerRmiTest {

    /**
     * Answers every request with a response naming its command and id and an errorCode of 0.
     */
    private static class EchoServer implements IMpvtServer {

        @Override
        public String executeCommand(String request) {
            try {
                Document doc = new SAXBuilder().build(new StringReader(request));
                return new XMLOutputter().outputString(executeCommand(doc));
            } catch (Exception ex) {
                return "<response><errorCode>2</errorCode></response>";
            }
        }

        @Override
        public Document executeCommand(Document request) {
            Element root = new Element("response");
            root.setAttribute("command", request.getRootElement().getAttributeValue("command"));
            root.setAttribute("id", request.getRootElement().getAttributeValue("id"));
            root.addContent(new Element("errorCode").setText("0"));
            return new Document(root);
        }
    }

    @Test
    public void clientSendsXmlCommandAndReadsResponse() throws Exception {
        int port;
        // Binding to port 0 lets the system choose a free loopback port; the socket is closed at
        // once so the server can take that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        MpvtServerRmi rmi = new MpvtServerRmi(null, port, new EchoServer(), false);
        rmi.startServer();
        try {
            // getRegistry only builds a stub; the first connection is made by lookup.
            Registry registry = LocateRegistry.getRegistry("localhost", port);
            IMpvtServerRemote server = (IMpvtServerRemote) registry.lookup(MpvtServerRmi.BOUND_NAME);
            String response = server.executeCommand("<request command=\"version\" id=\"7\"/>");
            Element root = new SAXBuilder().build(new StringReader(response)).getRootElement();
            assertEquals("response", root.getName());
            assertEquals("version", root.getAttributeValue("command"));
            assertEquals("7", root.getAttributeValue("id"));
            assertEquals("0", root.getChildText("errorCode"));
        } finally {
            rmi.stopServer();
        }
        // After stopServer the lookup must throw RemoteException. The AssertionError from fail is
        // not caught, so a registry that still answers fails the test.
        try {
            LocateRegistry.getRegistry("localhost", port).lookup(MpvtServerRmi.BOUND_NAME);
            fail("registry still answers after stopServer");
        } catch (java.rmi.RemoteException expected) {
            // port closed
        }
    }
}
