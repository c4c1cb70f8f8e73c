package org.gartarex.mpvtutil.primitives;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;

/**
 * An axis-aligned box in projected x,y coordinates. A new box is empty: its minimum corner is at
 * positive infinity and its maximum corner at negative infinity, so points compared against it
 * widen it from the first one on.
 */
public class MinMaxBox {

    /**
     * Points sampled along each edge when a box is carried into another coordinate system, since
     * the edges of a box become curves there.
     */
    static final int EDGE_SAMPLES = 16;
    private final XYPoint _min;
    private final XYPoint _max;

    public MinMaxBox() {
        _min = new XYPoint(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
        _max = new XYPoint(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }

    /**
     * Copies the two corners, in the given order.
     */
    public MinMaxBox(IXYPoint min, IXYPoint max) {
        _min = new XYPoint(min.getX(), min.getY());
        _max = new XYPoint(max.getX(), max.getY());
    }

    public MinMaxBox(MinMaxBox other) {
        this(other._min, other._max);
    }

    public XYPoint min() {
        return _min;
    }

    public XYPoint max() {
        return _max;
    }

    /**
     * The longitude/latitude box of this x,y box, unprojected with the given converter. The result
     * encloses every point of the box (see getMinMaxBoxLLFromGivenCoordSystem with union true).
     */
    public MinMaxBoxLL getMinMaxBoxInGivenCoordSystem(ICoordinateConversion cc) {
        return getMinMaxBoxLLFromGivenCoordSystem(true, cc);
    }

    /**
     * The longitude/latitude box of this x,y box, unprojected with the given converter. Points are
     * sampled along the four edges. With union true the result is the smallest box that holds all
     * of them (it covers this box); with union false it is the box bounded by the innermost point
     * of each edge (it lies inside this box).
     */
    public MinMaxBoxLL getMinMaxBoxLLFromGivenCoordSystem(boolean union, ICoordinateConversion cc) {
        double x0 = _min.getX(), y0 = _min.getY(), x1 = _max.getX(), y1 = _max.getY();
        // per edge (west, east, south, north) the sampled longitudes and latitudes
        double[][] lons = new double[4][EDGE_SAMPLES + 1];
        double[][] lats = new double[4][EDGE_SAMPLES + 1];
        ILatLonPoint p = null;
        for (int i = 0; i <= EDGE_SAMPLES; i++) {
            double f = (double) i / EDGE_SAMPLES;
            double x = x0 + f * (x1 - x0);
            double y = y0 + f * (y1 - y0);
            double[][] pts = {{x0, y}, {x1, y}, {x, y0}, {x, y1}};
            for (int e = 0; e < 4; e++) {
                p = cc.XYToLL(pts[e][0], pts[e][1], p);
                lons[e][i] = p.getLon();
                lats[e][i] = p.getLat();
            }
        }
        MinMaxBoxLL res = new MinMaxBoxLL();
        if (union) {
            for (int e = 0; e < 4; e++) {
                for (int i = 0; i <= EDGE_SAMPLES; i++) {
                    res.expand(lons[e][i], lats[e][i]);
                }
            }
        } else {
            res.min().setLonLat(max(lons[0]), max(lats[2]));
            res.max().setLonLat(min(lons[1]), min(lats[3]));
        }
        return res;
    }

    /**
     * Widens the box to hold the point.
     */
    public void expand(double x, double y) {
        if (x < _min.getX()) {
            _min.setX(x);
        }
        if (y < _min.getY()) {
            _min.setY(y);
        }
        if (x > _max.getX()) {
            _max.setX(x);
        }
        if (y > _max.getY()) {
            _max.setY(y);
        }
    }

    static double min(double[] v) {
        double m = Double.POSITIVE_INFINITY;
        for (double d : v) {
            m = Math.min(m, d);
        }
        return m;
    }

    static double max(double[] v) {
        double m = Double.NEGATIVE_INFINITY;
        for (double d : v) {
            m = Math.max(m, d);
        }
        return m;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof MinMaxBox) {
            MinMaxBox o = (MinMaxBox) other;
            return Double.compare(_min.getX(), o._min.getX()) == 0 && Double.compare(_min.getY(), o._min.getY()) == 0
                    && Double.compare(_max.getX(), o._max.getX()) == 0 && Double.compare(_max.getY(), o._max.getY()) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(_min.getX());
        h = 31 * h + Double.hashCode(_min.getY());
        h = 31 * h + Double.hashCode(_max.getX());
        return 31 * h + Double.hashCode(_max.getY());
    }

    @Override
    public String toString() {
        return "Min: " + _min.toString() + "\tMax: " + _max.toString();
    }
}
