/*
 * Supplies the NetBeans palette with no actions of its own. Every array getter returns a new
 * zero-length array rather than null, and getPreferredAction returns null, so the palette, its
 * categories and its items show no extra menu entries.
 */
package org.gartarex.mpvtannotation.primitive.nb.action;

import javax.swing.Action;

import org.netbeans.spi.palette.PaletteActions;
import org.openide.util.Lookup;

/**
 * Actions of the annotation palette. The palette only offers its shapes for dragging onto a map,
 * so it adds no import, palette, category or item actions, and has no preferred action: a double
 * click on a shape does nothing.
 */
public class AnnotationPaletteActions extends PaletteActions {

    public AnnotationPaletteActions() {
    }

    @Override
    public Action[] getImportActions() {
        return new Action[0];
    }

    @Override
    public Action[] getCustomPaletteActions() {
        return new Action[0];
    }

    @Override
    public Action[] getCustomCategoryActions(Lookup category) {
        return new Action[0];
    }

    @Override
    public Action[] getCustomItemActions(Lookup item) {
        return new Action[0];
    }

    @Override
    public Action getPreferredAction(Lookup item) {
        return null;
    }
}
