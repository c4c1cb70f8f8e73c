/*
 * Keeps one workspace's layer order, layer on/off states and per-layer display options in a
 * "layercontrol" Preferences child node under the parent settings' node. Layers are held as an
 * ordered list of LayerObject entries. Three inner classes hold the contour, polygon-average and
 * TIN point-label options, each in its own child node below that one. Every setter changes a value
 * only when it differs, marks a dirty flag and fires a named property change through the one
 * change-support object owned by the outer instance. saveSettings writes only dirty parts and then
 * hands off to each inner object; construction either loads from preferences or copies another
 * instance onto a new parent's node.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeManager;
import org.gartarex.mpvtgui.prefs.palette.IPaletteLevel;
import org.gartarex.mpvtgui.prefs.palette.PaletteLevel;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.util.UnitConversion;
import org.gartarex.mpvtutil.util.WeakPropertyChangeSupport;

/**
 * The inner settings classes are non-static, so each of their setters reaches this instance's
 * change support and fires through it; an inner object can only exist bound to an outer instance.
 */
public class LayerControlSettings {

    /**
     * Child node name used by both constructors and by the static hasSettings and removeChildNode,
     * so all of them address the same subtree.
     */
    private static final String LAYERCONTROLNODE = "layercontrol"; //NOI18N

    /**
     * DRAWLAYERSCHANGED is fired by setLayers with the live layer list as its new value; the
     * per-layer names below are fired through Layer.getMessageToFire when a single layer is
     * toggled.
     */
    public static final String DRAWLAYERSCHANGED = "DrawLayersChanged";                   //NOI18N
    public static final String DRAWMAPSCHANGED = "DrawMapLayerChanged";                 //NOI18N
    public static final String DRAWCONTOURSCHANGED = "DrawContoursChanged";

    public static final String DRAWPOLYGONAVGZVALUESCHANGED = "DrawPolygonAvgZValuesChanged";
    public static final String DRAWTINZVALUESCHANGED = "DrawTinZValuesChanged";
    public static final String DRAWTINGRIDCHANGED = "DrawTinGridChanged";                 //NOI18N
    public static final String DRAWINFLUENCEPOLYGONSCHANGED = "DrawInfluencePolygonsChanged";
    public static final String DRAWANNOTATIONSCHANGED = "DrawAnnotationsChanged";
    /**
     * These three are preference keys, not event names; they are read and written by
     * PolygonAvgZValuesDisplaySettings under its own node.
     */
    public static final String DRAWPOLYGONNAMENODE = "drawpolygonnamenode"; //NOI18N
    public static final String DRAWPOLYGONAVGZVALUENODE = "drawpolygonavgzvaluenode"; //NOI18N
    public static final String DRAWPOLYGONVOLUMEEQUIVALENTNODE = "drawpolygonvolumeequivalentnode"; //NOI18N

    /**
     * The attribute-group events are always fired with null old and new values, so a listener
     * learns only that something in that group changed and must re-read the settings it needs.
     */
    public static final String DRAWCONTOURSATTRIBSCHANGED = "DrawContoursAttribsChanged"; //NOI18N
    public static final String DRAWPOLYGONAVGZVALUESATTRIBSCHANGED = "DrawPolygonavgZValuesAttribsChanged"; //NOI18N
    public static final String DRAWTINZVALUESATTRIBSCHANGED = "DrawTinZValuesAttribsChanged"; //NOI18N

    /**
     * Each constant carries its label, the active state used when no stored value exists, the
     * event name fired when it is toggled, and a tooltip-length description. The constant names
     * themselves are what loadSettings parses back with valueOf, so renaming a constant loses its
     * stored state and the layer falls back to its default.
     */
    public enum Layer {

        maps("Maps", true, DRAWMAPSCHANGED, "Show the mapping layer (basin outlines, state lines etc.)"),
        contours("Contour Bands &/or Isohyets", true, DRAWCONTOURSCHANGED, "Contour the Z scale data"),
        polygonavg("Polygon/Basin Averages", true, DRAWPOLYGONAVGZVALUESCHANGED, "Show the computed averages for defined polygon files"),
        zvalues("Point Measurement Values", false, DRAWTINZVALUESCHANGED, "Display the values and associated labeling for the points comprising the TIN"),
        tingrid("TIN Grid/Mesh", false, DRAWTINGRIDCHANGED, "Display the mesh that comprises the TIN."),
        influencepolygons("Theissen Polygons", false, DRAWINFLUENCEPOLYGONSCHANGED, "Display the influence (theissen) polygons comprising the TIN"),
        annotations("Annotations/Markups", true, DRAWANNOTATIONSCHANGED, "Display the annotations layer.");

        private final String _shortDescription;
        private final String _longDescription;
        private final boolean _defaultActiveState;
        private final String _messageToFire;

        /**
         * The long description is the last argument even though it is declared second; keep the
         * order when adding constants.
         */
        Layer(String description, boolean defaultActiveState, String messageToFire, String longDescription) {
            _shortDescription = description;
            _defaultActiveState = defaultActiveState;
            _messageToFire = messageToFire;
            _longDescription = longDescription;
        }

        public String getShortDescription() {
            return _shortDescription;
        }

        public String getLongDescription() {
            return _longDescription;
        }

        public boolean isDefaultActiveState() {
            return _defaultActiveState;
        }

        public String getMessageToFire() {
            return _messageToFire;
        }
    }

    /**
     * The constant name is what gets persisted, through toString and valueOf; the description is a
     * display text that setPrimaryPolygonDrawOrder(String) also accepts.
     */
    public enum PrimaryPolygonDrawOrder {

        ByOrderEncountered("Sequentially as encountered"),
        ByAttributeOrder("By Defined Attribute Type");
        private final String _description;

        PrimaryPolygonDrawOrder(String description) {
            _description = description;
        }

        public String getDescription() {
            return _description;
        }

        /**
         * Ignores the instance it is called on and returns the descriptions of all constants in
         * declaration order, here {"Sequentially as encountered", "By Defined Attribute Type"}.
         */
        public String[] getDescriptions() {
            String[] s = new String[PrimaryPolygonDrawOrder.values().length];

            for (int i = 0; i < PrimaryPolygonDrawOrder.values().length; i++) {
                s[i] = PrimaryPolygonDrawOrder.values()[i].getDescription();
            }
            return s;
        }
    }

    /**
     * List order is the layer order that gets saved and handed out; each Layer is expected once,
     * and getLayer returns the first match.
     */
    private final ArrayList<LayerObject> _layers = new ArrayList<LayerObject>();
    private final ContourDisplaySettings _contourDisplaySettings;
    private final PolygonAvgZValuesDisplaySettings _polygonAvgZValuesDisplaySettings;
    private final TinZValuesDisplaySettings _tinZValuesDisplaySettings;
    private final ICommonWorkspaceSettings _parent;
    /**
     * The "layercontrol" child of the parent's node; the inner settings objects each create their
     * own child below it.
     */
    private final Preferences _node;
    /**
     * Shared by the outer instance and all inner settings objects, so one listener registration
     * receives every event this class fires.
     */
    private final WeakPropertyChangeSupport _propertyChangeHandler = new WeakPropertyChangeSupport(this);
    /**
     * Covers only the layer list; each inner settings object keeps its own dirty flag.
     */
    private boolean _modified = false;

    /**
     * With assertions disabled the assert is skipped and a non-Preferences node instead fails at
     * the cast with a ClassCastException. loadSettings only fills _layers, so it can run before
     * the inner objects are created.
     */
    public LayerControlSettings(ICommonWorkspaceSettings parent) {
        assert parent.getNode() instanceof Preferences : "big bust here...";
        _parent = parent;
        _node = ((Preferences) parent.getNode()).node(LAYERCONTROLNODE);
        loadSettings();
        _contourDisplaySettings = new ContourDisplaySettings(_node);
        _polygonAvgZValuesDisplaySettings = new PolygonAvgZValuesDisplaySettings(_node);
        _tinZValuesDisplaySettings = new TinZValuesDisplaySettings(_node);
    }

    /**
     * Builds fresh LayerObject entries so toggling a layer in the copy leaves the source
     * untouched. Nothing is read from the new node and no events are fired; _modified is set so
     * the first save overwrites whatever the new node held.
     */
    public LayerControlSettings(ICommonWorkspaceSettings newParent, LayerControlSettings other) {
        _parent = newParent;
        _node = ((Preferences) newParent.getNode()).node(LAYERCONTROLNODE);
        for (LayerObject o : other._layers) {
            _layers.add(new LayerObject(o.getLayer(), o.isActive()));
        }

        _contourDisplaySettings = new ContourDisplaySettings(_node, other._contourDisplaySettings);
        _polygonAvgZValuesDisplaySettings = new PolygonAvgZValuesDisplaySettings(_node, other._polygonAvgZValuesDisplaySettings);
        _tinZValuesDisplaySettings = new TinZValuesDisplaySettings(_node, other._tinZValuesDisplaySettings);
        _modified = true;
    }

    /**
     * Example: "maps,true,contours,false" yields maps active and contours inactive. An unknown
     * name or a trailing name without a flag throws inside the try and that pair is skipped. Any
     * flag text other than "true" (any case) reads as false.
     */
    private void loadSettings() {
        // stored as comma separated pairs of layer name and active flag
        String s = _node.get("layerorderingandactive", null);
        if (s != null) {
            String[] sParts = s.split(",");
            for (int i = 0; i < sParts.length; i++) {
                try {
                    _layers.add(new LayerObject(Layer.valueOf(sParts[i]), Boolean.valueOf(sParts[i + 1])));
                } catch (Exception e) {
                }
                // Together with the loop's own increment this steps two entries at a time, from
                // one name to the next name.
                i++;
            }
        }
            // Appends, with its default state, each layer the stored string did not mention, so a
            // first run or a newly added constant ends up at the end of the order. A name repeated
            // in the stored string stays listed twice.
            for (Layer layer : Layer.values()) {
                if (getLayer(layer) == null) {
                    _layers.add(new LayerObject(layer, layer._defaultActiveState));
                }
            }
        // Loading counts as clean, so defaults appended above are not written back until something
        // actually changes.
        _modified = false;
    }

    /**
     * Package-private; the owning settings object is expected to call it. The layer string is
     * rebuilt only when the list changed, in the same name-then-flag comma layout that
     * loadSettings reads.
     */
    void saveSettings() {
        if (_modified) {
            StringBuilder sb = new StringBuilder();
            for (LayerObject l : _layers) {
                sb.append(l.toString()).append(',');
            }
            // Drops the comma appended after the last entry.
            sb.setLength(sb.length() - 1);
            _node.put("layerorderingandactive", sb.toString());
            _modified = false;
        }

        // The inner objects are always asked to save; each checks its own flag. Passing null to
        // the polygon settings makes its attribute sync step return without changing the list.
        _contourDisplaySettings.saveSettings();
        _polygonAvgZValuesDisplaySettings.saveSettings(null);
        _tinZValuesDisplaySettings.saveSettings();
    }

    public Preferences getNode() {
        return _node;
    }

    /**
     * Linear search by enum identity returning the first entry; null only when the list lacks that
     * layer, which can happen after setLayers.
     */
    public LayerObject getLayer(Layer layer) {
        for (LayerObject o : _layers) {
            if (o.getLayer() == layer) {
                return o;
            }
        }
        return null;
    }

    /**
     * A layer missing from the list reads as inactive rather than failing.
     */
    public boolean isLayerActive(Layer layer) {
        LayerObject layerObj = getLayer(layer);
        return (layerObj == null ? false : layerObj.isActive());
    }

    /**
     * A layer not in the list is ignored silently, and nothing is fired when the state is
     * unchanged. The event is fired after the flag is updated, which fireLayerChanged depends on.
     */
    public void setLayerActive(Layer layer, boolean active) {
        LayerObject layerObj = getLayer(layer);
        if (layerObj != null) {
            if (layerObj.isActive() != active) {
                layerObj.setActive(active);
                fireLayerChanged(layerObj);
                _modified = true;
            }
        }
    }

    /**
     * The old value is derived as the negation of the current state, so it must be called after
     * the change. Example: turning contours off fires "DrawContoursChanged" with old true and new
     * false.
     */
    public void fireLayerChanged(LayerObject layerObj) {
        _propertyChangeHandler.firePropertyChange(layerObj.getLayer().getMessageToFire(), !layerObj.isActive(), layerObj.isActive());
    }

    /**
     * Returns the live list; changing it directly neither marks the settings dirty nor fires an
     * event.
     */
    public List<LayerObject> getLayers() {
        return _layers;
    }

    /**
     * The contents are replaced only when List.equals reports a difference, which also keeps a
     * caller passing this same list back from clearing both. Either way the list is marked dirty
     * and DRAWLAYERSCHANGED is fired, with a null old value and the live list as the new value.
     */
    public void setLayers(List<LayerObject> layers) {
        if (!_layers.equals(layers)) {
            _layers.clear();
            _layers.addAll(layers);
        }
        _modified = true;
        _propertyChangeHandler.firePropertyChange(DRAWLAYERSCHANGED, null, _layers);
    }

    public ContourDisplaySettings getContourDisplaySettings() {
        return _contourDisplaySettings;
    }

    public PolygonAvgZValuesDisplaySettings getPolygonAvgZValuesDisplaySettings() {
        return _polygonAvgZValuesDisplaySettings;
    }

    /**
     * True only when the "layercontrol" node already exists and holds at least one key or child.
     * Since nodeExists is checked first, node() cannot create it here. Any exception, such as a
     * BackingStoreException, yields false.
     */
    public static boolean hasSettings(ICommonWorkspaceSettings parent) {
        try {
            assert parent.getNode() instanceof Preferences : "big bust here...";
            return (((Preferences) parent.getNode()).nodeExists(LAYERCONTROLNODE) && (((Preferences) parent.getNode()).node(LAYERCONTROLNODE).childrenNames().length > 0 || ((Preferences) parent.getNode()).node(LAYERCONTROLNODE).keys().length > 0));
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Removes the whole subtree, including the inner settings nodes. An instance still holding
     * those nodes will get IllegalStateException from them, as Preferences does for removed nodes.
     * A BackingStoreException is swallowed.
     */
    public static void removeChildNode(ICommonWorkspaceSettings parent) {
        try {
            assert parent.getNode() instanceof Preferences : "big bust here...";
            if (((Preferences) parent.getNode()).nodeExists(LAYERCONTROLNODE)) {
                ((Preferences) parent.getNode()).node(LAYERCONTROLNODE).removeNode();
            }
        } catch (BackingStoreException backingStoreException) {
        }
    }

    /**
     * Package-private; the listener receives every event fired by this instance and by its inner
     * settings objects.
     */
    void addWeakPropertyChangeListener(PropertyChangeListener newListener) {
        _propertyChangeHandler.removePropertyChangeListener(newListener);//make sure one occurance used...
        _propertyChangeHandler.addPropertyChangeListener(newListener);
    }

    void removeWeakPropertyChangeListener(PropertyChangeListener newListener) {
        _propertyChangeHandler.removePropertyChangeListener(newListener);
    }

    /**
     * Smoothing options for contour drawing, kept in the "contourdisplaysettings" child node. The
     * loading constructor is private, so fresh instances come only from the outer constructor; the
     * copy constructor is public.
     */
    public class ContourDisplaySettings {

        private static final String CONTOURDISPLAYSETTINGSNODE = "contourdisplaysettings"; //NOI18N

        private static final String SMOOTHCONTOURSNODE = "smoothcontoursnode"; //NOI18N
        private static final String CONTOURFILLETPOINTCOUNT = "contourfilletpointcount"; //NOI18N
        private static final String FILLETFACTOR = "filletfactor"; //NOI18N

        private final Preferences _node;
        private boolean _smoothContours = false;
        /**
         * These initial values are what loadSettings falls back to when a key is absent; the
         * setters apply no range checks.
         */
        private int _contourFilletPointCount = 7;
        private int _filletFactor = 100;

        private boolean _modifiedInternal = false;

        private ContourDisplaySettings(Preferences node) {
            _node = node.node(CONTOURDISPLAYSETTINGSNODE);

            loadSettings();
        }

        /**
         * Copies the values without reading the new node and marks them dirty, so the first save
         * writes all three keys there.
         */
        public ContourDisplaySettings(Preferences newNode, ContourDisplaySettings other) {
            _node = newNode.node(CONTOURDISPLAYSETTINGSNODE);
            _smoothContours = other._smoothContours;
            _contourFilletPointCount = other._contourFilletPointCount;
            _filletFactor = other._filletFactor;
            _modifiedInternal = true;
        }

        /**
         * Each read passes the current field as its default, so a missing key keeps the field's
         * initial value.
         */
        private void loadSettings() {
            _smoothContours = _node.getBoolean(SMOOTHCONTOURSNODE, _smoothContours);
            _contourFilletPointCount = _node.getInt(CONTOURFILLETPOINTCOUNT, _contourFilletPointCount);
            _filletFactor = _node.getInt(FILLETFACTOR, _filletFactor);

            _modifiedInternal = false;
        }

        /**
         * All three keys are written together whenever any one of them changed.
         */
        void saveSettings() {
            if (_modifiedInternal) {
                _node.putBoolean(SMOOTHCONTOURSNODE, _smoothContours);
                _node.putInt(CONTOURFILLETPOINTCOUNT, _contourFilletPointCount);
                _node.putInt(FILLETFACTOR, _filletFactor);
                _modifiedInternal = false;
            }
        }

        public boolean isSmoothContours() {
            return _smoothContours;
        }

        /**
         * Fires DRAWCONTOURSATTRIBSCHANGED with null values, as every setter in this class does,
         * and only when the value really changes.
         */
        public void setSmoothContours(boolean smoothContours) {
            if (_smoothContours != smoothContours) {
                _smoothContours = smoothContours;
                _propertyChangeHandler.firePropertyChange(DRAWCONTOURSATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public int getContourFilletPointCount() {
            return _contourFilletPointCount;
        }

        /**
         * Any int is accepted as is, including zero or negative counts, and is persisted
         * unchanged.
         */
        public void setContourFilletPointCount(int contourFilletPointCount) {
            if (_contourFilletPointCount != contourFilletPointCount) {
                int old = _contourFilletPointCount;
                _contourFilletPointCount = contourFilletPointCount;
                _propertyChangeHandler.firePropertyChange(DRAWCONTOURSATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public int getFilletFactor() {
            return _filletFactor;
        }

        public void setFilletFactor(int filletFactor) {
            if (_filletFactor != filletFactor) {
                int old = _filletFactor;
                _filletFactor = filletFactor;
                _propertyChangeHandler.firePropertyChange(DRAWCONTOURSATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

    }

    /**
     * Display options for polygon and basin averages: label text style, palette handling, draw
     * order, and a list with one draw flag per polygon attribute name. Everything lives under the
     * "polygonavgzvaluesdisplaysettings" child node.
     */
    public class PolygonAvgZValuesDisplaySettings {

        private static final String POLYGONAVGZVALUESDISPLAYSETTINGSNODE = "polygonavgzvaluesdisplaysettings"; //NOI18N
        private static final String IGNOREPALETTETRANSPARENCYNODE = "ignorepalettetransparency"; //NOI18N
        private static final String IGNOREPALETTEFILLPATTERNSNODE = "ignorepalettefillpatterns"; //NOI18N
        private static final String FONTNAMENODE = "fontname"; //NOI18N
        private static final String FONTSTYLENODE = "fontstyle"; //NOI18N
        private static final String FONTSIZENODE = "fontsize"; //NOI18N
        private static final String USESPECIFIEDFONTCOLORNODE = "usespecifiedfontcolor"; //NOI18N
        private static final String FONTCOLORNODE = "fontcolor"; //NOI18N
        private static final String USESOLIDBACKGROUNDUNDERTEXTNODE = "usesolidbackgroundundertext"; //NOI18N
        private static final String PRIMARYPOLYGONDRAWORDERNODE = "primarypolygondraworder"; //NOI18N
        private static final String DRAWPOLYGONSROOTNODE = "polygontypedrawcontrol";
        private static final String POLYGONATTRIBUTENODE = "polygonattrib";
        private static final String DRAWPOLYGONTYPENODE = "drawpolygontype";//NOI18N
        /**
         * Public name of the catch-all entry. Loading and syncing both make sure the list holds
         * it, and a stored entry lacking an attribute name loads under it.
         */
        public static final String UNKNOWNPOLYGONTYPENAME = "Polygons of unknown type";
        private static final String USELINETYPESASPOLYGONSNODE = "uselinetypesaspolygonsnode";
        private final Preferences _node;
        private boolean _ignorePaletteTransparency = false;
        private boolean _ignorePaletteFillPatterns = true;
        private boolean _useSolidBackgroundUnderText = false;
        private boolean _drawPolygonName = true;
        private boolean _drawPolygonAvgZValue = true;
        private boolean _drawPolygonVolumeEquivalent = true;

        private boolean _useLineTypesForPolygons = false;
        /**
         * Null until a font is stored or set. Save writes the font keys only when it is non-null,
         * so setting null leaves an older stored font in place.
         */
        private Font _font;
        private Color _fontColor = Color.white;
        private boolean _useSpecifiedFontColor = false;
        private PrimaryPolygonDrawOrder _primaryPolygonDrawOrder = PrimaryPolygonDrawOrder.ByOrderEncountered;
        /**
         * List order is persisted through child nodes named "0", "1", ... and rebuilt in that
         * numeric order.
         */
        private ArrayList<DrawPolygonZAttribs> _drawPolygonZAttribs = new ArrayList<DrawPolygonZAttribs>();

        private boolean _modifiedInternal = false;

        public PolygonAvgZValuesDisplaySettings(Preferences node) {
            _node = node.node(POLYGONAVGZVALUESDISPLAYSETTINGSNODE);

            loadSettings();
        }

        /**
         * The font is copied through its attribute map and each draw entry is recreated. Because
         * the entries are built here, each belongs to the new instance, so their setDraw marks the
         * copy dirty, not the source. Color is immutable and is shared.
         */
        public PolygonAvgZValuesDisplaySettings(Preferences newNode, PolygonAvgZValuesDisplaySettings other) {
            _node = newNode.node(POLYGONAVGZVALUESDISPLAYSETTINGSNODE);
            _ignorePaletteTransparency = other._ignorePaletteTransparency;
            _ignorePaletteFillPatterns = other._ignorePaletteFillPatterns;
            _drawPolygonName = other._drawPolygonName;
            _drawPolygonAvgZValue = other._drawPolygonAvgZValue;
            _drawPolygonVolumeEquivalent = other._drawPolygonVolumeEquivalent;
            _useLineTypesForPolygons = other._useLineTypesForPolygons;
            _font = other._font == null ? null : new Font(other._font.getAttributes());
            _fontColor = other._fontColor;
            _useSpecifiedFontColor = other._useSpecifiedFontColor;
            _useSolidBackgroundUnderText = other._useSolidBackgroundUnderText;
            _primaryPolygonDrawOrder = other._primaryPolygonDrawOrder;
            for (DrawPolygonZAttribs otherDa : other._drawPolygonZAttribs) {
                DrawPolygonZAttribs newDa = new DrawPolygonZAttribs(otherDa);
                _drawPolygonZAttribs.add(newDa);
            }

            _modifiedInternal = true;
        }

        /**
         * Scalars first, then the per-attribute entries, then the catch-all guarantee; loading
         * ends clean.
         */
        private void loadSettings() {
            _ignorePaletteTransparency = _node.getBoolean(IGNOREPALETTETRANSPARENCYNODE, _ignorePaletteTransparency);
            _ignorePaletteFillPatterns = _node.getBoolean(IGNOREPALETTEFILLPATTERNSNODE, _ignorePaletteFillPatterns);
            _drawPolygonName = _node.getBoolean(DRAWPOLYGONNAMENODE, _drawPolygonName);
            _drawPolygonAvgZValue = _node.getBoolean(DRAWPOLYGONAVGZVALUENODE, _drawPolygonAvgZValue);
            _drawPolygonVolumeEquivalent = _node.getBoolean(DRAWPOLYGONVOLUMEEQUIVALENTNODE, _drawPolygonVolumeEquivalent);
            _useLineTypesForPolygons = _node.getBoolean(USELINETYPESASPOLYGONSNODE, _useLineTypesForPolygons);


            // A font is built only when a name was stored; style 0 (plain) and size 8 are the
            // fallbacks for the other two keys.
            String fontname = _node.get(FONTNAMENODE, null);
            int fontstyle = _node.getInt(FONTSTYLENODE, 0);
            int fontsize = _node.getInt(FONTSIZENODE, 8);
            if (fontname != null) {
                _font = new Font(fontname, fontstyle, fontsize);
            }
            // The color is stored as the packed int from getRGB, and new Color(int) ignores alpha,
            // so a reloaded color is always opaque.
            try {
                _fontColor = new Color(_node.getInt(FONTCOLORNODE, _fontColor.getRGB()));
            } catch (Exception ex) {
            }
            _useSpecifiedFontColor = _node.getBoolean(USESPECIFIEDFONTCOLORNODE, _useSpecifiedFontColor);
            _useSolidBackgroundUnderText = _node.getBoolean(USESOLIDBACKGROUNDUNDERTEXTNODE, _useSolidBackgroundUnderText);
            // Stored as the constant name; an unknown name makes valueOf throw, which is caught,
            // keeping the current order.
            try {
                _primaryPolygonDrawOrder = PrimaryPolygonDrawOrder.valueOf(_node.get(PRIMARYPOLYGONDRAWORDERNODE, _primaryPolygonDrawOrder.toString()));
            } catch (Exception ex) {
            }

            // child nodes are named by their index; order them numerically
            TreeMap<Integer, Preferences> orderedMap = new TreeMap<Integer, Preferences>();

            // childrenNames gives no particular order, so the TreeMap sorts by parsed index: "10"
            // lands after "9", not after "1". A name that does not parse throws into the catch
            // below and ends the scan, keeping the children already collected.
            Preferences drawpolygonrootnode = _node.node(DRAWPOLYGONSROOTNODE);
            try {
                String[] children = drawpolygonrootnode.childrenNames();

                Preferences p;
                for (String child : children) {
                    p = drawpolygonrootnode.node(child);
                    Integer.parseInt(p.name());
                    orderedMap.put(Integer.parseInt(p.name()), p);
                }
            } catch (Exception ex) {
            }

            // Each entry falls back to the catch-all name and to drawing enabled when its keys are
            // missing.
            for (Preferences p : orderedMap.values()) {
                try {
                    String attribute = p.get(POLYGONATTRIBUTENODE, UNKNOWNPOLYGONTYPENAME);
                    boolean draw = p.getBoolean(DRAWPOLYGONTYPENODE, true);
                    DrawPolygonZAttribs newDa = new DrawPolygonZAttribs(attribute, draw);
                    _drawPolygonZAttribs.add(newDa);
                } catch (Exception ex) {
                    Logger.getLogger(getClass().getCanonicalName()).log(Level.SEVERE, "Error loading polygon settings.", ex); //NOI18N
                    System.err.println(ex.getMessage());
                }
            }

            // Appends the catch-all entry at the end when the stored entries did not include it.
            boolean found = false;
            for (DrawPolygonZAttribs dpza : _drawPolygonZAttribs) {
                if (dpza.getAttributeName().equals(UNKNOWNPOLYGONTYPENAME)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                _drawPolygonZAttribs.add(new DrawPolygonZAttribs(UNKNOWNPOLYGONTYPENAME, true));
            }


            _modifiedInternal = false;
        }

        /**
         * Scalars are written as in the other classes. The draw list is first synced to the given
         * names (null changes nothing), then every indexed child is removed and the list is
         * rewritten as children "0" to n-1. Without the purge, shrinking from five entries to
         * three would leave "3" and "4" behind to be loaded again.
         */
        void saveSettings(ArrayList<String> attributeNamesToSyncTo) {
            if (_modifiedInternal) {
                _node.putBoolean(IGNOREPALETTETRANSPARENCYNODE, _ignorePaletteTransparency);
                _node.putBoolean(IGNOREPALETTEFILLPATTERNSNODE, _ignorePaletteFillPatterns);
                _node.putBoolean(DRAWPOLYGONNAMENODE, _drawPolygonName);
                _node.putBoolean(DRAWPOLYGONAVGZVALUENODE, _drawPolygonAvgZValue);
                _node.putBoolean(DRAWPOLYGONVOLUMEEQUIVALENTNODE, _drawPolygonVolumeEquivalent);
                _node.putBoolean(USELINETYPESASPOLYGONSNODE, _useLineTypesForPolygons);

                if (_font != null) {
                    _node.put(FONTNAMENODE, _font.getFontName());
                    _node.putInt(FONTSTYLENODE, _font.getStyle());
                    _node.putInt(FONTSIZENODE, _font.getSize());
                }
                // Stored as getRGB, alpha bits included, though loading reads it back as opaque.
                _node.putInt(FONTCOLORNODE, _fontColor.getRGB());
                _node.putBoolean(USESPECIFIEDFONTCOLORNODE, _useSpecifiedFontColor);
                _node.putBoolean(USESOLIDBACKGROUNDUNDERTEXTNODE, _useSolidBackgroundUnderText);
                _node.put(PRIMARYPOLYGONDRAWORDERNODE, _primaryPolygonDrawOrder.toString());


                // The sync runs only when something was already dirty. It may fire an event and
                // set the dirty flag, which is cleared at the end of this branch anyway.
                Preferences drawpolygonrootnode = _node.node(DRAWPOLYGONSROOTNODE);

                //ensure tmp prefs array synchronized with attributes...
                syncPolygonDrawInstanceToAttributeInstances(attributeNamesToSyncTo);

                //purge existing...
                try {
                    String[] children = drawpolygonrootnode.childrenNames();
                    for (String child : children) {
                        drawpolygonrootnode.node(child).removeNode();
                    }
                    // Pushes the removals to the backing store before the same index names are
                    // created again below.
                    drawpolygonrootnode.flush();
                } catch (Exception ex) {
                }

                // Entry i is written to the child named i, which is the index loadSettings sorts
                // by.
                for (int i = 0; i < _drawPolygonZAttribs.size(); i++) {
                    Preferences instanceNode = drawpolygonrootnode.node(Integer.toString(i));
                    instanceNode.put(POLYGONATTRIBUTENODE, _drawPolygonZAttribs.get(i).getAttributeName());
                    instanceNode.putBoolean(DRAWPOLYGONTYPENODE, _drawPolygonZAttribs.get(i).isDraw());
                }

                _modifiedInternal = false;
            }
        }

        /**
         * Collects the schema's attribute names of polygon type, and of line type too when the
         * flag is set, then syncs the draw list to them. A null manager or schema name returns
         * without change. HashMap iteration order decides the order in which newly added names are
         * appended.
         */
        public void syncPolygonDrawInstanceToAttributeInstances(IAttributeManager attributesToSyncTo, String schemaName, boolean includeLineTypesAsPolygons) {
            if (attributesToSyncTo == null || schemaName == null) return;
            ArrayList<String> polyAttribs = new ArrayList<String>();
            HashMap<String, IAttributeDefinition> schema = attributesToSyncTo.getSchema(schemaName);
            for (Map.Entry<String, IAttributeDefinition> entry : schema.entrySet()) {
                if (entry.getValue().getAttributeType() == IGeoData.SHAPETYPE.polygon) {
                    polyAttribs.add(entry.getKey());
                } else if (includeLineTypesAsPolygons && entry.getValue().getAttributeType() == IGeoData.SHAPETYPE.line) {
                    polyAttribs.add(entry.getKey());
                }
            }
            syncPolygonDrawInstanceToAttributeInstances(polyAttribs);
        }

        /**
         * Returns true when the list changed. Example: list [A on, B off, unknown] synced to [B,
         * C] gets C appended with drawing on, then loses A, giving [B off, unknown, C on]; B keeps
         * its flag, one event is fired and the settings become dirty.
         */
        public boolean syncPolygonDrawInstanceToAttributeInstances(ArrayList<String> attributeNamesToSyncTo) {
            boolean modified = false;

            if (attributeNamesToSyncTo == null) {
                return modified;
            }
            // add missing
            for (String attribName : attributeNamesToSyncTo) {
                boolean found = false;
                for (DrawPolygonZAttribs dpza : _drawPolygonZAttribs) {
                    // No break here, so the whole list is scanned; the result is the same as
                    // stopping at the first match.
                    if (dpza.getAttributeName().equals(attribName)) {
                        found = true;
                    }
                }
                if (!found) {
                    modified = true;
                    _drawPolygonZAttribs.add(new DrawPolygonZAttribs(attribName, true));
                }
            }
            // remove excess
            for (int i = 0; i < _drawPolygonZAttribs.size(); i++) {

                // The catch-all entry is never removed, even when the given names do not include
                // it.
                if (!attributeNamesToSyncTo.contains(_drawPolygonZAttribs.get(i)._attributeName)
                        && !_drawPolygonZAttribs.get(i)._attributeName.equals(UNKNOWNPOLYGONTYPENAME)) {
                    modified = true;
                    _drawPolygonZAttribs.remove(i);
                    // Removal shifts the next entry into slot i, so the index is stepped back to
                    // examine it.
                    i--;
                }
            }
            //ALWAYS have to have the UNKNOWNPOLYGONTYPENAME
            boolean found = false;
            for (DrawPolygonZAttribs dpza : _drawPolygonZAttribs) {
                if (dpza.getAttributeName().equals(UNKNOWNPOLYGONTYPENAME)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                _drawPolygonZAttribs.add(new DrawPolygonZAttribs(UNKNOWNPOLYGONTYPENAME, true));
                modified = true;
            }

            // A single event and dirty mark cover however many additions and removals happened.
            if (modified) {
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
            return modified;
        }

        public boolean isIgnorePaletteTransparency() {
            return _ignorePaletteTransparency;
        }

        /**
         * Same pattern for every setter here: change only on a real difference, fire
         * DRAWPOLYGONAVGZVALUESATTRIBSCHANGED with null values, mark dirty.
         */
        public void setIgnorePaletteTransparency(boolean ignorePaletteTransparency) {
            if (_ignorePaletteTransparency != ignorePaletteTransparency) {
                _ignorePaletteTransparency = ignorePaletteTransparency;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isIgnorePaletteFillPatterns() {
            return _ignorePaletteFillPatterns;
        }

        public void setIgnorePaletteFillPatterns(boolean ignorePaletteFillPatterns) {
            if (_ignorePaletteFillPatterns != ignorePaletteFillPatterns) {
                _ignorePaletteFillPatterns = ignorePaletteFillPatterns;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isDrawPolygonName() {
            return _drawPolygonName;
        }

        public void setDrawPolygonName(boolean drawPolygonName) {
            if (_drawPolygonName != drawPolygonName) {
                _drawPolygonName = drawPolygonName;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isDrawPolygonAvgZValue() {
            return _drawPolygonAvgZValue;
        }

        public void setDrawPolygonAvgZValue(boolean drawPolygonAvgZValue) {
            if (_drawPolygonAvgZValue != drawPolygonAvgZValue) {
                _drawPolygonAvgZValue = drawPolygonAvgZValue;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isDrawPolygonVolumeEquivalent() {
            return _drawPolygonVolumeEquivalent;
        }

        public void setDrawPolygonVolumeEquivalent(boolean drawPolygonVolumeEquivalent) {
            if (_drawPolygonVolumeEquivalent != drawPolygonVolumeEquivalent) {
                _drawPolygonVolumeEquivalent = drawPolygonVolumeEquivalent;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isUseLineTypesForPolygons() {
            return _useLineTypesForPolygons;
        }

        public void setUseLineTypesForPolygons(boolean useLineTypesForPolygons) {
            if (_useLineTypesForPolygons != useLineTypesForPolygons) {
                _useLineTypesForPolygons = useLineTypesForPolygons;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public Font getFont() {
            return _font;
        }

        /**
         * Compared by reference, so a distinct but equal Font still counts as a change and fires.
         */
        public void setFont(Font font) {
            if (_font != font) {
                _font = font;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public Color getFontColor() {
            return _fontColor;
        }

        /**
         * Compared with equals, so a new but equal Color fires nothing.
         */
        public void setFontColor(Color fontColor) {
            if (!_fontColor.equals(fontColor)) {
                _fontColor = fontColor;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isUseSpecifiedFontColor() {
            return _useSpecifiedFontColor;
        }

        public void setUseSpecifiedFontColor(boolean useSpecifiedFontColor) {
            if (_useSpecifiedFontColor != useSpecifiedFontColor) {
                _useSpecifiedFontColor = useSpecifiedFontColor;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isUseSolidBackgroundUnderText() {
            return _useSolidBackgroundUnderText;
        }

        public void setUseSolidBackgroundUnderText(boolean useSolidBackgroundUnderText) {
            if (_useSolidBackgroundUnderText != useSolidBackgroundUnderText) {
                _useSolidBackgroundUnderText = useSolidBackgroundUnderText;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public PrimaryPolygonDrawOrder getPrimaryPolygonDrawOrder() {
            return _primaryPolygonDrawOrder;
        }

        /**
         * Accepts either the constant name or its description. For example "By Defined Attribute
         * Type" selects ByAttributeOrder; an unmatched string changes nothing.
         */
        public void setPrimaryPolygonDrawOrder(String primaryPolygonDrawOrder) {
            for (int i = 0; i < PrimaryPolygonDrawOrder.values().length; i++) {
                if (PrimaryPolygonDrawOrder.values()[i].toString().equals(primaryPolygonDrawOrder) || PrimaryPolygonDrawOrder.values()[i].getDescription().equals(primaryPolygonDrawOrder)) {
                    setPrimaryPolygonDrawOrder(PrimaryPolygonDrawOrder.values()[i]);
                    break;
                }
            }
        }

        public void setPrimaryPolygonDrawOrder(PrimaryPolygonDrawOrder primaryPolygonDrawOrder) {
            if (_primaryPolygonDrawOrder != primaryPolygonDrawOrder) {
                _primaryPolygonDrawOrder = primaryPolygonDrawOrder;
                _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        /**
         * Returns the live list; adding or removing entries directly does not mark the settings
         * dirty, while setDraw on an entry does.
         */
        public ArrayList<DrawPolygonZAttribs> getDrawPolygonZAttribs() {
            return _drawPolygonZAttribs;
        }

        /**
         * One draw flag per polygon attribute name. The name is fixed, and toggling the flag fires
         * and dirties the enclosing polygon settings.
         */
        public class DrawPolygonZAttribs {

            private final String _attributeName;
            private boolean _draw;

            /**
             * The new entry is bound to the instance that constructs it, not to the one that owns
             * the entry being copied.
             */
            public DrawPolygonZAttribs(DrawPolygonZAttribs other) {
                this(other._attributeName, other._draw);
            }

            public DrawPolygonZAttribs(String attributeName, boolean draw) {
                _attributeName = attributeName;
                _draw = draw;
            }

            public String getAttributeName() {
                return _attributeName;
            }

            public boolean isDraw() {
                return _draw;
            }

            public void setDraw(boolean draw) {
                if (_draw != draw) {
                    _draw = draw;
                    _propertyChangeHandler.firePropertyChange(DRAWPOLYGONAVGZVALUESATTRIBSCHANGED, null, null);
                    _modifiedInternal = true;
                }
            }
        }
    }

    /**
     * Label options for the TIN point values, kept in the "tinzvaluesdisplaysettings" child node.
     * The class is private, so within this code it is reached only through the outer constructors
     * and saveSettings.
     */
    private class TinZValuesDisplaySettings {

        private static final String TINZVALUESDISPLAYSETTINGSNODE = "tinzvaluesdisplaysettings"; //NOI18N
        private static final String UNDERSCALEDEFNODE = "underscaledef"; //NOI18N
        private static final String UNITFAMILYNODE = "unitfamily"; //NOI18N
        private static final String SHOWGAGENAMENODE = "showgagename"; //NOI18N
        private static final String SHOWGAGEAMOUNTNODE = "showgageamount"; //NOI18N
        private static final String GAGELABELFOLLOWSSCALECOLORNODE = "gagelabelfollowsscalecolor"; //NOI18N
        private static final String IGNOREPALETTETRANSPARENCYNODE = "ignorepalettetransparency"; //NOI18N
        private static final String BACKGROUNDLABELCOLORNODE = "backgroundlabelcolor"; //NOI18N
        private static final String FOREGROUNDLABELCOLORNODE = "foregroundlabelcolor"; //NOI18N
        private static final String FONTNAMENODE = "fontname"; //NOI18N
        private static final String FONTSTYLENODE = "fontstyle"; //NOI18N
        private static final String FONTSIZENODE = "fontsize"; //NOI18N
        private final Preferences _node;
        /**
         * Null unless stored or set. It is saved through toString and rebuilt with the
         * PaletteLevel string constructor, and a null value is not written, so clearing it leaves
         * an older stored value.
         */
        private IPaletteLevel _underScaleDef = null;
        private UnitConversion.UNITFAMILY _outputUnits = UnitConversion.UNITFAMILY.english;
        private boolean _showGageName = true;
        private boolean _showGageAmount = true;
        private boolean _gageLabelFollowsScaleColor = true;
        private boolean _ignorePaletteTransparency = true;
        private Color _backgroundLabelColor = Color.WHITE;
        private Color _foregroundLabelColor = Color.BLACK;
        private Font _font = null;

        private boolean _modifiedInternal = false;

        public TinZValuesDisplaySettings(Preferences node) {
            _node = node.node(TINZVALUESDISPLAYSETTINGSNODE);

            loadSettings();
        }

        public TinZValuesDisplaySettings(Preferences newNode, TinZValuesDisplaySettings other) {
            _node = newNode.node(TINZVALUESDISPLAYSETTINGSNODE);
            // Cloned, so the copy can change its level without touching the source.
            _underScaleDef = other._underScaleDef == null ? null : other._underScaleDef.clone();
            _outputUnits = other._outputUnits;
            _showGageName = other._showGageName;
            _showGageAmount = other._showGageAmount;
            _gageLabelFollowsScaleColor = other._gageLabelFollowsScaleColor;
            _ignorePaletteTransparency = other._ignorePaletteTransparency;
            _backgroundLabelColor = other._backgroundLabelColor;
            _foregroundLabelColor = other._foregroundLabelColor;
            _font = other._font == null ? null : new Font(other._font.getAttributes());


            _modifiedInternal = true;
        }

        /**
         * Any failure while rebuilding the stored palette level is caught, leaving the level null.
         */
        private void loadSettings() {
            try {
                String underScaleDef = _node.get(UNDERSCALEDEFNODE, null);
                if (underScaleDef != null) {
                    _underScaleDef = new PaletteLevel(underScaleDef);
                }
            } catch (Exception ex) {
            }
            // The unit family is stored as the enum constant name and falls back to the current
            // value when absent.
            _outputUnits = UnitConversion.UNITFAMILY.valueOf(_node.get(UNITFAMILYNODE, _outputUnits.toString()));
            _showGageName = _node.getBoolean(SHOWGAGENAMENODE, _showGageName);
            _showGageAmount = _node.getBoolean(SHOWGAGEAMOUNTNODE, _showGageAmount);
            _gageLabelFollowsScaleColor = _node.getBoolean(GAGELABELFOLLOWSSCALECOLORNODE, _gageLabelFollowsScaleColor);
            _ignorePaletteTransparency = _node.getBoolean(IGNOREPALETTETRANSPARENCYNODE, _ignorePaletteTransparency);

            String fontname = _node.get(FONTNAMENODE, null);
            int fontstyle = _node.getInt(FONTSTYLENODE, 0);
            int fontsize = _node.getInt(FONTSIZENODE, 8);
            if (fontname != null) {
                _font = new Font(fontname, fontstyle, fontsize);
            }
            // Label colors are stored as getRGB ints; new Color(int) drops alpha, so they reload
            // opaque.
            _backgroundLabelColor = new Color(_node.getInt(BACKGROUNDLABELCOLORNODE, _backgroundLabelColor.getRGB()));
            _foregroundLabelColor = new Color(_node.getInt(FOREGROUNDLABELCOLORNODE, _foregroundLabelColor.getRGB()));

            _modifiedInternal = false;
        }

        /**
         * The under-scale level and font keys are written only when non-null; the other keys are
         * always written together.
         */
        void saveSettings() {
            if (_modifiedInternal) {
                if (_underScaleDef != null) {
                    _node.put(UNDERSCALEDEFNODE, _underScaleDef.toString());
                }
                _node.put(UNITFAMILYNODE, _outputUnits.toString());
                _node.putBoolean(SHOWGAGENAMENODE, _showGageName);
                _node.putBoolean(SHOWGAGEAMOUNTNODE, _showGageAmount);
                _node.putBoolean(GAGELABELFOLLOWSSCALECOLORNODE, _gageLabelFollowsScaleColor);
                _node.putBoolean(IGNOREPALETTETRANSPARENCYNODE, _ignorePaletteTransparency);
                if (_font != null) {
                    _node.put(FONTNAMENODE, _font.getFontName());
                    _node.putInt(FONTSTYLENODE, _font.getStyle());
                    _node.putInt(FONTSIZENODE, _font.getSize());
                }
                _node.putInt(BACKGROUNDLABELCOLORNODE, _backgroundLabelColor.getRGB());
                _node.putInt(FOREGROUNDLABELCOLORNODE, _foregroundLabelColor.getRGB());
                _modifiedInternal = false;
            }
        }

        public IPaletteLevel getUnderScaleDef() {
            return _underScaleDef;
        }

        /**
         * Compared by reference, as are the font and both colors below, so an equal but distinct
         * object still fires DRAWTINZVALUESATTRIBSCHANGED and marks the settings dirty.
         */
        public void setUnderScaleDef(IPaletteLevel underScaleDef) {
            if (_underScaleDef != underScaleDef) {
                IPaletteLevel old = _underScaleDef;
                _underScaleDef = underScaleDef;
                _propertyChangeHandler.firePropertyChange(DRAWTINZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public UnitConversion.UNITFAMILY getOutputUnits() {
            return _outputUnits;
        }

        /**
         * Enum constants are compared by identity, so only a different unit family fires.
         */
        public void setOutputUnits(UnitConversion.UNITFAMILY outputUnits) {
            if (_outputUnits != outputUnits) {
                UnitConversion.UNITFAMILY old = _outputUnits;
                _outputUnits = outputUnits;
                _propertyChangeHandler.firePropertyChange(DRAWTINZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isIgnorePaletteTransparency() {
            return _ignorePaletteTransparency;
        }

        public void setIgnorePaletteTransparency(boolean ignorePaletteTransparency) {
            if (_ignorePaletteTransparency != ignorePaletteTransparency) {
                boolean old = _ignorePaletteTransparency;
                _ignorePaletteTransparency = ignorePaletteTransparency;
                _propertyChangeHandler.firePropertyChange(DRAWTINZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public Font getFont() {
            return _font;
        }

        public void setFont(Font font) {
            if (_font != font) {
                Font old = _font;
                _font = font;
                _propertyChangeHandler.firePropertyChange(DRAWTINZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isShowGageName() {
            return _showGageName;
        }

        public void setShowGageName(boolean showGageName) {
            if (_showGageName != showGageName) {
                boolean old = _showGageName;
                _showGageName = showGageName;
                _propertyChangeHandler.firePropertyChange(DRAWTINZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isShowGageAmount() {
            return _showGageAmount;
        }

        public void setShowGageAmount(boolean showGageAmount) {
            if (_showGageAmount != showGageAmount) {
                boolean old = _showGageAmount;
                _showGageAmount = showGageAmount;
                _propertyChangeHandler.firePropertyChange(DRAWTINZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public boolean isGageLabelFollowsScaleColor() {
            return _gageLabelFollowsScaleColor;
        }

        public void setGageLabelFollowsScaleColor(boolean gageLabelFollowsScaleColor) {
            if (_gageLabelFollowsScaleColor != gageLabelFollowsScaleColor) {
                boolean old = _gageLabelFollowsScaleColor;
                _gageLabelFollowsScaleColor = gageLabelFollowsScaleColor;
                _propertyChangeHandler.firePropertyChange(DRAWTINZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public Color getBackgroundLabelColor() {
            return _backgroundLabelColor;
        }

        /**
         * Unlike the polygon font color, this uses reference comparison, so a new Color equal to
         * the current one still counts as a change.
         */
        public void setBackgroundLabelColor(Color backgroundLabelColor) {
            if (_backgroundLabelColor != backgroundLabelColor) {
                Color old = _backgroundLabelColor;
                _backgroundLabelColor = backgroundLabelColor;
                _propertyChangeHandler.firePropertyChange(DRAWTINZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

        public Color getForegroundLabelColor() {
            return _foregroundLabelColor;
        }

        public void setForegroundLabelColor(Color foregroundLabelColor) {
            if (_foregroundLabelColor != foregroundLabelColor) {
                Color old = _foregroundLabelColor;
                _foregroundLabelColor = foregroundLabelColor;
                _propertyChangeHandler.firePropertyChange(DRAWTINZVALUESATTRIBSCHANGED, null, null);
                _modifiedInternal = true;
            }
        }

    }

}
