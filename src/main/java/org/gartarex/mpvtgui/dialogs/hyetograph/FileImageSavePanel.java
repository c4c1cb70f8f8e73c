/*
 * Swing panel that collects an output directory and a filename pattern whose %-separated fragments
 * are date formats, and shows a sample filename built from the current time. One document listener
 * is attached to both the pattern field and the directory field, so any edit calls
 * setSamplePattern(true) and refreshes the read-only sample. validateSelections reuses
 * setSamplePattern(false) to test whether the directory and pattern form a usable path without
 * touching the sample field. setDefaults and updateHyetographSurfaceToolSettings move trimmed
 * values between the fields and a HyetographSurfaceToolSettings object.
 */
package org.gartarex.mpvtgui.dialogs.hyetograph;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.gartarex.mpvtgui.prefs.workspace.HyetographSurfaceToolSettings;
import org.gartarex.mpvtutil.util.ErrorMessage;

public class FileImageSavePanel extends javax.swing.JPanel {

	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.ButtonGroup buttonGroup2;
	private javax.swing.ButtonGroup buttonGroup3;
	private javax.swing.ButtonGroup buttonGroup4;
	public javax.swing.JButton jButtonBrowseForImageDirectory;
	private javax.swing.JButton jButtonSetDefaultPattern;
	public javax.swing.JLabel jLabelFilenamePattern;
	public javax.swing.JLabel jLabelImageDirectory;
	private javax.swing.JLabel jLabelSampleFilename;
	public javax.swing.JTextField jTextFieldFilenamePattern;
	private javax.swing.JTextField jTextFieldSampleFilename;
	public javax.swing.JTextField jTextFieldSubImageDirectory;

	/**
	 * Splitting on % gives "", "ddMMyyyy_HHmm" and ".tin". The empty fragment formats to nothing,
	 * and the middle one becomes eight date digits, an underscore and four time digits. ".tin"
	 * contains letters SimpleDateFormat rejects, so it stays literal.
	 */
	public static final String DEFAULTPATTERN = "%ddMMyyyy_HHmm%.tin";

	/**
	 * initComponents must come first so the documents exist. The same listener instance then
	 * serves both fields.
	 */
	public FileImageSavePanel() {
		initComponents();

		FileNameDocumentListener fileNameDocumentListener = new FileNameDocumentListener();
		jTextFieldFilenamePattern.getDocument().addDocumentListener(fileNameDocumentListener);
		jTextFieldSubImageDirectory.getDocument().addDocumentListener(fileNameDocumentListener);
	}

	/**
	 * A null settings object changes nothing. A null or empty stored pattern falls back to
	 * DEFAULTPATTERN. The final call refreshes the sample even if setText fired no document event.
	 */
	public void setDefaults(HyetographSurfaceToolSettings hyetographSurfaceToolSettings) {
		if (hyetographSurfaceToolSettings == null) return;

		String pattern = hyetographSurfaceToolSettings.getImageFilenamePattern();
		jTextFieldFilenamePattern.setText((pattern == null) || (pattern.length() == 0) ? DEFAULTPATTERN : pattern);
		jTextFieldSubImageDirectory.setText(hyetographSurfaceToolSettings.getFileDirectory());

		setSamplePattern(true);
	}

	/**
	 * Returns false if the directory text or the built name cannot form a canonical path. The show
	 * flag only decides whether the sample field and its tooltip are updated.
	 */
	public boolean setSamplePattern(boolean show) {
		File fDir = null;
		try {
			String sDir = jTextFieldSubImageDirectory.getText();
			fDir = new File(sDir);
		} catch (Exception e) {
			jTextFieldSampleFilename.setText("Directory is invalid");
			return false;
		}

		String filePattern = jTextFieldFilenamePattern.getText();
		StringBuilder sbFileBase = new StringBuilder();

		//Each %-separated fragment is formatted as a date if it is a valid date format, otherwise it is kept as literal text.
		String[] sParts = filePattern.split("\\%");
		// A single instant is used for every fragment and for the tooltip, so the shown parts and
		// the tooltip date agree.
		Date dateSample = new Date();
		for (int i = 0; i < sParts.length; i++) {
			try {
				// Every fragment is tried as a date format, wherever it sits. Text made only of
				// valid pattern letters is therefore formatted, not kept: a fragment "a" becomes
				// the AM/PM marker. Consecutive %% produce an empty fragment that adds nothing,
				// and split drops trailing empty fragments.
				DateFormat sdf = new SimpleDateFormat(sParts[i]);
				sbFileBase.append(sdf.format(dateSample));
			} catch (Exception e) {
				sbFileBase.append(sParts[i]);
			}
		}

		try {
			// getCanonicalPath can throw IOException for a name the file system rejects. With show
			// false it is called only for that check, and its result is discarded.
			File fFile = new File(fDir, sbFileBase.toString());
			if (show) {
				jTextFieldSampleFilename.setText(fFile.getCanonicalPath());
				jTextFieldSampleFilename.setToolTipText("Based on date:" + dateSample.toString());
			} else fFile.getCanonicalPath();
		} catch (Exception e) {
			if (show) {
				jTextFieldSampleFilename.setText("File pattern is invalid.");
			}
			// Returns false in both modes, but only the showing mode writes the message.
			return false;
		}
		return true;
	}

	/**
	 * Lays out two columns: labels on the left and fields on the right. The browse and
	 * default-pattern buttons share one width beside the pattern and directory fields, and the
	 * sample field spans below both.
	 */
	private void initComponents() {

		buttonGroup1 = new javax.swing.ButtonGroup();
		buttonGroup2 = new javax.swing.ButtonGroup();
		buttonGroup3 = new javax.swing.ButtonGroup();
		buttonGroup4 = new javax.swing.ButtonGroup();
		jTextFieldFilenamePattern = new javax.swing.JTextField();
		jTextFieldSubImageDirectory = new javax.swing.JTextField();
		jButtonBrowseForImageDirectory = new javax.swing.JButton();
		jLabelImageDirectory = new javax.swing.JLabel();
		jLabelFilenamePattern = new javax.swing.JLabel();
		jButtonSetDefaultPattern = new javax.swing.JButton();
		jLabelSampleFilename = new javax.swing.JLabel();
		jTextFieldSampleFilename = new javax.swing.JTextField();

		jTextFieldSubImageDirectory.setToolTipText("This is the directory where the new images will be stored");

		jButtonBrowseForImageDirectory.setText("Browse...");
		jButtonBrowseForImageDirectory.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBrowseForImageDirectoryActionPerformed(evt);
			}
		});

		jLabelImageDirectory.setText("Output file directory:");

		jLabelFilenamePattern.setText("Output file pattern:");

		jButtonSetDefaultPattern.setText("Default pattern");
		jButtonSetDefaultPattern.setToolTipText("Press this to set the fileanme pattern back to default");
		jButtonSetDefaultPattern.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSetDefaultPatternActionPerformed(evt);
			}
		});

		jLabelSampleFilename.setText("Sample output filename:");

		// Read-only; only setSamplePattern writes to it.
		jTextFieldSampleFilename.setEditable(false);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jLabelImageDirectory)
										.addComponent(jLabelFilenamePattern)
										.addComponent(jLabelSampleFilename, javax.swing.GroupLayout.PREFERRED_SIZE, 126, javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup()
												.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(jTextFieldFilenamePattern, javax.swing.GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
														.addComponent(jTextFieldSubImageDirectory, javax.swing.GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
														.addComponent(jButtonBrowseForImageDirectory, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(jButtonSetDefaultPattern, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												))
										.addComponent(jTextFieldSampleFilename, javax.swing.GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)))
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jTextFieldFilenamePattern, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabelFilenamePattern)
										.addComponent(jButtonSetDefaultPattern))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
										.addComponent(jTextFieldSubImageDirectory, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jButtonBrowseForImageDirectory)
										.addComponent(jLabelImageDirectory))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabelSampleFilename)
										.addComponent(jTextFieldSampleFilename, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
		);
	}

	/**
	 * Limits selection to directories and preselects the current one only if it exists. Exceptions
	 * while probing are swallowed. On approve, setText fires the document listener, which
	 * refreshes the sample.
	 */
	private void jButtonBrowseForImageDirectoryActionPerformed(java.awt.event.ActionEvent evt) {

		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		try {
			File fTest = new File(jTextFieldSubImageDirectory.getText().trim());
			if ((fTest.exists()) && (fTest.isDirectory())) {
				fc.setSelectedFile(fTest);
			}
		} catch (Exception e) {
		}

		if (JFileChooser.APPROVE_OPTION == fc.showDialog(FileImageSavePanel.this, "Select directory to save new TIN image files to")) {
			File selectedFile = fc.getSelectedFile();
			jTextFieldSubImageDirectory.setText(selectedFile.getAbsolutePath());
		}
	}

	/**
	 * setText already fires the document listener, so the explicit call repeats the refresh and
	 * also covers the case where the text was already the default.
	 */
	private void jButtonSetDefaultPatternActionPerformed(java.awt.event.ActionEvent evt) {
		jTextFieldFilenamePattern.setText(DEFAULTPATTERN);
		setSamplePattern(true);
	}

	/**
	 * A trimmed pattern shorter than three characters is rejected: "ab" fails and "%d%" passes.
	 * Otherwise the path is built with show false, so the sample field keeps its last text. Like
	 * the DSS panel, the method returns true only if this call added no errors.
	 */
	public boolean validateSelections(List<ErrorMessage> errors) {
		int origErrorCount = errors.size();

		if (jTextFieldFilenamePattern.getText().trim().length() < 3) {
			errors.add(new ErrorMessage(Level.SEVERE, "The filename pattern for the resultant image files is invalid."));
		} else if (!setSamplePattern(false)) {
			errors.add(new ErrorMessage(Level.SEVERE, "The directory/filename pattern for the resultant image files is invalid."));
		}

		return (errors.size() - origErrorCount) == 0;
	}

	/**
	 * Stores trimmed values without any checks; validateSelections is where they are checked.
	 */
	void updateHyetographSurfaceToolSettings(HyetographSurfaceToolSettings hyetographSurfaceToolSettings) {
		hyetographSurfaceToolSettings.setImageFilenamePattern(jTextFieldFilenamePattern.getText().trim());
		hyetographSurfaceToolSettings.setFileDirectory(jTextFieldSubImageDirectory.getText().trim());
	}

	/**
	 * All three document events take the same route, so every keystroke in either field rebuilds
	 * the sample from the current time.
	 */
	private class FileNameDocumentListener implements DocumentListener {

		@Override
		public void insertUpdate(DocumentEvent e) {
			updateSelectionInfo(e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			updateSelectionInfo(e);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			updateSelectionInfo(e);
		}

		private void updateSelectionInfo(DocumentEvent e) {
			setSamplePattern(true);
		}
	}

}
