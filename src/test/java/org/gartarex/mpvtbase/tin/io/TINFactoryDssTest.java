/*
 * Round-trips gridded rainfall through a DSS file. Tin2Trn builds skeleton SHG and HRAP grids,
 * each test fills in Z values and point statuses, TINFactory.writeTINObject stores the grid, and
 * the header and points are read back under the pathname that DssDataObject.createDssPathForDates
 * builds from the image begin and end times. A separate test checks how that pathname names an end
 * time at midnight after a daylight saving change. The TemporaryFolder rule gives every test its
 * own empty directory.
 */
package org.gartarex.mpvtbase.tin.io;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.gartarex.mpvtbase.tin.util.Tin2Trn;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Writes DSS grids through TINFactory into a DSS file and reads them back through TINFactory.
 */
public class TINFactoryDssTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The millisecond value is divided and then multiplied by one hour in integer arithmetic,
     * which truncates it to a whole hour, so both image times fall on hour boundaries.
     */
    private static final Date BEG = new Date(1591000000000L / 3600000L * 3600000L);
    private static final Date END = new Date(BEG.getTime() + 3600000L);

    /** An SHG grid of 3 x 2 cells of 2000 m keeps its values, a missing cell, units, times and cell locations. */
    @Test
    public void shgGridRoundTrip() throws Exception {
        // The test never creates the out subfolder, so the write must create it for the later
        // reads to succeed.
        File dss = new File(tmp.getRoot(), "out/grids.dss");
        DssDataObject target = new DssDataObject(dss.getPath(), "/SHG/BASIN/PRECIP///TEST/");
        // The box spans 6000 m east-west and 4000 m north-south, so 2000 m cells give 3 columns by
        // 2 rows, the 6 points asserted below.
        MinMaxBox box = new MinMaxBox(new XYPoint(100000, 200000), new XYPoint(106000, 204000));
        ITINGrid grid = Tin2Trn.makeSkeletonGridSHG(box, 2000, "mm", new DateRange(BEG, END), target, "test", null,
                ITINMetaData.DATATYPECODE.RainfallData);
        List<ITINPoint> pts = grid.getTinPoints();
        assertEquals(6, pts.size());
        for (int i = 0; i < pts.size(); i++) {
            // Z values become 0, 1.5, 3.0, 4.5, 6.0 and 7.5 mm.
            pts.get(i).setZ(1.5 * i);
            pts.get(i).setPointStatus(ITINPoint.POINTSTATUS.Active);
        }
        // Point 4 is marked Missing after the loop so that no later status change undoes it; its
        // stored 6.0 must not come back as a value.
        pts.get(4).setPointStatus(ITINPoint.POINTSTATUS.Missing);
        TINFactory.writeTINObject(grid, target);

        // written under the pathname with the image times as D and E parts
        DssDataObject stored = new DssDataObject(dss.getPath(), DssDataObject.createDssPathForDates(target.getDssPath(), BEG, END));
        // Passing null units keeps the stored millimetres, so the Z range maximum is point 5's 1.5
        // * 5 = 7.5.
        ITINMetaData header = TINFactory.readTINHeader(null, stored);
        assertEquals("mm", header.getZUnits());
        assertEquals(BEG, header.getImageBegTime());
        assertEquals(END, header.getImageEndTime());
        assertEquals(7.5, header.getZRange().getMax(), 1e-6);

        // Asking for "in" converts millimetres to inches, so point 3's 4.5 mm reads back as 4.5 /
        // 25.4, about 0.177.
        ITINGrid back = TINFactory.readTINObject("in", false, false, stored);
        List<ITINPoint> read = back.getTinPoints();
        assertEquals(6, read.size());
        assertEquals(1.5 * 3 / 25.4, read.get(3).getZ(), 1e-5);
        assertEquals(ITINPoint.POINTSTATUS.Missing, read.get(4).getPointStatus());
        // Comparing the last cell's latitude and longitude shows that cell locations survive the
        // projection to SHG and back.
        assertEquals(pts.get(5).getLat(), read.get(5).getLat(), 1e-6);
        assertEquals(pts.get(5).getLon(), read.get(5).getLon(), 1e-6);
    }

    /** Midnight ending the 23-hour day of a DST change is named 2400 of that day in part E. */
    @Test
    public void midnightAfterDstChangeNamesThatDay() {
        Date end = new Date(1583726400000L); // 09 Mar 2020 00:00 in New York, after the 23-hour 08 Mar
        // The time zone is passed explicitly so the result does not depend on the default zone of
        // the machine running the test.
        String path = DssDataObject.createDssPathForDates("/A/B/C///F/", new Date(end.getTime() - 3600000L), end,
                TimeZone.getTimeZone("America/New_York"));
        // Index 4 of the split pathname is part E, counting A as 0.
        String partE = DssDataObject.splitPath(path)[4];
        // The day carried by the 00:00 end time is labelled as the 8th with hour 2400 rather than
        // as the 9th with hour 0000.
        assertTrue(partE, partE.startsWith("08") && partE.endsWith("2020:2400"));
    }

    /** An HRAP grid is read back as an HRAP grid: 1/40 LFM cell coordinates, same cells and values. */
    @Test
    public void hrapGridRoundTrip() throws Exception {
        File dss = new File(tmp.getRoot(), "hrap.dss");
        DssDataObject target = new DssDataObject(dss.getPath(), "/HRAP/ABRFC/PRECIP///NEXRAD/");
        // The corners are HRAP cell coordinates, so the grid covers 3 columns by 2 rows.
        MinMaxBox box = new MinMaxBox(new XYPoint(500, 300), new XYPoint(503, 302));
        ITINGrid grid = Tin2Trn.makeSkeletonGridHRAP(box, 4762.5, "mm", new DateRange(BEG, END), target, "test", null,
                ITINMetaData.DATATYPECODE.RainfallData);
        List<ITINPoint> pts = grid.getTinPoints();
        for (int i = 0; i < pts.size(); i++) {
            pts.get(i).setZ(i);
            pts.get(i).setPointStatus(ITINPoint.POINTSTATUS.Active);
        }
        TINFactory.writeTINObject(grid, target);

        DssDataObject stored = new DssDataObject(dss.getPath(), DssDataObject.createDssPathForDates(target.getDssPath(), BEG, END));
        // Null units keep the stored values, so each Z can be compared with its index directly.
        ITINGrid back = TINFactory.readTINObject(null, false, false, stored);
        // X units of "1/40 LFM" show that the grid was read back as HRAP and not converted to SHG.
        assertEquals("1/40 LFM", back.getTINMetaData().getXUnits());
        assertEquals(pts.size(), back.getTinPoints().size());
        for (int i = 0; i < pts.size(); i++) {
            assertEquals(i, back.getTinPoints().get(i).getZ(), 1e-6);
            assertEquals(pts.get(i).getLat(), back.getTinPoints().get(i).getLat(), 1e-6);
        }
    }
}
