/*
 * Each firing flips Swing double buffering on the main window's RepaintManager, holding the
 * current state in static fields shared by every instance.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.RepaintManager;

import org.openide.windows.WindowManager;

public final class ToggleDoubleBufferingAction implements ActionListener {

    private static boolean IsDoubleBuffered;
    private static boolean First = true;

    @Override
    public void actionPerformed(ActionEvent e) {
        // The first call seeds the state from the main window's own flag, so that first toggle
        // inverts what the window reported.
        if (First) {
            First = false;
            IsDoubleBuffered = WindowManager.getDefault().getMainWindow().isDoubleBuffered();
        }
        IsDoubleBuffered = !IsDoubleBuffered;
        RepaintManager repaintManager = RepaintManager.currentManager(WindowManager.getDefault().getMainWindow());
        repaintManager.setDoubleBufferingEnabled(IsDoubleBuffered);
    }
}
