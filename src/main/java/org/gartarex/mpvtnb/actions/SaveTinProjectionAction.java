/*
 * Provides the singleton "Save Projection..." action, which projects the TIN grid of the focused
 * map panel onto an HRAP or SHG grid and writes the result to a plain file or a DSS file. The
 * action listens to the workstation manager for map-panel focus changes and tracks one
 * MapInternalFrame at a time. It also attaches itself to that frame's image editor so that later
 * edits re-evaluate whether it is enabled. A plain ActionEvent is wrapped into a
 * SaveTinProjectionActionEvent, which carries the target panel and the dialog flag in and the
 * success flag and error text back out. The save runs a ProjectTin process inside a modal progress
 * dialog.
 */
package org.gartarex.mpvtnb.actions;

import hec.data.Units;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.gartarex.mpvtbase.tin.spatialUtil.ProjectTin;
import org.gartarex.mpvtbase.tin.util.Tin2Trn;
import org.gartarex.mpvtgui.dialogs.filesavers.SaveTinProjectionDialog;
import org.gartarex.mpvtgui.dialogs.global.ProgressDialog;
import org.gartarex.mpvtgui.prefs.workspace.CommonTinSaveOptions;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITRNGrid;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.openide.util.ImageUtilities;
import org.openide.windows.WindowManager;

public class SaveTinProjectionAction extends AbstractAction implements PropertyChangeListener {

    /**
     * Lazily created by getInstance; every caller shares this one action.
     */
    private static SaveTinProjectionAction _saveTinProjectionAction = null;
    /**
     * Frame currently tracked, or null when no map panel has focus; checkEnabledState reads it,
     * and plain action events use its panel as their target.
     */
    private MapInternalFrame _mapFrame = null;
    /**
     * A single listener instance is kept so the exact object added to a frame can later be removed
     * from it.
     */
    private final MyInternalFrameListener _myInternalFrameListener = new MyInternalFrameListener();

    private SaveTinProjectionAction() {

        super("Save Projection...");
        putValue(Action.SHORT_DESCRIPTION, "Saves the current changes as a projection on a grid");
        putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/saveProjection.png")));
        // Stays disabled until a tracked frame's TIN editor holds a grid.
        setEnabled(false);

        // Registration with the workstation manager waits until the NetBeans window system reports
        // the UI ready.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            @Override
            public void run() {
                WorkstationManager.getWorkstationManager().addWeakPropertyChangeListener(SaveTinProjectionAction.this);
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static SaveTinProjectionAction getInstance() {

        if (_saveTinProjectionAction == null) {
            _saveTinProjectionAction = new SaveTinProjectionAction();
        }
        return _saveTinProjectionAction;
    }

    public void checkEnabledState() {
        // setEnabled notifies bound Swing components, so a call from another thread is re-posted
        // to the event dispatch thread and the current call returns.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    checkEnabledState();
                }
            });
            return;
        }
        if (_mapFrame == null) {
            setEnabled(false);
        } else if (_mapFrame.getMapPanel().getTinEditor().getTinGrid() != null) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        // Check the name
        if (evt.getPropertyName().equals("mappanelgainedfocus")
                || evt.getPropertyName().equals("mappanellostfocus")) {
            // The previous frame is always detached first, so after either a gained or a lost
            // event at most one frame holds this action's listeners.
            if (_mapFrame != null) {
                _mapFrame.getMapPanel().getImageEditor().removePropertyChangeListener(this);
                _mapFrame.removeInternalFrameListener(_myInternalFrameListener);
                _mapFrame = null;
            }

            if (evt.getPropertyName().equals("mappanelgainedfocus")) {
                // The newly focused frame is taken from the event's old value, not its new value.
                _mapFrame = (MapInternalFrame) evt.getOldValue();
                _mapFrame.getMapPanel().getImageEditor().addPropertyChangeListener(this);
                _mapFrame.addInternalFrameListener(_myInternalFrameListener);
            }

            checkEnabledState();
        } else {
            // Any other property, including events from the attached image editor, only
            // re-evaluates the enabled state.
            checkEnabledState();
        }
    }

    public MapInternalFrame getMapFrame() {
        return _mapFrame;
    }

    public void setMapFrame(MapInternalFrame mapFrame) {
        // Only replaces the reference and moves no listeners; the frame-closed listener uses it to
        // clear the tracked frame.
        _mapFrame = mapFrame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Menu and toolbar events are wrapped with id -1 and the settings dialog turned on,
        // targeting the tracked frame; without a tracked frame the call does nothing.
        if (!(e instanceof SaveTinProjectionActionEvent)) {
            if (_mapFrame != null) {
                actionPerformed(new SaveTinProjectionActionEvent(_mapFrame.getMapPanel(), this, -1, true));
            }
            return;
        }

        SaveTinProjectionActionEvent evt = (SaveTinProjectionActionEvent) e;

        // With no TIN grid, nothing is saved and the event's success flag keeps its default of
        // false.
        if (evt.getMapPanel().getTinEditor().getTinGrid() == null) {
            return;
        }

        // Redraw stays off for the whole save; the finally block turns it back on for every return
        // path, including cancellations and errors.
        try {
            evt.getMapPanel().allowRedraw(false);
            evt.getMapPanel().getMapPanelMouseAdapter().processPolygon(true);

            TinEditor tinEditor = evt.getMapPanel().getTinEditor();

            ITINGrid tinGrid = tinEditor.getTinGrid();

            // Success is assumed up front, and each failure branch below sets it back to false
            // with a message, which the caller reads after actionPerformed returns.
            evt.setRetval(true);
            evt.setErrorMsg(null);

            // The grid's own storage location is preferred; when it is null, the FILE search
            // location from the panel's file-selection settings is used instead.
            Object storageObj = evt.getMapPanel().getTinEditor().getTinGrid().getTINMetaData().getStorageObject();

            if (storageObj == null) {
                storageObj = evt.getMapPanel().getMapPanelSettings().getTinFileSelectionSettingsCache().getSearchLocationForSpecifiedType(TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.FILE);
            }

            ICommonWorkspaceSettings workspaceSettings = evt.getMapPanel().getMapPanelSettings();

            CommonTinSaveOptions commonTinSaveOptions = workspaceSettings.getCommonTinSaveOptions();

            // If no storage location is found either way, the method skips the save and returns
            // with success still true and no message.
            if (storageObj != null) {
                if (evt.isShowSettingsDialog()) {
                    SaveTinProjectionDialog sted = new SaveTinProjectionDialog(null, true, workspaceSettings, tinGrid, storageObj, evt.getMapPanel().getCurrentLLBounds(), evt.getMapPanel().getUserDefinedPolygon());
                    sted.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                    sted.setVisible(true);

                    // Any exit from the modal dialog other than OK ends the save as "Cancelled".
                    if (sted.getExitOption() != JOptionPane.OK_OPTION) {
                        evt.setRetval(false);
                        evt.setErrorMsg("Cancelled");
                        return;
                    }
                    sted.dispose();
                }

                Object newStorageObject = null;

                // Storage units start from the grid's original Z units, normalised by
                // Units.getBestMatch. Below, FILE output switches them to "in" and DSS output to
                // "mm" when a conversion exists; otherwise the matched name is kept, so a unit
                // that cannot convert to inches stays unchanged for file output.
                String storageUnitsRequested = tinGrid.getTINMetaData().getZUnitsOriginal();

                storageUnitsRequested = Units.getBestMatch(storageUnitsRequested);

                // The output location is compared case-insensitively. Any value other than FILE or
                // DSS aborts the save, and a message box appears only in dialog mode.
                if (commonTinSaveOptions.getProjectionOutputLocation().equalsIgnoreCase("FILE")) {
                    newStorageObject = commonTinSaveOptions.getProjectionOutputFilePattern();
                    if (Units.canConvertBetweenUnits(storageUnitsRequested, "in")) {
                        storageUnitsRequested = "in";
                    }
                } else if (commonTinSaveOptions.getProjectionOutputLocation().equalsIgnoreCase("DSS")) {
                    newStorageObject = new DssDataObject(commonTinSaveOptions.getProjectionOutputDssObject().getDssFileName(), commonTinSaveOptions.getProjectionOutputDssObject().getDssPath());
                    if (Units.canConvertBetweenUnits(storageUnitsRequested, "mm")) {
                        storageUnitsRequested = "mm";
                    }
                } else {
                    String err = "The output target must be either a regular file or a DSS file.";
                    if (evt.isShowSettingsDialog()) {
                        JOptionPane.showMessageDialog(null, err, "Invalid Storage Location Specification", JOptionPane.ERROR_MESSAGE);
                    }
                    evt.setRetval(false);
                    evt.setErrorMsg(err);
                    return;
                }

                // The projected grid takes its time span from the source image's begin and end
                // times.
                DateRange dateRangePlaceHolder = new DateRange(tinGrid.getTINMetaData().getImageBegTime(), tinGrid.getTINMetaData().getImageEndTime());

                ITINGrid tinGridProj;

                ITRNGrid grid;

                try {
                    // A skeleton grid is built at the custom coordinate from the save options.
                    // Only HRAP and SHG are accepted, and each passes a different cell size into
                    // the same argument position.
                    if (commonTinSaveOptions.getProjectionOutputType().equalsIgnoreCase("HRAP")) {
                        Lfm lfm = new Lfm(40.0);
                        grid = Tin2Trn.makeSkeletonGridHRAP(commonTinSaveOptions.getProjectionCustomCoord(), lfm.getCellSizeInMeters(), tinGrid.getTINMetaData().getZUnits(), dateRangePlaceHolder, newStorageObject, "MPVTPROJ", tinGrid.getTINMetaData().getDataType(), tinGrid.getTINMetaData().getDataTypeCode());
                    } else if (commonTinSaveOptions.getProjectionOutputType().equalsIgnoreCase("SHG")) {
                        grid = Tin2Trn.makeSkeletonGridSHG(commonTinSaveOptions.getProjectionCustomCoord(), 2000.0, tinGrid.getTINMetaData().getZUnits(), dateRangePlaceHolder, newStorageObject, "MPVTPROJ", tinGrid.getTINMetaData().getDataType(), tinGrid.getTINMetaData().getDataTypeCode());
                    } else {
                        String err = "Unrecognized grid type.";
                        if (evt.isShowSettingsDialog()) {
                            JOptionPane.showMessageDialog(null, err, "Invalid Grid Type", JOptionPane.ERROR_MESSAGE);
                        }
                        evt.setRetval(false);
                        evt.setErrorMsg(err);
                        return;
                    }
                } catch (Exception ex) {
                    // The exception text is appended directly after the fixed prefix, with no
                    // separator.
                    String err = "Error creating grid." + ex.getMessage();
                    if (evt.isShowSettingsDialog()) {
                        JOptionPane.showMessageDialog(null, err, "Grid Creation Error", JOptionPane.ERROR_MESSAGE);
                    }
                    evt.setRetval(false);
                    evt.setErrorMsg(err);
                    return;
                }
                // The data objects for the active repository types are projected through the
                // editor into the new grid, which is cast to ITINGrid, and are written to the
                // chosen target in the chosen units.
                Object[] dataObjectsToRead = workspaceSettings.getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes();
                ProjectTin projTinProcess = new ProjectTin(tinEditor, (ITINGrid) grid, dataObjectsToRead, newStorageObject, storageUnitsRequested);
                ProgressDialog dlg = new ProgressDialog(WindowManager.getDefault().getMainWindow(), true, projTinProcess);

                dlg.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                dlg.setTitle("Create projected images");
                // The progress dialog is modal, so this call blocks until the projection process
                // finishes or the user cancels it.
                dlg.setVisible(true);

                boolean cancelled = dlg.wasCancelled();

                // Reported errors take precedence over normal completion: they are joined with
                // CRLF, logged as a warning, shown in dialog mode, and returned as the event's
                // error message.
                if (!cancelled && projTinProcess.getErrors() != null && projTinProcess.getErrors().size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String s : projTinProcess.getErrors()) {
                        sb.append(s).append("\r\n");
                    }
                    Logger.getLogger(this.toString()).log(Level.WARNING, sb.toString());
                    if (evt.isShowSettingsDialog()) {
                        JOptionPane.showMessageDialog(null, "The following error(s) occurred:\r\n" + sb.toString(), "Save Error", JOptionPane.ERROR_MESSAGE);
                    }
                    cancelled = true;
                    evt.setRetval(false);
                    evt.setErrorMsg(sb.toString());
                    return;
                }

                // A user cancel with no errors is reported as "Cancelled".
                if (cancelled) {
                    evt.setRetval(false);
                    evt.setErrorMsg("Cancelled");
                }
            }
        } finally {
            evt.getMapPanel().allowRedraw(true);
        }
    }

    /**
     * Callers can build this event themselves with showSettingsDialog false to save silently using
     * the stored options, and then read isRetval and getErrorMsg.
     */
    public static class SaveTinProjectionActionEvent extends ActionEvent {

        private final MapPanel _mapPanel;
        private final boolean _showSettingsDialog;
        /**
         * Defaults to false until actionPerformed sets it.
         */
        private boolean _retval;
        private String _errorMsg = null;

        public SaveTinProjectionActionEvent(MapPanel mapPanel, Object source, int id, boolean showSettingsDialog) {
            super(source, id, "SAVEPROJECTION");
            _mapPanel = mapPanel;
            _showSettingsDialog = showSettingsDialog;
        }

        public MapPanel getMapPanel() {
            return _mapPanel;
        }

        public boolean isShowSettingsDialog() {
            return _showSettingsDialog;
        }

        public boolean isRetval() {
            return _retval;
        }

        public void setRetval(boolean retval) {
            this._retval = retval;
        }

        public String getErrorMsg() {
            return _errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this._errorMsg = errorMsg;
        }
    }

    /**
     * Clears the tracked frame when that frame closes, so the action disables itself and stops
     * receiving image-editor events.
     */
    private class MyInternalFrameListener extends InternalFrameAdapter {

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            // If the frame we are watching is closed, remove the property
            // change listener and clear up.
            if (getMapFrame() != null) {
                // Only the image-editor listener is removed here; the internal-frame listener
                // stays on the closed frame.
                getMapFrame().getMapPanel().getImageEditor().removePropertyChangeListener(SaveTinProjectionAction.this);
            }
            setMapFrame(null);
            checkEnabledState();
        }
    }
}
