/*
 * Modal OK/Cancel dialog around the Gage->TIN options panel. The caller shows it, then after it
 * closes reads getExitOption and, on OK, reads the options from getOptionsPanel.
 */
package org.gartarex.mpvtbase.tin.spatialUtil.dialogs;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * Modal wrapper around {@link Gage2TinPanel}: the Gage->TIN options with OK and Cancel buttons.
 */
public class Gage2TinDialog extends javax.swing.JDialog {

	/**
	 * Starts as cancel, so closing the window, which only disposes it, reports cancel.
	 */
	int _exitOption = JOptionPane.CANCEL_OPTION;

	/**
	 * Creates new form Gage2TinDialog
	 * @param parent
	 * @param modal
	 */
	public Gage2TinDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		gage2TinPanel = new Gage2TinPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Gages->TIN");

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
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
		// Horizontally the panel spans the full width, and the two 65 pixel buttons sit right
		// aligned, OK first, while the gap on their left takes any extra space.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(gage2TinPanel, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE,
					Short.MAX_VALUE).addComponent(jButtonOK, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addPreferredGap(
				LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jButtonCancel,
				GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		// Vertically the panel keeps its preferred height, the buttons share a baseline below it,
		// and extra height goes to the bottom gap.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(gage2TinPanel,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.BASELINE).addComponent(jButtonCancel).addComponent(jButtonOK)).addContainerGap(
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// pack sizes the dialog to these preferred sizes, so a change in the panel's size changes
		// the dialog's.
		pack();
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
		// The option is set before dispose, so a caller waiting on a modal show sees OK once that
		// call returns.
		_exitOption = JOptionPane.OK_OPTION;
		dispose();
	}

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		// Set explicitly even though it is the start value, so Cancel reports cancel whatever was
		// set before.
		_exitOption = JOptionPane.CANCEL_OPTION;
		dispose();
	}

	/**
	 * OK_OPTION only after OK was pressed, otherwise CANCEL_OPTION.
	 */
	public int getExitOption() {
		return _exitOption;
	}

	/**
	 * The options are read from this panel, which stays reachable after dispose.
	 */
	public Gage2TinPanel getOptionsPanel() {
		return gage2TinPanel;
	}
	// Variables declaration
	private Gage2TinPanel gage2TinPanel;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	// End of variables declaration
}
