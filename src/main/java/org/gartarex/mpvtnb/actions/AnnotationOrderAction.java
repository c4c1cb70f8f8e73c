/*
 * Menu action that moves one annotation within its file's list by passing a fixed RankAdjuster to
 * AnnotationFile.setRank. actionPerformed finds the annotation by identity across the workspace's
 * files, applies the adjustment at its index and fires the annotation-layer change event.
 * isEnabled repeats the same search to disable moves that cannot apply, and getValue gives the
 * menu label for each adjuster.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;

public class AnnotationOrderAction extends AbstractAction {

    ICommonWorkspaceSettings _settings;
    IAnnotationCustomizer _annotation;
    AnnotationFile.RankAdjuster _rankAdjuster;

    public AnnotationOrderAction(ICommonWorkspaceSettings settings, IAnnotationCustomizer annotation, AnnotationFile.RankAdjuster rankAdjuster) {
        _settings = settings;
        _annotation = annotation;
        _rankAdjuster = rankAdjuster;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

                    // Stops at the first identical match, so only one file is reordered.
                    boolean found = false;
            for (AnnotationFile f : _settings.getAnnotationFiles(false)) {
                List<IAnnotationCustomizer> annotations = f.getAnnotations();
                for (int i = 0; i < annotations.size(); i++) {
                    if (annotations.get(i) == _annotation) {
                        // Passes the annotation's current index; how the list is reordered is
                        // decided by setRank.
                        f.setRank(i, _rankAdjuster);
                        _settings.fireAnnotationLayerPropertyChangedEvent();
                        found = true;
                        break;
                    }
                }

                if (found) {
                    break;
                }
            }

    }

    @Override
    public Object getValue(String key) {
        if (key.equalsIgnoreCase("Name")) {
            // Handles only the Name key; any other key goes to the superclass.
            switch (_rankAdjuster) {
                case movetotop:
                    return "Move to top";
                case moveup:
                    return "Move up";
                case movedown:
                    return "Move down";
                case movetobottom:
                    return "Move to bottom";
            }
        }
        return super.getValue(key);
    }

    @Override
    public boolean isEnabled() {
            // Uses the same identity search as actionPerformed; if no file holds the annotation,
            // the method falls through to false.
            for (AnnotationFile f : _settings.getAnnotationFiles(false)) {
                List<IAnnotationCustomizer> annotations = f.getAnnotations();
                for (int i = 0; i < annotations.size(); i++) {
                    if (annotations.get(i) == _annotation) {
                        if(annotations.size() < 2)
                        {
                            return false; // No enablement if there is only 1 annotation in this file
                        }
                        
                        // Move to top and move up are disabled at the last index, and move down
                        // and move to bottom at index 0. For example, in a list of 3, index 2
                        // disables the first pair and index 0 disables the second.
                        switch (_rankAdjuster) {
                case movetotop:
                case moveup:
                    if(i == (annotations.size() - 1))
                    {
                        return false;
                    }
                    break;
                case movedown:
                case movetobottom:
                    if(i == 0)
                    {
                        return false;
                    }
                    break;
            }
                        
                        return true;
                    }
                }
            }
            
            return false;
    }
}
