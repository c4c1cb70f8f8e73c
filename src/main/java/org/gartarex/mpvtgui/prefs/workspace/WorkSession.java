/*
 * Keeps one named work session's settings in a java.util.prefs node under the parent's "sessions"
 * child, along with the map panel settings it owns and one radar calibration tool settings object.
 * Static lookups sync the parent node, then create, open or refuse a session depending on whether
 * its child node exists. Construction fills the panel list either by loading each stored panel
 * name through the factory or by cloning the source session's panels. Most setters store the value
 * through the superclass and then push null to the panels that inherit it, or to all panels when
 * cascading.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.util.ErrorMessage;

public class WorkSession extends CommonSettings implements IWorkSession {
	/**
	 * Name of the child of the parent node under which each session gets its own node, named after
	 * the session.
	 */
	public static final String SESSIONSNODENAMEBASE = "sessions";

	/**
	 * Panels owned by this session, in load or add order. The cascade and event loops walk this
	 * list by index, and addMapPanel refuses a panel that is already held.
	 */
	private final List<IMapPanelSettings> _mapPanelSettings = new ArrayList<IMapPanelSettings>();

	/**
	 * Set by a completed load or by the clone constructor, and null before then.
	 */
	private RadarCalibrationToolSettings _radarCalibrationToolSettings = null;

	protected WorkSession(IWorkstationManager parent, Preferences node, String workSessionName,
			List<ErrorMessage> errors) {
		super(parent, node, workSessionName);

		// Runs after the superclass constructor, whose _node and _name loadSettings reads.
		loadSettings(errors);
	}

	/**
	 * Overload to support cloned session.
	 */
	protected WorkSession(WorkSession other, Preferences newNode, String newSessionName, List<ErrorMessage> errors,
			int dummy) throws Exception {
		super(other, other._parent, newNode, newSessionName, -999);

		// Each source panel is cloned under its own name with this session as parent, so panels
		// are copied from the source rather than read back from newNode. Clone errors go into the
		// shared list.
		for (IMapPanelSettings mapPanel : other._mapPanelSettings) {
			_mapPanelSettings.add(mapPanel.cloneMapPanel(this, mapPanel.getName(), errors));
		}

		// Radar settings are built on the new node from the source session's settings, after all
		// panels are cloned.
		_radarCalibrationToolSettings = new RadarCalibrationToolSettings(newNode,
				other.getRadarCalibrationToolSettings());
	}

	public static IWorkSession createWorkSession(IWorkstationManager parent, String sessionName,
			List<ErrorMessage> errors) throws Exception {
		// The cast holds when called through the factory, which checks that the node is a
		// Preferences. sync makes the existence check below reflect changes committed to the
		// store.
		Preferences rootNode = (Preferences) parent.getNode();
		rootNode.sync();
		rootNode = rootNode.node(SESSIONSNODENAMEBASE);

		// An existing name is refused so a stored session is never reused as a new one;
		// node(sessionName) then creates the child.
		if (!rootNode.nodeExists(sessionName)) {
			return new WorkSession(parent, rootNode.node(sessionName), sessionName, errors);
		} else {
			throw new Exception("Session  [" + sessionName + "] already exists");
		}
	}

	public static IWorkSession getWorkSession(IWorkstationManager parent, String sessionName,
			List<ErrorMessage> errors, boolean createIfNecessary) throws Exception {
		Preferences rootNode = (Preferences) parent.getNode();
		rootNode.sync();
		rootNode = rootNode.node(SESSIONSNODENAMEBASE);

		// This test reduces to "exists or createIfNecessary". Only a missing node with
		// createIfNecessary false throws; otherwise node(sessionName) opens or creates it and the
		// constructor loads whatever it holds.
		if (rootNode.nodeExists(sessionName) || (!rootNode.nodeExists(sessionName) && createIfNecessary)) {
			return new WorkSession(parent, rootNode.node(sessionName), sessionName, errors);
		} else {
			throw new Exception("Session  [" + sessionName + "] does not exist");
		}
	}

	@Override
	public IWorkSession cloneWorkSession(String newSessionName, List<ErrorMessage> errors) throws Exception {
		// Uses the same sessions root as the static lookups, so a clone is stored beside its
		// source; a taken name throws instead of merging.
		Preferences rootNode = (Preferences) getParent().getNode();
		rootNode.sync();
		rootNode = rootNode.node(SESSIONSNODENAMEBASE);

		if (!rootNode.nodeExists(newSessionName)) {
			return new WorkSession(this, rootNode.node(newSessionName), newSessionName, errors, -999);
		} else {
			throw new Exception("Session  [" + newSessionName + "] already exists");
		}
	}

	@Override
	protected List<ErrorMessage> loadSettings(List<ErrorMessage> errors) {
		// A null list is replaced so errors are still collected and returned to the caller.
		if (errors == null) {
			errors = new ArrayList<ErrorMessage>();
		}

		errors.addAll(super.loadSettings(errors));

		IMapPanelSettings mps;

		try {
			// Each child name under the map panel instances node is one stored panel; a failure
			// while listing them goes to the outer catch.
			String mapPanelInstances[] = _node.node(MAPPANELINSTANCESNODE).childrenNames();

			for (int i = 0; i < mapPanelInstances.length; i++) {
				try {
					// createIfNecessary is false because the name comes from the stored children,
					// so the panel node is expected to exist already.
					mps = WorkspaceObjectsFactory.getMapPanel(this, mapPanelInstances[i], errors, false);
					_mapPanelSettings.add(mps);
				} catch (Exception e) {
					// One bad panel does not stop the load. It is left out of the list, remove is
					// called with its name on the instances node, a SEVERE error is added, and the
					// next name is tried.
					_node.node(MAPPANELINSTANCESNODE).remove(mapPanelInstances[i]);
					errors.add(new ErrorMessage(Level.SEVERE, "Map Panel settings load eror for session [" + _name
							+ "] map panel [" + mapPanelInstances[i] + "] . Setting removed. Error was "
							+ e.getMessage()));
				}
			}

			// Reached only if listing and processing all panel names threw nothing to the outer
			// catch.
			setRadarCalibrationToolSettings(new RadarCalibrationToolSettings(_node));
		} catch (Exception ex) {
			// Failure in listing the children or building the radar settings calls remove with the
			// instances node name on the session node and records a SEVERE error. Panels already
			// added stay in the list.
			_node.remove(MAPPANELINSTANCESNODE);
			errors.add(new ErrorMessage(Level.SEVERE, "Map Panel settings load error for session [" + _name
					+ "]. Entire session removed from cache. Error was " + ex.getMessage()));
		}

		return errors;
	}

	@Override
	public void saveSettings() throws Exception {
		// Session-level values are saved first; an exception here stops the method before any
		// panel is saved.
		super.saveSettings();

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			try {
				// A panel that fails to save is logged and has its stored settings deleted. It
				// stays in the list and the loop moves on to the next panel.
				_mapPanelSettings.get(i).saveSettings();
			} catch (Exception e) {
				Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE,
						"Error saving settings for " + _mapPanelSettings.get(i).getName(), e);

				_mapPanelSettings.get(i).deleteSettings();
			}
		}

		// Radar settings are saved last, after every panel has been tried.
		getRadarCalibrationToolSettings().saveSettings();
	}

	@Override
	public void deleteSettings() {
		super.deleteSettings();

		try {
			// After the superclass cleanup, the session node and all its descendants are removed
			// from the store.
			_node.removeNode();
		} catch (BackingStoreException backingStoreException) {
		}
	}

	@Override
	public List<IMapPanelSettings> getMapPanels() {
		// Callers get a read-only view that still shows later adds and removes; changes go through
		// addMapPanel and removeMapPanel so their events fire.
		return Collections.unmodifiableList(_mapPanelSettings);
	}

	@Override
	public boolean addMapPanel(IMapPanelSettings mapPanelSettings) {
		// Membership is by equals; a panel already held returns false and fires no event.
		if (_mapPanelSettings.contains(mapPanelSettings)) {
			return false;
		}

		_mapPanelSettings.add(mapPanelSettings);
		_propertyChangeHandler.firePropertyChange("mappaneladded", null, mapPanelSettings);

		return true;
	}

	@Override
	public boolean removeMapPanel(IMapPanelSettings mapPanelSettings) {
		if (!_mapPanelSettings.contains(mapPanelSettings)) {
			return false;
		}

		_mapPanelSettings.remove(mapPanelSettings);
		// Removal also deletes the panel's stored settings. The event carries the list after
		// removal as old value and null as new value.
		mapPanelSettings.deleteSettings();
		_propertyChangeHandler.firePropertyChange("mappanelremoved", _mapPanelSettings, null);

		return true;
	}

	@Override
	public void fireUnitSystemChangedEvent() {
		super.fireUnitSystemChangedEvent();

		// Session listeners are told of the change before any panel, and panels in list order.
		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			_mapPanelSettings.get(i).fireUnitSystemChangedEvent();
		}
	}

	@Override
	public void setScaleName(String scaleName, boolean cascadeChangeSettings) {
		super.setScaleName(scaleName, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			// Each panel gets null, not scaleName, when cascading or when it inherits the scale
			// name. For example, with cascade false, panel A inheriting and panel B not, only A is
			// called; with cascade true both are.
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isScaleNameInherited()) {
				_mapPanelSettings.get(i).setScaleName(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void fireScaleDefinitionChangedEvent() {
		super.fireScaleDefinitionChangedEvent();

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			_mapPanelSettings.get(i).fireScaleDefinitionChangedEvent();
		}
	}

	@Override
	public void setPaletteName(String paletteName, boolean cascadeChangeSettings) {
		super.setPaletteName(paletteName, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			// Same push-down rule as setScaleName, applied to the palette name.
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isPaletteNameInherited()) {
				_mapPanelSettings.get(i).setPaletteName(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void firePaletteDefinitionChangedEvent() {
		super.firePaletteDefinitionChangedEvent();

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			_mapPanelSettings.get(i).firePaletteDefinitionChangedEvent();
		}
	}

	@Override
	public void setAttributeSchemaName(String attributeSchemaName, boolean cascadeChangeSettings) {
		super.setAttributeSchemaName(attributeSchemaName, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isAttributeSchemaNameInherited()) {
				_mapPanelSettings.get(i).setAttributeSchemaName(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void fireAttributeSchemaDefinitionChangedEvent() {
		super.fireAttributeSchemaDefinitionChangedEvent();

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			_mapPanelSettings.get(i).fireAttributeSchemaDefinitionChangedEvent();
		}
	}

	@Override
	public void setMapWindowBackgroundColor(Color mapWindowBackgroundColor, boolean cascadeChangeSettings) {
		super.setMapWindowBackgroundColor(mapWindowBackgroundColor, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			// Same push-down rule, applied to the background colour.
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isMapWindowBackgroundColorInherited()) {
				_mapPanelSettings.get(i).setMapWindowBackgroundColor(null, cascadeChangeSettings);

			}
		}
	}

	@Override
	public void setTinFileSelectionSettingsCache(TinFileSelectionSettingsCache tinFileSelectionSettingsCache,
			boolean cascadeChangeSettings) {
		super.setTinFileSelectionSettingsCache(tinFileSelectionSettingsCache, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isTinFileSelectionSettingsCacheInherited()) {
				_mapPanelSettings.get(i).setTinFileSelectionSettingsCache(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void setLayerControl(LayerControlSettings layerControl, boolean cascadeChangeSettings) {
		super.setLayerControl(layerControl, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isLayerControlInherited()) {
				_mapPanelSettings.get(i).setLayerControl(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void setCommonTinSaveOptions(CommonTinSaveOptions commonTinSaveOptions, boolean cascadeChangeSettings) {
		super.setCommonTinSaveOptions(commonTinSaveOptions, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isCommonTinSaveOptionsInherited()) {
				_mapPanelSettings.get(i).setCommonTinSaveOptions(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void setBordersAndLayers(List<IGeoData> bordersAndLayers, boolean cascadeChangeSettings) {
		super.setBordersAndLayers(bordersAndLayers, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			// Same push-down rule for borders and layers; panels with their own list keep it
			// unless cascading.
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isBordersAndLayersInherited()) {
				_mapPanelSettings.get(i).setBordersAndLayers(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void fireZoomToMapEvent(IGeoData referenceFile) {
		// A null reference returns before the session or any panel is notified.
		if (null == referenceFile) {
			return;
		}
		super.fireZoomToMapEvent(referenceFile);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			_mapPanelSettings.get(i).fireZoomToMapEvent(referenceFile);
		}
	}

	@Override
	public void fireZoomToMapEvent(MinMaxBoxLL minMaxBoxLL) {
		// A null box likewise returns without notifying anyone.
		if (null == minMaxBoxLL) {
			return;
		}
		super.fireZoomToMapEvent(minMaxBoxLL);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			_mapPanelSettings.get(i).fireZoomToMapEvent(minMaxBoxLL);
		}
	}

	@Override
	public void setBasinAverageBordersAndLayers(List<IGeoData> basinAverageBordersAndLayers,
			boolean cascadeChangeSettings) {
		super.setBasinAverageBordersAndLayers(basinAverageBordersAndLayers, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isBasinAverageBordersAndLayersInherited()) {
				_mapPanelSettings.get(i).setBasinAverageBordersAndLayers(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void setMapProjectionCoordinateConverter(ICoordinateConversion mapProjectionCoordinateConverter,
			boolean cascadeChangeSettings) {
		super.setMapProjectionCoordinateConverter(mapProjectionCoordinateConverter, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			// Same push-down rule, applied to the projection converter.
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isMapProjectionCoordinateConverterInherited()) {
				_mapPanelSettings.get(i).setMapProjectionCoordinateConverter(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void setProjectionCoordinatesAdjustedForData(Boolean projectionCoordinatesAdjustedForData,
			boolean cascadeChangeSettings) {
		super.setProjectionCoordinatesAdjustedForData(projectionCoordinatesAdjustedForData, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isProjectionCoordinatesAdjustedForDataInherited()) {
				_mapPanelSettings.get(i).setProjectionCoordinatesAdjustedForData(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void setActive(boolean active) {
		if (_isActive != active) {
			// The hidden flag is captured before the superclass call so that a change made by that
			// call can be detected and announced.
			boolean originalIsHidded = _isHidden;

			super.setActive(active);

			if (originalIsHidded != _isHidden) {
				// The old value is the negation of the new one, which holds because the flag has
				// just changed. Visibility is announced before the active flag.
				_propertyChangeHandler.firePropertyChange("worksessionvisibilityflagchanged", !_isHidden, _isHidden);
			}

			// Fired on each real change of the active flag; a call with the current value returns
			// without any event.
			_propertyChangeHandler.firePropertyChange("worksessioninactiveflagchanged", !_isActive, _isActive);
		}
	}

	@Override
	public void setHidden(boolean hidden) {
		if (_isHidden != hidden) {
			// Mirrors setActive: visibility is always announced on a real change, the active flag
			// only if the superclass call also flipped it.
			boolean originalIsActive = _isActive;

			super.setHidden(hidden);

			_propertyChangeHandler.firePropertyChange("worksessionvisibilityflagchanged", !_isHidden, _isHidden);

			if (originalIsActive != _isActive) {
				_propertyChangeHandler.firePropertyChange("worksessioninactiveflagchanged", !_isActive, _isActive);
			}
		}
	}

	@Override
	public void setZipFileUnzipLocation(String zipFileUnzipLocation, boolean cascadeChangeSettings) {
		super.setZipFileUnzipLocation(zipFileUnzipLocation, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isZipFileUnzipLocationInherited()) {
				_mapPanelSettings.get(i).setZipFileUnzipLocation(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void setMapFilesLocation(String mapFilesLocation, boolean cascadeChangeSettings) {
		super.setMapFilesLocation(mapFilesLocation, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isMapFilesLocationInherited()) {
				// Same push-down rule, applied to the map files location.
				_mapPanelSettings.get(i).setMapFilesLocation(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public void setBasinAverageMapFilesLocation(String basinAverageMapFilesLocation, boolean cascadeChangeSettings) {
		super.setBasinAverageMapFilesLocation(basinAverageMapFilesLocation, cascadeChangeSettings);

		for (int i = 0; i < _mapPanelSettings.size(); i++) {
			if (cascadeChangeSettings || _mapPanelSettings.get(i).isBasinAverageMapFilesLocationInherited()) {
				_mapPanelSettings.get(i).setBasinAverageMapFilesLocation(null, cascadeChangeSettings);
			}
		}
	}

	@Override
	public RadarCalibrationToolSettings getRadarCalibrationToolSettings() {
		return _radarCalibrationToolSettings;
	}

	@Override
	public void setRadarCalibrationToolSettings(RadarCalibrationToolSettings radarCalibrationToolSettings) {
		_radarCalibrationToolSettings = radarCalibrationToolSettings;
	}
}
