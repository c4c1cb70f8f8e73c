/*
 * Tests the storm analysis from end to end. A basin shapefile from writeSquareBasin feeds
 * StormAnalysisOptions, and runAnalysis turns it into an EllipticalGrid. That grid is saved as an
 * ellipse file, and its metadata rebuilds the options for a second run and for the command-line
 * main. Another test edits a generated storm with TinEditor and checks that rollback restores the
 * rotation and scale metadata. A third checks how StormAnalysis orders the sub-intervals of each 6
 * hr period. The helpers at the end write the .shp, .shx and .dbf bytes by hand.
 */
package org.gartarex.mpvtstorms.hmr52;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.primitives.EllipticalGrid;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.ServicesContainer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StormAnalysisControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The command-line job: options are read from an ellipse file's metadata and a run over the
     * basin shapefile gives an elliptical storm centred on the basin, deepest at its centre.
     */
    @Test
    public void ellipseFileRunGivesStormTin() throws Exception {
        // The square is 0.5 degrees across from -90.5, 35.0, so its centre is at -90.25, 35.25,
        // the point the storm centre is later checked against.
        File shp = writeSquareBasin(tmp.getRoot(), "basin", -90.5, 35.0, 0.5);
        StormAnalysisOptions sao = new StormAnalysisOptions();
        sao.setShapefile(GeoDataFactory.getGeoDataProcessor(shp.getPath()));
        // turned to an azimuth (degrees clockwise from north) rather than to the basin's axis
        sao.setRunOnceAutoRotate(false);
        sao.setRunOnceRotationAzimuth(30.0);
        sao.saveSettings();

        // the ellipse file as the workstation writes it: a grid carrying its options
        StormAnalysisController sac = new StormAnalysisController();
        File ellipseFile = new File(tmp.getRoot(), "basin_hmr52.rf");
        // The first run's grid is written as the ellipse file; the later run takes its options
        // from this file, not from sao.
        TINFactory.writeTINObject(sac.runAnalysis(sao, null), new Object[]{ellipseFile.getPath()});

        // The provider is placed in the shared ServicesContainer before any options are read from
        // the file.
        ServicesContainer.addServiceObject(IStormAnalysisProvider.class, StormAnalysisProvider.getInstance());
        List<ErrorMessage> errors = new ArrayList<>();
        // Errors are collected in the list instead of thrown; if the result is null, their text
        // becomes the failure message.
        StormAnalysisOptions fromFile = sac.createStormAnalysisOptions(null, ellipseFile.getPath(), false, true, true, errors, null);
        assertNotNull(ErrorMessage.errorsToString(errors), fromFile);
        // The basin path stored in the ellipse metadata comes back as the same shapefile.
        assertEquals(shp.getPath(), fromFile.getShapefile().getMapIdentifier().toString());

        EllipticalGrid result = sac.runAnalysis(fromFile, null);
        File out = new File(tmp.getRoot(), "result.rf");
        TINFactory.writeTINObject(result, new Object[]{out.getPath()});
        ITINGrid reread = TINFactory.readTINObject(null, false, false, out.getPath());
        assertTrue(reread instanceof EllipticalGrid);

        TinEllipseMetaDataV1 md = (TinEllipseMetaDataV1) reread.getTINMetaData();
        // The storm size is checked only against broad bounds; its exact value is left to the
        // analysis.
        assertTrue(md.getStormSize() >= 10.0 && md.getStormSize() <= 20000.0);
        assertEquals(-90.25, md.getCenterpointInLL().getLon(), 0.05);
        assertEquals(35.25, md.getCenterpointInLL().getLat(), 0.05);
        // The azimuth of 30 set through setRunOnceRotationAzimuth survives the file round trip and
        // the second run.
        assertEquals(30.0, md.getMajorAxisRotationAzimuth(), 1e-6);
        List<ITINPoint> points = reread.getTinPoints();
        // The first point is taken as the centre and the last as the outermost point; depth must
        // fall outward and stay non-negative.
        double inner = points.get(0).getZ();
        double outer = points.get(points.size() - 1).getZ();
        assertTrue("centre " + inner + " outer " + outer, inner > outer && outer >= 0.0);

        // the command line runs the same file and writes its storm to the temporary folder
        String tmpdir = System.getProperty("java.io.tmpdir");
        // main writes its result under java.io.tmpdir, so the property points at the test folder
        // during the call and is restored in finally.
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        try {
            StormAnalysisController.main(new String[]{"-i", ellipseFile.getPath(), "-x"});
        } finally {
            System.setProperty("java.io.tmpdir", tmpdir);
        }
        // firsttry.rf is the file that main writes its storm to.
        assertTrue(TINFactory.readTINObject(null, false, false, new File(tmp.getRoot(), "firsttry.rf").getPath()) instanceof EllipticalGrid);
    }

    /**
     * Undoing a rotation or a scaling of the storm puts the stored major-axis angle and scale back
     * where they were.
     */
    @Test
    public void undoOfRotationOrScalingRestoresStormAngleAndScale() throws Exception {
        StormAnalysisOptions sao = new StormAnalysisOptions();
        sao.setShapefile(GeoDataFactory.getGeoDataProcessor(writeSquareBasin(tmp.getRoot(), "basin", -90.5, 35.0, 0.5).getPath()));
        EllipticalGrid storm = new StormAnalysisController().runAnalysis(sao, null);
        // Records the angle before editing; the storm is rotated about its first point, taken in
        // storage-to-LL coordinates.
        double before = storm.getTINMetaData().getMajorAxisRotationCC();
        IXYPoint xy = storm.getTinPoints().get(0).getXY(storm.getTINMetaData().getStorageToLLConverter());
        TinEditor editor = new TinEditor(storm);
        editor.rotateTinOnXYPlane(xy.getX(), xy.getY(), 45.0, TinEditor.RotationUnits.degrees, storm.getTINMetaData().getStorageToLLConverter());
        // A 45-degree rotation adds 45 to the counter-clockwise angle, which the modulo wraps into
        // 0..360.
        assertEquals((before + 45.0) % 360.0, storm.getTINMetaData().getMajorAxisRotationCC(), 1e-6);
        // rollback(true) undoes the last edit, so the angle must return to its value from before.
        editor.rollback(true);
        assertEquals(before, storm.getTINMetaData().getMajorAxisRotationCC(), 1e-6);
        double xScale = storm.getTINMetaData().getXScale();
        // Scales by 2 in x and y and then rolls back, which must restore the x scale factor.
        editor.scaleTinOnXYPlane(xy.getX(), xy.getY(), 2.0, 2.0, storm.getTINMetaData().getStorageToLLConverter());
        editor.rollback(true);
        assertEquals(xScale, storm.getTINMetaData().getXScale(), 1e-6);
    }

    /**
     * With 2 hr sub-intervals each 6 hr period holds three; the peak period's get ranks 1, 0, 2.
     */
    @Test
    public void twoHourIntervalsGetDistinctOrdinals() {
        StormAnalysis sa = new StormAnalysis(null, null, true, TinEllipseMetaDataV1.CoordConv, false, false);
        // 2L * 3600000L is two hours in milliseconds; the six expected values cover two 6 hr
        // periods, three sub-intervals in each.
        assertArrayEquals(new int[]{5, 4, 3, 1, 0, 2}, sa.convert6HrDistributionToX(new int[]{2, 1}, 2L * 3600000L, false));
    }

    /**
     * Writes a one-polygon shapefile (.shp, .shx, .dbf; lon/lat, no .prj) of a square with its
     * south-west corner at lon, lat.
     */
    static File writeSquareBasin(File dir, String name, double lon, double lat, double size) throws Exception {
        // clockwise outer ring, closed
        double[][] ring = {{lon, lat}, {lon, lat + size}, {lon + size, lat + size}, {lon + size, lat}, {lon, lat}};
        // The polygon content is type 4 + bounding box 32 + part count 4 + point count 4 + one
        // part index 4 + 16 bytes per point; five points give 128 bytes.
        int contentBytes = 4 + 32 + 4 + 4 + 4 + ring.length * 16;
        ByteBuffer rec = ByteBuffer.allocate(8 + contentBytes);
        // Record number 1 and the content length in 16-bit words (64), both big-endian like the
        // file header.
        rec.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt(contentBytes / 2);
        // Shape type 5 (polygon), the bounding box, one part, five points and a part that starts
        // at point 0.
        rec.order(ByteOrder.LITTLE_ENDIAN).putInt(5)
            .putDouble(lon).putDouble(lat).putDouble(lon + size).putDouble(lat + size)
            .putInt(1).putInt(ring.length).putInt(0);
        for (double[] p : ring) {
            rec.putDouble(p[0]).putDouble(p[1]);
        }
        File shp = new File(dir, name + ".shp");
        // The file length is the 100-byte header plus the 136-byte record.
        write(shp, shapeHeader(100 + rec.capacity(), lon, lat, size), rec.array());
        // The index entry puts the record at 50 words (byte 100) and gives its content length in
        // words.
        ByteBuffer idx = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putInt(50).putInt(contentBytes / 2);
        write(new File(dir, name + ".shx"), shapeHeader(108, lon, lat, size), idx.array());

        // The dbf is a 32-byte header, one 32-byte field descriptor, the 0x0D terminator, and one
        // 11-byte record (a deletion flag plus a 10-character field).
        ByteBuffer dbf = ByteBuffer.allocate(32 + 32 + 1 + 11 + 1).order(ByteOrder.LITTLE_ENDIAN);
        // The version byte and three more header bytes are followed by a record count of 1, a
        // header length of 65 (32 + 32 + 1) and a record length of 11.
        dbf.put((byte) 3).put((byte) 120).put((byte) 1).put((byte) 1).putInt(1).putShort((short) 65).putShort((short) 11);
        dbf.position(32);
        // The field descriptor holds the zero-padded 11-byte name NAME, type C, four reserved
        // bytes, a length of 10 and no decimals.
        dbf.put(fixed("NAME", 11)).put((byte) 'C').putInt(0).put((byte) 10).put((byte) 0);
        dbf.position(64);
        // The single record is a space as its not-deleted flag and the basin name in 10 bytes,
        // followed by the 0x1A end-of-file byte.
        dbf.put((byte) 0x0D).put((byte) ' ').put(fixed(name, 10)).put((byte) 0x1A);
        write(new File(dir, name + ".dbf"), dbf.array());
        return shp;
    }

    private static byte[] shapeHeader(int fileBytes, double lon, double lat, double size) {
        ByteBuffer h = ByteBuffer.allocate(100);
        // The file code is big-endian, then the buffer jumps to byte 24 for the file length.
        h.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        h.putInt(fileBytes / 2);
        // The version 1000, shape type 5 and box are little-endian; bytes 68 to 99 after the box
        // stay zero.
        h.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5)
            .putDouble(lon).putDouble(lat).putDouble(lon + size).putDouble(lat + size);
        return h.array();
    }

    private static byte[] fixed(String s, int len) {
        byte[] b = new byte[len];
        byte[] src = s.getBytes(StandardCharsets.US_ASCII);
        // Copies at most len bytes, so a longer string is cut off and the rest of b stays zero.
        System.arraycopy(src, 0, b, 0, Math.min(len, src.length));
        // A len of 10 marks the record value; the 11-byte field name stays zero padded.
        if (len == 10) {
            // character fields are blank padded
            for (int i = src.length; i < len; i++) {
                b[i] = ' ';
            }
        }
        return b;
    }

    /**
     * Writes the parts in order into one new file, such as a header followed by a record.
     */
    private static void write(File f, byte[]... parts) throws Exception {
        try (FileOutputStream os = new FileOutputStream(f)) {
            for (byte[] p : parts) {
                os.write(p);
            }
        }
    }
}
