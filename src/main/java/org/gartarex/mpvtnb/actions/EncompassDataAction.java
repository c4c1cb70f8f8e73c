/*
 * Menu action that resets a map panel's scale for a fixed zoom overview choice, then redraws the
 * panel.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtnb.ui.MapPanel;

public class EncompassDataAction extends AbstractAction
{
    MapPanel _mapPanel;
    IWorkstationManager.ZoomOverviewChoice _overviewChoice;
    
    public EncompassDataAction(MapPanel mapPanel, String menuText, IWorkstationManager.ZoomOverviewChoice overviewChoice)
    {
        super(menuText);
        
        _mapPanel = mapPanel;
        _overviewChoice = overviewChoice;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The scale is set before invalidating and repainting so the redraw uses the new scale.
        _mapPanel.initializeMapXYScale(_overviewChoice, true);
        _mapPanel.invalidateMap();
        _mapPanel.repaint();
    }
       
}
