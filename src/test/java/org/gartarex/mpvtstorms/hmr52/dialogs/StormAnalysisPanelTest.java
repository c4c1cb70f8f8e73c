/*
 * Builds a StormAnalysisPanel from option objects without showing it, then checks the message
 * validateOptions reports about the depth-area-duration location. The basin-centroid location with
 * no shapefile must fail validation with that exact message, and updating the options from that
 * panel must give null. An explicit position with no shapefile must not produce the message.
 */
package org.gartarex.mpvtstorms.hmr52.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtstorms.hmr52.StormAnalysisOptions;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.junit.Test;

public class StormAnalysisPanelTest {

    /**
     * Matched by exact equality, so any change to the panel's wording breaks both tests.
     */
    private static final String NEEDS_SHAPEFILE = "The Depth-Area-Duration location option must be set to 'Use specified position' when no shapefile is specified";

    private static boolean hasMessage(List<ErrorMessage> errors, String message) {
        for (ErrorMessage em : errors) {
            // The call is made on the expected text, so an error with a null message does not
            // throw.
            if (message.equals(em.getMessage())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void basinLocationWithoutShapefileIsRejected() {
        StormAnalysisOptions sao = new StormAnalysisOptions();
        sao.setDadCurveOption(StormAnalysisOptions.PositionOption.basinCentroid);
        // No shapefile is set on the options, so the basin-centroid location has no basin to use.
        StormAnalysisPanel panel = new StormAnalysisPanel(sao, TinEllipseMetaDataV1.CoordConv, false);

        List<ErrorMessage> errors = new ArrayList<>();
        // validateOptions returns false and adds its messages to the list passed in.
        assertFalse(panel.validateOptions(errors));
        assertTrue(hasMessage(errors, NEEDS_SHAPEFILE));
        // the options are not updated from a panel that does not validate
        assertTrue(panel.updateStormOptions() == null);
    }

    @Test
    public void specifiedPositionNeedsNoShapefile() {
        StormAnalysisOptions sao = new StormAnalysisOptions();
        sao.setDadCurveOption(StormAnalysisOptions.PositionOption.explicit);
        sao.setDadCurveOptionLongitude(-90.0);
        sao.setDadCurveOptionLatitude(35.0);
        StormAnalysisPanel panel = new StormAnalysisPanel(sao, TinEllipseMetaDataV1.CoordConv, false);

        List<ErrorMessage> errors = new ArrayList<>();
        // The result is ignored because other settings may still fail. Only the absence of the
        // shapefile message is checked.
        panel.validateOptions(errors);
        assertFalse(hasMessage(errors, NEEDS_SHAPEFILE));
    }
}
