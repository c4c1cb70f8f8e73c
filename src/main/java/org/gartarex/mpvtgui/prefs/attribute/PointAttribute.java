/*
 * Holds the display settings for point shapes (label font, size and colors, marker symbol, colors
 * and size, flags and a scale range) and converts them to and from a comma-separated definition
 * string. Construction from a definition runs ParseAttribute, which reads sixteen fields and
 * clamps the scales; toString writes the same fields back in that order, without the name. Setters
 * and the copy constructor set _changed, which only setChanged clears. A static block builds a
 * shared default instance and a list of named standard point definitions, both returned as-is by
 * the static accessors.
 */
package org.gartarex.mpvtgui.prefs.attribute;

import java.awt.Color;
import java.util.ArrayList;

import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.util.PrefsHelper;

import rma.util.RmaSymbol;

/**
 * Display attribute definition for point shapes.
 *
 */
public class PointAttribute implements IAttributeDefinition
{
	/**
	 * Set only from a constructor argument and kept out of the definition string.
	 */
	protected String		_attributeName			= "Unknown";
	protected boolean		_visible				= true;
	/**
	 * Font family name kept as plain text; neither parsing nor setFont checks that such a font
	 * exists.
	 */
	protected String		_font					= "SansSerif";
	protected int			_pointsize				= 8;
	protected Color			_textColor				= Color.BLACK;
	protected Color			_textBackgroundColor	= Color.BLACK;
	protected int			_markerType				= 0;
	protected Color			_markerColor			= Color.WHITE;
	protected Color			_markerFillColor		= Color.BLACK;
	protected int			_markerSize				= 10;
	protected boolean		_xorText				= false;
	protected boolean		_labelPoint				= true;
	protected boolean		_drawMarker				= true;
	protected boolean		_fillmarker				= true;
	protected boolean		_useTextBackground		= false;
	protected double		_loScale				= 0.0;
	protected double		_hiScale				= Float.MAX_VALUE;
	/**
	 * Set by every setter and the copy constructor; left false by the name-only and definition
	 * constructors.
	 */
	protected boolean		_changed				= false;
	
	/**
	 * Has only the name "Default", so every other field keeps its initializer.
	 */
	private static PointAttribute								_defaultPointAttribute;
	
	/**
	 * Shared list returned directly by getDefaultPrefs; changes by one caller are seen by all.
	 */
	private final static ArrayList<IAttributeDefinition>	_standardAttribDefs	= new ArrayList<IAttributeDefinition>() ;

	/**
	 * An exception from any entry is caught below and ends the block, leaving the later entries
	 * out of the list.
	 */
	static
	{
		try
		{
			_defaultPointAttribute = new PointAttribute("Default");
			// Field order is visible, font, point size, text color, text background color, marker
			// symbol, marker color, marker fill color, marker size, then xorText, labelPoint,
			// drawMarker, fillmarker, useTextBackground, then low and high scale.
			_standardAttribDefs.add(new PointAttribute("City_and_Town_Locales", "On, Arial, 8,0xff112233, Black, Square, White, Red, 12, NO, YES, YES, YES, NO, -1, -1"));
			_standardAttribDefs.add(new PointAttribute("DCP_Locations", "On, Arial, 12,darkgreen, Black, Triangle, darkgreen, White, 12, NO, YES, YES, YES, NO, -1, -1"));
			_standardAttribDefs.add(new PointAttribute("Rainfall_Observers", "On, Arial, 8,yellow, red, Diamond, green, darkred, 12, NO, YES, YES, YES, NO, -1, -1"));
			_standardAttribDefs.add(new PointAttribute("Mesonet_Stations", "On, Arial, 8,Blue, Black, Circle, Yellow, White, 12, NO, YES, YES, YES, NO, -1, -1"));
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Returns the shared instance; use clone() for an editable copy.
	 */
	static public PointAttribute getDefaultAttribute() { return _defaultPointAttribute; }
	
	@Override public IGeoData.SHAPETYPE getAttributeType() { return IGeoData.SHAPETYPE.point; }
	@Override public String getAttributeName() { return _attributeName; }

	@Override public boolean isChanged() { return _changed; }
	@Override public void setChanged(boolean changed) { _changed = changed; }

	public PointAttribute() { }
	public PointAttribute(String attributeName) throws Exception { _attributeName = attributeName; }
	/**
	 * The font String is shared as is, while each Color is rebuilt from its RGBA parts so the copy
	 * owns its own color objects.
	 */
	public PointAttribute(PointAttribute attribToClone)
	{
		_attributeName = attribToClone._attributeName;
		_visible = attribToClone._visible;
		_font = attribToClone._font;
		_pointsize = attribToClone._pointsize;
		_textColor = new Color(attribToClone._textColor.getRed(), attribToClone._textColor.getGreen(), attribToClone._textColor.getBlue(), attribToClone._textColor.getAlpha());
		_textBackgroundColor = new Color(attribToClone._textBackgroundColor.getRed(), attribToClone._textBackgroundColor.getGreen(), attribToClone._textBackgroundColor.getBlue(), attribToClone._textBackgroundColor.getAlpha());
		_markerType = attribToClone._markerType;
		_markerColor = new Color(attribToClone._markerColor.getRed(), attribToClone._markerColor.getGreen(), attribToClone._markerColor.getBlue(), attribToClone._markerColor.getAlpha());
		_markerFillColor = new Color(attribToClone._markerFillColor.getRed(), attribToClone._markerFillColor.getGreen(), attribToClone._markerFillColor.getBlue(), attribToClone._markerFillColor.getAlpha());
		_markerSize = attribToClone._markerSize;
		_xorText = attribToClone._xorText;
		_labelPoint = attribToClone._labelPoint;
		_drawMarker = attribToClone._drawMarker;
		_fillmarker = attribToClone._fillmarker;
		_useTextBackground = attribToClone._useTextBackground;
		_loScale = attribToClone._loScale;
		_hiScale = attribToClone._hiScale;
		// The copy is reported as changed even though its values match the source's.
		_changed = true;
	}
	public PointAttribute(String attributeName, String definition) throws Exception
	{
		_attributeName = attributeName;
		
		ParseAttribute(definition);
	}

	/**
	 * Goes through the copy constructor, so the result always reports isChanged() as true.
	 */
	@Override public IAttributeDefinition clone() { return new PointAttribute(this); }
	
	/**
	 * Needs at least sixteen parts; fewer fails on the first missing index, and bad numbers throw
	 * NumberFormatException. Earlier fields are already overwritten when a later one fails.
	 */
	protected void ParseAttribute(String definition) throws Exception
	{
		String[] sParts = PrefsHelper.PropertySplit(definition, ",");
		
		_visible             = PrefsHelper.ParseBooleanLax(sParts[0]);
		_font                = sParts[1];
		_pointsize           = Integer.parseInt(sParts[2]);
		_textColor           = PrefsHelper.ParseColor(sParts[3]);
		_textBackgroundColor = PrefsHelper.ParseColor(sParts[4]);
		// Integer.MIN_VALUE means the text is not a known symbol name.
		_markerType          = RmaSymbol.getSymbolType(sParts[5]);
		if (_markerType == Integer.MIN_VALUE)
		{
			// Not a known symbol name; try it as a numeric type and verify that it is valid.
			try
			{
				// A non-numeric value leaves _markerType at Integer.MIN_VALUE for the check below.
				_markerType = Integer.parseInt(sParts[5]);
			}
			catch (Exception e)
			{
			}
			// A numeric marker type is accepted only if RmaSymbol knows a name for it.
			if (RmaSymbol.getSymbolName(_markerType) == null)
				throw new Exception("Marker Type of '" + sParts[5] + "' not recognized.");
		}
		_markerColor        = PrefsHelper.ParseColor(sParts[6]);
		_markerFillColor    = PrefsHelper.ParseColor(sParts[7]);
		_markerSize         = Integer.parseInt(sParts[8]);
		_xorText            = PrefsHelper.ParseBooleanLax(sParts[9]);
		_labelPoint         = PrefsHelper.ParseBooleanLax(sParts[10]);
		_drawMarker         = PrefsHelper.ParseBooleanLax(sParts[11]);
		_fillmarker         = PrefsHelper.ParseBooleanLax(sParts[12]);
		_useTextBackground  = PrefsHelper.ParseBooleanLax(sParts[13]);
		_loScale            = Double.parseDouble(sParts[14]);
		// Same rule as setLoScale: the -1 in the standard definitions becomes 0.0.
		if ((_loScale < 0.0) || (_loScale > Float.MAX_VALUE))
			_loScale = 0.0;
		_hiScale            = Double.parseDouble(sParts[15]);
		// Same rule as setHiScale: -1 becomes Float.MAX_VALUE.
		if ((_hiScale < 0.0) || (_hiScale > Float.MAX_VALUE))
			_hiScale = Float.MAX_VALUE;
	}
	
	@Override
	public String toString()
	{
		// Writes the fields in ParseAttribute's index order, with booleans as true or false and
		// the marker as its lower-cased symbol name; a comma follows every field, including the
		// last.
		StringBuilder sb = new StringBuilder();
		
		sb.append(_visible).append(',');
		sb.append(_font).append(',');
		sb.append(_pointsize).append(',');
		sb.append(PrefsHelper.ColorAsString(_textColor)).append(',');
		sb.append(PrefsHelper.ColorAsString(_textBackgroundColor)).append(',');
		sb.append(RmaSymbol.getSymbolName(_markerType).toLowerCase()).append(',');
		sb.append(PrefsHelper.ColorAsString(_markerColor)).append(',');
		sb.append(PrefsHelper.ColorAsString(_markerFillColor)).append(',');
		sb.append(_markerSize).append(',');
		sb.append(_xorText).append(',');
		sb.append(_labelPoint).append(',');
		sb.append(_drawMarker).append(',');
		sb.append(_fillmarker).append(',');
		sb.append(_useTextBackground).append(',');
		sb.append(_loScale).append(',');
		sb.append(_hiScale).append(',');
		
		return sb.toString();
	}
	
	@Override public boolean isVisible() { return _visible; }
	@Override public void setVisible(boolean visible) { _visible = visible;  _changed = true; }
	
	public String getFont() { return _font; }
	/**
	 * The parameter shares the field's name, so "this." is what makes the assignment reach the
	 * field.
	 */
	public void setFont(String _font) { this._font = _font;  _changed = true; }
	public int getPointsize() { return _pointsize; }
	public void setPointsize(int _pointsize) { this._pointsize = _pointsize;  _changed = true; }
	public Color getTextColor() { return _textColor; }
	public void setTextColor(Color color) { this._textColor = color;  _changed = true; }
	public Color getTextBackgroundColor() { return _textBackgroundColor; }
	public void setTextBackgroundColor(Color backgroundColor) { this._textBackgroundColor = backgroundColor;  _changed = true; }
	public int getMarkerType() { return _markerType; }
	/**
	 * Stores any integer; unlike ParseAttribute, no check is made that RmaSymbol knows the type.
	 */
	public void setMarkerType(int type) { this._markerType = type;  _changed = true; }
	public Color getMarkerColor() { return _markerColor; }
	public void setMarkerColor(Color color) { _markerColor = color;  _changed = true; }
	public Color getMarkerFillColor() { return _markerFillColor; }
	public void setMarkerFillColor(Color fillColor) { _markerFillColor = fillColor;  _changed = true; }
	public int getMarkerSize() { return _markerSize; }
	public void setMarkerSize(int size) { _markerSize = size;  _changed = true; }
	public boolean isTextXored() { return _xorText; }
	public void setTextXored(boolean text) { _xorText = text;  _changed = true; }
	public boolean isPointLabeled() { return _labelPoint; }
	public void setPointLabeled(boolean point) { _labelPoint = point;  _changed = true; }
	public boolean isMarkerOutlined() { return _drawMarker; }
	public void setMarkerOutlined(boolean marker) { _drawMarker = marker;  _changed = true; }
	public boolean isMarkerFilled() { return _fillmarker; }
	/**
	 * Again the parameter shares the field's name, so "this." is needed.
	 */
	public void setMarkerFilled(boolean _fillmarker) { this._fillmarker = _fillmarker;  _changed = true; }
	public boolean isTextBackgroundUsed() { return _useTextBackground; }
	public void setTextBackgroundUsed(boolean textBackground) { this._useTextBackground = textBackground;  _changed = true; }
	@Override public double getLoScale() { return _loScale; }
	/**
	 * setLoScale(-1) stores 0.0; values inside the range are kept.
	 */
	@Override public void setLoScale(double scale) { _loScale = scale;  if ((_loScale < 0.0) || (_loScale > Float.MAX_VALUE)) _loScale = 0.0;  _changed = true; }
	@Override public double getHiScale() { return _hiScale; }
	/**
	 * setHiScale(-1) stores Float.MAX_VALUE; values inside the range are kept.
	 */
	@Override public void setHiScale(double scale) { _hiScale = scale;  if ((_hiScale < 0.0) || (_hiScale > Float.MAX_VALUE)) _hiScale = Float.MAX_VALUE;  _changed = true; }

	/**
	 * Returns the live static list rather than a copy.
	 */
	public static ArrayList<IAttributeDefinition> getDefaultPrefs() { return _standardAttribDefs; }
}
