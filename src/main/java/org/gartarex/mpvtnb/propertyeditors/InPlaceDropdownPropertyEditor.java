/*
 * A property editor that shows a fixed list of strings as a dropdown in the sheet and holds the
 * selected string as its text. A pick goes through setAsText, which stores it and notifies
 * registered listeners, while setValue stores silently. A custom editor is offered only when an
 * external editor was given, and getCustomEditor delegates to it.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

public class InPlaceDropdownPropertyEditor extends PropertyEditorSupport {

    /**
     * Returned as-is by getTags as the dropdown choices.
     */
    String[] _values;
    String _defaultValue;
    /**
     * May be null, in which case supportsCustomEditor reports false.
     */
    PropertyEditorSupport _externalCustomEditor;

    public InPlaceDropdownPropertyEditor(String[] values, String defaultValue, PropertyEditorSupport externalCustomEditor) {
        _values = values;
        _defaultValue = defaultValue;
        _externalCustomEditor = externalCustomEditor;
    }

    @Override
    public String[] getTags() {
        return _values;
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        _defaultValue = text;
        // Fires with no property name and no old or new value, so listeners must read getAsText to
        // learn the pick.
        super.firePropertyChange();
    }

    @Override
    public void setValue(Object value) {
        // The sheet hands in the value to show; only a pick (setAsText) notifies the listeners.
        _defaultValue = (String) value;
    }

    @Override
    public String getAsText() {
        return _defaultValue;
    }

    @Override
    public java.awt.Component getCustomEditor() {
        //always use the external custom editor
        return _externalCustomEditor.getCustomEditor();
    }

    @Override
    public boolean supportsCustomEditor() {
        // False when no external editor was given, so the sheet offers no custom editor button.
        return _externalCustomEditor != null;
    }

}
