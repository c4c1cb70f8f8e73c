package org.gartarex.mpvtannotation.primitive.shape.segment;

/**
 * Marks a segment as a shape.
 */
public interface IShapeObject {
}
