package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.awt.CardLayout;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtstorms.hmr52.CachedShapefileGeometry;
import org.gartarex.mpvtstorms.hmr52.StormAnalysisOptions;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;

/**
 * Panel for editing storm analysis options. Controls are enabled, disabled or hidden according to
 * the current selections and to whether shapefile geometry is available.
 */
public class StormAnalysisPanel extends JPanel {
    private StormAnalysisOptions _stormOptions;
    private final ICoordinateConversion _cc;
    /**
     * Null when no shapefile geometry is available; the cue methods disable every option that
     * needs it.
     */
    CachedShapefileGeometry _shapefileGeometry = null;
    public boolean _initializing = false;
    /**
     * Fixed at construction; decides whether the run once and run pattern choices are visible at
     * all.
     */
    private final boolean _showPatternOption;

    /**
     * Loads up the pattern combo box with the current pattern definitions
     * @param selectedPatternName pattern to select; when null the
     * HMR52 standard pattern is selected.
     */
    private void populatePatternComboBox(String selectedPatternName) {
        // Pattern definitions are read from the user preferences node hec/mpvt/hmr52/patterns.
        Preferences prefsRoot = Preferences.userRoot().node("hec/mpvt/hmr52").node("patterns");
        List<PatternDef> patternDefs = PatternDef.getPatternDefs(prefsRoot);
        boolean foundHMR52Default = false;
        boolean foundDefinedPattern = false;
        for (PatternDef patternDef : patternDefs) {
            if (patternDef.getName().equals("HMR52 standard")) {
                foundHMR52Default = true;
            }
            // _stormOptions must be set before this is called; its distribution name decides
            // whether an extra entry is added.
            if (patternDef.getName().equals(_stormOptions.getHyet6Distribution())) {
                foundDefinedPattern = true;
            }

        }
        if (!foundHMR52Default) {
            PatternDef pd = new PatternDef();
            pd.setName("HMR52 standard");
            pd.setModified(false); // dont write out to preferences
            pd.setValid(true);
            pd.setEditable(false);
            // The standard pattern is always present, even when preferences hold no definitions;
            // patternDefs must therefore be a modifiable list.
            patternDefs.add(0, pd);
        }
        // This check ignores case while the loop above matches names exactly. A stored pattern
        // named in the options but absent from preferences is still offered, but a differently
        // cased standard name is never added as a custom entry.
        if (!foundDefinedPattern && !"HMR52 standard".equalsIgnoreCase(_stormOptions.getHyet6Distribution())){
            PatternDef pd = new PatternDef(_stormOptions.getHyet6Distribution(), _stormOptions.getHyet6OrdinalOrder());
            if (pd.isValid()){
                // Unlike the built-in standard entry, this one is marked modified.
                pd.setModified(true);
                // Both inserts go to index 0, so when both run the options' own pattern is first
                // and the standard one second.
                patternDefs.add(0, pd);
            }
            
        }
        
        // DefaultComboBoxModel keeps the Vector it is given as its storage, so the model gets its
        // own copy rather than the list built above.
        Vector<PatternDef> patternDefsForModel = new Vector<>(patternDefs);
        this.jComboBoxTemporalDistribution6Hr.setModel(new DefaultComboBoxModel<>(patternDefsForModel));
        // When no entry matches the name, the loop below selects nothing explicitly. The model
        // then keeps its first item selected, and the hyetograph panel is not updated.
        if (selectedPatternName == null) {
            selectedPatternName = "HMR52 standard";
        }

        for (PatternDef pd : patternDefs) {
            if (pd.getName().equals(selectedPatternName)) {
                this.jComboBoxTemporalDistribution6Hr.setSelectedItem(pd);
                // The hyetograph preview shows the ordinal ordering of whichever pattern is
                // selected here.
                this.hyetographPanel1.setDecayArray(pd.getOrdinalOrdering());
                break;
            }
        }
    }



    /**
     * Walks the visual elements attached to this dialog and establishes proper
     * enable/visual cues/labels based on the data contained in the analysis
     * model and available layer information.
     */
    private void setVisualCues() {
        // While controls are being loaded from the options, every cue method returns without
        // touching any component. Each sub-method repeats the check so it can also be called on
        // its own.
        if (_initializing) {
            return;
        }

        setVisualCuesComputationPanel();
        setVisualCuesRunPanel();
        setVisualCuesOutputPanel();
    }

    private void setVisualCuesComputationPanel() {
        if (_initializing) {
            return;
        }
        // Choices that depend on the shapefile geometry stay disabled while no geometry is loaded.
        this.jRadioButtonDADCurveCentroid.setEnabled(this._shapefileGeometry != null);
        this.jRadioButtonDADCurveUnique.setEnabled(this._shapefileGeometry != null);
        this.jTextFieldDADCurveLongitude.setEnabled(this.jRadioButtonDADCurveSpecificLocation.isSelected());
        this.jTextFieldDADCurveLatitude.setEnabled(this.jRadioButtonDADCurveSpecificLocation.isSelected());
        this.jLabelDADCurveLongitude.setEnabled(this.jRadioButtonDADCurveSpecificLocation.isSelected());
        this.jLabelDADCurveLatitude.setEnabled(this.jRadioButtonDADCurveSpecificLocation.isSelected());

        if (this.jComboBoxTemporalDistribution6Hr.getSelectedIndex() < 0) {
            // No pattern selected, only allow choosing or editing a pattern
            Util.cascadeDisableChildComponents(this.jPanelTemporalDistribution);
            // These three must come after the cascade disable, which would otherwise leave them
            // off and make it impossible to pick a pattern.
            this.jLabelTemporalDistribution6Hr.setEnabled(true);
            this.jComboBoxTemporalDistribution6Hr.setEnabled(true);
            this.jButtonTemporalDistribution6Hr.setEnabled(true);
        } else {
            // Pattern selected, enable the sub 6 hour options as chosen
            Util.cascadeEnableChildComponents(this.jPanelTemporalDistribution);
            this.jLabelTemporalDistributionSub6HrInterval.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jLabelTemporalDistributionPeriodCount.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jSpinnerTemporalDistributionPeriodCount.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jLabelTemporalDistribution1To6HrRatio.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jComboBoxTemporalDistributionSubInterval.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jRadioButton1To6HrRatioUseDADCurveLoc.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jRadioButton1To6HrRatioUseSpecificValue.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jSpinner1To6HrRatioUseSpecificValue.setEnabled(this.jRadioButton1To6HrRatioUseSpecificValue.isSelected());
        }

        this.jRadioButtonStormSizeUnique.setEnabled(this._shapefileGeometry != null);
        this.jLabelStormSizeArea.setEnabled(this.jRadioButtonStormSizeSpecificSize.isSelected());
        this.jComboBoxStormSizeArea.setEnabled(this.jRadioButtonStormSizeSpecificSize.isSelected());
        this.jLabelStormSizeAreaPostfix.setEnabled(this.jRadioButtonStormSizeSpecificSize.isSelected());
        this.jCheckBoxStormSizeForceEntireCurve.setEnabled(this.jRadioButtonStormSizeUnique.isSelected());
        this.jLabelStormSizeTimeIntervals.setEnabled(this.jRadioButtonStormSizeUnique.isSelected());
        this.jSpinnerStormSizeTimeIntervals.setEnabled(this.jRadioButtonStormSizeUnique.isSelected());



    }

    private void setVisualCuesRunPanel() {
        if (_initializing) {
            return;
        }

        // The card names must match those used when the cards were added to the card panel; an
        // unknown name leaves the current card showing.
        CardLayout layout = (CardLayout) this.jPanelRunOptionsCardpanel.getLayout();
        layout.show(this.jPanelRunOptionsCardpanel,
                    this.jRadioButtonRunOnce.isSelected() ? "RunOncePanel" : "RunPatternPanel");
        // These radio buttons are hidden, not just disabled, when the panel is built without the
        // pattern option.
        this.jRadioButtonRunOnce.setVisible(_showPatternOption);
        this.jRadioButtonRunPattern.setVisible(_showPatternOption);
        // A pattern run needs the shapefile geometry, so it cannot be chosen without it.
        this.jRadioButtonRunPattern.setEnabled(this._shapefileGeometry != null);

        this.jLabelRunOnceLongitude.setEnabled(this.jRadioButtonRunOnceUseSpecifiedPosition.isSelected());
        this.jTextFieldRunOnceLongitude.setEnabled(this.jRadioButtonRunOnceUseSpecifiedPosition.isSelected());
        this.jLabelRunOnceLatitude.setEnabled(this.jRadioButtonRunOnceUseSpecifiedPosition.isSelected());
        this.jTextFieldRunOnceLatitude.setEnabled(this.jRadioButtonRunOnceUseSpecifiedPosition.isSelected());

        this.jRadioButtonRunOnceAutoRotate.setEnabled(this._shapefileGeometry != null);
        this.jSpinnerRunOnceAngle.setEnabled(this.jRadioButtonRunOnceManualRotate.isSelected());
        this.jLabelRunOnceAnglePostfix.setEnabled(this.jRadioButtonRunOnceManualRotate.isSelected());

        this.jLabelRunPatternLon1.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jLabelRunPatternLon2.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jLabelRunPatternLat1.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jLabelRunPatternLat2.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jTextFieldRunPatternLon1.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jTextFieldRunPatternLon2.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jTextFieldRunPatternLat1.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jTextFieldRunPatternLat2.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());

        this.jSpinnerConstrainRotation1.setEnabled(this.jCheckBoxRunPattRotationContraint.isSelected());
        this.jSpinnerConstrainRotation2.setEnabled(this.jCheckBoxRunPattRotationContraint.isSelected());
        this.jLabelConstrainRotation2.setEnabled(this.jCheckBoxRunPattRotationContraint.isSelected());
        this.jLabelConstrainRotation3.setEnabled(this.jCheckBoxRunPattRotationContraint.isSelected());

        this.jComboBoxSearchLimitIsohyet.setEnabled(this.jRadioButtonSearchLimitIsohyet.isSelected());
        this.jSpinnerSaveMultipleMaximums.setEnabled(this.jRadioButtonDefineMultipleMaximums.isSelected());

        // Update feedback regarding number of pattern runs, using a copy of the options
        StormAnalysisOptions saveOptions = this._stormOptions;
        // Any exception while building or sizing the pattern run, such as an unparsable
        // coordinate, only blanks the feedback text, so partly filled fields never raise errors
        // here.
        try {
            // updateStormOptions writes the controls into _stormOptions, so it is pointed at a
            // copy for this estimate and the finally block puts the original back. Without the
            // swap, every visual refresh would commit unconfirmed edits to the caller's options.
            this._stormOptions = new StormAnalysisOptions(this._stormOptions);
            this.updateStormOptions();
            StormAnalysisOptions.StormPatternInfo spi = this._stormOptions.getStormPatternInfo(this._cc);
            StringBuilder sb = new StringBuilder();
            // The estimate is the product of the three run counts; for example, 4 columns, 3 rows
            // and 5 angles give 60 iterations.
            sb.append("Estimated iteration count: ").append(spi._xRun * spi._yRun * spi._aRun).append('\n');
            sb.append("Columns : Rows : Angles - ").append(spi._xRun).append(" : ").append(spi._yRun).append(" : ").append(spi._aRun);
            this.jTextAreaFeedback.setText(sb.toString());
        } catch (Exception ex) {
            this.jTextAreaFeedback.setText("");
        } finally {
            // This must run even on failure so the panel never keeps the throwaway copy as its
            // options.
            this._stormOptions = saveOptions;
        }
    }

    private void setVisualCuesOutputPanel() {
        if (_initializing) {
            return;
        }

        this.jComboBoxLogLevel.setEnabled(this.jCheckBoxLogToFile.isSelected());
        this.jTextFieldLogfile.setEnabled(this.jCheckBoxLogToFile.isSelected());
        this.jButtonBrowseForLogfile.setEnabled(this.jCheckBoxLogToFile.isSelected());
        this.jLabelAppendOrReplaceLogfile.setEnabled(this.jCheckBoxLogToFile.isSelected());
        this.jRadioButtonAppendLogfile.setEnabled(this.jCheckBoxLogToFile.isSelected());
        this.jRadioButtonReplaceLogfile.setEnabled(this.jCheckBoxLogToFile.isSelected());

        this.jSpinnerHyetographPreStorm.setEnabled(this.jCheckBoxHyetographPreStorm.isSelected());
        this.jComboBoxHyetographPreStorm.setEnabled(this.jCheckBoxHyetographPreStorm.isSelected());

        this.jSpinnerPMPRatio.setEnabled(this.jCheckBoxApplyPMPRatio.isSelected());
        this.jComboBoxPMPRatio.setEnabled(this.jCheckBoxApplyPMPRatio.isSelected());
                
        this.jTextFieldPMPRatio.setEnabled(this.jCheckBoxApplyPMPRatio.isSelected());
        this.jSpinnerPMPRatio.setEnabled(this.jCheckBoxApplyPMPRatio.isSelected());
        this.jComboBoxPMPRatio.setEnabled(this.jCheckBoxApplyPMPRatio.isSelected());
        this.jLabelPMPRatio.setEnabled(this.jCheckBoxApplyPMPRatio.isSelected());
        this.jLabelPMPRatio2.setEnabled(this.jCheckBoxApplyPMPRatio.isSelected());
        
        this.jSpinnerHyetographPostStorm.setEnabled(this.jCheckBoxHyetographPostStorm.isSelected());
        this.jComboBoxHyetographPostStorm.setEnabled(this.jCheckBoxHyetographPostStorm.isSelected());
    }

    private HyetographPanel hyetographPanel1;
    public javax.swing.JButton jButtonBrowseForLogfile;
    private javax.swing.JButton jButtonTemporalDistribution6Hr;
    private javax.swing.JCheckBox jCheckBoxApplyPMPRatio;
    private javax.swing.JCheckBox jCheckBoxHyetographPostStorm;
    private javax.swing.JCheckBox jCheckBoxHyetographPreStorm;
    private javax.swing.JCheckBox jCheckBoxLogToFile;
    private javax.swing.JCheckBox jCheckBoxRunPattRotationContraint;
    private javax.swing.JCheckBox jCheckBoxRunPatternRectConstraint;
    private javax.swing.JCheckBox jCheckBoxStormSizeForceEntireCurve;
    private javax.swing.JCheckBox jCheckBoxTemporalDistributionSub6Hr;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPostStorm;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPreStorm;
    private javax.swing.JComboBox<String> jComboBoxLogLevel;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxPMPRatio;
    private javax.swing.JComboBox<TinEllipseMetaDataV1.Isohyet> jComboBoxSearchLimitIsohyet;
    private javax.swing.JComboBox<Double> jComboBoxStormSizeArea;
    private javax.swing.JComboBox<PatternDef> jComboBoxTemporalDistribution6Hr;
    private javax.swing.JComboBox<AllowableSub6Intervals> jComboBoxTemporalDistributionSubInterval;
    private javax.swing.JLabel jLabelAppendOrReplaceLogfile;
    private javax.swing.JLabel jLabelConstrainRotation2;
    private javax.swing.JLabel jLabelConstrainRotation3;
    private javax.swing.JLabel jLabelDADCurveLatitude;
    private javax.swing.JLabel jLabelDADCurveLongitude;
    private javax.swing.JLabel jLabelPMPRatio;
    private javax.swing.JLabel jLabelPMPRatio2;
    private javax.swing.JLabel jLabelRunOnceAnglePostfix;
    private javax.swing.JLabel jLabelRunOnceLatitude;
    private javax.swing.JLabel jLabelRunOnceLongitude;
    private javax.swing.JLabel jLabelRunPatternLat1;
    private javax.swing.JLabel jLabelRunPatternLat2;
    private javax.swing.JLabel jLabelRunPatternLon1;
    private javax.swing.JLabel jLabelRunPatternLon2;
    private javax.swing.JLabel jLabelStormSizeArea;
    private javax.swing.JLabel jLabelStormSizeAreaPostfix;
    private javax.swing.JLabel jLabelStormSizeTimeIntervals;
    private javax.swing.JLabel jLabelTemporalDistribution1To6HrRatio;
    private javax.swing.JLabel jLabelTemporalDistribution6Hr;
    private javax.swing.JLabel jLabelTemporalDistributionPeriodCount;
    private javax.swing.JLabel jLabelTemporalDistributionSub6HrInterval;
    private javax.swing.JPanel jPanelRunOptionsCardpanel;
    private javax.swing.JPanel jPanelTemporalDistribution;
    private javax.swing.JRadioButton jRadioButton1To6HrRatioUseDADCurveLoc;
    private javax.swing.JRadioButton jRadioButton1To6HrRatioUseSpecificValue;
    private javax.swing.JRadioButton jRadioButtonAppendLogfile;
    private javax.swing.JRadioButton jRadioButtonDADCurveCentroid;
    private javax.swing.JRadioButton jRadioButtonDADCurveSpecificLocation;
    private javax.swing.JRadioButton jRadioButtonDADCurveUnique;
    private javax.swing.JRadioButton jRadioButtonDefineMultipleMaximums;
    private javax.swing.JRadioButton jRadioButtonRunOnce;
    private javax.swing.JRadioButton jRadioButtonRunOnceAutoRotate;
    private javax.swing.JRadioButton jRadioButtonRunOnceManualRotate;
    private javax.swing.JRadioButton jRadioButtonRunOnceUseSpecifiedPosition;
    private javax.swing.JRadioButton jRadioButtonRunPattern;
    private javax.swing.JRadioButton jRadioButtonSearchLimitIsohyet;
    private javax.swing.JRadioButton jRadioButtonStormSizeSpecificSize;
    private javax.swing.JRadioButton jRadioButtonStormSizeUnique;
    private javax.swing.JSpinner jSpinner1To6HrRatioUseSpecificValue;
    private javax.swing.JSpinner jSpinnerConstrainRotation1;
    private javax.swing.JSpinner jSpinnerConstrainRotation2;
    private javax.swing.JSpinner jSpinnerRunOnceAngle;
    private javax.swing.JSpinner jSpinnerSaveMultipleMaximums;
    private javax.swing.JSpinner jSpinnerStormSizeTimeIntervals;
    private javax.swing.JSpinner jSpinnerTemporalDistributionPeriodCount;
    private javax.swing.JTextArea jTextAreaFeedback;
    private javax.swing.JTextField jTextFieldDADCurveLatitude;
    private javax.swing.JTextField jTextFieldDADCurveLongitude;
    private javax.swing.JTextField jTextFieldLogfile;
    private javax.swing.JTextField jTextFieldRunOnceLatitude;
    private javax.swing.JTextField jTextFieldRunOnceLongitude;
    private javax.swing.JTextField jTextFieldRunPatternLat1;
    private javax.swing.JTextField jTextFieldRunPatternLat2;
    private javax.swing.JTextField jTextFieldRunPatternLon1;
    private javax.swing.JTextField jTextFieldRunPatternLon2;
}
