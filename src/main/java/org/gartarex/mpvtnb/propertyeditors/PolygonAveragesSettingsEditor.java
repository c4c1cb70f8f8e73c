/*
 * Groups the property sheet entries that control how polygon averages are labeled and drawn, with
 * one nested ReadWrite property per setting. Each property reads its value from the workspace
 * settings' layer control and writes it to the layer control object that NodeHelper associates
 * with the same settings. Most are plain booleans mapped to one getter and setter pair on the
 * polygon average display settings. ShowBasinsEditor is keyed per attribute name,
 * FontSelectionEditor substitutes a default font, and DrawOrderEditor supplies its own drop-down
 * editor.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.LayerControlSettings;
import org.gartarex.mpvtgui.prefs.workspace.LayerControlSettings.PolygonAvgZValuesDisplaySettings.DrawPolygonZAttribs;
import org.gartarex.mpvtnb.nodes.NodeHelper;
import org.openide.nodes.PropertySupport;

public class PolygonAveragesSettingsEditor
{

    //<editor-fold defaultstate="collapsed" desc="Property Attributes">
    public static class ShowBasinsEditor extends PropertySupport.ReadWrite<Boolean>
    {

        public static final String PROPERTYNAME = "ShowBasins";
        public static final String PROPERTYDISPLAY = "Show averages for ";
        public static final String PROPERTYDESCRIPTION = "Show averages in the map panel for this polygon type";
        private final ICommonWorkspaceSettings _workspaceSettings;
        private final String _attributeName;

        /**
         * Builds a per-attribute property name so that instances for different attributes stay
         * distinct on one sheet; for attribute "Basin" this gives "ShowBasins:Basin", and the
         * constructor forms the display name "Show averages for Basin" the same way without the
         * separator.
         */
        public static String getPropertyName(String attributeName)
        {
            return PROPERTYNAME + ":" + attributeName;
        }

        public ShowBasinsEditor(ICommonWorkspaceSettings workspaceSettings, String attributeName)
        {
            // attributeName is kept as given for matching in getValue and setValue, so it must
            // equal an entry's attribute name exactly, case included.
            super(getPropertyName(attributeName), Boolean.class, PROPERTYDISPLAY + attributeName, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;
            this._attributeName = attributeName;
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException
        {
            // Scans the display entries in list order and answers with the first whose attribute
            // name equals this editor's; when none matches, the checkbox shows as checked because
            // the fallback below is true.
            ArrayList<DrawPolygonZAttribs> drawPolygonZAttribs = _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().getDrawPolygonZAttribs();
            for (DrawPolygonZAttribs dpza : drawPolygonZAttribs)
            {
                if (dpza.getAttributeName().equals(_attributeName))
                {
                    return dpza.isDraw();
                }
            }
            return true;
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            // Only an entry that already exists for the attribute is updated; when none matches,
            // the loop ends without writing anything and no entry is created.
            ArrayList<DrawPolygonZAttribs> drawPolygonZAttribs = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings).getPolygonAvgZValuesDisplaySettings().getDrawPolygonZAttribs();
            for (DrawPolygonZAttribs dpza : drawPolygonZAttribs)
            {
                if (dpza.getAttributeName().equals(_attributeName))
                {
                    dpza.setDraw(val);
                    // Returning at the first match leaves any later entries with the same
                    // attribute name unchanged, matching getValue, which also reads only the
                    // first.
                    return;
                }
            }
        }
    }

    /**
     * Checkbox property for the ignore-palette-transparency flag; its name is a fixed constant, so
     * unlike ShowBasinsEditor only one instance is meant for a sheet.
     */
    public static class PaletteTransparencyEditor extends PropertySupport.ReadWrite<Boolean>
    {

        public static final String PROPERTYNAME = "PaletteTransparency";
        public static final String PROPERTYDISPLAY = "Ignore Palette Transparency";
        public static final String PROPERTYDESCRIPTION = "If checked, the transparency portion of the color levels is not used.";
        private final ICommonWorkspaceSettings _workspaceSettings;

        public PaletteTransparencyEditor(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;

        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException
        {
            // The flag is read from the settings on every call, so the sheet reflects changes made
            // to the settings elsewhere without any refresh step.
            return _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isIgnorePaletteTransparency();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            // A value written here is seen by getValue only when NodeHelper's object and
            // getLayerControl() share the same display settings, since the read and the write go
            // through different lookups.
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            lc.getPolygonAvgZValuesDisplaySettings().setIgnorePaletteTransparency(val);
        }
    }

    /**
     * Checkbox for the ignore-fill-patterns flag, built exactly like PaletteTransparencyEditor and
     * differing only in the settings accessor pair it calls.
     */
    public static class PaletteFillPatternEditor extends PropertySupport.ReadWrite<Boolean>
    {

        public static final String PROPERTYNAME = "PaletteFillPattern";
        public static final String PROPERTYDISPLAY = "Ignore Palette Fill Pattern";
        public static final String PROPERTYDESCRIPTION = "If checked, the fill pattern portion of the color levels is not used.";
        private final ICommonWorkspaceSettings _workspaceSettings;

        public PaletteFillPatternEditor(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;

        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException
        {
            return _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isIgnorePaletteFillPatterns();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            // The layer control is fetched on each call rather than cached in the constructor, so
            // the edit lands on whichever object NodeHelper associates with the settings at that
            // moment.
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            lc.getPolygonAvgZValuesDisplaySettings().setIgnorePaletteFillPatterns(val);
        }
    }

    /**
     * Checkbox for whether polygon names are drawn; it and the next two label properties each hold
     * an independent flag, so they can be set in any combination without touching one another.
     */
    public static class DrawPolygonNameLabel extends PropertySupport.ReadWrite<Boolean>
    {

        public static final String PROPERTYNAME = "DrawPolygonNameLabel";
        public static final String PROPERTYDISPLAY = "Display Polygon Names";
        public static final String PROPERTYDESCRIPTION = "If checked, the names of the polygons, if known, are shown at the center of the polygon.";
        private final ICommonWorkspaceSettings _workspaceSettings;

        public DrawPolygonNameLabel(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;

        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException
        {
            return _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isDrawPolygonName();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            lc.getPolygonAvgZValuesDisplaySettings().setDrawPolygonName(val);
        }
    }

    /**
     * Checkbox for the average-Z-value label flag; like its siblings it keeps no copy of the value
     * and answers every getValue from the current settings.
     */
    public static class DrawPolygonAvgZValueLabel extends PropertySupport.ReadWrite<Boolean>
    {

        public static final String PROPERTYNAME = "DrawPolygonAvgZValueLabel";
        public static final String PROPERTYDISPLAY = "Display Polygon Averages";
        public static final String PROPERTYDESCRIPTION = "If checked, the average Z value of the polygons are shown at the center of the polygon.";
        private final ICommonWorkspaceSettings _workspaceSettings;

        public DrawPolygonAvgZValueLabel(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;

        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException
        {
            return _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isDrawPolygonAvgZValue();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            lc.getPolygonAvgZValuesDisplaySettings().setDrawPolygonAvgZValue(val);
        }
    }

    /**
     * Third of the label flags; setting it writes a single field, leaving the name and average
     * flags as they were.
     */
    public static class DrawPolygonVolumeEquivalentLabel extends PropertySupport.ReadWrite<Boolean>
    {

        public static final String PROPERTYNAME = "DrawPolygonVolumeEquivalentLabel";
        public static final String PROPERTYDISPLAY = "Display Polygon Volume Equivalentd";
        public static final String PROPERTYDESCRIPTION = "If checked, the volume equivalent of the polygons are shown at the center of the polygon.";
        private final ICommonWorkspaceSettings _workspaceSettings;

        public DrawPolygonVolumeEquivalentLabel(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;

        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException
        {
            return _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isDrawPolygonVolumeEquivalent();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            lc.getPolygonAvgZValuesDisplaySettings().setDrawPolygonVolumeEquivalent(val);
        }
    }

    /**
     * Checkbox for drawing a solid color behind label text; this property only stores the flag,
     * and the drawing effect is decided by whatever reads isUseSolidBackgroundUnderText.
     */
    public static class SolidBackgroundUnderTextEditor extends PropertySupport.ReadWrite<Boolean>
    {

        public static final String PROPERTYNAME = "SolidBackgroundUnderText";
        public static final String PROPERTYDISPLAY = "Use solid color under text";
        public static final String PROPERTYDESCRIPTION = "If checked, regardless of any pattern of the palette level, a solid color is used under the label.";
        private final ICommonWorkspaceSettings _workspaceSettings;

        public SolidBackgroundUnderTextEditor(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;

        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException
        {
            return _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseSolidBackgroundUnderText();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            lc.getPolygonAvgZValuesDisplaySettings().setUseSolidBackgroundUnderText(val);
        }
    }

    /**
     * Font property for the averages labels; because getPropertyEditor just returns super, editing
     * uses the editor the superclass finds for Font.class.
     */
    public static class FontSelectionEditor extends PropertySupport.ReadWrite<Font>
    {

        public static final String PROPERTYNAME = "FontForPolygons";
        public static final String PROPERTYDISPLAY = "Labeling font";
        public static final String PROPERTYDESCRIPTION = "Sets the font used for labeling the polycon averages";
        private final ICommonWorkspaceSettings _workspaceSettings;

        public FontSelectionEditor(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERTYNAME, Font.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;

        }

        @Override
        public PropertyEditor getPropertyEditor()
        {
            return super.getPropertyEditor();
        }

        @Override
        public Font getValue() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            // A stored null font is replaced by a plain (style 0), 10-point font in the default
            // family, so the editor always receives a usable Font; the substitute is not written
            // back, and the settings keep null until the user picks a font.
            Font font = _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().getFont();
            if (font == null)
            {
                font = new Font(null, 0, 10);
            }
            return font;
        }

        @Override
        public void setValue(Font font) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            // The Font instance from the editor is stored as given, with no size or style check
            // made here.
            lc.getPolygonAvgZValuesDisplaySettings().setFont(font);
        }
    }

    /**
     * String property whose value is a draw-order description rather than the draw-order object
     * itself, edited through a drop-down listing all descriptions.
     */
    public static class DrawOrderEditor extends PropertySupport.ReadWrite<String>
    {

        public static final String PROPERTYNAME = "PolygonDrawOrder";
        public static final String PROPERTYDISPLAY = "Polygon Draw Order";
        public static final String PROPERTYDESCRIPTION = "Sets if polygon drawing is controlled by attribute order or natural order.";
        private final ICommonWorkspaceSettings _workspaceSettings;
        private InPlaceDropdownPropertyEditor _drawOrderEditor;

        public DrawOrderEditor(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;

            // The choices and initial selection come from the primary draw order as it is at
            // construction, and no helper editor is passed; later changes to the list of
            // descriptions are not seen by this editor instance.
            _drawOrderEditor = new InPlaceDropdownPropertyEditor(_workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().getPrimaryPolygonDrawOrder().getDescriptions(), _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().getPrimaryPolygonDrawOrder().getDescription(), null);

        }

        public String getValue() throws IllegalAccessException, InvocationTargetException
        {
            // Returns the description text, the same form the drop-down lists, so the current
            // order appears selected when it is one of the listed descriptions.
            return _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().getPrimaryPolygonDrawOrder().getDescription();
        }

        public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            // The chosen description string is handed to the settings to be turned back into a
            // draw order; this method does no checking of its own.
            lc.getPolygonAvgZValuesDisplaySettings().setPrimaryPolygonDrawOrder(val);
        }

        @Override
        public PropertyEditor getPropertyEditor()
        {
            return _drawOrderEditor;
        }
    }

    /**
     * Checkbox that lets line-type shapes count toward average computation; its PROPERTYNAME
     * includes the Editor suffix, and any lookup of the property by name must use that exact
     * string.
     */
    public static class UseLinesAsPolygonsEditor extends PropertySupport.ReadWrite<Boolean>
    {

        public static final String PROPERTYNAME = "UseLinesAsPolygonsEditor";
        public static final String PROPERTYDISPLAY = "Use Line Types as Polygons";
        public static final String PROPERTYDESCRIPTION = "If checked, shapefile Line types can be considered for basing average computation. Normally only Polygon types are used..";
        private final ICommonWorkspaceSettings _workspaceSettings;

        public UseLinesAsPolygonsEditor(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException
        {
            return _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseLineTypesForPolygons();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            lc.getPolygonAvgZValuesDisplaySettings().setUseLineTypesForPolygons(val);
        }
    }

    /**
     * Checkbox choosing between the color held by PolygonAvgZValFontColorEditor and the inverse
     * polygon color for label text; the two properties are independent, so the stored color is
     * kept while this is unchecked.
     */
    public static class UseSpecifiedFontColorEditor extends PropertySupport.ReadWrite<Boolean>
    {

        public static final String PROPERTYNAME = "UseSpecifiedFontColorEditor";
        public static final String PROPERTYDISPLAY = "Use Specified Font Color";
        public static final String PROPERTYDESCRIPTION = "If checked, use the specified font color. If not set, use inverse polygon color";
        private final ICommonWorkspaceSettings _workspaceSettings;

        public UseSpecifiedFontColorEditor(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException
        {
            return _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseSpecifiedFontColor();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            lc.getPolygonAvgZValuesDisplaySettings().setUseSpecifiedFontColor(val);
        }
    }

    /**
     * Color property, edited with the editor the superclass finds for Color.class, holding the
     * label color that applies when UseSpecifiedFontColorEditor is checked.
     */
    public static class PolygonAvgZValFontColorEditor extends PropertySupport.ReadWrite<Color>
    {

        public static final String PROPERYTNAME = "PolygonAvgZValFontColorEditor";
        public static final String PROPERYDISPLAY = "Polygon Average Font Color";
        public static final String PROPERYDESCRIPTION = "Set the font color for the polygon averages";
        private final ICommonWorkspaceSettings _workspaceSettings;

        public PolygonAvgZValFontColorEditor(ICommonWorkspaceSettings workspaceSettings)
        {
            super(PROPERYTNAME, Color.class, PROPERYDISPLAY, PROPERYDESCRIPTION);
            this._workspaceSettings = workspaceSettings;
        }

        @Override
        public Color getValue() throws IllegalAccessException, InvocationTargetException
        {
            // Whatever the settings hold is returned as is; unlike FontSelectionEditor, no default
            // is put in place of null here.
            return _workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().getFontColor();
        }

        @Override
        public void setValue(Color val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
        {
            LayerControlSettings lc = NodeHelper.getAssociatedLayerControlObject(_workspaceSettings);
            lc.getPolygonAvgZValuesDisplaySettings().setFontColor(val);
        }
    }

//</editor-fold>
}
