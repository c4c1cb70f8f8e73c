/*
 * Menu action that clears a workspace settings object's own map projection values and is labelled
 * as reverting to the named parent's projection. Failures are reported in an error box over the
 * activated top component.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.windows.TopComponent;

public class InheritParentMapProjectionSettings extends AbstractAction
{    
    ICommonWorkspaceSettings _workspaceSettings;
    
    public InheritParentMapProjectionSettings(ICommonWorkspaceSettings workspaceSettings, String parentName)
    {
        super("Revert to using " + parentName + " Map Projection");
        _workspaceSettings = workspaceSettings;
        // Enabled only when the projection converter is not already inherited and a parent exists;
        // this is worked out once here and does not follow later changes.
        this.setEnabled(_workspaceSettings.isMapProjectionCoordinateConverterInherited() == false && _workspaceSettings.getParent() != null);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        
        try
        {
            _workspaceSettings.setProjectionCoordinatesAdjustedForData(null);
            _workspaceSettings.setMapProjectionCoordinateConverter(null);
        }
        catch(Exception exception)
        {
            JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to revert to inheriting map projectiont settings:" + exception.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    } 
}
