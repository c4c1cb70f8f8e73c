/*
 * Wraps one LayerControlSettings.Layer with a changeable active flag so the layer can be handled
 * through IOrderingSupport, which reads the flag and an ordering name. The layer is fixed at
 * construction, and only the flag changes afterwards.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import org.gartarex.mpvtutil.interfaces.IOrderingSupport;

/**
 * Associates a layer with a selection property.
 */
public class LayerObject implements IOrderingSupport {
    /**
     * Package-private and not final, so code in the same package can change it directly as well as
     * through setActive.
     */
    boolean _active;
    final LayerControlSettings.Layer _layer;

    /**
     * The layer is not checked, so a null layer makes getOrderingName and toString throw
     * NullPointerException.
     */
    public LayerObject(LayerControlSettings.Layer layer, boolean active) {
        _layer = layer;
        _active = active;
    }

    @Override
    public void setActive(boolean active) {
        _active = active;
    }

    @Override
    public boolean isActive() {
        return _active;
    }
    
    @Override
    public String getOrderingName() {
        // Uses the layer's short description, so two layers with the same description get the same
        // ordering name.
        return _layer.getShortDescription();
    }
    
    public LayerControlSettings.Layer getLayer() {
        return _layer;
    }

    @Override
    public String toString() {
        // For a layer whose name() is "X" and an active flag of true, this gives "X,true".
        return _layer.name() + "," + _active;
    }
}
