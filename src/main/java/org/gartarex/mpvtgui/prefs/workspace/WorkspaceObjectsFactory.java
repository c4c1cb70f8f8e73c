/*
 * Chooses the storage-specific way to create or open sessions and map panels from the type of the
 * parent's node. Each method delegates to WorkSession or MapPanelSettings when that node is a
 * java.util.prefs Preferences, and otherwise throws with the node's class name.
 * WorkSession.loadSettings calls getMapPanel here for each stored panel name.
 */
package org.gartarex.mpvtgui.prefs.workspace;

import java.util.List;
import java.util.prefs.Preferences;

import org.gartarex.mpvtutil.util.ErrorMessage;

public class WorkspaceObjectsFactory {
	public static IWorkSession createWorkSession(IWorkstationManager parent, String sessionName,
			List<ErrorMessage> errors) throws Exception {
		// Only Preferences-backed parents are handled; any other node type is an error, not a null
		// result.
		if (parent.getNode() instanceof Preferences) {
			return WorkSession.createWorkSession(parent, sessionName, errors);
		} else {
			throw new Exception("Cannot find a session creation method based on the parent node type of "
					+ parent.getNode().getClass().getCanonicalName());
		}
	}

	public static IWorkSession getWorkSession(IWorkstationManager parent, String sessionName, List<ErrorMessage> errors,
			boolean createIfNecessary) throws Exception {
		if (parent.getNode() instanceof Preferences) {
			// createIfNecessary passes through unchanged; WorkSession.getWorkSession throws only
			// when the node is missing and this is false.
			return WorkSession.getWorkSession(parent, sessionName, errors, createIfNecessary);
		} else {
			throw new Exception("Cannot find a session creation method based on the parent node type of "
					+ parent.getNode().getClass().getCanonicalName());
		}
	}

	public static IMapPanelSettings createMapPanel(IWorkSession parent, String mapPanelName, List<ErrorMessage> errors)
			throws Exception {
		if (parent.getNode() instanceof Preferences) {
			return MapPanelSettings.createMapPanel(parent, mapPanelName, errors);
		} else {
			throw new Exception("Cannot find a map panel creation method based on the parent node type of "
					+ parent.getNode().getClass().getCanonicalName());
		}
	}

	public static IMapPanelSettings getMapPanel(IWorkSession parent, String mapPanelName, List<ErrorMessage> errors,
			boolean createIfNecessary) throws Exception {
		if (parent.getNode() instanceof Preferences) {
			// loadSettings passes false for each stored name and treats a thrown exception as one
			// bad panel.
			return MapPanelSettings.getMapPanel(parent, mapPanelName, errors, createIfNecessary);
		} else {
			throw new Exception("Cannot find a map panel creation method based on the parent node type of "
					+ parent.getNode().getClass().getCanonicalName());
		}
	}
}
