/*
 * Swing action that opens and focuses the window-system component registered as "properties", or
 * hides it, depending on a flag chosen at construction.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActivatePropertiesWindow extends AbstractAction
{

    boolean _activate;

    public ActivatePropertiesWindow()
    {
        this(true);
    }

    public ActivatePropertiesWindow(boolean activate)
    {
        // Both modes get the label "Properties", unlike the palette action, whose label follows
        // the flag.
        super("Properties");
        putValue(AbstractAction.SHORT_DESCRIPTION, "Show properties");
        _activate = activate;
    }

    public void actionPerformed(ActionEvent e)
    {
        org.openide.windows.TopComponent t = org.openide.windows.WindowManager.getDefault().findTopComponent("properties");
        if (t != null)
        {
            if (_activate)
            {
                t.open();
                t.requestActive();
            }
            else
            {
                // Hides the component with setVisible instead of calling close on it.
                t.setVisible(false);
            }
        }


    }
}
