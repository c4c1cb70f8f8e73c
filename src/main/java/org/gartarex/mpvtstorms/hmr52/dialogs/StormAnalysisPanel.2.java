package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.text.DecimalFormat;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtstorms.hmr52.CachedShapefileGeometry;
import org.gartarex.mpvtstorms.hmr52.StormAnalysisOptions;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;

/**
 * Swing panel that copies a StormAnalysisOptions into its controls; the options object is read
 * and, in one case, written during construction.
 */
public class StormAnalysisPanel extends JPanel {

    private StormAnalysisOptions _stormOptions;
    private final ICoordinateConversion _cc;
    private final boolean _showPatternOption;

    CachedShapefileGeometry _shapefileGeometry = null;  // null when no shapefile is open
    /**
     * True only while the constructor fills the controls; the finally block clears it even when
     * validation throws or the early return is taken.
     */
    public boolean _initializing = false;

    private JCheckBox jCheckBoxApplyPMPRatio;
    private JCheckBox jCheckBoxHyetographPostStorm;
    private JCheckBox jCheckBoxHyetographPreStorm;
    private JCheckBox jCheckBoxLogToFile;
    private JCheckBox jCheckBoxLogToScreen;
    private JCheckBox jCheckBoxRunOnceIgnoreStormOrientation;
    private JCheckBox jCheckBoxRunPattRotationContraint;
    private JCheckBox jCheckBoxRunPatternRectConstraint;
    private JCheckBox jCheckBoxStormSizeForceEntireCurve;
    private JCheckBox jCheckBoxTemporalDistributionSub6Hr;
    private JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPostStorm;
    private JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPreStorm;
    private JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxPMPRatio;
    private JComboBox<TinEllipseMetaDataV1.Isohyet> jComboBoxSearchLimitIsohyet;
    private JComboBox<Double> jComboBoxStormSizeArea;
    private JComboBox<AllowableSub6Intervals> jComboBoxTemporalDistributionSubInterval;
    private JRadioButton jRadioButton1To6HrRatioUseDADCurveLoc;
    private JRadioButton jRadioButton1To6HrRatioUseSpecificValue;
    private JRadioButton jRadioButtonAppendLogfile;
    private JRadioButton jRadioButtonDADCurveCentroid;
    private JRadioButton jRadioButtonDADCurveSpecificLocation;
    private JRadioButton jRadioButtonDADCurveUnique;
    private JRadioButton jRadioButtonDefineMultipleMaximums;
    private JRadioButton jRadioButtonDefineSingleMaximum;
    private JRadioButton jRadioButtonReplaceLogfile;
    private JRadioButton jRadioButtonRunOnce;
    private JRadioButton jRadioButtonRunOnceAutoRotate;
    private JRadioButton jRadioButtonRunOnceManualRotate;
    private JRadioButton jRadioButtonRunOnceUseDADCurveLocation;
    private JRadioButton jRadioButtonRunOnceUseSpecifiedPosition;
    private JRadioButton jRadioButtonRunPattern;
    private JRadioButton jRadioButtonSearchLimitIsohyet;
    private JRadioButton jRadioButtonSearchLimitStormCenter;
    private JRadioButton jRadioButtonStormSizeSpecificSize;
    private JRadioButton jRadioButtonStormSizeUnique;
    private JSpinner jSpinner1To6HrRatioUseSpecificValue;
    private JSpinner jSpinnerConstrainRotation1;
    private JSpinner jSpinnerConstrainRotation2;
    private JSpinner jSpinnerCpuCores;
    private JSpinner jSpinnerHyetographPostStorm;
    private JSpinner jSpinnerHyetographPreStorm;
    private JSpinner jSpinnerPMPRatio;
    private JSpinner jSpinnerRotationIncrement;
    private JSpinner jSpinnerRotationTolerance;
    private JSpinner jSpinnerRunOnceAngle;
    private JSpinner jSpinnerSaveMultipleMaximums;
    private JSpinner jSpinnerStormSizeTimeIntervals;
    private JSpinner jSpinnerTemporalDistributionPeriodCount;
    private JTextField jTextFieldBasinFile;
    private JTextField jTextFieldDADCurveLatitude;
    private JTextField jTextFieldDADCurveLongitude;
    private JTextField jTextFieldDistIncrement;
    private JTextField jTextFieldDistTolerance;
    private JTextField jTextFieldLogfile;
    private JTextField jTextFieldPMPRatio;
    private JTextField jTextFieldRunOnceLatitude;
    private JTextField jTextFieldRunOnceLongitude;
    private JTextField jTextFieldRunPatternLat1;
    private JTextField jTextFieldRunPatternLat2;
    private JTextField jTextFieldRunPatternLon1;
    private JTextField jTextFieldRunPatternLon2;
    private MilitaryDateTimeField militaryDateTimeFieldPMPStart;

    public StormAnalysisPanel(StormAnalysisOptions stormOptions,
                              ICoordinateConversion cc, boolean showPatternOption) {
        super();
        try {
            this._initializing = true;

            this._stormOptions = stormOptions;
            this._cc = cc;
            this._showPatternOption = showPatternOption;

            initComponents();

            // With no options or no converter, the controls keep their initComponents defaults.
            // The projection and unit checks and setVisualCues are skipped.
            if (this._stormOptions == null || this._cc == null) return;

            // Only Albers Equal Area projection is supported
            if (cc.getProjectionType() != ICoordinateConversion.PROJECTION.AlbersEqualArea) {
                throw new IllegalArgumentException("Storm Analysis must use Albers Equal Area projection");
            }

            // X-Y coordinates must be in miles
            if (cc.getUnitTranslation() != ICoordinateConversion.UNITTRANSLATION.Miles) {
                throw new IllegalArgumentException("Storm Analysis must use miles coordinate system for X-Y");
            }

            // Always five decimals, e.g. -105.5 shows as "-105.50000" and 40 as "40.00000".
            DecimalFormat latlonFmt = new DecimalFormat("##0.00000");

            // NaN marks an unset value. With a shapefile, unset positions fall back to the basin
            // centroid and the pattern limits to the map extents. Without one, unset values show
            // as empty text and the angle as 0.0.
            if (this._stormOptions.getShapefile() != null) {
                this._shapefileGeometry = new CachedShapefileGeometry(this._stormOptions.getShapefile(), cc, null);
                ILatLonPoint llpnt = this._shapefileGeometry.getCentroid().getLatLon(cc);

                this.jTextFieldBasinFile.setText((String) this._shapefileGeometry.getShapefile().getMapIdentifier());

                this.jTextFieldDADCurveLongitude.setText(Double.isNaN(this._stormOptions.getDadCurveOptionLongitude())
                        ? latlonFmt.format(llpnt.getLon())
                        : latlonFmt.format(this._stormOptions.getDadCurveOptionLongitude()));
                this.jTextFieldDADCurveLatitude.setText(Double.isNaN(this._stormOptions.getDadCurveOptionLatitude())
                        ? latlonFmt.format(llpnt.getLat())
                        : latlonFmt.format(this._stormOptions.getDadCurveOptionLatitude()));

                this.jTextFieldRunOnceLongitude.setText(Double.isNaN(this._stormOptions.getRunOnceLongitude())
                        ? latlonFmt.format(llpnt.getLon())
                        : latlonFmt.format(this._stormOptions.getRunOnceLongitude()));
                this.jTextFieldRunOnceLatitude.setText(Double.isNaN(this._stormOptions.getRunOnceLatitude())
                        ? latlonFmt.format(llpnt.getLat())
                        : latlonFmt.format(this._stormOptions.getRunOnceLatitude()));
                // The shapefile reports its minimum-inertia axis counter-clockwise; it is
                // converted to an azimuth before it reaches the angle spinner.
                this.jSpinnerRunOnceAngle.setValue(Double.isNaN(this._stormOptions.getRunOnceRotationAzimuth())
                        ? Degrees.CCToAzimuth(this._shapefileGeometry.getMinInertiaAxisAngleDegreesCC())
                        : this._stormOptions.getRunOnceRotationAzimuth());

                // Any failure reading the extents or formatting is swallowed. Fields set before
                // the failure keep their new text, and the rest keep their initial text.
                try {
                    MinMaxBoxLL mapExtentsLL = this._shapefileGeometry.getShapefile().getMapExtentsLL();

                    this.jTextFieldRunPatternLon1.setText(Double.isNaN(this._stormOptions.getRunPattLimitLon1())
                            ? latlonFmt.format(mapExtentsLL.min().getLon())
                            : latlonFmt.format(this._stormOptions.getRunPattLimitLon1()));
                    this.jTextFieldRunPatternLat1.setText(Double.isNaN(this._stormOptions.getRunPattLimitLat1())
                            ? latlonFmt.format(mapExtentsLL.min().getLat())
                            : latlonFmt.format(this._stormOptions.getRunPattLimitLat1()));
                    this.jTextFieldRunPatternLon2.setText(Double.isNaN(this._stormOptions.getRunPattLimitLon2())
                            ? latlonFmt.format(mapExtentsLL.max().getLon())
                            : latlonFmt.format(this._stormOptions.getRunPattLimitLon2()));
                    this.jTextFieldRunPatternLat2.setText(Double.isNaN(this._stormOptions.getRunPattLimitLat2())
                            ? latlonFmt.format(mapExtentsLL.max().getLat())
                            : latlonFmt.format(this._stormOptions.getRunPattLimitLat2()));
                } catch (Exception ignored) {
                }
            } else {
                this.jTextFieldDADCurveLongitude.setText(Double.isNaN(this._stormOptions.getDadCurveOptionLongitude()) ? "" : latlonFmt.format(this._stormOptions.getDadCurveOptionLongitude()));
                this.jTextFieldDADCurveLatitude.setText(Double.isNaN(this._stormOptions.getDadCurveOptionLatitude()) ? "" : latlonFmt.format(this._stormOptions.getDadCurveOptionLatitude()));

                this.jTextFieldRunOnceLongitude.setText(Double.isNaN(this._stormOptions.getRunOnceLongitude()) ? "" : latlonFmt.format(this._stormOptions.getRunOnceLongitude()));
                this.jTextFieldRunOnceLatitude.setText(Double.isNaN(this._stormOptions.getRunOnceLatitude()) ? "" : latlonFmt.format(this._stormOptions.getRunOnceLatitude()));
                this.jSpinnerRunOnceAngle.setValue(Double.isNaN(this._stormOptions.getRunOnceRotationAzimuth()) ? 0.0 : this._stormOptions.getRunOnceRotationAzimuth());

                // Failures are swallowed here too, so a bad limit value leaves the later limit
                // fields untouched.
                try {
                    this.jTextFieldRunPatternLon1.setText(Double.isNaN(this._stormOptions.getRunPattLimitLon1()) ? "" : latlonFmt.format(this._stormOptions.getRunPattLimitLon1()));
                    this.jTextFieldRunPatternLat1.setText(Double.isNaN(this._stormOptions.getRunPattLimitLat1()) ? "" : latlonFmt.format(this._stormOptions.getRunPattLimitLat1()));
                    this.jTextFieldRunPatternLon2.setText(Double.isNaN(this._stormOptions.getRunPattLimitLon2()) ? "" : latlonFmt.format(this._stormOptions.getRunPattLimitLon2()));
                    this.jTextFieldRunPatternLat2.setText(Double.isNaN(this._stormOptions.getRunPattLimitLat2()) ? "" : latlonFmt.format(this._stormOptions.getRunPattLimitLat2()));
                } catch (Exception ignored) {
                }
            }

            // once the properties are set...apply them to the GUI

            this.jRadioButtonDADCurveCentroid.setSelected(this._stormOptions.getDadCurveOption() == StormAnalysisOptions.PositionOption.basinCentroid);
            this.jRadioButtonDADCurveSpecificLocation.setSelected(this._stormOptions.getDadCurveOption() == StormAnalysisOptions.PositionOption.explicit);
            this.jRadioButtonDADCurveUnique.setSelected(this._stormOptions.getDadCurveOption() == StormAnalysisOptions.PositionOption.stormCenterPosition);

            populatePatternComboBox(this._stormOptions.getHyet6Distribution());

            // The model is replaced before the selection is set, because setModel discards any
            // earlier selection.
            this.jComboBoxTemporalDistributionSubInterval.setModel(new DefaultComboBoxModel<>(AllowableSub6Intervals.values()));
            this.jComboBoxTemporalDistributionSubInterval.setSelectedItem(AllowableSub6Intervals.getMsValue(this._stormOptions.getHyetSub6IntervalMs()));
            this.jCheckBoxTemporalDistributionSub6Hr.setSelected(this._stormOptions.isHyetWantSub6Distribution());
            this.jSpinnerTemporalDistributionPeriodCount.setValue(this._stormOptions.getHyetSub6PeriodsToSubdivide());
            this.jRadioButton1To6HrRatioUseDADCurveLoc.setSelected(this._stormOptions.getHyetRatio1To6Option() == StormAnalysisOptions.PositionOption.followsDADCurve);
            this.jRadioButton1To6HrRatioUseSpecificValue.setSelected(this._stormOptions.getHyetRatio1To6Option() == StormAnalysisOptions.PositionOption.explicit);
            if (!Double.isNaN(this._stormOptions.getHyetRatio1To6Value())) {
                this.jSpinner1To6HrRatioUseSpecificValue.setValue(this._stormOptions.getHyetRatio1To6Value());
            }

            // Every option other than explicit counts as "unique", so exactly one of these two
            // buttons is passed true.
            this.jRadioButtonStormSizeUnique.setSelected(this._stormOptions.getStormSizeOption() != StormAnalysisOptions.PositionOption.explicit);
            this.jRadioButtonStormSizeSpecificSize.setSelected(this._stormOptions.getStormSizeOption() == StormAnalysisOptions.PositionOption.explicit);
            // The stored area goes first in the list only when it is a number and maps to an
            // isohyet. Every isohyet area follows, so the stored value may appear twice.
            Vector<Double> areas = new Vector<>();
            TinEllipseMetaDataV1.Isohyet selectedIsohyet = TinEllipseMetaDataV1.Isohyet.getIsohyetFromArea(this._stormOptions.getStormSizeArea());
            if (selectedIsohyet != null && !Double.isNaN(this._stormOptions.getStormSizeArea()))
                areas.add(this._stormOptions.getStormSizeArea());
            for (int i = 0; i < TinEllipseMetaDataV1.Isohyet.values().length; ++i) areas.add(TinEllipseMetaDataV1.Isohyet.values()[i].getArea());
            this.jComboBoxStormSizeArea.setModel(new DefaultComboBoxModel<>(areas));
            // Matched by Double equality against the list entries; a NaN area leaves the default
            // selection.
            if (!Double.isNaN(this._stormOptions.getStormSizeArea()))
                this.jComboBoxStormSizeArea.setSelectedItem(this._stormOptions.getStormSizeArea());
            this.jCheckBoxStormSizeForceEntireCurve.setSelected(this._stormOptions.isStormSizeForceEntireCurve());
            this.jSpinnerStormSizeTimeIntervals.setValue(this._stormOptions.getStormSizeTimeIntervalsToUse());

            // Writes into the caller's options object, not just the panel: with the pattern choice
            // hidden, the stored run option becomes "once" before the radio buttons read it.
            if (!this._showPatternOption)
                this._stormOptions.setRunOption(StormAnalysisOptions.RunOption.once);
            // Pattern runs need a shapefile. Without one, "run once" is selected whatever the
            // stored option says, and the stored option is left unchanged.
            this.jRadioButtonRunOnce.setSelected(this._stormOptions.getRunOption() == StormAnalysisOptions.RunOption.once || this._shapefileGeometry == null);
            this.jRadioButtonRunPattern.setSelected(this._stormOptions.getRunOption() == StormAnalysisOptions.RunOption.pattern && this._shapefileGeometry != null);
            this.jRadioButtonRunOnceUseDADCurveLocation.setSelected(this._stormOptions.getRunOnceOption() == StormAnalysisOptions.PositionOption.followsDADCurve);
            this.jRadioButtonRunOnceUseSpecifiedPosition.setSelected(this._stormOptions.getRunOnceOption() == StormAnalysisOptions.PositionOption.explicit);
            // The two rotate buttons are always given opposite values from one flag.
            this.jRadioButtonRunOnceManualRotate.setSelected(!this._stormOptions.isRunOnceAutoRotate());
            this.jRadioButtonRunOnceAutoRotate.setSelected(this._stormOptions.isRunOnceAutoRotate());
            // The checkbox shows the inverse of the adjust-depth-for-rotation flag.
            this.jCheckBoxRunOnceIgnoreStormOrientation.setSelected(!this._stormOptions.isRunOnceAdjDepthForRotation());

            // The cast requires the spinner to use a SpinnerNumberModel. The maximum comes from
            // this machine, e.g. 8 on an 8-processor machine, and is set before the stored core
            // count.
            SpinnerNumberModel m = (SpinnerNumberModel)this.jSpinnerCpuCores.getModel();
            m.setMaximum(Runtime.getRuntime().availableProcessors());
            this.jSpinnerCpuCores.setValue(this._stormOptions.getRunPattCpuCoresToUtilize());
            this.jCheckBoxRunPatternRectConstraint.setSelected(this._stormOptions.isRunPattConstrainLatLon());
            this.jCheckBoxRunPattRotationContraint.setSelected(this._stormOptions.isRunPattConstrainRotation());
            // A NaN constraint leaves the spinner at its initial value; the same applies to the
            // second constraint and to the 1-to-6 hour ratio.
            if (!Double.isNaN(this._stormOptions.getRunPattRotationConstraint1())) {
                this.jSpinnerConstrainRotation1.setValue(this._stormOptions.getRunPattRotationConstraint1());
            }
            if (!Double.isNaN(this._stormOptions.getRunPattRotationConstraint2())) {
                this.jSpinnerConstrainRotation2.setValue(this._stormOptions.getRunPattRotationConstraint2());
            }
            this.jRadioButtonSearchLimitStormCenter.setSelected(this._stormOptions.getRunPattLimitStormOption() == StormAnalysisOptions.RunPatternLimitStorm.stormCenter);
            this.jRadioButtonSearchLimitIsohyet.setSelected(this._stormOptions.getRunPattLimitStormOption() == StormAnalysisOptions.RunPatternLimitStorm.isohyet);
            // The model is set before the stored isohyet is selected. A null isohyet leaves the
            // model's default selection.
            this.jComboBoxSearchLimitIsohyet.setModel(new DefaultComboBoxModel<>(TinEllipseMetaDataV1.Isohyet.values()));
            if (this._stormOptions.getRunPattLimitStormIsohyet() != null) this.jComboBoxSearchLimitIsohyet.setSelectedItem(this._stormOptions.getRunPattLimitStormIsohyet());
            // Double.toString shows e.g. 2.5 as "2.5", but large or tiny values use exponent form
            // such as "1.0E7".
            this.jTextFieldDistIncrement.setText(Double.toString(this._stormOptions.getRunPattDistBetweenTrials()));
            this.jTextFieldDistTolerance.setText(Double.toString(this._stormOptions.getRunPattDistReqPrecision()));
            this.jSpinnerRotationIncrement.setValue(this._stormOptions.getRunPattRotationBetweenTrials());
            this.jSpinnerRotationTolerance.setValue(this._stormOptions.getRunPattRotationReqPrecision());
            // Single and multiple maxima are driven by the same flag with opposite values.
            this.jRadioButtonDefineSingleMaximum.setSelected(!this._stormOptions.isRunPattMutlipleMaxima());
            this.jRadioButtonDefineMultipleMaximums.setSelected(this._stormOptions.isRunPattMutlipleMaxima());
            this.jSpinnerSaveMultipleMaximums.setValue(this._stormOptions.getRunPattSaveLocalMaximaCount());
            this.jCheckBoxLogToFile.setSelected(this._stormOptions.isLogToFile());
            setLogLevel(this._stormOptions.getLogLevel());
            this.jTextFieldLogfile.setText(this._stormOptions.getLogFile());
            this.jRadioButtonAppendLogfile.setSelected(this._stormOptions.isLogFileAppend());
            this.jRadioButtonReplaceLogfile.setSelected(!this._stormOptions.isLogFileAppend());
            this.jCheckBoxLogToScreen.setSelected(this._stormOptions.isLogtoscreen());

            // The duration models must exist before setDurationForSpinnerAndDropdown picks an
            // entry in them; setting a model afterwards would replace that selection.
            this.jComboBoxHyetographPreStorm.setModel(new DefaultComboBoxModel<>(IDateTimeHelper.DURATIONCHOICES.values()));
            this.jComboBoxPMPRatio.setModel(new DefaultComboBoxModel<>(IDateTimeHelper.DURATIONCHOICES.values()));
            this.jComboBoxHyetographPostStorm.setModel(new DefaultComboBoxModel<>(IDateTimeHelper.DURATIONCHOICES.values()));
            this.jCheckBoxHyetographPreStorm.setSelected(this._stormOptions.isOutputHyetPreStormOrdinals());
            setDurationForSpinnerAndDropdown(this._stormOptions.getOutputHyetPreStormDurationMs(), this.jSpinnerHyetographPreStorm, this.jComboBoxHyetographPreStorm);
            this.jCheckBoxApplyPMPRatio.setSelected(this._stormOptions.isOutputPmpRatio());
            this.jTextFieldPMPRatio.setText(Double.toString(this._stormOptions.getOutputPmpRatioRatio()));
            setDurationForSpinnerAndDropdown(this._stormOptions.getOutputPmpRatioTimespanOffsetMs(), this.jSpinnerPMPRatio, this.jComboBoxPMPRatio);
            this.militaryDateTimeFieldPMPStart.setDate(this._stormOptions.getOutputPmpStartDate());
            this.jCheckBoxHyetographPostStorm.setSelected(this._stormOptions.isOutputHyetPostStormOrdinals());
            setDurationForSpinnerAndDropdown(this._stormOptions.getOutputHyetPostStormDurationMs(), this.jSpinnerHyetographPostStorm, this.jComboBoxHyetographPostStorm);

            // Cleared before setVisualCues runs so that it runs with initialization finished; the
            // finally block repeats this for the early-return and exception paths.
            this._initializing = false;

            setVisualCues();
        } finally {
            this._initializing = false;
        }

    }




}
