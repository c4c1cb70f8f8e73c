package org.gartarex.mpvtgui.dialogs.attributes;

import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;

/**
 * Interface for panels that edit the properties of different attribute data objects
 */
public interface IAttributeEditorPanel {

    /**
     * Shared key text; code that compares against it matches the exact string, so changing the
     * value breaks those matches.
     */
    public static final String ATTRIBUTE_CHANGED = "attributeChanged";

    public void attributeChanged(IAttributeDefinition attribute);

    public void setUseVisibilityThresholds(boolean useVisibilityThresholds);

    public void setAttribute(IAttributeDefinition attribute);

    public IAttributeDefinition getAttribute();
}
