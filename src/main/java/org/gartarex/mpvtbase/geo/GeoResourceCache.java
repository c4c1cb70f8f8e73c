/*
 * Loads the geo resource bundle once, when the class is initialised, and serves either the whole
 * bundle or single strings looked up by key.
 */
package org.gartarex.mpvtbase.geo;

import java.util.ResourceBundle;

public class GeoResourceCache {

	private static ResourceBundle _geoBranchResources = ResourceBundle
			.getBundle("org.gartarex.mpvtbase.geo.geo");

	public static ResourceBundle getGeoBranchResources() {
		return _geoBranchResources;
	}

	public static String getResource(String key) {
		return getGeoBranchResources().getString(key);
	}
}
