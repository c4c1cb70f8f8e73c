/*
 * Modal or modeless dialog that wraps a MapProjectionSelectionPanel with OK and Cancel buttons and
 * records what the user confirmed. The constructor stores the starting converter and inference
 * flag before building the panel from them. OK asks the panel for a converter and, if that
 * succeeds, copies it and the inference flag into the dialog's fields, sets the exit option and
 * disposes. Cancel only sets the exit option. Callers read getExitOption, getCoordinateConverter
 * and areCoordinatesInferredFromMapData after the dialog closes, and call resetExitOption before
 * showing it again.
 */
package org.gartarex.mpvtgui.dialogs.coordsystems;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;

/**
 * A dialog to handle selecting map projection settings
 */
public class MapProjectionSelectionDialog extends javax.swing.JDialog {

    /**
     * Stays NO_OPTION if the window is closed without pressing a button, since the close operation
     * only disposes the dialog.
     */
    private int _exitOption = javax.swing.JOptionPane.NO_OPTION;
    /**
     * Holds the starting converter, which may be null, until OK succeeds or setCoordinateConverter
     * is called.
     */
    private ICoordinateConversion _coordinateConverter;
    private boolean _inferCoordinatesFromMapData;

    /** Creates new form MapProjectionSelectionDialog */
    public MapProjectionSelectionDialog(java.awt.Window parent,boolean modal) {
        this(parent,modal,null,false);
    }
     
    /** Creates new form MapProjectionSelectionDialog */
    public MapProjectionSelectionDialog(java.awt.Window parent,boolean modal, ICoordinateConversion coordinateConverter, boolean inferCoordinatesFromMapData) {
        // true maps to APPLICATION_MODAL and false to MODELESS.
        super(parent, "Select Map Projection", modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL : java.awt.Dialog.ModalityType.MODELESS);
        // Both fields must be set before initComponents, which passes them to the panel's
        // constructor; if they were assigned later, the panel would start from null and false.
        _coordinateConverter = coordinateConverter;
        _inferCoordinatesFromMapData = inferCoordinatesFromMapData;
        initComponents();

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        mapProjectionSelectionPanel1 = new MapProjectionSelectionPanel(_coordinateConverter, _inferCoordinatesFromMapData);
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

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
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(mapProjectionSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(166, 166, 166)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(mapProjectionSelectionPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to the preferred sizes of the panel and the buttons.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        try
        {
            // If the panel throws, its message is shown and the dialog stays open, with the
            // previous converter, inference flag and exit option unchanged.
            _coordinateConverter = mapProjectionSelectionPanel1.getCoordinateConverter();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage());
            return;
        }
        // Read only once a converter was obtained, so the flag and the converter are updated
        // together.
        _inferCoordinatesFromMapData = mapProjectionSelectionPanel1.areCoordinatesInferredFromMapData();

        _exitOption = javax.swing.JOptionPane.OK_OPTION;
        // The exit option is set before dispose, so a caller that resumes when a modal dialog
        // closes already sees OK_OPTION.
        dispose();

    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // Leaves the converter and inference flag as they were, so a caller must check the exit
        // option before using them.
        _exitOption = javax.swing.JOptionPane.CANCEL_OPTION;
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Get the exit option selected by the user
     * @return javax.swing.JOptionPane.CANCEL_OPTION if the dialog was canceled, javax.swing.JOptionPane.OK_OPTION if the dialog was okd,
     * javax.swing.JOptionPane.NO_OPTION otherwise
     */
    public int getExitOption() {
        return _exitOption;
    }
    /**
     * Reset the exit option to javax.swing.JOptionPane.NO_OPTION
     */
    public void resetExitOption() {
        _exitOption = javax.swing.JOptionPane.NO_OPTION;
    }

    /**
     * Get the converter that will be in effect for this dialog
     * @return the ICoordinateConversion that will be in effect.  May return null
     */
    public ICoordinateConversion getCoordinateConverter() {
        return _coordinateConverter;
    }

    /**
     * Set the current converter.
     * @param coordinateConverter a coordinate convert or null
     */
    public void setCoordinateConverter(ICoordinateConversion coordinateConverter) {
        // The panel is updated first, and the dialog then stores the converter the panel reports
        // back, keeping dialog and panel in agreement.
        mapProjectionSelectionPanel1.setCoordinateConverter(coordinateConverter);
        _coordinateConverter = mapProjectionSelectionPanel1.getCoordinateConverter();
    }

    public boolean areCoordinatesInferredFromMapData() {
        // Reflects the panel only as of construction or the last successful OK;
        // setCoordinateConverter does not refresh it.
        return _inferCoordinatesFromMapData;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private MapProjectionSelectionPanel mapProjectionSelectionPanel1;
    // End of variables declaration//GEN-END:variables
}
