package org.gartarex.mpvtannotation.materialized;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.JTextPane;

import org.jdom.Element;
import org.gartarex.mpvtannotation.IAnnotationShape;
import org.gartarex.mpvtutil.interfaces.IXYPoint;

/**
 * Per-annotation appearance and placement settings over a shared IAnnotationShape. In
 * AbsoluteAnnotationCustomizer, base points given to translateBasePoint are percentages of the
 * shape square, 0 to 100 on each axis, and the anchor is stored as percentages of the panel size.
 */
public interface IAnnotationCustomizer
{
  //<editor-fold defaultstate="collapsed" desc="Enumerations">
  public enum SizingType {adjustToZoom, constantSize}

  /**
   * End styles for annotation lines. A butt end stops at the endpoint, while square and round ends
   * reach past it by half the line width.
   */
  public enum LineEndCapStyle {round, square, butt}
  
  /**
   * Styles for corners where two line segments meet: mitre ends in a point, bevel cuts the corner
   * off, round rounds it.
   */
  public enum LineJoinStyle {bevel, mitre, round}
  
  /**
   * One enum serves both axes. Horizontal alignment is meant to use left, right or center and
   * vertical top, bottom or center, but the type accepts any constant, so a value for the wrong
   * axis still compiles.
   */
  public enum TextAlignment {top, bottom, left, right, center}
  
  /**
   * Returned by getModifyAction for a drag start point: one of the eight size values, move,
   * editlabel, or none.
   */
  public enum ModifyActionType {sizell, sizelm, sizelr, sizemr, sizeur, sizeum, sizeul, sizeml, move, editlabel, none}
  //</editor-fold>
  
  SizingType getSizingType();
  /**
   * Takes coordinate info because implementations need the current map scale.
   * AbsoluteAnnotationCustomizer first folds any zoom since its size was set into the
   * magnification factor and records the current scale, so later zoom ratios are measured from
   * that scale.
   */
  void setSizingType(SizingType sizingType,
    AnnotationCoordinateInfo annotationCoordinateInfo);
  
  /**
   * Gets the magnification factor relative to the original annotation size. A 
   * magnification factor of 1 means the annotation size has not change. A 
   * factor of 2 means the annotation is twice as large as the original size. A
   * factor of 0.5 means the annotation is half the size of its original size.
   * @return Magnification factor relative to the original annotation size.
   */
  double getMagnificationFactor();
  
  /**
   * Gets the minimum unitlessMapScale required for the annotation to be drawn 
   * on the map panel.
   * @return the loVisibilityThreshold
   */
  double getLoVisibilityThreshold();

  /**
   * Sets the minimum unitlessMapScale required for the annotation to be drawn 
   * on the map panel.
   * @param loVisibilityThreshold the loVisibilityThreshold to set
   */
  void setLoVisibilityThreshold(double loVisibilityThreshold);

  /**
   * Gets the maximum unitlessMapScale required for the annotation to be drawn 
   * on the map panel.
   * @return the hiVisibilityThresholds
   */
  double getHiVisibilityThresholds();

  /**
   * Sets the maximum unitlessMapScale required for the annotation to be drawn 
   * on the map panel.
   * @param hiVisibilityThreshold the hiVisibilityThreshold to set
   */
  void setHiVisibilityThreshold(double hiVisibilityThreshold);
  
  /**
   * Tests if the unitlessMapScale value passed in is in the threshold range for 
   * the annotation.
   * @return True if the unitlessMapScale value specified is in the range 
   * loVisibilityThreshold < value < hiVisibilityThreshold, false if it is not.
   */
  boolean isThresholdInRange(AnnotationCoordinateInfo annotationCoordinateInfo);
  
  /**
   * Gets the Graphics based size of the annotation.
   * @return the sizeInScreenCoords
   */
  Point2D getSizeInScreenCoords();

  /**
   * Sets the Graphics based size of the annotation.
   * @param sizeInScreenCoords the sizeInScreenCoords to set
   */
  void setSizeInScreenCoords(Point2D sizeInScreenCoords);

  /**
   * Sets the text label string.
   * @param label the label to set
   */
  void setLabel(String label);
  
  /**
   * Gets the text label string.
   * @return the label
   */
  String getLabel();
  
  /**
   * Sets the font used to display the text.
   * @param font the font to set
   */
  void setFont(Font font);
  
  /**
   * Gets the font used to display the text.
   * @return the font
   */
  Font getFont();

  /**
   * Sets the color of the text.
   * @param fontTextColor the fontTextColor to set
   */
  void setFontTextColor(Color fontTextColor);

  /**
   * Gets the color of the text.
   * @return the fontTextColor
   */
  Color getFontTextColor();

  /**
   * Sets the color of the background of the text.
   * @param fontBgColor the fontBgColor to set
   */
  void setFontBgColor(Color fontBgColor);

  /**
   * Gets the color of the background of the text.
   * @return The text background color
   */
  Color getFontBgColor();

  /**
   * Sets whether or not to draw the text background.
   * @param useFontBg the useFontBg to set
   */
  void setUseFontBg(boolean useFontBg);

  /**
   * Gets whether or not to draw the text background.
   * @return If true, draws the text background
   */
  boolean isUseFontBg();

  /**
   * Sets the horizontal text alignment. Valid values are top, bottom, 
   * left, right and center.
   * @param alignment The horizontal alignment of the text.
   */
  void setTextHorizontalAlignment(TextAlignment alignment);
  
  /**
   * Gets the horizontal text alignment.
   * @return The horizontal text alignment.
   */
  TextAlignment getTextHorizontalAlignment();

  /**
   * Sets the vertical text alignment. Valid values are top, bottom, 
   * left, right and center.
   * @param alignment The vertical alignment of the text.
   */
  void setTextVerticalAlignment(TextAlignment alignment);
  
  /**
   * Gets the vertical text alignment.
   * @return The vertical text alignment.
   */
  TextAlignment getTextVerticalAlignment();
  
  /**
   * Sets the text offset from the annotation anchor point. Anchor point and 
   * offsets are Graphics based (0,0 is top-left of screen).
   * @param textOffset Offset of the text from the anchor point.
   */
  void setTextOffset(Point2D textOffset);
  
  /**
   * Gets the text offset from the annotation anchor point. Anchor point and 
   * offsets are Graphics based (0,0 is top-left of screen).
   * @return The text offset.
   */
  Point2D getTextOffset();

  /**
   * Sets whether or not to draw the annotation line.
   * @param drawLine If true, the annotation line is drawn.
   */
  void setDrawLine(boolean drawLine);

  /**
   * Gets whether or not to draw the annotation line.
   * @return If true, the annotation line is drawn.
   */
  boolean isDrawLine();

  /**
   * Sets the annotation's line dash pattern. An empty array or null will be 
   * drawn with a solid line whereas a non-empty array will be drawn with 
   * a dash pattern in the sequence specified.
   * @param lineStyle List of dash pattern, needs to have an even number of 
   * entries. For example <3,3,6,12,4,4> would be drawn with a 3-unit dash, 
   * followed by a 3-unit space, a 6-unit dash, a 12-unit space, a 4-unit 
   * dash, and a 4-unit space, repeatedly until the line is completed.
   */
  void setLineStyle(float[] lineStyle);
  
  /**
   * Gets the annotation's line dash pattern. An empty array or null will be 
   * drawn with a solid line whereas a non-empty array will be drawn with 
   * a dash pattern in the sequence specified.
   * @return The annotation's line dash pattern. For example <3,3,6,12,4,4> 
   * would be drawn with a 3-unit dash, followed by a 3-unit space, a 6-unit 
   * dash, a 12-unit space, a 4-unit dash, and a 4-unit space, repeatedly until 
   * the line is completed.
   */
  float[] getLineStyle();

  /**
   * Sets the annotation's line width.
   * @param lineWidth Line width in pixels.
   */
  void setLineWidth(int lineWidth);

  /**
   * Gets the annotation's line width.
   * @return The annotation's line width.
   */
  int getLineWidth();

  /**
   * Sets the color of the annotation line.
   * @param lineColor the lineColor to set
   */
  void setLineColor(Color lineColor);

  /**
   * Gets the color of the annotation line.
   * @return The color of the annotation line.
   */
  Color getLineColor();

  /**
   * Sets the color of the background of the line. Only drawn if isDrawLineBg is
   * set to true.
   * @param lineBgColor the lineBgColor to set
   */
  void setLineBgColor(Color lineBgColor);

  /**
   * Gets the color of the background of the line. Only drawn if isDrawLineBg is
   * set to true.
   * @return The color of the background of the line.
   */
  Color getLineBgColor();

  /**
   * Sets a value indicating whether or not to draw the background of the line.
   * @param drawLineBg If true, fill in the background of the line. This only 
   * applies for dashed lines.
   */
  void setDrawLineBg(boolean drawLineBg);

  /**
   * Gets a value indicating whether or not to draw the background of the line.
   * @return If true, fill in the background of the line, only for dashed lines.
   */
  boolean isDrawLineBg();

  /**
   * Sets a value indicating whether or not to fill in the annotation. This only
   * applies to annotation shapes that are classified as areas and not as points
   * or lines.
   * @param lineFilled If true, fill in the background
   */
  void setLineFilled(boolean lineFilled);
  
  /**
   * Gets a value indicating whether or not to fill in the annotation. This only
   * applies to annotation shapes that are classified as areas and not as points
   * or lines.
   * @return If true, fill in the background
   */
  boolean isLineFilled();

  /**
   * Sets the color to fill the annotation with. This only applies to annotation 
   * shapes that are classified as areas and not as points or lines.
   * @param fillColor the fillColor to set
   */
  void setFillColor(Color fillColor);

  /**
   * Gets the color to fill the annotation with. This only applies to annotation 
   * shapes that are classified as areas and not as points or lines.
   * @return The fill color
   */
  Color getFillColor();
  
  /**
   * Gets the annotation shape. Tells what the annotation looks like. E.g. the 
   * shape would contain must info to draw an arrow vs an annotation drawing a 
   * bracket.
   * @return the shape
   */
  IAnnotationShape getShape();

  /**
   * Sets the annotation shape. Tells what the annotation looks like. E.g. the 
   * shape would contain must info to draw an arrow vs an annotation drawing a 
   * bracket.
   * @param shape the shape to set
   */
  void setShape(IAnnotationShape shape);

  /**
   * Gets a value indicating whether or not the annotation does anything. This
   * only applies to attribute and formula annotations.
   * @return If true, attribute has a value, or evaluated the formula to true.
   */  
  boolean isActive();

  /**
   * Sets a value indicating whether or not the annotation does anything. This
   * only applies to attribute and formula annotations.
   * @param active If true ,attribute has a value, or evaluated the formula to 
   * true.
   */
  void setActive(boolean active);
  
  /**
   * Gets the 'modified' status of this annotation customizer.  An annotation 
   * customizer becomes 'modified' if one or more of its properties is modified.
   * @return True if any property is modified.
   */
  boolean isModified();
  
  /**
   * Sets the 'modified' status of this annotation customizer.  An annotation 
   * customizer becomes 'modified' if one or more of its properties is modified.
   * @param modified Sets the value of the property that indicates if any property 
   * is modified.
   */
  void setModified(boolean modified);
  
  /**
   * Draws this annotation on the graphics object.
   * @param g Graphics context.
   * @param annotationCoordinateInfo Annotation coordinate information needed by
   * this function to draw the annotation.
   * @param switchBW If true, black is drawn as white and white as black.
   * @param textPanes Map of JTextPanes used to calculate label sizing.
   */
  void draw(Graphics2D g, 
    AnnotationCoordinateInfo annotationCoordinateInfo, boolean switchBW,
    Map<String, JTextPane> textPanes);
  
  /**
   * Sets the overall rectangle enclosing the annotation. This may be relative
   * based on the annotation type.
   * @param annotationCoordinateInfo Annotation coordinate information needed by
   * this function to get the graphics based location of the annotation.
   * @param rect The rectangle enclosing the annotation, including labels and 
   * lines.
   */
  void setEnclosingScreenRectangle(
    AnnotationCoordinateInfo annotationCoordinateInfo, Rectangle2D rect);
  
  /**
   * Gets the overall rectangle enclosing the annotation. This may be relative
   * based on the annotation type.
   * @param annotationCoordinateInfo Annotation coordinate information needed by
   * this function to get the graphics based location of the annotation.
   * @param annotationRect Rectangle to store the screen rectangle in if 
   * forceRecompute is false. If null, a new rectangle will be created.
   * @param forceRecompute If true, the enclosing screen rectangle is 
   * recalculated.
   * @return The rectangle enclosing the annotation, including labels and lines.
   */
  Rectangle2D getEnclosingScreenRectangle(
    AnnotationCoordinateInfo annotationCoordinateInfo, 
          Rectangle2D annotationRect,
          boolean                       forceRecompute
          );
  
  /**
   * Draws the annotations sizing border like the IAnnotationCustomizer object 
   * does.
   * @param g Graphics object to draw the annotation onto.
   * @param customizer Customizer used to configure the shape.
   * @param annotationCoordinateInfo Annotation coordinate information needed by
   * this function to draw the annotation.
   */
  void drawSizingBorder(Graphics2D g, IAnnotationCustomizer customizer,
    AnnotationCoordinateInfo annotationCoordinateInfo);

  /**
   * Converts the annotation magnification to absolute sizes. Only works for 
   * AbsoluteAnnotationCustomizers and RelativeAnnotationCustomizers whose sizing
   * type is adjustToZoom.
   * @param annotationCoordinateInfo Annotation coordinate info for the panel 
   * used to draw the annotation.
   */
  void convertMagnificationToSize(
    AnnotationCoordinateInfo annotationCoordinateInfo);

  /**
   * Translates a point in the annotation shape unit square onto the map panel 
   * screen coordinates.
   * @param annotationCoordinateInfo Annotation coordinate information needed by
   * this function to get the graphics based location of the base point.
   * @param basePoint Point to be translated.
   * @param newPoint Translated point.
   * @return Translated point, newPoint. If newPoint is null, a new Point2D will
   * be created and return, otherwise newPoint will be modified.
   */
  Point2D translateBasePoint(
    AnnotationCoordinateInfo annotationCoordinateInfo, 
    IXYPoint basePoint, 
    Point2D newPoint);
  
  /**
   * Sets the base point on the map panel to the specified screen position. This
   * sets the location of the center of the annotation shape unit square 
   * relative to the screen position.
   * @param screenPoint Screen position.
   * @param annotationCoordinateInfo Annotation coordinate information needed by
   * this function to set the graphics based location of the base point.
   */
  void setScreenLoc(Point2D screenPoint, 
    AnnotationCoordinateInfo annotationCoordinateInfo);
  
  /**
   * Redeclared public so a copy can be made through the interface type, since Object.clone is
   * protected. AbsoluteAnnotationCustomizer builds the copy with a copy constructor, gives it its
   * own location point, leaves its cached rectangle empty, and turns any construction failure into
   * CloneNotSupportedException.
   */
  Object clone() throws CloneNotSupportedException;
  
  /**
   * Gets the modify action that will occur if the mouse started a drag event (button down) at the 
   * specified point.
   * @param pt Point where the drag event was started.
   * @param annotationCoordinateInfo Information about the coordinates of the 
   * panel.
   * @return Enum describing the modify action.
   */
  ModifyActionType getModifyAction(Point pt, 
    AnnotationCoordinateInfo annotationCoordinateInfo);
  
  /**
   * Adds a new element under parent. AbsoluteAnnotationCustomizer writes an absoluteAnnotation
   * element with a loc child holding x, y, scale and magnificationFactor.
   * AnnotationShapeFactory.getUserAnnotations reads absoluteAnnotation and relativeAnnotation
   * children, ignoring case, under a materializedAnnotations root, so these element names must
   * stay in step.
   */
  Element toXmlElement(Element parent, boolean includeDefaultSettings);
}
