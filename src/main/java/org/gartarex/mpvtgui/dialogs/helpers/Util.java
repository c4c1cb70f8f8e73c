package org.gartarex.mpvtgui.dialogs.helpers;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JColorChooser;

public class Util {

    /**
     * Only the descendants change; c itself keeps its state.
     */
    public static void cascadeDisableChildComponents(Component c) {
        cascadeEnableChildComponents(c, false);
    }

    public static void cascadeEnableChildComponents(Component c) {
        cascadeEnableChildComponents(c, true);
    }

    /**
     * Leaves c itself untouched and applies the full cascade to each direct child.
     */
    public static void cascadeEnableChildComponents(Component c, boolean enable) {
        if (c instanceof java.awt.Container) {
            Container ccast = (Container) c;
            for (Component child : ccast.getComponents()) {
                cascadeEnableComponent(child, enable);
            }
        }
    }

    public static void cascadeDisableComponent(Component c) {
        cascadeEnableComponent(c, false);
    }

    public static void cascadeEnableComponent(Component c) {
        cascadeEnableComponent(c, true);
    }

    /**
     * Sets c first, then recurses depth-first through every descendant Container.
     */
    public static void cascadeEnableComponent(Component c, boolean enable) {
        c.setEnabled(enable);
        if (c instanceof java.awt.Container) {
            Container ccast = (Container) c;
            for (Component child : ccast.getComponents()) {
                cascadeEnableComponent(child, enable);
            }
        }
    }

    /**
     * Shows cc in a modal color dialog over parent and blocks until it closes. Returns true only
     * when the choice was confirmed with OK; after Cancel or closing the window cc still holds the
     * edited color, which must then not be used.
     */
    public static boolean showColorChooser(Component parent, JColorChooser cc) {
        final boolean[] ok = new boolean[1];
        JColorChooser.createDialog(parent, "Choose color", true, cc, e -> ok[0] = true, null).setVisible(true);
        return ok[0];
    }
}
