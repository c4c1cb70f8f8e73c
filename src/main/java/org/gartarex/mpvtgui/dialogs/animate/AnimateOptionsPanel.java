/*
 * Builds the option panel for an animation run: the user reorders the layers to draw in an
 * ordering control, chooses between an accumulated and an incremental sequence, and picks a named
 * scale from the workstation's scale manager, optionally editing scales in a dialog. The caller
 * builds it with the layer list and a default scale name, shows it, then reads the result through
 * getLayerObjects, getScaleName and one of the two sequence queries. The sequence choice is kept
 * in a static flag, so the next panel built in the same JVM starts with the mode last read back.
 */
package org.gartarex.mpvtgui.dialogs.animate;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import org.gartarex.mpvtgui.dialogs.helpers.ObjectOrderingControl;
import org.gartarex.mpvtgui.dialogs.scaleeditors.ScaleDialog;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtutil.interfaces.IOrderingSupport;

public class AnimateOptionsPanel extends javax.swing.JPanel {

    /**
     * Layer list handed to the ordering control when it is built; getLayerObjects answers from the
     * control's own ordering, not from this field.
     */
    private List<IOrderingSupport> _layersToOrder;
    /**
     * Remembered sequence mode shared by all instances, where true means incremental; it starts
     * true, presets the radio buttons in the two-argument constructor, and only the two sequence
     * query methods rewrite it.
     */
    private static boolean AnimateIncrementally = true;

    /**
     * Creates new form AnimateOptionsPanel
     */
    public AnimateOptionsPanel() {
        // The field must be set before initComponents, because that method passes it to the
        // ordering control; this form gives the control an empty list and skips the captions,
        // radio preset and scale list set up by the other constructor.
        _layersToOrder = new ArrayList<>();
        initComponents();
    }

    public AnimateOptionsPanel(List<IOrderingSupport> layersToOrder, String defaultScaleName) {
        _layersToOrder = layersToOrder;
        initComponents();
        // Replaces the ordering control's button captions with plot-order wording, four in all.
        _objectOrderingControl.setButtonLabels(new String[]{"Plot First", "Plot Earlier", "Plot Later", "Plot Last"});
        // Both radios belong to buttonGroup1, so presetting them from the static flag leaves one
        // chosen; with the starting value true, Incremental Sequence is selected.
        jRadioButtonSequenceIncremental.setSelected(AnimateIncrementally);
        jRadioButtonSequenceAccumulated.setSelected(!AnimateIncrementally);
        // The scale list comes from the workstation-wide scale manager; a DefaultComboBoxModel
        // built from it selects its first name, and because the combo is not editable,
        // setSelectedItem keeps that first name when defaultScaleName is not in the list.
        jComboBoxDepthScale.setModel(new DefaultComboBoxModel<String>(WorkstationManager.getWorkstationManager().getScaleManager().getScaleNames()));
        jComboBoxDepthScale.setSelectedItem(defaultScaleName);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        // The ordering control is created from _layersToOrder here, which is why both constructors
        // assign that field before calling this method.
        _objectOrderingControl = new ObjectOrderingControl(_layersToOrder, true);
        jLabel1 = new javax.swing.JLabel();
        jRadioButtonSequenceAccumulated = new javax.swing.JRadioButton();
        jRadioButtonSequenceIncremental = new javax.swing.JRadioButton();
        jLabelDepthScale = new javax.swing.JLabel();
        jComboBoxDepthScale = new javax.swing.JComboBox<>();
        jButtonSelectDepthScale = new javax.swing.JButton();

        jLabel1.setText("Layers to draw:");

        // One ButtonGroup makes the radios exclusive, so once one is selected the two sequence
        // queries return opposite values; after the no-argument constructor neither is selected
        // and both return false.
        buttonGroup1.add(jRadioButtonSequenceAccumulated);
        jRadioButtonSequenceAccumulated.setText("Accumulated Sequence");

        buttonGroup1.add(jRadioButtonSequenceIncremental);
        jRadioButtonSequenceIncremental.setText("Incremental Sequence");

        jLabelDepthScale.setText("Scale:");

        jComboBoxDepthScale.setToolTipText(
                "<html>This defines the list of depth for which areas are computed<br>The units are the based on the image being displayed</html>");

        jButtonSelectDepthScale.setText("...");
        jButtonSelectDepthScale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectDepthScaleActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally there are three rows: the heading, the radios sharing a column with the
        // ordering control held at 309 pixels, and a scale row where the combo stretches between
        // its label and a 27-pixel button.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(jLabel1)
                                                .addGap(233, 233, 233))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(2, 2, 2)
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jRadioButtonSequenceIncremental)
                                                                        .addComponent(jRadioButtonSequenceAccumulated)))
                                                        .addComponent(_objectOrderingControl, javax.swing.GroupLayout.PREFERRED_SIZE, 309, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabelDepthScale)
                                                .addGap(4, 4, 4)
                                                .addComponent(jComboBoxDepthScale, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonSelectDepthScale, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE))))
        );
        // Vertically the order is heading, ordering control, accumulated radio, incremental radio,
        // then the scale row aligned on its baseline; the trailing container gap absorbs any extra
        // height.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(9, 9, 9)
                                .addComponent(jLabel1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(_objectOrderingControl, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonSequenceAccumulated)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonSequenceIncremental)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabelDepthScale)
                                        .addComponent(jComboBoxDepthScale, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonSelectDepthScale))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }//</editor-fold>//GEN-END:initComponents

    private void jButtonSelectDepthScaleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelectDepthScaleActionPerformed

        // The dialog is given the shared workstation manager and is preset with the name currently
        // shown in the combo.
        ScaleDialog dlg = new ScaleDialog(null, true, WorkstationManager.getWorkstationManager(), false, false);
        try {
            dlg.setSelectedScaleName((String) jComboBoxDepthScale.getSelectedItem());
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
            // After the dialog is dismissed its chosen name is read, and the combo model is
            // rebuilt from the scale manager so scales added or removed through the dialog appear;
            // if that name is no longer listed, the rebuilt model stays on its first entry.
            String newScaleName = dlg.getSelectedScaleName();
            jComboBoxDepthScale.setModel(new DefaultComboBoxModel<String>(WorkstationManager.getWorkstationManager().getScaleManager().getScaleNames()));
            jComboBoxDepthScale.setSelectedItem(newScaleName);

        } catch (Exception e) {
        }
    }//GEN-LAST:event_jButtonSelectDepthScaleActionPerformed

    public List<IOrderingSupport> getLayerObjects() {
        // Returns the layers in the order the user arranged them in the ordering control.
        return _objectOrderingControl.getOrderedData();

    }

    public boolean isAccumulateImages() {
        // Reading the choice also stores it in the static flag as the opposite of accumulated, so
        // the next panel opens with the same mode; call this or isIncrementalImages once the user
        // has confirmed.
        AnimateIncrementally = !jRadioButtonSequenceAccumulated.isSelected();
        return jRadioButtonSequenceAccumulated.isSelected();
    }

    public boolean isIncrementalImages() {
        // Stores the incremental choice directly; with one radio selected, either query leaves the
        // static flag in the same state.
        AnimateIncrementally = jRadioButtonSequenceIncremental.isSelected();
        return jRadioButtonSequenceIncremental.isSelected();
    }

    public String getScaleName() {
        // Returns the selected scale name; when the scale list is empty nothing is selected and
        // the toString call throws NullPointerException.
        return jComboBoxDepthScale.getSelectedItem().toString();
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Control holding the user's layer ordering, built from _layersToOrder in initComponents.
     */
    private ObjectOrderingControl _objectOrderingControl;
    private javax.swing.JButton jButtonSelectDepthScale;
    private javax.swing.JComboBox<String> jComboBoxDepthScale;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelDepthScale;
    private javax.swing.JRadioButton jRadioButtonSequenceAccumulated;
    private javax.swing.JRadioButton jRadioButtonSequenceIncremental;
    // End of variables declaration//GEN-END:variables
}
