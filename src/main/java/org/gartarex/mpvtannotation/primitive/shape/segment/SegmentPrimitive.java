/*
 * Abstract base of every segment type. It holds optional connection points read from a
 * "connectionpoints" child whose "point" children carry x and y attributes. Subclasses that parse
 * XML call this constructor first through super(e). The no-argument constructor, used by the
 * coordinate-based subclass constructors, leaves the connection points null.
 */
package org.gartarex.mpvtannotation.primitive.shape.segment;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import org.jdom.Element;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

public abstract class SegmentPrimitive implements ISegmentPrimitive {

    /**
     * Null unless the element had a "connectionpoints" child. An empty child yields an empty
     * array.
     */
    protected IXYPoint[] _connectionPoints;

    public SegmentPrimitive() {
    }

    public SegmentPrimitive(Element e) {
        Element connectPoints = e.getChild("connectionpoints");
        if (connectPoints != null) {
            List<Element> points = connectPoints.getChildren("point");
            _connectionPoints = new IXYPoint[points.size()];
            // The root locale reads a decimal point whatever the JVM's default locale.
            NumberFormat doubleParser = NumberFormat.getNumberInstance(Locale.ROOT);
            try {
                for (int i = 0; i < points.size(); i++) {
                    _connectionPoints[i] = new XYPoint();
                    _connectionPoints[i].setX(doubleParser.parse(points.get(i).getAttributeValue("x")).doubleValue());
                    _connectionPoints[i].setY(doubleParser.parse(points.get(i).getAttributeValue("y")).doubleValue());
                }
            } catch (ParseException parseException) {
                // Only ParseException is turned into IllegalArgumentException, and its cause is
                // not attached. Any other exception from the loop propagates unchanged.
                throw new IllegalArgumentException("The x and y values of the connectionpoints element cannoot be parsed.");
            }
        }

    }


}
