/*
 * Writes a six-hour hourly precipitation series with missing values at both ends to a DSS file in
 * a temporary folder. It then asks DssTimeSeriesHelper for the data windows over the stored span.
 * The ANY and ALL windows both run from the first good value to the end of the last one. Adding a
 * pathname with no record leaves the ANY window as it was and clears both ALL bounds.
 */
package org.gartarex.mpvtutil.util;

import hec.heclib.dss.HecDss;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Stores an hourly time series in a DSS file the way the hyetograph saver does and reads its data
 * window back through DssTimeSeriesHelper.
 */
public class DssTimeSeriesHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void findsGoodDataWindowOfStoredSeries() throws Exception {
        Date beg = new GregorianCalendar(2021, Calendar.MARCH, 1).getTime();
        // -Float.MAX_VALUE is the missing-value marker for DSS data, so the series has one missing
        // value before its good values and two after.
        double missing = -Float.MAX_VALUE;
        // Pathname parts /A/B/C/D/E/F/, with the D (date) part empty.
        String path = "/BASIN/GAGE1/PRECIP-INC//1HOUR/OBS/";
        File file = new File(tmp.getRoot(), "ts.dss");

        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = path;
        // The interval is given in minutes.
        tsc.interval = 60;
        tsc.units = "in";
        tsc.type = "PER-CUM";
        // Only indices 1 to 3 hold data.
        tsc.values = new double[]{missing, 0.1, 0.2, 0.3, missing, missing};
        tsc.numberValues = tsc.values.length;
        tsc.times = new int[tsc.values.length];
        Calendar gc = new GregorianCalendar();
        for (int i = 0; i < tsc.times.length; i++) {
            // each value closes its hour: the first one ends at beg + 1 hour
            gc.setTime(new Date(beg.getTime() + (i + 1) * HOUR));
            // HecTime.value gives the integer time that the container's times array holds.
            tsc.times[i] = new HecTime(gc).value();
        }
        HecDss dss = HecDss.open(file.getPath(), false);
        try {
            dss.getDataManager().writeData(tsc, 4, 0);
        } finally {
            // done releases the file in a finally block, so the read below can open it even if the
            // write failed.
            dss.done();
        }

        // The queried span covers all six hours of the series.
        Date end = new Date(beg.getTime() + 6 * HOUR);
        Date[] w = DssTimeSeriesHelper.getTimeWindowsForPaths(
                Arrays.asList(new DssDataObject(file.getPath(), path)), beg, end);
        // first good value (index 1) covers hour 1 to 2; the last good one (index 3) ends at hour 4
        assertEquals(new Date(beg.getTime() + HOUR), w[DssTimeSeriesHelper.BEG_ANYGOODDATA]);
        assertEquals(new Date(beg.getTime() + 4 * HOUR), w[DssTimeSeriesHelper.END_ANYGOODDATA]);
        assertEquals(new Date(beg.getTime() + HOUR), w[DssTimeSeriesHelper.BEG_ALLGOODDATA]);
        assertEquals(new Date(beg.getTime() + 4 * HOUR), w[DssTimeSeriesHelper.END_ALLGOODDATA]);

        // a pathname with no record leaves the ANY window and clears the ALL window
        w = DssTimeSeriesHelper.getTimeWindowsForPaths(Arrays.asList(new DssDataObject(file.getPath(), path),
                new DssDataObject(file.getPath(), "/BASIN/GAGE2/PRECIP-INC//1HOUR/OBS/")), beg, end);
        assertEquals(new Date(beg.getTime() + HOUR), w[DssTimeSeriesHelper.BEG_ANYGOODDATA]);
        // A path with no data leaves no span where every path has good data, so both ALL bounds
        // are null.
        assertNull(w[DssTimeSeriesHelper.BEG_ALLGOODDATA]);
        assertNull(w[DssTimeSeriesHelper.END_ALLGOODDATA]);
    }
}
