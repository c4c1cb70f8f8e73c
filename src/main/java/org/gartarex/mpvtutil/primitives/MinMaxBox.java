/*
 * Keeps a rectangle as two mutable corner points and grows it point by point with expand. edgeBox
 * carries a rectangle through a coordinate converter in either direction by sampling its edges.
 * getMinMaxBoxLLFromGivenCoordSystem uses edgeBox to unproject this box into a MinMaxBoxLL. equals
 * and hashCode compare the four corner values through Double, so two empty boxes are equal.
 */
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
    private static final int EDGE_SAMPLES = 16;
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
        // The corners are copied, not reordered, so later changes to the arguments leave the box
        // alone.
        _min = new XYPoint(min.getX(), min.getY());
        _max = new XYPoint(max.getX(), max.getY());
    }

    public MinMaxBox(MinMaxBox other) {
        this(other._min, other._max);
    }

    /**
     * Returns the live corner, so changing it changes the box.
     */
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
        MinMaxBox b = edgeBox(union, cc, true, _min.getX(), _min.getY(), _max.getX(), _max.getY());
        // edgeBox leaves longitude in x and latitude in y, and they are handed to LatLonPoint in
        // that order.
        return new MinMaxBoxLL(new LatLonPoint(b._min.getX(), b._min.getY()), new LatLonPoint(b._max.getX(), b._max.getY()));
    }

    /**
     * The box of the edges of x0,y0 - x1,y1 carried by cc into its other coordinate system:
     * unprojected (x,y to lon,lat) or projected (lon,lat to x,y); the result holds the new
     * coordinates as its x,y. Points are sampled along the four edges, since the edges become
     * curves there. With union true the result is the smallest box that holds all of them; with
     * union false it is the box bounded by the innermost point of each edge.
     */
    static MinMaxBox edgeBox(boolean union, ICoordinateConversion cc, boolean unproject, double x0, double y0, double x1, double y1) {
        // per edge (west, east, south, north) the sampled values
        double[][] xs = new double[4][EDGE_SAMPLES + 1];
        double[][] ys = new double[4][EDGE_SAMPLES + 1];
        ILatLonPoint ll = null;
        IXYPoint xy = null;
        // f runs 0, 1/16, …, 1, so each edge gets 17 points including both ends, and every corner
        // is sampled by the two edges that meet there.
        for (int i = 0; i <= EDGE_SAMPLES; i++) {
            double f = (double) i / EDGE_SAMPLES;
            double x = x0 + f * (x1 - x0);
            double y = y0 + f * (y1 - y0);
            // Points on the west, east, south and north edges at fraction f; this order fixes the
            // row index e used below.
            double[][] pts = {{x0, y}, {x1, y}, {x, y0}, {x, y1}};
            for (int e = 0; e < 4; e++) {
                if (unproject) {
                    // The returned point is passed back on the next call. A converter that fills
                    // the given point, as Lfm does, therefore reuses one object instead of
                    // allocating one per sample.
                    ll = cc.XYToLL(pts[e][0], pts[e][1], ll);
                    xs[e][i] = ll.getLon();
                    ys[e][i] = ll.getLat();
                } else {
                    xy = cc.LLToXY(pts[e][0], pts[e][1], xy);
                    xs[e][i] = xy.getX();
                    ys[e][i] = xy.getY();
                }
            }
        }
        MinMaxBox res = new MinMaxBox();
        if (union) {
            for (int e = 0; e < 4; e++) {
                for (int i = 0; i <= EDGE_SAMPLES; i++) {
                    res.expand(xs[e][i], ys[e][i]);
                }
            }
        } else {
            // These are the innermost values: the largest x along the west edge, the largest y
            // along the south, the smallest x along the east and the smallest y along the north.
            // For example, west-edge longitudes of −100.2 to −99.8 give a minimum x of −99.8. This
            // requires x0 < x1, y0 < y1, and a converter that keeps each edge on its own side.
            res._min.setXY(max(xs[0]), max(ys[2]));
            res._max.setXY(min(xs[1]), min(ys[3]));
        }
        return res;
    }

    /**
     * Widens the box to hold the point.
     */
    public void expand(double x, double y) {
        // On an empty box the first point passes all four tests: expand(3, 5) sets both corners to
        // (3, 5), and then expand(1, 7) gives min (1, 5) and max (3, 7). A NaN coordinate fails
        // every comparison and changes nothing.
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

    private static double min(double[] v) {
        double m = Double.POSITIVE_INFINITY;
        for (double d : v) {
            m = Math.min(m, d);
        }
        return m;
    }

    private static double max(double[] v) {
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
            // Double.compare treats NaN as equal to itself and tells 0.0 from −0.0, matching
            // Double.hashCode below. It also lets the infinite corners of empty boxes compare
            // equal.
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
