/*
 * Swing panel for choosing data files, either as an explicit list typed or browsed into a text
 * area, or as the result of a folder-and-mask search that can be narrowed by a date range and a
 * file duration rule. Control handlers write their values into the shared
 * TinFileSelectionSettingsCache under the FILE type, refresh enable and visibility state through
 * setVisualCues, and in most cases call startBackgroundFileSelector. That method cancels and joins
 * a running search, then starts a worker thread: BackgroundFileSelector searches in dynamic mode,
 * and BackgroundFileChecker checks the listed files in static mode. Workers read the form when
 * they are built, compute off the event thread, and post their file list and messages back through
 * SwingUtilities.invokeLater. The _isInitializing flag keeps the constructor's own control updates
 * from starting workers or changing enable state until the form is filled.
 */
package org.gartarex.mpvtgui.dialogs.fileselectors;

import static org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.FILE;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.io.TinFileCache;
import org.gartarex.mpvtbase.tin.util.TinFileInfo;
import org.gartarex.mpvtclient.util.IDateTimeHelper;
import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.TINFILEDURATIONOPTION;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache.TINFILESELECTIONTYPE;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.io.TinFileChecker;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * Implements PropertyChangeListener so the embedded start/end date panel can report edits through
 * propertyChange; the constructor registers it after the form has been filled from the cache.
 */
public class TinFileSelectionEditor extends javax.swing.JPanel implements java.beans.PropertyChangeListener {

	//TODO: extract all get/set fileSelectionSetttingsCache... read/write to objects as needed

	private class FileFilterDocumentListener implements DocumentListener {

		@Override
		public void insertUpdate(DocumentEvent e) {
			// Every kind of edit to the mask field, whether typed, pasted or set by code such as
			// setDefaults or the folder browse button, first re-derives location and mask in the
			// cache and then asks for a new search.
			updateSelectionInfo(e);
			// The search itself is built from the raw field text, while the cache update just
			// above keeps the saved settings in step with it.
			startBackgroundFileSelector();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			// A deletion is handled like an insertion: the remaining text is parsed from scratch,
			// so partial paths produce their own location and mask.
			updateSelectionInfo(e);
			startBackgroundFileSelector();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			updateSelectionInfo(e);
			startBackgroundFileSelector();
		}

		/**
		 * Splits the field text into a search location and a selection mask in the cache,
		 * depending on whether the text names an existing folder.
		 */
		private void updateSelectionInfo(DocumentEvent e) {
			//Might be a full file spec; might be wildcard; might be a path
			try {
				// Reads the whole document rather than the changed range, so the result reflects
				// the field's full current text.
				String fileName = e.getDocument().getText(0, e.getDocument().getLength());
				File f = new File(fileName);
				// A path naming an existing folder becomes the search location with an empty mask;
				// getCanonicalPath resolves relative parts, so a typed ./tins is stored as the
				// full folder path with mask "".
				if(f.isDirectory()) {
					_tinFileSelectionSettingsCache.setSearchLocationForSpecifiedType(FILE, f.getCanonicalPath());
					_tinFileSelectionSettingsCache.setSelectionMaskForSpecifiedType(FILE, "");
				} else {
					_tinFileSelectionSettingsCache.setSearchLocationForSpecifiedType(FILE, f.getParent());
					_tinFileSelectionSettingsCache.setSelectionMaskForSpecifiedType(FILE, f.getName());
				}
			}  catch (Exception exception) {
				// getCanonicalPath can throw IOException; the failure is logged, and the assert
				// stops execution only when assertions are enabled, otherwise the event is dropped
				// after logging.
				Logger.getLogger(getClass().getName()).log(Level.WARNING, "DocumentEvent processing error in tinfile text field processing");
				assert false : "error in TinFileSelectionEditor FileFilterDocumentListener internal class";
			}
		}
	}

	/**
	 * True from the start of the constructor until setDefaults has filled the form; while it is
	 * set, startBackgroundFileSelector and setVisualCues return at once. With a null cache it
	 * stays true for the panel's whole life.
	 */
	private boolean _isInitializing = false;
	/**
	 * Lets a caller suppress the one search the constructor would start; the constructor resets it
	 * to true afterwards, so later edits still search.
	 */
	private boolean _isOkToStartBackgroundSelector = true;

	/**
	 * Text of the static file list saved when switching to dynamic mode, so switching back to
	 * static can restore it; null until the first such switch.
	 */
	private String _cachedSelectedFiles;

	/**
	 * Holds the settings that the handlers read and write, always under the FILE type; null only
	 * when the panel is built with a null cache for design-time use.
	 */
	private TinFileSelectionSettingsCache _tinFileSelectionSettingsCache;
	/**
	 * Most recent worker thread, either a selector or a checker; startBackgroundFileSelector joins
	 * it before starting another when a selector exists to cancel.
	 */
	private Thread _fileSelectorThread = null;
	/**
	 * Last selector created, kept so a newer request can cancel it; it is not cleared when a
	 * checker run later replaces the thread.
	 */
	private BackgroundFileSelector _backgroundFileSelector = null;
	/**
	 * File list shown in the selected-files area. setSelectedFiles appends to it, and a finished
	 * BackgroundFileSelector replaces it with its own result list, which updateSelectedFiles then
	 * renders.
	 */
	private List<String> _dataFilesFromBackgroundProcessor = new ArrayList<String>();
	/**
	 * Per-file date range information handed to each TinFileChecker this panel creates and passed
	 * to a TinFileCache by saveTinFileCache; it lives as long as the panel, so entries carry
	 * across searches.
	 */
	private final  Map<String, TinFileInfo> _cachedTinFileDateRangeInfo = new HashMap<String, TinFileInfo>();


	/**
	 * Creates new form TinFileSelectionEditor
	 */
	public TinFileSelectionEditor() {
		// Design-time form: with a null cache the main constructor returns before filling fields,
		// attaching the mask listener or starting any search.
		this(null);
	}

	/**
	 * Constructor for TinFileSelectionEditor
	 * 
	 * @param tinFileSelectionSettingsCache cache of last edits applied to this dialog
	 */
	public TinFileSelectionEditor(TinFileSelectionSettingsCache tinFileSelectionSettingsCache) {
		
		// Passing true means a background check or search starts as soon as the form is filled.
		this(tinFileSelectionSettingsCache, true);		

	}
	/**
	 * Constructor for TinFileSelectionEditor
	 * 
	 * @param tinFileSelectionSettingsCache cache of last edits applied to this dialog
	 * @param isOkToStartBackgroundSelector usually true; if false, then users must explicitly check or else get no data
	 */
	public TinFileSelectionEditor(TinFileSelectionSettingsCache tinFileSelectionSettingsCache, boolean isOkToStartBackgroundSelector) {

		// Raised before initComponents so that value changes fired while building and filling the
		// controls don't start workers.
		_isInitializing = true;
		_isOkToStartBackgroundSelector = isOkToStartBackgroundSelector;
		_tinFileSelectionSettingsCache = tinFileSelectionSettingsCache;
		// Builds every control with its defaults; the cache values are applied afterwards by
		// setDefaults.
		initComponents();
		
		// A null cache stops here with _isInitializing still true, so setVisualCues and
		// startBackgroundFileSelector stay inert and no property listener is added to the date
		// panel.
		if(tinFileSelectionSettingsCache == null) {
			//the cache was null, meaning that the code was run stand alone for design purposes
			//we do not need to populate any fields in this case; caller must be careful to take this into account
			return;
		}
		
		// Filling the form fires spinner, combo and document events that write values back into
		// the cache; the guard set above keeps those echoes from starting threads.
		setDefaults();

		// Cleared before setVisualCues, which would otherwise return without applying enable and
		// visibility state.
		_isInitializing = false;
		setVisualCues();

		// With the flag false the first search is skipped, so the selected list stays as
		// setDefaults loaded it until the user acts.
		if(_isOkToStartBackgroundSelector) {
			startBackgroundFileSelector();
		}
		// Reset so that every later handler's call to startBackgroundFileSelector can proceed.
		_isOkToStartBackgroundSelector = true;
		
		//the following is for the compound start/end time/date panel
		startTimeEndTimePanel.addPropertyChangeListener(this);
		
	}

	/**
	 * Loads the form from the cache. The mask listener is attached first, so setting the mask text
	 * below also rewrites location and mask in the cache from the joined text.
	 */
	private void setDefaults() {

		jTextFieldFileMask.getDocument().addDocumentListener(new FileFilterDocumentListener());
		// Duration choices come from IDateTimeHelper.DURATIONCHOICES, so
		// jComboBoxDurationActionPerformed can cast the selected item back to that type.
		jComboBoxDuration.setModel(new javax.swing.DefaultComboBoxModel(IDateTimeHelper.DURATIONCHOICES.values()));

		// Seeds the shared file list and the text area from the saved list; the list starts empty,
		// so the appending in setSelectedFiles gives exactly the saved entries that are non-blank
		// strings.
		setSelectedFiles(_tinFileSelectionSettingsCache.getResultantDataObjectsForSpecifiedType(FILE));

		// The two buttons share buttonGroup2; if the saved type is neither value, the STATIC
		// default from initComponents remains selected.
		jRadioButtonStaticFileName.setSelected(_tinFileSelectionSettingsCache.getFileSelectionTypeForSpecifiedType(FILE)== TINFILESELECTIONTYPE.STATIC);
		jRadioButtonDynamicFileName.setSelected(_tinFileSelectionSettingsCache.getFileSelectionTypeForSpecifiedType(FILE) == TINFILESELECTIONTYPE.DYNAMIC );


		jTextFieldFileMask.setText(_tinFileSelectionSettingsCache.getSearchLocationForSpecifiedType(FILE) + java.io.File.separator + _tinFileSelectionSettingsCache.getSelectionMaskForSpecifiedType(FILE));
		//fill in form with all _tinFileSelectionSettingsCache info
		jCheckEnableTimeFiltering.setSelected(_tinFileSelectionSettingsCache.isEnableTimeFilteringForSpecifiedType(FILE));
		// Setting the spinner raises its change event, which writes the same amount back to the
		// cache without starting a search during initialization.
		jSpinnerDurationCount.setValue(_tinFileSelectionSettingsCache.getDurationAmountForSpecifiedType(FILE));
		jComboBoxDuration.setSelectedItem(_tinFileSelectionSettingsCache.getDurationIntervalForSpecifiedType(FILE));

		// Date and filter settings go to the compound panel; propertyChange and
		// BackgroundFileSelector read them back from it.
		startTimeEndTimePanel.setTimeFilteringType(_tinFileSelectionSettingsCache.getTimeSpanFilteringForSpecifiedType(FILE));

		startTimeEndTimePanel.getStartDatePanel().setDateRelative(_tinFileSelectionSettingsCache.isBegDateRelativeForSpecifiedType(FILE));
		startTimeEndTimePanel.getStartDatePanel().setExplicitDate(_tinFileSelectionSettingsCache.getAbsoluteBegDateForSpecifiedType(FILE));
		startTimeEndTimePanel.getStartDatePanel().setRelativeDateOffset(_tinFileSelectionSettingsCache.getRelativeBegDateForSpecifiedType(FILE));

		startTimeEndTimePanel.getEndDatePanel().setDateRelative(_tinFileSelectionSettingsCache.isEndDateRelativeForSpecifiedType(FILE));
		startTimeEndTimePanel.getEndDatePanel().setExplicitDate(_tinFileSelectionSettingsCache.getAbsoluteEndDateForSpecifiedType(FILE));
		startTimeEndTimePanel.getEndDatePanel().setRelativeDateOffset(_tinFileSelectionSettingsCache.getRelativeEndDateForSpecifiedType(FILE));

		// Done last because it reads the duration option straight from the cache and relies on the
		// duration radio defaults from initComponents.
		setFileDurationOptionOnForm();
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		// Three groups keep the radio buttons exclusive: buttonGroup2 holds static versus dynamic,
		// buttonGroup3 the favor-short, favor-long and specified choices, and buttonGroup4 the 1
		// hour, 1 day and other durations.
		buttonGroup2 = new javax.swing.ButtonGroup();
		buttonGroup3 = new javax.swing.ButtonGroup();
		buttonGroup4 = new javax.swing.ButtonGroup();
		jRadioButtonStaticFileName = new javax.swing.JRadioButton();
		jRadioButtonDynamicFileName = new javax.swing.JRadioButton();
		jScrollPaneFilesSelected = new javax.swing.JScrollPane();
		jTextAreaFilesSelected = new javax.swing.JTextArea();
		jButtonBrowseForFiles = new javax.swing.JButton();
		jLabelFilesSelected = new javax.swing.JLabel();
		jPanelSearchAndAggregationFilters = new javax.swing.JPanel();
		jLabel1FileMask = new javax.swing.JLabel();
		jCheckEnableTimeFiltering = new javax.swing.JCheckBox();
		jButtonBrowseForFolder = new javax.swing.JButton();
		jTextFieldFileMask = new javax.swing.JTextField();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTextAreaErrors = new javax.swing.JTextArea();
		jLabelErrors = new javax.swing.JLabel();
		jButtonValidateFiles = new javax.swing.JButton();
		jPanelTimeFilters = new javax.swing.JPanel();
		jRadioButtonFavorLongDuration = new javax.swing.JRadioButton();
		jRadioButtonFavorShortDuration = new javax.swing.JRadioButton();
		jRadioButtonSpecifiedDuration = new javax.swing.JRadioButton();
		jRadioButtonDuration1Hour = new javax.swing.JRadioButton();
		jRadioButtonDuration1Day = new javax.swing.JRadioButton();
		jRadioButtonDurationOther = new javax.swing.JRadioButton();
		jSpinnerDurationCount = new javax.swing.JSpinner();
		jComboBoxDuration = new javax.swing.JComboBox();
		startTimeEndTimePanel = new org.gartarex.mpvtutil.gui.StartTimeEndTimePanel();

		buttonGroup2.add(jRadioButtonStaticFileName);
		// Static selection is the default that setDefaults overrides from the cache.
		jRadioButtonStaticFileName.setSelected(true);
		jRadioButtonStaticFileName.setText("Select Specific File(s)");
		jRadioButtonStaticFileName.setToolTipText("File Names Are Explicitly Specified");
		jRadioButtonStaticFileName.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonStaticFileNameActionPerformed(evt);
			}
		});

		buttonGroup2.add(jRadioButtonDynamicFileName);
		jRadioButtonDynamicFileName.setText("Select File(s) Based on Specified Criteria");
		jRadioButtonDynamicFileName.setToolTipText("File Selection is Based on Filter Criteria");
		jRadioButtonDynamicFileName.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonDynamicFileNameActionPerformed(evt);
			}
		});

		jTextAreaFilesSelected.setColumns(20);
		jTextAreaFilesSelected.setRows(5);
		jScrollPaneFilesSelected.setViewportView(jTextAreaFilesSelected);

		jButtonBrowseForFiles.setText("...");
		jButtonBrowseForFiles.setToolTipText("Select Files...");
		jButtonBrowseForFiles.setFocusPainted(false);
		jButtonBrowseForFiles.setFocusable(false);
		jButtonBrowseForFiles.setMaximumSize(new java.awt.Dimension(44, 20));
		jButtonBrowseForFiles.setMinimumSize(new java.awt.Dimension(44, 20));
		jButtonBrowseForFiles.setPreferredSize(new java.awt.Dimension(44, 20));
		jButtonBrowseForFiles.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBrowseForFilesActionPerformed(evt);
			}
		});

		jLabelFilesSelected.setText("Selected File(s)");

		jPanelSearchAndAggregationFilters.setBorder(javax.swing.BorderFactory.createTitledBorder("Search/Selection/Aggregation Specifiers"));
		jPanelSearchAndAggregationFilters.setFocusable(false);
		jPanelSearchAndAggregationFilters.setName(""); //NOI18N
		jPanelSearchAndAggregationFilters.setPreferredSize(new java.awt.Dimension(0, 0));
		jPanelSearchAndAggregationFilters.setVerifyInputWhenFocusTarget(false);

		jLabel1FileMask.setText("FileMask:");
		jLabel1FileMask.setAutoscrolls(true);

		jCheckEnableTimeFiltering.setText("Filter by Date &/or Duration"); //NOI18N
		jCheckEnableTimeFiltering.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCheckEnableTimeFilteringActionPerformed(evt);
			}
		});

		jButtonBrowseForFolder.setText("...");
		jButtonBrowseForFolder.setToolTipText("Select Default Folder for File Search...");
		jButtonBrowseForFolder.setFocusPainted(false);
		jButtonBrowseForFolder.setFocusable(false);
		jButtonBrowseForFolder.setMaximumSize(new java.awt.Dimension(44, 20));
		jButtonBrowseForFolder.setMinimumSize(new java.awt.Dimension(44, 20));
		jButtonBrowseForFolder.setPreferredSize(new java.awt.Dimension(44, 20));
		jButtonBrowseForFolder.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBrowseForFolderActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jPanelSearchAndAggregationFiltersLayout = new javax.swing.GroupLayout(jPanelSearchAndAggregationFilters);
		jPanelSearchAndAggregationFilters.setLayout(jPanelSearchAndAggregationFiltersLayout);
		jPanelSearchAndAggregationFiltersLayout.setHorizontalGroup(
				jPanelSearchAndAggregationFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanelSearchAndAggregationFiltersLayout.createSequentialGroup()
										.addGap(30, 30, 30)
										.addGroup(jPanelSearchAndAggregationFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(jPanelSearchAndAggregationFiltersLayout.createSequentialGroup()
																		.addComponent(jLabel1FileMask)
																		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(jTextFieldFileMask, javax.swing.GroupLayout.PREFERRED_SIZE, 381, javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(jButtonBrowseForFolder, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
														)
														.addComponent(jCheckEnableTimeFiltering)
										)
						)
		);
		jPanelSearchAndAggregationFiltersLayout.setVerticalGroup(
				jPanelSearchAndAggregationFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanelSearchAndAggregationFiltersLayout.createSequentialGroup()
										.addGroup(jPanelSearchAndAggregationFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel1FileMask)
														.addComponent(jTextFieldFileMask, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(jButtonBrowseForFolder, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										)
										.addGap(6, 6, 6)
										.addComponent(jCheckEnableTimeFiltering)
						)
		);

		jScrollPane1.setFocusable(false);

		jTextAreaErrors.setColumns(20);
		// Messages area is read-only; the worker threads set its text.
		jTextAreaErrors.setEditable(false);
		jTextAreaErrors.setRows(5);
		jScrollPane1.setViewportView(jTextAreaErrors);

		jLabelErrors.setText("Messages:");

		jButtonValidateFiles.setText("Validate Files...");
		jButtonValidateFiles.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonValidateFilesActionPerformed(evt);
			}
		});

		buttonGroup3.add(jRadioButtonFavorLongDuration);
		jRadioButtonFavorLongDuration.setText("Favor Longer Duration Files When Aggregating");
		jRadioButtonFavorLongDuration.setActionCommand("Favor Longer");
		jRadioButtonFavorLongDuration.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonFavorLongDurationActionPerformed(evt);
			}
		});

		buttonGroup3.add(jRadioButtonFavorShortDuration);
		jRadioButtonFavorShortDuration.setText("Favor Shorter Duration Files When Aggregating");
		jRadioButtonFavorShortDuration.setActionCommand("Favor Shorter");
		jRadioButtonFavorShortDuration.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonFavorShortDurationActionPerformed(evt);
			}
		});

		buttonGroup3.add(jRadioButtonSpecifiedDuration);
		// Specified duration and 1 Hour are the defaults; setFileDurationOptionOnForm leaves
		// buttonGroup4 untouched for SHORTER and LONGER, so 1 Hour stays selected in those cases.
		jRadioButtonSpecifiedDuration.setSelected(true);
		jRadioButtonSpecifiedDuration.setText("Use Specified Duration");
		jRadioButtonSpecifiedDuration.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonSpecifiedDurationActionPerformed(evt);
			}
		});

		buttonGroup4.add(jRadioButtonDuration1Hour);
		jRadioButtonDuration1Hour.setSelected(true);
		jRadioButtonDuration1Hour.setText("1 Hour");
		jRadioButtonDuration1Hour.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonDuration1HourActionPerformed(evt);
			}
		});

		buttonGroup4.add(jRadioButtonDuration1Day);
		jRadioButtonDuration1Day.setText("1 Day");
		jRadioButtonDuration1Day.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonDuration1DayActionPerformed(evt);
			}
		});

		buttonGroup4.add(jRadioButtonDurationOther);
		jRadioButtonDurationOther.setText("Other:");
		jRadioButtonDurationOther.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonDurationOtherActionPerformed(evt);
			}
		});

		jSpinnerDurationCount.addChangeListener(new javax.swing.event.ChangeListener() {
			@Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
				jSpinnerDurationCountStateChanged(evt);
			}
		});

		jComboBoxDuration.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				jComboBoxDurationActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jPanelTimeFiltersLayout = new javax.swing.GroupLayout(jPanelTimeFilters);
		jPanelTimeFilters.setLayout(jPanelTimeFiltersLayout);
		jPanelTimeFiltersLayout.setHorizontalGroup(
				jPanelTimeFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanelTimeFiltersLayout.createSequentialGroup()
										.addContainerGap()
										.addGroup(jPanelTimeFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(jRadioButtonFavorLongDuration)
														.addComponent(jRadioButtonFavorShortDuration)
														.addGroup(jPanelTimeFiltersLayout.createSequentialGroup()
																		.addGroup(jPanelTimeFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
																						.addComponent(startTimeEndTimePanel, javax.swing.GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
																						.addGroup(javax.swing.GroupLayout.Alignment.LEADING, jPanelTimeFiltersLayout.createSequentialGroup()
																										.addComponent(jRadioButtonSpecifiedDuration)
																										.addGap(18, 18, 18)
																										.addComponent(jRadioButtonDuration1Hour)
																										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(jRadioButtonDuration1Day)
																										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(jRadioButtonDurationOther)
																										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(jSpinnerDurationCount, javax.swing.GroupLayout.PREFERRED_SIZE, 58, javax.swing.GroupLayout.PREFERRED_SIZE)
																						)
																		)
																		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(jComboBoxDuration, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
														)
										)
										.addGap(109, 109, 109)
						)
		);
		jPanelTimeFiltersLayout.setVerticalGroup(
				jPanelTimeFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelTimeFiltersLayout.createSequentialGroup()
										.addContainerGap()
										.addComponent(startTimeEndTimePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 6, Short.MAX_VALUE)
										.addGroup(jPanelTimeFiltersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jRadioButtonSpecifiedDuration)
														.addComponent(jRadioButtonDuration1Hour)
														.addComponent(jRadioButtonDuration1Day)
														.addComponent(jRadioButtonDurationOther)
														.addComponent(jSpinnerDurationCount, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(jComboBoxDuration, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jRadioButtonFavorShortDuration)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jRadioButtonFavorLongDuration)
						)
		);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
										.addContainerGap()
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(layout.createSequentialGroup()
																		.addComponent(jPanelSearchAndAggregationFilters, javax.swing.GroupLayout.DEFAULT_SIZE, 521, Short.MAX_VALUE)
																		.addContainerGap()
														)
														.addGroup(layout.createSequentialGroup()
																		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(jRadioButtonStaticFileName)
																						.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
																										.addComponent(jScrollPaneFilesSelected, javax.swing.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
																										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(jButtonBrowseForFiles, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
																						)
																						.addGroup(layout.createSequentialGroup()
																										.addGap(165, 165, 165)
																										.addComponent(jRadioButtonDynamicFileName, javax.swing.GroupLayout.PREFERRED_SIZE, 225, javax.swing.GroupLayout.PREFERRED_SIZE)
																						)
																		)
																		.addContainerGap()
														)
														.addGroup(layout.createSequentialGroup()
																		.addComponent(jLabelFilesSelected)
																		.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 291, Short.MAX_VALUE)
																		.addComponent(jButtonValidateFiles)
																		.addGap(60, 60, 60)
														)
														.addGroup(layout.createSequentialGroup()
																		.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
																						.addGroup(layout.createSequentialGroup()
																										.addComponent(jLabelErrors)
																										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 420, javax.swing.GroupLayout.PREFERRED_SIZE)
																						)
																		)
																		.addGap(60, 60, 60)
														)
														.addComponent(jPanelTimeFilters, javax.swing.GroupLayout.DEFAULT_SIZE, 531, Short.MAX_VALUE)
										)
						)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
										.addContainerGap()
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(jRadioButtonStaticFileName)
														.addComponent(jRadioButtonDynamicFileName)
										)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jPanelSearchAndAggregationFilters, javax.swing.GroupLayout.PREFERRED_SIZE, 76, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jPanelTimeFilters, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGap(5, 5, 5)
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(jLabelFilesSelected)
														.addComponent(jButtonValidateFiles)
										)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(jButtonBrowseForFiles, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(jScrollPaneFilesSelected, javax.swing.GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
										)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jLabelErrors)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap()
						)
		);

		jPanelSearchAndAggregationFilters.getAccessibleContext().setAccessibleName("Search/Selection/Aggregation Constraints");
	}// </editor-fold>
    //GEN-END:initComponents

	private void jButtonBrowseForFilesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBrowseForFilesActionPerformed
		
        // Opens at the cached search location, or at the chooser's default folder when none is
        // stored, with multiple selection allowed.
        final javax.swing.JFileChooser fc = new javax.swing.JFileChooser();
		fc.setCurrentDirectory(_tinFileSelectionSettingsCache.getSearchLocationForSpecifiedType(FILE) == null ? null : new File(_tinFileSelectionSettingsCache.getSearchLocationForSpecifiedType(FILE)));
		fc.setMultiSelectionEnabled(true);
		final int returnVal = fc.showDialog(this, "Select");
		if(returnVal == JFileChooser.APPROVE_OPTION) {

			// Duplicates are judged against the list saved in the cache, which can differ from
			// unsaved hand edits in the text area.
			Object[] currentlySelectedFiles = _tinFileSelectionSettingsCache.getResultantDataObjectsForSpecifiedType(FILE);

			try {
				File[] files = fc.getSelectedFiles();
				for (File f : files) {
					//don't double add
					boolean found = false;
					for(Object file:currentlySelectedFiles) {
						if(file instanceof String) {
							// Comparison uses canonical paths ignoring case, so /Data/a.tin and
							// /data/A.tin count as the same file.
							if(f.getCanonicalPath().equalsIgnoreCase((String)file)) {
								found = true;
								break;
							}
						}
					}
					if(!found) {
						// Lines end with CR LF; updateTinFileSelectionSettingsCacheFromTextArea
						// splits on either character and drops the empty piece between them.
						jTextAreaFilesSelected.append(f.getCanonicalPath());
						jTextAreaFilesSelected.append("\r\n");
					}
					// Each chosen file resets the search location to its folder and clears the
					// mask, so after the loop the cache points at the folder of the last file the
					// chooser returned; the mask field text is not changed here.
					_tinFileSelectionSettingsCache.setSearchLocationForSpecifiedType(FILE, f.getCanonicalFile().getParent());
					_tinFileSelectionSettingsCache.setSelectionMaskForSpecifiedType(FILE, "");

				}
			} catch(Exception ex) {
				//do nothing
			}
			// Re-reads the whole text area into the cache, keeping only paths that exist; this
			// runs even if the loop stopped part way on an exception.
			updateTinFileSelectionSettingsCacheFromTextArea();
		}
	}//GEN-LAST:event_jButtonBrowseForFilesActionPerformed

	private void jButtonBrowseForFolderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBrowseForFolderActionPerformed

		final javax.swing.JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(_tinFileSelectionSettingsCache.getSearchLocationForSpecifiedType(FILE) == null ? null : new File(_tinFileSelectionSettingsCache.getSearchLocationForSpecifiedType(FILE)));
		final int returnVal = fc.showDialog(this, "Select");
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				// Setting the text fires the mask listener, which stores location and mask and
				// starts a search; replacing existing text can raise a removal and an insertion,
				// each calling startBackgroundFileSelector, with the later call cancelling and
				// waiting for the earlier.
				jTextFieldFileMask.setText(fc.getSelectedFile().getCanonicalPath());
			} catch(Exception ex) {
			}
		}
	}//GEN-LAST:event_jButtonBrowseForFolderActionPerformed

	private void jRadioButtonDynamicFileNameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonDynamicFileNameActionPerformed
		// Keeps the static list aside for a later switch back, then empties the area so the search
		// results can fill it.
		_cachedSelectedFiles = jTextAreaFilesSelected.getText();
		jTextAreaFilesSelected.setText("");
		// With the area empty this saves an empty list to the cache until a search reports files.
		updateTinFileSelectionSettingsCacheFromTextArea();
		// The type must be set before startBackgroundFileSelector, which picks selector or checker
		// from the cached type.
		_tinFileSelectionSettingsCache.setFileSelectionTypeForSpecifiedType(FILE, TINFILESELECTIONTYPE.DYNAMIC);// Change form settings
		setVisualCues();
		startBackgroundFileSelector();
	}//GEN-LAST:event_jRadioButtonDynamicFileNameActionPerformed

	private void jRadioButtonStaticFileNameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonStaticFileNameActionPerformed
		// Restores the list kept when dynamic mode was chosen, replacing the search results shown
		// meanwhile.
		jTextAreaFilesSelected.setText(_cachedSelectedFiles);
		updateTinFileSelectionSettingsCacheFromTextArea();
		_tinFileSelectionSettingsCache.setFileSelectionTypeForSpecifiedType(FILE, TINFILESELECTIONTYPE.STATIC);
		setVisualCues();
		// With the type now STATIC this starts a BackgroundFileChecker, so the restored list is
		// checked and its messages shown.
		startBackgroundFileSelector();
	}//GEN-LAST:event_jRadioButtonStaticFileNameActionPerformed

	private void jCheckEnableTimeFilteringActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckEnableTimeFilteringActionPerformed

		// Stores the checkbox state; setVisualCues then shows or hides the time filter panel, and
		// the new search reads the checkbox itself.
		_tinFileSelectionSettingsCache.setEnableTimeFilteringForSpecifiedType(FILE, jCheckEnableTimeFiltering.isSelected());

		setVisualCues();

		startBackgroundFileSelector();
	}//GEN-LAST:event_jCheckEnableTimeFilteringActionPerformed

	private void jRadioButtonSpecifiedDurationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSpecifiedDurationActionPerformed

		// The duration radio handlers recompute the option from the whole form with
		// getFileDurationOptionFromForm, because a click in one group can leave the other group's
		// choice in effect.
		_tinFileSelectionSettingsCache.setFileDurationOptionForSpecifiedType(FILE, getFileDurationOptionFromForm());
		setVisualCues();

		startBackgroundFileSelector();

	}//GEN-LAST:event_jRadioButtonSpecifiedDurationActionPerformed

	private void jRadioButtonDuration1HourActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonDuration1HourActionPerformed

		// Same steps as the other duration buttons; with Specified selected, 1 Hour maps to
		// ONEHOUR.
		_tinFileSelectionSettingsCache.setFileDurationOptionForSpecifiedType(FILE, getFileDurationOptionFromForm());
		setVisualCues();

		startBackgroundFileSelector();
	}//GEN-LAST:event_jRadioButtonDuration1HourActionPerformed

	private void jRadioButtonDuration1DayActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonDuration1DayActionPerformed

		_tinFileSelectionSettingsCache.setFileDurationOptionForSpecifiedType(FILE, getFileDurationOptionFromForm());
		setVisualCues();

		startBackgroundFileSelector();
	}//GEN-LAST:event_jRadioButtonDuration1DayActionPerformed

	private void jRadioButtonDurationOtherActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonDurationOtherActionPerformed

		// Other maps to DEFINED, which pairs the spinner amount with the combo unit; setVisualCues
		// enables those two controls only in this case.
		_tinFileSelectionSettingsCache.setFileDurationOptionForSpecifiedType(FILE, getFileDurationOptionFromForm());
		setVisualCues();

		startBackgroundFileSelector();

	}//GEN-LAST:event_jRadioButtonDurationOtherActionPerformed

	private void jComboBoxDurationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxDurationActionPerformed

		// The combo's value affects no enable or visibility rule in setVisualCues, so that method
		// is not called here.
		_tinFileSelectionSettingsCache.setDurationIntervalForSpecifiedType(FILE, (IDateTimeHelper.DURATIONCHOICES) jComboBoxDuration.getSelectedItem());
		startBackgroundFileSelector();

	}//GEN-LAST:event_jComboBoxDurationActionPerformed

	private void jRadioButtonFavorShortDurationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonFavorShortDurationActionPerformed

		// A favor button overrides the 1 hour, 1 day or other choice, since
		// getFileDurationOptionFromForm checks SHORTER and LONGER first.
		_tinFileSelectionSettingsCache.setFileDurationOptionForSpecifiedType(FILE, getFileDurationOptionFromForm());
		setVisualCues();

		startBackgroundFileSelector();
	}//GEN-LAST:event_jRadioButtonFavorShortDurationActionPerformed

	private void jRadioButtonFavorLongDurationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonFavorLongDurationActionPerformed

		_tinFileSelectionSettingsCache.setFileDurationOptionForSpecifiedType(FILE, getFileDurationOptionFromForm());
		setVisualCues();

		startBackgroundFileSelector();
	}//GEN-LAST:event_jRadioButtonFavorLongDurationActionPerformed

	private void jSpinnerDurationCountStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerDurationCountStateChanged

		// The cast relies on the spinner's default number model holding Integer values; this
		// handler also runs when setDefaults sets the value.
		_tinFileSelectionSettingsCache.setDurationAmountForSpecifiedType(FILE, (Integer) jSpinnerDurationCount.getValue());
		startBackgroundFileSelector();
	}//GEN-LAST:event_jSpinnerDurationCountStateChanged

	private void jButtonValidateFilesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonValidateFilesActionPerformed
		// Starts a BackgroundFileChecker over the saved list, since setVisualCues enables this
		// button only in static mode.
		startBackgroundFileSelector();
	}//GEN-LAST:event_jButtonValidateFilesActionPerformed

	/**
	 * Flushes state for callers: saves the text area list to the settings cache, then hands any
	 * collected date-range entries to a TinFileCache at the workstation temp files location. An
	 * empty map skips the second step, and any exception ends the method with nothing reported.
	 */
	public void saveTinFileCache() {
		try{
			//make sure the settings cache is current
			updateTinFileSelectionSettingsCacheFromTextArea();
			if(!_cachedTinFileDateRangeInfo.isEmpty()) {
				TinFileCache tfc = new TinFileCache(WorkstationManager.getWorkstationManager().getTempfilesLocation()); 
				tfc.putTinInfoIntoPersistentCache(_cachedTinFileDateRangeInfo, false);
			}
		}catch(Exception e){}
		
	}

	/**
	 * Entry point for every search request. It does nothing while initializing or when suppressed,
	 * cancels a running selector and blocks the caller until that thread ends, then starts a new
	 * worker thread; a call from the event thread therefore waits for the cancelled worker to
	 * return.
	 */
	final void startBackgroundFileSelector() {
		if (!_isInitializing && _isOkToStartBackgroundSelector) {
			// Read into a local once, since the field is replaced further down.
			final BackgroundFileSelector bfs = _backgroundFileSelector;
			if (bfs != null) {
				// Cancellation goes through the last selector created, and join then waits for
				// whatever worker _fileSelectorThread holds.
				if (_fileSelectorThread != null && _fileSelectorThread.isAlive()) {
					bfs.cancelTask(true);
					try {
						_fileSelectorThread.join();
					} catch (Exception ex) {
						//do nothing
					}
				}
			}
			// The cached type, not the radio buttons, decides the worker: DYNAMIC searches with
			// the mask and time filters, and any other value checks the saved list.
			if(_tinFileSelectionSettingsCache.getFileSelectionTypeForSpecifiedType(FILE) == TINFILESELECTIONTYPE.DYNAMIC) {
				// Both workers capture their inputs in their constructors on the calling thread,
				// so each run works from a snapshot of the form taken here.
				_backgroundFileSelector = new BackgroundFileSelector(this);
				_fileSelectorThread = new Thread(_backgroundFileSelector, "Background File Selector");
				// Get priority of caller
				int priority = Thread.currentThread().getPriority();
				// Set priority of new thread
				_fileSelectorThread.setPriority(priority);
				_fileSelectorThread.start();
			} else {
				//we just need to check the files specified; we don't need to hunt them down
				final BackgroundFileChecker bfc = new BackgroundFileChecker(this);
				// The checker is not kept in a field, so a later request cannot cancel it;
				// _backgroundFileSelector keeps pointing at the previous selector.
				_fileSelectorThread = new Thread(bfc, "Background File Checker");
				// Get priority of caller
				int priority = Thread.currentThread().getPriority();
				// Set priority of new thread
				_fileSelectorThread.setPriority(priority);
				_fileSelectorThread.start();
			}
		}
	}



	/**
	 * Get the file duration option specified in form
	 * 
	 * @return file duration option
	 */
	private TINFILEDURATIONOPTION getFileDurationOptionFromForm() {
		// Reads the two groups in a fixed order: a favor button returns SHORTER or LONGER
		// regardless of buttonGroup4; otherwise 1 Day gives ONEDAY, 1 Hour gives ONEHOUR, and
		// anything else gives DEFINED. For example, Specified with Other selected yields DEFINED.
		if(jRadioButtonFavorShortDuration.isSelected()) {
			return TINFILEDURATIONOPTION.SHORTER;
		}	else if(jRadioButtonFavorLongDuration.isSelected()) {
			return TINFILEDURATIONOPTION.LONGER;
		}	else if(jRadioButtonDuration1Day.isSelected()) {
			return TINFILEDURATIONOPTION.ONEDAY;
		}	else if(jRadioButtonDuration1Hour.isSelected()) {
			return TINFILEDURATIONOPTION.ONEHOUR;
		}
		else {
			return TINFILEDURATIONOPTION.DEFINED;
		}
	}

	/*
	 * Set file duration option on form based on current settings
	 */
	private void setFileDurationOptionOnForm() {
		// Inverse of getFileDurationOptionFromForm: SHORTER and LONGER select only the matching
		// favor button, while any other value selects Specified plus the matching duration, with
		// DEFINED falling to Other. Programmatic setSelected raises no action events, so no
		// handler runs.
		if(_tinFileSelectionSettingsCache.getFileDurationOptionForSpecifiedType(FILE) == TINFILEDURATIONOPTION.SHORTER) {
			jRadioButtonFavorShortDuration.setSelected(true);
		} else if(_tinFileSelectionSettingsCache.getFileDurationOptionForSpecifiedType(FILE)  == TINFILEDURATIONOPTION.LONGER) {
			jRadioButtonFavorLongDuration.setSelected(true);
		} else {
			if(_tinFileSelectionSettingsCache.getFileDurationOptionForSpecifiedType(FILE)  == TINFILEDURATIONOPTION.ONEHOUR) {
				jRadioButtonDuration1Hour.setSelected(true);
			} else if(_tinFileSelectionSettingsCache.getFileDurationOptionForSpecifiedType(FILE) == TINFILEDURATIONOPTION.ONEDAY) {
				jRadioButtonDuration1Day.setSelected(true);
			} else {
				jRadioButtonDurationOther.setSelected(true);
			}
			jRadioButtonSpecifiedDuration.setSelected(true);
		}
	}

	/**
	 * Store the existing files listed in the selected files text area into the settings cache.
	 */
	public void updateTinFileSelectionSettingsCacheFromTextArea() {

		// Rebuilds the cached list from the text by splitting on either CR or LF, so a, CR, LF, b
		// gives a, an empty piece and b. Entries that do not name an existing file, including that
		// empty piece, are dropped, and kept strings retain their original spelling rather than a
		// canonical path.
		String s = jTextAreaFilesSelected.getText();
		String[] sFiles = s.split("[\\r\\n]");
		ArrayList<String> files = new ArrayList<String>();
		for (String sFile : sFiles) {
			File f = new File(sFile);
			if (f.exists()) {
				files.add(sFile);
			}
		}

		// The text area is left as it is, so a missing path stays visible while being left out of
		// the saved list.
		_tinFileSelectionSettingsCache.setResultantDataObjectsForSpecifiedType(files.toArray(new String[0]), false, FILE);

	}

	/**
	 * Fetch data file objects that were gathered by calling the BackgroundFileSelector or
	 * the BackgroundFileChecker on external requests.
	 * @return list of data file objects fetched by the background tasks
	 */
	public String[] getSelectedDataFilesFromBackgroundProcess()
	{
		// Copies the current list into a new array; reading the field once keeps the copy to a
		// single list even if a selector swaps the field meanwhile.
		List<String> dataObjects = _dataFilesFromBackgroundProcessor;
		return dataObjects.toArray(new String[0]);
	}


	/**
	 * Add the given file specifiers to the selected files and refresh the text area.
	 * @param dataObjects an array of file specifiers of selected files; non-string and blank entries are skipped
	 */
	public void setSelectedFiles(Object[] dataObjects) {
		// Appends rather than replaces: calling it twice with a.tin leaves a.tin twice in the list
		// and in the text area.
		for(Object o:dataObjects) {
			if(o instanceof String) {
				String file = (String)o;
				if(file.trim().length() > 0) {
					_dataFilesFromBackgroundProcessor.add(file);
				}
			}
		}
		// Redraws the area from the whole list, so earlier entries stay visible alongside the new
		// ones.
		updateSelectedFiles();
	}

	/**
	 * Renders the shared list one entry per line with LF endings, skipping blank entries, then
	 * saves the area to the cache so the settings follow what is shown; it runs from
	 * setSelectedFiles and from the selector's posted task on the event thread.
	 */
	private void updateSelectedFiles() {
		final List<String> files = _dataFilesFromBackgroundProcessor;
		StringBuilder sb = new StringBuilder();
		for (String s : files) {
			if(s.trim().length() > 0) {
				sb.append(s).append("\n");
			}
		}
		jTextAreaFilesSelected.setText(sb.toString());
		updateTinFileSelectionSettingsCacheFromTextArea();
	}

	/**
	 * Get the TinFileSelectionSettingsCache associated with this TinFileSelectionEditor
	 * @return the TinFileSelectionSettingsCache
	 */
	public TinFileSelectionSettingsCache getTinFileSelectionSettingsCache() {
		return _tinFileSelectionSettingsCache;
	}

	/**
	 * Set the TinFileSelectionSettingsCache associated with this TinFileSelectionEditor
	 * @param tinFileSelectionSettingsCache the TinFileSelectionSettingsCache to associate with this TinFileSelectionEditor
	 */
	public void setTinFileSelectionSettingsCache(TinFileSelectionSettingsCache tinFileSelectionSettingsCache) {
		// Only swaps the reference; the form is not reloaded, and workers already created keep the
		// values they read.
		_tinFileSelectionSettingsCache = tinFileSelectionSettingsCache;
	}

	/**
	 * Set any visual cues for showing availability and/or activation of selectable components in this dialog
	 */
	public final void setVisualCues() {

		// Skipped while the constructor fills the form; the constructor calls it again once the
		// flag is cleared.
		if(_isInitializing) {
			return;
		}

		// Search controls are enabled only in dynamic mode.
		Util.cascadeEnableComponent(jPanelSearchAndAggregationFilters, jRadioButtonDynamicFileName.isSelected());
		// Uses the checkbox's enabled state, not its selection; whether the time panel is shown
		// depends on its selection just below.
		Util.cascadeEnableComponent(jPanelTimeFilters, jCheckEnableTimeFiltering.isEnabled());

		// The time panel is visible only when dynamic mode and time filtering are both on.
		jPanelTimeFilters.setVisible(jRadioButtonDynamicFileName.isSelected() && jCheckEnableTimeFiltering.isSelected());

		// Duration buttons depend on Specified: with Favor Shorter selected, 1 Hour, 1 Day and
		// Other are greyed out, and spinner and combo are enabled only for an enabled and selected
		// Other.
		if(jPanelTimeFilters.isEnabled()) {
			jRadioButtonDuration1Day.setEnabled(jRadioButtonSpecifiedDuration.isSelected());
			jRadioButtonDuration1Hour.setEnabled(jRadioButtonSpecifiedDuration.isSelected());
			jRadioButtonDurationOther.setEnabled(jRadioButtonSpecifiedDuration.isSelected());
			jSpinnerDurationCount.setEnabled(jRadioButtonDurationOther.isEnabled() && jRadioButtonDurationOther.isSelected());
			jComboBoxDuration.setEnabled(jRadioButtonDurationOther.isEnabled() && jRadioButtonDurationOther.isSelected());
		}

		// Browsing, hand edits and validation of the list are disabled in dynamic mode, where the
		// list comes from the search.
		jButtonBrowseForFiles.setEnabled(!jRadioButtonDynamicFileName.isSelected());
		jTextAreaFilesSelected.setEditable(!jRadioButtonDynamicFileName.isSelected());
		jButtonValidateFiles.setEnabled(!jRadioButtonDynamicFileName.isSelected());
	}


	// <editor-fold defaultstate="collapsed" desc="Private Inner Classes">


	private class BackgroundFileChecker implements Runnable {

		/**
		 * Checks the static list: the constructor snapshots the cached file list and the spatial
		 * aggregation flag on the calling thread, and run passes them to TINFactory, collecting
		 * every problem into one message list.
		 */
		TinFileSelectionEditor _panel;
		private Object[] _dataObjectsToCheck;
		private boolean _aggregateSpatially;

		BackgroundFileChecker(final TinFileSelectionEditor panel) {
			_panel = panel;
			_dataObjectsToCheck = _panel.getTinFileSelectionSettingsCache().getResultantDataObjectsForSpecifiedType(FILE);
			_aggregateSpatially = _panel.getTinFileSelectionSettingsCache().isAggregateSpatially();
		}

		@Override
		public void run() {

			//We have to bunch all our failures up and show them all at once, since we are not updating the UI piecemeal
			List<ErrorMessage> errors = new ArrayList<ErrorMessage>();

			//Convert the array to a list
			ArrayList<String> files = new ArrayList<String>(_dataObjectsToCheck.length);
			// Each entry is cast to String, the type
			// updateTinFileSelectionSettingsCacheFromTextArea stores.
			for(Object obj : _dataObjectsToCheck){
				files.add((String)obj);
			}

			// The aggregation mode chooses between the spatial and the temporal check routine;
			// both receive the same file list, error list and argument values.
			if (_aggregateSpatially) {
				TINFactory.getTinFilesUsingSuppliedFiltersSpatialChecks(files, null, null, null, null,
						null, true, true, errors);
			} else {
				TINFactory.getTinFilesUsingSuppliedFiltersTemporalChecks(files, null, null, null, null, 
						null, true, true, errors);
			}

			// Thread.interrupted also clears the flag; an interrupted run leaves the messages area
			// as it was.
			if (Thread.interrupted()) {
				return;
			}

			// Each message becomes one line of level, colon and text, ending in CR LF.
			final StringBuilder sberrors = new StringBuilder();
			for (ErrorMessage m : errors) {
				sberrors.append(m.getLevel()).append(": ").append(m.getMessage()).append("\r\n");
			}
			// The text area changes only on the event thread through invokeLater; the checker
			// leaves the selected file list untouched.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					_panel.jTextAreaErrors.setText(sberrors.toString());
				}
			});
		}
	}

	/**
	 * Searches for files in dynamic mode. Its constructor runs on the thread that calls
	 * startBackgroundFileSelector and reads the form into a TinFileChecker; run does the slow
	 * selection, publishes the result list and posts a redraw, and cancelTask can stop it from
	 * another thread.
	 */
	private class BackgroundFileSelector implements Runnable {

		private TinFileSelectionEditor _panel;
		private boolean _cancel = false;
		private TinFileChecker _tinFileChecker;

		private BackgroundFileSelector(TinFileSelectionEditor panel) {
			_panel = panel;
			// One instant serves both relative dates, so start and end offsets are measured from
			// the same moment.
			final Date sentinalDate = new Date();
			Date begDate;
			Date endDate;

			if (_panel.startTimeEndTimePanel.getStartDatePanel().isDateRelative()) {
				// The offset is added to milliseconds since the epoch, so an offset of -3600000
				// puts the start one hour before the sentinel.
				begDate = new Date(sentinalDate.getTime() + _panel.startTimeEndTimePanel.getStartDatePanel().getRelativeDateOffset());
			} else {
				// An explicit date that cannot be read falls back to the current time and is
				// logged at SEVERE.
				try {
					begDate = new Date(_panel.startTimeEndTimePanel.getStartDatePanel().getExplicitDate().getTime());
				} catch (Exception e) {
					begDate = new Date();
					Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Invalid start date specified for TIN file selection. Using current date");
				}
			}

			if (TinFileSelectionEditor.this.startTimeEndTimePanel.getEndDatePanel().isDateRelative()) {
				endDate = new Date(sentinalDate.getTime() + _panel.startTimeEndTimePanel.getEndDatePanel().getRelativeDateOffset());
			} else {
				try {
					endDate = new Date(_panel.startTimeEndTimePanel.getEndDatePanel().getExplicitDate().getTime());
				} catch (Exception e) {
					endDate = new Date();
					Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Invalid end date specified for TIN file selection. Using current date");
				}
			}

			// Passes the raw mask field text, both dates, the duration settings, the
			// time-filtering checkbox, the aggregation mode, the panel's filtering type and the
			// shared date-range map, so everything the search needs is fixed at construction.
			_tinFileChecker = new TinFileChecker(
					_panel.jTextFieldFileMask.getText(),
					begDate,
					endDate,
					_panel.getTinFileSelectionSettingsCache().getFileDurationOptionForSpecifiedType(FILE),
					_panel.getTinFileSelectionSettingsCache().getDurationIntervalForSpecifiedType(FILE),
					_panel.getTinFileSelectionSettingsCache().getDurationAmountForSpecifiedType(FILE),
					_panel.jCheckEnableTimeFiltering.isSelected(),
					_panel.getTinFileSelectionSettingsCache().isAggregateSpatially(),
					_panel.startTimeEndTimePanel.getTimeFilteringType(),
					_cachedTinFileDateRangeInfo);
		}


		@Override
		public void run() {

			// A cancel that arrives before the thread runs skips the search entirely.
			if (_cancel) {
				return;
			}

			//do the heavy duty file checking, then update the panel directly
			final List<String> selectedFiles = _tinFileChecker.selectFiles();

			// Checked again after the long call, so a cancelled run neither replaces the list nor
			// posts messages.
			if (_cancel) {
				return;
			}

			// Replaces the shared list on the worker thread; the posted task below renders
			// whatever the field holds when it runs.
			_dataFilesFromBackgroundProcessor = selectedFiles;
			final List<ErrorMessage> errors = _tinFileChecker.getErrors();
			final StringBuilder sberrors = new StringBuilder();
			for (ErrorMessage m : errors) {
				sberrors.append(m.getLevel()).append(": ").append(m.getMessage()).append("\r\n");
			}
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Redraws the area from the new list and saves it to the cache; the same
					// messages also go to standard error.
					_panel.updateSelectedFiles();
					_panel.jTextAreaErrors.setText(sberrors.toString());
					System.err.println(sberrors.toString());
				}
			});
		}

		/**
		 * Sets the flag tested in run and forwards the same value to the TinFileChecker.
		 */
		private void cancelTask(boolean cancel) {
			_cancel = cancel;
			_tinFileChecker.cancelTask(cancel);
		}

	}

	/**
	 * Reacts only to the date panel's timespaninfochanged event: copies the filtering type and
	 * both dates into the cache, then refreshes enable state and starts a new search.
	 */
	@Override
	public void propertyChange(java.beans.PropertyChangeEvent evt) {

		if(evt.getPropertyName().equals("timespaninfochanged")) {
			_tinFileSelectionSettingsCache.setTimeSpanFilteringForSpecifiedType(FILE, startTimeEndTimePanel.getTimeFilteringType());
			_tinFileSelectionSettingsCache.setIsBegDateRelativeForSpecifiedType(FILE, startTimeEndTimePanel.getStartDatePanel().isDateRelative());
			// A relative start stores only its offset and an explicit one only its date, so the
			// other cached field keeps its last value.
			if(startTimeEndTimePanel.getStartDatePanel().isDateRelative()) {
				_tinFileSelectionSettingsCache.setRelativeBegDateForSpecifiedType(FILE, startTimeEndTimePanel.getStartDatePanel().getRelativeDateOffset());
			} else {
				// If the explicit date cannot be read, the current time is saved and pushed back
				// into the date panel so panel and cache agree.
				try {
					_tinFileSelectionSettingsCache.setAbsoluteBegDateForSpecifiedType(FILE, startTimeEndTimePanel.getStartDatePanel().getExplicitDate());
				} catch (Exception e) {
					_tinFileSelectionSettingsCache.setAbsoluteBegDateForSpecifiedType(FILE, new Date());
					startTimeEndTimePanel.getStartDatePanel().setExplicitDate(_tinFileSelectionSettingsCache.getAbsoluteBegDateForSpecifiedType(FILE));
				}
			}

			// The end date follows the same rules as the start date.
			_tinFileSelectionSettingsCache.setIsEndDateRelativeForSpecifiedType(FILE, startTimeEndTimePanel.getEndDatePanel().isDateRelative());
			if(startTimeEndTimePanel.getEndDatePanel().isDateRelative()) {
				_tinFileSelectionSettingsCache.setRelativeEndDateForSpecifiedType(FILE, startTimeEndTimePanel.getEndDatePanel().getRelativeDateOffset());
			} else {
				try {
					_tinFileSelectionSettingsCache.setAbsoluteEndDateForSpecifiedType(FILE, startTimeEndTimePanel.getEndDatePanel().getExplicitDate());
				} catch (Exception e) {
					_tinFileSelectionSettingsCache.setAbsoluteEndDateForSpecifiedType(FILE, new Date());
					startTimeEndTimePanel.getEndDatePanel().setExplicitDate(_tinFileSelectionSettingsCache.getAbsoluteEndDateForSpecifiedType(FILE));
				}
			}

			setVisualCues();
			startBackgroundFileSelector();

		}

	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroup2;
	private javax.swing.ButtonGroup buttonGroup3;
	private javax.swing.ButtonGroup buttonGroup4;
	protected javax.swing.JButton jButtonBrowseForFiles;
	protected javax.swing.JButton jButtonBrowseForFolder;
	private javax.swing.JButton jButtonValidateFiles;
	protected javax.swing.JCheckBox jCheckEnableTimeFiltering;
	protected javax.swing.JComboBox jComboBoxDuration;
	protected javax.swing.JLabel jLabel1FileMask;
	protected javax.swing.JLabel jLabelErrors;
	protected javax.swing.JLabel jLabelFilesSelected;
	protected javax.swing.JPanel jPanelSearchAndAggregationFilters;
	protected javax.swing.JPanel jPanelTimeFilters;
	protected javax.swing.JRadioButton jRadioButtonDuration1Day;
	protected javax.swing.JRadioButton jRadioButtonDuration1Hour;
	protected javax.swing.JRadioButton jRadioButtonDurationOther;
	protected javax.swing.JRadioButton jRadioButtonDynamicFileName;
	protected javax.swing.JRadioButton jRadioButtonFavorLongDuration;
	protected javax.swing.JRadioButton jRadioButtonFavorShortDuration;
	protected javax.swing.JRadioButton jRadioButtonSpecifiedDuration;
	protected javax.swing.JRadioButton jRadioButtonStaticFileName;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPaneFilesSelected;
	protected javax.swing.JSpinner jSpinnerDurationCount;
	/**
	 * Written by both worker types, always through invokeLater.
	 */
	private javax.swing.JTextArea jTextAreaErrors;
	/**
	 * Holds one path per line; updateTinFileSelectionSettingsCacheFromTextArea turns it into the
	 * cached list.
	 */
	protected javax.swing.JTextArea jTextAreaFilesSelected;
	protected javax.swing.JTextField jTextFieldFileMask;
	/**
	 * Holds the dates and filtering type; BackgroundFileSelector reads it directly and
	 * propertyChange copies it into the cache.
	 */
	protected org.gartarex.mpvtutil.gui.StartTimeEndTimePanel startTimeEndTimePanel;
	// End of variables declaration//GEN-END:variables
	// </editor-fold>

}
