/*
 * Circle or arc given by centre, radius and two angles in degrees. drawSegment places it in a
 * rectangle whose width and height each span 100 units. getSegmentAsShape maps it through the
 * customizer into an open Arc2D. With the default angles, 0 and 360, both paths give a full
 * circle.
 */
package org.gartarex.mpvtannotation.primitive.shape.segment;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.Locale;

import org.jdom.Element;
import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtutil.primitives.XYPoint;

public class CircleSegment extends SegmentPrimitive implements IShapeObject {

    /**
     * Centre and radius in the same 0 to 100 units used by drawSegment's scaling.
     */
    protected double _cx, _cy, _r;
    /**
     * Passed to drawArc and Arc2D as start angle and extent in degrees, so _theta2 is a sweep from
     * _theta1.
     */
    protected double _theta1 = 0, _theta2 = 360;

    public CircleSegment(double cx, double cy, double r) {
        this(cx, cy, r, 0, 360);
    }

    protected CircleSegment(double cx, double cy, double r, double theta1, double theta2) {
        _cx = cx;
        _cy = cy;
        _r = r;
        _theta1 = theta1;
        _theta2 = theta2;
    }

    public CircleSegment(Element e) {
        super(e);
        try {
            NumberFormat doubleParser = NumberFormat.getNumberInstance(Locale.ROOT);
            _cx = doubleParser.parse(e.getAttributeValue("cx")).doubleValue();
            _cy = doubleParser.parse(e.getAttributeValue("cy")).doubleValue();
            _r = doubleParser.parse(e.getAttributeValue("r")).doubleValue();
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }

    }

    @Override
    public void drawSegment(Graphics2D g, Rectangle r) {
        double widthRatio = r.width / 100.0D;
        double heightRatio = r.height / 100.0D;
        int x = (int) ((_cx - _r) * widthRatio) + r.x;
        int y = (int) ((_cy - _r) * heightRatio) + r.y;
        // The smaller ratio keeps the box square. Example: r is 200x100 at (10,20), centre
        // (50,50), radius 10. The ratios are 2 and 1, so x=(40*2)+10=90, y=(40*1)+20=60, and
        // dia=10*1*2-1=19.
        int dia = (int) (_r * Math.min(widthRatio, heightRatio)) * 2 - 1;
        g.drawArc(x, y, dia, dia,
                (int) _theta1,
                (int) _theta2);
    }

    @Override
    public Shape getSegmentAsShape(IAnnotationCustomizer customizer, AnnotationCoordinateInfo annotationCoordinateInfo) {
        // Translating the centre and the corner offset by one radius on both axes gives the device
        // radius separately per axis, so unequal axis scaling yields an elliptical arc.
        Point2D c = customizer.translateBasePoint(annotationCoordinateInfo, new XYPoint(_cx, _cy), null);
        Point2D r = customizer.translateBasePoint(annotationCoordinateInfo, new XYPoint(_cx + _r, _cy + _r), null);
        int radx = (int) (r.getX() - c.getX());
        int rady = (int) (r.getY() - c.getY());
        return new Arc2D.Double(
                (int) c.getX() - radx,
                (int) c.getY() - rady,
                2 * radx,
                2 * rady,
                (int) _theta1,
                (int) _theta2,
                Arc2D.OPEN);
    }
}
