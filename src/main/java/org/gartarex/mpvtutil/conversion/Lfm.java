/*
 * Converts between longitude/latitude in degrees and grid coordinates of a polar stereographic
 * grid whose mesh is the LFM mesh divided by a chosen fraction. Both constructors end in
 * commonCtor, which derives the mesh length, the pole's grid position and the scaling distance _re
 * from the fraction. LLToXY and XYToLL only read those fields, so the fields must be set before
 * either is called. The String constructor reads back the text written by toString. clone, equals
 * and hashCode rest on the fraction alone, because every other field is derived from it.
 */
package org.gartarex.mpvtutil.conversion;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * The LFM (Limited Fine Mesh) family of polar stereographic grids: a sphere of radius 6371.2 km
 * projected onto a plane true at 60N, with 105W as the vertical meridian. The full LFM mesh is
 * 190.5 km at 60N; a fraction f gives a mesh of 190.5/f km. Fraction 40 is the HRAP grid
 * (4.7625 km), whose north pole lies at grid point (401, 1601). x,y are grid coordinates in cells
 * of that mesh; for other fractions the pole position scales with the fraction (10f+1, 40f+1), so
 * the finer grids nest in the coarser ones.
 */
public class Lfm extends CoordinateBase implements ICoordinateConversion {

    /**
     * Sphere radius of the NWS polar stereographic grids, in meters.
     */
    private static final double EARTH_RADIUS = 6371200.0;
    /**
     * Mesh length of the full LFM grid at the standard latitude, in meters.
     */
    private static final double LFM_MESH = 190500.0;
    private static final double STANDARD_LAT = 60.0;
    private static final double VERTICAL_LON = -105.0;
    private static final double EPSILON = 1.0e-12;
    private double _fraction;
    private double _meshInMeters;
    private double _xPole;
    private double _yPole;
    /**
     * Distance from the pole to the equator, in cells, for the tangent-plane scaling.
     */
    private double _re;

    /**
     * @param fraction the grid subdivision of the LFM mesh, e.g. 40 for HRAP
     */
    public Lfm(double fraction) {
        _fraction = fraction;
        commonCtor();
    }

    /**
     * Parses the toString form: type, unit (ignored, always NotApplicable), fraction.
     */
    public Lfm(String description) {
        super();
        try {
            String[] sParts = description.split(",");
            for (int i = 0; i < sParts.length; i++) {
                if (sParts[i].trim().equalsIgnoreCase(getProjectionType().toString())) {
                    // The fraction sits two fields after the type name (type, unit, fraction). A
                    // missing field, a bad number or a rejection by commonCtor all land in the
                    // catch below and are rewrapped with the input text.
                    _fraction = Double.parseDouble(sParts[i + 2]);
                    commonCtor();
                    return;
                }
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot constuct a " + this.getClass().getName() + " coordinate converter instance using the constructor argument '" + description
                    + "'. Original error was " + ex.getMessage());
        }
        // Reached only when no field names this projection.
        throw new IllegalArgumentException("Cannot constuct a " + this.getClass().getName() + " coordinate converter instance using the constructor argument '" + description + "'.");
    }

    private void commonCtor() {
        // Written as !(f > 0) so that NaN, which fails every comparison, is rejected along with
        // zero and negatives. With fraction 40 the lines below give a 4762.5 m mesh, a pole at
        // (401, 1601) and an _re of about 2496.3 cells.
        if (!(_fraction > 0) || Double.isInfinite(_fraction)) {
            throw new IllegalArgumentException("The LFM grid fraction must be a positive number (was " + _fraction + ")");
        }
        _unitTranslation = UNITTRANSLATION.NotApplicable;
        _meshInMeters = LFM_MESH / _fraction;
        _xPole = 10.0 * _fraction + 1.0;
        _yPole = 40.0 * _fraction + 1.0;
        _re = EARTH_RADIUS * (1.0 + Math.sin(STANDARD_LAT * IGlobal.RAD_DEG)) / _meshInMeters;
    }

    @Override
    public ICoordinateConversion clone() {
        return new Lfm(_fraction);
    }

    @Override
    public IXYPoint LLToXY(double lonInDegrees, double latInDegrees, IXYPoint tmpPoint) {
        if (tmpPoint == null) {
            tmpPoint = new XYPoint();
        }
        double lat = latInDegrees * IGlobal.RAD_DEG;
        // angle measured from the grid's +y axis; 105W points straight down (180 degrees)
        double ang = (VERTICAL_LON + 180.0 - lonInDegrees) * IGlobal.RAD_DEG;
        // This is re·cos(lat)/(1+sin(lat)) cells from the pole: re at the equator and 0 at the
        // pole. For HRAP at 60N, 105W it is 2496.3·0.5/1.866 ≈ 668.9, and with ang at 180 degrees
        // the point is (401, 1601 − 668.9 ≈ 932.1), straight below the pole.
        double r = _re * Math.cos(lat) / (1.0 + Math.sin(lat));
        tmpPoint.setXY(r * Math.sin(ang) + _xPole, r * Math.cos(ang) + _yPole);
        return tmpPoint;
    }

    @Override
    public ILatLonPoint XYToLL(double x, double y, ILatLonPoint tmpPoint) {
        if (tmpPoint == null) {
            tmpPoint = new LatLonPoint();
        }
        double dx = x - _xPole;
        double dy = y - _yPole;
        double r = Math.sqrt(dx * dx + dy * dy);
        // Inverts r = re·tan(45 − lat/2), so lat = 90 − 2·atan(r/re) in degrees.
        double lat = 90.0 - 2.0 * Math.atan(r / _re) * IGlobal.DEG_RAD;
        double lon;
        // The direction is undefined at the pole, so the vertical meridian is reported there.
        if (r < EPSILON) {
            lon = VERTICAL_LON;
        } else {
            // Undoes the angle used in LLToXY. atan2 spans −180..180 degrees, so lon falls in
            // −105..255 and is wrapped by the loops below.
            lon = VERTICAL_LON + 180.0 - Math.atan2(dx, dy) * IGlobal.DEG_RAD;
        }
        // keep the longitude in -180..180
        while (lon > 180.0) {
            lon -= 360.0;
        }
        while (lon < -180.0) {
            lon += 360.0;
        }
        tmpPoint.setLonLat(lon, lat);
        return tmpPoint;
    }

    /**
     * @return the subdivision of the LFM mesh, e.g. 40 for HRAP
     */
    public double getFraction() {
        return _fraction;
    }

    /**
     * @return the mesh length at 60N in meters, e.g. 4762.5 for HRAP
     */
    public double getCellSizeInMeters() {
        return _meshInMeters;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Lfm) {
            // Exact comparison agrees with Double.hashCode because commonCtor keeps NaN out.
            return _fraction == ((Lfm) other)._fraction;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(_fraction);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getProjectionType()).append(",");
        sb.append(_unitTranslation).append(",");
        sb.append(_fraction);
        return sb.toString();
    }

    @Override
    public PROJECTION getProjectionType() {
        return PROJECTION.Lfm;
    }
}
