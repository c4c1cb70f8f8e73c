/*
 * Runs the BasinComps command line on a polygon shapefile written by the test and a rainfall TIN,
 * then reads each basin's name and average from the text table it writes. The first test uses the
 * TIN from HyetographSaverTest.hourOfRain, a plane whose basin averages can be worked out by hand.
 * The second triangulates a few points with TriangulateTin and uses a basin that runs past the
 * TIN's south edge. writePolygonShapefile gives each record a single ring and writes the matching
 * index and a one-column DBF table.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasinCompsTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Writes a polygon shapefile (.shp, .shx, .dbf with a NAME field) of clockwise lon/lat rings.
     */
    static void writePolygonShapefile(File base, String[] names, double[][][] rings) throws IOException {
        // One content array per ring; each becomes a single-part polygon record.
        List<byte[]> contents = new ArrayList<>();
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (double[][] ring : rings) {
            // 44 bytes of type, box and counts, 4 for the single part start, and 16 per point; a
            // five-point ring gives 128 bytes.
            ByteBuffer c = ByteBuffer.allocate(44 + 4 + 16 * ring.length).order(ByteOrder.LITTLE_ENDIAN);
            double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (double[] p : ring) {
                b[0] = Math.min(b[0], p[0]);
                b[1] = Math.min(b[1], p[1]);
                b[2] = Math.max(b[2], p[0]);
                b[3] = Math.max(b[3], p[1]);
            }
            // Merges the record box into the file box: k picks the min slots 0 and 1, and k + 2
            // the max slots 2 and 3.
            for (int k = 0; k < 2; k++) {
                box[k] = Math.min(box[k], b[k]);
                box[k + 2] = Math.max(box[k + 2], b[k + 2]);
            }
            // Type 5, the record box, one part, the point count, and part start 0, all
            // little-endian.
            c.putInt(5).putDouble(b[0]).putDouble(b[1]).putDouble(b[2]).putDouble(b[3]).putInt(1).putInt(ring.length).putInt(0);
            for (double[] p : ring) {
                c.putDouble(p[0]).putDouble(p[1]);
            }
            contents.add(c.array());
        }
        // The file size is the 100-byte header plus an 8-byte record header and the content for
        // each ring.
        ByteBuffer shp = ByteBuffer.allocate(100 + contents.stream().mapToInt(c -> 8 + c.length).sum());
        ByteBuffer shx = ByteBuffer.allocate(100 + 8 * contents.size());
        for (ByteBuffer h : new ByteBuffer[]{shp, shx}) {
            // The file code and five zero ints (20 bytes) come first; the length in words is the
            // buffer capacity halved, and the capacity equals the file size.
            h.order(ByteOrder.BIG_ENDIAN).putInt(9994).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(h.capacity() / 2);
            // Version, type 5 and the box, then four zero doubles, bring the header to 100 bytes.
            h.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5).putDouble(box[0]).putDouble(box[1]).putDouble(box[2]).putDouble(box[3])
                    .putDouble(0).putDouble(0).putDouble(0).putDouble(0);
        }
        for (int i = 0; i < contents.size(); i++) {
            // The index entry is written before the record is appended, so shp.position() is that
            // record's first byte; the first record gives 100 / 2 = 50.
            shx.order(ByteOrder.BIG_ENDIAN).putInt(shp.position() / 2).putInt(contents.get(i).length / 2);
            shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(contents.get(i).length / 2);
            shp.put(contents.get(i));
        }
        // 32 header bytes, one 32-byte descriptor, the 0x0D terminator, 11 bytes per row and the
        // 0x1A end marker.
        ByteBuffer dbf = ByteBuffer.allocate(32 + 32 + 1 + 11 * names.length + 1).order(ByteOrder.LITTLE_ENDIAN);
        // Header length 65 = 32 + 32 + 1, and row length 11 = one flag byte + the 10-character
        // NAME field; these must match the sizes written below.
        dbf.put((byte) 3).put((byte) 110).put((byte) 1).put((byte) 1).putInt(names.length).putShort((short) 65).putShort((short) 11).put(new byte[20]);
        byte[] field = new byte[32];
        System.arraycopy("NAME".getBytes(StandardCharsets.US_ASCII), 0, field, 0, 4);
        field[11] = 'C';
        // The NAME field is 10 characters wide, so names longer than that do not fit the fixed row
        // length.
        field[16] = 10;
        dbf.put(field).put((byte) 0x0D);
        for (String n : names) {
            dbf.put((byte) ' ').put(String.format("%-10s", n).getBytes(StandardCharsets.US_ASCII));
        }
        dbf.put((byte) 0x1A);
        // base has no extension; each of the three files adds its own.
        String path = base.getPath();
        try (FileOutputStream o = new FileOutputStream(path + ".shp")) {
            o.write(shp.array());
        }
        try (FileOutputStream o = new FileOutputStream(path + ".shx")) {
            o.write(shx.array());
        }
        try (FileOutputStream o = new FileOutputStream(path + ".dbf")) {
            o.write(dbf.array());
        }
    }

    @Test
    public void basinAveragesOfAPlane() throws Exception {
        // rainfall on the plane z = 10 (lon + 97) + 20 (lat - 35), so a basin's average is the
        // value at its centre
        ITINGrid grid = HyetographSaverTest.hourOfRain(0, 1.0, new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Meters));
        File tin = new File(_tmp.getRoot(), "rain.tin");
        // Writes the grid to a TIN file so that the command line can read it from disk.
        TINFactory.writeTINObject(grid, tin.getPath());

        File shp = new File(_tmp.getRoot(), "basins");
        // Two rectangles 0.3 degrees wide that share the edge at latitude 35.25; NORTH lies above
        // it and SOUTH below.
        writePolygonShapefile(shp, new String[]{"NORTH", "SOUTH"}, new double[][][]{
            {{-96.9, 35.25}, {-96.9, 35.4}, {-96.6, 35.4}, {-96.6, 35.25}, {-96.9, 35.25}},
            {{-96.9, 35.1}, {-96.9, 35.25}, {-96.6, 35.25}, {-96.6, 35.1}, {-96.9, 35.1}}});
        File out = new File(_tmp.getRoot(), "averages.txt");

        Map<String, Double> averages = basinAverages(shp, tin, out);
        // NORTH's centre is lon -96.75, lat 35.325: 10 × 0.25 = 2.5 and 20 × 0.325 = 6.5, giving
        // 9.0.
        assertEquals(2.5 + 6.5, averages.get("NORTH"), 0.02);
        // SOUTH's centre is lon -96.75, lat 35.175: 10 × 0.25 = 2.5 and 20 × 0.175 = 3.5, giving
        // 6.0.
        assertEquals(2.5 + 3.5, averages.get("SOUTH"), 0.02);
    }

    @Test
    public void basinThatLeavesTheTinAndComesBackIsAveragedOverTheTin() throws Exception {
        // depths from 0 to 30; the south edge of the TIN is one long triangle side, whose corners
        // all lie outside the basin's extents
        File points = new File(_tmp.getRoot(), "points.txt");
        // After the title line, each line gives a point name, two coordinates and a depth.
        Files.write(points.toPath(), ("plane\nA 35.0 97.0 0\nB 35.0 96.0 10\nW 35.3 96.5 11\nC 36.0 96.0 30\n"
                + "E 36.0 97.0 20\nV 35.9 96.1 27\n").getBytes(StandardCharsets.US_ASCII));
        File tin = new File(_tmp.getRoot(), "plane.rf");
        // Options give the input and output files, a start time, a one-day duration, a Rainfall
        // label and MM units.
        TriangulateTin.main(new String[]{"-i", points.getPath(), "-o", tin.getPath(), "-b", "01Jan2010,000000", "-d", "1days", "-l", "Rainfall", "-u", "MM"});

        // a strip from near V down across the south edge and back in
        File shp = new File(_tmp.getRoot(), "strip");
        // The strip runs from latitude 35.92 down to 34.9, below the TIN's lowest latitude of
        // 35.0, and back.
        writePolygonShapefile(shp, new String[]{"STRIP"}, new double[][][]{
            {{-96.2, 35.92}, {-96.1, 35.92}, {-96.1, 34.9}, {-96.2, 34.9}, {-96.2, 35.92}}});

        double average = basinAverages(shp, tin, new File(_tmp.getRoot(), "strip.txt")).get("STRIP");
        // Depths span 0 to 30, so any average over the part inside the TIN must fall in that
        // range.
        assertTrue("average " + average, average >= 0 && average <= 30);
    }

    /** Runs the command line on one shapefile and reads each basin's average depth from the table. */
    private static Map<String, Double> basinAverages(File shp, File tin, File out) throws Exception {
        // The shapefile is passed with its .shp extension; -r names the TIN, -o the output table
        // and -u the units.
        BasinComps.main(new String[]{shp.getPath() + ".shp", "-r", tin.getPath(), "-o", out.getPath(), "-u", "m"});

        Map<String, Double> averages = new HashMap<>();
        for (String line : Files.readAllLines(out.toPath())) {
            // Columns are split on runs of whitespace: the first is the basin name, the second its
            // average.
            String[] f = line.trim().split("\\s+");
            // Lines starting with ';' and lines with fewer than two fields are skipped.
            if (f.length > 1 && !f[0].startsWith(";")) {
                averages.put(f[0], Double.parseDouble(f[1]));
            }
        }
        return averages;
    }
}
