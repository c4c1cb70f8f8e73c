/*
 * Swing action that applies one fixed edit to a single annotation held in the workspace's
 * annotation files: removing it, copying it into a file, or setting or clearing its high or low
 * visibility threshold. The action kind, the annotation and optional coordinate info are set once
 * in the constructor, and actionPerformed branches on the kind. Edits to a file's list are
 * followed by fireAnnotationLayerPropertyChangedEvent so that listeners learn of the change.
 * getValue supplies the menu label for each kind. Annotations are matched by identity (==), not by
 * equals.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.windows.TopComponent;

public class AnnotationModifyAction extends AbstractAction {

    ICommonWorkspaceSettings _settings;
    IAnnotationCustomizer _annotation;
    Action _action;
    /**
     * Only read by SetLoThresh and SetHiThresh; when it is null, those two actions change nothing.
     */
    AnnotationCoordinateInfo _annotationCoordinateInfo;

    public static enum Action {

        Delete, Hide, Show, Add, Duplicate, RemoveLoThresh, SetLoThresh, 
        RemoveHiThresh, SetHiThresh
    };

    /**
     * Leaves the coordinate info null, so threshold-setting actions built through this constructor
     * have no effect.
     */
    public AnnotationModifyAction(ICommonWorkspaceSettings settings, IAnnotationCustomizer annotation, Action action) {
        this(settings,annotation, null, action);
    }
    
        public AnnotationModifyAction(ICommonWorkspaceSettings settings, IAnnotationCustomizer annotation, AnnotationCoordinateInfo annotationCoordinateInfo, Action action) {
        _settings = settings;
        _annotation = annotation;
        _annotationCoordinateInfo = annotationCoordinateInfo;
        _action = action;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (_action == Action.Delete) {
            boolean found = false;
            // Scans the files in order for the first list entry identical to the annotation; the
            // inner break and the outer found check stop after one removal, so the same object in
            // a second file stays.
            for (AnnotationFile f : _settings.getAnnotationFiles(false)) {
                List<IAnnotationCustomizer> annotations = f.getAnnotations();
                for (int i = 0; i < annotations.size(); i++) {
                    if (annotations.get(i) == _annotation) {
                        // Removing and then breaking at once means the loop never reads the
                        // shifted indexes; the file is also flagged modified so the removal is
                        // recorded against it.
                        annotations.remove(i);
                        f.setModified(true);
                        _settings.fireAnnotationLayerPropertyChangedEvent();
                        found = true;
                        break;
                    }
                }

                if (found) {
                    break;
                }
            }
        } else if (_action == Action.Duplicate) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            AnnotationFile selectedFile = null;
            // With exactly one file, that file is used without asking; with any other count,
            // including zero, a dialog lets the user pick the target.
            if (_settings.getAnnotationFiles(false).size() != 1) {
                AnnotationFile[] annotationFilesArray = _settings.getAnnotationFiles(false).toArray(new AnnotationFile[0]);

                // Finds the file that already holds the annotation so that the dialog preselects
                // it; if no file holds it, the dialog starts with no selection.
                for (AnnotationFile f : _settings.getAnnotationFiles(false)) {
                    List<IAnnotationCustomizer> annotations = f.getAnnotations();
                    for (int i = 0; i < annotations.size(); i++) {
                        if (annotations.get(i) == _annotation) {
                            selectedFile = f;
                            break;
                        }
                    }

                    if (selectedFile != null) {
                        break;
                    }
                }
                // showInputDialog returns null when the user cancels, and that null skips the
                // duplication below.
                selectedFile = (AnnotationFile) JOptionPane.showInputDialog(tc, "Duplicate to file:", "Select file to place duplicate in",
                        JOptionPane.QUESTION_MESSAGE, new ImageIcon(), annotationFilesArray, selectedFile);
            }
            else
            {
                 selectedFile = _settings.getAnnotationFiles(false).get(0);
            }

            if (selectedFile != null) {
                IAnnotationCustomizer newAnnotation = null;
                try {
                    newAnnotation = (IAnnotationCustomizer) _annotation.clone();
                } catch (CloneNotSupportedException ex) {
                }
                // The copy is appended to the end of the chosen file's list, after its existing
                // annotations.
                selectedFile.getAnnotations().add(newAnnotation);
                _settings.fireAnnotationLayerPropertyChangedEvent();
            }
        } else if (_action == Action.RemoveHiThresh) {
            // NaN is the value this action stores to remove a threshold.
            _annotation.setHiVisibilityThreshold(Double.NaN);
        } else if (_action == Action.SetHiThresh) {
            if(_annotationCoordinateInfo != null)
            {
                // The unitless map scale from the coordinate info given at construction becomes
                // the new threshold.
                _annotation.setHiVisibilityThreshold(_annotationCoordinateInfo.getUnitlessMapScale());
            }
        } else if (_action == Action.RemoveLoThresh) {
            _annotation.setLoVisibilityThreshold(Double.NaN);
        } else if (_action == Action.SetLoThresh) {
            if(_annotationCoordinateInfo != null)
            {
                _annotation.setLoVisibilityThreshold(_annotationCoordinateInfo.getUnitlessMapScale());
            }
        } else {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, "Error, selected action " + _action.toString() + " not implemented");
        }
    }

    @Override
    public Object getValue(String key) {
        // Only the Name key (Action.NAME) is handled, matched case-insensitively. The first five
        // kinds show their constant name, e.g. "Duplicate", and the threshold kinds get readable
        // labels. Any other key goes to the superclass.
        if (key.equalsIgnoreCase("Name")) {
            switch (_action) {
                case Delete:
                    return _action.toString();
                case Hide:
                    return _action.toString();
                case Show:
                    return _action.toString();
                case Add:
                    return _action.toString();
                case Duplicate:
                    return _action.toString();
                case RemoveLoThresh:
                    return "Remove Low View Threshold";  
                case SetLoThresh:
                    return "Set Low View Threshold";
                case RemoveHiThresh:
                    return "Remove High View Threshold";
                case SetHiThresh:
                    return "Set High View Threshold";
            }
        }
        return super.getValue(key);

    }
}
