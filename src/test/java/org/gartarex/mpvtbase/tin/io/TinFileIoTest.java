/*
 * Exercises the TIN file formats. makeTin builds a small triangulated grid with a version 1/2
 * header, and writeType3Grid builds an HRAP type 3 grid. Each test writes one of these, through
 * TINFactory or, for type 1, the writer class itself, then reads it back and compares Z values by
 * rounded location, the triangle count and the image times. Other tests read a comma-separated
 * gage text file, and a type 3 file whose cells are rewritten in column order by patching its
 * bytes. A final test corrupts header fields one at a time and checks the IOException message each
 * reader raises. makeTin, BEG and END are public so that other tests can reuse them.
 */
package org.gartarex.mpvtbase.tin.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtbase.tin.TinI18n;
import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtbase.tin.util.Tin2Trn;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNGrid;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.DateRange;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes TIN files of each type and reads them back through TINFactory, and checks the header
 * errors the readers raise.
 */
public class TinFileIoTest {

    /**
     * The fields are public because AddTinTest builds its files from these times.
     */
    public static final Date BEG = new Date(1262304000000L); // 2010-01-01 00:00 GMT
    public static final Date END = new Date(1262307600000L); // one hour later

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * A triangulated 3 x 3 lon/lat TIN whose z values are 1..9, with a version 1/2 header.
     */
    public static ITINGrid makeTin(int version, double zOffset) throws Exception {
        List<ITINPoint> points = new ArrayList<>();
        int k = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Points fill the grid row by row, with longitudes -97.0 to -96.5 and latitudes
                // 35.0 to 35.5 in 0.25 degree steps. Because k is pre-incremented, Z runs from
                // zOffset + 1 to zOffset + 9. For example, row 2, column 2 lies at (-96.5, 35.5)
                // with Z = zOffset + 9.
                points.add(new TINPoint(-97.0 + 0.25 * col, 35.0 + 0.25 * row, zOffset + (++k), (short) 1, "G" + k));
            }
        }
        ICoordinateConversion cc = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Meters);
        TINGrid grid = new TINGrid(points);
        // Triangulation uses Albers equal-area coordinates in metres before any header is
        // attached.
        grid.triangulate(false, cc);
        TINDataFileHeaderV1V2 header = new TINDataFileHeaderV1V2();
        header.setMetaDataVersion(version);
        header.setZUnits("mm");
        header.setTitle("test");
        grid.setTINMetaData(header);
        grid.computeHullExtent(true, false);
        // The header is updated only after triangulation and the hull computation, so it sees the
        // finished grid; the image times are set afterwards.
        header.updateMetaDataFromGrid(grid);
        header.setImageBegTime(BEG);
        header.setImageEndTime(END);
        return grid;
    }

    /**
     * Keys are longitude and latitude rounded to 4 decimals, so two grids compare equal even if a
     * reader returns the points in another order. Deleted points are left out.
     */
    private static Map<String, Double> zByLocation(ITINGrid grid) {
        Map<String, Double> m = new HashMap<>();
        for (ITINPoint p : grid.getTinPoints()) {
            if (!p.isDeleted()) {
                m.put(String.format("%.4f,%.4f", p.getLon(), p.getLat()), p.getZ());
            }
        }
        return m;
    }

    private void assertRoundTrip(ITINGrid written, String file, int expectedVersion) throws Exception {
        // Reading goes through TINFactory with null units, so the stored values come back
        // unchanged whichever reader handles the file.
        ITINGrid read = TINFactory.readTINObject(null, true, true, file);
        assertEquals(expectedVersion, read.getTINMetaData().getMetaDataVersion());
        assertEquals(zByLocation(written), zByLocation(read));
        // Only the triangle counts are compared, not the vertex indices of each triangle.
        assertEquals(written.getTriangles().size(), read.getTriangles().size());
        assertEquals(BEG, read.getTINMetaData().getImageBegTime());
        assertEquals(END, read.getTINMetaData().getImageEndTime());
    }

    @Test
    public void type1FileRoundTrip() throws Exception {
        ITINGrid grid = makeTin(ITinIo.ImageType.RAIN_FILE_VERSION_1.getImageId(), 0);
        String file = new File(_tmp.getRoot(), "t1.tin").getPath();
        // TINFactory upgrades version 1 headers, so the type 1 writer is called directly
        new TINDataFileType1().writeMesh(grid, file);
        assertRoundTrip(grid, file, ITinIo.ImageType.RAIN_FILE_VERSION_1.getImageId());
    }

    @Test
    public void type2FileRoundTrip() throws Exception {
        ITINGrid grid = makeTin(ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId(), 0);
        String file = new File(_tmp.getRoot(), "t2.tin").getPath();
        TINFactory.writeTINObject(grid, file);
        assertRoundTrip(grid, file, ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId());
    }

    @Test
    public void readInOtherUnitsConvertsPointsAndZRange() throws Exception {
        String file = new File(_tmp.getRoot(), "mm.tin").getPath();
        TINFactory.writeTINObject(makeTin(ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId(), 0), file);
        // Asking for "in" converts both the points and the Z range, so 1 mm and 9 mm become 1/25.4
        // and 9/25.4 inches.
        ITINGrid read = TINFactory.readTINObject("in", true, true, file);
        assertEquals(1 / 25.4, read.getZRange().getMin(), 1e-9);
        assertEquals(9 / 25.4, read.getZRange().getMax(), 1e-9);
    }

    @Test
    public void type3GridFileRoundTrip() throws Exception {
        String file = new File(_tmp.getRoot(), "t3.tin").getPath();
        ITRNGrid grid = writeType3Grid(file);
        // The box from 400 to 404 by 200 to 203 gives 4 columns by 3 rows, or 12 cells.
        assertEquals(4, grid.getNumberOfColumns());
        assertEquals(3, grid.getNumberOfRows());

        ITINGrid read = TINFactory.readTINObject(null, true, true, file);
        assertEquals(ITinIo.ImageType.RAIN_FILE_VERSION_3.getImageId(), read.getTINMetaData().getMetaDataVersion());
        assertEquals(ITINMetaData.DATATYPECODE.RainfallData, read.getTINMetaData().getDataTypeCode());
        assertEquals(zByLocation(grid), zByLocation(read));
        assertEquals(BEG, read.getTINMetaData().getImageBegTime());
    }

    @Test
    public void commaSeparatedTextFileIsRead() throws Exception {
        File file = new File(_tmp.getRoot(), "gages.txt");
        // The first line is a title. Each following line holds a name, latitude, longitude and
        // value separated by commas. Three points that do not lie on one line form exactly one
        // triangle.
        Files.write(file.toPath(), "gages\nG1,35.0,97.0,1\nG2,35.0,96.5,2\nG3,35.5,96.75,3\n".getBytes("US-ASCII"));
        ITINGrid read = TINFactory.readTINObject(null, true, true, file.getPath());
        assertEquals(3, read.getTinPoints().size());
        assertEquals(1, read.getTriangles().size());
    }

    @Test
    public void type3FileInColumnOrderIsRead() throws Exception {
        String file = new File(_tmp.getRoot(), "t3x.tin").getPath();
        ITRNGrid grid = writeType3Grid(file);

        // the 4 x 3 block rewritten column by column, with the element order (short at byte 208) set to X order
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(file))).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(TINDataFileHeaderV3.Y_ORDER, b.getShort(208));
        // The short at byte 18 is the byte length of one element.
        int len = b.getShort(18);
        // The int at byte 10 is an offset, and the int 32 bytes past that offset is where the
        // element block starts.
        int data = b.getInt(b.getInt(10) + 32);
        // The clone keeps the original row-order bytes as the source while the buffer's own array
        // is overwritten.
        byte[] rowOrder = b.array().clone();
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 3; row++) {
                // The element at (row, col) moves from slot row * 4 + col to slot col * 3 + row.
                // For example, row 1, column 2 moves from slot 6 to slot 7.
                System.arraycopy(rowOrder, data + len * (row * 4 + col), b.array(), data + len * (col * 3 + row), len);
            }
        }
        b.putShort(208, (short) TINDataFileHeaderV3.X_ORDER);
        Files.write(Paths.get(file), b.array());
        // The values must match by location, which shows that the reader honours the X order flag.
        assertEquals(zByLocation(grid), zByLocation(TINFactory.readTINObject(null, true, true, file)));
    }

    private static void patch(String file, long offset, byte[] bytes) throws IOException {
        // The class is named in full because the imported RandomAccessFile is the modified ucar
        // class.
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "rw")) {
            raf.seek(offset);
            raf.write(bytes);
        }
    }

    private static void assertReadFails(ITinIo reader, String file, String expectedMessage) {
        try {
            // readMesh is called on the given reader so that TINFactory's file-type detection is
            // skipped.
            reader.readMesh(true, true, file);
            fail("read should fail");
        } catch (Exception ex) {
            // The AssertionError from fail is an Error, not an Exception, so it escapes this catch
            // and fails the test.
            assertTrue(ex instanceof IOException);
            assertEquals(expectedMessage, ex.getMessage());
        }
    }

    @Test
    public void headerErrors() throws Exception {
        ITINGrid grid = makeTin(ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId(), 0);
        String file = new File(_tmp.getRoot(), "bad.tin").getPath();
        TINFactory.writeTINObject(grid, file);

        // a type 2 file is not a type 3 file
        assertReadFails(new TINDataFileType3(), file, TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.invalidFileSignatureType3"));

        // point record size (short at byte 20) other than 46
        patch(file, 20, new byte[]{40, 0});
        assertReadFails(new TINDataFileType2(), file,
                TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.invalidContourStructSize", TINDataFileHeaderV1V2.CONTOUR_STRUCT_SIZE));

        // triangle record size (short at byte 22) other than 24
        patch(file, 20, new byte[]{46, 0, 20, 0});
        assertReadFails(new TINDataFileType2(), file,
                TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.invalidTriangleStructSize", TINDataFileHeaderV1V2.TRIANGLE_STRUCT_SIZE));

        // signature (int at byte 0) neither 1 nor 2
        patch(file, 0, new byte[]{7, 0, 0, 0});
        assertReadFails(new TINDataFileType2(), file, TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.invalidFileSignatureType1or2"));
        // The modified RandomAccessFile is the type that getTINFileType takes, and it is closed in
        // finally even if the assertion fails.
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            assertEquals(ITinIo.ImageType.UNKNOWN.getImageId(), TINFactory.getTINFileType(raf));
        } finally {
            raf.close();
        }
    }

    /** Writes a type 3 HRAP grid file of cells 400..403 by 200..202, each Z its index times 0.5. */
    private static ITRNGrid writeType3Grid(String file) throws Exception {
        // The storage object is the file path itself. The box gives 4 columns by 3 rows.
        ITRNGrid grid = Tin2Trn.makeSkeletonGridHRAP(new MinMaxBox(new XYPoint(400, 200), new XYPoint(404, 203)), 4762.5, "mm",
                new DateRange(BEG, END), file, "TEST", "Precip", ITINMetaData.DATATYPECODE.RainfallData);
        for (int i = 0; i < grid.getTinPoints().size(); i++) {
            // Z runs 0, 0.5, ..., 5.5 over the 12 cells.
            grid.getTinPoints().get(i).setZ(i * 0.5);
            grid.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.Active);
        }
        // The extent and header are refreshed after the values change, so the written header
        // matches the data.
        grid.computeHullExtent(true, false);
        grid.getTINMetaData().updateMetaDataFromGrid(grid);
        TINFactory.writeTINObject(grid, file);
        return grid;
    }
}
