package org.gartarex.mpvtgui.prefs.attribute;

import java.util.ArrayList;

import org.gartarex.mpvtutil.interfaces.IGeoData;

/**
 * Simple polygon hydro object attribute class
 * 
 */
public class PolygonAttribute extends LineAttribute {
	/**
	 * Set only by the static block below, and stays null if building it throws, because that block
	 * swallows the exception.
	 */
	private static PolygonAttribute _defaultPolygonAttribute;

	/**
	 * Get the default polygon attribute
	 * 
	 * @return the polygon attribute
	 */
	public static PolygonAttribute getDefaultAttribute() {
		return _defaultPolygonAttribute;
	}

	@Override
	public IGeoData.SHAPETYPE getAttributeType() {
		return IGeoData.SHAPETYPE.polygon;
	}

	/**
	 * Constructor of default attribute
	 * 
	 * @param attributeName
	 *            name of the attribute
	 * @throws Exception
	 */
	public PolygonAttribute(String attributeName) throws Exception {
		super(attributeName);
	}

	/**
	 * Cloned polygon attribute
	 * 
	 * @param attribToClone
	 *            atribute to clone
	 */
	public PolygonAttribute(LineAttribute attribToClone) {
		super(attribToClone);
	}

	/**
	 * Creating polygon from parsed string
	 * 
	 * @param attributeName
	 *            name of the attribute
	 * @param s
	 *            string to parse and create attribute from
	 * @throws Exception
	 */
	public PolygonAttribute(String attributeName, String s) throws Exception {
		super(attributeName, s);
	}

	@Override
	public IAttributeDefinition clone() {
		return new PolygonAttribute(this);
	}

	/**
	 * Must be declared above the static block that fills it. The getter hands out this shared list
	 * itself, so any change a caller makes is seen by every other caller.
	 */
	private static final ArrayList<IAttributeDefinition> _standardAttribDefs = new ArrayList<IAttributeDefinition>();

	static {
		// A failure is swallowed. Entries added before it stay in the list and later ones are
		// skipped.
		try {
			_defaultPolygonAttribute = new PolygonAttribute("Default");
			_standardAttribDefs.add(
					new PolygonAttribute("Basin_Polygons", "OFF, Solid, 1, Darkgreen, Black, Black, Square, Black, Black, "
							+ "12, YES, NO, YES, NO, NO, NO, -1, -1"));
			_standardAttribDefs.add(new PolygonAttribute("Subbasin_Polygons",
					"OFF, Solid, 1, Darkgreen, Black, Black, Square, Black, Black, " + "12, YES, NO, YES, NO, NO, NO, -1, -1"));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Getting the preconfigured preferences
	 * 
	 * @return list of preferences of type IAttributeDefinition
	 */
	public static ArrayList<IAttributeDefinition> getDefaultPrefs() {
		return _standardAttribDefs;
	}

}
