/*
 * Places an annotation at a fixed spot on the map panel, storing its anchor as a percentage of the
 * panel width and height so it keeps its relative place when the panel is resized.
 * translateBasePoint maps points of the shape's 0–100 square to screen coordinates around that
 * anchor. When the sizing type is adjustToZoom, it scales them by the ratio of the recorded map
 * scale to the current one. getEnclosingScreenRectangle builds the enclosing rectangle from those
 * points and caches it. The methods that move, resize or re-scale the annotation record the
 * current map scale and fold any zoom change into a magnification factor, which is saved to and
 * read from a loc XML element.
 */
package org.gartarex.mpvtannotation.materialized;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.jdom.Element;
import org.gartarex.mpvtannotation.IAnnotationShape;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * Class used to customize the appearance of an annotation whose location is 
 * static. This is most often used when a user has generated an annotation on 
 * screen and places it exactly where they want it. <p>
 * There are constructors for creating an object from user input and an XML 
 * object.
 * Can be cloned.
 */
public class AbsoluteAnnotationCustomizer extends DefaultAnnotationCustomizer
{
  /**
   * Anchor location as percent of panel width and height, mutated in place by setScreenLoc.
   */
  private final IXYPoint _screenLocInPercent;
  /**
   * Map scale at which the stored screen size applies; translateBasePoint scales by this over the
   * current scale.
   */
  private double _unitlessMapScale;
  private Rectangle2D _cachedRect = null;
  /**
   * Accumulated size ratio against the original annotation, reset to 1 by setFont.
   */
  private double _relativeMagnificationFactor = 1;
  
  public AbsoluteAnnotationCustomizer(IAnnotationShape baseShape, Point screenLoc,
    double unitlessMapScale, Dimension panelSize) throws Exception
  {
    super(baseShape);
    // Example: x 200 on a panel 800 wide gives 25.0 percent.
    double xPct = (screenLoc.x * 100d) / panelSize.width;
    double yPct = (screenLoc.y * 100d) / panelSize.height;
    _screenLocInPercent = new XYPoint(xPct, yPct);
    _unitlessMapScale = unitlessMapScale;
  }
  
  public AbsoluteAnnotationCustomizer(Element root, Map<String, IAnnotationShape> baseShapes)
    throws Exception
  {
    super(root, baseShapes);
    Element e = root.getChild("loc");
    if (e != null)
    {
      // The x, y and scale attributes must be present and numeric, or the parse throws; only
      // magnificationFactor is optional.
      double x = Double.parseDouble(e.getAttributeValue("x"));
      double y = Double.parseDouble(e.getAttributeValue("y"));
      _screenLocInPercent = new XYPoint(x,y);
      _unitlessMapScale = Double.parseDouble(e.getAttributeValue("scale"));
      try
      {
        String magnificationFactor = e.getAttributeValue("magnificationFactor");
        if (magnificationFactor != null)
          _relativeMagnificationFactor = Double.parseDouble(magnificationFactor);
      } catch (NumberFormatException numberFormatException)
      {
        //Magnification factor is optional; keep the default.
      }
    } else
    {
      // Without a loc element the anchor sits at the panel's top-left corner, with scale 1.
      _screenLocInPercent = new XYPoint(0, 0);
      _unitlessMapScale = 1;
    }
  }
  
  private AbsoluteAnnotationCustomizer(AbsoluteAnnotationCustomizer other) throws Exception
  {
    super(other);
    _unitlessMapScale = other._unitlessMapScale;
    _relativeMagnificationFactor = other._relativeMagnificationFactor;
    // A new point is made because setScreenLoc mutates the location in place, which would
    // otherwise move both copies; the cached rectangle is left empty and rebuilt on demand.
    _screenLocInPercent = new XYPoint(other._screenLocInPercent.getX(), other._screenLocInPercent.getY());
  }

  @Override
  public void setScreenLoc(Point2D point, AnnotationCoordinateInfo annotationCoordinateInfo)
  {
    double xPct = (point.getX() * 100d) / annotationCoordinateInfo.getPanelRect().width;
    double yPct = (point.getY() * 100d) / annotationCoordinateInfo.getPanelRect().height;
    _screenLocInPercent.setX(xPct);
    _screenLocInPercent.setY(yPct);
    // The rectangle cached at the old position is recomputed on demand.
    _cachedRect = null;
    setModified(true);
  }

  @Override
  public void convertMagnificationToSize(AnnotationCoordinateInfo annotationCoordinateInfo)
  {
    // Nothing is converted unless the annotation follows zoom and the map scale has changed since
    // the size was recorded.
    if ((getSizingType() != SizingType.adjustToZoom) ||
      (_unitlessMapScale == annotationCoordinateInfo.getUnitlessMapScale()))
      return;
    _cachedRect = null;
    
    // Example: scale 1000 to 2000 with factor 1 gives 0.5.
    _relativeMagnificationFactor *= (_unitlessMapScale / annotationCoordinateInfo.getUnitlessMapScale());
    double newFontPointSize = (getFont().getSize() * _relativeMagnificationFactor);
    //Can't set the size to a fraction, so round it off to the nearest integer.
    int points = (int)Math.round(newFontPointSize);
    //Can't set font size < 1, so set it to a minimum size
    points = (points < 1) ? 1 : points;
    // The overriding setFont resets the factor to 1, so after this call the factor holds only the
    // rounding ratio applied on the next line; for an 11 point font at factor 0.5, 5.5 rounds to 6
    // and the factor becomes 5.5/6.
    setFont(getFont().deriveFont((float)points));
    //Account for any loss in font resolution by adjusting relative magnification factor.
    _relativeMagnificationFactor *= (newFontPointSize / points);
    
    //Get the rectangle enclosing the annotation at its new size.
    Rectangle2D r = getEnclosingScreenRectangle(annotationCoordinateInfo, null, true);
    //Get the point that is the anchor point.
    translateBasePoint(annotationCoordinateInfo, getShape().getAnchorPoint(), null);
    //Set the size.
    setSizeInScreenCoords(new Point2D.Double(r.getWidth(), r.getHeight()));
    
    // Must follow the rectangle computation, which still uses the old scale to get the zoomed
    // size; afterwards the scale ratio is 1. Example: size 200x100, scale 1000 to 2000, rectangle
    // 100x50 becomes the new size.
    _unitlessMapScale = annotationCoordinateInfo.getUnitlessMapScale();
    setModified(true);
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    try
    {
      return new AbsoluteAnnotationCustomizer(this);
    } catch (Exception exception)
    {
      throw new CloneNotSupportedException();
    }
  }

  @Override
  public void setEnclosingScreenRectangle(AnnotationCoordinateInfo annotationCoordinateInfo,
    Rectangle2D rect)
  {
    // Maps the shape's anchor, in percent of the shape square, into the rectangle; a rectangle at
    // (10,20) of 200x100 with anchor (50,50) puts the anchor at (110,70).
    Point2D p = new Point2D.Double(
      rect.getX() + ((getShape().getAnchorPoint().getX() * rect.getWidth()) / 100d),
      rect.getY() + ((getShape().getAnchorPoint().getY() * rect.getHeight()) / 100d));
    setScreenLoc(p, annotationCoordinateInfo);
    // Set after setScreenLoc, which clears the cache.
    _cachedRect = new Rectangle2D.Double();
    _cachedRect.setRect(rect); //Also set cached rectangle to prevent recompute.
    _cachedRect.setRect(rect);
    //Reset the sized in screen coords to correspond to the specified rectangle.
    p.setLocation(_cachedRect.getWidth(), _cachedRect.getHeight());
    // The size is taken from the rectangle so that, once the scale is recorded below, the scale
    // ratio of 1 reproduces this rectangle.
    setSizeInScreenCoords(p);
    
    // Any zoom since the last recorded scale is folded into the magnification factor before the
    // current scale replaces it.
    if ((getSizingType() == SizingType.adjustToZoom) &&
      (_unitlessMapScale != annotationCoordinateInfo.getUnitlessMapScale()))
      _relativeMagnificationFactor *= (_unitlessMapScale / annotationCoordinateInfo.getUnitlessMapScale());
    _unitlessMapScale = annotationCoordinateInfo.getUnitlessMapScale();
    setModified(true);
  }

  @Override
  public Rectangle2D getEnclosingScreenRectangle(AnnotationCoordinateInfo annotationCoordinateInfo,
    Rectangle2D annotationRect, boolean forceRecompute)
  {
    if (annotationRect == null)
      annotationRect = new Rectangle2D.Double();
    
    // The cache does not depend on annotationCoordinateInfo, so a new panel size or scale shows
    // only with forceRecompute true or after the cache is cleared.
    if ((_cachedRect != null) && !forceRecompute)
    {
      annotationRect.setRect(_cachedRect);
    }
    else
    {
      // Corners (0,0) and (100,100) of the shape square span the rectangle. The result is cached
      // until convertMagnificationToSize or setScreenLoc clears it or a rectangle is set.
      Point2D p1 = translateBasePoint(annotationCoordinateInfo, new XYPoint(0,0), null);
      Point2D p2 = translateBasePoint(annotationCoordinateInfo, new XYPoint(100,100), null);
      annotationRect.setRect(p1.getX(), p1.getY(), (p2.getX() - p1.getX()), (p2.getY() - p1.getY()));
      if (_cachedRect == null)
        _cachedRect = new Rectangle2D.Double();
      _cachedRect.setRect(annotationRect);
    }
    return annotationRect;
  }

  @Override
  public Point2D translateBasePoint(AnnotationCoordinateInfo annotationCoordinateInfo,
    IXYPoint basePoint, Point2D newPoint)
  {
    // A constantSize annotation keeps its stored screen size whatever the map scale.
    double sMult = 1;
    if (getSizingType() == SizingType.adjustToZoom)
      sMult = _unitlessMapScale / annotationCoordinateInfo.getUnitlessMapScale();

    double xScrAnchorPoint = (_screenLocInPercent.getX() * annotationCoordinateInfo.getPanelRect().width) / 100d;
    double yScrAnchorPoint = (_screenLocInPercent.getY() * annotationCoordinateInfo.getPanelRect().height) / 100d;
    // Offsets are measured from the shape's anchor. Example: panel 800x600, location (25,50), size
    // 200x100, anchor (50,50): base point (0,0) maps to (100,250) and (100,100) to (300,350).
    double lx = ((basePoint.getX() - getShape().getAnchorPoint().getX()) * 
      sMult * getSizeInScreenCoords().getX()) / 100d;
    double ly = ((basePoint.getY() - getShape().getAnchorPoint().getY()) * 
      sMult * getSizeInScreenCoords().getY()) / 100d;
    if (newPoint == null)
      newPoint = new Point2D.Double(xScrAnchorPoint + lx, yScrAnchorPoint + ly);
    else
      newPoint.setLocation(xScrAnchorPoint + lx, yScrAnchorPoint + ly);
    return newPoint;
  }

  @Override
  public Element toXmlElement(Element parent, boolean includeDefaultSettings)
  {
    Element annotationRoot = new Element("absoluteAnnotation");
    parent.addContent(annotationRoot);
    if ((!includeDefaultSettings) &&
      (_screenLocInPercent.getX() == 0) &&
      (_screenLocInPercent.getY() == 0) &&
      (_unitlessMapScale != 1))
    {
      
    }
    // The loc element is always written with all four attributes, which the XML constructor reads
    // back.
    Element e = new Element("loc");
    e.setAttribute("x", Double.toString(_screenLocInPercent.getX()));
    e.setAttribute("y", Double.toString(_screenLocInPercent.getY()));
    e.setAttribute("scale", Double.toString(_unitlessMapScale));
    e.setAttribute("magnificationFactor", Double.toString(_relativeMagnificationFactor));
    annotationRoot.addContent(e);
    // The element is added to the parent first, then the base class fills it in.
    return super.toXmlElement(annotationRoot, includeDefaultSettings);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof AbsoluteAnnotationCustomizer)
    {
      AbsoluteAnnotationCustomizer other = (AbsoluteAnnotationCustomizer)obj;
      // Location, scale and magnification must match before the base class comparison is made.
      if (_screenLocInPercent.isPointEqual(other._screenLocInPercent) &&
        (_unitlessMapScale == other._unitlessMapScale) &&
        (_relativeMagnificationFactor == other._relativeMagnificationFactor))
        return super.equals(obj);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    int hash = super.hashCode();
    // Each double is folded into an int the same way Double.hashCode does, over the same fields
    // that equals compares.
    hash = 79 * hash + (int) (Double.doubleToLongBits(this._screenLocInPercent.getX()) ^ (Double.doubleToLongBits(this._screenLocInPercent.getX()) >>> 32));
    hash = 79 * hash + (int) (Double.doubleToLongBits(this._screenLocInPercent.getY()) ^ (Double.doubleToLongBits(this._screenLocInPercent.getY()) >>> 32));
    hash = 79 * hash + (int) (Double.doubleToLongBits(this._unitlessMapScale) ^ (Double.doubleToLongBits(this._unitlessMapScale) >>> 32));
    hash = 79 * hash + (int) (Double.doubleToLongBits(this._relativeMagnificationFactor) ^ (Double.doubleToLongBits(this._relativeMagnificationFactor) >>> 32));
    return hash;
  }

  @Override
  public void setFont(Font font)
  {
    super.setFont(font);
    // A font set directly becomes the new reference size, so magnification restarts at 1.
    _relativeMagnificationFactor = 1;
  }

  @Override
  public void setSizingType(SizingType sizingType, 
    AnnotationCoordinateInfo annotationCoordinateInfo)
  {
    // When leaving or keeping adjustToZoom, the pending zoom ratio is kept in the factor, and the
    // current scale is recorded before the base class changes the type.
    if ((getSizingType() == SizingType.adjustToZoom) &&
      (_unitlessMapScale != annotationCoordinateInfo.getUnitlessMapScale()))
      _relativeMagnificationFactor *= (_unitlessMapScale / annotationCoordinateInfo.getUnitlessMapScale());
    _unitlessMapScale = annotationCoordinateInfo.getUnitlessMapScale();
    super.setSizingType(sizingType, annotationCoordinateInfo);
  }

  @Override
  public double getMagnificationFactor()
  {
    return (_relativeMagnificationFactor);
  }


}
