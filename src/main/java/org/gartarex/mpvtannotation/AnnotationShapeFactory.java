package org.gartarex.mpvtannotation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.gartarex.mpvtannotation.materialized.AbsoluteAnnotationCustomizer;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtannotation.materialized.RelativeAnnotationCustomizer;
import org.xml.sax.InputSource;

/**
 *
 * Factory object used to create annotation shapes.
 *
 */
public class AnnotationShapeFactory
{
  /**
   * Holds the list from the most recent call to getAnnotationShapes(Document), whatever file it
   * came from, not only the embedded defaults. It is public, unsynchronized and never cleared in
   * this class.
   */
  public static List<IAnnotationShape> CachedAnnotationShapeContainer = null;

  /**
   * Gets the default annotation shapes from the annotation.xml file embedded
   * in the jar file.
   * @return The default annotation shapes.
   * @throws Exception If any of the files cannot be parsed.
   */
  public static List<IAnnotationShape> getDefaultAnnotations() throws Exception
  {
    // Once any list has been parsed, the embedded file is not read again, so this may return
    // shapes parsed from another file.
    if (CachedAnnotationShapeContainer != null)
      return CachedAnnotationShapeContainer;

    // A missing resource gives a null stream, which getAnnotationShapes(Object) turns into a null
    // result, leaving the cache unset.
    InputStream is = AnnotationShapeFactory.class.getClassLoader().
      getResourceAsStream("org/gartarex/mpvtannotation/resources/annotation.xml");
    return getAnnotationShapes(is);
  }

  /**
   * Gets a list of annotation shapes contained in an object. The object must be
   * a file, a URL, an input stream, an input source or a reader of an XML file.
   * @param xmlObject An XML file, URL, input stream, input source or reader.
   * @return Annotation shapes contained in the object.
   * @throws Exception If the object cannot be parsed.
   */  
  public static List<IAnnotationShape> getAnnotationShapes(Object xmlObject) throws Exception
  {
    SAXBuilder sax = new SAXBuilder();
    // External entities are turned off so files and URLs named in a DOCTYPE are not fetched or
    // expanded while parsing.
    sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
    sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document doc = null;

    // A String is taken as a file path, not as XML text. Any other type, including null, leaves
    // doc null.
    if (xmlObject instanceof File)
      doc = sax.build((File)xmlObject);
    else if (xmlObject instanceof URL)
      doc = sax.build((URL)xmlObject);
    else if (xmlObject instanceof InputStream)
      doc = sax.build((InputStream)xmlObject);
    else if (xmlObject instanceof InputSource)
      doc = sax.build((InputSource)xmlObject);
    else if (xmlObject instanceof Reader)
      doc = sax.build((Reader)xmlObject);

     else if (xmlObject instanceof String) //handles file paths
        doc = sax.build(new File((String)xmlObject));

    // Unsupported input gives null rather than an empty list, and the cache keeps its old value.
    if (doc == null)
      return null;

    return getAnnotationShapes(doc);
  }

  /**
   * Gets a list of annotation shapes contained in an XML document.
   * @param doc XML document to be parsed.
   * @return Annotation shapes contained in the document
   * @throws Exception If an annotation shape could not be created from the XML document.
   */
  public static List<IAnnotationShape> getAnnotationShapes(Document doc) throws Exception
  {
    List<IAnnotationShape> annotationList = new ArrayList<IAnnotationShape>();

    // Only direct children named exactly "annotation" are read; other elements are skipped
    // silently. A root with none gives an empty list.
    List<Element> annotations = doc.getRootElement().getChildren("annotation");

    for (Element annotation : annotations)
    {
      AnnotationShape annotationShape = new AnnotationShape(annotation);

      annotationList.add(annotationShape);
    }

    // Replaced even by an empty list. An exception from an AnnotationShape constructor leaves the
    // previous cache in place.
    CachedAnnotationShapeContainer = annotationList;

    return annotationList;
  }

  /**
   * Converts a list of annotation shapes to a map, using the annotation name
   * as the key.
   * @param shapes An list of annotation shapes to be converted.
   * @return A map of the annotation shapes.
   * @throws Exception If the annotation shape list contains duplicate names.
   */
  public static Map<String, IAnnotationShape> convertToMap(List<IAnnotationShape> shapes) throws Exception
  {
    Map<String, IAnnotationShape> annotationMap = new HashMap<String, IAnnotationShape>(shapes.size());

    for (IAnnotationShape shape : shapes)
    {
      // Names are compared with String.equals, so names differing only in case are both kept. An
      // empty list gives an empty map.
      if (annotationMap.containsKey(shape.getName()))
        throw new Exception("Multiple annotation shapes have the same name '" + shape.getName() + "'");

      annotationMap.put(shape.getName(), shape);
    }

    return annotationMap;
  }

  /**
   * Gets the user annotations. This is only called when the annotations are
   * being loaded. Thus, all annotations should be either relative or absolute
   * annotations.
   * @param xmlObject File object containing the annotations.
   * @param baseShapes Map of base shapes used to create the annotations.
   * @return The annotations read, empty if the object is not a valid annotation file.
   * @throws Exception If an annotation could not be created or an existing file could not be read.
   */  
  public static List<IAnnotationCustomizer> getUserAnnotations(
    Object xmlObject, Map<String, IAnnotationShape> baseShapes) throws Exception
  {
    SAXBuilder sax = new SAXBuilder();
    sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
    sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document doc = null;

    List<IAnnotationCustomizer> annotations =
      new ArrayList<IAnnotationCustomizer>();

    // Parse failures do not propagate. They are logged, and an empty list is returned, so the file
    // is treated as holding no annotations. Read failures of an existing file are thrown.
    try
    {
      if (xmlObject instanceof File)
        doc = sax.build((File) xmlObject);
      else if (xmlObject instanceof URL)
        doc = sax.build((URL) xmlObject);
      else if (xmlObject instanceof InputStream)
        doc = sax.build((InputStream) xmlObject);
      else if (xmlObject instanceof InputSource)
        doc = sax.build((InputSource) xmlObject);
      else if (xmlObject instanceof Reader)
        doc = sax.build((Reader) xmlObject);

      else if (xmlObject instanceof String) //handles file paths
        doc = sax.build(new File((String) xmlObject ));

    }
    catch (IOException ex)
    {
      // A file not created yet holds no annotations. Any other read failure is passed on, so a
      // file that could not be read is not overwritten later.
      if (!(xmlObject instanceof String || xmlObject instanceof File) || new File(xmlObject.toString()).exists())
        throw ex;
      return annotations;
    }
    catch (Exception ex)
    {
      Logger.getLogger(AnnotationShapeFactory.class.toString()).log(Level.WARNING,
        "The file " + xmlObject.toString() + " is not a valid annotation file. Contents will be overwritten if annotations created.", ex);
      return annotations;
    }
    // The root name check ignores case.
    if (!doc.getRootElement().getName().equalsIgnoreCase("materializedAnnotations"))
    {
      Logger.getLogger(AnnotationShapeFactory.class.toString()).log(Level.WARNING,
        "The file " + xmlObject.toString() + " is a valid XML file but NOT a valid annotation file. Contents will be overwritten if annotations created.");
      return annotations;
    }
    List children = doc.getRootElement().getChildren();

    for (Object child : children)
    {
      if (!(child instanceof Element))
        continue;
      Element annotation = (Element) child;

      // Child names are matched ignoring case. Unknown elements are logged at INFO and skipped,
      // but an exception from a customizer constructor ends the whole load.
      if (annotation.getName().equalsIgnoreCase("absoluteAnnotation"))
      {
        annotations.add(new AbsoluteAnnotationCustomizer(annotation, baseShapes));
      }
      else if (annotation.getName().equalsIgnoreCase("relativeAnnotation"))
      {
        annotations.add(new RelativeAnnotationCustomizer(annotation, baseShapes));
      }
      else
        Logger.getLogger(AnnotationShapeFactory.class.toString()).log(Level.INFO,
          "Element " + annotation.getName() + " ignored.");
    }
    return annotations;
  }
}
