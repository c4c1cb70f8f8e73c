/*
 * Menu action that clears a workspace settings object's own scale name and is labelled as
 * reverting to the named parent's scale; failures are shown in an error box.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.windows.TopComponent;

public class InheritParentScaleSettings extends AbstractAction
{    
    ICommonWorkspaceSettings _workspaceSettings;
    
    public InheritParentScaleSettings(ICommonWorkspaceSettings workspaceSettings, String parentName)
    {
        super("Revert to using " + parentName + " Scale");
        _workspaceSettings = workspaceSettings;
        // Enabled only when the scale name is not already inherited and a parent exists, judged
        // once at construction.
        this.setEnabled(_workspaceSettings.isScaleNameInherited() == false && _workspaceSettings.getParent() != null);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        
        try
        {
            // Null clears this object's own scale name; any exception is reported below.
            _workspaceSettings.setScaleName(null);
        }
        catch(Exception exception)
        {
            JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to revert to inheriting scale settings:" + exception.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    } 
}
