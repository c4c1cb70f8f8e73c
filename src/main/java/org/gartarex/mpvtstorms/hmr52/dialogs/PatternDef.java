/*
 * Named ordering of twelve integers, read from and written to a comma-separated string made of the
 * name followed by the twelve values. A pattern becomes valid only when its string has exactly 13
 * parts and the twelve numbers are a permutation of 1 to 12. getPatternDefs builds one pattern
 * from each value stored under a preferences node and keeps only the valid ones. Every setter
 * except setModified and setEditable also marks the object as modified.
 */
package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

public class PatternDef {
    private String _name = null;
    /**
     * Default ordering; parse also uses it as the set of values 1 to 12 that a parsed ordering
     * must contain.
     */
    private int[] _ordinalOrdering = new int[] {12,10,8,6,4,2,1,3,5,7,9,11};
    private boolean _modified = false;
    private boolean _valid = false;
    private boolean _deleted = false;
    private boolean _editable = true;
    
    public PatternDef() {
    }
    
    public PatternDef(String patternString) {
        parse(patternString);
    }
    
    /**
     * Goes through the string form so the same checks apply; a null name or an array whose length
     * is not 12 leaves the pattern invalid.
     */
    public PatternDef(String patternName, int[] pattern) {
        String s = PatternDef.toStringWithOrdering(patternName, pattern);
        parse(s);
    }
    
    /**
     * Any exception, e.g. a BackingStoreException from keys(), stops the reading and returns the
     * patterns collected so far.
     */
    public static List<PatternDef> getPatternDefs(Preferences prefsRoot) {
        List<PatternDef> pdList = new ArrayList<>();
        PatternDef pd;
        String patternValue;
        String[] patterns;
        
        if (prefsRoot != null) {
            try {
                patterns = prefsRoot.keys();
                for (String pattern : patterns) {
                    patternValue = prefsRoot.get(pattern, null);
                    if (patternValue != null) {
                        pd = new PatternDef(patternValue);
                        if (pd._valid) {
                            pdList.add(pd);
                        }
                    }
                }
            }
            catch (Exception e) {
            }
        }
        
        return pdList;
    }
    
    private boolean parse(String patternString) {
        if (patternString == null) {
            return _valid;
        }
        
        // A name containing a comma changes the part count and fails the 13-part check.
        String[] parts = patternString.split("\\,");
        
        //
        // Invalid string
        //
        if (parts.length != 13) {
            return _valid;
        }
        
        // The name is set even if the numbers then fail, so an invalid pattern can still carry a
        // name.
        _name = parts[0];
        
        // Starts as the values 1 to 12 and loses each parsed value, so it becomes empty only for a
        // permutation; e.g. 1,1,3,...,12 leaves 2 and stays invalid.
        Set<Integer> needDef = new HashSet<>();
        
        for (int oo : _ordinalOrdering) {
            needDef.add(oo);
        }
        
        try {
            for (int i=1; i<parts.length; i++) {
                // Overwrites the ordering in place; a non-numeric part stops the loop partway,
                // leaving parsed and default values mixed with _valid false.
                _ordinalOrdering[i-1] = Integer.parseInt(parts[i]);
                needDef.remove(_ordinalOrdering[i-1]);
            }

            if (needDef.isEmpty()) {
                _valid = true;
            }
        }
        catch (Exception e) {
        }
        
        return _valid;
    }

    @Override
    public String toString() {
        // Invalid patterns return null rather than a name.
        if (!_valid) {
            return null;
        }
        
        return _name;
    }
    
    /**
     * Produces the form parse accepts, e.g. name,12,10,8,6,4,2,1,3,5,7,9,11 for the default
     * ordering.
     */
    public String toStringWithOrdering() {
        if (!_valid) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();

        sb.append(_name);
        for (int oo : _ordinalOrdering) {
            sb.append(",").append(oo);
        }
        
        return sb.toString();
    }

    private static String toStringWithOrdering(String name, int[] ordinalOrdering) {    
        if (name == null) return null;
        
        if (ordinalOrdering == null || ordinalOrdering.length != 12) return null;
        
        StringBuilder sb = new StringBuilder();

        sb.append(name);
        for (int oo : ordinalOrdering) {
            sb.append(",").append(oo);
        }
        
        return sb.toString();
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
        this._modified = true;
    }

    /**
     * Returns the live array; changing its elements does not set the modified flag.
     */
    public int[] getOrdinalOrdering() {
        return _ordinalOrdering;
    }

    /**
     * Stores the array as given, without checking length or contents and without changing _valid.
     */
    public void setOrdinalOrdering(int[] _ordinalOrdering) {
        this._ordinalOrdering = _ordinalOrdering;
        this._modified = true;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean _modified) {
        this._modified = _modified;
    }

    public boolean isValid() {
        return _valid;
    }

    public void setValid(boolean _valid) {
        this._valid = _valid;
        this._modified = true;
    }

    public boolean isDeleted() {
        return _deleted;
    }

    public void setDeleted(boolean _deleted) {
        this._deleted = _deleted;
        this._modified = true;
    }

    public boolean isEditable() {
        return _editable;
    }

    public void setEditable(boolean _editable) {
        this._editable = _editable;
    }
}
