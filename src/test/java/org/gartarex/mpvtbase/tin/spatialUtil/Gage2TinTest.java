package org.gartarex.mpvtbase.tin.spatialUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import hec.heclib.dss.HecDss;
import hec.io.TimeSeriesContainer;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Gage2TinTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private static final String[] NAMES = {"G1", "G2", "G3", "G4", "G5"};
    private static final double[][] LONLAT = {{-97.0, 35.0}, {-96.5, 35.0}, {-97.0, 35.5}, {-96.5, 35.5}, {-96.75, 35.25}};
    /** hourly totals of each gage for the hours ending 01:00, 02:00 and 03:00 of 01Jan2010 GMT */
    private static final double[][] VALUES = {{1, 2, 0}, {2, 3, 1}, {3, 4, 2}, {4, 5, 3}, {5, 6, 4}};

    private static double zNear(ITINGrid grid, double lon, double lat) {
        for (ITINPoint p : grid.getTinPoints()) {
            if (Math.abs(p.getLon() - lon) < 1e-3 && Math.abs(p.getLat() - lat) < 1e-3) {
                return p.getZ();
            }
        }
        return Double.NaN;
    }

    @Test
    public void gageTimeSeriesBecomeHourlyAndTotalTins() throws Exception {
        File dir = _tmp.getRoot();
        int t0 = (int) (1262307600000L / 60000L) + 36817920; // 01Jan2010 01:00 GMT in minutes since 31Dec1899
        HecDss dss = HecDss.open(new File(dir, "gages.dss").getPath(), false);
        StringBuilder ctl = new StringBuilder("DSSFile: gages.dss\nOutFile: out/g_%s:yyyyMMddHH%.tin\nGridType: tin\nOutUnits: MM\n"
                + "TimeStep: 60\nTimeStart: 01Jan2010 0000\nTimeEnd: 01Jan2010 0300\n");
        for (int g = 0; g < NAMES.length; g++) {
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            tsc.fullName = "/BASIN/" + NAMES[g] + "/PRECIP-INC//1HOUR/OBS/";
            tsc.location = NAMES[g];
            tsc.parameter = "PRECIP-INC";
            tsc.interval = 60;
            tsc.times = new int[]{t0, t0 + 60, t0 + 120};
            tsc.values = VALUES[g];
            tsc.numberValues = 3;
            tsc.type = "PER-CUM";
            tsc.units = "MM";
            dss.put(tsc);
            ctl.append("Gage: ").append(NAMES[g]).append(", ").append(LONLAT[g][0]).append(", ").append(LONLAT[g][1]).append('\n')
                    .append("Path: ").append(tsc.fullName).append("\nTimeZone: GMT, N\n");
        }
        dss.done();
        ctl.append("EndFile:\n");
        File control = new File(dir, "gages.ctl");
        Files.write(control.toPath(), ctl.toString().getBytes(StandardCharsets.US_ASCII));

        Gage2Tin g2t = new Gage2Tin();
        g2t.prep(control.getPath(), null, false, null, null, null, true, null, true, Logger.getLogger(Gage2TinTest.class.getName()));
        g2t.run();
        assertFalse(ErrorMessage.errorsToString(g2t.getErrors()), g2t.isErrorsEncountered());

        ITINGrid hour2 = TINFactory.readTINObject(null, true, true, new File(dir, "out/g_2010010101.tin").getPath());
        ITINGrid total = TINFactory.readTINObject(null, true, true, new File(dir, "out/g_2010010100-2010010103.tin").getPath());
        for (int g = 0; g < NAMES.length; g++) {
            assertEquals(VALUES[g][1], zNear(hour2, LONLAT[g][0], LONLAT[g][1]), 1e-6);
            assertEquals(VALUES[g][0] + VALUES[g][1] + VALUES[g][2], zNear(total, LONLAT[g][0], LONLAT[g][1]), 1e-6);
        }
        assertEquals(1262304000000L + 3600000L, hour2.getTINMetaData().getImageBegTime().getTime());
    }
}
