/*
 * A dialog that shows a HyetographTreeView for a list of hyetograph containers, with OK and Cancel
 * buttons in a row beneath it. Each button stores a JOptionPane code in _exitOption and then
 * disposes the dialog. A caller shows the dialog and, once it has closed, reads getExitOption to
 * learn how it was dismissed. Closing the window from its frame disposes it without running either
 * handler, so _exitOption keeps its CANCEL_OPTION default.
 */
package org.gartarex.mpvtnb.editors.hyetograph;

import java.util.List;

import javax.swing.JOptionPane;

import org.gartarex.mpvtutil.interfaces.IHyetographContainer;

public class HyetographTreeViewDialog extends javax.swing.JDialog {

    /**
     * The containers given to the tree view. The field stays null when the two-argument
     * constructor is used, and initComponents then passes that null to HyetographTreeView.
     */
    List<IHyetographContainer> _hyetographs = null;
    /**
     * The value returned by getExitOption. It starts as CANCEL_OPTION, so any close that does not
     * go through the OK button reports cancel.
     */
    int _exitOption = JOptionPane.CANCEL_OPTION;

    /**
     * Creates new form HyetographTreeViewDialog
     */
    public HyetographTreeViewDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * The list is stored before initComponents runs because that method builds the tree view from
     * the field; in the reverse order the view would receive null.
     */
    public HyetographTreeViewDialog(java.awt.Frame parent, boolean modal, List<IHyetographContainer> hyetographs) {
        super(parent, modal);
        _hyetographs = hyetographs;
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The view is built from whatever _hyetographs holds at this moment. Assigning the field
        // later does not reach the view.
        hyetographTreeView1 = new HyetographTreeView(_hyetographs);
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // Disposing on close bypasses both button handlers, which is why the initial value of
        // _exitOption matters.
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

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, a stretchable gap pushes the two buttons to the right edge. The tree view
        // spans the full width, with a preferred width of 457.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jButtonOK, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonCancel, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addComponent(hyetographTreeView1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 457, Short.MAX_VALUE)
        );
        // Vertically, the tree view sits on top and takes any extra height (preferred 272). Both
        // buttons share one baseline-aligned row below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(hyetographTreeView1, javax.swing.GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK)))
        );

        // Sizes the dialog to the preferred sizes set by the layout above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // YES_OPTION has the same value (0) as JOptionPane.OK_OPTION, so a caller may compare
        // against either one.
        _exitOption = JOptionPane.YES_OPTION;
        dispose();

    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        _exitOption = JOptionPane.CANCEL_OPTION;
        dispose();

    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Meaningful only after the dialog has closed. For a modal dialog, that is after
     * setVisible(true) returns.
     */
    public int getExitOption() {
        return _exitOption;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private org.gartarex.mpvtnb.editors.hyetograph.HyetographTreeView hyetographTreeView1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    // End of variables declaration//GEN-END:variables
}
