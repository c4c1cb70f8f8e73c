/*
 * A Swing form that gathers the settings for one gage-to-TIN run: a control file, optional DSS
 * input and output files, an optional grid type override, start and end times, whether gage data
 * is extrapolated past the gage perimeter, and logging options. The constructor builds every
 * widget through initComponents and then fills the grid-type combo with a "Use Control File" entry
 * followed by each Gage2Tin.GridType name. Four browse handlers open a JFileChooser, seed it from
 * their own text field or from one static last directory, and write the chosen absolute path back.
 * Callers read and write the form only through the public getter and setter pairs, which convert
 * between widget state and values such as Level, GridType and Date.
 */
package org.gartarex.mpvtbase.tin.spatialUtil.dialogs;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.ComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.gartarex.mpvtbase.tin.spatialUtil.Gage2Tin;

/**
 * The panel holds all state in its widgets; there are no separate model fields, so every getter
 * reads the current widget contents at the moment it is called.
 */
public class Gage2TinPanel extends JPanel {

	/**
	 * Static, so it is shared by every instance of this panel and by all four browse handlers; it
	 * stays null until the first chooser closes, and after that each chooser whose field does not
	 * name an existing file opens here.
	 */
	private static File _lastDirectory = null;

	/**
	 * Creates new form Gage2TinPanel
	 */
	public Gage2TinPanel() {
		// Must run first: it creates every widget field, and the grid-type combo set up below
		// would otherwise be null.
		initComponents();
    // The first entry means "no override"; the grid types follow it
    Gage2Tin.GridType[] values = Gage2Tin.GridType.values();
    // One slot more than there are grid types, because index 0 holds the label; with three
    // GridType constants the array would have four entries, the label at 0 and the constants at 1
    // to 3.
    String[] modelVal = new String[values.length + 1];
    modelVal[0] = "Use Control File";
    for (int i = 0; i < values.length; i++) {
      // Stores the constant's toString text; getGridType turns it back with valueOf, which matches
      // the constant name, so the round trip holds only while toString returns that name.
      modelVal[i + 1] = values[i].toString();
    }
    // Installed after initComponents, which leaves this combo with no items; index 0 is the entry
    // that setGridType(null) selects and that getGridType reports as null.
    ComboBoxModel<String> dcbm = new javax.swing.DefaultComboBoxModel(modelVal);
    jComboBoxGridType.setModel(dcbm);
	}

  /**
   * Enables or disables the log file field, the level combo and the log browse button together, so
   * all three follow the checkbox. It runs only from the checkbox's action event;
   * JCheckBox.setSelected fires no ActionEvent, so setUseLogfile leaves the enabled state as it
   * was.
   */
  private void setVisualCues() {
    jTextFieldLogfile.setEnabled(jCheckBoxUseLogfile.isSelected());
    jComboBoxLogLevel.setEnabled(jCheckBoxUseLogfile.isSelected());
    jButtonBrowseForLogfile.setEnabled(jCheckBoxUseLogfile.isSelected());    
  }
  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents() {

    // Creates, configures and lays out every widget and attaches the listeners that forward events
    // to the handler methods below; nothing else in the class creates these fields.
    buttonGroup1 = new javax.swing.ButtonGroup();
    jTextFieldControlFile = new javax.swing.JTextField();
    jLabelControlFile = new javax.swing.JLabel();
    jButtonControlFile = new javax.swing.JButton();
    jLabelDssInput = new javax.swing.JLabel();
    jTextFieldDssInput = new javax.swing.JTextField();
    jButtonDssInput = new javax.swing.JButton();
    jLabelDssOutput = new javax.swing.JLabel();
    jTextFieldDssOutput = new javax.swing.JTextField();
    jButtonDssOutput = new javax.swing.JButton();
    jCheckBoxUseLogfile = new javax.swing.JCheckBox();
    jComboBoxLogLevel = new javax.swing.JComboBox<>();
    jTextFieldLogfile = new javax.swing.JTextField();
    jButtonBrowseForLogfile = new javax.swing.JButton();
    // Both radio buttons are added to buttonGroup1 further down, so selecting one clears the
    // other; neither is selected at creation, so isGageDataExtrapolated returns false until a
    // choice or a setter call is made.
    jRadioButtonInterpolate = new javax.swing.JRadioButton();
    jRadioButtonExtrapolate = new javax.swing.JRadioButton();
    militaryDateTimeFieldStartTime = new org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField();
    militaryDateTimeFieldEndTime = new org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField();
    jLabelStartTime = new javax.swing.JLabel();
    jLabelEndTime = new javax.swing.JLabel();
    jLabelGridtype = new javax.swing.JLabel();
    jComboBoxGridType = new javax.swing.JComboBox<>();

    // Focus-lost events on this field are forwarded to jTextFieldControlFileFocusLost, and the DSS
    // input field below does the same with its own handler.
    jTextFieldControlFile.setToolTipText("This specifies the GageInterp control file. It is required.");
    jTextFieldControlFile.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        jTextFieldControlFileFocusLost(evt);
      }
    });

    jLabelControlFile.setText("Control File:");

    jButtonControlFile.setText("Browse...");
    jButtonControlFile.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonControlFileActionPerformed(evt);
      }
    });

    jLabelDssInput.setText("DSS Input File:");
    jLabelDssInput.setToolTipText("<html>Location of hyetographs (or temperature)<br>gages specifed in control file<br>Leave blank to use file specified in control file</html>");

    jTextFieldDssInput.setToolTipText("<html>DSS file containing the hyetographs (or temperature)<br>gages specifed in the control file<br>Optional - uses value specified in control file by default</html>");
    jTextFieldDssInput.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusLost(java.awt.event.FocusEvent evt) {
        jTextFieldDssInputFocusLost(evt);
      }
    });

    jButtonDssInput.setText("Browse...");
    jButtonDssInput.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonDssInputActionPerformed(evt);
      }
    });

    jLabelDssOutput.setText("Output File:");
    jLabelDssOutput.setToolTipText("<html>Location to place generated TINs/Grids<br>Leave blank to use file specified in control file</html>");

    jTextFieldDssOutput.setToolTipText("<html>This specifies the file to place generated TINs/Grids in.<br>\nIf the file is a normal filename it is assumed to be a DSS file<br>\nIf the file contains a date mask then it is assumed to be a pattern<br>\nfor a normal file. Only irregular TINs or HRAP grids can be stored<br>\nin a normal file. Only HRAP or SHG grids can be stored in DSS<br>\nOptional - uses value specified in control file by default\n</html>");

    jButtonDssOutput.setText("Browse...");
    jButtonDssOutput.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonDssOutputActionPerformed(evt);
      }
    });

    jCheckBoxUseLogfile.setText("Log results to file");
    jCheckBoxUseLogfile.setToolTipText("Set this to create a logfile for the results.");
    // The checkbox's action event is the only route to setVisualCues, which keeps the log widgets'
    // enabled state in step with the checkbox.
    jCheckBoxUseLogfile.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jCheckBoxUseLogfileActionPerformed(evt);
      }
    });

    // These three display strings are the whole contract with getLogLevel, which matches them
    // case-insensitively, and with setLogLevel, which selects them by exact text; renaming one
    // here means changing both methods.
    jComboBoxLogLevel.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Normal", "Detailed", "Debug"}));
    jComboBoxLogLevel.setToolTipText("This sets the level of detail to output to the logfile.");

    jButtonBrowseForLogfile.setText("Browse...");
    jButtonBrowseForLogfile.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonBrowseForLogfileActionPerformed(evt);
      }
    });

    buttonGroup1.add(jRadioButtonInterpolate);
    jRadioButtonInterpolate.setText("Set area outside gage perimeter to undefined");
    jRadioButtonInterpolate.setToolTipText("<html>Selectinig this will cause the application to set the grid cells outside of the gage perimeter to 'out of bounds'<br>The gage perimeter is a synonym for the convex hull of the TIN formed by interconnecting the gages.</html>");

    buttonGroup1.add(jRadioButtonExtrapolate);
    jRadioButtonExtrapolate.setText("Extrapolate gage data outside of gage perimeter");
    jRadioButtonExtrapolate.setToolTipText("<html>Selectinig this will cause the application to extrapolate nearest gage values<br>to populate the entire requested grid.</html>");

    militaryDateTimeFieldStartTime.setText("militaryDateTimeField1");
    militaryDateTimeFieldStartTime.setToolTipText("<html>Format: <b>ddMMMyyyy HHmm</b><br>Optional - uses value specified in control file by default</html>");

    militaryDateTimeFieldEndTime.setText("militaryDateTimeField2");
    militaryDateTimeFieldEndTime.setToolTipText("<html>Format: <b>ddMMMyyyy HHmm</b><br>Optional - uses value specified in control file by default</html>");

    jLabelStartTime.setText("Start Time:");

    jLabelEndTime.setText("End Time:");

    jLabelGridtype.setText("Grid Type:");

    // Horizontally the log row sits on its own at the top level, the two radio buttons share an
    // indented column, and the labels form a column beside a column of 220-pixel text fields with
    // their browse buttons to the right.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addComponent(jCheckBoxUseLogfile)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jComboBoxLogLevel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jTextFieldLogfile, javax.swing.GroupLayout.PREFERRED_SIZE, 135, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jButtonBrowseForLogfile)
        .addGap(0, 0, Short.MAX_VALUE))
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(jRadioButtonInterpolate)
              .addComponent(jRadioButtonExtrapolate)))
          .addGroup(layout.createSequentialGroup()
            .addGap(10, 10, 10)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(jLabelControlFile, javax.swing.GroupLayout.Alignment.TRAILING)
              .addComponent(jLabelDssInput, javax.swing.GroupLayout.Alignment.TRAILING)
              .addComponent(jLabelDssOutput, javax.swing.GroupLayout.Alignment.TRAILING)
              .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jLabelGridtype)
                .addComponent(jLabelStartTime)))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                  .addComponent(jTextFieldControlFile, javax.swing.GroupLayout.PREFERRED_SIZE, 220, javax.swing.GroupLayout.PREFERRED_SIZE)
                  .addComponent(jTextFieldDssInput, javax.swing.GroupLayout.PREFERRED_SIZE, 220, javax.swing.GroupLayout.PREFERRED_SIZE)
                  .addComponent(jTextFieldDssOutput, javax.swing.GroupLayout.PREFERRED_SIZE, 220, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                  .addComponent(jButtonDssInput, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(jButtonDssOutput)
                  .addComponent(jButtonControlFile, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)))
              .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                  .addComponent(jComboBoxGridType, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(militaryDateTimeFieldStartTime, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelEndTime)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(militaryDateTimeFieldEndTime, javax.swing.GroupLayout.PREFERRED_SIZE, 124, javax.swing.GroupLayout.PREFERRED_SIZE)))))
        .addContainerGap(18, Short.MAX_VALUE))
    );

    // Gives the four browse buttons one shared width, so the log row's button lines up with the
    // file rows even though it sits in a different horizontal group.
    layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonBrowseForLogfile, jButtonControlFile, jButtonDssInput, jButtonDssOutput});

    // Vertically the rows run control file, DSS input, DSS output, grid type, start and end time,
    // extrapolate, interpolate and the log row, each row aligned on its text baseline.
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jTextFieldControlFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabelControlFile)
          .addComponent(jButtonControlFile))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jTextFieldDssInput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabelDssInput)
          .addComponent(jButtonDssInput))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jTextFieldDssOutput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabelDssOutput)
          .addComponent(jButtonDssOutput))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelGridtype)
          .addComponent(jComboBoxGridType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelStartTime)
          .addComponent(militaryDateTimeFieldStartTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabelEndTime)
          .addComponent(militaryDateTimeFieldEndTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(jRadioButtonExtrapolate)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(jRadioButtonInterpolate)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jCheckBoxUseLogfile)
          .addComponent(jTextFieldLogfile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(jButtonBrowseForLogfile)
          .addComponent(jComboBoxLogLevel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
  }// </editor-fold>//GEN-END:initComponents

	/**
	 * Only re-applies the enabled state; the checkbox's selection itself is read later through
	 * isUseLogfile.
	 */
	private void jCheckBoxUseLogfileActionPerformed(ActionEvent evt) {
    setVisualCues();
	}

	private void jButtonBrowseForLogfileActionPerformed(ActionEvent evt) {
    // Seeding order: a field that names an existing file preselects that file, otherwise the
    // shared last directory is used, otherwise the chooser keeps its default location. Any
    // exception during seeding is ignored, and the chooser still opens.
    JFileChooser fc = new JFileChooser();
    fc.setMultiSelectionEnabled(false);
    try {
      File fTest = new File(jTextFieldLogfile.getText().trim());
      if (fTest.exists()) {
        fc.setSelectedFile(fTest);
      }
      else if (_lastDirectory != null){
        fc.setCurrentDirectory(_lastDirectory);
      }
    } catch (Exception ex) {
      
    }
    // showDialog returns 0, JFileChooser.APPROVE_OPTION, only when the user accepts a file; a
    // cancel or a closed dialog leaves the text field untouched.
    if (0 == fc.showDialog(this, "Select log file")) {
      File selectedFile = fc.getSelectedFile();
      jTextFieldLogfile.setText(selectedFile.getAbsolutePath());
    }
    // Recorded whether the dialog was accepted or cancelled, so the next browse from any of the
    // four buttons, in any instance, starts where the user last navigated.
    _lastDirectory = fc.getCurrentDirectory();
	}

  private void jTextFieldControlFileFocusLost(java.awt.event.FocusEvent evt) {
  }

  /**
   * Same seed, show and store sequence as the log file browser, applied to the control file field
   * and sharing the same last directory.
   */
  private void jButtonControlFileActionPerformed(java.awt.event.ActionEvent evt) {
    JFileChooser fc = new JFileChooser();
    fc.setMultiSelectionEnabled(false);
    try {
      File fTest = new File(jTextFieldControlFile.getText().trim());
      if (fTest.exists()) {
        fc.setSelectedFile(fTest);
      }
      else if (_lastDirectory != null){
        fc.setCurrentDirectory(_lastDirectory);
      }
    } catch (Exception ex) {
      
    }
    // Only an approved choice overwrites the control file path; the value is the absolute path of
    // the chosen file.
    if (0 == fc.showDialog(this, "Select Gage Interp control file")) {
      File selectedFile = fc.getSelectedFile();
      jTextFieldControlFile.setText(selectedFile.getAbsolutePath());
    }
    _lastDirectory = fc.getCurrentDirectory();
  }

  private void jTextFieldDssInputFocusLost(java.awt.event.FocusEvent evt) {
  }

  /**
   * Same sequence for the DSS input field; an empty field gives a File for the empty path, and
   * when that does not exist the shared last directory is used.
   */
  private void jButtonDssInputActionPerformed(java.awt.event.ActionEvent evt) {
    JFileChooser fc = new JFileChooser();
    fc.setMultiSelectionEnabled(false);
    try {
      File fTest = new File(jTextFieldDssInput.getText().trim());
      if (fTest.exists()) {
        fc.setSelectedFile(fTest);
      }
      else if (_lastDirectory != null){
        fc.setCurrentDirectory(_lastDirectory);
      }
    } catch (Exception ex) {
      
    }
    if (0 == fc.showDialog(this, "Select DSS input file")) {
      File selectedFile = fc.getSelectedFile();
      jTextFieldDssInput.setText(selectedFile.getAbsolutePath());
    }
    _lastDirectory = fc.getCurrentDirectory();
  }

  /**
   * Same sequence for the output field; the chooser can only pick a file, so a date-mask pattern
   * has to be typed into the field by hand.
   */
  private void jButtonDssOutputActionPerformed(java.awt.event.ActionEvent evt) {
    JFileChooser fc = new JFileChooser();
    fc.setMultiSelectionEnabled(false);
    try {
      File fTest = new File(jTextFieldDssOutput.getText().trim());
      if (fTest.exists()) {
        fc.setSelectedFile(fTest);
      }
      else if (_lastDirectory != null){
        fc.setCurrentDirectory(_lastDirectory);
      }
    } catch (Exception ex) {
      
    }
    // Like the other browsers, an approved choice replaces the whole field, including any pattern
    // typed there.
    if (0 == fc.showDialog(this, "Select DSS output file")) {
      File selectedFile = fc.getSelectedFile();
      jTextFieldDssOutput.setText(selectedFile.getAbsolutePath());
    }
    _lastDirectory = fc.getCurrentDirectory();
  }

	/**
	 * Reports only the checkbox state; it does not check that a log file name has been entered.
	 */
	public boolean isUseLogfile() {
		return jCheckBoxUseLogfile.isSelected();
	}

  public void setUseLogfile(boolean b) {
    jCheckBoxUseLogfile.setSelected(b);
  }

	/**
	 * Maps the displayed level name to a java.util.logging Level by lowercasing it, so "Detailed"
	 * becomes "detailed" and yields FINE, and "Debug" yields FINEST.
	 */
	public Level getLogLevel() {
		Level level;
		// The selected item must be non-null here, since toString is called on it; the combo
		// always holds three items, so one is selected unless it has been cleared.
		switch (jComboBoxLogLevel.getSelectedItem().toString().toLowerCase()) {
			case "detailed":
				level = Level.FINE;
				break;
			case "debug":
				level = Level.FINEST;
				break;
			// The default label falls through into "normal", so any text other than "detailed" or
			// "debug" yields INFO.
			default:
			case "normal":
				level = Level.INFO;
				break;
		}
		return level;
	}

	public void setLogLevel(Level level) {
		// Chooses the coarsest entry whose threshold the level reaches, using intValue thresholds
		// INFO 800 and FINE 500: WARNING (900) selects Normal, CONFIG (700) selects Detailed,
		// FINER (400) selects Debug. A non-null level is required, since intValue is called on it.
		if (level.intValue() >= Level.INFO.intValue())
			jComboBoxLogLevel.setSelectedItem("Normal");
		else if (level.intValue() >= Level.FINE.intValue())
			jComboBoxLogLevel.setSelectedItem("Detailed");
		else
			jComboBoxLogLevel.setSelectedItem("Debug");
	}

	/**
	 * False also when neither radio button has been selected yet, so an untouched form reads as
	 * not extrapolating.
	 */
	public boolean isGageDataExtrapolated() {
		return jRadioButtonExtrapolate.isSelected();
	}

	public void setGageDataExtrapolated(boolean b) {
		// Selecting one button of the group clears the other, so false selects the interpolate
		// button rather than leaving both clear.
		if (b) {
			jRadioButtonExtrapolate.setSelected(true);
		}
		else {
			jRadioButtonInterpolate.setSelected(true);
		}
	}

	/**
	 * Returns the raw field text, untrimmed and possibly empty; only the browse handler trims it,
	 * and only when seeding the chooser.
	 */
	public String getControlFilename() {
		return jTextFieldControlFile.getText();
	}

	public void setControlFilename(String filename) {
		jTextFieldControlFile.setText(filename);
	}

	/**
	 * An empty string here is the user's way of asking for the file named in the control file.
	 */
	public String getDssInputFilename() {
		return jTextFieldDssInput.getText();
	}

	public void setDssInputFilename(String filename) {
		jTextFieldDssInput.setText(filename);
	}

	/**
	 * The text may be a plain file name or a date-mask pattern, and it is returned as typed.
	 */
	public String getDssOutputFilename() {
		return jTextFieldDssOutput.getText();
	}

	public void setDssOutputFilename(String filename) {
		jTextFieldDssOutput.setText(filename);
	}

  /**
   * Null selects index 0, the "Use Control File" entry; any other value selects the model entry
   * equal to its toString text, which the constructor placed there.
   */
  public void setGridType(Gage2Tin.GridType gridType) {
    if (gridType == null) {
      jComboBoxGridType.setSelectedIndex(0);
    }
    else {
      jComboBoxGridType.setSelectedItem(gridType.toString());
    }
  }

  /**
   * Returns the selected grid type, or null when the control file's setting is to be used.
   */
  public Gage2Tin.GridType getGridType() {
    // The cast is safe because the constructor fills the model only with Strings; an empty
    // selection gives null here.
    String sel = (String)jComboBoxGridType.getSelectedItem();
    try {
      // "Use Control File" is not a constant name, so valueOf throws IllegalArgumentException, and
      // a null selection makes it throw NullPointerException; both land in the catch and give
      // null.
      return Gage2Tin.GridType.valueOf(sel);
    } catch (Exception ex) {
      return null;
    }
  }
  
	/**
	 * Returns the text even when logging is switched off; callers pair it with isUseLogfile.
	 */
	public String getLogfileName() {
		return jTextFieldLogfile.getText();
	}

	public void setLogfileName(String filename) {
		jTextFieldLogfile.setText(filename);
	}

	/**
	 * Returns whatever the date field currently parses; the panel adds no checking here and does
	 * not compare it with the start time.
	 */
	public Date getEndTime() {
		return militaryDateTimeFieldEndTime.getDate();
	}

	public void setEndTime(Date date) {
		// A null date is ignored and the field keeps its previous value, so these setters cannot
		// clear a time.
		if (date != null)
			militaryDateTimeFieldEndTime.setDate(date);
	}

	/**
	 * Mirrors getEndTime for the start field, with no ordering check between the two times.
	 */
	public Date getStartTime() {
		return militaryDateTimeFieldStartTime.getDate();
	}

	public void setStartTime(Date date) {
		// As with setEndTime, null leaves the earlier start time in place.
		if (date != null)
			militaryDateTimeFieldStartTime.setDate(date);
	}

	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JButton jButtonBrowseForLogfile;
	private javax.swing.JButton jButtonControlFile;
	private javax.swing.JButton jButtonDssInput;
	private javax.swing.JButton jButtonDssOutput;
	private javax.swing.JCheckBox jCheckBoxUseLogfile;
  private javax.swing.JComboBox<String> jComboBoxGridType;
	private javax.swing.JComboBox jComboBoxLogLevel;
	private javax.swing.JLabel jLabelControlFile;
	private javax.swing.JLabel jLabelDssInput;
	private javax.swing.JLabel jLabelDssOutput;
	private javax.swing.JLabel jLabelEndTime;
	private javax.swing.JLabel jLabelGridtype;
	private javax.swing.JLabel jLabelStartTime;
	private javax.swing.JRadioButton jRadioButtonExtrapolate;
	private javax.swing.JRadioButton jRadioButtonInterpolate;
	private javax.swing.JTextField jTextFieldControlFile;
	private javax.swing.JTextField jTextFieldDssInput;
	private javax.swing.JTextField jTextFieldDssOutput;
	private javax.swing.JTextField jTextFieldLogfile;
	private org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField militaryDateTimeFieldEndTime;
	private org.gartarex.mpvtutil.gui.wrappers.MilitaryDateTimeField militaryDateTimeFieldStartTime;
	// End of variables declaration//GEN-END:variables

}
