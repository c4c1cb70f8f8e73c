/*
 * Maps longitude and latitude to x,y by multiplying the degree offsets from a reference point by
 * two constant factors, and maps back by dividing by them. commonCtor works out both factors from
 * the reference latitude and the unit, so it must run after those are set; both constructors go
 * through it, and clone uses the first. The text written by toString is what the string
 * constructor parses, so the two must change together.
 */
package org.gartarex.mpvtutil.conversion;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * Flat earth (equirectangular) projection about a reference point: x is the distance east along
 * the reference parallel, y the distance north along the meridian, both on a sphere with the
 * WGS-84 equator radius, in the unit of the unit translation. The reference point maps to 0,0.
 */
public class FlatEarth extends CoordinateBase implements ICoordinateConversion {

    /**
     * A sphere radius equal to the WGS-84 equator radius.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    private double _referenceLon;
    private double _referenceLat;
    /**
     * x units per degree of longitude at the reference latitude.
     */
    private double _xFactor;
    /**
     * y units per degree of latitude.
     */
    private double _yFactor;

    public FlatEarth(double referenceLonInDegrees, double referenceLatInDegrees, UNITTRANSLATION unitTranslation) {
        _referenceLon = referenceLonInDegrees;
        _referenceLat = referenceLatInDegrees;
        _unitTranslation = unitTranslation;
        commonCtor();
    }

    /**
     * Parses the toString form: type, unit, reference lon, reference lat.
     */
    public FlatEarth(String description) {
        super();
        // The type name may appear at any field; the next three fields are read after it. Missing
        // or malformed fields throw inside the try and are rethrown as IllegalArgumentException.
        // If no field names the type, the loop ends and the second throw runs.
        try {
            String[] sParts = description.split(",");
            for (int i = 0; i < sParts.length; i++) {
                if (sParts[i].trim().equalsIgnoreCase(getProjectionType().toString())) {
                    _unitTranslation = UNITTRANSLATION.valueOf(sParts[i + 1].trim());
                    _referenceLon = Double.parseDouble(sParts[i + 2]);
                    _referenceLat = Double.parseDouble(sParts[i + 3]);
                    commonCtor();
                    return;
                }
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot constuct a " + this.getClass().getName() + " coordinate converter instance using the constructor argument '" + description
                    + "'. Original error was " + ex.getMessage());
        }
        throw new IllegalArgumentException("Cannot constuct a " + this.getClass().getName() + " coordinate converter instance using the constructor argument '" + description + "'.");
    }

    private void commonCtor() {
        // length of one degree in output units, east along the reference parallel and north
        double metersPerDegree = EARTH_RADIUS * IGlobal.RAD_DEG;
        _yFactor = metersPerDegree / _unitTranslation.GetAsMeters();
        // Meridians converge, so the x factor is the y factor scaled by the cosine of the
        // reference latitude; at the equator the two are equal.
        _xFactor = _yFactor * Math.cos(_referenceLat * IGlobal.RAD_DEG);
    }

    @Override
    public ICoordinateConversion clone() {
        // Builds a fresh instance from the same three fields instead of using Object.clone.
        return new FlatEarth(_referenceLon, _referenceLat, _unitTranslation);
    }

    @Override
    public IXYPoint LLToXY(double lonInDegrees, double latInDegrees, IXYPoint tmpPoint) {
        if (tmpPoint == null) {
            tmpPoint = new XYPoint();
        }
        // For example, a point 1° east and 0.5° north of the reference gives x = _xFactor and y =
        // 0.5 × _yFactor.
        tmpPoint.setXY((lonInDegrees - _referenceLon) * _xFactor, (latInDegrees - _referenceLat) * _yFactor);
        return tmpPoint;
    }

    @Override
    public ILatLonPoint XYToLL(double x, double y, ILatLonPoint tmpPoint) {
        if (tmpPoint == null) {
            tmpPoint = new LatLonPoint();
        }
        // This is the exact inverse of LLToXY, dividing by the same two factors.
        tmpPoint.setLonLat(_referenceLon + x / _xFactor, _referenceLat + y / _yFactor);
        return tmpPoint;
    }

    public double getReferenceLon() {
        return _referenceLon;
    }

    public double getReferenceLat() {
        return _referenceLat;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FlatEarth) {
            FlatEarth o = (FlatEarth) other;
            // Compares the same three fields that hashCode combines.
            return _referenceLon == o._referenceLon && _referenceLat == o._referenceLat && _unitTranslation == o._unitTranslation;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(_referenceLon) * 31 + Double.hashCode(_referenceLat) + _unitTranslation.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The field order must be type, unit, lon, lat, matching positions i+1 to i+3 in the
        // string constructor.
        sb.append(getProjectionType()).append(",");
        sb.append(_unitTranslation).append(",");
        sb.append(_referenceLon).append(",");
        sb.append(_referenceLat);
        return sb.toString();
    }

    @Override
    public PROJECTION getProjectionType() {
        return PROJECTION.FlatEarth;
    }
}
