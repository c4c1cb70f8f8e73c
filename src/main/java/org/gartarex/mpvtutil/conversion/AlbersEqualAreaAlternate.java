package org.gartarex.mpvtutil.conversion;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * A conversion implementation for the Albers Equal Area coordinate
 * projection.
 */
@Deprecated
public class AlbersEqualAreaAlternate extends CoordinateBase implements ICoordinateConversion {

    private double _referenceLonDeg;
    private double _referenceLatDeg;
    private double _convFact;
    private double _standardParallelLowerRad;
    private double _standardParallelUpperRad;
    private double _n;
    private double _c;
    private double _p0;
    private double _falseEasting;
    private double _falseNorthing;

    /**
     * Constructs a coordinate converter instance
     * @param text a string value describing a valid AlbersEqualArea coordinate conversion
     */
    public AlbersEqualAreaAlternate(String text) {

        try {

            //Break the string apart and locate this projection
            String sParts[] = text.split(",");
            for (int i = 0; i < sParts.length; i++) {
                if (sParts[i].trim().equalsIgnoreCase(getProjectionType().toString())) {
                    // Fields follow the part naming the projection: unit, lon0, lat0, lower,
                    // upper, false easting, false northing. The parallels are taken as already in
                    // the stored unit, which is the form toString writes.
                    _unitTranslation = UNITTRANSLATION.valueOf(sParts[i + 1]);
                    _referenceLonDeg = Double.parseDouble(sParts[i + 2]);
                    _referenceLatDeg = Double.parseDouble(sParts[i + 3]);
                    _standardParallelLowerRad = Double.parseDouble(sParts[i + 4]);
                    _standardParallelUpperRad = Double.parseDouble(sParts[i + 5]);
                    _falseEasting = Double.parseDouble(sParts[i + 6]);
                    _falseNorthing = Double.parseDouble(sParts[i + 7]);
                    // Sphere radius expressed in the output unit, so projected distances come out
                    // in that unit directly. If GetAsMeters returns 1000, this is 6378.137.
                    _convFact = 6378137d / _unitTranslation.GetAsMeters();

                    commonCtor();

                    return;
                }
            }

        } catch (Exception ex) {
            // Any parse or index failure, and the NotApplicable check in commonCtor, surfaces as
            // IllegalArgumentException with the input text.
            throw new IllegalArgumentException("Cannot constuct a " + getClass().getName()
                    + " coordinate converter instance using the constructor argument '"
                    + text + "'. Original error was " + ex.getMessage());
        }
    }

    /**
     * Constructs a coordinate converter instance
     * @param referenceLonDeg the reference longitude for the projection, in degrees
     * @param referenceLatDeg the reference latitude for the projection, in degrees
     * @param standardParallelLowerDeg the lower standard latitude value for the projection, in degrees
     * @param standardParallelUpperDeg the upper standard latitude value for the projection, in degrees
     * @param unitTranslation the desired translation unit
     */
    public AlbersEqualAreaAlternate(double referenceLonDeg,
            double referenceLatDeg,
            double standardParallelLowerDeg,
            double standardParallelUpperDeg,
            UNITTRANSLATION unitTranslation) {
        this(referenceLonDeg, referenceLatDeg,
                standardParallelLowerDeg, standardParallelUpperDeg, 0, 0, unitTranslation);
    }

    /**
     * Constructs a coordinate converter instance
     * @param referenceLonDeg the reference longitude for the projection, in degrees
     * @param referenceLatDeg the reference latitude for the projection, in degrees
     * @param standardParallelLowerDeg the lower standard latitude value for the projection, in degrees
     * @param standardParallelUpperDeg the upper standard latitude value for the projection, in degrees
     * @param falseEasting additional translation in the x (east) direction
     * @param falseNorthing additional translation in the y (north) direction
     * @param unitTranslation the desired translation unit
     */
    public AlbersEqualAreaAlternate(double referenceLonDeg,
            double referenceLatDeg,
            double standardParallelLowerDeg,
            double standardParallelUpperDeg,
            double falseEasting, double falseNorthing,
            UNITTRANSLATION unitTranslation) {
        _referenceLonDeg = referenceLonDeg;
        _referenceLatDeg = referenceLatDeg;
        _standardParallelLowerRad = IGlobal.RAD_DEG * standardParallelLowerDeg;
        _standardParallelUpperRad = IGlobal.RAD_DEG * standardParallelUpperDeg;
        _unitTranslation = unitTranslation;
        _convFact = 6378137d / _unitTranslation.GetAsMeters();
        _falseEasting = falseEasting;
        _falseNorthing = falseNorthing;

        commonCtor();
    }

    @Override
    public ICoordinateConversion clone() {
        // The parallels are converted back with DEG_RAD because this constructor applies RAD_DEG
        // to them.
        return new AlbersEqualAreaAlternate(_referenceLonDeg, _referenceLatDeg,
                _standardParallelLowerRad * IGlobal.DEG_RAD,
                _standardParallelUpperRad * IGlobal.DEG_RAD,
                _falseEasting, _falseNorthing,
                _unitTranslation);
    }

    private void commonCtor() {

        // _convFact divides by GetAsMeters, so a real unit is required.
        if (_unitTranslation == UNITTRANSLATION.NotApplicable) {
            throw new IllegalArgumentException("You must specify a valid unit translation when using this projection");
        }

        // n is the mean of the sines of the two parallels. C = cos²φ1 + 2n sin φ1. p0 is the
        // radius at the reference latitude, so y is zero there before false northing.
        _n = (Math.sin(_standardParallelLowerRad)
                + Math.sin(_standardParallelUpperRad)) / 2d;
        _c = Math.cos(_standardParallelLowerRad) * Math.cos(_standardParallelLowerRad)
                + 2 * _n * Math.sin(_standardParallelLowerRad);
        _p0 = _convFact * Math.sqrt(_c - 2 * _n * Math.sin(_referenceLatDeg * IGlobal.RAD_DEG)) / _n;
    }

    @Override
    public PROJECTION getProjectionType() {
        return PROJECTION.AlbersEqualArea;
    }

    @Override
    public IXYPoint LLToXY(double lon, double lat, IXYPoint pnt) {

        if (pnt == null) {
            pnt = new XYPoint();
        }

        double p, theta;
        // The reference longitude is subtracted in degrees without wrapping.
        theta = _n * (lon - _referenceLonDeg) * IGlobal.RAD_DEG;
        p = _convFact * Math.sqrt(_c - 2 * _n * Math.sin(lat * IGlobal.RAD_DEG)) / _n;
        pnt.setX(p * Math.sin(theta) + _falseEasting);
        pnt.setY(_p0 - p * Math.cos(theta) + _falseNorthing);

        return pnt;
    }

    /**
     * @param x in the projection's translation unit
     * @param y in the projection's translation unit
     */
    @Override
    public ILatLonPoint XYToLL(double x, double y, ILatLonPoint pnt) {

        if (pnt == null) {
            pnt = new LatLonPoint();
        }

        // False offsets are removed in the output unit, which is the unit they were added in.
        x -= _falseEasting;
        y -= _falseNorthing;


        double p = Math.sqrt(x * x + (_p0 - y) * (_p0 - y));

        // atan2 returns an angle in (-π, π]; scaling by n keeps the quadrant right when n is negative.
        double theta = Math.atan2(_n * x, _n * (_p0 - y));

        double lon = _referenceLonDeg + IGlobal.DEG_RAD * theta / _n;
        // Inverts p = R·sqrt(C − 2n sin φ)/n, giving sin φ = (C − (p·n/R)²)/(2n).
        double lat = IGlobal.DEG_RAD * Math.asin((_c - p * _n / (_convFact) * (p * _n / (_convFact))) / (2 * _n));

        pnt.setLonLat(lon, lat);

        return pnt;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof AlbersEqualAreaAlternate) {
            AlbersEqualAreaAlternate otherCast = (AlbersEqualAreaAlternate) other;
            if (_referenceLonDeg == otherCast._referenceLonDeg
                    && _referenceLatDeg == otherCast._referenceLatDeg
                    && _standardParallelLowerRad == otherCast._standardParallelLowerRad
                    && _standardParallelUpperRad == otherCast._standardParallelUpperRad
                    && _unitTranslation == otherCast._unitTranslation
                    && _falseEasting == otherCast._falseEasting
                    && _falseNorthing == otherCast._falseNorthing) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * @return the reference longitude value for the projection, in degrees
     */
    public double getReferenceLonDeg() {
        return _referenceLonDeg;
    }

    /**
     * @return the reference latitude value for the projection, in degrees
     */
    public double getReferenceLatDeg() {
        return _referenceLatDeg;
    }

    /**
     * @return the lower standard latitude value for the projection, in degrees
     */
    public double getStandardParallelLowerDeg() {
        return _standardParallelLowerRad * IGlobal.DEG_RAD;
    }

    /**
     * @return the upper standard latitude value for the projection, in degrees
     */
    public double getStandardParallelUpperDeg() {
        return _standardParallelUpperRad * IGlobal.DEG_RAD;
    }

    /**
     * @return the false easting value for the projection
     */
    public double getFalseEasting() {
        return _falseEasting;
    }

    /**
     * @return the false northing value for the projection
     */
    public double getFalseNorthing() {
        return _falseNorthing;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(getProjectionType()).append(",");
        sb.append(_unitTranslation).append(",");
        sb.append(_referenceLonDeg).append(",");
        sb.append(_referenceLatDeg).append(",");
        sb.append(_standardParallelLowerRad).append(",");
        sb.append(_standardParallelUpperRad).append(",");
        sb.append(_falseEasting).append(",");
        // Ends without an ellipsoid field. getProjectionType gives AlbersEqualArea, so the factory
        // rebuilds this string as an AlbersEqualArea instance.
        sb.append(_falseNorthing);

        return sb.toString();
    }
}
