/*
 * Supplies the group node's children: its single key, the workspace settings, expands into one
 * AnnotationFileNode per annotation file. An "annotationlayerchanged" property event rebuilds
 * these from the settings' current list.
 */
package org.gartarex.mpvtnb.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class AnnotationFileGroupNodeContainer extends Children.Keys<ICommonWorkspaceSettings> implements PropertyChangeListener {
	private ICommonWorkspaceSettings _workspaceSettings;

	public AnnotationFileGroupNodeContainer(ICommonWorkspaceSettings workspaceSettings) {
		_workspaceSettings  = workspaceSettings;

		_workspaceSettings.addWeakPropertyChangeListener(this);
	}

	protected void addNotify() {
		// With one key, createNodes runs once per refresh and produces every child at once.
		setKeys(new ICommonWorkspaceSettings[]{_workspaceSettings});
	}

	protected Node[] createNodes(ICommonWorkspaceSettings key) {
		ArrayList<Node> nodeList = new ArrayList();
		List<AnnotationFile> annotationFiles = key.getAnnotationFiles(false);
		// A null file list yields no children instead of failing.
		if ( annotationFiles != null ) {
			for (AnnotationFile annotationFile : annotationFiles) {
				AnnotationFileNode node = new AnnotationFileNode(key, annotationFile);
				nodeList.add(node);
			}
		}
		return nodeList.toArray(new Node[0]);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ( evt.getPropertyName().equals("annotationlayerchanged") ) {
			getNode().setName(""); //force a refresh of the node name.
			// Re-runs createNodes for the single key, so the children reflect the current list.
			refreshKey(_workspaceSettings);
		}
	}
}
