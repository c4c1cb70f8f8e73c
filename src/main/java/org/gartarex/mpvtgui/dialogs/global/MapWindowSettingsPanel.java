/*
 * Lets the user view and change the map window's background color, color palette, scale, attribute
 * schema and map projection, all held by one ICommonWorkspaceSettings object. The settings
 * constructor fills the three combo boxes from the palette, scale and attribute managers' name
 * lists, selects the stored names, and shows the current color and projection type. After that,
 * each combo change, each newly chosen color and each confirmed projection is written straight
 * back through a setter that also takes the cascade flag. The panel keeps no copy of these
 * settings beyond the swatch, the projection text and the inferred-coordinates choice. For the
 * palette editor, this panel restores a saved copy itself when the dialog is cancelled.
 */
package org.gartarex.mpvtgui.dialogs.global;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtgui.dialogs.attributes.AttributeSchemaDialog;
import org.gartarex.mpvtgui.dialogs.coordsystems.MapProjectionSelectionDialog;
import org.gartarex.mpvtgui.dialogs.palettes.PaletteDialog;
import org.gartarex.mpvtgui.dialogs.scaleeditors.ScaleDialog;
import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;

public class MapWindowSettingsPanel extends javax.swing.JPanel {

    /**
     * Source and target of every value the panel shows or edits; the no-argument constructor
     * leaves it null and only builds the widgets.
     */
    private ICommonWorkspaceSettings _commonSettingsManager;

    /**
     * Passed to the projection dialog each time it opens and replaced with the dialog's answer
     * only when that dialog ends with OK, so the choice carries over between openings of the same
     * panel; it starts as true.
     */
    private boolean _inferCoordinatesFromMapData = true;

    /**
     * Second argument to every settings setter called from this panel; it stays false until the
     * end of the settings constructor and only then takes the caller's value.
     */
    private boolean _cascadeChangeSettings = false;

    /**
     * Creates new form MapWindowSettingsPanel
     */
    public MapWindowSettingsPanel() {
        // Builds the widgets only: the combo boxes keep their empty default models and no settings
        // are read or shown.
        initComponents();
    }

    public MapWindowSettingsPanel(ICommonWorkspaceSettings commonSettingsManager) {
        // Same as the two-argument form with cascading off, so every change made in this panel is
        // stored with false as the cascade flag.
        this(commonSettingsManager, false);
    }
    
    public MapWindowSettingsPanel(ICommonWorkspaceSettings commonSettingsManager, boolean cascadeChangeSettings) {
        _commonSettingsManager = commonSettingsManager;
        // initComponents must run before the lines below, because it creates the combo boxes,
        // swatch and text field they use and attaches the listeners the selection step depends on.
        initComponents();
        // A DefaultComboBoxModel built from a name array preselects its first entry, and setModel
        // fires no action event, so no setter runs until the setSelectedItem calls below.
        jComboBoxScaleSelection.setModel(new javax.swing.DefaultComboBoxModel(_commonSettingsManager.getScaleManager().getScaleNames()));
        jComboBoxColorPalettes.setModel(new javax.swing.DefaultComboBoxModel(_commonSettingsManager.getPaletteManager().getPaletteNames()));
        jComboBoxAttributeSchemas.setModel(new javax.swing.DefaultComboBoxModel(_commonSettingsManager.getAttributeManager().getSchemaNames()));
        try {
            // JComboBox.setSelectedItem notifies the action listeners added in initComponents.
            // Each of these lines therefore also calls the matching setter with the name just read,
            // with cascading still off, so opening the panel overwrites no dependent setting. A
            // name missing from the list leaves the first entry selected and triggers no setter call.
            this.jComboBoxScaleSelection.setSelectedItem(_commonSettingsManager.getScaleName());
            this.jComboBoxColorPalettes.setSelectedItem(_commonSettingsManager.getPaletteName());
            this.jComboBoxAttributeSchemas.setSelectedItem(_commonSettingsManager.getAttributeSchemaName());
        } catch (Exception ex) {
            // A failure while reading one stored name ends the selection step early, leaving the
            // later combo boxes on their first entries; only a message is shown and construction
            // carries on, so the panel still opens.
            javax.swing.JOptionPane.showMessageDialog(this, "Error in MapWindowSettingsPanel. Error is " + ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
        // Set only after the selections above, so only changes made after construction pass the
        // caller's flag.
        _cascadeChangeSettings = cascadeChangeSettings;
        // The swatch shows the stored color; the color handler repaints it only when a different
        // color is stored.
        jPanelBackgroundColorSample.setBackground(_commonSettingsManager.getMapWindowBackgroundColor());
        // The projection type's string form is the only projection detail shown; it is rewritten
        // each time the projection dialog closes.
        jTextFieldMapProjection.setText(_commonSettingsManager.getMapProjectionCoordinateConverter().getProjectionType().toString());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonSetBackgroundColor = new javax.swing.JButton();
        jComboBoxColorPalettes = new javax.swing.JComboBox();
        jComboBoxAttributeSchemas = new javax.swing.JComboBox();
        jComboBoxScaleSelection = new javax.swing.JComboBox();
        jButtonEditScale = new javax.swing.JButton();
        jButtonEditAttributeSchema = new javax.swing.JButton();
        jButtonEditPalette = new javax.swing.JButton();
        jPanelBackgroundColorSample = new javax.swing.JPanel();
        jLabelColorPalette = new javax.swing.JLabel();
        jLabelBackgroundColor = new javax.swing.JLabel();
        jLabelScaleSelection = new javax.swing.JLabel();
        jLabelAttributeSchema = new javax.swing.JLabel();
        jLabelMapProjection = new javax.swing.JLabel();
        jButtonEditMapProjection = new javax.swing.JButton();
        jTextFieldMapProjection = new javax.swing.JTextField();

        jButtonSetBackgroundColor.setText("Edit..."); // NOI18N
        jButtonSetBackgroundColor.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSetBackgroundColorActionPerformed(evt);
            }
        });

        jComboBoxColorPalettes.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxColorPalettesActionPerformed(evt);
            }
        });

        jComboBoxAttributeSchemas.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxAttributeSchemasActionPerformed(evt);
            }
        });

        jComboBoxScaleSelection.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxScaleSelectionActionPerformed(evt);
            }
        });

        jButtonEditScale.setText("Edit..."); // NOI18N
        jButtonEditScale.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditScaleActionPerformed(evt);
            }
        });

        jButtonEditAttributeSchema.setText("Edit..."); // NOI18N
        jButtonEditAttributeSchema.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditAttributeSchemaActionPerformed(evt);
            }
        });

        jButtonEditPalette.setText("Edit..."); // NOI18N
        jButtonEditPalette.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditPaletteActionPerformed(evt);
            }
        });

        jPanelBackgroundColorSample.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        // A click anywhere on the swatch is forwarded to the color button, so it opens the same
        // chooser.
        jPanelBackgroundColorSample.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jPanelBackgroundColorSampleMouseClicked(evt);
            }
        });

        // The swatch has no children, so these gaps alone give it a preferred size of 121 by 21
        // pixels, stretchable up to Short.MAX_VALUE.
        GroupLayout jPanelBackgroundColorSampleLayout = new GroupLayout(jPanelBackgroundColorSample);
        jPanelBackgroundColorSample.setLayout(jPanelBackgroundColorSampleLayout);
        jPanelBackgroundColorSampleLayout.setHorizontalGroup(
                jPanelBackgroundColorSampleLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 121, Short.MAX_VALUE));
        jPanelBackgroundColorSampleLayout.setVerticalGroup(
                jPanelBackgroundColorSampleLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 21, Short.MAX_VALUE));

        jLabelColorPalette.setText("Color Palette:"); // NOI18N

        jLabelBackgroundColor.setText("Map Background Color:"); // NOI18N

        jLabelScaleSelection.setText("Scale:"); // NOI18N

        jLabelAttributeSchema.setText("Map Attributes:"); // NOI18N

        jLabelMapProjection.setText("Map Projection:");

        jButtonEditMapProjection.setText("Edit...");
        jButtonEditMapProjection.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditMapProjectionActionPerformed(evt);
            }
        });

        // Read-only: the projection changes only through the projection dialog, after which its
        // handler rewrites this text.
        jTextFieldMapProjection.setEditable(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelMapProjection).addComponent(jLabelBackgroundColor).addComponent(jLabelColorPalette).addComponent(jLabelScaleSelection).addComponent(jLabelAttributeSchema)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jComboBoxAttributeSchemas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(jComboBoxScaleSelection, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jComboBoxColorPalettes, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addComponent(jPanelBackgroundColorSample, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jTextFieldMapProjection, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(jButtonEditAttributeSchema, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonEditScale, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonEditPalette, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonSetBackgroundColor)).addGroup(layout.createSequentialGroup().addComponent(jButtonEditMapProjection, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()))));
        // The three combo boxes and the swatch all take one common width, the largest of their
        // preferred widths.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{jComboBoxAttributeSchemas, jComboBoxColorPalettes, jComboBoxScaleSelection, jPanelBackgroundColorSample});
        // Only the palette, scale and attribute Edit buttons share a width; the color and
        // projection buttons keep their own widths.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{jButtonEditAttributeSchema, jButtonEditPalette, jButtonEditScale});
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(jPanelBackgroundColorSample, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabelBackgroundColor)).addComponent(jButtonSetBackgroundColor)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(jButtonEditPalette).addComponent(jComboBoxColorPalettes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabelColorPalette)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(jButtonEditScale).addComponent(jComboBoxScaleSelection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabelScaleSelection)).addGap(6, 6, 6).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(jButtonEditAttributeSchema).addComponent(jComboBoxAttributeSchemas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabelAttributeSchema)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelMapProjection).addComponent(jButtonEditMapProjection).addComponent(jTextFieldMapProjection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        // The swatch is linked in height with those three buttons, so it takes the tallest of
        // their preferred heights rather than its own 21 pixels.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[]{jButtonEditAttributeSchema, jButtonEditPalette, jButtonEditScale, jPanelBackgroundColorSample});
    }

    // </editor-fold>//GEN-END:initComponents

    private void jButtonSetBackgroundColorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSetBackgroundColorActionPerformed
        // The chooser opens on the stored color and returns null when the user cancels or closes
        // it, which leaves everything unchanged.
        java.awt.Color newColor = javax.swing.JColorChooser.showDialog(this, "Select Map Background Color", _commonSettingsManager.getMapWindowBackgroundColor());
        if (newColor != null) {
            // Confirming the preselected color stores nothing, so no setter call and no cascade
            // happen; only a different color reaches the settings and the swatch.
            if (!newColor.equals(_commonSettingsManager.getMapWindowBackgroundColor())) {
                _commonSettingsManager.setMapWindowBackgroundColor(newColor, this._cascadeChangeSettings);
                jPanelBackgroundColorSample.setBackground(newColor);
            }
        }
    }//GEN-LAST:event_jButtonSetBackgroundColorActionPerformed

    private void jComboBoxColorPalettesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxColorPalettesActionPerformed
        try {
            // Runs both on user changes and on the constructor's setSelectedItem call. If the
            // setter throws, only a message is shown and the combo box keeps its new selection.
            _commonSettingsManager.setPaletteName((String) jComboBoxColorPalettes.getSelectedItem(), this._cascadeChangeSettings);
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error saving revised color palette name. Error is " + ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jComboBoxColorPalettesActionPerformed

    private void jComboBoxScaleSelectionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxScaleSelectionActionPerformed
        try {
            // With an empty name list, getSelectedItem returns null, and null is what the setter
            // receives.
            _commonSettingsManager.setScaleName((String) jComboBoxScaleSelection.getSelectedItem(), this._cascadeChangeSettings);
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error saving revised scale palette name. Error is " + ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jComboBoxScaleSelectionActionPerformed

    private void jComboBoxAttributeSchemasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxAttributeSchemasActionPerformed
        try {
            _commonSettingsManager.setAttributeSchemaName((String) jComboBoxAttributeSchemas.getSelectedItem(), this._cascadeChangeSettings);
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error saving revised attribute schema name. Error is " + ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jComboBoxAttributeSchemasActionPerformed

    private void jButtonEditPaletteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditPaletteActionPerformed
        // The name is read before the dialog opens, so a cancel restores the palette that was
        // selected when Edit was pressed.
        String curPaletteName = (String) jComboBoxColorPalettes.getSelectedItem();
        IPaletteDefinition savedPalette = null;
        if (curPaletteName != null) {
            try {
                // The copy made here is the undo point that a cancel puts back.
                savedPalette = _commonSettingsManager.getPaletteManager().getPalette(curPaletteName).clone(curPaletteName);

            } catch (Exception ex) {
                // If caching fails, savedPalette stays null; the dialog still opens after the
                // message, but a cancel can no longer undo its edits.
                javax.swing.JOptionPane.showMessageDialog(this, "Error caching current palette. Cannot edit. Error is " + ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        }
        PaletteDialog dlg =
                new PaletteDialog(javax.swing.SwingUtilities.windowForComponent(this), true, _commonSettingsManager, true);
        dlg.setVisible(true);
        // dialog was cancelled, restore the cached palette
        if (dlg.getExitOption() == javax.swing.JOptionPane.CANCEL_OPTION) {
            // Only CANCEL_OPTION restores anything. Any other exit option keeps the edits, and
            // with no cached copy a cancel changes nothing.
            if (savedPalette != null) {
                try {
                    // The edited palette is removed under the name read before editing, and then
                    // the saved copy is added in its place.
                    _commonSettingsManager.getPaletteManager().deletePalette(curPaletteName);
                    _commonSettingsManager.getPaletteManager().addPalette(savedPalette);
                } catch (Exception ex) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Error undoing current palette changes. Error is " + ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }//GEN-LAST:event_jButtonEditPaletteActionPerformed

    private void jButtonEditScaleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditScaleActionPerformed
        // No copy is kept and no exit option is checked here; whatever the dialog leaves in the
        // settings stays.
        ScaleDialog dlg =
                new ScaleDialog(javax.swing.SwingUtilities.windowForComponent(this), true, _commonSettingsManager, true);
        dlg.setVisible(true);
    }//GEN-LAST:event_jButtonEditScaleActionPerformed

    private void jButtonEditAttributeSchemaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditAttributeSchemaActionPerformed
        // As with the scale editor, this panel does not examine the dialog's result.
        AttributeSchemaDialog dlg =
                new AttributeSchemaDialog(javax.swing.SwingUtilities.windowForComponent(this), true, _commonSettingsManager, true);
        dlg.setVisible(true);
    }//GEN-LAST:event_jButtonEditAttributeSchemaActionPerformed

    private void jPanelBackgroundColorSampleMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jPanelBackgroundColorSampleMouseClicked
        // doClick runs the button's action listener, so the swatch and its button share one code
        // path.
        jButtonSetBackgroundColor.doClick();
    }//GEN-LAST:event_jPanelBackgroundColorSampleMouseClicked

    private void jButtonEditMapProjectionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditMapProjectionActionPerformed
        MapProjectionSelectionDialog dlg =
                new MapProjectionSelectionDialog(javax.swing.SwingUtilities.windowForComponent(this), true, _commonSettingsManager.getMapProjectionCoordinateConverter(), _inferCoordinatesFromMapData);
        dlg.setVisible(true);
        // dialog was confirmed
        if (dlg.getExitOption() == javax.swing.JOptionPane.OK_OPTION) {
            // Only on OK is anything stored: the converter goes through the setter with the
            // cascade flag, and the inferred flag is kept only in this panel.
            _commonSettingsManager.setMapProjectionCoordinateConverter(dlg.getCoordinateConverter(), this._cascadeChangeSettings);
            _inferCoordinatesFromMapData = dlg.areCoordinatesInferredFromMapData();
        }
        // Runs after every exit, OK or not, and rereads the converter from the settings so that
        // the field always matches what is stored.
        jTextFieldMapProjection.setText(_commonSettingsManager.getMapProjectionCoordinateConverter().getProjectionType().toString());
    }//GEN-LAST:event_jButtonEditMapProjectionActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables

    private javax.swing.JButton jButtonEditAttributeSchema;
    private javax.swing.JButton jButtonEditMapProjection;
    private javax.swing.JButton jButtonEditPalette;
    private javax.swing.JButton jButtonEditScale;
    private javax.swing.JButton jButtonSetBackgroundColor;
    private javax.swing.JComboBox jComboBoxAttributeSchemas;
    private javax.swing.JComboBox jComboBoxColorPalettes;
    private javax.swing.JComboBox jComboBoxScaleSelection;
    private javax.swing.JLabel jLabelAttributeSchema;
    private javax.swing.JLabel jLabelBackgroundColor;
    private javax.swing.JLabel jLabelColorPalette;
    private javax.swing.JLabel jLabelMapProjection;
    private javax.swing.JLabel jLabelScaleSelection;
    /**
     * Swatch painted in the stored background color; clicking it opens the color chooser.
     */
    private javax.swing.JPanel jPanelBackgroundColorSample;
    private javax.swing.JTextField jTextFieldMapProjection;
    // End of variables declaration//GEN-END:variables
}
