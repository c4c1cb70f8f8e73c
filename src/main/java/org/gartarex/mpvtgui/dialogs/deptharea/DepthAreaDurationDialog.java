/*
 * Shows the depth-area-duration options in a dialog and writes them back only on a valid OK. The
 * panel is built from the options and scale manager given to the constructor. On OK the panel
 * validates its selections into a list of messages. If any fail, the messages are shown and the
 * dialog stays open; otherwise the panel updates the options object in place, and the dialog
 * records OK and disposes. Cancel and the close box never call updateOptions.
 */
package org.gartarex.mpvtgui.dialogs.deptharea;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.gartarex.mpvtgui.prefs.palette.IScaleManager;
import org.gartarex.mpvtgui.prefs.workspace.DepthAreaDurationOptions;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * Wraps a DepthAreaDurationPanel with OK and Cancel. OK is accepted only when the panel's
 * selections are valid; the selections are then written into the options object the dialog was
 * given, which the caller reads afterwards.
 */
public class DepthAreaDurationDialog extends javax.swing.JDialog
{
  /**
   * Starts as cancel, so closing the window, which only disposes it, reports cancel.
   */
  private int _exitOption = JOptionPane.CANCEL_OPTION;
  /**
   * The caller's own object. It is passed on to the panel and updated through updateOptions on OK;
   * the dialog never replaces it.
   */
  private DepthAreaDurationOptions _depthAreaDurationOptions;
  private IScaleManager _scaleManager;

  /**
   * Creates new form DepthAreaDurationDialog
   *
   * @param parent parent frame, may be null
   * @param modal modality
   * @param depthAreaDurationOptions options shown, and updated on OK
   * @param scaleManager scales offered for depth, area and duration
   */
  public DepthAreaDurationDialog(java.awt.Frame parent, boolean modal,
                                 DepthAreaDurationOptions depthAreaDurationOptions, IScaleManager scaleManager)
  {
    super(parent, modal);
    // These fields are set before initComponents because the panel is built from them.
    _depthAreaDurationOptions = depthAreaDurationOptions;
    _scaleManager = scaleManager;
    initComponents();
  }

  @SuppressWarnings("unchecked")
  private void initComponents()
  {
    depthAreaDurationPanel = new DepthAreaDurationPanel(_depthAreaDurationOptions, _scaleManager);
    jButtonOK = new JButton();
    jButtonCancel = new JButton();

    // Closing from the title bar disposes the dialog without validation and leaves _exitOption at
    // cancel.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Depth-Area-Duration");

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
    // The panel takes the full width, and the trailing group pushes the buttons to the right.
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
      .addComponent(depthAreaDurationPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCancel)
                .addContainerGap())
      );
    // OK and Cancel share the width of the wider button.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
                .addComponent(depthAreaDurationPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
    // validateSelections adds a message for each problem to this list and returns whether the
    // selections are usable.
    List<ErrorMessage> errors = new ArrayList<ErrorMessage>();
    // Nothing is stored while any selection is invalid. The dialog stays open with the problems
    // listed.
    if (!depthAreaDurationPanel.validateSelections(errors))
    {
      // ErrorMessage.errorsToString turns the collected messages into one text placed under a
      // fixed heading. The \r\n pairs leave a blank line between the heading and the list.
      JOptionPane.showMessageDialog(this,
        "The following problems will prevent successful completion of the task:\r\n\r\n" + ErrorMessage.errorsToString(errors));
      return;
    }
    // Reached only after validation passes, so the options object receives no selection that
    // failed validateSelections.
    depthAreaDurationPanel.updateOptions();
    // Set before dispose, so the value is ready when a modal show returns.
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

  // Variables declaration - do not modify
  private DepthAreaDurationPanel depthAreaDurationPanel;
  private JButton jButtonCancel;
  private JButton jButtonOK;
  // End of variables declaration
}
