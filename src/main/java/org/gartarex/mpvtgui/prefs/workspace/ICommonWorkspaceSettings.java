/*
 * Declares the settings that the workstation manager, work sessions and map panels all share by
 * extending it: selected scale, palette and attribute schemes, file locations, border and layer
 * lists, map projection, background colour, layer control, TIN and annotation options. Most
 * settings come as four methods: a getter, a one-argument setter, a setter with an
 * inheritFromParent flag and an isXInherited query, all tied to the node returned by getParent.
 * The string constants name property-change events, which the fire methods raise and the weak
 * listener methods let callers subscribe to.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeManager;
import org.gartarex.mpvtgui.prefs.palette.IPaletteManager;
import org.gartarex.mpvtgui.prefs.palette.IScaleManager;
import org.gartarex.mpvtgui.prefs.pattern.IPatternManager;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;

public interface ICommonWorkspaceSettings {

    /**
     * These values are event property names, so a listener compares the event's name against the
     * constant; a listener that retypes the literal string instead breaks silently if a value is
     * changed here.
     */
    public final static String SCALEDEFINITIONCHANGED = "scaledefinitionchanged";
    public final static String PALETTEDEFINITIONCHANGED =
            "palettedefinitionchanged";
    public final static String ATTRIBUTEDEFINITIONCHANGED =
            "attributedefinitionchanged";

    public final static String SCALENAMECHANGED = "scalenamechanged";
    public final static String PALETTENAMECHANGED = "palettenamechanged";
    public final static String ATTRIBUTENAMECHANGED = "attributenamechanged";
    public final static String BORDERSANDLAYERSCHANGED = "bordersandlayerschanged";
    public final static String BASINAVERAGEBORDERSANDLAYERSCHANGED = "basinaveragebordersandlayerschanged";
    public final static String ZIPFILEUNZIPLOCATIONCHANGED = "zipfileunziplocationchanged";
    public final static String MAPPROJECTIONCOORDINATECONVERTERCHANGED =
            "mapprojectioncoordinateconverterchanged";
    public final static String PROJECTIONCOORDINATESADJUSTEDFORDATACHANGED =
            "projectioncoordinatesadjustedfordatachanged";
    public final static String LAYERSETTINGSCHANGED = "layersettingschanged";
    public final static String MAPWINDOWBACKGROUNDCOLORCHANGED = "mapwindowbackgroundcolorchanged";
    public final static String TINFILESELECTIONSETTINGSCACHECHANGED =
            "tinfileselectionsettingscachechanged";
    public final static String TINGRIDCHANGED = "tingridchanged";
    public final static String MAPFILESEARCHLOCATIONCHANGED =
            "mapfilesearchlocationchanged";
    public final static String BASINAVERAGEMAPFILESEARCHLOCATIONCHANGED =
            "basinaveragemapfilesearchlocationchanged";
    public final static String UNITSYSTEMCHANGED = "unitsystemchanged";
    public final static String OUTPUTINFORMATIONCHANGED = "outputinformationchanged";
    /**
     * Matched by the two fireZoomToMapEvent overloads near the end, one taking a map and one
     * taking a lat/lon box.
     */
    public final static String ZOOMTOMAP = "zoomtomap";
    public final static String ANNOTATIONFILESEARCHLOCATIONCHANGED =
            "annotationfilesearchlocationchanged";

    public final static String ANNOTATIONLAYERCHANGED = "annotationlayerchanged";


    /**
     * Returns the node one level up in the workspace tree, the one the inheritFromParent setters
     * and isXInherited queries refer to.
     */
    public ICommonWorkspaceSettings getParent();

    public IScaleManager getScaleManager();

    public IPaletteManager getPaletteManager();

    public IAttributeManager getAttributeManager();

    IPatternManager getPatternManager();

    DepthAreaDurationOptions getDepthAreaDurationOptions();

    public String getName();

    /**
     * Declared as Object, so a caller must cast it to whatever backing store the implementation
     * uses.
     */
    public Object getNode();

    /**
     * Declares throws Exception, so every caller has to catch or pass on any failure of the save.
     */
    public void saveSettings() throws Exception;

    public void deleteSettings();

    public void fireUnitSystemChangedEvent();

    // Name of the scale preferences

    public String getScaleName();

    public boolean isScaleNameInherited();

    public void setScaleName(String scaleName);

    /**
     * The two-argument form also sets the inheritance flag that isScaleNameInherited reports; the
     * same getter, setter, flagged setter and query pattern repeats for each inheritable setting
     * below.
     */
    public void setScaleName(String scaleName,
            boolean inheritFromParent);

    public void fireScaleDefinitionChangedEvent();
    // Name of the palette preferences

    public String getPaletteName();

    public void setPaletteName(String paletteName);

    public void setPaletteName(String paletteName,
            boolean inheritFromParent);

    public boolean isPaletteNameInherited();

    public void firePaletteDefinitionChangedEvent();

    // Name of the attribute preferences
    public String getAttributeSchemaName();

    public void setAttributeSchemaName(String attributeSchemaName);

    public void setAttributeSchemaName(String attributeSchemaName,
            boolean inheritFromParent);

    public boolean isAttributeSchemaNameInherited();

    public void fireAttributeSchemaDefinitionChangedEvent();

    /**
     * Has no matching setter here, while the zip unzip location just below has setters and an
     * inheritance query but no getter in this interface.
     */
    public String getTempfilesLocation();

    public void setZipFileUnzipLocation(String zipFileUnzipLocation);

    public void setZipFileUnzipLocation(String zipFileUnzipLocation,
            boolean inheritFromParent);

    public boolean isZipFileUnzipLocationInherited();

    /**
     * The basin-average list further down is a separate IGeoData list with its own setters,
     * inheritance flag and fire method.
     */
    public List<IGeoData> getBordersAndLayers();

    public void setBordersAndLayers(List<IGeoData> bordersAndLayers);

    public void setBordersAndLayers(List<IGeoData> bordersAndLayers,
            boolean inheritFromParent);

    public void fireBordersAndLayersPropertyChangedEvent();
    public boolean isBordersAndLayersInherited();

    public List<IGeoData> getBasinAverageBordersAndLayers();

    public void setBasinAverageBordersAndLayers(List<IGeoData> bordersAndLayers);

    public void setBasinAverageBordersAndLayers(List<IGeoData> bordersAndLayers,
            boolean inheritFromParent);

    public void fireBasinAverageBordersAndLayersPropertyChangedEvent();
    public boolean isBasinAverageBordersAndLayersInherited();

    public Color getMapWindowBackgroundColor();

    public void setMapWindowBackgroundColor(Color color);

    public void setMapWindowBackgroundColor(Color color,
            boolean inheritFromParent);

    public boolean isMapWindowBackgroundColorInherited();

    public ICoordinateConversion getMapProjectionCoordinateConverter();

    public void setMapProjectionCoordinateConverter(
            ICoordinateConversion mapProjectionCoordinateConverter);

    public void setMapProjectionCoordinateConverter(
            ICoordinateConversion mapProjectionCoordinateConverter, boolean inheritFromParent);

    public boolean isMapProjectionCoordinateConverterInherited();

    // Adjust projection coordinates to the data
    public boolean isProjectionCoordinatesAdjustedForData();

    /**
     * Takes a boxed Boolean while the getter returns a primitive boolean, so a caller can pass
     * null and what happens then rests with the implementation.
     */
    public void setProjectionCoordinatesAdjustedForData(Boolean adjustForData);

    public void setProjectionCoordinatesAdjustedForData(Boolean adjustForData, boolean inheritFromParent);

    public boolean isProjectionCoordinatesAdjustedForDataInherited();

    public LayerControlSettings getLayerControl();

    public void setLayerControl(LayerControlSettings layerControl);

    public void setLayerControl(LayerControlSettings layerControl,
            boolean inheritFromParent);
    public boolean isLayerControlInherited();

    /**
     * No event-name constant above corresponds to the TIN save options, unlike most other
     * settings.
     */
    void setCommonTinSaveOptions(CommonTinSaveOptions commonTinSaveOptions);

    CommonTinSaveOptions getCommonTinSaveOptions();

    boolean isCommonTinSaveOptionsInherited();

    void setCommonTinSaveOptions(CommonTinSaveOptions commonTinSaveOptions, boolean inheritFromParent);

    public TinFileSelectionSettingsCache getTinFileSelectionSettingsCache();

    public void setTinFileSelectionSettingsCache(TinFileSelectionSettingsCache tinFileSelectionSettingsCache);

    public void setTinFileSelectionSettingsCache(TinFileSelectionSettingsCache tinFileSelectionSettingsCache,
            boolean inheritFromParent);
    public boolean isTinFileSelectionSettingsCacheInherited();

    public String getMapFilesLocation();

    public void setMapFilesLocation(String mapFilesLocation);

    public void setMapFilesLocation(String mapFilesLocation,
            boolean inheritFromParent);

    public boolean isMapFilesLocationInherited();

    public String getBasinAverageMapFilesLocation();

    public void setBasinAverageMapFilesLocation(String basinAverageMapFilesLocation);

    public void setBasinAverageMapFilesLocation(String basinAverageMapFilesLocation,
            boolean inheritFromParent);

    public boolean isBasinAverageMapFilesLocationInherited();

    public String getAnnotationFilesLocation();

    public void setAnnotationFilesLocation(String annotationFilesLocation);

    public void setAnnotationFilesLocation(String annotationFilesLocation,
            boolean inheritFromParent);

    public boolean isAnnotationFilesLocationInherited();

    /**
     * The only getter for annotation files takes the onlyActive flag; the matching inheritance
     * query is named isAnnotationLayerInherited rather than after the files.
     */
    List<AnnotationFile> getAnnotationFiles(boolean onlyActive);

    void setAnnotationFiles(
            List<AnnotationFile> annotationFiles);

    void setAnnotationFiles(
            List<AnnotationFile> annotationFiles, boolean inheritFromParent);

    public boolean isAnnotationLayerInherited();

    public void fireAnnotationLayerPropertyChangedEvent();

    /**
     * Has no setter here, unlike isActive just below, which is paired with setActive.
     */
    public boolean isTreeActive();

    public boolean isActive();

    public void setActive(boolean active);

    public boolean isHidden();

    public void setHidden(boolean hidden);

    /**
     * Two overloads for the same event: one zooms to an IGeoData map, the other to a MinMaxBoxLL
     * extent.
     */
    public void fireZoomToMapEvent(IGeoData map);
    public void fireZoomToMapEvent(MinMaxBoxLL minMaxBoxLL);

    // Weak properties and listeners, avoiding strong references
    public Map<String, Object> getWeakProperties();

    /**
     * Takes a standard java.beans PropertyChangeListener, so the listener receives
     * PropertyChangeEvent objects whose property name can be compared with the constants above.
     */
    public void addWeakPropertyChangeListener(PropertyChangeListener listener);

    public void removeWeakPropertyChangeListener(PropertyChangeListener listener);
}
