/*
 * Exposes the workspace's palette name as a read-write string property. Its editor is a drop-down
 * of the palette manager's names, backed by a palette dialog helper built with its dropdown
 * disabled. Edits arrive as property change events from that editor, and propertyChange copies the
 * editor's text into the settings, while getValue always reads straight from the settings.
 * resetPropertyChoices has to be called when the palette list or the selected name may have
 * changed outside the editor, to refresh the drop-down's choices and selection.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.nodes.PropertySupport;

public class PaletteNameEditor extends PropertySupport.ReadWrite<String> implements PropertyChangeListener
{

    public static final String PROPERTYNAME = "PaletteName";
    public static final String PROPERTYDISPLAY = "Contour Palette";
    public static final String PROPERTYDESCRIPTION = "Set the color palette to use for contouring and associated labeling.";
    private final ICommonWorkspaceSettings _workspaceSettings;
    private InPlaceDropdownPropertyEditor _palettePropEditor;

    public PaletteNameEditor(ICommonWorkspaceSettings workspaceSettings)
    {
        super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
        this._workspaceSettings = workspaceSettings;

        // The choice list and initial selection are snapshots taken here; afterwards they change
        // only through resetPropertyChoices or the editor itself.
        _palettePropEditor = new InPlaceDropdownPropertyEditor(_workspaceSettings.getPaletteManager().getPaletteNames(), _workspaceSettings.getPaletteName(), new PaletteEditorWrapperHelper(_workspaceSettings, true));
        // Registering this object as the listener is what routes the user's pick back into the
        // settings through propertyChange.
        _palettePropEditor.addPropertyChangeListener(this);
    }

    public String getValue() throws IllegalAccessException, InvocationTargetException
    {
        return _workspaceSettings.getPaletteName();
    }

    public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
    {
    }

    public PropertyEditor getPropertyEditor()
    {
        return _palettePropEditor;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        String s = _palettePropEditor.getAsText();
        // A null text is ignored, so the palette name in the settings is never cleared from here.
        // An unchanged text is not written either, so an inherited name stays inherited.
        if (s != null && !s.equals(_workspaceSettings.getPaletteName()))
        {
            _workspaceSettings.setPaletteName(s);
        }
    }

    public void resetPropertyChoices()
    {
        // The arrays are compared element by element, so a fresh array holding the same names in
        // the same order leaves the editor's list untouched.
        if (!Arrays.equals(_palettePropEditor._values, _workspaceSettings.getPaletteManager().getPaletteNames()))
        {
            _palettePropEditor._values = _workspaceSettings.getPaletteManager().getPaletteNames();
        }
        if (!_palettePropEditor.getAsText().equals(_workspaceSettings.getPaletteName()))
        {
            _palettePropEditor.setAsText(_workspaceSettings.getPaletteName());
        }
    }
}
