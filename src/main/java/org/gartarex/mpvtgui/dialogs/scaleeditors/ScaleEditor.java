/*
 * Swing panel for picking a scale by name from the scale manager and editing it in one of three
 * stacked editor cards (log, explicit, linear). A selection change in the combo box runs
 * jComboBoxScaleNameActionPerformed, which calls setVisualCues to set the button states and show
 * the card matching the scale's type, then loads the stored definition into the card now showing.
 * The New, Copy and Delete handlers update both the manager and the combo model, then refresh the
 * cues. The _inCtor flag stops setVisualCues from acting while components are still being built,
 * because changing the combo model or selection fires the combo's action listener.
 * getSelectedScaleDefinition reads the definition back from whichever editor card is showing.
 */
package org.gartarex.mpvtgui.dialogs.scaleeditors;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.dialogs.helpers.Util;
import org.gartarex.mpvtgui.prefs.palette.ExplicitScaleDefinition;
import org.gartarex.mpvtgui.prefs.palette.IScaleDefinition;
import org.gartarex.mpvtgui.prefs.palette.IScaleManager;
import org.gartarex.mpvtgui.prefs.palette.LinearScaleDefinition;
import org.gartarex.mpvtgui.prefs.palette.LogScaleDefinition;

/**
 * Embeddable panel for choosing, creating, copying, deleting and editing the
 * scales held by a scale manager.
 */
public class ScaleEditor extends javax.swing.JPanel {

    /**
     * Source of the names listed in the combo box and of the definitions loaded into the editor
     * cards; stays null when the no-argument constructor is used.
     */
    IScaleManager _scaleManager = null;
    /**
     * When true, setVisualCues disables the combo box, and with it the New, Copy and Delete
     * buttons, since their enabled state is derived from the combo's.
     */
    boolean _disableScaleDropdown;
    /**
     * True only while a constructor is building the panel; setVisualCues returns at once while it
     * is set.
     */
    private boolean _inCtor = false;

    /**
     * Creates new form ScaleEditor
     */
    public ScaleEditor() {
        // No scale manager is given here, so the combo box keeps the empty model built by
        // initComponents.
        _inCtor = true;

        initComponents();

        _inCtor = false;
    }
    
    /**
     * 
     * @param scaleManager The scalemanager to work with. 
     */
    public ScaleEditor(IScaleManager scaleManager) {
        // Defaults to the manager's first scale name, or null when it has none; a null manager
        // throws here before any component is built.
        this(scaleManager, (scaleManager.getScaleNames().length>0)?scaleManager.getScaleNames()[0]:null, false);
    }
    
    /**
     * 
     * @param scaleManager The scale manager to use with this panel
     * @param disableScaleDropdown If true, the scale dropdown is greyed out.
     */
    public ScaleEditor(IScaleManager scaleManager, boolean disableScaleDropdown) {
        // Same default-name rule as the one-argument constructor, with the dropdown-disable flag
        // passed through.
        this(scaleManager, (scaleManager.getScaleNames().length>0)?scaleManager.getScaleNames()[0]:null, disableScaleDropdown);
    }

    /**
     * Creates new form ScaleEditor
     *
     * @param scaleManager The scale manager to use with this panel.
     * @param defaultScaleName If null, the first item is chosen.
     * @param disableScaleDropdown If true, the scale dropdown is greyed out.
     */
    public ScaleEditor(IScaleManager scaleManager, String defaultScaleName, boolean disableScaleDropdown) {
        // Raised before initComponents because setting the combo model and selection below fires
        // the action handler, whose call to setVisualCues must do nothing yet.
        _inCtor = true;

        // Any setup failure is swallowed; the finally block still clears the flag so later
        // setVisualCues calls take effect.
        try {
            _scaleManager = scaleManager;
            _disableScaleDropdown = disableScaleDropdown;

            initComponents();

            // A DefaultComboBoxModel built from a non-empty array selects its first element, so
            // the first scale is selected even when defaultScaleName is null.
            this.jComboBoxScaleName.setModel(new DefaultComboBoxModel(_scaleManager.getScaleNames()));
            if (defaultScaleName != null) {
                // Changing the model's selection fires the action handler, which loads the named
                // scale into the card showing at that moment; that is the log card, the first one
                // added in initComponents.
                setSelectedScaleName(defaultScaleName);
            }
        } catch (Exception ex) {
        } finally {
            _inCtor = false;
        }

        try {
            // Runs after the flag is cleared, so the card for the selected scale's type is shown
            // first and the definition below goes into the correct editor.
            setVisualCues();
            IScaleEditorHelper currentScaleEditor = getCurrentScaleEditorHelper();
            // Loads the scale named by defaultScaleName, not the combo's current selection; any
            // failure, including a missing editor card, is silently ignored.
            currentScaleEditor.setScaleDefinition(_scaleManager.getScale(defaultScaleName));
        } catch (Exception ex) {
        }
    }

    /**
     * Uses currently selected scale name and scales to configure the dialog's
     * components approximately as they were originally configured.
     */
    public void setVisualCues() {
        //don't cause any state changes if we're in the ctor.
        if (_inCtor) {
            // Skipping here leaves button states and the shown card exactly as initComponents left
            // them.
            return;
        }
        try {
            // The name comes straight from the combo model, so a scale the manager no longer holds
            // leads to the else branch below.
            String scaleName = getSelectedScaleName();
            IScaleDefinition d = _scaleManager.getScale(scaleName);
            if (d != null) {
                jLabelScaleType.setText("Scale Type: " + d.getScaleType().toString());
                // Copy and Delete need an enabled combo holding at least one name; New needs only
                // an enabled combo, so it stays usable on an empty list.
                jComboBoxScaleName.setEnabled(!_disableScaleDropdown);
                jButtonCopyScale.setEnabled(jComboBoxScaleName.isEnabled() && jComboBoxScaleName.getItemCount()>0);
                jButtonDeleteScale.setEnabled(jComboBoxScaleName.isEnabled() && jComboBoxScaleName.getItemCount()>0);
                jButtonNewScale.setEnabled(jComboBoxScaleName.isEnabled());

                // Editors may have been disabled by an earlier pass over an unknown or missing
                // scale, so they are re-enabled before a card is shown.
                Util.cascadeEnableComponent(jPanelScaleDefs);
                // The strings passed to show must match the constraint keys used when the cards
                // were added in initComponents.
                CardLayout layout = (CardLayout) jPanelScaleDefs.getLayout();
                switch (d.getScaleType()) {
                    case Linear:
                        layout.show(jPanelScaleDefs, "linear");
                        break;
                    case Logarithmic:
                        layout.show(jPanelScaleDefs, "log");
                        break;
                    case Explicit:
                        layout.show(jPanelScaleDefs, "explicit");
                        break;
                    default:
                        // A type with no editor card disables every editor and Copy; Delete stays
                        // enabled when a name is selected, so the entry can still be removed.
                        Util.cascadeDisableComponent(jPanelScaleDefs);
                        jButtonCopyScale.setEnabled(false);
                        if (scaleName == null) {
                            jButtonDeleteScale.setEnabled(false);
                        }
                }
            } else {
                // No definition found for the selected name: same handling as an unknown type.
                Util.cascadeDisableComponent(jPanelScaleDefs);
                jButtonCopyScale.setEnabled(false);
                if (scaleName == null) {
                    jButtonDeleteScale.setEnabled(false);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Get the currently selected scale name with no regard to what the panel contents might hold.
     * @return the selected scale name, or null if none is selected
     */
    public String getSelectedScaleName() {
        // Returns the combo model's selection as-is, ignoring any unsaved edits in the editor
        // card.
        return (String)this.jComboBoxScaleName.getModel().getSelectedItem();
    }
    
    /**
     * Setting the selection fires the combo's action handler, which refreshes the cues and reloads
     * the editor card.
     */
    public void setSelectedScaleName(String scaleName){
        this.jComboBoxScaleName.getModel().setSelectedItem(scaleName);
    }

    /**
     * CardLayout keeps only the card on show visible, so the first visible helper is the editor on
     * screen; returns null if there is none, and callers dereference the result without a check.
     */
    IScaleEditorHelper getCurrentScaleEditorHelper() {
        for (Component c : this.jPanelScaleDefs.getComponents()) {
            if (c.isVisible() && c instanceof IScaleEditorHelper) {
                return (IScaleEditorHelper) c;
            }
        }
        return null;
    }

    /**
     * Builds the result from the editor card's current field values, so it reflects edits not yet
     * stored in the manager.
     */
    public IScaleDefinition getSelectedScaleDefinition() {
        IScaleEditorHelper currentScaleEditor = getCurrentScaleEditorHelper();
        return currentScaleEditor.getScaleDefinition();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // Builds and wires the components; this layout code is regenerated by a form tool, so hand
        // edits here can be overwritten.
        jLabelScaleName = new javax.swing.JLabel();
        jComboBoxScaleName = new javax.swing.JComboBox<String>();
        jButtonNewScale = new javax.swing.JButton();
        jButtonCopyScale = new javax.swing.JButton();
        jButtonDeleteScale = new javax.swing.JButton();
        jLabelScaleType = new javax.swing.JLabel();
        jPanelScaleDefs = new javax.swing.JPanel();
        logScalePanel1 = new org.gartarex.mpvtgui.dialogs.scaleeditors.LogScalePanel();
        explicitScaleEditor1 = new org.gartarex.mpvtgui.dialogs.scaleeditors.ExplicitScalePanel();
        linearScalePanel1 = new org.gartarex.mpvtgui.dialogs.scaleeditors.LinearScalePanel();

        jLabelScaleName.setText("Scale:");

        jComboBoxScaleName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxScaleNameActionPerformed(evt);
            }
        });

        jButtonNewScale.setText("New...");
        jButtonNewScale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonNewScaleActionPerformed(evt);
            }
        });

        jButtonCopyScale.setText("Copy...");
        jButtonCopyScale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCopyScaleActionPerformed(evt);
            }
        });

        jButtonDeleteScale.setText("Delete...");
        jButtonDeleteScale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteScaleActionPerformed(evt);
            }
        });

        jLabelScaleType.setText("Scale Type:");

        // Each editor is added under a key ("log", "explicit", "linear") that setVisualCues passes
        // to CardLayout.show.
        jPanelScaleDefs.setLayout(new java.awt.CardLayout());

        logScalePanel1.setName(""); // NOI18N
        // Added first, so under CardLayout the log card is the one visible until setVisualCues
        // shows another.
        jPanelScaleDefs.add(logScalePanel1, "log");

        explicitScaleEditor1.setName(""); // NOI18N
        jPanelScaleDefs.add(explicitScaleEditor1, "explicit");

        linearScalePanel1.setName(""); // NOI18N
        linearScalePanel1.setOpaque(false);
        jPanelScaleDefs.add(linearScalePanel1, "linear");

        // The combo box grows horizontally from 112 pixels; the editor card area fills the full
        // width and grows vertically from a preferred height of 230.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(27, 27, 27)
                        .addComponent(jLabelScaleName)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxScaleName, 0, 112, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonNewScale)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonCopyScale)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonDeleteScale))
                    .addComponent(jLabelScaleType, javax.swing.GroupLayout.PREFERRED_SIZE, 162, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(54, 54, 54))
            .addComponent(jPanelScaleDefs, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelScaleName)
                    .addComponent(jComboBoxScaleName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonNewScale)
                    .addComponent(jButtonCopyScale)
                    .addComponent(jButtonDeleteScale))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelScaleType)
                .addGap(11, 11, 11)
                .addComponent(jPanelScaleDefs, javax.swing.GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE))
        );
    }// </editor-fold>                        

    private void jButtonNewScaleActionPerformed(java.awt.event.ActionEvent evt) {                                                
        // The result is read right after setVisible, so this relies on the dialog blocking until
        // it is dismissed; it opens with an empty name and the linear type preselected.
        NewScaleDialog dialog = new NewScaleDialog(SwingUtilities.windowForComponent(this), true, "", IScaleDefinition.AttributeType.Linear, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getDismissOption() == JOptionPane.OK_OPTION) {
            String newScaleName = dialog.getScaleName();
            try {
                // Blocks duplicate names: an existing scale with the same name leads to the error
                // message instead of a new entry.
                if (null == _scaleManager.getScale(newScaleName)) {
                    IScaleDefinition newScaleDef = null;
                    // Maps the chosen type to a concrete definition class.
                    if (dialog.getScaleType() == IScaleDefinition.AttributeType.Linear) {
                        newScaleDef = new LinearScaleDefinition(newScaleName);
                    } else if (dialog.getScaleType() == IScaleDefinition.AttributeType.Logarithmic) {
                        newScaleDef = new LogScaleDefinition(newScaleName);
                    } else if (dialog.getScaleType() == IScaleDefinition.AttributeType.Explicit) {
                        newScaleDef = new ExplicitScaleDefinition(newScaleName);
                    }
                    // The manager is updated first; if it throws, the combo list is left untouched
                    // and the message below is shown.
                    _scaleManager.addScale(newScaleDef);
                    ((DefaultComboBoxModel) this.jComboBoxScaleName.getModel()).addElement(newScaleDef.getScaleName());
                    //select the new item in the combobox
                    this.jComboBoxScaleName.getModel().setSelectedItem(newScaleDef.getScaleName());
                    // Runs again after the selection change has already fired the handler, so
                    // buttons and card match the new scale.
                    setVisualCues();
                } else {
                    JOptionPane.showMessageDialog(this, "Error. A scale with the name " + newScaleName + " already exists.", "Error", JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Scale could not be created. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }                                               

    private void jButtonCopyScaleActionPerformed(java.awt.event.ActionEvent evt) {                                                 
        // Proposes "Copy of " plus the current name; a null result means the dialog was cancelled,
        // while an empty string is still passed on to cloneScale.
        String newScaleName = JOptionPane.showInputDialog(this, "Enter New Scale Name:", "Copy of " + getSelectedScaleName());
        if (newScaleName != null) {
            try {
                // The copy's name is taken from the returned definition, then added to the list
                // and selected so its editor is loaded.
                IScaleDefinition sd = _scaleManager.cloneScale(getSelectedScaleName(), newScaleName);
                ((DefaultComboBoxModel) this.jComboBoxScaleName.getModel()).addElement(sd.getScaleName());
                this.jComboBoxScaleName.getModel().setSelectedItem(sd.getScaleName());
                setVisualCues();
            } catch (Exception ex) {
                // Any failure from cloneScale, whatever the manager rejects, is reported here and
                // leaves the list unchanged.
                JOptionPane.showMessageDialog(this, "Scale could not be copied. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }                                                

    private void jButtonDeleteScaleActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        // The dialog returns YES_OPTION only on an explicit yes; No or closing the dialog leaves
        // everything as it was.
        int i = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the scale " + getSelectedScaleName() + "?", "Confirm Deletion", JOptionPane.YES_NO_OPTION);
        if (JOptionPane.YES_OPTION == i) {
            // Read again after the dialog, but it is the same selection shown in the prompt.
            String scaleToDelete = getSelectedScaleName();
            DefaultComboBoxModel model = (DefaultComboBoxModel) this.jComboBoxScaleName.getModel();
            // Removing the selected element makes DefaultComboBoxModel select the previous item,
            // or the next one when it was first, or null when it was the only one; that fires the
            // handler and reloads the editor.
            model.removeElement(scaleToDelete);
            try {
                // Runs after the list change, so the name is already gone from the combo even if
                // the manager call throws, and such a failure is not reported.
                _scaleManager.deleteScale(scaleToDelete);
                setVisualCues();
            } catch (Exception ex) {
            }
        }

    }                                                  

    private void jComboBoxScaleNameActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        // Fetches the editor shown before the selection changed; this throws if no card is
        // visible.
        IScaleEditorHelper currentScaleEditor = getCurrentScaleEditorHelper();
        currentScaleEditor.getScaleDefinition();

        // Called before re-fetching the editor so the card shown matches the new scale's type.
        setVisualCues();
        String scaleName = getSelectedScaleName();
        if (scaleName == null) {
            // The condition is false on this path, so false is passed for a null selection, for
            // example after the last scale is deleted.
            Util.cascadeEnableComponent(jPanelScaleDefs, scaleName != null);
            return;
        }
        try {
            IScaleDefinition d = _scaleManager.getScale(scaleName);

            // Fetched again because setVisualCues may have switched to a different card.
            currentScaleEditor = getCurrentScaleEditorHelper();
            currentScaleEditor.setScaleDefinition(d);
        } catch (Exception ex) {
        }

    }                                                  


    // Variables declaration - do not modify                     
    private org.gartarex.mpvtgui.dialogs.scaleeditors.ExplicitScalePanel explicitScaleEditor1;
    /**
     * Enabled only when the combo is enabled and holds at least one name, or disabled for a
     * missing or unknown scale.
     */
    private javax.swing.JButton jButtonCopyScale;
    private javax.swing.JButton jButtonDeleteScale;
    private javax.swing.JButton jButtonNewScale;
    /**
     * Its model is always a DefaultComboBoxModel, which the New, Copy and Delete handlers cast to
     * in order to add or remove names.
     */
    private javax.swing.JComboBox<String> jComboBoxScaleName;
    private javax.swing.JLabel jLabelScaleName;
    private javax.swing.JLabel jLabelScaleType;
    /**
     * Card container for the three editors; exactly one card is visible at a time.
     */
    private javax.swing.JPanel jPanelScaleDefs;
    private org.gartarex.mpvtgui.dialogs.scaleeditors.LinearScalePanel linearScalePanel1;
    private org.gartarex.mpvtgui.dialogs.scaleeditors.LogScalePanel logScalePanel1;
    // End of variables declaration                   

}
