/*
 * Opens the global scale editor for one workspace settings object from a menu item labelled "Edit
 * Global Scales...". Each run first asks NodeHelper.checkInheritance whether editing may go ahead,
 * then shows a ScaleDialog placed over the window that holds the activated top component; any
 * exception along the way is shown in an error box over that component.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.dialogs.scaleeditors.ScaleDialog;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtnb.nodes.NodeHelper;
import org.openide.windows.TopComponent;

public class EditScales extends AbstractAction
{    
    ICommonWorkspaceSettings _workspaceSettings;
    
    public EditScales(ICommonWorkspaceSettings workspaceSettings)
    {
        super("Edit Global Scales...");
        _workspaceSettings = workspaceSettings;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        
        try
        {
            // When this check returns false the action ends without showing the dialog; the string
            // is the key passed to the check.
            if(!NodeHelper.checkInheritance(_workspaceSettings, "warnings/askgeneralsettingsinheritancequestion"))
                return;

           ScaleDialog dlg= new ScaleDialog(SwingUtilities.windowForComponent(tc),true,_workspaceSettings,false);
           dlg.setLocationRelativeTo(SwingUtilities.windowForComponent(tc));
           dlg.setVisible(true);
           
           if(dlg.getExitOption() == JFileChooser.APPROVE_OPTION)
           {

           }
        }
        catch(Exception exception)
        {
            // The exception text is appended directly after the colon, with no space between them.
            JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to modify the settings:" + exception.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    } 
}
