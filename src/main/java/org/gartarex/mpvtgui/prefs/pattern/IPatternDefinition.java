/*
 * Declares a named list of numeric values with a change flag, copying under a new name, and
 * resampling of the values to another count.
 */
package org.gartarex.mpvtgui.prefs.pattern;

import java.util.List;

public interface IPatternDefinition {

    public String getPatternName();

    public IPatternDefinition clone(String newName) ;
    
    public boolean isChanged() ;

    public void setChanged(boolean changed) ;

    public List<Double> getPattern() ;

    public List<Double> getSmoothedPattern(int ordinalCount) ;
    
    public int getOrdinalCount();

    public void setPattern(List<Double> pattern) ;
}
