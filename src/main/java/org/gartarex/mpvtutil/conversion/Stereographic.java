/*
 * Projects longitude/latitude in degrees onto a plane touching the sphere at a chosen tangent
 * point, and inverts that projection. Planar values are in the units of the unit translation,
 * shifted by the false easting and northing. Every constructor stores the degree inputs and then
 * relies on commonCtor to derive the radians, the sine and cosine of the tangent latitude and the
 * radius factor that LLToXY and XYToLL both read. toString writes the comma-separated layout that
 * the String constructor parses, so a description can be turned back into an equal converter.
 */
package org.gartarex.mpvtutil.conversion;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

import java.util.Arrays;

/**
 * Stereographic coordinate transform on a sphere with the WGS-84 equator radius.
 *
 */
public class Stereographic extends CoordinateBase implements ICoordinateConversion {

    /**
     * Tolerance for hitting the antipode in LLToXY, and for the tangent point or a polar tangent
     * in XYToLL.
     */
    private static final double EPSILON = 1.0e-6;
    private double _tangentialLon, _tangentialLat, _falseEasting, _falseNorthing, _convFact, _scale, _tangentialLonRad, _tangentialLatRad, _sinTangentialLat, _cosTangentialLat;

    public Stereographic(double tangentialLonInDegrees, double tangentialLatInDegrees, UNITTRANSLATION unitTranslation) {
        this(tangentialLonInDegrees, tangentialLatInDegrees, 1.0, unitTranslation);
    }

    public Stereographic(double tangentialLonInDegrees, double tangentialLatInDegrees, double scale, UNITTRANSLATION unitTranslation) {
        this(tangentialLonInDegrees, tangentialLatInDegrees, scale, 0.0, 0.0, unitTranslation);

    }

    /**
     * Goes through the full constructor, so commonCtor recomputes every derived field from the
     * stored degrees.
     */
    @Override
    public ICoordinateConversion clone() {
        return new Stereographic(_tangentialLon, _tangentialLat, _scale, _falseEasting, _falseNorthing, _unitTranslation);
    }

    /**
     * Looks for a token that names this projection, trimmed and ignoring case, and reads the next
     * six tokens as unit, longitude, latitude, scale, false easting and false northing. The unit
     * token is not trimmed, so it must match an enum name exactly. Too few tokens, a bad number or
     * an unknown unit is rethrown as IllegalArgumentException, and so is the unit check inside
     * commonCtor.
     */
    public Stereographic(String description) {
        super();
        try {
            String[] sParts = description.split(",");
            for (int i = 0; i < sParts.length; i++) {
                if (sParts[i].trim().equalsIgnoreCase(getProjectionType().toString())) {
                    _unitTranslation = UNITTRANSLATION.valueOf(sParts[i + 1]);
                    _tangentialLon = Double.parseDouble(sParts[i + 2]);
                    _tangentialLat = Double.parseDouble(sParts[i + 3]);
                    _scale = Double.parseDouble(sParts[i + 4]);
                    _falseEasting = Double.parseDouble(sParts[i + 5]);
                    _falseNorthing = Double.parseDouble(sParts[i + 6]);
                    commonCtor();
                    break;
                }
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot constuct a " + this.getClass().getName() + " coordinate converter instance using the constructor argument '" + description
                    + "'. Original error was " + ex.getMessage());
        }
        // Repeated here because when no token names the projection, the loop ends without ever
        // calling commonCtor.
        if (_unitTranslation == UNITTRANSLATION.NotApplicable) {

            throw new IllegalArgumentException("You must specify a valid unit translation whe using a stereographic projection");
        }
    }

    /**
     * @param FalseEastingInMetersOrFeet  easting false offset, same units as output coordinate
     * @param FalseNorthingInMetersOrFeet northing false offset, same units as output coordinate
     */
    public Stereographic(double tangentialLonInDegrees,
                         double tangentialLatInDegrees,
                         double scale,
                         double FalseEastingInMetersOrFeet,
                         double FalseNorthingInMetersOrFeet, UNITTRANSLATION unitTranslation) {
        this._tangentialLon = tangentialLonInDegrees;
        this._tangentialLat = tangentialLatInDegrees;
        this._falseEasting = FalseEastingInMetersOrFeet;
        this._falseNorthing = FalseNorthingInMetersOrFeet;
        this._scale = scale;
        this._unitTranslation = unitTranslation;
        // Must come last, since it reads every field assigned above.
        commonCtor();
    }

    /**
     * Rejects NotApplicable because the radius factor needs a length unit. For example, scale 1
     * with a GetAsMeters of 0.3048 gives _convFact = 6378137 / 0.3048 ≈ 20925646.
     */
    private void commonCtor() {
        if (_unitTranslation == UNITTRANSLATION.NotApplicable) {

            throw new IllegalArgumentException("You must specify a valid unit translation whe using a stereographic projection");
        }

        this._tangentialLonRad = _tangentialLon * (Math.PI / 180.0);

        this._tangentialLatRad = _tangentialLat * (Math.PI / 180.0);

        this._sinTangentialLat = Math.sin(_tangentialLatRad);
        this._cosTangentialLat = Math.cos(_tangentialLatRad);

        // sphere radius in meters, converted to the output units
        this._convFact = (_scale * 6.378137E06) / _unitTranslation.GetAsMeters();
    }

    /**
     * Oblique stereographic forward formulas, where k is twice the radius over one plus the cosine
     * of the angular distance from the tangent point. At the tangent point itself dLon is 0 and
     * the denominator is 1 + sin² + cos² = 2. So k equals _convFact, x is the false easting and y
     * the false northing.
     */
    @Override
    public IXYPoint LLToXY(double lonInDegrees, double latInDegrees, IXYPoint tmpPoint) {

        if (tmpPoint == null) {
            tmpPoint = new XYPoint();
        }
        //    degrees to radians
        double lon = lonInDegrees * (Math.PI / 180.0);
        double lat = latInDegrees * (Math.PI / 180.0);

        double k;

        // avoid the antipode of the tangent point
        if (Math.abs(lat + this._tangentialLatRad) <= EPSILON) {

            lat = -_tangentialLatRad * (1.0 - EPSILON);
        }

        double sdLon = Math.sin(lon - _tangentialLonRad);
        double cdLon = Math.cos(lon - _tangentialLonRad);
        double sinLat = Math.sin(lat);
        double cosLat = Math.cos(lat);


        // The denominator is one plus the cosine of the angular distance to the tangent point, so
        // it is 2 at the tangent point and 0 at its antipode.
        k = (2.0 * _convFact) / (1.0 + _sinTangentialLat * sinLat + _cosTangentialLat * cosLat * cdLon);
        tmpPoint.setX(k * cosLat * sdLon + _falseEasting);
        tmpPoint.setY(k * (_cosTangentialLat * sinLat - _sinTangentialLat * cosLat * cdLon) + _falseNorthing);
        return tmpPoint;
    }

    /**
     * Inverts LLToXY: rho is the planar distance from the tangent point and c the angular distance
     * it stands for. For example, rho = 2·_convFact gives c = 2·atan(1) = 90°. This matches
     * LLToXY, where a point 90° away has k = 2·_convFact.
     */
    @Override
    public ILatLonPoint XYToLL(double xInMetersOrFeet, double yInMetersOrFeet, ILatLonPoint res) {


        if (res == null) {
            res = new LatLonPoint();
        }

        // Create working variables

        double lam, phi;

        double adjX = xInMetersOrFeet - _falseEasting;
        double adjY = yInMetersOrFeet - _falseNorthing;
        double rho = Math.sqrt(adjX * adjX + adjY * adjY);
        double c = 2.0 * Math.atan2(rho, 2.0 * _convFact);
        double sinc = Math.sin(c);
        double cosc = Math.cos(c);

        // Near the tangent point rho is about zero and the general formula would divide by it, so
        // the tangent latitude is used instead.
        if (Math.abs(rho) < EPSILON) {

            phi = this._tangentialLatRad;
        } else {

            phi = Math.asin(cosc * _sinTangentialLat + adjY * sinc * _cosTangentialLat / rho);
        }

        if (Math.abs(adjX) < EPSILON && Math.abs(adjY) < EPSILON) {

            lam = _tangentialLonRad;
        } else if (Math.abs(this._cosTangentialLat) < EPSILON) {

            // Polar tangent point: the tangent longitude lies along negative y for a north-pole
            // tangent and along positive y for a south-pole one.
            lam = _tangentialLonRad + Math.atan2(adjX, this._tangentialLatRad > 0 ? -adjY : adjY);
        } else {

            // atan2 keeps the quadrant, so the result lies within 180° of the tangent longitude
            // and is not wrapped further.
            lam = _tangentialLonRad + Math.atan2(adjX * sinc, rho * _cosTangentialLat * cosc - adjY * sinc * _sinTangentialLat);
        }

        res.setLonLat(Math.toDegrees(lam), Math.toDegrees(phi));// technique to set both values at once
        return res;//return as latitude and longitude in degrees
    }

    /**
     * Compares exact doubles, and scale and unit enter only through _convFact, so two instances
     * with the same scale-to-unit ratio compare equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Stereographic) {
            Stereographic otherCast = (Stereographic) other;
            if (this._tangentialLon == otherCast._tangentialLon &&
                    this._tangentialLat == otherCast._tangentialLat &&
                    this._falseEasting == otherCast._falseEasting &&
                    this._falseNorthing == otherCast._falseNorthing &&
                    this._convFact == otherCast._convFact) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0, which equals treats as the same value.
        return Arrays.hashCode(new double[]{_tangentialLon + 0.0, _tangentialLat + 0.0,
                _falseEasting + 0.0, _falseNorthing + 0.0, _convFact + 0.0});
    }

    /**
     * Field order is the same order the String constructor reads back.
     */
    @Override
    public String toString() {
                StringBuilder sb = new StringBuilder();
        sb.append(this.getProjectionType()).append(",");
        sb.append(this._unitTranslation).append(",");
        sb.append(_tangentialLon).append(",");
        sb.append(_tangentialLat).append(",");
        sb.append(_scale).append(",");
        sb.append(_falseEasting).append(",");
        sb.append(_falseNorthing);
        return sb.toString();
    }

    public double getTangentialLon() {
        return this._tangentialLon;
    }

    public double getTangentialLat() {
        return this._tangentialLat;
    }

    public double getFalseEasting() {
        return this._falseEasting;
    }

    public double getFalseNorthing() {
        return this._falseNorthing;
    }

    public double getScale() {
        return this._scale;
    }

    @Override
    public PROJECTION getProjectionType() {
        return PROJECTION.Stereographic;
    }


}
