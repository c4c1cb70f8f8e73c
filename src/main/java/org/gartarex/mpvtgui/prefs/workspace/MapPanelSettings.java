/*
 * Keeps one map panel's window layout, toolbar options and latitude/longitude bounds in memory,
 * and mirrors them to a named child of the work session's map-panel node in the Java Preferences
 * store. The static factories and cloneMapPanel first sync the session node and check whether the
 * named child exists, then build an instance. The loading constructor reads every value at once
 * through loadSettings. Setters change a field only when the value differs and raise _modified;
 * saveSettings writes the panel's own values only while that flag is up, then clears it.
 * Hyetograph tool settings attached to this panel's node are saved on every saveSettings call.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.util.ErrorMessage;

public class MapPanelSettings extends CommonSettings implements
        IMapPanelSettings {

	/**
	 * These are the preference keys under this panel's node; the four bound keys live in the
	 * separate LLCOORDS child node, not in the panel node itself.
	 */
	private static final String XLOCATION = "x";
    private static final String YLOCATION = "y";
    private static final String WINDOWWIDTH = "widthpct";
    private static final String WINDOWHEIGHT = "heightpct";
    private static final String ZORDER = "zorder";
    private static final String LLCOORDS = "llcoords";
    private static final String LATMIN = "latmin";
    private static final String LATMAX = "latmax";
    private static final String LONMIN = "lonmin";
    private static final String LONMAX = "lonmax";
    private static final String ICONIFIED = "iconified";
    private static final String QUICKNAVINC = "quicknavinc";
    private static final String TOOLBARLOCKED = "toolbarlocked";
	
	private int _x;
    private int _y;
    private int _zOrder;
    private int _width;
    private int _height;
    private MinMaxBoxLL _latLonCoords = new MinMaxBoxLL();
    /**
     * Set by each setter that changes a value and by the copy constructor; cleared at the end of
     * loadSettings and after a write in saveSettings.
     */
    private boolean _modified = false;
    private boolean _iconified;
    /**
     * Step in milliseconds; loadSettings defaults it to 86400000 (24 hours), and the setter
     * rejects zero and negative values.
     */
    private long _quickNavToolbarIncrement;
    private boolean _toolbarLocked;
    /**
     * Stays null unless the node already holds hyetograph tool settings at load time, or a caller
     * asks for or installs one.
     */
    private HyetographSurfaceToolSettings _hyetographSurfaceToolSettings = null;
    
    /**
     * Protected constructor used when instantiating an IMapPanelSettings
     * object in response to <link>MapPanelSettings.createMapPanel(IWorkSession, String, List)</link>
     * or <link>MapPanelSettings.getMapPanel(IWorkSession, String, List, boolean)</link>
     * <p>
     * This will create the MapPanel MapPanelSettings object pointing to an object that
     * exists in the backing store.
     * 
     *
     * @param parent
     * @param node
     * @param mapPanelName
     */
    protected MapPanelSettings(IWorkSession parent, Preferences node,
            String mapPanelName, List<ErrorMessage>errors) {
        // loadSettings reads through _node, so it can run only after the base constructor has
        // finished.
        super(parent, node, mapPanelName);
        loadSettings(errors);
        
    }
    
    /**
     * Clone constructor used to create a copy of the source 
     *  MapPanelSettings object
     * @param other source object
     * @param newParent session that holds the copy
     * @param newNode Node for new MapPanelSettings preferences
     * @param newMapPanelName new name for new MapPanelSettings object
     * @param errors not used by this constructor
     * @throws Exception
     */
    protected MapPanelSettings(MapPanelSettings other,
	            IWorkSession newParent,
	            Preferences newNode, 
	            String newMapPanelName,
	            List<ErrorMessage> errors,
	            int placeholderToDifferentiateFromOtherConstructor) throws Exception {
    	// The -999 only selects the base class's copying constructor overload.
    	super(other, newParent, newNode, newMapPanelName, -999);
		
    	//Copy ivars
    	_x = other._x;
		_y = other._y;
		_zOrder = other._zOrder;
		_width = other._width;
		_height = other._height;
		_iconified = other._iconified;
		_quickNavToolbarIncrement = other._quickNavToolbarIncrement;
		_toolbarLocked = other._toolbarLocked;
		// A new box is built from the source's box so that later edits to one panel's bounds do
		// not change the other panel's field.
		_latLonCoords = new MinMaxBoxLL(other._latLonCoords);
        _modified = true; //so the copy is written on the next saveSettings()
	}
    /**
     * This will create a new MapPanelSettings in the root node
     * 
     * @param parent
     * @param mapPanelName
     * @return
     * @throws Exception
     */
    public static MapPanelSettings createMapPanel(IWorkSession parent,
            String mapPanelName, List<ErrorMessage> errors) throws Exception {
        // Syncing before the existence check makes nodeExists see entries already committed to the
        // backing store, not just this JVM's cached view.
        Preferences rootNode = (Preferences) parent.getNode();
        rootNode.sync();
        rootNode = rootNode.node(MAPPANELINSTANCESNODE);
        // node(mapPanelName) creates the child, and loadSettings then finds no keys, so every
        // field takes its default.
        if (!rootNode.nodeExists(mapPanelName)) {
            return new MapPanelSettings(parent,
                    rootNode.node(mapPanelName), mapPanelName, errors);
        }

        throw new Exception("Map Panel  [" + mapPanelName + "] already exists");
    }

    /**
     * @param parent
     * @param mapPanelName
     * @param createIfNecessary
     * @return Settings object for the requested map panel
     * @throws Exception
     *             if the requested map panel does not exist
     * 
     */
    public static IMapPanelSettings getMapPanel(IWorkSession parent,
            String mapPanelName, List<ErrorMessage> errors, boolean createIfNecessary)
            throws Exception {

        Preferences rootNode = (Preferences) parent.getNode();
        rootNode.sync();
        rootNode = rootNode.node(MAPPANELINSTANCESNODE);

        // A missing panel throws when createIfNecessary is false; when it is true, node() below
        // creates the child. For example, if name "A" is absent and createIfNecessary is true, the
        // throw is skipped and a panel with default values is returned.
        if (!rootNode.nodeExists(mapPanelName)) {
            if (!(!rootNode.nodeExists(mapPanelName) && createIfNecessary)) {
                throw new Exception("Map Panel  [" + mapPanelName
                        + "] does not exist");
            }
        }

        return (new MapPanelSettings(parent,
                rootNode.node(mapPanelName), mapPanelName, errors));

    }
    /**
	 * Clones current object and persists new object
	 * 
	 * @param newParent
	 *            new parent WorkSessionSettings
	 * @param newMapPanelName
	 *            new map name
	 * @param errors
	 *            not used when cloning
	 * @return new MapPanelSettings object
	 * @throws Exception
	 */
	@Override
	public IMapPanelSettings cloneMapPanel(IWorkSession newParent,
			String newMapPanelName, List<ErrorMessage> errors) throws Exception {
		// The existence check runs under the new parent's map-panel node, so a clone may keep this
		// panel's name when the parent differs.
		Preferences rootNode = (Preferences) newParent.getNode();
		rootNode.sync();
		rootNode = rootNode.node(MAPPANELINSTANCESNODE);
		if (!rootNode.nodeExists(newMapPanelName)) {
			// The copy constructor does not read from the new node; it takes this object's fields
			// and is marked modified, so nothing reaches the store until saveSettings is called.
			return new MapPanelSettings(this, newParent, rootNode.node(newMapPanelName),
					newMapPanelName, errors, -999);
		}

		throw new Exception("Map Panel  [" + newMapPanelName + "] already exists");
	}
    @Override
    protected List<ErrorMessage> loadSettings(List<ErrorMessage> errors) {

    	// A null list is replaced so the base loader has a list to fill; in that case the returned
    	// list is the only way to see the errors.
    	if (errors == null) {
            errors = new ArrayList<ErrorMessage>();
    	}
        errors.addAll(super.loadSettings(errors));
        _x = _node.getInt(XLOCATION, 0);
        _y = _node.getInt(YLOCATION, 0);
        _width = _node.getInt(WINDOWWIDTH, 0);
        _height = _node.getInt(WINDOWHEIGHT, 0);
        _zOrder = _node.getInt(ZORDER, 0);
        _iconified = _node.getBoolean(ICONIFIED, false);
        _quickNavToolbarIncrement = _node.getLong(QUICKNAVINC, 86400000L);
        _toolbarLocked = _node.getBoolean(TOOLBARLOCKED, false);
        // Longitude values are passed to LatLonPoint first. If the keys are missing, the box
        // defaults to the span from (lon 0, lat -90) to (lon 180, lat 90).
        LatLonPoint llp1 = new LatLonPoint(_node.node(LLCOORDS).getDouble(LONMIN, 0.0),
        		_node.node(LLCOORDS).getDouble(LATMIN, -90.0));
        LatLonPoint llp2 = new LatLonPoint(_node.node(LLCOORDS).getDouble(LONMAX, 180.0),
        		_node.node(LLCOORDS).getDouble(LATMAX, 90.0));
        _latLonCoords = new MinMaxBoxLL(llp1, llp2);
        //load child (HyetographSurfacePanel) toolbar settings (if any)
        //determine if we need to establish a settings object here
        if (HyetographSurfaceToolSettings.hasSettings(this)) {
        	//yes, we have a HyetographSurfacTool named child node
        	_hyetographSurfaceToolSettings = new HyetographSurfaceToolSettings(_node);
        	//note that we take care of saving the settings if needed in saveSettings
        }
        // Loading counts as unchanged, so a saveSettings call right after loading writes none of
        // this panel's own values.
        _modified = false;
        return errors;
    }

    @Override
    public void deleteSettings() {
        // The base deletion runs first. Then this panel's whole node, including LLCOORDS and any
        // hyetograph child, is removed; a BackingStoreException is swallowed, so the caller is not
        // told when removal fails.
        super.deleteSettings();
        try {
            _node.removeNode();
        } catch (BackingStoreException e) {
            // Do nothing.
        }
    }

    @Override
    public void saveSettings() throws Exception{
    	
    	// The base settings are saved on every call, whatever the state of this class's _modified
    	// flag.
    	super.saveSettings();
    	if (_modified) {
        _node.putInt(XLOCATION, _x);
        _node.putInt(YLOCATION, _y);
        _node.putInt(WINDOWWIDTH, _width);
        _node.putInt(WINDOWHEIGHT, _height);
        _node.putInt(ZORDER, _zOrder);
        _node.putBoolean(ICONIFIED, _iconified);
        _node.putLong(QUICKNAVINC, _quickNavToolbarIncrement);
        _node.putBoolean(TOOLBARLOCKED, _toolbarLocked);
        // Bounds are written only when a box exists; they go to the LLCOORDS child under the same
        // keys loadSettings reads.
        if (_latLonCoords != null) {
        	_node.node(LLCOORDS).putDouble(LONMIN, _latLonCoords.min().getLon());
        	_node.node(LLCOORDS).putDouble(LATMIN, _latLonCoords.min().getLat());
        	_node.node(LLCOORDS).putDouble(LONMAX, _latLonCoords.max().getLon());
        	_node.node(LLCOORDS).putDouble(LATMAX, _latLonCoords.max().getLat());
        }
    	_modified = false;
    }
    	//if we have settings for any child panels, save them
    	if (_hyetographSurfaceToolSettings != null) {
    		// This runs whether or not this panel's _modified flag is set.
    		_hyetographSurfaceToolSettings.saveSettings();
    	}
    }
    
    /**
     * Also fires a visibility change if changing the active state changed the hidden state.
     * 
     */
    @Override
    public void setActive(boolean active) {
        // The hidden state is captured before super.setActive because the base call may change
        // _isHidden; a visibility event fires only if it did. Each event passes the negation of
        // the new value as the old value, so activating gives old false and new true.
        if (_isActive != active) {
            boolean originalIsHidded = _isHidden;
            super.setActive(active);
            if (originalIsHidded != _isHidden) {
                _propertyChangeHandler
                        .firePropertyChange(
                                "mappanelvisibilityflagchanged",
                                !_isHidden, _isHidden);
            }
            _propertyChangeHandler.firePropertyChange(
            		"mappanelinactiveflagchanged", 
            		!_isActive, _isActive);
        }
    	
    }
    
        
    @Override
    public void setHidden(boolean hidden) {
        if (_isHidden != hidden) {

            // This mirrors setActive: the active state is captured first because super.setHidden
            // may change _isActive, and the inactive-flag event fires only when it did.
            boolean originalIsActive = _isActive;
            super.setHidden(hidden);

            _propertyChangeHandler.firePropertyChange(
                    "mappanelvisibilityflagchanged",
                    !_isHidden, _isHidden);

            if (originalIsActive != _isActive) {
                _propertyChangeHandler
                        .firePropertyChange(
                                "mappanelinactiveflagchanged",
                                !_isActive, _isActive);
            }

        }
    	
    }

    @Override
    public int getX() {
        return _x;
    }

    @Override
    public void setX(int x) {
        // Each layout setter compares first, so setting the same x again fires no event and leaves
        // the flag down.
        if (_x != x) {
            _x = x;
            // Location, size, z-order and iconified changes all fire this same event with null old
            // and new values, so listeners must call the getters to learn what changed.
            _propertyChangeHandler.firePropertyChange(
            		"mappanellocationchanged", null, null);
            _modified = true;
        }
    }

    @Override
    public int getY() {
        return _y;
    }

    @Override
    public void setY(int y) {
        if (_y != y) {
            _y = y;
            _propertyChangeHandler.firePropertyChange(
            		"mappanellocationchanged", null, null);
            _modified = true;
        }
    }

    @Override
    public int getWidth() {
        return _width;
    }

    @Override
    public void setWidth(int width) {
        if (_width != width) {
            _width = width;
            _propertyChangeHandler.firePropertyChange(
            		"mappanellocationchanged", null, null);
            _modified = true;
        }
    }

    @Override
    public int getHeight() {
        return _height;
    }

    @Override
    public void setHeight(int height) {
        if (_height != height) {
            _height = height;
            _propertyChangeHandler.firePropertyChange(
            		"mappanellocationchanged", null, null);
            _modified = true;
        }
    }
    
    @Override
	public boolean isIconified() {
		return _iconified;
	}

	@Override
	public void setIconified(boolean iconified) {
		if (_iconified != iconified) {
            _iconified = iconified;
            _propertyChangeHandler.firePropertyChange("mappanellocationchanged", null, null);
            _modified = true;
        }
	}

	@Override
    public int getZOrder() {
        return _zOrder;
    }

    @Override
    public void setZorder(int zOrder) {
        if (_zOrder != zOrder) {
            _zOrder = zOrder;
            _propertyChangeHandler.firePropertyChange(
            		"mappanellocationchanged", null, null);
            _modified = true;
        }
    }
	@Override
	public long getQuickNaveToolbarIncrementInMs() {
		return _quickNavToolbarIncrement;
	}

	@Override
	public void setQuickNaveToolbarIncrementInMs(long ms) {
        // The value must be positive; 0 or -5, for example, leaves both the old value and the
        // modified flag unchanged. This setting fires no property change.
        if (_quickNavToolbarIncrement != ms && ms > 0) {
        	_quickNavToolbarIncrement = ms;
            _modified = true;
        }
	}

	@Override
	public boolean isToolbarLocked() {
		return _toolbarLocked;
	}

	@Override
	public void setToolbarLocked(boolean toolbarLocked) {
		// No property change is fired for the lock state, only the modified flag.
		if (_toolbarLocked != toolbarLocked) {
			_toolbarLocked = toolbarLocked;
            _modified = true;
        }
	}

	@Override
	public void setLLCoordinates(MinMaxBoxLL llCoords) {
		// No equality check is made, so every call marks the panel modified. The four values are
		// written into the held box through min() and max() instead of keeping the caller's box.
		if (_latLonCoords == null) _latLonCoords = new MinMaxBoxLL();
		_latLonCoords.min().setLon(llCoords.min().getLon());
		_latLonCoords.min().setLat(llCoords.min().getLat());
		_latLonCoords.max().setLon(llCoords.max().getLon());
		_latLonCoords.max().setLat(llCoords.max().getLat());
		_modified = true;		
	}
	@Override
	public MinMaxBoxLL getLLCoordinates() {
		// Callers get a new box built from the stored one, so changing it does not touch this
		// panel until they call setLLCoordinates.
		return (_latLonCoords == null ? null : new MinMaxBoxLL(_latLonCoords));
	}
	@Override
	public HyetographSurfaceToolSettings getHyetographSurfaceToolSettings() {
		// On first request the object is created on this panel's node, and from then on
		// saveSettings saves it.
		if (_hyetographSurfaceToolSettings == null) _hyetographSurfaceToolSettings = new HyetographSurfaceToolSettings(_node);
		return _hyetographSurfaceToolSettings;
	}
	@Override
	public void setHyetographSurfaceToolSettings(
			HyetographSurfaceToolSettings hyetographSurfaceToolSettings) {
		// The objects are compared by reference. The incoming object takes over the node of the
		// one it replaces; if there was none, it gets a new child named HYETOGRAPHSURFACETOOLNODE
		// under this panel's node.
		if (_hyetographSurfaceToolSettings != hyetographSurfaceToolSettings) {
			if (_hyetographSurfaceToolSettings != null)
				hyetographSurfaceToolSettings.setNode(_hyetographSurfaceToolSettings.getNode());
			else
				hyetographSurfaceToolSettings.setNode(_node.node(HyetographSurfaceToolSettings.HYETOGRAPHSURFACETOOLNODE));
			_hyetographSurfaceToolSettings = hyetographSurfaceToolSettings;
		}
	}


}
