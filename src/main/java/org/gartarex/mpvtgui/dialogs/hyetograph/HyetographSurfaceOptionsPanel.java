/*
 * Builds the options form for the hyetograph surface tool: it loads a
 * HyetographSurfaceToolSettings object into Swing controls, checks the user's edits and writes
 * them back into that same object. The constructor fills the controls from the settings and wires
 * the listeners. Edits to the start or end date text are forwarded to the pattern sub-panel as a
 * time window, together with the current interval length. Two radio buttons switch between the
 * hyetograph and pattern sub-panels; each switch resizes the ancestor components and repacks the
 * enclosing dialog. setVisualCues keeps enabled states in line with the log checkbox and the
 * pattern panel's smoothing checkbox. validateSelections only reads controls and appends error
 * messages; values are written back only by updateHyetographSurfaceToolSettings.
 */
package org.gartarex.mpvtgui.dialogs.hyetograph;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.prefs.workspace.HyetographSurfaceToolSettings;
import org.gartarex.mpvtutil.util.ErrorMessage;

public class HyetographSurfaceOptionsPanel extends JPanel {
    
    /**
     * The settings object this panel reads at construction and writes in
     * updateHyetographSurfaceToolSettings. The same reference is passed to both specification
     * sub-panels in initComponents. It is null when the no-argument constructor is used.
     */
    private final HyetographSurfaceToolSettings  _hyetographSurfaceToolSettings;
    
    /**
     * Creates new form HyetographSurfaceOptionsPanel
     */
    public HyetographSurfaceOptionsPanel() {
        // With null settings, the other constructor skips every load and listener step and leaves
        // only the generated form. The duration combo gets no enum model, both specification
        // panels stay visible, and updateHyetographSurfaceToolSettings returns null.
        this(null);
        
    }
    
    
    public HyetographSurfaceOptionsPanel (HyetographSurfaceToolSettings hyetographSurfaceToolSettings) {
        // Assigned before initComponents because that method passes this field into the two
        // specification panel constructors. Swapping the two lines would hand them null.
        _hyetographSurfaceToolSettings = hyetographSurfaceToolSettings;
        initComponents();
        if (_hyetographSurfaceToolSettings != null) {
            // Each stored override is applied only when present; a null override leaves the date
            // field as initComponents left it.
            if (_hyetographSurfaceToolSettings.getImageStartTimeOverride_volatile() != null) {
                militaryDateTimeFieldStart.setDate(_hyetographSurfaceToolSettings.getImageStartTimeOverride_volatile());
            }
            if (_hyetographSurfaceToolSettings.getImageEndTimeOverride_volatile() != null) {
                militaryDateTimeFieldEnd.setDate(_hyetographSurfaceToolSettings.getImageEndTimeOverride_volatile());
            }
            // Listeners are attached after the stored dates are loaded. From here on, every
            // insert, remove or attribute change in either date text makes MyDocumentListener send
            // the time window to the pattern panel again.
            militaryDateTimeFieldStart.getDateDocument().addDocumentListener(new MyDocumentListener());
            militaryDateTimeFieldEnd.getDateDocument().addDocumentListener(new MyDocumentListener());
            
            // Scales the stored ratio to a whole percent for the slider's default 0–100 range. For
            // example, 0.15 × 100 = 15.0 rounds to 15, and 15 % 101 is still 15.
            int percent = (int)Math.round(_hyetographSurfaceToolSettings.getHyetographOrdinateMaxMissingRatio() * 100.0) % 101;
            // When the value differs from the slider's default of 15, setValue fires the change
            // listener, which writes the same text. The explicit setText below also covers the
            // case where no event fires.
            jSliderAllowableMissingPercent.setValue(percent);
            jTextFieldAllowableMissingPercent.setText(Integer.toString(percent) + "%");
            
            
            // Gives the pattern panel its first time window: both dates as loaded, plus the stored
            // interval in milliseconds taken straight from the settings, before the spinner and
            // unit combo are filled.
            patternSpecificationPanel.setImageTimeWindow(militaryDateTimeFieldStart.getDate(), 
                    militaryDateTimeFieldEnd.getDate(), 
                    _hyetographSurfaceToolSettings.getIncrementalSurfaceTinDurationInMs());
            // The unit combo is filled here rather than in initComponents, with every
            // DURATIONCHOICES value. The casts in validateSelections,
            // updateHyetographSurfaceToolSettings and adjustPatternPanel rely on its items being
            // that enum type.
            jComboBoxDurationUnits.setModel(new javax.swing.DefaultComboBoxModel<>(IDateTimeHelper.DURATIONCHOICES.values()));
            {
                // Splits the stored millisecond interval into a count and the unit returned by
                // getLargestIntegralDuration. For example, if that unit is worth 3,600,000 ms,
                // 7,200,000 ms shows as count 2 with that unit selected.
                // updateHyetographSurfaceToolSettings multiplies the two back together.
                long duration = _hyetographSurfaceToolSettings.getIncrementalSurfaceTinDurationInMs();
                IDateTimeHelper.DURATIONCHOICES durationUnit = IDateTimeHelper.DURATIONCHOICES.getLargestIntegralDuration(duration);
                // Integer division, so any remainder not covered by the chosen unit is dropped
                // from the displayed count.
                duration /= durationUnit.getMilliseconds();
                // The spinner model holds Long values, so the long is boxed to a Long, which is
                // what the (Long) casts elsewhere in this class expect.
                jSpinnerDurationCount.setValue(duration);
                jComboBoxDurationUnits.setSelectedItem(durationUnit);
            }
            // The names "dss" and "file" must match the names used when the two save panels were
            // added to the card panel in initComponents. The card shown follows the stored
            // save-as-DSS flag.
            CardLayout layout = (CardLayout)jPanelSaveImageCardPanel.getLayout();
            if (_hyetographSurfaceToolSettings.isImageSaveAsDss_volatile()) {
                layout.show(jPanelSaveImageCardPanel, "dss");
            } else {
                layout.show(jPanelSaveImageCardPanel, "file");
            }
            // Both save panels receive defaults, not only the one on the visible card.
            fileImageSavePanel.setDefaults(_hyetographSurfaceToolSettings);
            dssImageSavePanel.setDefaults(_hyetographSurfaceToolSettings);
            
            jCheckBoxUseLogfile.setSelected(_hyetographSurfaceToolSettings.isUseLogFile());
            jTextFieldLogfile.setText(_hyetographSurfaceToolSettings.getLogFile());
            // Levels are compared by reference to the standard constants. FINEST shows "Debug",
            // FINE shows "Detailed", and anything else, including null, falls through to "Normal".
            // These strings must match the combo items set in initComponents.
            if (_hyetographSurfaceToolSettings.getLogLevel()== Level.FINEST) {
                jComboBoxLogLevel.setSelectedItem("Debug");
            } else if (_hyetographSurfaceToolSettings.getLogLevel()== Level.FINE) {
                jComboBoxLogLevel.setSelectedItem("Detailed");
            } else {
                jComboBoxLogLevel.setSelectedItem("Normal");
            }
            
            // One button ends up selected only when the stored type is one of these two constants.
            // Otherwise neither is selected, no handler is scheduled below, and both specification
            // panels keep their initial visibility.
            jRadioButtonUseHyetographAdj.setSelected(_hyetographSurfaceToolSettings.getTemporalAdjustmentType() == HyetographSurfaceToolSettings.TemporalAdjustmentType.UseHyetographs);
            jRadioButtonUsePatternAdj.setSelected(_hyetographSurfaceToolSettings.getTemporalAdjustmentType() == HyetographSurfaceToolSettings.TemporalAdjustmentType.UsePatterns);
            if (jRadioButtonUseHyetographAdj.isSelected()) {
                // Deferred to the event queue so it runs after the constructor returns; by then
                // the caller may have placed this panel inside its dialog. The handler walks
                // getParent() up to a JDialog to resize and repack it, and it never reads its
                // event argument, so passing null is fine.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        jRadioButtonUseHyetographAdjActionPerformed(null);
                    }
                });
            } else if (jRadioButtonUsePatternAdj.isSelected()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        jRadioButtonUsePatternAdjActionPerformed(null);
                    }
                });
            }
            
            // The smoothing checkbox is reached as a field of the pattern panel. Toggling it
            // changes whether the interval controls may be edited, so the cues are recomputed.
            patternSpecificationPanel.jCheckBoxSmoothOrdinals.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    setVisualCues();
                }
            });
            
            // Sets the first enabled states once every control holds its loaded value.
            setVisualCues();
            
        } // if (_hyetographSurfaceToolSettings != null)
    }
    
    /**
     * Recomputes enabled states from the current control values; it is final because the
     * constructor calls it. The log level, log file text and Browse button follow the log
     * checkbox. The interval label, spinner and unit combo are enabled when the pattern panel is
     * hidden or its smoothing box is checked, so a visible pattern panel without smoothing
     * disables all three.
     */
    public final void setVisualCues () {
        jComboBoxLogLevel.setEnabled(jCheckBoxUseLogfile.isSelected());
        jTextFieldLogfile.setEnabled(jCheckBoxUseLogfile.isSelected());
        jButtonBrowseForLogfile.setEnabled(jCheckBoxUseLogfile.isSelected());
        
        // the output interval can only be changed when the pattern panel is hidden
        // or when ordinal smoothing is selected on it
        final boolean canChangeTimeInterval = !patternSpecificationPanel.isVisible() || (patternSpecificationPanel.isVisible() && patternSpecificationPanel.jCheckBoxSmoothOrdinals.isSelected());
        jLabelHyetographDuration.setEnabled(canChangeTimeInterval);
        jSpinnerDurationCount.setEnabled(canChangeTimeInterval);
        jComboBoxDurationUnits.setEnabled(canChangeTimeInterval);
        
    }
    

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupDefineConvexHull = new javax.swing.ButtonGroup();
        buttonGroupAdjustmentType = new javax.swing.ButtonGroup();
        jLabelTinStartDate = new javax.swing.JLabel();
        militaryDateTimeFieldStart = new org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField();
        jLabelTinEndDate = new javax.swing.JLabel();
        militaryDateTimeFieldEnd = new org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField();
        jLabelPercentMissingAllowed = new javax.swing.JLabel();
        jSliderAllowableMissingPercent = new javax.swing.JSlider();
        jTextFieldAllowableMissingPercent = new javax.swing.JTextField();
        jPanelOutputs = new javax.swing.JPanel();
        jLabelHyetographDuration = new javax.swing.JLabel();
        jSpinnerDurationCount = new javax.swing.JSpinner();
        jComboBoxDurationUnits = new javax.swing.JComboBox<>();
        jPanelSaveImageCardPanel = new javax.swing.JPanel();
        dssImageSavePanel = new org.gartarex.mpvtgui.dialogs.hyetograph.DssImageSavePanel();
        fileImageSavePanel = new org.gartarex.mpvtgui.dialogs.hyetograph.FileImageSavePanel();
        jCheckBoxUseLogfile = new javax.swing.JCheckBox();
        jComboBoxLogLevel = new javax.swing.JComboBox<>();
        jTextFieldLogfile = new javax.swing.JTextField();
        jButtonBrowseForLogfile = new javax.swing.JButton();
        // Both specification panels are built with the settings field, which is null when the
        // no-argument constructor was used.
        hyetographSpecificationPanel = new org.gartarex.mpvtgui.dialogs.hyetograph.HyetographSpecificationPanel(_hyetographSurfaceToolSettings);
        patternSpecificationPanel = new org.gartarex.mpvtgui.dialogs.hyetograph.PatternSpecificationPanel(_hyetographSurfaceToolSettings);
        jLabel1 = new javax.swing.JLabel();
        jRadioButtonUseHyetographAdj = new javax.swing.JRadioButton();
        jRadioButtonUsePatternAdj = new javax.swing.JRadioButton();

        jLabelTinStartDate.setText("Aggregate TIN Start Date:");
        jLabelTinStartDate.setToolTipText("By default this information is extracted from the aggregate TIN metadata");

        militaryDateTimeFieldStart.setText("militaryDateTimeField1");
        militaryDateTimeFieldStart.setToolTipText("ddMMMyyyy HHmm. Use this to override image starting time");

        jLabelTinEndDate.setText("End Date:");

        militaryDateTimeFieldEnd.setText("militaryDateTimeField1");
        militaryDateTimeFieldEnd.setToolTipText("ddMMMyyyy HHmm. use this to override image ending time.");

        jLabelPercentMissingAllowed.setText("Allowable % hyetograph ordinates missing:");

        jSliderAllowableMissingPercent.setMajorTickSpacing(10);
        jSliderAllowableMissingPercent.setMinorTickSpacing(5);
        jSliderAllowableMissingPercent.setPaintTicks(true);
        jSliderAllowableMissingPercent.setToolTipText("<html>this specifies the percentage of hyetograph ordinates\n<br>that can be missing before the enitre hyetograph is\n<br>discarded.</html>");
        // The default of 15 stands only when no settings object is given; otherwise the
        // constructor overwrites it. The slider keeps JSlider's default 0–100 range.
        jSliderAllowableMissingPercent.setValue(15);
        // Keeps the read-only percent text beside the slider in step with every slider move.
        jSliderAllowableMissingPercent.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSliderAllowableMissingPercentStateChanged(evt);
            }
        });

        // Read-only: only the slider listener and the constructor write this text.
        jTextFieldAllowableMissingPercent.setEditable(false);

        jPanelOutputs.setBorder(javax.swing.BorderFactory.createTitledBorder("Define outputs"));

        jLabelHyetographDuration.setText("Resultant image interval duration:");

        // Long model starting at 1, with minimum 1, no maximum and step 1. Its value is a Long,
        // which the (Long) casts in this class rely on.
        jSpinnerDurationCount.setModel(new javax.swing.SpinnerNumberModel(Long.valueOf(1L), Long.valueOf(1L), null, Long.valueOf(1L)));
        jSpinnerDurationCount.setToolTipText("Duration to use if 'Explicit' is specified or not specified in shapefile");
        // Any count change re-runs setVisualCues.
        jSpinnerDurationCount.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerDurationCountStateChanged(evt);
            }
        });

        jComboBoxDurationUnits.setToolTipText("Duration time element to use if 'Explicit' is specified or not specified in shapefile");
        jComboBoxDurationUnits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxDurationUnitsActionPerformed(evt);
            }
        });

        // CardLayout shows one save panel at a time; the constructor picks it by name.
        jPanelSaveImageCardPanel.setLayout(new java.awt.CardLayout());

        dssImageSavePanel.setMinimumSize(new java.awt.Dimension(0, 0));
        // "dss" and "file" are the card names looked up by the constructor's layout.show calls.
        jPanelSaveImageCardPanel.add(dssImageSavePanel, "dss");
        jPanelSaveImageCardPanel.add(fileImageSavePanel, "file");

        jCheckBoxUseLogfile.setText("Log results to file");
        jCheckBoxUseLogfile.setToolTipText("This must be a shapefile that contains Point data with a NAME, ID, or DSSB column in the .dbf file");
        jCheckBoxUseLogfile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxUseLogfileActionPerformed(evt);
            }
        });

        // These three strings are matched exactly in the constructor and without regard to case in
        // updateHyetographSurfaceToolSettings.
        jComboBoxLogLevel.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Normal", "Detailed", "Debug" }));

        jButtonBrowseForLogfile.setText("Browse...");
        jButtonBrowseForLogfile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBrowseForLogfileActionPerformed(evt);
            }
        });

        // The outputs box has three rows: interval count and unit first, the save-image card panel
        // next, then the log checkbox, level, file path and Browse button.
        javax.swing.GroupLayout jPanelOutputsLayout = new javax.swing.GroupLayout(jPanelOutputs);
        jPanelOutputs.setLayout(jPanelOutputsLayout);
        jPanelOutputsLayout.setHorizontalGroup(
            jPanelOutputsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOutputsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelHyetographDuration, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSpinnerDurationCount, javax.swing.GroupLayout.PREFERRED_SIZE, 77, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxDurationUnits, javax.swing.GroupLayout.PREFERRED_SIZE, 98, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(jPanelSaveImageCardPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanelOutputsLayout.createSequentialGroup()
                .addComponent(jCheckBoxUseLogfile)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxLogLevel, javax.swing.GroupLayout.PREFERRED_SIZE, 95, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldLogfile)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonBrowseForLogfile))
        );
        jPanelOutputsLayout.setVerticalGroup(
            jPanelOutputsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOutputsLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanelOutputsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelHyetographDuration)
                    .addComponent(jSpinnerDurationCount, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jComboBoxDurationUnits, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelSaveImageCardPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanelOutputsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxUseLogfile)
                    .addComponent(jTextFieldLogfile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonBrowseForLogfile)
                    .addComponent(jComboBoxLogLevel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        hyetographSpecificationPanel.setToolTipText("");
        hyetographSpecificationPanel.setName("hyetograph");

        patternSpecificationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Specify Hyetograph Pattern"));
        patternSpecificationPanel.setName("pattern");

        jLabel1.setText("Adjustment type:");

        // Sharing one ButtonGroup makes the two adjustment radio buttons mutually exclusive.
        buttonGroupAdjustmentType.add(jRadioButtonUseHyetographAdj);
        jRadioButtonUseHyetographAdj.setText("Georeferenced hyetographs");
        jRadioButtonUseHyetographAdj.setToolTipText("Use this option when performing analysis using actual hyetographs/gages");
        jRadioButtonUseHyetographAdj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonUseHyetographAdjActionPerformed(evt);
            }
        });

        buttonGroupAdjustmentType.add(jRadioButtonUsePatternAdj);
        jRadioButtonUsePatternAdj.setText("Temporal pattern");
        jRadioButtonUsePatternAdj.setToolTipText("use this option to specify a temporal pattern to apply to the entire image.");
        jRadioButtonUsePatternAdj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonUsePatternAdjActionPerformed(evt);
            }
        });

        // The main layout stacks the date row, the missing-percent row, the adjustment-type row,
        // the hyetograph panel, the pattern panel and the outputs box. GroupLayout gives no space
        // to hidden components, so hiding one specification panel lets the form shrink.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(hyetographSpecificationPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(patternSpecificationPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelOutputs, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonUseHyetographAdj)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonUsePatternAdj)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelTinStartDate)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(militaryDateTimeFieldStart, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelTinEndDate)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(militaryDateTimeFieldEnd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(68, 68, 68))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelPercentMissingAllowed)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSliderAllowableMissingPercent, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldAllowableMissingPercent, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(77, 77, 77))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(militaryDateTimeFieldStart, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTinStartDate)
                    .addComponent(militaryDateTimeFieldEnd, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTinEndDate))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabelPercentMissingAllowed)
                    .addComponent(jSliderAllowableMissingPercent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldAllowableMissingPercent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jRadioButtonUseHyetographAdj)
                    .addComponent(jRadioButtonUsePatternAdj))
                .addGap(6, 6, 6)
                .addComponent(hyetographSpecificationPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(patternSpecificationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelOutputs, javax.swing.GroupLayout.PREFERRED_SIZE, 164, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Mirrors the slider value as text, for example 25 becomes "25%".
     */
    private void jSliderAllowableMissingPercentStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSliderAllowableMissingPercentStateChanged
        jTextFieldAllowableMissingPercent.setText(Integer.toString(jSliderAllowableMissingPercent.getValue()) + "%");
    }//GEN-LAST:event_jSliderAllowableMissingPercentStateChanged

    private void jSpinnerDurationCountStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerDurationCountStateChanged
        setVisualCues();
    }//GEN-LAST:event_jSpinnerDurationCountStateChanged

    private void jComboBoxDurationUnitsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxDurationUnitsActionPerformed
        setVisualCues();
    }//GEN-LAST:event_jComboBoxDurationUnitsActionPerformed

    /**
     * Toggling the log checkbox enables or disables the three log controls through setVisualCues.
     */
    private void jCheckBoxUseLogfileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxUseLogfileActionPerformed
        setVisualCues();
    }//GEN-LAST:event_jCheckBoxUseLogfileActionPerformed

    /**
     * Opens a single-selection chooser whose approve button reads "Select log file", preselecting
     * the current path when that file exists. On approval, it writes the chosen file's absolute
     * path into the log file field.
     */
    private void jButtonBrowseForLogfileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBrowseForLogfileActionPerformed
        
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(false);
        
        // Any exception from building or testing the typed path is swallowed, so an unusable path
        // just opens the chooser with nothing preselected.
        try {
            File fTest = new File(jTextFieldLogfile.getText().trim());
            if (fTest.exists()) {
                fc.setSelectedFile(fTest);
            }
        } catch (Exception e) { }
        
        // A cancel leaves the text field unchanged.
        if (JFileChooser.APPROVE_OPTION == fc.showDialog(this, "Select log file")) {
            File selectedFile = fc.getSelectedFile ();
            jTextFieldLogfile.setText(selectedFile.getAbsolutePath());
        }
    }//GEN-LAST:event_jButtonBrowseForLogfileActionPerformed

    /**
     * Shows the hyetograph panel, hides the pattern panel, then grows or shrinks the window by the
     * change in this panel's preferred size. Each ancestor up to the first JDialog gets a
     * preferred size equal to its current size plus that delta, and the dialog is then packed. For
     * example, current 600×500 and new preferred 600×420 give dx 0 and dy −80, so a 620×560
     * ancestor is set to 620×480.
     */
    private void jRadioButtonUseHyetographAdjActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonUseHyetographAdjActionPerformed
        Dimension size, sizeOld = this.getSize();
        
        hyetographSpecificationPanel.setVisible(true);
        patternSpecificationPanel.setVisible(false);
        
        // The layout is invalidated before the preferred size is read, so the size reflects the
        // new visibility.
        revalidate();
        
        size = this.getPreferredSize();
        
        // Either delta can be negative when the shown panel is smaller than the hidden one.
        final int dx = size.width - sizeOld.width;
        final int dy = size.height - sizeOld.height;
        
        Component c;
        // Stops at the first JDialog ancestor, or at null when there is none; every component in
        // between gets the delta added to its size.
        for (c = this.getParent(); c != null && !(c instanceof JDialog); c = c.getParent()) {
            size = c.getSize();
            size.width += dx;
            size.height = size.height + dy;
            c.setPreferredSize(size);
            c.revalidate();
        }
        // c is non-null only when the loop stopped on a JDialog; without one, nothing is packed.
        if (null != c) {
            c.revalidate();
            ((JDialog)c).pack();
        }
        
        // The pattern panel's visibility just changed, and that decides whether the interval
        // controls are enabled.
        setVisualCues();
    }//GEN-LAST:event_jRadioButtonUseHyetographAdjActionPerformed

    /**
     * Mirror of the hyetograph handler: shows the pattern panel, hides the hyetograph panel, and
     * resizes the ancestors and repacks the dialog by the same preferred-size delta.
     */
    private void jRadioButtonUsePatternAdjActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonUsePatternAdjActionPerformed
        Dimension size, sizeOld = this.getSize();
        
        hyetographSpecificationPanel.setVisible(false);
        patternSpecificationPanel.setVisible(true);
        
        revalidate();
        
        size = this.getPreferredSize();
        
        final int dx = size.width - sizeOld.width;
        final int dy = size.height - sizeOld.height;
        
        Component c;
        for (c = this.getParent(); c != null && !(c instanceof JDialog); c = c.getParent()) {
            size = c.getSize();
            size.width += dx;
            size.height = size.height + dy;
            c.setPreferredSize(size);
            c.revalidate();
        }
        if (null != c) {
            c.revalidate();
            ((JDialog)c).pack();
        }
        // With the pattern panel now visible, the interval controls stay enabled only if its
        // smoothing box is checked.
        setVisualCues();
    }//GEN-LAST:event_jRadioButtonUsePatternAdjActionPerformed
    
    
    /**
     * Appends one ErrorMessage per problem and returns true only if the list is empty afterwards,
     * so messages already in a caller's list also make it return false. A null list is replaced by
     * a local one, and the caller then gets only the boolean. The sub-panels append to the same
     * list.
     */
    public boolean validateSelections (List<ErrorMessage> errors) {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        
        Date d1 = null;
        Date d2 = null;
        d1 = this.militaryDateTimeFieldStart.getDate();
        d2 = this.militaryDateTimeFieldEnd.getDate();
        // A missing date gives one message. Otherwise, equal dates also fail because before is
        // strict.
        if (d1 == null || d2 == null) {
            errors.add(new ErrorMessage(Level.SEVERE, "Aggregate TIN start and end dates must be defined for this operation."));
        } else {
            if (!d1.before(d2)) {
                errors.add(new ErrorMessage(Level.SEVERE, "Aggregate TIN start date must be before the end date."));
            }
        }
        
        // Runs whenever both dates exist, even if the ordering check above failed. Example: a span
        // of 21,600,000 ms with count 4 and a unit worth 3,600,000 ms gives an interval of
        // 14,400,000 and a remainder of 7,200,000, reported as 2.0 of that unit. Java's % keeps
        // the sign of the dividend, so reversed dates give a negative remainder and fraction.
        if (d1 != null && d2 != null) {
            // the end time - the start time MUST be exactly evenly divisible
            // by the accumulation time interval
            
            long duration = (Long)jSpinnerDurationCount.getValue();
            IDateTimeHelper.DURATIONCHOICES durationUnit = (IDateTimeHelper.DURATIONCHOICES)jComboBoxDurationUnits.getSelectedItem();
            long remainder = (d2.getTime() - d1.getTime()) % (duration * durationUnit.getMilliseconds());
            if (0 != remainder) {
                // The leftover is expressed in the chosen unit, not as a fraction of a whole
                // interval.
                double fractionalUnits = (double)remainder / (double)durationUnit.getMilliseconds ();
                errors.add(new ErrorMessage(Level.SEVERE, "The start and end date do not create an integral number of intervals. Based on the output duration of " +
                                Long.toString(duration) + " " + durationUnit.name() + ", this leaves a partial interval of " + 
                                Double.toString(fractionalUnits) + " " + durationUnit.name()));
            }
        }
        
        // Text that is blank after trimming counts as no log file.
        if (this.jCheckBoxUseLogfile.isSelected() &&
            this.jTextFieldLogfile.getText().trim().length() < 1) {
            errors.add(new ErrorMessage (Level.SEVERE, "The option to log the results to a file is selected but no logfile is provided."));
        }
        
        // The save panel checked is chosen by the stored save-as-DSS flag in the settings, not by
        // the card on screen.
        if (this._hyetographSurfaceToolSettings.isImageSaveAsDss_volatile()) {
            this.dssImageSavePanel.validateSelections(errors);
        } else {
            this.fileImageSavePanel.validateSelections(errors);
        }
        
        // Only the panel for the selected adjustment type is validated; with neither button
        // selected, neither panel is.
        if (jRadioButtonUseHyetographAdj.isSelected()) {
            hyetographSpecificationPanel.validateSelections(errors);
        } else if (jRadioButtonUsePatternAdj.isSelected()) {
            patternSpecificationPanel.validateSelections(errors);
        }
        
        return errors.isEmpty();
    }
    
    
    /**
     * Copies every control back into the settings object given at construction and returns that
     * same object, or null when there is none. It does not call validateSelections itself.
     */
    public HyetographSurfaceToolSettings updateHyetographSurfaceToolSettings () {
        if (_hyetographSurfaceToolSettings == null) {
            return null;
        }
        // Dates are stored exactly as the fields return them, null included.
        _hyetographSurfaceToolSettings.setImageStartTimeOverride_volatile(militaryDateTimeFieldStart.getDate());
        _hyetographSurfaceToolSettings.setImageEndTimeOverride_volatile(militaryDateTimeFieldEnd.getDate());
        
        // Converts the slider percent back to a ratio, for example 15 becomes 0.15.
        _hyetographSurfaceToolSettings.setHyetographOrdinateMaxMissingRatio((double)jSliderAllowableMissingPercent.getValue() / 100.0);
        
        {
            long duration = (Long)jSpinnerDurationCount.getValue();
            IDateTimeHelper.DURATIONCHOICES durationUnit = (IDateTimeHelper.DURATIONCHOICES)jComboBoxDurationUnits.getSelectedItem();
            // For example, count 4 with a unit worth 3,600,000 ms stores 14,400,000 ms.
            _hyetographSurfaceToolSettings.setIncrementalSurfaceTinDurationInMs(duration * durationUnit.getMilliseconds());
        }
        
        _hyetographSurfaceToolSettings.setUseLogFile(jCheckBoxUseLogfile.isSelected());
        // Stored trimmed, even when logging is off.
        _hyetographSurfaceToolSettings.setLogFile(jTextFieldLogfile.getText().trim());
        
        {
            // "Normal" maps to INFO, so any level loaded as something other than FINEST or FINE
            // comes back as INFO after passing through this panel.
            String ll = (String)jComboBoxLogLevel.getSelectedItem();
            if (ll.equalsIgnoreCase("Debug")) {
                _hyetographSurfaceToolSettings.setLogLevel(Level.FINEST);
            } else if (ll.equalsIgnoreCase("Detailed")) {
                _hyetographSurfaceToolSettings.setLogLevel(Level.FINE);
            } else if (ll.equalsIgnoreCase("Normal")) {
                _hyetographSurfaceToolSettings.setLogLevel(Level.INFO);
            }
        }
        
        // Both save panels write their values, whichever card is shown.
        dssImageSavePanel.updateHyetographSurfaceToolSettings(_hyetographSurfaceToolSettings);
        fileImageSavePanel.updateHyetographSurfaceToolSettings(_hyetographSurfaceToolSettings);
        
        // Anything other than the hyetograph button being selected, including neither button,
        // stores UsePatterns.
        _hyetographSurfaceToolSettings.setTemporalAdjustmentType(this.jRadioButtonUseHyetographAdj.isSelected() ?
                HyetographSurfaceToolSettings.TemporalAdjustmentType.UseHyetographs :
                HyetographSurfaceToolSettings.TemporalAdjustmentType.UsePatterns);
        
        // Both specification panels update the shared settings, whichever one is visible. The
        // pattern panel needs a selected pattern, which there is not while no pattern is defined.
        hyetographSpecificationPanel.updateHyetographSurfaceToolSettings();
        if (patternSpecificationPanel.getSelectedPattern() != null) {
            patternSpecificationPanel.updateHyetographSurfaceToolSettings();
        }
        
        return _hyetographSurfaceToolSettings;
    }
    
    /**
     * Forwards to both specification panels, whether hidden or visible.
     */
    public void prepareForClose () {
        hyetographSpecificationPanel.prepareForClose();
        patternSpecificationPanel.prepareForClose();
    }
    
    /**
     * One instance is attached to each date field; every document change in either field
     * recomputes the pattern panel's time window.
     */
    private class MyDocumentListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            adjustPatternPanel();
        }
        @Override
        public void removeUpdate(DocumentEvent e) {
            adjustPatternPanel();
        }
        @Override
        public void changedUpdate(DocumentEvent e) {
            adjustPatternPanel();
        }
        
        /**
         * Reads the interval from the spinner and unit combo at the moment of the edit and
         * converts it to milliseconds, for example 2 × 3,600,000 = 7,200,000. It passes that value
         * with both current dates to the pattern panel.
         */
        private void adjustPatternPanel () {
            long duration = (Long)jSpinnerDurationCount.getValue();
            IDateTimeHelper.DURATIONCHOICES durationUnit = (IDateTimeHelper.DURATIONCHOICES)jComboBoxDurationUnits.getSelectedItem();
            duration *= durationUnit.getMilliseconds();
            patternSpecificationPanel.setImageTimeWindow(HyetographSurfaceOptionsPanel.this.militaryDateTimeFieldStart.getDate(), 
                    HyetographSurfaceOptionsPanel.this.militaryDateTimeFieldEnd.getDate(), duration);
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private org.gartarex.mpvtgui.dialogs.hyetograph.DssImageSavePanel dssImageSavePanel;
    private javax.swing.ButtonGroup buttonGroupAdjustmentType;
    private javax.swing.ButtonGroup buttonGroupDefineConvexHull;
    private org.gartarex.mpvtgui.dialogs.hyetograph.FileImageSavePanel fileImageSavePanel;
    private org.gartarex.mpvtgui.dialogs.hyetograph.HyetographSpecificationPanel hyetographSpecificationPanel;
    private javax.swing.JLabel jLabel1;
    /**
     * Public, like the duration label, spinner and unit combo, so code outside this class can
     * reach these controls directly.
     */
    public javax.swing.JButton jButtonBrowseForLogfile;
    private javax.swing.JCheckBox jCheckBoxUseLogfile;
    private javax.swing.JComboBox<String> jComboBoxLogLevel;
    /**
     * Declared raw; once the constructor has run with settings, its items are DURATIONCHOICES
     * values.
     */
    public javax.swing.JComboBox jComboBoxDurationUnits;
    public javax.swing.JLabel jLabelHyetographDuration;
    private javax.swing.JLabel jLabelPercentMissingAllowed;
    private javax.swing.JLabel jLabelTinEndDate;
    private javax.swing.JLabel jLabelTinStartDate;
    private javax.swing.JPanel jPanelOutputs;
    private javax.swing.JPanel jPanelSaveImageCardPanel;
    private javax.swing.JRadioButton jRadioButtonUseHyetographAdj;
    private javax.swing.JRadioButton jRadioButtonUsePatternAdj;
    private javax.swing.JSlider jSliderAllowableMissingPercent;
    public javax.swing.JSpinner jSpinnerDurationCount;
    private javax.swing.JTextField jTextFieldAllowableMissingPercent;
    private javax.swing.JTextField jTextFieldLogfile;
    private org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField militaryDateTimeFieldEnd;
    private org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField militaryDateTimeFieldStart;
    /**
     * Its smoothing checkbox is read directly by setVisualCues and listened to from the
     * constructor.
     */
    private org.gartarex.mpvtgui.dialogs.hyetograph.PatternSpecificationPanel patternSpecificationPanel;
    // End of variables declaration//GEN-END:variables
}
