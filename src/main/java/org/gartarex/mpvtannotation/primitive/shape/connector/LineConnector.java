/*
 * Builds a connector polyline from an XML element. LineSegment's constructor runs first and fills
 * the points and connection points. This constructor then reads each "point" child again to record
 * whether it carries a true "fixed" attribute.
 */
package org.gartarex.mpvtannotation.primitive.shape.connector;

import java.util.List;

import org.jdom.Element;
import org.gartarex.mpvtannotation.primitive.shape.segment.LineSegment;

public class LineConnector extends LineSegment implements IConnectorObject {

    /**
     * Per-point flag, parallel to _points by index.
     */
    protected boolean[] _pointIsFixed;

    public LineConnector(Element e) {
        super(e);
        try {
            List<Element> points = e.getChildren("point");
            _pointIsFixed = new boolean[points.size()];
            // Both arrays are sized from the same "point" children, so their lengths agree once
            // the superclass constructor has returned.
            assert (_points.length == _pointIsFixed.length) : "array sizing error in LineConnector";
            for (int i = 0; i < points.size(); i++) {
                String fixed = points.get(i).getAttributeValue("fixed");
                _pointIsFixed[i] = false;
                // A missing attribute leaves the flag false. Boolean.parseBoolean yields true only
                // for "true" (any letter case), so any other text also gives false.
                if (fixed != null) _pointIsFixed[i] = Boolean.parseBoolean(fixed);
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }

    }
}
