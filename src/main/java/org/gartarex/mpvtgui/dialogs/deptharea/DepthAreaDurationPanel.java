/*
 * Builds a Swing panel where the user picks the depth, area and duration scales and the output
 * settings for a depth/area/duration analysis, and copies those settings to and from a
 * DepthAreaDurationOptions object. The constructor lays out the controls, fills the three scale
 * lists from the IScaleManager, and then loads each control from the options. setVisualCues
 * enables only the controls that the current check boxes and list contents make usable, and the
 * check-box and scale-button handlers call it again after each change. validateSelections only
 * reports problems, and updateOptions writes the controls back without checking them, so a caller
 * that wants checked options calls the first before the second. If either constructor argument is
 * null, the lists stay empty and updateOptions returns null.
 */
package org.gartarex.mpvtgui.dialogs.deptharea;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtbase.tin.spatialUtil.DepthAreaDuration;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.dialogs.scaleeditors.ScaleDialog;
import org.gartarex.mpvtgui.prefs.palette.IScaleDefinition;
import org.gartarex.mpvtgui.prefs.palette.IScaleManager;
import org.gartarex.mpvtgui.prefs.palette.LinearScaleDefinition;
import org.gartarex.mpvtgui.prefs.workspace.DepthAreaDurationOptions;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * This class allows the user to define the depth/area curves to generate for a Depth/Duration/Area analysis.
 * 
 */
public class DepthAreaDurationPanel extends javax.swing.JPanel {

	/**
	 * Options object that seeds the controls in the constructor and receives them in
	 * updateOptions; when null, updateOptions returns null and the controls keep their built-in
	 * defaults.
	 */
	DepthAreaDurationOptions	_depthAreaDurationOptions	= null;
	/**
	 * Source of scale names for the three lists, and of the definitions that validateSelections
	 * checks; the scale buttons also reload their list from it after the scale dialog closes.
	 */
	IScaleManager				_scaleManager				= null;
	/**
	 * True only while the constructor runs; the finally block resets it even if loading the
	 * options throws.
	 */
	boolean						_initializing				= false;

	/**
	 * Makes the two depth-ordering radio buttons mutually exclusive, so exactly one stays selected
	 * once initComponents picks the default.
	 */
	private ButtonGroup			buttonGroup1;
	/**
	 * Makes the two area-ordering radio buttons mutually exclusive, just as buttonGroup1 does for
	 * the depth pair.
	 */
	private ButtonGroup			buttonGroup2;
	public JButton				jButtonBrowseForLogfile;
	private JButton				jButtonSelectAreaScale;
	private JButton				jButtonSelectDepthScale;
	private JButton				jButtonSelectDurationScale;
	private JCheckBox			jCheckBoxAdjustDurations;
	private JCheckBox			jCheckBoxConstrainDurations;
	private JCheckBox			jCheckBoxOutputAreaData;
	private JCheckBox			jCheckBoxOutputRawData;
	private JCheckBox			jCheckBoxUseLogfile;
	private JCheckBox			jCheckBoxUseScreen;
	private JComboBox<String>	jComboBoxAreaScale;
	private JComboBox<String>	jComboBoxDepthScale;
	private JComboBox<String>	jComboBoxDurationScale;
	private JComboBox<IDateTimeHelper.DURATIONCHOICES>	jComboBoxDurationScaleUnits;
	private JLabel				jLabelAreaScale;
	private JLabel				jLabelDepthScale;
	private JLabel				jLabelDurationScale;
	private JPanel				jPanel1;
	private JPanel				jPanel2;
	private JPanel				jPanel3;
	private JRadioButton		jRadioButtonAreaOrderingAreaThenDuration;
	private JRadioButton		jRadioButtonAreaOrderingDurationThenArea;
	private JRadioButton		jRadioButtonDepthOrderingDepthThenDuration;
	private JRadioButton		jRadioButtonDepthOrderingDurationThenDepth;
	private JTextField			jTextFieldLogfile;

	/** Creates new form DepthAreaDurationPanel */
	public DepthAreaDurationPanel() {
		// Passes nulls, so the scale lists keep the empty default models that JComboBox creates;
		// setVisualCues then disables all three scale buttons because each list has size zero.
		this(null, null);
	}

	/**
	 * Constructor that takes the DepthAreaDurationOptions object and the Workspace Scale manager
	 * 
	 * @param depthAreaDurationOptions
	 * @param scaleManager
	 */
	public DepthAreaDurationPanel(DepthAreaDurationOptions depthAreaDurationOptions, IScaleManager scaleManager) {
		// The flag is set before any control is built, so it already holds while initComponents
		// and the loading code below run.
		_initializing = true;
		try {
			_depthAreaDurationOptions = depthAreaDurationOptions;
			_scaleManager = scaleManager;
			// Controls must exist before the options are copied into them; initComponents also
			// sets the default radio choices that the loading code may override.
			initComponents();

			// Both arguments are needed: without the manager there are no scale names, and without
			// the options there are no values to show, so the controls keep their defaults.
			if (_depthAreaDurationOptions != null && _scaleManager != null) {
				// Each list gets its own model built from a fresh call to getScaleNames. A
				// DefaultComboBoxModel built from a non-empty array selects its first entry, so a
				// list falls back to the first scale when the stored name is not matched below.
				jComboBoxDepthScale.setModel(new DefaultComboBoxModel<String>(_scaleManager.getScaleNames()));
				jComboBoxAreaScale.setModel(new DefaultComboBoxModel<String>(_scaleManager.getScaleNames()));
				jComboBoxDurationScale.setModel(new DefaultComboBoxModel<String>(_scaleManager.getScaleNames()));
				// The units list holds every DURATIONCHOICES constant in declaration order, so any
				// stored unit can be selected.
				jComboBoxDurationScaleUnits.setModel(new DefaultComboBoxModel<IDateTimeHelper.DURATIONCHOICES>(IDateTimeHelper.DURATIONCHOICES.values()));

				// Each lookup has its own try block, so a failure on one scale leaves the others
				// and the remaining settings to load normally.
				try {
					// select the scale chosen in the Preferences
					IScaleDefinition scale = _scaleManager.getScale(_depthAreaDurationOptions.getDepthScaleName());
					if (scale != null) {
						// The name is taken from the looked-up definition rather than from the
						// options. If getScale returns null, the list keeps its first entry.
						jComboBoxDepthScale.setSelectedItem(scale.getScaleName());
					}
				}
				catch (Exception exception) {
					// just ignore the value...
				}

				try {
					// select the scale chosen in the Preferences
					IScaleDefinition scale = _scaleManager.getScale(_depthAreaDurationOptions.getAreaScaleName());
					if (scale != null) {
						jComboBoxAreaScale.setSelectedItem(scale.getScaleName());
					}
				}
				catch (Exception exception) {
					// just ignore the value...
				}

				try {
					// select the scale chosen in the Preferences
					IScaleDefinition scale = _scaleManager.getScale(_depthAreaDurationOptions.getDurationScaleName());
					// Setting the units sits inside the same try block, so an exception from the
					// duration scale lookup also skips restoring the units, which then stay at the
					// first DURATIONCHOICES value.
					if (scale != null) {
						jComboBoxDurationScale.setSelectedItem(scale.getScaleName());
					}
					jComboBoxDurationScaleUnits.setSelectedItem(_depthAreaDurationOptions.getDurationScaleUnits());
				}
				catch (Exception exception) {
					// just ignore the value...
				}

				// The check boxes and the log-file text are copied directly. These calls sit
				// outside the inner try blocks, so an exception here propagates out of the
				// constructor.
				jCheckBoxAdjustDurations.setSelected(_depthAreaDurationOptions.isAdjustDurationsToInterval());
				jCheckBoxConstrainDurations.setSelected(_depthAreaDurationOptions.isConstrainDurations());
				jCheckBoxOutputRawData.setSelected(_depthAreaDurationOptions.isOutputDepths());
				jCheckBoxOutputAreaData.setSelected(_depthAreaDurationOptions.isOutputAreas());
				jCheckBoxUseLogfile.setSelected(_depthAreaDurationOptions.isLogTofile());
				jCheckBoxUseScreen.setSelected(_depthAreaDurationOptions.isLogtoscreen());
				jTextFieldLogfile.setText(_depthAreaDurationOptions.getOutputfile());
				// Slot 0 of the depth order array decides the pair: [Depth, Duration, Area]
				// selects depth-then-duration, and any other first entry selects
				// duration-then-depth.
				jRadioButtonDepthOrderingDepthThenDuration.setSelected(_depthAreaDurationOptions.getDepthOutputOrder()[0] == DepthAreaDuration.DepthAreaDurationOrder.Depth);
				// The partner is set explicitly because setSelected(false) on a button in a
				// ButtonGroup does not move the group's selection. Only the setSelected(true) call
				// actually changes which button is chosen.
				jRadioButtonDepthOrderingDurationThenDepth.setSelected(!jRadioButtonDepthOrderingDepthThenDuration.isSelected());

				// Same rule for the area pair: slot 0 equal to Area selects area-then-duration,
				// and anything else selects duration-then-area.
				jRadioButtonAreaOrderingAreaThenDuration.setSelected(_depthAreaDurationOptions.getAreaOutputOrder()[0] == DepthAreaDuration.DepthAreaDurationOrder.Area);
				jRadioButtonAreaOrderingDurationThenArea.setSelected(!jRadioButtonAreaOrderingAreaThenDuration.isSelected());

			}

			// Runs for both constructor forms, so the enabled states match the loaded values, or
			// the defaults, before the panel is shown.
			setVisualCues();
		}
		finally {
			// Cleared in finally, so the flag cannot stay true if loading throws.
			_initializing = false;
		}
	}

	/**
	 * Call After making changes to options to set enable/disable states
	 */
	private void setVisualCues() {
		// Each ordering pair is usable only while its output check box is ticked. The radio
		// selection is kept while disabled, and updateOptions still saves it.
		jRadioButtonDepthOrderingDepthThenDuration.setEnabled(jCheckBoxOutputRawData.isSelected());
		jRadioButtonDepthOrderingDurationThenDepth.setEnabled(jCheckBoxOutputRawData.isSelected());

		jRadioButtonAreaOrderingAreaThenDuration.setEnabled(jCheckBoxOutputAreaData.isSelected());
		jRadioButtonAreaOrderingDurationThenArea.setEnabled(jCheckBoxOutputAreaData.isSelected());

		// The log-file path and its browse button follow the "Log results to file" box. The "Log
		// results to screen" box has no dependent controls.
		jTextFieldLogfile.setEnabled(jCheckBoxUseLogfile.isSelected());
		jButtonBrowseForLogfile.setEnabled(jCheckBoxUseLogfile.isSelected());

		// A scale button is enabled only when its list has entries. The cast holds because every
		// model in this class is a DefaultComboBoxModel, either the JComboBox default or one set
		// here.
		jButtonSelectDepthScale.setEnabled(((DefaultComboBoxModel<?>)jComboBoxDepthScale.getModel()).getSize() > 0);
		jButtonSelectAreaScale.setEnabled(((DefaultComboBoxModel<?>)jComboBoxAreaScale.getModel()).getSize() > 0);
		jButtonSelectDurationScale.setEnabled(((DefaultComboBoxModel<?>)jComboBoxDurationScale.getModel()).getSize() > 0);
	}

	/**
	 * This method validates the options set by the user
	 * 
	 * @param errors
	 *            will return set of error messages with reason options are not valid
	 * @return true if options appear valid
	 */
	public boolean validateSelections(List<ErrorMessage> errors) {
		// The caller's list is emptied first, so after the call it holds only this run's messages,
		// and the return value depends on them alone.
		errors.clear();

		// validate depth scale
		if (jComboBoxDepthScale.getSelectedIndex() < 0) {
			errors.add(new ErrorMessage(Level.SEVERE, "No valid depth scale is selected"));
		}
		else {
			try {
				// Only linear scales with automatic interval computation are rejected. Any other
				// scale type, or a null definition, passes this check.
				String scale = (String)jComboBoxDepthScale.getSelectedItem();
				IScaleDefinition scaleDef = _scaleManager.getScale(scale);
				if (scaleDef instanceof LinearScaleDefinition && ((LinearScaleDefinition)scaleDef).isAutoComputeInterval()) {
					errors.add(new ErrorMessage(Level.SEVERE, "The selected depth scale must be one where the computation interval is defined. Modify the scale or pick a different one."));
				}
			}
			catch (Exception ex) {
				// Any failure during lookup is reported with the exception's own message instead
				// of stopping validation, so the remaining scales and the log file are still
				// checked.
				errors.add(new ErrorMessage(Level.SEVERE, ex.getMessage()));
			}
		}

		// validate area scale
		if (jComboBoxAreaScale.getSelectedIndex() < 0) {
			errors.add(new ErrorMessage(Level.SEVERE, "No valid area scale is selected"));
		}
		else {
			try {
				String scale = (String)jComboBoxAreaScale.getSelectedItem();
				IScaleDefinition scaleDef = _scaleManager.getScale(scale);
				if (scaleDef instanceof LinearScaleDefinition && ((LinearScaleDefinition)scaleDef).isAutoComputeInterval()) {
					errors.add(new ErrorMessage(Level.SEVERE, "The selected area scale must be one where the computation interval is defined. Modify the scale or pick a different one."));
				}
			}
			catch (Exception ex) {
				errors.add(new ErrorMessage(Level.SEVERE, ex.getMessage()));
			}
		}

		// validate duration scale
		if (jComboBoxDurationScale.getSelectedIndex() < 0) {
			errors.add(new ErrorMessage(Level.SEVERE, "No valid duration scale is selected"));
		}
		else {
			try {
				String scale = (String)jComboBoxDurationScale.getSelectedItem();
				IScaleDefinition scaleDef = _scaleManager.getScale(scale);
				if (scaleDef instanceof LinearScaleDefinition && ((LinearScaleDefinition)scaleDef).isAutoComputeInterval()) {
					errors.add(new ErrorMessage(Level.SEVERE, "The selected duration scale must be one where the computation interval is defined. Modify the scale or pick a different one."));
				}
			}
			catch (Exception ex) {
				errors.add(new ErrorMessage(Level.SEVERE, ex.getMessage()));
			}
		}

		// validate logfile
		if (jCheckBoxUseLogfile.isSelected()) {
			File f = new File(jTextFieldLogfile.getText());
			try {
				// createNewFile returns false when something already exists at the path. The
				// branches then tell a non-creatable name, a directory and a read-only file apart.
				// An existing, writable regular file adds no error.
				if (!f.createNewFile()) {
					if (!f.exists())
						errors.add(new ErrorMessage(Level.SEVERE, "the output file '" + jTextFieldLogfile.getText() + "' is an invalid filename"));
					else if (!f.isFile())
						errors.add(new ErrorMessage(Level.SEVERE, "the output file '" + jTextFieldLogfile.getText() + "' is a directory"));
					else if (!f.canWrite())
						errors.add(new ErrorMessage(Level.SEVERE, "the output file '" + jTextFieldLogfile.getText() + "' is a read only file"));
				}
				else {
					// The file was created only to prove the path is writable, so it is removed
					// again and validation leaves nothing on disk.
					f.delete();
				}
			}
			catch (IOException ex) {
				// An IOException from createNewFile, for example when the parent directory does
				// not exist, is reported as an invalid filename.
				errors.add(new ErrorMessage(Level.SEVERE, "the output file '" + jTextFieldLogfile.getText() + "' is an invalid filename"));
			}
		}

		// True only when none of the checks above added a message; warnings are never added, so
		// every entry here is SEVERE.
		return errors.isEmpty();
	}

	/**
	 * This method is used to apply the selections to the underlying DepthAreaDurationOptions object
	 * 
	 * @return the updated options, or null if there are none
	 */
	public DepthAreaDurationOptions updateOptions() {
		// Built without options, there is nothing to update, and the controls' values are
		// discarded.
		if (_depthAreaDurationOptions == null)
			return null;

		// getSelectedItem returns null for an empty list, so a scale name can be stored as null.
		// Nothing here checks the values; that is left to validateSelections.
		_depthAreaDurationOptions.setDepthScaleName((String)jComboBoxDepthScale.getSelectedItem());
		_depthAreaDurationOptions.setAreaScaleName((String)jComboBoxAreaScale.getSelectedItem());
		_depthAreaDurationOptions.setDurationScaleName((String)jComboBoxDurationScale.getSelectedItem());
		_depthAreaDurationOptions.setDurationScaleUnits((IDateTimeHelper.DURATIONCHOICES)jComboBoxDurationScaleUnits.getSelectedItem());
		_depthAreaDurationOptions.setAdjustDurationsToInterval(jCheckBoxAdjustDurations.isSelected());
		_depthAreaDurationOptions.setConstrainDurations(jCheckBoxConstrainDurations.isSelected());

		_depthAreaDurationOptions.setOutputDepths(jCheckBoxOutputRawData.isSelected());
		_depthAreaDurationOptions.setOutputAreas(jCheckBoxOutputAreaData.isSelected());
		// Log targets and the path are stored whatever their enabled state, so a path typed
		// earlier is kept even when file logging is off.
		_depthAreaDurationOptions.setLogTofile(jCheckBoxUseLogfile.isSelected());
		_depthAreaDurationOptions.setLogtoscreen(jCheckBoxUseScreen.isSelected());
		_depthAreaDurationOptions.setOutputfile(jTextFieldLogfile.getText());
		// All three slots are rewritten each time. For example, depth-then-duration gives [Depth,
		// Duration, Area] and duration-then-depth gives [Duration, Depth, Area], so slot 2 is
		// always the axis that is not tabulated.
		if( jRadioButtonDepthOrderingDepthThenDuration.isSelected() ) {
			_depthAreaDurationOptions.getDepthOutputOrder()[0] = DepthAreaDuration.DepthAreaDurationOrder.Depth;
			_depthAreaDurationOptions.getDepthOutputOrder()[1] = DepthAreaDuration.DepthAreaDurationOrder.Duration;
		}
		else {
			_depthAreaDurationOptions.getDepthOutputOrder()[0] = DepthAreaDuration.DepthAreaDurationOrder.Duration;
			_depthAreaDurationOptions.getDepthOutputOrder()[1] = DepthAreaDuration.DepthAreaDurationOrder.Depth;
		}
		_depthAreaDurationOptions.getDepthOutputOrder()[2] = DepthAreaDuration.DepthAreaDurationOrder.Area;
		// The area order follows the same pattern with Depth in slot 2: area-then-duration gives
		// [Area, Duration, Depth], otherwise [Duration, Area, Depth].
		if( jRadioButtonAreaOrderingAreaThenDuration.isSelected() ) {
			_depthAreaDurationOptions.getAreaOutputOrder()[0] = DepthAreaDuration.DepthAreaDurationOrder.Area;
			_depthAreaDurationOptions.getAreaOutputOrder()[1] = DepthAreaDuration.DepthAreaDurationOrder.Duration;
		}
		else {
			_depthAreaDurationOptions.getAreaOutputOrder()[0] = DepthAreaDuration.DepthAreaDurationOrder.Duration;
			_depthAreaDurationOptions.getAreaOutputOrder()[1] = DepthAreaDuration.DepthAreaDurationOrder.Area;
		}
		_depthAreaDurationOptions.getAreaOutputOrder()[2] = DepthAreaDuration.DepthAreaDurationOrder.Depth;
		// Re-applies the pairing rule from the constructor to the area radio buttons. In the group
		// this moves the selection only when the value passed is true.
		jRadioButtonAreaOrderingDurationThenArea.setSelected(!jRadioButtonAreaOrderingAreaThenDuration.isSelected());
		
		// Returns the same instance passed to the constructor, now holding the panel's values.
		return _depthAreaDurationOptions;
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The two ButtonGroups are created first so the radio buttons can be added to them further
        // down.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jCheckBoxOutputRawData = new javax.swing.JCheckBox();
        jCheckBoxOutputAreaData = new javax.swing.JCheckBox();
        jCheckBoxUseLogfile = new javax.swing.JCheckBox();
        jTextFieldLogfile = new javax.swing.JTextField();
        jButtonBrowseForLogfile = new javax.swing.JButton();
        jCheckBoxUseScreen = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jRadioButtonDepthOrderingDurationThenDepth = new javax.swing.JRadioButton();
        jRadioButtonDepthOrderingDepthThenDuration = new javax.swing.JRadioButton();
        jRadioButtonAreaOrderingDurationThenArea = new javax.swing.JRadioButton();
        jRadioButtonAreaOrderingAreaThenDuration = new javax.swing.JRadioButton();
        jPanel2 = new javax.swing.JPanel();
        jLabelDepthScale = new javax.swing.JLabel();
        jComboBoxDepthScale = new javax.swing.JComboBox<String>();
        jButtonSelectDepthScale = new javax.swing.JButton();
        jButtonSelectAreaScale = new javax.swing.JButton();
        jLabelAreaScale = new javax.swing.JLabel();
        jComboBoxAreaScale = new javax.swing.JComboBox<String>();
        jLabelDurationScale = new javax.swing.JLabel();
        jComboBoxDurationScale = new javax.swing.JComboBox<String>();
        jButtonSelectDurationScale = new javax.swing.JButton();
        jCheckBoxAdjustDurations = new javax.swing.JCheckBox();
        jComboBoxDurationScaleUnits = new javax.swing.JComboBox<IDateTimeHelper.DURATIONCHOICES>();
        jCheckBoxConstrainDurations = new javax.swing.JCheckBox();

        // Minimum size of the whole panel, in pixels, 525 wide by 342 high.
        setMinimumSize(new java.awt.Dimension(525, 342));

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Output Details"));

        // Ticking or clearing this box runs setVisualCues, which enables or disables the
        // depth-ordering radio buttons.
        jCheckBoxOutputRawData.setText("Output depth/area data for specified depths");
        jCheckBoxOutputRawData.setToolTipText("Generate area values for given depths and durations");
        jCheckBoxOutputRawData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxOutputRawDataActionPerformed(evt);
            }
        });

        // Drives the enabled state of the area-ordering radio buttons, via setVisualCues.
        jCheckBoxOutputAreaData.setText("Output depth/area data for specified areas");
        jCheckBoxOutputAreaData.setToolTipText("Generate depth values for given areas and durations");
        jCheckBoxOutputAreaData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxOutputAreaDataActionPerformed(evt);
            }
        });

        // Drives the enabled state of the log-file text field and its browse button.
        jCheckBoxUseLogfile.setText("Log results to file");
        jCheckBoxUseLogfile.setToolTipText("This must be a shapefile that contains Point data with a NAME, ID, or DSSB column in the .dbf file");
        jCheckBoxUseLogfile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxUseLogfileActionPerformed(evt);
            }
        });

        // Opens a file chooser whose approved choice replaces the log-file path.
        jButtonBrowseForLogfile.setText("...");
        jButtonBrowseForLogfile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBrowseForLogfileActionPerformed(evt);
            }
        });

        jCheckBoxUseScreen.setText("Log results to screen");
        jCheckBoxUseScreen.setToolTipText("This must be a shapefile that contains Point data with a NAME, ID, or DSSB column in the .dbf file");
        jCheckBoxUseScreen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxUseScreenActionPerformed(evt);
            }
        });

        // A grey strip drawn 3 pixels wide by the layout below; it separates the depth-ordering
        // column from the area-ordering column.
        jPanel3.setBackground(new java.awt.Color(128, 128, 128));
        jPanel3.setPreferredSize(new java.awt.Dimension(4, 122));

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 3, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // Duration-then-depth is the default depth ordering, used when no options are loaded.
        buttonGroup1.add(jRadioButtonDepthOrderingDurationThenDepth);
        jRadioButtonDepthOrderingDurationThenDepth.setSelected(true);
        jRadioButtonDepthOrderingDurationThenDepth.setText("Rows for Durations and Columns for Depths");
        jRadioButtonDepthOrderingDurationThenDepth.setToolTipText("<html>If generating DSS paired data this option generates<br>distinct curves for each duration with depth-area x-y curves</html>");

        buttonGroup1.add(jRadioButtonDepthOrderingDepthThenDuration);
        jRadioButtonDepthOrderingDepthThenDuration.setText("Columns for Durations and Rows for Depths");
        jRadioButtonDepthOrderingDepthThenDuration.setToolTipText("<html>If generating DSS paired data this option generates<br>distinct curves for each depth with duration-area x-y curves</html>");

        // Duration-then-area is the default area ordering. This button's handler has an empty
        // body.
        buttonGroup2.add(jRadioButtonAreaOrderingDurationThenArea);
        jRadioButtonAreaOrderingDurationThenArea.setSelected(true);
        jRadioButtonAreaOrderingDurationThenArea.setText("Rows for Durations and Columns for Areas");
        jRadioButtonAreaOrderingDurationThenArea.setToolTipText("<html>If generating DSS paired data this option generates<br>distinct curves for each duration with area-depth x-y curves</html>");
        jRadioButtonAreaOrderingDurationThenArea.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonAreaOrderingDurationThenAreaActionPerformed(evt);
            }
        });

        buttonGroup2.add(jRadioButtonAreaOrderingAreaThenDuration);
        jRadioButtonAreaOrderingAreaThenDuration.setText("Columns for Durations and Rows for Areas");
        jRadioButtonAreaOrderingAreaThenDuration.setToolTipText("<html>If generating DSS paired data this option generates<br>distinct curves for each area with duration-depth x-y curves</html>");

        // Output panel layout: the two ordering columns sit side by side with the grey strip
        // between them. The log-file row and the screen check box come below.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jCheckBoxUseLogfile)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jTextFieldLogfile)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonBrowseForLogfile, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(8, 8, 8))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxUseScreen)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jCheckBoxOutputRawData)
                                        .addGap(7, 7, 7))
                                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jRadioButtonDepthOrderingDurationThenDepth)
                                        .addComponent(jRadioButtonDepthOrderingDepthThenDuration)))
                                .addGap(4, 4, 4)
                                .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, 3, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addComponent(jCheckBoxOutputAreaData))
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(19, 19, 19)
                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(jRadioButtonAreaOrderingDurationThenArea)
                                            .addComponent(jRadioButtonAreaOrderingAreaThenDuration))))))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        // Vertically the two ordering columns share a parallel group; the strip stretches to their
        // height, 75 pixels by default.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jCheckBoxOutputAreaData)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonAreaOrderingDurationThenArea)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonAreaOrderingAreaThenDuration))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jCheckBoxOutputRawData)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonDepthOrderingDurationThenDepth)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonDepthOrderingDepthThenDuration))
                    .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxUseLogfile)
                    .addComponent(jTextFieldLogfile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonBrowseForLogfile))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxUseScreen)
                .addContainerGap())
        );

        // The input panel holds the three scale lists and the two duration check boxes.
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("Input Details"));

        jLabelDepthScale.setText("Depth scale:");

        jComboBoxDepthScale.setToolTipText("<html>This defines the list of depth for which areas are computed<br>The units are the based on the image being displayed</html>");

        // Each "..." scale button opens a scale dialog for its own list.
        jButtonSelectDepthScale.setText("...");
        jButtonSelectDepthScale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectDepthScaleActionPerformed(evt);
            }
        });

        jButtonSelectAreaScale.setText("...");
        jButtonSelectAreaScale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectAreaScaleActionPerformed(evt);
            }
        });

        jLabelAreaScale.setText("Area scale:");

        jComboBoxAreaScale.setToolTipText("<html>This defines the list of areas for which depths are computed\n<br>Consider using a log scale or a custom scale for this\n<br>Area units are based on the coordinate projection being used.\n<br>If the projection is unitless (e.g. lfm) then the application will use\n<br>either miles or kilometers depending on the units of the precipitation</html>");

        jLabelDurationScale.setText("Duration scale:");

        jComboBoxDurationScale.setToolTipText("<html>This defines the list of areas for which depths are computed\n<br>Consider using a log scale or a custom scale for this\n<br>Area units are based on the coordinate projection being used.\n<br>If the projection is unitless (e.g. lfm) then the application will use\n<br>either miles or kilometers depending on the units of the precipitation</html>");

        // The duration scale button works the same way as the depth and area buttons.
        jButtonSelectDurationScale.setText("...");
        jButtonSelectDurationScale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectDurationScaleActionPerformed(evt);
            }
        });

        jCheckBoxAdjustDurations.setText("Adjust durations to closest interval");
        jCheckBoxAdjustDurations.setToolTipText("<html>If checked, the scale durations are 1, 1.5, 2,5, 5, ... hours\n<br>and the image durations are one hour images, checking this\n<br>will automatically adjust the durations to the nearest\n<br>allowable duration such as 1, 2, 3, 5... in the example above\n<br>If unchecked, any scale durations which do not correspond to\n<br>allowable intervals will be an error</html>");

        jComboBoxDurationScaleUnits.setToolTipText("<html>This defines the list of areas for which depths are computed\n<br>Consider using a log scale or a custom scale for this\n<br>Area units are based on the coordinate projection being used.\n<br>If the projection is unitless (e.g. lfm) then the application will use\n<br>either miles or kilometers depending on the units of the precipitation</html>");

        jCheckBoxConstrainDurations.setText("<html>Constrain shorter duratiions to occur within longer durations</html>");
        jCheckBoxConstrainDurations.setToolTipText("<html>If not selected a 4 day storm may result in a 6 hour duration maximum area occuring on day 1 and a 12 hour duration maximum area occurring on day 3.<br>If selected, the same storm would require the 6 hour duration maximum area to be contained within the 12 hour duration timespan</html>");

        // Input panel layout: the depth and duration rows share a label column and a list column.
        // The area list and the units list sit to the right of their rows.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelDurationScale)
                            .addComponent(jLabelDepthScale))
                        .addGap(4, 4, 4)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxDepthScale, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxDurationScale, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(jButtonSelectDepthScale, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabelAreaScale)
                                .addGap(4, 4, 4)
                                .addComponent(jComboBoxAreaScale, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonSelectAreaScale, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(jButtonSelectDurationScale, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jComboBoxDurationScaleUnits, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(16, 16, 16))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jCheckBoxAdjustDurations)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxConstrainDurations, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDepthScale)
                    .addComponent(jComboBoxDepthScale, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectDepthScale)
                    .addComponent(jLabelAreaScale)
                    .addComponent(jComboBoxAreaScale, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectAreaScale))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDurationScale)
                    .addComponent(jComboBoxDurationScale, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectDurationScale)
                    .addComponent(jComboBoxDurationScaleUnits, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxAdjustDurations)
                    .addComponent(jCheckBoxConstrainDurations, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                )
        );

        // The panel stacks the input group above the output group, and both stretch to the panel's
        // full width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Refreshes the log-file field and its browse button after the box is toggled.
	 */
	private void jCheckBoxUseLogfileActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jCheckBoxUseLogfileActionPerformed
		setVisualCues();
	}// GEN-LAST:event_jCheckBoxUseLogfileActionPerformed

	/**
	 * Builds a single-selection chooser on each click.
	 */
	private void jButtonBrowseForLogfileActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonBrowseForLogfileActionPerformed
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(false);

		try {
			// Pre-selects the current path only when it already exists. Any exception from
			// building the File is ignored, and the chooser opens at its default place.
			File fTest = new File(jTextFieldLogfile.getText().trim());
			if (fTest.exists())
				fc.setSelectedFile(fTest);
		}
		catch (Exception exception) {
		}

		// The second argument of showDialog is the text of the approve button. Cancelling or
		// closing the chooser leaves the path unchanged.
		if (JFileChooser.APPROVE_OPTION == fc.showDialog(this, "Select output file")) {
			File selectedFile = fc.getSelectedFile();
			// The absolute path is stored, so a relative choice does not depend on the working
			// directory.
			jTextFieldLogfile.setText(selectedFile.getAbsolutePath());
		}
	}// GEN-LAST:event_jButtonBrowseForLogfileActionPerformed

	/**
	 * Refreshes enabled states; setVisualCues itself does not read this box.
	 */
	private void jCheckBoxUseScreenActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jCheckBoxUseScreenActionPerformed
		setVisualCues();
	}// GEN-LAST:event_jCheckBoxUseScreenActionPerformed

	private void jButtonSelectDepthScaleActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonSelectDepthScaleActionPerformed
		// The scale dialog is given the workstation manager from WorkstationManager, while the
		// list below is rebuilt from _scaleManager.
		ScaleDialog dlg = new ScaleDialog(null, true, WorkstationManager.getWorkstationManager(), false, false);
		try {
			// Passes the current list choice, possibly null, as the dialog's starting selection.
			dlg.setSelectedScaleName((String)jComboBoxDepthScale.getSelectedItem());
			dlg.setLocationRelativeTo(this);
			dlg.setVisible(true);
			
			// select the appropriate scale returned from the scale dialog.
			String newScaleName = dlg.getSelectedScaleName();
			// A fresh model picks up the current scale names and selects the first one.
			// setSelectedItem then moves to the returned name only if it is in the list; otherwise
			// the first scale stays selected.
			jComboBoxDepthScale.setModel(new DefaultComboBoxModel<String>(_scaleManager.getScaleNames()));
			jComboBoxDepthScale.setSelectedItem(newScaleName);
		}
		catch (Exception e) {
		}
		// Runs even when the dialog code throws. The exception is swallowed, and the button's
		// enabled state then follows the list's current size.
		setVisualCues();
	}// GEN-LAST:event_jButtonSelectDepthScaleActionPerformed

	private void jButtonSelectAreaScaleActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonSelectAreaScaleActionPerformed
		// Same sequence as the depth button, applied to the area list.
		ScaleDialog dlg = new ScaleDialog(null, true, WorkstationManager.getWorkstationManager(), false, false);
		try {
			dlg.setSelectedScaleName((String)jComboBoxAreaScale.getSelectedItem());
			dlg.setLocationRelativeTo(this);
			dlg.setVisible(true);
			
			// select the appropriate scale returned from the scale dialog.
			String newScaleName = dlg.getSelectedScaleName();
			// The area list is rebuilt in the same way: if the returned name is missing, the first
			// scale stays selected.
			jComboBoxAreaScale.setModel(new DefaultComboBoxModel<String>(_scaleManager.getScaleNames()));
			jComboBoxAreaScale.setSelectedItem(newScaleName);
		}
		catch (Exception e) {
		}
		// Keeps the area button enabled only while its list has entries.
		setVisualCues();
	}// GEN-LAST:event_jButtonSelectAreaScaleActionPerformed

	/**
	 * Enables or disables the depth-ordering radio buttons to match this box.
	 */
	private void jCheckBoxOutputRawDataActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jCheckBoxOutputRawDataActionPerformed
		setVisualCues();
	}// GEN-LAST:event_jCheckBoxOutputRawDataActionPerformed

	/**
	 * Enables or disables the area-ordering radio buttons to match this box.
	 */
	private void jCheckBoxOutputAreaDataActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jCheckBoxOutputAreaDataActionPerformed
		setVisualCues();
	}// GEN-LAST:event_jCheckBoxOutputAreaDataActionPerformed

	private void jButtonSelectDurationScaleActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonSelectDurationScaleActionPerformed
		// Same sequence as the depth button, applied to the duration list. The units list is not
		// touched.
		ScaleDialog dlg = new ScaleDialog(null, true, WorkstationManager.getWorkstationManager(), false, false);
		try {
			dlg.setSelectedScaleName((String)jComboBoxDurationScale.getSelectedItem());
			dlg.setLocationRelativeTo(this);
			dlg.setVisible(true);
			
			// select the appropriate scale returned from the scale dialog.
			String newScaleName = dlg.getSelectedScaleName();
			// The duration list is rebuilt the same way, falling back to the first scale when the
			// returned name is missing.
			jComboBoxDurationScale.setModel(new DefaultComboBoxModel<String>(_scaleManager.getScaleNames()));
			jComboBoxDurationScale.setSelectedItem(newScaleName);
		}
		catch (Exception e) {
		}
		// Keeps the duration button enabled only while its list has entries.
		setVisualCues();
	}// GEN-LAST:event_jButtonSelectDurationScaleActionPerformed

	/**
	 * Does nothing; the area ordering is read from the radio buttons only when updateOptions runs.
	 */
	private void jRadioButtonAreaOrderingDurationThenAreaActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jRadioButtonAreaOrderingDurationThenAreaActionPerformed
	}// GEN-LAST:event_jRadioButtonAreaOrderingDurationThenAreaActionPerformed
}
