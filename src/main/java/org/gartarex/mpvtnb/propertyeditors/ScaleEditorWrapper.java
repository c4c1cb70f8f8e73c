/*
 * Read-only node property that shows the workspace's current scale name and supplies a
 * ScaleEditorWrapperHelper as its editor, which opens the scale dialog. The helper is built on
 * first request and reused. If building it throws, the framework's default String editor is
 * returned instead, and the next call tries to build the helper again.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.nodes.PropertySupport;

public class ScaleEditorWrapper extends PropertySupport.ReadOnly<String> {

    public static final String PROPERTYNAME = "ScaleEditor";
    public static final String PROPERTYDISPLAY = "Scale Editor";
    public static final String PROPERTYDESCRIPTION = "Edit application-wide scales used by all sessions and map panels";
    private final ICommonWorkspaceSettings _workspaceSettings;
    private ScaleEditorWrapperHelper _myScaleEditorWrapperHelper = null;

    public ScaleEditorWrapper(ICommonWorkspaceSettings workspaceSettings) {
        super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
        _workspaceSettings = workspaceSettings;
    }

    @Override
    public String getValue() throws IllegalAccessException, InvocationTargetException {
        // Read live from the workspace settings, so the shown name follows changes made elsewhere.
        return _workspaceSettings.getScaleName();
    }

    @Override
    public void setValue(String scaleName) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Although the property is declared read-only, a direct call still forwards the name to
        // the workspace settings.
        _workspaceSettings.setScaleName(scaleName);
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        try {
            if (_myScaleEditorWrapperHelper == null) {
                // false leaves the dialog's scale dropdown enabled, unlike ScaleNameEditor, which
                // passes true.
                _myScaleEditorWrapperHelper = new ScaleEditorWrapperHelper(_workspaceSettings, false);
            }
            return _myScaleEditorWrapperHelper;
        } catch (Exception exception) {
            // The field stays null after a failure, so the next request retries construction.
            return super.getPropertyEditor();
        }
    }

}
