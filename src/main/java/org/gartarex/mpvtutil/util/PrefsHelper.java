/*
 * Converts preference strings to and from colors, line dash patterns and booleans, and offers two
 * small color transforms. Names and values sit in parallel tables (ColorNames with ColorValues,
 * LineStyleNames with LineStyleValues), and lookups pair them by index, so each pair must stay
 * aligned. ParseLineStyle uses PropertySplit to read custom patterns. LineStyleAsString and
 * areLinesEqual rely on isLineSolid to treat null, one-element and zero-gap patterns as solid.
 */
package org.gartarex.mpvtutil.util;

import java.awt.Color;
import java.util.ArrayList;

import rma.util.RmaDrawConst;

public class PrefsHelper {

	/**
	 * As a whole-string match this accepts any text containing at least one comma, backslash or
	 * forward slash, with [\S\s] covering any character including newlines; "a/b" matches and "ab"
	 * does not.
	 */
	public static final String REGEXDISALLOWEDNAMEPATTERN = "[\\S\\s]*?[\\,\\\\\\/]+[\\s\\S]*";

	public static final int COLOR_BLACK = 0x000000;
	public static final int COLOR_BLUE = 0x0000FF;
	public static final int COLOR_RED = 0xFF0000;
	public static final int COLOR_PINK = 0xFF00FF;
	public static final int COLOR_GREEN = 0x00FF00;
	public static final int COLOR_CYAN = 0x00FFFF;
	public static final int COLOR_YELLOW = 0xFFFF00;
	public static final int COLOR_WHITE = 0xFFFFFF;
	public static final int COLOR_DARKGRAY = 0x808080;
	public static final int COLOR_DARKBLUE = 0x000080;
	public static final int COLOR_DARKRED = 0x800000;
	public static final int COLOR_DARKPINK = 0x800080;
	public static final int COLOR_DARKGREEN = 0x008000;
	public static final int COLOR_DARKCYAN = 0x008080;
	public static final int COLOR_BROWN = 0x808000;
	public static final int COLOR_PALEGRAY = 0xC0C0C0;

	/**
	 * ParseColor tests these names in order by prefix, so trailing text such as "red[80]" still
	 * resolves to red.
	 */
	public static final String[] ColorNames = {
		"black", "blue", "red", "pink", "green", "cyan", "yellow", "white",
		"darkgray", "darkblue", "darkred", "darkpink", "darkgreen", "darkcyan", "brown", "palegray"
	};
	public static final int[] ColorValues = {
		COLOR_BLACK, COLOR_BLUE, COLOR_RED, COLOR_PINK, COLOR_GREEN, COLOR_CYAN, COLOR_YELLOW, COLOR_WHITE,
		COLOR_DARKGRAY, COLOR_DARKBLUE, COLOR_DARKRED, COLOR_DARKPINK, COLOR_DARKGREEN, COLOR_DARKCYAN, COLOR_BROWN, COLOR_PALEGRAY
	};
	public static final String[] LineStyleNames = {"Solid", "Dash", "Dot", "DashDot", "DashDotDot"};
	/**
	 * Filled in the static block in LineStyleNames order; index 0 is the solid fallback used by
	 * ParseLineStyle.
	 */
	public static final ArrayList<float[]> LineStyleValues = new ArrayList<>();

	static {
		LineStyleValues.add(RmaDrawConst.SOLID_STYLE_PATTERN);
		LineStyleValues.add(RmaDrawConst.DASH_STYLE_PATTERN);
		LineStyleValues.add(RmaDrawConst.DOT_STYLE_PATTERN);
		LineStyleValues.add(RmaDrawConst.DASHDOT_STYLE_PATTERN);
		LineStyleValues.add(RmaDrawConst.DASHDOTDOT_STYLE_PATTERN);
		// These checks run only when the JVM has assertions enabled.
		assert (ColorNames.length == ColorValues.length):"Fix PropertiesHelper class.";
		assert (LineStyleNames.length == LineStyleValues.size()):"Fix PropertiesHelper class.";
	}

	/**
	 * Splits on the regex splitter, trims each part and drops parts that are empty after trimming,
	 * so " a , ,b" split on "," gives {"a","b"}. The second copy is made only when an empty part
	 * was found.
	 */
	public static String[] PropertySplit( String s, String splitter ) {
		String[] sParts = s.split( splitter );
		boolean copyNonEmpty = false;
		int emptyCount = 0;
		for ( int i = 0; i < sParts.length; i++ ) {
			sParts[i] = sParts[i].trim(); // Surrounding whitespace is ignored.
			if ( sParts[i].length() == 0 ) {
				copyNonEmpty = true;
				emptyCount++;
			}
		}
		if ( copyNonEmpty ) {
			String[] sParts2 = new String[sParts.length - emptyCount];
			int idx = 0;
			for ( int i = 0; i < sParts.length; i++ ) {
				if ( sParts[i].length() > 0 ) {
					sParts2[idx++] = sParts[i];
				}
			}
			sParts = sParts2;
		}
		return sParts;
	}

	
	/**
	 * Parses a color given by name, as "0x" hex value or as decimal value,
	 * optionally followed by a hex alpha value in brackets.
	 *
	 * @param s Color encoded as a string
	 * @return Color
	 */
	public static Color ParseColor( String s ) {
		// Lowercasing makes name matching case-insensitive and turns a "0X" prefix into "0x".
		s = s.toLowerCase();
		boolean found = false;
		int color = Color.white.getRGB() & 0x00ffffff;
		int alpha = 0xFF; // fully opaque
		for ( int i = 0; i < ColorNames.length; i++ ) {
			if ( s.startsWith( ColorNames[i] ) ) {
				color = ColorValues[i];
				found = true;
				break;
			}
		}
		if ( !found ) {
			if ( s.startsWith( "0x" ) ) {
				// Parsing as long accepts values above 0x7FFFFFFF, and the cast keeps the low 32
				// bits, so "0x80ff0000" yields alpha 0x80 and red.
				color = (int)Long.parseLong( s.substring( 2 ), 16 );
			} else {
				color = Integer.parseInt( s );
			}
			alpha = ( color >> 24 ) & 0xFF;
			// A zero top byte is read as "no alpha given" and becomes opaque.
			if ( alpha == 0 ) {
				alpha = 0xFF;
			}
		}
		// See if an alpha value was specified
		int alphaOffsetBeg = s.indexOf( '[' );
		if ( alphaOffsetBeg >= 0 ) {
			alphaOffsetBeg++; // should be >=0 now
			int alphaOffsetEnd = s.indexOf( ']', alphaOffsetBeg );
			// A missing ']' makes indexOf return -1, which skips the override.
			if ( alphaOffsetEnd > 1 ) {
				alpha = Integer.parseInt( s.substring( alphaOffsetBeg, alphaOffsetEnd ), 16 );
			}
		}
		return new Color( ( color >> 16 ) & 0xFF, ( color >> 8 ) & 0xFF, color & 0xFF, alpha ); 
	}

	/**
	 * Table colors become their name plus a "[hex alpha]" suffix when not opaque; any other color
	 * becomes "0x" and the full ARGB hex, so Color(1,2,3) gives "0xff010203", which ParseColor
	 * reads back as opaque.
	 */
	public static String ColorAsString( Color c ) {
		int color = c.getRGB();
		String sColor = "0x" + Integer.toHexString( color );
		int i = 0;
		for ( ; i < ColorValues.length; i++ ) {
			if ( ( color & 0x00FFFFFF ) != ColorValues[i] ) {
				continue;
			}
			sColor = ColorNames[i];
			if ( c.getAlpha() != 0xFF ) {
				sColor += "[" + Integer.toHexString( c.getAlpha() ) + "]";
			}
			break;
		}
		return sColor;
	}
	
	public static float[] ParseLineStyle( String s ) {
		s = s.trim();
		for ( int i = 0; i < LineStyleNames.length; i++ ) {
			if ( s.equalsIgnoreCase( LineStyleNames[i] ) ) {
				// Returns the shared table array itself, so callers must not modify it.
				return LineStyleValues.get( i );
			}
		}
		try {
			// Only "-" separates values, so "4-2" gives {4,2}; empty input leaves no tokens and
			// returns an empty array rather than solid.
			String[] sTokens = PrefsHelper.PropertySplit( s, "-" );
			float[] fLine = new float[sTokens.length];
			for ( int i = 0; i < sTokens.length; i++ ) {
				fLine[i] = Float.parseFloat( sTokens[i] );
			}
			return fLine;
		} catch ( Exception ex ) {
			// just give up
		}
		return LineStyleValues.get( 0 ); // solid
	}
	
	/**
	 * Unmatched patterns print each value truncated to int and joined by "-", so {6.5f,3f} gives
	 * "6-3".
	 */
	public static String LineStyleAsString( float[] lineStyle ) {
		String sStyle = LineStyleNames[0];
		if ( isLineSolid( lineStyle ) ) {
			return sStyle;
		}
		boolean found = false;
		for ( int i = 0; !found && i < LineStyleValues.size(); i++ ) {
			float[] fTest = LineStyleValues.get( i );
			if ( !isLineSolid( fTest ) && fTest.length == lineStyle.length ) {
				for ( int j = 0; j < fTest.length; j++ ) {
					if ( fTest[j] != lineStyle[j] ) {
						break;
					}
					// A name is taken only after the last element has also compared equal.
					if ( j == fTest.length - 1 ) {
						sStyle = LineStyleNames[i];
						found = true;
						break;
					}
				}
			}
		}
		if ( !found ) {
			StringBuilder sb = new StringBuilder();
			for ( int i = 0; i < lineStyle.length; i++ ) {
				sb.append( (int)lineStyle[i] );
				sb.append( '-' );
			}
			// Removes the trailing '-'; Math.max keeps an empty array from giving a negative
			// length.
			sb.setLength( Math.max( 0, sb.length() - 1 ) );
			sStyle = sb.toString();
		}
		return sStyle;
	}
	
	public static boolean isLineSolid( float[] line ) {
		return line == null || line.length == 1 || line.length == 2 && line[1] == 0f;
	}
	
	/**
	 * Any two solid forms compare equal whatever their values; other patterns must match exactly,
	 * element by element.
	 */
	public static boolean areLinesEqual( float[] lineStyle1, float[] lineStyle2 ) {
		if ( isLineSolid( lineStyle1 ) ) {
			if (isLineSolid( lineStyle2 ) )
				return true;
			else
				return false;
		}
		if (isLineSolid( lineStyle2 ) ) {
			return false;
		}
		if (lineStyle1.length != lineStyle2.length ) {
			return false;
		} 
		for (int i = 0; i < lineStyle1.length; i++) {
			if (lineStyle1[i] != lineStyle2 [i]) {
				return false;
			}
		}
		return true;
		
	}
	
	/**
	 * Accepts either true/false or yes/no or on/off or 1/0 or t/f regardless of case.
	 *
	 * @param s String representing the Boolean
	 * @return Boolean
	 * @throws Exception
	 */
	public static boolean ParseBooleanLax( String s ) throws Exception {
		// Input is not trimmed, so " yes" throws.
		if ( s.equalsIgnoreCase( "true" ) || s.equalsIgnoreCase( "yes" ) || s.equalsIgnoreCase( "on" ) || s.equalsIgnoreCase( "1" ) || s.equalsIgnoreCase( "t" ) ) {
			return true;
		}
		if ( s.equalsIgnoreCase( "false" ) || s.equalsIgnoreCase( "no" ) || s.equalsIgnoreCase( "off" ) || s.equalsIgnoreCase( "0" ) || s.equalsIgnoreCase( "f" ) ) {
			return false;
		}
		throw new Exception( "Cannot parse value '" + s + "' to a boolean." );
	}

	public static Color invertColor( Color c, boolean useAlpha ){
		// ~x & 0xff equals 255 - x, so a red component of 200 becomes 55.
		return new Color( ~c.getRed() & 0xff, ~c.getGreen() & 0xff, ~c.getBlue() & 0xff, useAlpha ? c.getAlpha() : 255 );
	}
	
	public static Color switchBlackAndWhite( Color c, boolean includeGrays ){
		// With includeGrays, any gray, black and white included, is mirrored with alpha kept, so
		// 64 becomes 191.
		if ( includeGrays && c.getRed() == c.getGreen() && c.getRed() == c.getBlue() ) {
			return new Color( ~c.getRed() & 0xff, ~c.getGreen() & 0xff, ~c.getBlue() & 0xff, c.getAlpha() );
		}
		// Beyond that, only pure black and pure white swap, keeping alpha; every other color is
		// returned unchanged.
		if ( ( c.getRGB() & 0x00FFFFFF ) == ( Color.black.getRGB() & 0x00FFFFFF ) ) { // black
			if ( c.getAlpha() != 255 ) {
				return new Color( 255, 255, 255, c.getAlpha() );
			}
			return Color.white;
		}
		if ( ( c.getRGB() & 0x00FFFFFF ) == ( Color.white.getRGB() & 0x00FFFFFF ) ) { // white
			if ( c.getAlpha() != 255 ) {
				return new Color( 0, 0, 0, c.getAlpha() );
			}
			return Color.black;
		}
		return c;
	}
}
