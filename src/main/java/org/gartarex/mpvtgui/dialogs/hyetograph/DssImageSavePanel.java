/*
 * Swing panel that collects a DSS output file and the A, B, C and F pathname parts used for TIN
 * image output. setDefaults copies a HyetographSurfaceToolSettings object into the text fields,
 * and validateSelections adds any input errors to a list the caller owns.
 * updateHyetographSurfaceToolSettings writes the trimmed field values back into the same kind of
 * settings object. The constructor must run initComponents first, because every other method reads
 * the fields it creates.
 */
package org.gartarex.mpvtgui.dialogs.hyetograph;

import java.io.File;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFileChooser;

import org.gartarex.mpvtgui.prefs.workspace.HyetographSurfaceToolSettings;
import org.gartarex.mpvtutil.util.ErrorMessage;

public class DssImageSavePanel extends javax.swing.JPanel {

	private javax.swing.ButtonGroup buttonGroup1;
	public javax.swing.JButton jButtonBrowseForDssFileBaseImages;
	private javax.swing.JLabel jLabelAPart;
	private javax.swing.JLabel jLabelBPart;
	private javax.swing.JLabel jLabelCPart;
	private javax.swing.JLabel jLabelFPart;
	public javax.swing.JLabel jLabelFileNameBaseImages;
	/**
	 * Inner panel that holds the single row of four pathname-part labels and fields; the outer
	 * layout places it above the file row.
	 */
	public javax.swing.JPanel jPanel2;
	public javax.swing.JTextField jTextFieldAPartBaseImage;
	public javax.swing.JTextField jTextFieldBPartBaseImage;
	public javax.swing.JTextField jTextFieldCPartBaseImage;
	public javax.swing.JTextField jTextFieldFPartBaseImage;
	public javax.swing.JTextField jTextFieldFileNameBaseImages;

	public DssImageSavePanel() {
		initComponents();
	}

	/**
	 * A null settings object leaves every field as it is. Parts are read by index 0, 1, 2 and 5
	 * for A, B, C and F, so a non-null array needs at least six entries. Indices 3 and 4 are not
	 * shown in this panel. The file field is filled even when the parts array is null.
	 */
	public void setDefaults(HyetographSurfaceToolSettings hyetographSurfaceToolSettings) {
		if (hyetographSurfaceToolSettings == null) return;

		String[] pathParts = hyetographSurfaceToolSettings.getDssPathParts();
		if (pathParts != null) {
			jTextFieldAPartBaseImage.setText(pathParts[0]);
			jTextFieldBPartBaseImage.setText(pathParts[1]);
			jTextFieldCPartBaseImage.setText(pathParts[2]);
			jTextFieldFPartBaseImage.setText(pathParts[5]);
		}
		jTextFieldFileNameBaseImages.setText(hyetographSurfaceToolSettings.getDssOutputFile());
	}

	/**
	 * Builds two GroupLayouts: the inner one lays the four label and field pairs in one row, and
	 * the outer one stacks that row above the file label, file field and browse button.
	 */
	private void initComponents() {

		buttonGroup1 = new javax.swing.ButtonGroup();
		jPanel2 = new javax.swing.JPanel();
		jLabelAPart = new javax.swing.JLabel();
		jTextFieldAPartBaseImage = new javax.swing.JTextField();
		jLabelBPart = new javax.swing.JLabel();
		jTextFieldBPartBaseImage = new javax.swing.JTextField();
		jLabelCPart = new javax.swing.JLabel();
		jTextFieldCPartBaseImage = new javax.swing.JTextField();
		jLabelFPart = new javax.swing.JLabel();
		jTextFieldFPartBaseImage = new javax.swing.JTextField();
		jLabelFileNameBaseImages = new javax.swing.JLabel();
		jTextFieldFileNameBaseImages = new javax.swing.JTextField();
		jButtonBrowseForDssFileBaseImages = new javax.swing.JButton();

		jLabelAPart.setText("A Part:");

		jLabelBPart.setText("B Part:");

		jLabelCPart.setText("C Part:");

		jLabelFPart.setText("F Part:");

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		// Each part field has a preferred width of 57 to 62 and a maximum of Short.MAX_VALUE, so
		// extra width is shared among the four fields, with 18-pixel gaps between pairs.
		jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel2Layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(jLabelAPart)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jTextFieldAPartBaseImage, javax.swing.GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE)
								.addGap(18, 18, 18)
								.addComponent(jLabelBPart)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jTextFieldBPartBaseImage, javax.swing.GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
								.addGap(18, 18, 18)
								.addComponent(jLabelCPart)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jTextFieldCPartBaseImage, javax.swing.GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
								.addGap(18, 18, 18)
								.addComponent(jLabelFPart)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jTextFieldFPartBaseImage, javax.swing.GroupLayout.DEFAULT_SIZE, 62, Short.MAX_VALUE))
		);
		// The leading gap can stretch from zero, and the group is TRAILING-aligned, so any extra
		// height pushes the baseline-aligned row to the bottom of jPanel2.
		jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
								.addGap(0, 0, Short.MAX_VALUE)
								.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabelAPart)
										.addComponent(jTextFieldAPartBaseImage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabelCPart)
										.addComponent(jLabelBPart)
										.addComponent(jTextFieldBPartBaseImage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jTextFieldCPartBaseImage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabelFPart)
										.addComponent(jTextFieldFPartBaseImage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
		);

		jLabelFileNameBaseImages.setText("DSS File:");
		jLabelFileNameBaseImages.setAutoscrolls(true);

		jButtonBrowseForDssFileBaseImages.setText("Browse...");
		jButtonBrowseForDssFileBaseImages.setToolTipText("Browse for DSS file");
		jButtonBrowseForDssFileBaseImages.setFocusPainted(false);
		// The button is not focusable, so clicking it leaves keyboard focus in the text fields.
		// The outer horizontal layout fixes its width at 84, so only the 20-pixel height of these
		// sizes is used there.
		jButtonBrowseForDssFileBaseImages.setFocusable(false);
		jButtonBrowseForDssFileBaseImages.setMaximumSize(new java.awt.Dimension(44, 20));
		jButtonBrowseForDssFileBaseImages.setMinimumSize(new java.awt.Dimension(44, 20));
		jButtonBrowseForDssFileBaseImages.setPreferredSize(new java.awt.Dimension(44, 20));
		jButtonBrowseForDssFileBaseImages.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBrowseForDssFileBaseImagesActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		// The file field starts at 315 and absorbs extra width, while the browse button keeps a
		// fixed width of 84. The pathname-part panel spans the full width beneath them.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addComponent(jLabelFileNameBaseImages)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jTextFieldFileNameBaseImages, javax.swing.GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonBrowseForDssFileBaseImages, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addComponent(jPanel2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
										.addComponent(jButtonBrowseForDssFileBaseImages, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jTextFieldFileNameBaseImages, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabelFileNameBaseImages)))
		);
	}

	/**
	 * Seeds the chooser from the current text. An existing file is preselected, and an existing
	 * directory is opened. Otherwise the parent folder is opened if it exists: for a missing
	 * "C:\data\new.dss" whose "C:\data" exists, the chooser opens in "C:\data". Any exception
	 * while probing is swallowed, so the chooser then opens at its default location.
	 */
	private void jButtonBrowseForDssFileBaseImagesActionPerformed(java.awt.event.ActionEvent evt) {

		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(false);

		try {
			// Trimming means surrounding spaces do not stop the existence checks from matching.
			File fTest = new File(jTextFieldFileNameBaseImages.getText().trim());
			File fDir = fTest.getParentFile();
			if ((fTest.exists()) && (fTest.isFile())) {
				fc.setSelectedFile(fTest);
			} else if ((fTest.exists()) && (fTest.isDirectory())) {
				fc.setCurrentDirectory(fTest);
			} else if ((fDir != null) && (fDir.exists()) && (fDir.isDirectory())) {
				fc.setCurrentDirectory(fDir);
			}
		} catch (Exception e) {
		}

		// The string is the approve-button text. On cancel the field is left unchanged. On approve
		// the absolute path is stored even if the file does not exist yet.
		if (JFileChooser.APPROVE_OPTION == fc.showDialog(DssImageSavePanel.this, "Select file to save modified TIN images to")) {
			File selectedFile = fc.getSelectedFile();
			jTextFieldFileNameBaseImages.setText(selectedFile.getAbsolutePath());
		}
	}

	/**
	 * Adds errors to the caller's list and returns true only if this call added none, so entries
	 * already in the list do not affect the result. For example, with 2 entries on entry and 3 on
	 * exit, 3 - 2 = 1 gives false. The file test is on the raw text, while the part tests use
	 * trimmed text. The parts are checked only once a file is given, so one call adds at most one
	 * error.
	 */
	public boolean validateSelections(List<ErrorMessage> errors) {
		int origErrorCount = errors.size();

		if (jTextFieldFileNameBaseImages.getText().isEmpty()) {
			errors.add(new ErrorMessage(Level.SEVERE, "The DSS file to use for TIN image output must be defined."));
		} else {

			//At least one of the DSS pathname parts must be filled in.
			if (jTextFieldAPartBaseImage.getText().trim().isEmpty() &&
					jTextFieldBPartBaseImage.getText().trim().isEmpty() &&
					jTextFieldCPartBaseImage.getText().trim().isEmpty() &&
					jTextFieldFPartBaseImage.getText().trim().isEmpty()) {
				errors.add(new ErrorMessage(Level.SEVERE, "The pathname parts specified for the resultant TIN images cannot all be left blank."));
			}
		}

		return (errors.size() - origErrorCount) == 0;
	}

	/**
	 * Writes into the array returned by getDssPathParts and then stores it back. That array must
	 * be non-null with at least six entries. A blank field is stored as an empty string, not null,
	 * while indices 3 and 4 are always cleared to null.
	 */
	void updateHyetographSurfaceToolSettings(HyetographSurfaceToolSettings hyetographSurfaceToolSettings) {
		hyetographSurfaceToolSettings.setDssOutputFile(jTextFieldFileNameBaseImages.getText().trim());
		String[] pathParts = hyetographSurfaceToolSettings.getDssPathParts();
		pathParts[0] = jTextFieldAPartBaseImage.getText().trim();
		pathParts[1] = jTextFieldBPartBaseImage.getText().trim();
		pathParts[2] = jTextFieldCPartBaseImage.getText().trim();
		pathParts[3] = null;
		pathParts[4] = null;
		pathParts[5] = jTextFieldFPartBaseImage.getText().trim();
		hyetographSurfaceToolSettings.setDssPathParts(pathParts);
	}

}
