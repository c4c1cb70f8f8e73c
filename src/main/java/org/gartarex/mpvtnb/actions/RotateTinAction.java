/*
 * Switches the workstation's left mouse button into rotate mode for triangulated data and supplies
 * a matching custom cursor built from the rotate icon. One lazily created instance is shared
 * through getInstance, and the cursor is made once on first request and reused afterwards. Its
 * hotspot is a fixed icon point scaled to the platform's preferred cursor size.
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

public class RotateTinAction extends AbstractAction implements ICursorAction
{
	/**
	 * Created by the first getInstance call; the private constructor keeps it the only instance.
	 */
	private static RotateTinAction RotateTinInstance = null;

	private static Cursor _cursor = null;

	private RotateTinAction()
	{
		super("Rotate TIN");
		putValue(SHORT_DESCRIPTION, "Set Left Mouse Button to rotate triangulated data");
		Icon icon = new ImageIcon(getClass().getResource("/org/gartarex/mpvt/resources/icons/Rotate.gif"));
		putValue(SMALL_ICON, icon);
		putValue(LARGE_ICON_KEY, icon);
	}

	public static synchronized RotateTinAction getInstance()
	{
		if (RotateTinInstance == null)
			RotateTinInstance = new RotateTinAction();
		return RotateTinInstance;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Does nothing when no workstation manager exists yet.
		if (WorkstationManager.getWorkstationManager() != null)
		{
			WorkstationManager.getWorkstationManager().setMouseMode(IWorkstationManager.MouseModeChoice.Rotate);
		}
	}

	@Override
	public Point getIconHotspot()
	{
		ImageIcon icon = (ImageIcon) getValue(SMALL_ICON);
		Dimension bestCursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(icon.getIconWidth(), icon.getIconHeight());
		// Scales the hotspot to the best cursor size with integer division, e.g. a 16x16 icon and
		// a 32x32 best size give (7*32/16, 7*32/16) = (14, 14).
		return new Point(7 * bestCursorSize.width / icon.getIconWidth(), 7 * bestCursorSize.height / icon.getIconHeight());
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
