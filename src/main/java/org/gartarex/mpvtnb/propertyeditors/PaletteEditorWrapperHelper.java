/*
 * Adapts the workspace's palette settings to the JavaBeans property editor contract, so a property
 * sheet can show the preferred palette's name as text and open a palette dialog as the custom
 * editor. Text comes from getValue. A single dialog is built on the first request and reused after
 * that, and on each later request its selection is brought back in line with the settings' palette
 * name.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import org.gartarex.mpvtgui.dialogs.palettes.PaletteDialog;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.windows.WindowManager;

public class PaletteEditorWrapperHelper extends PropertyEditorSupport
{

    private final ICommonWorkspaceSettings _workspaceSettings;
    private boolean _disablePaletteDropdown;
    /**
     * Created lazily by getCustomEditor and kept for every later call, so the same dialog instance
     * and its state survive between openings.
     */
    private PaletteDialog _paletteDialog;

    public PaletteEditorWrapperHelper(ICommonWorkspaceSettings workspaceSettings, boolean disablePaletteDropdown)
    {
        this._workspaceSettings = workspaceSettings;
        this._disablePaletteDropdown = disablePaletteDropdown;
    }

    @Override
    public String getAsText()
    {
        return (String)getValue();
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException
    {
        setValue(text);
    }

    @Override
    public java.lang.Object getValue()
    {
        // Any exception thrown anywhere along this lookup chain, such as a missing manager or
        // palette, yields the empty string instead of reaching the property sheet.
        try
        {

            return _workspaceSettings.getPaletteManager().getPreferredPalette().getPaletteName();
        }
        catch (Exception e)
        {
        }
        return "";
    }

    @Override

    public void setValue(Object value)
    {
    }

    @Override
    public Component getCustomEditor()
    {
        if (_paletteDialog == null)
        {
            _paletteDialog = new PaletteDialog(null, true, _workspaceSettings, _disablePaletteDropdown);
            _paletteDialog.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
        }
        else if (!_workspaceSettings.getPaletteName().equals(_paletteDialog.getSelectedPaletteName()))
        {
            _paletteDialog.setSelectedPaletteName(_workspaceSettings.getPaletteName());
        }

        return _paletteDialog;
    }

    @Override
    public boolean supportsCustomEditor()
    {
        return true;
    }
}
