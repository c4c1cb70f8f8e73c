package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;
import org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField;

/**
 * Options panel for an HMR52 storm analysis, split into three tabs: Computation Options, Run
 * Options and Output Options. The fields are only the widgets. initComponents creates, wires and
 * lays them out, and every handler it points to is a method of this class named after the widget
 * and event.
 */
public class StormAnalysisPanel extends javax.swing.JPanel
{
    /**
     * Each ButtonGroup lets at most one of its radio buttons be selected. A new ButtonGroup starts
     * with none selected, so every group here reads as "no choice" until code selects a button.
     * Nothing in initComponents selects one.
     */
    private ButtonGroup buttonGroup1to6;
    private ButtonGroup buttonGroupAppendOrReplace;
    private ButtonGroup buttonGroupDAD;
    private ButtonGroup buttonGroupFilterResults;
    private ButtonGroup buttonGroupOptimizeStormLocation;
    private ButtonGroup buttonGroupRunPatternChoice;
    private ButtonGroup buttonGroupSkipLocations;
    private ButtonGroup buttonGroupStormRotationOption;
    private ButtonGroup buttonGroupStormSizeOpt;
    /**
     * Sits in the Temporal Hyetograph Distribution panel, to the right of the ratio controls. It
     * gets only the space that layout stretches out to it, because its own layout asks for zero
     * size.
     */
    private HyetographPanel hyetographPanel1;
    private javax.swing.JButton jButtonBasinFile;
    /**
     * Unlike its neighbors this button is public, so code outside this class can reach it and may
     * change its state or listeners.
     */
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
     * The hyetograph pre-storm, post-storm and PMP ratio combos hold
     * IDateTimeHelper.DURATIONCHOICES items and start empty. The unit shown beside each Long
     * spinner is whatever gets added to them later.
     */
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPostStorm;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxHyetographPreStorm;
    private javax.swing.JComboBox<String> jComboBoxLogLevel;
    private javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES> jComboBoxPMPRatio;
    private javax.swing.JComboBox<TinEllipseMetaDataV1.Isohyet> jComboBoxSearchLimitIsohyet;
    /**
     * Typed as Double, but the combo is made editable, so a value can be typed that is not one of
     * the listed choices.
     */
    private javax.swing.JComboBox<Double> jComboBoxStormSizeArea;
    private javax.swing.JComboBox<PatternDef> jComboBoxTemporalDistribution6Hr;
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

    /**
     * Creates every component, sets models and tooltips, connects listeners to this class's
     * handler methods, and builds the nested GroupLayouts. It makes fresh components each time it
     * runs, so any field read before it has run is null.
     */
    private void initComponents()
    {

        // Every widget is constructed here, before any is configured or placed. The layout code
        // below refers to components in many panels, and a GroupLayout rejects a null component,
        // so all of them must exist before the first addComponent call.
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

        // Keeps all tabs on one row with scroll arrows instead of wrapping them into several rows
        // when the panel is narrow.
        jTabbedPaneOptions.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        jTabbedPaneOptions.setToolTipText("<html>Selecting this places the storm center at the same location<br>\nused to establish the depth-area-duration curve.</html>");
        // This listener is attached before any tab is added. Adding the first tab selects it, so
        // the handler already runs inside initComponents, at the "Computation Options" addTab
        // call. At that moment the Run Options and Output Options widgets exist but are not yet
        // configured.
        jTabbedPaneOptions.addChangeListener(new ChangeListener()
        {

            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jTabbedPaneOptionsStateChanged(evt);
            }
        });

        jLabelBasinFile.setText("Basin shapefile:");

        // The basin file text is acted on only when the field loses focus. Code that reads the
        // field at any other time sees the raw typed text, which may not have been through the
        // handler yet.
        jTextFieldBasinFile.addFocusListener(new FocusAdapter()
        {

            @Override
            public void focusLost(FocusEvent evt)
            {
                jTextFieldBasinFileFocusLost(evt);
            }
        });

        jButtonBasinFile.setText("Browse...");
        // The Browse button and the focus handler above both lead to the basin file, so a path can
        // arrive by either route.
        jButtonBasinFile.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jButtonBasinFileActionPerformed(evt);
            }
        });

        jPanelDADCurves.setBorder(BorderFactory.createTitledBorder("Depth-Area-Duration Curve Options"));

        // The three DAD curve choices share one group, so selecting one clears the other two. Each
        // has its own action handler, and that handler runs only on user clicks and doClick, not
        // on setSelected.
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

        // The DAD longitude and latitude fields have no focus or action listener. Their text is
        // taken as typed wherever it is read, and nothing here limits it to the ranges given in
        // the tooltips.
        jTextFieldDADCurveLongitude.setToolTipText("<html>The decimal value for the longitude. e.g. 96.5.<br>Valid values typically range from 75 to 105 degrees</html>");

        jLabelDADCurveLongitude.setText("Longitude:");

        jLabelDADCurveLatitude.setText("Latitude:");

        jTextFieldDADCurveLatitude.setToolTipText("<html>The decimal value for the latitude. e.g. 33.25.<br>Valid values typically range from 20 to 50 degrees</html>");

        // Each GroupLayout below needs every component it places in both its horizontal and its
        // vertical group. A component missing from either one makes GroupLayout throw when the
        // panel is laid out.
        GroupLayout jPanelDADCurvesLayout = new GroupLayout(jPanelDADCurves);
        jPanelDADCurves.setLayout(jPanelDADCurvesLayout);
        // The 21-pixel gap indents the longitude and latitude row under the "Use specified
        // position" button. Both text fields are fixed at 70 pixels, so long entries scroll inside
        // the field instead of widening it.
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
        // Vertically the buttons stack in the order centroid, unique, specific location. This is
        // not the order they were added to the group, and the group's order has no effect on
        // display.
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

        // The storm size choice is either recomputed per location and rotation, or fixed at one
        // area.
        jPanelStormSize.setBorder(BorderFactory.createTitledBorder("Storm Size Options"));

        // The "force entire curve" checkbox and the time intervals spinner sit under the recompute
        // option. The Area combo sits under the specific size option. Nothing in this method
        // enables or disables them to match the choice.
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

        // An editable combo returns whatever the user typed through its editor. The 10 to 20000
        // square mile range in the tooltip is not enforced by the combo, so the reader of this
        // value must check it.
        jComboBoxStormSizeArea.setEditable(true);
        jComboBoxStormSizeArea.setToolTipText("<html>Choices for all the standard nomograph values are shown although any value (from 10-20000 sq miles) is acceptable</html>");

        jLabelStormSizeAreaPostfix.setText("sq mi.");

        jCheckBoxStormSizeForceEntireCurve.setText("Force definition of entire curve");
        jCheckBoxStormSizeForceEntireCurve.setToolTipText("<html>The application optimizes the computation of the Storm Area-Basin Average Precipitation\n<br>curve (see figure 18 in the HMR52 user manual) and rarely requires computes for more\n<br>than a few storm sizes for a given location. Checking this forces the application to compute\n<br>storm sizes to define the entire curve even though it is unnecessary for the computations.\n<br>Check this if the resultant curve is needed for some other purpose.</html>");

        jLabelStormSizeTimeIntervals.setText("Time intervals to use:");

        // Integer model with default 4, minimum 1 and maximum 18, stepping by 1. The spinner's
        // getValue returns an Integer. The arrows stop at the bounds, because the model returns
        // null past them and the spinner then keeps its value.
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
        // The 37-pixel horizontal gap for the Area row, against 21 for the rows above, indents it
        // under the second radio button. That button is itself placed after a container gap.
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

        // The combo starts empty. Adding the first item to an empty DefaultComboBoxModel makes
        // that item selected, which fires this combo's ActionListener. Filling the combo therefore
        // already runs the handler below.
        jComboBoxTemporalDistribution6Hr.setToolTipText("<html>This is the distribution to use for the 6 hour periods.<br>If some other distribution than the standard one is selected, it must contain exactly 12 periods.</html>");
        jComboBoxTemporalDistribution6Hr.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jComboBoxTemporalDistribution6HrActionPerformed(evt);
            }
        });

        // Edit opens the selected 6 hour distribution through its own handler. This method does
        // not check that anything is selected.
        jButtonTemporalDistribution6Hr.setText("Edit");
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
        // Only this checkbox has a listener in the sub-6 hour group. The interval combo and the
        // period count spinner are read on demand.
        jCheckBoxTemporalDistributionSub6Hr.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxTemporalDistributionSub6HrActionPerformed(evt);
            }
        });

        jLabelTemporalDistributionSub6HrInterval.setText("Interval:");

        // The interval combo, typed to AllowableSub6Intervals, starts empty and has no listener,
        // so filling it fires no handler.
        jComboBoxTemporalDistributionSubInterval.setToolTipText("<html>This defines the sub-6 hour duration to use.</html>");

        jLabelTemporalDistributionPeriodCount.setText("Periods to subdivide:");

        // Integer model with default 4 and range 1 to 12. The upper bound matches the 12 six-hour
        // periods in the tooltip on the 6 hr distribution combo, so every period can be subdivided
        // but no more.
        jSpinnerTemporalDistributionPeriodCount.setModel(new SpinnerNumberModel(4, 1, 12, 1));
        jSpinnerTemporalDistributionPeriodCount.setToolTipText("<html>This defines the number of 6 hours periods to subdivide\n<br>to the shorter interval. Typically HMR52 requires that only\n<br>the 4 largest 6 hour periods be subdivided. Subdividing more\n<br>periods will make little difference in the results and will\n<br>increase computation times somewhat as more temporal\n<br>TIN images must be generated.</html>");

        jLabelTemporalDistribution1To6HrRatio.setText("1 hr to 6 hr ratio:");

        // "Auto" takes the ratio from the D-A-D curve location. The spinner is used with "Use
        // specified value". Both buttons are in buttonGroup1to6 and start unselected.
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

        // Double model with default 0.3 and range 0.27 to 0.35, stepping by 0.01. getValue returns
        // a Double, so a reader that casts to Integer or Long will fail.
        jSpinner1To6HrRatioUseSpecificValue.setModel(new SpinnerNumberModel(0.3, 0.27, 0.35, 0.01));
        jSpinner1To6HrRatioUseSpecificValue.setToolTipText("<html>Typical values range from 0.27 to 0.35<html>");

        // This layout holds only a stretchable zero-size gap, so the panel contributes no
        // preferred size of its own. Any child added to hyetographPanel1 must also be put into
        // these groups, or GroupLayout throws when laying it out.
        GroupLayout hyetographPanel1Layout = new GroupLayout(hyetographPanel1);
        hyetographPanel1.setLayout(hyetographPanel1Layout);
        hyetographPanel1Layout.setHorizontalGroup(hyetographPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );
        hyetographPanel1Layout.setVerticalGroup(hyetographPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE)
        );

        // Label above hyetographPanel1, in the same row as the 6 hr distribution combo.
        jLabel1.setText("6 Hour distribution pattern:");

        GroupLayout jPanelTemporalDistributionLayout = new GroupLayout(jPanelTemporalDistribution);
        jPanelTemporalDistribution.setLayout(jPanelTemporalDistributionLayout);
        // The ratio row ends with hyetographPanel1, whose maximum is Short.MAX_VALUE, so it takes
        // all spare width to the right of the ratio spinner.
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
        // hyetographPanel1 is in a trailing group that runs alongside the three rows below the
        // distribution combo. It spans their combined height and stretches with the panel, while
        // the rows keep their fixed gaps of 10 and 11 pixels.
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
        // The basin file row and the DAD panel stack on the left. The storm size panel sits to
        // their right and takes spare width. The temporal distribution panel spans the full width
        // below.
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
        // The parallel group is created non-resizable, so this row stays at its preferred height.
        // The storm size panel is fixed at 137 pixels, and the DAD panel, with no maximum,
        // stretches to the same height.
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

        // The first tab added becomes index 0 and is selected at once, so the tab change handler
        // fires here. Tabs are added in the order Computation, Run, Output, and code that switches
        // on the selected index depends on that order.
        jTabbedPaneOptions.addTab("Computation Options", jPanelComputationOptions);

        // Run once and run pattern share one group. Each handler is expected to switch the card
        // panel below, because nothing here connects the buttons to the cards.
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

        // CardLayout shows one child at a time, picked by the name given when the child is added.
        // The first child added, "RunOncePanel", is the one shown until code calls show with
        // another name.
        jPanelRunOptionsCardpanel.setLayout(new CardLayout());

        // The run-once storm position is either the D-A-D curve location or the typed longitude
        // and latitude. Those two text fields have no listeners and are read on demand.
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

        // Double model from -360 to 360 degrees, stepping by 1. Since both signs are allowed, -90
        // and 270 are separate values even though they name the same azimuth on a full circle. Any
        // normalizing has to happen where the value is used.
        jSpinnerRunOnceAngle.setModel(new SpinnerNumberModel(0.0, -360.0, 360.0, 1.0));

        jLabelRunOnceLatitude.setText("Latitude:");

        jLabelRunOnceAnglePostfix.setText("degrees");

        jLabelRunOnceLongitude.setText("Longitude:");

        // Auto rotate and manual rotate share one group. The angle spinner belongs with manual
        // rotate but has no listener of its own and is read on demand.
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
        // The trailing container gap starts at 212 pixels, which holds the run-once controls well
        // left of the right edge even at the smallest width.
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
        // Vertically the D-A-D location button comes first even though the specified position row
        // was added to the horizontal group first. Top-to-bottom order comes only from the
        // vertical group.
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

        // "RunOncePanel" is the key CardLayout.show needs. Code that switches cards must use
        // exactly this string, because an unknown name is ignored and the current card stays
        // visible.
        jPanelRunOptionsCardpanel.add(jPanelRunOnce, "RunOncePanel");

        jPanelPatternConstraints.setBorder(BorderFactory.createTitledBorder("Pattern Search Area Limit Optimization"));
        jPanelPatternConstraints.setToolTipText("These define the limits where the storm can be positioned");

        jLabelRunPatternLon1.setText("Longitude 1:");

        // The four rectangle fields, Lon1, Lat1, Lat2 and Lon2, each run their own handler when
        // focus leaves them. A value is handled only after the user moves focus away, so reading
        // the text right after typing can see input that has not been handled yet.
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

        // The label, the two radio buttons, the isohyet combo and the trailing label form one
        // sentence: skip storm locations where the center, or the chosen isohyet, is outside the
        // basin boundary.
        jLabelSearchLimit1.setText("Skip storm locations where ");

        // Storm center and isohyet share one group and start unselected.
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

        // Filling this empty combo with its first TinEllipseMetaDataV1.Isohyet item selects that
        // item and fires this listener, as with the other combos that start empty.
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

        // Only when checked are the four rectangle fields meant to bound the pattern search. Their
        // focus handlers still run when the box is unchecked.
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

        // Both rotation bounds are Double models from -360 to 360 degrees. Neither model relates
        // to the other, so the first bound can be set above the second, and any ordering rule
        // belongs in the two change handlers or in the code that uses the bounds.
        jSpinnerConstrainRotation2.setModel(new SpinnerNumberModel(0.0, -360.0, 360.0, 1.0));
        jSpinnerConstrainRotation2.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerConstrainRotation2StateChanged(evt);
            }
        });

        // A change listener fires for every value change, including ones made by setValue in code.
        // A handler that sets the other bound's spinner will fire that spinner's listener in turn.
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

        // The checkbox comes before the two spinners in the same row, giving the text "from X
        // degrees to Y degrees".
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

        // The initial distance and final tolerance are free text in miles. They are handled only
        // on focus loss, and nothing here enforces that the tolerance is smaller than the
        // increment.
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

        // The minimum of 1.0 means the spinner can never give a zero rotation step, so stepping
        // through rotations with this value always moves forward.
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

        // The tolerance may be 0.0, unlike the increment. Code that divides by it, or loops until
        // a step is smaller than it, must handle zero.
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

        // Single maximum and multiple maximums share one group. The "Limit to" spinner belongs
        // with multiple maximums, but nothing here enables or disables it.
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

        // Integer model with default 5 and minimum 0. The null maximum leaves it unbounded. Zero
        // is allowed, so the count of saved storm sequences can be zero.
        jSpinnerSaveMultipleMaximums.setModel(new SpinnerNumberModel(5, 0, null, 1));

        jLabelSaveMultipleMaximums.setText("Limit to:");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The trailing gap of up to 188 pixels keeps the filtering options left-aligned inside
        // jPanel1.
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
        // The increment labels and controls line up in columns because each column is a parallel
        // group shared by the distance row and the rotation row. The different gaps of 18 and 30
        // pixels after the postfix labels make up for "degrees" and "miles" being different
        // widths.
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

        // Integer model with minimum 1 and no upper bound. Nothing here relates the value to the
        // processors available, so a count above the machine's cores is accepted.
        jSpinnerCpuCores.setModel(new SpinnerNumberModel(1, 1, null, 1));

        // The feedback area is read-only, for messages from code, not input. With line wrap on, it
        // tracks the viewport width, so long lines wrap at word boundaries instead of scrolling
        // sideways. The 20 columns and 5 rows only set its preferred size.
        jTextAreaFeedback.setEditable(false);
        jTextAreaFeedback.setColumns(20);
        jTextAreaFeedback.setLineWrap(true);
        jTextAreaFeedback.setRows(5);
        jTextAreaFeedback.setWrapStyleWord(true);
        jScrollPaneFeedback.setViewportView(jTextAreaFeedback);

        GroupLayout jPanelRunPatternLayout = new GroupLayout(jPanelRunPattern);
        jPanelRunPattern.setLayout(jPanelRunPatternLayout);
        // The iteration constraints panel is fixed at 575 pixels wide. The feedback scroll pane
        // spans the full width under the three upper blocks.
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

        // "RunPatternPanel" is the second CardLayout key. It must match the name used when showing
        // the pattern card.
        jPanelRunOptionsCardpanel.add(jPanelRunPattern, "RunPatternPanel");

        GroupLayout jPanelRunOptionsLayout = new GroupLayout(jPanelRunOptions);
        jPanelRunOptions.setLayout(jPanelRunOptionsLayout);
        // The card panel's minimum and preferred width are 0, so the Run Options panel's width is
        // driven by the two radio buttons. The cards take whatever width that leaves, up to
        // Short.MAX_VALUE.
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

        // Second tab, index 1.
        jTabbedPaneOptions.addTab("Run Options", jPanelRunOptions);

        jPanel2.setBorder(BorderFactory.createTitledBorder("Logging Options"));

        // Only this checkbox in the logging block has a listener. The level combo, the path field
        // and the append or replace choice are all read on demand.
        jCheckBoxLogToFile.setText("Log results to file");
        jCheckBoxLogToFile.setToolTipText("This must be a shapefile that contains Point data with a NAME, ID, or DSSB column in the .dbf file");
        jCheckBoxLogToFile.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                jCheckBoxLogToFileActionPerformed(evt);
            }
        });

        // The level combo holds the strings "Normal", "Detailed" and "Debug" in this order. Code
        // that maps getSelectedIndex to a level relies on index 0, 1 and 2 keeping that order.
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

        // Append and replace share one group with no listeners and start with neither selected.
        // Code reading the choice must handle the case where both are unselected.
        buttonGroupAppendOrReplace.add(jRadioButtonAppendLogfile);
        jRadioButtonAppendLogfile.setText("Append to log file");

        buttonGroupAppendOrReplace.add(jRadioButtonReplaceLogfile);
        jRadioButtonReplaceLogfile.setText("Replace log file");

        jLabelAppendOrReplaceLogfile.setText("For each storm position/rotation: ");

        // No listener is attached, so this checkbox is read on demand like the append or replace
        // choice.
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
        militaryDateTimeFieldPMPStart.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent evt)
            {
                militaryDateTimeFieldPMPStartFocusLost(evt);
            }
        });

        // The pre-storm and post-storm checkboxes each pair with a Long spinner and a duration
        // combo. All of them have their own handlers, so toggling, counting or picking a unit each
        // triggers handling separately.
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

        // Built from Long values, so getValue returns a Long, not an Integer. The minimum is 0 and
        // the null maximum leaves it unbounded. Handlers that cast to Integer will fail.
        jSpinnerHyetographPreStorm.setModel(new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), null, Long.valueOf(1)));
        jSpinnerHyetographPreStorm.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerHyetographPreStormStateChanged(evt);
            }
        });

        // Long model with default 144, minimum 0 and no maximum. As with the other Long spinners,
        // its meaning depends on the unit chosen in jComboBoxPMPRatio beside it.
        jSpinnerPMPRatio.setModel(new SpinnerNumberModel(Long.valueOf(144), Long.valueOf(0), null, Long.valueOf(1)));
        jSpinnerPMPRatio.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                jSpinnerPMPRatioStateChanged(evt);
            }
        });

        // The ratio text is handled only when focus leaves the field, so the text can differ from
        // the handled ratio until then.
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

        // The three duration combos start empty. The first item added to each selects itself and
        // fires that combo's listener, so filling them runs these handlers.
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

        // The content type is HTML, so text given to setText is parsed as HTML markup. Plain text
        // containing "<" or "&" must be escaped to show as typed.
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
        // The three spinners are forced to one common width whatever sizes were given for them in
        // the horizontal group, so the pre-storm, ratio and post-storm rows stay aligned.
        jPanelHyetographOutputOptionsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jSpinnerHyetographPostStorm, jSpinnerHyetographPreStorm, jSpinnerPMPRatio});
        // Top to bottom the rows run: pre-storm, apply ratio, PMP start date, post-storm, then the
        // HTML pane. The horizontal groups list them differently, but only this vertical group
        // decides the order.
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
        // The logging panel spans the full width. The hyetograph options panel is indented by one
        // container gap and also stretches to the right edge.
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

        // Third tab, index 2.
        jTabbedPaneOptions.addTab("Output Options", jPanelOutputOptions);

        // The panel itself holds only the tabbed pane, which fills all of its width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jTabbedPaneOptions)
        );
        // The tabbed pane prefers 459 pixels of height and grows to fill the panel, with no gap
        // beneath it.
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jTabbedPaneOptions, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
                        .addGap(0, 0, 0))
        );
    }
}
