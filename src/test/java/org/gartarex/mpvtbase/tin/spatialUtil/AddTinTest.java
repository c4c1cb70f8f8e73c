/*
 * Tests how AddTin combines TIN files. tinFile writes shifted copies of TinFileIoTest.makeTin over
 * chosen hour windows, gridFile writes constant-valued HRAP type 3 grids, and zAt looks up a Z
 * value by location. The tests cover temporal sums and moving the aggregation window, averaging
 * where two TINs overlap, union and intersection of regular grids, and sums of TINs triangulated
 * from whitespace-separated text files with a plain-degree converter.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.io.TinFileIoTest;
import org.gartarex.mpvtbase.tin.util.Tin2Trn;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Trivial;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNGrid;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.UnitConversion;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddTinTest {

    private static final long HOUR = 3600000L;
    private static final ICoordinateConversion CC = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Meters);

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * A 3 x 3 TIN file (z = offset + 1..9) covering hour number 'hour' after 2010-01-01, with its
     * columns shifted east by lonShift.
     */
    private String tinFile(String name, double zOffset, int hour, double lonShift) throws Exception {
        ITINGrid grid = TinFileIoTest.makeTin(ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId(), zOffset);
        for (ITINPoint p : grid.getTinPoints()) {
            // Points are shifted before the header update, so the written extents match the moved
            // points.
            p.setLonLat(p.getLon() + lonShift, p.getLat());
        }
        grid.getTINMetaData().updateMetaDataFromGrid(grid);
        // Hour h covers the span from BEG + h hours to BEG + h + 1 hours.
        grid.getTINMetaData().setImageBegTime(new Date(TinFileIoTest.BEG.getTime() + hour * HOUR));
        grid.getTINMetaData().setImageEndTime(new Date(TinFileIoTest.BEG.getTime() + (hour + 1) * HOUR));
        String file = new File(_tmp.getRoot(), name).getPath();
        TINFactory.writeTINObject(grid, file);
        return file;
    }

    /**
     * A type 3 grid file over HRAP cells [col0, col0 + 4) x [200, 203) with every value z.
     */
    private String gridFile(String name, int col0, double z) throws Exception {
        String file = new File(_tmp.getRoot(), name).getPath();
        // The box from col0 to col0 + 4 gives 4 columns by 3 rows.
        ITRNGrid grid = Tin2Trn.makeSkeletonGridHRAP(new MinMaxBox(new XYPoint(col0, 200), new XYPoint(col0 + 4, 203)), 4762.5, "mm",
                new DateRange(TinFileIoTest.BEG, TinFileIoTest.END), file, "TEST", "Precip", ITINMetaData.DATATYPECODE.RainfallData);
        for (ITINPoint p : grid.getTinPoints()) {
            p.setZ(z);
            p.setPointStatus(ITINPoint.POINTSTATUS.Active);
        }
        grid.getTINMetaData().updateMetaDataFromGrid(grid);
        TINFactory.writeTINObject(grid, file);
        return file;
    }

    private static double zAt(ITINGrid grid, double lon, double lat) {
        for (ITINPoint p : grid.getTinPoints()) {
            if (Math.abs(p.getLon() - lon) < 1e-6 && Math.abs(p.getLat() - lat) < 1e-6) {
                // A missing or deleted point yields NaN, which never equals an expected number, so
                // the assertion fails.
                return p.isDeleted() ? Double.NaN : p.getZ();
            }
        }
        return Double.NaN;
    }

    @Test
    public void temporalSumAndReaggregation() throws Exception {
        // The offsets 0, 10, 100 and 1000 make each file's share of a sum visible in its digits.
        String f0 = tinFile("h0.tin", 0, 0, 0), f1 = tinFile("h1.tin", 10, 1, 0), f2 = tinFile("h2.tin", 100, 2, 0),
                f3 = tinFile("h3.tin", 1000, 3, 0);
        AddTin addTin = new AddTin();
        // Only the first three hours are summed; f3 is kept for the moving-window step.
        ITINGrid sum = addTin.addTinFilesTemporally(new Object[]{f0, f1, f2}, UnitConversion.UNITFAMILY.metric, true, true,
                AddTin.TRNCombineOption.Union, CC);
        assertEquals(9, sum.getTinPoints().size());
        // first point: 1 + 11 + 101; last: 9 + 19 + 109
        assertEquals(113.0, zAt(sum, -97.0, 35.0), 1e-9);
        assertEquals(137.0, zAt(sum, -96.5, 35.5), 1e-9);
        assertEquals(TinFileIoTest.BEG, sum.getTINMetaData().getImageBegTime());
        // The sum's window runs from the first begin time to the last end time, three hours in
        // all.
        assertEquals(new Date(TinFileIoTest.BEG.getTime() + 3 * HOUR), sum.getTINMetaData().getImageEndTime());

        // move the window one hour on: the first image goes out, the fourth comes in
        TreeMap<Date, AddTin.TinHeaderContainer> aggregated = new TreeMap<>();
        // The TreeMap keys each header by its begin time, so the entries are ordered by time
        // whatever order the files are listed in.
        for (AddTin.TinHeaderContainer thc : AddTin.gatherHeaders(new Object[]{f0, f1, f2}, false)) {
            aggregated.put(thc._header.getImageBegTime(), thc);
        }
        TreeMap<Date, AddTin.TinHeaderContainer> wantedMap = new TreeMap<>();
        for (AddTin.TinHeaderContainer thc : AddTin.gatherHeaders(new Object[]{f3, f1, f2}, false)) {
            wantedMap.put(thc._header.getImageBegTime(), thc);
        }
        List<Map.Entry<Date, AddTin.TinHeaderContainer>> wanted = new ArrayList<>(wantedMap.entrySet());
        // The result drops the images that are only in aggregated and adds those that are only in
        // wanted. At the first point, 113 - 1 + 1001 = 1113.
        ITINGrid moved = addTin.adjustTinImageAggregation(sum, aggregated, wanted, CC, null, null);
        // 11 + 101 + 1001 and 19 + 109 + 1009
        assertEquals(1113.0, zAt(moved, -97.0, 35.0), 1e-9);
        assertEquals(1137.0, zAt(moved, -96.5, 35.5), 1e-9);
        assertEquals(new Date(TinFileIoTest.BEG.getTime() + HOUR), moved.getTINMetaData().getImageBegTime());
        assertEquals(new Date(TinFileIoTest.BEG.getTime() + 4 * HOUR), moved.getTINMetaData().getImageEndTime());
        // The aggregated map is updated in place to match the wanted set of begin times.
        assertEquals(wantedMap.keySet(), aggregated.keySet());
    }

    @Test
    public void spatialAverageOfOverlappingTins() throws Exception {
        // the second TIN's first column lies on the first TIN's last column
        String f1 = tinFile("west.tin", 0, 0, 0), f2 = tinFile("east.tin", 10, 0, 0.5);
        ITINGrid joined = new AddTin().addTinFilesSpatially(new Object[]{f1, f2}, UnitConversion.UNITFAMILY.metric, true,
                ITINGrid.COINCIDENTPOINTACTION.Average, true, AddTin.TRNCombineOption.Union, CC);
        // The two 9-point TINs share one 3-point column, so 9 + 9 - 3 = 15 distinct points remain.
        assertEquals(15, joined.getTinPoints().size());
        assertEquals(1.0, zAt(joined, -97.0, 35.0), 1e-9);      // west only
        assertEquals(19.0, zAt(joined, -96.0, 35.5), 1e-9);     // east only
        assertEquals((3.0 + 11.0) / 2, zAt(joined, -96.5, 35.0), 1e-9); // both
    }

    @Test
    public void regularGridsUnionAndIntersection() throws Exception {
        // g1 covers columns 400 to 403 and g2 covers 402 to 405, so they overlap in columns 402
        // and 403.
        String g1 = gridFile("g1.tin", 400, 1.0), g2 = gridFile("g2.tin", 402, 2.0);
        AddTin addTin = new AddTin();
        ITRNGrid union = (ITRNGrid) addTin.addTinFilesTemporally(new Object[]{g1, g2}, UnitConversion.UNITFAMILY.metric, true, true,
                AddTin.TRNCombineOption.Union, CC);
        assertEquals(6, union.getNumberOfColumns());
        assertEquals(3, union.getNumberOfRows());
        // The union spans columns 400 to 405, and the two overlapping columns sum to 1 + 2 = 3.
        double[] expectedRow = {1, 1, 3, 3, 2, 2};
        for (int col = 0; col < 6; col++) {
            assertEquals(expectedRow[col], union.getTinPoints().get(union.colRowToIdx(col, 1)).getZ(), 1e-6);
        }
        ITRNGrid common = (ITRNGrid) addTin.addTinFilesTemporally(new Object[]{g1, g2}, UnitConversion.UNITFAMILY.metric, true, true,
                AddTin.TRNCombineOption.Intersection, CC);
        // The intersection keeps only the two overlapping columns, each holding 3.
        assertEquals(2, common.getNumberOfColumns());
        for (ITINPoint p : common.getTinPoints()) {
            assertEquals(3.0, p.getZ(), 1e-6);
        }
    }

    /**
     * Two TINs made by TriangulateTin from a 0.25 degree lattice, summed with the default (plain
     * degrees) converter of a new map panel.
     */
    @Test
    public void temporalSumOfLatticeTinsWithDefaultConverter() throws Exception {
        String[] files = new String[2];
        for (int h = 0; h < 2; h++) {
            File points = new File(_tmp.getRoot(), "lattice" + h + ".txt");
            try (PrintWriter w = new PrintWriter(points)) {
                w.println("lattice");
                for (int i = 0; i <= 4; i++) {
                    for (int j = 0; j <= 4; j++) {
                        // Longitude is written as a positive west value. Z = 10h + 1 + 2(lat - 35)
                        // + (lonW - 96). At lat 35.5 and lonW 96.5, this gives 2.5 for hour 0 and
                        // 12.5 for hour 1, for a sum of 15.
                        double lat = 35 + 0.25 * i, lonW = 96 + 0.25 * j;
                        w.println("p" + i + j + " " + lat + " " + lonW + " " + (10 * h + 1 + 2 * (lat - 35) + (lonW - 96)));
                    }
                }
            }
            files[h] = new File(_tmp.getRoot(), "lattice" + h + ".rf").getPath();
            new TriangulateTin().triangulateTinFromFile(points.getPath(), files[h], new Date(TinFileIoTest.BEG.getTime() + h * HOUR),
                    new Date(TinFileIoTest.BEG.getTime() + (h + 1) * HOUR), false, false, "Rainfall", "mm", Double.NaN, "[\\s]+", true);
        }
        ITINGrid sum = new AddTin().addTinFilesTemporally(files, UnitConversion.UNITFAMILY.metric, true, true,
                AddTin.TRNCombineOption.Union, new Trivial());
        assertEquals(25, sum.getTinPoints().size());
        // The lookup uses -96.5 for the 96.5 written to the file, so a positive west longitude
        // reads back as negative.
        assertEquals(2 * 2.5 + 10, zAt(sum, -96.5, 35.5), 1e-9);
        // At lat 36 and lonW 97, hour 0 gives 1 + 2 + 1 = 4 and hour 1 gives 14, for a sum of 18.
        assertEquals(2 * 4.0 + 10, zAt(sum, -97.0, 36.0), 1e-9);
    }
}
