/*
 * Two forms of the same command call, one taking XML text and one taking a parsed JDOM Document;
 * callers use whichever form they already hold.
 */
package org.gartarex.mpvtclient;

import org.jdom.Document;

/**
 * The command interface of the workstation: a request is an XML document whose root element has
 * the attributes command and id; the response is a document with root element response (same
 * command and id) holding an errorCode (see IMpvtConstants.ErrorCodes) and the command's results.
 */
public interface IMpvtServer {

    /**
     * @param request the request document as XML text
     * @return the response document as XML text
     */
    String executeCommand(String request);

    Document executeCommand(Document request);
}
