package org.gartarex.mpvtgui.maplayer;

import hec.map.MapScale;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.MathUtil;
import org.gartarex.mpvtutil.util.PrefsHelper;

/**
 * Class that draws the edges of a TIN grid on a map scale.
 */
public class TinGridDraw implements IBackgroundPaintable, IBlackWhiteSwitchable
{  
  private boolean _killDraw = false;
  private boolean _enabled = true;
  private boolean _switchBlackWhite = false;
  private boolean _paintCompleted = false;
  private final MapScale _mapScale;
  private final ITINGrid _tinGrid;
  private final Color _missingColor;
  private final Color _contigColor;
  private boolean _showRemovedTriangles;
  private final ICoordinateConversion _cc;

  /**
   * Constructor with default colors.
   * 
   * @param mapScale  the scale to display the grid.
   * @param tinGrid   the TIN grid to display.
   * @param showRemovedTriangles  true to display removed triangles, where a point is marked for deletion.
   * @param cc  the coordinate conversion - required because the Grid may store points in one or more coordinate systems.
   */
  public TinGridDraw(MapScale mapScale, ITINGrid tinGrid, boolean showRemovedTriangles, ICoordinateConversion cc)
  {
    _mapScale = mapScale;
    _tinGrid = tinGrid;
    _showRemovedTriangles = showRemovedTriangles;
    _cc = cc;

    //default colors
    _missingColor = Color.blue;
    // The defaults are blue for edges from deleted points and a mid green otherwise.
    _contigColor = new Color(0, 127, 0);
  }

  /**
   * Constructor with colors.
   *
   * @param mapScale  the scale to display the grid.
   * @param tinGrid   the TIN grid to display.
   * @param contigColor the color for edges starting at points that are not deleted.
   * @param missingColor  the color for edges starting at deleted points.
   * @param showRemovedTriangles  true to display removed triangles, where a point is marked for deletion.
   * @param cc  the coordinate conversion - required because the Grid may store points in one or more coordinate systems.   
   */
  public TinGridDraw(MapScale mapScale, ITINGrid tinGrid, Color contigColor, Color missingColor, boolean showRemovedTriangles, ICoordinateConversion cc)
  {
    _mapScale = mapScale;
    _tinGrid = tinGrid;
    _contigColor = contigColor;
    _missingColor = missingColor;
    _showRemovedTriangles = showRemovedTriangles;
    _cc = cc;
  }
  
  @Override
  public boolean kill(boolean killDraw) throws Exception
  {
     // Checked before each triangle. The flag is cleared when paint finishes, so the next paint
     // starts fresh.
     _killDraw = killDraw;
     return _killDraw;
  }
  
  @Override
  public boolean paintCompleted()
  {
    return _paintCompleted;
  }
  
  @Override
  public void setEnabled(boolean enable)
  {
    _enabled = enable;
  }
  
  @Override
  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Gets whether black and white prefs have been switched for drawing.
   *
   * @return true if black and white drawings have been switched.
   */
  @Override
  public boolean getBlackAndWhiteSwitched()
  {
    return _switchBlackWhite;
  }

  /**
   * Sets whether black and white prefs have been switched for drawing.
   *
   * @param switchBlackWhite true if black and white prefs for drawing are being switched.
   */
  @Override
  public void setBlackAndWhiteSwitched(boolean switchBlackWhite)
  {
    _switchBlackWhite = switchBlackWhite;
  }
  
  @Override
  public void paint(Graphics g) throws Exception
  {
    _paintCompleted = false;
    if ((_mapScale == null))
    {
      throw(new Exception("Mapscale is not defined."));
    }
    if(_tinGrid == null)
    {
      throw(new Exception("Contour grid is not defined."));
    }    
    
    // Drawing goes to a copy so the color changes stay off the caller's Graphics.
    Graphics2D g2d = (Graphics2D) g.create();
    try
    {
      Rectangle r = g2d.getClipBounds();

      if (r == null)
      {
        r = g2d.getDeviceConfiguration().getBounds();
      }
      
      MinMaxBox mmbScreen = new MinMaxBox(new XYPoint(_mapScale.x2e(r.x), _mapScale.y2n(r.y + r.height)), new XYPoint(_mapScale.x2e(r.width + r.x), _mapScale.y2n(r.y)));
      MinMaxBoxLL mmbLL = mmbScreen.getMinMaxBoxInGivenCoordSystem(_cc);
      
      // A grid with no triangles is triangulated here, during the paint, before anything is drawn.
      if (_tinGrid.getTriangles().isEmpty())
      {
        _tinGrid.triangulate(false, _cc);
      }

      long t1 = System.currentTimeMillis();

      IXYPoint p1Xy = null;
      IXYPoint p2Xy = null;

      for (Triangle t : _tinGrid.getTriangles())
      {
        if (_killDraw)
        {
          return;
        }

        if (!_showRemovedTriangles && (((ITINPoint) t.getPoint(0)).isDeleted() ||
            ((ITINPoint) t.getPoint(1)).isDeleted() || ((ITINPoint) t.getPoint(2)).isDeleted()))
        {
          continue;
        }

        for (int i = 0; i < 3; i++)
        {
          ITINPoint p1 = (ITINPoint) t.getPoint(i);
          ITINPoint p2 = (ITINPoint) t.getPoint((i + 1) % 3);

          //just draw it once even if there are two triangles sharing the line
          if (((t.getAdjacentTriangle(i) == null) ||
              (t.getAdjacentTriangle(i).hashCode() >= t.hashCode())))
          {
            //filter on coordinate values
            if (!(MathUtil.max(p1.getLon(), p2.getLon()) < mmbLL.min().getLon()) &&
                !(MathUtil.min(p1.getLon(), p2.getLon()) > mmbLL.max().getLon()) &&
                !(MathUtil.max(p1.getLat(), p2.getLat()) < mmbLL.min().getLat()) &&
                !(MathUtil.min(p1.getLat(), p2.getLat()) > mmbLL.max().getLat()))
            {
              p1Xy = p1.getXY(_cc, p1Xy);
              p2Xy = p2.getXY(_cc, p2Xy);

              Color color;
              {
                // The color follows the start point only, so an edge ending at a deleted point
                // still uses the contiguous color.
                if (p1.isDeleted() == true)
                {
                  color = _missingColor;
                }
                else
                {
                  color = _contigColor;
                }
              }

              if (_switchBlackWhite == true)
              {
                color = PrefsHelper.switchBlackAndWhite(color, false);
              }

              g2d.setColor(color);

              int x1 = _mapScale.e2x(p1Xy.getX());
              int y1 = _mapScale.n2y(p1Xy.getY());
              int x2 = _mapScale.e2x(p2Xy.getX());
              int y2 = _mapScale.n2y(p2Xy.getY());

              g2d.drawLine(x1, y1, x2, y2);
            }
          }
        }
      }
    }
    finally
    {
      // This block runs on normal completion, on a kill return, and on an exception. Only a kill
      // leaves the paint marked incomplete.
      if(_killDraw == false)
      {
        //completed paint unless killed
        _paintCompleted = true;
      }

      g2d.dispose();
      _killDraw = false;
    }
  }
}
