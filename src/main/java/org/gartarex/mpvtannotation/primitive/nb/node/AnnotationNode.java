/*
 * Leaf tree node for one annotation shape that shows the shape's name and an icon drawn from the
 * shape itself, and hands the shape over as its own Transferable when dragged.
 */
package org.gartarex.mpvtannotation.primitive.nb.node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.io.IOException;

import org.gartarex.mpvtannotation.IAnnotationShape;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;

public class AnnotationNode extends AbstractNode {

    private final IAnnotationShape _annotationShape;
    private Image _icon = null;

    public AnnotationNode (IAnnotationShape annotationShape) {
        super(Children.LEAF);
        _annotationShape = annotationShape;

        setDisplayName(_annotationShape.getName());
    }

    @Override
    public Image getIcon(int type) {
        // The icon is drawn once and cached, so the type of the first request fixes its size;
        // later requests for the other size get the same image.
        if (_icon == null) {
            int iconSize = 16;
            if (type == BeanInfo.ICON_COLOR_32x32 || type == BeanInfo.ICON_MONO_32x32) {
                iconSize = 32;
            }
            _icon = new BufferedImage(iconSize, iconSize, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = (Graphics2D)_icon.getGraphics();
            try {
                g2d.setColor(Color.black);
                // The drawing box ends at iconSize - 1, so its far edges fall on the image's last
                // pixel row and column.
                Rectangle r = new Rectangle(0, 0, iconSize - 1, iconSize - 1);
                _annotationShape.drawShapes(g2d, r);
            } finally {
                // Disposing in finally releases the graphics context even if drawShapes throws.
                g2d.dispose();
            }

        }
        return(_icon);
    }

    @Override
    public Transferable drag() throws IOException{
        return _annotationShape;
    }

}
