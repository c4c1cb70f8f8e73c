/*
 * Shows a dialog that wraps a DeaggregateTinPanel with OK and Cancel buttons and records which
 * button closed it. The constructors store the grid, the legacy-conversion flag and the pattern in
 * fields before initComponents, which passes them to the new panel. OK asks the panel to build a
 * sample filename and keeps the dialog open while that fails. Cancel, or closing the window,
 * leaves the exit option at CANCEL_OPTION. Once the dialog is disposed, callers read getExitOption
 * and then the panel's settings through getDeaggregateOptions.
 */
package org.gartarex.mpvtgui.dialogs.deagg;

import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtutil.interfaces.IDiscreteImageProvider;

public class DeaggregateTinDialog extends javax.swing.JDialog {

	/**
	 * Starts as CANCEL_OPTION so that closing the window with its close control, which only
	 * disposes the dialog, reads as a cancel; only a successful OK changes it.
	 */
	int _exitOption = JOptionPane.CANCEL_OPTION;
	IDiscreteImageProvider _tinGrid;
	boolean _convertToType2File;
	String _patternToUse;

	/**
	 * Creates new form DeaggregateTinDialog
	 * @param parent
	 * @param modal
	 */
	public DeaggregateTinDialog(java.awt.Frame parent, boolean modal) {
		// Without a grid the panel skips its listener and its default filling, so its fields keep
		// the texts set in its own initComponents.
		super(parent, modal);
		initComponents();
	}

	/**
	 * Creates new form DeaggregateTinDialog
	 * @param parent
	 * @param modal
	 * @param tinGrid
	 * @param convertToType2File
	 * @param patternToUse
	 */
	public DeaggregateTinDialog(java.awt.Frame parent, boolean modal,
		IDiscreteImageProvider tinGrid, boolean convertToType2File, String patternToUse) {
		super(parent, modal);
		_tinGrid = tinGrid;
		_convertToType2File = convertToType2File;
		_patternToUse = patternToUse;

		// Must follow the field assignments: initComponents builds the panel from _tinGrid,
		// _convertToType2File and _patternToUse, which would still be null and false if it ran
		// first.
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		deaggregateTinPanel = new DeaggregateTinPanel(_tinGrid, _convertToType2File,
			_patternToUse);
		jButtonOK1 = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Convert temporal TIN to Multi  Image TINs");
		// The maximum and minimum sizes pin the height to 148 pixels while the width may grow
		// without bound.
		setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 148));
		setMinimumSize(new java.awt.Dimension(0, 148));

		jButtonOK1.setText("OK");
		jButtonOK1.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOK1ActionPerformed(evt);
			}
		});

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(deaggregateTinPanel, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE,
					Short.MAX_VALUE).addComponent(jButtonOK1, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE).addPreferredGap(
				LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jButtonCancel,
				GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(deaggregateTinPanel,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.BASELINE).addComponent(jButtonCancel).addComponent(jButtonOK1)).addContainerGap(
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		pack();
	}

	private void jButtonOK1ActionPerformed(java.awt.event.ActionEvent evt) {

		// Make sure that the filename pattern seems reasonable.  If not, rebuke the user.
		StringBuilder sbOut = new StringBuilder();
		// Only the pattern's validity is tested here, so the current time serves as both start and
		// end date and 1 as the sequence number; the built name itself is discarded.
		if (!getDeaggregateOptions().getSamplePattern(new Date(), new Date(), 1, sbOut)) {
			JOptionPane.showConfirmDialog(this,
				"Cannot form valid filenames with an invalid pattern.", "Error",
				JOptionPane.YES_NO_OPTION);
			return;
		}

		// Set only after validation succeeds, so OK_OPTION means the pattern produced a legal
		// filename at the moment OK was pressed.
		_exitOption = JOptionPane.OK_OPTION;
		dispose();
	}

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		_exitOption = JOptionPane.CANCEL_OPTION;
		dispose();
	}

	public int getExitOption() {
		return _exitOption;
	}

	public DeaggregateTinPanel getDeaggregateOptions() {
		return deaggregateTinPanel;
	}
	// Variables declaration
	private DeaggregateTinPanel deaggregateTinPanel;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK1;
	// End of variables declaration
}
