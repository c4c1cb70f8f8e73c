/*
 * Checks the coordinate converters against fixed reference values and round trips. The
 * assertRoundTrip helper projects a point to x/y and back, requiring agreement to 1e-8 degrees.
 * The tests pin HRAP pole and cell positions, an Albers worked example and its SHG cell, and UTM
 * zone, central meridian and southern false northing. The last test checks that each converter's
 * text form, given to CoordinateConversionFactory, rebuilds a converter of the same class that
 * projects to the same point.
 */
package org.gartarex.mpvtutil.conversion;

import static org.junit.Assert.assertEquals;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.junit.Test;

public class ProjectionTest {

    private static void assertRoundTrip(ICoordinateConversion cc, double lon, double lat) {
        IXYPoint xy = cc.LLToXY(lon, lat);
        ILatLonPoint ll = cc.XYToLL(xy.getX(), xy.getY());
        // The converter's text form is the assertion message, so a failure shows which projection
        // failed.
        assertEquals(cc.toString(), lon, ll.getLon(), 1e-8);
        assertEquals(cc.toString(), lat, ll.getLat(), 1e-8);
    }

    @Test
    public void hrapGridFollowsItsDefinition() {
        Lfm hrap = new Lfm(40.0);
        // 4762.5 m is the HRAP cell size at the true latitude.
        assertEquals(4762.5, hrap.getCellSizeInMeters(), 1e-9);
        // the pole sits at (401, 1601); at the true latitude 60N one cell is exactly 4762.5 m
        IXYPoint pole = hrap.LLToXY(-105, 90);
        assertEquals(401.0, pole.getX(), 1e-9);
        assertEquals(1601.0, pole.getY(), 1e-9);
        IXYPoint p60 = hrap.LLToXY(-105, 60);
        assertEquals(401.0, p60.getX(), 1e-9);
        // Worked value: 6371200 × cos 60° = 3185600 m, which is 668.89 cells, so y ≈ 1601 − 668.89
        // = 932.11.
        assertEquals(1601.0 - 6371200.0 * Math.cos(Math.toRadians(60)) / 4762.5, p60.getY(), 1e-9);
        // lower-left point of the national HRAP grid (NCEP grid 240) lies in HRAP cell (1, 1)
        IXYPoint ll = hrap.LLToXY(-119.023, 23.117);
        // Taking the floor of a fractional grid coordinate gives the 1-based cell index it falls
        // in.
        assertEquals(1, (int) Math.floor(ll.getX()));
        assertEquals(1, (int) Math.floor(ll.getY()));
        assertRoundTrip(hrap, -97.5, 35.2);
    }

    @Test
    public void albersMatchesReferenceAndShgCell() {
        // worked example of the Albers projection on Clarke 1866 (NAD27) with the SHG parameters
        AlbersEqualArea aea = new AlbersEqualArea(EarthEllipsoid.NAD27, -96, 23, 29.5, 45.5, 0, 0, ICoordinateConversion.UNITTRANSLATION.Meters);
        // With no false offsets, the expected metres come straight from the projection formulas.
        IXYPoint p = aea.LLToXY(-75, 35);
        assertEquals(1885472.7, p.getX(), 0.1);
        assertEquals(1535925.0, p.getY(), 0.1);
        assertRoundTrip(aea, -75, 35);

        StandardHydrologicGrid shg = new StandardHydrologicGrid();
        // SHG cells are 2000 m.
        assertEquals(2000.0, shg.getCellSize(), 0);
        IXYPoint s = shg.LLToXY(-75, 35);
        // The SHG cell index is the floor of the coordinate divided by the cell size, giving
        // column 942 and row 767 for this point.
        assertEquals(942, (int) Math.floor(s.getX() / shg.getCellSize()));
        assertEquals(767, (int) Math.floor(s.getY() / shg.getCellSize()));
        assertRoundTrip(shg, -75, 35);
    }

    @Test
    public void albersFalseOffsetsInOutputUnits() {
        // The false offsets 1000 and 2000 must be applied in feet. The round trip only shows that
        // forward and inverse use them the same way.
        AlbersEqualArea aea = new AlbersEqualArea(-96, 23, 29.5, 45.5, 1000, 2000, ICoordinateConversion.UNITTRANSLATION.Feet);
        assertRoundTrip(aea, -90, 40);
    }

    @Test
    public void utmZoneCentreAndRoundTrip() {
        // Zone = floor((lon + 180) / 6) + 1 = floor(86.5 / 6) + 1 = 15, and that zone spans -96 to
        // -90.
        assertEquals(15, Utm.getZoneForLongitude(-93.5));
        Utm utm = new Utm(15, true, ICoordinateConversion.UNITTRANSLATION.Meters);
        // The zone's central meridian, -93, projects to the 500000 m false easting.
        assertEquals(500000.0, utm.LLToXY(-93, 45).getX(), 1e-6);
        assertRoundTrip(utm, -94.2, 44.1);
        Utm south = new Utm(EarthEllipsoid.NAD83, 33, false, ICoordinateConversion.UNITTRANSLATION.Kilometers);
        // The southern-hemisphere false northing of 10,000,000 m is 10000 in kilometre units at
        // the equator.
        assertEquals(10000.0, south.LLToXY(15, 0).getY(), 1e-9);
        assertRoundTrip(south, 16.5, -30);
    }

    @Test
    public void flatEarthAndStereographicRoundTrip() {
        assertRoundTrip(new FlatEarth(-97, 35, ICoordinateConversion.UNITTRANSLATION.Miles), -96.2, 35.7);
        assertRoundTrip(new Stereographic(-105, 90, 1, ICoordinateConversion.UNITTRANSLATION.Meters), -97.5, 35.2);
    }

    @Test
    public void textFormsRebuildTheSameConverter() {
        ICoordinateConversion[] all = {
            new Lfm(40.0), new StandardHydrologicGrid(),
            new Utm(EarthEllipsoid.NAD27, 14, false, ICoordinateConversion.UNITTRANSLATION.Feet),
            new FlatEarth(-97, 35, ICoordinateConversion.UNITTRANSLATION.Miles)};
        for (ICoordinateConversion cc : all) {
            ICoordinateConversion back = CoordinateConversionFactory.getCoordinateConverter(cc.toString());
            // Albers-based converters compare their doubles exactly, so the text is compared
            assertEquals(cc.toString(), back.toString());
            assertEquals(cc.getClass(), back.getClass());
            // Beyond the text matching, the rebuilt converter has to give the same coordinates to
            // 1e-6.
            IXYPoint p1 = cc.LLToXY(-97.5, 35.2), p2 = back.LLToXY(-97.5, 35.2);
            assertEquals(p1.getX(), p2.getX(), 1e-6);
            assertEquals(p1.getY(), p2.getY(), 1e-6);
        }
    }
}
