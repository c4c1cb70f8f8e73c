/*
 * Ellipse inscribed in the min/max box kept by RectangleSegment. Drawing repeats the parent's
 * percent scaling. The Shape form is built from the bounds of the parent's translated Rectangle,
 * so the box logic lives in one place.
 */
package org.gartarex.mpvtannotation.primitive.shape.segment;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import org.jdom.Element;
import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtutil.primitives.MinMaxBox;

/**
 * Drawn, and as a Shape given, as an ellipse inscribed in the inherited box.
 */
public class EllipseSegment extends RectangleSegment {

    public EllipseSegment(double x, double y, double width, double height) {
        super(x, y, width, height);
    }

    public EllipseSegment(MinMaxBox mmb) {
        super(mmb);
    }

    public EllipseSegment(Element e) {
        super(e);
    }

    @Override
    public void drawSegment(Graphics2D g, Rectangle r) {
        double widthRatio = r.width / 100.0D;
        double heightRatio = r.height / 100.0D;
        int x = (int) (_mmb.min().getX() * widthRatio) + r.x;
        int y = (int) (_mmb.min().getY() * heightRatio) + r.y;
        // Same scaling and minus one as RectangleSegment.drawSegment, so an ellipse and a
        // rectangle on the same box share its outline extent.
        int w = (int) ((_mmb.max().getX() - _mmb.min().getX()) * widthRatio) - 1;
        int h = (int) ((_mmb.max().getY() - _mmb.min().getY()) * heightRatio) - 1;
        // An arc from 0 sweeping 360 degrees is the whole ellipse.
        g.drawArc(x, y, w, h, 0, 360);
    }

    @Override
    public Shape getSegmentAsShape(IAnnotationCustomizer customizer, AnnotationCoordinateInfo annotationCoordinateInfo) {
        // getBounds returns the integer Rectangle's own values, so the ellipse inherits the
        // parent's truncated device coordinates.
        Rectangle rect = super.getSegmentAsShape(customizer, annotationCoordinateInfo).getBounds();
        return new Ellipse2D.Double(rect.x, rect.y, rect.width, rect.height);
    }
}
