/*
 * Shows the storm analysis options in a StormAnalysisPanel, with OK and Cancel buttons below it.
 * The panel is built from the options, the coordinate conversion and the pattern flag stored by
 * the constructor. On OK, the panel validates into a list of ErrorMessage; on failure the messages
 * are shown and the dialog stays open. Otherwise the panel copies its controls into the options
 * and the dialog is disposed. updateStormOptions is never called on the cancel path. Callers read
 * getExitOption after the dialog closes.
 */
package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtstorms.hmr52.StormAnalysisOptions;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * Wraps a StormAnalysisPanel. OK is accepted only when the panel's options validate; the panel
 * then writes its controls back into the options object it was given.
 */
public class StormAnalysisDialog extends javax.swing.JDialog {

    /**
     * Starts as cancel, so closing the window, which only disposes it, reports cancel.
     */
    int _exitOption = JOptionPane.CANCEL_OPTION;
    /**
     * The same object the caller holds; the panel writes into it on OK, so the caller sees the
     * changes through its own reference.
     */
    StormAnalysisOptions _stormOptions;
    /**
     * Passed through to the panel unchanged.
     */
    ICoordinateConversion _cc;
    boolean _showPatternOption;

    /**
     * Creates new form StormAnalysisDialog
     * @param parent
     * @param modal
     * @param stormOptions options shown in the panel and updated in place on OK
     * @param cc coordinate conversion (Albers Equal Area, miles)
     * @param showPatternOption offer the run pattern choice
     */
    public StormAnalysisDialog(JFrame parent, boolean modal, StormAnalysisOptions stormOptions,
            ICoordinateConversion cc, boolean showPatternOption) {
        // modal is handed to JDialog unchanged.
        super(parent, modal);
        // These fields are set before initComponents because the panel is built from them.
        _stormOptions = stormOptions;
        _cc = cc;
        _showPatternOption = showPatternOption;

        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // The panel must exist before the layout below refers to it.
        stormAnalysisPanel = new StormAnalysisPanel(_stormOptions, _cc, _showPatternOption);
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("HMR52 Storm Analysis");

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

        // Horizontally, the panel stretches to the full width, and the two buttons keep a fixed
        // width of 65 and sit right-aligned.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(stormAnalysisPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonOK, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));
        // Vertically, the panel takes any extra height, and the buttons share one baseline row
        // beneath it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(stormAnalysisPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap()));

        // Sizes the dialog to the panel's preferred size plus the button row.
        pack();
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // On failure the dialog stays open so the options can be corrected.
        List<ErrorMessage> errors = new ArrayList<>();
        if (!validateFormData(errors)) {
            // errorsToString joins every collected message into one text for the dialog.
            JOptionPane.showMessageDialog(this, ErrorMessage.errorsToString(errors),
                "Invalid storm analysis options", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Runs only after validation passed, so this path never writes invalid control values into
        // the options.
        stormAnalysisPanel.updateStormOptions();

        // Set before dispose, so a modal caller returning from setVisible already sees OK.
        _exitOption = JOptionPane.OK_OPTION;
        dispose();
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        _exitOption = JOptionPane.CANCEL_OPTION;
        dispose();
    }

    /**
     * Checks the panel's controls, adding a message to errors for each problem found.
     * @return true when every tab validates
     */
    public boolean validateFormData(List<ErrorMessage> errors) {
        // Delegates to the panel and writes nothing back, so calling it from outside leaves the
        // options untouched.
        return stormAnalysisPanel.validateOptions(errors);
    }

    /**
     * OK_OPTION only after OK was pressed with options that validated, otherwise CANCEL_OPTION.
     */
    public int getExitOption() {
        return _exitOption;
    }
    // Variables declaration
    private StormAnalysisPanel stormAnalysisPanel;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    // End of variables declaration
}
