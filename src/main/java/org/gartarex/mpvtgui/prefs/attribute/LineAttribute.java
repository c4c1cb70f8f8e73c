/*
 * Holds the display settings for line shapes (dash pattern, width, three colors, marker symbol,
 * colors and size, draw/fill flags and a scale range) and converts them to and from a
 * comma-separated definition string. A definition is parsed by ParseAttribute during construction,
 * and toString writes the same eighteen fields back in the same order, without the name. Every
 * setter and the copy constructor set the _changed flag, which only setChanged clears. A static
 * block builds a shared default instance and a shared list of named standard definitions, and the
 * class's static accessors return those objects themselves rather than copies.
 */
package org.gartarex.mpvtgui.prefs.attribute;

import java.awt.Color;
import java.util.ArrayList;

import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.util.PrefsHelper;

import rma.util.RmaDrawConst;
import rma.util.RmaSymbol;

/**
 * Display attribute definition for line shapes.
 *
 */
public class LineAttribute implements IAttributeDefinition
{
	/**
	 * Comes only from a constructor argument; it is never part of the definition string, so
	 * ParseAttribute and toString leave it alone.
	 */
	protected String		_attributeName			= "Unknown";
	protected boolean		_visible				= true;
	/**
	 * Dash pattern passed to the drawing code; the copy constructor clones this array, but
	 * setLineType stores the caller's array as given.
	 */
	protected float[]		_lineType				= RmaDrawConst.SOLID_STYLE_PATTERN;
	protected int			_lineWidth				= 1;
	protected Color			_lineColor				= Color.BLACK;
	protected Color			_lineBackgroundColor	= Color.WHITE;
	protected Color			_lineFillColor			= Color.WHITE;
	protected int			_markerType				= 0;
	protected Color			_markerColor			= Color.BLACK;
	protected Color			_markerFillColor		= Color.WHITE;
	protected int			_markerSize				= 10;
	protected boolean		_drawLine				= true;
	protected boolean		_xorLine				= false;
	protected boolean		_drawLineBackground		= false;
	protected boolean		_fillLine				= false;
	protected boolean		_drawMarker				= false;
	protected boolean		_fillMarker				= false;
	/**
	 * The 0.0 and Float.MAX_VALUE defaults are also the values setLoScale and setHiScale fall back
	 * to when given a negative or too large scale.
	 */
	protected double		_loScale				= 0.0;
	protected double		_hiScale				= Float.MAX_VALUE;
	/**
	 * Set to true by every setter, by the copy constructor and by setChanged(true); the name-only
	 * and definition constructors leave it false.
	 */
	protected boolean		_changed				= false;
	
	/**
	 * Built from the name "Default" alone, so every other field keeps its initializer above.
	 */
	private static LineAttribute							DefaultLineAttribute;
	
	/**
	 * One shared list for the whole class; getDefaultPrefs returns it directly, so a caller that
	 * adds or removes entries changes it for every other caller.
	 */
	private final static ArrayList<IAttributeDefinition>	StandardAttribDefs	= new ArrayList<IAttributeDefinition>() ;

	/**
	 * Entries are added in the order written; an exception from any constructor is caught below
	 * and ends the block, so the entries after it are never added.
	 */
	static
	{
		try
		{
			DefaultLineAttribute = new LineAttribute("Default");
		
			// Field order in each definition is visible, line style, width, line color, background
			// color, fill color, marker symbol, marker color, marker fill color, marker size, then
			// drawLine, xorLine, drawLineBackground, fillLine, drawMarker, fillMarker, then low
			// and high scale.
			StandardAttribDefs.add(new LineAttribute("Basin_Outlines", "ON, Solid, 2, Darkgreen, Black, Black, Square, brown, green, 12, YES, NO, YES, No, No, NO, -1, -1"));
			StandardAttribDefs.add(new LineAttribute("Subbasin_Outlines", "ON, Solid, 1, Darkgreen, Black, Black, Triangle, Black, Black, 12, YES, NO, YES, NO, NO, NO, -1, -1"));
			StandardAttribDefs.add(new LineAttribute("Rivers_and_Streams", "ON, Solid, 1, Darkblue, Black, Black, Triangle, yellow, red, 12, YES, NO, YES, NO, NO, NO, -1, -1"));
			StandardAttribDefs.add(new LineAttribute("Reservoirs", "ON, Solid, 1, Darkblue, Black, Darkblue, Diamond, green, darkgray, 12, Yes, NO, YES, Yes, NO, No, -1, -1"));
			StandardAttribDefs.add(new LineAttribute("State_Outlines", "ON, Solid, 2, Black, Black, Black, circle, green, darkgray, 12, Yes, NO, YES, NO, NO, no, -1, -1"));
			StandardAttribDefs.add(new LineAttribute("County_Outlines", "ON, Dot, 1, Darkgray, Red, Black, Square, yellow, red, 12, YES, NO, YES, No, NO, no, -1, -1"));

			StandardAttribDefs.add(new LineAttribute("Incorporated_Limits", "ON, Solid, 1, Darkgreen, Black, Darkgreen, Triangle2, Black, Black, 12, NO, NO, YES, YES, NO, NO, -1, -1"));
			StandardAttribDefs.add(new LineAttribute("Interstates", "ON, Solid, 3, Green, Darkgreen, Black, Plus, Black, Black, 12, YES, NO, YES, NO, NO, NO, -1, -1"));
			StandardAttribDefs.add(new LineAttribute("Highways", "ON, Solid, 1, Brown, Darkblue, Black, x, Black, Black, 12, YES, NO, YES, NO, NO, NO, -1, -1"));
			StandardAttribDefs.add(new LineAttribute("Secondary_Roads", "ON, Solid, 1, Red, Black, Black, Plus, Black, Black, 12, YES, NO, YES, NO, NO, NO, -1, -1"));
			StandardAttribDefs.add(new LineAttribute("Streets_Major", "ON, Solid, 1, White, Black, Black, Square, Black, Black, 12, YES, NO, YES, NO, NO, NO, -1, -1"));
			StandardAttribDefs.add(new LineAttribute("Streets_Subdivision", "ON, Solid, 1, Darkgray, Black, Black, Square, Black, Black, 12, YES, NO, YES, NO, NO, NO, -1, -1"));
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Returns the shared instance itself, so edits made through it are seen by every caller;
	 * clone() gives an independent copy.
	 */
	static public LineAttribute getDefaultAttribute() { return DefaultLineAttribute; }
	
	@Override public IGeoData.SHAPETYPE getAttributeType() { return IGeoData.SHAPETYPE.line; }
	@Override public String getAttributeName() { return _attributeName; }

	@Override public boolean isChanged() { return _changed; }
	@Override public void setChanged(boolean changed) { _changed = changed; }

	public LineAttribute() { }
	public LineAttribute(String attributeName) throws Exception { _attributeName = attributeName; }
	/**
	 * Copies every field so the new object shares no mutable state with the source: the pattern
	 * array is cloned and each Color is rebuilt.
	 */
	public LineAttribute(LineAttribute attribToClone)
	{
		_attributeName = attribToClone._attributeName;
		_visible = attribToClone._visible;
		// setLineType can store null, so the source's pattern is cloned only when present.
		_lineType = (attribToClone._lineType == null) ? null : attribToClone._lineType.clone();
		_lineWidth = attribToClone._lineWidth;
		// Rebuilding from red, green, blue and alpha keeps transparency, so a color with alpha 128
		// is copied with alpha 128.
		_lineColor = new Color(attribToClone._lineColor.getRed(), attribToClone._lineColor.getGreen(), attribToClone._lineColor.getBlue(), attribToClone._lineColor.getAlpha());
		_lineBackgroundColor = new Color(attribToClone._lineBackgroundColor.getRed(), attribToClone._lineBackgroundColor.getGreen(), attribToClone._lineBackgroundColor.getBlue(), attribToClone._lineBackgroundColor.getAlpha());
		_lineFillColor = new Color(attribToClone._lineFillColor.getRed(), attribToClone._lineFillColor.getGreen(), attribToClone._lineFillColor.getBlue(), attribToClone._lineFillColor.getAlpha());
		_markerType = attribToClone._markerType;
		_markerColor = new Color(attribToClone._markerColor.getRed(), attribToClone._markerColor.getGreen(), attribToClone._markerColor.getBlue(), attribToClone._markerColor.getAlpha());
		_markerFillColor = new Color(attribToClone._markerFillColor.getRed(), attribToClone._markerFillColor.getGreen(), attribToClone._markerFillColor.getBlue(), attribToClone._markerFillColor.getAlpha());
		_markerSize = attribToClone._markerSize;
		_drawLine = attribToClone._drawLine;
		_xorLine = attribToClone._xorLine;
		_drawLineBackground = attribToClone._drawLineBackground;
		_fillLine = attribToClone._fillLine;
		_drawMarker = attribToClone._drawMarker;
		_fillMarker = attribToClone._fillMarker;
		_loScale = attribToClone._loScale;
		_hiScale = attribToClone._hiScale;
		// A copy counts as changed even though its values equal the source's.
		_changed = true;
	}
	/**
	 * Propagates any parse failure, so a bad definition yields no object at all.
	 */
	public LineAttribute(String attributeName, String definition) throws Exception
	{
		_attributeName = attributeName;
		
		ParseAttribute(definition);
	}

	/**
	 * Because this goes through the copy constructor, the returned object always reports
	 * isChanged() as true.
	 */
	@Override public IAttributeDefinition clone() { return new LineAttribute(this); }
	
	/**
	 * Expects at least eighteen comma-separated parts; fewer makes an index past the end fail, and
	 * a bad integer or double throws NumberFormatException. Fields are assigned one by one, so a
	 * failure partway leaves the earlier fields already overwritten.
	 */
	protected void ParseAttribute(String definition) throws Exception
	{
		String[] sParts = PrefsHelper.PropertySplit(definition, ",");
		_visible = PrefsHelper.ParseBooleanLax(sParts[0]);
		_lineType = PrefsHelper.ParseLineStyle(sParts[1]);
		_lineWidth = Integer.parseInt(sParts[2]);
		_lineColor = PrefsHelper.ParseColor(sParts[3]);
		_lineBackgroundColor = PrefsHelper.ParseColor(sParts[4]);
		_lineFillColor = PrefsHelper.ParseColor(sParts[5]);
		// Integer.MIN_VALUE from getSymbolType means the text did not match a symbol name.
		_markerType = RmaSymbol.getSymbolType(sParts[6]);
		if (_markerType == Integer.MIN_VALUE)
		{
			// Not a known symbol name; try it as a numeric type and verify that it is valid.
			try
			{
				// If the text is not a number either, _markerType stays Integer.MIN_VALUE for the
				// check below.
				_markerType = Integer.parseInt(sParts[6]);
			}
			catch (Exception e)
			{
			}
			// A number is accepted only if RmaSymbol knows a name for it, so a numeric marker type
			// in the definition still has to be a real symbol.
			if (RmaSymbol.getSymbolName(_markerType) == null)
				throw new Exception("Marker Type of '" + sParts[6] + "' not recognized.");
		}
		_markerColor = PrefsHelper.ParseColor(sParts[7]);
		_markerFillColor = PrefsHelper.ParseColor(sParts[8]);
		_markerSize = Integer.parseInt(sParts[9]);
		_drawLine = PrefsHelper.ParseBooleanLax(sParts[10]);
		_xorLine = PrefsHelper.ParseBooleanLax(sParts[11]);
		_drawLineBackground = PrefsHelper.ParseBooleanLax(sParts[12]);
		_fillLine = PrefsHelper.ParseBooleanLax(sParts[13]);
		_drawMarker = PrefsHelper.ParseBooleanLax(sParts[14]);
		_fillMarker = PrefsHelper.ParseBooleanLax(sParts[15]);
		// Both scales are stored as parsed with no range check, so the -1 in the standard
		// definitions stays -1 here; the clamping happens only in setLoScale and setHiScale.
		_loScale = Double.parseDouble(sParts[16]);
		_hiScale = Double.parseDouble(sParts[17]);
	}
	
	@Override
	public String toString()
	{
		// Writes the fields in ParseAttribute's index order: booleans as true or false, colors
		// through ColorAsString, the marker as its lower-cased symbol name, with a comma after
		// every field including the last.
		StringBuilder sb = new StringBuilder();
		
		sb.append(_visible).append(',');
		sb.append(PrefsHelper.LineStyleAsString(_lineType)).append(',');
		sb.append(_lineWidth).append(',');
		sb.append(PrefsHelper.ColorAsString(_lineColor)).append(',');
		sb.append(PrefsHelper.ColorAsString(_lineBackgroundColor)).append(',');
		sb.append(PrefsHelper.ColorAsString(_lineFillColor)).append(',');
		sb.append(RmaSymbol.getSymbolName(_markerType).toLowerCase()).append(',');
		sb.append(PrefsHelper.ColorAsString(_markerColor)).append(',');
		sb.append(PrefsHelper.ColorAsString(_markerFillColor)).append(',');
		sb.append(_markerSize).append(',');
		sb.append(_drawLine).append(',');
		sb.append(_xorLine).append(',');
		sb.append(_drawLineBackground).append(',');
		sb.append(_fillLine).append(',');
		sb.append(_drawMarker).append(',');
		sb.append(_fillMarker).append(',');
		sb.append(_loScale).append(',');
		sb.append(_hiScale).append(',');
		
		return sb.toString();
	}
	
	@Override public boolean isVisible() { return _visible; }
	/**
	 * Each setter stores the value and marks the object changed, even when the new value equals
	 * the old one.
	 */
	@Override public void setVisible(boolean visible) { _visible = visible;  _changed = true; }
	
	public float[] getLineType() { return _lineType; }
	/**
	 * Keeps the caller's array, so later changes to that array show up in this attribute without
	 * setting _changed.
	 */
	public void setLineType(float[] type) { _lineType = type;	_changed = true; }
	public int getLineWidth() { return _lineWidth; }
	public void setLineWidth(int width) { _lineWidth = width;  _changed = true; }
	public Color getLineColor() { return _lineColor; }
	public void setLineColor(Color color) { _lineColor = color;  _changed = true; }
	public Color getLineBackgroundColor() { return _lineBackgroundColor; }
	public void setLineBackgroundColor(Color backgroundColor) { _lineBackgroundColor = backgroundColor;  _changed = true; }
	public Color getLineFillColor() { return _lineFillColor; }
	public void setLineFillColor(Color fillColor) { _lineFillColor = fillColor;  _changed = true; }
	public int getMarkerType() { return _markerType; }
	public void setMarkerType(int type) { _markerType = type;  _changed = true; }
	public Color getMarkerColor() { return _markerColor; }
	public void setMarkerColor(Color color) { _markerColor = color;  _changed = true; }
	public Color getMarkerFillColor() { return _markerFillColor; }
	public void setMarkerFillColor(Color fillColor) { _markerFillColor = fillColor;  _changed = true; }
	public int getMarkerSize() { return _markerSize; }
	public void setMarkerSize(int size) { _markerSize = size;  _changed = true; }
	public boolean isLineDrawn() { return _drawLine; }
	public void setLineDrawn(boolean line) { _drawLine = line;  _changed = true; }
	public boolean isLineXored() { return _xorLine; }
	public void setLineXored(boolean line) { _xorLine = line;  _changed = true; }
	public boolean isLineBackgroundDrawn() { return _drawLineBackground; }
	public void setLineBackgroundDrawn(boolean lineBackground) { _drawLineBackground = lineBackground;  _changed = true; }
	public boolean isLineFilled() { return _fillLine; }
	public void setLineFilled(boolean line) { _fillLine = line;  _changed = true; }
	public boolean isMarkerOutlined() { return _drawMarker; }
	public void setMarkerOutlined(boolean marker) { _drawMarker = marker;  _changed = true; }
	public boolean isMarkerFilled() { return _fillMarker; }
	public void setMarkerFilled(boolean marker) { _fillMarker = marker;  _changed = true; }
	@Override public double getLoScale() { return _loScale; }
	/**
	 * Out-of-range values reset to 0.0: setLoScale(-1) stores 0.0, while setLoScale(5000) keeps
	 * 5000.
	 */
	@Override public void setLoScale(double scale) { _loScale = scale;  if ((_loScale < 0.0) || (_loScale > Float.MAX_VALUE)) _loScale = 0.0;  _changed = true; }
	@Override public double getHiScale() { return _hiScale; }
	/**
	 * Out-of-range values reset to Float.MAX_VALUE: setHiScale(-1) stores Float.MAX_VALUE, so the
	 * upper bound is then the largest one allowed.
	 */
	@Override public void setHiScale(double scale) { _hiScale = scale;  if ((_hiScale < 0.0) || (_hiScale > Float.MAX_VALUE)) _hiScale = Float.MAX_VALUE;  _changed = true; }

	/**
	 * Returns the live static list, not a copy.
	 */
	public static ArrayList<IAttributeDefinition> getDefaultPrefs() { return StandardAttribDefs; }
}
