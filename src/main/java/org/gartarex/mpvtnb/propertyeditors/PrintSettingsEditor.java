/*
 * Groups property-sheet entries for print settings. Each is a nested PropertySupport.ReadWrite
 * class that reads and writes one value through the IWorkstationManager passed to its constructor.
 * Most pass getValue and setValue straight to a matching getter and setter, so the manager holds
 * the only state. The black/white switching entry differs: it hands the sheet a dropdown editor,
 * leaves setValue empty, and applies the choice when that editor reports a property change. The
 * outer class only serves as a namespace for these nested types.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.openide.nodes.PropertySupport;

public class PrintSettingsEditor {

    /**
     * Dropdown property backed by an enum. The sheet edits text through _bwPropEditor, and this
     * class listens to that editor to turn the chosen text into a SwitchBlackAndWhite constant on
     * the manager.
     */
    public static class BlackAndWhiteSwitchingEditor extends PropertySupport.ReadWrite<String>
            implements PropertyChangeListener {

        /**
         * Key the node framework uses to identify the property, separate from the display name
         * shown to the user.
         */
        public static final String PROPERTYNAME = "BlackWhiteSwitching";
        public static final String PROPERTYDISPLAY = "Switch Black/White";
        public static final String PROPERTYDESCRIPTION = "Switch Black and White when printing. Usually used when map background is black on screen.";
        private final IWorkstationManager _workstationSettings;
        /**
         * Created once per property instance; it is both the editor given to the sheet and the
         * source of the events handled in propertyChange.
         */
        private InPlaceDropdownPropertyEditor _bwPropEditor;

        public BlackAndWhiteSwitchingEditor(IWorkstationManager workstationSettings) {
            super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workstationSettings = workstationSettings;
            // Choices come from getNames and the initial selection from the setting's toString.
            // propertyChange parses the selection with valueOf, so every offered entry must be a
            // constant name of SwitchBlackAndWhite, or valueOf throws IllegalArgumentException.
            _bwPropEditor = new InPlaceDropdownPropertyEditor(IWorkstationManager.SwitchBlackAndWhite.getNames(), _workstationSettings.getPrintingSwitchBlackAndWhite().toString(), null);
            // Registering this listener is what carries a dropdown choice to the settings, because
            // setValue below stores nothing.
            _bwPropEditor.addPropertyChangeListener(this);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Uses name(), the same form that valueOf accepts in propertyChange.
            return _workstationSettings.getPrintingSwitchBlackAndWhite().name();
        }

        /**
         * Empty: edits reach the manager only through propertyChange, driven by the dropdown
         * editor.
         */
        @Override
        public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            // Returns the same instance each time, so the listener registered in the constructor
            // stays attached to the editor the sheet uses.
            return _bwPropEditor;
        }

        /**
         * Use PropertyEditor to report this change.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Reads the editor's current text rather than the event's new value; a null text
            // leaves the setting unchanged.
            String s = _bwPropEditor.getAsText();
            if (s != null) {
                // valueOf accepts only the exact constant name; any other text, such as a
                // differently cased entry, throws IllegalArgumentException.
                _workstationSettings.setPrintingSwitchBlackAndWhite(IWorkstationManager.SwitchBlackAndWhite.valueOf(s));
            }
        }
    } // BlackAndWhiteSwitchingEditor

    /**
     * Boolean property for adding a title to the printed image; both accessors go straight to the
     * manager.
     */
    public static class AddTitleEditor extends PropertySupport.ReadWrite<Boolean> {

        public static final String PROPERTYNAME = "AddTItle";
        public static final String PROPERTYDISPLAY = "Show Title";
        public static final String PROPERTYDESCRIPTION = "Places the title, normally in the titlebar at the top of the printed image";
        private final IWorkstationManager _workstationSettings;

        public AddTitleEditor(IWorkstationManager workstationSettings) {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workstationSettings = workstationSettings;
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException {
            return _workstationSettings.isPrintingAddTitle();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Passes the boxed value unchanged, including a null if the sheet supplies one.
            _workstationSettings.setPrintingAddTitle(val);
        }

    } // AddTitleEditor

    /**
     * Boolean property for including the legend when printing, delegating directly to the manager.
     */
    public static class IncludeLegendEditor extends PropertySupport.ReadWrite<Boolean> {

        public static final String PROPERTYNAME = "IncludeLegend";
        public static final String PROPERTYDISPLAY = "Show Legend";
        public static final String PROPERTYDESCRIPTION = "Places the legend in its relative position when printing";
        private final IWorkstationManager _workstationSettings;

        public IncludeLegendEditor(IWorkstationManager workstationSettings) {
            super(PROPERTYNAME, Boolean.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workstationSettings = workstationSettings;
        }

        @Override
        public Boolean getValue() throws IllegalAccessException, InvocationTargetException {
            return _workstationSettings.isPrintingIncludeLegend();
        }

        @Override
        public void setValue(Boolean val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            _workstationSettings.setPrintingIncludeLegend(val);
        }
    } // IncludeLegendEditor

    /**
     * Color property stored on the manager as the printing font color and used for the title text.
     */
    public static class TitleFontColorEditor extends PropertySupport.ReadWrite<Color> {

        public static final String PROPERYTNAME = "TitleFontColorEditor";
        public static final String PROPERYDISPLAY = "Title Font Color";
        public static final String PROPERYDESCRIPTION = "Set the font color for the title";
        private final IWorkstationManager _workstationSettings;

        public TitleFontColorEditor(IWorkstationManager workstationSettings) {
            super(PROPERYTNAME, Color.class, PROPERYDISPLAY, PROPERYDESCRIPTION);
            _workstationSettings = workstationSettings;
        }

        @Override
        public Color getValue() throws IllegalAccessException, InvocationTargetException {
            return _workstationSettings.getPrintingFontColor();
        }

        @Override
        public void setValue(Color val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            _workstationSettings.setPrintingFontColor(val);
        }
    } // TitleFontColorEditor

    /**
     * Color property for the map panel border, read from and written to the manager's printing
     * border color.
     */
    public static class BorderColorEditor extends PropertySupport.ReadWrite<Color> {

        public static final String PROPERYTNAME = "BorderColorEditor";
        public static final String PROPERYDISPLAY = "Border Color";
        public static final String PROPERYDESCRIPTION = "Set the border color for the map panel border.";
        private final IWorkstationManager _workstationSettings;

        public BorderColorEditor(IWorkstationManager workstationSettings) {
            super(PROPERYTNAME, Color.class, PROPERYDISPLAY, PROPERYDESCRIPTION);
            _workstationSettings = workstationSettings;
        }

        @Override
        public Color getValue() throws IllegalAccessException, InvocationTargetException {
            return _workstationSettings.getPrintingBorderColor();
        }

        @Override
        public void setValue(Color val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            _workstationSettings.setPrintingBorderColor(val);
        }
    } // BorderColorEditor

    /**
     * Font property backed by the manager's printing title font.
     */
    public static class TitleFontEditor extends PropertySupport.ReadWrite<Font> {

        public static final String PROPERTYNAME = "FontForPolygons";
        public static final String PROPERTYDISPLAY = "Labeling font";
        public static final String PROPERTYDESCRIPTION = "Sets the font used for labeling the polycon averages";
        private final IWorkstationManager _workstationSettings;

        public TitleFontEditor(IWorkstationManager workstationSettings) {
            super(PROPERTYNAME, Font.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workstationSettings = workstationSettings;
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            // Only delegates, so the sheet gets whatever editor the framework supplies for the
            // Font value type.
            return super.getPropertyEditor();
        }

        @Override
        public Font getValue() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            Font font = _workstationSettings.getPrintingTitleFont();
            // Substitutes a default so the sheet never receives null; an unset font reads as a
            // plain 10-point font of the default family.
            if (font == null) {
                font = new Font(null, Font.PLAIN, 10);
            }
            return font;
        }

        @Override
        public void setValue(Font font) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Reading the fallback above does not store it; only a font set through the sheet is
            // written to the manager.
            _workstationSettings.setPrintingTitleFont(font);
        }
    } // TitleFontEditor

    /**
     * Integer property for the width of the border placed around map windows when printing.
     */
    public static class BorderWidthEditor extends PropertySupport.ReadWrite<Integer> {

        public static final String PROPERTYNAME = "BorderWidth";
        public static final String PROPERTYDISPLAY = "Border Width";
        public static final String PROPERTYDESCRIPTION = "Place a border of this width around the map window(s).";
        private final IWorkstationManager _workstationSettings;

        public BorderWidthEditor(IWorkstationManager workstationSettings) {
            super(PROPERTYNAME, Integer.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
            _workstationSettings = workstationSettings;
        }

        @Override
        public Integer getValue() throws IllegalAccessException, InvocationTargetException {
            return _workstationSettings.getPrintingBorderWidth();
        }

        @Override
        public void setValue(Integer val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // No range check happens here, so zero or negative widths reach the manager as
            // entered.
            _workstationSettings.setPrintingBorderWidth(val);
        }
    } // BorderWidthEditor

}
