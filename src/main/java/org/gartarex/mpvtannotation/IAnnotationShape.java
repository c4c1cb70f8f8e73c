package org.gartarex.mpvtannotation;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.util.Map;

import javax.swing.JTextPane;

import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;
import org.gartarex.mpvtutil.interfaces.IXYPoint;

/**
 * Interface to an annotation shape. Annotation shapes contain info for drawing
 * the shape onto the graphics object. They are the basis for annotations which
 * customize their appearance.
 */
public interface IAnnotationShape extends Transferable
{
  /**
   * Gets the annotation shape name.
   * @return The annotation shape name.
   */
  String getName();
  
  /**
   * Sets the annotation shape name.
   * @param name New annotation shape name.
   */
  void setName(String name);
  
  /**
   * Gets the group name the annotation shape belongs to. If null, the shape 
   * does not belong to any group.
   * @return The group the annotation shape belongs to.
   */
  String getGroupName();
  
  /**
   * Sets the group name the annotation shape belongs to. Set to null to 
   * remove the annotation shape from the group.
   * @param groupName Name of the group the annotation shape belongs to.
   */
  void setGroupName(String groupName);
  
  /**
   * Gets the annotation shape description.
   * @return The annotation shape description.
   */
  String getDescription();
  
  /**
   * Sets the annotation shape description.
   * @param description New annotation shape description.
   */
  void setDescription(String description);
  
  /**
   * Gets the anchor point. Anchor points are not relative to the annotation. 
   * The are in the unit square.
   * @return The anchor point.
   */
  IXYPoint getAnchorPoint();
  
  /**
   * Sets the anchor point. Anchor points are not relative to the annotation. 
   * The are in the unit square.
   * @param anchorPoint New anchor point.
   */
  void setAnchorPoint(IXYPoint anchorPoint);
  
  /**
   * Gets the horizontal alignment of the shape label. This may be left, right, 
   * or center. It cannot be top or bottom.
   * @return The horizontal alignment.
   */
  IAnnotationCustomizer.TextAlignment getHAlign();
  
  /**
   * Sets the horizontal alignment of the shape label. This may be left, right, 
   * or center. It cannot be top or bottom.
   * @param alignment New horizontal alignment of the shape label.
   */
  void setHAlign(IAnnotationCustomizer.TextAlignment alignment);
  
  /**
   * Gets the vertical alignment of the shape label. This may be top, bottom, or 
   * center. It cannot be left or right.
   * @return The vertical alignment.
   */
  IAnnotationCustomizer.TextAlignment getVAlign();
  
  /**
   * Sets the vertical alignment of the shape label. This may be top, bottom, or 
   * center. It cannot be left or right.
   * @param alignment New vertical alignment of the shape label.
   */
  void setVAlign(IAnnotationCustomizer.TextAlignment alignment);
  
  /**
   * Sets whether or not the text box should use word wrapping to fit in the 
   * label rectangle.
   * @param wrapLabel If true the text box will use word wrapping to fit in the
   * label rectangle.
   */
  void setWrapLabel(boolean wrapLabel);

  /**
   * Gets the minimum size of the annotation label in the unit rectangle. 
   * Default is <0,0>. The maximum is <1,1>.
   * @return The label rectangle size.
   */
  IXYPoint getLabelRectSize();
  
  /**
   * Sets the minimum size of the annotation label in the unit rectangle. 
   * Default is <0,0>. The maximum is <1,1>.
   * @param labelRectSize New label rectangle size.
   */
  void setLabelRectSize(IXYPoint labelRectSize);
  
  /**
   * Gets the label anchor point. This point is where the label is anchored to 
   * the shape. The point is relative to the label rectangle, which is relative 
   * to the shape rectangle, which is relative to the unit rectangle. It is 
   * relative to the center of the label rectangle.
   * @return Returns the label anchor point.
   */
  IXYPoint getLabelAnchorPoint();
  
  /**
   * Sets the label anchor point. This point is where the label is anchored to 
   * the shape. The point is relative to the label rectangle, which is relative 
   * to the shape rectangle, which is relative to the unit rectangle.
   * @param labelAnchorPoint New label anchor point.
   */
  void setLabelAnchorPoint(IXYPoint labelAnchorPoint);
  
  /**
   * Draws the shape onto the graphics object. This is a debug method used for 
   * testing annotation shapes.
   * @param g Graphics object to draw the annotation onto.
   * @param location Location to draw the annotation.
   */
  public void drawShapes(Graphics2D g, Rectangle location);
  
  /**
   * Draws the shape onto the graphics object.
   * @param g Graphics object to draw the annotation onto.
   * @param customizer Customizer used to configure the shape.
   * @param annotationCoordinateInfo Annotation coordinate information needed by
   * the the customizer to draw the annotation.
   * @param switchBW If true, black is drawn as white and white as black.
   * @param textPanes Map of text panes used to get the style of label and draw 
   * the text at the correct location. This map cannot be null.
   */
  void drawShapes(Graphics2D g, IAnnotationCustomizer customizer, 
    AnnotationCoordinateInfo annotationCoordinateInfo, boolean switchBW,
    Map<String, JTextPane> textPanes);

  /**
   * Draws the annotations sizing border like the IAnnotationCustomizer object 
   * does.
   * @param g Graphics object to draw the annotation onto.
   * @param customizer Customizer used to configure the shape.
   * @param annotationCoordinateInfo Annotation coordinate information needed by
   * the the customizer to draw the annotation.
   */
  void drawSizingBorder(Graphics2D g, IAnnotationCustomizer customizer,
    AnnotationCoordinateInfo annotationCoordinateInfo);
}
