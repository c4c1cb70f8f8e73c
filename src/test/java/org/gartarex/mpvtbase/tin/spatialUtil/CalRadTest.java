/*
 * Tests radar calibration against gage rainfall on small uniform TINs, where every gage-to-radar
 * ratio is known, and then the storage naming that CalibrateImageAction gives derived images. All
 * grids come from the tin helper, so gage and radar points coincide wherever their lattices
 * overlap. CalRad.calibrate returns results holding an adjusted TIN and a delta TIN, and
 * computeStatistics runs before printStatistics writes the summary. The last two tests call
 * TestWorkstation.get() first, then reach createStorageObjectForImage through reflection.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV1V2;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtnb.TestWorkstation;
import org.gartarex.mpvtnb.actions.CalibrateImageAction;
import org.junit.Test;
import org.openide.util.Lookup;

public class CalRadTest {

    /**
     * A triangulated n x n TIN with its lower left point at (lon0, lat0), spacing 0.25 degrees
     * and every value z.
     */
    private static ITINGrid tin(int n, double lon0, double lat0, double z, ITINMetaData.DATATYPECODE code) throws Exception {
        List<ITINPoint> points = new ArrayList<>();
        for (int row = 0; row < n; row++) {
            for (int col = 0; col < n; col++) {
                points.add(new TINPoint(lon0 + 0.25 * col, lat0 + 0.25 * row, z));
            }
        }
        ICoordinateConversion cc = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Meters);
        TINGrid grid = new TINGrid(points);
        grid.triangulate(false, cc);
        TINDataFileHeaderV1V2 header = new TINDataFileHeaderV1V2();
        header.setMetaDataVersion(2);
        header.setZUnits("mm");
        header.setDataTypeCode(code);
        grid.setTINMetaData(header);
        return grid;
    }

    @Test
    public void radarIsCalibratedToTheGagesInsideTheirEnvelope() throws Exception {
        // gages read 2 over [-97, -96.5] x [35, 35.5]; the radar reads 1 over a wider area
        ITINGrid rain = tin(3, -97.0, 35.0, 2.0, ITINMetaData.DATATYPECODE.RainfallData);
        // The radar lattice spans -97.25 to -96.25 and 34.75 to 35.75; its inner 3 x 3 points at
        // -97, -96.75, -96.5 and 35, 35.25, 35.5 coincide with the gages, which gives the 9 points
        // counted inside below.
        ITINGrid radar = tin(5, -97.25, 34.75, 1.0, ITINMetaData.DATATYPECODE.UncalibratedRaderData);

        // With true, radar points outside the gage envelope come back Missing, as the loop checks;
        // the next test shows 3.0 acting as a limit.
        CalRad.CalRadResults results = new CalRad().calibrate(rain, radar, true, 3.0);

        assertEquals(radar.getTinPoints().size(), results._adjustedTin.getTinPoints().size());
        int inside = 0;
        // Adjusted points follow the radar's point order, so index i names the same location in
        // both TINs.
        for (int i = 0; i < radar.getTinPoints().size(); i++) {
            ITINPoint r = radar.getTinPoints().get(i), a = results._adjustedTin.getTinPoints().get(i);
            // The 1e-9 margin keeps points that lie exactly on the envelope's edge inside, despite
            // rounding in lon0 + 0.25 col.
            boolean inEnvelope = r.getLon() >= -97.0 - 1e-9 && r.getLon() <= -96.5 + 1e-9 && r.getLat() >= 35.0 - 1e-9 && r.getLat() <= 35.5 + 1e-9;
            if (inEnvelope) {
                inside++;
                assertEquals(2.0, a.getZ(), 1e-9);
            } else {
                assertEquals(r.getLon() + "," + r.getLat() + " z=" + a.getZ(), ITINPoint.POINTSTATUS.Missing, a.getPointStatus());
            }
            assertEquals(1.0, r.getZ(), 0.0); // the radar TIN itself is not changed
        }
        assertEquals(9, inside);
        assertEquals(ITINMetaData.DATATYPECODE.CalibratedRaderData, results._adjustedTin.getTINMetaData().getDataTypeCode());
        // Each delta is gage minus radar, 2 - 1 = 1.
        for (ITINPoint d : results._deltaTin.getTinPoints()) {
            assertEquals(1.0, d.getZ(), 1e-9);
        }

        results.computeStatistics();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        results.printStatistics(new PrintStream(out, true));
        String text = out.toString();
        assertTrue(text, text.contains("Gages compared: 9"));
        // The bias row must show 2.0000 and then 1.0000, which matches gage over radar before
        // adjustment, 2 / 1, and gage over the adjusted radar, 2 / 2.
        assertTrue(text, text.matches("(?s).*Bias ratio \\(rain / radar\\)\\s+2\\.0000\\s+1\\.0000.*"));
    }

    @Test
    public void outsideEnvelopeCanBeLeftUnchangedAndAdjustmentIsLimited() throws Exception {
        ITINGrid rain = tin(3, -97.0, 35.0, 10.0, ITINMetaData.DATATYPECODE.RainfallData);
        ITINGrid radar = tin(5, -97.25, 34.75, 1.0, ITINMetaData.DATATYPECODE.UncalibratedRaderData);
        // With false, points outside the envelope stay Active at their radar value of 1. Inside,
        // the gage excess of 9 would raise 1 to 10, but 3.0 caps it at three times the radar
        // value.
        CalRad.CalRadResults results = new CalRad().calibrate(rain, radar, false, 3.0);
        for (ITINPoint a : results._adjustedTin.getTinPoints()) {
            assertEquals(ITINPoint.POINTSTATUS.Active, a.getPointStatus());
            // inside: 1 + 9 limited to 3 times the radar; outside: unchanged
            assertTrue(a.getZ() == 3.0 || a.getZ() == 1.0);
        }
    }

    @Test
    public void derivedImageNameLiesBesideItsTemplateFile() throws Exception {
        TestWorkstation.get();
        ITINGrid diff = tin(3, -97.0, 35.0, 1.0, ITINMetaData.DATATYPECODE.RadarRainfallDifferenceData);
        // The difference image gets a one-day begin and end time before a storage object is
        // derived from it.
        diff.getTINMetaData().setImageBegTime(new Date(0));
        diff.getTINMetaData().setImageEndTime(new Date(86400000L));
        // The template file is never created; only its parent directory is compared.
        String template = new File(new File(System.getProperty("java.io.tmpdir"), "gages"), "rain.tin").getPath();

        // The constructor and method are reached through getDeclared lookups and setAccessible;
        // Lookup.EMPTY supplies an empty lookup to the action.
        Constructor<CalibrateImageAction> c = CalibrateImageAction.class.getDeclaredConstructor(Lookup.class);
        c.setAccessible(true);
        Method m = CalibrateImageAction.class.getDeclaredMethod("createStorageObjectForImage",
                Object.class, org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings.class, ITINGrid.class, String.class);
        m.setAccessible(true);
        // A String template yields a String result, here with null map-panel settings.
        String stored = (String) m.invoke(c.newInstance(Lookup.EMPTY), template, null, diff, "diff");

        assertEquals(new File(template).getParent(), new File(stored).getParent());
    }

    @Test
    public void derivedDssRecordAddsTheExtensionToPartF() throws Exception {
        TestWorkstation.get();
        ITINGrid diff = tin(3, -97.0, 35.0, 1.0, ITINMetaData.DATATYPECODE.RadarRainfallDifferenceData);
        DssDataObject template = new DssDataObject(new File(System.getProperty("java.io.tmpdir"), "rain.dss").getPath(),
                "/BASIN/LOC/PRECIP/01JAN2000:0000/01JAN2000:0100/GAGE/");

        Constructor<CalibrateImageAction> c = CalibrateImageAction.class.getDeclaredConstructor(Lookup.class);
        c.setAccessible(true);
        Method m = CalibrateImageAction.class.getDeclaredMethod("createStorageObjectForImage",
                Object.class, org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings.class, ITINGrid.class, String.class);
        m.setAccessible(true);
        DssDataObject stored = (DssDataObject) m.invoke(c.newInstance(Lookup.EMPTY), template, null, diff, "diff");

        // Only part F changes, from GAGE to GAGE-diff with the extension added after a hyphen; the
        // other parts are kept.
        assertEquals("/BASIN/LOC/PRECIP/01JAN2000:0000/01JAN2000:0100/GAGE-diff/", stored.getDssPath());
    }
}
