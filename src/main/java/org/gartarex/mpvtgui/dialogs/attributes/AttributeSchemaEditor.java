/*
 * Shows the attribute schemas held by an IAttributeManager in a sorted dropdown, lets the user
 * create, copy, delete or mark one as preferred, and shows the selected schema's attributes in an
 * embedded AttributeEditor. Each selection change in the dropdown loads that schema from the
 * manager into the editor and ticks the preferred checkbox when the name equals the manager's
 * preferred schema. The button handlers change the manager first, then update the dropdown, then
 * call setVisualCues to recompute which controls are enabled. Construction must run initComponents
 * before setAttributeManager, because the latter replaces the dropdown's model.
 */
package org.gartarex.mpvtgui.dialogs.attributes;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeManager;
import org.gartarex.mpvtutil.util.PrefsHelper;

public class AttributeSchemaEditor extends JPanel {

    /**
     * Source of all schema names and contents; it stays null when the no-argument constructor is
     * used, and the handlers then throw on it inside their try blocks.
     */
    private IAttributeManager _attribManager = null;
    /**
     * Kept so the getter can return it; the value that takes effect is the one forwarded to the
     * embedded editor.
     */
    private Color _sampleBackgroundColor = null;
    /**
     * When true, setVisualCues disables the dropdown, the New, Copy and Delete buttons and the
     * preferred checkbox; it is set only by the constructor.
     */
    private boolean _disableSchemaDropdown;

    /** Creates new form AttributeSchemaEditor */
    public AttributeSchemaEditor() {
        // With a null manager the full constructor builds the widgets and returns early, so the
        // dropdown is empty and the sample colour field stays null.
        this(null);
    }

    public AttributeSchemaEditor(IAttributeManager attribManager) {
        this(attribManager, Color.white);
    }

    public AttributeSchemaEditor(IAttributeManager attribManager, Color sampleBackgroundColor) {
        this(attribManager, sampleBackgroundColor, false);
    }

    public AttributeSchemaEditor(IAttributeManager attribManager, boolean disableSchemaDropdown) {
        // Passing null as the schema name makes the full constructor select the manager's
        // preferred schema.
        this(attribManager, null, Color.white, disableSchemaDropdown);
    }

    public AttributeSchemaEditor(IAttributeManager attribManager, Color sampleBackgroundColor, boolean disableSchemaDropdown) {
        this(attribManager, null, sampleBackgroundColor, disableSchemaDropdown);
    }

    /**
     * Order matters: widgets must exist before setAttributeManager fills the dropdown, and
     * _disableSchemaDropdown must be assigned before setVisualCues reads it.
     */
    public AttributeSchemaEditor(IAttributeManager attribManager, String defaultAttributeSchema, Color sampleBackgroundColor, boolean disableSchemaDropdown) {
        initComponents();
        if (attribManager == null) {
            return;
        }

        setAttributeManager(attribManager);
        if (defaultAttributeSchema == null) {
            defaultAttributeSchema = attribManager.getPreferredSchemaName();
        }
        // On a non-editable combo box an unknown name leaves the selection unchanged, so the
        // alphabetically first schema chosen by setAttributeManager stays selected.
        jComboBoxSchemaName.setSelectedItem(defaultAttributeSchema);
        setSampleBackgroundColor(sampleBackgroundColor);

        _disableSchemaDropdown = disableSchemaDropdown;

        setVisualCues();

    }

    /**
     * Copy, Delete and the checkbox act on the selected schema, so they follow the dropdown's
     * enabled state, while New only needs the flag to be off. Example: a manager with zero schemas
     * and the flag off gives a disabled dropdown, Copy, Delete and checkbox, and an enabled New
     * button. With no manager the method returns and leaves every state as it was.
     */
    public void setVisualCues() {
        if (_attribManager == null) {
            return;
        }

        this.jComboBoxSchemaName.setEnabled(_attribManager != null && _attribManager.getSchemaNames().length > 0 && !_disableSchemaDropdown);
        this.jButtonNewSchema.setEnabled(!_disableSchemaDropdown);
        this.jButtonCopySchema.setEnabled(this.jComboBoxSchemaName.isEnabled());
        this.jButtonDeleteSchema.setEnabled(this.jComboBoxSchemaName.isEnabled());
        this.jCheckBoxSetAsPreferredSchema.setEnabled(this.jComboBoxSchemaName.isEnabled());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates the widgets and wires each control to its handler method. The layout puts the
        // label, a 135-pixel-wide dropdown and the three buttons in one row, the checkbox below it
        // indented by 10 pixels, and the titled attribute panel in the remaining space.
        jLabelSchemaName = new JLabel();
        jComboBoxSchemaName = new JComboBox();
        jButtonNewSchema = new JButton();
        jButtonCopySchema = new JButton();
        jButtonDeleteSchema = new JButton();
        jPanel1 = new JPanel();
        attributeEditor = new AttributeEditor();
        jCheckBoxSetAsPreferredSchema = new JCheckBox();

        jLabelSchemaName.setText("Schema Name:");

        // Programmatic setSelectedItem calls elsewhere in the class go through this listener too,
        // which is how a newly added or copied schema gets loaded into the editor.
        jComboBoxSchemaName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSchemaNameActionPerformed(evt);
            }
        });

        jButtonNewSchema.setText("New...");
        jButtonNewSchema.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonNewSchemaActionPerformed(evt);
            }
        });

        jButtonCopySchema.setText("Copy...");
        jButtonCopySchema.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCopySchemaActionPerformed(evt);
            }
        });

        jButtonDeleteSchema.setText("Delete...");
        jButtonDeleteSchema.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteSchemaActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("Attributes"));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(attributeEditor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The editor's preferred height is 459 pixels and it grows with the panel.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(attributeEditor, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        jCheckBoxSetAsPreferredSchema.setText("Set as Default/Preferred Schema");
        jCheckBoxSetAsPreferredSchema.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxSetAsPreferredSchemaActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(jCheckBoxSetAsPreferredSchema))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelSchemaName)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxSchemaName, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonNewSchema)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonCopySchema)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonDeleteSchema)))
                .addContainerGap())
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonNewSchema)
                    .addComponent(jButtonCopySchema)
                    .addComponent(jButtonDeleteSchema)
                    .addComponent(jComboBoxSchemaName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSchemaName))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxSetAsPreferredSchema)
                .addGap(18, 18, 18)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Any exception, including a null selection when the list is empty, is swallowed at the step
     * where it occurs, so the steps already done stay in effect. For example, the editor may show
     * the new schema while the checkbox keeps its old state.
     */
    private void jComboBoxSchemaNameActionPerformed(ActionEvent evt) {
        String schema = (String) jComboBoxSchemaName.getSelectedItem();
        try {
            HashMap<String, IAttributeDefinition> attribs = _attribManager.getSchema(schema);
            this.attributeEditor.setAttributeSet(attribs);
            jCheckBoxSetAsPreferredSchema.setSelected(schema.equals(_attribManager.getPreferredSchemaName()));
        } catch (Exception ex) {
            // errors while loading the selected schema are ignored
        }
    }

    /**
     * A cancelled dialog returns null and a blank name is rejected. The blank test trims, but the
     * stored name is used exactly as typed, including any surrounding spaces.
     */
    private void jButtonNewSchemaActionPerformed(ActionEvent evt) {
        String newSchemaName = JOptionPane.showInputDialog(this, "New Schema Name:", "");

        try {
            if (newSchemaName == null || newSchemaName.trim().length() == 0) {
                return;
            }

            // String.matches must match the whole name against the pattern from PrefsHelper; a
            // match means the name is rejected.
            if (newSchemaName.matches(PrefsHelper.REGEXDISALLOWEDNAMEPATTERN)) {
                JOptionPane.showMessageDialog(this, "Invalid name. Cannot contain commas or slash characters.", "Attribute Name Invalid", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // A non-null result from the manager means the name is already taken.
            HashMap<String, IAttributeDefinition> schema = _attribManager.getSchema(newSchemaName);
            if (schema != null) {
                JOptionPane.showMessageDialog(this, "Error. A schema with the name " + newSchemaName + " already exists.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // addItem appends without re-sorting, so a new name shows at the end of the list until
            // setAttributeManager rebuilds it. Selecting it fires the dropdown listener, which
            // loads the new schema into the editor.
            _attribManager.addSchema(newSchemaName, null);
            this.jComboBoxSchemaName.addItem(newSchemaName);
            this.jComboBoxSchemaName.setSelectedItem(newSchemaName);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Schema could not be created. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // The early returns inside the try skip this line, so it runs only after success or a
        // reported exception.
        this.setVisualCues();
    }

    private void jButtonCopySchemaActionPerformed(ActionEvent evt) {
        // The suggested name is "Copy of " plus the selected schema; with nothing selected that
        // becomes "Copy of null".
        String newSchemaName = JOptionPane.showInputDialog(this, "New Schema Name:", "Copy of " + (String) jComboBoxSchemaName.getSelectedItem());

        try {
            if (newSchemaName == null || newSchemaName.trim().length() == 0) {
                return;
            }

            // Unlike New, the copy's name is trimmed before it is validated and stored.
            newSchemaName = newSchemaName.trim();

            if (newSchemaName.matches(PrefsHelper.REGEXDISALLOWEDNAMEPATTERN)) {
                JOptionPane.showMessageDialog(this, "Invalid name. Cannot contain commas or slash characters.", "Attribute Name Invalid", JOptionPane.ERROR_MESSAGE);
                return;
            }

            HashMap<String, IAttributeDefinition> schema = _attribManager.getSchema(newSchemaName);
            if (schema != null) {
                JOptionPane.showMessageDialog(this, "Error. A schema with the name " + newSchemaName + " already exists.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Clones the schema still selected in the dropdown into the new name; the manager is
            // changed before the dropdown.
            _attribManager.cloneSchemaAndCache((String) jComboBoxSchemaName.getSelectedItem(), newSchemaName);

            this.jComboBoxSchemaName.addItem(newSchemaName);
            this.jComboBoxSchemaName.setSelectedItem(newSchemaName);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Schema could not be copied. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        this.setVisualCues();
    }

    /**
     * Nothing happens when no schema is selected or the user does not confirm.
     */
    private void jButtonDeleteSchemaActionPerformed(ActionEvent evt) {
        String schemaToDelete = (String) jComboBoxSchemaName.getSelectedItem();

        if (schemaToDelete != null) {
            if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the selected schema '" + schemaToDelete + "'?", "Confirm Deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                try {
                    _attribManager.deleteSchema(schemaToDelete);

                    // The entry is removed only after the manager deleted the schema. Removing the
                    // selected item makes the model pick another entry, and that change fires the
                    // dropdown listener, which loads the new selection.
                    this.jComboBoxSchemaName.removeItem(schemaToDelete);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Schema could not be deleted. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                // Deleting the last schema leaves the dropdown empty, so this disables the
                // dropdown, Copy, Delete and the checkbox.
                this.setVisualCues();
            }
        }
    }

    /**
     * The checkbox's new state is not read: ticking and unticking both call setPreferredSchema
     * with the selected name.
     */
    private void jCheckBoxSetAsPreferredSchemaActionPerformed(ActionEvent evt) {
        try {
            String schemaToSetAsPreferred = (String) jComboBoxSchemaName.getSelectedItem();
            _attribManager.setPreferredSchema(schemaToSetAsPreferred);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Schema could not be set as preferred. Error is: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public Color getSampleBackgroundColor() {
        return _sampleBackgroundColor;
    }

    /**
     * Forwards the colour to the embedded editor, which uses it for its sample display.
     */
    public void setSampleBackgroundColor(Color sampleBackgroundColor) {
        _sampleBackgroundColor = sampleBackgroundColor;
        this.attributeEditor.setSampleBackgroundColor(_sampleBackgroundColor);
    }

    public IAttributeManager getAttributeManager() {
        return _attribManager;
    }

    /**
     * Replaces the manager and rebuilds the dropdown from its schema names, selects the first
     * entry and loads that schema directly instead of relying on the dropdown listener.
     */
    public void setAttributeManager(IAttributeManager attribManager) {
        _attribManager = attribManager;

        Vector v = null;
        if (_attribManager == null) {
            // A null manager gives an empty list. The later getSchema call then throws and is
            // swallowed, so the editor keeps its previous attribute set.
            v = new Vector(0);
        } else {
            String[] keys = _attribManager.getSchemaNames();
            v = new Vector(keys.length);
            for (String key : keys) {
                v.add(key);
            }

            // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
            Collections.sort(v);
        }

        this.jComboBoxSchemaName.setModel(new DefaultComboBoxModel(v));
        // setSelectedIndex(0) would throw IllegalArgumentException on an empty model, hence the
        // size check.
        if (v.size() > 0) {
            this.jComboBoxSchemaName.setSelectedIndex(0);
        }

        String schema = (String) jComboBoxSchemaName.getSelectedItem();
        try {
            HashMap<String, IAttributeDefinition> attribs = _attribManager.getSchema(schema);
            this.attributeEditor.setAttributeSet(attribs);
            jCheckBoxSetAsPreferredSchema.setSelected(schema.equals(_attribManager.getPreferredSchemaName()));
        } catch (Exception ex) {
            // errors while loading the selected schema are ignored
        }
    }

    /**
     * Returns null when the dropdown is empty.
     */
    public String getSelectedSchemaName() {
        return (String) jComboBoxSchemaName.getSelectedItem();
    }

    /**
     * Selecting a listed name fires the dropdown listener and loads that schema; an unlisted name
     * leaves the current selection as it is.
     */
    public void setSelectedSchemaName(String schemaName) {
        jComboBoxSchemaName.setSelectedItem(schemaName);
    }


    /**
     * Widgets built by initComponents; attributeEditor displays the attribute set of the selected
     * schema.
     */
    private AttributeEditor attributeEditor;
    private JButton jButtonCopySchema;
    private JButton jButtonDeleteSchema;
    private JButton jButtonNewSchema;
    private JCheckBox jCheckBoxSetAsPreferredSchema;
    private JComboBox jComboBoxSchemaName;
    private JLabel jLabelSchemaName;
    private JPanel jPanel1;
}
