/*
 * Exposes the attribute schema name as a read-only String property on a property sheet, reading
 * and writing it on the shared workspace settings. Its editor is an AttributeEditorWrapperHelper,
 * created on first request and then reused, whose custom editor opens the attribute schema dialog.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.nodes.PropertySupport;

/**
 * Property sheet wrapper to support managing the workspace attribute
 */
public class AttributeEditorWrapper
        extends PropertySupport.ReadOnly<String> {

    public static final String PROPERTYNAME = "AttributeEditor";
    public static final String PROPERTYDISPLAY = "Attribute Editor";
    public static final String PROPERTYDESCRIPTION = "Edit application-wide attribute sets used by all sessions and map panels";

    private final ICommonWorkspaceSettings _workspaceSettings;
    /**
     * Cached so that repeated sheet requests return the same editor, and with it the same dialog.
     */
    private AttributeEditorWrapperHelper _myAttributeEditorWrapperHelper = null;

    public AttributeEditorWrapper(ICommonWorkspaceSettings workspaceSettings) {
        super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
        _workspaceSettings = workspaceSettings;
    }

    @Override
    public String getValue() throws IllegalAccessException, InvocationTargetException {
        return _workspaceSettings.getAttributeSchemaName();
    }

    @Override
    public void setValue(String attributeSchemaName) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
         _workspaceSettings.setAttributeSchemaName(attributeSchemaName);
    }



    @Override
    public PropertyEditor getPropertyEditor() {
        try {
            if(_myAttributeEditorWrapperHelper == null) {
                // use fixed instance
                _myAttributeEditorWrapperHelper = new AttributeEditorWrapperHelper(_workspaceSettings, false);
            }
            return _myAttributeEditorWrapperHelper;
        } catch (Exception exception) {
            // If building the helper throws, the default property editor for a String is returned
            // instead.
            return super.getPropertyEditor();
        }

    }
}
