/*
 * Checks that TriangulateTin turns a point text file into a TIN file, once through
 * triangulateTinFromFile and once through main with command-line dates. Each result is read back
 * with TINFactory and its points, triangles, title and times are checked.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TriangulateTinTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void pointFileBecomesTinFile() throws Exception {
        // tag, lat, lon (west positive), value; the first short line is the title; E is in the
        // packed DDDMMSS form (35 deg 15', 96 deg 45')
        File in = _tmp.newFile("points.txt");
        Files.write(in.toPath(), ("Storm total\n"
                + "A 35.00 97.00 1.5\n"
                + "B 35.00 96.50 2.5\n"
                + "C 35.50 97.00 3.5\n"
                + "D 35.50 96.50 4.5\n"
                + "E 351500 964500 5.5\n").getBytes(StandardCharsets.US_ASCII));
        String out = new File(_tmp.getRoot(), "points.tin").getPath();
        Date beg = new Date(1262304000000L), end = new Date(1262390400000L);

        // The pattern matches runs of whitespace, the separator used in the input lines above.
        new TriangulateTin().triangulateTinFromFile(in.getPath(), out, beg, end, false, false, "Precip", "INCHES", Double.NaN, "[\\s]+", false);

        ITINGrid read = TINFactory.readTINObject(null, true, true, out);
        assertEquals(5, read.getTinPoints().size());
        // Four corner points around a centre point give 4 triangles.
        assertEquals(4, read.getTriangles().size());
        assertEquals("Storm total", read.getTINMetaData().getTitle());
        assertEquals(beg, read.getTINMetaData().getImageBegTime());
        double sum = 0;
        for (ITINPoint p : read.getTinPoints()) {
            sum += p.getZ();
            // The tag is turned into a trimmed string before comparing, so padding around it does
            // not matter.
            if ("E".equals(String.valueOf(p.getTag()).trim())) {
                // 964500 as 96° 45' 00" is 96.75, made negative because west is positive in the
                // file; 351500 gives 35.25.
                assertEquals(-96.75, p.getLon(), 1e-9);
                assertEquals(35.25, p.getLat(), 1e-9);
            }
        }
        // 1.5 + 2.5 + 3.5 + 4.5 + 5.5 = 17.5, so every value is stored as read, with no scaling.
        assertEquals(17.5, sum, 1e-9);
    }

    @Test
    public void twoDigitYearOnTheCommandLine() throws Exception {
        File in = _tmp.newFile("points.txt");
        Files.write(in.toPath(), "Storm total\nA 35.00 97.00 1.5\nB 35.00 96.50 2.5\nC 35.50 97.00 3.5\n".getBytes(StandardCharsets.US_ASCII));
        String out = new File(_tmp.getRoot(), "points.tin").getPath();

        // The begin time uses a two-digit year, 10, which must come back as 2010.
        TriangulateTin.main(new String[]{"-i", in.getPath(), "-o", out, "-b", "01Jan10,000000", "-d", "1days"});

        Calendar beg = Calendar.getInstance();
        beg.setTime(TINFactory.readTINObject(null, true, true, out).getTINMetaData().getImageBegTime());
        assertEquals(2010, beg.get(Calendar.YEAR));
    }
}
