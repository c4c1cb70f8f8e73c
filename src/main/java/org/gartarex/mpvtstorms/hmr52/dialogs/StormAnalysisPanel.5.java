package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.prefs.Preferences;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.dialogs.maplayers.MapFileFilter;
import org.gartarex.mpvtstorms.hmr52.CachedShapefileGeometry;
import org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * Options panel for the storm analysis with computation, run and output tabs. Most control
 * handlers only refresh the visual cues of their own tab; output-tab controls also rebuild the
 * hyetograph period summary.
 */
public class StormAnalysisPanel extends JPanel {

    CachedShapefileGeometry _shapefileGeometry = null;
    boolean _hyet6HrSelectionChanged = false;
    public boolean _initializing = false;
    private HyetographPanel hyetographPanel1;
    private JCheckBox jCheckBoxApplyPMPRatio;
    private JCheckBox jCheckBoxHyetographPostStorm;
    private JCheckBox jCheckBoxHyetographPreStorm;
    private JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPostStorm;
    private JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPreStorm;
    private JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxPMPRatio;
    private JComboBox<PatternDef> jComboBoxTemporalDistribution6Hr;
    private JSpinner jSpinnerHyetographPostStorm;
    private JSpinner jSpinnerHyetographPreStorm;
    private JSpinner jSpinnerPMPRatio;
    private JTextField jTextFieldBasinFile;
    private JTextField jTextFieldLogfile;
    private JTextField jTextFieldPMPRatio;
    private JTextPane jTextPane1;
    private MilitaryDateTimeField militaryDateTimeFieldPMPStart;

    private void jTabbedPaneOptionsStateChanged(ChangeEvent evt) {
        JTabbedPane tabPane = (JTabbedPane) evt.getSource();
        int index = tabPane.getSelectedIndex();
        // Tabs are matched by their lower-cased title, so renaming a tab breaks its refresh;
        // unknown titles do nothing.
        switch (tabPane.getTitleAt(index).toLowerCase()) {
            case "computation options":
                setVisualCuesComputationPanel();
                break;
            case "run options":
                setVisualCuesRunPanel();
                break;
            case "output options":
                setVisualCuesOutputPanel();
                break;
        }
    }

    private void jRadioButtonDefineMultipleMaximumsActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonDefineSingleMaximumActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jCheckBoxRunPattRotationContraintActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jCheckBoxRunPatternRectConstraintActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonSearchLimitIsohyetActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonSearchLimitStormCenterActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonRunOnceManualRotateActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonRunOnceAutoRotateActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonRunPatternActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonRunOnceActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButton1To6HrRatioUseSpecificValueActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jRadioButton1To6HrRatioUseDADCurveLocActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jCheckBoxTemporalDistributionSub6HrActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jButtonTemporalDistribution6HrActionPerformed(ActionEvent evt) {
        PatternDef pd = (PatternDef) jComboBoxTemporalDistribution6Hr.getSelectedItem();
        // Settings for the editor are kept under this user preferences node.
        PatternEditorDialog ped = new PatternEditorDialog(SwingUtilities.windowForComponent(this), true, pd, Preferences.userRoot().node("hec/mpvt/hmr52"));
        ped.setVisible(true);
        ped.setLocationRelativeTo(this);
        // The combo box is rebuilt only on OK and the edited pattern is reselected by name;
        // cancelling leaves the list as it was.
        if (ped.getExitOption() == JOptionPane.OK_OPTION) {
            populatePatternComboBox(pd.getName());
        }
        setVisualCuesComputationPanel();
    }

    private void jComboBoxTemporalDistribution6HrActionPerformed(ActionEvent evt) {
        // Skipped while the panel is being filled so that loading saved settings neither
        // overwrites the hyetograph decay array nor marks the 6-hr pattern as changed by the user.
        if (_initializing) {
            return;
        }
        PatternDef pdSel = (PatternDef) jComboBoxTemporalDistribution6Hr.getSelectedItem();
        hyetographPanel1.setDecayArray(pdSel.getOrdinalOrdering());
        _hyet6HrSelectionChanged = true;
    }

    private void jRadioButtonDADCurveSpecificLocationActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jRadioButtonDADCurveCentroidActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jRadioButtonDADCurveUniqueActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jButtonBasinFileActionPerformed(ActionEvent evt) {
        IGeoData newShapefile = null;
        File fParent = null;

        if (_shapefileGeometry != null) {
            // If the current shapefile path cannot be resolved, the chooser opens in its default
            // directory instead.
            try {
                fParent = new File((String) _shapefileGeometry.getShapefile().getMapIdentifier()).getParentFile();
            } catch (Exception ex) {
            }
        }
        JFileChooser fc = new JFileChooser();
        if (fParent != null) {
            fc.setCurrentDirectory(fParent);
        }
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        fc.setFileFilter(new MapFileFilter());

        if (JFileChooser.APPROVE_OPTION == fc.showDialog(this, "Select ShapeFile")) {
            File file = fc.getSelectedFile();
            try {
                jTextFieldBasinFile.setText(file.getCanonicalPath());
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error. File is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        // Runs even when the chooser is cancelled, so the current field text is re-applied either
        // way.
        shapefileChanged();
    }

    private void jTextFieldBasinFileFocusLost(FocusEvent evt) {
        // Focus changes during setup must not reload the shapefile.
        if (_initializing) {
            return;
        }
        shapefileChanged();
    }

    private void jRadioButtonStormSizeUniqueActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jRadioButtonStormSizeSpecificSizeActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jRadioButtonRunOnceUseSpecifiedPositionActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonRunOnceUseDADCurveLocationActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jTextFieldRunPatternLon1FocusLost(FocusEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jTextFieldRunPatternLat1FocusLost(FocusEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jTextFieldRunPatternLon2FocusLost(FocusEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jTextFieldRunPatternLat2FocusLost(FocusEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jSpinnerConstrainRotation1StateChanged(ChangeEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jSpinnerConstrainRotation2StateChanged(ChangeEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jComboBoxSearchLimitIsohyetActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jTextFieldDistIncrementFocusLost(FocusEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jTextFieldDistToleranceFocusLost(FocusEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jSpinnerRotationIncrementStateChanged(ChangeEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jSpinnerRotationToleranceStateChanged(ChangeEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jCheckBoxLogToFileActionPerformed(ActionEvent evt) {
        setVisualCuesOutputPanel();
    }

    private void jButtonBrowseForLogfileActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();

        fc.setMultiSelectionEnabled(false);
        try {
            File fTest = new File(jTextFieldLogfile.getText().trim());
            // An existing file is preselected; otherwise its parent folder is, if that exists. A
            // bare name has no parent, and the resulting exception is swallowed so the chooser
            // opens at its default location.
            if (fTest.exists()) {
                fc.setSelectedFile(fTest);
            } else if (fTest.getParentFile().exists()) {
                fc.setSelectedFile(fTest.getParentFile());
            }
        } catch (Exception ex) {
        }

        if (JFileChooser.APPROVE_OPTION == fc.showDialog(this, "Select log file")) {
            File selectedFile = fc.getSelectedFile();
            // Stored as an absolute path, unlike the basin file which is stored canonical.
            jTextFieldLogfile.setText(selectedFile.getAbsolutePath());
        }
    }

    private void jCheckBoxHyetographPreStormActionPerformed(ActionEvent evt) {
        updateOutputTextInfo();
        setVisualCuesOutputPanel();
    }

    private void jCheckBoxApplyPMPRatioActionPerformed(ActionEvent evt) {
        updateOutputTextInfo();
        setVisualCuesOutputPanel();
    }

    private void jCheckBoxHyetographPostStormActionPerformed(ActionEvent evt) {
        updateOutputTextInfo();
        setVisualCuesOutputPanel();
    }

    private void jSpinnerHyetographPreStormStateChanged(ChangeEvent evt) {
        updateOutputTextInfo();
    }

    private void jComboBoxHyetographPreStormActionPerformed(ActionEvent evt) {
        updateOutputTextInfo();
    }

    private void jSpinnerPMPRatioStateChanged(ChangeEvent evt) {
        updateOutputTextInfo();
    }

    private void jComboBoxPMPRatioActionPerformed(ActionEvent evt) {
        updateOutputTextInfo();
    }

    private void jSpinnerHyetographPostStormStateChanged(ChangeEvent evt) {
        updateOutputTextInfo();
    }

    private void jComboBoxHyetographPostStormActionPerformed(ActionEvent evt) {
        updateOutputTextInfo();
    }

    private void militaryDateTimeFieldPMPStartFocusLost(FocusEvent evt) {
        updateOutputTextInfo();
    }

    private void jTextFieldPMPRatioFocusLost(FocusEvent evt) {
        updateOutputTextInfo();
    }

    // Shows an HTML summary of the hyetograph periods on the output tab and returns the validation errors found.
    private List<ErrorMessage> updateOutputTextInfo() {
        List<ErrorMessage> errors = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            Date pmpDateStart = militaryDateTimeFieldPMPStart.getDate();
            if (pmpDateStart == null) {
                String s = "The starting date for the PMP hyetograph generation must be specified.";
                errors.add(new ErrorMessage(Level.SEVERE, s));
                sb.append("<b>").append(s).append("</b>");
            } else {
                Date preHyetDateStart = null;
                Date ratioPmpStartDate = null, ratioPmpEndDate = null;
                // The PMP window always spans exactly 3 days from the start date; the ratio window
                // and the post-storm end are both measured from this span.
                Date pmpDateEnd = new Date(pmpDateStart.getTime() + 3 * IDateTimeHelper.DURATIONCHOICES.Days.getMilliseconds());
                Date postHyetDateEnd = null;
                double ratio = Double.NaN;
                if (jCheckBoxApplyPMPRatio.isSelected()) {
                    long timeMs = getDurationForSpinnerAndDropdown(jSpinnerPMPRatio, jComboBoxPMPRatio);
                    // The ratioed window is placed the chosen duration before the PMP start and
                    // also lasts 3 days. With a 4-day duration it runs from start minus 4 days to
                    // start minus 1 day.
                    ratioPmpStartDate = new Date(pmpDateStart.getTime() - timeMs);
                    ratioPmpEndDate = new Date(ratioPmpStartDate.getTime() + 3 * IDateTimeHelper.DURATIONCHOICES.Days.getMilliseconds());
                    try {
                        // A blank or non-numeric ratio leaves ratio as NaN, which is reported as
                        // an error below rather than thrown.
                        ratio = Double.parseDouble(jTextFieldPMPRatio.getText().trim()) ;
                    } catch (Exception ex) {
                    }
                }
                if (jCheckBoxHyetographPreStorm.isSelected()) {
                    long timeMs = getDurationForSpinnerAndDropdown(jSpinnerHyetographPreStorm, jComboBoxHyetographPreStorm);
                    // When ratioing is on, the pre-storm period extends back from the ratio start
                    // instead of the PMP start. With a 4-day ratio offset and a 1-day pre-storm
                    // duration, zeros begin 5 days before the PMP start.
                    if (ratioPmpStartDate != null) {
                        preHyetDateStart = new Date(ratioPmpStartDate.getTime() - timeMs);
                    } else {
                        preHyetDateStart = new Date(pmpDateStart.getTime() - timeMs);
                    }
                }
                if (jCheckBoxHyetographPostStorm.isSelected()) {
                    long timeMs = getDurationForSpinnerAndDropdown(jSpinnerHyetographPostStorm, jComboBoxHyetographPostStorm);
                    postHyetDateEnd = new Date(pmpDateEnd.getTime() + timeMs);
                }
                // Dates are formatted in the default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
                // A zero pre-storm duration makes the start equal its anchor, so no zero-filled
                // period is listed.
                if (preHyetDateStart != null && !preHyetDateStart.equals(ratioPmpStartDate == null ? pmpDateStart : ratioPmpStartDate)) {
                    sb.append("Hyetograph ordinals from ").append(sdf.format(preHyetDateStart)).append(" up to ").append(sdf.format(ratioPmpStartDate == null ? pmpDateStart : ratioPmpStartDate)).append(" will be set to 0.0.<br>");
                }
                if (ratioPmpStartDate != null) {
                    if (Double.isNaN(ratio)) {
                        sb.append("<b>Error. Hyetograph ratio is invalid</b><br>");
                        // The ratio window is still described so the user sees its dates even
                        // while the ratio is invalid.
                        errors.add(new ErrorMessage(Level.SEVERE, "The hyetograph ratio on the output tab is invalid."));
                        sb.append("Hyetograph ordinals from ").append(sdf.format(ratioPmpStartDate)).append(" up to ").append(sdf.format(ratioPmpEndDate)).append(" will be ratioed.<br>");
                    } else {
                        // This is only a note, not an error; values within 1e-6 of .5 print
                        // nothing extra.
                        if (Math.abs(ratio-.5) >1.e-6) {
                            sb.append("<b>Note. Hyetograph ratio is usually .5</b><br>");
                        }
                        sb.append("Hyetograph ordinals from ").append(sdf.format(ratioPmpStartDate)).append(" up to ").append(sdf.format(ratioPmpEndDate)).append(" will be ratioed to ").append(String.format("%.2f", 100 * ratio)).append("% of the PMP.<br>");
                    }
                    // The ratio window must end at or before the PMP start. An offset of exactly 3
                    // days ends on the start and passes; a 2-day offset ends 1 day into the PMP
                    // and is reported as severe.
                    if (ratioPmpEndDate.after(pmpDateStart)) {
                        String s = "The ending date for the ratioed hyetograph occurs after the start date for the actual PMP hyetograph.";
                        sb.append("<b>").append(s).append("</b><br>");
                        errors.add(new ErrorMessage(Level.SEVERE, s));
                    }
                }
                sb.append("Hyetograph ordinals from ").append(sdf.format(pmpDateStart)).append(" up to ").append(sdf.format(pmpDateEnd)).append(" will contain the PMP<br>");
                if (postHyetDateEnd != null && !postHyetDateEnd.equals(pmpDateEnd)) {
                    sb.append("Hyetograph ordinals after ").append(sdf.format(pmpDateEnd)).append(" up to ").append(sdf.format(postHyetDateEnd)).append(" will be set to 0.0.<br>");
                }
            }
            sb.append("</html>");
            jTextPane1.setText(sb.toString());
        } catch (Exception ex) {
            String s = "Invalid hyetograph output settings";
            jTextPane1.setText("<html>" + s + "</html>");
            errors.add(new ErrorMessage(Level.SEVERE, s));
        }
        return errors;
    }

}
