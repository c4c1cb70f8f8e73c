/*
 * Declares a store of named pattern definitions: listing names, fetching, copying, adding and
 * deleting patterns, reloading from a backing cache, and writing pending changes, where the save
 * and edit calls may throw.
 */
package org.gartarex.mpvtgui.prefs.pattern;

public interface IPatternManager {

    public IPatternManager clone(boolean loadAllPatterns) ;
    
    public String[] getPatternNames() ;

    public IPatternDefinition getPattern(String patternName);

    public IPatternDefinition clonePattern(String cloneSourceName, String cloneTargetName) throws Exception ;

    void refreshPatternsFromCache(boolean loadAllPatterns) ;

    void updatePrefs(boolean forceSave) throws Exception ;

    void deletePattern(String patternName) throws Exception ;

    void addPattern(IPatternDefinition pattern) throws Exception ;
}
