/*
 * Builds a Swing form for editing a StormAnalysisOptions object across Computation, Run and Output
 * tabs. The constructor copies the option values into the widgets. Where a stored position, extent
 * or angle is NaN, it substitutes a value derived from the basin shapefile, then calls
 * setVisualCues to enable or hide widgets to match the selections. Widget listeners route to small
 * handlers that re-run their tab's cue method, reload the basin through shapefileChanged, or
 * rebuild the hyetograph summary. updateStormOptions validates the form and then writes the widget
 * values back into the same options object. The public _initializing flag stays true during
 * construction so that the cue methods and a few handlers reached by setup events return at once.
 */
package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.prefs.Preferences;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtgui.dialogs.maplayers.MapFileFilter;
import org.gartarex.mpvtstorms.hmr52.CachedShapefileGeometry;
import org.gartarex.mpvtstorms.hmr52.StormAnalysisOptions;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1.Isohyet;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * Options panel for an HMR52 storm analysis, split into three tabs: Computation Options, Run
 * Options and Output Options. initComponents creates, wires and lays out the widgets, and every
 * handler it points to is a method of this class named after the widget and event.
 */
public class StormAnalysisPanel extends javax.swing.JPanel {

    /**
     * Name of the built-in six-hour pattern. populatePatternComboBox writes the same text as
     * literals when it searches for, synthesizes and defaults to this entry. The constant and
     * those literals must stay equal for the standard pattern to be found and selected.
     */
    public static final String HMR52DEFAULTPATTERN = "HMR52 standard";
    /**
     * Preferences path for this panel's settings. populatePatternComboBox and the pattern Edit
     * handler spell out the same path as literals. The combo reads its pattern definitions from
     * below the node handed to the pattern editor only while all these strings agree.
     */
    private static final String PREFSROOT = "hec/mpvt/hmr52";
    /**
     * Options object shown and edited by the form. The constructor reads it, and
     * updateStormOptions writes into it in place. setVisualCuesRunPanel briefly replaces it with a
     * copy and restores it in a finally block, so any code reached in that window sees the copy
     * rather than the caller's object.
     */
    private StormAnalysisOptions _stormOptions;
    /**
     * Coordinate conversion handed to the shapefile geometry, the centroid lookup and
     * getStormPatternInfo. The constructor rejects any conversion that is not Albers Equal Area
     * with miles for X-Y.
     */
    private final ICoordinateConversion _cc;
    /**
     * When false, the constructor forces the stored run option to 'once' and setVisualCuesRunPanel
     * hides both run-choice radio buttons. Only the run-once card can then be reached.
     */
    private final boolean _showPatternOption;

    /**
     * Sub-six-hour hyetograph intervals offered in the interval combo. Each constant holds a whole
     * number of minutes and the label the combo displays. The options object stores the interval
     * in milliseconds: getMs converts to that form and getMsValue matches a stored value back to a
     * constant.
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
         * Truncates the millisecond count to whole minutes with integer division and returns the
         * first constant whose minutes match, or null when none does. For example 900000 ms gives
         * 15 minutes and minute15, while 90000 ms truncates to 1 minute and returns null. The
         * constructor passes that null on to the interval combo's setSelectedItem.
         */
        public static AllowableSub6Intervals getMsValue(long ms) {
            int minutes = (int) (ms/60000);
            for(AllowableSub6Intervals interval : AllowableSub6Intervals.values()) {
                if (interval._minutes == minutes) {
                    return interval;
                }
            }
            return null;
        }

        /**
         * The product is computed in int before widening to long. The largest constant, 180
         * minutes, gives 10,800,000, well inside int range. For example hour2 returns 120 × 60000
         * = 7,200,000 ms.
         */
        public long getMs() {
            // 60000 ms per minute
            return _minutes*60000;
        }

        /**
         * Returns the label because the combo's default renderer draws items through toString, so
         * the list shows text such as "15 Minutes" rather than the constant name.
         */
        @Override
        public String toString() {
            return _label;
        }
    }

    /**
     * Geometry of the loaded basin shapefile, or null when none is loaded. Null disables centroid
     * and per-position D-A-D curves, recomputed storm size, auto rotation and pattern runs. It
     * also makes updateRunPanelOptions save the run option as 'once'. Only the constructor and
     * shapefileChanged assign it.
     */
    CachedShapefileGeometry _shapefileGeometry = null;
    /**
     * Set true by the 6-hour pattern combo's action handler when the selection changes outside
     * construction.
     */
    boolean _hyet6HrSelectionChanged = false;
    boolean _hyetSub6HrSelectionChanged = false;
    /**
     * True while the constructor runs. setVisualCues, the three per-tab cue methods, the 6-hour
     * pattern combo handler and the basin field's focus handler return at once while it is set.
     * This keeps events fired by addTab, setModel and setSelectedItem during setup from acting on
     * half-filled widgets.
     */
    public boolean _initializing = false;

    /**
     * Creates new form StormAnalysisPanel
     */
    public StormAnalysisPanel() {
        // Builds the form with no options and no conversion, with the pattern run choice shown.
        // The three-argument constructor returns right after initComponents, so the widgets keep
        // the defaults set there and no option values or enable states are applied.
        this(null, null, true);
    }

    /**
     * Creates the widgets first, then checks the conversion and fills text fields and spinners,
     * with NaN values replaced by basin-derived values or blanks. It then selects radios and
     * combos and calls setVisualCues last. A null argument leaves the form at its defaults. An
     * unsupported projection or unit throws IllegalArgumentException after the widgets exist.
     */
    public StormAnalysisPanel(StormAnalysisOptions stormOptions,
                              ICoordinateConversion cc, boolean showPatternOption) {
        super();
        try {
            // Set before initComponents because adding the first tab fires the tab pane's change
            // listener, and the cue methods that listener reaches must see the flag and return.
            this._initializing = true;

            this._stormOptions = stormOptions;
            this._cc = cc;
            this._showPatternOption = showPatternOption;

            // Every widget field is created here, so nothing above this call may touch a widget.
            initComponents();

            // Nothing is filled when either argument is null. The finally block still clears
            // _initializing on this early return.
            if (this._stormOptions == null || this._cc == null) return;

            // Only Albers Equal Area projection is supported
            if (cc.getProjectionType() != ICoordinateConversion.PROJECTION.AlbersEqualArea) {
                throw new IllegalArgumentException("Storm Analysis must use Albers Equal Area projection");
            }

            // X-Y coordinates must be in miles
            if (cc.getUnitTranslation() != ICoordinateConversion.UNITTRANSLATION.Miles) {
                throw new IllegalArgumentException("Storm Analysis must use miles coordinate system for X-Y");
            }

            // Fixed five decimals with at least one integer digit. -96.5 shows as "-96.50000", and
            // 0.123456 rounds to "0.12346".
            DecimalFormat latlonFmt = new DecimalFormat("##0.00000");

            // With a basin loaded, each position, extent or angle left unset (NaN) in the options
            // is replaced by a value derived from the basin instead of being shown blank.
            if (this._stormOptions.getShapefile() != null) {
                // The geometry is built from the options' shapefile and this panel's conversion.
                // It is kept for the later validation, cue and save steps, which test it against
                // null.
                this._shapefileGeometry = new CachedShapefileGeometry(this._stormOptions.getShapefile(), cc, null);
                // The basin centroid, converted to latitude/longitude through the conversion, is
                // the default for both the D-A-D position and the run-once position.
                ILatLonPoint llpnt = this._shapefileGeometry.getCentroid().getLatLon(cc);

                this.jTextFieldBasinFile.setText((String) this._shapefileGeometry.getShapefile().getMapIdentifier());

                // For example, a stored D-A-D longitude of NaN with a centroid longitude of
                // -97.1234567 puts "-97.12346" in the field. A stored -95.0 shows as "-95.00000"
                // whatever the centroid is.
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
                // The default rotation is the basin's minimum-inertia axis angle passed through
                // Degrees.CCToAzimuth. This is the same value shapefileChanged offers when a new
                // basin is loaded.
                this.jSpinnerRunOnceAngle.setValue(Double.isNaN(this._stormOptions.getRunOnceRotationAzimuth())
                        ? Degrees.CCToAzimuth(this._shapefileGeometry.getMinInertiaAxisAngleDegreesCC())
                        : this._stormOptions.getRunOnceRotationAzimuth());

                // Reading the map extents may throw. The error is ignored, and any rectangle field
                // not yet set stays empty, so the form still opens with the rest filled in.
                try {
                    MinMaxBoxLL mapExtentsLL = this._shapefileGeometry.getShapefile().getMapExtentsLL();

                    // The extents' min corner fills Longitude 1 and Latitude 1, and the max corner
                    // fills Longitude 2 and Latitude 2. updateRunPanelOptions later re-sorts each
                    // pair, so the user may enter the corners in either order.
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
                // Without a basin nothing can be derived, so unset positions show as empty text
                // and an unset angle as 0.0. Validation later requires explicit positions in this
                // case.
                this.jTextFieldDADCurveLongitude.setText(Double.isNaN(this._stormOptions.getDadCurveOptionLongitude()) ? "" : latlonFmt.format(this._stormOptions.getDadCurveOptionLongitude()));
                this.jTextFieldDADCurveLatitude.setText(Double.isNaN(this._stormOptions.getDadCurveOptionLatitude()) ? "" : latlonFmt.format(this._stormOptions.getDadCurveOptionLatitude()));

                this.jTextFieldRunOnceLongitude.setText(Double.isNaN(this._stormOptions.getRunOnceLongitude()) ? "" : latlonFmt.format(this._stormOptions.getRunOnceLongitude()));
                this.jTextFieldRunOnceLatitude.setText(Double.isNaN(this._stormOptions.getRunOnceLatitude()) ? "" : latlonFmt.format(this._stormOptions.getRunOnceLatitude()));
                this.jSpinnerRunOnceAngle.setValue(Double.isNaN(this._stormOptions.getRunOnceRotationAzimuth()) ? 0.0 : this._stormOptions.getRunOnceRotationAzimuth());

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
            // The three D-A-D radios mirror one PositionOption. A stored value matching none of
            // the three, such as followsDADCurve, leaves the whole group unselected, which
            // validation then reports when no basin is loaded.
            this.jRadioButtonDADCurveSpecificLocation.setSelected(this._stormOptions.getDadCurveOption() == StormAnalysisOptions.PositionOption.explicit);
            this.jRadioButtonDADCurveUnique.setSelected(this._stormOptions.getDadCurveOption() == StormAnalysisOptions.PositionOption.stormCenterPosition);

            // Fills the 6-hour pattern combo and selects the stored distribution name, or the
            // standard pattern when that name is null.
            populatePatternComboBox(this._stormOptions.getHyet6Distribution());

            this.jComboBoxTemporalDistributionSubInterval.setModel(new DefaultComboBoxModel<>(AllowableSub6Intervals.values()));
            // The stored interval is matched back through getMsValue, so a value that is not a
            // listed whole number of minutes gives no match and no selected interval.
            this.jComboBoxTemporalDistributionSubInterval.setSelectedItem(AllowableSub6Intervals.getMsValue(this._stormOptions.getHyetSub6IntervalMs()));
            this.jCheckBoxTemporalDistributionSub6Hr.setSelected(this._stormOptions.isHyetWantSub6Distribution());
            this.jSpinnerTemporalDistributionPeriodCount.setValue(this._stormOptions.getHyetSub6PeriodsToSubdivide());
            this.jRadioButton1To6HrRatioUseDADCurveLoc.setSelected(this._stormOptions.getHyetRatio1To6Option() == StormAnalysisOptions.PositionOption.followsDADCurve);
            this.jRadioButton1To6HrRatioUseSpecificValue.setSelected(this._stormOptions.getHyetRatio1To6Option() == StormAnalysisOptions.PositionOption.explicit);
            // A NaN ratio leaves the spinner at the 0.3 default from initComponents.
            if (!Double.isNaN(this._stormOptions.getHyetRatio1To6Value())) {
                this.jSpinner1To6HrRatioUseSpecificValue.setValue(this._stormOptions.getHyetRatio1To6Value());
            }

            // Any storm-size option other than explicit, including null, selects the recompute
            // radio, so exactly one of the pair ends up selected.
            this.jRadioButtonStormSizeUnique.setSelected(this._stormOptions.getStormSizeOption() != StormAnalysisOptions.PositionOption.explicit);
            this.jRadioButtonStormSizeSpecificSize.setSelected(this._stormOptions.getStormSizeOption() == StormAnalysisOptions.PositionOption.explicit);
            // The area list starts with the stored area when getIsohyetFromArea maps it to an
            // isohyet. It then holds the area of every Isohyet constant in declaration order. The
            // combo is editable, so other values can still be typed.
            Vector<Double> areas = new Vector<>();
            TinEllipseMetaDataV1.Isohyet selectedIsohyet = TinEllipseMetaDataV1.Isohyet.getIsohyetFromArea(this._stormOptions.getStormSizeArea());
            if (selectedIsohyet != null && !Double.isNaN(this._stormOptions.getStormSizeArea()))
                areas.add(this._stormOptions.getStormSizeArea());
            for (int i = 0; i < TinEllipseMetaDataV1.Isohyet.values().length; ++i) areas.add(TinEllipseMetaDataV1.Isohyet.values()[i].getArea());
            this.jComboBoxStormSizeArea.setModel(new DefaultComboBoxModel<>(areas));
            // On an editable combo, setSelectedItem accepts a value missing from the list, so a
            // stored non-standard area still appears as the selection.
            if (!Double.isNaN(this._stormOptions.getStormSizeArea()))
                this.jComboBoxStormSizeArea.setSelectedItem(this._stormOptions.getStormSizeArea());
            this.jCheckBoxStormSizeForceEntireCurve.setSelected(this._stormOptions.isStormSizeForceEntireCurve());
            this.jSpinnerStormSizeTimeIntervals.setValue(this._stormOptions.getStormSizeTimeIntervalsToUse());

            // This writes to the caller's options object at construction time, before any save.
            if (!this._showPatternOption)
                this._stormOptions.setRunOption(StormAnalysisOptions.RunOption.once);
            // Run once is also selected whenever there is no basin, and pattern only when a basin
            // exists. A stored pattern option without a shapefile therefore opens as run once.
            this.jRadioButtonRunOnce.setSelected(this._stormOptions.getRunOption() == StormAnalysisOptions.RunOption.once || this._shapefileGeometry == null);
            this.jRadioButtonRunPattern.setSelected(this._stormOptions.getRunOption() == StormAnalysisOptions.RunOption.pattern && this._shapefileGeometry != null);
            this.jRadioButtonRunOnceUseDADCurveLocation.setSelected(this._stormOptions.getRunOnceOption() == StormAnalysisOptions.PositionOption.followsDADCurve);
            this.jRadioButtonRunOnceUseSpecifiedPosition.setSelected(this._stormOptions.getRunOnceOption() == StormAnalysisOptions.PositionOption.explicit);
            // The rotation radios and the 'do not adjust' checkbox are stored as inverses.
            // autoRotate false selects manual rotation, and adjust-depth true leaves the checkbox
            // clear.
            this.jRadioButtonRunOnceManualRotate.setSelected(!this._stormOptions.isRunOnceAutoRotate());
            this.jRadioButtonRunOnceAutoRotate.setSelected(this._stormOptions.isRunOnceAutoRotate());
            this.jCheckBoxRunOnceIgnoreStormOrientation.setSelected(!this._stormOptions.isRunOnceAdjDepthForRotation());

            // The CPU spinner's model was created with no maximum. Here its maximum becomes the
            // processor count the JVM reports, for example 8, before the stored count is applied.
            SpinnerNumberModel m = (SpinnerNumberModel)this.jSpinnerCpuCores.getModel();
            m.setMaximum(Runtime.getRuntime().availableProcessors());
            this.jSpinnerCpuCores.setValue(this._stormOptions.getRunPattCpuCoresToUtilize());
            this.jCheckBoxRunPatternRectConstraint.setSelected(this._stormOptions.isRunPattConstrainLatLon());
            this.jCheckBoxRunPattRotationContraint.setSelected(this._stormOptions.isRunPattConstrainRotation());
            // NaN rotation limits leave both spinners at their 0.0 defaults.
            if (!Double.isNaN(this._stormOptions.getRunPattRotationConstraint1())) {
                this.jSpinnerConstrainRotation1.setValue(this._stormOptions.getRunPattRotationConstraint1());
            }
            if (!Double.isNaN(this._stormOptions.getRunPattRotationConstraint2())) {
                this.jSpinnerConstrainRotation2.setValue(this._stormOptions.getRunPattRotationConstraint2());
            }
            this.jRadioButtonSearchLimitStormCenter.setSelected(this._stormOptions.getRunPattLimitStormOption() == StormAnalysisOptions.RunPatternLimitStorm.stormCenter);
            this.jRadioButtonSearchLimitIsohyet.setSelected(this._stormOptions.getRunPattLimitStormOption() == StormAnalysisOptions.RunPatternLimitStorm.isohyet);
            // The model is built from every Isohyet constant, and DefaultComboBoxModel starts with
            // the first constant selected. The stored isohyet replaces that selection only when it
            // is non-null.
            this.jComboBoxSearchLimitIsohyet.setModel(new DefaultComboBoxModel<>(TinEllipseMetaDataV1.Isohyet.values()));
            if (this._stormOptions.getRunPattLimitStormIsohyet() != null) this.jComboBoxSearchLimitIsohyet.setSelectedItem(this._stormOptions.getRunPattLimitStormIsohyet());
            // Double.toString gives text such as "5.0", which updateRunPanelOptions and the
            // run-tab validator parse back with Double.parseDouble.
            this.jTextFieldDistIncrement.setText(Double.toString(this._stormOptions.getRunPattDistBetweenTrials()));
            this.jTextFieldDistTolerance.setText(Double.toString(this._stormOptions.getRunPattDistReqPrecision()));
            this.jSpinnerRotationIncrement.setValue(this._stormOptions.getRunPattRotationBetweenTrials());
            this.jSpinnerRotationTolerance.setValue(this._stormOptions.getRunPattRotationReqPrecision());
            this.jRadioButtonDefineSingleMaximum.setSelected(!this._stormOptions.isRunPattMutlipleMaxima());
            this.jRadioButtonDefineMultipleMaximums.setSelected(this._stormOptions.isRunPattMutlipleMaxima());
            this.jSpinnerSaveMultipleMaximums.setValue(this._stormOptions.getRunPattSaveLocalMaximaCount());
            this.jCheckBoxLogToFile.setSelected(this._stormOptions.isLogToFile());
            // setLogLevel maps the stored Level onto one of the three combo labels.
            setLogLevel(this._stormOptions.getLogLevel());
            this.jTextFieldLogfile.setText(this._stormOptions.getLogFile());
            this.jRadioButtonAppendLogfile.setSelected(this._stormOptions.isLogFileAppend());
            this.jRadioButtonReplaceLogfile.setSelected(!this._stormOptions.isLogFileAppend());
            this.jCheckBoxLogToScreen.setSelected(this._stormOptions.isLogtoscreen());

            // Each duration combo gets its own model over the same DURATIONCHOICES values, so the
            // three unit selections are independent. The models must exist before
            // setDurationForSpinnerAndDropdown selects a unit in them.
            this.jComboBoxHyetographPreStorm.setModel(new DefaultComboBoxModel<>(IDateTimeHelper.DURATIONCHOICES.values()));
            this.jComboBoxPMPRatio.setModel(new DefaultComboBoxModel<>(IDateTimeHelper.DURATIONCHOICES.values()));
            this.jComboBoxHyetographPostStorm.setModel(new DefaultComboBoxModel<>(IDateTimeHelper.DURATIONCHOICES.values()));
            this.jCheckBoxHyetographPreStorm.setSelected(this._stormOptions.isOutputHyetPreStormOrdinals());
            // Splits the stored millisecond duration into a count for the spinner and a unit for
            // the combo.
            setDurationForSpinnerAndDropdown(this._stormOptions.getOutputHyetPreStormDurationMs(), this.jSpinnerHyetographPreStorm, this.jComboBoxHyetographPreStorm);
            this.jCheckBoxApplyPMPRatio.setSelected(this._stormOptions.isOutputPmpRatio());
            this.jTextFieldPMPRatio.setText(Double.toString(this._stormOptions.getOutputPmpRatioRatio()));
            setDurationForSpinnerAndDropdown(this._stormOptions.getOutputPmpRatioTimespanOffsetMs(), this.jSpinnerPMPRatio, this.jComboBoxPMPRatio);
            this.militaryDateTimeFieldPMPStart.setDate(this._stormOptions.getOutputPmpStartDate());
            this.jCheckBoxHyetographPostStorm.setSelected(this._stormOptions.isOutputHyetPostStormOrdinals());
            setDurationForSpinnerAndDropdown(this._stormOptions.getOutputHyetPostStormDurationMs(), this.jSpinnerHyetographPostStorm, this.jComboBoxHyetographPostStorm);

            // Cleared here, before setVisualCues, because setVisualCues returns at once while the
            // flag is set. The finally block clears it again on the early-return and exception
            // paths.
            this._initializing = false;

            setVisualCues();
        } finally {
            this._initializing = false;
        }

    }

    /**
     * Loads up the pattern combo box with the current pattern definitions
     * @param selectedPatternName pattern to select; when null the
     * HMR52 standard pattern is selected.
     */
    private void populatePatternComboBox(String selectedPatternName) {
        // Pattern definitions come from the "patterns" child of the HMR52 preferences node. The
        // returned list must accept insertions, since entries may be added at index 0 below.
        Preferences prefsRoot = Preferences.userRoot().node("hec/mpvt/hmr52").node("patterns");
        List<PatternDef> patternDefs = PatternDef.getPatternDefs(prefsRoot);
        // The scan records whether the standard entry and the options' stored distribution name
        // are already among the saved definitions. Both comparisons are exact and case-sensitive.
        boolean foundHMR52Default = false;
        boolean foundDefinedPattern = false;
        for (PatternDef patternDef : patternDefs) {
            if (patternDef.getName().equals("HMR52 standard")) {
                foundHMR52Default = true;
            }
            // This compares against the options object's stored name, not selectedPatternName. The
            // parameter is used only for the final selection.
            if (patternDef.getName().equals(_stormOptions.getHyet6Distribution())) {
                foundDefinedPattern = true;
            }

        }
        // A missing standard entry is synthesized at index 0 as valid and not editable, so it is
        // offered even with no saved definitions.
        if (!foundHMR52Default) {
            PatternDef pd = new PatternDef();
            pd.setName("HMR52 standard");
            pd.setModified(false); // dont write out to preferences
            pd.setValid(true);
            pd.setEditable(false);
            patternDefs.add(0, pd);
        }
        // A stored distribution that is neither saved nor the standard name is rebuilt from the
        // options' name and ordinal order. It goes to the front, marked modified, only when
        // PatternDef reports it valid. If both entries are added, the stored pattern ends at index
        // 0 and the standard one at index 1.
        if (!foundDefinedPattern && !"HMR52 standard".equalsIgnoreCase(_stormOptions.getHyet6Distribution())){
            PatternDef pd = new PatternDef(_stormOptions.getHyet6Distribution(), _stormOptions.getHyet6OrdinalOrder());
            if (pd.isValid()){
                pd.setModified(true);
                patternDefs.add(0, pd);
            }
            
        }
        
        // The list is copied into a Vector for the DefaultComboBoxModel constructor, and that
        // model starts with its first element selected.
        Vector<PatternDef> patternDefsForModel = new Vector<>(patternDefs);
        this.jComboBoxTemporalDistribution6Hr.setModel(new DefaultComboBoxModel<>(patternDefsForModel));
        if (selectedPatternName == null) {
            selectedPatternName = "HMR52 standard";
        }

        // Selection is by exact name and stops at the first match, which also loads that pattern's
        // ordinal ordering into the hyetograph preview. With no match the combo keeps the model's
        // first element, and the preview is not updated here.
        for (PatternDef pd : patternDefs) {
            if (pd.getName().equals(selectedPatternName)) {
                this.jComboBoxTemporalDistribution6Hr.setSelectedItem(pd);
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
        // The per-tab methods repeat this guard because handlers also call them directly, not only
        // through this method.
        if (_initializing) {
            return;
        }

        // The three tabs are refreshed in this order. The run tab also recomputes the iteration
        // estimate and, through validation, rebuilds the output summary.
        setVisualCuesComputationPanel();
        setVisualCuesRunPanel();
        setVisualCuesOutputPanel();
    }

    /**
     * Computes enable states from widget selections and _shapefileGeometry only. It never reads
     * the options object, so it reflects unsaved edits.
     */
    private void setVisualCuesComputationPanel() {
        if (_initializing) {
            return;
        }
        // Centroid and per-position D-A-D curves need a basin, so they are disabled without one.
        // Disabling does not clear a selection, and validation reports the stale choice instead.
        this.jRadioButtonDADCurveCentroid.setEnabled(this._shapefileGeometry != null);
        this.jRadioButtonDADCurveUnique.setEnabled(this._shapefileGeometry != null);
        this.jTextFieldDADCurveLongitude.setEnabled(this.jRadioButtonDADCurveSpecificLocation.isSelected());
        this.jTextFieldDADCurveLatitude.setEnabled(this.jRadioButtonDADCurveSpecificLocation.isSelected());
        this.jLabelDADCurveLongitude.setEnabled(this.jRadioButtonDADCurveSpecificLocation.isSelected());
        this.jLabelDADCurveLatitude.setEnabled(this.jRadioButtonDADCurveSpecificLocation.isSelected());

        // A negative index means the 6-hour combo has no selected item.
        if (this.jComboBoxTemporalDistribution6Hr.getSelectedIndex() < 0) {
            // No pattern selected, only allow choosing or editing a pattern
            Util.cascadeDisableChildComponents(this.jPanelTemporalDistribution);
            this.jLabelTemporalDistribution6Hr.setEnabled(true);
            this.jComboBoxTemporalDistribution6Hr.setEnabled(true);
            this.jButtonTemporalDistribution6Hr.setEnabled(true);
        } else {
            // Pattern selected, enable the sub 6 hour options as chosen
            Util.cascadeEnableChildComponents(this.jPanelTemporalDistribution);
            // The sub-interval, period-count and ratio widgets follow the 'shorter intervals'
            // checkbox. The ratio spinner follows only its own radio button.
            this.jLabelTemporalDistributionSub6HrInterval.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jLabelTemporalDistributionPeriodCount.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jSpinnerTemporalDistributionPeriodCount.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jLabelTemporalDistribution1To6HrRatio.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jComboBoxTemporalDistributionSubInterval.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jRadioButton1To6HrRatioUseDADCurveLoc.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jRadioButton1To6HrRatioUseSpecificValue.setEnabled(this.jCheckBoxTemporalDistributionSub6Hr.isSelected());
            this.jSpinner1To6HrRatioUseSpecificValue.setEnabled(this.jRadioButton1To6HrRatioUseSpecificValue.isSelected());
        }

        // Recomputed storm size needs a basin. The area widgets follow the specific-size radio,
        // and the force-curve and time-interval widgets follow the recompute radio.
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

        // Shows the card whose name matches the run choice. The names must equal those used when
        // the cards were added in initComponents, or CardLayout shows nothing new.
        CardLayout layout = (CardLayout) this.jPanelRunOptionsCardpanel.getLayout();
        layout.show(this.jPanelRunOptionsCardpanel,
                    this.jRadioButtonRunOnce.isSelected() ? "RunOncePanel" : "RunPatternPanel");
        // Hiding the radios leaves their selection intact. The constructor has already forced run
        // once when the pattern option is hidden.
        this.jRadioButtonRunOnce.setVisible(_showPatternOption);
        this.jRadioButtonRunPattern.setVisible(_showPatternOption);
        // Pattern runs need a basin, so this radio is disabled without one.
        this.jRadioButtonRunPattern.setEnabled(this._shapefileGeometry != null);

        // The run-once latitude and longitude widgets follow the 'specified position' radio. The
        // angle spinner and its label follow manual rotation.
        this.jLabelRunOnceLongitude.setEnabled(this.jRadioButtonRunOnceUseSpecifiedPosition.isSelected());
        this.jTextFieldRunOnceLongitude.setEnabled(this.jRadioButtonRunOnceUseSpecifiedPosition.isSelected());
        this.jLabelRunOnceLatitude.setEnabled(this.jRadioButtonRunOnceUseSpecifiedPosition.isSelected());
        this.jTextFieldRunOnceLatitude.setEnabled(this.jRadioButtonRunOnceUseSpecifiedPosition.isSelected());

        this.jRadioButtonRunOnceAutoRotate.setEnabled(this._shapefileGeometry != null);
        this.jSpinnerRunOnceAngle.setEnabled(this.jRadioButtonRunOnceManualRotate.isSelected());
        this.jLabelRunOnceAnglePostfix.setEnabled(this.jRadioButtonRunOnceManualRotate.isSelected());

        // The four rectangle fields and their labels follow the rectangle checkbox.
        this.jLabelRunPatternLon1.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jLabelRunPatternLon2.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jLabelRunPatternLat1.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jLabelRunPatternLat2.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jTextFieldRunPatternLon1.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jTextFieldRunPatternLon2.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jTextFieldRunPatternLat1.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());
        this.jTextFieldRunPatternLat2.setEnabled(this.jCheckBoxRunPatternRectConstraint.isSelected());

        // The rotation-range spinners and their labels follow the rotation-constraint checkbox.
        this.jSpinnerConstrainRotation1.setEnabled(this.jCheckBoxRunPattRotationContraint.isSelected());
        this.jSpinnerConstrainRotation2.setEnabled(this.jCheckBoxRunPattRotationContraint.isSelected());
        this.jLabelConstrainRotation2.setEnabled(this.jCheckBoxRunPattRotationContraint.isSelected());
        this.jLabelConstrainRotation3.setEnabled(this.jCheckBoxRunPattRotationContraint.isSelected());

        // The isohyet combo follows the isohyet radio, and the maxima count follows the
        // multiple-maxima radio.
        this.jComboBoxSearchLimitIsohyet.setEnabled(this.jRadioButtonSearchLimitIsohyet.isSelected());
        this.jSpinnerSaveMultipleMaximums.setEnabled(this.jRadioButtonDefineMultipleMaximums.isSelected());

        // Update feedback regarding number of pattern runs, using a copy of the options
        StormAnalysisOptions saveOptions = this._stormOptions;
        try {
            // updateStormOptions writes into whatever _stormOptions holds, so a copy is installed
            // first and the caller's object is left as it was. If validation fails,
            // updateStormOptions returns null before writing, and the estimate comes from the
            // copy's prior values. Validation also rebuilds the output summary.
            this._stormOptions = new StormAnalysisOptions(this._stormOptions);
            this.updateStormOptions();
            StormAnalysisOptions.StormPatternInfo spi = this._stormOptions.getStormPatternInfo(this._cc);
            StringBuilder sb = new StringBuilder();
            // For example, 10 columns, 8 rows and 5 angles print "Estimated iteration count: 400"
            // followed by "Columns : Rows : Angles - 10 : 8 : 5".
            sb.append("Estimated iteration count: ").append(spi._xRun * spi._yRun * spi._aRun).append('\n');
            sb.append("Columns : Rows : Angles - ").append(spi._xRun).append(" : ").append(spi._yRun).append(" : ").append(spi._aRun);
            this.jTextAreaFeedback.setText(sb.toString());
        } catch (Exception ex) {
            // Any failure while copying, saving or estimating blanks the feedback instead of
            // escaping from the listener that called this method.
            this.jTextAreaFeedback.setText("");
        } finally {
            // Restored in finally so the original object comes back even when estimation throws.
            this._stormOptions = saveOptions;
        }
    }

    private void setVisualCuesOutputPanel() {
        if (_initializing) {
            return;
        }

        // The log level, file, browse button and append/replace choices follow the log-to-file
        // checkbox.
        this.jComboBoxLogLevel.setEnabled(this.jCheckBoxLogToFile.isSelected());
        this.jTextFieldLogfile.setEnabled(this.jCheckBoxLogToFile.isSelected());
        this.jButtonBrowseForLogfile.setEnabled(this.jCheckBoxLogToFile.isSelected());
        this.jLabelAppendOrReplaceLogfile.setEnabled(this.jCheckBoxLogToFile.isSelected());
        this.jRadioButtonAppendLogfile.setEnabled(this.jCheckBoxLogToFile.isSelected());
        this.jRadioButtonReplaceLogfile.setEnabled(this.jCheckBoxLogToFile.isSelected());

        // The pre-storm, ratio and post-storm widgets follow their own checkboxes. The ratio row
        // also enables its text field and both surrounding labels.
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

    /**
     * Creates every widget, attaches each listener to its handler, builds the nested GroupLayouts
     * and adds the three tabs. It sets no option values, so the spinner and combo defaults here
     * are what remain when the constructor returns early.
     */
    private void initComponents()
    {

        // Each ButtonGroup makes its radio buttons mutually exclusive. A group starts with no
        // button selected until the constructor selects one.
        buttonGroupDAD = new ButtonGroup();
        buttonGroup1to6 = new ButtonGroup();
        buttonGroupStormSizeOpt = new ButtonGroup();
        buttonGroupRunPatternChoice = new ButtonGroup();
        buttonGroupOptimizeStormLocation = new ButtonGroup();
        buttonGroupSkipLocations = new ButtonGroup();
        buttonGroupFilterResults = new ButtonGroup();
        buttonGroupStormRotationOption = new ButtonGroup();
        buttonGroupAppendOrReplace = new ButtonGroup();
        jTabbedPaneOptions = new JTabbedPane();
        jPanelComputationOptions = new JPanel();
        jLabelBasinFile = new JLabel();
        jTextFieldBasinFile = new JTextField();
        jButtonBasinFile = new JButton();
        jPanelDADCurves = new JPanel();
        jRadioButtonDADCurveUnique = new JRadioButton();
        jRadioButtonDADCurveCentroid = new JRadioButton();
        jRadioButtonDADCurveSpecificLocation = new JRadioButton();
        jTextFieldDADCurveLongitude = new JTextField();
        jLabelDADCurveLongitude = new JLabel();
        jLabelDADCurveLatitude = new JLabel();
        jTextFieldDADCurveLatitude = new JTextField();
        jPanelStormSize = new JPanel();
        jRadioButtonStormSizeUnique = new JRadioButton();
        jRadioButtonStormSizeSpecificSize = new JRadioButton();
        jLabelStormSizeArea = new JLabel();
        jComboBoxStormSizeArea = new JComboBox<>();
        jLabelStormSizeAreaPostfix = new JLabel();
        jCheckBoxStormSizeForceEntireCurve = new JCheckBox();
        jLabelStormSizeTimeIntervals = new JLabel();
        jSpinnerStormSizeTimeIntervals = new JSpinner();
        jPanelTemporalDistribution = new JPanel();
        jLabelTemporalDistribution6Hr = new JLabel();
        jComboBoxTemporalDistribution6Hr = new JComboBox<>();
        jButtonTemporalDistribution6Hr = new JButton();
        jCheckBoxTemporalDistributionSub6Hr = new JCheckBox();
        jLabelTemporalDistributionSub6HrInterval = new JLabel();
        jComboBoxTemporalDistributionSubInterval = new JComboBox<>();
        jLabelTemporalDistributionPeriodCount = new JLabel();
        jSpinnerTemporalDistributionPeriodCount = new JSpinner();
        jLabelTemporalDistribution1To6HrRatio = new JLabel();
        jRadioButton1To6HrRatioUseDADCurveLoc = new JRadioButton();
        jRadioButton1To6HrRatioUseSpecificValue = new JRadioButton();
        jSpinner1To6HrRatioUseSpecificValue = new JSpinner();
        hyetographPanel1 = new HyetographPanel();
        jLabel1 = new JLabel();
        jPanelRunOptions = new JPanel();
        jRadioButtonRunOnce = new JRadioButton();
        jRadioButtonRunPattern = new JRadioButton();
        jPanelRunOptionsCardpanel = new JPanel();
        jPanelRunOnce = new JPanel();
        jRadioButtonRunOnceUseSpecifiedPosition = new JRadioButton();
        jTextFieldRunOnceLongitude = new JTextField();
        jCheckBoxRunOnceIgnoreStormOrientation = new JCheckBox();
        jRadioButtonRunOnceUseDADCurveLocation = new JRadioButton();
        jSpinnerRunOnceAngle = new JSpinner();
        jLabelRunOnceLatitude = new JLabel();
        jLabelRunOnceAnglePostfix = new JLabel();
        jTextFieldRunOnceLatitude = new JTextField();
        jLabelRunOnceLongitude = new JLabel();
        jRadioButtonRunOnceAutoRotate = new JRadioButton();
        jRadioButtonRunOnceManualRotate = new JRadioButton();
        jPanelRunPattern = new JPanel();
        jPanelPatternConstraints = new JPanel();
        jLabelRunPatternLon1 = new JLabel();
        jTextFieldRunPatternLon1 = new JTextField();
        jLabelRunPatternLat1 = new JLabel();
        jTextFieldRunPatternLat1 = new JTextField();
        jTextFieldRunPatternLat2 = new JTextField();
        jLabelRunPatternLat2 = new JLabel();
        jTextFieldRunPatternLon2 = new JTextField();
        jLabelSearchLimit1 = new JLabel();
        jRadioButtonSearchLimitStormCenter = new JRadioButton();
        jRadioButtonSearchLimitIsohyet = new JRadioButton();
        jComboBoxSearchLimitIsohyet = new JComboBox<>();
        jLabelRunPatternLon2 = new JLabel();
        jLabelSearchLimit2 = new JLabel();
        jCheckBoxRunPatternRectConstraint = new JCheckBox();
        jSpinnerConstrainRotation2 = new JSpinner();
        jSpinnerConstrainRotation1 = new JSpinner();
        jLabelConstrainRotation2 = new JLabel();
        jLabelConstrainRotation3 = new JLabel();
        jCheckBoxRunPattRotationContraint = new JCheckBox();
        jPanelPatternIterationConstraints = new JPanel();
        jLabelDistIncrement = new JLabel();
        jTextFieldDistIncrement = new JTextField();
        jLabelDistIncrementPostfix = new JLabel();
        jLabelDistIncrementTolerance = new JLabel();
        jTextFieldDistTolerance = new JTextField();
        jLabelDistIncrementPrecisionPostfix = new JLabel();
        jLabelRotationIncrement = new JLabel();
        jSpinnerRotationIncrement = new JSpinner();
        jLabelRotationIncrementPostfix = new JLabel();
        jLabelRotationTolerance = new JLabel();
        jSpinnerRotationTolerance = new JSpinner();
        jLabelRotationPrecisionPostfix = new JLabel();
        jPanel1 = new JPanel();
        jRadioButtonDefineSingleMaximum = new JRadioButton();
        jRadioButtonDefineMultipleMaximums = new JRadioButton();
        jLabelSaveMultipleMaximumsPostfix = new JLabel();
        jSpinnerSaveMultipleMaximums = new JSpinner();
        jLabelSaveMultipleMaximums = new JLabel();
        jLabelCpuCores = new JLabel();
        jSpinnerCpuCores = new JSpinner();
        jScrollPaneFeedback = new JScrollPane();
        jTextAreaFeedback = new JTextArea();
        jPanelOutputOptions = new JPanel();
        jPanel2 = new JPanel();
        jCheckBoxLogToFile = new JCheckBox();
        jComboBoxLogLevel = new JComboBox<>();
        jTextFieldLogfile = new JTextField();
        jButtonBrowseForLogfile = new JButton();
        jRadioButtonAppendLogfile = new JRadioButton();
        jRadioButtonReplaceLogfile = new JRadioButton();
        jLabelAppendOrReplaceLogfile = new JLabel();
        jCheckBoxLogToScreen = new JCheckBox();
        jPanelHyetographOutputOptions = new JPanel();
        jLabelPMPStart = new JLabel();
        militaryDateTimeFieldPMPStart = new MilitaryDateTimeField();
        jCheckBoxHyetographPreStorm = new JCheckBox();
        jCheckBoxApplyPMPRatio = new JCheckBox();
        jLabelPMPRatio2 = new JLabel();
        jSpinnerHyetographPreStorm = new JSpinner();
        jSpinnerPMPRatio = new JSpinner();
        jTextFieldPMPRatio = new JTextField();
        jLabelPMPRatio = new JLabel();
        jCheckBoxHyetographPostStorm = new JCheckBox();
        jSpinnerHyetographPostStorm = new JSpinner();
        jComboBoxHyetographPreStorm = new JComboBox<>();
        jComboBoxHyetographPostStorm = new JComboBox<>();
        jComboBoxPMPRatio = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        jTextPane1 = new JTextPane();

        // Scroll tab layout keeps the three tab headers on one row, scrolling them when the panel
        // is too narrow.
        jTabbedPaneOptions.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        jTabbedPaneOptions.setToolTipText("<html>Selecting this places the storm center at the same location<br>\nused to establish the depth-area-duration curve.</html>");
        // Registered before any tab is added, so adding the first tab already fires it. The cue
        // methods it reaches return while _initializing is set.
        jTabbedPaneOptions.addChangeListener(new ChangeListener()
        {

            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jTabbedPaneOptionsStateChanged(evt);
            }
        });

        jLabelBasinFile.setText("Basin shapefile:");

        // Leaving the basin text field reloads the shapefile from the typed path through its
        // handler.
        jTextFieldBasinFile.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent evt)
            {
                jTextFieldBasinFileFocusLost(evt);
            }
        });

        jButtonBasinFile.setText("Browse...");
        jButtonBasinFile.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonBasinFileActionPerformed(evt);
            }
        });

        jPanelDADCurves.setBorder(BorderFactory.createTitledBorder("Depth-Area-Duration Curve Options"));

        // The three D-A-D radios share buttonGroupDAD. Each one's handler refreshes the
        // computation tab, enabling the latitude/longitude row only for the specific-location
        // choice.
        buttonGroupDAD.add(jRadioButtonDADCurveUnique);
        jRadioButtonDADCurveUnique.setText("New curves for each storm position");
        jRadioButtonDADCurveUnique.setToolTipText("<html>Selecting this will significantly increase computation time<br>when using the 'Run for selected pattern' run option</html>");
        jRadioButtonDADCurveUnique.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonDADCurveUniqueActionPerformed(evt);
            }
        });

        buttonGroupDAD.add(jRadioButtonDADCurveCentroid);
        jRadioButtonDADCurveCentroid.setText("Use basin centroid (standard)");
        jRadioButtonDADCurveCentroid.setToolTipText("<html>HMR52 studies typically use a single set of Depth-Area-Duration curves for a study area based on the centroid of the basin.<br>This was likely due to the effort involved in creating multiple sets of curves.<html>");
        jRadioButtonDADCurveCentroid.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonDADCurveCentroidActionPerformed(evt);
            }
        });

        buttonGroupDAD.add(jRadioButtonDADCurveSpecificLocation);
        jRadioButtonDADCurveSpecificLocation.setText("Use specified position");
        jRadioButtonDADCurveSpecificLocation.setToolTipText("Use this to specify the position to base the Depth-Area-Duration curves on.");
        jRadioButtonDADCurveSpecificLocation.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonDADCurveSpecificLocationActionPerformed(evt);
            }
        });

        jTextFieldDADCurveLongitude.setToolTipText("<html>The decimal value for the longitude. e.g. 96.5.<br>Valid values typically range from 75 to 105 degrees</html>");

        jLabelDADCurveLongitude.setText("Longitude:");

        jLabelDADCurveLatitude.setText("Latitude:");

        jTextFieldDADCurveLatitude.setToolTipText("<html>The decimal value for the latitude. e.g. 33.25.<br>Valid values typically range from 20 to 50 degrees</html>");

        // The latitude/longitude row is indented 21 pixels under the specific-location radio it
        // depends on. Both text fields are fixed at 70 pixels.
        GroupLayout jPanelDADCurvesLayout = new GroupLayout(jPanelDADCurves);
        jPanelDADCurves.setLayout(jPanelDADCurvesLayout);
        jPanelDADCurvesLayout.setHorizontalGroup(jPanelDADCurvesLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelDADCurvesLayout.createSequentialGroup()
                        .addGroup(jPanelDADCurvesLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jRadioButtonDADCurveCentroid)
                                .addComponent(jRadioButtonDADCurveUnique)
                                .addComponent(jRadioButtonDADCurveSpecificLocation)
                                .addGroup(jPanelDADCurvesLayout.createSequentialGroup()
                                        .addGap(21, 21, 21)
                                        .addComponent(jLabelDADCurveLongitude)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextFieldDADCurveLongitude, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelDADCurveLatitude)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextFieldDADCurveLatitude, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(34, Short.MAX_VALUE))
        );
        jPanelDADCurvesLayout.setVerticalGroup(jPanelDADCurvesLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelDADCurvesLayout.createSequentialGroup()
                        .addComponent(jRadioButtonDADCurveCentroid)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonDADCurveUnique)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonDADCurveSpecificLocation)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelDADCurvesLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jTextFieldDADCurveLongitude, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelDADCurveLongitude)
                                .addComponent(jLabelDADCurveLatitude)
                                .addComponent(jTextFieldDADCurveLatitude, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(-1, Short.MAX_VALUE))
        );

        jPanelStormSize.setBorder(BorderFactory.createTitledBorder("Storm Size Options"));

        // The two storm-size radios share a group. Their handlers switch which of the size widgets
        // are enabled.
        buttonGroupStormSizeOpt.add(jRadioButtonStormSizeUnique);
        jRadioButtonStormSizeUnique.setText("Recompute for each location and rotation");
        jRadioButtonStormSizeUnique.setToolTipText("<html>Select this to have application optimize the storm size based on each individual placement and orientation of the storm.\n<br>Using this method will increase the time it takes to run a series of storm placements using the 'Run for selected pattern' run option\n<br>but not as significantly as generating new D-A-D curves for every position.<html>");
        jRadioButtonStormSizeUnique.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonStormSizeUniqueActionPerformed(evt);
            }
        });

        buttonGroupStormSizeOpt.add(jRadioButtonStormSizeSpecificSize);
        jRadioButtonStormSizeSpecificSize.setText("Use specific storm size");
        jRadioButtonStormSizeSpecificSize.setToolTipText("<html>Ue this to force the application to generate a specific storm size for all computations</html>");
        jRadioButtonStormSizeSpecificSize.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonStormSizeSpecificSizeActionPerformed(evt);
            }
        });

        jLabelStormSizeArea.setText("Area:");

        // Editable, so the selected item can be typed text rather than a Double. Readers therefore
        // parse getSelectedItem().toString() instead of casting.
        jComboBoxStormSizeArea.setEditable(true);
        jComboBoxStormSizeArea.setToolTipText("<html>Choices for all the standard nomograph values are shown although any value (from 10-20000 sq miles) is acceptable</html>");

        jLabelStormSizeAreaPostfix.setText("sq mi.");

        jCheckBoxStormSizeForceEntireCurve.setText("Force definition of entire curve");
        jCheckBoxStormSizeForceEntireCurve.setToolTipText("<html>The application optimizes the computation of the Storm Area-Basin Average Precipitation\n<br>curve (see figure 18 in the HMR52 user manual) and rarely requires computes for more\n<br>than a few storm sizes for a given location. Checking this forces the application to compute\n<br>storm sizes to define the entire curve even though it is unnecessary for the computations.\n<br>Check this if the resultant curve is needed for some other purpose.</html>");

        jLabelStormSizeTimeIntervals.setText("Time intervals to use:");

        // Default of 4 time intervals, limited to 1 through 18.
        jSpinnerStormSizeTimeIntervals.setModel(new SpinnerNumberModel(4, 1, 18, 1));
        jSpinnerStormSizeTimeIntervals.setToolTipText("<html>An HMR52 storm consists of 12-6 hour periods. Computing the optimal storm size was <br>laborious so by convention only the largest 4 periods were used to determine the optimal <br>storm size. A more accurate computation can be done using all the periods.<br>The difference in computation time is negligible</html>");

        GroupLayout jPanelStormSizeLayout = new GroupLayout(jPanelStormSize);
        jPanelStormSize.setLayout(jPanelStormSizeLayout);
        jPanelStormSizeLayout.setHorizontalGroup(jPanelStormSizeLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelStormSizeLayout.createSequentialGroup()
                        .addGroup(jPanelStormSizeLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jRadioButtonStormSizeUnique)
                                .addGroup(jPanelStormSizeLayout.createSequentialGroup()
                                        .addGap(21, 21, 21)
                                        .addGroup(jPanelStormSizeLayout.createParallelGroup(Alignment.LEADING)
                                                .addGroup(jPanelStormSizeLayout.createSequentialGroup()
                                                        .addComponent(jLabelStormSizeTimeIntervals)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jSpinnerStormSizeTimeIntervals, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE))
                                                .addComponent(jCheckBoxStormSizeForceEntireCurve))))
                        .addGap(0, 33, Short.MAX_VALUE))
                .addGroup(jPanelStormSizeLayout.createSequentialGroup()
                        .addGroup(jPanelStormSizeLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanelStormSizeLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jRadioButtonStormSizeSpecificSize))
                                .addGroup(jPanelStormSizeLayout.createSequentialGroup()
                                        .addGap(37, 37, 37)
                                        .addComponent(jLabelStormSizeArea)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jComboBoxStormSizeArea, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelStormSizeAreaPostfix)))
                        .addContainerGap(-1, Short.MAX_VALUE))
        );
        jPanelStormSizeLayout.setVerticalGroup(jPanelStormSizeLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelStormSizeLayout.createSequentialGroup()
                        .addComponent(jRadioButtonStormSizeUnique)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxStormSizeForceEntireCurve)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelStormSizeLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelStormSizeTimeIntervals)
                                .addComponent(jSpinnerStormSizeTimeIntervals, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonStormSizeSpecificSize)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelStormSizeLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelStormSizeArea)
                                .addComponent(jComboBoxStormSizeArea, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelStormSizeAreaPostfix))
                        .addContainerGap())
        );

        jPanelTemporalDistribution.setBorder(BorderFactory.createTitledBorder("Temporal Hyetograph Distribution Options"));

        jLabelTemporalDistribution6Hr.setText("6 hr distribution:");

        jComboBoxTemporalDistribution6Hr.setToolTipText("<html>This is the distribution to use for the 6 hour periods.<br>If some other distribution than the standard one is selected, it must contain exactly 12 periods.</html>");
        // Selecting a pattern updates the hyetograph preview through its handler, except during
        // construction.
        jComboBoxTemporalDistribution6Hr.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jComboBoxTemporalDistribution6HrActionPerformed(evt);
            }
        });

        jButtonTemporalDistribution6Hr.setText("Edit");
        // The Edit button opens the pattern editor on the currently selected definition.
        jButtonTemporalDistribution6Hr.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonTemporalDistribution6HrActionPerformed(evt);
            }
        });

        jCheckBoxTemporalDistributionSub6Hr.setText("Create shorter intervals");
        jCheckBoxTemporalDistributionSub6Hr.setToolTipText("<html>Select this when durations (hyetographs) with periods shorter than 6 hours are required.</html>");
        jCheckBoxTemporalDistributionSub6Hr.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxTemporalDistributionSub6HrActionPerformed(evt);
            }
        });

        jLabelTemporalDistributionSub6HrInterval.setText("Interval:");

        jComboBoxTemporalDistributionSubInterval.setToolTipText("<html>This defines the sub-6 hour duration to use.</html>");

        jLabelTemporalDistributionPeriodCount.setText("Periods to subdivide:");

        // Default of 4 periods to subdivide, limited to 1 through 12.
        jSpinnerTemporalDistributionPeriodCount.setModel(new SpinnerNumberModel(4, 1, 12, 1));
        jSpinnerTemporalDistributionPeriodCount.setToolTipText("<html>This defines the number of 6 hours periods to subdivide\n<br>to the shorter interval. Typically HMR52 requires that only\n<br>the 4 largest 6 hour periods be subdivided. Subdividing more\n<br>periods will make little difference in the results and will\n<br>increase computation times somewhat as more temporal\n<br>TIN images must be generated.</html>");

        jLabelTemporalDistribution1To6HrRatio.setText("1 hr to 6 hr ratio:");

        buttonGroup1to6.add(jRadioButton1To6HrRatioUseDADCurveLoc);
        jRadioButton1To6HrRatioUseDADCurveLoc.setText("Auto");
        jRadioButton1To6HrRatioUseDADCurveLoc.setToolTipText("<html>Selecting this will assure that the application uses the 1 hour to 6 hour factor associated with the derived D-A-D curve(s)<html>");
        jRadioButton1To6HrRatioUseDADCurveLoc.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButton1To6HrRatioUseDADCurveLocActionPerformed(evt);
            }
        });

        buttonGroup1to6.add(jRadioButton1To6HrRatioUseSpecificValue);
        jRadioButton1To6HrRatioUseSpecificValue.setText("Use specified value:");
        jRadioButton1To6HrRatioUseSpecificValue.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButton1To6HrRatioUseSpecificValueActionPerformed(evt);
            }
        });

        // Double model from 0.27 to 0.35 in steps of 0.01. updateComputationPanelOptions casts its
        // value to Double.
        jSpinner1To6HrRatioUseSpecificValue.setModel(new SpinnerNumberModel(0.3, 0.27, 0.35, 0.01));
        jSpinner1To6HrRatioUseSpecificValue.setToolTipText("<html>Typical values range from 0.27 to 0.35<html>");

        GroupLayout hyetographPanel1Layout = new GroupLayout(hyetographPanel1);
        hyetographPanel1.setLayout(hyetographPanel1Layout);
        hyetographPanel1Layout.setHorizontalGroup(hyetographPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        hyetographPanel1Layout.setVerticalGroup(hyetographPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );

        jLabel1.setText("6 Hour distribution pattern:");

        // The hyetograph preview sits at the end of the ratio row and grows to fill the remaining
        // width and height.
        GroupLayout jPanelTemporalDistributionLayout = new GroupLayout(jPanelTemporalDistribution);
        jPanelTemporalDistribution.setLayout(jPanelTemporalDistributionLayout);
        jPanelTemporalDistributionLayout.setHorizontalGroup(jPanelTemporalDistributionLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelTemporalDistributionLayout.createSequentialGroup()
                        .addGroup(jPanelTemporalDistributionLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanelTemporalDistributionLayout.createSequentialGroup()
                                        .addGap(6, 6, 6)
                                        .addComponent(jCheckBoxTemporalDistributionSub6Hr))
                                .addGroup(jPanelTemporalDistributionLayout.createSequentialGroup()
                                        .addGap(8, 8, 8)
                                        .addGroup(jPanelTemporalDistributionLayout.createParallelGroup(Alignment.LEADING)
                                                .addGroup(jPanelTemporalDistributionLayout.createSequentialGroup()
                                                        .addGap(12, 12, 12)
                                                        .addComponent(jLabelTemporalDistribution1To6HrRatio)
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addComponent(jRadioButton1To6HrRatioUseDADCurveLoc)
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addComponent(jRadioButton1To6HrRatioUseSpecificValue)
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addComponent(jSpinner1To6HrRatioUseSpecificValue, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(hyetographPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addGroup(jPanelTemporalDistributionLayout.createSequentialGroup()
                                                        .addGroup(jPanelTemporalDistributionLayout.createParallelGroup(Alignment.TRAILING)
                                                                .addGroup(jPanelTemporalDistributionLayout.createSequentialGroup()
                                                                        .addComponent(jLabelTemporalDistributionSub6HrInterval)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(jComboBoxTemporalDistributionSubInterval, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(jLabelTemporalDistributionPeriodCount)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(jSpinnerTemporalDistributionPeriodCount, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                                                                .addGroup(jPanelTemporalDistributionLayout.createSequentialGroup()
                                                                        .addComponent(jLabelTemporalDistribution6Hr, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(jComboBoxTemporalDistribution6Hr, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(jButtonTemporalDistribution6Hr, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)))
                                                        .addGap(32, 32, 32)
                                                        .addComponent(jLabel1)))))
                        .addContainerGap())
        );
        jPanelTemporalDistributionLayout.setVerticalGroup(jPanelTemporalDistributionLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelTemporalDistributionLayout.createSequentialGroup()
                        .addGroup(jPanelTemporalDistributionLayout.createParallelGroup(Alignment.CENTER)
                                .addComponent(jComboBoxTemporalDistribution6Hr, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButtonTemporalDistribution6Hr)
                                .addComponent(jLabelTemporalDistribution6Hr)
                                .addComponent(jLabel1))
                        .addGroup(jPanelTemporalDistributionLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanelTemporalDistributionLayout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addComponent(jCheckBoxTemporalDistributionSub6Hr)
                                        .addGap(11, 11, 11)
                                        .addGroup(jPanelTemporalDistributionLayout.createParallelGroup(Alignment.CENTER)
                                                .addComponent(jLabelTemporalDistributionSub6HrInterval)
                                                .addComponent(jComboBoxTemporalDistributionSubInterval, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabelTemporalDistributionPeriodCount)
                                                .addComponent(jSpinnerTemporalDistributionPeriodCount, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                        .addGap(10, 10, 10)
                                        .addGroup(jPanelTemporalDistributionLayout.createParallelGroup(Alignment.BASELINE)
                                                .addComponent(jLabelTemporalDistribution1To6HrRatio)
                                                .addComponent(jRadioButton1To6HrRatioUseDADCurveLoc)
                                                .addComponent(jRadioButton1To6HrRatioUseSpecificValue)
                                                .addComponent(jSpinner1To6HrRatioUseSpecificValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                        .addContainerGap(11, Short.MAX_VALUE))
                                .addGroup(Alignment.TRAILING, jPanelTemporalDistributionLayout.createSequentialGroup()
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(hyetographPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addContainerGap())
                        ))
        );
        // The basin row and D-A-D panel stack on the left, with storm size to their right and the
        // temporal panel across the full width below.
        GroupLayout jPanelComputationOptionsLayout = new GroupLayout(jPanelComputationOptions);
        jPanelComputationOptions.setLayout(jPanelComputationOptionsLayout);
        jPanelComputationOptionsLayout.setHorizontalGroup(jPanelComputationOptionsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelComputationOptionsLayout.createSequentialGroup()
                        .addGroup(jPanelComputationOptionsLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanelComputationOptionsLayout.createSequentialGroup()
                                        .addGroup(jPanelComputationOptionsLayout.createParallelGroup(Alignment.LEADING)
                                                .addGroup(jPanelComputationOptionsLayout.createSequentialGroup()
                                                        .addComponent(jLabelBasinFile)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jTextFieldBasinFile, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addComponent(jButtonBasinFile))
                                                .addComponent(jPanelDADCurves, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jPanelStormSize, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addComponent(jPanelTemporalDistribution, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
        jPanelComputationOptionsLayout.setVerticalGroup(jPanelComputationOptionsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelComputationOptionsLayout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(jPanelComputationOptionsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelBasinFile)
                                .addComponent(jTextFieldBasinFile, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButtonBasinFile))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanelComputationOptionsLayout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(jPanelStormSize, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jPanelDADCurves, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanelTemporalDistribution, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(99, 99, 99))
        );

        // Tab titles are matched, lowercased, in jTabbedPaneOptionsStateChanged. Renaming a tab
        // requires changing that switch too.
        jTabbedPaneOptions.addTab("Computation Options", jPanelComputationOptions);

        buttonGroupRunPatternChoice.add(jRadioButtonRunOnce);
        jRadioButtonRunOnce.setText("Run once for specified location");
        jRadioButtonRunOnce.setToolTipText("hello\n");
        jRadioButtonRunOnce.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonRunOnceActionPerformed(evt);
            }
        });

        buttonGroupRunPatternChoice.add(jRadioButtonRunPattern);
        jRadioButtonRunPattern.setText("Run for selected pattern");
        jRadioButtonRunPattern.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonRunPatternActionPerformed(evt);
            }
        });

        // CardLayout holding the run-once and pattern cards. setVisualCuesRunPanel switches
        // between them by the names used when the cards are added.
        jPanelRunOptionsCardpanel.setLayout(new CardLayout());

        buttonGroupOptimizeStormLocation.add(jRadioButtonRunOnceUseSpecifiedPosition);
        jRadioButtonRunOnceUseSpecifiedPosition.setText("Use specified position");
        jRadioButtonRunOnceUseSpecifiedPosition.setToolTipText("<html>Use this to set the position for the storm center to the specified latitude/longitude.</html>");
        jRadioButtonRunOnceUseSpecifiedPosition.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonRunOnceUseSpecifiedPositionActionPerformed(evt);
            }
        });

        jCheckBoxRunOnceIgnoreStormOrientation.setText("Do not adjust depths for storm orientation");
        jCheckBoxRunOnceIgnoreStormOrientation.setToolTipText("<html>HMR52 requires that an adjustment factor be applied to a storm for orientations that differ from optimal. Refer to figure 10 in the NWS HMR52 manual. Normally this option should be selected.</html>");

        buttonGroupOptimizeStormLocation.add(jRadioButtonRunOnceUseDADCurveLocation);
        jRadioButtonRunOnceUseDADCurveLocation.setText("Compute using same location as D-A-D curve");
        jRadioButtonRunOnceUseDADCurveLocation.setToolTipText("<html>This sets the position for the storm center to the same location selected for the <br>\ndepth-area-duration curves. Later, from the map panel, the storm<br>\ncan be moved to any position desired.</html>");
        jRadioButtonRunOnceUseDADCurveLocation.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonRunOnceUseDADCurveLocationActionPerformed(evt);
            }
        });

        // Rotation azimuth spinner from -360 to 360 in whole degrees. Its Double value is cast
        // directly when saved.
        jSpinnerRunOnceAngle.setModel(new SpinnerNumberModel(0.0, -360.0, 360.0, 1.0));

        jLabelRunOnceLatitude.setText("Latitude:");

        jLabelRunOnceAnglePostfix.setText("degrees");

        jLabelRunOnceLongitude.setText("Longitude:");

        // The auto and manual rotation radios share a group. The angle spinner follows the manual
        // one.
        buttonGroupStormRotationOption.add(jRadioButtonRunOnceAutoRotate);
        jRadioButtonRunOnceAutoRotate.setText("Rotate storm to align with basin");
        jRadioButtonRunOnceAutoRotate.setToolTipText("<html>If this is selected the the angle of the minimum 2nd moment of area<br>\nfor the basin/subbasins is computed and the storm is set to that angle.</html>");
        jRadioButtonRunOnceAutoRotate.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonRunOnceAutoRotateActionPerformed(evt);
            }
        });

        buttonGroupStormRotationOption.add(jRadioButtonRunOnceManualRotate);
        jRadioButtonRunOnceManualRotate.setText("Specify storm rotation");
        jRadioButtonRunOnceManualRotate.setToolTipText("<html>Use this to set a specific storm rotation to use. Rotations are azimuths measured clockwise from north.</html>");
        jRadioButtonRunOnceManualRotate.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonRunOnceManualRotateActionPerformed(evt);
            }
        });

        GroupLayout jPanelRunOnceLayout = new GroupLayout(jPanelRunOnce);
        jPanelRunOnce.setLayout(jPanelRunOnceLayout);
        jPanelRunOnceLayout.setHorizontalGroup(jPanelRunOnceLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelRunOnceLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanelRunOnceLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jRadioButtonRunOnceAutoRotate)
                                .addGroup(jPanelRunOnceLayout.createSequentialGroup()
                                        .addComponent(jRadioButtonRunOnceUseSpecifiedPosition)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(jLabelRunOnceLongitude)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextFieldRunOnceLongitude, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelRunOnceLatitude)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextFieldRunOnceLatitude, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jRadioButtonRunOnceUseDADCurveLocation)
                                .addComponent(jCheckBoxRunOnceIgnoreStormOrientation)
                                .addGroup(jPanelRunOnceLayout.createSequentialGroup()
                                        .addComponent(jRadioButtonRunOnceManualRotate)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jSpinnerRunOnceAngle, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelRunOnceAnglePostfix)))
                        .addContainerGap(212, Short.MAX_VALUE))
        );
        jPanelRunOnceLayout.setVerticalGroup(jPanelRunOnceLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelRunOnceLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jRadioButtonRunOnceUseDADCurveLocation)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelRunOnceLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jRadioButtonRunOnceUseSpecifiedPosition)
                                .addComponent(jTextFieldRunOnceLongitude, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelRunOnceLongitude)
                                .addComponent(jLabelRunOnceLatitude)
                                .addComponent(jTextFieldRunOnceLatitude, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(3, 3, 3)
                        .addComponent(jRadioButtonRunOnceAutoRotate)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanelRunOnceLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jRadioButtonRunOnceManualRotate)
                                .addComponent(jSpinnerRunOnceAngle, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelRunOnceAnglePostfix))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxRunOnceIgnoreStormOrientation)
                        .addContainerGap())
        );

        // This card name must match the one setVisualCuesRunPanel shows for run once.
        jPanelRunOptionsCardpanel.add(jPanelRunOnce, "RunOncePanel");

        jPanelPatternConstraints.setBorder(BorderFactory.createTitledBorder("Pattern Search Area Limit Optimization"));
        jPanelPatternConstraints.setToolTipText("These define the limits where the storm can be positioned");

        jLabelRunPatternLon1.setText("Longitude 1:");

        // Leaving any of the four rectangle fields re-runs the run-tab cues, which recompute the
        // iteration estimate from the edited text.
        jTextFieldRunPatternLon1.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent evt)
            {
                jTextFieldRunPatternLon1FocusLost(evt);
            }
        });

        jLabelRunPatternLat1.setText("Latitude 1:");

        jTextFieldRunPatternLat1.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent evt)
            {
                jTextFieldRunPatternLat1FocusLost(evt);
            }
        });

        jTextFieldRunPatternLat2.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent evt)
            {
                jTextFieldRunPatternLat2FocusLost(evt);
            }
        });

        jLabelRunPatternLat2.setText("Latitude 2:");

        jTextFieldRunPatternLon2.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent evt)
            {
                jTextFieldRunPatternLon2FocusLost(evt);
            }
        });

        jLabelSearchLimit1.setText("Skip storm locations where ");

        // Storm-center and isohyet skipping share a group. The isohyet combo is enabled only for
        // the isohyet choice.
        buttonGroupSkipLocations.add(jRadioButtonSearchLimitStormCenter);
        jRadioButtonSearchLimitStormCenter.setText("Storm center");
        jRadioButtonSearchLimitStormCenter.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonSearchLimitStormCenterActionPerformed(evt);
            }
        });

        buttonGroupSkipLocations.add(jRadioButtonSearchLimitIsohyet);
        jRadioButtonSearchLimitIsohyet.setText("Isohyet");
        jRadioButtonSearchLimitIsohyet.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonSearchLimitIsohyetActionPerformed(evt);
            }
        });

        jComboBoxSearchLimitIsohyet.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jComboBoxSearchLimitIsohyetActionPerformed(evt);
            }
        });

        jLabelRunPatternLon2.setText("Longitude 2:");

        jLabelSearchLimit2.setText("is outside basin boundary");

        jCheckBoxRunPatternRectConstraint.setText("Confine search to defined rectangle:");
        jCheckBoxRunPatternRectConstraint.setToolTipText("<html>This typically isn't required as the application will autocompute a\n<br>maximum rectangle based on the storm location and the basin extents.</html>");
        jCheckBoxRunPatternRectConstraint.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxRunPatternRectConstraintActionPerformed(evt);
            }
        });

        // Both rotation-range spinners refresh the iteration estimate on every value change, not
        // only on focus loss.
        jSpinnerConstrainRotation2.setModel(new SpinnerNumberModel(0.0, -360.0, 360.0, 1.0));
        jSpinnerConstrainRotation2.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerConstrainRotation2StateChanged(evt);
            }
        });

        jSpinnerConstrainRotation1.setModel(new SpinnerNumberModel(0.0, -360.0, 360.0, 1.0));
        jSpinnerConstrainRotation1.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerConstrainRotation1StateChanged(evt);
            }
        });

        jLabelConstrainRotation2.setText("degrees to ");

        jLabelConstrainRotation3.setText("degrees");

        jCheckBoxRunPattRotationContraint.setText("Constrain storm rotation iterations to positions:");
        jCheckBoxRunPattRotationContraint.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxRunPattRotationContraintActionPerformed(evt);
            }
        });

        GroupLayout jPanelPatternConstraintsLayout = new GroupLayout(jPanelPatternConstraints);
        jPanelPatternConstraints.setLayout(jPanelPatternConstraintsLayout);
        jPanelPatternConstraintsLayout.setHorizontalGroup(jPanelPatternConstraintsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelPatternConstraintsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanelPatternConstraintsLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanelPatternConstraintsLayout.createSequentialGroup()
                                        .addComponent(jCheckBoxRunPattRotationContraint)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jSpinnerConstrainRotation1, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelConstrainRotation2)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(jSpinnerConstrainRotation2, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelConstrainRotation3))
                                .addGroup(jPanelPatternConstraintsLayout.createSequentialGroup()
                                        .addComponent(jLabelSearchLimit1)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jRadioButtonSearchLimitStormCenter)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(jRadioButtonSearchLimitIsohyet)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jComboBoxSearchLimitIsohyet, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(jLabelSearchLimit2, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                                .addGroup(jPanelPatternConstraintsLayout.createSequentialGroup()
                                        .addComponent(jCheckBoxRunPatternRectConstraint)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(jPanelPatternConstraintsLayout.createParallelGroup(Alignment.LEADING)
                                                .addGroup(jPanelPatternConstraintsLayout.createSequentialGroup()
                                                        .addComponent(jLabelRunPatternLon1)
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addGroup(jPanelPatternConstraintsLayout.createParallelGroup(Alignment.LEADING)
                                                                .addComponent(jTextFieldRunPatternLon1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(jTextFieldRunPatternLon2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addGroup(jPanelPatternConstraintsLayout.createParallelGroup(Alignment.LEADING)
                                                                .addGroup(jPanelPatternConstraintsLayout.createSequentialGroup()
                                                                        .addComponent(jLabelRunPatternLat1)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(jTextFieldRunPatternLat1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                                                                .addGroup(jPanelPatternConstraintsLayout.createSequentialGroup()
                                                                        .addComponent(jLabelRunPatternLat2)
                                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                                        .addComponent(jTextFieldRunPatternLat2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))))
                                                .addGroup(Alignment.TRAILING, jPanelPatternConstraintsLayout.createSequentialGroup()
                                                        .addComponent(jLabelRunPatternLon2)
                                                        .addGap(216, 216, 216)))))
                        .addContainerGap(57, Short.MAX_VALUE))
        );
        jPanelPatternConstraintsLayout.setVerticalGroup(jPanelPatternConstraintsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelPatternConstraintsLayout.createSequentialGroup()
                        .addGroup(jPanelPatternConstraintsLayout.createParallelGroup(Alignment.CENTER)
                                .addComponent(jCheckBoxRunPatternRectConstraint)
                                .addComponent(jLabelRunPatternLon1)
                                .addComponent(jTextFieldRunPatternLon1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelRunPatternLat1)
                                .addComponent(jTextFieldRunPatternLat1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelPatternConstraintsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelRunPatternLat2)
                                .addComponent(jTextFieldRunPatternLat2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldRunPatternLon2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelRunPatternLon2))
                        .addPreferredGap(ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
                        .addGroup(jPanelPatternConstraintsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelConstrainRotation2)
                                .addComponent(jSpinnerConstrainRotation1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelConstrainRotation3)
                                .addComponent(jSpinnerConstrainRotation2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jCheckBoxRunPattRotationContraint))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelPatternConstraintsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelSearchLimit1)
                                .addComponent(jRadioButtonSearchLimitStormCenter)
                                .addComponent(jRadioButtonSearchLimitIsohyet)
                                .addComponent(jComboBoxSearchLimitIsohyet, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelSearchLimit2)))
        );

        jPanelPatternIterationConstraints.setBorder(BorderFactory.createTitledBorder("Pattern Iteration Constraints"));

        jLabelDistIncrement.setText("Initial distance increment between trials:");

        // Leaving either distance field refreshes the iteration estimate, which depends on these
        // spacings.
        jTextFieldDistIncrement.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent evt)
            {
                jTextFieldDistIncrementFocusLost(evt);
            }
        });

        jLabelDistIncrementPostfix.setText("miles");

        jLabelDistIncrementTolerance.setText("Final distance tolerance:");

        jTextFieldDistTolerance.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent evt)
            {
                jTextFieldDistToleranceFocusLost(evt);
            }
        });

        jLabelDistIncrementPrecisionPostfix.setText("miles");

        jLabelRotationIncrement.setText("Initial rotation increment between trials:");

        // The rotation increment starts at 1 and cannot go below 1 degree, while the tolerance
        // model allows 0.
        jSpinnerRotationIncrement.setModel(new SpinnerNumberModel(1.0, 1.0, 360.0, 1.0));
        jSpinnerRotationIncrement.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerRotationIncrementStateChanged(evt);
            }
        });

        jLabelRotationIncrementPostfix.setText("degrees");

        jLabelRotationTolerance.setText("Final rotation tolerance:");

        jSpinnerRotationTolerance.setModel(new SpinnerNumberModel(1.0, 0.0, 360.0, 1.0));
        jSpinnerRotationTolerance.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerRotationToleranceStateChanged(evt);
            }
        });

        jLabelRotationPrecisionPostfix.setText("degrees");

        jPanel1.setBorder(BorderFactory.createTitledBorder("Output Results Filtering Criteria"));

        buttonGroupFilterResults.add(jRadioButtonDefineSingleMaximum);
        jRadioButtonDefineSingleMaximum.setText("Only consider storm maximum for output of TINs, hyetographs, etc.");
        jRadioButtonDefineSingleMaximum.setToolTipText("<html>Entire defined area will be tested using the intial distances and\n<br>rotations to find a single maximum basin average precipitation. \n<br>Following that, the area will be subdivided to satisfy the required\n<br>distance and rotation precision.</html>");
        jRadioButtonDefineSingleMaximum.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonDefineSingleMaximumActionPerformed(evt);
            }
        });

        buttonGroupFilterResults.add(jRadioButtonDefineMultipleMaximums);
        jRadioButtonDefineMultipleMaximums.setText("Consider localized storm maxima for output of TINs, hyetographs, etc.");
        jRadioButtonDefineMultipleMaximums.setToolTipText("<html>For example, if using a rectangular grid, cell [4, 5] may be a local maximum surrounded by \n<br>cells [3,5], [5,5], [4,4] and [4,6]. Cell [23,12] may also be a local maximum and even if less than \n<br>cell [4,5] is would be further tested for possible maximum.</html>");
        jRadioButtonDefineMultipleMaximums.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jRadioButtonDefineMultipleMaximumsActionPerformed(evt);
            }
        });

        jLabelSaveMultipleMaximumsPostfix.setText("storm sequences");

        // The maxima count defaults to 5, with 0 as the minimum and no upper bound.
        jSpinnerSaveMultipleMaximums.setModel(new SpinnerNumberModel(5, 0, null, 1));

        jLabelSaveMultipleMaximums.setText("Limit to:");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jRadioButtonDefineSingleMaximum)
                                .addComponent(jRadioButtonDefineMultipleMaximums)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(25, 25, 25)
                                        .addComponent(jLabelSaveMultipleMaximums)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(jSpinnerSaveMultipleMaximums, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelSaveMultipleMaximumsPostfix)))
                        .addGap(0, 188, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jRadioButtonDefineSingleMaximum)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonDefineMultipleMaximums)
                        .addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelSaveMultipleMaximums)
                                .addComponent(jSpinnerSaveMultipleMaximums, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelSaveMultipleMaximumsPostfix))
                        .addContainerGap())
        );

        GroupLayout jPanelPatternIterationConstraintsLayout = new GroupLayout(jPanelPatternIterationConstraints);
        jPanelPatternIterationConstraints.setLayout(jPanelPatternIterationConstraintsLayout);
        jPanelPatternIterationConstraintsLayout.setHorizontalGroup(jPanelPatternIterationConstraintsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelPatternIterationConstraintsLayout.createSequentialGroup()
                        .addGroup(jPanelPatternIterationConstraintsLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanelPatternIterationConstraintsLayout.createSequentialGroup()
                                        .addGroup(jPanelPatternIterationConstraintsLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jLabelRotationIncrement)
                                                .addComponent(jLabelDistIncrement))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(jPanelPatternIterationConstraintsLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jTextFieldDistIncrement, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jSpinnerRotationIncrement, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(jPanelPatternIterationConstraintsLayout.createParallelGroup(Alignment.LEADING)
                                                .addGroup(jPanelPatternIterationConstraintsLayout.createSequentialGroup()
                                                        .addComponent(jLabelRotationIncrementPostfix)
                                                        .addGap(18, 18, 18)
                                                        .addComponent(jLabelRotationTolerance))
                                                .addGroup(jPanelPatternIterationConstraintsLayout.createSequentialGroup()
                                                        .addComponent(jLabelDistIncrementPostfix)
                                                        .addGap(30, 30, 30)
                                                        .addComponent(jLabelDistIncrementTolerance)))
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addGroup(jPanelPatternIterationConstraintsLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jTextFieldDistTolerance, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jSpinnerRotationTolerance, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(jPanelPatternIterationConstraintsLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jLabelRotationPrecisionPostfix)
                                                .addComponent(jLabelDistIncrementPrecisionPostfix))
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addGroup(Alignment.TRAILING, jPanelPatternIterationConstraintsLayout.createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)
                                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
        );
        jPanelPatternIterationConstraintsLayout.setVerticalGroup(jPanelPatternIterationConstraintsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelPatternIterationConstraintsLayout.createSequentialGroup()
                        .addGroup(jPanelPatternIterationConstraintsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelDistIncrement)
                                .addComponent(jTextFieldDistIncrement, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelDistIncrementPostfix)
                                .addComponent(jLabelDistIncrementTolerance)
                                .addComponent(jTextFieldDistTolerance, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelDistIncrementPrecisionPostfix))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelPatternIterationConstraintsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelRotationIncrement)
                                .addComponent(jLabelRotationIncrementPostfix)
                                .addComponent(jSpinnerRotationIncrement, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelRotationTolerance)
                                .addComponent(jLabelRotationPrecisionPostfix)
                                .addComponent(jSpinnerRotationTolerance, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );

        jLabelCpuCores.setText("Simultaneous CPU cores to use: ");

        // Starts at 1 with no maximum. The constructor caps the maximum at the processor count.
        jSpinnerCpuCores.setModel(new SpinnerNumberModel(1, 1, null, 1));

        // Read-only, word-wrapped area that shows the estimate written by setVisualCuesRunPanel.
        jTextAreaFeedback.setEditable(false);
        jTextAreaFeedback.setColumns(20);
        jTextAreaFeedback.setLineWrap(true);
        jTextAreaFeedback.setRows(5);
        jTextAreaFeedback.setWrapStyleWord(true);
        jScrollPaneFeedback.setViewportView(jTextAreaFeedback);

        GroupLayout jPanelRunPatternLayout = new GroupLayout(jPanelRunPattern);
        jPanelRunPattern.setLayout(jPanelRunPatternLayout);
        jPanelRunPatternLayout.setHorizontalGroup(jPanelRunPatternLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelRunPatternLayout.createSequentialGroup()
                        .addGroup(jPanelRunPatternLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanelRunPatternLayout.createSequentialGroup()
                                        .addGroup(jPanelRunPatternLayout.createParallelGroup(Alignment.LEADING)
                                                .addGroup(jPanelRunPatternLayout.createSequentialGroup()
                                                        .addContainerGap()
                                                        .addComponent(jLabelCpuCores)
                                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                                        .addComponent(jSpinnerCpuCores, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))
                                                .addComponent(jPanelPatternIterationConstraints, GroupLayout.PREFERRED_SIZE, 575, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jPanelPatternConstraints, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addComponent(jScrollPaneFeedback))
                        .addContainerGap())
        );
        jPanelRunPatternLayout.setVerticalGroup(jPanelRunPatternLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelRunPatternLayout.createSequentialGroup()
                        .addGroup(jPanelRunPatternLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelCpuCores)
                                .addComponent(jSpinnerCpuCores, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanelPatternConstraints, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanelPatternIterationConstraints, GroupLayout.PREFERRED_SIZE, 177, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPaneFeedback, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE))
        );

        // This card name must match the one setVisualCuesRunPanel shows for pattern runs.
        jPanelRunOptionsCardpanel.add(jPanelRunPattern, "RunPatternPanel");

        GroupLayout jPanelRunOptionsLayout = new GroupLayout(jPanelRunOptions);
        jPanelRunOptions.setLayout(jPanelRunOptionsLayout);
        jPanelRunOptionsLayout.setHorizontalGroup(jPanelRunOptionsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelRunOptionsLayout.createSequentialGroup()
                        .addComponent(jRadioButtonRunOnce)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonRunPattern)
                        .addContainerGap(-1, Short.MAX_VALUE))
                .addComponent(jPanelRunOptionsCardpanel, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        jPanelRunOptionsLayout.setVerticalGroup(jPanelRunOptionsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelRunOptionsLayout.createSequentialGroup()
                        .addGroup(jPanelRunOptionsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jRadioButtonRunOnce)
                                .addComponent(jRadioButtonRunPattern))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanelRunOptionsCardpanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(0, 0, 0))
        );

        jTabbedPaneOptions.addTab("Run Options", jPanelRunOptions);

        jPanel2.setBorder(BorderFactory.createTitledBorder("Logging Options"));

        jCheckBoxLogToFile.setText("Log results to file");
        jCheckBoxLogToFile.setToolTipText("This must be a shapefile that contains Point data with a NAME, ID, or DSSB column in the .dbf file");
        // Toggling file logging enables or disables the other logging widgets through the
        // output-tab cues.
        jCheckBoxLogToFile.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxLogToFileActionPerformed(evt);
            }
        });

        // These three labels are the only values getLogLevel and setLogLevel recognize. Renaming
        // one makes getLogLevel fall back to INFO for it and makes setLogLevel select nothing.
        jComboBoxLogLevel.setModel(new DefaultComboBoxModel<>(new String[]{"Normal", "Detailed", "Debug"}));

        jButtonBrowseForLogfile.setText("Browse...");
        jButtonBrowseForLogfile.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonBrowseForLogfileActionPerformed(evt);
            }
        });

        buttonGroupAppendOrReplace.add(jRadioButtonAppendLogfile);
        jRadioButtonAppendLogfile.setText("Append to log file");

        buttonGroupAppendOrReplace.add(jRadioButtonReplaceLogfile);
        jRadioButtonReplaceLogfile.setText("Replace log file");

        jLabelAppendOrReplaceLogfile.setText("For each storm position/rotation: ");

        jCheckBoxLogToScreen.setText("Log results to screen");
        jCheckBoxLogToScreen.setToolTipText("This must be a shapefile that contains Point data with a NAME, ID, or DSSB column in the .dbf file");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                        .addComponent(jCheckBoxLogToFile)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jComboBoxLogLevel, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextFieldLogfile, GroupLayout.PREFERRED_SIZE, 236, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jButtonBrowseForLogfile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jCheckBoxLogToScreen)
                                                .addGroup(jPanel2Layout.createSequentialGroup()
                                                        .addGap(21, 21, 21)
                                                        .addComponent(jLabelAppendOrReplaceLogfile)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jRadioButtonReplaceLogfile)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jRadioButtonAppendLogfile)))
                                        .addGap(0, 0, Short.MAX_VALUE)))
                        .addGap(10, 10, 10))
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap(-1, Short.MAX_VALUE)
                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jCheckBoxLogToFile)
                                .addComponent(jTextFieldLogfile, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButtonBrowseForLogfile)
                                .addComponent(jComboBoxLogLevel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelAppendOrReplaceLogfile)
                                .addComponent(jRadioButtonReplaceLogfile)
                                .addComponent(jRadioButtonAppendLogfile))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jCheckBoxLogToScreen))
        );

        jPanelHyetographOutputOptions.setBorder(BorderFactory.createTitledBorder("Hyetograph Output Options"));

        jLabelPMPStart.setText("Start date of PMP:");

        militaryDateTimeFieldPMPStart.setText("militaryDateTimeField1");
        // Leaving the date field rebuilds the hyetograph summary.
        militaryDateTimeFieldPMPStart.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent evt)
            {
                militaryDateTimeFieldPMPStartFocusLost(evt);
            }
        });

        jCheckBoxHyetographPreStorm.setText("Set hyetograph ordinals to 0.0 prior to start of storm for ");
        jCheckBoxHyetographPreStorm.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxHyetographPreStormActionPerformed(evt);
            }
        });

        jCheckBoxApplyPMPRatio.setText("Apply ratio of ");
        jCheckBoxApplyPMPRatio.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxApplyPMPRatioActionPerformed(evt);
            }
        });

        jLabelPMPRatio2.setText("before start of PMP");

        // The duration spinners hold Long values because getDurationForSpinnerAndDropdown unboxes
        // the value as a long. Their change handlers are not guarded by _initializing, so values
        // set in the constructor can already rebuild the summary.
        jSpinnerHyetographPreStorm.setModel(new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), null, Long.valueOf(1)));
        jSpinnerHyetographPreStorm.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerHyetographPreStormStateChanged(evt);
            }
        });

        // The PMP ratio offset starts at 144 units, in whatever unit its combo selects.
        jSpinnerPMPRatio.setModel(new SpinnerNumberModel(Long.valueOf(144), Long.valueOf(0), null, Long.valueOf(1)));
        jSpinnerPMPRatio.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerPMPRatioStateChanged(evt);
            }
        });

        jTextFieldPMPRatio.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent evt)
            {
                jTextFieldPMPRatioFocusLost(evt);
            }
        });

        jLabelPMPRatio.setText("of the PMP starting ");

        jCheckBoxHyetographPostStorm.setText("Set hyetograph ordinals to 0.0 following end of storm for ");
        jCheckBoxHyetographPostStorm.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxHyetographPostStormActionPerformed(evt);
            }
        });

        jSpinnerHyetographPostStorm.setModel(new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), null, Long.valueOf(1)));
        jSpinnerHyetographPostStorm.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerHyetographPostStormStateChanged(evt);
            }
        });

        jComboBoxHyetographPreStorm.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jComboBoxHyetographPreStormActionPerformed(evt);
            }
        });

        jComboBoxHyetographPostStorm.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jComboBoxHyetographPostStormActionPerformed(evt);
            }
        });

        jComboBoxPMPRatio.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jComboBoxPMPRatioActionPerformed(evt);
            }
        });

        // HTML content type, so the bold tags and line breaks from updateOutputTextInfo render as
        // formatting.
        jTextPane1.setContentType("text/html");
        jScrollPane1.setViewportView(jTextPane1);

        GroupLayout jPanelHyetographOutputOptionsLayout = new GroupLayout(jPanelHyetographOutputOptions);
        jPanelHyetographOutputOptions.setLayout(jPanelHyetographOutputOptionsLayout);
        jPanelHyetographOutputOptionsLayout.setHorizontalGroup(jPanelHyetographOutputOptionsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelHyetographOutputOptionsLayout.createSequentialGroup()
                        .addGroup(jPanelHyetographOutputOptionsLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanelHyetographOutputOptionsLayout.createSequentialGroup()
                                        .addGroup(jPanelHyetographOutputOptionsLayout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jCheckBoxHyetographPreStorm)
                                                .addComponent(jCheckBoxHyetographPostStorm))
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addGroup(jPanelHyetographOutputOptionsLayout.createParallelGroup(Alignment.LEADING)
                                                .addGroup(jPanelHyetographOutputOptionsLayout.createSequentialGroup()
                                                        .addComponent(jSpinnerHyetographPostStorm, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jComboBoxHyetographPostStorm, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(jPanelHyetographOutputOptionsLayout.createSequentialGroup()
                                                        .addComponent(jSpinnerHyetographPreStorm, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(ComponentPlacement.RELATED)
                                                        .addComponent(jComboBoxHyetographPreStorm, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))))
                                .addGroup(jPanelHyetographOutputOptionsLayout.createSequentialGroup()
                                        .addComponent(jCheckBoxApplyPMPRatio)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jTextFieldPMPRatio, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelPMPRatio)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jSpinnerPMPRatio, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(jComboBoxPMPRatio, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jLabelPMPRatio2)))
                        .addGap(0, 41, Short.MAX_VALUE))
                .addGroup(jPanelHyetographOutputOptionsLayout.createSequentialGroup()
                        .addComponent(jLabelPMPStart)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(militaryDateTimeFieldPMPStart, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(332, 332, 332))
                .addGroup(Alignment.TRAILING, jPanelHyetographOutputOptionsLayout.createSequentialGroup()
                        .addComponent(jScrollPane1)
                        .addContainerGap())
        );
        // Links the three duration spinners to one width so their rows line up.
        jPanelHyetographOutputOptionsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jSpinnerHyetographPostStorm, jSpinnerHyetographPreStorm, jSpinnerPMPRatio});
        jPanelHyetographOutputOptionsLayout.setVerticalGroup(jPanelHyetographOutputOptionsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanelHyetographOutputOptionsLayout.createSequentialGroup()
                        .addGroup(jPanelHyetographOutputOptionsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jCheckBoxHyetographPreStorm)
                                .addComponent(jSpinnerHyetographPreStorm, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jComboBoxHyetographPreStorm, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanelHyetographOutputOptionsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jCheckBoxApplyPMPRatio)
                                .addComponent(jLabelPMPRatio2)
                                .addComponent(jSpinnerPMPRatio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldPMPRatio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelPMPRatio)
                                .addComponent(jComboBoxPMPRatio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanelHyetographOutputOptionsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelPMPStart)
                                .addComponent(militaryDateTimeFieldPMPStart, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelHyetographOutputOptionsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jCheckBoxHyetographPostStorm)
                                .addComponent(jSpinnerHyetographPostStorm, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jComboBoxHyetographPostStorm, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE))
        );

        GroupLayout jPanelOutputOptionsLayout = new GroupLayout(jPanelOutputOptions);
        jPanelOutputOptions.setLayout(jPanelOutputOptionsLayout);
        jPanelOutputOptionsLayout.setHorizontalGroup(jPanelOutputOptionsLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanelOutputOptionsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanelHyetographOutputOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelOutputOptionsLayout.setVerticalGroup(jPanelOutputOptionsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelOutputOptionsLayout.createSequentialGroup()
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jPanelHyetographOutputOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
        );

        jTabbedPaneOptions.addTab("Output Options", jPanelOutputOptions);

        // The tabbed pane fills this whole panel.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jTabbedPaneOptions)
        );
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jTabbedPaneOptions, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
                        .addGap(0, 0, 0))
        );
    }

    /**
     * Refreshes only the cues of the tab just shown, chosen by its lowercased title. A title
     * matching no case does nothing.
     */
    private void jTabbedPaneOptionsStateChanged(ChangeEvent evt) {
        JTabbedPane tabPane = (JTabbedPane) evt.getSource();
        int index = tabPane.getSelectedIndex();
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

    /**
     * The maxima choice enables or disables the count spinner and, through the run cues, refreshes
     * the iteration estimate.
     */
    private void jRadioButtonDefineMultipleMaximumsActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonDefineSingleMaximumActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    /**
     * The constraint checkboxes enable their fields and change the search area, so the estimate is
     * recomputed as well.
     */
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

    /**
     * The rotation choice enables the angle spinner for manual rotation.
     */
    private void jRadioButtonRunOnceManualRotateActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonRunOnceAutoRotateActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    /**
     * Switching the run choice flips the visible card in setVisualCuesRunPanel.
     */
    private void jRadioButtonRunPatternActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonRunOnceActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    /**
     * Both ratio radios refresh the computation cues, enabling the value spinner only for a
     * specified value.
     */
    private void jRadioButton1To6HrRatioUseSpecificValueActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jRadioButton1To6HrRatioUseDADCurveLocActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    /**
     * The checkbox enables or disables every sub-six-hour widget.
     */
    private void jCheckBoxTemporalDistributionSub6HrActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    /**
     * Opens the pattern editor on the selected definition with the HMR52 preferences root. After
     * OK, the combo is rebuilt from preferences, and the definition's name, read after setVisible
     * returns, is reselected. The cues are refreshed whatever the exit choice.
     */
    private void jButtonTemporalDistribution6HrActionPerformed(ActionEvent evt) {
        PatternDef pd = (PatternDef) jComboBoxTemporalDistribution6Hr.getSelectedItem();
        PatternEditorDialog ped = new PatternEditorDialog(SwingUtilities.windowForComponent(this), true, pd, Preferences.userRoot().node("hec/mpvt/hmr52"));
        ped.setVisible(true);
        ped.setLocationRelativeTo(this);
        if (ped.getExitOption() == JOptionPane.OK_OPTION) {
            populatePatternComboBox(pd.getName());
        }
        setVisualCuesComputationPanel();
    }

    /**
     * Ignored during construction. Otherwise it loads the chosen pattern's ordinal ordering into
     * the hyetograph preview and records that the 6-hour selection changed.
     */
    private void jComboBoxTemporalDistribution6HrActionPerformed(ActionEvent evt) {
        if (_initializing) {
            return;
        }
        PatternDef pdSel = (PatternDef) jComboBoxTemporalDistribution6Hr.getSelectedItem();
        hyetographPanel1.setDecayArray(pdSel.getOrdinalOrdering());
        _hyet6HrSelectionChanged = true;
    }

    /**
     * Each D-A-D radio re-runs the computation cues, which enable the coordinate row only for the
     * specific-location choice.
     */
    private void jRadioButtonDADCurveSpecificLocationActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jRadioButtonDADCurveCentroidActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jRadioButtonDADCurveUniqueActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    /**
     * Starts the chooser in the directory of the current basin's map identifier when one can be
     * resolved. Any failure there leaves the chooser's default directory.
     */
    private void jButtonBasinFileActionPerformed(ActionEvent evt) {
        IGeoData newShapefile = null;
        File fParent = null;

        if (_shapefileGeometry != null) {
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

        // On approval the canonical path goes into the text field. shapefileChanged then re-reads
        // the field whether or not a file was chosen, and unchanged text naming the loaded basin
        // makes it return at once.
        if (JFileChooser.APPROVE_OPTION == fc.showDialog(this, "Select ShapeFile")) {
            File file = fc.getSelectedFile();
            try {
                jTextFieldBasinFile.setText(file.getCanonicalPath());
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Error. File is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        shapefileChanged();
    }

    /**
     * Skipped during construction. Otherwise it reloads the basin from whatever the field now
     * holds.
     */
    private void jTextFieldBasinFileFocusLost(FocusEvent evt) {
        if (_initializing) {
            return;
        }
        shapefileChanged();
    }

    /**
     * The storm-size radios switch which group of size widgets is enabled.
     */
    private void jRadioButtonStormSizeUniqueActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    private void jRadioButtonStormSizeSpecificSizeActionPerformed(ActionEvent evt) {
        setVisualCuesComputationPanel();
    }

    /**
     * The run-once position radios enable the coordinate fields only for a specified position.
     */
    private void jRadioButtonRunOnceUseSpecifiedPositionActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jRadioButtonRunOnceUseDADCurveLocationActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    /**
     * Focus loss on the rectangle fields recomputes the iteration estimate from the new corners.
     */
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

    /**
     * Spinner changes fire on every step, so the estimate tracks the rotation range as it is
     * edited.
     */
    private void jSpinnerConstrainRotation1StateChanged(ChangeEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jSpinnerConstrainRotation2StateChanged(ChangeEvent evt) {
        setVisualCuesRunPanel();
    }

    private void jComboBoxSearchLimitIsohyetActionPerformed(ActionEvent evt) {
        setVisualCuesRunPanel();
    }

    /**
     * Focus loss on the distance fields recomputes the estimate with the new spacing or tolerance.
     */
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

    /**
     * Toggling file logging enables or disables the related widgets.
     */
    private void jCheckBoxLogToFileActionPerformed(ActionEvent evt) {
        setVisualCuesOutputPanel();
    }

    /**
     * Preselects the typed log file when it exists, or its parent directory when only that exists.
     * A bare or empty name has no parent, and the resulting exception is swallowed, so the chooser
     * opens at its default.
     */
    private void jButtonBrowseForLogfileActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();

        fc.setMultiSelectionEnabled(false);
        try {
            File fTest = new File(jTextFieldLogfile.getText().trim());
            if (fTest.exists()) {
                fc.setSelectedFile(fTest);
            } else if (fTest.getParentFile().exists()) {
                fc.setSelectedFile(fTest.getParentFile());
            }
        } catch (Exception ex) {
        }

        if (JFileChooser.APPROVE_OPTION == fc.showDialog(this, "Select log file")) {
            File selectedFile = fc.getSelectedFile();
            // Stores the absolute path, which, unlike the canonical one, keeps any ".." parts.
            jTextFieldLogfile.setText(selectedFile.getAbsolutePath());
        }
    }

    /**
     * The output checkbox handlers rebuild the summary and then toggle the related widgets. The
     * spinner, combo and text handlers below only rebuild the summary.
     */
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
        // Errors collected here are returned rather than shown. validateOutputPanelOptions appends
        // them to the caller's list.
        List<ErrorMessage> errors = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            // Without a PMP start date nothing else can be placed, so the summary holds only the
            // bold error.
            Date pmpDateStart = militaryDateTimeFieldPMPStart.getDate();
            if (pmpDateStart == null) {
                String s = "The starting date for the PMP hyetograph generation must be specified.";
                errors.add(new ErrorMessage(Level.SEVERE, s));
                sb.append("<b>").append(s).append("</b>");
            } else {
                Date preHyetDateStart = null;
                Date ratioPmpStartDate = null, ratioPmpEndDate = null;
                // The PMP occupies three Days units from its start date.
                Date pmpDateEnd = new Date(pmpDateStart.getTime() + 3 * IDateTimeHelper.DURATIONCHOICES.Days.getMilliseconds());
                Date postHyetDateEnd = null;
                double ratio = Double.NaN;
                // With a ratio applied, a three-day ratioed window starts the selected offset
                // before the PMP start. An unparsable ratio stays NaN and is reported below.
                if (jCheckBoxApplyPMPRatio.isSelected()) {
                    long timeMs = getDurationForSpinnerAndDropdown(jSpinnerPMPRatio, jComboBoxPMPRatio);
                    ratioPmpStartDate = new Date(pmpDateStart.getTime() - timeMs);
                    ratioPmpEndDate = new Date(ratioPmpStartDate.getTime() + 3 * IDateTimeHelper.DURATIONCHOICES.Days.getMilliseconds());
                    try {
                        ratio = Double.parseDouble(jTextFieldPMPRatio.getText().trim()) ;
                    } catch (Exception ex) {
                    }
                }
                // The pre-storm zeroing ends where the storm begins: at the ratioed window's start
                // when a ratio is applied, otherwise at the PMP start. Example: offset 6 days and
                // pre-storm 2 days give zeros from day -8 to day -6, ratioing from day -6 to day
                // -3, and the PMP from day 0 to day 3.
                if (jCheckBoxHyetographPreStorm.isSelected()) {
                    long timeMs = getDurationForSpinnerAndDropdown(jSpinnerHyetographPreStorm, jComboBoxHyetographPreStorm);
                    if (ratioPmpStartDate != null) {
                        preHyetDateStart = new Date(ratioPmpStartDate.getTime() - timeMs);
                    } else {
                        preHyetDateStart = new Date(pmpDateStart.getTime() - timeMs);
                    }
                }
                // Post-storm zeroing runs from the PMP end for the selected duration.
                if (jCheckBoxHyetographPostStorm.isSelected()) {
                    long timeMs = getDurationForSpinnerAndDropdown(jSpinnerHyetographPostStorm, jComboBoxHyetographPostStorm);
                    postHyetDateEnd = new Date(pmpDateEnd.getTime() + timeMs);
                }
                // Dates print as day, month abbreviation, year, hour and minute, without
                // separators.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
                // The zeroing line is left out when its period is zero, because its start then
                // equals the storm start.
                if (preHyetDateStart != null && !preHyetDateStart.equals(ratioPmpStartDate == null ? pmpDateStart : ratioPmpStartDate)) {
                    sb.append("Hyetograph ordinals from ").append(sdf.format(preHyetDateStart)).append(" up to ").append(sdf.format(ratioPmpStartDate == null ? pmpDateStart : ratioPmpStartDate)).append(" will be set to 0.0.<br>");
                }
                if (ratioPmpStartDate != null) {
                    if (Double.isNaN(ratio)) {
                        sb.append("<b>Error. Hyetograph ratio is invalid</b><br>");
                        errors.add(new ErrorMessage(Level.SEVERE, "The hyetograph ratio on the output tab is invalid."));
                        sb.append("Hyetograph ordinals from ").append(sdf.format(ratioPmpStartDate)).append(" up to ").append(sdf.format(ratioPmpEndDate)).append(" will be ratioed.<br>");
                    } else {
                        // A ratio differing from 0.5 by more than 1e-6 adds a note but no error.
                        // The percentage prints with two decimals, so 0.5 appears as "50.00%".
                        if (Math.abs(ratio-.5) >1.e-6) {
                            sb.append("<b>Note. Hyetograph ratio is usually .5</b><br>");
                        }
                        sb.append("Hyetograph ordinals from ").append(sdf.format(ratioPmpStartDate)).append(" up to ").append(sdf.format(ratioPmpEndDate)).append(" will be ratioed to ").append(String.format("%.2f", 100 * ratio)).append("% of the PMP.<br>");
                    }
                    // The ratioed window must end no later than the PMP start, so with three-day
                    // windows any offset under three days overlaps. An offset of 2 days ends the
                    // window 1 day after the PMP starts and adds a SEVERE error. An offset of
                    // exactly 3 days passes.
                    if (ratioPmpEndDate.after(pmpDateStart)) {
                        String s = "The ending date for the ratioed hyetograph occurs after the start date for the actual PMP hyetograph.";
                        sb.append("<b>").append(s).append("</b><br>");
                        errors.add(new ErrorMessage(Level.SEVERE, s));
                    }
                }
                sb.append("Hyetograph ordinals from ").append(sdf.format(pmpDateStart)).append(" up to ").append(sdf.format(pmpDateEnd)).append(" will contain the PMP<br>");
                // Likewise left out when the post-storm duration is zero.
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
	
	/**
	 * Reloads the basin from the text field. Empty text clears the geometry. Text naming the
	 * loaded basin's identifier or container, ignoring case, changes nothing.
	 */
	public void shapefileChanged() {
		String newShapefileName=jTextFieldBasinFile.getText().trim();
		IGeoData newShapefile=null;
		if (newShapefileName.length()==0) {
			_shapefileGeometry=null;
			setVisualCues();
			return;
		}
		if (null!=_shapefileGeometry) {
			if (newShapefileName.equalsIgnoreCase((String)_shapefileGeometry.getShapefile().getMapIdentifier())||newShapefileName.equalsIgnoreCase((String)_shapefileGeometry.getShapefile().getMapContainer())) {
				return;  // this shapefile is already loaded
			}
		}
		try {			
			// A name ending in .zip, in any case, goes to getGeoDataProcessors with the JVM temp
			// directory and the never overwrite option. It must yield exactly one data set, and
			// zero or several produce a message and no load.
			if(newShapefileName.toLowerCase().endsWith(".zip")){
				List<IGeoData> geoDataFiles=GeoDataFactory.getGeoDataProcessors(newShapefileName, null, System.getProperty("java.io.tmpdir"), GeoDataFactory.FILEOVERWRITEOPTION.never, true);
				if(geoDataFiles.isEmpty()){
					JOptionPane.showMessageDialog(this, "Error. File is not a shape file", "Error", JOptionPane.ERROR_MESSAGE);
					} else if(geoDataFiles.size() > 1){
						JOptionPane.showMessageDialog(this, "Error. Zip file contains multiple shapefiles. Storm Analysis requires single shapefile", "Error", JOptionPane.ERROR_MESSAGE);
					}else {
						newShapefile = geoDataFiles.get(0);
					}
			} else {
				// Other names go to getGeoDataProcessor, and a null result is reported as not a
				// valid shapefile.
				newShapefile = GeoDataFactory.getGeoDataProcessor(newShapefileName);
				if (null==newShapefile) {
					JOptionPane.showMessageDialog(this, newShapefileName+" is not a valid shape file.", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Exception e) {
			// Exceptions from either reader are shown with their message instead of propagating to
			// the listener.
			JOptionPane.showMessageDialog(this, newShapefileName+" could not be processed. Error is: "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// After any failure, the earlier geometry, if any, stays loaded while the text field keeps
		// the new name.
		if (null==newShapefile) {
			return; // error occurred, already wrote error message
		}
		// The geometry is replaced before the question below, so a "No" answer still switches the
		// basin while keeping the typed positions and angle.
		_shapefileGeometry = new CachedShapefileGeometry(newShapefile,_cc,null);
		

		// 0 is YES_OPTION. On yes, both positions move to the new centroid, the angle to the new
		// minimum-inertia azimuth, and the rectangle to the new extents. A failure reading the
		// extents is ignored.
		if (0==JOptionPane.showConfirmDialog(this, "Do you want to set lat/lon fields and optimal angles within the form to their defaults for the new shapefile?", "Lat/Lon reset", 
				JOptionPane.YES_NO_OPTION)) {
			DecimalFormat latlonFmt=new DecimalFormat("##0.00000");
			ILatLonPoint llPnt=_shapefileGeometry.getCentroid().getLatLon(_cc);
			jTextFieldDADCurveLongitude.setText(latlonFmt.format(llPnt.getLon()));
			jTextFieldDADCurveLatitude.setText(latlonFmt.format(llPnt.getLat()));
			jTextFieldRunOnceLongitude.setText(latlonFmt.format(llPnt.getLon()));
			jTextFieldRunOnceLatitude.setText(latlonFmt.format(llPnt.getLat()));
			jSpinnerRunOnceAngle.setValue(Degrees.CCToAzimuth(_shapefileGeometry.getMinInertiaAxisAngleDegreesCC()));
			try {
				MinMaxBoxLL mapExtentsLL=_shapefileGeometry.getShapefile().getMapExtentsLL();
				jTextFieldRunPatternLon1.setText(latlonFmt.format(mapExtentsLL.min().getLon()));
				jTextFieldRunPatternLat1.setText(latlonFmt.format(mapExtentsLL.min().getLat()));
				jTextFieldRunPatternLon2.setText(latlonFmt.format(mapExtentsLL.max().getLon()));
				jTextFieldRunPatternLat2.setText(latlonFmt.format(mapExtentsLL.max().getLat()));				
			} catch(Exception ignore) {
				// ignore
			}
		}
		// Refreshes the cues because whether a basin is loaded governs several enable states.
		setVisualCues();	
	}
	

	
	/** Returns null when the form values do not validate. */ 
	public StormAnalysisOptions updateStormOptions() {
		// Validation errors go to a throwaway list, so callers that need the messages call
		// validateOptions themselves. On success the widgets are written into _stormOptions, and
		// that same object is returned.
		if (!validateOptions(new ArrayList<>())) {
			return null;
		}
		updateComputationPanelOptions();
		updateRunPanelOptions();
		updateOutputOptions();
		return _stormOptions;
	}

	private void updateComputationPanelOptions() {
		// The computation-tab radio groups write only when one of their buttons is selected. An
		// empty group keeps the stored choice. hyetWantSub6Distribution is written not here but by
		// validateComputationPanelOptions, which updateStormOptions runs first.
		_stormOptions.setShapefile((null==_shapefileGeometry)?null:_shapefileGeometry.getShapefile());
		if (jRadioButtonDADCurveCentroid.isSelected()) {
			_stormOptions.setDadCurveOption(StormAnalysisOptions.PositionOption.basinCentroid);
		} else if (jRadioButtonDADCurveSpecificLocation.isSelected()) {
			_stormOptions.setDadCurveOption(StormAnalysisOptions.PositionOption.explicit);
		} else if (jRadioButtonDADCurveUnique.isSelected()) {
			_stormOptions.setDadCurveOption(StormAnalysisOptions.PositionOption.stormCenterPosition);
		}
		// Longitude and latitude share one try. An unparsable longitude skips the latitude too,
		// while a bad latitude keeps the longitude just written. Blank fields keep the stored
		// values.
		try {
			_stormOptions.setDadCurveOptionLongitude(Double.parseDouble(jTextFieldDADCurveLongitude.getText().trim()));
			_stormOptions.setDadCurveOptionLatitude(Double.parseDouble(jTextFieldDADCurveLatitude.getText().trim()));
		} catch(Exception ex) {
			// ignore
		}
		
		// Temporal Distribution 		
		PatternDef patternDef=(PatternDef)jComboBoxTemporalDistribution6Hr.getSelectedItem();
		// Both the pattern's name and its ordinal ordering are stored, which lets
		// populatePatternComboBox rebuild a pattern missing from preferences.
		_stormOptions.setHyet6Distribution(patternDef.getName());
		_stormOptions.setHyet6OrdinalOrder(patternDef.getOrdinalOrdering());
		_stormOptions.setHyetSub6PeriodsToSubdivide((Integer)jSpinnerTemporalDistributionPeriodCount.getValue());
		AllowableSub6Intervals interval=(AllowableSub6Intervals)jComboBoxTemporalDistributionSubInterval.getSelectedItem();
		// A null interval keeps the stored interval unchanged.
		if (null!=interval) {
			_stormOptions.setHyetSub6IntervalMs(interval.getMs());
		}
		if (jRadioButton1To6HrRatioUseDADCurveLoc.isSelected()) {
			_stormOptions.setHyetRatio1To6Option(StormAnalysisOptions.PositionOption.followsDADCurve);
		} else if (jRadioButton1To6HrRatioUseSpecificValue.isSelected()) {
			_stormOptions.setHyetRatio1To6Option(StormAnalysisOptions.PositionOption.explicit);
		}
		// The ratio value is stored whatever the radio choice, so the spinner's value travels with
		// the options even in Auto mode.
		_stormOptions.setHyetRatio1To6Value((Double)jSpinner1To6HrRatioUseSpecificValue.getValue());

		// Storm Size
		if (jRadioButtonStormSizeSpecificSize.isSelected()) {
			_stormOptions.setStormSizeOption(StormAnalysisOptions.PositionOption.explicit);
		} else if (jRadioButtonStormSizeUnique.isSelected()) {
			// The recompute radio is stored as stormCenterPosition. The constructor reads any
			// non-explicit value back as recompute.
			_stormOptions.setStormSizeOption(StormAnalysisOptions.PositionOption.stormCenterPosition);
		}
		try {
			_stormOptions.setStormSizeArea(Double.parseDouble(jComboBoxStormSizeArea.getSelectedItem().toString()));
		} catch (NumberFormatException ex) {
			// Validated only when a specific size is chosen; otherwise a bad entry keeps the stored size.
		}
		_stormOptions.setStormSizeForceEntireCurve(jCheckBoxStormSizeForceEntireCurve.isSelected());
		_stormOptions.setStormSizeTimeIntervalsToUse((Integer)jSpinnerStormSizeTimeIntervals.getValue());
	}

	private void updateRunPanelOptions() {
		// Without a basin the run option is saved as once, even if pattern was last selected.
		if (jRadioButtonRunOnce.isSelected() || (null==_shapefileGeometry)) {
			_stormOptions.setRunOption(StormAnalysisOptions.RunOption.once);
		} else if (jRadioButtonRunPattern.isSelected()) {
			_stormOptions.setRunOption(StormAnalysisOptions.RunOption.pattern);
		}
		if (jRadioButtonRunOnceUseDADCurveLocation.isSelected()) {
			_stormOptions.setRunOnceOption(StormAnalysisOptions.PositionOption.followsDADCurve);
		} else if (jRadioButtonRunOnceUseSpecifiedPosition.isSelected()) {
			_stormOptions.setRunOnceOption(StormAnalysisOptions.PositionOption.explicit);
		}
		try {
			_stormOptions.setRunOnceLongitude(Double.parseDouble(jTextFieldRunOnceLongitude.getText().trim()));
			_stormOptions.setRunOnceLatitude(Double.parseDouble(jTextFieldRunOnceLatitude.getText().trim()));
		} catch(Exception ignore) {
			// ignore
		}
		_stormOptions.setRunOnceAutoRotate(jRadioButtonRunOnceAutoRotate.isSelected());
		_stormOptions.setRunOnceRotationAzimuth((Double)jSpinnerRunOnceAngle.getValue());
		_stormOptions.setRunOnceAdjDepthForRotation(!jCheckBoxRunOnceIgnoreStormOrientation.isSelected());

		// The CPU and maxima spinners have Integer models and the rotation spinners Double models,
		// matching these casts.
		_stormOptions.setRunPattCpuCoresToUtilize((Integer)jSpinnerCpuCores.getValue());
		_stormOptions.setRunPattConstrainLatLon(jCheckBoxRunPatternRectConstraint.isSelected());
		// Each pair is stored sorted so that 1 holds the smaller value. Longitude 1 = -95 and
		// Longitude 2 = -100 save -100 and -95. Latitudes are parsed only after both longitudes
		// succeed, and a failure leaves the remaining stored limits unchanged.
		try {
			double d1=Double.parseDouble(jTextFieldRunPatternLon1.getText().trim());
			double d2=Double.parseDouble(jTextFieldRunPatternLon2.getText().trim());
			_stormOptions.setRunPattLimitLon1((d1<d2)?d1:d2);
			_stormOptions.setRunPattLimitLon2((d1<d2)?d2:d1);
			d1=Double.parseDouble(jTextFieldRunPatternLat1.getText().trim());
			d2=Double.parseDouble(jTextFieldRunPatternLat2.getText().trim());
			_stormOptions.setRunPattLimitLat1((d1<d2)?d1:d2);
			_stormOptions.setRunPattLimitLat2((d1<d2)?d2:d1);
		} catch (Exception ignore) {
			// ignore
		}
		_stormOptions.setRunPattConstrainRotation(jCheckBoxRunPattRotationContraint.isSelected());
		try {
			_stormOptions.setRunPattRotationConstraint1((Double)jSpinnerConstrainRotation1.getValue());
			_stormOptions.setRunPattRotationConstraint2((Double)jSpinnerConstrainRotation2.getValue());
		} catch (Exception ignore) {
			// ignore
		}
		if (jRadioButtonSearchLimitStormCenter.isSelected()) {
			_stormOptions.setRunPattLimitStormOption(StormAnalysisOptions.RunPatternLimitStorm.stormCenter);
		} else if (jRadioButtonSearchLimitIsohyet.isSelected()) {
			_stormOptions.setRunPattLimitStormOption(StormAnalysisOptions.RunPatternLimitStorm.isohyet);
		}	
		// The isohyet is stored whether or not the isohyet radio is chosen.
		_stormOptions.setRunPattLimitStormIsohyet((TinEllipseMetaDataV1.Isohyet) jComboBoxSearchLimitIsohyet.getSelectedItem());
		try {
			// Increment and tolerance share one try, so an unparsable increment also skips the
			// tolerance.
			_stormOptions.setRunPattDistBetweenTrials(Double.parseDouble(jTextFieldDistIncrement.getText().trim()));
			_stormOptions.setRunPattDistReqPrecision(Double.parseDouble(jTextFieldDistTolerance.getText().trim()));
		} catch (Exception ignore) {
			// ignore
		}
		_stormOptions.setRunPattRotationBetweenTrials((Double)jSpinnerRotationIncrement.getValue());
		_stormOptions.setRunPattRotationReqPrecision((Double)jSpinnerRotationTolerance.getValue());
		_stormOptions.setRunPattMutlipleMaxima(jRadioButtonDefineMultipleMaximums.isSelected());
		_stormOptions.setRunPattSaveLocalMaximaCount((Integer)jSpinnerSaveMultipleMaximums.getValue());	
	}

    private void updateOutputOptions()
    {
        // Writes every output-tab value. The durations go through getDurationForSpinnerAndDropdown
        // and are stored as milliseconds.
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
            _stormOptions.setOutputPmpRatioRatio(Double.parseDouble(jTextFieldPMPRatio.getText().trim()));
        }
        catch (Exception ex)
        {
            // An unparsable ratio is stored as 0.0 rather than keeping the previous value.
            _stormOptions.setOutputPmpRatioRatio(0.0);
        }
        _stormOptions.setOutputPmpRatioTimespanOffsetMs(getDurationForSpinnerAndDropdown(jSpinnerPMPRatio, jComboBoxPMPRatio));
        // Falls back to 1 Jan 2000 when no start date is entered
        _stormOptions.setOutputPmpStartDate((militaryDateTimeFieldPMPStart.getDate() == null) ? new Date(100, 0, 1) : militaryDateTimeFieldPMPStart.getDate());
        _stormOptions.setOutputHyetPostStormOrdinals(jCheckBoxHyetographPostStorm.isSelected());
        _stormOptions.setOutputHyetPostStormDurationMs(getDurationForSpinnerAndDropdown(jSpinnerHyetographPostStorm, jComboBoxHyetographPostStorm));
    }
    
    /**
     * Splits a millisecond duration into count and unit. The unit is the one
     * getLargestIntegralDuration returns, and integer division drops any remainder. The long
     * autoboxes to Long, matching the spinners' Long models. With a unit of U ms, a duration of 6U
     * shows as 6.
     */
    private void setDurationForSpinnerAndDropdown(long durMs, javax.swing.JSpinner spinner, javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> comboBox)
    {
        IDateTimeHelper.DURATIONCHOICES dur = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(durMs);
        long value = durMs / dur.getMilliseconds();
        spinner.setValue(value);
        comboBox.setSelectedItem(dur);
    }

    /**
     * Inverse of the setter: count times unit length, so 3 with a unit of U ms gives 3U. The cast
     * unboxes a Long, and a null unit throws NullPointerException.
     */
    private long getDurationForSpinnerAndDropdown(javax.swing.JSpinner spinner, javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> comboBox)
    {
        long value = (long) spinner.getValue();
        IDateTimeHelper.DURATIONCHOICES dur = (IDateTimeHelper.DURATIONCHOICES) comboBox.getSelectedItem();
        return value * dur.getMilliseconds();
    }
    
    /**
     * Maps the combo label, ignoring case, to a Level: Normal to INFO, Detailed to FINE, Debug to
     * FINEST. Any other text falls through default to INFO.
     */
    private Level getLogLevel()
    {
        Level level;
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
    
    /**
     * Chooses the label by threshold. INFO and above, including WARNING and SEVERE, show Normal.
     * CONFIG and FINE show Detailed, and FINER and FINEST show Debug. Anything below FINEST, such
     * as ALL, changes nothing and the combo keeps its current item.
     */
    private void setLogLevel(Level level)
    {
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
    
    /**
     * Runs all three validators before combining their results, so every tab's errors reach the
     * list even when an earlier tab fails.
     */
    public boolean validateOptions(List<ErrorMessage> errors)
    {
        boolean b1 = validateComputationPanelOptions(errors);
        boolean b2 = validateRunPanelOptions(errors);
        boolean b3 = validateOutputPanelOptions(errors);
        return b1 && b2 && b3;
    }
    
    private boolean validateComputationPanelOptions(List<ErrorMessage> errors)
    {
        // Each validator compares the list size before and after, so errors already in the
        // caller's list do not make it fail.
        int errorCountOrig = errors.size();
        double d = 0;
        
        // Without a basin the D-A-D curves cannot come from a centroid or per position, so an
        // explicit position is required.
        if ((_shapefileGeometry == null) && (!jRadioButtonDADCurveSpecificLocation.isSelected()))
        {
            errors.add(new ErrorMessage(Level.SEVERE, "The Depth-Area-Duration location option must be set to 'Use specified position' when no shapefile is specified"));
        }

        try
        {
            // A coordinate is checked when the specified-position radio is on or its field is not
            // blank, against -180..180 and -90..90. One catch covers both, so an unparsable
            // longitude skips the latitude check and adds one combined message.
            if ((jRadioButtonDADCurveSpecificLocation.isSelected()) || (jTextFieldDADCurveLongitude.getText().trim().length() > 0))
            {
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
        
        // Validation also stores the sub-six-hour checkbox in the options object. No other method
        // here writes that field.
        _stormOptions.setHyetWantSub6Distribution(jCheckBoxTemporalDistributionSub6Hr.isSelected());
        
        // Likewise, the storm size must be explicit when no basin is loaded.
        if ((_shapefileGeometry == null) && (!jRadioButtonStormSizeSpecificSize.isSelected()))
        {
            errors.add(new ErrorMessage(Level.SEVERE, "The Storm option 'Use specific storm size' must be specified when no shapefile is specified"));
        }
        
        if (jRadioButtonStormSizeSpecificSize.isSelected())
        {
            // Parses the selected item's text: a typed entry stays a String once one failed to
            // convert. A null selection throws NullPointerException.
            double stormSize;
            try
            {
                stormSize = Double.parseDouble(jComboBoxStormSizeArea.getSelectedItem().toString());
            }
            catch (NumberFormatException ex)
            {
                errors.add(new ErrorMessage(Level.SEVERE, "The storm size specified is not a valid number"));
                // An unparsable size ends this validator at once with false, since nothing else
                // remains to check.
                return false;
            }
            // A size with no matching isohyet is compared with the first and last constants'
            // areas, which act as the allowed minimum and maximum. A size between them without a
            // match adds no error.
            Isohyet isohyet = Isohyet.getIsohyetFromArea(stormSize);
            if (isohyet == null)
            {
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

        // Without a basin, any choice other than run once is an error, and nothing else on the tab
        // is checked.
        if ((_shapefileGeometry == null) && (!jRadioButtonRunOnce.isSelected()))
        {
            errors.add(new ErrorMessage(Level.SEVERE, "The Run option specifying 'Run once...' must be selected when no shapefile is specified"));
        }
        else if (jRadioButtonRunOnce.isSelected())
        {
            // Run-once coordinates are checked only for the specified-position choice, with the
            // same ranges and combined message as the D-A-D fields.
            if (jRadioButtonRunOnceUseSpecifiedPosition.isSelected())
            {
                try
                {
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
            
            // Auto rotation is an error when run once is chosen with no basin loaded.
            if ((_shapefileGeometry == null) && (jRadioButtonRunOnceAutoRotate.isSelected()))
            {
                errors.add(new ErrorMessage(Level.SEVERE, "The option to auto align the storm to coincide with the basin requires a valid shapefile to be defined."));
            }
        }
        else if (jRadioButtonRunPattern.isSelected())
        {
            try
            {
                // A rectangle value is checked when the constraint checkbox is enabled and
                // selected, or when its field is not blank. Extents filled in by the constructor
                // are therefore range-checked even with the constraint off.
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
                // The increment must parse and be positive. An unparsable tolerance counts as 0.0
                // and passes, while a negative one fails. An unparsable increment adds the
                // combined distance message instead.
                double d1 = Double.parseDouble(jTextFieldDistIncrement.getText().trim());
                double d2 = 0.0;
                try
                {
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
        
        // With file logging on, the only file check is whether getCanonicalPath throws on the
        // typed path. The file's existence is not tested.
        if (jCheckBoxLogToFile.isSelected())
        {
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

        // Rebuilding the summary both refreshes the output tab and adds its date and ratio errors
        // to the list.
        errors.addAll(updateOutputTextInfo());
        return (errorCountOrig == errors.size());
    }

    /**
     * Declared for Double items, yet an edited value can be a String. That is why readers parse
     * its toString.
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
    /**
     * Each duration combo pairs with the spinner of the same suffix. Values move between them and
     * milliseconds only through the two duration helpers.
     */
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPostStorm;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPreStorm;
    private javax.swing.JComboBox<String> jComboBoxLogLevel;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxPMPRatio;
    private javax.swing.JComboBox<TinEllipseMetaDataV1.Isohyet> jComboBoxSearchLimitIsohyet;
    /**
     * Holds PatternDef items, rebuilt by populatePatternComboBox after each successful edit.
     */
    private javax.swing.JComboBox<PatternDef> jComboBoxTemporalDistribution6Hr;
    /**
     * Holds AllowableSub6Intervals constants. A null selection is skipped when saving.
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
    /**
     * A null date here blocks the hyetograph summary and is replaced by a fixed fallback date when
     * saving.
     */
    private MilitaryDateTimeField militaryDateTimeFieldPMPStart;
    // End of variables declaration//GEN-END:variables
}
