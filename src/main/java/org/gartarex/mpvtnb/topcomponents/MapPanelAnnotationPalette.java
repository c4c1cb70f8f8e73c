/*
 * Builds the annotation palette for map panels once per run and hands out the same
 * PaletteController afterwards. The first getPalette call picks the source: null selects the
 * default shapes, while a JDOM Document or any other object is read by AnnotationShapeFactory, and
 * the shapes become nodes under one root. The source's hashCode is stored so later calls can check
 * they ask for the same source; asking for a different one throws.
 */
package org.gartarex.mpvtnb.topcomponents;

import java.util.List;

import org.jdom.Document;
import org.gartarex.mpvtannotation.AnnotationShapeFactory;
import org.gartarex.mpvtannotation.IAnnotationShape;
import org.gartarex.mpvtannotation.primitive.nb.action.AnnotationPaletteActions;
import org.gartarex.mpvtannotation.primitive.nb.node.AnnotationRootContainer;
import org.netbeans.spi.palette.PaletteController;
import org.netbeans.spi.palette.PaletteFactory;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Node;

public class MapPanelAnnotationPalette {

    /**
     * Stays null until a constructor call completes, so a failed build leaves the next call free
     * to try again.
     */
    private static MapPanelAnnotationPalette MyMapPanelAnnotationPalette = null;
    private PaletteController _palette = null;
    /**
     * Zero marks the default palette, so a later null request succeeds only while this is 0; a
     * source whose hashCode is 0 is treated the same way.
     */
    private int _paletteChecksum = 0;

    /** 
     * @param annotationDocRef - The annotations themselves. If null, default annotations will be used.
     */
    private MapPanelAnnotationPalette(Object annotationDocRef) throws Exception {

        List<IAnnotationShape> shapes;

        if (annotationDocRef == null) {
            shapes = AnnotationShapeFactory.getDefaultAnnotations();
        } else if (annotationDocRef instanceof Document) {
            shapes = AnnotationShapeFactory.getAnnotationShapes((Document) annotationDocRef);
        } else {
            shapes = AnnotationShapeFactory.getAnnotationShapes(annotationDocRef);
        }

        // Throwing here prevents the palette from being built from a null list and keeps the
        // singleton unset.
        if (shapes == null) {
            throw new Exception("Annotation shapes could not be read.");
        }

        Node root = new AbstractNode(new AnnotationRootContainer(shapes));

        _palette = PaletteFactory.createPalette(root, new AnnotationPaletteActions());

        if (annotationDocRef == null) {
            _paletteChecksum = 0;
        } else {
            _paletteChecksum = annotationDocRef.hashCode();
        }

    }

    /**
     * Before any palette exists this builds the default one; afterwards it returns the existing
     * palette whatever source built it.
     */
    public synchronized static PaletteController getPalette() throws Exception {
        if (MyMapPanelAnnotationPalette == null) {
            return getPalette(null);
        } else {
            return MyMapPanelAnnotationPalette._palette;
        }
    }

    public synchronized static PaletteController getPalette(Object annotationDocRef) throws Exception {
        if (MyMapPanelAnnotationPalette != null) {
            if (annotationDocRef != null) {
                // Sources are matched by hashCode only: if document A built the palette, asking
                // with A again returns it, while a document B with a different hash throws.
                if (annotationDocRef.hashCode() == MyMapPanelAnnotationPalette._paletteChecksum) {
                    return MyMapPanelAnnotationPalette._palette;
                } else {
                    throw new Exception("The palette that the app uses has already been specified and cannot be changed.");
                }
            } else {
                if (MyMapPanelAnnotationPalette._paletteChecksum == 0) {
                    return MyMapPanelAnnotationPalette._palette;
                } else {
                    throw new Exception("The palette that the app uses has already been specified and cannot be changed.");
                }
            }
        } else {
            // If the constructor throws, the field stays null and the exception reaches the
            // caller.
            MyMapPanelAnnotationPalette = new MapPanelAnnotationPalette(annotationDocRef);
            return MyMapPanelAnnotationPalette._palette;
        }
    }

}
