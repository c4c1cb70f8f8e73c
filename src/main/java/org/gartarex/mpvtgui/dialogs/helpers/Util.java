package org.gartarex.mpvtgui.dialogs.helpers;

import java.awt.Component;
import java.awt.Container;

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
}
