/*
 * Supplies one shared action that puts the left mouse button into zoom-in mode and builds a custom
 * cursor from its icon for that mode. The cursor is made once on first request and kept in a
 * static field for later calls.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;

/**
 * This class represents a singleton action for the zoom in action.
 */
public class ZoomInAction extends AbstractAction implements ICursorAction {

    private static ZoomInAction ZoomInActionInstance = null;
    private static Cursor _cursor = null;
    
    private ZoomInAction() {
        super("Zoom In Mode");
        this.putValue(Action.SHORT_DESCRIPTION, "Set Left Mouse Button to Zoom In Mode");
        Icon icon = new ImageIcon(this.getClass().getResource("/org/gartarex/mpvt/resources/icons/ZoomIn.gif"));
        this.putValue(Action.SMALL_ICON, icon);     
        this.putValue(Action.LARGE_ICON_KEY, icon); 

    }

    /**
     * Static method that allows the caller to create an instance
     * of this action.
     * @return the shared instance
     */
    public static synchronized ZoomInAction getInstance() {
        if (null == ZoomInActionInstance) {
            ZoomInActionInstance = new ZoomInAction();
        }

        return ZoomInActionInstance;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // If the global workstation manager is not yet available, the click does nothing.
        if (WorkstationManager.getWorkstationManager() != null)
            WorkstationManager.getWorkstationManager().setMouseMode(IWorkstationManager.MouseModeChoice.ZoomIn);
    }     


    @Override
    public Point getIconHotspot() {
        // Maps icon pixel 7 onto the platform's preferred cursor size by integer scaling. For a
        // 16x16 icon and a 32x32 best size the hotspot is (14, 14), and a 0x0 best size gives (0,
        // 0).
        ImageIcon icon = (ImageIcon)getValue(Action.SMALL_ICON);
        Point p;

        Dimension d = Toolkit.getDefaultToolkit().getBestCursorSize(icon.getIconWidth(), icon.getIconHeight());
        p = new Point((7 * d.width) / icon.getIconWidth(), (7 * d.height) / icon.getIconHeight());
        return p;
    }
    
    @Override
    public Cursor getIconCursor() {
        // Created once from the small icon, the hotspot above and the action name, then reused.
        if (_cursor == null) {
            ImageIcon icon = (ImageIcon)getValue(Action.SMALL_ICON);
            
            _cursor = Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), getIconHotspot(), (String)this.getValue(Action.NAME));
        }
        return _cursor;
    }
}
