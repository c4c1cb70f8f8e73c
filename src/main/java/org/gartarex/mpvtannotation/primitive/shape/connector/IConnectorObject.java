/*
 * Marker interface with no members; LineConnector implements it to tag connector segments.
 */
package org.gartarex.mpvtannotation.primitive.shape.connector;

public interface IConnectorObject {
}
