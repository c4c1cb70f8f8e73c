/*
 * Scale property shown as a dropdown of the scale manager's names, with a ScaleEditorWrapperHelper
 * as its custom editor and the dialog's own scale dropdown disabled. Choices reach the workspace
 * through propertyChange rather than setValue. resetPropertyChoices pushes the workspace's current
 * list and selection back into the dropdown after they change elsewhere.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.nodes.PropertySupport;

public class ScaleNameEditor extends PropertySupport.ReadWrite<String>
        implements PropertyChangeListener {

    public static final String PROPERTYNAME = "ScaleName";
    public static final String PROPERTYDISPLAY = "Scale";
    public static final String PROPERTYDESCRIPTION = "Set the z scale to use for the map";
    private final ICommonWorkspaceSettings _workspaceSettings;
    /**
     * resetPropertyChoices reads and replaces this editor's _values field directly.
     */
    private InPlaceDropdownPropertyEditor _scalePropEditor;

    public ScaleNameEditor(ICommonWorkspaceSettings workspaceSettings) {
        super(PROPERTYNAME, String.class, PROPERTYDISPLAY, PROPERTYDESCRIPTION);
        _workspaceSettings = workspaceSettings;
        // The choices and the selection are snapshots taken here; they stay as they are until
        // resetPropertyChoices refreshes them.
        _scalePropEditor = new InPlaceDropdownPropertyEditor(_workspaceSettings.getScaleManager().getScaleNames(),
                _workspaceSettings.getScaleName(),
                new ScaleEditorWrapperHelper(_workspaceSettings, true));
        _scalePropEditor.addPropertyChangeListener(this);
    }

    @Override
    public String getValue() throws IllegalAccessException, InvocationTargetException {
        return _workspaceSettings.getScaleName();
    }

    @Override
    public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        return _scalePropEditor;
    }

    /**
     * Use PropertyEditor to report this change.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String s = _scalePropEditor.getAsText();
        // The equality check avoids writing back a name the workspace already holds, for example
        // when the dropdown reports the current selection again.
        if (s != null && !s.equals(_workspaceSettings.getScaleName())) {
            _workspaceSettings.setScaleName(s);
        }
    }

    /**
     * Call after scales are added, removed or renamed, or after the scale is changed outside this
     * property, so the dropdown matches the workspace.
     */
    public void resetPropertyChoices() {
        // Arrays.equals compares element by element in order, so a list that is only reordered
        // also counts as changed and is replaced.
        if (!Arrays.equals(_scalePropEditor._values, _workspaceSettings.getScaleManager().getScaleNames())) {
            _scalePropEditor._values = _workspaceSettings.getScaleManager().getScaleNames();
        }
        // equals is called on the editor's text, so getAsText must not return null at this point.
        if (!_scalePropEditor.getAsText().equals(_workspaceSettings.getScaleName())) {
            _scalePropEditor.setAsText(_workspaceSettings.getScaleName());
        }
    }
} // ScaleNameEditor
