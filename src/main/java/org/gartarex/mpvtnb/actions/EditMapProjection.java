/*
 * Menu action that lets the user pick a map projection for the stored workspace settings. The
 * dialog is seeded from the current converter and the data-adjusted flag, and both values are
 * written back only when the dialog exits with OK.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.dialogs.coordsystems.MapProjectionSelectionDialog;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtnb.nodes.NodeHelper;
import org.openide.windows.TopComponent;

/**
 * Instantiates the map projection dialog and links it to the workspace settings.
 */
public class EditMapProjection extends AbstractAction {
    ICommonWorkspaceSettings _workspaceSettings;

    public EditMapProjection(ICommonWorkspaceSettings workspaceSettings){
        super("Map Projection...");
        _workspaceSettings=workspaceSettings;
    }

    @Override
    public void actionPerformed(ActionEvent e){
        // The activated TopComponent provides the owner window and the parent for error messages.
        TopComponent tc=TopComponent.getRegistry().getActivated();
        try{

            // A false return from the inheritance check cancels the edit before the dialog
            // appears.
            if(!NodeHelper.checkInheritance(_workspaceSettings,"warnings/askgeneralsettingsinheritancequestion"))
                return;
            MapProjectionSelectionDialog dlg=new MapProjectionSelectionDialog(SwingUtilities.windowForComponent(tc),true,_workspaceSettings.getMapProjectionCoordinateConverter(),_workspaceSettings.isProjectionCoordinatesAdjustedForData());
            dlg.setLocationRelativeTo( SwingUtilities.windowForComponent(tc));
            dlg.setVisible(true);
            if(dlg.getExitOption()==JOptionPane.OK_OPTION){
                // The flag is written before the converter. Cancelling or closing the dialog
                // leaves both settings as they were.
                _workspaceSettings.setProjectionCoordinatesAdjustedForData(dlg.areCoordinatesInferredFromMapData());
                _workspaceSettings.setMapProjectionCoordinateConverter(dlg.getCoordinateConverter());


            }
        }
        catch(Exception exception){
            JOptionPane.showMessageDialog(tc,"An exception occurred while attempting to modify the settings:" +exception.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
    }
}
