/*
 * Keeps save and output options for composite images, base images, hyetographs and projections in
 * a java.util.prefs node named "imagesaveoptions" under a caller-supplied parent. The preferences
 * constructor reads that node through loadSettings, while the copy constructor clones another
 * instance and marks itself modified. Setters raise the shared _modified flag when a value
 * changes, and setProjectionCustomCoord raises it every time. saveSettings writes the node only
 * while that flag is set, then clears it. Fields ending in _volatile live only in memory.
 * getMutatedBaseImageStorageObject combines persisted and in-memory options to work out where a
 * base image is written.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.io.File;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.gartarex.mpvtbase.tin.spatialUtil.BasinComps;
import org.gartarex.mpvtclient.IMpvtConstants;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.DssDataObject;

/**
 * Persisted fields take their initializers as the values a fresh, empty node yields, because
 * loadSettings passes each field's current value as the default for its read.
 */
public class CommonTinSaveOptions {
    /**
     * Saved under the constant's name, so renaming a constant makes stored values unreadable.
     * loadSettings then keeps the current value for that setting.
     */
    public enum TargetExtents {
        MapPanel, Polygon, SourceTin, Custom
    }
    /**
     * Child node name under the parent. Both constructors, hasSettings and removeChildNode all
     * look up the node by this name, so they stay consistent only while they share it.
     */
    private static final String SAVEIMAGENODE = "imagesaveoptions";
    private static final String SAVECOMPOSITEIMAGE = "savecompositeimage";
    private static final String APPLYEDITSTOBASEIMAGES = "applyeditstobaseimages";
    private static final String CREATENEWIMAGES = "createnewimages";
    private static final String DSS_COMPOSITEIMAGEBROWSELOCATION = "dss_compositeimagebrowselocation";
    private static final String DSS_BASEIMAGEFILELOCATION = "dss_baseimagedssfile";
    private static final String DSS_BASEIMAGEPATHPARTS = "dss_baseimagepathparts";
    /**
     * Holds the six path-part flags as one comma-separated string with a trailing comma, such as
     * "true,false,false,false,false,false,".
     */
    private static final String DSS_BASEIMAGEMUTATIONFLAGS = "dss_baseimagemutationflags";
    private static final String FILE_COMPOSITEIMAGEFILELOCATION = "file_compositeimagefilelocation";
    private static final String FILE_NEWIMAGEEXTENSION = "file_newimageextension";
    private static final String FILE_APPENDEXTENSION = "file_appendextension";
    private static final String FILE_BASEIMAGEFILELOCATION = "file_baseimagefilelocation";
    private static final String HYETOGRAPH_COMPUTE = "hyetograph_compute";
    private static final String HYETOGRAPH_WRITETODSSFILE = "hyetograph_writetodssfile";
    private static final String HYETOGRAPH_DSSFILE = "hyetograph_dssfile";
    private static final String HYETOGRAPH_WRITETOTEXTFILE = "hyetograph_writetotextfile";
    private static final String HYETOGRAPH_TEXTFILE = "hyetograph_textfile";
    private static final String HYETOGRAPH_APPENDTOTEXTFILE = "hyetograph_appendtotextfile";
    private static final String HYETOGRAPH_WRITETOSCREEN = "hyetograph_writetoscreen";
    private static final String HYETOGRAPH_TEXTFILEFORMATTYPE = "hyetograph_textfileformattype";
    private static final String HYETOGRAPH_DURATION = "hyetograph_duration";
    private static final String HYETOGRAPH_OUTPUTTIMEWINDOWTYPE = "hyetograph_outputtimewindowtype";
    private static final String HYETOGRAPH_OVERRIDEAPART = "hyetograph_overridepart";
    private static final String HYETOGRAPH_OVERRIDECPART = "hyetograph_overridecpart";
    private static final String HYETOGRAPH_OVERRIDEFPART = "hyetograph_overridefpart";
    private static final String HYETOGRAPH_APARTOVERRIDE = "hyetograph_apartoverride";
    private static final String HYETOGRAPH_CPARTOVERRIDE = "hyetograph_cpartoverride";
    private static final String HYETOGRAPH_FPARTOVERRIDE = "hyetograph_fpartoverride";
    private static final String HYETOGRAPH_DURATIONINFERRED = "hyetograph_durationinferred";
    private static final String DISPLAYVALIDATIONEDITOR = "displayvalidationeditor";
    private static final String PROJECTION_OUTPUTLOCATION = "projection_outputlocation";
    private static final String PROJECTION_OUTPUTTYPE = "projection_outputtype";
    private static final String PROJECTION_EXTENTSFROM = "projection_extentsfrom";
    /**
     * X1/Y1 hold the box's minimum corner and X2/Y2 its maximum, as read and written in
     * loadSettings and saveSettings.
     */
    private static final String PROJECTION_CUSTOMCOORDX1 = "projection_customcoordx1";
    private static final String PROJECTION_CUSTOMCOORDX2 = "projection_customcoordx2";
    private static final String PROJECTION_CUSTOMCOORDY1 = "projection_customcoordy1";
    private static final String PROJECTION_CUSTOMCOORDY2 = "projection_customcoordy2";
    private static final String PROJECTION_OUTPUTFILEPATTERN = "projection_outputfilepattern";
    /**
     * Stored as the DssDataObject's toString text and read back with DssDataObject.parse, so those
     * two must round-trip.
     */
    private static final String PROJECTION_OUTPUTDSSOBJECT = "projection_outputdssobject";

    private String _dssCompositeSaveLocation = null;
    private String _dssBaseImageSaveLocation = null;
    /**
     * Composite saving is on by default; editing and creating base images are off.
     */
    private boolean _saveCompositeImage = true;
    private boolean _editBaseImages = false;
    private boolean _createNewBaseImages = false;
    /**
     * Path parts that replace slots of a base image path when the matching flag in
     * _dssBasePathMutationFlags is set. getMutatedBaseImageStorageObject splits them with
     * DssDataObject.splitPath.
     */
    private String _dssBasePathMutation = null;
    /**
     * One flag per path slot. getMutatedBaseImageStorageObject loops over this length, so the
     * length (six here) fixes how many slots a mutated path has.
     */
    private boolean[] _dssBasePathMutationFlags = {false, false, false, false, false, false};
    private String _fileCompositeImageSaveLocation = null;
    /**
     * Extension given to new base image files; a leading dot is stripped when it is applied. When
     * _filePathExtensionAppend is true the old extension is kept and this one is added after it.
     */
    private String _filePathExtension = null;
    private boolean _filePathExtensionAppend = false;
    private String _fileBaseImageSaveLocation = null;
    private boolean _computeHyet = false;
    private boolean _writeHyetDssFile = false;
    private String _hyetographDssFile = null;
    /**
     * Hyetograph text output is on by default; DSS and screen output are off.
     */
    private boolean _writeHyetTextFile = true;
    private boolean _writeHyetToScreen = false;
    private String _hyetographTextFile = null;
    private boolean _appendHyetToFile = false;
    /**
     * Default format, saved and loaded by constant name.
     */
    private BasinComps.OUTPUTFORMAT _hyetOutputFormat = BasinComps.OUTPUTFORMAT.tabular;
    private boolean _isHyetographDurationInferredFromShapefile = false;
    /**
     * 3,600,000 ms is one hour (60 × 60 × 1000).
     */
    private long _hyetographDurationInMs = 3600000;
    private IMpvtConstants.HyetographOutputTimeWindowType _hyetographOutputTimeWindowType = IMpvtConstants.HyetographOutputTimeWindowType.useAllImages;
    private boolean _overrideAPartHyetograph = false,
            _overrideCPartHyetograph = false,
            _overrideFPartHyetograph = false;
    /**
     * These start as empty strings rather than null, and saveSettings puts them directly without
     * the null-then-remove branch the path strings get.
     */
    private String  _aPartHyetographOverride = "",
                    _cPartHyetographOverride = "",
                    _fPartHyetographOverride = "";
    private boolean _displayValidationEditor = false;
    /**
     * A null projection string has its key removed on save, so a later load leaves it null.
     */
    private String _projectionOutputLocation = null;
    private String _projectionOutputType = null;
    private TargetExtents _projectionExtentsFrom = TargetExtents.SourceTin;
    /**
     * NaN corners mark the box as unset. saveSettings writes the four coordinates only when all of
     * them are finite.
     */
    private MinMaxBox _projectionCustomCoord = new MinMaxBox(new XYPoint(Double.NaN, Double.NaN), new XYPoint(Double.NaN, Double.NaN));
    private String _projectionOutputFilePattern = null;
    private DssDataObject _projectionOutputDssObject = null;

    /**
     * Null only when the copy constructor is given a null parent; loadSettings and saveSettings
     * then do nothing. loadSettings may swap in a fresh node after a failed read.
     */
    private Preferences _node;
    /**
     * Set by the setters and the copy constructor, and cleared by a successful loadSettings or
     * saveSettings. saveSettings skips every write while it is false.
     */
    private boolean _modified = false;

    // Runtime-only options, not persisted.
    private Boolean _saveCompositeImage_volatile = null,
            _saveBaseImages_volatile = null,
                    _saveBasinAverages_volatile = null;
    /**
     * Like the Boolean flags above, none of these is read by loadSettings, written by saveSettings
     * or copied by the copy constructor, so a copy starts with all of them null. Only
     * _fileBaseImageFilePattern_volatile and the base image flag are read inside this class, in
     * getMutatedBaseImageStorageObject.
     */
    private String  _dssCompositeImagePathname_volatile = null,
                    _dssCompositeImageFilename_volatile = null,
                    _fileCompositeImageFilemame_volatile = null,
                    _fileBaseImageFilePattern_volatile = null,
                    _hyetographUnits_volatile = null;
    
    /**
     * Preferences.node creates the child if it is absent, so a new parent simply yields the field
     * defaults. Loading clears _modified, so saveSettings writes nothing until a setter changes a
     * value.
     */
    public CommonTinSaveOptions(Preferences parentNode) {
        _node = parentNode.node(SAVEIMAGENODE);
        this.loadSettings();
    }
    /**
     * Copies the persisted options of other without reading the new node, so keys already there
     * are overwritten on the next save. A null newParentNode gives a detached copy whose load and
     * save do nothing.
     */
    public CommonTinSaveOptions(Preferences newParentNode, CommonTinSaveOptions other) {
        _node = (newParentNode == null) ? null : newParentNode.node(SAVEIMAGENODE);

        _dssCompositeSaveLocation = other._dssCompositeSaveLocation;
        _dssBaseImageSaveLocation = other._dssBaseImageSaveLocation;
        _saveCompositeImage = other._saveCompositeImage;
        _editBaseImages = other._editBaseImages;
        _createNewBaseImages = other._createNewBaseImages;
        _dssBasePathMutation = other._dssBasePathMutation;
        // Copies the flag array, so later edits to one instance's flags do not change the other.
        // The copy keeps other's array length.
        _dssBasePathMutationFlags = Arrays.copyOf(other._dssBasePathMutationFlags, other._dssBasePathMutationFlags.length);
        _fileCompositeImageSaveLocation = other._fileCompositeImageSaveLocation;
        _filePathExtension = other._filePathExtension;
        _filePathExtensionAppend = other._filePathExtensionAppend;
        _fileBaseImageSaveLocation = other._fileBaseImageSaveLocation;

        _computeHyet = other._computeHyet;
        _writeHyetDssFile = other._writeHyetDssFile;
        _hyetographDssFile = other._hyetographDssFile;
        _writeHyetTextFile = other._writeHyetTextFile;
        _writeHyetToScreen = other._writeHyetToScreen;
        _hyetographTextFile = other._hyetographTextFile;
        _appendHyetToFile = other._appendHyetToFile;
        _hyetOutputFormat = other._hyetOutputFormat;
        _hyetographDurationInMs = other._hyetographDurationInMs;
        _hyetographOutputTimeWindowType = other._hyetographOutputTimeWindowType;

        _overrideAPartHyetograph = other._overrideAPartHyetograph;
        _overrideCPartHyetograph = other._overrideCPartHyetograph;
        _overrideFPartHyetograph = other._overrideFPartHyetograph;
        _aPartHyetographOverride = other._aPartHyetographOverride;
        _cPartHyetographOverride = other._cPartHyetographOverride;
        _fPartHyetographOverride = other._fPartHyetographOverride;

        _isHyetographDurationInferredFromShapefile = other._isHyetographDurationInferredFromShapefile;
        _displayValidationEditor = other._displayValidationEditor;
        _projectionOutputLocation = other._projectionOutputLocation;
        _projectionOutputType = other._projectionOutputType;
        _projectionExtentsFrom = other._projectionExtentsFrom;
        // The box gets its own instance through MinMaxBox's copy constructor; a null box stays
        // null.
        _projectionCustomCoord = (other._projectionCustomCoord == null) ? null : new MinMaxBox(other._projectionCustomCoord);
        _projectionOutputFilePattern = other._projectionOutputFilePattern;
        // The DssDataObject reference itself is shared with other.
        _projectionOutputDssObject = other._projectionOutputDssObject;

        // Forces the next saveSettings to write everything, since the new node's contents were
        // never compared with these values.
        _modified = true;
    }

    
    /**
     * Each read passes the field's current value as its default, so a key missing from the node
     * leaves the field as it is. Preferences.getBoolean, getLong and getDouble also return that
     * default for unparsable text. A failure not caught locally goes to the outer catch, which
     * removes the whole node.
     */
    public final void loadSettings() {
        try {
            if (_node != null) {
                _saveCompositeImage = _node.getBoolean(SAVECOMPOSITEIMAGE, _saveCompositeImage);
                _dssCompositeSaveLocation = _node.get(DSS_COMPOSITEIMAGEBROWSELOCATION, _dssCompositeSaveLocation);
                _dssBaseImageSaveLocation = _node.get(DSS_BASEIMAGEFILELOCATION, _dssBaseImageSaveLocation);
                _editBaseImages = _node.getBoolean(APPLYEDITSTOBASEIMAGES, _editBaseImages);
                _createNewBaseImages = _node.getBoolean(CREATENEWIMAGES, _createNewBaseImages);
                _dssBasePathMutation = _node.get(DSS_BASEIMAGEPATHPARTS, _dssBasePathMutation);

                // String.split drops trailing empty strings, so the default with its trailing
                // comma splits into exactly six parts. A stored "true,false," yields two parts:
                // flags 0 and 1 are set, then parts[2] throws, and the inner catch keeps flags 2
                // to 5 as they were. Any text other than "true", ignoring case, parses to false.
                String text = _node.get(DSS_BASEIMAGEMUTATIONFLAGS, "false,false,false,false,false,false,");
                String[] parts = text.split(",");
                try {
                    for (int i = 0; i < _dssBasePathMutationFlags.length; i++) {
                        _dssBasePathMutationFlags[i] = Boolean.parseBoolean(parts[i]);
                    }
                } catch (Exception e) {
                }
                
                _fileCompositeImageSaveLocation = _node.get(FILE_COMPOSITEIMAGEFILELOCATION, _fileCompositeImageSaveLocation);
                _filePathExtension = _node.get(FILE_NEWIMAGEEXTENSION, _filePathExtension);
                _filePathExtensionAppend = _node.getBoolean(FILE_APPENDEXTENSION, _filePathExtensionAppend);
                _fileBaseImageSaveLocation = _node.get(FILE_BASEIMAGEFILELOCATION, _fileBaseImageSaveLocation);

                _computeHyet = _node.getBoolean(HYETOGRAPH_COMPUTE, _computeHyet);
                _writeHyetDssFile = _node.getBoolean(HYETOGRAPH_WRITETODSSFILE, _writeHyetDssFile);
                _hyetographDssFile = _node.get(HYETOGRAPH_DSSFILE, _hyetographDssFile);
                _writeHyetTextFile = _node.getBoolean(HYETOGRAPH_WRITETOTEXTFILE, _writeHyetTextFile);
                _hyetographTextFile = _node.get(HYETOGRAPH_TEXTFILE, _hyetographTextFile);
                _appendHyetToFile = _node.getBoolean(HYETOGRAPH_APPENDTOTEXTFILE, _appendHyetToFile);
                _writeHyetToScreen = _node.getBoolean(HYETOGRAPH_WRITETOSCREEN, _writeHyetToScreen);
                // Enum valueOf throws for an unknown name. This read and the next have no local
                // catch, so a bad stored name reaches the outer catch and the node is removed.
                _hyetOutputFormat = BasinComps.OUTPUTFORMAT.valueOf(_node.get(HYETOGRAPH_TEXTFILEFORMATTYPE, _hyetOutputFormat.toString()));
                _hyetographDurationInMs = _node.getLong(HYETOGRAPH_DURATION, _hyetographDurationInMs);
                _hyetographOutputTimeWindowType = IMpvtConstants.HyetographOutputTimeWindowType.valueOf(_node.get(HYETOGRAPH_OUTPUTTIMEWINDOWTYPE, _hyetographOutputTimeWindowType.toString()));

                _overrideAPartHyetograph = _node.getBoolean(HYETOGRAPH_OVERRIDEAPART, _overrideAPartHyetograph);
                _overrideCPartHyetograph = _node.getBoolean(HYETOGRAPH_OVERRIDECPART, _overrideCPartHyetograph);
                _overrideFPartHyetograph = _node.getBoolean(HYETOGRAPH_OVERRIDEFPART, _overrideFPartHyetograph);
                _aPartHyetographOverride = _node.get(HYETOGRAPH_APARTOVERRIDE, _aPartHyetographOverride);
                _cPartHyetographOverride = _node.get(HYETOGRAPH_CPARTOVERRIDE, _cPartHyetographOverride);
                _fPartHyetographOverride = _node.get(HYETOGRAPH_FPARTOVERRIDE, _fPartHyetographOverride);

                _isHyetographDurationInferredFromShapefile = _node.getBoolean(HYETOGRAPH_DURATIONINFERRED, _isHyetographDurationInferredFromShapefile);

                _displayValidationEditor = _node.getBoolean(DISPLAYVALIDATIONEDITOR, _displayValidationEditor);
                
                _projectionOutputLocation = _node.get(PROJECTION_OUTPUTLOCATION, _projectionOutputLocation);
                _projectionOutputType = _node.get(PROJECTION_OUTPUTTYPE, _projectionOutputType);
                // Unlike the hyetograph enums, an unknown extents name is caught here and only
                // keeps the current value. This also covers a null field, whose toString throws
                // inside the try.
                try {
                    _projectionExtentsFrom = TargetExtents.valueOf(_node.get(PROJECTION_EXTENTSFROM, _projectionExtentsFrom.toString()));
                } catch (Exception ex) {
                }
                // The box is updated in place. If it is null, which setProjectionCustomCoord
                // allows, min() throws and the catch puts back a fresh all-NaN box.
                try {
                    _projectionCustomCoord.min().setX(_node.getDouble(PROJECTION_CUSTOMCOORDX1, _projectionCustomCoord.min().getX()));
                    _projectionCustomCoord.min().setY(_node.getDouble(PROJECTION_CUSTOMCOORDY1, _projectionCustomCoord.min().getY()));
                    _projectionCustomCoord.max().setX(_node.getDouble(PROJECTION_CUSTOMCOORDX2, _projectionCustomCoord.max().getX()));
                    _projectionCustomCoord.max().setY(_node.getDouble(PROJECTION_CUSTOMCOORDY2, _projectionCustomCoord.max().getY()));
                } catch (Exception ex) {
                    _projectionCustomCoord = new MinMaxBox(new XYPoint(Double.NaN, Double.NaN), new XYPoint(Double.NaN, Double.NaN));
                }
                _projectionOutputFilePattern = _node.get(PROJECTION_OUTPUTFILEPATTERN, _projectionOutputFilePattern);
                // The default is the current object's text, so with no stored key the current
                // object is parsed again into a new instance. With no key and a null field, text
                // is null and the field stays null. A parse failure reaches the outer catch.
                text = _node.get(PROJECTION_OUTPUTDSSOBJECT, (_projectionOutputDssObject == null) ? null : _projectionOutputDssObject.toString());
                if (text != null) {
                    _projectionOutputDssObject = DssDataObject.parse(text);
                }

                // Reached only after every read above succeeded, so a freshly loaded instance has
                // nothing pending to save.
                _modified = false;
            }
        } catch (Exception ex) {
            // If we have a problem with these settings, nuke the node.  Can't do anything about it here.
            try {
                // Values read before the failure stay in the fields, and _modified is left as it
                // was. An empty node of the same name takes the removed one's place, so later saves
                // still have somewhere to write.
                Preferences parent = _node.parent();
                _node.removeNode();
                _node = parent.node(SAVEIMAGENODE);
            } catch (BackingStoreException ex1) {
            }
        }
    }

    /**
     * Writes every persisted field and then clears _modified; it does nothing when the instance is
     * unmodified or detached. Null strings have their keys removed rather than written, so a later
     * loadSettings keeps that field's initializer. No flush is called here, and Preferences
     * exceptions, such as the IllegalStateException from a removed node, reach the caller.
     */
    public void saveSettings() throws Exception {
        if (_modified && _node != null) {
            _node.putBoolean(SAVECOMPOSITEIMAGE, _saveCompositeImage);
            if (_dssCompositeSaveLocation != null) {
                _node.put(DSS_COMPOSITEIMAGEBROWSELOCATION, _dssCompositeSaveLocation);
            } else {
                _node.remove(DSS_COMPOSITEIMAGEBROWSELOCATION);
            }
            if (_dssBaseImageSaveLocation != null) {
                _node.put(DSS_BASEIMAGEFILELOCATION, _dssBaseImageSaveLocation);
            } else {
                _node.remove(DSS_BASEIMAGEFILELOCATION);
            }
            _node.putBoolean(APPLYEDITSTOBASEIMAGES, _editBaseImages);
            _node.putBoolean(CREATENEWIMAGES, _createNewBaseImages);
            if (_dssBasePathMutation != null) {
                _node.put(DSS_BASEIMAGEPATHPARTS, _dssBasePathMutation);
            } else {
                _node.remove(DSS_BASEIMAGEPATHPARTS);
            }

            StringBuilder sb = new StringBuilder();
            // Every flag is followed by a comma, giving the trailing-comma form that loadSettings
            // splits. Six false flags give "false,false,false,false,false,false,".
            for (Boolean flag : _dssBasePathMutationFlags) {
                sb.append(flag).append(',');
            }
            _node.put(DSS_BASEIMAGEMUTATIONFLAGS, sb.toString());

            if (_fileCompositeImageSaveLocation != null) {
                _node.put(FILE_COMPOSITEIMAGEFILELOCATION, _fileCompositeImageSaveLocation);
            } else {
                _node.remove(FILE_COMPOSITEIMAGEFILELOCATION);
            }
            if (_filePathExtension != null) {
                _node.put(FILE_NEWIMAGEEXTENSION, _filePathExtension);
            } else {
                _node.remove(FILE_NEWIMAGEEXTENSION);
            }
            _node.putBoolean(FILE_APPENDEXTENSION, _filePathExtensionAppend);
            if (_fileBaseImageSaveLocation != null) {
                _node.put(FILE_BASEIMAGEFILELOCATION, _fileBaseImageSaveLocation);
            } else {
                _node.remove(FILE_BASEIMAGEFILELOCATION);
            }
        
            _node.putBoolean(HYETOGRAPH_COMPUTE, _computeHyet);
            _node.putBoolean(HYETOGRAPH_WRITETODSSFILE, _writeHyetDssFile);
            if (_hyetographDssFile != null) {
                _node.put(HYETOGRAPH_DSSFILE, _hyetographDssFile);
            } else {
                _node.remove(HYETOGRAPH_DSSFILE);
            }
            _node.putBoolean(HYETOGRAPH_WRITETOTEXTFILE, _writeHyetTextFile);
            if (_hyetographTextFile != null) {
                _node.put(HYETOGRAPH_TEXTFILE, _hyetographTextFile);
            } else {
                _node.remove(HYETOGRAPH_TEXTFILE);
            }
            _node.putBoolean(HYETOGRAPH_APPENDTOTEXTFILE, _appendHyetToFile);
            // Enum values are stored by name, the form valueOf expects on load.
            _node.put(HYETOGRAPH_TEXTFILEFORMATTYPE, _hyetOutputFormat.toString());
            _node.putBoolean(HYETOGRAPH_WRITETOSCREEN, _writeHyetToScreen);
            _node.putLong(HYETOGRAPH_DURATION, _hyetographDurationInMs);
            _node.put(HYETOGRAPH_OUTPUTTIMEWINDOWTYPE, _hyetographOutputTimeWindowType.toString());

            _node.putBoolean(HYETOGRAPH_OVERRIDEAPART, _overrideAPartHyetograph);
            _node.putBoolean(HYETOGRAPH_OVERRIDECPART, _overrideCPartHyetograph);
            _node.putBoolean(HYETOGRAPH_OVERRIDEFPART, _overrideFPartHyetograph);
            _node.put(HYETOGRAPH_APARTOVERRIDE, _aPartHyetographOverride);
            _node.put(HYETOGRAPH_CPARTOVERRIDE, _cPartHyetographOverride);
            _node.put(HYETOGRAPH_FPARTOVERRIDE, _fPartHyetographOverride);
            
            _node.putBoolean(HYETOGRAPH_DURATIONINFERRED, _isHyetographDurationInferredFromShapefile);

            _node.putBoolean(DISPLAYVALIDATIONEDITOR, _displayValidationEditor);

            if (_projectionOutputLocation != null) {
                _node.put(PROJECTION_OUTPUTLOCATION, _projectionOutputLocation);
            } else {
                _node.remove(PROJECTION_OUTPUTLOCATION);
            }
            if (_projectionOutputType != null) {
                _node.put(PROJECTION_OUTPUTTYPE, _projectionOutputType);
            } else {
                _node.remove(PROJECTION_OUTPUTTYPE);
            }
            // A null extents value removes the key, so a fresh instance loading this node keeps
            // SourceTin.
            if (_projectionExtentsFrom != null) {
                _node.put(PROJECTION_EXTENTSFROM, _projectionExtentsFrom.toString());
            } else {
                _node.remove(PROJECTION_EXTENTSFROM);
            }
            // All four coordinates must be finite to be written; otherwise all four keys are
            // removed together. For a box from (0, 0) to (NaN, 5) nothing is stored, and a fresh
            // load keeps the all-NaN box.
            if (_projectionCustomCoord != null
                    && !Double.isNaN(_projectionCustomCoord.min().getX())
                    && !Double.isInfinite(_projectionCustomCoord.min().getX())
                    && !Double.isNaN(_projectionCustomCoord.min().getY())
                    && !Double.isInfinite(_projectionCustomCoord.min().getY())
                    && !Double.isNaN(_projectionCustomCoord.max().getX())
                    && !Double.isInfinite(_projectionCustomCoord.max().getX())
                    && !Double.isNaN(_projectionCustomCoord.max().getY())
                    && !Double.isInfinite(_projectionCustomCoord.max().getY())) {
                _node.putDouble(PROJECTION_CUSTOMCOORDX1, _projectionCustomCoord.min().getX());
                _node.putDouble(PROJECTION_CUSTOMCOORDY1, _projectionCustomCoord.min().getY());
                _node.putDouble(PROJECTION_CUSTOMCOORDX2, _projectionCustomCoord.max().getX());
                _node.putDouble(PROJECTION_CUSTOMCOORDY2, _projectionCustomCoord.max().getY());
            } else {
                _node.remove(PROJECTION_CUSTOMCOORDX1);
                _node.remove(PROJECTION_CUSTOMCOORDY1);
                _node.remove(PROJECTION_CUSTOMCOORDX2);
                _node.remove(PROJECTION_CUSTOMCOORDY2);
            }
            if (_projectionOutputFilePattern != null) {
                _node.put(PROJECTION_OUTPUTFILEPATTERN, _projectionOutputFilePattern);
            } else {
                _node.remove(PROJECTION_OUTPUTFILEPATTERN);
            }
            if (_projectionOutputDssObject != null) {
                _node.put(PROJECTION_OUTPUTDSSOBJECT, _projectionOutputDssObject.toString());
            } else {
                _node.remove(PROJECTION_OUTPUTDSSOBJECT);
            }

            // Cleared only after every put and remove has succeeded. An exception partway through
            // leaves the flag set, so a later call writes again.
            _modified = false;
        }
    }

    /**
     * Reports whether the child node exists and holds at least one key or child node. nodeExists
     * is checked first because Preferences.node would otherwise create the child. Any exception
     * gives false, including a ClassCastException when getNode does not return a Preferences.
     */
    public static boolean hasSettings(ICommonWorkspaceSettings parent) {
        try {
            return ((Preferences) parent.getNode()).nodeExists(SAVEIMAGENODE) &&
                    ((((Preferences) parent.getNode()).node(SAVEIMAGENODE).childrenNames().length > 0)
                    || ((((Preferences) parent.getNode()).node(SAVEIMAGENODE).keys().length > 0)));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Deletes the child node and its subtree if present. The assert only runs with assertions
     * enabled. A BackingStoreException is swallowed, while other exceptions reach the caller.
     */
    public static void removeChildNode(ICommonWorkspaceSettings parent) {
        try {
            assert parent.getNode() instanceof Preferences : "big bust here...";
            if (((Preferences) parent.getNode()).nodeExists(SAVEIMAGENODE)) {
                ((Preferences) parent.getNode()).node(SAVEIMAGENODE).removeNode();
            }
        } catch (BackingStoreException ex) {
        }
    }

    public String getDssCompositeSaveLocation() {
        return _dssCompositeSaveLocation;
    }
    /**
     * Same rule as the other String setters that return a result. The comparison is null-safe, so
     * null to null or "a" to "a" returns false and leaves _modified alone. Any real change stores
     * the value, marks the options modified and returns true.
     */
    public boolean setDssCompositeSaveImageLocation(String dssCompositeSaveLocation) {
        if ((_dssCompositeSaveLocation == null) ? (dssCompositeSaveLocation != null) : !_dssCompositeSaveLocation.equals(dssCompositeSaveLocation)) {
            _dssCompositeSaveLocation = dssCompositeSaveLocation;
            _modified = true;
            return true;
        }
        return false;
    }

    public String getDssBaseImageSaveLocation() {
        return _dssBaseImageSaveLocation;
    }
    public boolean setDssBaseImageSaveLocation(String dssBaseImageSaveLocation) {
        if ((_dssBaseImageSaveLocation == null) ? (dssBaseImageSaveLocation != null) : !_dssBaseImageSaveLocation.equals(dssBaseImageSaveLocation)) {
            _dssBaseImageSaveLocation = dssBaseImageSaveLocation;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isSaveCompositeImage() {
        return _saveCompositeImage;
    }
    /**
     * Boolean and enum setters follow the same rule using != : they return true and set _modified
     * only on an actual change.
     */
    public boolean setSaveCompositeImage(boolean saveCompositeImage) {
        if (_saveCompositeImage != saveCompositeImage) {
            _saveCompositeImage = saveCompositeImage;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isEditBaseImages() {
        return _editBaseImages;
    }
    public boolean setEditBaseImages(boolean editBaseImages) {
        if (_editBaseImages != editBaseImages) {
            _editBaseImages = editBaseImages;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isCreateNewBaseImages() {
        return _createNewBaseImages;
    }
    public boolean setCreateNewBaseImages(boolean createNewBaseImages) {
        if (_createNewBaseImages != createNewBaseImages) {
            _createNewBaseImages = createNewBaseImages;
            _modified = true;
            return true;
        }
        return false;
    }

    public String getDssBasePathMutation() {
        return _dssBasePathMutation;
    }
    public boolean setDssBasePathMutation(String dssBasePathMutation) {
        if ((_dssBasePathMutation == null) ? (dssBasePathMutation != null) : !_dssBasePathMutation.equals(dssBasePathMutation)) {
            _dssBasePathMutation = dssBasePathMutation;
            _modified = true;
            return true;
        }
        return false;
    }
    
    /**
     * Returns the live array. Writing to it directly skips _modified, so only changes made through
     * setDssBasePathMutationFlags are sure to be saved.
     */
    public boolean[] getDssBasePathMutationFlags() {
        return _dssBasePathMutationFlags;
    }
    /**
     * Compares element by element over the shorter of the two lengths and copies only the entries
     * that differ. Given {true, false} against six false flags, only flag 0 changes and true is
     * returned; flags 2 to 5 keep their values. A null array throws NullPointerException.
     */
    public boolean setDssBasePathMutationFlags(boolean[] dssBasePathMutationFlags) {
        boolean retval = false;
        for (int i = 0; i < _dssBasePathMutationFlags.length && i < dssBasePathMutationFlags.length; i++) {
            if (_dssBasePathMutationFlags[i] != dssBasePathMutationFlags[i]) {
                _dssBasePathMutationFlags[i] = dssBasePathMutationFlags[i];
                _modified = true;
                retval = true;
            }
        }
        return retval;
    }

    public String getFilePathExtension() {
        return _filePathExtension;
    }
    /**
     * Stored without any check. getMutatedBaseImageStorageObject reads charAt(0) of this value, so
     * an empty or null extension makes that method return null when it creates new base images.
     */
    public boolean setFilePathExtension(String filePathExtension) {
        if ((_filePathExtension == null) ? (filePathExtension != null) : !_filePathExtension.equals(filePathExtension)) {
            _filePathExtension = filePathExtension;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isFilePathExtensionAppend() {
        return _filePathExtensionAppend;
    }
    public boolean setFilePathExtensionAppend(boolean filePathExtensionAppend) {
        if (_filePathExtensionAppend != filePathExtensionAppend) {
            _filePathExtensionAppend = filePathExtensionAppend;
            _modified = true;
            return true;
        }
        return false;
    }

    public String getFileBaseImageSaveLocation() {
        return _fileBaseImageSaveLocation;
    }
    public boolean setFileBaseImageSaveLocation(String fileBaseImageSaveLocation) {
        if ((_fileBaseImageSaveLocation == null) ? (fileBaseImageSaveLocation != null) : !_fileBaseImageSaveLocation.equals(fileBaseImageSaveLocation)) {
            _fileBaseImageSaveLocation = fileBaseImageSaveLocation;
            _modified = true;
            return true;
        }
        return false;
    }

    public String getFileCompositeImageSaveLocation() {
        return _fileCompositeImageSaveLocation;
    }
    public boolean setFileCompositeImageSaveLocation(String fileCompositeImageSaveLocation) {
        if ((_fileCompositeImageSaveLocation == null) ? (fileCompositeImageSaveLocation != null) : !_fileCompositeImageSaveLocation.equals(fileCompositeImageSaveLocation)) {
            _fileCompositeImageSaveLocation = fileCompositeImageSaveLocation;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isComputeHyet() {
        return _computeHyet;
    }
    public boolean setComputeHyet(boolean computeHyet) {
        if (_computeHyet != computeHyet) {
            _computeHyet = computeHyet;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isWriteHyetDss() {
        return _writeHyetDssFile;
    }
    public boolean setWriteHyetDss(boolean writeHyetDss) {
        if (_writeHyetDssFile != writeHyetDss) {
            _writeHyetDssFile = writeHyetDss;
            _modified = true;
            return true;
        }
        return false;
    }

    public String getHyetographDssFile() {
        return _hyetographDssFile;
    }
    public boolean setHyetographDssFile(String hyetographDssFile) {
        if ((_hyetographDssFile == null) ? (hyetographDssFile != null) : !_hyetographDssFile.equals(hyetographDssFile)) {
            _hyetographDssFile = hyetographDssFile;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isWriteHyetFile() {
        return _writeHyetTextFile;
    }
    public boolean setWriteHyetFile(boolean writeHyetFile) {
        if (_writeHyetTextFile != writeHyetFile) {
            _writeHyetTextFile = writeHyetFile;
            _modified = true;
            return true;
        }
        return false;
    }

    public String getHyetographTextFile() {
        return _hyetographTextFile;
    }
    public boolean setHyetographTextFile(String hyetographTextFile) {
        if ((_hyetographTextFile == null) ? (hyetographTextFile != null) : !_hyetographTextFile.equals(hyetographTextFile)) {
            _hyetographTextFile = hyetographTextFile;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isAppendHyetToFile() {
        return _appendHyetToFile;
    }
    public boolean setAppendHyetToFile(boolean appendHyetToFile) {
        if (_appendHyetToFile != appendHyetToFile) {
            _appendHyetToFile = appendHyetToFile;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isWriteHyetToScreen() {
        return _writeHyetToScreen;
    }
    public boolean setWriteHyetToScreen(boolean writeHyetToScreen) {
        if (_writeHyetToScreen != writeHyetToScreen) {
            _writeHyetToScreen = writeHyetToScreen;
            _modified = true;
            return true;
        }
        return false;
    }

    public BasinComps.OUTPUTFORMAT getHyetOutputFormat() {
        return _hyetOutputFormat;
    }
    public boolean setHyetOutputFormat(BasinComps.OUTPUTFORMAT hyetOutputFormat) {
        if (_hyetOutputFormat != hyetOutputFormat) {
            _hyetOutputFormat = hyetOutputFormat;
            _modified = true;
            return true;
        }
        return false;
    }

    public long getHyetographDurationInMs() {
        return _hyetographDurationInMs;
    }
    /**
     * No range check; the value is saved unchanged with putLong.
     */
    public boolean setHyetographDurationInMs(long durationInMs) {
        if (_hyetographDurationInMs != durationInMs) {
            _hyetographDurationInMs = durationInMs;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isHyetographDurationInferredFromShapefile() {
        return _isHyetographDurationInferredFromShapefile;
    }
    public boolean setHyetographDurationInferredFromShapefile(boolean isDurationInferredFromShapefile) {
        if (_isHyetographDurationInferredFromShapefile != isDurationInferredFromShapefile) {
            _isHyetographDurationInferredFromShapefile = isDurationInferredFromShapefile;
            _modified = true;
            return true;
        }
        return false;
    }
    
    public IMpvtConstants.HyetographOutputTimeWindowType getHyetographOutputTimeWindowType() {
        return _hyetographOutputTimeWindowType;
    }
    /**
     * Compared by identity, which is exact for enum constants.
     */
    public boolean setHyetographOutputTimeWindowType(IMpvtConstants.HyetographOutputTimeWindowType hyetographOutputTimeWindowType) {
        if (_hyetographOutputTimeWindowType != hyetographOutputTimeWindowType) {
            _hyetographOutputTimeWindowType = hyetographOutputTimeWindowType;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isOverrideAPartHyetograph() {
        return _overrideAPartHyetograph;
    }
    public boolean setOverrideAPartHyetograph(boolean overrideAPartHyetograph) {
        if (_overrideAPartHyetograph != overrideAPartHyetograph) {
            _overrideAPartHyetograph = overrideAPartHyetograph;
            _modified = true;
            return true;
        }
        return false;
    }
    public String getAPartHyetographOverride() {
        return _aPartHyetographOverride;
    }
    public boolean setAPartHyetographOverride(String aPartHyetographOverride) {
        if ((_aPartHyetographOverride == null) ? (aPartHyetographOverride != null) : !_aPartHyetographOverride.equals(aPartHyetographOverride)) {
            _aPartHyetographOverride = aPartHyetographOverride;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isOverrideCPartHyetograph() {
        return _overrideCPartHyetograph;
    }
    public boolean setOverrideCPartHyetograph(boolean overrideCPartHyetograph) {
        if (_overrideCPartHyetograph != overrideCPartHyetograph) {
            _overrideCPartHyetograph = overrideCPartHyetograph;
            _modified = true;
            return true;
        }
        return false;
    }
    public String getCPartHyetographOverride() {
        return _cPartHyetographOverride;
    }
    public boolean setCPartHyetographOverride(String cPartHyetographOverride) {
        if ((_cPartHyetographOverride == null) ? (cPartHyetographOverride != null) : !_cPartHyetographOverride.equals(cPartHyetographOverride)) {
            _cPartHyetographOverride = cPartHyetographOverride;
            _modified = true;
            return true;
        }
        return false;
    }
    
    public boolean isOverrideFPartHyetograph() {
        return _overrideFPartHyetograph;
    }
    public boolean setOverrideFPartHyetograph(boolean overrideFPartHyetograph) {
        if (_overrideFPartHyetograph != overrideFPartHyetograph) {
            _overrideFPartHyetograph = overrideFPartHyetograph;
            _modified = true;
            return true;
        }
        return false;
    }
    public String getFPartHyetographOverride() {
        return _fPartHyetographOverride;
    }
    public boolean setFPartHyetographOverride(String fPartHyetographOverride) {
        if ((_fPartHyetographOverride == null) ? (fPartHyetographOverride != null) : !_fPartHyetographOverride.equals(fPartHyetographOverride)) {
            _fPartHyetographOverride = fPartHyetographOverride;
            _modified = true;
            return true;
        }
        return false;
    }

    public boolean isDisplayValidationEditor() {
        return _displayValidationEditor;
    }
    public boolean setDisplayValidationEditor(boolean displayValidationEditor) {
        if (_displayValidationEditor != displayValidationEditor) {
            _displayValidationEditor = displayValidationEditor;
            _modified = true;
            return true;
        }
        return false;
    }

    public String getProjectionOutputLocation() {
        return _projectionOutputLocation;
    }
    /**
     * The projection setters return nothing, unlike the others, but still mark the options
     * modified only on a change.
     */
    public void setProjectionOutputLocation(String location) {
        if ((_projectionOutputLocation == null) ? (location != null) : !_projectionOutputLocation.equals(location)) {
            _projectionOutputLocation = location;
            _modified = true;
        }
    }

    public String getProjectionOutputType() {
        return _projectionOutputType;
    }
    public void setProjectionOutputType(String outputType) {
        if ((_projectionOutputType == null) ? (outputType != null) : !_projectionOutputType.equals(outputType)) {
            _projectionOutputType = outputType;
            _modified = true;
        }
    }
    
    public TargetExtents getProjectionExtentsFrom() {
        return _projectionExtentsFrom;
    }
    public void setProjectionExtentsFrom(TargetExtents extentsFrom) {
        if (_projectionExtentsFrom != extentsFrom) {
            _projectionExtentsFrom = extentsFrom;
            _modified = true;
        }
    }
    
    /**
     * Returns the live box. Editing its corners does not set _modified, so such edits are saved
     * only if something else marks the options modified.
     */
    public MinMaxBox getProjectionCustomCoord() {
        return _projectionCustomCoord;
    }
    /**
     * Stores the given reference without copying or comparing it, and always marks the options
     * modified. Null is allowed: saveSettings then removes the four coordinate keys, and a later
     * loadSettings on this instance replaces null with an all-NaN box.
     */
    public void setProjectionCustomCoord(MinMaxBox customCoords) {
        _projectionCustomCoord = customCoords;
        _modified = true;
    }

    public String getProjectionOutputFilePattern() {
        return _projectionOutputFilePattern;
    }
    public void setProjectionOutputFilePattern(String outputFilePattern) {
        if ((_projectionOutputFilePattern == null) ? (outputFilePattern != null) : !_projectionOutputFilePattern.equals(outputFilePattern)) {
            _projectionOutputFilePattern = outputFilePattern;
            _modified = true;
        }
    }
    
    public DssDataObject getProjectionOutputDssObject() {
        return _projectionOutputDssObject;
    }
    public void setProjectionOutputDssObject(DssDataObject outputDssObject) {
        // A change is detected with DssDataObject.equals.
        if ((_projectionOutputDssObject == null) ? (outputDssObject != null) : !_projectionOutputDssObject.equals(outputDssObject)) {
            _projectionOutputDssObject = outputDssObject;
            _modified = true;
        }
    }
    
    /**
     * The _volatile accessors only store and return values, with no checks and no effect on
     * _modified.
     */
    public String getFileCompositeImageFilename_volatile() {
        return _fileCompositeImageFilemame_volatile;
    }
    public void setFileCompositeImageFilename_volatile(String fileCompositeFilemame) {
        _fileCompositeImageFilemame_volatile = fileCompositeFilemame;
    }

    public String getDssCompositeImagePathname_volatile() {
        return _dssCompositeImagePathname_volatile;
    }
    public void setDssCompositeImagePathname_volatile(String dssCompositePathname) {
        _dssCompositeImagePathname_volatile = dssCompositePathname;
    }

    public String getDssCompositeImageFilename_volatile() {
        return _dssCompositeImageFilename_volatile;
    }
    public void setDssCompositeImageFilename_volatile(String dssCompositeFilename) {
        _dssCompositeImageFilename_volatile = dssCompositeFilename;
    }

    public Boolean getSaveCompositeImage_volatile() {
        return _saveCompositeImage_volatile;
    }
    public void setSaveCompositeImage_volatile(Boolean saveCompositeImage) {
        _saveCompositeImage_volatile = saveCompositeImage;
    }

    public Boolean getSaveBaseImages_volatile() {
        return _saveBaseImages_volatile;
    }
    public void setSaveBaseImages_volatile(Boolean saveBaseImages) {
        _saveBaseImages_volatile = saveBaseImages;
    }

    public String getFileBaseImageFilePattern_volatile() {
        return _fileBaseImageFilePattern_volatile;
    }
    public void setFileBaseImageFilePattern_volatile(String _fileBaseImageFilePattern_volatile) {
        this._fileBaseImageFilePattern_volatile = _fileBaseImageFilePattern_volatile;
    }

    public Boolean getSaveBasinAverages_volatile() {
        return _saveBasinAverages_volatile;
    }
    public void setSaveBasinAverages_volatile(Boolean saveBasinAverages) {
        _saveBasinAverages_volatile = saveBasinAverages;
    }

    public String getHyetographUnits_volatile() {
        return _hyetographUnits_volatile;
    }
    public void setHyetographUnits_volatile(String hyetographUnits) {
        _hyetographUnits_volatile = hyetographUnits;
    }

    /**
     * Works out where a base image goes, given a String file path or a DssDataObject. With
     * _createNewBaseImages false, a DssDataObject comes back as given. A String path then stays
     * put if getSaveBaseImages_volatile is true, and otherwise only its file name is kept under
     * java.io.tmpdir. With the flag true, a file gets a new name or the volatile pattern, and a
     * DSS object gets a new path. Any other type, or any exception, gives null.
     */
    public Object getMutatedBaseImageStorageObject(boolean useTempFileLocation, Object originalStorageObject) {
        try {
            if (originalStorageObject instanceof String) {
                // A set file pattern takes priority over derived names, but only for a real save
                // that creates new base images; a temp request still derives a name.
                if (_fileBaseImageFilePattern_volatile != null && !useTempFileLocation && _createNewBaseImages) {
                    return _fileBaseImageFilePattern_volatile;
                }
                if (_createNewBaseImages) {
                    File f = new File((String) originalStorageObject);
                    String name = f.getName();
                    int idot = name.lastIndexOf('.');
                    // A leading dot on the extension is dropped, so ".asc" and "asc" behave alike.
                    // For "/data/img.tif" with extension "asc", append false cuts after the last
                    // dot to give "img.asc", and append true gives "img.tif.asc". A name with no
                    // dot, such as "img", gives "img.asc" either way.
                    if (_filePathExtensionAppend || idot < 0) {
                        name = name + "." + ((_filePathExtension.charAt(0) == '.') ? _filePathExtension.substring(1) : _filePathExtension);
                    } else {
                        name = name.substring(0, idot + 1) + ((_filePathExtension.charAt(0) == '.') ? _filePathExtension.substring(1) : _filePathExtension);
                    }
                    // Only the file name survives. The original directory is replaced by the temp
                    // directory or the base image save directory.
                    if (useTempFileLocation) {
                        return System.getProperty("java.io.tmpdir") + File.separatorChar + name;
                    } else {
                        return _fileBaseImageSaveLocation + File.separatorChar + name;
                    }
                } else {
                    // The Boolean is unboxed, so a null value throws and the catch makes the
                    // method return null.
                    if (getSaveBaseImages_volatile()) {
                        return originalStorageObject;
                    } else {
                        File f = new File((String) originalStorageObject);
                        return System.getProperty("java.io.tmpdir") + File.separatorChar + f.getName();
                    }
                }
            } else if (originalStorageObject instanceof DssDataObject) {
                DssDataObject dssObj = (DssDataObject) originalStorageObject;
                // useTempFileLocation has no effect on DSS objects.
                if (!_createNewBaseImages) {
                    return dssObj;
                }

                // Rebuilds the path slot by slot, taking slot i from _dssBasePathMutation when
                // flag i is set and from the original path otherwise. With flags {false, false,
                // true, false, false, false}, original parts o0..o5 and new parts n0..n5, the
                // result is "/o0/o1/n2/o3/o4/o5/". If either split yields fewer entries than there
                // are flags, the index throws and null is returned.
                String[] newParts = DssDataObject.splitPath(_dssBasePathMutation);
                String[] oldParts = DssDataObject.splitPath(dssObj.getDssPath());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < _dssBasePathMutationFlags.length; i++) {
                    sb.append("/");
                    if (_dssBasePathMutationFlags[i]) {
                        sb.append(newParts[i]);
                    } else {
                        sb.append(oldParts[i]);
                    }
                }
                sb.append("/");
                // The new object is built from _dssBaseImageSaveLocation and the rebuilt path;
                // nothing else is taken from the original.
                return new DssDataObject(_dssBaseImageSaveLocation, sb.toString());
            }
        } catch (Exception ex) {
        }
        // Reached for inputs of any other type and after any swallowed exception, so callers must
        // handle null.
        return null;
    }

}
