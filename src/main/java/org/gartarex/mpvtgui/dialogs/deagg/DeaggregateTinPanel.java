/*
 * Lets the user choose how a temporal TIN's per-image output files are named, and builds filenames
 * from that pattern. The constructor fills the read-only original-TIN field from the grid's
 * storage object or from a temp-folder name, then sets the legacy checkbox and the pattern. It
 * also installs a document listener so that every pattern edit reruns setSamplePattern.
 * getSamplePattern splits the original path into directory, base name and extension, expands each
 * wildcard part returned by PatternMatch, and checks the result with getCanonicalPath. The owning
 * dialog calls it to validate the pattern and afterwards reads getFilenamePattern and
 * isConvertToLegacy.
 */
package org.gartarex.mpvtgui.dialogs.deagg;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtutil.interfaces.IDiscreteImageProvider;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.util.PatternMatch;

public class DeaggregateTinPanel extends javax.swing.JPanel {

	/**
	 * Used when the constructor gets a null or empty pattern, and when the Default pattern button
	 * is pressed.
	 */
	public static final String DEFAULTPATTERN = "%p%%b%%ddMMMyyyy_HHmm%.%e%";
	private final IDiscreteImageProvider _tinGrid;

	/**
	 * Creates new form DeaggregateTinPanel
	 */
	public DeaggregateTinPanel() {
		this(null, false, null);
	}

	/**
	 *
	 * @param tinGrid
	 * @param convertToType2File
	 */
	public DeaggregateTinPanel(IDiscreteImageProvider tinGrid, boolean convertToType2File) {
		this(tinGrid, convertToType2File, null);
	}

	/**
	 *
	 * @param tinGrid
	 * @param convertToType2File
	 * @param patternToUse
	 */
	public DeaggregateTinPanel(IDiscreteImageProvider tinGrid, boolean convertToType2File,
		String patternToUse) {
		_tinGrid = tinGrid;
		initComponents();

		// With no grid, the listener, the grid type check and the field defaults are all skipped.
		if (_tinGrid == null) {
			return;
		}

		// When the filename pattern textfield changes then update the sample output filename.
		jTextFieldFilenamePattern.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				setSamplePattern();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				setSamplePattern();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				setSamplePattern();
			}
		});

		// This grid cannot be other than a TINGrid.
		if (!(tinGrid instanceof ITINGrid)) {
			throw new IllegalArgumentException(
				"TIN grid must support ITINGrid interface.");
		}

		// Set the default values for the filename.  If the input tin doesn't currently
		// have a filename associated with it, then form one from the temp files
		// location and the image begin and end times.
		Object obj = _tinGrid.getTINMetaData().getStorageObject();
		// The generated name is the begin and end times joined by a dash and has no dot, so
		// getSamplePattern finds no base name or extension in it and %b% and %e% expand to
		// nothing.
		if (obj == null) {
			File f = new File(WorkstationManager.getWorkstationManager().
				getTempfilesLocation());
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy_HHmm");
			File f2 = new File(f, sdf.format(_tinGrid.getTINMetaData().
				getImageBegTime()) + "-" +
				sdf.format(_tinGrid.getTINMetaData().getImageEndTime()));
			obj = f2.getAbsolutePath();
		}
		jTextFieldOriginalTin.setText(obj.toString());

		jCheckBoxConvertToLegacy.setSelected(convertToType2File);
		// A null or empty pattern falls back to DEFAULTPATTERN. setText already fires the
		// listener, but setSamplePattern is also called once explicitly below.
		jTextFieldFilenamePattern.setText(patternToUse != null && !patternToUse.
			isEmpty() ? patternToUse : DEFAULTPATTERN);
		setSamplePattern();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		jLabelOriginalTin = new javax.swing.JLabel();
		jLabelSampleFilename = new javax.swing.JLabel();
		jTextFieldOriginalTin = new javax.swing.JTextField();
		jTextFieldSampleFilename = new javax.swing.JTextField();
		jButtonSetDefaultPattern = new javax.swing.JButton();
		jLabelFilenamePattern = new javax.swing.JLabel();
		jTextFieldFilenamePattern = new javax.swing.JTextField();
		jCheckBoxConvertToLegacy = new javax.swing.JCheckBox();

		jLabelOriginalTin.setText("Original TIN Image:");

		jLabelSampleFilename.setText("Sample output filename:");

		jTextFieldOriginalTin.setEditable(false);
		jTextFieldOriginalTin.setText("C:\\studies\\red\\hmr52\\align240.tin");

		jTextFieldSampleFilename.setEditable(false);
		jTextFieldSampleFilename.setText(
			"C:\\studies\\red\\hmr52\\align240-18Jul2013_0100.tin");

		jButtonSetDefaultPattern.setText("Default pattern");
		jButtonSetDefaultPattern.setToolTipText(
			"Press this to set the fileanme pattern back to default");
		jButtonSetDefaultPattern.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSetDefaultPatternActionPerformed(evt);
			}
		});

		jLabelFilenamePattern.setText("Output file pattern:");

		// These initial texts remain only when the panel has no grid; otherwise the constructor
		// overwrites the original TIN and pattern fields and refreshes the sample field.
		jTextFieldFilenamePattern.setText("%l%b%ddMMMyyyy_HHmm%.%e");
		jTextFieldFilenamePattern.setToolTipText(
			"<html>%p% is a path replacement placeholder<br>\n%b% is a base filename replacement placeholder<br>\n%e% is a filename extension replacement placeholder<br>\n%n% is a sequence number placeholder<br>\nUse %% for a percent sign. Also, Java Date format<br>\ndefinitions are supported such as %ddMMMyyyy%</html>\n");

		jCheckBoxConvertToLegacy.setText("Convert elliptical TIN to legacy format");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(jLabelSampleFilename,
				GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE).addComponent(jLabelFilenamePattern)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(jTextFieldFilenamePattern).addComponent(jTextFieldOriginalTin,
				GroupLayout.Alignment.TRAILING).addComponent(jTextFieldSampleFilename)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonSetDefaultPattern)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(jCheckBoxConvertToLegacy).addComponent(jLabelOriginalTin)).addGap(0,
				0, Short.MAX_VALUE))).addContainerGap()));
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.BASELINE).addComponent(jLabelOriginalTin).addComponent(jTextFieldOriginalTin,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jCheckBoxConvertToLegacy).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.BASELINE).addComponent(jTextFieldFilenamePattern, GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE).addComponent(jLabelFilenamePattern).addComponent(jButtonSetDefaultPattern)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.BASELINE).addComponent(jLabelSampleFilename).addComponent(jTextFieldSampleFilename,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)).addGap(0, 2, Short.MAX_VALUE)));
	}

	private void jButtonSetDefaultPatternActionPerformed(java.awt.event.ActionEvent evt) {
		jTextFieldFilenamePattern.setText(DEFAULTPATTERN);
		setSamplePattern();
	}

	/**
	 * Previews the output name for the grid's real begin and end times with sequence 1. The
	 * validity flag is ignored, so an invalid pattern shows as #invalid# text in the sample field.
	 */
	private void setSamplePattern() {
		StringBuilder sbOut = new StringBuilder();
		getSamplePattern(_tinGrid.getTINMetaData().getImageBegTime(), _tinGrid.
			getTINMetaData().getImageEndTime(), 1, sbOut);
		jTextFieldSampleFilename.setText(sbOut.toString());
	}

	/**
	 * Returns a sample filename based on the current input tin name and this
	 * panel's filename pattern.
	 *
	 * @param startDate Date to use for start time of tin
	 * @param endDate Date to use for end time of tin
	 * @param sequence Int to use for sequence number
	 * @param resp StringBuilder to place the filename response
	 * @return True if a valid filename was constructed
	 */
	public boolean getSamplePattern(Date startDate, Date endDate, int sequence,
		StringBuilder resp) {
		boolean valid = true;

		// resp is cleared first, so callers may reuse one builder; on return it holds either the
		// full name or an #invalid# marker.
		resp.setLength(0);
		try {
			File f = new File(jTextFieldOriginalTin.getText());
			File dir = f.getParentFile();
			String baseName = "";
			String extension = "";
			String s = f.getName();
			int idx = s.lastIndexOf(".");
			// With idx > 0, a name that has no dot, or only a leading dot, gets neither a base
			// name nor an extension. For align240.tin, idx is 8, giving base align240 and
			// extension tin.
			if (idx > 0) {
				baseName = s.substring(0, idx);
				extension = s.substring(idx + 1);
			}

			// Process the string, replacing wildcards
			List<PatternMatch.StringParts> parts = PatternMatch.
				parseStringAndIdentifyWildcards(jTextFieldFilenamePattern.getText());
			for (PatternMatch.StringParts part : parts) {
				if (part._isWildCard) {
					if (part._part.equals("p")) {
						// p emits the parent directory plus a separator, so a following %b% needs
						// none. A path with no parent leaves dir null, and the resulting exception
						// lands in the outer catch, which marks the whole result invalid.
						resp.append(dir.getAbsolutePath()).append(File.separatorChar);
					} else if (part._part.equals("b")) {
						resp.append(baseName);
					} else if (part._part.equals("e")) {
						resp.append(extension);
					} else if (part._part.matches("[n]+")) {
						try {
							int cnt = part._part.length();
							String format = "%0" + cnt + "d";
							resp.append(String.format(format, sequence));
						} catch (Exception e) {
							resp.append("#invalid#");
							valid = false;
						}
					} else {
						// Any other wildcard is a SimpleDateFormat pattern and formats the end
						// date by default. An s: prefix selects the start date, so s:HHmm formats
						// the start time; an e: prefix is stripped and keeps the end date. An
						// invalid pattern makes SimpleDateFormat throw, which appends #invalid#
						// and carries on with the remaining parts.
						String dateStr = part._part;
						Date dateToUse = endDate;
						if (dateStr.startsWith("s:")) {
							dateStr = dateStr.substring(2);
							dateToUse = startDate;
						} else if (dateStr.startsWith("e:")) {
							dateStr = dateStr.substring(2);
						}

						try {
							SimpleDateFormat sdf = new SimpleDateFormat(dateStr);
							resp.append(sdf.format(dateToUse));
						} catch (Exception e) {
							resp.append("#invalid#");
							valid = false;
						}
					}
				} else {
					// Literal text between wildcards is copied unchanged.
					resp.append(part._part);
				}
			}
		} catch (Exception e) {
			// Reached when anything outside the inner try blocks throws, such as a null directory;
			// any text already built stays in front of the marker.
			resp.append("#invalid#");
			valid = false;
		}

		// Double-check that the filename is a legal filename.
		if (valid) {
			// Only names that passed parsing are checked. If getCanonicalPath throws IOException,
			// the whole builder is replaced by a single #invalid#.
			File f = new File(resp.toString());
			try {
				f.getCanonicalPath();
			} catch (IOException e) {
				resp.setLength(0);
				resp.append("#invalid#");
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Returns the currently edited filename pattern
	 *
	 * @return String with the filename pattern
	 */
	public String getFilenamePattern() {
		return jTextFieldFilenamePattern.getText();
	}

	/**
	 * Called to determine if the modified TIN should be converted to legacy
	 * format.
	 *
	 * @return Boolean where true means the TIN image should be converted to
	 * legacy format.
	 */
	public boolean isConvertToLegacy() {
		return jCheckBoxConvertToLegacy.isSelected();
	}

	// Variables declaration
	private javax.swing.JButton jButtonSetDefaultPattern;
	private javax.swing.JCheckBox jCheckBoxConvertToLegacy;
	public javax.swing.JLabel jLabelFilenamePattern;
	public javax.swing.JLabel jLabelOriginalTin;
	private javax.swing.JLabel jLabelSampleFilename;
	public javax.swing.JTextField jTextFieldFilenamePattern;
	public javax.swing.JTextField jTextFieldOriginalTin;
	private javax.swing.JTextField jTextFieldSampleFilename;
	// End of variables declaration
}
