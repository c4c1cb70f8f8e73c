/*
 * A leaf node for one annotation file within a workspace settings object. It shows the filename,
 * or "default file" when there is none, bolded when the layer is owned here and greyed when the
 * file is inactive. Its menu toggles activation, removes or saves the file, and can make it the
 * only drop target among the settings' files.
 */
package org.gartarex.mpvtnb.nodes;

import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtnb.actions.AnnotationFileModifyAction;
import org.gartarex.mpvtnb.actions.SaveAnnotationsAction;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.windows.TopComponent;

public class AnnotationFileNode extends AbstractNode {
	ICommonWorkspaceSettings _commonSettings;
	AnnotationFile _file;
	static Image CachedImage = null;

	AnnotationFileNode(ICommonWorkspaceSettings commonSettings, AnnotationFile file) {
		super(Children.LEAF);
		_commonSettings = commonSettings;
		_file = file;

		// A null filename is shown as "default file" both here and in the display name.
		setShortDescription((_file.getFilename() == null) ? "default file": _file.getFilename());
		setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/layers.png");
	}


	public String getHtmlDisplayName() {
		StringBuilder sb = new StringBuilder();

		if ( !_commonSettings.isAnnotationLayerInherited() ) sb.append("<b>");
		// getRGB returns ARGB, so the mask drops the alpha byte: 0xFF808080 becomes "808080" for
		// the HTML colour.
		if ( !_file.isActive() ) sb.append("<font color=\"#").append(Integer.toHexString(SystemColor.textInactiveText.getRGB() & 0x00FFFFFF)).append("\">");

		sb.append((_file.getFilename() == null) ? "default file": _file.getFilename());
		return sb.toString();
	}

	public Action[] getActions(boolean context) {
		return new Action[] {
				new AnnotationFileModifyAction(_file.isActive() ? AnnotationFileModifyAction.ActionType.Deactivate : AnnotationFileModifyAction.ActionType.Activate, _commonSettings,_file),
				new AnnotationFileModifyAction(AnnotationFileModifyAction.ActionType.Remove, _commonSettings, _file),
				new SaveAnnotationsAction(_commonSettings, _file),
				new SetDropTarget()
		};
	}

	protected class SetDropTarget extends AbstractAction {

		public SetDropTarget()
		{
			super("Place new annotations here.");
		}

		public void actionPerformed(ActionEvent actionEvent) {

			// Make sure that the file is valid.
			if ( _file.isValidFile() == false ) {
				TopComponent tc = TopComponent.getRegistry().getActivated();
				JOptionPane.showMessageDialog(tc, "The annotation file is invalid and cannot be used for a drop target.", "Invalid file", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Clear any existing drop target so only this file receives new annotations.
			List<AnnotationFile> fileList = _commonSettings.getAnnotationFiles(false);
			for (AnnotationFile f : fileList) {
				if ( f.isDropTarget() ) f.setDropTarget(false);
			}
			// Set after the clearing loop, so this file stays flagged even if it was already the
			// drop target.
			_file.setDropTarget(true);
		}
	}
}
