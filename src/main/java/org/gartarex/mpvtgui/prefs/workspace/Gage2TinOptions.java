/*
 * Keeps the Gage2Tin run options in memory, backed by a child preferences node named gage2tin.
 * Loading is lazy: the first constructor only opens the node, and each getter, setter, isModified
 * and setModified calls loadSettings. That method reads the node on its first call and returns at
 * once on every later call. The copying constructor instead marks itself loaded and modified, so a
 * read of the new node never overwrites the copied values, and they are written on the next
 * saveSettings. saveSettings writes only after a load and a change, and it removes string keys
 * whose values are null or blank.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.gartarex.mpvtbase.tin.spatialUtil.Gage2Tin;

public class Gage2TinOptions {
    private static final String GAGE2TIN = "gage2tin";
    private static final String CONTROLFILE = "controlfile";
    private static final String DSSINOVERRIDE = "dssinoverride";
    private static final String DSSOUTOVERRIDE = "dssoutoverride";
    private static final String GRIDTYPEOVERRIDE = "gridtypeoverride";
    private static final String BEGTIME = "btime";
    private static final String ENDTIME = "etime";
    private static final String EXTRAPOLATEOUTSIDECONVEXHULL = "extrapolate";
    private static final String USELOGFILE = "uselog";
    private static final String LOGLEVEL = "loglevel";
    private static final String LOGFILE = "logfile";
    private String _controlFile = null;
    private String _dssIn = null;
    private String _dssOut = null;
    private Gage2Tin.GridType _gridTypeOverride = null;
    private long _begTimeMs = 0L;
    private long _endTimeMs = 0L;
    private boolean _extrapolateOutsideConvexHull = false;
    private boolean _useLogFile = false;
    private Level _logLevel = Level.INFO;
    private String _logFile = null;
    private boolean _modified = false;
    /**
     * Guards loadSettings; once it is true, this instance never reads the node again.
     */
    private boolean _loaded = false;

    private final Preferences _node;

    public Gage2TinOptions(WorkstationManager parent) {
        assert parent.getNode() instanceof Preferences : "big bust here...";
        _node = ((Preferences) parent.getNode()).node(GAGE2TIN);
    }

    public Gage2TinOptions(ICommonWorkspaceSettings newParent, Gage2TinOptions other) {
        _node = ((Preferences) newParent.getNode()).node(GAGE2TIN);
        // This first getter call loads the other instance, so the direct read of its
        // _gridTypeOverride field below sees the loaded value.
        _controlFile = other.getControlFile();
        _dssIn = other.getDssIn();
        _dssOut = other.getDssOut();
        _gridTypeOverride = other._gridTypeOverride;
        _begTimeMs = other.getBegTimeMs();
        _endTimeMs = other.getEndTimeMs();
        _extrapolateOutsideConvexHull = other.isExtrapolateOutsideConvexHull();
        _useLogFile = other.isUseLogFile();
        _logLevel = other.getLogLevel();
        _logFile = other.getLogFile();
        // Marked loaded so a later getter does not read the new node and replace the copied
        // values.
        _loaded = true;
        // force a save of these settings...
        _modified = true;
    }

    /**
     * Runs at most once. _loaded is set before the reads, so a failure is not retried. On any
     * exception, such as an unknown grid type name or an unparsable level, all keys of the node
     * are cleared. Fields read before the failure keep the loaded values and the rest keep their
     * defaults.
     */
    protected void loadSettings() {
        if (_loaded)  // only do this once
            return;
        _loaded = true;
        _modified = false;
        try {
            _controlFile = _node.get(CONTROLFILE, _controlFile);
            _dssIn = _node.get(DSSINOVERRIDE, _dssIn);
            _dssOut = _node.get(DSSOUTOVERRIDE, _dssOut);
            // An absent key falls back to the current name, which is null by default, and a null
            // name leaves the override unset.
            String gridType = _node.get(GRIDTYPEOVERRIDE, _gridTypeOverride == null ? null : _gridTypeOverride.name());
            _gridTypeOverride = gridType == null ? null : Gage2Tin.GridType.valueOf(gridType);
            _begTimeMs = _node.getLong(BEGTIME, _begTimeMs);
            _endTimeMs = _node.getLong(ENDTIME, _endTimeMs);
            _extrapolateOutsideConvexHull = _node.getBoolean(EXTRAPOLATEOUTSIDECONVEXHULL, _extrapolateOutsideConvexHull);
            _useLogFile = _node.getBoolean(USELOGFILE, _useLogFile);
            // Stored as the level's text, such as INFO, and turned back into a Level by
            // Level.parse.
            _logLevel = Level.parse(_node.get(LOGLEVEL, _logLevel.toString()));
            _logFile = _node.get(LOGFILE, _logFile);
        } catch (Exception exception) {
            try {
                _node.clear();     // just clear all the stuff out if we got an exception
            } catch (BackingStoreException e) {
                // doesn't matter if we got exception, we tried...
            }
        }
    }

    void saveSettings() {
        // An instance that was never loaded holds only defaults, so it writes nothing and leaves
        // the stored values in place.
        if (_loaded && _modified) {
            // Whitespace-only strings count as unset: the key is removed, and a later load returns
            // the null default.
            if (_controlFile == null || _controlFile.trim().isEmpty())
                _node.remove(CONTROLFILE);
            else
                _node.put(CONTROLFILE, _controlFile);

            if (_dssIn == null || _dssIn.trim().isEmpty())
                _node.remove(DSSINOVERRIDE);
            else
                _node.put(DSSINOVERRIDE, _dssIn);

            if (_dssOut == null || _dssOut.trim().isEmpty())
                _node.remove(DSSOUTOVERRIDE);
            else
                _node.put(DSSOUTOVERRIDE, _dssOut);

            if (_gridTypeOverride == null)
                _node.remove(GRIDTYPEOVERRIDE);
            else
                _node.put(GRIDTYPEOVERRIDE, _gridTypeOverride.name());

            _node.putLong(BEGTIME, _begTimeMs);
            _node.putLong(ENDTIME, _endTimeMs);
            _node.putBoolean(EXTRAPOLATEOUTSIDECONVEXHULL, _extrapolateOutsideConvexHull);
            _node.putBoolean(USELOGFILE, _useLogFile);
            _node.put(LOGLEVEL, _logLevel.toString());

            if (_logFile == null || _logFile.trim().isEmpty())
                _node.remove(LOGFILE);
            else
                _node.put(LOGFILE, _logFile);
            _modified = false;
        }
    }

    public String getControlFile() {
        loadSettings();
        return _controlFile;
    }

    public void setControlFile(String controlFile) {
        // The comparison runs before loading, against a field that is still null before the first
        // load, so a first call always loads and marks modified. A later call with the current
        // non-null value changes nothing, while passing null when the field is null still marks
        // modified.
        if (_controlFile == null || !_controlFile.equals(controlFile)) {
            loadSettings();
            _controlFile = controlFile;
            _modified = true;
        }
    }

    public String getDssIn() {
        loadSettings();
        return _dssIn;
    }

    public void setDssIn(String dssIn) {
        if (_dssIn == null || !_dssIn.equals(dssIn)) {
            loadSettings();
            _dssIn = dssIn;
            _modified = true;
        }
    }

    public String getDssOut() {
        loadSettings();
        return _dssOut;
    }

    public void setDssOut(String dssOut) {
        if (_dssOut == null || !_dssOut.equals(dssOut)) {
            loadSettings();
            _dssOut = dssOut;
            _modified = true;
        }
    }

    public Gage2Tin.GridType getGridTypeOverride() {
        loadSettings();
        return _gridTypeOverride;
    }

    public void setGridTypeOverride(Gage2Tin.GridType gridTypeOverride) {
        if (_gridTypeOverride == null || !_gridTypeOverride.equals(gridTypeOverride)) {
            loadSettings();
            _gridTypeOverride = gridTypeOverride;
            _modified = true;
        }
    }

    public long getBegTimeMs() {
        loadSettings();
        return _begTimeMs;
    }

    public void setBegTimeMs(long begTimeMs) {
        // The numeric and boolean setters load first and then compare, so setting the value
        // already held leaves _modified unchanged.
        loadSettings();
        if (_begTimeMs != begTimeMs) {
            _begTimeMs = begTimeMs;
            _modified = true;
        }
    }

    public long getEndTimeMs() {
        loadSettings();
        return _endTimeMs;
    }

    public void setEndTimeMs(long endTimeMs) {
        loadSettings();
        if (_endTimeMs != endTimeMs) {
            _endTimeMs = endTimeMs;
            _modified = true;
        }
    }

    public boolean isExtrapolateOutsideConvexHull() {
        loadSettings();
        return _extrapolateOutsideConvexHull;
    }

    public void setExtrapolateOutsideConvexHull(boolean extrapolateOutsideConvexHull) {
        loadSettings();
        if (_extrapolateOutsideConvexHull != extrapolateOutsideConvexHull) {
            _extrapolateOutsideConvexHull = extrapolateOutsideConvexHull;
            _modified = true;
        }
    }

    public boolean isUseLogFile() {
        loadSettings();
        return _useLogFile;
    }

    public void setUseLogFile(boolean useLogFile) {
        loadSettings();
        if (_useLogFile != useLogFile) {
            _useLogFile = useLogFile;
            _modified = true;
        }
    }

    public Level getLogLevel() {
        loadSettings();
        return _logLevel;
    }

    public void setLogLevel(Level logLevel) {
        loadSettings();
        if (!_logLevel.equals(logLevel)) {
            _logLevel = logLevel;
            _modified = true;
        }
    }

    public String getLogFile() {
        loadSettings();
        return _logFile;
    }

    public void setLogFile(String logFile) {
        if (_logFile == null || !_logFile.equals(logFile)) {
            loadSettings();
            _logFile = logFile;
            _modified = true;
        }
    }

    public boolean isModified() {
        loadSettings();
        return _modified;
    }

    public void setModified(boolean modified) {
        // Loads first so that the one-time load, which resets _modified to false, cannot overwrite
        // the value set here.
        loadSettings();
        _modified = modified;
    }

    public boolean isLoaded() {
        return _loaded;
    }
}
