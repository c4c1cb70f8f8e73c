/*
 * Lets the user edit one annotation in a dialog without touching it until OK. The constructor
 * clones the annotation and builds an AnnotationEditor on the clone, so every edit lands on the
 * copy. OK and Cancel only record the exit option and dispose the dialog. getModifiedAnnotation
 * then returns the copy after OK and the untouched original in every other case, so a caller can
 * use its result without checking the exit option.
 */
package org.gartarex.mpvtgui.dialogs.annotation;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.gartarex.mpvtannotation.materialized.AnnotationCoordinateInfo;
import org.gartarex.mpvtannotation.materialized.IAnnotationCustomizer;

/**
 * Customizes one annotation. The AnnotationEditor works on a copy of the annotation, so Cancel
 * leaves the original untouched; after OK the caller puts getModifiedAnnotation in its place.
 */
public class AnnotationDialog extends javax.swing.JDialog
{
  /**
   * Starts as cancel, so closing the window from its title bar reports cancel.
   */
  private int _exitOption = JOptionPane.CANCEL_OPTION;
  /**
   * Kept so getModifiedAnnotation can return it when the dialog was not confirmed.
   */
  private IAnnotationCustomizer _originalAnnotation;
  /**
   * The clone the editor changes; after Cancel it is dropped along with its edits.
   */
  private IAnnotationCustomizer _modifiedAnnotation;
  private AnnotationCoordinateInfo _annotationCoordinateInfo;

  /**
   * Creates new form AnnotationDialog
   *
   * @param parent owner window, may be null
   * @param modal whether the dialog blocks the application
   * @param annotation annotation to customize; it is not changed by the dialog
   * @param annotationCoordinateInfo coordinate information of the map the annotation is on
   * @throws IllegalArgumentException if the annotation cannot be copied
   */
  public AnnotationDialog(Window parent, boolean modal, IAnnotationCustomizer annotation,
                          AnnotationCoordinateInfo annotationCoordinateInfo)
  {
    // The title is set here. modal maps to APPLICATION_MODAL, which blocks all other windows of
    // the application, and non-modal maps to MODELESS.
    super(parent, "Customize Annotation", modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    _originalAnnotation = annotation;
    _annotationCoordinateInfo = annotationCoordinateInfo;
    try
    {
      // The annotation must not be null, since clone is called on it. The cast assumes that its
      // clone is again an IAnnotationCustomizer.
      _modifiedAnnotation = (IAnnotationCustomizer) annotation.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // The checked exception is rethrown unchecked, so a failed copy stops construction before
      // any window is built.
      throw new IllegalArgumentException("The annotation cannot be copied for editing", e);
    }
    // Must come after the copy: the editor is built on it.
    initComponents();
  }

  @SuppressWarnings("unchecked")
  private void initComponents()
  {
    // The editor gets the copy and the map's coordinate information; it never sees
    // _originalAnnotation.
    annotationEditor = new AnnotationEditor(_modifiedAnnotation, _annotationCoordinateInfo);
    jButtonOK = new JButton();
    jButtonCancel = new JButton();

    // Closing from the title bar disposes the dialog without touching _exitOption, and
    // getModifiedAnnotation then returns the original.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonOKActionPerformed(evt);
      }
    });

    jButtonCancel.setText("Cancel");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonCancelActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // The editor fills the full width, and the trailing group right-aligns the button row.
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
      .addComponent(annotationEditor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCancel)
                .addContainerGap())
      );
    // Links the two buttons so both take the width of the wider one.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});
    // Vertically the editor takes the spare height, with the buttons on one baseline beneath it.
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
                .addComponent(annotationEditor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                          .addComponent(jButtonCancel)
                          .addComponent(jButtonOK))
                .addContainerGap())
      );

    pack();
  }

  private void jButtonOKActionPerformed(ActionEvent evt)
  {
    // No validation happens here; whatever state the editor left on the copy is accepted.
    _exitOption = JOptionPane.OK_OPTION;
    dispose();
  }

  private void jButtonCancelActionPerformed(ActionEvent evt)
  {
    _exitOption = JOptionPane.CANCEL_OPTION;
    dispose();
  }

  /**
   * @returns JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION
   */
  public int getExitOption()
  {
    return _exitOption;
  }

  /**
   * The edited copy after OK; otherwise the annotation the dialog was opened with.
   */
  public IAnnotationCustomizer getModifiedAnnotation()
  {
    // Deciding from _exitOption here means a caller gets the original even if it never checked how
    // the dialog closed, for example after the close box.
    return _exitOption == JOptionPane.OK_OPTION ? _modifiedAnnotation : _originalAnnotation;
  }

  // Variables declaration - do not modify
  private AnnotationEditor annotationEditor;
  private JButton jButtonCancel;
  private JButton jButtonOK;
  // End of variables declaration
}
