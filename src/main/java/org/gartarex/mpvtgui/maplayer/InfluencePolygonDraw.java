/*
 * Paints a TIN grid as filled colour regions. paint first drops triangles whose Z range lies
 * outside the scale, then drops those whose lat/lon or xy extents miss the clipped screen area.
 * For each usable vertex of a remaining triangle, it fills a five-point polygon running from that
 * vertex to its two edge midpoints and the triangle centroid, using the palette level of the scale
 * band holding the vertex Z. kill sets a flag that paint checks before each triangle and clears
 * when it ends, and paintCompleted reports whether the last paint finished unkilled.
 */
package org.gartarex.mpvtgui.maplayer;

import hec.map.MapScale;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.palette.IPaletteLevel;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.MinMaxRange;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.PrefsHelper;

import rma.util.FillPatternFactory;

public class InfluencePolygonDraw implements IBackgroundPaintable, IBlackWhiteSwitchable
{
	protected boolean _killDraw = false;
	protected boolean _enabled = true;
	protected boolean _switchBlackWhite = false;
	protected boolean _paintCompleted = false;
	protected final IPaletteDefinition _paletteDef;
	protected final MapScale _mapScale;
	protected final ITINGrid _tinGrid;
	protected final double[] _scale;
	protected final ICoordinateConversion _cc;
	
	/**
	 * Leaves every collaborator null, so paint throws at its first check, swallows the exception
	 * and draws nothing.
	 */
	public InfluencePolygonDraw()
	{
		_mapScale = null;
		_tinGrid = null;
		_scale = null;
		_paletteDef = null;
		_cc = null;
	}
	
	public InfluencePolygonDraw(MapScale mapScale, ITINGrid tinGrid, double[] scale, IPaletteDefinition paletteDef, ICoordinateConversion cc)
	{
		_mapScale = mapScale;
		_tinGrid = tinGrid;
		_scale = scale;
		_paletteDef = paletteDef;
		_cc = cc;
	}

	/**
	 * Sets the flag read by paint's loop before each triangle and returns the value passed in.
	 */
	@Override
	public boolean kill(boolean killDraw) throws Exception
	{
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


	@Override
	public boolean getBlackAndWhiteSwitched()
	{
		return _switchBlackWhite;
	}

	@Override
	public void setBlackAndWhiteSwitched(boolean switchBlackWhite)
	{
		_switchBlackWhite = switchBlackWhite;
	}

	@Override
	public void paint(Graphics g) throws Exception
	{
		// Cleared first so a caller polling paintCompleted during painting sees false.
		_paintCompleted = false;
		// Works on a copy so the colour and paint changes below stay off the caller's Graphics;
		// the copy is disposed in finally.
		Graphics2D g2d = (Graphics2D)g.create();
		
		try
		{
			if(_mapScale == null)
			{
				throw(new Exception("Mapscale is not defined."));
			}
			
			if(_tinGrid == null)
			{
				throw(new Exception("Contour grid is not defined."));
			}
			
			if(_scale == null)
			{
				throw(new Exception("Contour Z scale is not defined."));
			}
			
			if(_paletteDef == null)
			{
				throw(new Exception("Contour palette is not defined."));
			}
			
			/*
			 * Points at center of triangle and midpoints of two edges
			 * are used to draw the color of triangle (polygon)
			 */
			int[] x = new int[5];
			int[] y = new int[5];
			Rectangle r = g2d.getClipBounds();
			
			// getClipBounds returns null when no clip is set, so the whole device area is used
			// instead.
			if(r == null)
			{
				r = g2d.getDeviceConfiguration().getBounds();
			}
			
			// Screen y grows downward, so the bottom pixel edge r.y + r.height gives the minimum
			// northing and r.y the maximum.
			MinMaxBox mmbScreenXY = new MinMaxBox(new XYPoint(_mapScale.x2e(r.x), _mapScale.y2n(r.y + r.height)),
												  new XYPoint(_mapScale.x2e(r.width + r.x), _mapScale.y2n(r.y)));
			
			MinMaxBoxLL mmbScreenLL = mmbScreenXY.getMinMaxBoxInGivenCoordSystem(_cc);
			List<Triangle> triangleList = _tinGrid.getTriangles();
			
			/*
			 * Used to cache the color patterns for color fill pattern for contours
			 */
			Map<IPaletteLevel, Paint> patternCache = new HashMap<IPaletteLevel, Paint>();
			
			/*
			 * Unless the full palette is used for contouring, the first and last
			 * levels are dropped and only the levels in the interior list are
			 * actually used.  A list with two or fewer levels is never modified.
			 */
			List<IPaletteLevel> paletteLevels = _paletteDef.getPaletteLevels();
			
			// Example: with full-palette contouring off, levels A, B, C, D become B, C; the copy
			// leaves the definition's own list unchanged.
			if(!_paletteDef.getUseFullPaletteForContouring() && paletteLevels.size() > 2)
			{
				paletteLevels = new ArrayList<IPaletteLevel>(paletteLevels);
				paletteLevels.remove(0);
				paletteLevels.remove(paletteLevels.size() - 1);
			}
			
			/*
			 * For contouring simulation of sheared polygons
			 */
			IXYPoint pXy = null;
			IXYPoint t1Xy = null;
			IXYPoint t2Xy = null;
			
			/*
			 * Extents of current triangle is stored in both 
			 * lat/lon and xy coordinate space
			 */
			MinMaxBox mmbTriXY = null;
			MinMaxBoxLL mmbTriLL = null;
			
			int curtri, sz = triangleList.size();
			
			for(curtri = 0; curtri < sz; ++curtri)
			{
				if(_killDraw) 
				{
					return;
				}
			
				Triangle t = triangleList.get(curtri);
				/*
				 * Reduce overhead. Do a quick z min/max range check
				 */
				MinMaxRange mmrTri = t.getTriangleZExtents();
				
				// Rejects a triangle whose whole Z range lies outside scale[0] to the last scale
				// value.
				if(mmrTri.getMax() < _scale[0] || mmrTri.getMin() > _scale[_scale.length-1])
				{
					continue;
				}
				
				mmbTriLL = t.getTriangleLLExtents(mmbScreenLL);
				
				/* test for trivial reject against current screen view in lat/lon */
				   
				if(mmbTriLL.max().getLon() < mmbScreenLL.min().getLon() ||
				   mmbTriLL.min().getLon() > mmbScreenLL.max().getLon() ||
				   mmbTriLL.max().getLat() < mmbScreenLL.min().getLat() ||
				   mmbTriLL.min().getLat() > mmbScreenLL.max().getLat())
				{
				  continue;
				}
				
				/* test for trivial reject against current screen view in xy */
	
				mmbTriXY = t.getTriangleXYExtents(mmbTriXY, _cc);
				   
				// mmbTriXY is passed back into getTriangleXYExtents, so one box object is handed
				// in for every triangle.
				if(mmbTriXY.max().getX() < mmbScreenXY.min().getX() ||
				   mmbTriXY.min().getX() > mmbScreenXY.max().getX() ||
				   mmbTriXY.max().getY() < mmbScreenXY.min().getY() ||
				   mmbTriXY.min().getY() > mmbScreenXY.max().getY())
				{
					continue;
				}
			
				for(int i=0; i < 3; i+=1)
				{
					ITINPoint p = (ITINPoint)t.getPoint(i);
					
					if(p.isDeleted())
					{
						continue;
					}
				
					if(p.getZ() < _scale[0] || p.getZ() > _scale[_scale.length-1])
					{
						continue;
					}
				
						// Takes vertex i and the next two vertices in cyclic order; for example, i
						// = 2 pairs vertex 2 with vertices 0 and 1.
						pXy = p.getXY(_cc, pXy);
						t1Xy = t.getPoint((i+1) % 3).getXY(_cc, t1Xy);
						t2Xy = t.getPoint((i+2) % 3).getXY(_cc, t2Xy);
	
						for(int j = 0; j < _scale.length-1; ++j)
						{
							// Bands are half-open, so a Z equal to the last scale value passes the
							// check above but matches no band, and nothing is drawn for that
							// vertex.
							if(_scale[j] <= p.getZ() && p.getZ() < _scale[j+1])
							{
								// The modulo wraps bands onto the palette: with 3 levels, band 4
								// uses level 1.
								IPaletteLevel paletteLevel = paletteLevels.get(j % paletteLevels.size());
								// Polygon order is vertex, midpoint toward t1, centroid, midpoint
								// toward t2, then back to the vertex. Example: a vertex at (0,0)
								// with t1 at (6,0) and t2 at (0,6) gives (0,0), (3,0), (2,2),
								// (0,3), (0,0), with integer division truncating.
								x[0] = _mapScale.e2x(pXy.getX());
								y[0] = _mapScale.n2y(pXy.getY());
								x[1] = _mapScale.e2x(t1Xy.getX());
								y[1] = _mapScale.n2y(t1Xy.getY());
								x[3] = _mapScale.e2x(t2Xy.getX());
								y[3] = _mapScale.n2y(t2Xy.getY());
								x[4] = x[0];
								y[4] = y[0];
								// The centroid must be computed before x[1], y[1], x[3] and y[3]
								// are overwritten with midpoints, or it would average the wrong
								// points.
								x[2] = (x[0] + x[1] + x[3]) / 3;
								y[2] = (y[0] + y[1] + y[3]) / 3;
								x[1] = (x[1] + x[0]) / 2;
								y[1] = (y[1] + y[0]) / 2;
								x[3] = (x[3] + x[0]) / 2;
								y[3] = (y[3] + y[0]) / 2;

								Color color = paletteLevel.getPrimaryColor();
								
								if(_switchBlackWhite)
								{
									color = PrefsHelper.switchBlackAndWhite(color, true);
								}
								
								g2d.setColor(color);
								g2d.fillPolygon(x, y, 5);
	
								// A fill pattern of 0 means a plain primary-colour fill. Otherwise
								// the secondary-colour pattern is drawn over that fill and cached
								// per level for this paint call only.
								if(paletteLevel.getFillPattern() != 0)
								{
									Paint fillPattern = patternCache.get(paletteLevel);
	
									if(fillPattern == null)
									{
										color = paletteLevel.getSecondaryColor();
										
										if(_switchBlackWhite)
										{
											color = PrefsHelper.switchBlackAndWhite(color, true);
										}
										
										fillPattern = FillPatternFactory.createFillPattern(paletteLevel.getFillPattern(), color);
										patternCache.put(paletteLevel, fillPattern);
									}
	
									g2d.setPaint(fillPattern);
									g2d.fillPolygon(x, y, 5);
									g2d.setPaint(null);
								}
	
								// Only the first band that matches the vertex Z is drawn.
								break;
							}
						}
	
						/*
						 * The idea here is to keep using two of the points so that it looks like
						 * the triangles are sheared whereas in reality, the sheared polygons are
						 * being drawn over and over again.  It is an approximation.
						 */
						IXYPoint tp = pXy;
						// The rotated references are passed back into getXY for the next vertex,
						// so the same three objects are handed in again each time.
						pXy=t1Xy;
						t1Xy=t2Xy;
						t2Xy=tp;
					}
			}
		}		
		catch(Exception ex)
		{
		} finally {
			// Runs even after a swallowed exception, so paintCompleted can be true with nothing
			// drawn. _killDraw is cleared so the next paint is not stopped at once.
			if(!_killDraw)
			{
				_paintCompleted = true;
			}
			g2d.dispose();
			_killDraw = false;
		}
	}


	public IPaletteDefinition getPaletteDef()
	{
		return _paletteDef;
	}


	public MapScale getMapScale()
	{
		return _mapScale;
	}


	public ITINGrid getTinGrid()
	{
		return _tinGrid;
	}


	/**
	 * Returns the array itself, so changes made by a caller affect later paints.
	 */
	public double[] getScale()
	{
		return _scale;
	}
}
