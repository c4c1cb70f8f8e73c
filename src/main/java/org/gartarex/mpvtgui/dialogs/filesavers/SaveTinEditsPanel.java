/*
 * Combines three save sub-panels into one form: a TIN file panel, a DSS panel and a
 * polygon-averages panel. The type of the storage object decides which of the first two is shown.
 * The constructor first works out whether base-image de-aggregation is allowed, and only then
 * builds the sub-panels, because each one is created with that flag. It then fills defaults and
 * sets visibility. isValid passes the check on to the visible storage panel and then to the
 * averages panel. saveSettings resets the workspace's volatile save options and lets the visible
 * panels write theirs.
 */
package org.gartarex.mpvtgui.dialogs.filesavers;

import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import org.gartarex.mpvtgui.prefs.workspace.CommonTinSaveOptions;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.util.DssDataObject;

public class SaveTinEditsPanel extends javax.swing.JPanel
{

   private final ITINGrid _tinGrid;
   private final ICommonWorkspaceSettings _workspaceSettings;
   /**
    * Either a String for a TIN file or a DssDataObject for DSS storage. The type picks which
    * sub-panel is used.
    */
   private final Object _storageObject;
   /**
    * Starts as true and is only ever switched off in the constructor.
    */
   private boolean _allowImageDeaggregation = true;

   /**
    * This implieces that no tin file is to be saved
    */
   public SaveTinEditsPanel()
   {
      // With null dependencies, setDefaults and setVisualCues return early, so the sub-panels keep
      // the visibility they were created with.
      this(null, null, null, true);
   }

   /**
    * Creates new form SaveTinEditsPanel
    */
   public SaveTinEditsPanel(ICommonWorkspaceSettings workspaceSettings, ITINGrid tinGrid, Object storageObject, boolean tinEdited)
   {
      _workspaceSettings = workspaceSettings;
      _tinGrid = tinGrid;
      _storageObject = storageObject;

      //make sure that workspaceSettings has more than 1 base image layer specified with matching filetype in all, 
      //otherwise de-aggregation of base image layer is not supported     
      if ((workspaceSettings != null) && (_tinGrid != null) && (_storageObject != null))
      {
         Object[] originalDataObjects = workspaceSettings.getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes();
         // A single object, or none, cannot be de-aggregated.
         if ((originalDataObjects.length < 2))
         {
            _allowImageDeaggregation = false;
         }
         else
         {
            // Every object must have the same class as the first. For example, two Strings keep
            // the flag true, while a String and a DssDataObject clear it.
            Object firstObject = originalDataObjects[0];
            for (int i = 1; i < originalDataObjects.length; i++)
            {
               if (firstObject.getClass().equals(originalDataObjects[i].getClass()))
               {
                  continue;
               }
               else
               {
                  _allowImageDeaggregation = false;
                  break;
               }
            }
         }
      }

      // An unedited TIN never allows de-aggregation, whatever the objects are.
      if (!tinEdited)
      {
         _allowImageDeaggregation = false;
      }

      // The flag must be settled before this call, because initComponents passes it to the
      // sub-panel constructors.
      initComponents();
      setDefaults();
      setVisualCues();
   }

   private void setDefaults()
   {
      if ((_workspaceSettings == null) || (_tinGrid == null) || (_storageObject == null))
      {
         return;
      }

      _dssFileSavePanel.setDefaults(_workspaceSettings, _tinGrid, _storageObject);
      _tinFileSavePanel.setDefaults(_workspaceSettings, _tinGrid, _storageObject);
      _savePolygonAverages.setDefaults(_workspaceSettings);
   }

   private void setVisualCues()
   {
      if ((_workspaceSettings == null) || (_tinGrid == null) || (_storageObject == null))
      {
         return;
      }

      // Both panels are hidden first and one is shown again by type. A storage object of any other
      // type leaves both hidden.
      _tinFileSavePanel.setVisible(false);
      _dssFileSavePanel.setVisible(false);

      if (_storageObject instanceof String)
      {
         _tinFileSavePanel.setVisible(true);
      }
      else if (_storageObject instanceof DssDataObject)
      {
         _dssFileSavePanel.setVisible(true);
      }

      // The averages panel is shown only when the workspace has basin-average borders and layers.
      _savePolygonAverages.setVisible(!_workspaceSettings.getBasinAverageBordersAndLayers().isEmpty());

      _tinFileSavePanel.setVisualCues();
      _dssFileSavePanel.setVisualCues();
      _savePolygonAverages.setVisualCues();
   }//setVisualCues

   /**
    * Stops at the first sub-panel that fails. Its messages are in sbErrors, but later panels are
    * not checked.
    */
   public boolean isValid(StringBuilder sbErrors)
   {
      ArrayList<File> origPaths = new ArrayList<>();

      if (_storageObject instanceof String)
      {
         if (this._allowImageDeaggregation)
         {
            Object[] originalDataObjects = _workspaceSettings.getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes();
            // The loop collects distinct parent directories of all objects. For example,
            // "a/x", "b/y", "b/z" yields the list [a, b].
            for (int i = 0; i < originalDataObjects.length; i++)
            {
               // For String storage each original data object is cast to String and treated as a
               // file path.
               File f = new File((String) originalDataObjects[i]);
               File fParent = f.getParentFile();
               boolean found = false;

               for (File fComp : origPaths)
               {
                  // Paths are compared with File.compareTo, so two parents count as the same
                  // directory only when their paths match.
                  if (fComp.compareTo(fParent) == 0)
                  {
                     found = true;
                     break;
                  }
               }

               if (!found)
               {
                  origPaths.add(fParent);
               }
            }
         }

         // When de-aggregation is not allowed, the list passed here is empty.
         if (!this._tinFileSavePanel.isValid(sbErrors, origPaths))
         {
            return false;
         }
      }
      else if (_storageObject instanceof DssDataObject)
      {
         Object[] originalDataObjects = null;
         // When de-aggregation is not allowed, the DSS panel receives null instead of the objects.
         if (this._allowImageDeaggregation)
         {
            originalDataObjects = _workspaceSettings.getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes();
         }

         if (!this._dssFileSavePanel.isValid(sbErrors, originalDataObjects))
         {
            return false;
         }
      }

      // The averages panel is checked only after the storage panel has passed.
      if (!this._savePolygonAverages.isValid(sbErrors))
      {
         return false;
      }

      return true;
   }//isValid

   /**
    * This method is called from within the constructor to initialize the form.
    * WARNING: Do NOT modify this code. The content of this method is always
    * regenerated by the Form Editor.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents()
   {

      // Both storage panels are built with the de-aggregation flag that the constructor has
      // already settled.
      _tinFileSavePanel = new TinFileSavePanel(this._allowImageDeaggregation);
      _dssFileSavePanel = new DssFileSavePanel(this._allowImageDeaggregation);
      _savePolygonAverages = new SavePolygonAverages();

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      // All three sub-panels share a width that starts at 601, and they are stacked with the DSS
      // panel first, then the TIN panel, then the averages.
      layout.setHorizontalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(_savePolygonAverages, GroupLayout.DEFAULT_SIZE, 601, Short.MAX_VALUE)
              .addComponent(_dssFileSavePanel, GroupLayout.DEFAULT_SIZE, 601, Short.MAX_VALUE)
              .addComponent(_tinFileSavePanel, GroupLayout.DEFAULT_SIZE, 601, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                      .addComponent(_dssFileSavePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addComponent(_tinFileSavePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addComponent(_savePolygonAverages, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      );
   }// </editor-fold>//GEN-END:initComponents

   /**
    * Must only be called on a panel built with a workspace, because _workspaceSettings is used
    * straight away.
    */
   public CommonTinSaveOptions saveSettings()
   {
      CommonTinSaveOptions ctso = _workspaceSettings.getCommonTinSaveOptions();
      // Inherited options are replaced by a copy stored under the workspace node. It is installed
      // with setCommonTinSaveOptions before the volatile values are cleared through the getter.
      if (_workspaceSettings.isCommonTinSaveOptionsInherited())
      {
         ctso = new CommonTinSaveOptions((Preferences) _workspaceSettings.getNode(), _workspaceSettings.getCommonTinSaveOptions());
         _workspaceSettings.setCommonTinSaveOptions(ctso);
      }

      // The volatile values are reset to null so that only the panels saved below set them again.
      _workspaceSettings.getCommonTinSaveOptions().setDssCompositeImageFilename_volatile(null);
      _workspaceSettings.getCommonTinSaveOptions().setDssCompositeImagePathname_volatile(null);
      _workspaceSettings.getCommonTinSaveOptions().setFileCompositeImageFilename_volatile(null);
      _workspaceSettings.getCommonTinSaveOptions().setSaveCompositeImage_volatile(null);
      _workspaceSettings.getCommonTinSaveOptions().setSaveBaseImages_volatile(null);
      _workspaceSettings.getCommonTinSaveOptions().setSaveBasinAverages_volatile(null);

      // If both storage panels are visible, only the TIN panel saves.
      if (_tinFileSavePanel.isVisible())
      {
         _tinFileSavePanel.saveSettings(_workspaceSettings);
      }
      else if (_dssFileSavePanel.isVisible())
      {
         _dssFileSavePanel.saveSettings(_workspaceSettings);
      }

      if (_savePolygonAverages.isVisible())
      {
         _savePolygonAverages.saveSettings(_workspaceSettings);
      }

      // Returns the options object this method either found or created.
      return ctso;
   }

   // Variables declaration - do not modify//GEN-BEGIN:variables
   public DssFileSavePanel _dssFileSavePanel;
   public SavePolygonAverages _savePolygonAverages;
   public TinFileSavePanel _tinFileSavePanel;
   // End of variables declaration//GEN-END:variables

}
