/*
 * Holds one level of a tree of workspace settings, backed by a java.util.prefs Preferences node,
 * where a null field means the value is inherited from _parent and each getter falls back to the
 * parent in that case. A node is constructed first, then filled by loadSettings, which reads every
 * key, deletes unreadable ones and reports them as ErrorMessage entries. Setters change fields,
 * publish a property change through _propertyChangeHandler and raise dirty flags. saveSettings
 * writes back only the groups whose flags are set, and it always saves or removes the owned child
 * settings objects. The tin file selection cache and layer control objects, owned or inherited,
 * are listened to, and their events are forwarded to this node's listeners through propertyChange.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeManager;
import org.gartarex.mpvtgui.prefs.palette.IPaletteManager;
import org.gartarex.mpvtgui.prefs.palette.IScaleManager;
import org.gartarex.mpvtgui.prefs.pattern.IPatternManager;
import org.gartarex.mpvtutil.conversion.CoordinateConversionFactory;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.PrefsHelper;
import org.gartarex.mpvtutil.util.WeakPropertyChangeSupport;

/**
 * Class to hold settings that are shared by all workspaces
 */
public class CommonSettings implements ICommonWorkspaceSettings, PropertyChangeListener {

    /**
     * Key names used under each workspace node. IDENTIFIERNODENAME and ANNOTATIONNAMENODE share
     * the text "name", as do ACTIVENODE and ANNOTATIONACTIVEFLAGNODE, but the annotation keys are
     * written only inside numbered children of the ANNOTATIONNODE child, so they never meet the
     * workspace-level keys.
     */
    protected static final String IDENTIFIERNODENAME = "name";
    protected static final String ACTIVENODE = "active";
    protected static final String HIDDENNODE = "hidden";
    protected static final String MAPPROJECTIONCOORDINATECONVERTERNODE = "mapprojectioncoordinateconverter";
    protected static final String PROJECTIONCOORDINATESADJUSTEDFORDATANODE = "projectioncoordinatesadjustedfordata";
    /**
     * Used as a child node name handed to GeoDataPersister, and also as a key name when a failed
     * load is cleaned up with _node.remove.
     */
    protected static final String BORDERSANDLAYERSNODE = "bordersandlayers";
    protected static final String BASINAVERAGEBORDERSANDLAYERSNODE = "basinaveragebordersandlayers";
    protected static final String ANNOTATIONNODE = "annotation";
    protected static final String SCALENAMENODE = "scalename";
    protected static final String PALETTENAMENODE = "palettename";
    protected static final String ATTRIBUTESCHEMANAMENODE = "attributeschemaname";
    protected static final String MAPWINDOWBACKGROUNDCOLORNODE = "mapwindowbackgroundcolor";
    protected static final String TEMPFILESLOCATIONNODE = "tempfileslocation";
    protected static final String MAPFILESDIRECTORYNODE = "mapfileslocation";
    protected static final String ANNOTATIONFILESDIRECTORYNODE = "annotationfileslocation";
    protected static final String ANNOTATIONNAMENODE = "name";
    protected static final String ANNOTATIONACTIVEFLAGNODE = "active";
    protected static final String ANNOTATIONDROPTARGETNODE = "droptarget";
    protected static final String BASINAVERAGEMAPFILESLOCATIONNODE = "basinaveragemapfileslocation";
    protected static final String MAPPANELINSTANCESNODE = "mappanels";
    protected static final String ZOOMOVERVIEWNODE = "zoomoverview";
    /**
     * Set this to true to use read only preferences.
     */
    public static boolean UseReadOnlyPreferences = false;
    /**
     * Read back from the node in the constructor. After a change, setActive(true) clears the
     * hidden flag and setHidden(true) clears the active flag, so those setters never leave both
     * true.
     */
    protected boolean _isActive = true;
    protected boolean _isHidden = false;
    protected String _name;
    /**
     * A null parent marks the root. Only the root receives defaults in loadSettings; every other
     * node resolves null fields through this reference.
     */
    protected final ICommonWorkspaceSettings _parent;
    protected final Preferences _node;
    /**
     * From here down, a null field means inherited. The matching getter returns the parent's
     * value, isXxxInherited reports field == null, and saveSettings removes the stored key so the
     * next load inherits again.
     */
    protected TinFileSelectionSettingsCache _tinFileSelectionSettingsCache = null;
    protected String _scaleName = null;
    protected String _paletteName = null;
    protected String _attributeSchemaName = null;
    protected String _zipFileUnzipLocation = null;
    protected String _mapFilesLocation = null;
    protected String _annotationFilesLocation = null;
    protected String _basinAverageMapFilesLocation = null;
    /**
     * Lazy-load flag. It stays false when loadSettings skipped geo data because the tree was
     * inactive, or when loading failed, so getBordersAndLayers retries the read on its first call.
     */
    private boolean _bordersAndLayersInitialized = false;
    protected List<IGeoData> _bordersAndLayers = null;
    private boolean _basinAverageBordersAndLayersInitialized = false;
    protected List<IGeoData> _basinAverageBordersAndLayers = null;
    /**
     * Null means inherited. loadAnnotationFileNames returns null instead of an empty list, so a
     * node with no stored entries falls back to the parent.
     */
    protected List<AnnotationFile> _annotationsFiles = null;
    protected LayerControlSettings _layerControl = null;
    protected CommonTinSaveOptions _commonTinSaveOptions = null;
    protected Color _mapWindowBackgroundColor = null;
    protected ICoordinateConversion _mapProjectionCoordinateConverter = null;
    protected Boolean _projectionCoordinatesAdjustedForData = null;
    
    /**
     * A map containing strongly referenced objects intended to be matched with a weak reference from a PropertyChangeListener.
     */
    protected final Map<String, Object> _weakProperties = new WeakHashMap<>();
    /**
     * Every setter and fire method publishes through this handler. Events forwarded from child
     * settings objects leave through it as well.
     */
    protected final WeakPropertyChangeSupport _propertyChangeHandler = new WeakPropertyChangeSupport(this);

    /**
     * Reads active and hidden using the field initialisers (true, false) as defaults, then writes
     * them and the name back at once so a fresh node has these keys immediately. Nothing else is
     * read here; loadSettings must follow before the other getters give stored values.
     */
    protected CommonSettings(ICommonWorkspaceSettings parent, Preferences node, String name) {
        _parent = parent;
        _name = name;
        _node = node;
        _isActive = _node.getBoolean(ACTIVENODE, _isActive);
        _isHidden = _node.getBoolean(HIDDENNODE, _isHidden);
        _node.putBoolean(ACTIVENODE, _isActive);
        _node.putBoolean(HIDDENNODE, _isHidden);
        _node.put(IDENTIFIERNODENAME, _name);
    }

    /**
     * The copy gets newParent as its parent. The trailing int marks the copy overload; its value is
     * not used. Geo data lists are deep cloned through GeoDataPersister, which is why this can
     * throw. The annotation list gets a new ArrayList that holds the same AnnotationFile entries.
     */
    protected CommonSettings(CommonSettings other, ICommonWorkspaceSettings newParent, Preferences newNode, String newName, int dummy) throws Exception {
        // Identity and flags come from the arguments and the source, but nothing is read from
        // newNode. The dirty flags set at the end make the first saveSettings write the copied
        // state into it.
        _parent = newParent;
        _name = newName;
        _node = newNode;
        _isActive = other._isActive;
        _isHidden = other._isHidden;

        _bordersAndLayersInitialized = other._bordersAndLayersInitialized;
        // The initialized flag is copied with the list, so a source that never loaded its geo data
        // leaves the copy to load lazily from newNode instead.
        _bordersAndLayers = other._bordersAndLayers == null ? null : GeoDataPersister.clone(other._bordersAndLayers);
        _basinAverageBordersAndLayersInitialized = other._basinAverageBordersAndLayersInitialized;
        _basinAverageBordersAndLayers = other._basinAverageBordersAndLayers == null ? null : GeoDataPersister.clone(other._basinAverageBordersAndLayers);
        _annotationsFiles = other._annotationsFiles == null ? null : new ArrayList<>(other._annotationsFiles);

        _scaleName = other._scaleName;
        _paletteName = other._paletteName;
        _attributeSchemaName = other._attributeSchemaName;

        // tin file settings cache
        _tinFileSelectionSettingsCache = other._tinFileSelectionSettingsCache == null ? new TinFileSelectionSettingsCache(this) : new TinFileSelectionSettingsCache(this, other._tinFileSelectionSettingsCache);

        _zipFileUnzipLocation = other._zipFileUnzipLocation;
        _mapFilesLocation = other._mapFilesLocation;
        _basinAverageMapFilesLocation = other._basinAverageMapFilesLocation;
        _annotationFilesLocation = other._annotationFilesLocation;
        // The copy is bound to this node. The null check keeps the copy inheriting layer control
        // when the source inherited it.
        _layerControl = other._layerControl == null ? null : new LayerControlSettings(this, other._layerControl);
        // Unlike loadSettings, the copy always ends up owning a CommonTinSaveOptions on the new
        // node, even when the source inherited one.
        _commonTinSaveOptions = other._commonTinSaveOptions == null ? new CommonTinSaveOptions(_node) : new CommonTinSaveOptions(_node, other._commonTinSaveOptions);
        _mapWindowBackgroundColor = other._mapWindowBackgroundColor;
        _projectionCoordinatesAdjustedForData = other._projectionCoordinatesAdjustedForData;
        // The converter is rebuilt from its toString form, the same text saveSettings stores. This
        // gives the copy its own converter object built by the factory.
        _mapProjectionCoordinateConverter = other._mapProjectionCoordinateConverter == null ? null : CoordinateConversionFactory.getCoordinateConverter(other._mapProjectionCoordinateConverter.toString());

        // Active, hidden and name are written straight to the new node, independent of
        // saveSettings.
        _node.putBoolean(ACTIVENODE, _isActive);
        _node.putBoolean(HIDDENNODE, _isHidden);
        _node.put(IDENTIFIERNODENAME, _name);

        // The guard matters: with no own cache and no parent, getTinFileSelectionSettingsCache
        // would dereference a null parent. Otherwise this listens to the cache in effect, whether
        // owned or inherited.
        if (_tinFileSelectionSettingsCache != null || _parent != null) {
            getTinFileSelectionSettingsCache().addWeakPropertyChangeListener(this);
        }
        if (_layerControl != null || _parent != null) {
            getLayerControl().addWeakPropertyChangeListener(this);
        }

        // All four dirty groups are marked, so the next saveSettings writes scalars, both geo
        // lists and annotations into newNode.
        _modified = true;
        _modifiedBordersAndLayers = true;
        _modifiedBasinAverageBordersAndLayers = true;
        _modifiedAnnotationsFiles = true;
    }

    /**
     * Each setting is read on its own. A bad value has its key or child removed and one SEVERE
     * ErrorMessage appended to the caller's list, which is returned. An unexpected exception
     * outside those blocks is only logged, and the fields read so far remain.
     */
    protected List<ErrorMessage> loadSettings(List<ErrorMessage> errors) {

        try {

            // Only the root gets a default of java.io.tmpdir. A child with no stored key keeps
            // null and inherits the parent's location.
            _zipFileUnzipLocation = _node.get(TEMPFILESLOCATIONNODE, _parent == null ? System.getProperty("java.io.tmpdir") : null);
            // A stored path that is no longer a directory is deleted from the node. For example, a
            // root with a stored folder that has since been removed drops the key, and then falls
            // back to java.io.tmpdir at the next check.
            if (_zipFileUnzipLocation != null) {
                File f = new File(_zipFileUnzipLocation);
                if (!f.isDirectory()) {
                    // location is no longer a directory, drop the setting
                    _node.remove(TEMPFILESLOCATIONNODE);
                    _zipFileUnzipLocation = null;
                }
            }
            if (_zipFileUnzipLocation == null && _parent == null) {
                _zipFileUnzipLocation = System.getProperty("java.io.tmpdir");
            }

            // The root defaults to "./" for all three search locations. saveSettings does not
            // store "./", so the root's default round-trips without a stored key.
            _mapFilesLocation = _node.get(MAPFILESDIRECTORYNODE, null);
            if (_mapFilesLocation == null && _parent == null) {
                _mapFilesLocation = "./";
            }

            _annotationFilesLocation = _node.get(ANNOTATIONFILESDIRECTORYNODE, null);
            if (_annotationFilesLocation == null && _parent == null) {
                _annotationFilesLocation = "./";
            }

            _basinAverageMapFilesLocation = _node.get(BASINAVERAGEMAPFILESLOCATIONNODE, null);
            if (_basinAverageMapFilesLocation == null && _parent == null) {
                _basinAverageMapFilesLocation = "./";
            }

            _scaleName = _node.get(SCALENAMENODE, null);

            _paletteName = _node.get(PALETTENAMENODE, null);

            _attributeSchemaName = _node.get(ATTRIBUTESCHEMANAMENODE, null);

            // Geo data is read eagerly only when this node and every ancestor are active.
            // Otherwise it is left to the lazy path in the getters. getTempfilesLocation must
            // already resolve here, which is why the temp location is loaded first.
            if (isTreeActive()) {
                try {
                    _bordersAndLayers = GeoDataPersister.getGeoDataFromCache(_node.node(BORDERSANDLAYERSNODE), getTempfilesLocation());
                    // The flag is set only after a successful read. On failure it stays false, so
                    // getBordersAndLayers tries the node again later.
                    _bordersAndLayersInitialized = true;
                } catch (Exception ex) {
                    // node setting is in error, remove node and report
                    _node.remove(BORDERSANDLAYERSNODE);
                    errors.add(new ErrorMessage(Level.SEVERE, "Base Map settings could not be loaded for [" + _name + "]. Setting removed. Error was " + ex.getMessage()));
                }

                try {
                    _basinAverageBordersAndLayers = GeoDataPersister.getGeoDataFromCache(_node.node(BASINAVERAGEBORDERSANDLAYERSNODE), getTempfilesLocation());
                    _basinAverageBordersAndLayersInitialized = true;
                } catch (Exception ex) {
                    // node setting is in error, remove node and report
                    _node.remove(BASINAVERAGEBORDERSANDLAYERSNODE);
                    errors.add(new ErrorMessage(Level.SEVERE, "Base Maps used for basin average settings could not be loaded for [" + _name + "]. Setting removed. Error was " + ex.getMessage()));
                }

            }

            try {
                // Numbered children are read in numeric order. A null result means no entries were
                // stored, so the annotation list is inherited.
                _annotationsFiles = loadAnnotationFileNames(_node.node(ANNOTATIONNODE));
            } catch (Exception ex) {
                // node setting is in error, remove node and report
                _node.remove(ANNOTATIONNODE);
                errors.add(new ErrorMessage(Level.SEVERE, "Annotation file definition is in error. File list reset. Error was " + ex.getMessage()));
            }

            // The listener is detached from whichever cache is currently in effect, own or the
            // parent's, before the field is replaced. Otherwise a stale cache would keep
            // forwarding events here.
            if (_tinFileSelectionSettingsCache != null || _parent != null) {
                getTinFileSelectionSettingsCache().removeWeakPropertyChangeListener(this);
            }
            _tinFileSelectionSettingsCache = null;
            // This node owns a cache only when its stored node has cache settings. Otherwise the
            // field stays null and the parent's cache is used and listened to.
            if (TinFileSelectionSettingsCache.hasSettings(this)) {
                _tinFileSelectionSettingsCache = new TinFileSelectionSettingsCache(this);
            }
            if (_tinFileSelectionSettingsCache != null || _parent != null) {
                getTinFileSelectionSettingsCache().addWeakPropertyChangeListener(this);
            }

            // Layer control is rewired the same way as the cache: detach from the effective
            // object, rebuild it only if stored settings exist, then attach to the new effective
            // object.
            if (_layerControl != null || _parent != null) {
                getLayerControl().removeWeakPropertyChangeListener(this);
            }
            _layerControl = null;
            if (LayerControlSettings.hasSettings(this)) {
                _layerControl = new LayerControlSettings(this);
            }
            if (_layerControl != null || _parent != null) {
                getLayerControl().addWeakPropertyChangeListener(this);
            }

            // tin save options
            _commonTinSaveOptions = null;
            // With no stored options the field stays null, and getCommonTinSaveOptions resolves
            // them from the parent.
            if (CommonTinSaveOptions.hasSettings(this)) {
                _commonTinSaveOptions = new CommonTinSaveOptions(_node);
            }

            //map window properties
            try {
                // The stored text is the form written by PrefsHelper.ColorAsString in
                // saveSettings. A parse failure removes the key, so the node inherits the colour.
                String s = _node.get(MAPWINDOWBACKGROUNDCOLORNODE, null);
                if (s != null) {
                    _mapWindowBackgroundColor = PrefsHelper.ParseColor(s);
                }
            } catch (Exception ex) {
                // node setting is in error, remove node and report
                _node.remove(MAPWINDOWBACKGROUNDCOLORNODE);
                errors.add(new ErrorMessage(Level.SEVERE, "Map Panel background color setting could not be loaded for [" + _name + "]. Setting removed. Error was " + ex.getMessage()));
            }

            try {
                String s = _node.get(MAPPROJECTIONCOORDINATECONVERTERNODE, null);
                if (s != null) {
                    // The factory gets the same string that saveSettings writes from the
                    // converter's toString.
                    _mapProjectionCoordinateConverter = CoordinateConversionFactory.getCoordinateConverter(s);
                }
            } catch (Exception ex) {
                // node setting is in error, remove node and report
                _node.remove(MAPPROJECTIONCOORDINATECONVERTERNODE);
                errors.add(new ErrorMessage(Level.SEVERE, "Coordinate Projection settings could not be loaded for [" + _name + "]. Setting removed. Error was " + ex.getMessage()));
            }

            try {
                String s = _node.get(PROJECTIONCOORDINATESADJUSTEDFORDATANODE, null);
                if (s != null) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case. Any
                    // other stored text becomes false rather than an error.
                    _projectionCoordinatesAdjustedForData = Boolean.parseBoolean(s);
                }
            } catch (Exception ex) {
                // node setting is in error, remove node and report
                _node.remove(PROJECTIONCOORDINATESADJUSTEDFORDATANODE);
                errors.add(new ErrorMessage(Level.SEVERE, "Coordinate Projection adjustment flag could not be loaded for [" + _name + "]. Setting removed. Error was " + ex.getMessage()));
            }

            // The values just read match the node, so these flags are cleared to avoid rewriting
            // them on the next save.
            _modified = false;
            _modifiedBordersAndLayers = false;
            _modifiedBasinAverageBordersAndLayers = false;
        } catch (Exception ex) {
            Logger.getLogger(CommonSettings.class.getName()).log(Level.SEVERE, null, ex);
        }
        return errors;
    }

    /**
     * Scalar keys are written only when _modified is set. Each geo list and the annotation list
     * have their own flags, so large geo data is rewritten only when it changed. The owned child
     * objects are saved or removed on every call.
     */
    @Override
    public void saveSettings() throws Exception {

        if (_modified) {
            
            // A null value removes the key, so the next load of a child inherits from the parent.
            if (_zipFileUnzipLocation != null) {
                _node.put(TEMPFILESLOCATIONNODE, _zipFileUnzipLocation);
            } else {
                _node.remove(TEMPFILESLOCATIONNODE);
            }

            // "./" is treated as the root default and never stored. For a child node, a value of
            // "./" is also removed, so after a reload that child inherits its parent's location.
            if (_mapFilesLocation != null && !_mapFilesLocation.equals("./")) {
                _node.put(MAPFILESDIRECTORYNODE, _mapFilesLocation);
            } else {
                _node.remove(MAPFILESDIRECTORYNODE);
            }

            if (_annotationFilesLocation != null && !_annotationFilesLocation.equals("./")) {
                _node.put(ANNOTATIONFILESDIRECTORYNODE, _annotationFilesLocation);
            } else {
                _node.remove(ANNOTATIONFILESDIRECTORYNODE);
            }

            if (_basinAverageMapFilesLocation != null && !_basinAverageMapFilesLocation.equals("./")) {
                _node.put(BASINAVERAGEMAPFILESLOCATIONNODE, _basinAverageMapFilesLocation);
            } else {
                _node.remove(BASINAVERAGEMAPFILESLOCATIONNODE);
            }

            if (_scaleName != null) {
                _node.put(SCALENAMENODE, _scaleName);
            } else {
                _node.remove(SCALENAMENODE);
            }

            if (_paletteName != null) {
                _node.put(PALETTENAMENODE, _paletteName);
            } else {
                _node.remove(PALETTENAMENODE);
            }

            if (_attributeSchemaName != null) {
                _node.put(ATTRIBUTESCHEMANAMENODE, _attributeSchemaName);
            } else {
                _node.remove(ATTRIBUTESCHEMANAMENODE);
            }

            if (_mapWindowBackgroundColor != null) {
                _node.put(MAPWINDOWBACKGROUNDCOLORNODE, PrefsHelper.ColorAsString(_mapWindowBackgroundColor));
            } else {
                _node.remove(MAPWINDOWBACKGROUNDCOLORNODE);
            }

            if (_mapProjectionCoordinateConverter != null) {
                _node.put(MAPPROJECTIONCOORDINATECONVERTERNODE, _mapProjectionCoordinateConverter.toString());
            } else {
                _node.remove(MAPPROJECTIONCOORDINATECONVERTERNODE);
            }

            if (_projectionCoordinatesAdjustedForData != null) {
                _node.put(PROJECTIONCOORDINATESADJUSTEDFORDATANODE, _projectionCoordinatesAdjustedForData.toString());
            } else {
                _node.remove(PROJECTIONCOORDINATESADJUSTEDFORDATANODE);
            }
        }

        // With no own list, the whole child node is removed. The next load then finds no stored
        // geo data for this level.
        if (_modifiedBordersAndLayers) {
            if (_bordersAndLayers != null) {
                GeoDataPersister.saveGeoDataToCache(_node.node(BORDERSANDLAYERSNODE), _bordersAndLayers, true);
            } else {
                _node.node(BORDERSANDLAYERSNODE).removeNode();
            }
            _modifiedBordersAndLayers = false;
        }

        if (_modifiedBasinAverageBordersAndLayers) {
            if (_basinAverageBordersAndLayers != null) {
                GeoDataPersister.saveGeoDataToCache(_node.node(BASINAVERAGEBORDERSANDLAYERSNODE), _basinAverageBordersAndLayers, true);
            } else {
                _node.node(BASINAVERAGEBORDERSANDLAYERSNODE).removeNode();
            }
            _modifiedBasinAverageBordersAndLayers = false;
        }

        if (_modifiedAnnotationsFiles) {
            // Called with removeOldChildNodes true, so numbered entries left over from a longer
            // earlier list are dropped before the current list is written.
            saveAnnotationFileNames(_node.node(ANNOTATIONNODE), _annotationsFiles, true);
            _modifiedAnnotationsFiles = false;
        }

        // When this level does not own a cache, its child node is removed.
        // TinFileSelectionSettingsCache.hasSettings is then false on the next load, and the cache
        // stays inherited.
        if (_tinFileSelectionSettingsCache != null) {
            _tinFileSelectionSettingsCache.saveSettings();
        } else {
            TinFileSelectionSettingsCache.removeChildNode(this);
        }
        if (_layerControl != null) {
            _layerControl.saveSettings();
        } else {
            LayerControlSettings.removeChildNode(this);
        }
        if (_commonTinSaveOptions != null) {
            // A failure while saving the tin options removes their child node instead of
            // propagating. The next load therefore sees no options and inherits them.
            try {
                _commonTinSaveOptions.saveSettings();
            } catch (Exception exception) {
                CommonTinSaveOptions.removeChildNode(this);
            }
        } else {
            CommonTinSaveOptions.removeChildNode(this);
        }

        _modified = false;
    }

    /**
     * Children are collected in a TreeMap keyed by their integer names, so entries come back in
     * numeric order: "2" before "10", which string order would reverse. Children whose names are
     * not integers are skipped.
     */
    private List<AnnotationFile> loadAnnotationFileNames(final Preferences rootNode) throws Exception {
        Map<Integer, Preferences> orderedMap = new TreeMap<>();

        List<AnnotationFile> annotationFiles = new ArrayList<>();

        for (String child : rootNode.childrenNames()) {
            Preferences p = rootNode.node(child);
            try {
                Integer.parseInt(p.name());
                orderedMap.put(Integer.parseInt(p.name()), p);
            } catch (Exception ex) {

            }
        }
        AnnotationFile annotationFileDropTarget = null;
        for (Preferences p : orderedMap.values()) {
            // An entry without a name is skipped. A missing active flag defaults to true and a
            // missing drop-target flag to false.
            String name = p.get(ANNOTATIONNAMENODE, null);
            boolean activeFlag = p.getBoolean(ANNOTATIONACTIVEFLAGNODE, true);
            boolean dropTarget = p.getBoolean(ANNOTATIONDROPTARGETNODE, false);
            if (name != null) {
                AnnotationFile annotationFile = new AnnotationFile(name, activeFlag);
                annotationFiles.add(annotationFile);
                if (dropTarget) {
                    // Only the last flagged entry in numeric order is kept. If entries 0 and 3 are
                    // both flagged, only entry 3 gets setDropTarget(true) after the loop.
                    annotationFileDropTarget = annotationFile;
                }
            }
        }
        if (annotationFileDropTarget != null) {
            annotationFileDropTarget.setDropTarget(true);
        }
        // An empty result becomes null, which marks the annotation list as inherited.
        return annotationFiles.isEmpty() ? null : annotationFiles;
    }

    /**
     * Entries are written under their list index as the child name. An entry whose filename is
     * null is skipped and leaves a gap: for [a, null, c], nodes "0" and "2" are written. The
     * reader's numeric ordering tolerates such gaps.
     */
    private void saveAnnotationFileNames(final Preferences rootNode, List<AnnotationFile> annotationFilenames, boolean removeOldChildNodes) throws Exception {
        if (removeOldChildNodes) {
            for (String child : rootNode.childrenNames()) {
                rootNode.node(child).removeNode();
            }
        }
        // flush pushes the removals to the backing store before children are recreated under the
        // same index names.
        rootNode.flush();

        StringBuilder errors = new StringBuilder();

        for (int i = 0; annotationFilenames != null && i < annotationFilenames.size(); i++) {
            if (annotationFilenames.get(i).getFilename() != null) {
                Preferences instanceNode = rootNode.node(Integer.toString(i));
                instanceNode.put(ANNOTATIONNAMENODE, annotationFilenames.get(i).getFilename() == null ? "" : annotationFilenames.get(i).getFilename());
                instanceNode.putBoolean(ANNOTATIONACTIVEFLAGNODE, annotationFilenames.get(i).isActive());
                instanceNode.putBoolean(ANNOTATIONDROPTARGETNODE, annotationFilenames.get(i).isDropTarget());
            }
        }

        if (errors.length() > 0) {
            throw new Exception(errors.toString());
        }
    }

    @Override
    public ICommonWorkspaceSettings getParent() {
        return _parent;
    }

    @Override
    public Object getNode() {
        return _node;
    }

    /**
     * The scale, palette, pattern and attribute managers and the depth-area-duration options are
     * never held at this level. Each call goes straight to the parent.
     */
    @Override
    public IScaleManager getScaleManager() {
        return _parent.getScaleManager();
    }

    @Override
    public IPaletteManager getPaletteManager() {
        return _parent.getPaletteManager();
    }

    @Override
    public IPatternManager getPatternManager() {
        return _parent.getPatternManager();
    }

    @Override
    public IAttributeManager getAttributeManager() {
        return _parent.getAttributeManager();
    }

    @Override
    public DepthAreaDurationOptions getDepthAreaDurationOptions() {
        return _parent.getDepthAreaDurationOptions();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Does nothing at this level.
     */
    @Override
    public void deleteSettings() {
    }

    /**
     * Only notifies listeners. Unlike the scale, palette and unit system events, it does not raise
     * _modified.
     */
    @Override
    public void fireAttributeSchemaDefinitionChangedEvent() {
        _propertyChangeHandler.firePropertyChange("attributedefinitionchanged", null, null);
    }

    @Override
    public void setAttributeSchemaName(String attributeSchemaName) {
        setAttributeSchemaName(attributeSchemaName, false);
    }

    @Override
    public String getAttributeSchemaName() {
        return _attributeSchemaName == null ? _parent.getAttributeSchemaName() : _attributeSchemaName;
    }

    /**
     * The guard lets null through every time, so setting null always fires and marks the node
     * dirty, returning it to inheritance. A non-null value equal to the current one is a no-op.
     * The same pattern applies to the other string and colour setters.
     */
    @Override
    public void setAttributeSchemaName(String attributeSchemaName, boolean cascadeChangeSettings) {
        if (attributeSchemaName == null || !attributeSchemaName.equals(_attributeSchemaName)) {
            String old = _attributeSchemaName;
            _attributeSchemaName = attributeSchemaName;
            _propertyChangeHandler.firePropertyChange("attributenamechanged", old, _attributeSchemaName);
            _modified = true;
        }
    }

    @Override
    public boolean isAttributeSchemaNameInherited() {
        return _attributeSchemaName == null;
    }

    @Override
    public void setMapProjectionCoordinateConverter(ICoordinateConversion mapProjectionCoordinateConverter) {
        setMapProjectionCoordinateConverter(mapProjectionCoordinateConverter, false);
    }

    @Override
    public ICoordinateConversion getMapProjectionCoordinateConverter() {
        // Resolved up the chain until some level holds a converter.
        return _mapProjectionCoordinateConverter == null ? _parent.getMapProjectionCoordinateConverter() : _mapProjectionCoordinateConverter;
    }

    @Override
    public void setMapProjectionCoordinateConverter(ICoordinateConversion mapProjectionCoordinateConverter, boolean cascadeChangeSettings) {
        // The comparison is by reference, so a distinct converter object counts as a change even
        // if it converts the same way.
        if (mapProjectionCoordinateConverter == null || _mapProjectionCoordinateConverter != mapProjectionCoordinateConverter) {
            ICoordinateConversion old = _mapProjectionCoordinateConverter;
            _mapProjectionCoordinateConverter = mapProjectionCoordinateConverter;
            _propertyChangeHandler.firePropertyChange("mapprojectioncoordinateconverterchanged", old, _mapProjectionCoordinateConverter);
            _modified = true;
        }
    }

    @Override
    public boolean isMapProjectionCoordinateConverterInherited() {
        return _mapProjectionCoordinateConverter == null;
    }

    @Override
    public boolean isProjectionCoordinatesAdjustedForData() {
        // A level's own Boolean wins. Otherwise the parent's answer is used, unboxed to a
        // primitive.
        return _projectionCoordinatesAdjustedForData == null ? _parent.isProjectionCoordinatesAdjustedForData() : _projectionCoordinatesAdjustedForData;
    }

    @Override
    public void setProjectionCoordinatesAdjustedForData(Boolean projectionCoordinatesAdjustedForData) {
        setProjectionCoordinatesAdjustedForData(projectionCoordinatesAdjustedForData, false);
    }

    @Override
    public void setProjectionCoordinatesAdjustedForData(Boolean projectionCoordinatesAdjustedForData, boolean cascadeChangeSettings) {
        // Null always passes, which clears the own value so the parent's flag applies.
        if (projectionCoordinatesAdjustedForData == null || _projectionCoordinatesAdjustedForData != projectionCoordinatesAdjustedForData) {
            Boolean old = _projectionCoordinatesAdjustedForData;
            _projectionCoordinatesAdjustedForData = projectionCoordinatesAdjustedForData;
            _propertyChangeHandler.firePropertyChange("projectioncoordinatesadjustedfordatachanged", old, _projectionCoordinatesAdjustedForData);
            _modified = true;
        }
    }

    @Override
    public boolean isProjectionCoordinatesAdjustedForDataInherited() {
        return _projectionCoordinatesAdjustedForData == null;
    }

    @Override
    public void setMapWindowBackgroundColor(Color mapWindowBackgroundColor) {
        setMapWindowBackgroundColor(mapWindowBackgroundColor, false);
    }

    @Override
    public Color getMapWindowBackgroundColor() {
        // Resolved up the chain. A null own colour means the parent's colour is shown.
        return _mapWindowBackgroundColor == null ? _parent.getMapWindowBackgroundColor() : _mapWindowBackgroundColor;
    }

    @Override
    public void setMapWindowBackgroundColor(Color mapWindowBackgroundColor, boolean cascadeChangeSettings) {
        // Colour values are compared with equals, so an equal but distinct Color instance is a
        // no-op.
        if (mapWindowBackgroundColor == null || !mapWindowBackgroundColor.equals(_mapWindowBackgroundColor)) {
            Color old = _mapWindowBackgroundColor;
            _mapWindowBackgroundColor = mapWindowBackgroundColor;
            _propertyChangeHandler.firePropertyChange("mapwindowbackgroundcolorchanged", old, _mapWindowBackgroundColor);
            _modified = true;
        }
    }

    @Override
    public boolean isMapWindowBackgroundColorInherited() {
        return _mapWindowBackgroundColor == null;
    }

    @Override
    public void setTinFileSelectionSettingsCache(TinFileSelectionSettingsCache tinFileSelectionSettingsCache) {
        setTinFileSelectionSettingsCache(tinFileSelectionSettingsCache, false);
    }

    @Override
    public final TinFileSelectionSettingsCache getTinFileSelectionSettingsCache() {
        // Final, so the constructors and listener wiring always see this fallback. A null own
        // cache means the parent's cache is the one used and listened to.
        return _tinFileSelectionSettingsCache == null ? _parent.getTinFileSelectionSettingsCache() : _tinFileSelectionSettingsCache;
    }

    @Override
    public boolean isTinFileSelectionSettingsCacheInherited() {
        return _tinFileSelectionSettingsCache == null;
    }

    @Override
    public void setTinFileSelectionSettingsCache(TinFileSelectionSettingsCache tinFileSelectionSettingsCache, boolean cascadeChangeSettings) {
        // The order matters. First the listener is detached from the effective cache. Then old
        // captures that effective cache, which may be the parent's. The new cache is adopted with
        // setParent(this), and the listener is attached to whatever is effective afterwards.
        if (tinFileSelectionSettingsCache == null || _tinFileSelectionSettingsCache != tinFileSelectionSettingsCache) {
            if (_tinFileSelectionSettingsCache != null || _parent != null) {
                getTinFileSelectionSettingsCache().removeWeakPropertyChangeListener(this);
            }
            TinFileSelectionSettingsCache old = getTinFileSelectionSettingsCache();
            _tinFileSelectionSettingsCache = tinFileSelectionSettingsCache;
            if (_tinFileSelectionSettingsCache != null) {
                _tinFileSelectionSettingsCache.setParent(this);
            }
            if (_tinFileSelectionSettingsCache != null || _parent != null) {
                getTinFileSelectionSettingsCache().addWeakPropertyChangeListener(this);
            }

            // The old value can be an inherited cache, and the new value is null when this level
            // goes back to inheriting.
            _propertyChangeHandler.firePropertyChange("tinfileselectionsettingscachechanged", old, _tinFileSelectionSettingsCache);
            _modified = true;
        }
    }

    @Override
    public void setLayerControl(LayerControlSettings layerControl) {
        setLayerControl(layerControl, false);
    }

    @Override
    public final LayerControlSettings getLayerControl() {
        // Final, and resolved like the cache. A null own object means the parent's layer control
        // is used and listened to.
        return _layerControl == null ? _parent.getLayerControl() : _layerControl;
    }

    @Override
    public boolean isLayerControlInherited() {
        return _layerControl == null;
    }

    @Override
    public void setLayerControl(LayerControlSettings layerControl, boolean cascadeChangeSettings) {
        // Wired the same way as the tin cache. The event carries no old value, because listeners
        // are meant to reread the whole settings object.
        if (layerControl == null || _layerControl != layerControl) {
            if (_layerControl != null || _parent != null) {
                getLayerControl().removeWeakPropertyChangeListener(this);
            }
            getLayerControl();
            _layerControl = layerControl;
            if (_layerControl != null || _parent != null) {
                getLayerControl().addWeakPropertyChangeListener(this);
            }
            // not really a property change but a complete change of settings 
            _propertyChangeHandler.firePropertyChange("layersettingschanged", null, _layerControl);
            _modified = true;
        }
    }

    @Override
    public void setCommonTinSaveOptions(CommonTinSaveOptions commonTinSaveOptions) {
        setCommonTinSaveOptions(commonTinSaveOptions, false);
    }

    @Override
    public final CommonTinSaveOptions getCommonTinSaveOptions() {
        return _commonTinSaveOptions == null ? _parent.getCommonTinSaveOptions() : _commonTinSaveOptions;
    }

    @Override
    public boolean isCommonTinSaveOptionsInherited() {
        return _commonTinSaveOptions == null;
    }

    @Override
    public void setCommonTinSaveOptions(CommonTinSaveOptions commonTinSaveOptions, boolean cascadeChangeSettings) {
        // No listener wiring here, since the save options are not listened to. Null returns this
        // level to the parent's options.
        if (commonTinSaveOptions == null || _commonTinSaveOptions != commonTinSaveOptions) {
            getCommonTinSaveOptions();
            _commonTinSaveOptions = commonTinSaveOptions;
            _propertyChangeHandler.firePropertyChange("outputinformationchanged", null, _commonTinSaveOptions);
            _modified = true;
        }
    }

    /**
     * This also sets _modified, so the next save rewrites all scalar keys even if none of them
     * changed.
     */
    @Override
    public void fireScaleDefinitionChangedEvent() {
        _propertyChangeHandler.firePropertyChange("scaledefinitionchanged", null, null);
        _modified = true;
    }

    @Override
    public void setScaleName(String scaleName) {
        setScaleName(scaleName, false);
    }

    @Override
    public String getScaleName() {
        // Resolved up the chain until a level has its own scale name.
        return _scaleName == null ? _parent.getScaleName() : _scaleName;
    }

    @Override
    public void setScaleName(String scaleName, boolean cascadeChangeSettings) {
        if (scaleName == null || !scaleName.equals(_scaleName)) {
            String old = _scaleName;
            _scaleName = scaleName;
            _propertyChangeHandler.firePropertyChange("scalenamechanged", old, _scaleName);
            _modified = true;
        }
    }

    @Override
    public boolean isScaleNameInherited() {
        return _scaleName == null;
    }

    @Override
    public void fireUnitSystemChangedEvent() {
        // Sets _modified, so the scalar group is rewritten on the next save.
        _propertyChangeHandler.firePropertyChange("unitsystemchanged", null, null);
        _modified = true;
    }

    @Override
    public void firePaletteDefinitionChangedEvent() {
        _propertyChangeHandler.firePropertyChange("palettedefinitionchanged", null, null);
        _modified = true;
    }

    @Override
    public void setPaletteName(String paletteName) {
        setPaletteName(paletteName, false);
    }

    @Override
    public String getPaletteName() {
        return _paletteName == null ? _parent.getPaletteName() : _paletteName;
    }

    @Override
    public void setPaletteName(String paletteName, boolean cascadeChangeSettings) {
        if (paletteName == null || !paletteName.equals(_paletteName)) {
            String old = _paletteName;
            _paletteName = paletteName;
            _propertyChangeHandler.firePropertyChange("palettenamechanged", old, _paletteName);
            _modified = true;
        }
    }

    @Override
    public boolean isPaletteNameInherited() {
        return _paletteName == null;
    }

    @Override
    public String getTempfilesLocation() {
        // This is the location passed to GeoDataPersister when geo data is read, so it must
        // resolve before either borders list is loaded.
        return _zipFileUnzipLocation == null ? _parent.getTempfilesLocation() : _zipFileUnzipLocation;
    }

    @Override
    public void setZipFileUnzipLocation(String zipFileUnzipLocation) {
        setZipFileUnzipLocation(zipFileUnzipLocation, false);
    }

    @Override
    public void setZipFileUnzipLocation(String zipFileUnzipLocation, boolean cascadeChangeSettings) {
        // Null resets to inherited. For the root, the next loadSettings supplies java.io.tmpdir
        // again.
        if (zipFileUnzipLocation == null || !zipFileUnzipLocation.equals(_zipFileUnzipLocation)) {
            String old = _zipFileUnzipLocation;
            _zipFileUnzipLocation = zipFileUnzipLocation;
            _propertyChangeHandler.firePropertyChange("zipfileunziplocationchanged", old, _zipFileUnzipLocation);
            _modified = true;
        }
    }

    @Override
    public boolean isZipFileUnzipLocationInherited() {
        return _zipFileUnzipLocation == null;
    }

    @Override
    public String getMapFilesLocation() {
        // Resolved up the chain. The root holds "./" by default after loadSettings.
        return _mapFilesLocation == null ? _parent.getMapFilesLocation() : _mapFilesLocation;
    }

    @Override
    public void setMapFilesLocation(String mapFilesLocation) {
        setMapFilesLocation(mapFilesLocation, false);
    }

    @Override
    public void setMapFilesLocation(String mapFilesLocation, boolean cascadeChangeSettings) {
        if (mapFilesLocation == null || !mapFilesLocation.equals(_mapFilesLocation)) {
            String old = _mapFilesLocation;
            _mapFilesLocation = mapFilesLocation;
            _propertyChangeHandler.firePropertyChange("mapfilesearchlocationchanged", old, _mapFilesLocation);
            _modified = true;
        }
    }

    @Override
    public boolean isMapFilesLocationInherited() {
        return _mapFilesLocation == null;
    }

    @Override
    public String getBasinAverageMapFilesLocation() {
        return _basinAverageMapFilesLocation == null ? _parent.getBasinAverageMapFilesLocation() : _basinAverageMapFilesLocation;
    }

    @Override
    public void setBasinAverageMapFilesLocation(String mapFilesLocation) {
        setBasinAverageMapFilesLocation(mapFilesLocation, false);
    }

    @Override
    public void setBasinAverageMapFilesLocation(String basinAverageMapFilesLocation, boolean cascadeChangeSettings) {
        if (basinAverageMapFilesLocation == null || !basinAverageMapFilesLocation.equals(_basinAverageMapFilesLocation)) {
            String old = _basinAverageMapFilesLocation;
            _basinAverageMapFilesLocation = basinAverageMapFilesLocation;
            _propertyChangeHandler.firePropertyChange("basinaveragemapfilesearchlocationchanged", old, _basinAverageMapFilesLocation);
            _modified = true;
        }
    }

    @Override
    public boolean isBasinAverageMapFilesLocationInherited() {
        return _basinAverageMapFilesLocation == null;
    }

    /**
     * The node is read lazily the first time if loadSettings did not load it. When inherited, a
     * new list holding the parent's entries is returned, so adding to it changes neither level: a
     * parent [A, B] gives a fresh [A, B]. When owned, the internal list itself is returned, and
     * after editing it in place fireBordersAndLayersPropertyChangedEvent marks it for saving.
     */
    @Override
    public List<IGeoData> getBordersAndLayers() {
        if (!_bordersAndLayersInitialized) {
            try {
                // A failed read removes the key and leaves the flag false, so the next call tries
                // again.
                _bordersAndLayers = GeoDataPersister.getGeoDataFromCache(_node.node(BORDERSANDLAYERSNODE), getTempfilesLocation());
                _bordersAndLayersInitialized = true;
            } catch (Exception ex) {
                // setting is in error, remove it
                _node.remove(BORDERSANDLAYERSNODE);
            }
        }
        if (_bordersAndLayers == null) {
            List<IGeoData> bl = new ArrayList<>();
            if (_parent.getBordersAndLayers() != null) {
                bl.addAll(_parent.getBordersAndLayers());
            }
            return bl;
        } else {
            return _bordersAndLayers;
        }

    }

    @Override
    public void setBordersAndLayers(List<IGeoData> bordersAndLayers) {
        setBordersAndLayers(bordersAndLayers, false);
    }

    /**
     * There is no equality check, so every call fires and marks the list dirty. Passing null
     * returns to inheritance, and the next save removes the child node.
     */
    @Override
    public void setBordersAndLayers(List<IGeoData> bordersAndLayers, boolean cascadeChangeSettings) {

        _bordersAndLayers = bordersAndLayers;
        _bordersAndLayersInitialized = true;
        _propertyChangeHandler.firePropertyChange("bordersandlayerschanged", null, _bordersAndLayers);
        _modifiedBordersAndLayers = true;

    }

    @Override
    public void fireBordersAndLayersPropertyChangedEvent() {
        // For callers that changed the owned list in place. It marks the list dirty so
        // saveSettings rewrites it.
        _propertyChangeHandler.firePropertyChange("bordersandlayerschanged", null, _bordersAndLayers);
        _modifiedBordersAndLayers = true;
    }

    @Override
    public boolean isBordersAndLayersInherited() {
        return _bordersAndLayers == null;
    }

    @Override
    public String getAnnotationFilesLocation() {
        // Resolved up the chain. The root holds "./" by default after loadSettings.
        return _annotationFilesLocation == null ? _parent.getAnnotationFilesLocation() : _annotationFilesLocation;
    }

    @Override
    public void setAnnotationFilesLocation(String annotationFilesLocation) {
        setAnnotationFilesLocation(annotationFilesLocation, false);
    }

    @Override
    public void setAnnotationFilesLocation(String annotationFilesLocation, boolean cascadeChangeSettings) {
        if (annotationFilesLocation == null || !annotationFilesLocation.equals(_annotationFilesLocation)) {
            String old = _annotationFilesLocation;
            _annotationFilesLocation = annotationFilesLocation;
            _propertyChangeHandler.firePropertyChange("annotationfilesearchlocationchanged", old, _annotationFilesLocation);
            _modified = true;
        }
    }

    @Override
    public boolean isAnnotationFilesLocationInherited() {
        return _annotationFilesLocation == null;
    }

    /**
     * When this level has no list, the parent's list is fetched with createIfRequired false and
     * stored in this field. Both levels then share the same list object, and
     * isAnnotationLayerInherited reports false afterwards. A new empty list is created only when
     * neither level has one and the caller asked for it.
     */
    @Override
    public List<AnnotationFile> getAnnotationFiles(final boolean createIfRequired) {
        if (_annotationsFiles == null && _parent != null) {
            _annotationsFiles = _parent.getAnnotationFiles(false);
        }
        if (_annotationsFiles == null && createIfRequired) {
            _annotationsFiles = new ArrayList<>();
        }
        return _annotationsFiles;
    }

    @Override
    public void setAnnotationFiles(List<AnnotationFile> annotationFiles) {
        setAnnotationFiles(annotationFiles, false);
    }

    /**
     * Only the field changes. No event is fired and the annotation dirty flag is untouched, so
     * fireAnnotationLayerPropertyChangedEvent is what marks the list for the next save.
     */
    @Override
    public void setAnnotationFiles(List<AnnotationFile> annotationFiles, boolean cascadeChangeSettings) {
        _annotationsFiles = annotationFiles;
    }

    @Override
    public boolean isAnnotationLayerInherited() {
        return _annotationsFiles == null;
    }

    @Override
    public void fireAnnotationLayerPropertyChangedEvent() {
        // Raises the annotation dirty flag, so saveSettings rewrites all numbered annotation
        // children.
        _propertyChangeHandler.firePropertyChange("annotationlayerchanged", null, _annotationsFiles);
        _modifiedAnnotationsFiles = true;
    }

    @Override
    public void fireZoomToMapEvent(IGeoData referenceFile) {
        // A pure notification: nothing is stored and no flag changes. The overload below carries a
        // bounding box instead of a map.
        _propertyChangeHandler.firePropertyChange("zoomtomap", null, referenceFile);
    }

    @Override
    public void fireZoomToMapEvent(MinMaxBoxLL minMaxBoxLL) {
        _propertyChangeHandler.firePropertyChange("zoomtomap", null, minMaxBoxLL);
    }

    /**
     * Mirrors getBordersAndLayers for the basin-average list: the node is read lazily once, an
     * inherited list is returned as a fresh copy of the parent's entries, and an owned list is
     * returned directly.
     */
    @Override
    public List<IGeoData> getBasinAverageBordersAndLayers() {
        if (!_basinAverageBordersAndLayersInitialized) {
            try {
                _basinAverageBordersAndLayers = GeoDataPersister.getGeoDataFromCache(_node.node(BASINAVERAGEBORDERSANDLAYERSNODE), getTempfilesLocation());
                _basinAverageBordersAndLayersInitialized = true;
            } catch (Exception ex) {
                // setting is in error, remove it
                _node.remove(BASINAVERAGEBORDERSANDLAYERSNODE);
            }
        }
        if (_basinAverageBordersAndLayers == null) {
            List<IGeoData> bl = new ArrayList<>();
            if (_parent.getBasinAverageBordersAndLayers() != null) {
                bl.addAll(_parent.getBasinAverageBordersAndLayers());
            }
            return bl;
        } else {
            return _basinAverageBordersAndLayers;
        }

    }

    @Override
    public void setBasinAverageBordersAndLayers(List<IGeoData> basinAverageBordersAndLayers) {
        setBasinAverageBordersAndLayers(basinAverageBordersAndLayers, false);
    }

    /**
     * Like setBordersAndLayers, it always fires and marks dirty. Null returns this list to
     * inheritance.
     */
    @Override
    public void setBasinAverageBordersAndLayers(List<IGeoData> basinAverageBordersAndLayers, boolean cascadeChangeSettings) {
        _basinAverageBordersAndLayers = basinAverageBordersAndLayers;
        _basinAverageBordersAndLayersInitialized = true;
        _propertyChangeHandler.firePropertyChange("basinaveragebordersandlayerschanged", null, _basinAverageBordersAndLayers);
        _modifiedBasinAverageBordersAndLayers = true;
    }

    @Override
    public void fireBasinAverageBordersAndLayersPropertyChangedEvent() {
        _propertyChangeHandler.firePropertyChange("basinaveragebordersandlayerschanged", null, _basinAverageBordersAndLayers);
        _modifiedBasinAverageBordersAndLayers = true;
    }

    @Override
    public boolean isBasinAverageBordersAndLayersInherited() {
        return _basinAverageBordersAndLayers == null;
    }

    @Override
    public Map<String, Object> getWeakProperties() {
        // The same map instance is returned every time. Its keys are held weakly by WeakHashMap,
        // and its values stay strongly referenced while their key lives.
        return _weakProperties;
    }

    /**
     * Walks up the ancestors and stops at the first inactive one. For example, if this level is
     * active, its parent inactive and the grandparent active, the result is false.
     */
    @Override
    public boolean isTreeActive() {
        boolean active = _isActive;
        ICommonWorkspaceSettings parent = getParent();
        while (active && parent != null) {
            active = parent.isActive();
            parent = parent.getParent();
        }
        return active;
    }

    @Override
    public boolean isActive() {
        return _isActive;
    }

    /**
     * Writes both flags to the node immediately rather than waiting for saveSettings. Activating
     * also unhides.
     */
    @Override
    public void setActive(boolean active) {
        if (_isActive != active) {
            _isActive = active;
            if (_isActive) {
                _isHidden = false; // make sure it is not hidden
            }
            _node.putBoolean(ACTIVENODE, _isActive);
            _node.putBoolean(HIDDENNODE, _isHidden);
            _modified = true;
        }
    }

    @Override
    public boolean isHidden() {
        return _isHidden;
    }

    /**
     * Also written at once. Hiding also deactivates, so a hidden node is inactive for itself and
     * for isTreeActive of its descendants.
     */
    @Override
    public void setHidden(boolean hidden) {
        if (_isHidden != hidden) {
            _isHidden = hidden;
            if (_isHidden) {
                _isActive = false; // make sure it is inactive
            }
            _node.putBoolean(ACTIVENODE, _isActive);
            _node.putBoolean(HIDDENNODE, _isHidden);
            _modified = true;
        }
    }

    /**
     * _modified covers only the scalar keys. The three other flags let saveSettings skip rewriting
     * the geo data lists and annotation children unless they changed.
     */
    private boolean _modified = false;
    private boolean _modifiedBordersAndLayers = false;
    private boolean _modifiedBasinAverageBordersAndLayers = false;
    private boolean _modifiedAnnotationsFiles = false;

    /**
     * Events from a tin file selection cache are passed on under their own names, but only for
     * "tingridchanged" and "tinfileselectionsettingscachechanged". Every event from a layer
     * control object is renamed to "layersettingschanged", with the original property name placed
     * in the old value slot and this level's own layer control, null when inherited, as the new
     * value.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof TinFileSelectionSettingsCache) {
            if (evt.getPropertyName().equals("tingridchanged")) {
                _propertyChangeHandler.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            } else if (evt.getPropertyName().equals("tinfileselectionsettingscachechanged")) {
                _propertyChangeHandler.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            }
        } else if (evt.getSource() instanceof LayerControlSettings) {
            _propertyChangeHandler.firePropertyChange("layersettingschanged", evt.getPropertyName(), _layerControl);
        }
    }

    /**
     * Detaches from the effective cache and layer control. Any exception from resolving them is
     * ignored, so super.finalize still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (getTinFileSelectionSettingsCache() != null) {
                getTinFileSelectionSettingsCache().removeWeakPropertyChangeListener(this);
            }
            if (getLayerControl() != null) {
                getLayerControl().removeWeakPropertyChangeListener(this);
            }
        } catch (Exception e) {
        }
        super.finalize();
    }

    /**
     * Removing before adding means a listener registered twice is not added a second time on top
     * of the first registration.
     */
    @Override
    public void addWeakPropertyChangeListener(PropertyChangeListener newListener) {
        _propertyChangeHandler.removePropertyChangeListener(newListener);
        _propertyChangeHandler.addPropertyChangeListener(newListener);
    }

    @Override
    public void removeWeakPropertyChangeListener(PropertyChangeListener newListener) {
        _propertyChangeHandler.removePropertyChangeListener(newListener);
    }

}
