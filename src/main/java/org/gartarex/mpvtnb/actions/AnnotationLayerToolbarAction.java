package org.gartarex.mpvtnb.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.gartarex.mpvtnb.ui.AnnotationToolbar;
import org.openide.util.actions.Presenter;

/**
 * Dummy action used to provide the annotation toolbar as a toolbar presenter.
 */
public class AnnotationLayerToolbarAction extends AbstractAction implements Presenter.Toolbar {

    /**
     * Does nothing; only the toolbar presenter below is used.
     */
    public void actionPerformed(ActionEvent e) {
    }

    public Component getToolbarPresenter() {
        // The toolbar shows the annotation toolbar component in place of a button.
        return AnnotationToolbar.getInstance();
    }
}
