/*
 * Closed polygon over the LineSegment points. Drawing uses drawPolygon. The Shape form takes the
 * parent's open path and adds a final edge back to the first point. Both steps use the parent's
 * coordinate mapping.
 */
package org.gartarex.mpvtannotation.primitive.shape.segment;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

import org.jdom.Element;
import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * A closed polygon.
 */
public class PolygonSegment extends LineSegment implements IShapeObject {

    public PolygonSegment(double[] x, double[] y) {
        super(x, y);
    }

    public PolygonSegment(XYPoint[] pnts) {
        super(pnts);
    }

    public PolygonSegment(List<XYPoint> pnts, boolean fill) {
        super(pnts);
    }

    public PolygonSegment(Element e) {
        super(e);
    }

    @Override
    public void drawSegment(Graphics2D g, Rectangle r) {
        double widthRatio = r.width / 100.0D;
        double heightRatio = r.height / 100.0D;
        int[] x = new int[_points.length];
        int[] y = new int[_points.length];
        for (int i = 0; i < _points.length; i++) {
            x[i] = (int) (_points[i].getX() * widthRatio) + r.x;
            y[i] = (int) (_points[i].getY() * heightRatio) + r.y;
        }
        // drawPolygon joins the last vertex to the first itself, so no repeated point is needed.
        g.drawPolygon(x, y, _points.length);
    }

    @Override
    public Shape getSegmentAsShape(IAnnotationCustomizer customizer, AnnotationCoordinateInfo annotationCoordinateInfo) {
        // LineSegment returns a GeneralPath, so the cast below applies unless an override returns
        // another Shape.
        Shape s = super.getSegmentAsShape(customizer, annotationCoordinateInfo);
        if (s instanceof GeneralPath) {
            // The first point is translated again to end the path where it began. This needs at
            // least one point.
            Point2D p = customizer.translateBasePoint(annotationCoordinateInfo, _points[0], null);
            ((GeneralPath) s).lineTo(p.getX(), p.getY());
        }
        return s;
    }
}
