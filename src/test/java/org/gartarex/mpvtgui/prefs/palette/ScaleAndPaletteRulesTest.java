/*
 * Checks the level rules on their own. Scale definitions built from a string array compute level
 * breaks from a data range, ScaleManager trims those breaks against a palette size, and
 * PaletteDefinition decodes a stored palette into colour levels. The last tests join the parts:
 * they map a band index of a computed scale onto a palette level, and they check that editing a
 * level reaches the palette's changed flag.
 */
package org.gartarex.mpvtgui.prefs.palette;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

/**
 * The rules the map layers use to turn a value into a drawn level: the level breaks from a linear
 * or a log scale, the exceedance rule that trims them to the palette, and the colours decoded from
 * a stored palette.
 */
public class ScaleAndPaletteRulesTest {

    @Test
    public void linearScaleRoundsToCleanIntervalAndCoversData() throws Exception {
        // The third to fifth slots are min, max and interval, and "*" leaves each of them to be
        // computed from the data, as the fixed case below shows by contrast.
        LinearScaleDefinition auto = new LinearScaleDefinition("linear", new String[] {"linear", "RecycleColorPalette", "*", "*", "*"});
        // With data from 3 to 50 and 10 as the last argument, the asserts imply 11 breaks from 0
        // to 50 in steps of 5, which makes ten bands.
        double[] levels = auto.getScale(3, 50, 10);
        // Interval 5 from 0 up to the first break at or above 50.
        assertEquals(0.0, levels[0], 1e-9);
        assertEquals(5.0, levels[1] - levels[0], 1e-9);
        assertEquals(50.0, levels[levels.length - 1], 1e-9);

        // Given min, max and interval replace the computed ones.
        LinearScaleDefinition fixed = new LinearScaleDefinition("fixed", new String[] {"linear", "x", "10", "40", "10"});
        assertArrayEquals(new double[] {10, 20, 30, 40}, fixed.getScale(3, 50, 10), 1e-9);

        // An empty data range is widened so there is still one band.
        assertArrayEquals(new double[] {7, 8}, auto.getScale(7, 7, 10), 1e-9);
    }

    @Test
    public void definedIntervalKeepsItsDecimals() throws Exception {
        LinearScaleDefinition quarter = new LinearScaleDefinition("quarter", new String[] {"linear", "x", "0", "1", "0.25"});
        // An interval of 0.25 over 0 to 1 gives five breaks that must match exact quarters within
        // 1e-9, so repeated stepping must not drift.
        assertArrayEquals(new double[] {0, 0.25, 0.5, 0.75, 1}, quarter.getScale(0, 1, 10), 1e-9);
        LinearScaleDefinition fromQuarter = new LinearScaleDefinition("fromQuarter", new String[] {"linear", "x", "0.25", "1.25", "0.5"});
        // A defined min of 0.25 starts the breaks off the interval's grid, giving 0.25, 0.75 and
        // 1.25, and the data range 0 to 1 does not move the given bounds.
        assertArrayEquals(new double[] {0.25, 0.75, 1.25}, fromQuarter.getScale(0, 1, 10), 1e-9);
    }

    @Test
    public void logScaleDividesEachDecade() throws Exception {
        // The expected breaks split the decade 1 to 10 at 5, not at its geometric middle near
        // 3.16, and likewise 10 to 100 at 50.
        LogScaleDefinition log = new LogScaleDefinition("log", new String[] {"logarithmic", "x", "*", "*", "2"});
        // 1 to 100 is two decades, each split in two.
        assertArrayEquals(new double[] {1, 5, 10, 50, 100}, log.getScale(1, 100, 10), 1e-9);
    }

    @Test
    public void exceedanceRuleTrimsLevelsToPalette() {
        // Five breaks make four bands. Each call below gets its own clone, so one rule's result
        // cannot depend on what an earlier call did to a shared array.
        double[] z = {0, 10, 20, 30, 40};
        // UseTopPaletteLevelForExceedance keeps 0 and 10 and ends at the original top, 40, so the
        // last band runs from 10 to 40.
        assertArrayEquals(new double[] {0, 10, 40},
                ScaleManager.adjustZScaleForExceedanceRule(IScaleDefinition.PaletteLevelExceedanceRule.UseTopPaletteLevelForExceedance, z.clone(), 3), 1e-9);
        // QuitAtTopPaletteLevel cuts after three breaks and drops 30 and 40, so 20 becomes the
        // last break.
        assertArrayEquals(new double[] {0, 10, 20},
                ScaleManager.adjustZScaleForExceedanceRule(IScaleDefinition.PaletteLevelExceedanceRule.QuitAtTopPaletteLevel, z.clone(), 3), 1e-9);
        // RecycleColorPalette leaves all five breaks in place, and the colours repeat instead, as
        // the modulo in storedPaletteGivesLevelColours shows.
        assertArrayEquals(z,
                ScaleManager.adjustZScaleForExceedanceRule(IScaleDefinition.PaletteLevelExceedanceRule.RecycleColorPalette, z.clone(), 3), 1e-9);
    }

    @Test
    public void trimKeepsMinimumCountAndTopLevel() {
        // Of the seven breaks only the first five, 0 to 40, are expected back, and 50 and 60 are
        // dropped.
        assertArrayEquals(new double[] {0, 10, 20, 30, 40},
                ScaleManager.trimZScale(new double[] {0, 10, 20, 30, 40, 50, 60}, null, 25.0, 5), 1e-9);
    }

    @Test
    public void storedPaletteGivesLevelColours() throws Exception {
        PaletteDefinition palette = new PaletteDefinition("p", PaletteDefinition.DEFAULTPALETTEDEFINITION);
        // The default palette decodes to 14 levels, indexed 0 to 13.
        assertEquals(14, palette.getPaletteLevels().size());
        assertEquals(new Color(0x40, 0x80, 0x00), palette.getPaletteLevel(0).getPrimaryColor(false));
        assertEquals(new Color(0x00, 0x00, 0xff), palette.getPaletteLevel(13).getPrimaryColor(false));
        // One past the end is expected to give null rather than throw.
        assertNull(palette.getPaletteLevel(14));

        // A palette written out and read back keeps its levels.
        PaletteDefinition copy = new PaletteDefinition("q", palette.toString());
        // The names differ, "p" and "q", yet the strings must be equal, so toString carries only
        // the levels.
        assertEquals(palette.toString(), copy.toString());

        // Band j of the scale takes level j modulo the palette size, as the layers draw it.
        double[] breaks = new LinearScaleDefinition("fixed", new String[] {"linear", "x", "0", "200", "10"}).getScale(0, 200, 20);
        int band = 15;
        assertEquals(150.0, breaks[band], 1e-9);
        // 15 mod 14 = 1, so band 15, starting at 150, must be the very same object as level 1.
        assertSame(palette.getPaletteLevel(1), palette.getPaletteLevels().get(band % palette.getPaletteLevels().size()));
    }

    @Test
    public void editOfFirstLevelMarksPaletteChanged() throws Exception {
        PaletteDefinition palette = new PaletteDefinition("p", PaletteDefinition.DEFAULTPALETTEDEFINITION);
        // The flag is cleared first, so the assertion can only pass through the level edit and not
        // through construction.
        palette.setChanged(false);
        palette.getPaletteLevel(0).setPrimaryColor(Color.RED);
        assertTrue(palette.isChanged());
    }
}
