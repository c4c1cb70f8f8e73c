/*
 * Keeps named patterns in a Java Preferences child node, with one key per pattern whose value is
 * the definition's comma-separated text. Names are read eagerly, while definitions are decoded
 * either all at construction or one at a time on first getPattern, and are held in a map cache.
 * Deletions are queued in a list, and added or cloned patterns sit in the cache until updatePrefs
 * removes the queued keys, writes changed definitions and syncs; delete and add call it
 * themselves, but clone does not.
 */
package org.gartarex.mpvtgui.prefs.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.gartarex.mpvtutil.util.PrefsHelper;

public class PatternManager implements IPatternManager {

    private static String PATTERNROOTNODE = "pattern";

    protected Preferences _prefs = null;
    /**
     * Names offered to callers: the node's keys at the last refresh, adjusted in memory by add,
     * clone and delete.
     */
    protected String[] _patternNames = null;
    /**
     * Names whose keys updatePrefs must remove; the list is emptied after each save.
     */
    protected List<String> _deletedpatternNames = new ArrayList<>();
    /**
     * Cache of decoded or newly created definitions by name; only its entries are ever written
     * back.
     */
    Map<String, IPatternDefinition> _patterns = new HashMap<>();

    public PatternManager(Preferences prefs, boolean loadAllPatterns) {
        _prefs = prefs;
        refreshPatternsFromCache(loadAllPatterns);
    }

    @Override
    public IPatternManager clone(boolean loadAllPatterns) {
        // Saving first lets the new manager, which reads from the same preferences, see pending
        // changes; any failure yields null rather than an exception.
        try {
            updatePrefs(false);
            return new PatternManager(_prefs, loadAllPatterns);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public final void refreshPatternsFromCache(boolean loadAllScales) {
        //read scales from preferences 
        try {
            // The cache is dropped, so unsaved changes to cached definitions are lost unless
            // updatePrefs ran first.
            _patterns.clear();
            Preferences patternscaleRootNode = _prefs.node(PATTERNROOTNODE);
            _patternNames = patternscaleRootNode.keys();
            int deletedEntryFoundCount = 0;
            // With loadAllScales false this loop never runs, which leaves decoding to getPattern
            // and the deleted count at zero, so the names are then not filtered.
            for (int i = 0; loadAllScales && i < _patternNames.length; i++) {
                if (_deletedpatternNames.contains(_patternNames[i])) {
                    deletedEntryFoundCount++;
                } else {
                    decodePattern(_patternNames[i]);
                }
            }
            if (deletedEntryFoundCount > 0) {
                String[] t = new String[_patternNames.length - deletedEntryFoundCount];
                int cur = 0;
                for (int i = 0; i < _patternNames.length; i++) {
                    if (!_deletedpatternNames.contains(_patternNames[i])) {
                        t[cur] = _patternNames[i];
                        cur++;
                    }
                }
                _patternNames = t;
            }
        } catch (Exception ex) {
            // Preference or parse failures surface unchecked, which lets the constructor pass them
            // on without a throws clause.
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * An absent key gives null without caching anything; the definition is cached under the name
     * stored first in the value, which is expected to equal the key.
     */
    protected final IPatternDefinition decodePattern(String scaleName) throws Exception {
        try {
            String s = _prefs.node(PATTERNROOTNODE).get(scaleName, null);
            if (s == null) {
                return null;
            }
            String[] sParts = PrefsHelper.PropertySplit(s, ",");
            IPatternDefinition patternDefinition = new PatternDefinition(sParts);
            _patterns.put(patternDefinition.getPatternName(), patternDefinition);
            return patternDefinition;

        } catch (Exception ex) {
            throw new Exception("Cannot parse " + scaleName + " scale from the preferences.", ex);
        }
    }

    @Override
    public String[] getPatternNames() {
        return _patternNames;
    }

    @Override
    public IPatternDefinition getPattern(String patternName) {
        if (patternName == null) {
            return null;
        }
        // Cache misses are decoded from preferences on demand; a missing key and a parse error
        // both give null.
        if (_patterns.containsKey(patternName) == false) {
            try {
                if (decodePattern(patternName) == null) {
                    return null;
                }
            } catch (Exception ex) {
                return null;
            }
        }
        return _patterns.get(patternName);
    }

    @Override
    public void deletePattern(String patternName) throws Exception {
        // The pattern is queued for removal from preferences whether or not it is cached. The name
        // is taken off the list in either case.
        if (_patterns.containsKey(patternName)) {
            _patterns.remove(patternName);
        }
        _deletedpatternNames.add(patternName);

        ArrayList<String> temp = new ArrayList<>();
        for (String s : _patternNames) {
            if (!s.equals(patternName)) {
                temp.add(s);
            }
        }
        _patternNames = temp.toArray(new String[0]);
        // Saving at once removes the key from preferences and also writes any other changed
        // definitions.
        updatePrefs(false);
    }

    @Override
    public void addPattern(IPatternDefinition pattern) throws Exception {
        // The duplicate check looks at patterns in the cache and at those stored in preferences.
        if (isPatternKnown(pattern.getPatternName())) {
            throw new Exception("Cannot create " + pattern.getPatternName() + ". The pattern already exists.");
        }
        _patterns.put(pattern.getPatternName(), pattern);

        String[] t = new String[_patternNames.length + 1];
        for (int i = 0; i < _patternNames.length; i++) {
            t[i] = _patternNames[i];
        }
        t[t.length - 1] = pattern.getPatternName();
        _patternNames = t;

        // Takes the name off the removal queue, so a pending removal of the same name is dropped.
        _deletedpatternNames.remove(pattern.getPatternName());
        // The new definition is written only if it reports itself changed, as PatternDefinition's
        // name-and-list and copy constructors make it.
        updatePrefs(false);
    }

    @Override
    public IPatternDefinition clonePattern(String cloneSourceName, String cloneTargetName) throws Exception {
        if (isPatternKnown(cloneTargetName)) {
            throw new Exception("Cannot clone/copy " + cloneSourceName + " into " + cloneTargetName + ". The Target pattern already exists.");
        }
        IPatternDefinition cloneSource = this.getPattern(cloneSourceName);
        if (cloneSource == null) {
            throw new Exception("Cannot find source scale to clone.");
        }
        // The clone stays in memory only until the next updatePrefs; a PatternDefinition clone is
        // marked changed, so that save writes it.
        IPatternDefinition cloneTarget = cloneSource.clone(cloneTargetName);
        _patterns.put(cloneTargetName, cloneTarget);

        String[] t = new String[_patternNames.length + 1];
        for (int i = 0; i < _patternNames.length; i++) {
            t[i] = _patternNames[i];
        }
        t[t.length - 1] = cloneTargetName;
        _patternNames = t;

        _deletedpatternNames.remove(cloneTargetName);

        return cloneTarget;
    }

    @Override
    public void updatePrefs(boolean forceSave) throws Exception {
        //delete
        for (String scaleName : _deletedpatternNames) {
            try {
                _prefs.node(PATTERNROOTNODE).remove(scaleName);
            } catch (Exception ex) {
            }
        }
        _deletedpatternNames.clear();
        // update or add
        for (String patternKey : _patterns.keySet()) {
            IPatternDefinition pattern = _patterns.get(patternKey);
            if (pattern.isChanged() || forceSave) {
                // Stored under the definition's current name rather than the map key, so a
                // definition renamed with setPatternName is written under its new key while the
                // old key stays.
                _prefs.node(PATTERNROOTNODE).put(pattern.getPatternName(), pattern.toString());
                pattern.setChanged(false);
            }
        }
        // sync pushes the writes to the backing store and picks up changes made there elsewhere.
        _prefs.sync();

    }

    /**
     * True when the pattern is in the cache or stored in preferences and not deleted, so its name
     * is taken.
     */
    private boolean isPatternKnown(String name) {
        return _patterns.containsKey(name)
                || (!_deletedpatternNames.contains(name) && _prefs.node(PATTERNROOTNODE).get(name, null) != null);
    }
}
