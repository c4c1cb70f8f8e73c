/*
 * Swing panel that collects options for saving an edited TIN image: whether to write the
 * aggregated image and where, and whether edits go back to the base images, either overwriting
 * them or writing copies with a given extension into a chosen directory. setDefaults fills the
 * controls from the workspace save options and the storage target. setVisualCues enables or
 * disables controls from the current selections. isValid checks the chosen paths, and saveSettings
 * writes the controls back into the same workspace options. Every checkbox and radio handler calls
 * setVisualCues, but setDefaults does not, so enablement matches loaded values only after
 * setVisualCues runs.
 */
package org.gartarex.mpvtgui.dialogs.filesavers;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.interfaces.ITINGrid;

/**
 * Its component fields are public, so code outside the panel can read and change the controls
 * directly.
 */
public class TinFileSavePanel extends JPanel {

    /**
     * When false, setVisualCues disables the base-image checkbox, which in turn disables every
     * control below it, and setDefaults adds a disabled note to that checkbox's label. Set once in
     * the constructor.
     */
    boolean _allowImageDeaggregation;
    /**
     * Makes the modify-original and create-new radios mutually exclusive.
     */
    private ButtonGroup buttonGroup1;
    /**
     * Makes the append and replace radios mutually exclusive.
     */
    private ButtonGroup buttonGroup2;
    private ButtonGroup buttonGroup3;
    private ButtonGroup buttonGroup4;
    public JButton jButtonBrowseForEditedImage;
    public JButton jButtonBrowseForImageDirectory;
    public JCheckBox jCheckBoxEditSubImages;
    public JCheckBox jCheckBoxSaveEditedImage;
    public JLabel jLabelImageDirectory;
    public JRadioButton jRadioButtonAppendExtension;
    public JRadioButton jRadioButtonCreateNewSubImages;
    public JRadioButton jRadioButtonModifyOriginalSubImages;
    public JRadioButton jRadioButtonReplaceExtension;
    public JTextField jTextFieldEditedImage;
    public JTextField jTextFieldSubImageDirectory;
    public JTextField jTextFieldSubImageExtension;

    /**
     * Defaults to not allowing deaggregation, so the base-image options end up disabled once
     * setVisualCues runs.
     */
    public TinFileSavePanel() {
        this(false);
    }

    /**
     * Stores the flag, then builds the components. Every other method dereferences the component
     * fields, so they rely on initComponents having run here.
     */
    public TinFileSavePanel(boolean allowImageDeaggregation) {
        _allowImageDeaggregation = allowImageDeaggregation;
        initComponents();
    }

    /**
     * Loads the controls from the workspace save options and the storage target. Returns without
     * change if any argument is null, which leaves the initComponents defaults in place. Only a
     * String storage object, taken as a file or directory path, drives the path fields and the
     * base-image options. For any other type only the aggregate-image checkbox is loaded.
     * Enablement is not refreshed here, so setVisualCues must run afterwards.
     */
    void setDefaults(ICommonWorkspaceSettings workspaceSettings, ITINGrid tinGrid, Object storageObject) {
        if ((workspaceSettings == null) || (tinGrid == null) || (storageObject == null)) {
            return;
        }

        jCheckBoxSaveEditedImage.setSelected(workspaceSettings.getCommonTinSaveOptions().isSaveCompositeImage());

        // Directory holding the aggregated image. It is offered later as the base-image directory
        // if the settings give none, and it stays null if the path cannot be resolved.
        String potentialSubdirectoryForSubImages = null;
        if (storageObject instanceof String) {
            try {
                String obj = (String) storageObject;
                File f;

                // If a directory was given, save the aggregated image there under a
                // name built from the image time span, otherwise use the given file path
                if (obj == null) {
                    obj = "./";
                }
                f = new File(obj);
                // A directory target gets a generated file name inside it. The name is the image
                // begin time and end time joined by a hyphen, with no extension. Each time is a
                // two-digit day, the month abbreviation in the default locale, a four-digit year,
                // an underscore, then hour and minute.
                if (f.isDirectory()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy_HHmm");
                    potentialSubdirectoryForSubImages = f.getCanonicalPath();
                    obj = f.getCanonicalPath() + File.separatorChar
                            + sdf.format(tinGrid.getTINMetaData().getImageBegTime()) + "-"
                            + sdf.format(tinGrid.getTINMetaData().getImageEndTime());
                    jTextFieldEditedImage.setText(obj);
                } else if (f.isFile() || (!f.exists())) {
                    // getAbsoluteFile comes first so a bare name such as out.img, whose own parent
                    // is null, still yields the working directory as its parent.
                    File parentDir = f.getAbsoluteFile().getParentFile();

                    potentialSubdirectoryForSubImages = parentDir.getCanonicalPath();

                    jTextFieldEditedImage.setText(f.getCanonicalPath());
                }
            } catch (IOException e) {
            }

            // Reached even when canonicalisation failed above, in which case the edited-image
            // field keeps its prior text. When both stored locations are non-null, the base-image
            // location is written second and wins.
            if (workspaceSettings.getCommonTinSaveOptions().getFileCompositeImageSaveLocation() != null) {
                jTextFieldSubImageDirectory.setText(workspaceSettings.getCommonTinSaveOptions().getFileCompositeImageSaveLocation());
            }

            if (workspaceSettings.getCommonTinSaveOptions().getFileBaseImageSaveLocation() != null) {
                jTextFieldSubImageDirectory.setText(workspaceSettings.getCommonTinSaveOptions().getFileBaseImageSaveLocation());
            }

            // if the sub image directory wasn't set, then use the one we found 
            // above which appears to be reasonable
            if ((jTextFieldSubImageDirectory.getText().isEmpty()) && (potentialSubdirectoryForSubImages != null)) {
                jTextFieldSubImageDirectory.setText(potentialSubdirectoryForSubImages);
            }

            // The remaining controls mirror stored values. Each radio pair is set from one boolean
            // and its negation, so exactly one of each pair ends up selected.
            jCheckBoxEditSubImages.setSelected(workspaceSettings.getCommonTinSaveOptions().isEditBaseImages());
            // The suffix is added only when deaggregation is not allowed, matching the disabled
            // state that setVisualCues gives this checkbox.
            jCheckBoxEditSubImages.setText(jCheckBoxEditSubImages.getText() + (_allowImageDeaggregation ? "" : " (Disabled. No editing changes have been made)"));
            jRadioButtonModifyOriginalSubImages.setSelected(!workspaceSettings.getCommonTinSaveOptions().isCreateNewBaseImages());
            jRadioButtonCreateNewSubImages.setSelected(workspaceSettings.getCommonTinSaveOptions().isCreateNewBaseImages());
            jTextFieldSubImageExtension.setText(workspaceSettings.getCommonTinSaveOptions().getFilePathExtension());
            jRadioButtonReplaceExtension.setSelected(!workspaceSettings.getCommonTinSaveOptions().isFilePathExtensionAppend());
            jRadioButtonAppendExtension.setSelected(workspaceSettings.getCommonTinSaveOptions().isFilePathExtensionAppend());
        }
    }

    /**
     * Recomputes enablement in dependency order. Each line reads isEnabled of a control set on an
     * earlier line, so reordering would read stale states. For example, with deaggregation off the
     * edit checkbox is disabled. Both radios are then disabled whatever is selected, and so are
     * the extension field, append/replace, label, directory field and browse button.
     */
    public void setVisualCues() {
        // The aggregate path and its browse button follow only the checkbox's selection; that
        // checkbox itself is never disabled here.
        jTextFieldEditedImage.setEnabled(jCheckBoxSaveEditedImage.isSelected());
        jButtonBrowseForEditedImage.setEnabled(jCheckBoxSaveEditedImage.isSelected());

        jCheckBoxEditSubImages.setEnabled(_allowImageDeaggregation);
        jRadioButtonCreateNewSubImages.setEnabled(jCheckBoxEditSubImages.isEnabled() && jCheckBoxEditSubImages.isSelected());
        jRadioButtonModifyOriginalSubImages.setEnabled(jCheckBoxEditSubImages.isEnabled() && jCheckBoxEditSubImages.isSelected());
        // Extension and directory controls are live only when create-new is both enabled and
        // selected.
        jTextFieldSubImageExtension.setEnabled(jRadioButtonCreateNewSubImages.isEnabled() && jRadioButtonCreateNewSubImages.isSelected());
        jRadioButtonAppendExtension.setEnabled(jRadioButtonCreateNewSubImages.isEnabled() && jRadioButtonCreateNewSubImages.isSelected());
        jRadioButtonReplaceExtension.setEnabled(jRadioButtonCreateNewSubImages.isEnabled() && jRadioButtonCreateNewSubImages.isSelected());
        jLabelImageDirectory.setEnabled(jRadioButtonCreateNewSubImages.isEnabled() && jRadioButtonCreateNewSubImages.isSelected());
        jTextFieldSubImageDirectory.setEnabled(jRadioButtonCreateNewSubImages.isEnabled() && jRadioButtonCreateNewSubImages.isSelected());
        jButtonBrowseForImageDirectory.setEnabled(jRadioButtonCreateNewSubImages.isEnabled() && jRadioButtonCreateNewSubImages.isSelected());
    }

    /**
     * This overload takes an error buffer and does not replace the no-argument Component.isValid
     * that Swing layout uses. It appends one CRLF-terminated message per problem to sbErrors and
     * returns false if any problem was found. Every rule is checked rather than stopping at the
     * first failure. originalBaseFilesDirectories must be non-null whenever the create-new branch
     * is checked.
     */
    public boolean isValid(StringBuilder sbErrors, ArrayList<File> originalBaseFilesDirectories) {
        boolean retVal = true;

        // nothing to validate when the panel is hidden
        if (!this.isVisible()) {
            return true;
        }

        // Disabled or unchecked aggregate saving skips the path check. An existing directory is
        // rejected, and a file that does not exist yet is accepted only if its parent directory
        // exists.
        if (jCheckBoxSaveEditedImage.isEnabled() && jCheckBoxSaveEditedImage.isSelected()) {
            File fTest = new File(jTextFieldEditedImage.getText());
            if ((fTest.exists()) && (!fTest.isFile())) {
                sbErrors.append("The image file specified for the aggregated image is invalid\r\n");
                retVal = false;
            } else {
                // getParentFile is used without getAbsoluteFile, so a bare name such as out.img
                // has a null parent and is reported as a missing directory.
                File fDir = fTest.getParentFile();
                if ((fDir == null) || (!fDir.exists())) {
                    sbErrors.append("The directory for the image file specified for the aggregated image does not exist\r\n");
                    retVal = false;
                }
            }
        }
        // Only the create-new mode is checked; modifying the originals is not validated here.
        if (jCheckBoxEditSubImages.isEnabled() && jCheckBoxEditSubImages.isSelected() && jRadioButtonCreateNewSubImages.isSelected()) {

            File fTest = new File(jTextFieldSubImageDirectory.getText());
            // The target must be an existing directory, since isDirectory is false for paths that
            // do not exist.
            if (!fTest.isDirectory()) {
                sbErrors.append("The directory specified for the new base images is invalid\r\n");
                retVal = false;
            } else {
                if (!fTest.exists()) {
                    sbErrors.append("The directory for the base image files does not exist\r\n");
                    retVal = false;
                }

                // An empty extension is allowed when the target differs from every original
                // directory. Entries that are not directories are skipped.
                for (File origBaseFilesDirectory : originalBaseFilesDirectories) {
                    // Paths are compared after resolving them, so the target matches an original
                    // directory however it is spelled. A message is appended for each matching entry.
                    if (origBaseFilesDirectory.isDirectory() && isSameDirectory(fTest, origBaseFilesDirectory) && jTextFieldSubImageExtension.getText().isEmpty()) {
                        sbErrors.append("The base images file extension cannot be empty when the origianl and modified base images go into the same directory and the options to create new images is specified..\r\n");
                        retVal = false;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Compares canonical paths, so links, dot segments and relative spellings of one directory all
     * match. If canonicalisation throws, it falls back to absolute paths, which still resolve
     * relative names but not links or dot segments.
     */
    private static boolean isSameDirectory(File a, File b) {
        try {
            return a.getCanonicalFile().equals(b.getCanonicalFile());
        } catch (IOException e) {
            return a.getAbsoluteFile().equals(b.getAbsoluteFile());
        }
    }

    /**
     * Writes the controls back into the workspace save options. Non-volatile setters keep the raw
     * selections for the next setDefaults, while the _volatile setters combine selection with
     * enablement for the current save. Paths are not validated here; isValid performs those
     * checks.
     */
    public void saveSettings(ICommonWorkspaceSettings workspaceSettings) {
        File fTest;
        // The persistent flag takes the selection alone, whatever the enablement.
        workspaceSettings.getCommonTinSaveOptions().setSaveCompositeImage(jCheckBoxSaveEditedImage.isSelected());

        // store if we have decided to save the edited/aggregated image
        workspaceSettings.getCommonTinSaveOptions().setSaveCompositeImage_volatile(jCheckBoxSaveEditedImage.isEnabled() && jCheckBoxSaveEditedImage.isSelected());
        if (jCheckBoxSaveEditedImage.isEnabled() && jCheckBoxSaveEditedImage.isSelected()) {
            fTest = new File(jTextFieldEditedImage.getText());
            // The directory is derived from the absolute form, so a bare file name stores the
            // working directory as the save location, which setDefaults later reads.
            File fDir = fTest.getAbsoluteFile().getParentFile();
            try {
                workspaceSettings.getCommonTinSaveOptions().setFileCompositeImageFilename_volatile(fTest.getCanonicalPath());
                workspaceSettings.getCommonTinSaveOptions().setFileCompositeImageSaveLocation(fDir.getCanonicalPath());
            } catch (IOException e) {
                // the directory was invalid
                workspaceSettings.getCommonTinSaveOptions().setFileBaseImageSaveLocation("");
                workspaceSettings.getCommonTinSaveOptions().setSaveCompositeImage_volatile(false);
            }
        }

        // The volatile flag needs the checkbox to be enabled as well as selected, so it is false
        // whenever deaggregation is off. The persistent flag on the next line keeps the plain
        // selection.
        workspaceSettings.getCommonTinSaveOptions().setSaveBaseImages_volatile(jCheckBoxEditSubImages.isEnabled() && jCheckBoxEditSubImages.isSelected());
        workspaceSettings.getCommonTinSaveOptions().setEditBaseImages(jCheckBoxEditSubImages.isSelected());
        // The base-image directory is saved whatever mode is selected, even when its field is
        // disabled.
        fTest = new File(jTextFieldSubImageDirectory.getText());
        try {
            workspaceSettings.getCommonTinSaveOptions().setFileBaseImageSaveLocation(fTest.getCanonicalPath());
        } catch (IOException e) {
            // somehow the directory is busted
            workspaceSettings.getCommonTinSaveOptions().setFileBaseImageSaveLocation("");
        }
        // Mode and extension settings are stored unconditionally and are read back into the same
        // controls by setDefaults.
        workspaceSettings.getCommonTinSaveOptions().setCreateNewBaseImages(jRadioButtonCreateNewSubImages.isSelected());
        workspaceSettings.getCommonTinSaveOptions().setFilePathExtension(jTextFieldSubImageExtension.getText());
        workspaceSettings.getCommonTinSaveOptions().setFilePathExtensionAppend(jRadioButtonAppendExtension.isSelected());
    }

    /**
     * Creates the components and wires each checkbox, radio and browse button to its handler. It
     * sets the initial selections, with base-image editing checked and modify-original and replace
     * selected, then lays everything out with GroupLayout. setDefaults may overwrite these
     * selections later.
     */
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        buttonGroup4 = new javax.swing.ButtonGroup();
        jCheckBoxSaveEditedImage = new javax.swing.JCheckBox();
        jTextFieldEditedImage = new javax.swing.JTextField();
        jButtonBrowseForEditedImage = new javax.swing.JButton();
        jCheckBoxEditSubImages = new javax.swing.JCheckBox();
        jRadioButtonModifyOriginalSubImages = new javax.swing.JRadioButton();
        jRadioButtonCreateNewSubImages = new javax.swing.JRadioButton();
        jTextFieldSubImageExtension = new javax.swing.JTextField();
        jRadioButtonAppendExtension = new javax.swing.JRadioButton();
        jRadioButtonReplaceExtension = new javax.swing.JRadioButton();
        jTextFieldSubImageDirectory = new javax.swing.JTextField();
        jButtonBrowseForImageDirectory = new javax.swing.JButton();
        jLabelImageDirectory = new javax.swing.JLabel();

        jCheckBoxSaveEditedImage.setText("Save aggregate image");
        jCheckBoxSaveEditedImage.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxSaveEditedImageActionPerformed(evt);
            }
        });

        jTextFieldEditedImage.setToolTipText("");

        jButtonBrowseForEditedImage.setText("Browse...");
        jButtonBrowseForEditedImage.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBrowseForEditedImageActionPerformed(evt);
            }
        });

        // Starts selected; setVisualCues still disables it when deaggregation is off.
        jCheckBoxEditSubImages.setSelected(true);
        jCheckBoxEditSubImages.setText("Apply edit changes to base images");
        jCheckBoxEditSubImages.setToolTipText("Edited image was created from an aggregation of other images");
        jCheckBoxEditSubImages.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxEditSubImagesActionPerformed(evt);
            }
        });

        // Adding to the group before setSelected lets the group keep only one of the pair on.
        buttonGroup1.add(jRadioButtonModifyOriginalSubImages);
        jRadioButtonModifyOriginalSubImages.setSelected(true);
        jRadioButtonModifyOriginalSubImages.setText("Modify original images");
        jRadioButtonModifyOriginalSubImages.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonModifyOriginalSubImagesActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButtonCreateNewSubImages);
        jRadioButtonCreateNewSubImages.setText("Create new images using given file extension");
        jRadioButtonCreateNewSubImages.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonCreateNewSubImagesActionPerformed(evt);
            }
        });

        buttonGroup2.add(jRadioButtonAppendExtension);
        jRadioButtonAppendExtension.setText("append");
        jRadioButtonAppendExtension.setToolTipText("Appends the file extension to the original filename");
        jRadioButtonAppendExtension.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonAppendExtensionActionPerformed(evt);
            }
        });

        buttonGroup2.add(jRadioButtonReplaceExtension);
        jRadioButtonReplaceExtension.setSelected(true);
        jRadioButtonReplaceExtension.setText("replace");
        jRadioButtonReplaceExtension.setToolTipText("Replaces the original filename extension with this one");
        jRadioButtonReplaceExtension.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonReplaceExtensionActionPerformed(evt);
            }
        });

        jTextFieldSubImageDirectory.setToolTipText("This is the directory where the new images will be stored");

        jButtonBrowseForImageDirectory.setText("Browse...");
        jButtonBrowseForImageDirectory.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBrowseForImageDirectoryActionPerformed(evt);
            }
        });

        jLabelImageDirectory.setText("Directory:");

        // Horizontally, the aggregate-image row and the directory row share a trailing group, so
        // their browse buttons line up on the right. The directory row is indented 55 pixels, and
        // the base-image radios 21 pixels under their checkbox. Both path fields stretch without
        // limit, while the extension field stays at its 61-pixel preferred width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(jCheckBoxSaveEditedImage)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jTextFieldEditedImage, javax.swing.GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonBrowseForEditedImage))
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addGap(55, 55, 55)
                                .addComponent(jLabelImageDirectory)
                                .addGap(18, 18, 18)
                                .addComponent(jTextFieldSubImageDirectory, javax.swing.GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonBrowseForImageDirectory)))
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jCheckBoxEditSubImages)
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(21, 21, 21)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(jRadioButtonCreateNewSubImages)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jTextFieldSubImageExtension, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                        .addComponent(jRadioButtonAppendExtension)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                        .addComponent(jRadioButtonReplaceExtension))
                                                .addComponent(jRadioButtonModifyOriginalSubImages))))
                        .addContainerGap())
                );
        // Vertically the rows run: aggregate path, base-image checkbox, modify-original,
        // create-new with extension and append/replace, then directory. Each multi-control row is
        // centred on one line.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                                .addComponent(jTextFieldEditedImage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jCheckBoxSaveEditedImage)
                                .addComponent(jButtonBrowseForEditedImage))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxEditSubImages)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonModifyOriginalSubImages)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                                .addComponent(jRadioButtonCreateNewSubImages)
                                .addComponent(jTextFieldSubImageExtension, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jRadioButtonAppendExtension)
                                .addComponent(jRadioButtonReplaceExtension))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                                .addComponent(jTextFieldSubImageDirectory, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jButtonBrowseForImageDirectory)
                                .addComponent(jLabelImageDirectory))
                        .addGap(0, 0, 0))
                );
    }

    /**
     * Toggling aggregate saving enables or disables its path field and browse button through
     * setVisualCues.
     */
    private void jCheckBoxSaveEditedImageActionPerformed(java.awt.event.ActionEvent evt) {
        setVisualCues();
    }

    /**
     * Opens a single-selection chooser seeded from the current field. An existing file is
     * preselected; otherwise its parent directory is opened if it exists. Any exception while
     * seeding, such as a null parent for a bare name, is swallowed and the chooser opens at its
     * default location.
     */
    private void jButtonBrowseForEditedImageActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(false);
        try {
            File fTest = new File(jTextFieldEditedImage.getText().trim());
            File fDir = fTest.getParentFile();
            if ((fTest.exists()) && (fTest.isFile())) {
                fc.setSelectedFile(fTest);
            } else if ((fDir.exists()) && (fDir.isDirectory())) {
                fc.setCurrentDirectory(fDir);
            }
        } catch (Exception e) {
        }
        // Cancelling or an error leaves the field unchanged.
        if (JFileChooser.APPROVE_OPTION == fc.showDialog(this, "Select file to save modified file to")) {
            File selectedFile = fc.getSelectedFile();
            // The absolute path, not the canonical one, is written back; saveSettings
            // canonicalises it later.
            jTextFieldEditedImage.setText(selectedFile.getAbsolutePath());
        }
    }

    /**
     * Each checkbox and radio handler only re-runs setVisualCues.
     */
    private void jCheckBoxEditSubImagesActionPerformed(ActionEvent evt) {
        setVisualCues();
    }

    private void jRadioButtonModifyOriginalSubImagesActionPerformed(ActionEvent evt) {
        setVisualCues();
    }

    private void jRadioButtonCreateNewSubImagesActionPerformed(ActionEvent evt) {
        setVisualCues();
    }

    /**
     * The append and replace radios feed no enablement rule, but they still refresh the cues.
     */
    private void jRadioButtonAppendExtensionActionPerformed(ActionEvent evt) {
        setVisualCues();
    }

    private void jRadioButtonReplaceExtensionActionPerformed(ActionEvent evt) {
        setVisualCues();
    }

    /**
     * Restricts the chooser to directories and preselects the current field only when it names an
     * existing directory. Otherwise the chooser starts at its default location.
     */
    private void jButtonBrowseForImageDirectoryActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        try {
            File fTest = new File(jTextFieldSubImageDirectory.getText().trim());

            if ((fTest.exists()) && (fTest.isDirectory())) {
                fc.setSelectedFile(fTest);
            }
        } catch (Exception e) {
        }
        if (JFileChooser.APPROVE_OPTION == fc.showDialog(this, "Select directory to save modified files to")) {
            File selectedFile = fc.getSelectedFile();
            // As with the aggregate path, the absolute path is stored here and saveSettings
            // canonicalises it.
            jTextFieldSubImageDirectory.setText(selectedFile.getAbsolutePath());
        }
    }
}
