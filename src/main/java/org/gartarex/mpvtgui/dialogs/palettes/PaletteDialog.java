/*
 * Shows a dialog in which the user edits palettes on a working copy of the workspace's palette
 * manager, then either commits or discards those edits. The constructor calls updatePrefs(false)
 * on the live manager, refreshes it from its cache and clones it, and the clone goes to a
 * PaletteEditor with the current palette name. OK saves the clone's prefs, refreshes the live
 * manager, stores the selected palette name and fires a change event. Cancel deletes from the
 * clone any palette the live manager cannot return, then calls updatePrefs(true) on the live
 * manager and refreshes it. Both buttons record an exit option and dispose the dialog.
 */
package org.gartarex.mpvtgui.dialogs.palettes;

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

import org.gartarex.mpvtgui.prefs.palette.IPaletteManager;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;

public class PaletteDialog extends javax.swing.JDialog
{
  /**
   * Starts as cancel, so closing the window with the title bar reports cancel, since neither
   * button handler runs then.
   */
  private int _exitOption = JOptionPane.CANCEL_OPTION;
  private ICommonWorkspaceSettings _commonSettings;
  private boolean _disablePaletteDropdown;
  /**
   * Working copy made by clone(false); the editor changes this object, not the live manager, and
   * the buttons decide what happens to it.
   */
  private IPaletteManager _newPalette;
  private String _defaultPaletteName = null;

  /** Creates a new instance of PaletteDialog */
  public PaletteDialog(Window parent, boolean modal)
  {
    // Edits the application's own settings.
    this(parent, modal, WorkstationManager.getWorkstationManager(), false);
  }

  /** Creates a new instance of PaletteDialog */
  public PaletteDialog(Window parent, boolean modal, ICommonWorkspaceSettings commonSettings,
                       boolean disablePaletteDropdown)
  {
    super(parent, "Edit Palettes", modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    this._commonSettings = commonSettings;
    this._disablePaletteDropdown = disablePaletteDropdown;

    // A failure here is swallowed so the dialog still opens, whereas a failure from the refresh
    // below propagates to the caller.
    try
    {
      _commonSettings.getPaletteManager().updatePrefs(false);
    }
    catch (Exception e)
    {
    }

    //-- allow refreshPalettesFromCache exception to fall through to level above
    this._commonSettings.getPaletteManager().refreshPalettesFromCache(true);
    // Cloned after the refresh so the copy starts from the manager's cached state.
    _newPalette = this._commonSettings.getPaletteManager().clone(false);

    // Read before initComponents because the editor is built with this name.
    this._defaultPaletteName = this._commonSettings.getPaletteName();

    initComponents();
  }

  @SuppressWarnings("unchecked")
  private void initComponents()
  {
    paletteEditor = new org.gartarex.mpvtgui.dialogs.palettes.PaletteEditor(_newPalette, _defaultPaletteName,
                                                                              _disablePaletteDropdown, _commonSettings.getMapWindowBackgroundColor());
    jButtonOK = new JButton();
    jButtonCancel = new JButton();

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
                          .addComponent(paletteEditor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                          .addGroup(layout.createSequentialGroup()
                                    .addComponent(jButtonOK)
                                    .addGap(5, 5, 5)
                                    .addComponent(jButtonCancel)))
                .addContainerGap())
      );

    // Gives OK and Cancel the same width.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});

    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(paletteEditor, GroupLayout.DEFAULT_SIZE, 552, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addComponent(jButtonOK)
                          .addComponent(jButtonCancel))
                .addGap(11, 11, 11))
      );

    pack();
  }

  /**
   * Save the edited palettes, refresh the workspace palettes and close the dialog
   */
  private void jButtonOKActionPerformed(ActionEvent evt)
  {
    // Set before the try, so the caller gets OK even when saving fails and an error message is
    // shown.
    _exitOption = JOptionPane.OK_OPTION;
    try
    {
      _newPalette.updatePrefs(false);
      this._commonSettings.getPaletteManager().refreshPalettesFromCache(false);
      // The name comes from the editor, so it is the user's selection at the moment OK is clicked.
      this._commonSettings.setPaletteName(this.getSelectedPaletteName());
      // Fired last, after prefs, refresh and palette name are all updated.
      this._commonSettings.firePaletteDefinitionChangedEvent();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(this, "Error while saving/refreshing palette object. Error is: " + e.getMessage());
    }

    this.dispose();
  }

  /**
   * Discard palettes created in this dialog, restore the workspace palettes and close the dialog
   */
  private void jButtonCancelActionPerformed(ActionEvent evt)
  {
    _exitOption = JOptionPane.CANCEL_OPTION;
    // Names come from the edited copy, so they include palettes created in this dialog.
    String sNames[] = _newPalette.getPaletteNames();

    //--cycle thru the palettes of the edited copy
    for (String name : sNames)
    {
      try
      {
        // A thrown exception is the only sign used that the live manager lacks this palette; the
        // return value is ignored.
        this._commonSettings.getPaletteManager().getPalette(name);
      }
      catch (Exception e)
      {
        //-- not in _commonSettings; therefore delete it
        try
        {
          // Failures are ignored so the loop still checks the remaining names.
          _newPalette.deletePalette(name);
        }
        catch (Exception ee)
        {
          //--ignore exceptions here
        }
      }
    }

    try
    {
      // Unlike OK, the copy's prefs are never saved here; only the live manager's prefs are
      // written and reloaded.
      this._commonSettings.getPaletteManager().updatePrefs(true);
      this._commonSettings.getPaletteManager().refreshPalettesFromCache(false) ;
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(this, "Error while saving/refreshing palette object. Error is: " + e.getMessage());
    }

    this.dispose();
  }

  /**
   * @returns JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION
   */
  public int getExitOption()
  {
    // Meaningful after the dialog closes; for a modal dialog that is when setVisible(true)
    // returns.
    return _exitOption;
  }

  public String getSelectedPaletteName()
  {
    // Delegates to the editor, which exists only after initComponents has run in the constructor.
    return paletteEditor.getSelectedPaletteName();
  }

  public void setSelectedPaletteName(String paletteName)
  {
    paletteEditor.setSelectedPaletteName(paletteName);
  }

  // Variables declaration - do not modify
  private JButton jButtonCancel;
  private JButton jButtonOK;
  private PaletteEditor paletteEditor;
  // End of variables declaration

}
