/*
 * A property editor whose value is never stored: it is read each time from the attribute manager's
 * preferred schema name. Its custom editor is a modal AttributeSchemaDialog that is built on first
 * use. On later uses the dialog is reused, with its selection moved to the current schema name.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import org.gartarex.mpvtgui.dialogs.attributes.AttributeSchemaDialog;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.windows.WindowManager;

/**
 * The attribute helper determines how the attribute editor behaves.
 */
class AttributeEditorWrapperHelper
    extends PropertyEditorSupport {


    private AttributeSchemaDialog _attributeDialog;
    private final ICommonWorkspaceSettings _workspaceSettings;
    /**
     * Passed unchanged to the dialog's constructor.
     */
    private final boolean _disableSchemaDropdown;


    public AttributeEditorWrapperHelper(ICommonWorkspaceSettings workspaceSettings, boolean disableSchemaDropdown) {
        _workspaceSettings = workspaceSettings;
        _disableSchemaDropdown = disableSchemaDropdown;
    }

    @Override
    public String getAsText() {
        // Text is the getValue result cast to String.
        return (String) this.getValue();
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
         // Text input is routed through setValue.
         this.setValue(text);
    }



    @Override
    public Object getValue() {            
        // Read live from the settings, so getAsText always shows the current preferred name.
        return _workspaceSettings.getAttributeManager().getPreferredSchemaName();
    }



    @Override
    public void setValue(Object value) {
   
    }  

    @Override
    public Component getCustomEditor() {

        if (_attributeDialog == null) {
            // The dialog is built with a null owner and the modal flag true, and is positioned
            // relative to the application's main window.
            _attributeDialog = new AttributeSchemaDialog(null, true, _workspaceSettings, _disableSchemaDropdown);
            _attributeDialog.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
        } else if(!_workspaceSettings.getAttributeSchemaName().equals(_attributeDialog.getSelectedSchemaName())) {
            _attributeDialog.setSelectedSchemaName(_workspaceSettings.getAttributeSchemaName());
        }

        return _attributeDialog;
    }

    @Override
    public boolean supportsCustomEditor() {
        // Returning true makes the property sheet offer a button that opens getCustomEditor.
        return true;
    }



}
