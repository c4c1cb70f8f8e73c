package org.gartarex.mpvtannotation.materialized;

import hec.map.MapScale;

import java.awt.Rectangle;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;

/**
 * This class is used as a container for information used when calculating 
 * coordinates of annotations.
 */
public class AnnotationCoordinateInfo
{
  /**
   * The Rectangle passed in is kept by reference, so later changes the caller makes to it show
   * through here.
   */
  private final Rectangle _panelRect;
  private final MapScale _mapScale;
  /**
   * Used as a divisor in zoom ratios by AbsoluteAnnotationCustomizer, so zero gives infinite
   * ratios.
   */
  private final double _unitlessMapScale;
  private final ICoordinateConversion _coordConverter;

  /**
   * Constructor for AnnotationCoordinateInfo object.
   * @param panelRect The panel rectangle for the coordinate info.
   * @param mapScale The map scale for the map panel.
   * @param unitlessMapScale The unitless map scale value for the map panel.
   * @param coordConverter ICoordinateConversion used to convert real world 
   * coordinates to screen coordinates for the map panel.
   */
  public AnnotationCoordinateInfo(Rectangle panelRect, MapScale mapScale, 
    double unitlessMapScale, ICoordinateConversion coordConverter)
  {
    this._panelRect = panelRect;
    this._mapScale = mapScale;
    this._unitlessMapScale = unitlessMapScale;
    this._coordConverter = coordConverter;
  }

  /**
   * @return the panelRect
   */
  public Rectangle getPanelRect()
  {
    return _panelRect;
  }

  /**
   * @return the mapScale
   */
  public MapScale getMapScale()
  {
    return _mapScale;
  }

  /**
   * @return the unitlessMapScale
   */
  public double getUnitlessMapScale()
  {
    return _unitlessMapScale;
  }

  /**
   * @return the coordConverter
   */
  public ICoordinateConversion getCoordConverter()
  {
    return _coordConverter;
  }
  

}
