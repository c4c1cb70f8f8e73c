/*
 * Opens a modal AnnotationDialog for one annotation and, on OK, swaps the edited annotation into
 * the annotation files of the map panel settings. Matching is by reference identity with the
 * annotation given at construction. When a match is found, the background painter's annotation
 * layer is invalidated, images are merged and the panel repaints.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.dialogs.annotation.AnnotationDialog;
import org.gartarex.mpvtgui.maplayer.AnnotationDraw;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.openide.windows.TopComponent;

/**
 * Action object to enable edit/customize actions of selected annotation.
 */
public class AnnotationDialogAction extends AbstractAction {

    MapPanel _mapPanel;
    /**
     * Compared by reference, so it must be the same object held in an annotation file's list for
     * the edit to be stored.
     */
    IAnnotationCustomizer _annotation;
    AnnotationCoordinateInfo _annotationCoordinateInfo;

    public AnnotationDialogAction(MapPanel mapPanel, IAnnotationCustomizer annotation,
            AnnotationCoordinateInfo annotationCoordinateInfo) {
        super("Customize...");
        putValue(AbstractAction.SHORT_DESCRIPTION, "Customize selected annotation...");
        _mapPanel = mapPanel;
        _annotation = annotation;
        _annotationCoordinateInfo = annotationCoordinateInfo;
    }

    public void actionPerformed(ActionEvent e) {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        AnnotationDialog dlg = new AnnotationDialog(javax.swing.SwingUtilities.windowForComponent(tc), true, _annotation,
                _annotationCoordinateInfo);
        dlg.setLocationRelativeTo(javax.swing.SwingUtilities.windowForComponent(tc));
        dlg.setVisible(true);

        if (dlg.getExitOption() != javax.swing.JOptionPane.OK_OPTION) {
            return;
        }

        IAnnotationCustomizer modifiedAnnotation = dlg.getModifiedAnnotation();

        boolean found = false;
        List<org.gartarex.mpvtannotation.util.AnnotationFile> files =
                _mapPanel.getMapPanelSettings().getAnnotationFiles(false);

        if (files != null) {
            for (AnnotationFile f : files) {
                // The search stops at the first identical entry; the found check and the break
                // both end the inner loop.
                for (int i = 0; !found && i < f.getAnnotations().size(); i++) {
                    if (f.getAnnotations().get(i) == _annotation) {
                        f.getAnnotations().set(i, modifiedAnnotation);
                        found = true;
                        break;
                    }
                }
                // This check runs after each file, so only the first file holding the annotation
                // is updated and the redraw happens once. If no file matches, the edited
                // annotation is dropped and nothing is redrawn.
                if (found) {
                    // Only the annotation layer is invalidated, then a merge is forced so the
                    // repaint shows the new annotation.
                    _mapPanel.getBackgroundPainter().setLayerInvalid(AnnotationDraw.class);
                    _mapPanel.getBackgroundPainter().forceImageMerge();

                    _mapPanel.repaint();

                    return;
                }
            }
        }

    }
}
