/*
 * Reuses the linear editor for logarithmic scales, changing only the interval label and narrowing
 * the accepted definitions to log ones.
 */
package org.gartarex.mpvtgui.dialogs.scaleeditors;

import org.gartarex.mpvtgui.prefs.palette.IScaleDefinition;
import org.gartarex.mpvtgui.prefs.palette.LogScaleDefinition;

/**
 * Edits a logarithmic scale definition. It has the same values as a linear one, but the interval
 * is the number of divisions in each power of ten.
 */
public class LogScalePanel extends LinearScalePanel {

    /**
     * Creates new form LogScalePanel
     */
    public LogScalePanel() {
        super();
    }

    @Override
    protected String getIntervalLabel() {
        // Read by LinearScalePanel.initComponents during the superclass constructor, so it returns
        // a constant.
        return "Divisions per cycle:";
    }

    @Override
    public void setScaleDefinition(IScaleDefinition scaleDefinition) {
        // Only log definitions; a linear one belongs to the linear card.
        super.setScaleDefinition(scaleDefinition instanceof LogScaleDefinition ? scaleDefinition : null);
    }
}
