/*
 * Builds and checks a DSS file name and record path from a small form with A, B, C and F path-part
 * fields, a file-name field and a browse button. The constructor takes a DssDataObject, or falls
 * back to a shared cached one, and splits its path into the fields. The D and E parts are left
 * blank. isValid checks the entered values and appends any messages to the caller's StringBuilder.
 * getDssDataObject puts the fields back together into a new DssDataObject.
 */
package org.gartarex.mpvtgui.dialogs.filesavers;

import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtutil.util.DssDataObject;

public class DssFileSaveProj extends javax.swing.JPanel
{

   /**
    * Shared by every instance of the panel; the constructor uses it when no object is passed in.
    */
   private static DssDataObject CachedDssDataObject = null;
   /**
    * The object whose path and file name fill the form; it can stay null, and then the fields
    * start empty.
    */
   private DssDataObject _dssDataObjectIn;

   public DssFileSaveProj()
   {
      // Passing null makes the other constructor fall back to the shared cached object.
      this(null);
   }

   public DssFileSaveProj(DssDataObject dssDataObjectIn)
   {
      // Even after the fallback this can still be null, and setDefaults checks for that.
      _dssDataObjectIn = (dssDataObjectIn == null) ? CachedDssDataObject : dssDataObjectIn;
      // initComponents has to run first because setDefaults writes into the text fields that it
      // creates.
      initComponents();
      setDefaults();
   }

   private void setDefaults()
   {    
      // With nothing to copy from, every field keeps the empty text it was created with.
      if (_dssDataObjectIn == null)
      {
         return;
      }

      // Only indexes 0, 1, 2 and 5 are read, giving A, B, C and F. If splitPath returns null, the
      // path fields stay empty but the file name is still set below.
      String[] pathParts = DssDataObject.splitPath(_dssDataObjectIn.getDssPath());
      if (pathParts != null)
      {
         this.jTextFieldAPart.setText(pathParts[0]);
         this.jTextFieldBPart.setText(pathParts[1]);
         this.jTextFieldCPart.setText(pathParts[2]);
         //the D and E parts are not carried over
         this.jTextFieldFPart.setText(pathParts[5]);
      }

      // The file name is copied whether or not the path could be split.
      this.jTextFieldFileName.setText(_dssDataObjectIn.getDssFileName());
   }

 // Variables declaration - do not modify
 private javax.swing.ButtonGroup buttonGroup1;
 public javax.swing.JButton jButtonBrowseForDssFile;
 public javax.swing.JLabel jLabelAPart;
 public javax.swing.JLabel jLabelBPart;
 public javax.swing.JLabel jLabelCPart;
 public javax.swing.JLabel jLabelFPart;
 public javax.swing.JLabel jLabelFileName;
 public javax.swing.JLabel jLabelFileName1;
 public javax.swing.JPanel jPanel1;
 public javax.swing.JTextField jTextFieldAPart;
 public javax.swing.JTextField jTextFieldBPart;
 public javax.swing.JTextField jTextFieldCPart;
 public javax.swing.JTextField jTextFieldFPart;
 public javax.swing.JTextField jTextFieldFileName;
 // End of variables declaration


   public void setVisualCues()
   {
   }//setVisualCues

   /**
    * A hidden panel always passes. Otherwise both checks run, so both messages can be appended in
    * one call, and the result is false if either check failed.
    */
   public boolean isValid(StringBuilder sbErrors, Object[] originalBaseImagesDssObjects)
   {
      boolean retVal = true;

      if (!this.isVisible())
      {
         return true;
      }

      // At least one path part must be filled. For example, all four blank fails, while only F set
      // to "X" passes.
      if (this.jTextFieldAPart.getText().isEmpty() && this.jTextFieldBPart.getText().isEmpty()
              && this.jTextFieldCPart.getText().isEmpty() && this.jTextFieldFPart.getText().isEmpty())
      {
         sbErrors.append("The DSS file specified for the aggregated image must have at least one of the A, B, C, or F parts specified\r\n");
         retVal = false;
      }

      // The file-name text is not trimmed here, unlike in the browse handler.
      File fTest = new File(this.jTextFieldFileName.getText());

      // Only a path that already exists but is not a regular file fails, such as a directory. A
      // path that does not exist yet passes.
      if (fTest.exists() && !fTest.isFile())
      {
         sbErrors.append("The DSS file specified for the aggregated image is invalid\r\n");
         retVal = false;
      }

      return retVal;
   }//isValid

 // <editor-fold defaultstate="collapsed" desc="Generated Code">
 private void initComponents() {//GEN-BEGIN:initComponents
     buttonGroup1 = new javax.swing.ButtonGroup();
     jLabelFileName = new javax.swing.JLabel();
     jTextFieldFileName = new javax.swing.JTextField();
     jButtonBrowseForDssFile = new javax.swing.JButton();
     jPanel1 = new javax.swing.JPanel();
     jTextFieldCPart = new javax.swing.JTextField();
     jTextFieldFPart = new javax.swing.JTextField();
     jLabelBPart = new javax.swing.JLabel();
     jLabelCPart = new javax.swing.JLabel();
     jTextFieldBPart = new javax.swing.JTextField();
     jLabelFPart = new javax.swing.JLabel();
     jTextFieldAPart = new javax.swing.JTextField();
     jLabelAPart = new javax.swing.JLabel();
     jLabelFileName1 = new javax.swing.JLabel();

     // Preferred size of the whole panel: 433 wide by 55 high.
     setPreferredSize(new java.awt.Dimension(433, 55));

     jLabelFileName.setText("DSS File:");
     jLabelFileName.setAutoscrolls(true);

     jButtonBrowseForDssFile.setText("Browse...");
     jButtonBrowseForDssFile.setToolTipText("Browse for DSS file");
     jButtonBrowseForDssFile.setFocusPainted(false);
     jButtonBrowseForDssFile.setFocusable(false);
     jButtonBrowseForDssFile.setMaximumSize(new java.awt.Dimension(44, 20));
     jButtonBrowseForDssFile.setMinimumSize(new java.awt.Dimension(44, 20));
     jButtonBrowseForDssFile.setPreferredSize(new java.awt.Dimension(44, 20));
     jButtonBrowseForDssFile.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
             jButtonBrowseForDssFileActionPerformed(evt);
         }
     });

     jLabelBPart.setText("B:");

     jLabelCPart.setText("C:");

     jLabelFPart.setText("F:");

     jLabelAPart.setText("A:");

     // The inner panel lays out the A, B, C and F label-and-field pairs in one row. The labels
     // have a fixed width and the fields stretch, starting from a preferred width of about 70.
     GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
     jPanel1.setLayout(jPanel1Layout);
     jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel1Layout.createSequentialGroup()
             .addContainerGap()
             .addComponent(jLabelAPart, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
             .addGap(0, 0, 0)
             .addComponent(jTextFieldAPart, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
             .addGap(10, 10, 10)
             .addComponent(jLabelBPart, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
             .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
             .addComponent(jTextFieldBPart, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
             .addGap(10, 10, 10)
             .addComponent(jLabelCPart, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
             .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
             .addComponent(jTextFieldCPart, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
             .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
             .addComponent(jLabelFPart, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
             .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
             .addComponent(jTextFieldFPart, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE))
     );
     jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel1Layout.createSequentialGroup()
             .addGap(0, 0, 0)
             .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                 .addComponent(jTextFieldCPart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                 .addComponent(jLabelCPart)
                 .addComponent(jTextFieldBPart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                 .addComponent(jLabelBPart)
                 .addComponent(jLabelAPart)
                 .addComponent(jTextFieldAPart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                 .addComponent(jLabelFPart)
                 .addComponent(jTextFieldFPart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
             .addGap(0, 0, 0))
     );

     jLabelFileName1.setText("Path Parts:");
     jLabelFileName1.setAutoscrolls(true);

     // The outer layout puts the path-parts row on top and, 11 pixels below it, the file-name
     // field with the browse button.
     GroupLayout layout = new GroupLayout(this);
     this.setLayout(layout);
     layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
             .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                 .addGroup(layout.createSequentialGroup()
                     .addContainerGap()
                     .addComponent(jLabelFileName)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(jTextFieldFileName)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(jButtonBrowseForDssFile, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))
                 .addGroup(layout.createSequentialGroup()
                     .addComponent(jLabelFileName1)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
             .addGap(0, 0, 0))
     );
     layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
             .addGap(0, 0, 0)
             .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                 .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                 .addComponent(jLabelFileName1))
             .addGap(11, 11, 11)
             .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                     .addComponent(jTextFieldFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addComponent(jLabelFileName))
                 .addComponent(jButtonBrowseForDssFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
             .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
     );
 }// </editor-fold>//GEN-END:initComponents

 /**
  * Opens a single-selection file chooser that starts from whatever the file-name field already
  * holds.
  */
 private void jButtonBrowseForDssFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBrowseForDssFileActionPerformed
    JFileChooser fc = new JFileChooser();
    fc.setMultiSelectionEnabled(false);

    try
    {
       // For a bare name with no directory, getParentFile returns null. The resulting exception is
       // caught below, so the chooser opens in its default directory.
       File fTest = new File(this.jTextFieldFileName.getText().trim());
       File fDir = fTest.getParentFile();
       // An existing file is preselected. Otherwise, if its parent directory exists, the chooser
       // starts in that directory.
       if (fTest.exists() && fTest.isFile())
       {
          fc.setSelectedFile(fTest);
       }
       else if (fDir.exists() && fDir.isDirectory())
       {
          fc.setCurrentDirectory(fDir);
       }
    }
    catch (Exception e)
    {
    }

    // Only the approve button writes back to the form. Cancelling leaves the file-name field
    // unchanged.
    if (JFileChooser.APPROVE_OPTION == fc.showDialog(DssFileSaveProj.this, "Select file to save modified dss paths to"))
    {
       File selectedFile = fc.getSelectedFile();
       // The absolute path is stored, so a relative choice becomes a full path in the field.
       this.jTextFieldFileName.setText(selectedFile.getAbsolutePath());
    }
 }//GEN-LAST:event_jButtonBrowseForDssFileActionPerformed

   /**
    * Builds a new object from the current field text without validating it, so call isValid first
    * if the values must be checked.
    */
   public DssDataObject getDssDataObject()
   {
      // D and E are always empty here. For example, A "X", B "Y", C "Z" and F "W" give
      // "/X/Y/Z///W/".
      String pathTemplate = "/" + this.jTextFieldAPart.getText() + "/" + this.jTextFieldBPart.getText() + "/" + this.jTextFieldCPart.getText() + "///" + this.jTextFieldFPart.getText() + "/";
      return new DssDataObject(this.jTextFieldFileName.getText(), pathTemplate);
   }//getDssDataObject

}
