/*
 * Tracks a longitude/latitude extent by widening two mutable corner points, either one point at a
 * time through expand or from a whole list through getMinMaxBox. The box owns its corners, but
 * min() and max() hand them out live, so changes made through them change the box. Projection to
 * x,y goes through MinMaxBox.edgeBox, and snap can then round the result to a grid: outward for a
 * union, inward otherwise. There are two equality tests, an exact one that hashCode follows and
 * one with a tolerance.
 */
package org.gartarex.mpvtutil.primitives;

import java.util.List;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;

/**
 * An axis-aligned box in longitude/latitude (degrees). A new box is empty: its minimum corner is
 * at positive infinity and its maximum corner at negative infinity.
 */
public class MinMaxBoxLL {

    private final LatLonPoint _min;
    private final LatLonPoint _max;

    public MinMaxBoxLL() {
        _min = new LatLonPoint(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
        _max = new LatLonPoint(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }

    /**
     * Copies the two corners, in the given order.
     */
    public MinMaxBoxLL(ILatLonPoint min, ILatLonPoint max) {
        // Fresh points are built, so later changes to the arguments do not reach this box; nothing
        // checks that min lies below max.
        _min = new LatLonPoint(min.getLon(), min.getLat());
        _max = new LatLonPoint(max.getLon(), max.getLat());
    }

    public MinMaxBoxLL(MinMaxBoxLL other) {
        // The corners of other pass through the copying constructor above, so the copy shares no
        // point with other.
        this(other._min, other._max);
    }

    /**
     * @return the smallest box holding every point of the list (empty for an empty list)
     */
    public static MinMaxBoxLL getMinMaxBox(List<? extends ILatLonPoint> points) {
        // A null list gives the same empty box as an empty list, with infinite corners.
        MinMaxBoxLL res = new MinMaxBoxLL();
        if (points != null) {
            for (ILatLonPoint p : points) {
                res.expand(p.getLon(), p.getLat());
            }
        }
        return res;
    }

    /**
     * Returns the live corner, not a copy; setting its coordinates moves that edge of the box.
     */
    public LatLonPoint min() {
        return _min;
    }

    public LatLonPoint max() {
        return _max;
    }

    /**
     * Widens the box to hold the point.
     */
    public void expand(double lon, double lat) {
        // Each test stands alone, so the first point added to an empty box sets both corners at
        // once. For example, expanding an empty box by (-100, 40) makes min and max both (-100,
        // 40). A NaN coordinate fails every comparison and is ignored.
        if (lon < _min.getLon()) {
            _min.setLon(lon);
        }
        if (lat < _min.getLat()) {
            _min.setLat(lat);
        }
        if (lon > _max.getLon()) {
            _max.setLon(lon);
        }
        if (lat > _max.getLat()) {
            _max.setLat(lat);
        }
    }

    /**
     * The x,y box of this box projected with the given converter; it covers every point of this
     * box, with no rounding.
     */
    public MinMaxBox getMinMaxBoxInGivenCoordSystem(ICoordinateConversion cc) {
        return getMinMaxBoxInGivenCoordSystem(true, cc, null);
    }

    /**
     * The x,y box of this box projected with the given converter, in whole increments of a grid
     * whose lines lie on multiples of the increment (for example HRAP cells with increment 1,1, or
     * SHG meters with increment 2000,2000). Points are sampled along the four edges, since the
     * edges become curves. With union true the result is the smallest box that holds them all,
     * widened outward to whole increments: every grid cell touching this box is in it. With union
     * false it is the box bounded by the innermost point of each edge, narrowed inward to whole
     * increments: only cells wholly inside this box are in it. A null increment, or a component
     * that is not positive, leaves that axis unrounded.
     */
    public MinMaxBox getMinMaxBoxInGivenCoordSystem(boolean union, ICoordinateConversion cc, IXYPoint increment) {
        MinMaxBox res = MinMaxBox.edgeBox(union, cc, false, _min.getLon(), _min.getLat(), _max.getLon(), _max.getLat());
        if (increment != null) {
            // For a union the minimum rounds down and the maximum up, which widens the box;
            // otherwise the reverse narrows it. With increment 2000, an x range of 4100 to 9900
            // becomes 4000 to 10000 for a union and 6000 to 8000 otherwise.
            res.min().setX(snap(res.min().getX(), increment.getX(), !union));
            res.max().setX(snap(res.max().getX(), increment.getX(), union));
            res.min().setY(snap(res.min().getY(), increment.getY(), !union));
            res.max().setY(snap(res.max().getY(), increment.getY(), union));
        }
        return res;
    }

    /**
     * Rounds v to a multiple of inc, up or down. A tiny tolerance keeps values that are already
     * multiples (but for rounding) where they are.
     */
    private static double snap(double v, double inc, boolean up) {
        // A NaN or non-positive increment fails inc > 0, and an infinite or NaN coordinate, such
        // as a corner of an empty box, is returned unchanged.
        if (!(inc > 0) || Double.isInfinite(v) || Double.isNaN(v)) {
            return v;
        }
        double q = v / inc;
        double r = Math.rint(q);
        // The tolerance applies to the quotient. For example, 5999.999999999999 with increment
        // 2000 gives q just under 3 and snaps to 6000, instead of dropping to 4000 when rounded
        // down.
        if (Math.abs(q - r) < 1.0e-9) {
            return r * inc;
        }
        return (up ? Math.ceil(q) : Math.floor(q)) * inc;
    }

    /**
     * @return true when each corner coordinate differs from the other box's by at most tolerance
     */
    public boolean equals(MinMaxBoxLL other, double tolerance) {
        if (other == null) {
            return false;
        }
        // A NaN difference fails <=, so two empty boxes (infinity minus infinity) are unequal
        // here, though equals(Object) finds them equal.
        return Math.abs(_min.getLon() - other._min.getLon()) <= tolerance
                && Math.abs(_min.getLat() - other._min.getLat()) <= tolerance
                && Math.abs(_max.getLon() - other._max.getLon()) <= tolerance
                && Math.abs(_max.getLat() - other._max.getLat()) <= tolerance;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof MinMaxBoxLL) {
            MinMaxBoxLL o = (MinMaxBoxLL) other;
            // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches the bit-based Double.hashCode below, so equal boxes hash alike.
            return Double.compare(_min.getLon(), o._min.getLon()) == 0 && Double.compare(_min.getLat(), o._min.getLat()) == 0
                    && Double.compare(_max.getLon(), o._max.getLon()) == 0 && Double.compare(_max.getLat(), o._max.getLat()) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash follows the mutable corners, so a box must not be expanded while it is a key in
        // a hash-based collection.
        int h = Double.hashCode(_min.getLon());
        h = 31 * h + Double.hashCode(_min.getLat());
        h = 31 * h + Double.hashCode(_max.getLon());
        return 31 * h + Double.hashCode(_max.getLat());
    }

    @Override
    public String toString() {
        return "Min: " + _min.toString() + "\tMax: " + _max.toString();
    }
}
