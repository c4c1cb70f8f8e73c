package org.gartarex.mpvtnb.propertyeditors;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.nodes.PropertySupport;

/**
 * As with all complex editors, the interface to the actual setting of the
 * values is performed in a secondary wrapper class. The original presents the
 * string text display, the wrapper class allows editing of the actual values.
 *
 */
public class PaletteEditorWrapper extends PropertySupport.ReadOnly<String> {

    public final static String PROPERTYNAME = "PaletteEditor";
    public final static String PROPERTYDISPLAY = "Palette Editor";
    public final static String PROPERTYDESCRIPTION = "Edit application-wide color palettes used by all sessions and map panels";
    private final ICommonWorkspaceSettings _workspaceSettings;
    private PaletteEditorWrapperHelper _myPaletteEditorWrapperHelper = null;

    /**
     * The editor helper is created lazily, on the first call to getPropertyEditor.
     */
    public PaletteEditorWrapper(ICommonWorkspaceSettings workspaceSettings) {
        super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
        _workspaceSettings = workspaceSettings;
    }

    @Override
    public String getValue() throws IllegalAccessException, InvocationTargetException {
        return _workspaceSettings.getPaletteName();
    }

    @Override
    public void setValue(String paletteName) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        _workspaceSettings.setPaletteName(paletteName);
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        // If constructing the helper throws, the default String editor is returned and the field
        // stays null, so the next call tries again.
        try {
            if (_myPaletteEditorWrapperHelper == null) {
                _myPaletteEditorWrapperHelper = new PaletteEditorWrapperHelper(_workspaceSettings, false);
            }
            return _myPaletteEditorWrapperHelper;
        } catch (Exception ioe) {
            return super.getPropertyEditor();
        }
    }
}
