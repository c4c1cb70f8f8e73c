/*
 * Axis-aligned rectangle stored as a min/max box in 0 to 100 units. drawSegment scales the box
 * into a rectangle. getSegmentAsShape translates both corners through the customizer.
 * EllipseSegment builds on both paths and inscribes an ellipse in the same box.
 */
package org.gartarex.mpvtannotation.primitive.shape.segment;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.Locale;

import org.jdom.Element;
import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.XYPoint;

public class RectangleSegment extends SegmentPrimitive implements IShapeObject {

    /**
     * The min corner is (x,y) and the max corner is (x+width, y+height).
     */
    protected MinMaxBox _mmb;

    public RectangleSegment(double x, double y, double width, double height) {
        _mmb = new MinMaxBox(new XYPoint(x, y), new XYPoint(x + width, y + height));
    }

    public RectangleSegment(MinMaxBox mmb) {
        _mmb = new MinMaxBox(mmb);
    }

    /**
     * The superclass constructor reads connection points first. Then x, y, w and h are all
     * required, and a missing or unreadable one becomes IllegalArgumentException.
     */
    public RectangleSegment(Element e) {
        super(e);
        try {
            NumberFormat doubleParser = NumberFormat.getNumberInstance(Locale.ROOT);
            double x = doubleParser.parse(e.getAttributeValue("x")).doubleValue();
            double y = doubleParser.parse(e.getAttributeValue("y")).doubleValue();
            double w = doubleParser.parse(e.getAttributeValue("w")).doubleValue();
            double h = doubleParser.parse(e.getAttributeValue("h")).doubleValue();
            _mmb = new MinMaxBox(new XYPoint(x, y), new XYPoint(x + w, y + h));
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }

    }

    @Override
    public void drawSegment(Graphics2D g, Rectangle r) {
        double widthRatio = r.width / 100.0D;
        double heightRatio = r.height / 100.0D;
        int x = (int) (_mmb.min().getX() * widthRatio) + r.x;
        int y = (int) (_mmb.min().getY() * heightRatio) + r.y;
        // drawRect covers w+1 by h+1 pixels, so the minus one keeps the outline to the scaled
        // size. Example: box (10,20)-(60,70) in a 200x100 rectangle at (5,5) gives x=25, y=25,
        // w=99, h=49.
        int w = (int) ((_mmb.max().getX() - _mmb.min().getX()) * widthRatio) - 1;
        int h = (int) ((_mmb.max().getY() - _mmb.min().getY()) * heightRatio) - 1;
        g.drawRect(x, y, w, h);
    }

    @Override
    public Shape getSegmentAsShape(IAnnotationCustomizer customizer, AnnotationCoordinateInfo annotationCoordinateInfo) {
        Point2D p1 = customizer.translateBasePoint(annotationCoordinateInfo, _mmb.min(), null);
        Point2D p2 = customizer.translateBasePoint(annotationCoordinateInfo, _mmb.max(), null);
        // The corners are truncated to int separately from their difference, so width and height
        // come from the unrounded translated values.
        return new Rectangle((int) p1.getX(), (int) p1.getY(), (int) (p2.getX() - p1.getX()), (int) (p2.getY() - p1.getY()));
    }

}
