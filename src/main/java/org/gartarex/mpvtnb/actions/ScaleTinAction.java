/*
 * Provides the singleton "Scale TIN" action, which switches the workstation manager's left-mouse
 * mode to scaling triangulated data. As an ICursorAction, it also supplies a custom cursor built
 * from its own icon. The cursor's hotspot is scaled from the icon size to the platform's best
 * cursor size.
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

public class ScaleTinAction extends AbstractAction implements ICursorAction {

    private static ScaleTinAction ScaleTinInstance = null;
    private static Cursor _cursor = null;

    private ScaleTinAction() {

        super("Scale TIN");

        putValue(Action.SHORT_DESCRIPTION, "Set Left Mouse Button to scale triangulated data");
        // One icon, loaded from the classpath, serves as both the small and the large icon;
        // getIconHotspot and getIconCursor later read it back through SMALL_ICON.
        Icon icon = new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/Scale.gif"));
        putValue(Action.SMALL_ICON, icon);
        putValue(Action.LARGE_ICON_KEY, icon);
    }

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public synchronized static ScaleTinAction getInstance() {
        if (ScaleTinInstance == null) {
            ScaleTinInstance = new ScaleTinAction();
        }
        return ScaleTinInstance;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Without a workstation manager the action does nothing.
        if (WorkstationManager.getWorkstationManager() != null) {
            WorkstationManager.getWorkstationManager().setMouseMode(IWorkstationManager.MouseModeChoice.Scale);
        }
    }

    @Override
    public Point getIconHotspot() {
        ImageIcon icon = (ImageIcon) getValue(Action.SMALL_ICON);

        // The platform may return a cursor size that differs from the icon size, so the hotspot is
        // rescaled to match it.
        Dimension bestCurDimension = Toolkit.getDefaultToolkit().getBestCursorSize(icon.getIconWidth(), icon.getIconHeight());

        // The hotspot sits at pixel 7 of the icon, scaled with integer division; for example, a
        // 16x16 icon with a 32x32 best cursor gives (7*32/16, 7*32/16) = (14, 14).
        return new Point((7 * bestCurDimension.width / icon.getIconWidth()),
                (7 * bestCurDimension.height / icon.getIconHeight()));
    }

    @Override
    public Cursor getIconCursor() {
        // Built on the first call and cached in a static field, so every later call returns the
        // same cursor.
        if (_cursor == null) {
            ImageIcon icon = (ImageIcon) getValue(Action.SMALL_ICON);

            _cursor = Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), getIconHotspot(), (String) getValue(Action.NAME));
        }
        return _cursor;
    }
}
