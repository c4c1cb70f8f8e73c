/*
 * A tree node that groups the annotation files of one workspace settings object, with its children
 * supplied by an AnnotationFileGroupNodeContainer built on the same settings. The display name,
 * tooltip and icon are worked out again from the settings on each call to getHtmlDisplayName, so
 * they track the current file list without any cached state. The context menu offers file
 * selection, saving and an ordering dialog. After the dialog is confirmed, the settings' file list
 * is rewritten in the new order, stored back and followed by the annotation-layer change event.
 */
package org.gartarex.mpvtnb.nodes;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.dialogs.helpers.ObjectOrderingDialog;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtnb.actions.SaveAnnotationsAction;
import org.gartarex.mpvtnb.actions.SelectAnnotationFiles;
import org.gartarex.mpvtutil.interfaces.IOrderingSupport;
import org.openide.nodes.AbstractNode;
import org.openide.windows.TopComponent;

public class AnnotationFileGroupNode extends AbstractNode {
	ICommonWorkspaceSettings _commonSettings;
	String _parentParentType=null;

	boolean _selected=false;

	public AnnotationFileGroupNode(ICommonWorkspaceSettings commonSettings) {
		super(new AnnotationFileGroupNodeContainer(commonSettings));
		_commonSettings = commonSettings;
		setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/layers.png");

		// Only set for a layer these settings own; it stays null when the layer is inherited or
		// the parent is neither a session nor a workstation manager.
		if ( !_commonSettings.isAnnotationLayerInherited() ) {
			ICommonWorkspaceSettings parent = _commonSettings.getParent();
			if ( parent instanceof IWorkSession ) _parentParentType = "Session";
			else if ( parent instanceof IWorkstationManager ) _parentParentType = "WorkStation";
		}
	}



	public String getHtmlDisplayName() {
		StringBuilder sb = new StringBuilder();

		// Bold marks a layer owned here rather than inherited, and the tooltip is updated as a
		// side effect of every name render.
		if ( !_commonSettings.isAnnotationLayerInherited() ) {
			sb.append("<b>");
			setShortDescription("Annotation files");
		} else setShortDescription("Annotation files inherited");

		// A null or empty list both show the warning icon. The else branch restores the normal icon once
		// files exist.
		if ( _commonSettings.getAnnotationFiles(false) == null || _commonSettings.getAnnotationFiles(false).isEmpty() ) {
			sb.append("No annotation files specified.");
			setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/exclamation.png");
		} else {
			// Example: three files with two active renders "2 active annotation files (1
			// inactive)", and one file that is active renders "1 active annotation file" with no
			// inactive part.
			int activeCnt=0;
			for (AnnotationFile annotationFile : _commonSettings.getAnnotationFiles(false)) {
				if ( annotationFile.isActive() ) activeCnt++;
			}
			sb.append(activeCnt).append(" active annotation file");
			if ( activeCnt != 1 ) sb.append("s");
			if ( activeCnt != _commonSettings.getAnnotationFiles(false).size() ) sb.append(" (").append(_commonSettings.getAnnotationFiles(false).size()-activeCnt).append(" inactive)");
			setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/layers.png");
		}

		return sb.toString();
	}

	public Action[] getActions(boolean context) {
		// Rebuilt on every call; a null file passed to SaveAnnotationsAction gives the group-level
		// save, unlike the per-file node, which passes its own file.
		return new Action[] { new SelectAnnotationFiles(_commonSettings),
				new SaveAnnotationsAction(_commonSettings, null),
				new OrderMaps()};
	}

	protected class OrderMaps extends AbstractAction {

		public OrderMaps()
		{
			super("Annotation file ordering/enabling...");
		}

		public void actionPerformed(ActionEvent actionEvent) {
			TopComponent tc = TopComponent.getRegistry().getActivated();

			try {
				List<AnnotationFile> fileList = _commonSettings.getAnnotationFiles(false);
				ArrayList<IOrderingSupport> orderList = new ArrayList<>();
				// Only files that implement IOrderingSupport are offered to the dialog, and after
				// OK the list is refilled from orderList alone.
				for ( AnnotationFile f : fileList ) {
					if ( f instanceof IOrderingSupport) orderList.add((IOrderingSupport)f);
				}
				ObjectOrderingDialog dlg = new ObjectOrderingDialog(SwingUtilities.windowForComponent(tc), true, "Annotation File Ordering and Enabling", orderList, true);
				dlg.setLocationRelativeTo(SwingUtilities.windowForComponent(tc));
				dlg.setButtonLabels(new String[] {"Plot First", "Plot Earlier", "Plot Later", "Plot Last"});
				dlg.setVisible(true);
				// Any exit other than OK leaves the settings list untouched.
				if ( dlg.getExitOption() == JOptionPane.OK_OPTION ) {
					fileList.clear();
					for ( IOrderingSupport f : orderList ) {
						fileList.add((AnnotationFile)f);
					}
					// Storing the list and then firing the event makes listeners see the new
					// order.
					_commonSettings.setAnnotationFiles(fileList);
					_commonSettings.fireAnnotationLayerPropertyChangedEvent();
				}
			} catch (Exception e) {
				// Any failure while building, showing or applying the dialog ends up here as an
				// error dialog, with no partial rollback.
				JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to order annotations for display:" + e.getMessage(), "Error Selecting Annotation Files", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
