/*
 * Backs a Swing panel where the user sets how polygon or basin average hyetographs are computed
 * and where they are written: a DSS file, a text file, or the basin average panel, plus the text
 * format, duration, time window and DSS path overrides. setDefaults copies a workspace's common
 * save options into the widgets, and setVisualCues then derives which widgets are enabled from
 * what is checked. isValid checks file paths and the DSS duration before a save, and saveSettings
 * writes the widget state back into the same options object. Every checkbox, radio button, spinner
 * and combo listener routes to setVisualCues, so enabled states follow each user change.
 */
package org.gartarex.mpvtgui.dialogs.filesavers;

import hec.data.Interval;

import java.io.File;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;

import org.gartarex.mpvtbase.tin.spatialUtil.BasinComps;
import org.gartarex.mpvtclient.IMpvtConstants;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtclient.util.IDateTimeHelper.DURATIONCHOICES;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.interfaces.IGeoData;

/**
 * A panel that holds one options form; its state lives only in the Swing widgets and moves to and
 * from ICommonWorkspaceSettings through setDefaults and saveSettings.
 */
public class SavePolygonAverages extends javax.swing.JPanel
{
	private Object _alternateHyetograpohPatternObject=null;

	/**
	 * Creates new form SavePolygonAverages
	 */
	public SavePolygonAverages()
	{
		initComponents();
		// Replaces whatever model initComponents gave the combo with one holding every
		// DURATIONCHOICES value; setDefaults, isValid and saveSettings cast the selected item to
		// DURATIONCHOICES, so this model must stay in place.
		jComboBoxDurationUnits.setModel(new DefaultComboBoxModel<IDateTimeHelper.DURATIONCHOICES>(IDateTimeHelper.DURATIONCHOICES.values()));
	}

	/**
	 * Loads the form from the workspace options. Apart from the compute checkbox, enabled states
	 * are left as they were; setVisualCues derives them from the selections made here.
	 */
	void setDefaults(ICommonWorkspaceSettings workspaceSettings)
	{
		if (workspaceSettings==null)
		{
			// With no settings the widgets keep the starting values set in initComponents: compute
			// checked, tabular format, infer duration, and a spinner count of 1.
			return;
		}

		jCheckBoxComputePolygonAverages.setSelected(workspaceSettings.getCommonTinSaveOptions().isComputeHyet());
		boolean enableAvgComps=false;
		// The compute checkbox becomes usable only if at least one polygon layer reports itself
		// active; an empty list or a list with no active entries leaves it disabled.
		for(IGeoData g:workspaceSettings.getBasinAverageBordersAndLayers())
		{
			if(g.isActive())
			{
				enableAvgComps=true;
				break;
			}
		}
		// A disabled compute checkbox also disables every output choice through setVisualCues,
		// because each of those checks requires the compute box to be both enabled and selected.
		jCheckBoxComputePolygonAverages.setEnabled(enableAvgComps);
		// When no layer is active, a note is added to the existing label text so the user sees why
		// the box cannot be used.
		jCheckBoxComputePolygonAverages.setText(jCheckBoxComputePolygonAverages.getText()+(enableAvgComps?"":" (Disabled. No polygons defined/active"));



		// The stored DSS and text paths are loaded even when their write options are off, so they
		// survive a later save unchanged.
		jCheckBoxWriteHyetographsToDss.setSelected(workspaceSettings.getCommonTinSaveOptions().isWriteHyetDss());
		jTextFieldDssFile.setText(workspaceSettings.getCommonTinSaveOptions().getHyetographDssFile());

		jCheckBoxWriteHyetographsToFile.setSelected(workspaceSettings.getCommonTinSaveOptions().isWriteHyetFile());
		jTextFieldPolygonAveragesFile.setText(workspaceSettings.getCommonTinSaveOptions().getHyetographTextFile());
		jCheckBoxAppendtoFile.setSelected(workspaceSettings.getCommonTinSaveOptions().isAppendHyetToFile());
		jCheckBoxWriteToScreen.setSelected(workspaceSettings.getCommonTinSaveOptions().isWriteHyetToScreen());

		// Inside a ButtonGroup only the call passing true takes effect, so exactly the button
		// matching the stored format ends up selected; if the stored format matches none of the
		// four, the button already selected stays selected.
		jRadioButtonShefFormat.setSelected(workspaceSettings.getCommonTinSaveOptions().getHyetOutputFormat()==BasinComps.OUTPUTFORMAT.shef);
		jRadioButtonLegacyForecastFormat.setSelected(workspaceSettings.getCommonTinSaveOptions().getHyetOutputFormat()==BasinComps.OUTPUTFORMAT.legacy_forecast);
		jRadioButtonTabularFormat.setSelected(workspaceSettings.getCommonTinSaveOptions().getHyetOutputFormat()==BasinComps.OUTPUTFORMAT.tabular);
		jRadioButtonCsvFormat.setSelected(workspaceSettings.getCommonTinSaveOptions().getHyetOutputFormat()==BasinComps.OUTPUTFORMAT.csv);

		// The two duration-mode buttons share a group, so one of them is always selected from a
		// single stored flag.
		jRadioButtonInferDurationFromPolygonDef.setSelected(workspaceSettings.getCommonTinSaveOptions().isHyetographDurationInferredFromShapefile());
		jRadioButtonExplicitDuration.setSelected(!workspaceSettings.getCommonTinSaveOptions().isHyetographDurationInferredFromShapefile());
		// Stored in milliseconds; the steps below split it into a spinner count and a unit for
		// display.
		long duration=workspaceSettings.getCommonTinSaveOptions().getHyetographDurationInMs();
		// Pick the largest unit that divides the duration evenly
		final DURATIONCHOICES durationUnit;
		// Units are tried from the coarsest down, so the first one whose millisecond length
		// divides the duration wins. For example, 21,600,000 ms is not a whole number of a Days
		// unit, but with a unit of 3,600,000 ms it divides evenly, so that unit is chosen.
		if(duration%DURATIONCHOICES.Days.getMilliseconds()==0)
		{
			durationUnit=DURATIONCHOICES.Days;
		}
		else if(duration%DURATIONCHOICES.Hours.getMilliseconds()==0)
		{
			durationUnit=DURATIONCHOICES.Hours;
		}
		else if(duration%DURATIONCHOICES.Minutes.getMilliseconds()==0)
		{
			durationUnit=DURATIONCHOICES.Minutes;
		}
		else
		{
			durationUnit=DURATIONCHOICES.Seconds;
		}
		// Integer division is exact here because the chosen unit divides the duration: 21,600,000
		// / 3,600,000 gives a count of 6.
		duration/=durationUnit.getMilliseconds();
		// Passes a long because the spinner model holds Long values; isValid and saveSettings cast
		// getValue() straight to long.
		jSpinnerDurationCount.setValue(duration);
		jComboBoxDurationUnits.setSelectedItem(durationUnit);




		// Only useAllImages selects the first button; any other stored window type selects the
		// missing-timespan button, which matches how saveSettings writes useDssPaths for that
		// button.
		jRadioButtonUseAllImages.setSelected(workspaceSettings.getCommonTinSaveOptions().getHyetographOutputTimeWindowType()==IMpvtConstants.HyetographOutputTimeWindowType.useAllImages);
		jRadioButtonMissingOrdinalsOnly.setSelected(workspaceSettings.getCommonTinSaveOptions().getHyetographOutputTimeWindowType()!=IMpvtConstants.HyetographOutputTimeWindowType.useAllImages);
		// The A, C and F override flags and texts are loaded independently, so override text is
		// kept even while its checkbox is clear.
		jCheckBoxOverrideA.setSelected(workspaceSettings.getCommonTinSaveOptions().isOverrideAPartHyetograph());
		jCheckBoxOverrideC.setSelected(workspaceSettings.getCommonTinSaveOptions().isOverrideCPartHyetograph());
		jCheckBoxOverrideF.setSelected(workspaceSettings.getCommonTinSaveOptions().isOverrideFPartHyetograph());
		jTextFieldAPartOverride.setText(workspaceSettings.getCommonTinSaveOptions().getAPartHyetographOverride());
		jTextFieldCPartOverride.setText(workspaceSettings.getCommonTinSaveOptions().getCPartHyetographOverride());
		jTextFieldFPartOverride.setText(workspaceSettings.getCommonTinSaveOptions().getFPartHyetographOverride());

		jCheckBoxDisplayValidationEditor.setSelected(workspaceSettings.getCommonTinSaveOptions().isDisplayValidationEditor());
	}

	/**
	 * Recomputes every enabled state from the current selections, in dependency order: the compute
	 * box gates the three output targets, the targets gate their own path and format widgets, and
	 * the override checkboxes gate their text fields.
	 */
	public void setVisualCues()
	{
		// A target is usable only when the compute box is both enabled and checked; a disabled
		// compute box switches all three off, whatever its checked state is.
		jCheckBoxWriteHyetographsToDss.setEnabled(jCheckBoxComputePolygonAverages.isEnabled()&&jCheckBoxComputePolygonAverages.isSelected());
		jCheckBoxWriteHyetographsToFile.setEnabled(jCheckBoxComputePolygonAverages.isEnabled()&&jCheckBoxComputePolygonAverages.isSelected());
		jCheckBoxWriteToScreen.setEnabled(jCheckBoxComputePolygonAverages.isEnabled()&&jCheckBoxComputePolygonAverages.isSelected());

		// These flags count a target only when it is enabled and checked, so a target left checked
		// while compute is off counts as not writing.
		final boolean writeToFile=jCheckBoxWriteHyetographsToFile.isEnabled()&&jCheckBoxWriteHyetographsToFile.isSelected();
		final boolean writeToScreen=jCheckBoxWriteToScreen.isEnabled()&&jCheckBoxWriteToScreen.isSelected();
		final boolean writeToDss=jCheckBoxWriteHyetographsToDss.isEnabled()&&jCheckBoxWriteHyetographsToDss.isSelected();
		final boolean writeToAnywhere=writeToFile||writeToScreen||writeToDss;


		// The time window choice applies only to DSS output, so both buttons follow writeToDss
		// alone.
		jRadioButtonUseAllImages.setEnabled(writeToDss);
		jRadioButtonMissingOrdinalsOnly.setEnabled(writeToDss);


		jLabelPathOverrides.setEnabled(writeToDss);
		jCheckBoxOverrideA.setEnabled(writeToDss);
		jCheckBoxOverrideC.setEnabled(writeToDss);
		jCheckBoxOverrideF.setEnabled(writeToDss);
		// Each override text field needs its checkbox enabled and checked, which already requires
		// DSS output; clearing compute therefore greys out all three fields.
		jTextFieldAPartOverride.setEnabled(jCheckBoxOverrideA.isEnabled()&&jCheckBoxOverrideA.isSelected());
		jTextFieldCPartOverride.setEnabled(jCheckBoxOverrideC.isEnabled()&&jCheckBoxOverrideC.isSelected());
		jTextFieldFPartOverride.setEnabled(jCheckBoxOverrideF.isEnabled()&&jCheckBoxOverrideF.isSelected());


		// The DSS path field and its browse button follow DSS output, and the text path, browse
		// button and append option follow text output.
		jTextFieldDssFile.setEnabled(writeToDss);
		jButtonBrowseForDssFile.setEnabled(writeToDss);

		jTextFieldPolygonAveragesFile.setEnabled(writeToFile);
		jButtonBrowseForPolygonAveragesFile.setEnabled(writeToFile);
		jCheckBoxAppendtoFile.setEnabled(writeToFile);

		// Text formats apply to both the text file and the screen panel, so they are enabled when
		// either of those is chosen.
		jLabelTextFileFormat.setEnabled(writeToFile||writeToScreen);
		// The Shef button is never enabled here, whatever the other selections are.
		jRadioButtonShefFormat.setEnabled(false);
		jRadioButtonLegacyForecastFormat.setEnabled(writeToFile||writeToScreen);
		jRadioButtonCsvFormat.setEnabled(writeToFile||writeToScreen);
		jRadioButtonTabularFormat.setEnabled(writeToFile||writeToScreen);



		// Duration and the validation editor option matter for any target, so they are enabled
		// when at least one output is active.
		jLabelHyetographDuration.setEnabled(writeToAnywhere);
		jRadioButtonExplicitDuration.setEnabled(writeToAnywhere);
		jRadioButtonInferDurationFromPolygonDef.setEnabled(writeToAnywhere);
		jSpinnerDurationCount.setEnabled(writeToAnywhere);
		jComboBoxDurationUnits.setEnabled(writeToAnywhere);

		jCheckBoxDisplayValidationEditor.setEnabled(writeToAnywhere);

	}

	/**
	 * A different method from the no-argument Swing isValid(), since it takes a StringBuilder. It
	 * appends one line per problem found and returns false if any was found; the caller passes the
	 * builder and reads the messages from it.
	 */
	public boolean isValid(StringBuilder sbErrors)
	{

		boolean retVal=true;
		// Nothing is checked while the panel is hidden or compute is off or disabled, so a hidden
		// panel always returns true.
		if(this.isVisible()&&jCheckBoxComputePolygonAverages.isEnabled()&&jCheckBoxComputePolygonAverages.isSelected())
		{
			if (jCheckBoxWriteHyetographsToDss.isEnabled()&&jCheckBoxWriteHyetographsToDss.isSelected())
			{
				// An empty or absent path passes these checks because File.exists() is false for
				// it; only a path that already exists as something other than a plain file is
				// rejected.
				File fTest=new File(jTextFieldDssFile.getText());
				// The first branch catches any existing path that is not a regular file, which
				// includes directories.
				if (fTest.exists()&&!fTest.isFile())
				{
					sbErrors.append("The DSS file specified for the hyetograph output is invalid\r\n");
					retVal=false;
				}
				else if(fTest.exists()&&fTest.isDirectory())
				{
					sbErrors.append("The DSS file specified for the hyetograph output cannot be a directory\r\n");
					retVal=false;
				}

				// The duration is checked only for DSS output, because only DSS output goes
				// through Interval; text and screen output accept any duration the spinner allows.
				long duration=(long)jSpinnerDurationCount.getValue();
				DURATIONCHOICES durationUnit=(DURATIONCHOICES)jComboBoxDurationUnits.getSelectedItem();
				// Converts the count to seconds. For example, 90 with a unit of 1000 ms gives 90
				// seconds, and 90 % 60 = 30 is rejected; 15 with a unit of 60000 ms gives 900
				// seconds, which passes as 15 minutes.
				duration*=durationUnit.getMilliseconds()/1000l;

				// DSS intervals are whole minutes
				if(duration%60!=0)
				{
					sbErrors.append("The duration is invalid for writing to DSS\r\n");
					retVal=false;
				}
				else
				{
					duration/=60l;
					try
					{
						// Built only for its check: any exception from the Interval constructor is
						// reported as an invalid duration, and the object is discarded.
						new Interval((int)duration);
					}
					catch(Exception exception)
					{
						// Uses the same message as the whole-minute check, so the user sees one
						// wording for both kinds of failure.
						sbErrors.append("The duration is invalid for writing to DSS\r\n");
						retVal=false;
					}

				}
			}

			// Checks the text file path the same way as the DSS path; it runs only when text
			// output is enabled and checked, not for screen output.
			if(jCheckBoxWriteHyetographsToFile.isEnabled()&&jCheckBoxWriteHyetographsToFile.isSelected())
			{
				File fTest=new File(jTextFieldPolygonAveragesFile.getText());
				if (fTest.exists()&&!fTest.isFile())
				{
					sbErrors.append("The text file specified for the hyetograph output is invalid\r\n");
					retVal=false;
				}
				else if(fTest.exists()&&fTest.isDirectory())
				{
					sbErrors.append("The text file specified for the hyetograph output cannot be a directory\r\n");
					retVal=false;
				}
			}
		}

		// Every failing check appends its message before this point, so all problems are reported
		// together instead of stopping at the first one.
		return retVal;
	}

	/**
	 * Writes every widget value back into the workspace options, whether or not its widget is
	 * enabled, so hidden choices are kept for the next setDefaults.
	 */
	public void saveSettings(ICommonWorkspaceSettings workspaceSettings)
	{
		// This flag is true only when compute is both enabled and checked, while setComputeHyet
		// below stores just the checked state. With no active polygons, the user's choice is kept
		// but this flag stays false.
		workspaceSettings.getCommonTinSaveOptions().setSaveBasinAverages_volatile(jCheckBoxComputePolygonAverages.isEnabled()&& jCheckBoxComputePolygonAverages.isSelected());

		// Checked states are stored as they are, even for targets greyed out by setVisualCues, so
		// they come back as they were when setDefaults runs again.
		workspaceSettings.getCommonTinSaveOptions().setComputeHyet(jCheckBoxComputePolygonAverages.isSelected());
		workspaceSettings.getCommonTinSaveOptions().setWriteHyetDss(jCheckBoxWriteHyetographsToDss.isSelected());
		workspaceSettings.getCommonTinSaveOptions().setWriteHyetFile(jCheckBoxWriteHyetographsToFile.isSelected());
		workspaceSettings.getCommonTinSaveOptions().setHyetographDssFile(jTextFieldDssFile.getText().trim());
		workspaceSettings.getCommonTinSaveOptions().setHyetographTextFile(jTextFieldPolygonAveragesFile.getText().trim());
		workspaceSettings.getCommonTinSaveOptions().setAppendHyetToFile(jCheckBoxAppendtoFile.isSelected());
		workspaceSettings.getCommonTinSaveOptions().setWriteHyetToScreen(jCheckBoxWriteToScreen.isSelected());


		// If no format button is selected, no setter is called and the stored format stays as it
		// was.
		if (jRadioButtonShefFormat.isSelected())
		{
			workspaceSettings.getCommonTinSaveOptions().setHyetOutputFormat(BasinComps.OUTPUTFORMAT.shef);
		}
		else if (jRadioButtonLegacyForecastFormat.isSelected())
		{
			workspaceSettings.getCommonTinSaveOptions().setHyetOutputFormat(BasinComps.OUTPUTFORMAT.legacy_forecast);
		}
		else if (jRadioButtonTabularFormat.isSelected())
		{
			workspaceSettings.getCommonTinSaveOptions().setHyetOutputFormat(BasinComps.OUTPUTFORMAT.tabular);
		}
		else if (jRadioButtonCsvFormat.isSelected())
		{
			workspaceSettings.getCommonTinSaveOptions().setHyetOutputFormat(BasinComps.OUTPUTFORMAT.csv);
		}

		// Only the infer button's state is stored; the explicit button is its group partner, so
		// its state is implied.
		workspaceSettings.getCommonTinSaveOptions().setHyetographDurationInferredFromShapefile(jRadioButtonInferDurationFromPolygonDef.isSelected());
		long duration=(long)jSpinnerDurationCount.getValue();
		DURATIONCHOICES durationUnit=(DURATIONCHOICES)jComboBoxDurationUnits.getSelectedItem();
		// Count times unit length gives milliseconds, the reverse of the split in setDefaults. For
		// example, 6 with a unit of 3,600,000 ms stores 21,600,000.
		duration*=durationUnit.getMilliseconds();

		workspaceSettings.getCommonTinSaveOptions().setHyetographDurationInMs(duration);


		// The missing-timespan button maps to useDssPaths, and setDefaults reads any value other
		// than useAllImages back as that button.
		if (jRadioButtonUseAllImages.isSelected())
		{
			workspaceSettings.getCommonTinSaveOptions().setHyetographOutputTimeWindowType(IMpvtConstants.HyetographOutputTimeWindowType.useAllImages);
		}
		else
		{
			workspaceSettings.getCommonTinSaveOptions().setHyetographOutputTimeWindowType(IMpvtConstants.HyetographOutputTimeWindowType.useDssPaths);
		}
		workspaceSettings.getCommonTinSaveOptions().setOverrideAPartHyetograph(jCheckBoxOverrideA.isSelected());
		workspaceSettings.getCommonTinSaveOptions().setOverrideCPartHyetograph(jCheckBoxOverrideC.isSelected());
		workspaceSettings.getCommonTinSaveOptions().setOverrideFPartHyetograph(jCheckBoxOverrideF.isSelected());
		// Override texts are stored without trimming, unlike the file paths.
		workspaceSettings.getCommonTinSaveOptions().setAPartHyetographOverride(jTextFieldAPartOverride.getText());
		workspaceSettings.getCommonTinSaveOptions().setCPartHyetographOverride(jTextFieldCPartOverride.getText());
		workspaceSettings.getCommonTinSaveOptions().setFPartHyetographOverride(jTextFieldFPartOverride.getText());


		// Both paths were already stored trimmed above; this block replaces each non-empty one
		// with its canonical form. If canonicalisation throws, the trimmed text stays, and a
		// failure on the DSS path also skips the text path.
		try
		{
			// An empty path is left empty, not resolved against the working directory.
			if(jTextFieldDssFile.getText().trim().length()>0)
			{
				File fTest=new File(jTextFieldDssFile.getText().trim());
				workspaceSettings.getCommonTinSaveOptions().setHyetographDssFile(fTest.getCanonicalPath());
			}
			if(jTextFieldPolygonAveragesFile.getText().trim().length()>0)
			{
				File fTest=new File(jTextFieldPolygonAveragesFile.getText().trim());
				workspaceSettings.getCommonTinSaveOptions().setHyetographTextFile(fTest.getCanonicalPath());
			}
		}
		catch (IOException ioException)
		{
		}

		// Stored last, separately from the output targets, even though setVisualCues enables it
		// only when some output is active.
		workspaceSettings.getCommonTinSaveOptions().setDisplayValidationEditor(jCheckBoxDisplayValidationEditor.isSelected());




	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		// Three separate groups keep the radio sets independent: group 1 holds the text formats,
		// group 2 the duration mode, and group 3 the time window.
		buttonGroup1=new javax.swing.ButtonGroup();
		buttonGroup2=new javax.swing.ButtonGroup();
		buttonGroup3=new javax.swing.ButtonGroup();
		jSpinnerDurationCount=new javax.swing.JSpinner();
		jComboBoxDurationUnits=new javax.swing.JComboBox<>();
		jRadioButtonInferDurationFromPolygonDef=new javax.swing.JRadioButton();
		jRadioButtonExplicitDuration=new javax.swing.JRadioButton();
		jRadioButtonShefFormat=new javax.swing.JRadioButton();
		jLabelHyetographDuration=new javax.swing.JLabel();
		jCheckBoxWriteHyetographsToFile=new javax.swing.JCheckBox();
		jRadioButtonTabularFormat=new javax.swing.JRadioButton();
		jTextFieldPolygonAveragesFile=new javax.swing.JTextField();
		jButtonBrowseForPolygonAveragesFile=new javax.swing.JButton();
		jTextFieldDssFile=new javax.swing.JTextField();
		jButtonBrowseForDssFile=new javax.swing.JButton();
		jCheckBoxAppendtoFile=new javax.swing.JCheckBox();
		jLabelTextFileFormat=new javax.swing.JLabel();
		jCheckBoxWriteHyetographsToDss=new javax.swing.JCheckBox();
		jCheckBoxComputePolygonAverages=new javax.swing.JCheckBox();
		jRadioButtonLegacyForecastFormat=new javax.swing.JRadioButton();
		jRadioButtonCsvFormat=new javax.swing.JRadioButton();
		jButtonFormatOptions=new javax.swing.JButton();
		jCheckBoxWriteToScreen=new javax.swing.JCheckBox();
		jRadioButtonUseAllImages=new javax.swing.JRadioButton();
		jRadioButtonMissingOrdinalsOnly=new javax.swing.JRadioButton();
		jCheckBoxOverrideA=new javax.swing.JCheckBox();
		jTextFieldAPartOverride=new javax.swing.JTextField();
		jCheckBoxOverrideC=new javax.swing.JCheckBox();
		jTextFieldCPartOverride=new javax.swing.JTextField();
		jCheckBoxOverrideF=new javax.swing.JCheckBox();
		jTextFieldFPartOverride=new javax.swing.JTextField();
		jLabelPathOverrides=new javax.swing.JLabel();
		jCheckBoxDisplayValidationEditor=new javax.swing.JCheckBox();

		// A Long model with a minimum and step of 1 and no maximum; other methods cast getValue()
		// to long, so the model must keep holding Long values, and a count of zero cannot be
		// entered.
		jSpinnerDurationCount.setModel(new javax.swing.SpinnerNumberModel(Long.valueOf(1l),Long.valueOf(1l),null,Long.valueOf(1l)));
		jSpinnerDurationCount.setToolTipText("Duration to use if 'Explicit' is specified or not specified in shapefile");
		// Spinner changes also run setVisualCues, though the enabled states do not depend on the
		// count.
		jSpinnerDurationCount.addChangeListener(new javax.swing.event.ChangeListener()
		{
			public void stateChanged(javax.swing.event.ChangeEvent evt)
			{
				jSpinnerDurationCountStateChanged(evt);
			}
		});

		jComboBoxDurationUnits.setToolTipText("Duration time element to use if 'Explicit' is specified or not specified in shapefile");
		// Fires when the selected item changes, including when setDefaults selects a unit
		// programmatically.
		jComboBoxDurationUnits.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jComboBoxDurationUnitsActionPerformed(evt);
			}
		});

		// Selected at the start, so a panel never given settings infers the duration from the DSS
		// path.
		buttonGroup2.add(jRadioButtonInferDurationFromPolygonDef);
		jRadioButtonInferDurationFromPolygonDef.setSelected(true);
		jRadioButtonInferDurationFromPolygonDef.setText("Infer from DSS path if present");
		jRadioButtonInferDurationFromPolygonDef.setToolTipText("DSS duration specified in the shapefile on a per polygon basis. Use specified duration if not in shapefile.");
		jRadioButtonInferDurationFromPolygonDef.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonInferDurationFromPolygonDefActionPerformed(evt);
			}
		});

		buttonGroup2.add(jRadioButtonExplicitDuration);
		jRadioButtonExplicitDuration.setText("Explicit");
		jRadioButtonExplicitDuration.setToolTipText("Use given duration even if specified in the shapefile");
		jRadioButtonExplicitDuration.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonExplicitDurationActionPerformed(evt);
			}
		});

		// The Shef button stays in the format group and can be selected by setDefaults, even while
		// setVisualCues keeps it disabled.
		buttonGroup1.add(jRadioButtonShefFormat);
		jRadioButtonShefFormat.setText("Shef");
		jRadioButtonShefFormat.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonShefFormatActionPerformed(evt);
			}
		});

		jLabelHyetographDuration.setText("Hyetograph duration:");

		jCheckBoxWriteHyetographsToFile.setText("Write to text file");
		jCheckBoxWriteHyetographsToFile.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jCheckBoxWriteHyetographsToFileActionPerformed(evt);
			}
		});

		buttonGroup1.add(jRadioButtonTabularFormat);
		// Tabular is the starting format, and it stays selected when the stored format matches
		// none of the four buttons.
		jRadioButtonTabularFormat.setSelected(true);
		jRadioButtonTabularFormat.setText("Tabular");
		jRadioButtonTabularFormat.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonTabularFormatActionPerformed(evt);
			}
		});

		jButtonBrowseForPolygonAveragesFile.setText("Browse...");
		jButtonBrowseForPolygonAveragesFile.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonBrowseForPolygonAveragesFileActionPerformed(evt);
			}
		});

		jButtonBrowseForDssFile.setText("Browse...");
		jButtonBrowseForDssFile.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonBrowseForDssFileActionPerformed(evt);
			}
		});

		jCheckBoxAppendtoFile.setText("Append to text file");
		jCheckBoxAppendtoFile.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jCheckBoxAppendtoFileActionPerformed(evt);
			}
		});

		jLabelTextFileFormat.setText("Text Format:");

		jCheckBoxWriteHyetographsToDss.setText("Write to DSS");
		jCheckBoxWriteHyetographsToDss.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jCheckBoxWriteHyetographsToDssActionPerformed(evt);
			}
		});

		// Starts checked, but setDefaults overwrites this from the stored options and may disable
		// it.
		jCheckBoxComputePolygonAverages.setSelected(true);
		jCheckBoxComputePolygonAverages.setText("Compute polygon/basin average hyetographs");
		jCheckBoxComputePolygonAverages.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jCheckBoxComputePolygonAveragesActionPerformed(evt);
			}
		});

		buttonGroup1.add(jRadioButtonLegacyForecastFormat);
		jRadioButtonLegacyForecastFormat.setText("Legacy Forecast");
		jRadioButtonLegacyForecastFormat.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonLegacyForecastFormatActionPerformed(evt);
			}
		});

		buttonGroup1.add(jRadioButtonCsvFormat);
		jRadioButtonCsvFormat.setText("CSV");
		jRadioButtonCsvFormat.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonCsvFormatActionPerformed(evt);
			}
		});

		jButtonFormatOptions.setText("Format Options...");
		// Disabled from the start; setVisualCues does not change this button, so only code outside
		// these methods could enable it.
		jButtonFormatOptions.setEnabled(false);
		jButtonFormatOptions.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonFormatOptionsActionPerformed(evt);
			}
		});

		jCheckBoxWriteToScreen.setText("Write to Basin Average Panel");
		jCheckBoxWriteToScreen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jCheckBoxWriteToScreenActionPerformed(evt);
			}
		});

		buttonGroup3.add(jRadioButtonUseAllImages);
		jRadioButtonUseAllImages.setText("Entire timespan");
		jRadioButtonUseAllImages.setToolTipText("<html>Select this to compute hyetographs for all images.<br>Only selectable when hyetographs saved to DSS and paths can be inspected for missing ordinals</html>");
		jRadioButtonUseAllImages.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonUseAllImagesActionPerformed(evt);
			}
		});

		buttonGroup3.add(jRadioButtonMissingOrdinalsOnly);
		jRadioButtonMissingOrdinalsOnly.setText("Missing timespan only");
		jRadioButtonMissingOrdinalsOnly.setToolTipText("<html>Select this to compute hyetographs for missing hyetograph ordinals only.<br>Only selectable when hyetographs saved to DSS and paths can be inspected for missing ordinals</html>");
		jRadioButtonMissingOrdinalsOnly.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMissingOrdinalsOnlyActionPerformed(evt);
			}
		});

		jCheckBoxOverrideA.setText("Override A");
		jCheckBoxOverrideA.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jCheckBoxOverrideAActionPerformed(evt);
			}
		});

		jCheckBoxOverrideC.setText("Override C");
		jCheckBoxOverrideC.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jCheckBoxOverrideCActionPerformed(evt);
			}
		});

		jCheckBoxOverrideF.setText("Override F");
		jCheckBoxOverrideF.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jCheckBoxOverrideFActionPerformed(evt);
			}
		});

		jLabelPathOverrides.setText("DSS path overrides:");

		jCheckBoxDisplayValidationEditor.setText("Display Validation Editor Before Saving Results");

		// GroupLayout describes position twice, once horizontally and once vertically, and every
		// component must appear in both groups.
		javax.swing.GroupLayout layout=new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		// Rows from the top: compute and time window, the indented output section with the
		// validation editor, text file, screen and format rows, then the override row, and finally
		// the duration and DSS rows.
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addComponent(jCheckBoxComputePolygonAverages)
					.addGap(18,18,18)
					.addComponent(jRadioButtonUseAllImages)
					.addGap(18,18,18)
					.addComponent(jRadioButtonMissingOrdinalsOnly)
					.addContainerGap())
				.addGroup(layout.createSequentialGroup()
					.addGap(18,18,18)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jCheckBoxDisplayValidationEditor)
							.addGap(0,0,Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup()
							.addComponent(jCheckBoxWriteHyetographsToFile)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jTextFieldPolygonAveragesFile)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(jButtonBrowseForPolygonAveragesFile)
							.addGap(11,11,11))
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jCheckBoxWriteToScreen)
								.addGroup(layout.createSequentialGroup()
									.addComponent(jLabelTextFileFormat)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(jRadioButtonTabularFormat)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
									.addComponent(jRadioButtonShefFormat)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
									.addComponent(jRadioButtonLegacyForecastFormat)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(jRadioButtonCsvFormat)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(jButtonFormatOptions,javax.swing.GroupLayout.PREFERRED_SIZE,119,javax.swing.GroupLayout.PREFERRED_SIZE))
								.addGroup(layout.createSequentialGroup()
									.addGap(21,21,21)
									.addComponent(jCheckBoxAppendtoFile)))
							.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE))
						.addGroup(layout.createSequentialGroup()
							.addGap(21,21,21)
							.addComponent(jLabelPathOverrides)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(jCheckBoxOverrideA)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jTextFieldAPartOverride)
							.addGap(18,18,18)
							.addComponent(jCheckBoxOverrideC)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jTextFieldCPartOverride)
							.addGap(18,18,18)
							.addComponent(jCheckBoxOverrideF,javax.swing.GroupLayout.PREFERRED_SIZE,77,javax.swing.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jTextFieldFPartOverride)
							.addGap(30,30,30))
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
									.addComponent(jLabelHyetographDuration)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
									.addComponent(jRadioButtonInferDurationFromPolygonDef)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(jRadioButtonExplicitDuration)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(jSpinnerDurationCount)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(jComboBoxDurationUnits,0,javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE))
								.addGroup(layout.createSequentialGroup()
									.addComponent(jCheckBoxWriteHyetographsToDss)
									.addGap(20,20,20)
									.addComponent(jTextFieldDssFile)
									.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(jButtonBrowseForDssFile,javax.swing.GroupLayout.PREFERRED_SIZE,90,javax.swing.GroupLayout.PREFERRED_SIZE)))
							.addContainerGap())))
		);

		// Gives both Browse buttons the same width, so their path fields end at the same edge.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL,new java.awt.Component[]{jButtonBrowseForDssFile,jButtonBrowseForPolygonAveragesFile});

		// The vertical order runs compute, DSS path, overrides, text path, append, screen, format,
		// duration, then the validation editor, which differs from the horizontal nesting order.
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jCheckBoxComputePolygonAverages)
						.addComponent(jRadioButtonUseAllImages)
						.addComponent(jRadioButtonMissingOrdinalsOnly))
					.addGap(7,7,7)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
						.addComponent(jTextFieldDssFile,javax.swing.GroupLayout.PREFERRED_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonBrowseForDssFile)
						.addComponent(jCheckBoxWriteHyetographsToDss))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(jCheckBoxOverrideA)
						.addComponent(jTextFieldAPartOverride,javax.swing.GroupLayout.PREFERRED_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jCheckBoxOverrideC)
						.addComponent(jTextFieldCPartOverride,javax.swing.GroupLayout.PREFERRED_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jCheckBoxOverrideF)
						.addComponent(jTextFieldFPartOverride,javax.swing.GroupLayout.PREFERRED_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabelPathOverrides))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
						.addComponent(jTextFieldPolygonAveragesFile,javax.swing.GroupLayout.PREFERRED_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jButtonBrowseForPolygonAveragesFile)
						.addComponent(jCheckBoxWriteHyetographsToFile))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(jCheckBoxAppendtoFile)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(jCheckBoxWriteToScreen)
					.addGap(7,7,7)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
						.addComponent(jLabelTextFileFormat)
						.addComponent(jRadioButtonShefFormat)
						.addComponent(jRadioButtonLegacyForecastFormat)
						.addComponent(jRadioButtonTabularFormat)
						.addComponent(jRadioButtonCsvFormat)
						.addComponent(jButtonFormatOptions))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
						.addComponent(jLabelHyetographDuration)
						.addComponent(jRadioButtonInferDurationFromPolygonDef)
						.addComponent(jRadioButtonExplicitDuration)
						.addComponent(jSpinnerDurationCount,javax.swing.GroupLayout.PREFERRED_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(jComboBoxDurationUnits,javax.swing.GroupLayout.PREFERRED_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(jCheckBoxDisplayValidationEditor)
					.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE))
		);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Each of these handlers refreshes enabled states, so the dependency rules live in one place.
	 */
	private void jCheckBoxComputePolygonAveragesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxComputePolygonAveragesActionPerformed
	{//GEN-HEADEREND:event_jCheckBoxComputePolygonAveragesActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jCheckBoxComputePolygonAveragesActionPerformed

	private void jCheckBoxWriteHyetographsToDssActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxWriteHyetographsToDssActionPerformed
	{//GEN-HEADEREND:event_jCheckBoxWriteHyetographsToDssActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jCheckBoxWriteHyetographsToDssActionPerformed

	/**
	 * Opens a save dialog so a file that does not exist yet can be named; on approval the absolute
	 * path replaces the field text.
	 */
	private void jButtonBrowseForDssFileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonBrowseForDssFileActionPerformed
	{//GEN-HEADEREND:event_jButtonBrowseForDssFileActionPerformed
		final JFileChooser fc=new JFileChooser();
		fc.setMultiSelectionEnabled(false);

		// An empty field gives a File whose getParentFile() is null, so fDir.exists() throws; the
		// catch swallows it, and the chooser opens at its default directory.
		try
		{
			// Starts at the current file if it exists, otherwise at its parent folder if that
			// folder exists.
			File fTest=new File(jTextFieldDssFile.getText().trim());
			File fDir=fTest.getParentFile();
			if(fTest.exists()&&fTest.isFile())
			{
				fc.setSelectedFile(fTest);
			}
			else if(fDir.exists()&&fDir.isDirectory())
			{
				fc.setCurrentDirectory(fDir);
			}
		}
		catch(Exception exception)
		{
		}

		// A null parent centres the dialog on the screen, not on this panel; cancelling leaves the
		// field unchanged.
		if(JFileChooser.APPROVE_OPTION==fc.showSaveDialog(null))
		{
			final File selectedFile=fc.getSelectedFile();
			// The path is stored absolute here and made canonical later, when saveSettings runs.
			jTextFieldDssFile.setText(selectedFile.getAbsolutePath());
		}
	}//GEN-LAST:event_jButtonBrowseForDssFileActionPerformed

	private void jCheckBoxWriteHyetographsToFileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxWriteHyetographsToFileActionPerformed
	{//GEN-HEADEREND:event_jCheckBoxWriteHyetographsToFileActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jCheckBoxWriteHyetographsToFileActionPerformed

	/**
	 * Works the same way as the DSS browse handler, but for the text output path.
	 */
	private void jButtonBrowseForPolygonAveragesFileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonBrowseForPolygonAveragesFileActionPerformed
	{//GEN-HEADEREND:event_jButtonBrowseForPolygonAveragesFileActionPerformed
		final JFileChooser fc=new JFileChooser();
		fc.setMultiSelectionEnabled(false);
		try
		{
			// An empty field again leads to a null parent; the resulting exception is swallowed by
			// the catch below.
			File fTest=new File(jTextFieldPolygonAveragesFile.getText().trim());
			File fDir=fTest.getParentFile();
			if(fTest.exists()&&fTest.isFile())
			{
				fc.setSelectedFile(fTest);
			}
			else if(fDir.exists()&&fDir.isDirectory())
			{
				fc.setCurrentDirectory(fDir);
			}
		}
		catch(Exception exception)
		{
		}

		// Only an approved choice changes the field, so cancelling keeps whatever path was typed.
		if(JFileChooser.APPROVE_OPTION==fc.showSaveDialog(null))
		{
			final File selectedFile=fc.getSelectedFile();
			jTextFieldPolygonAveragesFile.setText(selectedFile.getAbsolutePath());
		}
	}//GEN-LAST:event_jButtonBrowseForPolygonAveragesFileActionPerformed

	/**
	 * Append does not affect any enabled state, but it is routed to setVisualCues like the other
	 * controls.
	 */
	private void jCheckBoxAppendtoFileActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxAppendtoFileActionPerformed
	{//GEN-HEADEREND:event_jCheckBoxAppendtoFileActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jCheckBoxAppendtoFileActionPerformed

	private void jRadioButtonTabularFormatActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonTabularFormatActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonTabularFormatActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jRadioButtonTabularFormatActionPerformed

	private void jRadioButtonShefFormatActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonShefFormatActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonShefFormatActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jRadioButtonShefFormatActionPerformed

	private void jRadioButtonInferDurationFromPolygonDefActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonInferDurationFromPolygonDefActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonInferDurationFromPolygonDefActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jRadioButtonInferDurationFromPolygonDefActionPerformed

	private void jRadioButtonExplicitDurationActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonExplicitDurationActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonExplicitDurationActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jRadioButtonExplicitDurationActionPerformed

	private void jComboBoxDurationUnitsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jComboBoxDurationUnitsActionPerformed
	{//GEN-HEADEREND:event_jComboBoxDurationUnitsActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jComboBoxDurationUnitsActionPerformed

	/**
	 * Fires on every spinner change, including the setValue call in setDefaults.
	 */
	private void jSpinnerDurationCountStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerDurationCountStateChanged
	{//GEN-HEADEREND:event_jSpinnerDurationCountStateChanged
		setVisualCues();
	}//GEN-LAST:event_jSpinnerDurationCountStateChanged

	private void jRadioButtonLegacyForecastFormatActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonLegacyForecastFormatActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonLegacyForecastFormatActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jRadioButtonLegacyForecastFormatActionPerformed

	private void jRadioButtonCsvFormatActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonCsvFormatActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonCsvFormatActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jRadioButtonCsvFormatActionPerformed

	/**
	 * The format options button only refreshes enabled states and opens nothing.
	 */
	private void jButtonFormatOptionsActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonFormatOptionsActionPerformed
	{//GEN-HEADEREND:event_jButtonFormatOptionsActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jButtonFormatOptionsActionPerformed

	private void jCheckBoxWriteToScreenActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxWriteToScreenActionPerformed
	{//GEN-HEADEREND:event_jCheckBoxWriteToScreenActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jCheckBoxWriteToScreenActionPerformed

	private void jRadioButtonUseAllImagesActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonUseAllImagesActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonUseAllImagesActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jRadioButtonUseAllImagesActionPerformed

	private void jRadioButtonMissingOrdinalsOnlyActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonMissingOrdinalsOnlyActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonMissingOrdinalsOnlyActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jRadioButtonMissingOrdinalsOnlyActionPerformed

	private void jCheckBoxOverrideAActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxOverrideAActionPerformed
	{//GEN-HEADEREND:event_jCheckBoxOverrideAActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jCheckBoxOverrideAActionPerformed

	private void jCheckBoxOverrideCActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxOverrideCActionPerformed
	{//GEN-HEADEREND:event_jCheckBoxOverrideCActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jCheckBoxOverrideCActionPerformed

	private void jCheckBoxOverrideFActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxOverrideFActionPerformed
	{//GEN-HEADEREND:event_jCheckBoxOverrideFActionPerformed
		setVisualCues();
	}//GEN-LAST:event_jCheckBoxOverrideFActionPerformed


	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroup1;
	/**
	 * Together with the group below it, keeps the duration mode and time window buttons mutually
	 * exclusive, separate from the format group.
	 */
	private javax.swing.ButtonGroup buttonGroup2;
	private javax.swing.ButtonGroup buttonGroup3;
	/**
	 * Most widgets are public fields, so code elsewhere can read or change them directly, not only
	 * through these methods.
	 */
	public javax.swing.JButton jButtonBrowseForDssFile;
	public javax.swing.JButton jButtonBrowseForPolygonAveragesFile;
	public javax.swing.JButton jButtonFormatOptions;
	public javax.swing.JCheckBox jCheckBoxAppendtoFile;
	public javax.swing.JCheckBox jCheckBoxComputePolygonAverages;
	private javax.swing.JCheckBox jCheckBoxDisplayValidationEditor;
	public javax.swing.JCheckBox jCheckBoxOverrideA;
	public javax.swing.JCheckBox jCheckBoxOverrideC;
	public javax.swing.JCheckBox jCheckBoxOverrideF;
	public javax.swing.JCheckBox jCheckBoxWriteHyetographsToDss;
	public javax.swing.JCheckBox jCheckBoxWriteHyetographsToFile;
	public javax.swing.JCheckBox jCheckBoxWriteToScreen;
	/**
	 * A raw JComboBox whose model is the DURATIONCHOICES model set in the constructor; readers
	 * cast getSelectedItem() to that type.
	 */
	public javax.swing.JComboBox jComboBoxDurationUnits;
	public javax.swing.JLabel jLabelHyetographDuration;
	private javax.swing.JLabel jLabelPathOverrides;
	public javax.swing.JLabel jLabelTextFileFormat;
	public javax.swing.JRadioButton jRadioButtonCsvFormat;
	public javax.swing.JRadioButton jRadioButtonExplicitDuration;
	public javax.swing.JRadioButton jRadioButtonInferDurationFromPolygonDef;
	public javax.swing.JRadioButton jRadioButtonLegacyForecastFormat;
	private javax.swing.JRadioButton jRadioButtonMissingOrdinalsOnly;
	public javax.swing.JRadioButton jRadioButtonShefFormat;
	public javax.swing.JRadioButton jRadioButtonTabularFormat;
	private javax.swing.JRadioButton jRadioButtonUseAllImages;
	/**
	 * Holds Long values under the model set in initComponents; the long casts in isValid and
	 * saveSettings depend on this.
	 */
	public javax.swing.JSpinner jSpinnerDurationCount;
	public javax.swing.JTextField jTextFieldAPartOverride;
	public javax.swing.JTextField jTextFieldCPartOverride;
	public javax.swing.JTextField jTextFieldDssFile;
	public javax.swing.JTextField jTextFieldFPartOverride;
	public javax.swing.JTextField jTextFieldPolygonAveragesFile;
	// End of variables declaration//GEN-END:variables
}
