/*
 * Switches the workstation's mouse mode to polygon definition when fired, through one lazily
 * created shared action carrying the polygon-mode label, tooltip and drawing icon.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;

public class DefinePolygonAction extends AbstractAction {
    private static DefinePolygonAction DefinePolygonInstance = null;
    private DefinePolygonAction() {
        super("Polygon Mode");
        this.putValue(SHORT_DESCRIPTION, "Set Left Mouse Button to Define Polygon");
        Icon icon = new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/DrawLine.gif"));
        putValue(SMALL_ICON, icon);
        // "SwingLargeIconKey" is the value of Action.LARGE_ICON_KEY, so toolbars wanting a large
        // icon get the same image.
        this.putValue("SwingLargeIconKey",icon);
    }
    public static DefinePolygonAction getInstance() {
        if (DefinePolygonInstance == null) {
            DefinePolygonInstance = new DefinePolygonAction();
        }
        return DefinePolygonInstance;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // With no workstation manager available the action does nothing.
        if (WorkstationManager.getWorkstationManager() != null) {
            WorkstationManager.getWorkstationManager().setMouseMode(IWorkstationManager.MouseModeChoice.DefinePolygon);
        }
    }
}
