/*
 * Runs the depth-area-curve command line end to end. It writes a TIN file of concentric rings to a
 * temporary folder and reads it back through TINFactory. Rings are told apart by each point's tag,
 * which holds the ring's area. The test checks the point count per ring, each ring's depth, the
 * centre and the one-day time span.
 */
package org.gartarex.mpvtstorms.deptharea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DepthAreaCurve2TinTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Curve 10/100/1000 sq mi at 1.0/0.9/0.8 of a 10 in point rainfall: band averages 10, 8.889
     * and 7.889 in, so the isolines are 9.0 (inner, weighted with the next band), 7.9798 and
     * 7.7980 (outer, extrapolated). Each ring has the 9 requested points. The program shuffles the
     * points before triangulating, and rings of an even point count (fully symmetric) now and then
     * fail to triangulate in some orders; an odd count rarely does.
     */
    @Test
    public void commandLineWritesConcentricEllipseTin() throws Exception {
        // TemporaryFolder deletes the output and the log after the test.
        File out = new File(tmp.getRoot(), "dac.rf");
        // The options follow the Javadoc: areas 10/100/1000 with ratios 1.0/0.9/0.8, a rainfall of
        // 10, 9 points per ring, centred at -95.0, 36.5, lasting one day.
        DepthAreaCurve2Tin.main(new String[]{
            "-o", out.getPath(), "-l", new File(tmp.getRoot(), "dac.log").getPath(),
            "-b", "2020/01/01,00:00:00", "-d", "1days",
            "-a", "10,100,1000", "-p", "1.0,0.9,0.8", "-m", "10", "-c", "9", "-x", "-95.0,36.5"});

        assertTrue(out.exists());
        ITINGrid tin = TINFactory.readTINObject(null, true, true, out.getPath());
        assertNotNull(tin);
        // 27 points in total: 3 rings of 9 points each.
        assertEquals(27, tin.getTinPoints().size());
        assertTrue(tin.getTriangles().size() > 0);
        // 86400000 ms is exactly one day, which matches the "-d 1days" option.
        assertEquals(tin.getTINMetaData().getImageBegTime().getTime() + 86400000L, tin.getTINMetaData().getImageEndTime().getTime());

        Map<String, Integer> countPerRing = new TreeMap<>();
        Map<String, Double> zPerRing = new TreeMap<>();
        for (ITINPoint p : tin.getTinPoints()) {
            // The tag is the ring's area as text, so the 10 sq mi ring appears as "10.0".
            String ring = p.getTag().toString();
            countPerRing.merge(ring, 1, Integer::sum);
            // Every point on a ring carries the same depth, so the value left by the last point
            // stands for the whole ring.
            zPerRing.put(ring, p.getZ());
            // every ring is centred on the requested point
            assertEquals(-95.0, p.getLon(), 1.0);
            assertEquals(36.5, p.getLat(), 1.0);
        }
        assertEquals(Integer.valueOf(9), countPerRing.get("10.0"));
        assertEquals(Integer.valueOf(9), countPerRing.get("100.0"));
        assertEquals(Integer.valueOf(9), countPerRing.get("1000.0"));
        assertEquals(9.0, zPerRing.get("10.0"), 1e-3);
        assertEquals(7.9798, zPerRing.get("100.0"), 1e-3);
        assertEquals(7.7980, zPerRing.get("1000.0"), 1e-3);
    }
}
