/*
 * Provides a "Tile Windows" context action that calls tileWindows on a ViewRainSessionTopComponent
 * found in a NetBeans Lookup, by default the global action context. The superclass supplies the
 * lookup result, which resultChanged watches so the action is enabled only while a matching
 * component is present.
 */
package org.gartarex.mpvtnb.actions;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.Utilities;

public final class TileWindowsAction extends ManualControlAction<ViewRainSessionTopComponent> {

    private static TileWindowsAction _instance = null;

    public TileWindowsAction() {
        this(Utilities.actionsGlobalContext());
    }

    public TileWindowsAction(Lookup context) {
        super(context);

        putValue(Action.NAME, "Tile Windows");
        putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/tile.png")));
        // The static field holds the most recently constructed instance, and getAction returns it.
        _instance = this;
    }

    public static ManualControlAction getAction() {
        return _instance;
    }

    @Override
    public Class<ViewRainSessionTopComponent> contextClass() {
        return ViewRainSessionTopComponent.class;
    }

    @Override
    public void resultChanged(LookupEvent ev) {

        // The action is disabled when the lookup holds no matching items, and enabled only when at
        // least one instance can be obtained.
        if (_result.allItems().isEmpty()) {
            this.setEnabled(false);
            return;
        }
        this.setEnabled(!_result.allInstances().isEmpty());
    }

    @Override
    public void performAction(ViewRainSessionTopComponent arg) {
        arg.tileWindows();
    }

    /**
     * Creates a separate action bound to the given lookup; this also replaces the instance that
     * getAction returns.
     */
    public Action createContextAwareInstance(Lookup context) {
        return new TileWindowsAction(context);
    }
}
