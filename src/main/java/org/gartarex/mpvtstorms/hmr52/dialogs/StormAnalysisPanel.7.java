package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtstorms.hmr52.CachedShapefileGeometry;
import org.gartarex.mpvtstorms.hmr52.StormAnalysisOptions;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1.Isohyet;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * Panel that edits a StormAnalysisOptions instance and validates its fields into a shared
 * ErrorMessage list. When no shapefile is loaded, the location, storm size and run mode must all
 * use their fixed, non-shapefile choices.
 */
public class StormAnalysisPanel extends javax.swing.JPanel
{
    private StormAnalysisOptions _stormOptions;
    
    /**
     * A null value means no shapefile is loaded, which several validation rules depend on.
     */
    CachedShapefileGeometry _shapefileGeometry = null;

    private javax.swing.JCheckBox jCheckBoxApplyPMPRatio;
    private javax.swing.JCheckBox jCheckBoxHyetographPostStorm;
    private javax.swing.JCheckBox jCheckBoxHyetographPreStorm;
    private javax.swing.JCheckBox jCheckBoxLogToFile;
    private javax.swing.JCheckBox jCheckBoxLogToScreen;
    private javax.swing.JCheckBox jCheckBoxRunPatternRectConstraint;
    private javax.swing.JCheckBox jCheckBoxTemporalDistributionSub6Hr;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPostStorm;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPreStorm;
    private javax.swing.JComboBox<String> jComboBoxLogLevel;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxPMPRatio;
    private javax.swing.JComboBox<Double> jComboBoxStormSizeArea;
    private javax.swing.JRadioButton jRadioButtonAppendLogfile;
    private javax.swing.JRadioButton jRadioButtonDADCurveSpecificLocation;
    private javax.swing.JRadioButton jRadioButtonRunOnce;
    private javax.swing.JRadioButton jRadioButtonRunOnceAutoRotate;
    private javax.swing.JRadioButton jRadioButtonRunOnceUseSpecifiedPosition;
    private javax.swing.JRadioButton jRadioButtonRunPattern;
    private javax.swing.JRadioButton jRadioButtonStormSizeSpecificSize;
    private javax.swing.JSpinner jSpinnerHyetographPostStorm;
    private javax.swing.JSpinner jSpinnerHyetographPreStorm;
    private javax.swing.JSpinner jSpinnerPMPRatio;
    private javax.swing.JTextField jTextFieldDADCurveLatitude;
    private javax.swing.JTextField jTextFieldDADCurveLongitude;
    private javax.swing.JTextField jTextFieldDistIncrement;
    private javax.swing.JTextField jTextFieldDistTolerance;
    private javax.swing.JTextField jTextFieldLogfile;
    private javax.swing.JTextField jTextFieldPMPRatio;
    private javax.swing.JTextField jTextFieldRunOnceLatitude;
    private javax.swing.JTextField jTextFieldRunOnceLongitude;
    private javax.swing.JTextField jTextFieldRunPatternLat1;
    private javax.swing.JTextField jTextFieldRunPatternLat2;
    private javax.swing.JTextField jTextFieldRunPatternLon1;
    private javax.swing.JTextField jTextFieldRunPatternLon2;
    private org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField militaryDateTimeFieldPMPStart;

    /**
     * Copies the output and logging controls into _stormOptions. The duration fields use the
     * spinner and unit pairs, so the unit combos must have a selection.
     */
    private void updateOutputOptions()
    {
        _stormOptions.setLogToFile(jCheckBoxLogToFile.isSelected());
        _stormOptions.setLogLevel(getLogLevel());
        _stormOptions.setLogFile(jTextFieldLogfile.getText().trim());
        _stormOptions.setLogFileAppend(jRadioButtonAppendLogfile.isSelected());
        _stormOptions.setLogtoscreen(jCheckBoxLogToScreen.isSelected());
        _stormOptions.setOutputHyetPreStormOrdinals(jCheckBoxHyetographPreStorm.isSelected());
        _stormOptions.setOutputHyetPreStormDurationMs(getDurationForSpinnerAndDropdown(jSpinnerHyetographPreStorm, jComboBoxHyetographPreStorm));
        _stormOptions.setOutputPmpRatio(jCheckBoxApplyPMPRatio.isSelected());
        try
        {
            // Blank or unparsable text stores a ratio of 0.0 instead of raising an error.
            _stormOptions.setOutputPmpRatioRatio(Double.parseDouble(jTextFieldPMPRatio.getText().trim()));
        }
        catch (Exception ex)
        {
            _stormOptions.setOutputPmpRatioRatio(0.0);
        }
        _stormOptions.setOutputPmpRatioTimespanOffsetMs(getDurationForSpinnerAndDropdown(jSpinnerPMPRatio, jComboBoxPMPRatio));
        // Falls back to 1 Jan 2000 when no start date is entered
        _stormOptions.setOutputPmpStartDate((militaryDateTimeFieldPMPStart.getDate() == null) ? new Date(100, 0, 1) : militaryDateTimeFieldPMPStart.getDate());
        _stormOptions.setOutputHyetPostStormOrdinals(jCheckBoxHyetographPostStorm.isSelected());
        _stormOptions.setOutputHyetPostStormDurationMs(getDurationForSpinnerAndDropdown(jSpinnerHyetographPostStorm, jComboBoxHyetographPostStorm));
    }
    
    private void setDurationForSpinnerAndDropdown(long durMs, javax.swing.JSpinner spinner, javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> comboBox)
    {
        // Picks the largest unit that divides the duration exactly, so reading back with
        // getDurationForSpinnerAndDropdown gives the same milliseconds. For example, 7,200,000 ms
        // with a 3,600,000 ms unit puts 2 in the spinner.
        IDateTimeHelper.DURATIONCHOICES dur = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(durMs);
        long value = durMs / dur.getMilliseconds();
        spinner.setValue(value);
        comboBox.setSelectedItem(dur);
    }

    private long getDurationForSpinnerAndDropdown(javax.swing.JSpinner spinner, javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> comboBox)
    {
        // The cast needs the spinner model to hold Long values; an Integer value throws
        // ClassCastException. A null combo selection fails on the next line.
        long value = (long) spinner.getValue();
        IDateTimeHelper.DURATIONCHOICES dur = (IDateTimeHelper.DURATIONCHOICES) comboBox.getSelectedItem();
        // The product is not range-checked, so a very large spinner value times a large unit
        // overflows the long.
        return value * dur.getMilliseconds();
    }
    
    private Level getLogLevel()
    {
        Level level;
        // Labels are compared lower-cased, so any capitalisation matches; an unrecognised label
        // falls to the default and gives INFO.
        switch(jComboBoxLogLevel.getSelectedItem().toString().toLowerCase())
        {
            case "normal":
            default:
                level = Level.INFO;
                break;
            case "detailed":
                level = Level.FINE;
                break;
            case "debug":
                level = Level.FINEST;
                break;
        }
        return level;
    }
    
    private void setLogLevel(Level level)
    {
        // Thresholds map every level to the nearest label at or below it: CONFIG (700) shows as
        // Detailed and FINER (400) as Debug. Levels below FINEST, such as ALL, leave the selection
        // unchanged. The strings must equal the combo items exactly for setSelectedItem to select
        // them.
        if (level.intValue() >= Level.INFO.intValue())
        {
            jComboBoxLogLevel.setSelectedItem("Normal");
        }
        else if (level.intValue() >= Level.FINE.intValue())
        {
            jComboBoxLogLevel.setSelectedItem("Detailed");
        }
        else if (level.intValue() >= Level.FINEST.intValue())
        {
            jComboBoxLogLevel.setSelectedItem("Debug");
        }
    }
    
    public boolean validateOptions(List<ErrorMessage> errors)
    {
        // All three validators run before combining, so errors from every panel are collected in
        // one pass; joining the calls with && would stop after the first panel that fails.
        boolean b1 = validateComputationPanelOptions(errors);
        boolean b2 = validateRunPanelOptions(errors);
        boolean b3 = validateOutputPanelOptions(errors);
        return b1 && b2 && b3;
    }
    
    private boolean validateComputationPanelOptions(List<ErrorMessage> errors)
    {
        // The list may already hold messages from other panels, so success means only that this
        // method added nothing.
        int errorCountOrig = errors.size();
        double d = 0;
        
        if ((_shapefileGeometry == null) && (!jRadioButtonDADCurveSpecificLocation.isSelected()))
        {
            errors.add(new ErrorMessage(Level.SEVERE, "The Depth-Area-Duration location option must be set to 'Use specified position' when no shapefile is specified"));
        }

        try
        {
            // A coordinate is required when the specific location is chosen, but any value typed
            // is still range-checked even when it is not used.
            if ((jRadioButtonDADCurveSpecificLocation.isSelected()) || (jTextFieldDADCurveLongitude.getText().trim().length() > 0))
            {
                // A parse failure here jumps to the catch, so the latitude is not checked and one
                // combined message is added.
                d = Double.parseDouble(jTextFieldDADCurveLongitude.getText().trim());
                if ((d < -180.0) || (d > 180.0))
                {
                    errors.add(new ErrorMessage(Level.SEVERE, "The Depth-Area-Duration specified longitude must be between -180 and 180"));
                }
            }
            if ((jRadioButtonDADCurveSpecificLocation.isSelected()) || (jTextFieldDADCurveLatitude.getText().trim().length() > 0))
            {
                d = Double.parseDouble(jTextFieldDADCurveLatitude.getText().trim());
                if ((d < -90.0) || (d > 90.0))
                {
                    errors.add(new ErrorMessage(Level.SEVERE, "The Depth-Area-Duration specified latitude must be between -90 and 90"));
                }
            }
        }
        catch (Exception ex)
        {
            errors.add(new ErrorMessage(Level.SEVERE, "The Depth-Area-Duration specified latitude and/or longitude values are invalid"));
        }
        
        // Stores the sub-6-hour choice as a side effect of validating, whether or not validation
        // then passes.
        _stormOptions.setHyetWantSub6Distribution(jCheckBoxTemporalDistributionSub6Hr.isSelected());
        
        if ((_shapefileGeometry == null) && (!jRadioButtonStormSizeSpecificSize.isSelected()))
        {
            errors.add(new ErrorMessage(Level.SEVERE, "The Storm option 'Use specific storm size' must be specified when no shapefile is specified"));
        }
        
        if (jRadioButtonStormSizeSpecificSize.isSelected())
        {
            // Unboxes the selected Double; a null selection throws NullPointerException.
            double stormSize = (double) jComboBoxStormSizeArea.getSelectedItem();
            Isohyet isohyet = Isohyet.getIsohyetFromArea(stormSize);
            if (isohyet == null)
            {
                // The bounds use the first and last Isohyet as the smallest and largest areas. An
                // area inside that range with no matching isohyet adds no error.
                if (Isohyet.values()[0].getArea() > stormSize)
                {
                    errors.add(new ErrorMessage(Level.SEVERE, "The storm size specified must be at least " + Isohyet.values()[0].getArea() + " sq. miles"));
                }
                else if (Isohyet.values()[Isohyet.values().length - 1].getArea() < stormSize)
                {
                    errors.add(new ErrorMessage(Level.SEVERE, "The storm size specified must be less than " + Isohyet.values()[Isohyet.values().length - 1].getArea() + " sq. miles"));
                }
            }
        }

        return (errorCountOrig == errors.size());
    }
    
    private boolean validateRunPanelOptions(List<ErrorMessage> errors)
    {
        int errorCountOrig = errors.size();
        double d = 0;

        // Only one branch runs, so without a shapefile and with a mode other than run once, only
        // this message is added and the pattern fields are not checked.
        if ((_shapefileGeometry == null) && (!jRadioButtonRunOnce.isSelected()))
        {
            errors.add(new ErrorMessage(Level.SEVERE, "The Run option specifying 'Run once...' must be selected when no shapefile is specified"));
        }
        else if (jRadioButtonRunOnce.isSelected())
        {
            if (jRadioButtonRunOnceUseSpecifiedPosition.isSelected())
            {
                try
                {
                    // The outer test already requires the specified position, so both fields are
                    // required here.
                    if ((jRadioButtonRunOnceUseSpecifiedPosition.isSelected()) || (jTextFieldRunOnceLongitude.getText().trim().length() > 0))
                    {
                        d = Double.parseDouble(jTextFieldRunOnceLongitude.getText().trim());
                        if ((d < -180.0) || (d > 180.0))
                        {
                            errors.add(new ErrorMessage(Level.SEVERE, "The 'Run Once' option specified longitude must be between -180 and 180"));
                        }
                    }
                    if ((jRadioButtonRunOnceUseSpecifiedPosition.isSelected()) || (jTextFieldRunOnceLatitude.getText().trim().length() > 0))
                    {
                        d = Double.parseDouble(jTextFieldRunOnceLatitude.getText().trim());
                        if ((d < -90.0) || (d > 90.0))
                        {
                            errors.add(new ErrorMessage(Level.SEVERE, "The 'Run Once' option specified latitude must be between -90 and 90"));
                        }
                    }
                }
                catch (Exception ex)
                {
                    errors.add(new ErrorMessage(Level.SEVERE, "The latitude and/or longitude values specified on the Run Options panel are invalid"));
                }
            }
            
            // Auto-rotate still needs a shapefile even though run once itself is allowed without
            // one.
            if ((_shapefileGeometry == null) && (jRadioButtonRunOnceAutoRotate.isSelected()))
            {
                errors.add(new ErrorMessage(Level.SEVERE, "The option to auto align the storm to coincide with the basin requires a valid shapefile to be defined."));
            }
        }
        else if (jRadioButtonRunPattern.isSelected())
        {
            try
            {
                // The rectangle is required only when its checkbox is enabled and ticked;
                // otherwise a field is checked just when text has been typed in it.
                if ((jCheckBoxRunPatternRectConstraint.isEnabled() 
                        && jCheckBoxRunPatternRectConstraint.isSelected()) ||
                        (jTextFieldRunPatternLon1.getText().trim().length() > 0))
                {
                    d = Double.parseDouble(jTextFieldRunPatternLon1.getText().trim());
                    if ((d < -180.0) || (d > 180.0))
                    {
                        errors.add(new ErrorMessage(Level.SEVERE, "The longitude for the rectangle search constraints on the Run Options panel must be between -180 and 180"));
                    }
                }
                if ((jCheckBoxRunPatternRectConstraint.isEnabled() 
                        && jCheckBoxRunPatternRectConstraint.isSelected()) ||
                        (jTextFieldRunPatternLon2.getText().trim().length() > 0))
                {
                    d = Double.parseDouble(jTextFieldRunPatternLon2.getText().trim());
                    if ((d < -180.0) || (d > 180.0))
                    {
                        errors.add(new ErrorMessage(Level.SEVERE, "The longitude for the rectangle search constraints on the Run Options panel must be between -180 and 180"));
                    }
                }
                if ((jCheckBoxRunPatternRectConstraint.isEnabled() 
                        && jCheckBoxRunPatternRectConstraint.isSelected()) ||
                        (jTextFieldRunPatternLat1.getText().trim().length() > 0))
                {
                    d = Double.parseDouble(jTextFieldRunPatternLat1.getText().trim());
                    if ((d < -90.0) || (d > 90.0))
                    {
                        errors.add(new ErrorMessage(Level.SEVERE, "The atitude for the rectangle search constraints on the Run Options panel must be between -90 and 90"));
                    }
                }
                if ((jCheckBoxRunPatternRectConstraint.isEnabled() 
                        && jCheckBoxRunPatternRectConstraint.isSelected()) ||
                        (jTextFieldRunPatternLat2.getText().trim().length() > 0))
                {
                    d = Double.parseDouble(jTextFieldRunPatternLat2.getText().trim());
                    if ((d < -90.0) || (d > 90.0))
                    {
                        errors.add(new ErrorMessage(Level.SEVERE, "The atitude for the rectangle search constraints on the Run Options panel must be between -90 and 90"));
                    }
                }
            }
            catch (Exception ex)
            {
                errors.add(new ErrorMessage(Level.SEVERE, "The latitude and/or longitude values specified on the Run Options panel for the rectangle search constraints are invalid"));
            }

            try
            {
                // An unparsable increment leaves through the outer catch with the combined
                // message.
                double d1 = Double.parseDouble(jTextFieldDistIncrement.getText().trim());
                double d2 = 0.0;
                try
                {
                    // A blank or unparsable tolerance stays 0.0 and passes, since only negative
                    // values are rejected.
                    d2 = Double.parseDouble(jTextFieldDistTolerance.getText().trim());
                }
                catch (NumberFormatException ex)
                {}
                
                if (d1 <= 0.0)
                {
                    errors.add(new ErrorMessage(Level.SEVERE, "The distance values for search increment must be greater than 0 miles"));
                }
                if (d2 < 0.0)
                {
                    errors.add(new ErrorMessage(Level.SEVERE, "The distance tolerance specified must be greater than 0 miles"));
                }
            }
            catch (Exception ex)
            {
                errors.add(new ErrorMessage(Level.SEVERE, "The distance values for search increment and precision on the Run Options panel are invalid"));
            }
        }
        return (errorCountOrig == errors.size());
    }
    
    private boolean validateOutputPanelOptions(List<ErrorMessage> errors)
    {
        int errorCountOrig = errors.size();
        
        if (jCheckBoxLogToFile.isSelected())
        {
            // getCanonicalPath fails only for paths that cannot be resolved; it does not check
            // that the file exists or can be written. Blank text resolves to the working directory
            // and is not flagged.
            File f = new File(jTextFieldLogfile.getText().trim());
            try
            {
                f.getCanonicalPath();
            }
            catch (Exception ex)
            {
                errors.add(new ErrorMessage(Level.SEVERE, 
                    "Logging is enabled but the logfile '" + jTextFieldLogfile.getText().trim() + "' is invalid."));
                
            }
        }

        // Messages from updateOutputTextInfo count against this panel and are added even when file
        // logging is off.
        errors.addAll(updateOutputTextInfo());
        return (errorCountOrig == errors.size());
    }

}
