package org.gartarex.mpvtutil.conversion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DegreesTest {

    @Test
    public void decodesGageLatLonForms() {
        assertEquals(-97.5, Degrees.decodeLL("-97.5"), 1e-12);
        assertEquals(-97.5, Degrees.decodeLL("97.5W"), 1e-12);
        assertEquals(35.25, Degrees.decodeLL("N35.25"), 1e-12);
        assertEquals(-(97 + 30 / 60.0 + 15 / 3600.0), Degrees.decodeLL("-97:30:15"), 1e-12);
        assertEquals(35 + 15.5 / 60.0, Degrees.decodeLL("35:15.5"), 1e-12);
        assertEquals(-(97 + 30 / 60.0 + 15 / 3600.0), Degrees.decodeLL("97d30m15sW"), 1e-12);
        assertEquals(35 + 15 / 60.0 + 30 / 3600.0, Degrees.decodeLL("35\u00b015'30\"N"), 1e-12);
        // a trailing S without minutes mark is the southern hemisphere
        assertEquals(-(35 + 15 / 60.0 + 30 / 3600.0), Degrees.decodeLL("35:15:30S"), 1e-12);
    }

    @Test(expected = NumberFormatException.class)
    public void rejectsMinutesOfSixty() {
        Degrees.decodeLL("35:60:00");
    }

    @Test(expected = NumberFormatException.class)
    public void rejectsText() {
        Degrees.decodeLL("gage1");
    }

    @Test
    public void packedDmsAndDmsText() {
        // TriangulateTin divides 353000 by 10000 before the conversion
        assertEquals(35.5, Degrees.DmsToDegrees(353000 / 10000.0), 1e-12);
        assertEquals(-(96 + 30 / 60.0 + 15 / 3600.0), Degrees.DmsToDegrees(-96.3015), 1e-12);
        assertEquals("-97\u00b030'15.00\"", Degrees.DmsToString(Degrees.DegreesToDms(-97.50416666666666)));
    }

    @Test
    public void azimuthAndCounterclockwiseAngles() {
        assertEquals(90.0, Degrees.AzimuthToCC(0), 1e-12);
        assertEquals(0.0, Degrees.AzimuthToCC(90), 1e-12);
        assertEquals(135.0, Degrees.AzimuthToCC(315), 1e-12);
        assertEquals(315.0, Degrees.CCToAzimuth(135), 1e-12);
    }
}
