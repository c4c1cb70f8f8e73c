/*
 * Lets the user pick one or more annotation XML files and appends them to the workspace's
 * annotation file list. Before adding, checkForDups removes any existing entry with the same path.
 * For entries with unsaved modifications, it asks whether to save them first, and a cancel at that
 * prompt aborts the whole selection. After at least one file is added, the workspace settings fire
 * an annotation-layer change event so that listeners refresh.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.gartarex.mpvtannotation.AnnotationShapeFactory;
import org.gartarex.mpvtannotation.util.AnnotationFile;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.openide.windows.TopComponent;

public class SelectAnnotationFiles extends AbstractAction {

    /**
     * Supplies the chooser's start directory and the annotation file list, and fires the change
     * event.
     */
    ICommonWorkspaceSettings _commonSettings;

    public SelectAnnotationFiles(ICommonWorkspaceSettings commonSettings) {
        super("Select File(s)...");
        _commonSettings = commonSettings;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The activated top component parents every dialog this action opens.
        final TopComponent tc = TopComponent.getRegistry().getActivated();

        try {

            JFileChooser fc = new JFileChooser();
            File fDir = new File(_commonSettings.getAnnotationFilesLocation().trim());

            // When the configured location is not an existing directory, the chooser keeps its
            // default start directory.
            if (fDir.exists() && fDir.isDirectory()) {
                fc.setCurrentDirectory(fDir);
            }

            fc.setMultiSelectionEnabled(true);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

            XmlFilesFilter xmlFilesFilter = new XmlFilesFilter();
            fc.addChoosableFileFilter(xmlFilesFilter);
            fc.setFileFilter(xmlFilesFilter);

            // JFileChooser.showDialog returns 0 (APPROVE_OPTION) only on approval; a cancel or an
            // error ends the action.
            if (0 != fc.showDialog(tc, "Select annotation file(s):")) {
                return;
            }

            File[] selectedFiles = fc.getSelectedFiles();

            // Only when the XML filter is active, a non-existent name without a dot gets ".xml"
            // appended; for example, "rivers" becomes "rivers.xml" unless "rivers.xml" already
            // exists.
            if (fc.getFileFilter() == xmlFilesFilter) {
                for (int i = 0; i < selectedFiles.length; i++) {
                    //append the xml extension to new file names that have no extension
                    if (!selectedFiles[i].exists() && !selectedFiles[i].getName().contains(".") && !selectedFiles[i].getName().toUpperCase().endsWith(".XML")) {
                        File f = new File(selectedFiles[i].getAbsolutePath() + ".xml");
                        if (!f.exists()) {
                            selectedFiles[i] = f;
                        }
                    }
                }
            }

            StringBuilder errors = new StringBuilder();

            // A false result means the user cancelled at a modified-duplicate prompt, and then no
            // file is added.
            if (checkForDups(selectedFiles, true)) {
                //prime the pump
                AnnotationShapeFactory.convertToMap(AnnotationShapeFactory.getDefaultAnnotations());

                boolean added = false;
                for (File f : selectedFiles) {

                    // The list is fetched again for each file, and each chosen file is appended as
                    // a new entry by absolute path.
                    List<AnnotationFile> annotationFileNames = _commonSettings.getAnnotationFiles(true);

                    annotationFileNames.add(new AnnotationFile(f.getAbsolutePath(), true));
                    added = true;
                }

                if (errors.length() > 0) {
                    JOptionPane.showMessageDialog(tc, errors.toString(),
                            "Invalid annotation file(s)", JOptionPane.ERROR_MESSAGE);
                }
                // The change event fires only when at least one file was appended.
                if (added) {
                    _commonSettings.fireAnnotationLayerPropertyChangedEvent();
                }
            }
        } catch (Exception exception) {
            // Any exception from the chooser, the duplicate check, or the list update ends up here
            // as one error dialog.
            JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to select attribute file(s):" + exception.getMessage(),
                    "Error Selecting annotation file", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns true when selection may proceed. For each chosen file, the first existing entry
     * whose path matches case-insensitively is removed. Modified entries trigger a Yes/No/Cancel
     * prompt first, and Cancel makes the method return false.
     */
    private boolean checkForDups(File[] files, boolean promptOnModifiedFiles) {
        List<AnnotationFile> annotationFiles = _commonSettings.getAnnotationFiles(false);
        if (annotationFiles == null || annotationFiles.isEmpty()) {
            return true;
        }
        for (File newFile : files) {
            // Scanning from the end keeps the indexes of unvisited entries valid after a removal,
            // and the break after a match handles only one entry per new file.
            for (int j = annotationFiles.size() - 1; j >= 0; j--) {
                AnnotationFile oldFile = annotationFiles.get(j);

                if (oldFile.getFilename().equalsIgnoreCase(newFile.getAbsolutePath())) {
                    // Unmodified duplicates are removed without asking.
                    if (!oldFile.isModified()) {
                        annotationFiles.remove(j);
                    } else {
                        if (promptOnModifiedFiles) {
                            int retVal = JOptionPane.showConfirmDialog(TopComponent.getRegistry().getActivated(), "The file " + oldFile.getFilename() + " has been modified.\r\n\r\nDo you want to save the modifications?",
                                    "Duplicate File", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                            if (retVal == JOptionPane.YES_OPTION) {
                                JFileChooser fc;
                                // The retry loop begins enabled because the caller asked for
                                // prompting.
                                boolean tryAgain = promptOnModifiedFiles;

                                String filename = oldFile.getFilename();
                                do {
                                    try {
                                        // The filename is reapplied on each attempt, so a path
                                        // picked after a failed save is the one used on the retry.
                                        oldFile.setFilename(filename);
                                        oldFile.saveAnnotations();
                                        tryAgain = false;
                                    } catch (Exception e) {
                                        // When a save fails, a chooser opens at the previous
                                        // file's folder, or at the workstation's annotation
                                        // location when no name exists. Approving gives a new path
                                        // to retry, and cancelling ends the loop without saving.
                                        if (promptOnModifiedFiles) {
                                            fc = new JFileChooser();

                                            // select file name and location
                                            if (filename != null) {
                                                File f = new File(filename);
                                                f = f.getParentFile();
                                                fc.setCurrentDirectory(f);
                                            } else {
                                                File f = new File(WorkstationManager.getWorkstationManager().getAnnotationFilesLocation());
                                                fc.setCurrentDirectory(f);
                                            }

                                            fc.setMultiSelectionEnabled(false);
                                            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

                                            if (JFileChooser.APPROVE_OPTION == fc.showDialog(TopComponent.getRegistry().getActivated(), "Select annotation file to save:")) {
                                                filename = fc.getSelectedFile().getAbsolutePath();
                                            } else {
                                                tryAgain = false;
                                            }
                                        }
                                    }
                                } while (tryAgain);

                            } else if (retVal == JOptionPane.CANCEL_OPTION) {
                                // Cancel stops the whole check, whereas No falls through and drops
                                // the entry unsaved.
                                return false;
                            }
                        }

                        // The modified entry is removed whether it was saved, not saved, or the
                        // save was abandoned.
                        annotationFiles.remove(j);
                    }
                    break;
                }
            }
        }
        return true;
    }

    private class XmlFilesFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            // Directories are accepted so that the user can navigate through folders while only
            // .xml files are listed.
            return (f.isDirectory() || f.getName().toLowerCase().endsWith(".xml"));
        }

        @Override
        public String getDescription() {
            return "Attribute files (*.xml)";
        }
    }
}
