package org.gartarex.mpvtutil.conversion;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * A conversion implementation for the Albers Equal Area coordinate
 * projection.
 */
public class AlbersEqualArea extends CoordinateBase implements ICoordinateConversion {

    /**
     * Used by adjustLong to remove whole turns of longitude.
     */
    private static final double TWO_PI = Math.PI * 2;
    private static final double PI_OVER_2 = Math.PI / 2;
    private static final double DBLLONG = 4.61168601e+18;
    private EarthEllipsoid _ellipsoid;
    private double _phi1;
    private double _phi2;
    private double _lngCentre;
    private double _latCentre;
    private double _falseEast;
    private double _falseNorth;
    private double _sinRho;
    private double _cosRho;
    private double _con;
    private double _c;
    private double _ns0;
    private double _rh;
    private double _ms1;
    private double _ms2;
    private double _qs0;
    private double _qs1;
    private double _qs2;

    /**
     * Returns an instance of this coordinate converter implementation that has been 
     * constructed using the minimum and maximum elements of the supplied bounding
     * box for the reference latitudes, and with no false easting or false northing.
     * @param mmbll the minimum and maximum longitude and latitude for the desired coordinate space
     * @param units the desired unit used for this coordinate space
     * @return the new coordinate converter
     */
    public static AlbersEqualArea getProjectionForArea(MinMaxBoxLL mmbll, UNITTRANSLATION units) {
        // The standard parallels sit a quarter of the way in from each latitude edge. For a box
        // spanning latitudes 20 to 60, the quarter is 10, so the parallels are 30 and 50. The
        // origin is the box's minimum longitude and minimum latitude.
        double latQuarter = (mmbll.max().getLat() - mmbll.min().getLat()) / 4d;
        double lat1 = mmbll.min().getLat() + latQuarter;
        double lat2 = mmbll.max().getLat() - latQuarter;
        return new AlbersEqualArea(mmbll.min().getLon(), mmbll.min().getLat(), lat1, lat2, units);
    }

    /**
     * Constructs a coordinate converter instance
     * @param text a string value describing a valid AlbersEqualArea coordinate conversion
     */
    public AlbersEqualArea(String text) {

        // Any failure is rethrown as IllegalArgumentException carrying the input text. This
        // includes a bad number, an unknown unit name, or too few fields after the projection
        // name.
        try {
            UNITTRANSLATION unitTranslation;
            double lon0, lat0, lat1, lat2, falseEast, falseNorth;
            EarthEllipsoid ee = null;

            //Break the string apart and locate this projection
            String sParts[] = text.split(",");
            for (int i = 0; i < sParts.length; i++) {
                // The text may hold other parts. Fields are read by offset from the part naming
                // this projection: unit, lon0, lat0, lat1, lat2, false easting, false northing,
                // then an optional ellipsoid name.
                if (sParts[i].trim().equalsIgnoreCase(getProjectionType().toString())) {

                    // The unit part is not trimmed before valueOf, so it must match the enum name
                    // exactly, with no space after the comma.
                    unitTranslation = UNITTRANSLATION.valueOf(sParts[i + 1]);
                    lon0 = Double.parseDouble(sParts[i + 2]);
                    lat0 = Double.parseDouble(sParts[i + 3]);
                    //The standard parallels are stored in radians
                    lat1 = Double.parseDouble(sParts[i + 4]) * IGlobal.DEG_RAD;
                    lat2 = Double.parseDouble(sParts[i + 5]) * IGlobal.DEG_RAD;
                    falseEast = Double.parseDouble(sParts[i + 6]);
                    falseNorth = Double.parseDouble(sParts[i + 7]);

                    // The ellipsoid is optional. If it is absent, or getType yields null, WGS84 is
                    // used.
                    if (sParts.length > i + 8) {
                        String ellipsiodName = sParts[i + 8];
                        ee = EarthEllipsoid.getType(sParts[i + 8]);
                    }

                    if (ee == null) {
                        ee = EarthEllipsoid.WGS84;
                    }

                    commonCtor(ee, lon0, lat0, lat1, lat2, falseEast, falseNorth, unitTranslation);

                    return;
                }
            }
            throw new IllegalArgumentException("No " + getProjectionType() + " part was found");
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot constuct a " + getClass().getName()
                    + " coordinate converter instance using the constructor argument '"
                    + text + "'. Original error was " + ex.getMessage());
        }
    }

    /**
     * Constructs a coordinate converter instance for the continental USA
     * @param unitTranslation the desired translation unit type
     */
    public AlbersEqualArea(UNITTRANSLATION unitTranslation) {
    	this(-96d, 23d, 29.5d, 45.5d, unitTranslation);
    }

    /**
     * Constructs a coordinate converter instance
     * @param lon0 the reference longitude for the projection
     * @param lat0 the reference latitude for the projection
     * @param lat1 the lower latitude for the projection
     * @param lat2 the upper latitude for the projection
     * @param unitTranslation the desired translation unit type
     */
    public AlbersEqualArea(double lon0, double lat0, double lat1, double lat2, UNITTRANSLATION unitTranslation) {
        this(EarthEllipsoid.WGS84, lon0, lat0, lat1, lat2, 0D, 0D, unitTranslation);
    }

    /**
     * Constructs a coordinate converter instance
     * @param lon0 the reference longitude for the projection
     * @param lat0 the reference latitude for the projection
     * @param lat1 the lower latitude for the projection
     * @param lat2 the upper latitude for the projection
     * @param falseEast additional translation in the x (east) direction
     * @param falseNorth additional translation in the y (north) direction
     * @param unitTranslation the desired translation unit
     */
    public AlbersEqualArea(double lon0, double lat0, double lat1, double lat2,
            double falseEast, double falseNorth, UNITTRANSLATION unitTranslation) {
        this(EarthEllipsoid.WGS84, lon0, lat0, lat1, lat2, falseEast, falseNorth, unitTranslation);
    }

    /**
     * Constructs a coordinate converter instance
     * @param ellipsoid the type of ellipsoid used by the projection
     * @param lon0 the reference longitude for the projection
     * @param lat0 the reference latitude for the projection
     * @param lat1 the lower latitude for the projection
     * @param lat2 the upper latitude for the projection
     * @param falseEast additional translation in the x (east) direction
     * @param falseNorth additional translation in the y (north) direction
     * @param unitTranslation the desired translation unit
     */
    public AlbersEqualArea(EarthEllipsoid ellipsoid, double lon0,
            double lat0, double lat1, double lat2,
            double falseEast, double falseNorth, UNITTRANSLATION unitTranslation) {
        commonCtor(ellipsoid, lon0, lat0, lat1, lat2, falseEast, falseNorth, unitTranslation);
    }

    /**
     * Main constructor initialization method.
     */
    private void commonCtor(EarthEllipsoid ellipsoid, double lon0,
            double lat0, double lat1, double lat2,
            double falseEast, double falseNorth, UNITTRANSLATION unitTranslation) {
        
        _ellipsoid = ellipsoid;
        _phi1 = lat1 * IGlobal.RAD_DEG;
        _phi2 = lat2 * IGlobal.RAD_DEG;
        _lngCentre = lon0 * IGlobal.RAD_DEG;
        _latCentre = lat0 * IGlobal.RAD_DEG;
        _falseEast = falseEast;
        _falseNorth = falseNorth;
        _unitTranslation = unitTranslation;

        // A sum of zero means the parallels mirror each other about the equator. That makes the
        // cone constant _ns0 zero, and _ns0 is a divisor in the radius and in every conversion.
        if (Math.abs(_phi1 + _phi2) < 1e-10) {
            throw new IllegalArgumentException("Standard parallels must be separate (currently set at "
                    + lat1 + " and " + lat2 + ")");
        }

        // _sinRho and _cosRho are scratch values reused for phi1, phi2 and the centre latitude in
        // turn. The order of these steps matters.
        _sinRho = Math.sin(_phi1);
        _cosRho = Math.cos(_phi1);
        // Keeps sin(phi1) before _sinRho is overwritten. It is the cone constant when both
        // parallels are equal.
        _con = _sinRho;
        _ms1 = msfnz(_sinRho, _cosRho);
        _qs1 = qsfnz(_sinRho);
        _sinRho = Math.sin(_phi2);
        _cosRho = Math.cos(_phi2);
        _ms2 = msfnz(_sinRho, _cosRho);
        _qs2 = qsfnz(_sinRho);
        _sinRho = Math.sin(_latCentre);
        _cosRho = Math.cos(_latCentre);
        _qs0 = qsfnz(_sinRho);        
        // When the parallels coincide, the ms/qs difference quotient would be 0/0, so the
        // single-parallel cone constant is used instead.
        if (Math.abs(_phi1 - _phi2) > 1e-10) {
            _ns0 = (_ms1 * _ms1 - _ms2 * _ms2) / (_qs2 - _qs1);
        } else {
            _ns0 = _con;
        }

        _c = _ms1 * _ms1 + _ns0 * _qs1;
        // Radius of the arc through the centre latitude. Northings are measured from it, so y is
        // zero along the reference latitude before false northing.
        _rh = ellipsoid.getEquatorRadius() * Math.sqrt(_c - _ns0 * _qs0) / _ns0;
    }

    @Override
    public ICoordinateConversion clone() {
        // Stored angles are converted back with DEG_RAD because the constructor applies RAD_DEG
        // again.
        return new AlbersEqualArea(_ellipsoid,
                _lngCentre * IGlobal.DEG_RAD,
                _latCentre * IGlobal.DEG_RAD,
                _phi1 * IGlobal.DEG_RAD,
                _phi2 * IGlobal.DEG_RAD,
                _falseEast, _falseNorth,
                _unitTranslation);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof AlbersEqualArea) {
            AlbersEqualArea otherCast = (AlbersEqualArea) other;
            // Doubles are compared exactly, so values that differ only by rounding make two
            // converters unequal.
            if (_ellipsoid.equals(otherCast._ellipsoid)
                    && _lngCentre == otherCast._lngCentre
                    && _latCentre == otherCast._latCentre
                    && _phi1 == otherCast._phi1
                    && _phi2 == otherCast._phi2
                    && _unitTranslation == otherCast._unitTranslation
                    && _falseEast == otherCast._falseEast
                    && _falseNorth == otherCast._falseNorth) {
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
        return _lngCentre * IGlobal.DEG_RAD;
    }

    /**
     * @return the reference latitude value for the projection, in degrees
     */
    public double getReferenceLatDeg() {
        return _latCentre * IGlobal.DEG_RAD;
    }

    /**
     * @return the lower standard latitude value for the projection, in degrees
     */
    public double getStandardParallelLowerDeg() {
        return _phi1 * IGlobal.DEG_RAD;
    }

    /**
     * @return the upper standard latitude value for the projection, in degrees
     */
    public double getStandardParallelUpperDeg() {
        return _phi2 * IGlobal.DEG_RAD;
    }

    /**
     * @return the false easting value for the projection
     */
    public double getFalseEasting() {
        return _falseEast;
    }

    /**
     * @return the false northing value for the projection
     */
    public double getFalseNorthing() {
        return _falseNorth;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getProjectionType()).append(",");
        sb.append(_unitTranslation).append(",");
        sb.append(_lngCentre * IGlobal.DEG_RAD).append(",");
        sb.append(_latCentre * IGlobal.DEG_RAD).append(",");
        // The parallels are written unconverted, in the internal unit. The string constructor
        // compensates for this on parse.
        sb.append(_phi1).append(",");
        sb.append(_phi2).append(",");
        sb.append(_falseEast).append(",");
        sb.append(_falseNorth).append(",");

        // Read back as the optional ellipsoid field by the string constructor.
        sb.append(_ellipsoid.getName());

        return sb.toString();
    }

    @Override
    public PROJECTION getProjectionType() {
        return PROJECTION.AlbersEqualArea;
    }

    @Override
    public IXYPoint LLToXY(double lon, double lat) {
        // A null point makes the three-argument overload allocate a new one.
        return LLToXY(lon, lat, null);
    }

    @Override
    public IXYPoint LLToXY(double lon, double lat, IXYPoint pnt) {
        if (pnt == null)
            pnt = new XYPoint();
                
        double phi = lat * IGlobal.RAD_DEG;
        double lambda = lon * IGlobal.RAD_DEG;
        double qs = qsfnz(Math.sin(phi));
        // Radius for this latitude. Division by GetAsMeters below turns metres into the output
        // unit. False easting and northing are added after that, so they are in the output unit.
        double rh1 = _ellipsoid.getEquatorRadius() * Math.sqrt(_c - _ns0 * qs) / _ns0;
        // The longitude offset is wrapped to [-π, π] before scaling by the cone constant, so
        // points across the antimeridian from the centre stay on the correct side.
        double theta = _ns0 * adjustLong(lambda - _lngCentre);
        pnt.setX(rh1 * Math.sin(theta) / _unitTranslation.GetAsMeters() + _falseEast);
        pnt.setY((_rh - rh1 * Math.cos(theta)) / _unitTranslation.GetAsMeters() + _falseNorth);
        return pnt;
    }

    @Override
    public ILatLonPoint XYToLL(double x, double y) {
        return XYToLL(x, y, null);
    }

    @Override
    public ILatLonPoint XYToLL(double x, double y, ILatLonPoint pnt) {
        if (pnt == null)
            pnt = new LatLonPoint();
        
        // The false offsets are in the output unit (as LLToXY adds them), so they come off before
        // the conversion to meters.
        double easting = (x - _falseEast) * _unitTranslation.GetAsMeters();
        double northing = _rh - (y - _falseNorth) * _unitTranslation.GetAsMeters();
        double rh1, con1, theta = 0;

        // For a negative cone constant, the radius and both atan2 arguments are negated so that
        // theta has the sign the forward formula produced.
        if (_ns0 >= 0D) {
            rh1 = Math.sqrt(easting * easting + northing * northing);
            con1 = 1;
        } else {
            rh1 = -Math.sqrt(easting * easting + northing * northing);
            con1 = -1;
        }

        // At the cone apex the angle is undefined, so theta stays 0.
        if (rh1 != 0D) {
            theta = Math.atan2(con1 * easting, con1 * northing);
        }
        con1 = rh1 * _ns0 / _ellipsoid.getEquatorRadius();
        double qs = (_c - con1 * con1) / _ns0;
        double phi;
        if (_ellipsoid.getEccentricity() >= 1e-10) {
            // q at the pole for this eccentricity. When |qs| equals it, the latitude is exactly
            // ±90°. The iteration is skipped there because it divides by cos(phi), which is zero.
            con1 = 1 - .5 * (1 - _ellipsoid.getEccentricitySquared())
                    * Math.log((1 - _ellipsoid.getEccentricity()) / (1 + _ellipsoid.getEccentricity())) / _ellipsoid.getEccentricity();
            if (Math.abs(Math.abs(con1) - Math.abs(qs)) > 1.0e-10) {
                phi = phi1z(qs);
                // If the iteration does not converge, the point is set to (0, 0) rather than
                // throwing. Callers cannot tell this apart from a real point at the origin.
                if (Double.isNaN(phi)) {
                    pnt.setLonLat(0, 0);
                    return pnt;
                }
            } else {
                if (qs >= 0D) {
                    phi = PI_OVER_2;
                } else {
                    phi = -PI_OVER_2;
                }
            }
        } else {
            phi = phi1z(qs);
            if (Double.isNaN(phi)) {
                pnt.setLonLat(0, 0);
                return pnt;
            }
        }

        double lambda = adjustLong(theta / _ns0 + _lngCentre);
        pnt.setLonLat(lambda * IGlobal.DEG_RAD, phi * IGlobal.DEG_RAD);
        return pnt;
    }

    /**
     * m(φ) = cos φ / sqrt(1 − e² sin² φ). It equals cos φ on a sphere.
     */
    private double msfnz(double sinPhi, double cosPhi) {
        double con1 = _ellipsoid.getEccentricity() * sinPhi;
        return cosPhi / (Math.sqrt(1d - con1 * con1));
    }

    private double qsfnz(double sinPhi) {
        double con1;

        // Below this eccentricity the ellipsoidal form loses precision, so the sphere limit q = 2
        // sin φ is used. At the pole this gives 2.
        if (_ellipsoid.getEccentricity() > 1.0e-7) {
            con1 = _ellipsoid.getEccentricity() * sinPhi;
            return ((1d - _ellipsoid.getEccentricity() * _ellipsoid.getEccentricity())
                    * (sinPhi / (1d - con1 * con1)
                    - (.5 / _ellipsoid.getEccentricity()) * Math.log((1d - con1) / (1d + con1))));
        } else {
            return (2 * sinPhi);
        }
    }

    /**
     * Wraps an angle in radians into [-π, π] using at most five passes. A value still out of range
     * after five passes is returned as it is.
     */
    private double adjustLong(double origLng) {
        long count = 0;
        double lng = origLng;
        while (true) {
            if (!(Math.abs(lng) > Math.PI)) {
                return (lng);
            }
            // Under two half-turns of magnitude, one step of 2π is enough.
            if ((long) Math.abs(lng / Math.PI) < 2) {
                lng -= (lng < 0d) ? -TWO_PI : TWO_PI;
            } else if ((long) Math.abs(lng / TWO_PI) < Long.MAX_VALUE) {
                // Removes whole turns. For 7π, (long)(3.5) = 3, so 6π is taken off, leaving π.
                lng -= ((long) (lng / TWO_PI) * TWO_PI);
            } else if ((long) Math.abs(lng / (TWO_PI * Long.MAX_VALUE)) < Long.MAX_VALUE) {
                lng -= ((long) (lng / (TWO_PI * Long.MAX_VALUE)) * (TWO_PI * Long.MAX_VALUE));
            } else if ((long) Math.abs(lng / (TWO_PI * DBLLONG)) < Long.MAX_VALUE) {
                lng -= ((long) (lng / (TWO_PI * DBLLONG)) * (TWO_PI * DBLLONG));
            } else {
                lng -= (lng < 0d) ? -TWO_PI : TWO_PI;
            }
            count++;
            if (count > 4) {
                break;
            }
        }
        return (lng);
    }

    /**
     * Iteratively inverts q(φ) = qs for the ellipsoid. It runs for up to 25 steps and stops when a
     * step is at most 1e-7 radians. It returns NaN if that never happens.
     */
    private double phi1z(double qs) {

        final int n = 25;
        final double tol = 1e-7;
        // The spherical inverse, asin(qs/2), is the starting guess. It is also the result when
        // eccentricity is negligible.
        double phi = asinz(.5 * qs);
        if (_ellipsoid.getEccentricity() < 1e-10) {
            return phi;
        }
        int i;
        for (i = 1; i <= n; i++) {
            double sinpi = Math.sin(phi);
            double cospi = Math.cos(phi);
            double con1 = _ellipsoid.getEccentricity() * sinpi;
            double com = 1d - con1 * con1;
            double dphi = .5 * com * com / cospi * (qs / (1 - _ellipsoid.getEccentricitySquared())
                    - sinpi / com + .5 / _ellipsoid.getEccentricity() * Math.log((1d - con1) / (1d + con1)));
            phi += dphi;
            if (Math.abs(dphi) <= tol) {
                return phi;
            }
        }
        return Double.NaN;
    }

    private double asinz(double origCon) {
        double con1 = origCon;
        // Clamped to [-1, 1] so that rounding just past ±1 gives ±90° instead of NaN from asin.
        if (Math.abs(con1) > 1d) {
            if (con1 > 1d) {
                con1 = 1d;
            } else {
                con1 = -1d;
            }
        }
        return Math.asin(con1);
    }
}
