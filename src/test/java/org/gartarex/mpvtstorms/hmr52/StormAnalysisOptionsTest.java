/*
 * Sets most storm analysis options to values other than their defaults and saves them. It turns
 * the options into XML text, parses that text with JDOM, and rebuilds the options through the
 * Document constructor. Every value is then compared with what was set, most doubles exactly. Two
 * options are left unset, and the test checks that they read back as NaN or keep the same default.
 */
package org.gartarex.mpvtstorms.hmr52;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Date;
import java.util.logging.Level;

import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class StormAnalysisOptionsTest {

    @Test
    public void savedXmlReadsBackTheSameOptions() throws Exception {
        StormAnalysisOptions sao = new StormAnalysisOptions();
        sao.setDadCurveOption(StormAnalysisOptions.PositionOption.explicit);
        sao.setDadCurveOptionLongitude(-90.25);
        sao.setDadCurveOptionLatitude(35.5);
        sao.setHyet6Distribution("front loaded");
        // Twelve ordinals, one for each 6-hour period.
        sao.setHyet6OrdinalOrder(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        sao.setHyetWantSub6Distribution(true);
        // 1800000 ms is 30 minutes.
        sao.setHyetSub6IntervalMs(1800000L);
        sao.setStormSizeOption(StormAnalysisOptions.PositionOption.explicit);
        sao.setStormSizeArea(1000.0);
        sao.setRunOption(StormAnalysisOptions.RunOption.pattern);
        sao.setRunOnceAutoRotate(false);
        sao.setRunOnceRotationAzimuth(215.0);
        sao.setRunPattLimitStormOption(StormAnalysisOptions.RunPatternLimitStorm.isohyet);
        sao.setRunPattLimitStormIsohyet(TinEllipseMetaDataV1.Isohyet.F);
        sao.setLogLevel(Level.FINE);
        sao.setLogFile("hmr52.log");
        // A fixed millisecond value, so the comparison does not depend on the time zone.
        sao.setOutputPmpStartDate(new Date(1234567890000L));
        // After saveSettings the options report no unsaved change.
        sao.saveSettings();
        assertFalse(sao.isModified());

        String xml = sao.getConfigDataAsString(true);
        // The text is parsed again, so the test covers the written XML rather than an object held
        // in memory.
        Document doc = new SAXBuilder().build(new StringReader(xml));
        StormAnalysisOptions back = new StormAnalysisOptions(doc);

        assertEquals(StormAnalysisOptions.PositionOption.explicit, back.getDadCurveOption());
        // A delta of 0.0 requires each double to round-trip through its text form exactly.
        assertEquals(-90.25, back.getDadCurveOptionLongitude(), 0.0);
        assertEquals(35.5, back.getDadCurveOptionLatitude(), 0.0);
        assertEquals("front loaded", back.getHyet6Distribution());
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, back.getHyet6OrdinalOrder());
        assertTrue(back.isHyetWantSub6Distribution());
        assertEquals(1800000L, back.getHyetSub6IntervalMs());
        assertEquals(StormAnalysisOptions.PositionOption.explicit, back.getStormSizeOption());
        assertEquals(1000.0, back.getStormSizeArea(), 0.0);
        assertEquals(StormAnalysisOptions.RunOption.pattern, back.getRunOption());
        assertFalse(back.isRunOnceAutoRotate());
        assertEquals(215.0, back.getRunOnceRotationAzimuth(), 0.0);
        assertEquals(StormAnalysisOptions.RunPatternLimitStorm.isohyet, back.getRunPattLimitStormOption());
        assertEquals(TinEllipseMetaDataV1.Isohyet.F, back.getRunPattLimitStormIsohyet());
        assertEquals(Level.FINE, back.getLogLevel());
        assertEquals("hmr52.log", back.getLogFile());
        assertEquals(1234567890000L, back.getOutputPmpStartDate().getTime());
        // values never set keep their defaults, unset coordinates stay NaN
        assertTrue(Double.isNaN(back.getRunOnceLongitude()));
        // The expected value is taken from the original object rather than a literal, so changing
        // the default does not break the test.
        assertEquals(sao.getRunPattDistBetweenTrials(), back.getRunPattDistBetweenTrials(), 0.0);
    }
}
