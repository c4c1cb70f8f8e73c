/*
 * Builds small shapefiles byte by byte in a temporary folder and checks what ShapeFileReader makes
 * of them. The checks cover shape type, ring counts, conversion to lon/lat, DBF attributes,
 * durations from the DSSE column, map extents, and the coordinate converter that the .prj text
 * selects. writeShapefile writes the .shp, .shx, .dbf and .prj files under one base name, and the
 * reader is given only the .shp path. The binary layout uses big-endian integers for file codes,
 * lengths and record headers, and little-endian values for everything else. The static
 * clearMapCache is called after every test.
 */
package org.gartarex.mpvtbase.geo.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtutil.conversion.Trivial;
import org.gartarex.mpvtutil.conversion.Utm;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Reads shapefiles written by the test (.shp, .shx, .dbf and .prj bytes) through ShapeFileReader.
 */
public class ShapeFileReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearCache() {
        // The call is static, so it acts on state shared by every reader instance.
        ShapeFileReader.clearMapCache();
    }

    /** Two polygons (one of two rings) with NAME and DSSE columns and a NAD83 geographic .prj. */
    @Test
    public void readsPolygonsAttributesAndDurations() throws Exception {
        // One record with one ring: a 1 by 1 degree square of five points, closed by repeating the
        // first point.
        double[][][] shape1 = {{{-100, 40}, {-99, 40}, {-99, 41}, {-100, 41}, {-100, 40}}};
        // The second record has two triangle rings, each closed by repeating its first point; its
        // first ring reaches latitude 42.
        double[][][] shape2 = {{{-98, 40}, {-97, 40}, {-97, 42}, {-98, 40}}, {{-96, 40}, {-95, 40}, {-95, 41}, {-96, 40}}};
        // Shape type 5 writes polygons; each record gets one DBF row, so "Upper" belongs to shape1
        // and "Lower" to shape2.
        File shp = writeShapefile("basins", 5, new double[][][][]{shape1, shape2},
                new String[]{"NAME", "DSSE"}, new String[][]{{"Upper", "6HOUR"}, {"Lower", "1HOUR"}},
                "GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\",SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],"
                + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]");

        ShapeFileReader reader = new ShapeFileReader(shp.getPath());
        List shapes = reader.getShapesRaw();
        assertEquals(2, shapes.size());
        // A geographic .prj selects the Trivial converter, so raw coordinates are used as lon/lat
        // as they stand.
        assertTrue(reader.getRawDataCoordinateConverter() instanceof Trivial);
        assertEquals(IGeoData.SHAPETYPE.polygon, reader.getShapeType(shapes.get(0)));
        assertEquals(1, reader.getShapeSegmentCount(shapes.get(0)));
        assertEquals(2, reader.getShapeSegmentCount(shapes.get(1)));

        // second ring of the second polygon, closed already, so closing adds nothing
        List<ILatLonPoint> ring = reader.convertRawShapeToLL(shapes.get(1), 1, null, true);
        // The ring was written with four points, the last equal to the first, so the count stays
        // four.
        assertEquals(4, ring.size());
        assertEquals(-96, ring.get(0).getLon(), 1e-9);
        assertEquals(41, ring.get(2).getLat(), 1e-9);
        // Three equals the total ring count, 1 + 2, so this call gives one point list per ring.
        assertEquals(3, reader.getShapesLL(false).size());

        // Metadata is keyed by DBF column name; the second record's NAME value is "Lower".
        Map<String, Object> meta = reader.getSegmentMetaData(shapes.get(1));
        assertEquals("Lower", meta.get("NAME"));
        // DSSE values are 6HOUR and 1HOUR; the shortest is 1 h = 3,600,000 ms and the longest is 6
        // h = 21,600,000 ms.
        assertEquals(3600000L, reader.getMinimumDefinedDurationMs(false));
        assertEquals(6 * 3600000L, reader.getMaximumDefinedDurationMs());

        // The extents cover every record: min x -100 comes from shape1 and max y 42 from shape2's
        // first ring.
        MinMaxBox box = reader.getMapExtentsRaw();
        assertEquals(-100, box.min().getX(), 1e-9);
        assertEquals(42, box.max().getY(), 1e-9);
    }

    /** A polyline file in UTM zone 15 (a .prj the reader must decode into a UTM converter). */
    @Test
    public void readsLinesWithUtmProjection() throws Exception {
        // Three points given in UTM meters; shape type 3 writes a polyline.
        double[][][] line = {{{500000, 4400000}, {510000, 4410000}, {520000, 4405000}}};
        File shp = writeShapefile("river", 3, new double[][][][]{line}, new String[]{"NAME"}, new String[][]{{"Big"}},
                "PROJCS[\"NAD_1983_UTM_Zone_15N\",GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\","
                + "SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
                + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],"
                + "PARAMETER[\"Central_Meridian\",-93.0],PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],"
                + "UNIT[\"Meter\",1.0]]");

        ShapeFileReader reader = new ShapeFileReader(shp.getPath());
        List shapes = reader.getShapesRaw();
        assertEquals(1, shapes.size());
        assertEquals(IGeoData.SHAPETYPE.line, reader.getShapeType(shapes.get(0)));
        assertTrue(reader.getRawDataCoordinateConverter() instanceof Utm);
        // Passing false asks for no closing, so all three points come back unchanged in number.
        List<ILatLonPoint> pts = reader.convertRawShapeToLL(shapes.get(0), 0, null, false);
        assertEquals(3, pts.size());
        // easting 500000 lies on the zone's central meridian, -93 degrees
        assertEquals(-93.0, pts.get(0).getLon(), 1e-6);
        // meters, not feet: about 39.75 degrees north (the projection's own accuracy is not tested here)
        assertEquals(39.75, pts.get(0).getLat(), 0.5);
    }

    /** A state plane grid: Transverse Mercator with its own origin, false easting and scale factor. */
    @Test
    public void readsLinesWithTransverseMercatorGridOfItsOwn() throws Exception {
        // The first point sits exactly on the false easting of 300000 and the false northing of 0.
        double[][][] line = {{{300000, 0}, {310000, 10000}}};
        File shp = writeShapefile("road", 3, new double[][][][]{line}, new String[]{"NAME"}, new String[][]{{"Main"}},
                "PROJCS[\"NAD_1983_StatePlane_Illinois_East_FIPS_1201\",GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\","
                + "SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],"
                + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",300000.0],PARAMETER[\"False_Northing\",0.0],"
                + "PARAMETER[\"Central_Meridian\",-88.33333333333333],PARAMETER[\"Scale_Factor\",0.999975],"
                + "PARAMETER[\"Latitude_Of_Origin\",36.66666666666666],UNIT[\"Meter\",1.0]]");

        ShapeFileReader reader = new ShapeFileReader(shp.getPath());
        List<ILatLonPoint> pts = reader.convertRawShapeToLL(reader.getShapesRaw().get(0), 0, null, false);
        // the false easting and northing lie on the grid's origin
        assertEquals(-88.3333333, pts.get(0).getLon(), 1e-5);
        // At the grid origin the latitude is the Latitude_Of_Origin parameter of the .prj.
        assertEquals(36.6666667, pts.get(0).getLat(), 1e-5);
    }

    /** Writes name.shp/.shx/.dbf/.prj: shapeType 3 (polyline) or 5 (polygon), one part list per record, character columns. */
    private File writeShapefile(String name, int shapeType, double[][][][] records, String[] columns, String[][] values, String prj)
            throws IOException {
        File dir = tmp.getRoot();
        // The box starts inverted, with MAX_VALUE in the min slots, so the first grow call
        // replaces all four values.
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        byte[][] contents = new byte[records.length][];
        for (int r = 0; r < records.length; r++) {
            double[][][] parts = records[r];
            int nPts = 0;
            for (double[][] p : parts) {
                nPts += p.length;
            }
            // Content is 4 bytes of type, 32 of box, and 4 each for the part and point counts (44
            // in all), plus 4 per part index and 16 per point; shape1 gives 44 + 4 + 80 = 128
            // bytes.
            ByteBuffer c = ByteBuffer.allocate(44 + 4 * parts.length + 16 * nPts).order(ByteOrder.LITTLE_ENDIAN);
            // Each record has its own box, grown alongside the file-wide one.
            double[] rb = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (double[][] p : parts) {
                for (double[] xy : p) {
                    grow(rb, xy);
                    grow(box, xy);
                }
            }
            // Content order: shape type, box as xmin, ymin, xmax, ymax, part count, point count,
            // part starts, then the x,y pairs.
            c.putInt(shapeType);
            for (double d : rb) {
                c.putDouble(d);
            }
            c.putInt(parts.length).putInt(nPts);
            // Part starts are point indices into the record's point array, not byte offsets;
            // shape2 gets 0 and 4.
            int start = 0;
            for (double[][] p : parts) {
                c.putInt(start);
                start += p.length;
            }
            for (double[][] p : parts) {
                for (double[] xy : p) {
                    c.putDouble(xy[0]).putDouble(xy[1]);
                }
            }
            contents[r] = c.array();
        }
        // Both files have a 100-byte header; the index adds 8 bytes per record for an offset and a
        // length.
        int shpLen = 100, shxLen = 100 + 8 * records.length;
        for (byte[] c : contents) {
            // Each .shp record adds an 8-byte header, holding the record number and content
            // length, in front of its content.
            shpLen += 8 + c.length;
        }
        // header allocates the whole file at the given length and fills only the first 100 bytes;
        // records are appended after that.
        ByteBuffer shp = header(shpLen, shapeType, box);
        ByteBuffer shx = header(shxLen, shapeType, box);
        int offset = 100;
        for (int r = 0; r < records.length; r++) {
            // header leaves the buffer little-endian, so the order is switched to big-endian for
            // each record header. Record numbers start at 1, and lengths are in 16-bit words: 128
            // bytes become 64.
            shp.order(ByteOrder.BIG_ENDIAN).putInt(r + 1).putInt(contents[r].length / 2).put(contents[r]);
            // The index stores the word offset of each record header; the first record starts at
            // byte 100, which is word 50.
            shx.order(ByteOrder.BIG_ENDIAN).putInt(offset / 2).putInt(contents[r].length / 2);
            // The next record starts after this one's 8-byte header and its content.
            offset += 8 + contents[r].length;
        }
        write(new File(dir, name + ".shp"), shp.array());
        write(new File(dir, name + ".shx"), shx.array());

        // The DBF header is 32 bytes plus 32 per field descriptor plus one terminator byte; each
        // row is one flag byte and 12 bytes per column. Two columns give a 97-byte header and
        // 25-byte rows.
        int width = 12, recLen = 1 + width * columns.length, headerLen = 32 + 32 * columns.length + 1;
        // The extra byte holds the 0x1a end-of-file marker.
        ByteBuffer dbf = ByteBuffer.allocate(headerLen + recLen * values.length + 1).order(ByteOrder.LITTLE_ENDIAN);
        // Version byte 3 and three more header bytes, then the row count, header length and row
        // length as little-endian values, then 20 zero bytes.
        dbf.put((byte) 3).put((byte) 124).put((byte) 1).put((byte) 1).putInt(values.length)
                .putShort((short) headerLen).putShort((short) recLen).put(new byte[20]);
        for (String col : columns) {
            // A field descriptor keeps the name in its first bytes (zero-padded), type 'C' at byte
            // 11 and the width at byte 16.
            byte[] field = new byte[32];
            byte[] n = col.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(n, 0, field, 0, n.length);
            field[11] = 'C';
            field[16] = (byte) width;
            dbf.put(field);
        }
        // 0x0d ends the list of field descriptors.
        dbf.put((byte) 0x0d);
        for (String[] row : values) {
            // A space as the first byte of a row marks it as not deleted.
            dbf.put((byte) ' ');
            for (String v : row) {
                // Values are left-aligned and space-padded to 12 characters, so "Upper" is
                // followed by seven spaces.
                dbf.put(String.format("%-" + width + "s", v).getBytes(StandardCharsets.US_ASCII));
            }
        }
        dbf.put((byte) 0x1a);
        write(new File(dir, name + ".dbf"), dbf.array());
        // The projection is written as text, exactly the string passed in.
        Files.writeString(new File(dir, name + ".prj").toPath(), prj);
        return new File(dir, name + ".shp");
    }

    /**
     * Widens box, kept as xmin, ymin, xmax, ymax, to include the point xy.
     */
    private static void grow(double[] box, double[] xy) {
        box[0] = Math.min(box[0], xy[0]);
        box[1] = Math.min(box[1], xy[1]);
        box[2] = Math.max(box[2], xy[0]);
        box[3] = Math.max(box[3], xy[1]);
    }

    /**
     * Writes the 100-byte main header. The file code 9994, 20 zero bytes and the length in words
     * are big-endian; version 1000, the shape type and the box are little-endian; 32 zero bytes
     * follow.
     */
    private static ByteBuffer header(int length, int shapeType, double[] box) {
        ByteBuffer b = ByteBuffer.allocate(length);
        // The length is stored in 16-bit words, so a 100-byte index file stores 50.
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994).put(new byte[20]).putInt(length / 2);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType);
        for (double d : box) {
            b.putDouble(d);
        }
        // The 32 bytes after the box hold four doubles, left at zero here.
        b.put(new byte[32]);
        return b;
    }

    private static void write(File f, byte[] data) throws IOException {
        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }
}
