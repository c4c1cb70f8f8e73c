/*
 * Unit system property shown as a dropdown of UnitConversion.UNITFAMILY strings, with the current
 * unit family preselected. The dropdown's change events drive propertyChange, which parses the
 * selected text back into a UNITFAMILY constant and stores it on the manager. setValue is left
 * empty.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtutil.util.UnitConversion;
import org.openide.nodes.PropertySupport;

public class UnitSystemEditor extends PropertySupport.ReadWrite<String>
        implements PropertyChangeListener {

    public static final String PROPERTYNAME = "UnitSystemEditor";
    public static final String PROPERTYDISPLAY = "Units System";
    public static final String PROPERTYDESCRIPTION = "Set the unit system to use for all Z unit values";
    private final IWorkstationManager _workspaceSettings;
    private InPlaceDropdownPropertyEditor _unitsPropEditor;

    public UnitSystemEditor(IWorkstationManager workspaceSettings) {
        super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
        _workspaceSettings = workspaceSettings;
        // Choices come from getStrings and the selection from toString. propertyChange uses
        // valueOf, so each listed string must equal a constant's name, or parsing throws
        // IllegalArgumentException.
        _unitsPropEditor = new InPlaceDropdownPropertyEditor(UnitConversion.UNITFAMILY.getStrings(), _workspaceSettings.getUnitSystem().toString(), null);
        // Without this registration a dropdown choice would never reach the manager, since
        // setValue stores nothing.
        _unitsPropEditor.addPropertyChangeListener(this);
    }

    @Override
    public String getValue() throws IllegalAccessException, InvocationTargetException {
        // Uses toString, the same form compared in propertyChange.
        return _workspaceSettings.getUnitSystem().toString();
    }

    @Override
    public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        return _unitsPropEditor;
    }

    /**
     * Use PropertyEditor to report this change.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String s = _unitsPropEditor.getAsText();
        // Comparing with toString skips a write when the dropdown reports the unit family already
        // in effect.
        if (s != null && !s.equals(_workspaceSettings.getUnitSystem().toString())) {
            _workspaceSettings.setUnitSystem(UnitConversion.UNITFAMILY.valueOf(s));
        }
    }

} // UnitSystemEditor
