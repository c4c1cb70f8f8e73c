/*
 * Runs radar-image calibration for a rain session, driven from a node's context menu.
 * performAction reads the selected node's map panel and records it as the rain or radar source
 * according to its data type, then opens a CalibrationDialog. If the dialog exits with option 0,
 * it calibrates the radar grid against the rainfall grid and writes the result. Depending on the
 * session's calibration settings, it also saves an uncalibrated copy, builds a difference image,
 * writes statistics and tiles the windows. A static private logger is set up at the start of each
 * run and torn down in the finally block.
 */
package org.gartarex.mpvtnb.actions;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.spatialUtil.CalRad;
import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.helpers.SessionAndMapPanelHelpers;
import org.gartarex.mpvtnb.helpers.TinGridSettingsAdjustmentHelper;
import org.gartarex.mpvtnb.tasks.radarcalib.CalibrationDialog;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.ui.MapInternalFrame;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.PrivateLogfileFormatter;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.Utilities;

public class CalibrateImageAction extends ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode> {

    /**
     * Shared by every instance; it is non-null only between configurePrivateLogger and
     * deconfigurePrivateLogger within one performAction run.
     */
    private static Logger MyPrivateLogger = null;
    /**
     * Each constructor overwrites this, so getAction returns the most recently built instance,
     * including context-aware copies.
     */
    private static CalibrateImageAction _instance = null;
    MapPanel _mapPanel;
    boolean _displayDialog;

    private CalibrateImageAction() {
        this(Utilities.actionsGlobalContext());
    }

    private CalibrateImageAction(Lookup context) {
        super(context);
        putValue(NAME, "Calibrate Image...");
        putValue(SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/cog.png")));
        _instance = this;
    }

    public static ManualControlAction getAction() {
        return _instance;
    }

    @Override
    public Class<ViewRainSessionTopComponent.AssociatedAbstractNode> contextClass() {
        return ViewRainSessionTopComponent.AssociatedAbstractNode.class;
    }

    //Method is called when the selected Nodes has been changed.
    //Changes the enabling of the action if there is active or no active Nodes.
    @Override
    public void resultChanged(LookupEvent ev) {
        // Disabled when the lookup holds no items; otherwise enabled only if at least one instance
        // of the context class is actually present.
        if (_result.allItems().isEmpty()) {
            setEnabled(false);
        } else {
            setEnabled(!_result.allInstances().isEmpty());
        }
    }

    @Override
    public synchronized void performAction(ViewRainSessionTopComponent.AssociatedAbstractNode context) {
        // All three panels are located by name through the session's radar-calibration settings,
        // so the names stored here feed the dialog and the lookups further down.
        try {
            MapInternalFrame mapPanelFrame = context.getMapPanelFrame();
            MapPanel mapPanel = mapPanelFrame.getMapPanel();
            IWorkSession workSession = (IWorkSession) mapPanel.getMapPanelSettings().getParent();
            IMapPanelSettings mapPanelSettings = mapPanel.getMapPanelSettings();

            // rainfall data: associate the rain panel name with this panel
            if (mapPanel.getTinGrid() != null
                    && mapPanel.getTinGrid().getTINMetaData().getDataTypeCode() == ITINMetaData.DATATYPECODE.RainfallData) {
                workSession.getRadarCalibrationToolSettings().setRainPanelName(mapPanelSettings.getName());
            }

            // uncalibrated radar data: associate the radar panel name with this panel
            if (mapPanel.getTinGrid() != null
                    && mapPanel.getTinGrid().getTINMetaData().getDataTypeCode() == ITINMetaData.DATATYPECODE.UncalibratedRaderData) {
                workSession.getRadarCalibrationToolSettings().setOriginalRadarPanelName(mapPanelSettings.getName());
            }

            // show calibration dialog
            CalibrationDialog dlg = new CalibrationDialog(null, true, workSession);
            dlg.setLocationRelativeTo(mapPanelFrame);
            dlg.setVisible(true);

            // if user asked to execute, then do the work
            if (dlg.getExitOption() == 0) {
                // No log file is used here; messages go to standard output at every level until
                // the finally block removes the handler.
                configurePrivateLogger(false, null, Level.ALL, System.out);

                CalRad calRad = new CalRad();
                // find the map panels from names
                MapPanel rainMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(workSession.getName(),
                        workSession.getRadarCalibrationToolSettings().getRainPanelName());
                MapPanel origRadarMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(workSession.getName(),
                        workSession.getRadarCalibrationToolSettings().getOriginalRadarPanelName());
                // get the image grid tins
                CalRad.CalRadResults results = calRad.calibrate(rainMapPanel.getTinGrid(),
                        origRadarMapPanel.getTinGrid(),
                        workSession.getRadarCalibrationToolSettings().isOutsideUmbrellaToMissing(),
                        3.0);
                // should we save the original?
                if (workSession.getRadarCalibrationToolSettings().isCopyOriginalRadarImage()) {
                    // save a clone of the uncalibrated image, create new panel
                    ITINGrid savedUncalibratedGrid = origRadarMapPanel.getTinGrid().clone(null, true, true, false, origRadarMapPanel.getCoordinateConverter());
                    // find the map panel from names
                    MapPanel copiedRadarMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(workSession.getName(),
                            workSession.getRadarCalibrationToolSettings().getCopiedRadarPanelName());
                    // we didnt find it
                    if (copiedRadarMapPanel == null) {
                        //try to activate it
                        if (!SessionAndMapPanelHelpers.activateMapPanel(workSession.getName(),
                                workSession.getRadarCalibrationToolSettings().getCopiedRadarPanelName(), true, false)) {
                            // if couldnt activate, create it
                            ArrayList<ErrorMessage> errors = new ArrayList();
                            IMapPanelSettings copiedMapPanelSettings
                                    = origRadarMapPanel.getMapPanelSettings().cloneMapPanel(workSession,
                                            workSession.getRadarCalibrationToolSettings().getCopiedRadarPanelName(),
                                            errors);
                            if (errors.isEmpty()) {
                                workSession.addMapPanel(copiedMapPanelSettings);
                                SessionAndMapPanelHelpers.activateMapPanel(workSession.getName(),
                                        workSession.getRadarCalibrationToolSettings().getCopiedRadarPanelName(), true, false);
                                copiedRadarMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(workSession.getName(),
                                        workSession.getRadarCalibrationToolSettings().getCopiedRadarPanelName());
                            }
                        } else {
                            copiedRadarMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(workSession.getName(),
                                    workSession.getRadarCalibrationToolSettings().getCopiedRadarPanelName());
                        }
                    }
                    // make sure the tin is saved
                    IMapPanelSettings copiedRadarMapPanelSettings = copiedRadarMapPanel.getMapPanelSettings();
                    // Done before setTinGrid so the uncalibrated copy lands in this panel's own
                    // selection cache rather than in one inherited from its parent.
                    useOwnTinSelection(copiedRadarMapPanelSettings);
                    copiedRadarMapPanelSettings.getTinFileSelectionSettingsCache().setTinGrid(savedUncalibratedGrid);
                    // The template passed is the clone's own storage object, which is null on this
                    // branch, so the location falls back to the panel's file search location with
                    // a "rad" extension.
                    if (savedUncalibratedGrid.getTINMetaData().getStorageObject() == null) {
                        Object storageObj = createStorageObjectForImage(savedUncalibratedGrid.getTINMetaData().getStorageObject(),
                                copiedRadarMapPanel.getMapPanelSettings(), savedUncalibratedGrid, "rad");
                        savedUncalibratedGrid.getTINMetaData().setStorageObject(storageObj);

                    }
                }

                // calibrate is always done
                origRadarMapPanel.getTinEditor().calibrateTin(results._adjustedTin);

                //modify the raw radar panel
                Object storageObj = createStorageObjectForImage(origRadarMapPanel.getTinGrid().getTINMetaData().getStorageObject(),
                        origRadarMapPanel.getMapPanelSettings(), origRadarMapPanel.getTinGrid(), "cal");
                origRadarMapPanel.getTinGrid().getTINMetaData().setStorageObject(storageObj);
                TINFactory.writeTINObject(origRadarMapPanel.getTinGrid(), new Object[]{storageObj});
                // MyPrivateLogger is non-null here because configurePrivateLogger ran at the start
                // of this branch.
                MyPrivateLogger.log(Level.INFO, "Calibrated image stored to " + storageObj.toString());

                // should we update/create the difference image?
                if (workSession.getRadarCalibrationToolSettings().isCreateDiffImage()) {
                    // figure out the difference panels name
                    MapPanel diffMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(workSession.getName(),
                            workSession.getRadarCalibrationToolSettings().getRainRadDiffPanelName());
                    // we didnt find it
                    if (diffMapPanel == null) {
                        //try to activate it
                        if (!SessionAndMapPanelHelpers.activateMapPanel(workSession.getName(),
                                workSession.getRadarCalibrationToolSettings().getRainRadDiffPanelName(), true, false)) {
                            // if couldnt activate, create it
                            ArrayList<ErrorMessage> errors = new ArrayList();
                            IMapPanelSettings diffMapPanelSettings
                                    = rainMapPanel.getMapPanelSettings().cloneMapPanel(workSession,
                                            workSession.getRadarCalibrationToolSettings().getRainRadDiffPanelName(),
                                            errors);
                            if (errors.isEmpty()) {
                                workSession.addMapPanel(diffMapPanelSettings);
                                SessionAndMapPanelHelpers.activateMapPanel(workSession.getName(),
                                        workSession.getRadarCalibrationToolSettings().getRainRadDiffPanelName(), true, false);
                                diffMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(workSession.getName(),
                                        workSession.getRadarCalibrationToolSettings().getRainRadDiffPanelName());
                            }
                        } else {
                            diffMapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(workSession.getName(),
                                    workSession.getRadarCalibrationToolSettings().getRainRadDiffPanelName());
                        }
                    }
                    IMapPanelSettings diffMapPanelSettings = diffMapPanel.getMapPanelSettings();
                    useOwnTinSelection(diffMapPanelSettings);
                    // The rain grid's storage object is the template, so a newly derived location
                    // follows the rain image's, tagged with "diff".
                    storageObj = createStorageObjectForImage(rainMapPanel.getTinGrid().getTINMetaData().getStorageObject(),
                            diffMapPanelSettings, results._deltaTin, "diff");
                    results._deltaTin.getTINMetaData().setStorageObject(storageObj);
                    TINFactory.writeTINObject(results._deltaTin, new Object[]{storageObj});
                    List<Object> l = new ArrayList<Object>();
                    l.add(storageObj);

                    // point the difference panel's settings at the stored image
                    TinGridSettingsAdjustmentHelper.modifySettingsForTinList(l, TinGridSettingsAdjustmentHelper.ActionType.replace, diffMapPanelSettings.getTinFileSelectionSettingsCache());
                    // make sure the tin is saved
                    diffMapPanelSettings.getTinFileSelectionSettingsCache().setTinGrid(results._deltaTin);

                    MyPrivateLogger.log(Level.INFO, "Calibrated differences image stored to " + storageObj.toString());
                }

                // save the session settings
                workSession.saveSettings();

                // should we do statistics?
                if (workSession.getRadarCalibrationToolSettings().isCreateStatisticalData()) {
                    // do the statistics
                    results.computeStatistics();
                    // should we write to the console?
                    if (workSession.getRadarCalibrationToolSettings().isWriteToTextPane()) {
                        results.printStatistics(System.out);
                    }
                    // should we write to text file?
                    if (workSession.getRadarCalibrationToolSettings().isWriteToTextfile()) {
                        PrintStream ps = null;
                        try {
                            // PrintStream with a file name creates the file or truncates an
                            // existing one.
                            ps = new PrintStream(workSession.getRadarCalibrationToolSettings().getTextFilename());
                            results.printStatistics(ps);
                        } catch (Exception exception) {
                            // A failure here is logged and does not abort tiling.
                            MyPrivateLogger.log(Level.SEVERE, "Exception while creating statistics.", exception);
                        } finally {
                            if (ps != null) {
                                ps.close();
                            }
                        }
                    }
                }
                // should we tile the panels?
                if (workSession.getRadarCalibrationToolSettings().isTilePanels()) {
                    // find top component for this session
                    ViewRainSessionTopComponent tc = SessionAndMapPanelHelpers.findAssociatedTopComponent(workSession);
                    // process request
                    tc.tileWindows();
                }
            }

        } catch (Exception e) {
            // Logged twice: once to the private console handler and once through a standard logger
            // named after this action's toString.
            MyPrivateLogger.log(Level.SEVERE, "Error while creating calibrated image:" + e.getMessage(), e);
            Logger.getLogger(this.toString()).log(Level.SEVERE, "Error while creating calibrated image:" + e.getMessage(), e);
        } finally {
            // Runs on success, on failure and when the dialog was cancelled, leaving no handler
            // attached between runs.
            deconfigurePrivateLogger();
        }
    }

    /**
     * Create the private logger.
     *
     * @param useLogFile whether to create a log file
     * @param logFile the full path of the log file to use
     * @param logLevel the log level to use
     * @param consoleStream the stream to write messages to
     *
     * @throws Exception
     */
    private void configurePrivateLogger(boolean useLogFile, String logFile, Level logLevel, OutputStream consoleStream) throws Exception {
        // cleanup before configuring
        deconfigurePrivateLogger();

        // Create the private logger, optionally logging to a file.
        MyPrivateLogger = Logger.getLogger("CalibrateImageAction");
        // Without this, records would also reach the root logger's handlers and could appear on
        // the console twice.
        MyPrivateLogger.setUseParentHandlers(false);
        MyPrivateLogger.setLevel(logLevel);
        if (useLogFile) {
            Handler fh = new FileHandler(logFile);
            fh.setLevel(logLevel);
            MyPrivateLogger.addHandler(fh);
            java.util.logging.Formatter formatter = new PrivateLogfileFormatter(PrivateLogfileFormatter.FormatChoice.WithDate, true);
            fh.setFormatter(formatter);
        }
        if (consoleStream != null) {
            java.util.logging.Formatter formatter = new PrivateLogfileFormatter(PrivateLogfileFormatter.FormatChoice.WithDate, true);
            Handler fh = new StreamHandler(consoleStream, formatter);
            fh.setLevel(logLevel);
            MyPrivateLogger.addHandler(fh);
        }
    }

    // close or flush and remove the private logger's handlers
    private void deconfigurePrivateLogger() {
        if (MyPrivateLogger != null) {
            for (int i = MyPrivateLogger.getHandlers().length - 1; i >= 0; i--) {
                // FileHandlers are closed to release their files; StreamHandler.close would close
                // the wrapped stream, here System.out, so those are only flushed.
                if (MyPrivateLogger.getHandlers()[i] instanceof FileHandler) {
                    MyPrivateLogger.getHandlers()[i].close();
                } else {
                    MyPrivateLogger.getHandlers()[i].flush();
                }
                MyPrivateLogger.removeHandler(MyPrivateLogger.getHandlers()[i]);
            }
            // Nulling the reference makes a repeated call a no-op until the next
            // configurePrivateLogger.
            MyPrivateLogger = null;
        }
    }

    public Action createContextAwareInstance(final Lookup context) {
        return new CalibrateImageAction(context);
    }

    /**
     * A panel that inherits its TIN data gets its own selection, so the parent's stays as it is.
     */
    private static void useOwnTinSelection(IMapPanelSettings mps) {
        if (mps.isTinFileSelectionSettingsCacheInherited()) {
            // The new cache is built from the inherited one, so it starts with the same selection.
            mps.setTinFileSelectionSettingsCache(new TinFileSelectionSettingsCache(mps, mps.getTinFileSelectionSettingsCache()));
        }
    }

    /**
     * Returns where an image should be stored: a file path String or a DssDataObject. An existing
     * storage object on the grid is kept; otherwise the location is derived from the template, and
     * when the template is null, from the panel's file search location. Derived String locations
     * get a file name built from the image's begin and end times plus the extension, placed beside
     * the source file.
     */
    private Object createStorageObjectForImage(Object storageObjectTemplate,
            IMapPanelSettings mapPanelSettings,
            ITINGrid tin, String extension) {
        Object storageObj = null;
        // True only when the location is derived rather than taken from the grid, which is when
        // file names and DSS paths get rewritten.
        boolean mutate = false;
        if (tin.getTINMetaData().getStorageObject() != null) {
            storageObj = tin.getTINMetaData().getStorageObject();
        } else {
            mutate = true;
            if (storageObjectTemplate != null) {
                storageObj = storageObjectTemplate;
            } else {
                storageObj = mapPanelSettings.getTinFileSelectionSettingsCache().getSearchLocationForSpecifiedType(TinFileSelectionSettingsCache.REPOSITORYSELECTIONTYPE.FILE);
            }
        }
        // The workstation temp-files directory, which also decides where the DSS file is placed.
        Path dirPath = FileSystems.getDefault().getPath(WorkstationManager.getWorkstationManager().getTempfilesLocation());
        if (storageObj instanceof String) {
            try {
                String obj = (String) storageObj;
                if (obj == null) {
                    obj = dirPath.toString();
                }
                File f = new File(obj);
                // Each time is formatted as day, abbreviated month, four-digit year, underscore,
                // then hours and minutes, so the name reads begin-end.ext.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy_HHmm");
                String filename = sdf.format(tin.getTINMetaData().getImageBegTime()) + "-"
                        + sdf.format(tin.getTINMetaData().getImageEndTime()) + "." + extension;
                if (f.isDirectory()) {
                    Path filePath = FileSystems.getDefault().getPath(dirPath.toString(), filename);
                    obj = filePath.toString();
                } else if (mutate) {
                    Path filePath = FileSystems.getDefault().getPath(f.getParent(), filename);
                    obj = filePath.toString();
                } else if (f.isFile()) {
                    // leave it alone
                }
                return obj;
            } catch (Exception exception) {
                // a location that was to be derived but could not be named is not returned as found
                if (mutate) {
                    // Wraps the failure so the caller's catch logs it and nothing is written.
                    throw new IllegalStateException("Cannot derive a storage location for the image.", exception);
                }
                // otherwise fall through and return the storage object as found
            }
        }
        if (storageObj instanceof DssDataObject) {
            DssDataObject storageObjDss = (DssDataObject) storageObj;
            if (mutate) {
                // The sixth part of the DSS path gets a suffix, so a part "OBS" with extension
                // "cal" becomes "OBS-cal", which keeps calibrated, copied and difference records
                // apart.
                String pathparts[] = DssDataObject.splitPath(storageObjDss.getDssPath());
                pathparts[5] = pathparts[5] + "-" + extension;
                String path = DssDataObject.makePath(pathparts);
                // The DSS file is named "mpvt.dss" in the parent of the temp-files directory.
                Path filePath = FileSystems.getDefault().getPath(dirPath.getParent().toString(), "mpvt.dss");
                // use a fixed dss file name beside the workstation temp directory
                storageObj = new DssDataObject(filePath.toString(), path);
            } else {
                // A grid that already has a DSS location gets a new DssDataObject with the same
                // file name and path instead of the original object.
                storageObj = new DssDataObject(storageObjDss.getDssFileName(), storageObjDss.getDssPath());
            }
        }
        return storageObj;
    }
}
