/*
 * Supplies one shared action that puts the left mouse button into translate mode for triangulated
 * data, and builds a custom cursor from its icon for that mode. The cursor is created once on
 * first request and cached in a static field.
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
 * This class represents a singleton action for the translate TIN action.
 */
public class TranslateTinAction extends AbstractAction implements ICursorAction {

    private static TranslateTinAction TranslateTinInstance = null;
    private static Cursor _cursor = null;
    
    private TranslateTinAction() {
        super("Translate TIN");
        this.putValue(Action.SHORT_DESCRIPTION, "Set Left Mouse Button to translate triangulated data");
        Icon icon = new ImageIcon(this.getClass().getResource("/org/gartarex/mpvt/resources/icons/Translate.gif"));
        this.putValue(Action.SMALL_ICON, icon); 
        this.putValue(Action.LARGE_ICON_KEY, icon); 

    }

    /**
     * Static method that allows the caller to create an instance
     * of this action.
     * @return the shared instance
     */
    public static synchronized TranslateTinAction getInstance() {
        if (null == TranslateTinInstance) {
            TranslateTinInstance = new TranslateTinAction();
        }

        return TranslateTinInstance;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sets the mode on the global workstation manager; the event itself is not used.
        WorkstationManager.getWorkstationManager().setMouseMode(IWorkstationManager.MouseModeChoice.Translate);
    }     

    @Override
    public Point getIconHotspot() {
        // Scales icon pixel 7 in each axis to the cursor size the platform prefers, using integer
        // division. A 16x16 icon with a 32x32 best size gives hotspot (14, 14), and a 0x0 best
        // size, reported where custom cursors are unsupported, gives (0, 0).
        ImageIcon icon = (ImageIcon)getValue(Action.SMALL_ICON);
        Point p;

        Dimension d = Toolkit.getDefaultToolkit().getBestCursorSize(icon.getIconWidth(), icon.getIconHeight());
        p = new Point((7 * d.width) / icon.getIconWidth(), (7 * d.height) / icon.getIconHeight());
        return p;
    }
    @Override
    public Cursor getIconCursor() {
        // Built lazily from the small icon with the computed hotspot and the action name, then
        // reused on every later call.
        if (_cursor == null) {
            ImageIcon icon = (ImageIcon)getValue(Action.SMALL_ICON);
            
            _cursor = Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), getIconHotspot(), (String)this.getValue(Action.NAME));
        }
        return _cursor;
    }
    
}
