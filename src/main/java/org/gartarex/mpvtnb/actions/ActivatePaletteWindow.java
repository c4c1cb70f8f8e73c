/*
 * Swing action that opens and focuses the window-system component registered as "CommonPalette",
 * or closes it, depending on a mode chosen once at construction.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActivatePaletteWindow extends AbstractAction
{

    /**
     * Set at construction: true opens and activates the palette, false closes it; the same flag
     * picks the action's label.
     */
    boolean _activate;

    public ActivatePaletteWindow()
    {
        this(true);
    }

    public ActivatePaletteWindow(boolean activate)
    {
        super(activate ? "Show palette" : "Hide Palette");
        putValue(AbstractAction.SHORT_DESCRIPTION, "activates/deactivates the annotation palette window");
        _activate = activate;

    }

    public void actionPerformed(ActionEvent e)
    {
        org.openide.windows.TopComponent t = org.openide.windows.WindowManager.getDefault().findTopComponent("CommonPalette");
        // Does nothing when no component with that ID is registered.
        if (t != null)
        {
            if (_activate)
            {
                t.open();
                t.requestActive();
            }
            else
            {
                t.close();
            }
        }
    }
}
