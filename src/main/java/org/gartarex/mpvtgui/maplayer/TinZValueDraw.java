/*
 * Draws each visible point of a TIN grid as a map symbol with a text label whose colour comes from
 * the palette level its Z value falls in. paint checks that the required inputs are set, turns the
 * clip rectangle into map coordinates and skips deleted or off-screen points. It then bins each Z
 * against _scale, draws the symbol and the name and/or value label with a font cached per palette
 * level. kill sets a flag that paint checks before every point, and paint's finally block clears
 * that flag and the font cache again.
 */
package org.gartarex.mpvtgui.maplayer;

import hec.map.MapScale;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.palette.IPaletteLevel;
import org.gartarex.mpvtgui.prefs.palette.ScaleManager;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.PrefsHelper;
import org.gartarex.mpvtutil.util.SoftHashMap;

import rma.util.RmaSymbol;

public class TinZValueDraw
  implements IBackgroundPaintable, IBlackWhiteSwitchable
{
  private boolean _killDraw = false;
  private boolean _enabled = true;
  private boolean _switchBlackWhite = false;
  private boolean _paintCompleted = false;

  private final IPaletteDefinition _paletteDef;
  private final MapScale _mapScale;
  private final ITINGrid _tinGrid;
  /**
   * Bin edges, read in ascending order: a Z with scale[j] <= Z < scale[j+1] falls in bin j.
   */
  private final double[] _scale;

  private final boolean _showGageName;
  private final boolean _showGageAmount;
  private final boolean _gageLabelFollowsScaleColor;
  private final boolean _ignorePaletteTransparency;

  private final Color _backgroundLabelColor;
  private final Color _foregroundLabelColor;
  private final Font _labelFont;

  /**
   * Maps a point's type to the symbol type handed to RmaSymbol; types without an entry fall back
   * in getSymbolType.
   */
  private final HashMap<Integer, Integer> _gageTypeMapping;

  private final ICoordinateConversion _cc;

  /**
   * Fonts are keyed by palette level because label colours are set as font attributes. The cache
   * is emptied at the end of every paint and on each black/white toggle.
   */
  private Map<IPaletteLevel, Font> _fontCache = new SoftHashMap<IPaletteLevel, Font>();

  public TinZValueDraw(MapScale mapScale, ITINGrid tinGrid, double[] scale, IPaletteDefinition paletteDef, boolean showGageName, boolean showGageAmount,
                       boolean gageLabelFollowsScaleColor, boolean ignorePaletteTransparency, Color backgroundLabelColor, Color foregroundLabelColor, Font labelFont, HashMap<Integer,Integer> gageTypeMapping, ICoordinateConversion cc)
  {
    this._mapScale = mapScale;
    this._tinGrid = tinGrid;
    this._scale = scale;
    this._paletteDef = paletteDef;

    this._showGageName = showGageName;
    this._showGageAmount = showGageAmount;

    this._gageLabelFollowsScaleColor = gageLabelFollowsScaleColor;
    this._ignorePaletteTransparency = ignorePaletteTransparency;

    this._backgroundLabelColor = backgroundLabelColor;
    this._foregroundLabelColor = foregroundLabelColor;
    if (labelFont != null) {
      this._labelFont = labelFont;
    } else {
      this._labelFont = new Font("Arial", Font.PLAIN, 12);
    }

    if (gageTypeMapping != null) {
      this._gageTypeMapping = gageTypeMapping;
    } else {
      // Mapping used when the caller passes none.
      this._gageTypeMapping = new HashMap<Integer, Integer>();
      this._gageTypeMapping.put(1, 2);
      this._gageTypeMapping.put(2, 0);
      this._gageTypeMapping.put(3, 4);
      this._gageTypeMapping.put(4, 3);
      this._gageTypeMapping.put(5, 1);
    }

    this._cc = cc;
  }


  @Override
  public boolean kill(boolean killDraw) throws Exception
  {
    // The flag is not reset until a paint's finally block runs. A kill set between paints
    // therefore stops the next paint at its first point.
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
  public boolean getBlackAndWhiteSwitched() {
    return _switchBlackWhite;
  }

  @Override
  public void setBlackAndWhiteSwitched(boolean switchBlackWhite) {
    if (_switchBlackWhite != switchBlackWhite) {
      _switchBlackWhite = switchBlackWhite;
      // Cached fonts hold colours that were already switched or not, so they must be rebuilt after
      // a toggle.
      _fontCache.clear();
    }
  }

  @Override
  public void paint(Graphics g) throws Exception
  {
    // Cleared before the checks, so a paint that throws here reports itself incomplete.
    _paintCompleted = false;

    // Check for needed components
    if (this._mapScale == null) {
      throw new Exception("Mapscale is not defined.");
    }
    if (this._tinGrid == null) {
      throw new Exception("Contour grid is not defined.");
    }
    // A single edge cannot form a bin.
    if ((this._scale == null) || (this._scale.length == 1)) {
      throw new Exception("Contour Z scale is not defined.");
    }
    if (this._paletteDef == null) {
      throw new Exception("Contour palette is not defined.");
    }

    // Works on a copy so font changes do not reach the caller's Graphics; the copy is disposed in
    // finally.
    Graphics2D g2d = (Graphics2D)g.create();
    g2d.setFont(_labelFont);
    StringBuilder sb = new StringBuilder();

    // Paint the Pictures
    try {
      int labelDecimalCount = ScaleManager.getPreferredDecimalCount(this._scale, this._scale.length);
      // With a preferred count of 2 this builds "%.2f", so a Z of 3.14159 is labelled "3.14".
      String formatString = String.format("%%.%df", new Object[] { Integer.valueOf(labelDecimalCount) });

      Rectangle r = g2d.getClipBounds();
      if (r == null) {
        // Falls back to the whole device area when no clip is set.
        r = g2d.getDeviceConfiguration().getBounds();
      }

      // Screen y grows downward, so the bottom edge (r.y + r.height) gives the minimum northing
      // and r.y the maximum.
      MinMaxBox mmbScreen = new MinMaxBox(new XYPoint(_mapScale.x2e(r.x), _mapScale.y2n(r.y + r.height)), new XYPoint(_mapScale.x2e(r.width + r.x), _mapScale.y2n(r.y)));
      mmbScreen.getMinMaxBoxInGivenCoordSystem(_cc);

      ArrayList<IPaletteLevel> paletteLevels = this._paletteDef.getPaletteLevels();
      // Unless the full palette is used, the first and last levels are dropped from a copy,
      // leaving the definition's own list unchanged. For example, 5 levels leave 3 for the bins.
      if ((!this._paletteDef.getUseFullPaletteForContouring()) && (paletteLevels.size() > 2))
      {
        paletteLevels = new ArrayList<IPaletteLevel>(paletteLevels);
        paletteLevels.remove(0);
        paletteLevels.remove(paletteLevels.size() - 1);
      }
      IXYPoint pXy = null;
      for (ITINPoint p : this._tinGrid.getTinPoints()) {
        if (this._killDraw) {
          return;
        }
        if (!p.isDeleted())
        {
          // The previous point object is passed back into getXY on each iteration.
          pXy = p.getXY(_cc, pXy);
          if ((pXy.getX() >= mmbScreen.min().getX()) &&
                  (pXy.getX() <= mmbScreen.max().getX()) &&
                  (pXy.getY() >= mmbScreen.min().getY()) &&
                  (pXy.getY() <= mmbScreen.max().getY()))
          {
            IPaletteLevel paletteLevel = null;

            if (p.getZ() < this._scale[0]) {
              // Values below the first edge take level 0 of the whole definition, not of the
              // trimmed list. Values at or above the last edge get no level and are not drawn.
              paletteLevel = this._paletteDef.getPaletteLevel(0);
            } else if (p.getZ() >= this._scale[(this._scale.length - 1)])
            {
              // nothing
            } else {
              for (int j = 0; j < this._scale.length - 1; j++) {
                if ((this._scale[j] <= p.getZ()) && (p.getZ() < this._scale[(j + 1)])) {
                  // Bins wrap round the levels: with 3 levels, bin 4 uses level 1.
                  paletteLevel = paletteLevels.get(j % paletteLevels.size());
                  break;
                }
              }
            }

            if (paletteLevel != null) {
              int x = this._mapScale.e2x(pXy.getX());
              int y = this._mapScale.n2y(pXy.getY());
              Color color = paletteLevel.getPrimaryColor(this._ignorePaletteTransparency);
              if (this._switchBlackWhite) {
                color = PrefsHelper.switchBlackAndWhite(color, true);
              }
              // Symbol size follows the label font size.
              RmaSymbol.draw(g2d, x, y, getSymbolType(p.getPointType()), null, color, this._labelFont.getSize2D());

              sb.setLength(0);
              Font font = getCachedFont(paletteLevel, true);
              g2d.setFont(font);
              if ((this._showGageName) && (p.getTag() != null)) {
                sb.append(p.getTag().toString());
              }
              if (this._showGageAmount) {
                // The space is added only when a name is already in the buffer.
                sb.append(sb.length() > 0 ? " " : "").append(String.format(formatString, new Object[] { Double.valueOf(p.getZ()) }));
              }

              // Shifts the text right and down by half the font size, 6 pixels for a 12-point
              // font, so it sits beside the symbol.
              x += font.getSize() / 2;
              y += font.getSize() / 2;

              g2d.drawString(sb.toString(), x, y);
            }
          }
        }
      }
    } finally {
      if (!this._killDraw) {
        // Set whenever no kill was requested, which includes an exception thrown inside the try
        // block.
        this._paintCompleted = true;
      }
      g2d.dispose();
      this._fontCache.clear();
      this._killDraw = false;
    }
  }

  @SuppressWarnings("unused")
  private Font getCachedFont(IPaletteLevel paletteLevel, boolean returnDefaultFont) {
    // Built from the label font's family and size. The background is the label background colour
    // when one is set. The foreground is the fixed label colour unless labels follow the scale
    // colour or no fixed colour exists, in which case the level's palette colour is used. With
    // transparency ignored, new Color(getRGB()) gives an opaque copy, and a black/white switch is
    // applied to both fixed colours.
    Font font = this._fontCache.get(paletteLevel);
    if (font == null) {
      Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
      map.put(TextAttribute.FAMILY, this._labelFont.getFamily());
      if (_backgroundLabelColor != null) {
        Color backgroundColor;
        if(this._ignorePaletteTransparency) {
          backgroundColor = new Color(_backgroundLabelColor.getRGB());
        }
        else {
          backgroundColor = _backgroundLabelColor;
        }
        if (this._switchBlackWhite) {
          backgroundColor = PrefsHelper.switchBlackAndWhite(backgroundColor, true);
        }
        map.put(TextAttribute.BACKGROUND, backgroundColor);
      }
      if ((!_gageLabelFollowsScaleColor) && (_foregroundLabelColor != null)) {
        Color foregroundColor;
        if(this._ignorePaletteTransparency) {
          foregroundColor = new Color(_foregroundLabelColor.getRGB());
        }
        else {
          foregroundColor = _foregroundLabelColor;
        }
        if (this._switchBlackWhite) {
          foregroundColor = PrefsHelper.switchBlackAndWhite(foregroundColor, true);
        }
        map.put(TextAttribute.FOREGROUND, foregroundColor);
      } else {
        map.put(TextAttribute.FOREGROUND, paletteLevel.getPrimaryColor(_ignorePaletteTransparency));
      }
      map.put(TextAttribute.SIZE, Integer.valueOf(this._labelFont.getSize()));
      font = new Font(map);
      this._fontCache.put(paletteLevel, font);
    }
    return font;
  }

  private int getSymbolType(int gageType)
  {
    // Point types with no entry in the mapping fall back to a fixed symbol type.
    Integer symbolType = _gageTypeMapping.get(new Integer(gageType));
    if (symbolType != null) {
      return symbolType.intValue();
    }
    return 27;
  }
}
