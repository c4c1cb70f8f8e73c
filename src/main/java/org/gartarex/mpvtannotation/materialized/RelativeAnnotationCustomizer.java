/*
 * Anchors an annotation shape to one latitude/longitude point and draws it at a screen position
 * and size derived from that point and the current map scale. Screen points pass through the
 * MapScale and the coordinate converter into lat/lon and back. interpMapScale interpolates between
 * whole pixels so fractional screen points keep sub-pixel precision. Under adjustToZoom sizing,
 * translateBasePoint scales offsets by the recorded unitless map scale divided by the current one.
 * convertMagnificationToSize, setEnclosingScreenRectangle and setSizingType fold that ratio into
 * the magnification factor and then record the current scale. The screen rectangle is cached until
 * a move, resize or forced recompute, and the location, scale and factor round-trip through a
 * "loc" XML child.
 */
package org.gartarex.mpvtannotation.materialized;

import hec.map.MapScale;

import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.jdom.Element;
import org.gartarex.mpvtannotation.IAnnotationShape;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * Implements the interface IAnnotationCustomizer to provide methods and
 * properties for customizing (i.e. drawing) an annotation shape given latitude
 * and longitude coordinates of a single point.  The customized annotation
 * shape supports scaling.  The customizer can be restored from and
 * writting to an XML element for persistence.
 *
 */
public class RelativeAnnotationCustomizer extends DefaultAnnotationCustomizer {

    // Latitude and longitude of point used to render annotation.
    private final ILatLonPoint _latLonPoint;
    // Unitless scalar map scale when this annotation is resized.
    private double _unitlessMapScale;
    // Cached enclosing rectangle
    private Rectangle2D _cachedRect = null;
    // Relative size used if this components size changes.
    private double _relativeMagnificationFactor = 1.0; // 100%

    /**
     * Converts the pixel location to map coordinates with the given MapScale, then to lat/lon; the
     * unitless scale recorded here is the reference that later zoom ratios are measured against.
     */
    public RelativeAnnotationCustomizer(IAnnotationShape baseShape, Point screenLoc,
            double unitlessMapScale, MapScale mapScale, ICoordinateConversion coordConverter) throws Exception{
        super(baseShape);

        double x = mapScale.x2e(screenLoc.x);
        double y = mapScale.y2n(screenLoc.y);
        _latLonPoint = coordConverter.XYToLL(x, y);

        _unitlessMapScale = unitlessMapScale;

    }

    /**
     * Restores from the "loc" child written by toXmlElement, where x holds the longitude and y the
     * latitude; without that child the point defaults to 0,0 and the scale to 1, the same values
     * toXmlElement leaves out when defaults are not requested.
     */
    public RelativeAnnotationCustomizer(Element root, Map<String, IAnnotationShape> baseShapes) throws Exception {
        super(root, baseShapes);

        Element e = root.getChild("loc");
        if (e != null) {
            double x = Double.parseDouble(e.getAttributeValue("x"));
            double y = Double.parseDouble(e.getAttributeValue("y"));
            _latLonPoint = new LatLonPoint(x, y);
            _unitlessMapScale = Double.parseDouble(e.getAttributeValue("scale"));
            try {
                // A value that does not parse as a number leaves the factor at its default of 1.0.
                _relativeMagnificationFactor = Double.parseDouble(e.getAttributeValue("magnificationFactor"));
            } catch (NumberFormatException exp) {
                // Do nothing...
            }
        } else {
            _latLonPoint = new LatLonPoint(0, 0);
            _unitlessMapScale = 1;
        }
    }

    /**
     * Copies the fields into a fresh LatLonPoint, so later setScreenLoc or
     * setEnclosingScreenRectangle calls on the copy, which change the point in place through its
     * setters, leave the source untouched; the copy's cached rectangle starts null and is rebuilt
     * on demand.
     */
    private RelativeAnnotationCustomizer(RelativeAnnotationCustomizer other) throws
            Exception {
        super(other);
        _unitlessMapScale = other._unitlessMapScale;
        _relativeMagnificationFactor = other._relativeMagnificationFactor;
        _latLonPoint = new LatLonPoint(other._latLonPoint.getLon(), other._latLonPoint.getLat());
    }

    @Override
    public void setScreenLoc(Point2D point, AnnotationCoordinateInfo annotationCoordinateInfo) {

        // The fractional screen point is interpolated to map coordinates and converted to lat/lon;
        // the values are copied into the existing final point rather than replacing it.
        Point2D p = interpMapScale(point, annotationCoordinateInfo);

        ILatLonPoint llp = annotationCoordinateInfo.getCoordConverter().XYToLL(p.getX(), p.getY());
        _latLonPoint.setLon(llp.getLon());
        _latLonPoint.setLat(llp.getLat());
        // The rectangle cached at the old position is recomputed on demand.
        _cachedRect = null;

        setModified(true);
    }

    @Override
    public void convertMagnificationToSize(AnnotationCoordinateInfo annotationCoordinateInfo) {
        if (getSizingType() == IAnnotationCustomizer.SizingType.adjustToZoom &&
                _unitlessMapScale != annotationCoordinateInfo.getUnitlessMapScale()) {
            // Example: a recorded scale of 2, a current scale of 4 and a factor of 1.0 give a
            // factor of 0.5, so a 12-point font becomes 6 points.
            _relativeMagnificationFactor *= _unitlessMapScale / annotationCoordinateInfo.getUnitlessMapScale();

            // Apply changes to font size
            double newFontPointSize = (getFont().getSize() * _relativeMagnificationFactor);
            // Guard against font being resized below a size of 1.
            int points = (int) Math.round(newFontPointSize);
            points = points < 1 ? 1 : points;
            // setFont is overridden below to reset the factor to 1.0, so the next step leaves the
            // factor holding only the rounding remainder: a 10-point font at factor 0.75 gives
            // 7.5, rounds to 8, and the factor becomes 7.5 / 8 = 0.9375.
            setFont(getFont().deriveFont((float) points));

            // Save any fraction not incorporated in to font size.
            _relativeMagnificationFactor *= newFontPointSize / points;

            // The rectangle is measured while the old scale is still recorded, so
            // translateBasePoint still applies the zoom ratio; the scale is updated only after the
            // new size is stored.
            _cachedRect = null;

            // Calculate rectangle occupied by annotation given current zoom
            Rectangle2D r = getEnclosingScreenRectangle(annotationCoordinateInfo, null, true);

            // Translate to anchor to current position.
            translateBasePoint(annotationCoordinateInfo, getShape().getAnchorPoint(), null);


            // Set new size
            setSizeInScreenCoords(new Point2D.Double(r.getWidth(), r.getHeight()));

            // From here on translateBasePoint uses a ratio of 1, since the zoom is now part of the
            // stored size.
            _unitlessMapScale = annotationCoordinateInfo.getUnitlessMapScale();
            setModified(true);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            return new RelativeAnnotationCustomizer(this);
        } catch (Exception exception) {
            // Any failure in the copy constructor is reported as CloneNotSupportedException,
            // without the original exception.
            throw new CloneNotSupportedException();
        }
    }

    @Override
    public void setEnclosingScreenRectangle(AnnotationCoordinateInfo annotationCoordinateInfo, Rectangle2D rect) {
        // setRect copies the values, so later changes to the caller's rect do not alter the cache.
        _cachedRect = new Rectangle2D.Double();
        _cachedRect.setRect(rect);

        // Calculate new anchor point based on GIS location and update.
        Point2D p = new Point2D.Double(_cachedRect.getX() + getShape().getAnchorPoint().getX() * _cachedRect.getWidth() / 100,
                _cachedRect.getY() + getShape().getAnchorPoint().getY() * _cachedRect.getHeight() / 100);

        // The anchor is given in percent of the shape; for example, a rectangle at 100,50 sized
        // 200 by 40 with anchor 50,50 puts p at 200,70, which is then converted to map coordinates
        // and lat/lon to become the new location.
        Point2D pMap = interpMapScale(p, annotationCoordinateInfo);
        ILatLonPoint llpAnchorPoint = annotationCoordinateInfo.getCoordConverter().XYToLL(pMap.getX(), pMap.getY());
        _latLonPoint.setLon(llpAnchorPoint.getLon());
        _latLonPoint.setLat(llpAnchorPoint.getLat());

        // Calculate size and set value
        p.setLocation(_cachedRect.getWidth(), _cachedRect.getHeight());
        // p is reused to carry width and height, so the stored size is the rectangle's size in
        // current screen pixels.
        setSizeInScreenCoords(p);

        // As in convertMagnificationToSize, the zoom ratio is folded into the factor, but the font
        // is left unchanged here.
        if (getSizingType() == IAnnotationCustomizer.SizingType.adjustToZoom &&
                _unitlessMapScale != annotationCoordinateInfo.getUnitlessMapScale()) {
            _relativeMagnificationFactor *= _unitlessMapScale / annotationCoordinateInfo.getUnitlessMapScale();
        }

        // Recording the current scale makes the stored size valid at this zoom, so
        // translateBasePoint starts again with a ratio of 1.
        _unitlessMapScale = annotationCoordinateInfo.getUnitlessMapScale();
        setModified(true);

    }

    @Override
    public Rectangle2D getEnclosingScreenRectangle(AnnotationCoordinateInfo annotationCoordinateInfo, Rectangle2D annotationRect, boolean forceRecompute) {
        // A null annotationRect makes the method allocate the result; otherwise the caller's
        // rectangle is filled and returned.
        if (annotationRect == null) {
            annotationRect = new Rectangle2D.Double();
        }

        if (_cachedRect != null && !forceRecompute) {
            annotationRect.setRect(_cachedRect);
        } else {
            // Calculate new rectangle for annotation.
            Point2D p1 = translateBasePoint(annotationCoordinateInfo, new XYPoint(0, 0), null);
            // Base points 0,0 and 100,100 are the shape's corners in percent, so translating them
            // gives the top-left and bottom-right screen corners; the result also refreshes the
            // cache.
            Point2D p2 = translateBasePoint(annotationCoordinateInfo, new XYPoint(100, 100), null);
            annotationRect.setRect(p1.getX(), p1.getY(), p2.getX() - p1.getX(), p2.getY() - p1.getY());

            // Calculate and save enclosing screen rectangle for use elsewhere.
            if (_cachedRect == null) {
                _cachedRect = new Rectangle2D.Double();
            }
            _cachedRect.setRect(annotationRect);
        }

        // Note: The annotationRect must be modified (and resized if needed) before this point.
        return annotationRect;
    }

    @Override
    public Point2D translateBasePoint(AnnotationCoordinateInfo annotationCoordinateInfo, IXYPoint basePoint, Point2D newPoint) {

        // Scale delta x and y aspect ratios.
        double sMult = 1.0;
        if (getSizingType() == IAnnotationCustomizer.SizingType.adjustToZoom) {
            // Example: placed at scale 2 and shown at scale 4, sMult is 0.5, which halves the
            // stored size on screen; other sizing types use the stored size unchanged.
            sMult = _unitlessMapScale / annotationCoordinateInfo.getUnitlessMapScale();
        }

        // Calculate local screen coordinates
        double lx = ((basePoint.getX() - getShape().getAnchorPoint().getX()) * sMult) * getSizeInScreenCoords().getX() / 100;
        // Offsets are measured from the anchor in percent of the stored size: base x 100, anchor x
        // 50 and width 200 with sMult 1 give lx = 100 pixels right of the anchor.
        double ly = ((basePoint.getY() - getShape().getAnchorPoint().getY()) * sMult) * getSizeInScreenCoords().getY() / 100;

        // Calculate new screen coordinates of this point based on center lat/lon
        IXYPoint p = _latLonPoint.getXY(annotationCoordinateInfo.getCoordConverter());

        // The anchor's screen position comes from the lat/lon point through the converter and
        // MapScale, rounded to whole pixels by the int return values.
        int xscrAnchorPoint = annotationCoordinateInfo.getMapScale().e2x(p.getX());
        int yscrAnchorPoint = annotationCoordinateInfo.getMapScale().n2y(p.getY());

        // A supplied newPoint is filled in place, so callers can reuse one object.
        if (newPoint == null) {
            newPoint = new Point2D.Double(xscrAnchorPoint + lx, yscrAnchorPoint + ly);
        } else {
            newPoint.setLocation(xscrAnchorPoint + lx, yscrAnchorPoint + ly);
        }
        return newPoint;
    }

    @Override
    public Element toXmlElement(Element parent, boolean includeDefaultSettings) {
        Element annotationRoot = new Element("relativeAnnotation");
        parent.addContent(annotationRoot);

        // The loc child is skipped only for the constructor defaults of 0,0 and scale 1 unless
        // defaults are requested; the superclass then writes its own settings into the same
        // relativeAnnotation element.
        if (includeDefaultSettings || !(_latLonPoint.getLon() == 0 && _latLonPoint.getLat() == 0 && _unitlessMapScale == 1)) {
            Element e = new Element("loc");
            e.setAttribute("x", Double.toString(_latLonPoint.getLon()));
            e.setAttribute("y", Double.toString(_latLonPoint.getLat()));
            e.setAttribute("scale", Double.toString(_unitlessMapScale));
            e.setAttribute("magnificationFactor", Double.toString(_relativeMagnificationFactor));
            annotationRoot.addContent(e);
        }

        return super.toXmlElement(annotationRoot, includeDefaultSettings);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RelativeAnnotationCustomizer) {
            RelativeAnnotationCustomizer other = (RelativeAnnotationCustomizer) obj;
            // Doubles are compared with exact equality, and the superclass check runs only after
            // these fields match.
            if (_latLonPoint.isPointEqual(other._latLonPoint) &&
                    _unitlessMapScale == other._unitlessMapScale &&
                    _relativeMagnificationFactor == other._relativeMagnificationFactor) {
                return (super.equals(obj));
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Each double is mixed as Double.hashCode does, with its high and low 32 bits XORed, over
        // the same fields that equals compares.
        hash = 79 * hash + (int) (Double.doubleToLongBits(_latLonPoint.getLon()) ^ (Double.doubleToLongBits(_latLonPoint.getLon()) >>> 32));
        hash = 79 * hash + (int) (Double.doubleToLongBits(_latLonPoint.getLat()) ^ (Double.doubleToLongBits(_latLonPoint.getLat()) >>> 32));
        hash = 79 * hash + (int) (Double.doubleToLongBits(_unitlessMapScale) ^ (Double.doubleToLongBits(_unitlessMapScale) >>> 32));
        hash = 79 * hash + (int) (Double.doubleToLongBits(_relativeMagnificationFactor) ^ (Double.doubleToLongBits(_relativeMagnificationFactor) >>> 32));
        return hash;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Every font change, including the one made by convertMagnificationToSize, makes the new
        // font the baseline at magnification 1.0.
        _relativeMagnificationFactor = 1.0;
    }

    @Override
    public void setSizingType(IAnnotationCustomizer.SizingType sizingType, AnnotationCoordinateInfo annotationCoordinateInfo) {

        // The zoom ratio built up under the current sizing type is folded in before switching, and
        // the current scale is recorded so the new type starts from this zoom.
        if (getSizingType() == IAnnotationCustomizer.SizingType.adjustToZoom &&
                _unitlessMapScale != annotationCoordinateInfo.getUnitlessMapScale()) {
            _relativeMagnificationFactor *= _unitlessMapScale / annotationCoordinateInfo.getUnitlessMapScale();
        }

        _unitlessMapScale = annotationCoordinateInfo.getUnitlessMapScale();

        super.setSizingType(sizingType, annotationCoordinateInfo);
    }

    @Override
    public double getMagnificationFactor() {
        return _relativeMagnificationFactor;
    }

    private Point2D interpMapScale(Point2D point, AnnotationCoordinateInfo annotationCoordinateInfo) {

        double x1, x2, y1, y2;

        // The whole pixels on either side of the point are mapped to map coordinates and the
        // fraction between them is interpolated linearly; for example, x = 10.25 gives x2e(10) +
        // 0.25 * (x2e(11) - x2e(10)).
        x1 = annotationCoordinateInfo.getMapScale().x2e((int) point.getX());
        y1 = annotationCoordinateInfo.getMapScale().y2n((int) point.getY());
        x2 = annotationCoordinateInfo.getMapScale().x2e((int) point.getX() + 1);
        y2 = annotationCoordinateInfo.getMapScale().y2n((int) point.getY() + 1);

        // Linearly interpolate the position of this point screen mater coordinates

        double x = x1 + ((point.getX() - (int) point.getX()) * (x2 - x1) / ((int) (point.getX() + 1) - (int) point.getX()));
        double y = y1 + ((point.getY() - (int) point.getY()) * (y2 - y1) / ((int) (point.getY() + 1) - (int) point.getY()));

        return new Point2D.Double(x, y);
    }
}
