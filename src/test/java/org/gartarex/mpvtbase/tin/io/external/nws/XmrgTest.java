/*
 * Tests the XMRG reader. writeXmrg produces a small big-endian file in which every record is
 * preceded and followed by its byte length. TINFactory reads that file as an HRAP grid, and Xmrg
 * converts it to SHG or HRAP grids bound to a DSS target. The tests check scaling from hundredths
 * of millimetres, missing cells, an image window that ends at the valid time and starts one hour
 * earlier, and rejection of a wrong first record length.
 */
package org.gartarex.mpvtbase.tin.io.external.nws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.io.dss.TINDssMetaDataSHG;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITRNMetaData;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNGrid;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmrgTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private static void writeString(DataOutputStream out, String s, int len) throws Exception {
        // The string is truncated or zero-padded to exactly len bytes, so every field sits at a
        // fixed offset.
        byte[] b = new byte[len];
        byte[] sb = s.getBytes("US-ASCII");
        System.arraycopy(sb, 0, b, 0, Math.min(len, sb.length));
        out.write(b);
    }

    /**
     * A big endian XMRG file: 3 x 2 cells at HRAP (400, 200), values in hundredths of mm, -1
     * missing, valid at 2010-01-01 01:00 GMT.
     */
    static File writeXmrg(File file) throws Exception {
        // The values are in hundredths of a millimetre, so 100 reads as 1.0 and 1234 as 12.34,
        // while -1 marks a missing cell.
        short[][] rows = {{100, 250, -1}, {0, 1234, 50}};
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // 16 is the byte length of the four ints that follow: origin column 400, origin row
            // 200, 3 columns and 2 rows.
            out.writeInt(16);
            out.writeInt(400);
            out.writeInt(200);
            out.writeInt(3);
            out.writeInt(2);
            out.writeInt(16);
            // 66 is the sum of 10 + 20 + 8 + 20 + 4 + 4 bytes in this second record.
            out.writeInt(66);
            writeString(out, "tester", 10);
            writeString(out, "2010-01-01 01:10:00", 20);
            writeString(out, "QPE01", 8);
            writeString(out, "2010-01-01 01:00:00", 20);
            out.writeInt(1234);
            out.writeFloat(1.0f);
            out.writeInt(66);
            for (short[] row : rows) {
                // Each row record holds 2 bytes per short value, so 3 values give 6.
                out.writeInt(row.length * 2);
                for (short v : row) {
                    out.writeShort(v);
                }
                out.writeInt(row.length * 2);
            }
        }
        return file;
    }

    @Test
    public void xmrgGridIsReadAsHrapTin() throws Exception {
        File f = writeXmrg(new File(_tmp.getRoot(), "xmrg0101201001z"));
        ITRNGrid grid = (ITRNGrid) TINFactory.readTINObject(null, true, true, f.getPath());
        assertEquals(3, grid.getNumberOfColumns());
        assertEquals(2, grid.getNumberOfRows());
        // Cell (0, 0) holds the first value written, 100, which reads as 1.0 mm.
        assertEquals(1.0, grid.getTinPoints().get(grid.colRowToIdx(0, 0)).getZ(), 1e-9);
        assertEquals(2.5, grid.getTinPoints().get(grid.colRowToIdx(1, 0)).getZ(), 1e-9);
        assertEquals(ITINPoint.POINTSTATUS.Missing, grid.getTinPoints().get(grid.colRowToIdx(2, 0)).getPointStatus());
        assertEquals(12.34, grid.getTinPoints().get(grid.colRowToIdx(1, 1)).getZ(), 1e-9);
        assertEquals(new Date(1262307600000L), grid.getTINMetaData().getImageEndTime());
        // The begin time is one hour before the valid time written in the header.
        assertEquals(new Date(1262304000000L), grid.getTINMetaData().getImageBegTime());
        // The reader's storage object is the input path with ".rad" appended.
        assertEquals(f.getPath() + ".rad", grid.getTINMetaData().getStorageObject());
    }

    @Test
    public void xmrgGridConvertsToShgDssGrid() throws Exception {
        File f = writeXmrg(new File(_tmp.getRoot(), "xmrg0101201001z"));
        Xmrg xmrg = new Xmrg();
        xmrg.readFile(f.getPath());
        DssDataObject target = new DssDataObject(new File(_tmp.getRoot(), "grids.dss").getPath(), "/TEST/LOC/PRECIP///SHG/");
        // Passing true gives SHG cells, as the metadata type and the 2000 m increment asserted
        // below show.
        ITRNGrid shg = (ITRNGrid) xmrg.convertToTINGrid(target, true);
        assertTrue(shg.getTINMetaData() instanceof TINDssMetaDataSHG);
        assertEquals(2000.0, ((ITRNMetaData) shg.getTINMetaData()).getXIncrement(), 0.0);
        int active = 0;
        for (ITINPoint p : shg.getTinPoints()) {
            if (!p.isDeleted()) {
                active++;
                // The converted values must stay within the source range of 0 to 12.34, with a
                // small tolerance below zero.
                assertTrue(p.getZ() >= -0.01 && p.getZ() <= 12.34);
            }
        }
        assertTrue(active > 0);
        // The storage object of the converted grid is the DSS target, so the grid is written there
        // and read back from there.
        TINFactory.writeTINObject(shg, shg.getTINMetaData().getStorageObject());
        ITINGrid read = TINFactory.readTINObject(null, true, true, shg.getTINMetaData().getStorageObject());
        assertEquals(shg.getTinPoints().size(), read.getTinPoints().size());
        assertEquals(new Date(1262307600000L), read.getTINMetaData().getImageEndTime());
    }

    @Test
    public void xmrgMissingCellStaysMissingInHrapDssGrid() throws Exception {
        File f = writeXmrg(new File(_tmp.getRoot(), "xmrg0101201001z"));
        Xmrg xmrg = new Xmrg();
        xmrg.readFile(f.getPath());
        DssDataObject target = new DssDataObject(new File(_tmp.getRoot(), "grids.dss").getPath(), "/TEST/LOC/PRECIP///HRAP/");
        // Passing false keeps the HRAP cells, so cell indices match those of the source file.
        ITRNGrid hrap = (ITRNGrid) xmrg.convertToTINGrid(target, false);
        assertEquals(ITINPoint.POINTSTATUS.Missing, hrap.getTinPoints().get(hrap.colRowToIdx(2, 0)).getPointStatus());
        assertEquals(12.34, hrap.getTinPoints().get(hrap.colRowToIdx(1, 1)).getZ(), 1e-9);
    }

    @Test(expected = Exception.class)
    public void wrongRecordLengthIsRejected() throws Exception {
        File f = new File(_tmp.getRoot(), "bad");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            // A first record length of 20 instead of 16 must make readFile throw; any Exception
            // type satisfies the test.
            out.writeInt(20);
            for (int i = 0; i < 6; i++) {
                out.writeInt(0);
            }
        }
        new Xmrg().readFile(f.getPath());
    }
}
