/*
 * Keeps the named value scales stored under the "scale" child of a Preferences node, and the name
 * of the preferred one. It decodes each scale as linear, log or explicit from the first field of
 * its stored string. Scales are decoded on demand or all at once on refresh. Edits stay in memory,
 * with deletions pending in a list, until updatePrefs writes them. Static helpers reshape arrays
 * of z levels: one cuts them to the palette size under an exceedance rule, one trims them around a
 * value range, and one picks a decimal count for display.
 */
package org.gartarex.mpvtgui.prefs.palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.gartarex.mpvtutil.util.PrefsHelper;

public class ScaleManager implements IScaleManager {

    protected Preferences _prefs;
    /**
     * Passed on to clones so they apply the same default-creation rule.
     */
    private boolean _createDefaultScalesIfNoneFound;
    private static String DEFAULTLINEARSCALENAME = "defaultlinear";
    private static String DEFAULTLOGSCALENAME = "defaultlog";
    private static String SCALEROOTNODE = "scale";
    private static String PREFERREDSCALEKEY = "preferredscale";
    private String _currentPreferredScale;
    /**
     * The listed names: keys found at the last refresh, without pending deletions, plus names
     * added or cloned since then.
     */
    protected String [] _scaleNames;
    
    //Deletions are tracked here and only applied to the preferences during updatePrefs
    protected List<String> _deletedScaleNames = new ArrayList<>();

    HashMap<String, IScaleDefinition> _scales = new HashMap<>();

    public ScaleManager(Preferences prefs, boolean loadAllScales, boolean createDefaultScalesIfNoneFound) {
        _prefs = prefs;
        _createDefaultScalesIfNoneFound = createDefaultScalesIfNoneFound;
        refreshScalesFromCache(loadAllScales);
    }

    @Override
    public IScaleManager clone(boolean loadAllScales) {
        try {
            updatePrefs(false);
            return new ScaleManager(_prefs, loadAllScales, _createDefaultScalesIfNoneFound);

        } catch (Exception exception) {

        }
        return null;
    }

    
    
    @Override
    public final void refreshScalesFromCache(boolean loadAllScales) {
        try {
            // The preferred name is read before the defaults are created so that a missing
            // preferred scale can be written as well.
            _currentPreferredScale = _prefs.get(PREFERREDSCALEKEY, DEFAULTLINEARSCALENAME);
            
            _scales.clear();
            // The defaults are considered only when the scale node has no child nodes;
            // createDefaultPrefs skips any name already stored, so existing entries are kept.
            if (_createDefaultScalesIfNoneFound && ( _prefs.node(SCALEROOTNODE) == null ||
                    _prefs.node(SCALEROOTNODE).childrenNames().length == 0)
                 ) {
                createDefaultPrefs(_prefs.node(SCALEROOTNODE), DEFAULTLINEARSCALENAME, LinearScaleDefinition.DEFAULTSCALEDEFINITION);
                createDefaultPrefs(_prefs.node(SCALEROOTNODE), DEFAULTLOGSCALENAME, LogScaleDefinition.DEFAULTSCALEDEFINITION);
                // If the preferred name is neither default, it is stored as a linear default; if
                // it equals one of them, this call does nothing.
                createDefaultPrefs(_prefs.node(SCALEROOTNODE), _currentPreferredScale, LinearScaleDefinition.DEFAULTSCALEDEFINITION);
            }
            Preferences scaleRootNode = _prefs.node(SCALEROOTNODE);
            _scaleNames = scaleRootNode.keys();

                int deletedEntryFoundCount = 0;
                // With loadAllScales false no scale is decoded and the deleted count stays zero,
                // so pending deletions are filtered out of the names only on a full load.
                for (int i = 0; loadAllScales && i < _scaleNames.length; i++) {
                    if (_deletedScaleNames.contains(_scaleNames[i])) {
                        //Entries pending deletion are skipped here; they are removed in updatePrefs
                        deletedEntryFoundCount++;
                        continue;
                    }
                    decodeScale(_scaleNames[i]);

                }

                if (deletedEntryFoundCount > 0) {
                    String[] t = new String[_scaleNames.length - deletedEntryFoundCount];
                    int cur = 0;
                    for (int i = 0; i < _scaleNames.length; i++) {
                        if (!_deletedScaleNames.contains(_scaleNames[i])) {
                            t[cur] = _scaleNames[i];
                            cur++;
                        }
                    }
                    _scaleNames = t;
                }
            
        } catch (Exception exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    protected final IScaleDefinition decodeScale(String scaleName) throws Exception {
        try {

            String s = _prefs.node(SCALEROOTNODE).get(scaleName, null);
            if (s == null) {
                return null;
            }

            String[] sParts = PrefsHelper.PropertySplit(s, ",");
            
            IScaleDefinition scaleDefinition = null;
            // The first field selects the type: an exact "linear" or "explicit" ignoring case, or
            // any value beginning with "log" ignoring case; the whole field array goes to the
            // constructor.
            if (sParts[0].equalsIgnoreCase("linear")) {
                scaleDefinition = new LinearScaleDefinition(scaleName, sParts);
            }
            else if (sParts[0].toLowerCase().startsWith("log")) {
                scaleDefinition = new LogScaleDefinition(scaleName, sParts);
            }
            else if (sParts[0].equalsIgnoreCase("explicit")) {
                scaleDefinition = new ExplicitScaleDefinition(scaleName, sParts);
            }
            else {
                throw new Exception("Requested scale " + scaleName + " must be of type 'Linear', 'Log', or 'Explicit'");
            }
            _scales.put(scaleDefinition.getScaleName(), scaleDefinition);
            return scaleDefinition;

        } catch (Exception ex) {
            // Unknown types and constructor failures are rethrown with the scale name, keeping the
            // cause.
            throw new Exception("Cannot parse " + scaleName + " scale from the preferences.", ex);
        }
    } 
    
    @Override
    public String[] getScaleNames() {
        return _scaleNames;
    }

    @Override
    public IScaleDefinition getPreferredScale() throws Exception {
        return this.getScale(_currentPreferredScale);
    }

    @Override
    public String setPreferredScale(String scaleName) throws Exception {
        String oldPreferredScale = null;
        // Only listed names are accepted; the old name is returned so the caller can restore it.
        for (int i=0; i < _scaleNames.length; i++) {
            if (_scaleNames[i].equals(scaleName)) {
                oldPreferredScale = _currentPreferredScale;
                _currentPreferredScale = scaleName;
                break;
            }
        }
        if (oldPreferredScale == null) {
            throw new Exception("Specified scale does not exist");
        }
        
        return oldPreferredScale;
    }

    @Override
    public IScaleDefinition getScale(String scaleName) throws Exception {
        if (scaleName == null) {
            return null;
        }
        // A cache miss decodes from the preferences, which caches the scale; a name stored nowhere
        // gives null.
        if (!_scales.containsKey(scaleName) && decodeScale(scaleName) == null) {
            return null;
        }
        
        return _scales.get(scaleName);
    }

    
    
    @Override
    public void deleteScale(String scaleName) throws Exception {
        // Every deleted name is queued for removal. A deleted preferred scale falls back
        // to "defaultlinear".
        if (_scales.containsKey(scaleName)) {
            _scales.remove(scaleName);
        }
        // The check keeps the pending list free of duplicates when the same name is deleted twice.
        if (!_deletedScaleNames.contains(scaleName)) {
            _deletedScaleNames.add(scaleName);
        }
        ArrayList<String> temp = new ArrayList<>();
        for (String s : _scaleNames) {
            if (!s.equals(scaleName)) {
                temp.add(s);
            }
        }
        _scaleNames = temp.toArray(new String[]{});
        
        if (_currentPreferredScale.equals(scaleName)) {
            _currentPreferredScale = DEFAULTLINEARSCALENAME;
        }
    }
    
    @Override
    public void addScale(IScaleDefinition scale) throws Exception {
        if (isScaleKnown(scale.getScaleName())) {
            throw new Exception("Cannot create " + scale.getScaleName() + ". The scale already exists.");
        }
        _scales.put(scale.getScaleName(), scale);
        String[] t = new String[_scaleNames.length + 1];
        for (int i=0; i<_scaleNames.length; i++) {
            t[i] = _scaleNames[i];
        }
        t[t.length - 1] = scale.getScaleName();
        _scaleNames = t;
        // Taking the name off the pending list means a deleted and re-added scale is written
        // rather than removed by updatePrefs.
        _deletedScaleNames.remove(scale.getScaleName());
    }

    @Override
    public IScaleDefinition cloneScale(String cloneSourceName, String cloneTargetName) throws Exception
    {
        
        // A name counts as taken if it is listed or in memory, so the target cannot shadow an
        // existing scale.
        if (isScaleKnown(cloneTargetName)) {
            throw new Exception("Cannot clone/copy " + cloneSourceName + " into " + cloneTargetName + ". The Target scale already exists.");
        }

        IScaleDefinition cloneSource = getScale(cloneSourceName);
        if (cloneSource == null) {
            throw new Exception("Cannot find source scale to clone.");
        }

        IScaleDefinition cloneTarget = cloneSource.clone(cloneTargetName);
        _scales.put(cloneTargetName, cloneTarget);

        String[] t = new String[_scaleNames.length + 1];
        for (int i = 0; i < _scaleNames.length; i++) {
            t[i] = _scaleNames[i];
        }
        t[t.length - 1] = cloneTargetName;
        _scaleNames = t;
        _deletedScaleNames.remove(cloneTargetName);
        return cloneTarget;

    }
    
    @Override
    public void updatePrefs(boolean forceSave) throws Exception {
        _prefs.put(PREFERREDSCALEKEY, _currentPreferredScale);

        // Removal errors are swallowed, so one bad name does not stop the rest of the save.
        for (String scaleName : _deletedScaleNames) {
            //failures while removing an entry are ignored
            try { _prefs.node(SCALEROOTNODE).remove(scaleName); } catch (Exception exception) { }
        }
        _deletedScaleNames.clear();

        for (String scaleKey : _scales.keySet()) {
            IScaleDefinition scale = _scales.get(scaleKey);

            // Scales that were never decoded are not in the map, so even forceSave writes only the
            // loaded ones.
            if (!scale.isChanged() && !forceSave) {
                continue;
            }
            _prefs.node(SCALEROOTNODE).put(scale.getScaleName(), scale.toString());
            scale.setChanged(false);
        }
        // One sync pushes the preferred key, the removals and the writes together.
        _prefs.sync();
    }
    
    private void createDefaultPrefs(Preferences root, String scaleName, String scaleDefinition) throws BackingStoreException {      
        // A scale already stored under this name is never overwritten.
        if (root.get(scaleName, null) != null) {
            return;
        }
        root.put(scaleName, scaleDefinition);
        root.sync();
    }

    // static method to adjust a zscale so that only the number of lines that would be displayed are returned.
    public static double[] adjustZScaleForExceedanceRule(IScaleDefinition.PaletteLevelExceedanceRule paletteLevelExceedanceRule, double[] zScale, int paletteSize)
    {
        int numLevelsToShow;
        double lastZVal = Double.NaN;
        switch (paletteLevelExceedanceRule) {
            // Example: with 10 levels and a palette of 6, this keeps 6 levels and sets level 5 to
            // the old level 9, so the top colour reaches the full top value.
            case UseTopPaletteLevelForExceedance:
                // The first two rules index zScale directly, so they need a non-empty array and a
                // palette size of at least 1.
                numLevelsToShow = Math.min(zScale.length, paletteSize);
                lastZVal = zScale[zScale.length - 1]; // keep the last zScale level as the top level
                break;
            case QuitAtTopPaletteLevel:
                numLevelsToShow = Math.min(zScale.length, paletteSize);
                // With the same 10 and 6, levels 0 to 5 are kept unchanged, and values above level
                // 5 get no colour of their own.
                lastZVal = zScale[numLevelsToShow - 1]; // keep the last displayed zScale level as the top level

                break;
            default:
                // Other rules keep every level; an empty zScale leaves lastZVal as NaN so nothing
                // is written back.
                numLevelsToShow = zScale.length;
                // yes, use the entire thing.
                if (numLevelsToShow > 0) {
                    lastZVal = zScale[numLevelsToShow - 1];
                }
                break;
        }

        double[] newZScale;
        if (numLevelsToShow != zScale.length) {
            newZScale = Arrays.copyOf(zScale, numLevelsToShow);
        }
        else {
            // When no cut is needed the caller's own array is returned, so later writes to the
            // result also change the input.
            newZScale = zScale;
        }

        // if the last value is set, then update it in our new  array (may be the same array)
        if (!Double.isNaN(lastZVal)) {
            newZScale[numLevelsToShow - 1] = lastZVal;
        }

        return newZScale;
    }

    // static method to trim a zscale to the levels around the given min and max values
    public static double[] trimZScale(double[]origZScale, Double  minValue, Double  maxValue, int minimumCount)
    {
        // An array already at or below minimumCount is returned as is.
        if (origZScale.length <= minimumCount) {
            return origZScale; // too small to use here.
        }
        
        int minScaleIdx = 0;
        int maxScaleIdx = origZScale.length; // initialize to full array length
        if (minValue != null) {
            // This stops at the last level not above minValue, so one level below the range is
            // kept. Example: levels {0,10,20,30,40,50} with min 15 stop at index 1, which is the
            // value 10.
            for (; minScaleIdx < origZScale.length - 1; minScaleIdx++) {
                if (origZScale[minScaleIdx+1] > minValue) {
                    break;
                }
            }
        }
        if (maxValue != null) {
            // The search walks down to the highest level below maxValue and adds 2, so the
            // exclusive end keeps one level above it. With max 35 the search stops at index 3
            // (value 30), giving end 5, so the levels are {10,20,30,40}.
            for (maxScaleIdx--; maxScaleIdx >= 0; maxScaleIdx--) {
                if (origZScale[maxScaleIdx] < maxValue) {
                    maxScaleIdx += 2;
                    break;
                }
            }

            // clamp the index to the array length
            if (maxScaleIdx >= origZScale.length) {
                maxScaleIdx = origZScale.length; // set to exclusive
            }
        }

        // now determine if the scale is too tight, and widen it until it holds minimumCount levels
        while (maxScaleIdx - minScaleIdx < minimumCount) {
            // The range is widened by lowering the start first, then raising the end. Example: for
            // a minimum of 3 with start 4 and end 6 on six levels, start goes to 3 and the loop
            // stops.
            if (minScaleIdx > 0) {
                minScaleIdx--;
            } else if (maxScaleIdx < origZScale.length) {
                maxScaleIdx++;
            } else {
                // Reached only if the whole array is already in range but still too short, which
                // the early return rules out; the range is reset to the full array.
                assert false : "how did this happen?";
                minScaleIdx = 0;
                maxScaleIdx = origZScale.length;
                break;
            }
        }

        double[] newZScale;
        try {
            // A range that covers the full length returns the original array without copying.
            if (maxScaleIdx - minScaleIdx != origZScale.length) {
                newZScale = Arrays.copyOfRange(origZScale, minScaleIdx, maxScaleIdx);
            } else {
                newZScale = origZScale;
            }
        } catch (Exception e) {
            // If the computed bounds make copyOfRange throw, the untrimmed array is returned.
            newZScale = origZScale;
        }

        return newZScale;
    }
    
    
    // Returns the number of decimals needed to show the smallest non-zero displayed level.
    public static int getPreferredDecimalCount(double [] zScale, int numLevelsToShow)
    {

        // Reads zScale[0], so the array must not be empty; a first value of 0 is replaced by the
        // first non-zero level in the loop.
        double value = Math.abs(zScale[0]);

        // find the smallest non-zero magnitude among the displayed levels
        for (int i = 0; i < numLevelsToShow && i < zScale.length; i++) {
            double testval = zScale[i];
            // Zeros are ignored; when value is still 0, the first non-zero level is taken whatever
            // its size.
            if (testval != 0 && (value == 0 || Math.abs(testval) < value)) {
                value = Math.abs(testval);
            }
        }

        int magnitude = 2; // start from 2 decimals by default
        if (value == 0) {
            return magnitude;
        }
        // Each factor of ten below 1 adds one decimal. Example: a smallest level of 0.05 becomes
        // 0.5 and then 5, giving 4 decimals.
        while (value < 1) {
            value *= 10.;
            magnitude++;
        }

        // Each factor of ten above 10 removes one decimal. Example: 250 becomes 25 and then 2.5,
        // giving 0.
        while (value > 10.) {
            value /= 10.;
            magnitude--;
        }

        // Very large levels would go negative (for example 5000 gives -1), so the result is
        // floored at zero.
        if (magnitude < 0) {
            magnitude = 0;
        }
        
        return magnitude;
    }
    

    /**
     * True when the scale is held in memory or listed, so its name is taken.
     */
    private boolean isScaleKnown(String name) {
        return _scales.containsKey(name) || Arrays.asList(_scaleNames).contains(name);
    }
}
