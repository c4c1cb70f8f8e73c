/*
 * Holds a Swing panel that collects where an edited DSS image and its base images are saved: six
 * pathname parts and a target file for the aggregate image, and four optional part replacements
 * plus a target file for the base images. setDefaults copies workspace settings and the source
 * DssDataObject into the components. setVisualCues then enables each component from the selections
 * above it. isValid checks the entries and saveSettings writes them back to
 * ICommonWorkspaceSettings. The action handlers call setVisualCues again whenever a checkbox or
 * radio button changes, and the two browse handlers fill the file fields from a JFileChooser.
 */
package org.gartarex.mpvtgui.dialogs.filesavers;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.util.DssDataObject;

/**
 * The panel keeps no state of its own beyond the deaggregation flag. Everything else lives in the
 * Swing components, so all four public steps read and write those components directly.
 */
public class DssFileSavePanel extends javax.swing.JPanel
{

    /**
     * Fixed at construction. When false, the base-image checkbox is always disabled, which in turn
     * disables the radio buttons, the modify checkboxes and the base-image file row, and isValid
     * and saveSettings then skip the base-image branch.
     */
    final boolean _allowImageDeaggregation;

    /**
     * The no-argument form passes false, so base-image editing is never available through this
     * constructor.
     */
    public DssFileSavePanel ()
    {
        this(false);
    }

    /**
     * Stores the flag before initComponents runs. The components exist only after initComponents,
     * so setDefaults or setVisualCues must not be called before construction ends.
     */
    public DssFileSavePanel (boolean allowImageDeaggregation)
    {
        _allowImageDeaggregation = allowImageDeaggregation;
        // Builds the components, layouts and listeners. The enabled states it sets are only the
        // starting ones; setVisualCues recomputes them afterwards.
        initComponents ();
    }

    /**
     * Fills the components from the workspace settings and the dss object being saved.
     * Nothing is done if any of the arguments is null.
     */
    void setDefaults (ICommonWorkspaceSettings workspaceSettings, ITINGrid tinGrid, Object storageObject)
    {
        // Returns before touching any component, so on a null argument the panel keeps the
        // defaults from initComponents. That includes the checked base-image box and the selected
        // modify-original radio button.
        if (workspaceSettings == null || tinGrid == null || storageObject == null)
            return;

        // Runs for any non-null storage object. Everything after this line only runs when that
        // object is a DssDataObject.
        this.jCheckBoxSaveEditedImage.setSelected (workspaceSettings.getCommonTinSaveOptions ().isSaveCompositeImage ());

        // A storage object of any other type leaves all text fields empty and the radio buttons at
        // their initial state.
        if (storageObject instanceof DssDataObject)
        {
            DssDataObject obj = (DssDataObject) storageObject;

            /// First priority is to get the pathname from the dss source file
            String[] pathParts = DssDataObject.splitPath (obj.getDssPath ());
            // Indices 0 to 5 of the split array are used as the A to F parts throughout this
            // class. A null split leaves all six fields unchanged.
            if (pathParts != null)
            {
                this.jTextFieldAPart.setText (pathParts[0]);
                this.jTextFieldBPart.setText (pathParts[1]);
                this.jTextFieldCPart.setText (pathParts[2]);
                this.jTextFieldDPart.setText (pathParts[3]);
                this.jTextFieldEPart.setText (pathParts[4]);
                this.jTextFieldFPart.setText (pathParts[5]);
            }
            // Cleared so that, if there is no stored pathname below, the null test skips the
            // override instead of reapplying the source parts.
            pathParts = null;

            /// but we still check if it was changed for storage of the file
            if (workspaceSettings.getCommonTinSaveOptions ().getDssCompositeImagePathname_volatile () != null)
            {
                // The stored pathname is the one saveSettings built from a previous save of this
                // panel.
                pathParts = DssDataObject.splitPath (workspaceSettings.getCommonTinSaveOptions ().getDssCompositeImagePathname_volatile ());
            }
            // if it was, the A, B, C and F parts are taken from the workspace settings
            if (pathParts != null)
            {
                // Only A, B, C and F are replaced. D and E always keep the source object's values.
                // For example, source parts {A1,B1,C1,D1,E1,F1} with stored parts
                // {A2,B2,C2,x,y,F2} give fields A2, B2, C2, D1, E1, F2.
                this.jTextFieldAPart.setText (pathParts[0]);
                this.jTextFieldBPart.setText (pathParts[1]);
                this.jTextFieldCPart.setText (pathParts[2]);
                this.jTextFieldFPart.setText (pathParts[5]);
            }

            /// Just set the filename text box from the read stream
            this.jTextFieldFileName.setText (obj.getDssFileName ());

            // The aggregate file name above always comes from the source object, never from the
            // settings.
            this.jCheckBoxEditSubImages.setSelected (workspaceSettings.getCommonTinSaveOptions ().isEditBaseImages ());
            // The suffix is appended to the current label text, so the label reads the base text
            // plus the note whenever deaggregation is not allowed.
            this.jCheckBoxEditSubImages.setText (this.jCheckBoxEditSubImages.getText () + (_allowImageDeaggregation ? "" : " (Disabled. No editing changes have been made)"));

            /// Set our modify components from the workspace settings
            this.jRadioButtonModifyOriginalSubImages.setSelected (!workspaceSettings.getCommonTinSaveOptions ().isCreateNewBaseImages ());
            this.jRadioButtonCreateNewSubImages.setSelected (workspaceSettings.getCommonTinSaveOptions ().isCreateNewBaseImages ());

            // The mutation flags array is read at indices 0, 1, 2 and 5, so it must hold at least
            // six entries. Indices 3 and 4 (D and E) have no checkbox.
            this.jCheckBoxModifyA.setSelected (workspaceSettings.getCommonTinSaveOptions ().getDssBasePathMutationFlags ()[0]);
            this.jCheckBoxModifyB.setSelected (workspaceSettings.getCommonTinSaveOptions ().getDssBasePathMutationFlags ()[1]);
            this.jCheckBoxModifyC.setSelected (workspaceSettings.getCommonTinSaveOptions ().getDssBasePathMutationFlags ()[2]);
            this.jCheckBoxModifyF.setSelected (workspaceSettings.getCommonTinSaveOptions ().getDssBasePathMutationFlags ()[5]);

            /// Set the modify a - f simple text boxes from the workspace settings
            String dssBasePathMutation = workspaceSettings.getCommonTinSaveOptions ().getDssBasePathMutation ();
            // A null split (no stored mutation, or one splitPath rejects) is replaced by six empty
            // strings below, so the four base-image fields are cleared rather than left as they
            // were.
            pathParts = DssDataObject.splitPath (dssBasePathMutation);
            if (pathParts == null)
                pathParts = new String[] { "", "", "", "", "", ""};
            this.jTextFieldAPartBaseImage.setText (pathParts[0]);
            this.jTextFieldBPartBaseImage.setText (pathParts[1]);
            this.jTextFieldCPartBaseImage.setText (pathParts[2]);
            this.jTextFieldFPartBaseImage.setText (pathParts[5]);

            // Reads the radio state set just above, so it reflects isCreateNewBaseImages from the
            // settings.
            if (!this.jRadioButtonModifyOriginalSubImages.isSelected ())
            {
                // Use the saved base image location if there is one, otherwise the source dss file
                if ((workspaceSettings.getCommonTinSaveOptions ().getDssBaseImageSaveLocation () != null) && (workspaceSettings.getCommonTinSaveOptions ().getDssBaseImageSaveLocation ().length () != 0))
                    this.jTextFieldFileNameBaseImages.setText (workspaceSettings.getCommonTinSaveOptions ().getDssBaseImageSaveLocation ());
                else
                    this.jTextFieldFileNameBaseImages.setText (obj.getDssFileName ());
            }
            else
                this.jTextFieldFileNameBaseImages.setText (obj.getDssFileName ());
        }
        // Nothing here fires ActionEvents. The component selections change without the handlers
        // running, so the caller must call setVisualCues after this method for the enabled states
        // to match.
        return;
    }

    /**
     * Set the visual cues for the dialog box. Enables or disables the components
     * according to the current selections.
     */
    public void setVisualCues ()
    {
        // FOr the composite image part
        jLabelAPart.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        // Every composite-image label, field and browse button follows the save checkbox, except
        // the D and E fields. Those two are forced off below, so their values can only come from
        // setDefaults.
        jLabelBPart.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        jLabelCPart.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        jLabelDPart.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        jLabelEPart.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        jLabelFPart.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        jTextFieldAPart.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        jTextFieldBPart.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        jTextFieldCPart.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        // D and E stay disabled even when saving is on. saveSettings still writes their text into
        // the composite pathname.
        jTextFieldDPart.setEnabled (false);
        jTextFieldEPart.setEnabled (false);
        jTextFieldFPart.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        jLabelFileName.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        jTextFieldFileName.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());
        jButtonBrowseForDssFile.setEnabled (this.jCheckBoxSaveEditedImage.isSelected ());

        // Enabled state comes only from the constructor flag, never from a selection.
        this.jCheckBoxEditSubImages.setEnabled (_allowImageDeaggregation);
        // For the part about the base images
        this.jRadioButtonCreateNewSubImages.setEnabled (jCheckBoxEditSubImages.isEnabled () && jCheckBoxEditSubImages.isSelected ());
        this.jRadioButtonModifyOriginalSubImages.setEnabled (jCheckBoxEditSubImages.isEnabled () && jCheckBoxEditSubImages.isSelected ());

        // The modify boxes depend on the create-new radio. Modifying the original images in place
        // exposes no part replacements.
        this.jCheckBoxModifyA.setEnabled (jRadioButtonCreateNewSubImages.isEnabled () && jRadioButtonCreateNewSubImages.isSelected ());
        this.jCheckBoxModifyB.setEnabled (jRadioButtonCreateNewSubImages.isEnabled () && jRadioButtonCreateNewSubImages.isSelected ());
        this.jCheckBoxModifyC.setEnabled (jRadioButtonCreateNewSubImages.isEnabled () && jRadioButtonCreateNewSubImages.isSelected ());
        this.jCheckBoxModifyF.setEnabled (jRadioButtonCreateNewSubImages.isEnabled () && jRadioButtonCreateNewSubImages.isSelected ());

        // A part field is editable only when its own checkbox is both enabled and ticked.
        this.jTextFieldAPartBaseImage.setEnabled (this.jCheckBoxModifyA.isEnabled () && this.jCheckBoxModifyA.isSelected ());
        this.jTextFieldBPartBaseImage.setEnabled (this.jCheckBoxModifyB.isEnabled () && this.jCheckBoxModifyB.isSelected ());
        this.jTextFieldCPartBaseImage.setEnabled (this.jCheckBoxModifyC.isEnabled () && this.jCheckBoxModifyC.isSelected ());
        this.jTextFieldFPartBaseImage.setEnabled (this.jCheckBoxModifyF.isEnabled () && this.jCheckBoxModifyF.isSelected ());

        // The base-image file row also follows the create-new radio. In modify-original mode its
        // text is kept but cannot be edited.
        this.jLabelFileNameBaseImages.setEnabled (this.jRadioButtonCreateNewSubImages.isEnabled () && this.jRadioButtonCreateNewSubImages.isSelected ());
        this.jTextFieldFileNameBaseImages.setEnabled (this.jRadioButtonCreateNewSubImages.isEnabled () && this.jRadioButtonCreateNewSubImages.isSelected ());
        this.jButtonBrowseForDssFileBaseImages.setEnabled (this.jRadioButtonCreateNewSubImages.isEnabled () && this.jRadioButtonCreateNewSubImages.isSelected ());
    }

    /**
     * Checks the entered values, appending a line to sbErrors for each problem found.
     * Always valid when the panel is not visible.
     */
    public boolean isValid (StringBuilder sbErrors, Object[] originalBaseImagesDssObjects)
    {
        // Every check runs even after an earlier failure, so sbErrors collects all problems in one
        // pass. Each message ends with a CRLF.
        boolean retVal = true;

        // A hidden panel takes no part in validation, and sbErrors is not touched.
        if (!this.isVisible ())
        {
            return true;
        }

        // Requires both enabled and selected, matching the condition saveSettings uses for the
        // composite pathname.
        if ((this.jCheckBoxSaveEditedImage.isEnabled ()) && (this.jCheckBoxSaveEditedImage.isSelected ()))
        {
            /// The composite image dss must contain at least A, B, C, or F parts
            if (this.jTextFieldAPart.getText ().isEmpty () && this.jTextFieldBPart.getText ().isEmpty () && this.jTextFieldCPart.getText ().isEmpty () && this.jTextFieldFPart.getText ().isEmpty ())
            {
                sbErrors.append ("The DSS file specified for the aggregated image must have at least one of the A, B, C, or F parts specified\r\n");
                retVal = false;
            }

            /// The directory containing the composite image must exist
            File fTest = new File (this.jTextFieldFileName.getText ());
            // A path that exists but is not a regular file, such as a directory, is rejected. A
            // path that does not exist yet is accepted as long as its parent directory exists.
            if ((fTest.exists ()) && (!fTest.isFile ()))
            {
                sbErrors.append ("The DSS file specified for the aggregated image is invalid\r\n");
                retVal = false;
            }
            else
            {
                File fDir = fTest.getParentFile ();
                // getParentFile returns null for a bare name such as out.dss, so a file name with
                // no directory part is reported as a missing directory.
                if (fDir == null || !fDir.exists ())
                {
                    sbErrors.append ("The directory for the image file specified for the aggregated image does not exist\r\n");
                    retVal = false;
                }
            }
        }

        /// If the base images are to be editted, then we will need some information on that
        if ((jCheckBoxEditSubImages.isEnabled ()) && (jCheckBoxEditSubImages.isSelected ()))
        {
            // In modify-original mode nothing about the base images is checked.
            if (this.jRadioButtonCreateNewSubImages.isSelected ())
            {
                // Same file and directory rules as for the aggregate file, applied to the
                // base-image target.
                File fTest = new File (this.jTextFieldFileNameBaseImages.getText ());

                if ((fTest.exists ()) && (!fTest.isFile ()))
                {
                    sbErrors.append ("The DSS file specified for the new base images is invalid\r\n");
                    retVal = false;
                }
                else
                {
                    // The directory containing the image must exist
                    File fDir = fTest.getParentFile ();
                    if (fDir == null || !fDir.exists ())
                    {
                        sbErrors.append ("The directory for the base image files does not exist\r\n");
                        retVal = false;
                    }

                    /// If the base images are saved to the original file but none of a to f are changed, that is also invalid
                    for (Object possibleOriginalBaseImagesDssObject : originalBaseImagesDssObjects)
                    {
                        DssDataObject originalBaseImagesDssObject = (DssDataObject) (possibleOriginalBaseImagesDssObject);

                        // File.compareTo compares abstract pathnames, not resolved files, so two
                        // different spellings of the same file do not match here.
                        if (fTest.compareTo (new File (originalBaseImagesDssObject.getDssFileName ())) == 0)
                        {
                            // Writing new base images into an original file requires at least one
                            // of A, B, C or F to be replaced.
                            if (!(this.jCheckBoxModifyA.isSelected () || this.jCheckBoxModifyB.isSelected () || this.jCheckBoxModifyC.isSelected () || this.jCheckBoxModifyF.isSelected ()))
                            {
                                sbErrors.append ("The DSS file specified for the base images is the same as the original images but none of the path parts are specified to be modified.\r\n");
                                retVal = false;
                                // Stops after the first match, so this message is added at most
                                // once, however many originals share the file.
                                break;
                            }
                        }
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Writes the state of the components back to the workspace settings.
     */
    public void saveSettings (ICommonWorkspaceSettings workspaceSettings)
    {
        /// Save the states of the GUI back to the settings
        StringBuilder sb = new StringBuilder ();

        // save the states of all the check boxes
        workspaceSettings.getCommonTinSaveOptions ().setSaveCompositeImage (this.jCheckBoxSaveEditedImage.isSelected ());
        // The persistent flag keeps the plain selection so the checkbox is restored next time. The
        // volatile flag also requires the checkbox to be enabled and is cleared below if the path
        // cannot be resolved.
        workspaceSettings.getCommonTinSaveOptions ().setSaveCompositeImage_volatile (this.jCheckBoxSaveEditedImage.isEnabled () && this.jCheckBoxSaveEditedImage.isSelected ());

        if ((this.jCheckBoxSaveEditedImage.isEnabled ()) && (this.jCheckBoxSaveEditedImage.isSelected ()))
        {
            // Builds the pathname from trimmed parts in A to F order, each wrapped in slashes. For
            // example A "river", B " gage1 ", C "flow", empty D and E, and F "edit" give
            // /river/gage1/flow///edit/.
            sb.append ("/").append (this.jTextFieldAPart.getText ().trim ()).append ("/").append (this.jTextFieldBPart.getText ().trim ());
            sb.append ("/").append (this.jTextFieldCPart.getText ().trim ()).append ("/").append (this.jTextFieldDPart.getText ().trim ());
            sb.append ("/").append (this.jTextFieldEPart.getText ().trim ()).append ("/").append (this.jTextFieldFPart.getText ().trim ());
            sb.append ("/");
            // setDefaults reads this value back on a later call, taking A, B, C and F from it.
            workspaceSettings.getCommonTinSaveOptions ().setDssCompositeImagePathname_volatile (sb.toString ().trim ());

            // isValid has already checked that the parent exists. fDir is used here without a null
            // test.
            File fTest = new File (this.jTextFieldFileName.getText ());
            File fDir = fTest.getParentFile ();
            try
            {
                // getCanonicalPath resolves relative segments, so the settings hold an absolute,
                // normalized path rather than the typed text.
                workspaceSettings.getCommonTinSaveOptions ().setDssCompositeImageFilename_volatile (fTest.getCanonicalPath ());
                workspaceSettings.getCommonTinSaveOptions ().setDssCompositeSaveImageLocation (fDir.getCanonicalPath ());
            }
            catch (IOException iOException)
            {
                // On failure the location is blanked and the volatile save flag is turned off, so
                // this save does not target the composite file. The volatile filename is left as
                // it was.
                workspaceSettings.getCommonTinSaveOptions ().setDssCompositeSaveImageLocation ("");
                workspaceSettings.getCommonTinSaveOptions ().setSaveCompositeImage_volatile (false);
            }
        }
        // The volatile flag requires the checkbox to be enabled, while the persistent one below
        // keeps the raw selection. With deaggregation off this is always false.
        workspaceSettings.getCommonTinSaveOptions ().setSaveBaseImages_volatile (this.jCheckBoxEditSubImages.isEnabled () && this.jCheckBoxEditSubImages.isSelected ());
        workspaceSettings.getCommonTinSaveOptions ().setEditBaseImages (this.jCheckBoxEditSubImages.isSelected ());

        // Saved in every mode, so the radio choice is restored even when base-image editing is
        // off.
        workspaceSettings.getCommonTinSaveOptions ().setCreateNewBaseImages (this.jRadioButtonCreateNewSubImages.isSelected ());

        // Six slots keep the A to F indexing that setDefaults reads. D and E (indices 3 and 4) are
        // always stored as false.
        boolean[] b = { false, false, false, false, false, false};
        b[0] = this.jCheckBoxModifyA.isSelected ();
        b[1] = this.jCheckBoxModifyB.isSelected ();
        b[2] = this.jCheckBoxModifyC.isSelected ();
        b[5] = this.jCheckBoxModifyF.isSelected ();

        workspaceSettings.getCommonTinSaveOptions ().setDssBasePathMutationFlags (b);

        // The builder is reused, so it is reset before the second pathname.
        sb.setLength (0);
        // D and E are always empty here, which is why C and F are joined by three slashes. For
        // example A "x", with B, C and F empty, gives /x/////.
        sb.append ("/").append (this.jTextFieldAPartBaseImage.getText ().trim ()).append ("/").append (this.jTextFieldBPartBaseImage.getText ().trim ());
        sb.append ("/").append (this.jTextFieldCPartBaseImage.getText ().trim ()).append ("///");
        sb.append (this.jTextFieldFPartBaseImage.getText ().trim ()).append ("/");
        // Stored untrimmed and in every mode, even when base-image editing is off.
        workspaceSettings.getCommonTinSaveOptions ().setDssBasePathMutation (sb.toString ());

        // Saved regardless of mode. setDefaults only uses it when the create-new radio is selected
        // and the value is non-empty.
        File fTest = new File (this.jTextFieldFileNameBaseImages.getText ());
        try
        {
            // On success the location is the canonical path of whatever the text field holds. An
            // IOException stores an empty string, which setDefaults treats as no saved location.
            workspaceSettings.getCommonTinSaveOptions ().setDssBaseImageSaveLocation (fTest.getCanonicalPath ());
        }
        catch (IOException iOException)
        {
            workspaceSettings.getCommonTinSaveOptions ().setDssBaseImageSaveLocation ("");
        }
        return;
    }

    /**
     * Builds the components, their listeners and the nested GroupLayouts. jPanel1 holds the six A
     * to F label and field pairs, jPanel2 holds the four modify checkboxes with their fields, and
     * the outer layout stacks these with the two file rows.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // The group makes the two radio buttons mutually exclusive.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jLabelFileName = new javax.swing.JLabel();
        jTextFieldFileName = new javax.swing.JTextField();
        jButtonBrowseForDssFile = new javax.swing.JButton();
        jCheckBoxSaveEditedImage = new javax.swing.JCheckBox();
        jCheckBoxEditSubImages = new javax.swing.JCheckBox();
        jRadioButtonModifyOriginalSubImages = new javax.swing.JRadioButton();
        jRadioButtonCreateNewSubImages = new javax.swing.JRadioButton();
        jPanel1 = new javax.swing.JPanel();
        jTextFieldEPart = new javax.swing.JTextField();
        jTextFieldCPart = new javax.swing.JTextField();
        jTextFieldFPart = new javax.swing.JTextField();
        jLabelBPart = new javax.swing.JLabel();
        jLabelCPart = new javax.swing.JLabel();
        jLabelEPart = new javax.swing.JLabel();
        jTextFieldDPart = new javax.swing.JTextField();
        jLabelDPart = new javax.swing.JLabel();
        jTextFieldBPart = new javax.swing.JTextField();
        jLabelFPart = new javax.swing.JLabel();
        jTextFieldAPart = new javax.swing.JTextField();
        jLabelAPart = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jCheckBoxModifyA = new javax.swing.JCheckBox();
        jTextFieldAPartBaseImage = new javax.swing.JTextField();
        jCheckBoxModifyB = new javax.swing.JCheckBox();
        jTextFieldBPartBaseImage = new javax.swing.JTextField();
        jCheckBoxModifyC = new javax.swing.JCheckBox();
        jTextFieldCPartBaseImage = new javax.swing.JTextField();
        jCheckBoxModifyF = new javax.swing.JCheckBox();
        jTextFieldFPartBaseImage = new javax.swing.JTextField();
        jLabelFileNameBaseImages = new javax.swing.JLabel();
        jTextFieldFileNameBaseImages = new javax.swing.JTextField();
        jButtonBrowseForDssFileBaseImages = new javax.swing.JButton();

        jLabelFileName.setText ("DSS File:");
        jLabelFileName.setAutoscrolls (true);

        // Both browse buttons set a 44 by 20 size here, but the outer layout adds them with a
        // fixed width of 84, which overrides that width.
        jButtonBrowseForDssFile.setText ("Browse...");
        jButtonBrowseForDssFile.setToolTipText ("Browse for DSS file");
        jButtonBrowseForDssFile.setFocusPainted (false);
        jButtonBrowseForDssFile.setFocusable (false);
        jButtonBrowseForDssFile.setMaximumSize (new java.awt.Dimension (44, 20));
        jButtonBrowseForDssFile.setMinimumSize (new java.awt.Dimension (44, 20));
        jButtonBrowseForDssFile.setPreferredSize (new java.awt.Dimension (44, 20));
        // Each listener only forwards to a handler method below. The checkbox and radio handlers
        // all call setVisualCues.
        jButtonBrowseForDssFile.addActionListener (new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                jButtonBrowseForDssFileActionPerformed (evt);
            }
        });

        jCheckBoxSaveEditedImage.setText ("Save aggregate image");
        jCheckBoxSaveEditedImage.addActionListener (new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                jCheckBoxSaveEditedImageActionPerformed (evt);
            }
        });

        // Starts checked, but setDefaults overwrites this from the settings when it receives a
        // DssDataObject.
        jCheckBoxEditSubImages.setSelected (true);
        jCheckBoxEditSubImages.setText ("Apply edit changes to base images");
        jCheckBoxEditSubImages.setToolTipText ("Edited image was created from an aggregation of other images");
        jCheckBoxEditSubImages.addActionListener (new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                jCheckBoxEditSubImagesActionPerformed (evt);
            }
        });

        buttonGroup1.add (jRadioButtonModifyOriginalSubImages);
        // Starts with modify-original selected, so the create-new controls start out disabled once
        // setVisualCues runs.
        jRadioButtonModifyOriginalSubImages.setSelected (true);
        jRadioButtonModifyOriginalSubImages.setText ("Modify original images");
        jRadioButtonModifyOriginalSubImages.addActionListener (new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                jRadioButtonModifyOriginalSubImagesActionPerformed (evt);
            }
        });

        buttonGroup1.add (jRadioButtonCreateNewSubImages);
        jRadioButtonCreateNewSubImages.setText ("Create new images");
        jRadioButtonCreateNewSubImages.addActionListener (new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                jRadioButtonCreateNewSubImagesActionPerformed (evt);
            }
        });

        // D and E are disabled from the start, matching what setVisualCues always sets.
        jTextFieldEPart.setEnabled (false);

        jLabelBPart.setText ("B:");

        jLabelCPart.setText ("C:");

        jLabelEPart.setText ("E:");

        jTextFieldDPart.setEnabled (false);

        jLabelDPart.setText ("D:");

        jLabelFPart.setText ("F:");

        jLabelAPart.setText ("A:");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout (jPanel1);
        jPanel1.setLayout (jPanel1Layout);
        // Each text field has a default width near 70 and a Short.MAX_VALUE maximum, so the six
        // fields share any extra width. The labels are fixed at 10 or 11 pixels.
        jPanel1Layout.setHorizontalGroup (
                jPanel1Layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup (jPanel1Layout.createSequentialGroup ()
                .addContainerGap ()
                .addComponent (jLabelAPart, javax.swing.GroupLayout.PREFERRED_SIZE, 11, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap (0, 0, 0)
                .addComponent (jTextFieldAPart, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                .addGap (10, 10, 10)
                .addComponent (jLabelBPart, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldBPart, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                .addGap (10, 10, 10)
                .addComponent (jLabelCPart, javax.swing.GroupLayout.PREFERRED_SIZE, 11, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldCPart, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                .addGap (10, 10, 10)
                .addComponent (jLabelDPart, javax.swing.GroupLayout.PREFERRED_SIZE, 11, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldDPart, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                .addGap (10, 10, 10)
                .addComponent (jLabelEPart, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldEPart, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                .addGap (10, 10, 10)
                .addComponent (jLabelFPart, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldFPart, javax.swing.GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE))
                );
        // Zero gaps above and below let this row sit flush with the save checkbox beside it in the
        // outer layout.
        jPanel1Layout.setVerticalGroup (
                jPanel1Layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup (jPanel1Layout.createSequentialGroup ()
                .addGap (0, 0, 0)
                .addGroup (jPanel1Layout.createParallelGroup (javax.swing.GroupLayout.Alignment.CENTER)
                .addComponent (jTextFieldDPart, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent (jLabelDPart)
                .addComponent (jTextFieldCPart, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent (jLabelCPart)
                .addComponent (jTextFieldBPart, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent (jLabelBPart)
                .addComponent (jLabelAPart)
                .addComponent (jTextFieldAPart, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent (jTextFieldEPart, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent (jLabelFPart)
                .addComponent (jTextFieldFPart, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent (jLabelEPart))
                .addGap (0, 0, 0))
                );

        jCheckBoxModifyA.setText ("Modify A");
        jCheckBoxModifyA.addActionListener (new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                jCheckBoxModifyAActionPerformed (evt);
            }
        });

        jCheckBoxModifyB.setText ("Modify B");
        jCheckBoxModifyB.addActionListener (new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                jCheckBoxModifyBActionPerformed (evt);
            }
        });

        jCheckBoxModifyC.setText ("Modify C");
        jCheckBoxModifyC.addActionListener (new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                jCheckBoxModifyCActionPerformed (evt);
            }
        });

        jCheckBoxModifyF.setText ("Modify F");
        jCheckBoxModifyF.addActionListener (new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                jCheckBoxModifyFActionPerformed (evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout (jPanel2);
        jPanel2.setLayout (jPanel2Layout);
        // The four part fields start near 60 pixels and stretch. The fixed 18-pixel gaps keep each
        // checkbox beside its own field.
        jPanel2Layout.setHorizontalGroup (
                jPanel2Layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup (jPanel2Layout.createSequentialGroup ()
                .addComponent (jCheckBoxModifyA)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldAPartBaseImage, javax.swing.GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE)
                .addGap (18, 18, 18)
                .addComponent (jCheckBoxModifyB)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldBPartBaseImage, javax.swing.GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
                .addGap (18, 18, 18)
                .addComponent (jCheckBoxModifyC)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldCPartBaseImage, javax.swing.GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
                .addGap (18, 18, 18)
                .addComponent (jCheckBoxModifyF)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldFPartBaseImage, javax.swing.GroupLayout.DEFAULT_SIZE, 62, Short.MAX_VALUE))
                );
        // Baseline alignment lines up the checkbox text with the field text.
        jPanel2Layout.setVerticalGroup (
                jPanel2Layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup (jPanel2Layout.createSequentialGroup ()
                .addGap (0, 0, 0)
                .addGroup (jPanel2Layout.createParallelGroup (javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent (jCheckBoxModifyA)
                .addComponent (jTextFieldAPartBaseImage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent (jTextFieldBPartBaseImage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent (jCheckBoxModifyC)
                .addComponent (jCheckBoxModifyB)
                .addComponent (jTextFieldCPartBaseImage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent (jCheckBoxModifyF)
                .addComponent (jTextFieldFPartBaseImage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                );

        jLabelFileNameBaseImages.setText ("DSS File:");

        jLabelFileNameBaseImages.setAutoscrolls (true);

        jButtonBrowseForDssFileBaseImages.setText ("Browse...");
        jButtonBrowseForDssFileBaseImages.setToolTipText ("Browse for DSS file");
        jButtonBrowseForDssFileBaseImages.setFocusPainted (false);
        jButtonBrowseForDssFileBaseImages.setFocusable (false);
        jButtonBrowseForDssFileBaseImages.setMaximumSize (new java.awt.Dimension (44, 20));
        jButtonBrowseForDssFileBaseImages.setMinimumSize (new java.awt.Dimension (44, 20));
        jButtonBrowseForDssFileBaseImages.setPreferredSize (new java.awt.Dimension (44, 20));
        // Opens the chooser for the base-image target file.
        jButtonBrowseForDssFileBaseImages.addActionListener (new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                jButtonBrowseForDssFileBaseImagesActionPerformed (evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout (this);
        this.setLayout (layout);
        // The file rows are trailing-aligned sequential groups with fixed leading gaps of 36 and
        // 38, which indent them under their checkboxes. jPanel2 sits beside the create-new radio,
        // so its fields appear on the same row.
        layout.setHorizontalGroup (
                layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup (layout.createSequentialGroup ()
                .addGroup (layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup (javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup ()
                .addGap (36, 36, 36)
                .addComponent (jLabelFileName)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldFileName, javax.swing.GroupLayout.DEFAULT_SIZE, 529, Short.MAX_VALUE)
                .addGap (18, 18, 18)
                .addComponent (jButtonBrowseForDssFile, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup (layout.createSequentialGroup ()
                .addComponent (jCheckBoxSaveEditedImage)
                .addGap (18, 18, 18)
                .addComponent (jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent (jCheckBoxEditSubImages)
                .addGroup (layout.createSequentialGroup ()
                .addGap (21, 21, 21)
                .addGroup (layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup (layout.createSequentialGroup ()
                .addComponent (jRadioButtonCreateNewSubImages)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent (jRadioButtonModifyOriginalSubImages)))
                .addGroup (javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup ()
                .addGap (38, 38, 38)
                .addComponent (jLabelFileNameBaseImages)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jTextFieldFileNameBaseImages, javax.swing.GroupLayout.DEFAULT_SIZE, 527, Short.MAX_VALUE)
                .addGap (18, 18, 18)
                .addComponent (jButtonBrowseForDssFileBaseImages, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap (0, 0, 0))
                );
        // The vertical order is: save checkbox with the part row, aggregate file row, edit
        // checkbox, modify-original radio, create-new radio with jPanel2, then the base-image file
        // row.
        layout.setVerticalGroup (
                layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup (layout.createSequentialGroup ()
                .addGap (0, 0, 0)
                .addGroup (layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent (jCheckBoxSaveEditedImage)
                .addComponent (jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup (layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup (layout.createParallelGroup (javax.swing.GroupLayout.Alignment.CENTER)
                .addComponent (jLabelFileName)
                .addComponent (jTextFieldFileName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addComponent (jButtonBrowseForDssFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent (jCheckBoxEditSubImages)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent (jRadioButtonModifyOriginalSubImages)
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup (layout.createParallelGroup (javax.swing.GroupLayout.Alignment.CENTER)
                .addComponent (jRadioButtonCreateNewSubImages)
                .addComponent (jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap (javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup (layout.createParallelGroup (javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup (layout.createParallelGroup (javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent (jTextFieldFileNameBaseImages, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent (jLabelFileNameBaseImages))
                .addComponent (jButtonBrowseForDssFileBaseImages, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                )
                );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Re-enables the composite part fields and file row to match the new checkbox state.
     */
    private void jCheckBoxSaveEditedImageActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxSaveEditedImageActionPerformed
    {//GEN-HEADEREND:event_jCheckBoxSaveEditedImageActionPerformed
        setVisualCues ();
    }//GEN-LAST:event_jCheckBoxSaveEditedImageActionPerformed

    private void jButtonBrowseForDssFileActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonBrowseForDssFileActionPerformed
    {//GEN-HEADEREND:event_jButtonBrowseForDssFileActionPerformed
        // A fresh chooser each time, so the suggested location comes only from the text field
        // below.
        JFileChooser fc = new JFileChooser ();

        fc.setMultiSelectionEnabled (false);
        File selectedFile;

        /// Try to set a suggested pathname
        try
        {
            // Trimmed here, while isValid and saveSettings use the untrimmed text.
            File fTest = new File (this.jTextFieldFileName.getText ().trim ());
            File fDir = fTest.getParentFile ();
            // An existing file is preselected. Otherwise the chooser opens in the parent directory
            // if it exists.
            if (fTest.exists () && fTest.isFile ())
            {
                fc.setSelectedFile (fTest);
            }
            // Or if the directory exists
            else if (fDir.exists () && fDir.isDirectory ())
            {
                fc.setCurrentDirectory (fDir);
            }
        }
        catch (Exception exception)
        {
        }

        // If the dialog wasn't canceled
        if (JFileChooser.APPROVE_OPTION == fc.showDialog (this, "Select file to save modified dss path to"))
        {
            selectedFile = fc.getSelectedFile ();
            // Stores the absolute path, not the canonical one. saveSettings canonicalizes it
            // later.
            this.jTextFieldFileName.setText (selectedFile.getAbsolutePath ());
        }
    }//GEN-LAST:event_jButtonBrowseForDssFileActionPerformed

    /**
     * Toggling this box re-enables or disables the radios and everything below them.
     */
    private void jCheckBoxEditSubImagesActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxEditSubImagesActionPerformed
    {//GEN-HEADEREND:event_jCheckBoxEditSubImagesActionPerformed
        setVisualCues ();
    }//GEN-LAST:event_jCheckBoxEditSubImagesActionPerformed

    /**
     * Switching radios changes which base-image controls are editable.
     */
    private void jRadioButtonModifyOriginalSubImagesActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonModifyOriginalSubImagesActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonModifyOriginalSubImagesActionPerformed
        setVisualCues ();
    }//GEN-LAST:event_jRadioButtonModifyOriginalSubImagesActionPerformed

    private void jRadioButtonCreateNewSubImagesActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_jRadioButtonCreateNewSubImagesActionPerformed
    {//GEN-HEADEREND:event_jRadioButtonCreateNewSubImagesActionPerformed
        setVisualCues ();
    }//GEN-LAST:event_jRadioButtonCreateNewSubImagesActionPerformed

    /**
     * Each modify checkbox only toggles the enabled state of its own part field through
     * setVisualCues.
     */
    private void jCheckBoxModifyAActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxModifyAActionPerformed
    {//GEN-HEADEREND:event_jCheckBoxModifyAActionPerformed
        setVisualCues ();
    }//GEN-LAST:event_jCheckBoxModifyAActionPerformed

    private void jCheckBoxModifyBActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxModifyBActionPerformed
    {//GEN-HEADEREND:event_jCheckBoxModifyBActionPerformed
        setVisualCues ();
    }//GEN-LAST:event_jCheckBoxModifyBActionPerformed

    private void jCheckBoxModifyCActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxModifyCActionPerformed
    {//GEN-HEADEREND:event_jCheckBoxModifyCActionPerformed
        setVisualCues ();
    }//GEN-LAST:event_jCheckBoxModifyCActionPerformed

    private void jCheckBoxModifyFActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_jCheckBoxModifyFActionPerformed
    {//GEN-HEADEREND:event_jCheckBoxModifyFActionPerformed
        setVisualCues ();
    }//GEN-LAST:event_jCheckBoxModifyFActionPerformed

    /**
     * Unlike the aggregate browse, this one also accepts an existing directory as the starting
     * folder.
     */
    private void jButtonBrowseForDssFileBaseImagesActionPerformed (java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonBrowseForDssFileBaseImagesActionPerformed
    {//GEN-HEADEREND:event_jButtonBrowseForDssFileBaseImagesActionPerformed
        JFileChooser fc = new JFileChooser ();

        fc.setMultiSelectionEnabled (false);
        File selectedFile;

        /// Try to set a suggested pathname
        try
        {
            // Trimmed before testing. An empty field gives a File with no parent, which the catch
            // below absorbs.
            File fTest = new File (this.jTextFieldFileNameBaseImages.getText ().trim ());
            File fDir = fTest.getParentFile ();
            // if it is a file more or less
            if (fTest.exists () && fTest.isFile ())
            {
                fc.setSelectedFile (fTest);
            }
            // or if it's a directory
            else if (fTest.exists () && fTest.isDirectory ())
            {
                // An existing directory becomes the current directory rather than a selection, so
                // the user still picks a file inside it.
                fc.setCurrentDirectory (fTest);
            }
            // Or if the directory exists
            else if (fDir.exists () && fDir.isDirectory ())
            {
                fc.setCurrentDirectory (fDir);
            }
        }
        catch (Exception exception)
        {
        }

        // If the dialog wasn't canceled
        if (JFileChooser.APPROVE_OPTION == fc.showDialog (this, "Select file to save modified dss paths to"))
        {
            selectedFile = fc.getSelectedFile ();
            // Overwrites the base-image target with the absolute path of the chosen file.
            this.jTextFieldFileNameBaseImages.setText (selectedFile.getAbsolutePath ());
        }
    }//GEN-LAST:event_jButtonBrowseForDssFileBaseImagesActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * The components are public, so code outside this class can read or change them without going
     * through setDefaults or saveSettings.
     */
    public javax.swing.JButton jButtonBrowseForDssFile;
    public javax.swing.JButton jButtonBrowseForDssFileBaseImages;
    /**
     * Its label text gains a suffix in setDefaults when deaggregation is not allowed.
     */
    public javax.swing.JCheckBox jCheckBoxEditSubImages;
    public javax.swing.JCheckBox jCheckBoxModifyA;
    public javax.swing.JCheckBox jCheckBoxModifyB;
    public javax.swing.JCheckBox jCheckBoxModifyC;
    public javax.swing.JCheckBox jCheckBoxModifyF;
    public javax.swing.JCheckBox jCheckBoxSaveEditedImage;
    public javax.swing.JLabel jLabelAPart;
    public javax.swing.JLabel jLabelBPart;
    public javax.swing.JLabel jLabelCPart;
    public javax.swing.JLabel jLabelDPart;
    public javax.swing.JLabel jLabelEPart;
    public javax.swing.JLabel jLabelFPart;
    public javax.swing.JLabel jLabelFileName;
    public javax.swing.JLabel jLabelFileNameBaseImages;
    public javax.swing.JPanel jPanel1;
    public javax.swing.JPanel jPanel2;
    public javax.swing.JRadioButton jRadioButtonCreateNewSubImages;
    public javax.swing.JRadioButton jRadioButtonModifyOriginalSubImages;
    /**
     * The six A to F fields map to split-array indices 0 to 5 in setDefaults and saveSettings.
     */
    public javax.swing.JTextField jTextFieldAPart;
    /**
     * Only A, B, C and F have base-image fields. D and E are always written empty in the mutation
     * pathname.
     */
    public javax.swing.JTextField jTextFieldAPartBaseImage;
    public javax.swing.JTextField jTextFieldBPart;
    public javax.swing.JTextField jTextFieldBPartBaseImage;
    public javax.swing.JTextField jTextFieldCPart;
    public javax.swing.JTextField jTextFieldCPartBaseImage;
    public javax.swing.JTextField jTextFieldDPart;
    public javax.swing.JTextField jTextFieldEPart;
    public javax.swing.JTextField jTextFieldFPart;
    public javax.swing.JTextField jTextFieldFPartBaseImage;
    /**
     * Holds the aggregate target path. isValid checks it and saveSettings canonicalizes it.
     */
    public javax.swing.JTextField jTextFieldFileName;
    /**
     * Holds the base-image target path. It is checked only in create-new mode but always saved.
     */
    public javax.swing.JTextField jTextFieldFileNameBaseImages;
    // End of variables declaration//GEN-END:variables
}
