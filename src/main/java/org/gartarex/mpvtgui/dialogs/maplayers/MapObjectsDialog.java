/*
 * Shows a MapObjectsPanel for editing a list of maps and their attribute definitions, above OK and
 * Cancel buttons. The constructor stores its arguments in fields, and initComponents hands those
 * same list and map objects to the panel, so the caller, the dialog and the panel all share them.
 * OK has the panel write its state into the shared list, then records the choice and disposes;
 * Cancel only records the choice. Callers check getExitOption after the dialog closes and read
 * results through getMapInfo.
 */
package org.gartarex.mpvtgui.dialogs.maplayers;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtutil.interfaces.IGeoData;

/**
 * Wraps a MapObjectsPanel with OK and Cancel. The panel edits the given list of maps in place, so
 * callers hand in a copy and take it over only after OK.
 */
public class MapObjectsDialog extends javax.swing.JDialog
{
  /**
   * Starts as cancel, so closing the window from its title bar reports cancel.
   */
  private int _exitOption = JOptionPane.CANCEL_OPTION;
  /**
   * This and the next field are kept only to be passed to the panel in initComponents; the dialog
   * never reads them again.
   */
  private String _unzipDirectoryLocation;
  private String _fileSearchLocation;
  /**
   * The caller's list itself, stored without copying, which is why callers are asked to pass a
   * copy.
   */
  private List<IGeoData> _mapObjects;
  private HashMap<String, IAttributeDefinition> _attributeDefinitions;

  /**
   * Creates new form MapObjectsDialog
   *
   * @param parent owner window, may be null
   * @param modal whether the dialog blocks the application
   * @param unzipDirectoryLocation directory zip files are extracted to, or null for the temp directory
   * @param fileSearchLocation folder the map file chooser starts in
   * @param mapObjects maps shown; the list is edited in place
   * @param attributeDefinitions attribute definitions offered for the maps
   */
  public MapObjectsDialog(Window parent, boolean modal, String unzipDirectoryLocation, String fileSearchLocation,
                          List<IGeoData> mapObjects, HashMap<String, IAttributeDefinition> attributeDefinitions)
  {
    super(parent, "Maps", modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
    // These fields are set before initComponents because the panel is built from them.
    _unzipDirectoryLocation = unzipDirectoryLocation;
    _fileSearchLocation = fileSearchLocation;
    _mapObjects = mapObjects;
    // A null map is replaced with an empty one so the panel always gets a non-null map; a non-null
    // map is shared with the caller, not copied.
    _attributeDefinitions = attributeDefinitions == null ? new HashMap<String, IAttributeDefinition>() : attributeDefinitions;
    initComponents();
  }

  @SuppressWarnings("unchecked")
  private void initComponents()
  {
    mapObjectsPanel = new MapObjectsPanel(_unzipDirectoryLocation, _fileSearchLocation, _mapObjects, _attributeDefinitions);
    jButtonOK = new JButton();
    jButtonCancel = new JButton();

    // A title-bar close disposes without either handler running, so getMapObjects is never called
    // and _exitOption stays cancel.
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
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
      .addComponent(mapObjectsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
                .addComponent(jButtonOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCancel)
                .addContainerGap())
      );
    // Both buttons take the width of the wider one.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});
    // Down the dialog, the panel takes any extra height and the buttons share a baseline in one
    // row below it.
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
                .addComponent(mapObjectsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                          .addComponent(jButtonCancel)
                          .addComponent(jButtonOK))
                .addContainerGap())
      );

    // Sizes the window to the preferred sizes of the panel and buttons.
    pack();
  }

  private void jButtonOKActionPerformed(ActionEvent evt)
  {
    // Copies the table rows and their attribute choices into the map list.
    mapObjectsPanel.getMapObjects();
    // Recorded after the panel has written the list, so a caller returning from a modal setVisible
    // finds the list current when it sees OK.
    _exitOption = JOptionPane.OK_OPTION;
    dispose();
  }

  private void jButtonCancelActionPerformed(ActionEvent evt)
  {
    // Cancel skips getMapObjects, so table state not yet written into the list stays out of it.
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
   * The panel stays reachable after dispose, so the maps and the search location can be read once
   * the dialog closes.
   */
  public MapObjectsPanel getMapInfo()
  {
    // Returns the same panel on every call; it is created once in initComponents and never
    // replaced.
    return mapObjectsPanel;
  }

  // Variables declaration - do not modify
  private MapObjectsPanel mapObjectsPanel;
  private JButton jButtonCancel;
  private JButton jButtonOK;
  // End of variables declaration
}
