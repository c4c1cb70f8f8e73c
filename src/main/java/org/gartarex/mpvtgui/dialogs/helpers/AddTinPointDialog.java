/*
 * Shows an AddTinPointPanel preloaded with a gage name, coordinates and a measurement, above OK
 * and Cancel buttons. The constructor lays out the components and then fills the panel. Each
 * button handler records its choice in _exitOption before disposing the window. A caller shows the
 * dialog; when it is modal, setVisible returns only after disposal. The caller then checks
 * getExitOption and reads the possibly edited values from the panel.
 */
package org.gartarex.mpvtgui.dialogs.helpers;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Wraps an AddTinPointPanel with OK and Cancel. OK is accepted only when the coordinates and the
 * measurement are numbers; the caller then reads them from getTinPointPanel.
 */
public class AddTinPointDialog extends javax.swing.JDialog
{
  /**
   * Starts as cancel, so closing the window from its title bar reports cancel.
   */
  private int _exitOption = JOptionPane.CANCEL_OPTION;

  /**
   * Creates new form AddTinPointDialog
   *
   * @param parent owner window, may be null
   * @param modal whether the dialog blocks the application
   * @param gageName name shown for the point; null shows an empty name
   * @param x x coordinate of the point
   * @param y y coordinate of the point
   * @param measurement value at the point
   */
  public AddTinPointDialog(Window parent, boolean modal, String gageName, double x, double y, double measurement)
  {
    // A true modal flag maps to APPLICATION_MODAL, which blocks every other window of the
    // application; false gives a modeless dialog whose setVisible returns at once.
    super(parent, "Add TIN Point", modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    // Must come before the setters below, since addTinPointPanel stays null until initComponents
    // creates it.
    initComponents();
    // Null is turned into an empty string so the panel never receives a null name.
    addTinPointPanel.setGageName(gageName == null ? "" : gageName);
    addTinPointPanel.setXCoord(x);
    addTinPointPanel.setYCoord(y);
    addTinPointPanel.setMeasurement(measurement);
  }

  @SuppressWarnings("unchecked")
  private void initComponents()
  {
    addTinPointPanel = new AddTinPointPanel();
    jButtonOK = new JButton();
    jButtonCancel = new JButton();

    // Closing from the title bar disposes the window without running either handler, so
    // _exitOption keeps its cancel value.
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
    // Across the dialog, the panel stretches to the full width while the two buttons sit at the
    // right edge, followed by a container gap.
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
      .addComponent(addTinPointPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCancel)
                .addContainerGap())
      );
    // Gives OK and Cancel the same width, that of the wider button.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
                .addComponent(addTinPointPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
    // The panel reports text it cannot read as NaN; the dialog stays open until all three are
    // numbers.
    if (Double.isNaN(addTinPointPanel.getXCoord()) || Double.isNaN(addTinPointPanel.getYCoord())
        || Double.isNaN(addTinPointPanel.getMeasurement()))
    {
      // Parented to this dialog so the message appears over it; the return leaves _exitOption and
      // the open dialog unchanged, letting the user correct the text.
      JOptionPane.showMessageDialog(this, "The coordinates and the measurement must be numbers.", "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Set before dispose so a caller waiting on a modal setVisible already sees OK when control
    // returns.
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
   * The panel stays reachable after dispose, so the values can be read once the dialog closes.
   */
  public AddTinPointPanel getTinPointPanel()
  {
    return addTinPointPanel;
  }

  // Variables declaration - do not modify
  private AddTinPointPanel addTinPointPanel;
  private JButton jButtonCancel;
  private JButton jButtonOK;
  // End of variables declaration
}
