/*
 * Arc whose centre and radius come from CircleSegment's element parsing. This constructor then
 * overrides the default 0 and 360 angles with the element's theta1 and theta2 values.
 */
package org.gartarex.mpvtannotation.primitive.shape.segment;

import java.text.NumberFormat;
import java.util.Locale;

import org.jdom.Element;

public class ArcSegment extends CircleSegment {

    public ArcSegment(double cx, double cy, double r, double theta1, double theta2) {
        super(cx, cy, r, theta1, theta2);
    }

    public ArcSegment(Element e) {
        super(e);
        try {
            NumberFormat doubleParser = NumberFormat.getNumberInstance(Locale.ROOT);
            // An absent or unreadable attribute ends in the IllegalArgumentException below, so
            // every arc read from XML must carry both angles.
            _theta1 = doubleParser.parse(e.getAttributeValue("theta1")).doubleValue();
            _theta2 = doubleParser.parse(e.getAttributeValue("theta2")).doubleValue();
        } catch (Exception ex) {
            throw new IllegalArgumentException("cannot parse theta values", ex);
        }

    }
}
