/*
 * Hosts a CalibrationPanel built for one work session and turns its two buttons into a result. OK
 * asks the panel to validate its choices, then has it update the calibration tool settings and
 * remove created map panels that went unused, and records OK_OPTION. Cancel and the window's close
 * box both go through the cancel handler, which removes the created panels and keeps
 * CANCEL_OPTION. In every case the dialog disposes itself, and callers read getExitOption
 * afterwards.
 */
package org.gartarex.mpvtnb.tasks.radarcalib;

import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * Modal dialog around the CalibrationPanel. OK checks the choices and stores them in the session's
 * radar calibration settings; Cancel or closing the window takes back the map panels created from
 * the panel.
 */
public class CalibrationDialog extends javax.swing.JDialog {

	/**
	 * Starts as cancel, so closing the window reports cancel.
	 */
	int _exitOption = JOptionPane.CANCEL_OPTION;
	/**
	 * The session given to the panel; the dialog itself makes no other use of it.
	 */
	IWorkSession _workSession;

	/**
	 * Creates new form CalibrationDialog
	 * @param parent
	 * @param modal
	 * @param workSession the session whose map panels take part in the calibration
	 */
	public CalibrationDialog(java.awt.Frame parent, boolean modal, IWorkSession workSession) {
		super(parent, modal);
		// Set before initComponents because the panel is built from it.
		_workSession = workSession;

		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		calibrationPanel = new CalibrationPanel(_workSession);
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		// Closing does nothing on its own. The window listener sends it to the cancel handler so
		// that created map panels are removed in that case too.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Radar Calibration");
		addWindowListener(new java.awt.event.WindowAdapter() {

			public void windowClosing(java.awt.event.WindowEvent evt) {
				// Passes null as the event; the handler never reads it.
				jButtonCancelActionPerformed(null);
			}
		});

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

		// The panel fills the window and takes any extra space. The two 65-pixel buttons sit in a
		// row at the bottom right, OK before Cancel.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(calibrationPanel, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE,
					Short.MAX_VALUE).addComponent(jButtonOK, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addPreferredGap(
				LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jButtonCancel,
				GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(calibrationPanel,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.BASELINE).addComponent(jButtonCancel).addComponent(jButtonOK)).addContainerGap()));

		pack();
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
		// Every failed rule is listed; the dialog stays open so the choices can be corrected.
		List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
		if (!calibrationPanel.validateCalibrationSettings(errors)) {
			JOptionPane.showMessageDialog(this, ErrorMessage.errorsToString(errors), "Radar Calibration", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Reached only when validation passed: the settings are stored first, then the unused
		// panels are removed.
		calibrationPanel.updateCalibrationToolSettings();
		// Panels created with "New..." but not chosen for a role are taken back out.
		calibrationPanel.removeCreatedMapPanels(true);
		// Set only here, after the settings were stored, so OK_OPTION always means the choices
		// were saved.
		_exitOption = JOptionPane.OK_OPTION;
		dispose();
	}

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		// Cancel stores nothing and removes the created map panels with the flag false, where OK
		// passes true.
		calibrationPanel.removeCreatedMapPanels(false);
		_exitOption = JOptionPane.CANCEL_OPTION;
		dispose();
	}

	/**
	 * OK_OPTION only after OK was pressed with valid choices, otherwise CANCEL_OPTION.
	 */
	public int getExitOption() {
		return _exitOption;
	}

	// Variables declaration
	private CalibrationPanel calibrationPanel;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	// End of variables declaration
}
