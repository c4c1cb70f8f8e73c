/*
 * Runs Gage2Tin end to end. Gage time series are written to a temporary HEC-DSS file, a control
 * file naming each gage, its location and its DSS path is generated, and the TIN files it produces
 * are read back and sampled at the gage locations. The first test checks hourly and total
 * precipitation grids. The second adds an elevation grid so that temperatures are adjusted by
 * lapse rates computed for each hour. Each test closes the DSS file with done() before the control
 * file is run.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.logging.Logger;

import hec.heclib.dss.HecDss;
import hec.io.TimeSeriesContainer;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.util.Tin2Trn;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Gage2TinTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * The gages sit at the four corners of [-97, -96.5] x [35, 35.5] and at its centre, indexed
     * alike in NAMES, LONLAT and VALUES.
     */
    private static final String[] NAMES = {"G1", "G2", "G3", "G4", "G5"};
    private static final double[][] LONLAT = {{-97.0, 35.0}, {-96.5, 35.0}, {-97.0, 35.5}, {-96.5, 35.5}, {-96.75, 35.25}};
    /** hourly totals of each gage for the hours ending 01:00, 02:00 and 03:00 of 01Jan2010 GMT */
    private static final double[][] VALUES = {{1, 2, 0}, {2, 3, 1}, {3, 4, 2}, {4, 5, 3}, {5, 6, 4}};

    /**
     * Searches linearly for a point within 0.001 degree of the location. It returns NaN when none
     * is found, which fails any assertEquals against a number.
     */
    private static double zNear(ITINGrid grid, double lon, double lat) {
        for (ITINPoint p : grid.getTinPoints()) {
            if (Math.abs(p.getLon() - lon) < 1e-3 && Math.abs(p.getLat() - lat) < 1e-3) {
                return p.getZ();
            }
        }
        return Double.NaN;
    }

    /** Stores an hourly series of the gage under /BASIN/name/parameter//1HOUR/OBS/. */
    private static TimeSeriesContainer putGageSeries(HecDss dss, String name, String parameter, String type, String units, int[] times, double[] values) throws Exception {
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        // The D part is left empty, and the interval of 60 matches the 1HOUR E part.
        tsc.fullName = "/BASIN/" + name + "/" + parameter + "//1HOUR/OBS/";
        tsc.location = name;
        tsc.parameter = parameter;
        tsc.interval = 60;
        tsc.times = times;
        tsc.values = values;
        tsc.numberValues = values.length;
        tsc.type = type;
        tsc.units = units;
        dss.put(tsc);
        return tsc;
    }

    /** Ends the control text, writes it to control and runs Gage2Tin on it, which must report no errors. */
    private static void runControlFile(File control, StringBuilder ctl) throws Exception {
        ctl.append("EndFile:\n");
        Files.write(control.toPath(), ctl.toString().getBytes(StandardCharsets.US_ASCII));
        Gage2Tin g2t = new Gage2Tin();
        g2t.prep(control.getPath(), null, false, null, null, null, true, null, true, Logger.getLogger(Gage2TinTest.class.getName()));
        g2t.run();
        // Errors collected during prep and run are joined into the assertion message, so a failure
        // shows what Gage2Tin reported.
        assertFalse(ErrorMessage.errorsToString(g2t.getErrors()), g2t.isErrorsEncountered());
    }

    @Test
    public void gageTimeSeriesBecomeHourlyAndTotalTins() throws Exception {
        File dir = _tmp.getRoot();
        // 36817920 is 25568 days of 1440 minutes, the offset between the two origins, so t0 is the
        // first hourly reading in DSS minutes.
        int t0 = (int) (1262307600000L / 60000L) + 36817920; // 01Jan2010 01:00 GMT in minutes since 31Dec1899
        HecDss dss = HecDss.open(new File(dir, "gages.dss").getPath(), false);
        // OutFile is relative to the control file's directory, and its %s:yyyyMMddHH% part is
        // filled with a timestamp for each image.
        StringBuilder ctl = new StringBuilder("DSSFile: gages.dss\nOutFile: out/g_%s:yyyyMMddHH%.tin\nGridType: tin\nOutUnits: MM\n"
                + "TimeStep: 60\nTimeStart: 01Jan2010 0000\nTimeEnd: 01Jan2010 0300\n");
        for (int g = 0; g < NAMES.length; g++) {
            // PER-CUM values are totals over the hour ending at each time, so the readings at t0,
            // t0 + 60 and t0 + 120 cover three consecutive hours.
            TimeSeriesContainer tsc = putGageSeries(dss, NAMES[g], "PRECIP-INC", "PER-CUM", "MM", new int[]{t0, t0 + 60, t0 + 120}, VALUES[g]);
            ctl.append("Gage: ").append(NAMES[g]).append(", ").append(LONLAT[g][0]).append(", ").append(LONLAT[g][1]).append('\n')
                    .append("Path: ").append(tsc.fullName).append("\nTimeZone: GMT, N\n");
        }
        dss.done();
        runControlFile(new File(dir, "gages.ctl"), ctl);

        // The hourly file named for 01:00 holds each gage's second value, the hour ending 02:00,
        // so both the name and the begin time mark the start of the hour. The total file spans the
        // whole run and holds the sum of all three values.
        ITINGrid hour2 = TINFactory.readTINObject(null, true, true, new File(dir, "out/g_2010010101.tin").getPath());
        ITINGrid total = TINFactory.readTINObject(null, true, true, new File(dir, "out/g_2010010100-2010010103.tin").getPath());
        for (int g = 0; g < NAMES.length; g++) {
            assertEquals(VALUES[g][1], zNear(hour2, LONLAT[g][0], LONLAT[g][1]), 1e-6);
            assertEquals(VALUES[g][0] + VALUES[g][1] + VALUES[g][2], zNear(total, LONLAT[g][0], LONLAT[g][1]), 1e-6);
        }
        assertEquals(1262304000000L + 3600000L, hour2.getTINMetaData().getImageBegTime().getTime());
    }

    @Test
    public void calculatedLapseRatesKeepEachHoursGageTemperatures() throws Exception {
        File dir = _tmp.getRoot();
        // elevations (m) on the plane 1000 (lon + 98) + 2000 (lat - 34) as an HRAP grid; each
        // hour's temperatures fall with elevation at their own rate b
        MinMaxBoxLL box = new MinMaxBoxLL(new LatLonPoint(-97.3, 34.7), new LatLonPoint(-96.2, 35.8));
        // The box reaches 0.3 degree beyond the gages on every side, so all five gages fall inside
        // the elevation grid.
        Lfm lfm = new Lfm(40.0);
        ITINGrid elev = Tin2Trn.makeSkeletonGridHRAP(box.getMinMaxBoxInGivenCoordSystem(true, lfm, new XYPoint(1, 1)),
                lfm.getCellSizeInMeters(), "M", new DateRange(new Date(1262304000000L), new Date(1262314800000L)),
                new DssDataObject(new File(dir, "elev.dss").getPath(), "/HRAP/TEST/ELEVATION///ELEV/"), "TEST", null, null);
        // Every elevation point is set on the plane and marked Active, then written to the storage
        // object the skeleton grid was created with.
        for (ITINPoint p : elev.getTinPoints()) {
            p.setZ(1000 * (p.getLon() + 98) + 2000 * (p.getLat() - 34));
            p.setPointStatus(ITINPoint.POINTSTATUS.Active);
        }
        TINFactory.writeTINObject(elev, elev.getTINMetaData().getStorageObject());
        double[] a = {20, 18, 16, 15}, b = {-0.006, -0.004, -0.008, -0.005};
        int t0 = (int) (1262304000000L / 60000L) + 36817920; // 01Jan2010 00:00 GMT
        HecDss dss = HecDss.open(new File(dir, "temps.dss").getPath(), false);
        // The D and E parts of AdjustGridPath carry the same span as the DateRange given to the
        // skeleton grid above.
        StringBuilder ctl = new StringBuilder("DSSFile: temps.dss\nOutFile: out/t_%s:yyyyMMddHH%.tin\nGridType: tin\nOutUnits: C\n"
                + "AdjustMethod: lapse\nLapseMethod: calculated\nAdjustGridFile: elev.dss\nAdjustGridPath: /HRAP/TEST/ELEVATION/01JAN2010:0000/01JAN2010:0300/ELEV/\n"
                + "TimeStep: 60\nTimeStart: 01Jan2010 0000\nTimeEnd: 01Jan2010 0300\n");
        for (int g = 0; g < NAMES.length; g++) {
            // Each gage's elevation on the same plane goes into the fourth Gage field and makes
            // every hour's temperatures exactly a + b × e.
            double e = 1000 * (LONLAT[g][0] + 98) + 2000 * (LONLAT[g][1] - 34);
            double[] values = new double[4];
            // There are four readings, t0 through t0 + 180, one per hour including the start time.
            for (int h = 0; h < 4; h++) {
                values[h] = a[h] + b[h] * e;
            }
            TimeSeriesContainer tsc = putGageSeries(dss, NAMES[g], "TEMP-AIR", "INST-VAL", "C", new int[]{t0, t0 + 60, t0 + 120, t0 + 180}, values);
            ctl.append("Gage: ").append(NAMES[g]).append(", ").append(LONLAT[g][0]).append(", ").append(LONLAT[g][1]).append(", ").append(e).append('\n')
                    .append("Path: ").append(tsc.fullName).append("\nTimeZone: GMT, N\n");
        }
        dss.done();
        runControlFile(new File(dir, "temps.ctl"), ctl);

        // the middle gage (3750 m) keeps its 01:00 temperature, 18 - 0.004 * 3750
        ITINGrid hour1 = TINFactory.readTINObject(null, true, true, new File(dir, "out/t_2010010101.tin").getPath());
        // Each hour's gage values lie exactly on a line in elevation, so a rate computed from them
        // equals b. For example, the centre gage at 1000 × 1.25 + 2000 × 1.25 = 3750 m keeps 18 -
        // 15 = 3.
        assertEquals(3.0, zNear(hour1, LONLAT[4][0], LONLAT[4][1]), 0.01);
    }
}
