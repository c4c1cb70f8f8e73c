package org.gartarex.mpvtnb.propertyeditors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.nodes.PropertySupport;

/**
 * Property sheet wrapper to support selecting the map attribute schema
 */
public class AttributeSchemaNameEditor
        extends PropertySupport.ReadWrite<String> implements PropertyChangeListener {

    /**
     * Key the property sheet uses to identify this property. Display and description are shown to
     * the user.
     */
    public static final String PROPERTYNAME = "AttributeSchemaName";
    public static final String PROPERTYDISPLAY = "Map attribute schema";
    public static final String PROPERTYDESCRIPTION = "Set the attribute schema to use for map objects.";

    private final ICommonWorkspaceSettings _workspaceSettings;
    /** the attribute editor */
    private InPlaceDropdownPropertyEditor  _attributeSchemaPropEditor;

    public AttributeSchemaNameEditor(ICommonWorkspaceSettings workspaceSettings) {
        super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
        _workspaceSettings = workspaceSettings;
        // The choices are a snapshot taken here; resetPropertyChoices refreshes them. The helper,
        // created with its dropdown disabled, supplies the custom editor.
        _attributeSchemaPropEditor =new InPlaceDropdownPropertyEditor(
                _workspaceSettings.getAttributeManager().getSchemaNames(),
                _workspaceSettings.getAttributeSchemaName(),
                new AttributeEditorWrapperHelper(_workspaceSettings, true));
        _attributeSchemaPropEditor.addPropertyChangeListener(this);


    }

    @Override
    public String getValue() throws IllegalAccessException, InvocationTargetException {
        return _workspaceSettings.getAttributeSchemaName();
    }

    /**
     * Writes reach the settings through propertyChange below, when the dropdown editor changes.
     */
    @Override
    public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
      
    }



    @Override
    public PropertyEditor getPropertyEditor() {
        return _attributeSchemaPropEditor;
    }

   

    /**
     * A text in the dropdown editor that differs from the current schema name is written to the
     * settings. Null text is ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
         String s = _attributeSchemaPropEditor.getAsText();
         if(s != null && !s.equals(_workspaceSettings.getAttributeSchemaName())) {
            _workspaceSettings.setAttributeSchemaName(s);
         }
    }

    /**
     * Valid choices may change or the selected value may be set at the layer based on ui selection.
     * Brings the editor's choices and selection in line with the current settings.
     */
    public void resetPropertyChoices() {
       // Arrays.equals compares contents in order, so the choice array is only replaced when the
       // names or their order differ.
       if ( ! Arrays.equals(_attributeSchemaPropEditor._values ,
                _workspaceSettings.getAttributeManager().getSchemaNames())) {
            _attributeSchemaPropEditor._values = _workspaceSettings.getAttributeManager().getSchemaNames();
       }

        if(!_attributeSchemaPropEditor.getAsText().equals(
                _workspaceSettings.getAttributeSchemaName())) {
            _attributeSchemaPropEditor.setAsText(_workspaceSettings.getAttributeSchemaName());
        }
    }


}
