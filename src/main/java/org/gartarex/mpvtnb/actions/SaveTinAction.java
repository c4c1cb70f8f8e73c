/*
 * Saves the edited TIN grid of the focused map frame and, optionally, the composite image, the
 * per-source base images and basin-average hyetographs for the active polygon layers. A singleton
 * action follows map-panel focus changes from the workstation manager, so its enabled state tracks
 * whether the focused frame holds a grid. A plain action event is turned into a SaveTinActionEvent
 * that carries the map panel, storage target and output writer, and returns a success flag and
 * error text to the caller. The save runs in order: settings dialog, composite image write,
 * choosing what to read and write, hyetograph computation (directly or during de-aggregation),
 * provider hooks, optional validation dialog, and the hyetograph writer. Each long step runs
 * modally inside a ProgressDialog.
 */
package org.gartarex.mpvtnb.actions;

import hec.map.aishape.AiShapeObject;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.spatialUtil.DeAggregateTin;
import org.gartarex.mpvtbase.tin.spatialUtil.HyetographCreator;
import org.gartarex.mpvtbase.tin.spatialUtil.HyetographSaver;
import org.gartarex.mpvtclient.IMpvtConstants.HyetographOutputTimeWindowType;
import org.gartarex.mpvtgui.dialogs.filesavers.SaveTinEditsDialog;
import org.gartarex.mpvtgui.dialogs.global.ProgressDialog;
import org.gartarex.mpvtgui.prefs.workspace.CommonTinSaveOptions;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.editors.hyetograph.HyetographTreeViewDialog;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion.UNITTRANSLATION;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.IGeoData.DSSPATHPART;
import org.gartarex.mpvtutil.interfaces.IHyetographContainer;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.DssTimeSeriesHelper;
import org.gartarex.mpvtutil.util.UnitConversion;
import org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY;
import org.openide.windows.IOProvider;
import org.openide.windows.WindowManager;

public class SaveTinAction extends AbstractAction implements PropertyChangeListener {

    /**
     * Only SAVEACTION is used in this class, and its ordinal serves as the id of the event built
     * in actionPerformed.
     */
    public static enum ActionType {
        SAVEACTION, SAVEASACTION
    }

    /**
     * The last size of the validation dialog. It is static, so a later save on any frame reopens
     * the dialog at the size the user left it.
     */
    private static Dimension HyetographTreeViewDialogSize = new Dimension(450, 300);
    /**
     * Holds the lazily created instance handed out by getInstance. The constructor is private, so
     * this is the only instance.
     */
    private static SaveTinAction _saveTinAction = null;
    /**
     * The map frame that currently has focus, or null. actionPerformed, checkEnabledState and the
     * frame listener all read it.
     */
    private MapInternalFrame _mapFrame = null;
    /**
     * A single listener instance is kept so that the same object can later be removed from the
     * frame it was added to.
     */
    private final MyInternalFrameListener _myInternalFrameListener = new MyInternalFrameListener();

    private SaveTinAction() {
        super("Save");
        putValue(SHORT_DESCRIPTION, "Saves the current changes");
        ClassLoader syscl = org.openide.util.Lookup.getDefault().lookup(ClassLoader.class);
        java.net.URL image = syscl.getResource("org/openide/resources/actions/save.png");
        java.net.URL image24 = syscl.getResource("org/openide/resources/actions/save24.png");
        if (image != null) {
            putValue(javax.swing.Action.SMALL_ICON, new javax.swing.ImageIcon(
                    java.awt.Toolkit.getDefaultToolkit().getImage(image)));
        }
        if (image24 != null) {
            putValue(javax.swing.Action.LARGE_ICON_KEY, new javax.swing.ImageIcon(
                    java.awt.Toolkit.getDefaultToolkit().getImage(image24)));
        }
        // The action stays disabled until a map panel that holds a TIN grid gains focus.
        setEnabled(false);
        // Registration with the workstation manager waits until the window system reports the UI
        // ready. After that, focus events reach propertyChange.
        org.openide.windows.WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            @Override
            public void run() {
                WorkstationManager.getWorkstationManager().addWeakPropertyChangeListener(SaveTinAction.this);
            }
        });
    }

    /**
     * Synchronized lazy creation, so concurrent first calls cannot build two instances and
     * register two listeners.
     */
    public synchronized static SaveTinAction getInstance() {
        if (_saveTinAction == null) {
            _saveTinAction = new SaveTinAction();
        }
        return _saveTinAction;
    }

    /**
     * Sets the enabled state from the focused frame: enabled only when a frame is tracked and its
     * TIN editor holds a grid. Calls from other threads are re-posted to the event dispatch thread
     * and return at once, so Swing state is changed only on that thread.
     */
    public void checkEnabledState() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    checkEnabledState();
                }
            });
            return;
        }
        if (_mapFrame != null && _mapFrame.getMapPanel().getTinEditor().getTinGrid() != null) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Focus-gained and focus-lost both first detach from the previous frame. This ensures
        // listeners are never left on two frames, or added twice to one frame.
        if (evt.getPropertyName().equals("mappanelgainedfocus") || evt.getPropertyName().equals("mappanellostfocus")) {
            if (_mapFrame != null) {
                _mapFrame.getMapPanel().getImageEditor().removePropertyChangeListener(this);
                _mapFrame.removeInternalFrameListener(_myInternalFrameListener);
                _mapFrame = null;
            }
            if (evt.getPropertyName().equals("mappanelgainedfocus")) {
                // The newly focused frame arrives as the event's old value, not its new value.
                _mapFrame = (MapInternalFrame) evt.getOldValue();
                _mapFrame.getMapPanel().getImageEditor().addPropertyChangeListener(this);
                _mapFrame.addInternalFrameListener(_myInternalFrameListener);
            }
            // Runs for both focus events, so losing focus with no new frame disables the action.
            checkEnabledState();
        }
    }

    public MapInternalFrame getMapFrame() {
        return _mapFrame;
    }

    /**
     * Replaces the tracked frame without moving any listeners. The frame-closed handler uses it to
     * clear the reference.
     */
    public void setMapFrame(MapInternalFrame mapFrame) {
        _mapFrame = mapFrame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A plain event, for example from a menu or toolbar, is wrapped into a SaveTinActionEvent
        // and re-dispatched to this same method. The recursion therefore happens once. If no frame
        // has focus, nothing happens.
        if (!(e instanceof SaveTinActionEvent)) {
            if (_mapFrame != null) {
                // The save target is the grid's own storage object. When the grid has none yet,
                // the file search location from the panel's selection cache is used instead.
                // saveCompositeImage sets this storage object, so later saves reuse it.
                Object storageObj = _mapFrame.getMapPanel().getTinEditor().getTinGrid().getTINMetaData().getStorageObject() == null
                        ? _mapFrame.getMapPanel().getMapPanelSettings().getTinFileSelectionSettingsCache().getSearchLocationForSpecifiedType(TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.FILE)
                        : _mapFrame.getMapPanel().getTinEditor().getTinGrid().getTINMetaData().getStorageObject();
                // The interactive path always shows the settings dialog and writes screen output
                // to the output tab named "Basin Averages".
                actionPerformed(new SaveTinActionEvent(_mapFrame.getMapPanel(), storageObj, this, ActionType.SAVEACTION.ordinal(), null, IOProvider.getDefault().
                        getIO("Basin Averages", false).getOut(), true));
            }
            return;
        }
        final SaveTinActionEvent evt = (SaveTinActionEvent) e;
        // With no grid there is nothing to save. The event keeps its initial false result and null
        // message, because setRetval(true) below has not run yet.
        if (evt.getMapPanel().getTinEditor().getTinGrid() == null) {
            return;
        }
        try {
            // Redraws are suspended for the whole save. The finally block re-enables them on every
            // exit, including cancellation, error returns and exceptions.
            evt.getMapPanel().allowRedraw(false);
            // The result starts as success. Each cancel or error branch below overwrites it along
            // with the message.
            evt.setRetval(true);
            evt.setErrorMsg(null);
            final ITINGrid tinGrid = evt.getMapPanel().getTinGrid();
            final ICommonWorkspaceSettings workspaceSettings = evt.getMapPanel().getMapPanelSettings();
            final TinEditor tinEditor = evt.getMapPanel().getTinEditor();
            final Object compositeStorageObject = evt.getStorageObject();
            CommonTinSaveOptions commonTinSaveOptions = workspaceSettings.getCommonTinSaveOptions();

            // The projection units follow the workstation unit system: miles for English,
            // otherwise kilometers.
            UNITTRANSLATION ut = WorkstationManager.getWorkstationManager().getUnitSystem() == UNITFAMILY.english ? UNITTRANSLATION.Miles : UNITTRANSLATION.Kilometers;
            // An Albers equal-area projection fitted to the grid's lat/long hull extent. Every
            // HyetographCreator below receives it.
            ICoordinateConversion cc = AlbersEqualArea.getProjectionForArea(tinGrid.getHullExtentLL(), ut);

            // A null storage object skips the whole save, though the redraw flag is still
            // restored.
            if (compositeStorageObject != null) {
                if (evt.isShowSettingsDialog()) {
                    commonTinSaveOptions.setHyetographUnits_volatile(null);//actually want to default it every time we bring up the SaveTinEditsDialog
                    // The last argument tells the dialog whether the editor has recorded any
                    // transactions, that is, whether the grid has edits.
                    final SaveTinEditsDialog sted = new SaveTinEditsDialog(null, true, workspaceSettings, tinGrid, compositeStorageObject, tinEditor.getTxnCount() > 0);
                    sted.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                    sted.setVisible(true);
                    // Any exit other than OK aborts the save before anything is written.
                    if (sted.getExitOption() != JOptionPane.OK_OPTION) {
                        evt.setRetval(false);
                        evt.setErrorMsg("Cancelled");
                        return;
                    }
                    sted.dispose();
                    // The dialog gives an inheriting workspace its own copy of the options, so they
                    // are read again.
                    commonTinSaveOptions = workspaceSettings.getCommonTinSaveOptions();
                }
                // The composite image is written before hyetographs and base images, so a later
                // failure in those steps does not undo it.
                if (commonTinSaveOptions.getSaveCompositeImage_volatile()) {
                    //we've already asked the appropriate file, now let's save without the dialog
                    saveCompositeImage(workspaceSettings, tinGrid);
                }


                // Only active layers from the basin-average borders and layers are used. The list
                // stays empty unless hyetograph computation is requested, and an empty list turns
                // off every hyetograph branch below.
                List<IGeoData> polygonFilesToComputeAverageFor = new ArrayList<IGeoData>();
                // Stays -1 when no hyetographs are computed. Because -1 is always less than the
                // composite duration, the duration test in the branch below then holds.
                long minimumRequestedHyetographDuration = -1;
                // The composite image's time span in milliseconds. For example, an image from hour
                // 0 to hour 6 gives 21600000. The branch choice compares the shortest requested
                // hyetograph duration against it.
                final long compositeImageDuration = tinGrid.getTINMetaData().getImageEndTime().getTime() - tinGrid.getTINMetaData().getImageBegTime().getTime();
                //check overlap of shapefiles against image times, & remove where no overlap, and insert poly def times as time window
                List<Date> polygonComputationInclusionDatePairs = null;
                if (commonTinSaveOptions.isComputeHyet()) {
                    for (IGeoData g : workspaceSettings.getBasinAverageBordersAndLayers()) {
                        if (g.isActive()) {
                            polygonFilesToComputeAverageFor.add(g);
                        }
                    }
                    if (polygonFilesToComputeAverageFor.size() > 0) {
                        //if attempting hyetographs, check the duration request
                        minimumRequestedHyetographDuration = getMinimumHyetographDuration(workspaceSettings, commonTinSaveOptions.getHyetographDurationInMs(), workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseLineTypesForPolygons());
                        // Inclusion windows are computed only when writing to DSS with a DSS-path
                        // time window type. In every other case the null list is handed to the
                        // creator.
                        if (commonTinSaveOptions.isWriteHyetDss() && (commonTinSaveOptions.getHyetographOutputTimeWindowType() == HyetographOutputTimeWindowType.useDssPaths || commonTinSaveOptions.getHyetographOutputTimeWindowType() == HyetographOutputTimeWindowType.useDssPathsForwardLookingOnly)) {
                            polygonComputationInclusionDatePairs = computeHyetographInclusionTimes(commonTinSaveOptions, polygonFilesToComputeAverageFor, tinGrid.getTINMetaData().getImageBegTime(), tinGrid.getTINMetaData().getImageEndTime(), commonTinSaveOptions.getHyetographDssFile(), workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseLineTypesForPolygons());
                            // An empty or null result means the DSS records already cover the
                            // image period. Clearing the layer list then skips all hyetograph
                            // work.
                            if (polygonComputationInclusionDatePairs == null || polygonComputationInclusionDatePairs.isEmpty()) {
                                Logger.getLogger(this.getClass().getName()).log(Level.INFO, "All hyetographs up to date. Skipping polygon computations based on var HyetographOutputTimeWindowType.");
                                polygonFilesToComputeAverageFor.clear();
                            }
                        }
                    }
                }

                //compute the write destination for each source image
                Object[] dataObjectsToRead = workspaceSettings.getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes();
                // The write targets line up with the read list by index, as DeAggregateTin
                // expects.
                Object[] dataObjectsToWrite = new Object[dataObjectsToRead.length];
                for (int i = 0; i < dataObjectsToRead.length; i++) {
                    // The flag passed is the inverse of saving base images, so the options can
                    // change the target of each source object according to whether base images are
                    // being saved.
                    dataObjectsToWrite[i] = commonTinSaveOptions.getMutatedBaseImageStorageObject(!commonTinSaveOptions.getSaveBaseImages_volatile(), dataObjectsToRead[i]);
                }



                HyetographCreator hyetCreator = null;
                boolean cancelled = false;
                // The de-aggregation step is skipped only when base images are not saved and at
                // least one holds: there is one or no source image, there are no polygon layers,
                // the shortest duration is not below the composite span, or there are no edits.
                // For example, three images, edits, and a one-hour duration on a six-hour
                // composite go to the else branch.
                if (!commonTinSaveOptions.getSaveBaseImages_volatile() && (dataObjectsToRead.length <= 1 || polygonFilesToComputeAverageFor.size() <= 0 || !(minimumRequestedHyetographDuration < compositeImageDuration) || !(tinEditor.getTxnCount() > 0))) {
                    //do hyetographs without having to de-aggregate image (bit faster to do so in 1 step)
                    if (dataObjectsToRead.length > 1 && polygonFilesToComputeAverageFor.size() > 0 && (minimumRequestedHyetographDuration < compositeImageDuration) && tinEditor.getTxnCount() == 0) {
                        //not saving base images, not editing zvalues, but multiple images, & computing hyetographs
                        List<Object> images = new ArrayList<Object>();
                        images.addAll(Arrays.asList(dataObjectsToRead));
                        // An explicit hyetograph unit from the options wins. Otherwise the grid's
                        // z units are used, and the same rule is repeated wherever units are
                        // needed.
                        String hyetographUnits = commonTinSaveOptions.getHyetographUnits_volatile() == null ? tinGrid.getTINMetaData().getZUnits() : commonTinSaveOptions.getHyetographUnits_volatile();
                        hyetCreator = new HyetographCreator(images, polygonFilesToComputeAverageFor, hyetographUnits,
                                !workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseLineTypesForPolygons(), polygonComputationInclusionDatePairs, cc);
                        final ProgressDialog dlg = new ProgressDialog(WindowManager.getDefault().getMainWindow(), true, hyetCreator);
                        dlg.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                        dlg.setTitle("Create Hyetographs from unedited TIN images");
                        dlg.setVisible(true);
                        cancelled = dlg.wasCancelled();
                        // Errors are reported only when the user did not cancel. They are logged
                        // and shown in a dialog only on interactive saves, and they also mark the
                        // save as cancelled so no hyetographs are written.
                        if (!cancelled && hyetCreator.getErrors() != null && hyetCreator.getErrors().size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (String s : hyetCreator.getErrors()) {
                                sb.append(s).append("\r\n");
                            }
                            Logger.getLogger(this.toString()).log(Level.WARNING, sb.toString());
                            if (evt.isShowSettingsDialog()) {
                                JOptionPane.showMessageDialog(null, "The following error(s) occurred:\r\n" + sb.toString(), "Hyetograph computation Error", JOptionPane.ERROR_MESSAGE);
                            }
                            cancelled = true;
                            evt.setRetval(false);
                            evt.setErrorMsg(sb.toString());
                        } else if (cancelled) {
                            evt.setRetval(false);
                            evt.setErrorMsg("Cancelled");
                        }
                    } else if (polygonFilesToComputeAverageFor.size() > 0) {
                        List<Object> images = new ArrayList<Object>();
                        // The live grid object itself is passed as the single image, not a storage
                        // reference.
                        images.add(tinGrid);//use the current image
                        String hyetographUnits = commonTinSaveOptions.getHyetographUnits_volatile() == null ? tinGrid.getTINMetaData().getZUnits() : commonTinSaveOptions.getHyetographUnits_volatile();
                        hyetCreator = new HyetographCreator(images, polygonFilesToComputeAverageFor, hyetographUnits,
                                !workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseLineTypesForPolygons(), polygonComputationInclusionDatePairs, cc);
                        final ProgressDialog dlg = new ProgressDialog(WindowManager.getDefault().getMainWindow(), true, hyetCreator);
                        dlg.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                        dlg.setTitle("Create Hyetographs from TIN image");
                        dlg.setVisible(true);
                        cancelled = dlg.wasCancelled();
                        if (!cancelled && hyetCreator.getErrors() != null && hyetCreator.getErrors().size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (String s : hyetCreator.getErrors()) {
                                sb.append(s).append("\r\n");
                            }
                            Logger.getLogger(this.toString()).log(Level.WARNING, sb.toString());
                            if (evt.isShowSettingsDialog()) {
                                JOptionPane.showMessageDialog(null, "The following error(s) occurred:\r\n" + sb.toString(), "Hyetograph computation Error", JOptionPane.ERROR_MESSAGE);
                            }
                            cancelled = true;
                            evt.setRetval(false);
                            evt.setErrorMsg(sb.toString());
                        } else if (cancelled) {
                            evt.setRetval(false);
                            evt.setErrorMsg("Cancelled");
                        }
                    }
                } else {
                    //first see if we have any hyetographs to compute
                    if (polygonFilesToComputeAverageFor.size() > 0) {//at least one polygon file to do
                        // Here the creator gets no image list of its own. DeAggregateTin is handed
                        // it, so hyetographs are computed during de-aggregation.
                        String hyetographUnits = commonTinSaveOptions.getHyetographUnits_volatile() == null ? tinGrid.getTINMetaData().getZUnits() : commonTinSaveOptions.getHyetographUnits_volatile();
                        hyetCreator = new HyetographCreator(null, polygonFilesToComputeAverageFor, hyetographUnits,
                                !workspaceSettings.getLayerControl().getPolygonAvgZValuesDisplaySettings().isUseLineTypesForPolygons(), polygonComputationInclusionDatePairs, cc);
                    }

                    // The writing step also runs when there are no polygon layers, in which case
                    // the creator is null. The read and write arrays pair each source with its
                    // target by index.
                    DeAggregateTin deaggTin = new DeAggregateTin(tinEditor, commonTinSaveOptions.getSaveBaseImages_volatile(), dataObjectsToRead, dataObjectsToWrite, null, hyetCreator);
                    final ProgressDialog dlg = new ProgressDialog(WindowManager.getDefault().getMainWindow(), true, deaggTin);
                    dlg.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                    dlg.setTitle("Deaggregate composite image");
                    dlg.setVisible(true);
                    cancelled = dlg.wasCancelled();
                    // A de-aggregation error returns at once, so hyetograph writing is skipped
                    // entirely for this save.
                    if (!cancelled && deaggTin.getErrors() != null && deaggTin.getErrors().size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String s : deaggTin.getErrors()) {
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
                    } else if (cancelled) {
                        evt.setRetval(false);
                        evt.setErrorMsg("Cancelled");
                    }
                }


                // The creator filled by whichever branch ran above is used. It stays null when
                // there are no polygon layers, and a cancel or error sets the cancelled flag.
                if (!cancelled && hyetCreator != null) {//hyetographs computed without errors
                    String hyetographUnits = commonTinSaveOptions.getHyetographUnits_volatile() == null ? tinGrid.getTINMetaData().getZUnits() : commonTinSaveOptions.getHyetographUnits_volatile();
                    // The output unit family comes from the hyetograph units. When those units
                    // give no family, the workstation unit system is used.
                    UNITFAMILY unitFamily = UnitConversion.UNITS.UnitsFromString(hyetographUnits).getUnitFamily();
                    if (unitFamily == null) {
                        unitFamily = WorkstationManager.getWorkstationManager().getUnitSystem();
                    }

                    //collect the hyetographs, applying the DSS path overrides and the requested duration
                    int idx = 0;
                    // Containers are fetched by index, starting at 0, until the creator returns
                    // null. All of them are collected for the provider hook and the validation
                    // dialog.
                    IHyetographContainer hyetographContainer = hyetCreator.getHyetographContainer(idx++);
                    List<IHyetographContainer> hyetContainer = new ArrayList<IHyetographContainer>();
                    while (hyetographContainer != null) {
                        hyetContainer.add(hyetographContainer);
                        // The A, C and F path overrides apply only when enabled and non-null. They
                        // are applied in the same way as in computeHyetographInclusionTimes, so
                        // the written paths match the ones checked for existing data.
                        if (commonTinSaveOptions.isOverrideAPartHyetograph() && commonTinSaveOptions.getAPartHyetographOverride() != null) {
                            hyetographContainer.setDssPathPart(DSSPATHPART.DSSA, commonTinSaveOptions.getAPartHyetographOverride());
                        }
                        if (commonTinSaveOptions.isOverrideCPartHyetograph() && commonTinSaveOptions.getCPartHyetographOverride() != null) {
                            hyetographContainer.setDssPathPart(DSSPATHPART.DSSC, commonTinSaveOptions.getCPartHyetographOverride());
                        }
                        if (commonTinSaveOptions.isOverrideFPartHyetograph() && commonTinSaveOptions.getFPartHyetographOverride() != null) {
                            hyetographContainer.setDssPathPart(DSSPATHPART.DSSF, commonTinSaveOptions.getFPartHyetographOverride());
                        }
                        // Each series is converted to the requested duration before rounding, so
                        // rounding works on the final interval values.
                        hyetographContainer.convertTreeSetToSpecifiedDuration(commonTinSaveOptions.getHyetographDurationInMs());
                        hyetographContainer.roundResults(3);
                        hyetographContainer = hyetCreator.getHyetographContainer(idx++);
                    }

                    // Every registered storm-analysis provider sees the finished list before the
                    // validation dialog and before anything is written.
                    for (org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider provider : org.gartarex.mpvtutil.util.ServicesContainer.getServiceObjects(org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider.class)) {
                        provider.preSaveHyetographs(hyetContainer);
                    }
                    // The validation editor is shown only on interactive saves. A cancel there
                    // skips writing, while an OK falls through to the saver.
                    if (evt.isShowSettingsDialog() && commonTinSaveOptions.isDisplayValidationEditor()) {
                        HyetographTreeViewDialog htvd = new HyetographTreeViewDialog(null, true, hyetContainer);
                        htvd.setSize(HyetographTreeViewDialogSize);
                        htvd.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                        htvd.setVisible(true);
                        // The size is stored back into the static field, so the next save reopens
                        // the dialog at this size.
                        HyetographTreeViewDialogSize = htvd.getSize();
                        cancelled = htvd.getExitOption() == JOptionPane.CANCEL_OPTION;
                    }

                    if (!cancelled) {
                        // A destination that is turned off in the options is passed as null: the
                        // DSS file, the text file, or the screen writer from the event.
                        HyetographSaver hs = new HyetographSaver(hyetCreator,
                                commonTinSaveOptions.isWriteHyetDss() ? commonTinSaveOptions.getHyetographDssFile() : null,
                                commonTinSaveOptions.isWriteHyetFile() ? commonTinSaveOptions.getHyetographTextFile() : null,
                                commonTinSaveOptions.isAppendHyetToFile(),
                                commonTinSaveOptions.isWriteHyetToScreen() ? evt.getPrintWriter() : null,
                                commonTinSaveOptions.getHyetOutputFormat(),
                                unitFamily,
                                commonTinSaveOptions.getHyetographDurationInMs(),
                                commonTinSaveOptions.isHyetographDurationInferredFromShapefile());

                        final ProgressDialog dlg = new ProgressDialog(WindowManager.getDefault().getMainWindow(), true, hs);
                        dlg.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
                        dlg.setTitle("Create Hyetographs from TIN image");
                        dlg.setVisible(true);
                        cancelled = dlg.wasCancelled();
                        if (!cancelled && hs.getErrors() != null && hs.getErrors().size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (String s : hs.getErrors()) {
                                sb.append(s).append("\r\n");
                            }
                            Logger.getLogger(this.toString()).log(Level.WARNING, sb.toString());
                            if (evt.isShowSettingsDialog()) {
                                JOptionPane.showMessageDialog(null, "The following error(s) occurred:\r\n" + sb.toString(), "Hyetograph computation Error", JOptionPane.ERROR_MESSAGE);
                            }
                            cancelled = true;
                            evt.setRetval(false);
                            evt.setErrorMsg(sb.toString());
                            return;
                        } else if (cancelled) {
                            evt.setRetval(false);
                            evt.setErrorMsg("Cancelled");
                        }
                    }
                }
            }
        } finally {
            evt.getMapPanel().allowRedraw(true);
        }
    }

    /**
     * Builds the time windows of the image period that the existing DSS records for each polygon's
     * hyetograph path do not yet cover. It returns a flat list of begin/end pairs. One DSS path is
     * built per shape, with the same overrides and duration as the saved output. The helper then
     * reports the overall window in entries 0 and 1 and the existing data span in entries 4 and 5.
     * On any exception the whole beg..end window is returned.
     */
    private List<Date> computeHyetographInclusionTimes(CommonTinSaveOptions commonTinSaveOptions, List<IGeoData> polygonFiles, Date beg, Date end, String dssFile, boolean useLinesAsPolygons) {
        try {
            List<DssDataObject> pathList = new ArrayList<DssDataObject>();
            for (IGeoData polygonFile : polygonFiles) {
                // Inactive layers are skipped here as well, although the caller passes only active
                // ones.
                if (!polygonFile.isActive()) {
                    continue;
                }
                for (int i = 0; i < polygonFile.getShapesRaw().size(); i++) {
                    final AiShapeObject shape = (AiShapeObject) polygonFile.getShapesRaw().get(i);
                    if (polygonFile.getShapeType(shape) != IGeoData.SHAPETYPE.polygon && useLinesAsPolygons && polygonFile.getShapeType(shape) != IGeoData.SHAPETYPE.line) {
                        break;
                    }
                    Map<String, Object> segmentMetaData = polygonFile.getSegmentMetaData(shape);
                    PolygonTinOverlapContainer ptoc = new PolygonTinOverlapContainer();
                    ptoc.setPolygonMetaData(segmentMetaData);
                    if (commonTinSaveOptions.isOverrideAPartHyetograph() && commonTinSaveOptions.getAPartHyetographOverride() != null) {
                        ptoc.setDssPathPart(DSSPATHPART.DSSA, commonTinSaveOptions.getAPartHyetographOverride());
                    }
                    if (commonTinSaveOptions.isOverrideCPartHyetograph() && commonTinSaveOptions.getCPartHyetographOverride() != null) {
                        ptoc.setDssPathPart(DSSPATHPART.DSSC, commonTinSaveOptions.getCPartHyetographOverride());
                    }
                    if (commonTinSaveOptions.isOverrideFPartHyetograph() && commonTinSaveOptions.getFPartHyetographOverride() != null) {
                        ptoc.setDssPathPart(DSSPATHPART.DSSF, commonTinSaveOptions.getFPartHyetographOverride());
                    }

                    // The duration comes from the shape's metadata only when that option is on. A
                    // result of zero or below, or the option being off, falls back to the fixed
                    // duration. For example, metadata giving 0 and an option of 3600000 ms gives a
                    // one-hour path.
                    long durationMs = 0;
                    if (commonTinSaveOptions.isHyetographDurationInferredFromShapefile()) {
                        durationMs = polygonFile.getDurationFromMetaData(segmentMetaData);
                    }
                    if (durationMs <= 0) {
                        durationMs = commonTinSaveOptions.getHyetographDurationInMs();
                    }
                    String[] dssPath = ptoc.getDssPath(false, durationMs);
                    final String path = DssDataObject.makePath(dssPath);
                    pathList.add(new DssDataObject(dssFile, path));
                }
            }
            // Every shape's path is checked against the same beg..end window in one call.
            Date[] timeWindowsForPaths = DssTimeSeriesHelper.getTimeWindowsForPaths(pathList, beg, end);
            final List<Date> datePairs = new ArrayList<Date>();

            //check to see that a date window exists
            if (timeWindowsForPaths[4] != null && timeWindowsForPaths[5] != null) {
                // The earlier gap is skipped for the forward-looking-only type. Otherwise it runs
                // from entry 0 to the start of existing data. For example, with a window from hour
                // 0 to 12 and existing data from hour 3 to 9, the pairs are 0–3 and 9–12, and
                // forward-looking only gives just 9–12.
                if (commonTinSaveOptions.getHyetographOutputTimeWindowType() != HyetographOutputTimeWindowType.useDssPathsForwardLookingOnly && timeWindowsForPaths[4].after(timeWindowsForPaths[0])) {
                    //include the window before the existing data
                    datePairs.add(timeWindowsForPaths[0]);
                    datePairs.add(timeWindowsForPaths[4]);
                }
                // When existing data already reaches the window end, no trailing pair is added. If
                // neither gap exists, the list is empty and the caller skips all polygon work.
                if (timeWindowsForPaths[5].before(timeWindowsForPaths[1])) {
                    //include the window after the existing data
                    datePairs.add(timeWindowsForPaths[5]);
                    datePairs.add(timeWindowsForPaths[1]);
                }

            } else {
                //no existing data window, so include the entire time window
                datePairs.add(timeWindowsForPaths[0]);
                datePairs.add(timeWindowsForPaths[1]);
            }
            return datePairs;
        } catch (Exception exception) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Could not read existing data windows; including the entire time window.", exception);
        }
        // Reached only through the catch block. It returns the caller's full image window as one
        // pair, so hyetographs are computed for the whole period rather than skipped.
        return new ArrayList<Date>(Arrays.asList(beg, end));
    }

    /**
     * Returns the smallest non-negative duration defined by any basin-average layer, capped at the
     * given default. Negative values, which mean none or an error, are ignored. For example, a
     * default of 3600000 with layers giving 900000 and -1 returns 900000.
     */
    private long getMinimumHyetographDuration(ICommonWorkspaceSettings workspaceSettings, long defaultHyetographDuration, boolean includeLineTypesForPolygonDefs) {
        long durationRet = defaultHyetographDuration;
        // All layers are scanned here, active or not, unlike the polygon list built in
        // actionPerformed.
        for (IGeoData geodata : workspaceSettings.getBasinAverageBordersAndLayers()) {
            long duration = geodata.getMinimumDefinedDurationMs(includeLineTypesForPolygonDefs);//ret < 0 on error or none
            if (duration >= 0 && (duration < durationRet)) {
                durationRet = duration;
            }
        }
        return durationRet;
    }

    private void saveCompositeImage(ICommonWorkspaceSettings workspaceSettings, ITINGrid tinGrid) {
        Object storageObject = null;
        // A plain file name takes priority over DSS. A DSS target is used only when both its file
        // name and pathname are set. If neither is set, nothing is written.
        if (workspaceSettings.getCommonTinSaveOptions().getFileCompositeImageFilename_volatile() != null) {
            storageObject = workspaceSettings.getCommonTinSaveOptions().getFileCompositeImageFilename_volatile();
        } else if (workspaceSettings.getCommonTinSaveOptions().getDssCompositeImageFilename_volatile() != null && workspaceSettings.getCommonTinSaveOptions().getDssCompositeImagePathname_volatile() != null) {
            storageObject = new DssDataObject(workspaceSettings.getCommonTinSaveOptions().getDssCompositeImageFilename_volatile(), workspaceSettings.getCommonTinSaveOptions().getDssCompositeImagePathname_volatile());
        }

        if (storageObject != null) {
            try {
                TINFactory.writeTINObject(tinGrid, new Object[]{storageObject});
                // The new target is recorded on the grid's metadata only after a successful write.
                // actionPerformed reads it as the default storage object of the next plain save.
                tinGrid.getTINMetaData().setStorageObject(storageObject);
            } catch (Exception exception) {
                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, "An error occurred while attempting to save the aggregate image.", exception);
                // The failure is reported to the user but not rethrown, so the rest of the save
                // still runs.
                JOptionPane.showMessageDialog(null, "An error occurred while attempting to save the aggregate image. Error:\r\n\r\n" + exception.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Carries the inputs of one save and returns its outcome. Because every dialog in
     * actionPerformed is modal, a caller can read isRetval and getErrorMsg right after
     * dispatching. With showSettingsDialog false, the settings dialog, error message boxes and
     * validation editor are not shown.
     */
    public static class SaveTinActionEvent extends ActionEvent {

        private final MapPanel _mapPanel;
        private final Object _storageObject;
        private final PrintWriter _printWriterForBasinAverages;
        private final boolean _showSettingsDialog;
        /**
         * Stays false if the save returns before actionPerformed sets it true, for example when
         * the panel has no grid.
         */
        private boolean _retval;
        /**
         * Null on success. Set to "Cancelled" or to the joined error lines when the save fails.
         */
        private String _errorMsg = null;

        public SaveTinActionEvent(MapPanel mapPanel, Object storageObject, Object source, int id, String command, PrintWriter printWriterForBasinAverages, boolean showSettingsDialog) {
            super(source, id, command);
            _mapPanel = mapPanel;
            _storageObject = storageObject;
            _printWriterForBasinAverages = printWriterForBasinAverages;
            _showSettingsDialog = showSettingsDialog;
        }

        public Object getStorageObject() {
            return _storageObject;
        }

        public MapPanel getMapPanel() {
            return _mapPanel;
        }

        public PrintWriter getPrintWriter() {
            return _printWriterForBasinAverages;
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
     * When the tracked frame closes, the action detaches from its image editor, drops the frame
     * and re-evaluates its enabled state, which then turns the action off.
     */
    private class MyInternalFrameListener extends InternalFrameAdapter {

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            // The frame listener itself is not removed here. The frame being closed still holds
            // it.
            if (getMapFrame() != null) {
                getMapFrame().getMapPanel().getImageEditor().removePropertyChangeListener(SaveTinAction.this);
            }
            setMapFrame(null);
            checkEnabledState();
        }
    }
}
