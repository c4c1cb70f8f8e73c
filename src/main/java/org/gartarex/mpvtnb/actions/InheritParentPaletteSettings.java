/*
 * Menu action that clears a workspace settings object's own palette name and is labelled as
 * reverting to the named parent's palette; failures are shown in an error box.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.windows.TopComponent;

public class InheritParentPaletteSettings extends AbstractAction
{    
    ICommonWorkspaceSettings _workspaceSettings;
    
    public InheritParentPaletteSettings(ICommonWorkspaceSettings workspaceSettings, String parentName)
    {
        super("Revert to using " + parentName + " Palette");
        _workspaceSettings = workspaceSettings;
        // Enabled only when the palette name is not already inherited and a parent exists, judged
        // once at construction.
        this.setEnabled(_workspaceSettings.isPaletteNameInherited() == false && _workspaceSettings.getParent() != null);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        
        try
        {
            // Passing null removes this object's own palette name; any exception goes to the
            // message below.
            _workspaceSettings.setPaletteName(null);
        }
        catch(Exception exception)
        {
            JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to revert to inheriting palette settings:" + exception.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    } 
}
