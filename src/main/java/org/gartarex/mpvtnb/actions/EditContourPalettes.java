/*
 * Menu action that opens the modal palette dialog on the stored workspace settings once
 * NodeHelper.checkInheritance returns true.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.dialogs.palettes.PaletteDialog;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtnb.nodes.NodeHelper;
import org.openide.windows.TopComponent;

/**
 * Instantiates the contour palette dialog and links it to the workspace settings.
 */
public class EditContourPalettes extends AbstractAction {
    ICommonWorkspaceSettings _workspaceSettings;

    public EditContourPalettes(ICommonWorkspaceSettings workspaceSettings){
        super("Edit Global Palettes...");
        _workspaceSettings=workspaceSettings;
    }

    @Override
    public void actionPerformed(ActionEvent e){
        // The activated TopComponent's window is both the dialog's owner and its centring
        // reference.
        TopComponent tc=TopComponent.getRegistry().getActivated();
        try{

            // When the inheritance check returns false, no dialog is opened.
            if(!NodeHelper.checkInheritance(_workspaceSettings,"warnings/askgeneralsettingsinheritancequestion"))
                return;
            PaletteDialog dlg=new PaletteDialog(SwingUtilities.windowForComponent(tc),true,_workspaceSettings,false);
            dlg.setLocationRelativeTo( SwingUtilities.windowForComponent(tc));
            dlg.setVisible(true);
            if(dlg.getExitOption()==JOptionPane.OK_OPTION){
            }
        }
        catch(Exception exception){
            // Exceptions raised while the dialog runs are shown to the user with their message.
            JOptionPane.showMessageDialog(tc,"An exception occurred while attempting to modify the settings:" +exception.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
    }

}
