package org.gartarex.mpvtutil.primitives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.conversion.StandardHydrologicGrid;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.junit.Test;

public class MinMaxBoxTest {

    private static MinMaxBoxLL box(double lon0, double lat0, double lon1, double lat1) {
        return new MinMaxBoxLL(new LatLonPoint(lon0, lat0), new LatLonPoint(lon1, lat1));
    }

    /**
     * Gage2Tin's HRAP grid bounds: union, whole cells.
     */
    @Test
    public void unionCoversEveryCellTouchingTheBox() {
        Lfm hrap = new Lfm(40.0);
        MinMaxBoxLL ll = box(-100, 38, -98, 40);
        MinMaxBox xy = ll.getMinMaxBoxInGivenCoordSystem(true, hrap, new XYPoint(1, 1));
        for (double[] c : new double[][]{{-100, 38}, {-100, 40}, {-98, 38}, {-98, 40}, {-99, 38}, {-99, 40}}) {
            IXYPoint p = hrap.LLToXY(c[0], c[1]);
            assertTrue(p.getX() >= xy.min().getX() && p.getX() <= xy.max().getX());
            assertTrue(p.getY() >= xy.min().getY() && p.getY() <= xy.max().getY());
        }
        assertEquals(Math.rint(xy.min().getX()), xy.min().getX(), 0);
        assertEquals(Math.rint(xy.max().getY()), xy.max().getY(), 0);
    }

    @Test
    public void intersectionKeepsOnlyCellsInsideTheBox() {
        ICoordinateConversion shg = new StandardHydrologicGrid();
        MinMaxBoxLL ll = box(-100, 38, -98, 40);
        MinMaxBox inner = ll.getMinMaxBoxInGivenCoordSystem(false, shg, new XYPoint(2000, 2000));
        MinMaxBox outer = ll.getMinMaxBoxInGivenCoordSystem(true, shg, new XYPoint(2000, 2000));
        assertEquals(0, inner.min().getX() % 2000, 0);
        assertEquals(0, outer.max().getY() % 2000, 0);
        assertTrue(inner.min().getX() > outer.min().getX() && inner.max().getY() < outer.max().getY());
        // every corner of the inner box lies inside the lon/lat box
        MinMaxBoxLL back = inner.getMinMaxBoxLLFromGivenCoordSystem(true, shg);
        assertTrue(back.min().getLon() >= -100 && back.max().getLon() <= -98);
        assertTrue(back.min().getLat() >= 38 && back.max().getLat() <= 40);
    }

    @Test
    public void xyBoxBackToLatLon() {
        Lfm hrap = new Lfm(40.0);
        MinMaxBoxLL ll = box(-100, 38, -98, 40);
        MinMaxBox xy = ll.getMinMaxBoxInGivenCoordSystem(hrap);
        // the enclosing box of the enclosing box holds the original one
        MinMaxBoxLL back = xy.getMinMaxBoxInGivenCoordSystem(hrap);
        assertTrue(back.min().getLon() <= -100 && back.max().getLon() >= -98);
        assertTrue(back.min().getLat() <= 38 && back.max().getLat() >= 40);
        // the box inside the enclosing box lies within the original one, close to it
        MinMaxBoxLL inner = xy.getMinMaxBoxLLFromGivenCoordSystem(false, hrap);
        assertTrue(inner.min().getLon() >= -100 && inner.max().getLon() <= -98);
        assertTrue(inner.min().getLat() >= 38 && inner.max().getLat() <= 40);
        assertTrue(inner.equals(ll, 0.1));
    }

    @Test
    public void emptyBoxGrowsFromFirstPoint() {
        MinMaxBoxLL mmb = MinMaxBoxLL.getMinMaxBox(java.util.Arrays.asList(new LatLonPoint(-97, 35), new LatLonPoint(-96, 34)));
        assertEquals(box(-97, 34, -96, 35), mmb);
    }
}
