package org.gartarex.mpvtannotation.primitive.shape.segment;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;

/**
 * Defines a segment of a shape.
 */
public interface ISegmentPrimitive {

    enum SegmentType {line, arc, rectangle, ellipse, circle, polygon, connector}

    /**
     * Implementations read coordinates as percentages of r: they scale by r.width/100 and
     * r.height/100, then offset by r.x and r.y.
     */
    void drawSegment(Graphics2D g, Rectangle r);

    /**
     * Returns this PrimitiveObject as a Shape object.
     *
     * @param annotationCoordinateInfo - annotation's coordinate information used to translate to device coordinates
     * @return a Shape representing the primitive object.
     */
    Shape getSegmentAsShape(IAnnotationCustomizer customizer, AnnotationCoordinateInfo annotationCoordinateInfo);

}
