/*
 * Property editor whose text is the preferred scale name, read live from the workspace's scale
 * manager, and whose custom editor is a modal ScaleDialog. Values set through the editor are
 * discarded, so the displayed text changes only when the preferred scale changes. One dialog is
 * created on first request and reused; on each later request its selection is brought back into
 * line with the workspace's scale name.
 */
package org.gartarex.mpvtnb.propertyeditors;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import org.gartarex.mpvtgui.dialogs.scaleeditors.ScaleDialog;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.windows.WindowManager;

class ScaleEditorWrapperHelper extends PropertyEditorSupport {

    private ScaleDialog _scaleDialog = null;
    private final ICommonWorkspaceSettings _workspaceSettings;
    /**
     * Passed to the dialog: true from ScaleNameEditor, false from ScaleEditorWrapper.
     */
    private final boolean _disableScaleDropdown;

    public ScaleEditorWrapperHelper(ICommonWorkspaceSettings workspaceSettings, boolean disableScaleDropdown) {
        super();
        _workspaceSettings = workspaceSettings;
        _disableScaleDropdown = disableScaleDropdown;
    }

    @Override
    public String getAsText() {
       // Uses the overridden getValue, not the value stored by PropertyEditorSupport.
       return (String)getValue();
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        // Routes to the empty setValue, so text entered here changes nothing.
        setValue(text);
    }

    @Override
    public Object getValue() {
        try {
            return _workspaceSettings.getScaleManager().getPreferredScale().getScaleName();
        } catch (Exception exception) {
            // Any failure along the chain, such as a missing scale manager or preferred scale,
            // shows as empty text instead of reaching the property sheet.
            return "";
        }
    }

    @Override
    public void setValue(Object value) {
    }
    
    @Override
    public Component getCustomEditor() {
        if (_scaleDialog == null) {
            // Modal dialog with no owner frame; it is positioned relative to the main window only
            // once, at creation.
            _scaleDialog = new ScaleDialog(null, true, _workspaceSettings, _disableScaleDropdown);
            _scaleDialog.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
        } else {
            // Exceptions during resynchronising are ignored, and the dialog is returned with its
            // previous selection.
            try {
                // On reuse, the selection is updated only when it differs from the workspace's
                // scale name, so a scale changed elsewhere shows when the dialog reopens.
                if (!_workspaceSettings.getScaleName().equals(_scaleDialog.getSelectedScaleName())) {
                    // Select the scale currently set in the workspace settings.
                    _scaleDialog.setSelectedScaleName(_workspaceSettings.getScaleName());
                }
            } catch (Exception exception) {
            }
        }
        return _scaleDialog;
    }

    @Override
    public boolean supportsCustomEditor() {
        // Makes the sheet offer a custom-editor button that opens the dialog.
        return true;
    }

}
