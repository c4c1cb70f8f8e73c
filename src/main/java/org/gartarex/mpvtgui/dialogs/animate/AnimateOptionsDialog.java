/*
 * Shows the animation options in a dialog and reports how it was closed. The constructor stores
 * the layers and the default scale, initComponents builds the panel from them, and the constructor
 * then sets a title that includes the image size. OK first checks that the panel can give a scale
 * name, then records OK and disposes the dialog. Cancel and the close box leave the exit option at
 * cancel. After the dialog closes, the caller reads getExitOption and, on OK, the panel's choices.
 */
package org.gartarex.mpvtgui.dialogs.animate;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.gartarex.mpvtutil.interfaces.IOrderingSupport;

/**
 * Wraps an AnimateOptionsPanel with OK and Cancel. The caller reads the chosen layers, sequence
 * mode and scale from the panel after OK.
 */
public class AnimateOptionsDialog extends javax.swing.JDialog
{
  /**
   * Starts as cancel, so closing the window, which only disposes it, reports cancel.
   */
  private int _exitOption = JOptionPane.CANCEL_OPTION;
  /**
   * Held only until initComponents hands it to the panel.
   */
  private List<IOrderingSupport> _layersToOrder;
  private String _defaultScaleName;

  /**
   * Creates new form AnimateOptionsDialog
   *
   * @param parent parent frame, may be null
   * @param modal modality
   * @param layersToOrder layers offered for drawing; the panel reorders this list's objects
   * @param imageSize size of the images that will be created, shown in the title
   * @param defaultScaleName scale selected when the dialog opens
   */
  public AnimateOptionsDialog(java.awt.Frame parent, boolean modal, List<IOrderingSupport> layersToOrder,
                              Dimension imageSize, String defaultScaleName)
  {
    super(parent, modal);
    // Must be set before initComponents, which builds the panel from them.
    _layersToOrder = layersToOrder;
    _defaultScaleName = defaultScaleName;
    initComponents();
    // initComponents sets a plain title; this replaces it when the size is known, so 800 x 600
    // gives "Animate Images (800 x 600 pixels)".
    if (imageSize != null)
    {
      setTitle("Animate Images (" + imageSize.width + " x " + imageSize.height + " pixels)");
    }
  }

  @SuppressWarnings("unchecked")
  private void initComponents()
  {
    animateOptionsPanel = new AnimateOptionsPanel(_layersToOrder, _defaultScaleName);
    jButtonOK = new JButton();
    jButtonCancel = new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Animate Images");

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
    // The panel stretches across the full width. The trailing alignment pushes the OK and Cancel
    // row to the right edge, with a container gap after Cancel.
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
      .addComponent(animateOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCancel)
                .addContainerGap())
      );
    // Keeps OK and Cancel the same width.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});
    // Vertically the panel takes all the spare height, and the buttons sit on a shared baseline
    // below it.
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
                .addComponent(animateOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                          .addComponent(jButtonCancel)
                          .addComponent(jButtonOK))
                .addContainerGap())
      );

    // pack sizes the dialog to the preferred sizes of the panel and the buttons.
    pack();
  }

  private void jButtonOKActionPerformed(ActionEvent evt)
  {
    // An animation needs a scale; with an empty scale list the dialog stays open.
    try
    {
      // The returned name is discarded. The call serves only as a test, and any exception from it
      // counts as no scale selected.
      animateOptionsPanel.getScaleName();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(this, "A scale must be selected.", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Set before dispose, so the value is in place when a modal show returns to the caller.
    _exitOption = JOptionPane.OK_OPTION;
    dispose();
  }

  private void jButtonCancelActionPerformed(ActionEvent evt)
  {
    // Cancel needs no validation; it only sets the default value again explicitly.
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
   * The panel stays reachable after dispose, so the choices can be read once the dialog closes.
   */
  public AnimateOptionsPanel getAnimateOptionsPanel()
  {
    return animateOptionsPanel;
  }

  // Variables declaration - do not modify
  private AnimateOptionsPanel animateOptionsPanel;
  private JButton jButtonCancel;
  private JButton jButtonOK;
  // End of variables declaration
}
