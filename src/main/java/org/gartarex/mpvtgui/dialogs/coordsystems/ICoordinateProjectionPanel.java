/*
 * Contract each projection panel implements so one dialog can drive any of them: setting enable
 * state and error colour, seeding fields from an existing converter, validating, and building a
 * converter.
 */
package org.gartarex.mpvtgui.dialogs.coordsystems;

import java.awt.Color;
import java.util.List;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.util.ErrorMessage;

public interface ICoordinateProjectionPanel {
    void setVisualCues(boolean coordinatesAreDataDriven);
    void setErrorColor(Color errorColor);
    void setDefaults(ICoordinateConversion coordConverter);
    ICoordinateConversion getConverter(ICoordinateConversion.UNITTRANSLATION units);
    List<ErrorMessage> validateCoordInfo();
}
