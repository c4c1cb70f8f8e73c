/*
 * Opens a dialog around a ScaleEditor that edits a clone of the settings' scale manager. The
 * constructor flushes and refreshes the workspace manager, clones it and builds the editor from
 * the clone and the current scale name. OK pulls the visible card's values into its definition,
 * saves the clone, refreshes the workspace manager from the cache, optionally sets the scale name
 * and fires the change event; either button disposes the dialog, after which the caller reads
 * getExitOption and getSelectedScaleName.
 */
package org.gartarex.mpvtgui.dialogs.scaleeditors;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.gartarex.mpvtgui.prefs.palette.IScaleManager;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;

/**
 * Edits a copy of the workspace scale manager in a ScaleEditor. OK saves the copy, reloads the
 * workspace scales and, when asked to, makes the selected scale the workspace scale; Cancel leaves
 * the saved scales as they were.
 */
public class ScaleDialog extends javax.swing.JDialog
{
  /**
   * Starts as cancel, so closing the window from its title bar reports cancel.
   */
  private int _exitOption = JOptionPane.CANCEL_OPTION;
  /**
   * Source of the manager that is cloned, refreshed again on OK, and the target of setScaleName
   * and the change event.
   */
  private ICommonWorkspaceSettings _commonSettings;
  /**
   * Passed on to ScaleEditor when it is built; it has no other use here.
   */
  private boolean _disableScaleDropdown;
  private boolean _setWorkspaceScaleName;
  /**
   * The clone the editor changes; saving it on OK is the only way edits leave this dialog.
   */
  private IScaleManager _newScaleManager;
  /**
   * Handed to ScaleEditor as its starting scale name.
   */
  private String _defaultScaleName = null;

  /**
   * Creates a new instance of ScaleDialog that sets the selected scale as the scale of the
   * settings on OK.
   */
  public ScaleDialog(Window parent, boolean modal, ICommonWorkspaceSettings commonSettings,
                     boolean disableScaleDropdown)
  {
    this(parent, modal, commonSettings, disableScaleDropdown, true);
  }

  /**
   * Creates a new instance of ScaleDialog
   *
   * @param parent owner window, may be null
   * @param modal whether the dialog blocks the application
   * @param commonSettings settings whose scale manager is edited
   * @param disableScaleDropdown if true, the scale cannot be changed, only edited
   * @param setWorkspaceScaleName if true, OK makes the selected scale the scale of the settings;
   *          if false the caller only reads the selected name
   */
  public ScaleDialog(Window parent, boolean modal, ICommonWorkspaceSettings commonSettings,
                     boolean disableScaleDropdown, boolean setWorkspaceScaleName)
  {
    // A modal dialog blocks every window of the application, not only the parent.
    super(parent, "Edit Scales", modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    _commonSettings = commonSettings;
    _disableScaleDropdown = disableScaleDropdown;
    _setWorkspaceScaleName = setWorkspaceScaleName;

    try
    {
      // Pending changes are written first so the copy starts from the saved state. A failure is
      // ignored and the dialog still opens.
      _commonSettings.getScaleManager().updatePrefs(false);
    }
    catch (Exception e)
    {
      // ignore error
    }

    // The refresh runs before the clone, so the clone is taken from the refreshed manager.
    _commonSettings.getScaleManager().refreshScalesFromCache(true);
    // The editor works on this copy. No change reaches the workspace manager until OK is pressed.
    _newScaleManager = _commonSettings.getScaleManager().clone(true);

    _defaultScaleName = _commonSettings.getScaleName();

    // Must come last: the editor is built from _newScaleManager and _defaultScaleName.
    initComponents();
  }

  @SuppressWarnings("unchecked")
  private void initComponents()
  {
    scaleEditor = new ScaleEditor(_newScaleManager, _defaultScaleName, _disableScaleDropdown);
    jButtonOK = new JButton();
    jButtonCancel = new JButton();

    // Dispose rather than hide, so a closed dialog is released and its exit option stays at cancel
    // unless OK was pressed.
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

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
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                          .addComponent(scaleEditor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                          .addGroup(layout.createSequentialGroup()
                                    .addComponent(jButtonOK)
                                    .addGap(5, 5, 5)
                                    .addComponent(jButtonCancel)))
                .addContainerGap())
      );

    // Keeps OK and Cancel the same width.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});

    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scaleEditor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addComponent(jButtonOK)
                          .addComponent(jButtonCancel))
                .addGap(11, 11, 11))
      );

    // pack sizes the dialog to the preferred sizes of the editor and buttons.
    pack();
  }

  /**
   * Save the edited scales, refresh the workspace scales and close the dialog
   */
  private void jButtonOKActionPerformed(ActionEvent evt)
  {
    // Set before saving, so the dialog reports OK even when the save below fails.
    _exitOption = JOptionPane.OK_OPTION;
    try
    {
      // Moves the values shown in the visible editor card into its definition before saving.
      try
      {
        scaleEditor.getSelectedScaleDefinition();
      }
      catch (Exception e)
      {
        // no scale selected; nothing to take over
      }
      // Same order as in the constructor: write the prefs, then refresh the workspace manager from
      // the cache, so the refresh follows the save.
      _newScaleManager.updatePrefs(false);
      _commonSettings.getScaleManager().refreshScalesFromCache(true);
      // The selected name is read from the editor twice; a null name leaves the settings' scale
      // name unchanged, but the change event below fires either way.
      if (_setWorkspaceScaleName && getSelectedScaleName() != null)
      {
        _commonSettings.setScaleName(getSelectedScaleName());
      }
      // Fired after setScaleName, so listeners see the new name together with the saved scales.
      _commonSettings.fireScaleDefinitionChangedEvent();
    }
    catch (Exception e)
    {
      // The dialog closes even after an error.
      JOptionPane.showMessageDialog(this, "Error while saving/refreshing scale object. Error is: " + e.getMessage());
    }

    this.dispose();
  }

  /**
   * Drop the edits and close the dialog. Only the copy was edited, so the saved scales and the
   * workspace manager are unchanged.
   */
  private void jButtonCancelActionPerformed(ActionEvent evt)
  {
    _exitOption = JOptionPane.CANCEL_OPTION;
    this.dispose();
  }

  /**
   * @returns JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION
   */
  public int getExitOption()
  {
    // Read after the dialog is disposed; for a modal dialog, setVisible(true) returns only then.
    return _exitOption;
  }

  public String getSelectedScaleName()
  {
    // Delegates to the editor, which dispose does not release from this field, so it can still be
    // read once the dialog has closed.
    return scaleEditor.getSelectedScaleName();
  }

  public void setSelectedScaleName(String scaleName)
  {
    // Only the editor's selection changes; the settings take the name on OK, and only when
    // setWorkspaceScaleName was true.
    scaleEditor.setSelectedScaleName(scaleName);
  }

  // Variables declaration - do not modify
  private JButton jButtonCancel;
  private JButton jButtonOK;
  private ScaleEditor scaleEditor;
  // End of variables declaration

}
