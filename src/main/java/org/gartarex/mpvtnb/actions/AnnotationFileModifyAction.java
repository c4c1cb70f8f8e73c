/*
 * Removes, activates or deactivates an annotation file in the workspace settings; the kind of
 * change is fixed at construction and appears in the label, e.g. "Remove annotations file". The
 * target is looked up in the current settings list by filename, ignoring case, and two null
 * filenames count as a match. Each change is followed by firing the annotation layer change event.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;

/**
 * Class containing the action object associated with annotation file modifications.
 */
public class AnnotationFileModifyAction extends AbstractAction {

    private ActionType _actionType;
    private ICommonWorkspaceSettings _settings;
    /**
     * Only its filename is used here; the matching entry from the settings list is the one that
     * gets changed.
     */
    private AnnotationFile _file;

    public static enum ActionType {

        Remove,
        Deactivate,
        Activate
    };

    public AnnotationFileModifyAction(ActionType actionType, ICommonWorkspaceSettings settings, AnnotationFile file) {
        super(actionType.toString() + " annotations file");
        _actionType = actionType;
        _settings = settings;
        _file = file;
    }

    public void actionPerformed(ActionEvent e) {
        List<AnnotationFile> files = _settings.getAnnotationFiles(false);
        if (files == null) {
            return;
        }
        AnnotationFile file = null;
        for (AnnotationFile af : files) {
            if ((af.getFilename() == null && _file.getFilename() == null)
                    || (af.getFilename() != null && af.getFilename().equalsIgnoreCase(_file.getFilename()))) {
                file = af;
                break;
            }
        }
        if (file == null) {
            return;
        }
        if (_actionType == ActionType.Remove) {
            // Loops until remove returns false, dropping every entry equal to the match, then
            // stores the list back into the settings.
            while (files.remove(file)) {
            }
            _settings.setAnnotationFiles(files);
            _settings.fireAnnotationLayerPropertyChangedEvent();
        }
        // The action types are exclusive, so a Remove never also reaches the activate or
        // deactivate branches.
        if (_actionType == ActionType.Activate) {
            file.setActive(true);
            _settings.fireAnnotationLayerPropertyChangedEvent();
        } else if (_actionType == ActionType.Deactivate) {
            file.setActive(false);
            _settings.fireAnnotationLayerPropertyChangedEvent();
        }

    }
}
