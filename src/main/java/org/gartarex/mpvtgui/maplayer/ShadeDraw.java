package org.gartarex.mpvtgui.maplayer;

import hec.data.Units;
import hec.map.MapScale;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.Util;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * Shades each TIN triangle by how its surface normal faces fixed light directions, either with one
 * gray per triangle (flat) or with per-vertex gradients (ghourad).
 */
public class ShadeDraw implements IBackgroundPaintable, IBlackWhiteSwitchable
{
  public static enum ShadeType {flat, ghourad};

  protected boolean _enabled = true;
  protected boolean _switchBlackWhite = false;
  protected boolean _paintCompleted = false;
  protected Graphics2D _g2d;
  protected final MapScale _mapScale;
  protected final ITINGrid _tinGrid;
  protected final double _zMultiplier;
  protected final ICoordinateConversion _cc;
  protected final ShadeType _shadeType;
  private boolean _killDraw = false;

  /**
   * Constructs the shade drawing. A NaN zMultiplier is derived from the XY and Z units.
   *
   * @param mapScale  the scale used to display.
   * @param tinGrid   the TIN grid to display.
   * @param zMultiplier the multiplier to use when scaling the Z values of the TIN grid globally, or NaN to derive it from the units.
   * @param cc  the coordinate conversion to use in creating the overall contour, if XY points in the specified grid are only available in one coordinate system.
   * @param shadeType the type of shading.
   */
  public ShadeDraw(MapScale mapScale, ITINGrid tinGrid, double zMultiplier, ICoordinateConversion cc,
      ShadeType shadeType)
  {
    _mapScale = mapScale;
    _tinGrid = tinGrid;
    _cc = cc;
    _shadeType = shadeType;

    // A NaN multiplier means the Z scale comes from the ratio of the XY units to the grid's Z
    // units, so slopes are measured in matching units.
    if (Double.isNaN(zMultiplier))
    {
      String xyUnits = _cc.getUnitTranslation().toString();
      String zUnits = tinGrid.getTINMetaData().getZUnits();
      double mult;
      try
      {
        mult = Units.getScalarFactor(xyUnits, zUnits);
      }
      catch (Exception exception)
      {
        // If the unit factor cannot be obtained, Z values are used unscaled.
        mult = 1;
      }
      _zMultiplier = mult;
    }
    else
    {
      _zMultiplier = zMultiplier;
    }
  }

  @Override
  public boolean kill(boolean killDraw) throws Exception
  {
    // Checked before each triangle in every paint loop; once set, painting returns at the next
    // check.
    _killDraw = killDraw;
    return killDraw;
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
  public synchronized void paint(Graphics g) throws Exception
  {
    _paintCompleted = false;

    if ((_mapScale == null))
    {
      throw new Exception("Mapscale is not defined.");
    }
    if (_tinGrid == null)
    {
      throw new Exception("Contour grid is not defined.");
    }

    try
    {
      // Paint on a copy so color and paint changes never reach the caller's Graphics.
      _g2d = (Graphics2D) g.create();

      if (_shadeType == ShadeType.flat)
      {
        paintFlatShade();
      }
      else if (_shadeType == ShadeType.ghourad)
      {
        paintGhouradShade();
      }
      _paintCompleted = !_killDraw;
    }
    catch(Exception ex)
    {
      //drawing errors are ignored
    }
    finally
    {
      _g2d.dispose();
    }
  }

  private void paintFlatShade() throws Exception
  {
    //instantiate those objects required at method scope
    V3D lightVect225 = V3D.getNormalVector(45, 225, null);
    V3D lightVect270 = V3D.getNormalVector(45, 270, null);
    V3D lightVect315 = V3D.getNormalVector(45, 315, null);
    V3D lightVect360 = V3D.getNormalVector(45, 360, null);

    //get the extents of the region that
    //should be considered for points that
    //may need to be displayed
    Rectangle r = _g2d.getClipBounds();

    // There is no clip when the whole surface is being painted, so the device bounds are used
    // instead.
    if (r == null)
    {
      r = _g2d.getDeviceConfiguration().getBounds();
    }

    // Screen Y grows downward, so the bottom pixel row gives the minimum northing. For r = (0, 0,
    // 800, 600) the box is (x2e(0), y2n(600)) to (x2e(800), y2n(0)).
    MinMaxBox mmbExtentsXY = new MinMaxBox(new XYPoint(_mapScale.x2e(r.x),
        _mapScale.y2n(r.y + r.height)),
        new XYPoint(_mapScale.x2e(r.width + r.x),
        _mapScale.y2n(r.y)));
    // The lat-lon box allows a cheap rejection on stored lat-lon extents before any triangle is
    // converted to XY.
    MinMaxBoxLL mmbExtentsLL = mmbExtentsXY.getMinMaxBoxInGivenCoordSystem(_cc);

    //instantiate objects and variables required within the loop
    List<Triangle> triangleList = _tinGrid.getTriangles();
    MinMaxBox mmbTriXY = null;
    MinMaxBoxLL mmbTriLL = null;
    V3D triVectNormal = null;
    int[] xScr = new int[4];
    int[] yScr = new int[4];
    IXYPoint xyPnt = null;

    int sz = triangleList.size();

    for (int curtri = 0; curtri < sz; curtri++)
    {
      if (_killDraw)
      {
        //we check this to see we can end the loop
        //at any point if the kill flag is set
        return;
      }

      //get the triangle and get the lat-lon min max box
      Triangle t = triangleList.get(curtri);

      // Triangles with a deleted vertex or a NaN Z are never shaded.
      if (!trianglePointsValid(t))
      {
        continue;
      }

      mmbTriLL = t.getTriangleLLExtents(mmbTriLL);

      //check to see if the triangle min max extents is inside
      //our display frame for a quick hint on whether the triangle needs to be displayed
      if (mmbTriLL.max().getLon() < mmbExtentsLL.min().getLon() ||
          mmbTriLL.min().getLon() > mmbExtentsLL.max().getLon() ||
          mmbTriLL.max().getLat() < mmbExtentsLL.min().getLat() ||
          mmbTriLL.min().getLat() > mmbExtentsLL.max().getLat())
      {
        continue;
      }

      //go get the xy coordinate extents of the triangle
      //and check to see if the triangle is outside of the scaled xy frame
      mmbTriXY = t.getTriangleXYExtents(mmbTriXY, _cc);

      // A triangle must also overlap the screen box in map XY. Failing either box test is enough
      // to skip it.
      if (mmbTriXY.max().getX() < mmbExtentsXY.min().getX() ||
          mmbTriXY.min().getX() > mmbExtentsXY.max().getX() ||
          mmbTriXY.max().getY() < mmbExtentsXY.min().getY() ||
          mmbTriXY.min().getY() > mmbExtentsXY.max().getY())
      {
        continue;
      }

      //get the normal vector
      triVectNormal = V3D.getNormalVector(t, _zMultiplier, _cc, triVectNormal);

      //consider the angle against the light vector and the normal vector
      //also compensate for light coming in at various angles
      double shadeAdj = 0;
      // Each light adds 1 - cos(angle between normal and light). A face aimed at a light adds 0
      // (dark) and one at 90 degrees adds 1. For a level triangle whose normal points up, every
      // light is 45 degrees away, so shadeAdj = 1 - cos 45 = 0.293, a dark gray.
      double angle = V3D.getAcuteAngleInRadBetweenVectors(lightVect225, triVectNormal);

      shadeAdj += (1 - Math.cos(angle));
      angle = V3D.getAcuteAngleInRadBetweenVectors(lightVect270, triVectNormal);
      shadeAdj += (1 - Math.cos(angle));
      angle = V3D.getAcuteAngleInRadBetweenVectors(lightVect315, triVectNormal);
      shadeAdj += (1 - Math.cos(angle));
      angle = V3D.getAcuteAngleInRadBetweenVectors(lightVect360, triVectNormal);
      shadeAdj += (1 - Math.cos(angle));
      shadeAdj = Math.min(1.0, shadeAdj / 4);

      Color c = new Color((float) shadeAdj, (float) shadeAdj, (float) shadeAdj);

      //iterate through the triangle points and build a coordinate arrays
      //required for drawing the filled polygon
      for (int i = 0; i < 3; i++)
      {
        //get the triangle point in an xy coordinate system
        xyPnt = t.getPoint(i).getXY(_cc, xyPnt);

        //set the screen coordinate from the map scale by screen pixel
        xScr[i] = _mapScale.e2x(xyPnt.getX());
        yScr[i] = _mapScale.n2y(xyPnt.getY());
      }

      //close the polygon by repeating the start coordinate
      xScr[3] = xScr[0];
      // Four points are passed, and the last repeats the first.
      yScr[3] = yScr[0];

      _g2d.setColor(c);
      _g2d.fillPolygon(xScr, yScr, 4);
    }

  }

  /**
   * Two passes over the same filtered triangles. The first sums, per vertex, the light angle of
   * every triangle sharing it. The second fills each triangle three times, once from each vertex,
   * using the averaged angles.
   */
  private void paintGhouradShade()
  {
    //instantiate those objects required at method scope
    V3D lightVect315 = V3D.getNormalVector(45, 315, null);

    //get the extents of the region that
    //should be considered for points that
    //may need to be displayed
    Rectangle r = _g2d.getClipBounds();

    if (r == null)
    {
      r = _g2d.getDeviceConfiguration().getBounds();
    }

    MinMaxBox mmbExtentsXY = new MinMaxBox(new XYPoint(_mapScale.x2e(r.x),
        _mapScale.y2n(r.y + r.height)),
        new XYPoint(_mapScale.x2e(r.width + r.x),
        _mapScale.y2n(r.y)));
    MinMaxBoxLL mmbExtentsLL = mmbExtentsXY.getMinMaxBoxInGivenCoordSystem(_cc);

    List<Triangle> triangleList = _tinGrid.getTriangles();
    // Shared vertices must come back from getPoint as keys that compare equal, or each triangle
    // gets its own entry and no averaging happens. The capacity is 1.5 times the point count, e.g.
    // 1000 points gives 1500.
    Map<ILatLonPoint, AdjustmentAccumulator> pntAdjAccum = new HashMap<ILatLonPoint, AdjustmentAccumulator>(
        (_tinGrid.getTinPoints().size() * 3) / 2);

    MinMaxBox mmbTriXY = null;
    MinMaxBoxLL mmbTriLL = null;
    V3D triVectNormal = null;
    int[] xScr = new int[4];
    int[] yScr = new int[4];
    IXYPoint xyPnt = null;
    AdjustmentAccumulator adjAccum;
    int i;
    double angle;
    int sz = triangleList.size();

    for (int curtri = 0; curtri < sz; curtri++)
    {
      if (_killDraw)
      {
        //we check this to see we can end the loop
        //at any point if the kill flag is set
        return;
      }

      //get the triangle and get the lat-lon min max box
      Triangle t = triangleList.get(curtri);

      if (!trianglePointsValid(t))
      {
        continue;
      }

      mmbTriLL = t.getTriangleLLExtents(mmbTriLL);

      //check to see if the triangle min max extents is inside
      //our display frame for a quick hint on whether the triangle needs to be displayed
      if (mmbTriLL.max().getLon() < mmbExtentsLL.min().getLon() ||
          mmbTriLL.min().getLon() > mmbExtentsLL.max().getLon() ||
          mmbTriLL.max().getLat() < mmbExtentsLL.min().getLat() ||
          mmbTriLL.min().getLat() > mmbExtentsLL.max().getLat())
      {
        continue;
      }

      //go get the xy coordinate extents of the triangle
      //and check to see if the triangle is outside of the scaled xy frame
      mmbTriXY = t.getTriangleXYExtents(mmbTriXY, _cc);

      if (mmbTriXY.max().getX() < mmbExtentsXY.min().getX() ||
          mmbTriXY.min().getX() > mmbExtentsXY.max().getX() ||
          mmbTriXY.max().getY() < mmbExtentsXY.min().getY() ||
          mmbTriXY.min().getY() > mmbExtentsXY.max().getY())
      {
        continue;
      }

      //get the normal vector
      triVectNormal = V3D.getNormalVector(t, _zMultiplier, _cc, triVectNormal);

      //calculate a shade adjustment of all three points in the triangle
      //by how acute the angle is between the normal vector of the triangle
      //vs. the light vector.
      angle = V3D.getAcuteAngleInRadBetweenVectors(lightVect315, triVectNormal);

      //accumulate those shades for all points in the triangle using the current triangle angle
      for (i = 0; i < 3; i++)
      {
        // Angles are accumulated and averaged, and only later turned into shades, so a vertex
        // shade is 1 - cos(mean angle). It is not a mean of shades.
        adjAccum = pntAdjAccum.get(t.getPoint(i));

        if (adjAccum == null)
        {
          adjAccum = new AdjustmentAccumulator();
          pntAdjAccum.put(t.getPoint(i), adjAccum);
        }

        // A vertex in two visible triangles with angles 0.4 and 0.6 averages 0.5, giving shade 1 -
        // cos 0.5 = 0.122. Only triangles passing the filters contribute.
        adjAccum._accum += angle;
        adjAccum._accumCount++;
      }
    }

    //loop again through all triangles, calculating the intersection of the perpendicular
    //from each vertex with the opposing side.
    IXYPoint[] intersections = null;
    int triangleCount = triangleList.size();

    // This pass must apply exactly the filters of pass one. Every drawn vertex then has an
    // accumulator with a count of at least 1.
    for (int curtri = 0; curtri < triangleCount; curtri++)
    {
      if (_killDraw)
      {
        //we check this to see we can end the loop
        //at any point if the kill flag is set
        return;
      }

      //again, see if the triangle is in our extents for
      //drawing
      Triangle t = triangleList.get(curtri);

      if (!trianglePointsValid(t))
      {
        continue;
      }

      mmbTriLL = t.getTriangleLLExtents(mmbTriLL);

      if (mmbTriLL.max().getLon() < mmbExtentsLL.min().getLon() ||
          mmbTriLL.min().getLon() > mmbExtentsLL.max().getLon() ||
          mmbTriLL.max().getLat() < mmbExtentsLL.min().getLat() ||
          mmbTriLL.min().getLat() > mmbExtentsLL.max().getLat())
      {
        continue;
      }

      mmbTriXY = t.getTriangleXYExtents(mmbTriXY, _cc);

      if (mmbTriXY.max().getX() < mmbExtentsXY.min().getX() ||
          mmbTriXY.min().getX() > mmbExtentsXY.max().getX() ||
          mmbTriXY.max().getY() < mmbExtentsXY.min().getY() ||
          mmbTriXY.min().getY() > mmbExtentsXY.max().getY())
      {
        continue;
      }

      //get the intersection points of the perpendiculars
      //as coordinates in an array of three
      intersections = getNormalVectorIntersectionPoints(t, intersections);

      //loop through all the vertices of a triangle, creating gradients that
      //go from the vertex to the intersection point on the opposite side.
      //The gradient goes from an opaque vertex shade to a transparent
      //shade at the opposite side.
      for (i = 0; i < 3; i++)
      {
        //start the gradient with the averaged shade of this vertex
        AdjustmentAccumulator pointAccum = pntAdjAccum.get(t.getPoint(i));
        double pointAngle = pointAccum._accum / pointAccum._accumCount;
        double shadeAdj = Math.min(1.0, 1.0 - Math.cos(pointAngle));
        // The gradient is fully opaque at the vertex itself.
        Color c = new Color((float) shadeAdj, (float) shadeAdj, (float) shadeAdj, 1.0f);

        //build the screen coordinates of the triangle
        for (int j = 0; j < 3; j++)
        {
          xyPnt = t.getPoint(j).getXY(_cc, xyPnt);
          xScr[j] = _mapScale.e2x(xyPnt.getX());
          yScr[j] = _mapScale.n2y(xyPnt.getY());
        }

        xScr[3] = xScr[0];
        yScr[3] = yScr[0];

        // intersections[i] is the foot of the perpendicular from vertex i onto the side joining
        // vertices i+1 and i+2.
        int xOpp = _mapScale.e2x(intersections[i].getX());
        int yOpp = _mapScale.n2y(intersections[i].getY());

        //get the other two averaged point angles
        AdjustmentAccumulator nextAccum = pntAdjAccum.get(t.getPoint((i + 1) % 3));
        AdjustmentAccumulator prevAccum = pntAdjAccum.get(t.getPoint((i + 2) % 3));

        double nextAngle = nextAccum._accum / nextAccum._accumCount;
        double prevAngle = prevAccum._accum / prevAccum._accumCount;

        //weight the angles of the two opposing vertices by where the
        //intersection point lies on the opposing side
        double lOppToi = ((xOpp - xScr[(i + 1) % 3]) * (xOpp - xScr[(i + 1) % 3])) +
            ((yOpp - yScr[(i + 1) % 3]) * (yOpp - yScr[(i + 1) % 3]));
        double litoiPlus1 = ((xScr[(i + 2) % 3] - xScr[(i + 1) % 3]) * (xScr[(i + 2) % 3] - xScr[(i + 1) % 3])) +
            ((yScr[(i + 2) % 3] - yScr[(i + 1) % 3]) * (yScr[(i + 2) % 3] - yScr[(i + 1) % 3]));

        //apply the weighting to the point angles
        double shadeAdjOpp = Math.min(1.0, 1.0 - Math.cos(nextAngle * (1.0 - (lOppToi / litoiPlus1)) + prevAngle * (lOppToi / litoiPlus1)));

        //create a new instance for the opposing side
        Color cInv = new Color((float) shadeAdjOpp, (float) shadeAdjOpp, (float) shadeAdjOpp, 0f);

        //use a gradient from the vertex to the opposing side intersection
        Paint gp = new GradientPaint(xScr[i], yScr[i], c, xOpp, yOpp, cInv);

        _g2d.setPaint(gp);

        // Each of the three fills covers the whole triangle and fades to transparent at the
        // opposite side. Later fills are laid over earlier ones.
        _g2d.fillPolygon(xScr, yScr, 4);
      }
    }
  }

  //accumulates the angles applied to a point
  private class AdjustmentAccumulator
  {
    double _accum = 0;
    int _accumCount = 0;
  }

  //3D vector used for normal and light vectors
  private static class V3D
  {
    double _x;
    double _y;
    double _z;

    public V3D()
    {
    }

    public V3D(double x, double y, double z)
    {
      _x = x;
      _y = y;
      _z = z;
    }

    /**
     * The cross product of (p1 - p2) and (p1 - p3) gives the normal. Its sign follows the vertex
     * order, and Z differences are scaled by zFactor before the product.
     */
    public static V3D getNormalVector(Triangle t, double zFactor, ICoordinateConversion cc, V3D vector)
    {
      //cross product of two vectors will give a normal vector

      ITINPoint p1 = (ITINPoint) t.getPoint(0);
      ITINPoint p2 = (ITINPoint) t.getPoint(1);
      ITINPoint p3 = (ITINPoint) t.getPoint(2);

      IXYPoint p1XY = p1.getXY(cc);
      IXYPoint p2XY = p2.getXY(cc);
      IXYPoint p3XY = p3.getXY(cc);

      V3D v1 = new V3D(p1XY.getX() - p2XY.getX(), p1XY.getY() - p2XY.getY(), zFactor * (p1.getZ() - p2.getZ()));
      V3D v2 = new V3D(p1XY.getX() - p3XY.getX(), p1XY.getY() - p3XY.getY(), zFactor * (p1.getZ() - p3.getZ()));

      if (vector == null)
      {
        vector = new V3D();
      }

      vector._x = v1._y * v2._z - v1._z * v2._y;
      vector._y = v1._z * v2._x - v1._x * v2._z;
      vector._z = v1._x * v2._y - v1._y * v2._x;

      return vector;
    }

    /**
     * Returns a unit vector pointing toward a light, with azimuth clockwise from north (+y), so 90
     * points along +x. For altitude 45 and azimuth 315 the vector is (-0.5, 0.5, 0.707). For
     * azimuth 360 it is (0, 0.707, 0.707).
     */
    public static V3D getNormalVector(double altitudeDegrees, double azimuthDegrees, V3D vector)
    {
      if (vector == null)
      {
        vector = new V3D();
      }

      double altitudeRad = altitudeDegrees * Math.PI / 180;
      //azimuth is measured from north (the y axis)
      double azimuthRad = azimuthDegrees * Math.PI / 180;
      double xyHypotenuse;

      xyHypotenuse = Math.cos(altitudeRad);
      vector._z = Math.sin(altitudeRad);
      vector._y = xyHypotenuse * Math.cos(azimuthRad);
      vector._x = xyHypotenuse * Math.sin(azimuthRad);

      return vector;
    }

    public static double getAcuteAngleInRadBetweenVectors(V3D v1, V3D v2)
    {
      double dotProd = v1._x * v2._x + v1._y * v2._y + v1._z * v2._z;
      double vector1Len = Math.sqrt(v1._x * v1._x + v1._y * v1._y + v1._z * v1._z);
      double vector2Len = Math.sqrt(v2._x * v2._x + v2._y * v2._y + v2._z * v2._z);

      // Math.acos yields 0 to pi radians. A zero-length vector gives 0/0 and so NaN.
      return Math.acos(dotProd / (vector1Len * vector2Len));
    }
  }

  /**
   * Validates the points that make up the triangle.
   *
   * We consider the points invalid if they are deleted
   * or have a NaN for their z-value.
   *
   * @param tri the triangle to consider.
   * @return  true if the points in the triangle are valid.
   */
  private boolean trianglePointsValid(Triangle tri)
  {
    // A null triangle counts as invalid.
    if (tri == null)
    {
      return false;
    }

    ITINPoint p1 = (ITINPoint) tri.getPoint(0);
    ITINPoint p2 = (ITINPoint) tri.getPoint(1);
    ITINPoint p3 = (ITINPoint) tri.getPoint(2);

    if (p1.isDeleted() || p2.isDeleted() || p3.isDeleted())
    {
      return false;
    }

    //check for NaN in z
    if (Double.isNaN(p1.getZ()) ||
        Double.isNaN(p2.getZ()) ||
        Double.isNaN(p3.getZ()))
    {
      return false;
    }

    return true;
  }

  /**
   * Get the intersection points of the perpendiculars from each
   * triangle point with the side opposing that point.
   *
   * @param t the triangle to consider.
   * @param intersections existing allocated XY array for results.
   * @return  an array of XY intersection points, 0 for the side opposing point 1, 1 for the side opposing point 2, 2 for the side opposing point 3
   */
  public IXYPoint[] getNormalVectorIntersectionPoints(Triangle t, IXYPoint[] intersections)
  {
    // The caller's array is reused when it holds at least three entries, so it can be passed back
    // on every triangle.
    if ((intersections == null) || (intersections.length < 3))
    {
      intersections = new IXYPoint[3];
    }

    for (int i = 0; i < 3; i++)
    {
      if (intersections[i] == null)
      {
        intersections[i] = new XYPoint();
      }

      ITINPoint p1 = (ITINPoint) t.getPoint(i);
      ITINPoint p2 = (ITINPoint) t.getPoint((i + 1) % 3);
      ITINPoint p3 = (ITINPoint) t.getPoint((i + 2) % 3);

      IXYPoint p1XY = p1.getXY(_cc);
      IXYPoint p2XY = p2.getXY(_cc);
      IXYPoint p3XY = p3.getXY(_cc);

      //get the direction of a line
      //that is perpendicular to the line from p2 to p3
      double dx = -1.0 * (p3XY.getY() - p2XY.getY());
      double dy = (p3XY.getX() - p2XY.getX());

      //get the coordinates for a point on the line
      //perpendicular to line p2p3 passing through p1
      IXYPoint p4XY = new XYPoint(p1XY.getX() + dx, p1XY.getY() + dy);

      //get the intersection of this line, from p1 to p4
      //with p2 to p3, the side opposing p1
      Util.getIntersectionPoint(p1XY, p4XY, p2XY, p3XY, intersections[i]);
    }

    return intersections;
  }
}
