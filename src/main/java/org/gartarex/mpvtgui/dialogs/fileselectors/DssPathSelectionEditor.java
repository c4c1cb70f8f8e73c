/*
 * Edits the DSS part of a TIN file selection and keeps the selection cache in step with every
 * change. Text edits go through fieldsChanged, the buttons, combos and spinner through
 * filtersChanged, and date changes from the start/end panel through propertyChange. Each writes
 * the form into the cache and then calls startBackgroundPathSelector. That method acts only in
 * dynamic mode: it cancels and joins any running BackgroundPathSelector and starts a new one,
 * whose thread searches the file and posts the matches to the table and the cache on the event
 * thread. _isInitializing silences all of this while the constructor fills the form from the
 * cache.
 */
package org.gartarex.mpvtgui.dialogs.fileselectors;

import static org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.DSS;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.TINFILEDURATIONOPTION;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.TINFILESELECTIONTYPE;
import org.gartarex.mpvtgui.prefs.workspace.io.DssPathChecker;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * Panel that edits the DSS entry of a TIN file selection settings cache: the DSS file, the
 * pathname mask and the date and duration filters. Each edit is written straight into the cache.
 * In dynamic mode a background thread then searches the file's catalog for the matching paths;
 * in static mode the listed paths are kept, "Add Matching Paths" adds the current matches and
 * "Remove" drops the selected rows.
 */
@SuppressWarnings("serial")
public class DssPathSelectionEditor extends javax.swing.JPanel implements java.beans.PropertyChangeListener {

	/**
	 * Writes the DSS file and mask fields into the cache and restarts the search.
	 */
	private class DssFieldDocumentListener implements DocumentListener {

		/**
		 * Every inserted or removed character counts as an edit, so in dynamic mode typing a path
		 * starts one search per keystroke.
		 */
		@Override
		public void insertUpdate(DocumentEvent e) {
			fieldsChanged();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			fieldsChanged();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			// Plain text fields produce no attribute changes, but the event is routed the same
			// way.
			fieldsChanged();
		}
	}

	/**
	 * While this is true, fieldsChanged, filtersChanged, setVisualCues and
	 * startBackgroundPathSelector return at once. The constructor clears it after setDefaults.
	 */
	private boolean _isInitializing = false;
	/**
	 * False only during a constructor told not to search. It is reset to true at the end of
	 * construction so that later edits do search.
	 */
	private boolean _isOkToStartBackgroundSelector = true;
	private TinFileSelectionSettingsCache _tinFileSelectionSettingsCache;
	/**
	 * Thread and runnable of the latest search. startSelector replaces both and uses them to
	 * cancel and wait for the previous search.
	 */
	private Thread _pathSelectorThread = null;
	private BackgroundPathSelector _backgroundPathSelector = null;
	/**
	 * Rows of the table; the model edits this list.
	 */
	private final List<DssDataObject> _selectedPaths = new ArrayList<DssDataObject>();
	/**
	 * Wraps _selectedPaths. It must exist before initComponents, which builds the table on it.
	 */
	private DssPathSelectionModel _tableModel;

	/**
	 * Creates new form DssPathSelectionEditor
	 */
	public DssPathSelectionEditor() {
		this(null, true);
	}

	/**
	 * Constructor for DssPathSelectionEditor
	 *
	 * @param tinFileSelectionSettingsCache cache of last edits applied to this panel
	 * @param isOkToStartBackgroundSelector usually true; if false, the search starts only when the
	 *          caller calls startBackgroundPathSelector or the user edits the selection
	 */
	public DssPathSelectionEditor(TinFileSelectionSettingsCache tinFileSelectionSettingsCache, boolean isOkToStartBackgroundSelector) {
		// As in TinFileSelectionEditor, the flag stays set for a panel built without a cache, so
		// setVisualCues and startBackgroundPathSelector do nothing in that case.
		_isInitializing = true;
		_isOkToStartBackgroundSelector = isOkToStartBackgroundSelector;
		_tinFileSelectionSettingsCache = tinFileSelectionSettingsCache;
		_tableModel = new DssPathSelectionModel(_selectedPaths, true, true);
		initComponents();

		// Without a cache there is nothing to read or write. The form keeps its designer defaults,
		// the listeners added in initComponents stay inert through the flag, and propertyChange is
		// never registered.
		if (tinFileSelectionSettingsCache == null) {
			return;
		}

		// Filled while _isInitializing is still true, so the action and change events this raises
		// neither write back into the cache nor start a search.
		setDefaults();

		_isInitializing = false;
		// The first call that does work: it enables and shows the controls to match the loaded
		// settings.
		setVisualCues();

		if (_isOkToStartBackgroundSelector) {
			// Starts a search only when the loaded mode is dynamic; a static selection keeps the
			// rows loaded from the cache.
			startBackgroundPathSelector();
		}
		_isOkToStartBackgroundSelector = true;

		// Registered last because propertyChange has no _isInitializing check, so nothing the
		// panel fired while setDefaults filled it can have reached the cache.
		startTimeEndTimePanel.addPropertyChangeListener(this);
	}

	private void setDefaults() {
		// The combo items are the enum constants themselves, in declaration order, so
		// filtersChanged can cast getSelectedItem back to the enum.
		jComboBoxDuration.setModel(new javax.swing.DefaultComboBoxModel(IDateTimeHelper.DURATIONCHOICES.values()));
		jComboBoxDurationOption.setModel(new javax.swing.DefaultComboBoxModel(TINFILEDURATIONOPTION.values()));

		// The stored selection fills the table before the fields, whose listeners do nothing while
		// initializing.
		showPaths(_tinFileSelectionSettingsCache.getResultantDataObjectsForSpecifiedType(DSS));

		// setSelected fires no action event, so loading the mode does not call filtersChanged.
		jRadioButtonStaticPaths.setSelected(_tinFileSelectionSettingsCache.getFileSelectionTypeForSpecifiedType(DSS) == TINFILESELECTIONTYPE.STATIC);
		jRadioButtonDynamicPaths.setSelected(_tinFileSelectionSettingsCache.getFileSelectionTypeForSpecifiedType(DSS) == TINFILESELECTIONTYPE.DYNAMIC);
		String dssFile = _tinFileSelectionSettingsCache.getSearchLocationForSpecifiedType(DSS);
		String mask = _tinFileSelectionSettingsCache.getSelectionMaskForSpecifiedType(DSS);
		// A null location falls back to the type's default path, and a null or empty mask falls
		// back to its default mask.
		jTextFieldDssFile.setText(dssFile == null ? DSS.getDefaultSearchPath() : dssFile);
		jTextFieldPathMask.setText(mask == null || mask.length() == 0 ? DSS.getDefaultSearchMask() : mask);
		// The document listeners are added only after the initial text is set, so loading the text
		// is never taken for an edit.
		jTextFieldDssFile.getDocument().addDocumentListener(new DssFieldDocumentListener());
		jTextFieldPathMask.getDocument().addDocumentListener(new DssFieldDocumentListener());

		jCheckEnableTimeFiltering.setSelected(_tinFileSelectionSettingsCache.isEnableTimeFilteringForSpecifiedType(DSS));
		// setSelectedItem fires an action event into filtersChanged, which returns because
		// _isInitializing is still set. An item that is not in the list leaves the selection
		// unchanged.
		jComboBoxDurationOption.setSelectedItem(_tinFileSelectionSettingsCache.getFileDurationOptionForSpecifiedType(DSS));
		// Fires a change event into filtersChanged, which also returns while initializing.
		jSpinnerDurationCount.setValue(_tinFileSelectionSettingsCache.getDurationAmountForSpecifiedType(DSS));
		jComboBoxDuration.setSelectedItem(_tinFileSelectionSettingsCache.getDurationIntervalForSpecifiedType(DSS));

		// Both the absolute date and the relative offset are loaded for each end, whichever mode
		// is active.
		startTimeEndTimePanel.setTimeFilteringType(_tinFileSelectionSettingsCache.getTimeSpanFilteringForSpecifiedType(DSS));
		startTimeEndTimePanel.getStartDatePanel().setDateRelative(_tinFileSelectionSettingsCache.isBegDateRelativeForSpecifiedType(DSS));
		startTimeEndTimePanel.getStartDatePanel().setExplicitDate(_tinFileSelectionSettingsCache.getAbsoluteBegDateForSpecifiedType(DSS));
		startTimeEndTimePanel.getStartDatePanel().setRelativeDateOffset(_tinFileSelectionSettingsCache.getRelativeBegDateForSpecifiedType(DSS));
		startTimeEndTimePanel.getEndDatePanel().setDateRelative(_tinFileSelectionSettingsCache.isEndDateRelativeForSpecifiedType(DSS));
		startTimeEndTimePanel.getEndDatePanel().setExplicitDate(_tinFileSelectionSettingsCache.getAbsoluteEndDateForSpecifiedType(DSS));
		startTimeEndTimePanel.getEndDatePanel().setRelativeDateOffset(_tinFileSelectionSettingsCache.getRelativeEndDateForSpecifiedType(DSS));
	}

	/**
	 * Replaces the table rows with the DssDataObjects among the given objects.
	 */
	private void showPaths(Object[] dataObjects) {
		// Objects of other types in the cached array are skipped, so the table holds only
		// DssDataObject rows; an empty array clears the table.
		ArrayList<DssDataObject> paths = new ArrayList<DssDataObject>();
		for (Object o : dataObjects) {
			if (o instanceof DssDataObject) {
				paths.add((DssDataObject) o);
			}
		}
		_tableModel.setData(paths);
	}

	/**
	 * Writes the table rows into the cache as the DSS selection.
	 */
	private void updateCacheFromTable() {
		// The table's current rows go to the cache as one new array.
		_tinFileSelectionSettingsCache.setResultantDataObjectsForSpecifiedType(_tableModel.getData().toArray(new Object[0]), false, DSS);
	}

	private void fieldsChanged() {
		if (_isInitializing) {
			return;
		}
		// Both fields are written when either one changes, with outer spaces trimmed; the search
		// reads the same trimmed text.
		_tinFileSelectionSettingsCache.setSearchLocationForSpecifiedType(DSS, jTextFieldDssFile.getText().trim());
		_tinFileSelectionSettingsCache.setSelectionMaskForSpecifiedType(DSS, jTextFieldPathMask.getText().trim());
		// In static mode this returns without searching, so typing only updates the cache.
		startBackgroundPathSelector();
	}

	private void filtersChanged() {
		if (_isInitializing) {
			return;
		}
		// The mode comes from the radio buttons here, and startBackgroundPathSelector reads it
		// back from the cache, so this write must come before that call.
		_tinFileSelectionSettingsCache.setFileSelectionTypeForSpecifiedType(DSS,
			jRadioButtonDynamicPaths.isSelected() ? TINFILESELECTIONTYPE.DYNAMIC : TINFILESELECTIONTYPE.STATIC);
		_tinFileSelectionSettingsCache.setEnableTimeFilteringForSpecifiedType(DSS, jCheckEnableTimeFiltering.isSelected());
		// A combo with no selection leaves the cached value as it was instead of storing null.
		if (jComboBoxDurationOption.getSelectedItem() != null) {
			_tinFileSelectionSettingsCache.setFileDurationOptionForSpecifiedType(DSS, (TINFILEDURATIONOPTION) jComboBoxDurationOption.getSelectedItem());
		}
		// The spinner holds a Number, which is stored as an int.
		_tinFileSelectionSettingsCache.setDurationAmountForSpecifiedType(DSS, ((Number) jSpinnerDurationCount.getValue()).intValue());
		if (jComboBoxDuration.getSelectedItem() != null) {
			_tinFileSelectionSettingsCache.setDurationIntervalForSpecifiedType(DSS, (IDateTimeHelper.DURATIONCHOICES) jComboBoxDuration.getSelectedItem());
		}
		// The cues are set before the search, so the enabled state reflects the new mode and
		// filters even when no search starts.
		setVisualCues();
		startBackgroundPathSelector();
	}

	/**
	 * In dynamic mode, cancels any search still running and starts a new one with the current
	 * settings; its matches replace the table rows and the cached selection. In static mode the
	 * listed paths stay as they are.
	 */
	public final void startBackgroundPathSelector() {
		// Both guards keep construction from starting a search; after construction only the mode
		// check below decides.
		if (_isInitializing || !_isOkToStartBackgroundSelector) {
			return;
		}
		// Reads the mode from the cache. In static mode this returns, so edits there start no
		// search that replaces the rows.
		if (_tinFileSelectionSettingsCache.getFileSelectionTypeForSpecifiedType(DSS) != TINFILESELECTIONTYPE.DYNAMIC) {
			return;
		}
		// true means the results will replace the table rows instead of being added to them.
		startSelector(true);
	}

	private void startSelector(boolean replaceRows) {
		// Copied to a local so the check and the cancel act on the same object.
		final BackgroundPathSelector bps = _backgroundPathSelector;
		// A running search is cancelled and then joined, which blocks the calling thread until it
		// ends, so a new search starts only after the old thread has finished. A search cancelled
		// before its last check posts no results.
		if (bps != null && _pathSelectorThread != null && _pathSelectorThread.isAlive()) {
			bps.cancelTask(true);
			try {
				// An interrupted wait is ignored, and the new search starts anyway.
				_pathSelectorThread.join();
			} catch (Exception ex) {
				//do nothing
			}
		}
		// The runnable is built here on the calling thread, so it takes the form values as they
		// are at this moment.
		_backgroundPathSelector = new BackgroundPathSelector(replaceRows);
		_pathSelectorThread = new Thread(_backgroundPathSelector, "Background DSS Path Selector");
		// The search thread runs at the priority of the thread that started it.
		_pathSelectorThread.setPriority(Thread.currentThread().getPriority());
		_pathSelectorThread.start();
	}

	/**
	 * Set any visual cues for showing availability and/or activation of selectable components in this panel
	 */
	public final void setVisualCues() {
		if (_isInitializing) {
			return;
		}
		// Util.cascadeEnableComponent is given the time filter panel and the checkbox state, and
		// the panel is also hidden when filtering is off.
		Util.cascadeEnableComponent(jPanelTimeFilters, jCheckEnableTimeFiltering.isSelected());
		jPanelTimeFilters.setVisible(jCheckEnableTimeFiltering.isSelected());
		// The count and interval apply only to the DEFINED duration option; for any other option
		// they are disabled.
		boolean defined = jComboBoxDurationOption.getSelectedItem() == TINFILEDURATIONOPTION.DEFINED;
		jSpinnerDurationCount.setEnabled(jCheckEnableTimeFiltering.isSelected() && defined);
		jComboBoxDuration.setEnabled(jCheckEnableTimeFiltering.isSelected() && defined);
		// Rows are added and removed by hand only in static mode; in dynamic mode the search
		// fills the table.
		jButtonAddMatchingPaths.setEnabled(jRadioButtonStaticPaths.isSelected());
		jButtonRemovePaths.setEnabled(jRadioButtonStaticPaths.isSelected());
	}

	@Override
	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		// Only this property from the start/end panel is handled; any other property event is
		// ignored.
		if (evt.getPropertyName().equals("timespaninfochanged")) {
			_tinFileSelectionSettingsCache.setTimeSpanFilteringForSpecifiedType(DSS, startTimeEndTimePanel.getTimeFilteringType());
			_tinFileSelectionSettingsCache.setIsBegDateRelativeForSpecifiedType(DSS, startTimeEndTimePanel.getStartDatePanel().isDateRelative());
			// For each end, only the value for its active mode is stored; the stored value for the
			// other mode is left as it was.
			if (startTimeEndTimePanel.getStartDatePanel().isDateRelative()) {
				_tinFileSelectionSettingsCache.setRelativeBegDateForSpecifiedType(DSS, startTimeEndTimePanel.getStartDatePanel().getRelativeDateOffset());
			} else {
				// getExplicitDate can throw for a date the panel cannot read. The current time is
				// then stored and written back into the panel, so the panel and the cache show the
				// same date.
				try {
					_tinFileSelectionSettingsCache.setAbsoluteBegDateForSpecifiedType(DSS, startTimeEndTimePanel.getStartDatePanel().getExplicitDate());
				} catch (Exception e) {
					_tinFileSelectionSettingsCache.setAbsoluteBegDateForSpecifiedType(DSS, new Date());
					startTimeEndTimePanel.getStartDatePanel().setExplicitDate(_tinFileSelectionSettingsCache.getAbsoluteBegDateForSpecifiedType(DSS));
				}
			}
			_tinFileSelectionSettingsCache.setIsEndDateRelativeForSpecifiedType(DSS, startTimeEndTimePanel.getEndDatePanel().isDateRelative());
			if (startTimeEndTimePanel.getEndDatePanel().isDateRelative()) {
				_tinFileSelectionSettingsCache.setRelativeEndDateForSpecifiedType(DSS, startTimeEndTimePanel.getEndDatePanel().getRelativeDateOffset());
			} else {
				try {
					_tinFileSelectionSettingsCache.setAbsoluteEndDateForSpecifiedType(DSS, startTimeEndTimePanel.getEndDatePanel().getExplicitDate());
				} catch (Exception e) {
					_tinFileSelectionSettingsCache.setAbsoluteEndDateForSpecifiedType(DSS, new Date());
					startTimeEndTimePanel.getEndDatePanel().setExplicitDate(_tinFileSelectionSettingsCache.getAbsoluteEndDateForSpecifiedType(DSS));
				}
			}
			// One change of dates leads to new cues and a search request; in static mode the
			// search call returns.
			setVisualCues();
			startBackgroundPathSelector();
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Event handlers">
	private void jButtonBrowseForDssFileActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		// The chooser opens in the folder of the path currently typed if that folder exists; a
		// bare file name has no parent and keeps the chooser's default folder.
		File current = new File(jTextFieldDssFile.getText());
		if (current.getParentFile() != null && current.getParentFile().isDirectory()) {
			fc.setCurrentDirectory(current.getParentFile());
		}
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Folders are accepted so the user can navigate. The extension test ignores case,
				// so FILE.DSS is listed.
				return f.isDirectory() || f.getName().toLowerCase().endsWith(".dss");
			}

			@Override
			public String getDescription() {
				return "DSS files (*.dss)";
			}
		});
		// Nothing changes unless the user approves a file.
		if (fc.showDialog(this, "Select DSS File") == JFileChooser.APPROVE_OPTION) {
			// Setting the text fires the document listener, which stores the path in the cache and
			// restarts the search.
			jTextFieldDssFile.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Runs a search with the current form values whatever the mode, bypassing the mode check of
	 * startBackgroundPathSelector; the button is enabled only in static mode.
	 */
	private void jButtonAddMatchingPathsActionPerformed(java.awt.event.ActionEvent evt) {
		// The matches are added to the rows already listed.
		startSelector(false);
	}

	private void jButtonRemovePathsActionPerformed(java.awt.event.ActionEvent evt) {
		// No row sorter is installed, so the selected view indices are also model indices.
		int[] rows = jTableSelectedPaths.getSelectedRows();
		// With nothing selected, the table and the cache are left alone.
		if (rows.length > 0) {
			_tableModel.removeRows(rows);
			// The cache is updated at once, so it matches the table after a removal.
			updateCacheFromTable();
		}
	}
	// </editor-fold>

	@SuppressWarnings("unchecked")
	private void initComponents() {

		buttonGroupSelectionType = new javax.swing.ButtonGroup();
		jRadioButtonStaticPaths = new javax.swing.JRadioButton();
		jRadioButtonDynamicPaths = new javax.swing.JRadioButton();
		jLabelDssFile = new javax.swing.JLabel();
		jTextFieldDssFile = new javax.swing.JTextField();
		jButtonBrowseForDssFile = new javax.swing.JButton();
		jLabelPathMask = new javax.swing.JLabel();
		jTextFieldPathMask = new javax.swing.JTextField();
		jCheckEnableTimeFiltering = new javax.swing.JCheckBox();
		jPanelTimeFilters = new javax.swing.JPanel();
		startTimeEndTimePanel = new org.gartarex.mpvtutil.gui.StartTimeEndTimePanel();
		jLabelDurationOption = new javax.swing.JLabel();
		jComboBoxDurationOption = new javax.swing.JComboBox();
		jSpinnerDurationCount = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(1, 1, 9999, 1));
		jComboBoxDuration = new javax.swing.JComboBox();
		jLabelSelectedPaths = new javax.swing.JLabel();
		jScrollPaneSelectedPaths = new javax.swing.JScrollPane();
		jTableSelectedPaths = new javax.swing.JTable(_tableModel);
		jButtonAddMatchingPaths = new javax.swing.JButton();
		jButtonRemovePaths = new javax.swing.JButton();
		jLabelErrors = new javax.swing.JLabel();
		jScrollPaneErrors = new javax.swing.JScrollPane();
		jTextAreaErrors = new javax.swing.JTextArea();

		// One listener serves the radio buttons, the checkbox and both combos, so any of them
		// leads to filtersChanged.
		java.awt.event.ActionListener filters = new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				filtersChanged();
			}
		};

		buttonGroupSelectionType.add(jRadioButtonStaticPaths);
		// Static is the designer default; setDefaults replaces it with the cached mode when a
		// cache is given.
		jRadioButtonStaticPaths.setSelected(true);
		jRadioButtonStaticPaths.setText("Select Specific Path(s)");
		jRadioButtonStaticPaths.addActionListener(filters);
		buttonGroupSelectionType.add(jRadioButtonDynamicPaths);
		jRadioButtonDynamicPaths.setText("Select Path(s) Based on Specified Criteria");
		jRadioButtonDynamicPaths.addActionListener(filters);

		jLabelDssFile.setText("DSS File:");
		jButtonBrowseForDssFile.setText("...");
		jButtonBrowseForDssFile.setToolTipText("Select DSS File...");
		jButtonBrowseForDssFile.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBrowseForDssFileActionPerformed(evt);
			}
		});
		jLabelPathMask.setText("Path Mask:");
		jTextFieldPathMask.setToolTipText("DSS pathname mask, e.g. /*/*/PRECIP/*/*/*/");

		jCheckEnableTimeFiltering.setText("Filter by Date &/or Duration"); //NOI18N
		jCheckEnableTimeFiltering.addActionListener(filters);
		jLabelDurationOption.setText("Duration:");
		jComboBoxDurationOption.addActionListener(filters);
		jComboBoxDuration.addActionListener(filters);
		// The spinner fires change events instead of action events, so it needs a listener of its
		// own.
		jSpinnerDurationCount.addChangeListener(new javax.swing.event.ChangeListener() {
			@Override
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				filtersChanged();
			}
		});

		javax.swing.GroupLayout timeLayout = new javax.swing.GroupLayout(jPanelTimeFilters);
		jPanelTimeFilters.setLayout(timeLayout);
		timeLayout.setAutoCreateGaps(true);
		// The date panel spans the full width. The duration row below has fixed widths of 110, 60
		// and 110 for the option combo, the spinner and the interval combo.
		timeLayout.setHorizontalGroup(
			timeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(startTimeEndTimePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(timeLayout.createSequentialGroup()
					.addComponent(jLabelDurationOption)
					.addComponent(jComboBoxDurationOption, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(jSpinnerDurationCount, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(jComboBoxDuration, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE))
		);
		timeLayout.setVerticalGroup(
			timeLayout.createSequentialGroup()
				.addComponent(startTimeEndTimePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGroup(timeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelDurationOption)
					.addComponent(jComboBoxDurationOption, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(jSpinnerDurationCount, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(jComboBoxDuration, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
		);

		jLabelSelectedPaths.setText("Selected Path(s)");
		jScrollPaneSelectedPaths.setViewportView(jTableSelectedPaths);
		jButtonAddMatchingPaths.setText("Add Matching Paths");
		jButtonAddMatchingPaths.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAddMatchingPathsActionPerformed(evt);
			}
		});
		jButtonRemovePaths.setText("Remove");
		jButtonRemovePaths.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonRemovePathsActionPerformed(evt);
			}
		});

		jLabelErrors.setText("Messages");
		// The messages area is written only by a finished search; the user cannot edit it.
		jTextAreaErrors.setEditable(false);
		jTextAreaErrors.setRows(3);
		jScrollPaneErrors.setViewportView(jTextAreaErrors);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(jRadioButtonStaticPaths)
				.addComponent(jRadioButtonDynamicPaths)
				.addGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
						.addComponent(jLabelDssFile)
						.addComponent(jLabelPathMask))
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jTextFieldDssFile, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
							.addComponent(jButtonBrowseForDssFile))
						.addComponent(jTextFieldPathMask, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)))
				.addComponent(jCheckEnableTimeFiltering)
				.addComponent(jPanelTimeFilters, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(layout.createSequentialGroup()
					.addComponent(jLabelSelectedPaths)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonAddMatchingPaths)
					.addComponent(jButtonRemovePaths))
				.addComponent(jScrollPaneSelectedPaths, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
				.addComponent(jLabelErrors)
				.addComponent(jScrollPaneErrors, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
		);
		// The table's scroll pane starts at 150 and takes the extra height, while the time filter
		// panel and the messages area keep their preferred heights.
		layout.setVerticalGroup(
			layout.createSequentialGroup()
				.addComponent(jRadioButtonStaticPaths)
				.addComponent(jRadioButtonDynamicPaths)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelDssFile)
					.addComponent(jTextFieldDssFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(jButtonBrowseForDssFile))
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelPathMask)
					.addComponent(jTextFieldPathMask, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addComponent(jCheckEnableTimeFiltering)
				.addComponent(jPanelTimeFilters, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelSelectedPaths)
					.addComponent(jButtonAddMatchingPaths)
					.addComponent(jButtonRemovePaths))
				.addComponent(jScrollPaneSelectedPaths, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
				.addComponent(jLabelErrors)
				.addComponent(jScrollPaneErrors, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		);
	}

	// <editor-fold defaultstate="collapsed" desc="Private Inner Classes">
	/**
	 * Builds a DssPathChecker from the current form and cache values, searches the DSS catalog off
	 * the event thread, then publishes the matches and messages back to the panel.
	 */
	private class BackgroundPathSelector implements Runnable {

		/**
		 * Set by cancelTask on the thread that starts the next search, and read by the search
		 * thread at the start of run and again after the search.
		 */
		private boolean _cancel = false;
		/**
		 * true replaces the table rows with the matches; false appends the matches to the rows.
		 */
		private final boolean _replaceRows;
		private final DssPathChecker _dssPathChecker;
		/**
		 * Kept separately so run can test for the file before searching.
		 */
		private final File _dssFile;

		private BackgroundPathSelector(boolean replaceRows) {
			_replaceRows = replaceRows;
			_dssFile = new File(jTextFieldDssFile.getText().trim());
			// Both relative offsets are measured from this single instant.
			final Date sentinalDate = new Date();
			Date begDate;
			Date endDate;
			if (startTimeEndTimePanel.getStartDatePanel().isDateRelative()) {
				// The offset is added in milliseconds to the shared instant, so an offset of
				// -86400000 gives one day before it.
				begDate = new Date(sentinalDate.getTime() + startTimeEndTimePanel.getStartDatePanel().getRelativeDateOffset());
			} else {
				// An explicit date is copied into a new Date, so the checker does not share the
				// panel's object. If the date cannot be read, the current time is used and the
				// problem is logged.
				try {
					begDate = new Date(startTimeEndTimePanel.getStartDatePanel().getExplicitDate().getTime());
				} catch (Exception e) {
					begDate = new Date();
					Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Invalid start date specified for DSS path selection. Using current date");
				}
			}
			if (startTimeEndTimePanel.getEndDatePanel().isDateRelative()) {
				endDate = new Date(sentinalDate.getTime() + startTimeEndTimePanel.getEndDatePanel().getRelativeDateOffset());
			} else {
				try {
					endDate = new Date(startTimeEndTimePanel.getEndDatePanel().getExplicitDate().getTime());
				} catch (Exception e) {
					endDate = new Date();
					Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Invalid end date specified for DSS path selection. Using current date");
				}
			}
			// All form and cache values are read here, on the calling thread.
			_dssPathChecker = new DssPathChecker(
					jTextFieldPathMask.getText().trim(),
					jTextFieldDssFile.getText().trim(),
					begDate,
					endDate,
					_tinFileSelectionSettingsCache.getFileDurationOptionForSpecifiedType(DSS),
					_tinFileSelectionSettingsCache.getDurationIntervalForSpecifiedType(DSS),
					_tinFileSelectionSettingsCache.getDurationAmountForSpecifiedType(DSS),
					jCheckEnableTimeFiltering.isSelected(),
					startTimeEndTimePanel.getTimeFilteringType());
		}

		@Override
		public void run() {
			// A search cancelled before its thread got going does nothing at all.
			if (_cancel) {
				return;
			}
			// A missing file is not searched. The result is an empty list plus a warning, and in
			// replace mode that empties the table.
			final boolean dssFileExists = _dssFile.isFile();
			final List<DssDataObject> paths = dssFileExists ? _dssPathChecker.selectPaths(false) : new ArrayList<DssDataObject>();
			// After a cancel, or when the checker returns null, nothing is posted, so the table
			// and messages keep their previous content.
			if (_cancel || paths == null) {
				return;
			}
			final StringBuilder sberrors = new StringBuilder();
			if (!dssFileExists) {
				// Level's toString gives its name, so the line reads "WARNING: The DSS file does
				// not exist."
				sberrors.append(Level.WARNING).append(": The DSS file does not exist.\r\n");
			}
			// Each checker message becomes one line of the form LEVEL: text, ended by \r\n.
			for (ErrorMessage m : _dssPathChecker.getErrors()) {
				sberrors.append(m.getLevel()).append(": ").append(m.getMessage()).append("\r\n");
			}
			// Swing components may only be changed on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (_replaceRows) {
						// In replace mode the matches are copied into a new list before they
						// become the rows; in add mode they are appended to the existing rows.
						_tableModel.setData(new ArrayList<DssDataObject>(paths));
					} else {
						_tableModel.addData(paths);
					}
					// The cache is updated from the table in both modes, so it holds the same rows
					// the user sees.
					updateCacheFromTable();
					// Replaces the earlier messages instead of adding to them; an empty text
					// clears them.
					jTextAreaErrors.setText(sberrors.toString());
				}
			});
		}

		/**
		 * Sets this runnable's flag and forwards it to the checker, which does the search itself.
		 */
		private void cancelTask(boolean cancel) {
			_cancel = cancel;
			_dssPathChecker.cancelTask(cancel);
		}
	}
	// </editor-fold>

	// Variables declaration
	private javax.swing.ButtonGroup buttonGroupSelectionType;
	private javax.swing.JButton jButtonAddMatchingPaths;
	private javax.swing.JButton jButtonBrowseForDssFile;
	private javax.swing.JButton jButtonRemovePaths;
	protected javax.swing.JCheckBox jCheckEnableTimeFiltering;
	protected javax.swing.JComboBox jComboBoxDuration;
	protected javax.swing.JComboBox jComboBoxDurationOption;
	private javax.swing.JLabel jLabelDssFile;
	private javax.swing.JLabel jLabelDurationOption;
	private javax.swing.JLabel jLabelErrors;
	private javax.swing.JLabel jLabelPathMask;
	private javax.swing.JLabel jLabelSelectedPaths;
	protected javax.swing.JPanel jPanelTimeFilters;
	protected javax.swing.JRadioButton jRadioButtonDynamicPaths;
	protected javax.swing.JRadioButton jRadioButtonStaticPaths;
	private javax.swing.JScrollPane jScrollPaneErrors;
	private javax.swing.JScrollPane jScrollPaneSelectedPaths;
	protected javax.swing.JSpinner jSpinnerDurationCount;
	private javax.swing.JTable jTableSelectedPaths;
	private javax.swing.JTextArea jTextAreaErrors;
	protected javax.swing.JTextField jTextFieldDssFile;
	protected javax.swing.JTextField jTextFieldPathMask;
	protected org.gartarex.mpvtutil.gui.StartTimeEndTimePanel startTimeEndTimePanel;
	// End of variables declaration
}
