/*
 * Limits a JFileChooser's listing to directories and to names ending in .shp or .zip;
 * getDescription supplies the label shown in the chooser's filter list.
 */
package org.gartarex.mpvtgui.dialogs.maplayers;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for map files: shapefiles and zip archives holding shapefiles. Folders are
 * always shown so the user can browse. The extension check ignores case.
 */
public class MapFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		String name = f.getName().toLowerCase();
		return f.isDirectory() || name.endsWith(".shp") || name.endsWith(".zip");
	}

	@Override
	public String getDescription() {
		return "Map files (*.shp, *.zip)";
	}
}
