/*
 * Menu action that asks the selected rain-session view to cascade its map windows. It follows the
 * same pattern as the other ManualControlActions: the lookup's contents decide whether it is
 * enabled, and performAction delegates to the top component.
 */
package org.gartarex.mpvtnb.actions;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.Utilities;

public final class CascadeWindowsAction extends ManualControlAction<ViewRainSessionTopComponent> {

    private static CascadeWindowsAction _instance = null;
    
    public CascadeWindowsAction() {
        this(Utilities.actionsGlobalContext());
    }

    public CascadeWindowsAction(Lookup context) {
        super(context);
        putValue(NAME, "Cascade Windows");
        putValue(SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/cascade.png")));
        // Each construction replaces the shared instance, so getAction returns the latest one
        // built.
        _instance = this;
    }
        
    public static ManualControlAction getAction() {
        return _instance;
    }

    @Override
    public Class<ViewRainSessionTopComponent> contextClass() {
        return ViewRainSessionTopComponent.class;
    }

    //Method is called when the selected Nodes has been changed.
    //Changes the enabling of the action if there is active or no active Nodes.
    @Override
    public void resultChanged(LookupEvent ev) {
        // Enabled only while a ViewRainSessionTopComponent instance is in the lookup.
        if (_result.allItems().isEmpty()) {
            setEnabled(false);
        } else {
            setEnabled(!_result.allInstances().isEmpty());
        }
    }

    @Override
    public void performAction(ViewRainSessionTopComponent context) {
        context.cascadeWindows();
    }

    public Action createContextAwareInstance(Lookup context) {
        return new CascadeWindowsAction(context);
    }
}
