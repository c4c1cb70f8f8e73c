/*
 * Edits a set of display attributes held in a map from name to definition: a combo box lists the
 * names in sorted order, a card panel shows a line editor for line and polygon attributes or a
 * point editor for point attributes, and a sample panel draws the selected attribute. The map
 * given to setAttributeSet is kept by reference, so creating, copying and deleting attributes here
 * change the caller's map directly. Each change to the set goes through setAttributeSet, which
 * refreshes the editors and then calls setVisualCues to enable or disable controls. Listeners get
 * sub-editor edits as attributeChanged events and set or selection changes under the
 * attributeCountChanged name.
 */
package org.gartarex.mpvtgui.dialogs.attributes;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtgui.prefs.attribute.LineAttribute;
import org.gartarex.mpvtgui.prefs.attribute.PointAttribute;
import org.gartarex.mpvtgui.prefs.attribute.PolygonAttribute;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.util.PrefsHelper;

public class AttributeEditor extends javax.swing.JPanel {

    /**
     * Both constants hold the same string, so listeners cannot tell the two apart by property
     * name.
     */
    static final String ATTRIBUTE_SELECTION_CHANGED = "attributeCountChanged";
    static final String ATTRIBUTE_COUNT_CHANGED = "attributeCountChanged";
    /**
     * Static, so shared by all editors; setAttributeSet reselects this name whenever it is
     * non-null and still present in the rebuilt list.
     */
    private static String LastSelectedAttributeName = null;

    /**
     * Map being edited, or null when no set is loaded; lookups use the combo's selected name as
     * the key, so each key must equal its definition's getAttributeName, as it does for entries
     * created here.
     */
    HashMap<String, IAttributeDefinition> _attribs = null;
    /**
     * Background reapplied to the sample on each selection change, so a colour set once carries
     * across selections.
     */
    private Color _sampleBackgroundColor = Color.WHITE;

    public AttributeEditor() {
        this(null);
    }

    /**
     * Creates new form AttributeEditor
     */
    public AttributeEditor(HashMap<String, IAttributeDefinition> attribs) {
        // The components must exist before setAttributeSet fills the combo and editors.
        initComponents();
        setAttributeSet(attribs);
        setVisualCues();
    }

    /**
     * Routes the selected attribute to the matching card: polygons share the line editor, the
     * editor not shown is given null, and an unknown or absent attribute clears both editors but
     * leaves whichever card was last shown.
     */
    private void setUIFromAttributeValues() {
        IAttributeDefinition attrib = getCurrentAttribute();
        CardLayout layout = (CardLayout) jPanelAttributePanel.getLayout();
        if ((attrib instanceof LineAttribute) || (attrib instanceof PolygonAttribute)) {
            layout.show(jPanelAttributePanel, "Line");
            lineEditor.setAttribute(attrib);
            pointEditor.setAttribute(null);
        } else if ((attrib instanceof PointAttribute)) {
            layout.show(jPanelAttributePanel, "Point");
            pointEditor.setAttribute(attrib);
            lineEditor.setAttribute(null);
        } else {
            lineEditor.setAttribute(null);
            pointEditor.setAttribute(null);
        }

        // The sample is handed the same object as the editor, so a later repaint draws the edited
        // values.
        attributeSample.setAttribute(attrib);
        attributeSample.setBackground(_sampleBackgroundColor);

    }

    /**
     * Returns null when no map is loaded, when nothing is selected, or when the selected name has
     * no entry in the map.
     */
    public IAttributeDefinition getCurrentAttribute() {
        if (_attribs == null) {
            return null;
        }
        String key = (String) jComboBoxAttributeName.getSelectedItem();
        return _attribs.get(key);
    }

    /**
     * The label and New button need only a loaded map, even an empty one, while the combo, Copy,
     * Delete, card panel and sample need a current attribute; an empty map, for example, leaves
     * only the label and New enabled.
     */
    public void setVisualCues() {

        IAttributeDefinition attrib = getCurrentAttribute();

        jLabelAttributeName.setEnabled(_attribs != null);
        jComboBoxAttributeName.setEnabled(attrib != null);
        jButtonNewAttribute.setEnabled(_attribs != null);
        jButtonCopyAttribute.setEnabled(attrib != null);
        jButtonDeleteAttribute.setEnabled(attrib != null);
        jPanelAttributePanel.setEnabled(attrib != null);
        attributeSample.setEnabled(attrib != null);

        // Repainting makes the sample redraw with its new attribute and enabled state.
        attributeSample.repaint();

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelAttributeName = new javax.swing.JLabel();
        jComboBoxAttributeName = new javax.swing.JComboBox<>();
        jButtonNewAttribute = new javax.swing.JButton();
        jButtonCopyAttribute = new javax.swing.JButton();
        jButtonDeleteAttribute = new javax.swing.JButton();
        jPanelAttributePanel = new javax.swing.JPanel();
        lineEditor = new org.gartarex.mpvtgui.dialogs.attributes.LineEditor();
        pointEditor = new org.gartarex.mpvtgui.dialogs.attributes.PointEditor();
        attributeSample = new org.gartarex.mpvtgui.dialogs.attributes.AttributeSample();

        jLabelAttributeName.setText("Attribute:");

        jComboBoxAttributeName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxAttributeNameActionPerformed(evt);
            }
        });

        jButtonNewAttribute.setText("New...");
        jButtonNewAttribute.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNewAttributeActionPerformed(evt);
            }
        });

        jButtonCopyAttribute.setText("Copy...");
        jButtonCopyAttribute.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCopyAttributeActionPerformed(evt);
            }
        });

        jButtonDeleteAttribute.setText("Delete...");
        jButtonDeleteAttribute.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteAttributeActionPerformed(evt);
            }
        });

        // The card names "Line" and "Point" used when the editors are added below are the keys
        // that setUIFromAttributeValues shows.
        jPanelAttributePanel.setLayout(new java.awt.CardLayout());

        // Property changes from both sub-editors are filtered and forwarded by
        // lineEditorPropertyChange and pointEditorPropertyChange.
        lineEditor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                lineEditorPropertyChange(evt);
            }
        });

        jPanelAttributePanel.add(lineEditor, "Line");

        pointEditor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pointEditorPropertyChange(evt);
            }
        });

        jPanelAttributePanel.add(pointEditor, "Point");

        // The sample has no children; this layout only gives it a preferred height of 62 pixels
        // that may shrink or grow.
        javax.swing.GroupLayout attributeSampleLayout = new javax.swing.GroupLayout(attributeSample);
        attributeSample.setLayout(attributeSampleLayout);
        attributeSampleLayout.setHorizontalGroup(
            attributeSampleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        attributeSampleLayout.setVerticalGroup(
            attributeSampleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 62, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Three rows share the width: the card panel with a 14-pixel right gap, the name row where
        // the combo stretches between its label and three buttons, and the full-width sample.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelAttributePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(14, 14, 14))
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabelAttributeName)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxAttributeName, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonNewAttribute)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonCopyAttribute)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButtonDeleteAttribute)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addComponent(attributeSample, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Vertically the name row is aligned on its baseline, the card panel keeps its preferred
        // height, and the sample takes whatever height remains.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelAttributeName)
                    .addComponent(jComboBoxAttributeName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonNewAttribute)
                    .addComponent(jButtonCopyAttribute)
                    .addComponent(jButtonDeleteAttribute))
                .addGap(11, 11, 11)
                .addComponent(jPanelAttributePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(attributeSample, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on each selection change; the editors are loaded first so that getCurrentAttribute and
     * the fired value reflect the new choice, and because the old value is null the event is never
     * suppressed as unchanged.
     */
    private void jComboBoxAttributeNameActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jComboBoxAttributeNameActionPerformed
        setUIFromAttributeValues();
        firePropertyChange(AttributeEditor.ATTRIBUTE_COUNT_CHANGED, null, getCurrentAttribute());
        setVisualCues();
    }// GEN-LAST:event_jComboBoxAttributeNameActionPerformed

    /**
     * Creates an attribute holding only a name, of the point, line or polygon type chosen in
     * NewAttributeDialog, after turning away a blank name, a name matching the disallowed-name
     * pattern, or one already present in the map.
     */
    private void jButtonNewAttributeActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonNewAttributeActionPerformed
        NewAttributeDialog dlg = null;
        try {
            dlg = new NewAttributeDialog(SwingUtilities.windowForComponent(this), true);
            dlg.setVisible(true);

            if (dlg.getDismissOption() == JOptionPane.OK_OPTION) {
                // Trimming first makes a name of spaces count as blank, and makes " A " collide
                // with an existing "A".
                String newAttribName = dlg.getAttributeName().trim();

                if ((newAttribName == null) || (newAttribName.length() == 0)) {
                    return;
                }
                if (newAttribName.matches(PrefsHelper.REGEXDISALLOWEDNAMEPATTERN)) {
                    JOptionPane.showMessageDialog(this, "Invalid name. Cannot contain commas or slash characters.", "Attribute Name Invalid", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                IGeoData.SHAPETYPE shapetype = dlg.getAttributeType();
                // Duplicates are found by exact key, so two names that differ only in case are
                // both accepted.
                if (_attribs.get(newAttribName) != null) {
                    JOptionPane.showMessageDialog(this, "Error. An attribute with the name " + newAttribName + " already exists.", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (shapetype == IGeoData.SHAPETYPE.point) {
                    IAttributeDefinition attrib = new PointAttribute(newAttribName);
                    _attribs.put(newAttribName, attrib);
                } else if (shapetype == IGeoData.SHAPETYPE.line) {
                    IAttributeDefinition attrib = new LineAttribute(newAttribName);
                    _attribs.put(newAttribName, attrib);
                } else if (shapetype == IGeoData.SHAPETYPE.polygon) {
                    IAttributeDefinition attrib = new PolygonAttribute(newAttribName);
                    _attribs.put(newAttribName, attrib);

                } else {
                    // Any other shape type is reported and nothing is added.
                    JOptionPane.showMessageDialog(this, "Error. Cannot create an attribute of type " + shapetype.toString() + ".", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Reloading rebuilds the sorted list so the new name appears, and the explicit
                // selection then moves to it; the count event goes from the size before to the
                // size after, for example 4 to 5 when a fifth attribute is added.
                setAttributeSet(_attribs);
                jComboBoxAttributeName.setSelectedItem(newAttribName);
                firePropertyChange(AttributeEditor.ATTRIBUTE_COUNT_CHANGED, _attribs.size() - 1, _attribs.size());
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Attribute could not be created. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // The dialog is disposed on every path, including the early returns and after an
            // exception has been reported.
            if (dlg != null) {
                dlg.dispose();
            }
        }

    }// GEN-LAST:event_jButtonNewAttributeActionPerformed

    /**
     * Copies the selected attribute: the dialog is preset with "Copy of " plus the source name and
     * the source type, and the new entry is built from the source's toString form under the chosen
     * name, with the same checks as New.
     */
    private void jButtonCopyAttributeActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonCopyAttributeActionPerformed

        NewAttributeDialog dlg = null;
        try {
            IAttributeDefinition attrib = getCurrentAttribute();

            // attrib is non-null here in normal use because setVisualCues disables Copy when there
            // is no current attribute.
            dlg = new NewAttributeDialog(SwingUtilities.windowForComponent(this), true, "Copy of " + (attrib.getAttributeName()), attrib.getAttributeType(), false);
            dlg.setVisible(true);

            if (dlg.getDismissOption() == JOptionPane.OK_OPTION) {
                String newAttribName = dlg.getAttributeName().trim();

                if ((newAttribName == null) || (newAttribName.length() == 0)) {
                    return;
                }
                if (newAttribName.matches(PrefsHelper.REGEXDISALLOWEDNAMEPATTERN)) {
                    JOptionPane.showMessageDialog(this, "Invalid name. Cannot contain commas or slash characters.", "Attribute Name Invalid", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The type is read back from the dialog, so the branch below chooses the
                // constructor from it rather than from the source attribute.
                IGeoData.SHAPETYPE shapetype = dlg.getAttributeType();
                if (_attribs.get(newAttribName) != null) {
                    JOptionPane.showMessageDialog(this, "Error. An attribute with the name " + newAttribName + " already exists.", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (shapetype == IGeoData.SHAPETYPE.point) {
                    // The copy is an attribute of the source's type under the new name, with the
                    // source's settings read back from its stored form.
                    attrib = new PointAttribute(newAttribName, attrib.toString());
                    _attribs.put(newAttribName, attrib);
                } else if (shapetype == IGeoData.SHAPETYPE.line) {
                    attrib = new LineAttribute(newAttribName, attrib.toString());
                    _attribs.put(newAttribName, attrib);
                } else if (shapetype == IGeoData.SHAPETYPE.polygon) {
                    attrib = new PolygonAttribute(newAttribName, attrib.toString());
                    _attribs.put(newAttribName, attrib);

                } else {
                    JOptionPane.showMessageDialog(this, "Error. Cannot create an attribute of type " + shapetype.toString() + ".", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Same refresh and count event as New; the source attribute stays in the map
                // unchanged.
                setAttributeSet(_attribs);
                jComboBoxAttributeName.setSelectedItem(newAttribName);
                firePropertyChange(AttributeEditor.ATTRIBUTE_COUNT_CHANGED, _attribs.size() - 1, _attribs.size());
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Attribute could not be created. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            if (dlg != null) {
                dlg.dispose();
            }
        }

    }// GEN-LAST:event_jButtonCopyAttributeActionPerformed

    /**
     * Asks for confirmation, then removes the selected name from the shared map and reloads the
     * set.
     */
    private void jButtonDeleteAttributeActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonDeleteAttributeActionPerformed
        int response = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the selected attribute?", "Confirm Deletion", JOptionPane.YES_NO_OPTION);
        // JOptionPane.YES_OPTION and OK_OPTION both equal 0, so this matches the Yes button.
        if (response == JOptionPane.OK_OPTION) {
            try {
                String attributeToDelete = (String) jComboBoxAttributeName.getSelectedItem();
                // Removal uses the displayed name as the key; after the reload the combo falls
                // back to the remembered name if it is still present, else to the first remaining
                // name.
                _attribs.remove(attributeToDelete);
                setAttributeSet(_attribs);
                // The event is fired after the reload, so listeners see the map without the
                // deleted entry.
                firePropertyChange(AttributeEditor.ATTRIBUTE_COUNT_CHANGED, _attribs.size(), _attribs.size() - 1);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Attribute could not be deleted. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }// GEN-LAST:event_jButtonDeleteAttributeActionPerformed

    private void pointEditorPropertyChange(java.beans.PropertyChangeEvent evt) {// GEN-FIRST:event_pointEditorPropertyChange
        // Only attributeChanged is forwarded, re-fired from this panel with the same name and
        // values so outer listeners need not register on the sub-editors; other property events
        // from the editor, such as Swing's own, are dropped.
        if (evt.getPropertyName().equals("attributeChanged")) {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            // The sample holds the same attribute object the editor changed, so a repaint shows
            // the edit.
            attributeSample.repaint();
        }
    }// GEN-LAST:event_pointEditorPropertyChange

    private void lineEditorPropertyChange(java.beans.PropertyChangeEvent evt) {// GEN-FIRST:event_lineEditorPropertyChange
        // Same forwarding as the point editor's handler, here for line and polygon attributes.
        if (evt.getPropertyName().equals("attributeChanged")) {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            attributeSample.repaint();
        }
    }// GEN-LAST:event_lineEditorPropertyChange

    /**
     * Loads a new set or, with null, clears it: the map is stored by reference, each definition's
     * name is listed and sorted, the remembered selection is restored if present, then the editors
     * and control states are refreshed; New, Copy and Delete call this after changing the map.
     */
    public void setAttributeSet(HashMap<String, IAttributeDefinition> attribs) {

        _attribs = attribs;

        Vector v = null;

        if (_attribs == null) {
            // A null map gives an empty list, so nothing is selected and getCurrentAttribute
            // returns null.
            v = new Vector<String>(0);
        } else {
            v = new Vector<String>(attribs.size());
            for (String key : _attribs.keySet()) {
                v.add(attribs.get(key).getAttributeName());
            }
            // String order is case-sensitive, so "Zone" sorts before "area".
            Collections.sort(v);
        }

        // A DefaultComboBoxModel built from a non-empty vector selects its first element, here the
        // first name in sorted order.
        jComboBoxAttributeName.setModel(new DefaultComboBoxModel<String>(v));

        if (LastSelectedAttributeName != null && v.contains(LastSelectedAttributeName)) {
            jComboBoxAttributeName.setSelectedItem(LastSelectedAttributeName);
        }

        // The editors are refreshed after the model swap so they follow whichever selection the
        // new model ended with.
        setUIFromAttributeValues();

        setVisualCues();
    }

    public Color getSampleBackgroundColor() {
        return _sampleBackgroundColor;
    }

    /**
     * The colour is applied now and stored so that setUIFromAttributeValues reapplies it on every
     * later selection.
     */
    public void setSampleBackgroundColor(Color sampleBackgroundColor) {
        this._sampleBackgroundColor = sampleBackgroundColor;
        attributeSample.setBackground(sampleBackgroundColor);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private org.gartarex.mpvtgui.dialogs.attributes.AttributeSample attributeSample;
    private javax.swing.JButton jButtonCopyAttribute;
    private javax.swing.JButton jButtonDeleteAttribute;
    private javax.swing.JButton jButtonNewAttribute;
    /**
     * Raw combo type; its items are the String attribute names, which are cast back where they are
     * read.
     */
    private javax.swing.JComboBox jComboBoxAttributeName;
    private javax.swing.JLabel jLabelAttributeName;
    private javax.swing.JPanel jPanelAttributePanel;
    private org.gartarex.mpvtgui.dialogs.attributes.LineEditor lineEditor;
    private org.gartarex.mpvtgui.dialogs.attributes.PointEditor pointEditor;
    // End of variables declaration//GEN-END:variables
}
