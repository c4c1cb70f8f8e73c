/*
 * Converts longitude/latitude in degrees to planar x,y and back with the spherical transverse
 * Mercator formulas, using the ellipsoid only for its equator radius. The constructors chain to
 * the seven-argument one, which keeps the origin in radians for the math and in degrees for the
 * getters and clone, and folds the scale factor and radius into _scale. LLToXY works in meters,
 * divides by the unit's meters and then adds the false offsets. XYToLL undoes these steps in
 * reverse order, so the false offsets are in output units.
 */
package org.gartarex.mpvtutil.conversion;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * Converts between long/lat and x,y. X,y values in meters, feet, or googlePixels (or any linear measure)
 * One  interface into converting between the coordinate systems
 * Be sure to look up the tangent longitude for your projection!
 *
 */
public class TransverseMercator implements ICoordinateConversion {

    static final double CSCALE = .9996;
    static final double EPSILON = 1e-6;
    /**
     * _scale is the scale factor times the equator radius, in meters, not the bare factor.
     */
    private final double _lat0, _lon0, _scale;
    private final ILatLonPoint _originInDegrees;
    private final double _falseEasting, _falseNorthing;
    private final EarthEllipsoid _ellipse;
    private final UNITTRANSLATION _unitTranslation;

    @Override
    public TransverseMercator clone() {
        // getScale divides the radius back out, since the constructor multiplies it in again.
        return new TransverseMercator(getTangentLon(), getOriginLat(), getFalseEasting(), getFalseNorthing(), _ellipse, _unitTranslation, getScale());
    }

    public TransverseMercator() {
        this(-105, 40, EarthEllipsoid.WGS84, UNITTRANSLATION.Meters);
    }

    public TransverseMercator(double tangentLonInDegrees, double lat0InDegrees, EarthEllipsoid ellipse, UNITTRANSLATION unitTranslation) {
        this(tangentLonInDegrees, lat0InDegrees, 0, 0, ellipse, unitTranslation);
    }

    public TransverseMercator(double tangentLonInDegrees, double lat0InDegrees,
                              double FalseEastingInMetersOrFeet, double FalseNorthingInMetersOrFeet, EarthEllipsoid ellipse, UNITTRANSLATION unitTranslation) {
        this(tangentLonInDegrees, lat0InDegrees, FalseEastingInMetersOrFeet, FalseNorthingInMetersOrFeet, ellipse, unitTranslation, CSCALE);
    }

    public TransverseMercator(double tangentLonInDegrees, double lat0InDegrees,
                              double FalseEastingInMetersOrFeet, double FalseNorthingInMetersOrFeet,
                              EarthEllipsoid ellipse, UNITTRANSLATION unitTranslation, double scale) {
        this._lon0 = (Math.PI / 180.0) * (tangentLonInDegrees);
        this._lat0 = (Math.PI / 180.0) * lat0InDegrees;
        this._ellipse = ellipse;
        // For example, 0.9996 with an equator radius of 6378137 m gives 6375585.7452.
        this._scale = scale * _ellipse.getEquatorRadius();
        this._falseEasting = FalseEastingInMetersOrFeet;
        this._falseNorthing = FalseNorthingInMetersOrFeet;
        this._unitTranslation = unitTranslation;
        // Keeps the inputs in degrees so the getters return them without a radian round trip. This
        // constructor takes longitude first.
        this._originInDegrees = new LatLonPoint(tangentLonInDegrees, lat0InDegrees);

    }

    /**
     * Default scale is 0.9996.
     *
     * @return the scale factor without the equator radius
     */
    private double getScale() {
        return _scale / _ellipse.getEquatorRadius();
    }

    private double getTangentLon() {
        return this._originInDegrees.getLon();
    }

    private double getOriginLat() {
        return this._originInDegrees.getLat();
    }

    private double getFalseEasting() {
        return _falseEasting;
    }

    private double getFalseNorthing() {
        return _falseNorthing;
    }

    @Override
    public IXYPoint LLToXY(double lonInDegrees, double latInDegrees) {
        return LLToXY(lonInDegrees, latInDegrees, null);
    }

    /**
     * b is the sine of the angular distance from the central meridian. x is atanh(b) and y the
     * angle along the meridian past the origin latitude, both times _scale. On the central
     * meridian dlon is 0, so b and x are 0 and y is _scale·(lat - lat0), and the origin itself
     * maps to the false offsets.
     */
    @Override
    public IXYPoint LLToXY(double lonInDegrees, double latInDegrees, IXYPoint tmpPoint) {

        double lat = (Math.PI / 180.0) * latInDegrees;
        double lon = (Math.PI / 180.0) * lonInDegrees;

        double x, y;

        if (tmpPoint == null) {
            tmpPoint = new XYPoint();
        }


        // spherical transverse Mercator, used even for an ellipsoid
        double dlon = lon - _lon0;
        double b = Math.cos(lat) * Math.sin(dlon);

        // |b| = 1 only for a point on the equator 90° from the central meridian, where atanh is
        // infinite; such a point comes back as the bare false offsets.
        if (Math.abs(Math.abs(b) - 1) < EPSILON) {
            x = 0;
            y = 0;
        } else {
            x = _scale * atanh(b);
            y = _scale * (Math.atan2(Math.tan(lat), Math.cos(dlon)) - _lat0);
        }
        // Converts to output units before the false offsets, which are already in those units, are
        // added.
        x /= _unitTranslation.GetAsMeters();
        y /= _unitTranslation.GetAsMeters();

        x += _falseEasting;
        y += _falseNorthing;
        tmpPoint.setXY(x, y);// technique to set both values at once
        return tmpPoint;
    }

    @Override
    public ILatLonPoint XYToLL(double x, double y) {
        return XYToLL(x, y, null);
    }

    /**
     * Reverses LLToXY: removes the offsets, goes back to meters, divides by _scale to get radians,
     * then adds the origin latitude. A point at exactly the false offsets gives x = 0 and y =
     * lat0. So latitude is asin(sin lat0) = lat0 and longitude is lon0 + atan2(0, cos lat0) =
     * lon0.
     */
    @Override
    public ILatLonPoint XYToLL(double x, double y, ILatLonPoint tmpPoint) {

        if (tmpPoint == null) {
            tmpPoint = new LatLonPoint();
        }
        // spherical inverse transverse Mercator, used even for an ellipsoid

        x -= _falseEasting;
        y -= _falseNorthing;

        x *= _unitTranslation.GetAsMeters();
        y *= _unitTranslation.GetAsMeters();
        x /= _scale;
        y /= _scale;

        y += _lat0;

        double toLon = (_lon0 + Math.atan2(sinh(x), Math.cos(y))) * (180.0 / Math.PI);
        double toLat = Math.asin(Math.sin(y) / cosh(x)) * (180.0 / Math.PI);


        tmpPoint.setLat(toLat);
        tmpPoint.setLon(toLon);
        return tmpPoint;
    }

    @Override
    public UNITTRANSLATION getUnitTranslation() {
        return _unitTranslation;
    }

    @Override
    public PROJECTION getProjectionType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Infinite at ±1; LLToXY calls it only after excluding |b| near 1.
     */
    private double atanh(double x) {
        return 0.5 * Math.log((1 + x) / (1 - x));
    }

    /**
     * cosh is even, so it is computed from |x|, and 1/a reuses the single exp call.
     */
    private double cosh(double x) {

        double a = x;
        if (a < 0)
            a = Math.abs(x);
        a = Math.exp(a);
        return 0.5 * (a + 1 / a);

    }

    /**
     * sinh is odd, so the value is computed from |x| and the sign put back; zero returns x
     * unchanged.
     */
    private double sinh(double x) {
        if (x == 0)
            return x;
        double a = x;
        if (a < 0)
            a = Math.abs(x);
        a = Math.exp(a);
        if (x < 0)
            return -0.5 * (a - 1 / a);
        else
            return 0.5 * (a - 1 / a);

    }


}
