package org.gartarex.mpvtgui.imageeditors;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;

/**
 * Placeholder editor for image edit modes not handled by other editor
 * types.
 */
public class UnknownModeEditor implements IImageEditor {

    ImageEditMode _imageEditMode;
    /** Constructor.  Creates a fully instantiated object ready for use. */
    public UnknownModeEditor(ImageEditMode imageEditMode) {
        _imageEditMode = imageEditMode;
    }
    /** Produces no image; always returns null. */
    public BufferedImage getImage(Point p) {
        // Callers receive null, never an image.
        return null;
    }
    /** True if this object can handle the indicated image edit mode. */
    public boolean canHandleImageMode(ImageEditMode imageEditMode) {
        // True only for the mode this editor was built with.
        return _imageEditMode == imageEditMode;
    }
    /** Does nothing */
    public boolean initialize() {
        // Reports that nothing was initialized.
        return false;
    }
    /** Does nothing */
    public boolean beginEdit() {
        return false;
    }
    /** Does nothing */
    public boolean endEdit() {
        return false;
    }
    /** Returns a fresh Dimension object */
    public Dimension getImageSize() {
        // Always a 0x0 size.
        return new Dimension();
    }
    /** Does nothing */
    public void addPropertyChangeListener(PropertyChangeListener newListener) {
    }
    /** Does nothing */
    public void removePropertyChangeListener(PropertyChangeListener newListener) {
    }
}
