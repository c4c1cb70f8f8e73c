/*
 * Exposes the workspace's map projection coordinate converter as a read/write property on a
 * NetBeans property sheet, backed directly by the shared ICommonWorkspaceSettings. Reads and
 * writes of the property itself go straight to the settings object, while the inner
 * PropertyEditorSupport supplies a projection selection dialog as the custom editor. The dialog is
 * built once, seeded with the settings' converter at that moment, and reused. When the sheet later
 * calls setValue on the editor, the dialog's exit option decides whether the dialog's choice is
 * committed to the settings or the dialog is reset to the value passed in; the exit option is then
 * cleared.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.awt.Component;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.dialogs.coordsystems.MapProjectionSelectionDialog;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.conversion.CoordinateConversionFactory;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.openide.nodes.PropertySupport;
import org.openide.windows.WindowManager;

public class CoordinateConverterEditor extends PropertySupport.ReadWrite<ICoordinateConversion> {

    public final static String PROPERTYNAME = "CoordinateConverter";
    public final static String PROPERTYDISPLAY = "Map Projection";
    public final static String PROPERTYDESCRIPTION = "Sets the map projection used for display of the data.";
    private final ICommonWorkspaceSettings _workspaceSettings;
    /**
     * Created eagerly in the constructor; the null check in getPropertyEditor rebuilds it only if
     * it is missing.
     */
    private MyCoordinateConverterWrapper _myCoordinateConverterWrapper = null;

    public CoordinateConverterEditor(ICommonWorkspaceSettings workspaceSettings) {
        super(PROPERTYNAME, ICoordinateConversion.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
        _workspaceSettings = workspaceSettings;
        // Building the dialog here means it starts from the converter held in the settings when
        // this property is created.
        _myCoordinateConverterWrapper = new MyCoordinateConverterWrapper(_workspaceSettings);
    }

    @Override
    public ICoordinateConversion getValue() throws IllegalAccessException, InvocationTargetException {
        return _workspaceSettings.getMapProjectionCoordinateConverter();
    }

    @Override
    public void setValue(ICoordinateConversion val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        _workspaceSettings.setMapProjectionCoordinateConverter(val);
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        // If building the wrapper throws, falls back to the editor the property support provides
        // by default for the value type.
        try {
            if (_myCoordinateConverterWrapper == null) {
                _myCoordinateConverterWrapper = new MyCoordinateConverterWrapper(_workspaceSettings);
            }
            return _myCoordinateConverterWrapper;
        } catch (Exception ioe) {
            return super.getPropertyEditor();
        }
    }

    /**
     * Private internal class providing the custom editing code for this class.
     */
    private class MyCoordinateConverterWrapper extends PropertyEditorSupport {

        final ICommonWorkspaceSettings _workspaceSettings;
        MapProjectionSelectionDialog _mapProjectionSelectionPanel;

        public MyCoordinateConverterWrapper(ICommonWorkspaceSettings workspaceSettings) {
            _workspaceSettings = workspaceSettings;
            // The dialog has no owner window and is seeded with the current converter and the
            // settings' data-adjusted projection flag; later changes to the settings reach it only
            // through setValue's else branch.
            _mapProjectionSelectionPanel = new MapProjectionSelectionDialog(null, true,
                    _workspaceSettings.getMapProjectionCoordinateConverter(),
                    _workspaceSettings.isProjectionCoordinatesAdjustedForData());
        }

        @Override
        public String getAsText() {
            // The text shown is the dialog's current converter, not the stored one, so the two can
            // differ while a choice is not yet committed.
            return ((ICoordinateConversion) getValue()).toString();
        }

        @Override
        public void setAsText(String text) throws IllegalArgumentException {
            // The factory turns the typed name into a converter and routes it through setValue, so
            // the same exit-option rule applies as for a dialog edit.
            ICoordinateConversion coordinateConverter = CoordinateConversionFactory.getCoordinateConverter(text);
            setValue(coordinateConverter);
        }

        @Override
        public Object getValue() {
            // Reading never consults the editor's own stored value; the dialog is the only source.
            return _mapProjectionSelectionPanel.getCoordinateConverter();
        }

        @Override
        public void setValue(Object value) {
            // OK means a projection was accepted in the dialog, so the dialog's converter is
            // written to the settings and the incoming value is ignored; any other exit, including
            // a dialog never opened, loads the incoming value into the dialog instead.
            if (_mapProjectionSelectionPanel.getExitOption() == JOptionPane.OK_OPTION) {
                _workspaceSettings.setMapProjectionCoordinateConverter((ICoordinateConversion) getValue());
            } else {
                _mapProjectionSelectionPanel.setCoordinateConverter((ICoordinateConversion) value);
            }

            // Clearing the exit option makes a later setValue without a new OK take the else
            // branch.
            _mapProjectionSelectionPanel.resetExitOption();
        }

        @Override
        public Component getCustomEditor() {
            // Centres the dialog on the main application window each time the sheet asks for the
            // editor.
            _mapProjectionSelectionPanel.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
            return _mapProjectionSelectionPanel;
        }

        @Override
        public boolean supportsCustomEditor() {
            return true;
        }
    }

}
