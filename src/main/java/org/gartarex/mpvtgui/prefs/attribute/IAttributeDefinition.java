/*
 * Describes one attribute of a schema: its shape type, name, scale range, visibility, and a
 * changed flag.
 */
package org.gartarex.mpvtgui.prefs.attribute;

import org.gartarex.mpvtutil.interfaces.IGeoData;

/**
 * this class abstracts the attribute type. it facilitates attribute clone.
 *
 */
public interface IAttributeDefinition {
    
    public IGeoData.SHAPETYPE getAttributeType();

    public String getAttributeName();

    public IAttributeDefinition clone();
    
    /**
     * When true, a non-forced save writes this attribute; each save then clears the flag.
     */
    public boolean isChanged();

    public void setChanged(boolean changed);

    public double getLoScale();

    public void setLoScale(double loScale);

    public double getHiScale();

    public void setHiScale(double hiScale);
   
    public boolean isVisible();

    public void setVisible(boolean visible);
}
