/*
 * Keeps the hyetograph surface tool's options in a java.util.prefs child node named
 * "hyetographsurfacetool" under a parent node, and mirrors each stored key in a field. The
 * parent-node constructor reads the node into the fields. Setters compare the new value with the
 * old one and raise _modified only on a change. saveSettings writes every persisted field back and
 * runs only while _modified is set, then clears it. Fields ending in _volatile stay in memory
 * only: they are never read from or written to the node, and their setters leave _modified alone.
 * The static helpers test for or delete the child node through an ICommonWorkspaceSettings whose
 * getNode result is cast to Preferences.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.gartarex.mpvtutil.util.DssDataObject;

/**
 * Persisted workspace settings for hyetograph-based surface params.
 */
public class HyetographSurfaceToolSettings {

    //-------------------------------------------------------------------------------------------
    // =========================    region  FIELDS   =========================
    public static final String HYETOGRAPHSURFACETOOLNODE               = "hyetographsurfacetool";

// Persisted string-keyed values for hyetograph surface tool settings
    public static final String HYETOGRAPHMAXMISSINGRATIONODE           = "hyetographmaxmissingratio";
    /**
     * Each constant is a key name inside the tool's node, shared by loadSettings and saveSettings.
     * Changing a string leaves entries stored under the old name unread.
     */
    public static final String TEMPORALADJUSTMENTTYPENODE              = "temporaladjustmenttype";
    public static final String USEDSSPATHMETADATANODE                  = "usedsspathmetadata";
    public static final String USESHAPEFILEMETADATANODE                = "useshapefilemetadata";
    public static final String SHAPEFILEFORLOCATIONINFORMATIONNODE     = "shapefileForLocationInformation";
    public static final String USEAGGREGATEIMAGEMETADATANODE           = "useaggregateimagemetadata";
    public static final String IMAGEEXTENTSNODE                        = "imageextents";
    public static final String SUBIMAGEDURATIONNODE                    = "subimageduration";
    public static final String DSSPATHMASKNODE                         = "dsspathmask";
    public static final String DSSOUTPUTFILENODE                       = "dssoutputfile";
    public static final String FILEOUTPUTDIRECTORYNODE                 = "fileoutputdirectory";
    public static final String FILEOUTPUTPATTERNNODE                   = "fileoutputpattern";
    public static final String USELOGFILENODE                          = "uselogfile";
    public static final String LOGFILENODE                             = "logfile";
    public static final String LOGGINGLEVELNODE                        = "logginglevel";
    public static final String PATTERNNAMENODE                         = "patternname";
    public static final String SMOOTHPATTERNNODE                       = "smoothpattern";
    public static final String OUTPUTPATTERNORDINALCOUNTNODE           = "outputpatternordinalcount";

    /**
     * Both enums are stored by constant name through toString and read back with valueOf. A stored
     * name that no longer matches any constant makes valueOf throw during loading.
     */
    public static enum TemporalAdjustmentType { UseHyetographs, UsePatterns };
    public static enum ImageExtents { DefinedByIndexHyetographs, DefinedByAggregateTIN };

// Backing preferences node for persisted settings
    private Preferences _node;
// Tracks whether settings changed and need to be saved
    private boolean _modified = false;
// Maximum allowed ratio of missing ordinates in a hyetograph
    private double _hyetographOrdinateMaxMissingRatio = 1.0;
    /**
     * These initial values double as load defaults, because loadSettings passes each field's
     * current value as the fallback for a missing key.
     */
    private TemporalAdjustmentType _temporalAdjustmentType = TemporalAdjustmentType.UseHyetographs;
    private boolean _useDssPathMetadataForLocationInformation = true;
    private boolean _useShapefileForLocationInformation = true;
    /**
     * String fields left null are skipped by saveSettings, so they load back as null when their
     * key was never written.
     */
    private String _shapefileForLocationInformation = null;
    private boolean _useAggregateImageForLocationInformation = true;
    private ImageExtents _resultantImageExtents = ImageExtents.DefinedByIndexHyetographs;
    private String _patternName = null;
// When true, the pattern is smoothed
    private boolean _smoothPattern = false;
    /**
     * 3600000 ms is 3600 s × 1000, so the default increment is one hour.
     */
    private long _incrementalSurfaceTinDurationInMs = 3600000L;
    /**
     * Filled by DssDataObject.splitPath when loading and joined by DssDataObject.makePath when
     * saving.
     */
    private String[] _dssPathParts = null;
    private String _dssOutputFile = null;
    private String _fileDirectory = null;
    private String _imageFilenamePattern = null;
    private boolean _useLogFile = true;
    private String _logFile = null;
    /**
     * INFO is also what stays in place when the stored level string fails Level.parse.
     */
    private Level _logLevel = Level.INFO;
// The _volatile values are not persisted
    private Date _imageStartTimeOverride_volatile = null;
    private Date _imageEndTimeOverride_volatile = null;
    private boolean _imageSaveAsDss_volatile = false;
    private List<DssDataObject> _dssDataObjects_volatile = null;
    /**
     * The copy constructor does not assign this field, so a copy starts at 0.
     */
    private int _patternOrdinalCount_volatile = 0;
    // endregion
    //-------------------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------------------
    // ===============================    region  CTOR   ===============================
    /**
     * Create settings node beneath a parent preferences node.
     * @param parentNode parent workspace preferences node
     */
    public HyetographSurfaceToolSettings(Preferences parentNode) {
        // Preferences.node creates the child if it is absent. _node must be assigned before
        // loadSettings runs, since every read goes through it.
        _node = parentNode.node(HYETOGRAPHSURFACETOOLNODE);
        loadSettings();
    }

    /**
     * Copy constructor creating a new node under newParentNode.
     * @param newParentNode target parent preferences
     * @param other source settings to copy
     */
    public HyetographSurfaceToolSettings(Preferences newParentNode, HyetographSurfaceToolSettings other) {
        // No loadSettings call here, so any values already stored under the new parent's child
        // node are ignored in favour of other's fields.
        _node = newParentNode.node(HYETOGRAPHSURFACETOOLNODE);
        // set all values just as in clone
        _hyetographOrdinateMaxMissingRatio = other._hyetographOrdinateMaxMissingRatio;
        _useDssPathMetadataForLocationInformation = other._useDssPathMetadataForLocationInformation;
        _useShapefileForLocationInformation = other._useShapefileForLocationInformation;
        _shapefileForLocationInformation = other._shapefileForLocationInformation;
        _useAggregateImageForLocationInformation = other._useAggregateImageForLocationInformation;
        _resultantImageExtents = other._resultantImageExtents;
        _incrementalSurfaceTinDurationInMs = other._incrementalSurfaceTinDurationInMs;
        // A fresh array is made so that editing the copy's parts leaves the source untouched. This
        // line needs other._dssPathParts to be non-null.
        _dssPathParts = Arrays.copyOf(other._dssPathParts, other._dssPathParts.length);
        _dssOutputFile = other._dssOutputFile;
        _fileDirectory = other._fileDirectory;
        _imageFilenamePattern = other._imageFilenamePattern;
        _useLogFile = other._useLogFile;
        _logFile = other._logFile;
        _logLevel = other._logLevel;
        // Date is mutable, so each override is rebuilt from its millisecond time rather than
        // shared.
        _imageStartTimeOverride_volatile = other._imageStartTimeOverride_volatile == null ? null : new Date(other._imageStartTimeOverride_volatile.getTime());
        _imageEndTimeOverride_volatile = other._imageEndTimeOverride_volatile == null ? null : new Date(other._imageEndTimeOverride_volatile.getTime());
        _imageSaveAsDss_volatile = other._imageSaveAsDss_volatile;
        // The list itself is new, but it holds the same DssDataObject elements as the source list.
        _dssDataObjects_volatile = other._dssDataObjects_volatile == null ? null : new ArrayList<>(other._dssDataObjects_volatile);
        _temporalAdjustmentType = other._temporalAdjustmentType;
        _patternName = other._patternName;
        _smoothPattern = other._smoothPattern;
        // Set to true so the first saveSettings writes the copied values into the new node even
        // though no setter ran.
        _modified = true;
    }
    // endregion
    //-------------------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------------------
    // ==============================    region  LOADERS   ===============================

    /**
     * Load persisted values into fields, handling parse errors defensively.
     */
    private void loadSettings() {
        try {
// Load sub-elements into fields (with defaults when missing)
            _hyetographOrdinateMaxMissingRatio = _node.getDouble(HYETOGRAPHMAXMISSINGRATIONODE, _hyetographOrdinateMaxMissingRatio);
            _useDssPathMetadataForLocationInformation = _node.getBoolean(USEDSSPATHMETADATANODE, _useDssPathMetadataForLocationInformation);
            _useShapefileForLocationInformation = _node.getBoolean(USESHAPEFILEMETADATANODE, _useShapefileForLocationInformation);
            _shapefileForLocationInformation = _node.get(SHAPEFILEFORLOCATIONINFORMATIONNODE, _shapefileForLocationInformation);
            _useAggregateImageForLocationInformation = _node.getBoolean(USEAGGREGATEIMAGEMETADATANODE, _useAggregateImageForLocationInformation);
            // Unlike the logging level below, this valueOf has no local catch, so an unknown name
            // goes straight to the outer handler.
            _resultantImageExtents = ImageExtents.valueOf(_node.get(IMAGEEXTENTSNODE, _resultantImageExtents.toString()));
            _incrementalSurfaceTinDurationInMs = _node.getLong(SUBIMAGEDURATIONNODE, _incrementalSurfaceTinDurationInMs);
            // When no mask is stored, "///////" is the string handed to splitPath.
            String dssPathMask = _node.get(DSSPATHMASKNODE, "///////");
            _dssPathParts = DssDataObject.splitPath(dssPathMask);
            _dssOutputFile = _node.get(DSSOUTPUTFILENODE, _dssOutputFile);
            _fileDirectory = _node.get(FILEOUTPUTDIRECTORYNODE, _fileDirectory);
            _imageFilenamePattern = _node.get(FILEOUTPUTPATTERNNODE, _imageFilenamePattern);
            _useLogFile = _node.getBoolean(USELOGFILENODE, _useLogFile);
            _logFile = _node.get(LOGFILENODE, _logFile);
            try {
                // Level.parse accepts a level name such as "INFO" or a numeric string. An
                // unparsable value is swallowed so that the rest of the load continues.
                _logLevel = Level.parse(_node.get(LOGGINGLEVELNODE, _logLevel.toString()));
            } catch (IllegalArgumentException iae) {
                // leave as default
            }
            _temporalAdjustmentType = TemporalAdjustmentType.valueOf(_node.get(TEMPORALADJUSTMENTTYPENODE, _temporalAdjustmentType.toString()));
            _patternName = _node.get(PATTERNNAMENODE, _patternName);
            _smoothPattern = _node.getBoolean(SMOOTHPATTERNNODE, _smoothPattern);
            // Cleared only after every read succeeds, so values just loaded do not count as
            // unsaved changes.
            _modified = false;
        } catch (Exception e) {
// on failure, attempt empty out the node, just starting from scratch
            try {
                // A key with an unknown enum name makes valueOf throw, which lands here and
                // removes the whole node. Fields read before the failure keep their loaded values,
                // later ones keep their defaults, and _modified is not reset. An empty node of the
                // same name takes its place, so later saves still have somewhere to write.
                Preferences parent = _node.parent();
                // The old node is deleted before a node of the same name is requested again, so
                // the replacement starts with no keys.
                _node.removeNode();
                _node = parent.node(HYETOGRAPHSURFACETOOLNODE);
            } catch (BackingStoreException bse) {
// just ignore exception, not a big deal ...
            }
        }
    }
    // endregion
    //-------------------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------------------
    // ===============================    region  GETTERS/SETTERS   ===============================
    /**
     * Static helper to test for existence of any hyetograph or surface tool
     * keys/children under the parent's supplied node.
     */
    public static boolean hasSettings(ICommonWorkspaceSettings parent) {
        try {
          // nodeExists is checked first because calling node() alone would create an empty child.
          // For example, an existing child with no keys and no children gives false. A child
          // holding only the ratio key gives true. Any exception also gives false.
          return ((Preferences) parent.getNode()).nodeExists(HYETOGRAPHSURFACETOOLNODE)
            && (
                 (((Preferences) parent.getNode()).node(HYETOGRAPHSURFACETOOLNODE).childrenNames().length > 0)
               || (((Preferences) parent.getNode()).node(HYETOGRAPHSURFACETOOLNODE).keys().length > 0)
              );
       } catch (Exception ex) {
           // just ignore, not a big deal
           return false;
       }
    }

    /**
     * Static helper to remove the surface tool child node from the parent's node.
     */
    public static void removeChildNode(ICommonWorkspaceSettings parent) {
        try {
            // The assertion only runs when assertions are enabled. Otherwise the casts below
            // depend on getNode returning a Preferences, and only BackingStoreException is caught.
            assert parent.getNode() instanceof Preferences : "big bust here...";
            // The existence test avoids creating the child just to remove it.
            if (((Preferences) parent.getNode()).nodeExists(HYETOGRAPHSURFACETOOLNODE)) {
                ((Preferences) parent.getNode()).node(HYETOGRAPHSURFACETOOLNODE).removeNode();
            }
        } catch (BackingStoreException bse) {
            // just assume it's okay
        }
    }

    /**
     * Save persisted settings back to the preferences node.
     */
    void saveSettings() {
// save values to node if modified
        if (_modified) {
            // Package-private, so only code in this package triggers persistence. Nothing is
            // written while _modified is false, for example right after a successful load.
            _node.putDouble(HYETOGRAPHMAXMISSINGRATIONODE, _hyetographOrdinateMaxMissingRatio);
            _node.putBoolean(USEDSSPATHMETADATANODE, _useDssPathMetadataForLocationInformation);
            _node.putBoolean(USESHAPEFILEMETADATANODE, _useShapefileForLocationInformation);
            // Preferences.put throws NullPointerException for a null value, hence the null checks.
            // A key stored earlier keeps its old entry when its field is now null.
            if (_shapefileForLocationInformation != null) {
                _node.put(SHAPEFILEFORLOCATIONINFORMATIONNODE, _shapefileForLocationInformation);
            }
            _node.putBoolean(USEAGGREGATEIMAGEMETADATANODE, _useAggregateImageForLocationInformation);
            _node.put(IMAGEEXTENTSNODE, _resultantImageExtents.toString());
            _node.putLong(SUBIMAGEDURATIONNODE, _incrementalSurfaceTinDurationInMs);
            // The parts are joined back into one mask string, the reverse of splitPath in
            // loadSettings.
            _node.put(DSSPATHMASKNODE, DssDataObject.makePath(_dssPathParts));
            if (_dssOutputFile != null) {
                _node.put(DSSOUTPUTFILENODE, _dssOutputFile);
            }
            if (_fileDirectory != null) {
                _node.put(FILEOUTPUTDIRECTORYNODE, _fileDirectory);
            }
            if (_imageFilenamePattern != null) {
                _node.put(FILEOUTPUTPATTERNNODE, _imageFilenamePattern);
            }
            _node.putBoolean(USELOGFILENODE, _useLogFile);
            if (_logFile != null) {
                _node.put(LOGFILENODE, _logFile);
            }
            // Level.toString gives the level name, which Level.parse reads back on the next load.
            _node.put(LOGGINGLEVELNODE, _logLevel.toString());
            _node.put(TEMPORALADJUSTMENTTYPENODE, _temporalAdjustmentType.toString());
            if (_patternName != null) {
                _node.put(PATTERNNAMENODE, _patternName);
            }
            _node.putBoolean(SMOOTHPATTERNNODE, _smoothPattern);
            // Cleared only after all puts, so a put that throws leaves the settings still marked
            // as changed.
            _modified = false;
        }
    }

    /**
     * Get the backing preferences node.
     * @return preferences node
     */
    public Preferences getNode() {
        return _node;
    }

    /**
     * Set the backing preferences node.
     */
    public void setNode(Preferences node) {
// if not identical, update and mark as modified
        if (_node != node) {
            // Compared by reference. Marking as modified makes the next saveSettings copy every
            // persisted value into the newly attached node.
            _node = node;
            _modified = true;
        }
    }

    // gets the max missing hyetograph ordinate ratio
    public double getHyetographOrdinateMaxMissingRatio() {
        return _hyetographOrdinateMaxMissingRatio;
    }

    // sets the max missing hyetograph ordinate ratio and updates modified flag on change
    public void setHyetographOrdinateMaxMissingRatio(double hyetographOrdinateMaxMissingRatio) {
        // Exact double comparison. Because NaN != NaN is true, setting NaN again still marks the
        // settings modified.
        if (_hyetographOrdinateMaxMissingRatio != hyetographOrdinateMaxMissingRatio) {
            _hyetographOrdinateMaxMissingRatio = hyetographOrdinateMaxMissingRatio;
            _modified = true;
        }
    }

    public boolean isUseDssPathMetadataForLocationInformation() {
        return _useDssPathMetadataForLocationInformation;
    }

    public void setUseDssPathMetadataForLocationInformation(boolean useDssPathMetadataForLocationInformation) {
        // Boolean setters share this pattern: assign and flag only when the value actually
        // differs.
        if (_useDssPathMetadataForLocationInformation != useDssPathMetadataForLocationInformation) {
            _useDssPathMetadataForLocationInformation = useDssPathMetadataForLocationInformation;
            _modified = true;
        }
    }

    public boolean isUseShapefileForLocationInformation() {
        return _useShapefileForLocationInformation;
    }

    public void setUseShapefileForLocationInformation(boolean useShapefileForLocationInformation) {
        if (_useShapefileForLocationInformation != useShapefileForLocationInformation) {
            _useShapefileForLocationInformation = useShapefileForLocationInformation;
            _modified = true;
        }
    }

    public String getShapefileForLocationInformation() {
        return _shapefileForLocationInformation;
    }

    public void setShapefileForLocationInformation(String shapefileForLocationInformation) {
        // Null-safe comparison: it counts as a change when exactly one side is null, or when both
        // are non-null and unequal. Setting null over null changes nothing.
        if (_shapefileForLocationInformation == null ? shapefileForLocationInformation != null : !_shapefileForLocationInformation.equals(shapefileForLocationInformation)) {
            _shapefileForLocationInformation = shapefileForLocationInformation;
            _modified = true;
        }
    }

    public boolean isUseAggregateImageForLocationInformation() {
        return _useAggregateImageForLocationInformation;
    }

    public void setUseAggregateImageForLocationInformation(boolean useAggregateImageForLocationInformation) {
        if (_useAggregateImageForLocationInformation != useAggregateImageForLocationInformation) {
            _useAggregateImageForLocationInformation = useAggregateImageForLocationInformation;
            _modified = true;
        }
    }

    public String getCacheFileNameNoPath() {
        // Built from the hex hash of the node's absolute path, so the same node path always gives
        // the same name. toHexString treats the hash as unsigned, so a hash of -1 gives
        // "MPVTffffffff.hts".
        return "MPVT" + Integer.toHexString(_node.absolutePath().hashCode()) + ".hts";
    }

    public ImageExtents getResultantImageExtents() {
        return _resultantImageExtents;
    }

    public void setResultantImageExtents(ImageExtents resultantImageExtents) {
        // Enum constants are singletons, so identity comparison is exact here.
        if (_resultantImageExtents != resultantImageExtents) {
            _resultantImageExtents = resultantImageExtents;
            _modified = true;
        }
    }

    public long getIncrementalSurfaceTinDurationInMs() {
        return _incrementalSurfaceTinDurationInMs;
    }

    public void setIncrementalSurfaceTinDurationInMs(long incrementalSurfaceTinDurationInMs) {
        if (_incrementalSurfaceTinDurationInMs != incrementalSurfaceTinDurationInMs) {
            _incrementalSurfaceTinDurationInMs = incrementalSurfaceTinDurationInMs;
            _modified = true;
        }
    }

    public String[] getDssPathParts() {
        // Returns the internal array itself. Edits made through it do not set _modified.
        return _dssPathParts;
    }

    public void setDssPathParts(String[] dssPathParts) {
        // No comparison is made, so any call, even with the same array, marks the settings
        // modified.
        _dssPathParts = dssPathParts;
        _modified = true;
    }

    public String getDssOutputFile() {
        return _dssOutputFile;
    }

    public void setDssOutputFile(String dssOutputFile) {
        // Same null-safe change test as the shapefile setter.
        if (_dssOutputFile == null ? dssOutputFile != null : !_dssOutputFile.equals(dssOutputFile)) {
            _dssOutputFile = dssOutputFile;
            _modified = true;
        }
    }

    public String getFileDirectory() {
        return _fileDirectory;
    }

    public void setFileDirectory(String fileDirectory) {
        // A null directory is never written by saveSettings, so clearing it here does not remove
        // an already stored value.
        if (_fileDirectory == null ? fileDirectory != null : !_fileDirectory.equals(fileDirectory)) {
            _fileDirectory = fileDirectory;
            _modified = true;
        }
    }

    public String getImageFilenamePattern() {
        return _imageFilenamePattern;
    }

    public void setImageFilenamePattern(String imageFilenamePattern) {
        // Same null-safe change test. The pattern is persisted only when non-null.
        if (_imageFilenamePattern == null ? imageFilenamePattern != null : !_imageFilenamePattern.equals(imageFilenamePattern)) {
            _imageFilenamePattern = imageFilenamePattern;
            _modified = true;
        }
    }

    public boolean isUseLogFile() {
        return _useLogFile;
    }

    public void setUseLogFile(boolean useLogFile) {
        if (_useLogFile != useLogFile) {
            _useLogFile = useLogFile;
            _modified = true;
        }
    }

    public String getLogFile() {
        return _logFile;
    }

    public void setLogFile(String logFile) {
        // As with the other string fields, setting null stops future writes but keeps any stored
        // log file entry.
        if (_logFile == null ? logFile != null : !_logFile.equals(logFile)) {
            _logFile = logFile;
            _modified = true;
        }
    }

    public Level getLogLevel() {
        return _logLevel;
    }

    public void setLogLevel(Level logLevel) {
        // Compared by reference, so a distinct Level instance with the same name still counts as a
        // change.
        if (_logLevel != logLevel) {
            _logLevel = logLevel;
            _modified = true;
        }
    }

    public TemporalAdjustmentType getTemporalAdjustmentType() {
        return _temporalAdjustmentType;
    }

    public void setTemporalAdjustmentType(TemporalAdjustmentType temporalAdjustmentType) {
        // Enum identity comparison. The value is persisted by name in saveSettings.
        if (_temporalAdjustmentType != temporalAdjustmentType) {
            _temporalAdjustmentType = temporalAdjustmentType;
            _modified = true;
        }
    }

    /**
     * Current saved pattern name.
     */
    public String getPatternName() {
        return _patternName;
    }

    /**
     * Set the saved pattern name (may be null).
     */
    public void setPatternName(String patternName) {
        // Null-safe change test. A null name is skipped when saving, so it loads back as whatever
        // was stored before.
        if (_patternName == null ? patternName != null : !_patternName.equals(patternName)) {
            _patternName = patternName;
            _modified = true;
        }
    }

    /**
     * Whether the pattern should be smoothed.
     */
    public boolean isSmoothPattern() {
        return _smoothPattern;
    }

    /**
     * Set whether smoothing should be applied.
     */
    public void setSmoothPattern(boolean smoothPattern) {
        // Persisted as a boolean key and read back with false as the default.
        if (_smoothPattern != smoothPattern) {
            _smoothPattern = smoothPattern;
            _modified = true;
        }
    }

    public Date getImageStartTimeOverride_volatile() {
        return _imageStartTimeOverride_volatile;
    }

    /**
     * Stores the caller's Date reference directly, without copying, and leaves _modified untouched
     * because volatile values are never saved.
     */
    public void setImageStartTimeOverride_volatile(Date imageStartTimeOverride_volatile) {
        _imageStartTimeOverride_volatile = imageStartTimeOverride_volatile;
    }

    public Date getImageEndTimeOverride_volatile() {
        return _imageEndTimeOverride_volatile;
    }

    public void setImageEndTimeOverride_volatile(Date imageEndTimeOverride_volatile) {
        _imageEndTimeOverride_volatile = imageEndTimeOverride_volatile;
    }

    public boolean isImageSaveAsDss_volatile() {
        return _imageSaveAsDss_volatile;
    }

    public void setImageSaveAsDss_volatile(boolean imageSaveAsDss_volatile) {
        // Volatile flag: held only in memory for the current session and never written to the
        // node.
        _imageSaveAsDss_volatile = imageSaveAsDss_volatile;
    }

    public List<DssDataObject> getDssDataObjects_volatile() {
        return _dssDataObjects_volatile;
    }

    public void setDssDataObjects_volatile(List<DssDataObject> dssDataObjects_volatile) {
        // Keeps the caller's list reference. Only the copy constructor makes a new list.
        _dssDataObjects_volatile = dssDataObjects_volatile;
    }

    public int getPatternOrdinalCount_volatile() {
        return _patternOrdinalCount_volatile;
    }

    public void setPatternOrdinalCount_volatile(int patternOrdinalCount_volatile) {
        // Volatile, like the other _volatile fields, so it resets to 0 for every instance built
        // from the preferences node.
        _patternOrdinalCount_volatile = patternOrdinalCount_volatile;
    }
    // endregion
    //-------------------------------------------------------------------------------------------

}
