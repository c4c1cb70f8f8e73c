/*
 * Switches the workstation's left mouse button into pan mode and supplies a matching custom cursor
 * built from the pan icon. A single lazily created instance is shared through getInstance, and its
 * cursor is made once on first request and reused afterwards. The cursor hotspot is a fixed icon
 * point scaled to the size the platform prefers for cursors.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;

public class PanAction extends AbstractAction implements ICursorAction
{
	/**
	 * Created by the first getInstance call; the private constructor keeps it the only instance.
	 */
	private static PanAction PanActionInstance = null;

	private static Cursor _cursor = null;

	private PanAction()
	{
		super("Pan Mode");
		putValue(SHORT_DESCRIPTION, "Set Left Mouse Button to Pan Mode");
		Icon icon = new ImageIcon( getClass().getResource("/org/gartarex/mpvt/resources/icons/Pan.gif"));
		putValue(SMALL_ICON, icon);
		putValue(LARGE_ICON_KEY, icon);
	}

	public static synchronized PanAction getInstance()
	{
		if (PanActionInstance == null)
			PanActionInstance = new PanAction();
		return PanActionInstance;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Does nothing when no workstation manager exists yet.
		if (WorkstationManager.getWorkstationManager() != null)
		{
			WorkstationManager.getWorkstationManager().setMouseMode(IWorkstationManager.MouseModeChoice.Pan);
		}
	}

	@Override
	public Point getIconHotspot()
	{
		ImageIcon icon = (ImageIcon) getValue(SMALL_ICON);
		Dimension bestCursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(icon.getIconWidth(), icon.getIconHeight());
		// Scales the hotspot to the best cursor size with integer division, e.g. a 16x16 icon and
		// a 32x32 best size give (7*32/16, 11*32/16) = (14, 22).
		return new Point(7 * bestCursorSize.width / icon.getIconWidth(), 11 * bestCursorSize.height / icon.getIconHeight());
	}

	@Override
	public Cursor getIconCursor()
	{
		// Static and built once, so the icon and hotspot seen on the first call fix the cursor for
		// every later call.
		if (_cursor == null)
		{
			ImageIcon icon = (ImageIcon) getValue(SMALL_ICON);
			_cursor = Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), getIconHotspot(), (String) getValue(NAME));
		}
		return _cursor;
	}
}
