package org.gartarex.mpvtstorms.hmr52.dialogs;

import javax.swing.JComboBox;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtstorms.hmr52.CachedShapefileGeometry;
import org.gartarex.mpvtstorms.hmr52.StormAnalysisOptions;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField;

public class StormAnalysisPanel extends javax.swing.JPanel {

    /**
     * Public name of the default temporal pattern, for code outside this panel that needs to refer
     * to it.
     */
    public static final String HMR52DEFAULTPATTERN = "HMR52 standard";
    private static final String PREFSROOT = "hec/mpvt/hmr52";
    private StormAnalysisOptions _stormOptions;
    private final ICoordinateConversion _cc;
    private final boolean _showPatternOption;

    /**
     * Interval choices shorter than six hours, in ascending order. Each constant pairs a minute
     * count, which is used for all arithmetic and lookup, with a display label.
     */
    public enum AllowableSub6Intervals {
        minute5(5, "5 Minutes"),
        minute10(10, "10 Minutes"),
        minute15(15, "15 Minutes"),
        minute20(20, "20 Minutes"),
        minute30(30, "30 Minutes"),
        hour1(60, "1 Hour"),
        hour2(120, "2 Hours"),
        hour3(180, "3 Hours");

        private final int _minutes;
        private final String _label;

        AllowableSub6Intervals(int minutes, String label){
            _minutes = minutes;
            _label = label;
        }

        /**
         * Converts milliseconds to whole minutes by truncating. For example, 330000 ms (5.5 min)
         * becomes 5 and matches minute5. Returns null when no constant has that minute count, such
         * as 360000 ms (6 min) or 21600000 ms (6 hours), so callers must handle null.
         */
        public static AllowableSub6Intervals getMsValue(long ms) {
            int minutes = (int) (ms/60000);
            // values() runs in declaration order, and each minute count appears once, so at most
            // one constant can match.
            for(AllowableSub6Intervals interval : AllowableSub6Intervals.values()) {
                if (interval._minutes == minutes) {
                    return interval;
                }
            }
            return null;
        }

        /**
         * The multiplication is done in int and only then widened to long. The largest listed
         * value, 180 * 60000 = 10800000, fits easily, but a constant above 35791 minutes would
         * overflow before the widening.
         */
        public long getMs() {
            // 60000 ms per minute
            return _minutes*60000;
        }

        /**
         * Combo boxes holding these constants show this label, such as "2 Hours", instead of the
         * constant name.
         */
        @Override
        public String toString() {
            return _label;
        }
    }

    CachedShapefileGeometry _shapefileGeometry = null;
    boolean _hyet6HrSelectionChanged = false;
    boolean _hyetSub6HrSelectionChanged = false;
    /**
     * Public so code outside the panel can read or set it; its value is not used in this part of
     * the class.
     */
    public boolean _initializing = false;

    /**
     * Creates new form StormAnalysisPanel
     */
    public StormAnalysisPanel() {
        // The no-argument form passes null for both object arguments and true for the last.
        this(null, null, true);
    }

    /**
     * Holds Double values, and is declared apart from the component list below it.
     */
    private JComboBox<Double> jComboBoxStormSizeArea;

    private javax.swing.ButtonGroup buttonGroup1to6;
    private javax.swing.ButtonGroup buttonGroupAppendOrReplace;
    private javax.swing.ButtonGroup buttonGroupDAD;
    private javax.swing.ButtonGroup buttonGroupFilterResults;
    private javax.swing.ButtonGroup buttonGroupOptimizeStormLocation;
    private javax.swing.ButtonGroup buttonGroupRunPatternChoice;
    private javax.swing.ButtonGroup buttonGroupSkipLocations;
    private javax.swing.ButtonGroup buttonGroupStormRotationOption;
    private javax.swing.ButtonGroup buttonGroupStormSizeOpt;
    private org.gartarex.mpvtstorms.hmr52.dialogs.HyetographPanel hyetographPanel1;
    private javax.swing.JButton jButtonBasinFile;
    public javax.swing.JButton jButtonBrowseForLogfile;
    private javax.swing.JButton jButtonTemporalDistribution6Hr;
    private javax.swing.JCheckBox jCheckBoxApplyPMPRatio;
    private javax.swing.JCheckBox jCheckBoxHyetographPostStorm;
    private javax.swing.JCheckBox jCheckBoxHyetographPreStorm;
    private javax.swing.JCheckBox jCheckBoxLogToFile;
    private javax.swing.JCheckBox jCheckBoxLogToScreen;
    private javax.swing.JCheckBox jCheckBoxRunOnceIgnoreStormOrientation;
    private javax.swing.JCheckBox jCheckBoxRunPattRotationContraint;
    private javax.swing.JCheckBox jCheckBoxRunPatternRectConstraint;
    private javax.swing.JCheckBox jCheckBoxStormSizeForceEntireCurve;
    private javax.swing.JCheckBox jCheckBoxTemporalDistributionSub6Hr;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPostStorm;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPreStorm;
    private javax.swing.JComboBox<String> jComboBoxLogLevel;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxPMPRatio;
    /**
     * Lists TinEllipseMetaDataV1.Isohyet values, so its choices come from that type rather than
     * from this panel.
     */
    private javax.swing.JComboBox<TinEllipseMetaDataV1.Isohyet> jComboBoxSearchLimitIsohyet;
    private javax.swing.JComboBox<PatternDef> jComboBoxTemporalDistribution6Hr;
    /**
     * Holds AllowableSub6Intervals constants, displayed through their labels.
     */
    private javax.swing.JComboBox<AllowableSub6Intervals> jComboBoxTemporalDistributionSubInterval;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelAppendOrReplaceLogfile;
    private javax.swing.JLabel jLabelBasinFile;
    private javax.swing.JLabel jLabelConstrainRotation2;
    private javax.swing.JLabel jLabelConstrainRotation3;
    private javax.swing.JLabel jLabelCpuCores;
    private javax.swing.JLabel jLabelDADCurveLatitude;
    private javax.swing.JLabel jLabelDADCurveLongitude;
    private javax.swing.JLabel jLabelDistIncrement;
    private javax.swing.JLabel jLabelDistIncrementPostfix;
    private javax.swing.JLabel jLabelDistIncrementPrecisionPostfix;
    private javax.swing.JLabel jLabelDistIncrementTolerance;
    private javax.swing.JLabel jLabelPMPRatio;
    private javax.swing.JLabel jLabelPMPRatio2;
    private javax.swing.JLabel jLabelPMPStart;
    private javax.swing.JLabel jLabelRotationIncrement;
    private javax.swing.JLabel jLabelRotationIncrementPostfix;
    private javax.swing.JLabel jLabelRotationPrecisionPostfix;
    private javax.swing.JLabel jLabelRotationTolerance;
    private javax.swing.JLabel jLabelRunOnceAnglePostfix;
    private javax.swing.JLabel jLabelRunOnceLatitude;
    private javax.swing.JLabel jLabelRunOnceLongitude;
    private javax.swing.JLabel jLabelRunPatternLat1;
    private javax.swing.JLabel jLabelRunPatternLat2;
    private javax.swing.JLabel jLabelRunPatternLon1;
    private javax.swing.JLabel jLabelRunPatternLon2;
    private javax.swing.JLabel jLabelSaveMultipleMaximums;
    private javax.swing.JLabel jLabelSaveMultipleMaximumsPostfix;
    private javax.swing.JLabel jLabelSearchLimit1;
    private javax.swing.JLabel jLabelSearchLimit2;
    private javax.swing.JLabel jLabelStormSizeArea;
    private javax.swing.JLabel jLabelStormSizeAreaPostfix;
    private javax.swing.JLabel jLabelStormSizeTimeIntervals;
    private javax.swing.JLabel jLabelTemporalDistribution1To6HrRatio;
    private javax.swing.JLabel jLabelTemporalDistribution6Hr;
    private javax.swing.JLabel jLabelTemporalDistributionPeriodCount;
    private javax.swing.JLabel jLabelTemporalDistributionSub6HrInterval;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanelComputationOptions;
    private javax.swing.JPanel jPanelDADCurves;
    private javax.swing.JPanel jPanelHyetographOutputOptions;
    private javax.swing.JPanel jPanelOutputOptions;
    private javax.swing.JPanel jPanelPatternConstraints;
    private javax.swing.JPanel jPanelPatternIterationConstraints;
    private javax.swing.JPanel jPanelRunOnce;
    private javax.swing.JPanel jPanelRunOptions;
    private javax.swing.JPanel jPanelRunOptionsCardpanel;
    private javax.swing.JPanel jPanelRunPattern;
    private javax.swing.JPanel jPanelStormSize;
    private javax.swing.JPanel jPanelTemporalDistribution;
    private javax.swing.JRadioButton jRadioButton1To6HrRatioUseDADCurveLoc;
    private javax.swing.JRadioButton jRadioButton1To6HrRatioUseSpecificValue;
    private javax.swing.JRadioButton jRadioButtonAppendLogfile;
    private javax.swing.JRadioButton jRadioButtonDADCurveCentroid;
    private javax.swing.JRadioButton jRadioButtonDADCurveSpecificLocation;
    private javax.swing.JRadioButton jRadioButtonDADCurveUnique;
    private javax.swing.JRadioButton jRadioButtonDefineMultipleMaximums;
    private javax.swing.JRadioButton jRadioButtonDefineSingleMaximum;
    private javax.swing.JRadioButton jRadioButtonReplaceLogfile;
    private javax.swing.JRadioButton jRadioButtonRunOnce;
    private javax.swing.JRadioButton jRadioButtonRunOnceAutoRotate;
    private javax.swing.JRadioButton jRadioButtonRunOnceManualRotate;
    private javax.swing.JRadioButton jRadioButtonRunOnceUseDADCurveLocation;
    private javax.swing.JRadioButton jRadioButtonRunOnceUseSpecifiedPosition;
    private javax.swing.JRadioButton jRadioButtonRunPattern;
    private javax.swing.JRadioButton jRadioButtonSearchLimitIsohyet;
    private javax.swing.JRadioButton jRadioButtonSearchLimitStormCenter;
    private javax.swing.JRadioButton jRadioButtonStormSizeSpecificSize;
    private javax.swing.JRadioButton jRadioButtonStormSizeUnique;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPaneFeedback;
    private javax.swing.JSpinner jSpinner1To6HrRatioUseSpecificValue;
    private javax.swing.JSpinner jSpinnerConstrainRotation1;
    private javax.swing.JSpinner jSpinnerConstrainRotation2;
    private javax.swing.JSpinner jSpinnerCpuCores;
    private javax.swing.JSpinner jSpinnerHyetographPostStorm;
    private javax.swing.JSpinner jSpinnerHyetographPreStorm;
    private javax.swing.JSpinner jSpinnerPMPRatio;
    private javax.swing.JSpinner jSpinnerRotationIncrement;
    private javax.swing.JSpinner jSpinnerRotationTolerance;
    private javax.swing.JSpinner jSpinnerRunOnceAngle;
    private javax.swing.JSpinner jSpinnerSaveMultipleMaximums;
    private javax.swing.JSpinner jSpinnerStormSizeTimeIntervals;
    private javax.swing.JSpinner jSpinnerTemporalDistributionPeriodCount;
    private javax.swing.JTabbedPane jTabbedPaneOptions;
    private javax.swing.JTextArea jTextAreaFeedback;
    private javax.swing.JTextField jTextFieldBasinFile;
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
    private javax.swing.JTextPane jTextPane1;
    private MilitaryDateTimeField militaryDateTimeFieldPMPStart;
    // End of variables declaration//GEN-END:variables
}
