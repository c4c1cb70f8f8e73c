/*
 * Open polyline of ordered points in 0 to 100 units. The points come from coordinate arrays, point
 * collections, or the "point" children of an XML element. drawSegment scales them into a
 * rectangle. getSegmentAsShape maps each point through the customizer into a path. PolygonSegment
 * and LineConnector reuse the array and both rendering paths.
 */
package org.gartarex.mpvtannotation.primitive.shape.segment;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.jdom.Element;
import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * Defines a line which is made of 1 or more points.
 */
public class LineSegment extends SegmentPrimitive {

    /**
     * Points in order; drawSegment draws an open polyline through them.
     */
    protected final IXYPoint[] _points;

    public LineSegment(double[] x, double[] y) {
        // Extra values in the longer array are ignored. For example, three x values and two y
        // values give two points.
        int sz = Math.min(x.length, y.length);
        _points = new XYPoint[sz];
        for (int i = 0; i < sz; i++) {
            _points[i] = new XYPoint(x[i], y[i]);
        }
    }

    public LineSegment(XYPoint[] pnts) {
        // Each point is rebuilt as a new XYPoint, so the array holds no reference to the caller's
        // point objects.
        _points = new XYPoint[pnts.length];
        for (int i = 0; i < pnts.length; i++) {
            _points[i] = new XYPoint(pnts[i].getX(), pnts[i].getY());
        }
    }

    /**
     * Same copying as the array constructor. The list is read by index, once per coordinate.
     */
    public LineSegment(List<XYPoint> pnts) {
        _points = new XYPoint[pnts.size()];
        for (int i = 0; i < pnts.size(); i++) {
            _points[i] = new XYPoint(pnts.get(i).getX(), pnts.get(i).getY());
        }
    }

    public LineSegment(Element e) {
        super(e);
        try {
            List<Element> points = e.getChildren("point");
            _points = new IXYPoint[points.size()];
            NumberFormat doubleParser = NumberFormat.getNumberInstance(Locale.ROOT);
            for (int i = 0; i < points.size(); i++) {
                // The superclass constructor has already read any connection points. These are the
                // segment's own path points, and their x and y attributes are both required.
                _points[i] = new XYPoint();
                _points[i].setX(doubleParser.parse(points.get(i).getAttributeValue("x")).doubleValue());
                _points[i].setY(doubleParser.parse(points.get(i).getAttributeValue("y")).doubleValue());
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }


    }

    @Override
    public void drawSegment(Graphics2D g, Rectangle r) {
        double widthRatio = r.width / 100.0D;
        double heightRatio = r.height / 100.0D;
        int[] x = new int[_points.length];
        int[] y = new int[_points.length];
        for (int i = 0; i < _points.length; i++) {
            // Example: point (25,50) in a 400x200 rectangle at (0,0) maps to (100,100). Casting to
            // int truncates toward zero.
            x[i] = (int) (_points[i].getX() * widthRatio) + r.x;
            y[i] = (int) (_points[i].getY() * heightRatio) + r.y;
        }
        // With no points, nothing is drawn. With one point, drawPolyline gets a single vertex.
        g.drawPolyline(x, y, _points.length);
    }

    @Override
    public Shape getSegmentAsShape(IAnnotationCustomizer customizer, AnnotationCoordinateInfo annotationCoordinateInfo) {
        // The point count serves as the path's initial capacity.
        GeneralPath path = new GeneralPath(Path2D.WIND_NON_ZERO, _points.length);
        Point2D p = null;
        for (int i = 0; i < _points.length; i++) {
            // Each call gets the point returned by the previous iteration, or null for the first
            // one. The first point starts the path and the rest extend it.
            p = customizer.translateBasePoint(annotationCoordinateInfo, _points[i], p);
            if (i == 0) {
                path.moveTo(p.getX(), p.getY());
            } else {
                path.lineTo(p.getX(), p.getY());
            }
        }
        return path;
    }
}
