/*
 * Tests that annotations written by AnnotationFile reload with the same shape, label and settings,
 * that a reloaded shape still draws and moves as expected, and that shape XML reads decimals the
 * same whatever the default locale. Further tests check that ranking reorders the list and marks
 * the file modified, that a file naming an unknown shape loads invalid and empty, and that an
 * unreadable attribute schema keeps its stored entries. Shapes come from the default catalogue,
 * turned by convertToMap into a map keyed by shape name. Files go only to the TemporaryFolder, and
 * the one Preferences node used is removed in a finally block.
 */
package org.gartarex.mpvtannotation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;

import org.gartarex.mpvtannotation.AnnotationShape;
import org.gartarex.mpvtannotation.AnnotationShapeFactory;
import org.gartarex.mpvtannotation.IAnnotationShape;
import org.gartarex.mpvtannotation.materialized.AbsoluteAnnotationCustomizer;
import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtgui.prefs.attribute.AttributeManager;
import org.gartarex.mpvtgui.prefs.attribute.PointAttribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Annotations placed on a map are written to an XML file and read back against the base shapes
 * of the palette catalogue.
 */
public class AnnotationFileTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so file names can repeat
     * across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedAnnotationsReloadWithTheirShapeAndSettings() throws Exception {
        // Lookups such as "Rectangle" and "Ellipse" rely on those names being keys of this map; a
        // missing name gives null and the customizer would get no shape.
        Map<String, IAnnotationShape> shapes = AnnotationShapeFactory.convertToMap(AnnotationShapeFactory.getDefaultAnnotations());
        AbsoluteAnnotationCustomizer placed = new AbsoluteAnnotationCustomizer(shapes.get("Rectangle"), new Point(50, 40), 1000.0, new Dimension(200, 100));
        placed.setLabel("Gage 12");
        placed.setLineWidth(3);
        List<IAnnotationCustomizer> annotations = new ArrayList<IAnnotationCustomizer>();
        annotations.add(placed);

        String filename = new File(tmp.getRoot(), "notes.xml").getPath();
        AnnotationFile file = new AnnotationFile(filename, true);
        file.setAnnotations(annotations);
        // Saving writes the list to the path given above and clears the modified flag, which the
        // next line checks.
        file.saveAnnotations();
        assertFalse(file.isModified());

        // A second AnnotationFile over the same path must read the annotations back from the XML
        // on disk, not from the first instance's list.
        AnnotationFile reloaded = new AnnotationFile(filename, true);
        List<IAnnotationCustomizer> back = reloaded.getAnnotations();
        assertTrue(reloaded.isValidFile());
        assertEquals(1, back.size());
        assertTrue(back.get(0) instanceof AbsoluteAnnotationCustomizer);
        assertEquals("Rectangle", back.get(0).getShape().getName());
        assertEquals("Gage 12", back.get(0).getLabel());
        // This relies on the customizer's equals, so whatever fields it compares, such as the line
        // width of 3 set above, must survive the round trip.
        assertEquals(placed, back.get(0));
    }

    @Test
    public void reloadedEllipseIsDrawnAsEllipse() throws Exception {
        Map<String, IAnnotationShape> shapes = AnnotationShapeFactory.convertToMap(AnnotationShapeFactory.getDefaultAnnotations());
        List<IAnnotationCustomizer> annotations = new ArrayList<IAnnotationCustomizer>();
        annotations.add(new AbsoluteAnnotationCustomizer(shapes.get("Ellipse"), new Point(100, 50), 1000.0, new Dimension(200, 100)));
        String filename = new File(tmp.getRoot(), "ellipse.xml").getPath();
        AnnotationFile file = new AnnotationFile(filename, true);
        file.setAnnotations(annotations);
        file.saveAnnotations();

        IAnnotationCustomizer back = new AnnotationFile(filename, true).getAnnotations().get(0);
        // The coordinate info's screen rectangle is 0,0,200,100, the same size as the image below,
        // so the enclosing rectangle lands inside the image.
        AnnotationCoordinateInfo info = new AnnotationCoordinateInfo(new Rectangle(0, 0, 200, 100), null, 1000.0, null);
        // A new ARGB image is all zero, fully transparent, so any non-zero pixel read later was
        // painted by drawShapes.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        back.getShape().drawShapes(g, back, info, false, new HashMap<>());
        g.dispose();
        // getBounds rounds the Rectangle2D outward to integer pixels, giving indices that getRGB
        // accepts.
        Rectangle box = back.getEnclosingScreenRectangle(info, null, false).getBounds();
        // the outline passes the middle of the box's left side but not its corner
        assertTrue(image.getRGB(box.x, box.y + box.height / 2) != 0);
        // A rectangle outline would paint the box's corner; an ellipse leaves it transparent, so
        // this line tells the two apart after reload.
        assertEquals(0, image.getRGB(box.x, box.y));
    }

    @Test
    public void movedAnnotationReportsItsNewRectangle() throws Exception {
        Map<String, IAnnotationShape> shapes = AnnotationShapeFactory.convertToMap(AnnotationShapeFactory.getDefaultAnnotations());
        AbsoluteAnnotationCustomizer placed = new AbsoluteAnnotationCustomizer(shapes.get("Rectangle"), new Point(50, 40), 1000.0, new Dimension(200, 100));
        AnnotationCoordinateInfo info = new AnnotationCoordinateInfo(new Rectangle(0, 0, 200, 100), null, 1000.0, null);
        Rectangle2D before = placed.getEnclosingScreenRectangle(info, null, false);

        // The screen location moves 100 pixels right, from x 50 to x 150, with y unchanged.
        placed.setScreenLoc(new Point2D.Double(150, 40), info);
        Rectangle2D after = placed.getEnclosingScreenRectangle(info, null, false);
        // The enclosing rectangle must shift by the same 100 pixels, with a tolerance of 1e-9.
        assertEquals(before.getX() + 100, after.getX(), 1e-9);
        // The call with the last argument true must give the same rectangle as the false call
        // after the move.
        assertEquals(placed.getEnclosingScreenRectangle(info, null, true), after);
    }

    @Test
    public void shapeDecimalsReadTheSameWhereTheLocaleWritesCommas() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so a locale-sensitive parse of "12.5"
        // would misread the anchor point.
        Locale.setDefault(Locale.GERMANY);
        try {
            // A minimal shape element with a name, an anchor point of x 12.5 and one rectangle
            // segment.
            Element e = new SAXBuilder().build(new StringReader("<annotation name=\"Half\"><anchorPoint x=\"12.5\" y=\"50\"/>"
                    + "<segments><segment type=\"rectangle\" x=\"0\" y=\"0\" w=\"100\" h=\"100\"/></segments></annotation>")).getRootElement();
            assertEquals(12.5, new AnnotationShape(e).getAnchorPoint().getX(), 1e-9);
        } finally {
            // Restoring the locale in finally keeps a failed assertion from leaving other tests in
            // the German locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void rankMovesAnnotationInDrawingOrder() throws Exception {
        Map<String, IAnnotationShape> shapes = AnnotationShapeFactory.convertToMap(AnnotationShapeFactory.getDefaultAnnotations());
        AbsoluteAnnotationCustomizer low = new AbsoluteAnnotationCustomizer(shapes.get("Circle"), new Point(10, 10), 1000.0, new Dimension(200, 100));
        low.setLabel("low");
        AbsoluteAnnotationCustomizer high = new AbsoluteAnnotationCustomizer(shapes.get("Arrow"), new Point(20, 20), 1000.0, new Dimension(200, 100));
        high.setLabel("high");
        List<IAnnotationCustomizer> annotations = new ArrayList<IAnnotationCustomizer>();
        annotations.add(low);
        annotations.add(high);
        // With a null file name the list is only held in memory; this test never saves.
        AnnotationFile file = new AnnotationFile(null, true);
        file.setAnnotations(annotations);

        // movetobottom takes "high" from index 1 to index 0 of the list, as the next line checks.
        file.setRank(high, AnnotationFile.RankAdjuster.movetobottom);
        assertEquals("high", file.getAnnotations().get(0).getLabel());
        // A reordering counts as a change, just as adding or editing does.
        assertTrue(file.isModified());
    }

    @Test
    public void annotationOfUnknownShapeMakesFileInvalid() throws Exception {
        File f = tmp.newFile("bad.xml");
        FileWriter w = new FileWriter(f);
        // The only annotation names a shape that the default catalogue does not have.
        w.write("<materializedAnnotations><absoluteAnnotation><shapeAssociation value=\"NoSuchShape\"/></absoluteAnnotation></materializedAnnotations>");
        w.close();

        AnnotationFile file = new AnnotationFile(f.getPath(), true);
        // The flag is set to true before the annotations are read; the assertions below expect an
        // invalid file to report false anyway.
        file.setDropTarget(true);
        // The annotation with the unknown shape is not returned, so the list is empty.
        assertTrue(file.getAnnotations().isEmpty());
        assertFalse(file.isValidFile());
        assertFalse(file.isDropTarget());
    }

    @Test
    public void fileNotCreatedYetIsValidAndEmpty() throws Exception {
        // The path does not exist yet, so the file is treated as new: no annotations, yet still
        // valid.
        AnnotationFile file = new AnnotationFile(new File(tmp.getRoot(), "new.xml").getPath(), true);
        assertTrue(file.getAnnotations().isEmpty());
        assertTrue(file.isValidFile());
    }

    @Test
    public void unreadableAttributeSchemaKeepsItsStoredEntries() throws Exception {
        // A node of its own under the user root keeps test entries apart from other settings; the
        // finally block removes it again.
        Preferences prefs = Preferences.userRoot().node("AnnotationFileTestSchemas");
        try {
            Preferences schema = prefs.node("schemas").node("roads");
            // The point entry holds a valid attribute string taken from the defaults.
            schema.node("points").put("Gage", PointAttribute.getDefaultPrefs().get(0).toString());
            // The lines entry cannot be parsed, so the whole "roads" schema fails to load and
            // getSchema returns null.
            schema.node("lines").put("River", "unreadable");
            AttributeManager manager = new AttributeManager(prefs, false);
            assertNull(manager.getSchema("roads"));
            // Writing the preferences back must leave the entries of the schema that failed to
            // load untouched, as the next line checks.
            manager.updatePrefs(false);
            assertEquals("unreadable", schema.node("lines").get("River", null));
        } finally {
            prefs.removeNode();
        }
    }
}
