package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.openide.windows.TopComponent;

/**
 * SaveAnnotationsAction is responsible for providing a dialog for user to
 * save the annotations made on a single annotation file; or if an annotation
 * file is not specified; save the annotations on all the annotation files that
 * were modified through the use of an annotation editor.
 */
public class SaveAnnotationsAction extends AbstractAction
{
	private ICommonWorkspaceSettings _settings;
	private AnnotationFile _annotationFile;

	/**
	 * Instantiates a new save annotations action.
	 *
	 * @param settings
	 *			an instance of an <code>ICommonWorkspaceSettings</code>
	 * @param annotationFile
	 *			an instance of an <code>AnnotationFile</code>
	 */
	public SaveAnnotationsAction(ICommonWorkspaceSettings settings, AnnotationFile annotationFile)
	{
		_settings = settings;
		_annotationFile = annotationFile;
	}

	/**
	 * The name is computed on every lookup, so it follows the current file name and file count.
	 * The key is compared ignoring case, so both "Name" and "name" match.
	 */
	@Override
	public Object getValue(String key)
	{
		// return the dynamically generated key for name
		if (key.equalsIgnoreCase("Name"))
		{
			String retVal = "";
			if (_annotationFile == null)
			{
				retVal = "Save modified annotation file";
				// The name becomes plural when more than one annotation file exists, counting all
				// files, not only modified ones.
				if ( (_settings.getAnnotationFiles(false) != null) && (_settings.getAnnotationFiles(false).size() > 1) )
					retVal += "s"; // pluralize the value
			}
			else
			{
				retVal = "Save file";
				if (_annotationFile.getFilename() != null)
					retVal += " " + _annotationFile.getFilename();
			}
			return retVal;
		}

		// all others, just hand off
		return super.getValue(key);
	}

	/**
	 * Enabled when the given file is modified or, with no file given, when any of the workspace's
	 * annotation files is modified.
	 */
	@Override
	public boolean isEnabled()
	{
		if (_annotationFile == null)
		{
			if ((_settings.getAnnotationFiles(false) != null) && (!_settings.getAnnotationFiles(false).isEmpty()))
			{
				for (AnnotationFile f : _settings.getAnnotationFiles(false))
					if (f.isModified())
						return true;
			}
		}
		else
		{
			if (_annotationFile.isModified())
				return true;
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (_annotationFile != null)
		{
			if (_annotationFile.isModified())
				saveAnnotationFile(_annotationFile);
		}
		else
		{
			// Each modified file gets its own save dialog, one after another.
			List<AnnotationFile> files = _settings.getAnnotationFiles(false);
			if (files != null)
			{
				for (AnnotationFile f : _settings.getAnnotationFiles(false))
					if (f.isModified())
						saveAnnotationFile(f);
			}
		}
	}

	private void saveAnnotationFile(AnnotationFile annotationFile)
	{
		// The activated window is the parent of both the chooser and the error dialog.
		TopComponent tc = TopComponent.getRegistry().getActivated();

		try
		{
			JFileChooser fc = new JFileChooser();
			fc.setMultiSelectionEnabled(false);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

			// add xml filter
			XmlFilesFilter xmlFilesFilter = new XmlFilesFilter();
			fc.addChoosableFileFilter(xmlFilesFilter);

			// With no filename, the chooser starts in the configured annotation folder if it
			// exists, with the XML filter selected. Otherwise the current path is offered as the
			// suggestion.
			if (annotationFile.getFilename() == null)
			{// we have to choose a directory/filename
				File fDir = new File(_settings.getAnnotationFilesLocation().trim());
				if (fDir.exists() && fDir.isDirectory())
					fc.setCurrentDirectory(fDir);
				fc.setFileFilter(xmlFilesFilter);
			}
			else // set the filename hint (i.e. suggestion)
			{
				File file = new File(annotationFile.getFilename());
				fc.setSelectedFile(file);
			}
			if (JFileChooser.APPROVE_OPTION == fc.showDialog(tc, "Save File"))
			{
				File selectedFile = fc.getSelectedFile();
				// The filename is replaced by the chosen absolute path before saving, with no
				// extension added. Later saves then suggest this path.
				annotationFile.setFilename(selectedFile.getAbsolutePath());
				annotationFile.saveAnnotations(); // ask it to persist its annotations
			}
		}
		catch (Exception exception)
		{
			// Any failure, including one from saveAnnotations, is shown to the user rather than
			// thrown. The filename set above is kept.
			JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to save the annotation file:" + exception.getMessage(), "Error Saving annotation file", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Inner File filter class file for clients to identify xml files
	 * (*.xml; *.XML)
	 */
	private class XmlFilesFilter extends FileFilter
	{
		@Override
		public boolean accept(File f)
		{
			// Directories pass so the user can navigate. The extension check ignores case, so
			// ".XML" is accepted too.
			return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
		}

		@Override
		public String getDescription()
		{
			return "Attribute files (*.xml)";
		}
	}
}
