package org.gartarex.mpvtgui.dialogs.scaleeditors;

import org.gartarex.mpvtgui.prefs.palette.IScaleDefinition;

/**
 * Implemented by the panels that edit one kind of scale definition. ScaleEditor shows one of them
 * at a time and hands it the selected definition.
 */
public interface IScaleEditorHelper {

    /**
     * Writes the values shown in the panel into the definition given to setScaleDefinition and
     * returns it.
     *
     * @return the edited definition, or null if none was set
     */
    public IScaleDefinition getScaleDefinition();

    /**
     * Shows the values of the definition. The panel keeps the object and edits it in place.
     *
     * @param scaleDefinition definition of the kind this panel edits
     */
    public void setScaleDefinition(IScaleDefinition scaleDefinition);
}
