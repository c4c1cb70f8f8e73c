/*
 * Swing panel that lets a user pick an LFM grid size, either from a fixed list of fractions or as
 * a custom number, and turns that size into an Lfm converter. The combo's selected index is looked
 * up in a numeric table that runs parallel to its labels. The custom entry maps to NaN, which
 * tells getGridSize to parse the text field instead. Selecting an item runs the action handler,
 * which fills or clears the text field and reapplies the enable state. validateCoordInfo and
 * getConverter both read the size through getGridSize, and getConverter passes the size's
 * reciprocal to Lfm.
 */
package org.gartarex.mpvtgui.dialogs.coordsystems;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.util.ErrorMessage;

public class LFMPanel extends javax.swing.JPanel implements ICoordinateProjectionPanel {

    /**
     * Labels here and values in ComboChoicesNumeric are matched by index, so both arrays must keep
     * the same order and length. Index 5, the last, is the custom entry that setVisualCues and
     * setGridSize rely on.
     */
    private static final String[] ComboChoices = new String[]{"1/1","1/4","1/8","1/16","1/40 (Nexrad Grid)","Custom Size"};
    /**
     * NaN marks the custom entry. Double.equals treats NaN as equal to itself, which is what lets
     * the action handler recognise that entry.
     */
    private static final Double[] ComboChoicesNumeric = new Double[]{new Double(1),new Double(0.25),new Double(0.125),new Double(0.0625),new Double(0.025),Double.NaN};

    
     /** Creates new form LFMPanel */
    public LFMPanel() {
        // Size 0 matches no choice and is not positive, so setGridSize changes nothing and the
        // combo keeps the first item, 1/1, which the new model selects.
        this(0);
    }

    public LFMPanel(double gridSize) {
        initComponents();
        // The model is installed after initComponents, so the combo already has its labels when
        // setGridSize tries to select one of them.
        jComboBoxGridSize.setModel(new javax.swing.DefaultComboBoxModel<>(ComboChoices));
        setGridSize(gridSize);
        // Runs last so that the custom-size label and field are enabled only if the selection just
        // made is Custom Size.
        setVisualCues();
    }

    public LFMPanel(ICoordinateConversion converterToUseForTemplate) {
        initComponents();
        jComboBoxGridSize.setModel(new javax.swing.DefaultComboBoxModel<>(ComboChoices));
        setDefaults(converterToUseForTemplate);
        setVisualCues();
    }

    /**
     * True disables every control in the panel; it is changed only through setVisualCues(boolean).
     */
    boolean _coordinatesAreDataDriven=false;
    @Override
    final public void setVisualCues(boolean coordinatesAreDataDriven) {
        _coordinatesAreDataDriven = coordinatesAreDataDriven;
        setVisualCues();
    }

    private void setVisualCues() {
        // Enables or disables all children together. When they are enabled, the next lines narrow
        // the custom label and field to the Custom Size case (index 5); for example, index 2 (1/8)
        // leaves them greyed.
        Util.cascadeEnableChildComponents(this, !_coordinatesAreDataDriven);
        if (!_coordinatesAreDataDriven) {
            int comboIdx = jComboBoxGridSize.getSelectedIndex();
            jLabelCustomGridSize.setEnabled(comboIdx == 5);
            jTextFieldCustomGridSize.setEnabled(comboIdx == 5);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabelGridSize = new javax.swing.JLabel();
        jComboBoxGridSize = new javax.swing.JComboBox<>();
        jLabelCustomGridSize = new javax.swing.JLabel();
        jTextFieldCustomGridSize = new javax.swing.JTextField();

        jLabelGridSize.setText("Grid Size:");

        jComboBoxGridSize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxGridSizeActionPerformed(evt);
            }
        });

        jLabelCustomGridSize.setText("Custom Grid Size:");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelCustomGridSize)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldCustomGridSize, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabelGridSize)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxGridSize, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelGridSize)
                    .addComponent(jComboBoxGridSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCustomGridSize)
                    .addComponent(jTextFieldCustomGridSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jComboBoxGridSizeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxGridSizeActionPerformed
        // Looks up the value for the chosen label. A fixed choice such as 1/16 writes 0.0625 into
        // the text field, while Custom Size clears the field for the user to type.
        Double d = ComboChoicesNumeric[jComboBoxGridSize.getSelectedIndex()];
        if (!d.equals(Double.NaN)) {
            jTextFieldCustomGridSize.setText(d.toString());
        } else {
            jTextFieldCustomGridSize.setText("");
        }
        // Reapplies enablement so that the custom field opens only for index 5.
        setVisualCues();
}//GEN-LAST:event_jComboBoxGridSizeActionPerformed

    Color _errorColor = new Color(255,170,170);
    @Override
    public void setErrorColor(Color errorColor) {
        this._errorColor = errorColor;
    }
    
   
    /**
     * Returns the fixed value for the selected choice or, for Custom Size, the number parsed from
     * the text field. Unparsable text such as "abc" ends in the catch, as does a -1 index when
     * nothing is selected, and both yield NaN rather than an exception.
     */
    public Double getGridSize() {

        try {
            Double d = ComboChoicesNumeric[jComboBoxGridSize.getSelectedIndex()];
            if (!d.isNaN()) {
                return d;
            } else {
                return Double.parseDouble(jTextFieldCustomGridSize.getText());
            }
        } catch (Exception ex) {
        }
        return Double.NaN;

    }
    
    public final void setGridSize(double gridSize) {
        for (int i=0;i<ComboChoicesNumeric.length;i++) {
            // Only an exact match selects a choice. Another positive size, e.g. 0.3, selects the
            // custom entry below; 0 leaves the combo and text field unchanged.
            if (ComboChoicesNumeric[i].equals(gridSize)) {
               jComboBoxGridSize.setSelectedItem(ComboChoices[i]);  
               jTextFieldCustomGridSize.setText(Double.toString(gridSize));
               return;
            }
        }
        if (gridSize > 0) {
            jComboBoxGridSize.setSelectedItem(ComboChoices[ComboChoices.length - 1]);
            // Set after selecting because the handler has just cleared the field for Custom Size;
            // in the reverse order the field would end up empty.
            jTextFieldCustomGridSize.setText(Double.toString(gridSize));
        }
    }
    
    /**
     * This will set up the sizes the user typically wants as defaults.  This will only
     * work for a LFM coordinate system.
     * @param coordConverter 
     */
     @Override
    public final void setDefaults (ICoordinateConversion coordConverter) {
         // Only an Lfm template is read; any other converter, or null, leaves the current size as
         // it is. The fraction is inverted, so a fraction of 8 gives 0.125, which selects 1/8.
         if (coordConverter instanceof Lfm) {
            Lfm c = (Lfm)coordConverter;
            setGridSize(1.0/c.getFraction());
        } 
    }

       
    @Override
    public ICoordinateConversion getConverter(ICoordinateConversion.UNITTRANSLATION units) {
       Double g = getGridSize();
       // Any validation error, that is a NaN, zero or negative size, yields null instead of a
       // converter.
       if (this.validateCoordInfo().size()>0) return null;
       // Lfm takes the reciprocal of the grid size: 0.25 becomes 4, and a custom 0.5 becomes 2.
       return new Lfm(1/g);
       
    }

    @Override
    public List<ErrorMessage> validateCoordInfo() {
       List<ErrorMessage> errors = new ArrayList<>();
       Double g = getGridSize();
       // NaN covers both unparsable custom text and an empty selection. An empty returned list
       // means the size is usable.
       if (g.isNaN() || g<=0) {
           errors.add(new ErrorMessage(Level.SEVERE,"Grid size valid positive number"));
       }
       return errors;
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox<String> jComboBoxGridSize;
    private javax.swing.JLabel jLabelCustomGridSize;
    private javax.swing.JLabel jLabelGridSize;
    private javax.swing.JTextField jTextFieldCustomGridSize;
    // End of variables declaration//GEN-END:variables
}
