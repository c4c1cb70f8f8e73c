/*
 * Builds and removes the property-sheet groups shown for a workspace and for a TIN file, using the
 * NetBeans Sheet API. populateWorkspaceSettingsPropertySet fills the default set with general map
 * editors and adds named contour, polygon/basin-average and layer sets. When asked, it first adds
 * three application-wide groups that are bound to the WorkstationManager singleton.
 * removeWorkspaceSettingsPropertySets takes them out again by the same names. The TIN methods
 * reuse the default set to list header metadata as ROProp rows, and RWTinHeaderDateProp edits a
 * header's begin or end time and writes the header back.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.LayerControlSettings;
import org.gartarex.mpvtgui.prefs.workspace.LayerObject;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;

/**
 * Static helpers plus two property types; no instance state, so every populate call works only on
 * the Sheet passed in.
 */
public class WorkspaceSettingsPropertySet {
    // property sheet groups
    private static final String GLOBALSETTINGSSET = "globalset";
    private static final String PRINTINGSET = "printingset";
    private static final String IMAGESET = "imageset";
    // map specific settings along with their respective tabs
    private static final String CONTOURSET = "contourset";
    private static final String POLYGONAVGSET = "polygonavgset";
    private static final String LAYERSET = "layerset";
    /**
     * Values stored under the "tabName" attribute, which the property sheet uses to put sets on
     * separate tabs; contour and polygon sets share this tab.
     */
    private static final String LAYERSETTINGSTAB = "Layer Settings";
    private static final String MAPLAYERTAB = "Map Layers";
    /**
     * Adds the global groups only when the flag is set, then fills or extends the default set and
     * adds three named sets in a fixed order: contour, polygon averages, layers. Every workspace
     * editor receives the same settings object, so edits go straight into it.
     */
    public static void populateWorkspaceSettingsPropertySet(ICommonWorkspaceSettings _workspaceSettings,Sheet sheet,boolean includeGlobalPropertiesSet) {
        if (includeGlobalPropertiesSet){
            addGlobalSettingsPropertiesSetToSheet(sheet);
        }
        //General Map Settings
        Sheet.Set set = sheet.get(Sheet.PROPERTIES);
        // Reusing an existing default set merges these editors into it; a new set is created only
        // when the sheet has none yet.
        if (set == null) {
            set = Sheet.createPropertiesSet();
        }
        set.put(new BackgroundColorEditor(_workspaceSettings));
        set.put(new ScaleNameEditor(_workspaceSettings));
        set.put(new PaletteNameEditor(_workspaceSettings));
        set.put(new AttributeSchemaNameEditor(_workspaceSettings));
        set.put(new CoordinateConverterEditor(_workspaceSettings));
        // Putting a set whose name is already on the sheet replaces the earlier one, so calling
        // this again refreshes the groups rather than duplicating them.
        sheet.put(set);
        //Contour Settings
        Sheet.Set contourSettingsSet = Sheet.createPropertiesSet();
        contourSettingsSet.setDisplayName("Contour Settings");
        contourSettingsSet.setName(CONTOURSET);
        contourSettingsSet.setValue("tabName", LAYERSETTINGSTAB);
        contourSettingsSet.setShortDescription("Contouring Parameters for the related map panel(s)");
        contourSettingsSet.put(new ContourSettingsEditor.SmoothContoursEditor(_workspaceSettings));
        contourSettingsSet.put(new ContourSettingsEditor.FilletSizeEditor(_workspaceSettings));
        //filletPoints
        contourSettingsSet.put(new ContourSettingsEditor.FilletPointCountEditor(_workspaceSettings));
        sheet.put(contourSettingsSet);
        // a sheet for polygon averages
        Sheet.Set polygonAveragesSet = Sheet.createPropertiesSet();
        polygonAveragesSet.setDisplayName("Polygon/Basin Averages Settings");
        polygonAveragesSet.setName(POLYGONAVGSET);
        polygonAveragesSet.setValue("tabName", LAYERSETTINGSTAB);
        polygonAveragesSet.setShortDescription("Settings for Polygon/Basin Average Parameters for the related map panel(s)");
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.PaletteTransparencyEditor(_workspaceSettings));
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.PaletteFillPatternEditor(_workspaceSettings));
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.SolidBackgroundUnderTextEditor(_workspaceSettings));
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.DrawPolygonNameLabel(_workspaceSettings));
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.DrawPolygonAvgZValueLabel(_workspaceSettings));
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.DrawPolygonVolumeEquivalentLabel(_workspaceSettings));
        
        // If building the font editor throws, the exception is dropped and the set simply lacks a
        // font row; the other polygon editors are still added.
        try {
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.FontSelectionEditor(_workspaceSettings));
        }
        catch(Exception ex){
        }
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.UseSpecifiedFontColorEditor(_workspaceSettings));
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.PolygonAvgZValFontColorEditor(_workspaceSettings));
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.DrawOrderEditor(_workspaceSettings));
        polygonAveragesSet.put(new PolygonAveragesSettingsEditor.UseLinesAsPolygonsEditor(_workspaceSettings));
        // sync the polygon draw instances with the attribute instances, then list one editor per basin
        _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().syncPolygonDrawInstanceToAttributeInstances(
                _workspaceSettings.getAttributeManager(),
                _workspaceSettings.getAttributeSchemaName(),
                _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseLineTypesForPolygons());
        // The list is read only after the sync call above has aligned the draw instances with the
        // attribute manager and schema, so the basin rows reflect the current schema.
        ArrayList<LayerControlSettings.PolygonAvgZValuesDisplaySettings.DrawPolygonZAttribs> drawPolygonZAttribs = 
                _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().getDrawPolygonZAttribs();
        // One ShowBasinsEditor per draw entry, keyed by its attribute name; an empty list adds no
        // basin rows.
        for (LayerControlSettings.PolygonAvgZValuesDisplaySettings.DrawPolygonZAttribs dpa : drawPolygonZAttribs){
            polygonAveragesSet.put(new PolygonAveragesSettingsEditor.ShowBasinsEditor(_workspaceSettings,dpa.getAttributeName()));            
        }
        sheet.put(polygonAveragesSet);

        // Built with the plain constructor and given LAYERSET as its name, so it never collides
        // with the default properties set.
        Sheet.Set layerControlSettingsSet = new Sheet.Set();
        layerControlSettingsSet.setDisplayName("Layers to Show");
        layerControlSettingsSet.setName(LAYERSET);
        layerControlSettingsSet.setShortDescription("This controls what layers are shown on the maps panel(s)");
        layerControlSettingsSet.setValue("tabName", MAPLAYERTAB);
        // The ordering editor goes in first, followed by one LayerControlEditor per layer in the
        // order getLayers returns them.
        layerControlSettingsSet.put(new LayerControlSettingsEditor.LayerOrderingEditorWrapper(_workspaceSettings));
        for (LayerObject l : _workspaceSettings.getLayerControl().getLayers()){
            layerControlSettingsSet.put(new LayerControlSettingsEditor.LayerControlEditor(_workspaceSettings , l));            
        }
        sheet.put(layerControlSettingsSet);
    }
    /**
     * These editors are bound to WorkstationManager.getWorkstationManager() rather than to a
     * workspace, so changes apply application-wide; all three sets share the "Global Settings"
     * tab.
     */
    private static void addGlobalSettingsPropertiesSetToSheet(Sheet sheet){
       
        Sheet.Set globalSettingsSet = Sheet.createPropertiesSet();
        globalSettingsSet.setDisplayName("Application Settings");
        globalSettingsSet.setName(GLOBALSETTINGSSET);
        globalSettingsSet.setValue("tabName","Global Settings");
        globalSettingsSet.setShortDescription("Application wide settings used by all sessions and map panels");
        globalSettingsSet.put(new UnitSystemEditor(WorkstationManager.getWorkstationManager()));
        globalSettingsSet.put(new PaletteEditorWrapper(WorkstationManager.getWorkstationManager()));
        globalSettingsSet.put(new ScaleEditorWrapper(WorkstationManager.getWorkstationManager()));
        globalSettingsSet.put(new AttributeEditorWrapper(WorkstationManager.getWorkstationManager()));
        sheet.put(globalSettingsSet);
        
        // Print Image settings     
        Sheet.Set printAndImageSettingsSet = Sheet.createPropertiesSet();
        printAndImageSettingsSet.setDisplayName("Print/Image Settings");
        printAndImageSettingsSet.setName(PRINTINGSET);
        printAndImageSettingsSet.setValue("tabName", "Global Settings");
        printAndImageSettingsSet.setShortDescription("Settings used for both printing and imaging saving");
        printAndImageSettingsSet.put(new PrintSettingsEditor.BlackAndWhiteSwitchingEditor(WorkstationManager.getWorkstationManager()));
        printAndImageSettingsSet.put(new PrintSettingsEditor.AddTitleEditor(WorkstationManager.getWorkstationManager()));
        printAndImageSettingsSet.put(new PrintSettingsEditor.TitleFontEditor(WorkstationManager.getWorkstationManager()));
        printAndImageSettingsSet.put(new PrintSettingsEditor.TitleFontColorEditor(WorkstationManager.getWorkstationManager()));
        printAndImageSettingsSet.put(new PrintSettingsEditor.IncludeLegendEditor(WorkstationManager.getWorkstationManager()));
        printAndImageSettingsSet.put(new PrintSettingsEditor.BorderWidthEditor(WorkstationManager.getWorkstationManager()));
        printAndImageSettingsSet.put(new PrintSettingsEditor.BorderColorEditor(WorkstationManager.getWorkstationManager()));
        sheet.put(printAndImageSettingsSet);
        
        //Image Specific settings
        Sheet.Set imageSettingsSet = Sheet.createPropertiesSet();
        imageSettingsSet.setDisplayName("Image Settings");
        imageSettingsSet.setName(IMAGESET);
        imageSettingsSet.setValue("tabName", "Global Settings");
        imageSettingsSet.setShortDescription("Settings related solely to image saving");
        imageSettingsSet.put(new ImageSettingsEditor.OptimizeImageSizeEditor(WorkstationManager.getWorkstationManager()));
        imageSettingsSet.put(new ImageSettingsEditor.ImageSizeEditor(WorkstationManager.getWorkstationManager()));
        imageSettingsSet.put(new ImageSettingsEditor.ImageSaveDirectoryEditor(WorkstationManager.getWorkstationManager()));
        imageSettingsSet.put(new ImageSettingsEditor.AutoGenerateFilenameEditor(WorkstationManager.getWorkstationManager()));
        imageSettingsSet.put(new ImageSettingsEditor.UniqueImageFilenameGenerationEditor(WorkstationManager.getWorkstationManager()));
        imageSettingsSet.put(new ImageSettingsEditor.DefaultImageSaveFilenameEditor(WorkstationManager.getWorkstationManager()));   
        imageSettingsSet.put(new ImageSettingsEditor.ImageTypeEditor(WorkstationManager.getWorkstationManager()));
        sheet.put(imageSettingsSet);
    }
    /**
     * Removes by name every set the populate methods can add, including global ones that may never
     * have been added; Sheet.remove simply returns null for those.
     */
    public static void removeWorkspaceSettingsPropertySets(Sheet sheet){
        // This is the same default set the TIN methods use, so clearing workspace settings also
        // clears any TIN rows in it.
        sheet.remove(Sheet.PROPERTIES);
        
        // map specific
        sheet.remove(CONTOURSET);
        sheet.remove(POLYGONAVGSET);
        sheet.remove(LAYERSET);
        // global
        sheet.remove(GLOBALSETTINGSSET);
        sheet.remove(PRINTINGSET);
        sheet.remove(IMAGESET);
    }
    /**
     * Shows each metadata entry as a read-only row in the default set, or a single placeholder row
     * when no header is given.
     */
    public static void populateTinFilePropertySet(ITINMetaData tinHeader,Sheet sheet){
        Sheet.Set set = sheet.get(Sheet.PROPERTIES);
        if (set == null) {
            set = Sheet.createPropertiesSet();
        }
        try {
            Map<String,String> metadata;
            // show properties
            if (tinHeader != null){
                metadata = tinHeader.getMetadataDescription();
                // The counter gives each row a unique property name "0", "1", "2"…, since map keys
                // serve only as display names; map iteration order decides the numbering.
                int idx = 0;
                for (Map.Entry<String,String> entry : metadata.entrySet()){
                    set.put(new ROProp("" + Integer.toString(idx++),entry.getKey(),entry.getKey(),entry.getValue()));   
                }
            }
            else {
                // A null header yields one row named "noread" whose value is "Unavailable".
                set.put(new ROProp("noread","TIN properties","Aggregated TIN data properties are unavailable until used", "Unavailable"));
            }   
        } catch (Exception e) {
        }
        // Runs even after an exception, so the sheet gets whatever rows were added before the
        // failure.
        sheet.put(set);        
    }
    /**
     * Drops only the default set, which also holds the workspace's general map editors when both
     * were populated on the same sheet.
     */
    public static void removeTinFilePropertySets(Sheet sheet){
        sheet.remove(Sheet.PROPERTIES);
        
    }

    /**
     * Property holding a fixed string given at construction; getValue always returns it and
     * setValue ignores input, so inline edits are discarded.
     */
    public static class ROProp extends PropertySupport.ReadWrite<String> {
        String _value;
        public ROProp(String name,String displayName, String shortDescription, String value){
            super(name, String.class, displayName, shortDescription);
            _value = value;
        }
        @Override
        public Object getValue(String attributeName)  {
            // Returning TRUE for "suppressCustomEditor" tells the NetBeans property sheet not to
            // offer the custom-editor button for this row.
            if(attributeName.equals("suppressCustomEditor")){
                return Boolean.TRUE;
            }
            return super.getValue(attributeName);
        }
        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            return _value;
        }
        @Override
        public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            ;
        }

        @Override
        public boolean canWrite(){
            return true;
        }        
    }
    /**
     * Date property bound to one TIN header; the flag picks the begin time when true and the end
     * time when false, for both reading and writing.
     */
    public static class RWTinHeaderDateProp extends PropertySupport.ReadWrite<Date> {
        boolean _startDate;
        ITINMetaData _tinHeader;
        public RWTinHeaderDateProp(String name, String displayName, String shortDescription,ITINMetaData tinHeader,boolean startDate){
            super(name, Date.class, displayName, shortDescription);
            _startDate = startDate;
            _tinHeader = tinHeader;
        }
        @Override
        public Object getValue(String attributeName)  {
            return super.getValue(attributeName);
        }
        @Override
        public Date getValue() throws IllegalAccessException, InvocationTargetException {
            if (_startDate){
                return _tinHeader.getImageBegTime();
            }
            else{
                return _tinHeader.getImageEndTime();
            }
        }
        @Override
        public void setValue(Date val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // The header is updated in memory before the write, so if writing fails the stack
            // trace is printed but the header keeps the new date.
            if (_startDate){
                _tinHeader.setImageBegTime(val);
            }
            else{
                _tinHeader.setImageEndTime(val);
            }
        
            try {
                // Persists the whole header, passing its storage object in a one-element array;
                // each date edit causes one write.
                TINFactory.writeTinHeader(_tinHeader, new Object[]{_tinHeader.getStorageObject()}); 
            }
            catch (Exception ex){
                Exceptions.printStackTrace(ex);
            }
        }

        @Override
        public boolean canWrite(){
            return true;
        }        
    }
}
