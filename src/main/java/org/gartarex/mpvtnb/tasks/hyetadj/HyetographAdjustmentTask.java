/*
 * Turns rainfall time series, or a named pattern, into a series of incremental TIN surfaces for
 * the map panel's current TIN. gatherInput shows a settings dialog and stores the chosen settings
 * on the map panel. run then reads those settings and works through a set of stages: retrieval,
 * georeferencing and incremental conversion (or one synthetic pattern hyetograph), a convex hull
 * check, adjustment, correlation, ratioing, mass-curve conversion and surface creation, most of
 * them done by HyetographAdjustmentHelper. Each stage is announced to registered status listeners,
 * any of which can cancel, and the shared AtomicBoolean is polled between stages and by several
 * helpers. The outcome is kept as a three-state Boolean: true for success, false for failure and
 * null for a cancelled run.
 */
package org.gartarex.mpvtnb.tasks.hyetadj;

import hec.data.Units;
import hec.io.TimeSeriesContainer;
import hec.map.aishape.AiShapeObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtbase.tin.spatialUtil.HyetographAdjustmentHelper;
import org.gartarex.mpvtbase.tin.util.IncrementalHyetograph;
import org.gartarex.mpvtgui.dialogs.hyetograph.HyetographSurfaceOptionsDialog;
import org.gartarex.mpvtgui.prefs.pattern.IPatternDefinition;
import org.gartarex.mpvtgui.prefs.workspace.HyetographSurfaceToolSettings;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.util.CancellableEvent;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.GeoDataHelper;
import org.gartarex.mpvtutil.util.PrivateLogger;
import org.gartarex.mpvtutil.util.ProgressEvent;
import org.openide.windows.WindowManager;

/**
 *
 * Task that adjusts hyetographs and creates incremental TIN surfaces from them
 *
 */
public class HyetographAdjustmentTask implements ITaskCancel {

    /**
     * Private logger set up at the start of each run from the tool settings and released in run's
     * finally block. checkCancel and the georeferencing methods write to it, so they must only be
     * called while run has it configured.
     */
    private Logger _logger = null;
    /**
     * Hyetographs whose coordinateSystem differs from this value count as not georeferenced; the
     * code marks such series with -1 and NaN ordinates.
     */
    private static final int LATLONCOORDSYSTEM = 1;//relects the int unmber in a dss record that indicated the coordinate system is lat/long
    private final ICoordinateConversion _cc;
    private final MapPanel _mapPanel;
    /**
     * Result of the last run. It is set to true early in run, lowered to false on any failure and
     * set to null by checkCancel when a cancellation is seen; getTaskSucceeded returns it as is.
     */
    private Boolean _taskSucceeded = null;
    /**
     * Shared cancel flag. It is set by cancelTask, and by run when a listener cancels a status
     * event, and it is passed to several helpers so they can stop early. run never clears it, so
     * once raised it stays raised until cancelTask(false) is called.
     */
    private AtomicBoolean _cancel = new AtomicBoolean(false);
    /**
     * Notified in insertion order by sendStatusEvent; addStatusEventListener keeps each listener
     * in the list at most once.
     */
    private final ArrayList<IStatusChangeListener> _statusListeners = new ArrayList<>();
    /**
     * Passed to the private logger setup so that log output also goes to System.out.
     */
    private boolean _useConsoleOutput;

    /**
     * ctor
     *
     * @param mapPanel map panel to perform operation on
     * @param useConsoleOutput also write log output to the console
     * @param cc used to convert between coordinates
     */
    public HyetographAdjustmentTask(MapPanel mapPanel, boolean useConsoleOutput, ICoordinateConversion cc) {
        _mapPanel = mapPanel;
        _cc = cc;
        _useConsoleOutput = useConsoleOutput;
    }

    /**
     * process the task
     */
    public void run() {
        // The result is reset and then set to true. Later steps only ever lower it to false, or
        // set it to null on cancel.
        _taskSucceeded = null;
        final StringBuilder sb = new StringBuilder();
        _taskSucceeded = true;
        final HyetographSurfaceToolSettings hyetographSurfaceToolSettings
                = _mapPanel.getMapPanelSettings().getHyetographSurfaceToolSettings();

        try {
            // Logger setup comes first because every later step, checkCancel included, logs
            // through _logger. If setup fails, the class logger records the error and the task
            // ends as failed without entering the try block whose finally releases the logger.
            _logger = PrivateLogger.configurePrivateLogger(hyetographSurfaceToolSettings.isUseLogFile(),
                    hyetographSurfaceToolSettings.getLogFile(),
                    hyetographSurfaceToolSettings.getLogLevel(),
                    true,
                    _useConsoleOutput ? System.out : null,
                    false);
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Cannot open log file " + hyetographSurfaceToolSettings.getLogFile(), e);
            _taskSucceeded = false;
            return;
        }

        // One progress event object is reused for all stages. Before each stage its name and
        // message are replaced and its current index is raised by one.
        ProgressEvent statusEvent = new ProgressEvent(this);
        // The hyetograph path sends two more status events than the pattern path (retrieval and
        // georeferencing), which matches the difference between 9 and 7.
        statusEvent.setMaxIndex(
                hyetographSurfaceToolSettings.getTemporalAdjustmentType() == HyetographSurfaceToolSettings.TemporalAdjustmentType.UseHyetographs ? 9 : 7);

        try {
            // Stops before any work if the flag is already raised, for example by an earlier
            // cancelTask(true) that was never cleared.
            if (checkCancel()) {
                return;
            }

            // Filled either with DSS hyetographs converted to incremental form or with the single
            // synthetic pattern hyetograph. The convex hull, adjustment and correlation stages
            // read from this map.
            Map<DssDataObject, IncrementalHyetograph> inputHyetographs = new HashMap<>();

            // Start and end come from the override fields, which gatherInput fills from the TIN
            // metadata when the user left them empty.
            DateRange imageTimes = new DateRange(hyetographSurfaceToolSettings.getImageStartTimeOverride_volatile(), hyetographSurfaceToolSettings.getImageEndTimeOverride_volatile());

            // UseHyetographs reads measured series from DSS. Any other temporal adjustment type
            // builds one synthetic hyetograph from a named pattern instead.
            if (hyetographSurfaceToolSettings.getTemporalAdjustmentType() == HyetographSurfaceToolSettings.TemporalAdjustmentType.UseHyetographs) {
                //get dsses
                _logger.log(Level.OFF, "*********************************************************************************************");
                _logger.log(Level.OFF, "Retrieving Hyetographs");
                statusEvent.setEventName("Retrieving Hyetographs");
                statusEvent.setProgressMessageToDisplay(statusEvent.getEventName() + "\r\n");
                statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
                // sendStatusEvent returns true when a listener cancelled the event. The flag is
                // then raised so that checkCancel records a cancelled result (null) and logs it
                // before run returns.
                if (sendStatusEvent(statusEvent)) {
                    _cancel.set(true);
                    if (checkCancel()) {
                        return;
                    }
                }

                Map<DssDataObject, TimeSeriesContainer> hyetographs = new HashMap<>();
                // Fills the hyetographs map with time series for the configured DSS records over
                // the image time range. The cancel flag is passed so retrieval can stop early, and
                // a false result ends the task as failed.
                if (!HyetographAdjustmentHelper.retrieveHyetographs(hyetographSurfaceToolSettings.getDssDataObjects_volatile(),
                        imageTimes,
                        hyetographs,
                        null,
                        _logger,
                        null,
                        _cancel,
                        true)) {
                    // Failure handling used for every stage: the message goes to the private log
                    // as SEVERE and to the class logger as INFO, the result becomes false, and the
                    // finally block still releases the private logger.
                    sb.setLength(0);
                    sb.append("Fatal error retrieving and processing hyetographs from DSS in routine");
                    _logger.log(Level.SEVERE, sb.toString());
                    Logger.getLogger(this.getClass().getName()).log(Level.INFO, sb.toString());
                    _taskSucceeded = false;
                    return;
                }

                if (checkCancel()) {
                    return;
                }
                // The TIN's Z units are compared with the hyetograph units only to warn about a
                // mismatch.
                String imageUnits = _mapPanel.getTinEditor().getTinGrid().getTINMetaData().getZUnits();
                // Only the first series in HashMap iteration order, which is unspecified, is
                // checked. An empty map makes next() throw, and the outer catch then marks the
                // task as failed.
                TimeSeriesContainer tsc = hyetographs.values().iterator().next();
                // A warning is logged only when the units differ and cannot be converted.
                // Convertible units pass without any message, and the task continues in every
                // case.
                if (!tsc.units.equalsIgnoreCase(imageUnits)) {
                    if (!Units.canConvertBetweenUnits(imageUnits, tsc.units)) {
                        sb.setLength(0);
                        sb.append("The DSS data ").append(" has units of ").append(tsc.units).append(" and the TIN image has units of ").append(imageUnits);
                        sb.append("\r\n         Since the application only uses the hyetograph for ratios the hyetograph will be used even though the units are not consistent");
                        _logger.log(Level.WARNING, sb.toString());
                    }
                }

                _logger.log(Level.OFF, "Retrieving Hyetographs succeeded\n");
                if (checkCancel()) {
                    return;
                }

                //georeference what can be georeferenced
                _logger.log(Level.OFF, "*********************************************************************************************");
                _logger.log(Level.OFF, "Georeferencing Hyetographs");
                statusEvent.setEventName("Georeferencing Hyetographs");
                statusEvent.setProgressMessageToDisplay(statusEvent.getEventName() + "\r\n");
                statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
                if (sendStatusEvent(statusEvent)) {
                    _cancel.set(true);
                    if (checkCancel()) {
                        return;
                    }
                }

                // Georeferencing writes lat/lon into the TimeSeriesContainer objects in place. Any
                // series left outside the lat/lon system makes this call return false.
                if (!georeferenceHyetographs(hyetographs)) {
                    sb.setLength(0);
                    sb.append("Fatal error trying to georeference hyetographs. If they are defined, then they must be georeferenced.");
                    _logger.log(Level.SEVERE, sb.toString());
                    Logger.getLogger(this.getClass().getName()).log(Level.INFO, sb.toString());
                    _taskSucceeded = false;
                    return;
                }

                _logger.log(Level.OFF, "Retrieving Hyetographs succeeded\n");
                if (checkCancel()) {
                    return;
                }

                _logger.log(Level.OFF, "*********************************************************************************************");
                // The conversion below writes incremental hyetographs into inputHyetographs over
                // the image time range, bounded by the configured maximum ratio of missing
                // ordinates.
                _logger.log(Level.OFF, "Converting Hyetographs");
                //convert to incremental
                if (!HyetographAdjustmentHelper.convertToIncremental(imageTimes,
                        hyetographSurfaceToolSettings.getHyetographOrdinateMaxMissingRatio(),
                        hyetographs,
                        null,
                        inputHyetographs,
                        _logger,
                        null)) {
                    sb.setLength(0);
                    sb.append("Fatal error converting hyetographs to incremental");
                    _logger.log(Level.SEVERE, sb.toString());
                    Logger.getLogger(this.getClass().getName()).log(Level.INFO, sb.toString());
                    _taskSucceeded = false;
                    return;
                }

                _logger.log(Level.OFF, "Converting Hyetographs succeeded\n");
                if (checkCancel()) {
                    return;
                }
            } else {
                //no hyetographs are used; create an incremental hyetograph from the pattern
                if (!convertToIncrementalUsingPattern(imageTimes,
                        hyetographSurfaceToolSettings.getPatternName(),
                        hyetographSurfaceToolSettings.getPatternOrdinalCount_volatile(),
                        inputHyetographs,
                        _mapPanel.getTinEditor().getTinGrid(),
                        _cc,
                        _logger)) {
                    sb.setLength(0);
                    sb.append("Fatal error converting pattern to incremental hyetograph");
                    _logger.log(Level.SEVERE, sb.toString());
                    Logger.getLogger(this.getClass().getName()).log(Level.INFO, sb.toString());
                    _taskSucceeded = false;
                    return;
                }
            }//end if hyetographss

            //Checks to see if the hyetographs lie completely within the TIN image
            _logger.log(Level.OFF, "*********************************************************************************************");
            _logger.log(Level.OFF, "Checking convex hull");
            statusEvent.setEventName("Checking convex hull");
            statusEvent.setProgressMessageToDisplay(statusEvent.getEventName() + "\r\n");
            statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
            if (sendStatusEvent(statusEvent)) {
                _cancel.set(true);
                if (checkCancel()) {
                    return;
                }
            }

            // The TIN image extents are used in pattern mode, or when the settings ask for extents
            // defined by the aggregate TIN. Otherwise false is passed to the convex hull check.
            boolean useTinImageExtents = hyetographSurfaceToolSettings.getTemporalAdjustmentType() == HyetographSurfaceToolSettings.TemporalAdjustmentType.UsePatterns
                    || hyetographSurfaceToolSettings.getResultantImageExtents() == HyetographSurfaceToolSettings.ImageExtents.DefinedByAggregateTIN;
            // Receives the TIN grid, the coordinate conversion and the cancel flag. A false result
            // ends the task as failed.
            if (!HyetographAdjustmentHelper.checkConvexHull(inputHyetographs,
                    _mapPanel.getTinEditor().getTinGrid(),
                    _cc,
                    useTinImageExtents,
                    _logger,
                    null,
                    _cancel)) {
                sb.setLength(0);
                sb.append("Fatal error while checking convex hull");
                _logger.log(Level.SEVERE, sb.toString());
                Logger.getLogger(this.getClass().getName()).log(Level.INFO, sb.toString());
                _taskSucceeded = false;
                return;
            }

            _logger.log(Level.OFF, "Convex Hull check succeeeded\n");
            if (checkCancel()) {
                return;
            }

            _logger.log(Level.OFF, "*********************************************************************************************");
            _logger.log(Level.OFF, "Adjusting Hyetographs to define missing ordinates");
            statusEvent.setEventName("Adjusting Hyetographs to define missing ordinates");
            statusEvent.setProgressMessageToDisplay(statusEvent.getEventName() + "\r\n");
            statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
            if (sendStatusEvent(statusEvent)) {
                _cancel.set(true);
                if (checkCancel()) {
                    return;
                }
            }

            //Adjust hyetographs to each other to define missing ordinates
            Map<DssDataObject, IncrementalHyetograph> outputHyetographs = new HashMap<>();
            // Adjusted results go into the separate outputHyetographs map, so the inputs stay
            // unchanged in their own map for the correlation step that follows. Every stage after
            // adjustment works on outputHyetographs.
            if (!HyetographAdjustmentHelper.adjustHyetographs(imageTimes,
                    inputHyetographs,
                    outputHyetographs,
                    _cc,
                    _logger,
                    null,
                    _cancel)) {
                sb.setLength(0);
                sb.append("Fatal error adjusting hyetographs to each other");
                _logger.log(Level.SEVERE, sb.toString());
                Logger.getLogger(this.getClass().getName()).log(Level.INFO, sb.toString());
                _taskSucceeded = false;
                return;
            }

            _logger.log(Level.OFF, "Adjusting Hyetographs succeeded\n");
            if (checkCancel()) {
                return;
            }

            _logger.log(Level.OFF, "*********************************************************************************************");
            // Correlation is the one later stage that takes both the original and the adjusted
            // maps.
            _logger.log(Level.OFF, "Correlating Hyetographs to define missing ordinates");
            statusEvent.setEventName("Correlating Hyetographs to define missing ordinates");
            statusEvent.setProgressMessageToDisplay(statusEvent.getEventName() + "\r\n");
            statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
            if (sendStatusEvent(statusEvent)) {
                _cancel.set(true);
                if (checkCancel()) {
                    return;
                }
            }

            //Correlate the adjusted hyetographs to the original ones
            if (!HyetographAdjustmentHelper.correlateHyetographs(inputHyetographs,
                    outputHyetographs,
                    _logger,
                    null)) {
                sb.setLength(0);
                sb.append("Fatal error correlating the adjusted hyetographs to the orginal ones.");
                _logger.log(Level.SEVERE, sb.toString());
                Logger.getLogger(this.getClass().getName()).log(Level.INFO, sb.toString());
                _taskSucceeded = false;
                return;
            }

            _logger.log(Level.OFF, "Correlating Hyetographs succeeded\n");
            if (checkCancel()) {
                return;
            }

            _logger.log(Level.OFF, "*********************************************************************************************");
            // Ratioing and the mass-curve conversion that follows are given only outputHyetographs
            // and the logger. Neither receives the cancel flag, so a cancel during them is only
            // seen by the checkCancel calls between stages.
            _logger.log(Level.OFF, "Ratioing Hyetographs for creation of subsurfaces");
            statusEvent.setEventName("Ratioing Hyetographs for creation of subsurfaces");
            statusEvent.setProgressMessageToDisplay(statusEvent.getEventName() + "\r\n");
            statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
            if (sendStatusEvent(statusEvent)) {
                _cancel.set(true);
                if (checkCancel()) {
                    return;
                }
            }

            //Ratio the hyetographs for creation of subsurfaces
            if (!HyetographAdjustmentHelper.ratioHyetographs(outputHyetographs,
                    _logger,
                    null)) {
                sb.setLength(0);
                sb.append("Fatal error ratioing hyetographs.");
                _logger.log(Level.SEVERE, sb.toString());
                Logger.getLogger(this.getClass().getName()).log(Level.INFO, sb.toString());
                _taskSucceeded = false;
                return;
            }

            _logger.log(Level.OFF, "Ratioing Hyetographs succeeded\n");
            if (checkCancel()) {
                return;
            }


            _logger.log(Level.OFF, "*********************************************************************************************");
            _logger.log(Level.OFF, "Converting Hyetographs to mass curve");
            statusEvent.setEventName("Converting Hyetographs to mass curve");
            statusEvent.setProgressMessageToDisplay(statusEvent.getEventName() + "\r\n");
            statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
            if (sendStatusEvent(statusEvent)) {
                _cancel.set(true);
                if (checkCancel()) {
                    return;
                }
            }

            //Now convert Hyetograph to mass curve
            if (!HyetographAdjustmentHelper.convertToCumulative(outputHyetographs,
                    _logger,
                    null)) {
                sb.setLength(0);
                sb.append("Fatal error creating mass curves.");
                _logger.log(Level.SEVERE, sb.toString());
                Logger.getLogger(this.getClass().getName()).log(Level.INFO, sb.toString());
                _taskSucceeded = false;
                return;
            }

            _logger.log(Level.OFF, "Convertiong Hyetographs to mass curve succeeded\n");
            if (checkCancel()) {
                return;
            }

            _logger.log(Level.OFF, "*********************************************************************************************");
            _logger.log(Level.OFF, "TIN incremental surface creation");
            statusEvent.setEventName("TIN incremental surface creation");
            statusEvent.setProgressMessageToDisplay(statusEvent.getEventName() + "\r\n");
            statusEvent.setCurrentIndex(statusEvent.getCurrentIndex() + 1);
            if (sendStatusEvent(statusEvent)) {
                _cancel.set(true);
                if (checkCancel()) {
                    return;
                }
            }

            //Finally, create the incremental TIN surfaces
            Object saveObj = null;
            // The output target is a DssDataObject when saving to DSS. Otherwise it is an absolute
            // file path built from the output directory and the filename pattern, and
            // createIncrementalTINSurfaces receives either one as a plain Object.
            if (hyetographSurfaceToolSettings.isImageSaveAsDss_volatile()) {
                // The DSS path is assembled from the configured path parts. The output file's
                // parent directory is then created before any surface is written.
                saveObj = new DssDataObject(hyetographSurfaceToolSettings.getDssOutputFile(), DssDataObject.makePath(hyetographSurfaceToolSettings.getDssPathParts()));

                //ensure that directory that these will be written to is there
                new File(hyetographSurfaceToolSettings.getDssOutputFile()).getParentFile().mkdirs();
            } else {
                //ensure that directory that these will be written to is there
                File imageDirectory = new File(hyetographSurfaceToolSettings.getFileDirectory());
                // mkdirs does not throw when the directory already exists, so repeated runs into
                // the same directory continue normally.
                imageDirectory.mkdirs();
                File imageFile = new File(imageDirectory, hyetographSurfaceToolSettings.getImageFilenamePattern());
                saveObj = imageFile.getAbsolutePath();
            }
            // Surface creation uses the adjusted outputHyetographs, the TIN grid and the image
            // time range, and gets the cancel flag so it can stop partway.
            if (!HyetographAdjustmentHelper.createIncrementalTINSurfaces(imageTimes,
                    _mapPanel.getTinEditor().getTinGrid(),
                    _cc,
                    outputHyetographs,
                    saveObj,
                    _logger,
                    null,
                    _cancel)) {
                sb.setLength(0);
                sb.append("Fatal error creating incremental TIN surfaces.");
                _logger.log(Level.SEVERE, sb.toString());
                Logger.getLogger(this.getClass().getName()).log(Level.INFO, sb.toString());
                _taskSucceeded = false;
                return;
            }

            _logger.log(Level.OFF, "TIN incremental surface creation\n");

            // A cancel raised during the last stage is recorded here, which turns the result from
            // true to null.
            if (checkCancel()) {
                return;
            }

        } catch (Exception e) {
            // Any exception thrown by a stage ends the task as failed, such as the
            // NoSuchElementException from an empty hyetograph map in the unit check.
            _logger.log(Level.SEVERE, "An unexpected error occurred", e);
            _taskSucceeded = false;
        } finally {
            // Runs on every exit from the try block, including the cancel and failure returns, so
            // the private logger is released each time.
            PrivateLogger.deconfigurePrivateLogger(_logger);
        }

    }

    /**
     * allow user to edit settings for Hyetograph adjustment processing
     *
     * @return true if operation should take place
     */
    public boolean gatherInput() {
        // Reads the current settings, fills in defaults and shows the options dialog. The edited
        // settings are stored on the map panel only when the user confirms with OK.
        HyetographSurfaceToolSettings hts = _mapPanel.getMapPanelSettings().getHyetographSurfaceToolSettings();

        //determine if Tin is displaced from its origial position (geo references), if so warn the user
        //that the results may not be what are expected.
        TinEditor tinEditor = _mapPanel.getTinEditor();
        // Only transactions at indices below getTxnInsertPosition are scanned. The loop stops at
        // the first rotate, scale or translate on the XY plane.
        List<TinEditor.TinTxn> editTxns = tinEditor.getEditTxns(true, false);
        boolean movedTIN = false;
        for (int i = 0; i < tinEditor.getTxnInsertPosition(); i++) {
            if (editTxns.get(i).getAction() == TinEditor.EditAction.RotateTinOnXYPlane
                    || editTxns.get(i).getAction() == TinEditor.EditAction.ScaleTinOnXYPlane
                    || editTxns.get(i).getAction() == TinEditor.EditAction.TranslateTinOnXYPlane) {
                movedTIN = true;
                break;
            }
        }
        if (movedTIN) {
            // showConfirmDialog returns 1 (NO_OPTION) when the user picks No. Closing the dialog
            // returns CLOSED_OPTION (-1), which falls through and lets the task go on.
            if (1 == JOptionPane.showConfirmDialog(WindowManager.getDefault().getMainWindow(),
                    "The TIN image has be moved and no longer corresponds to it's original geographic position\r\nIf the hyeotgraphs do not rely on the TIN for their geo positioning the results of this operation will be questionable.\r\n\r\nDo you wish to continue?",
                    "Warning",
                    JOptionPane.YES_NO_OPTION)) {
                return false;
            }
        }

        // Empty time overrides default to the TIN's image begin and end times, so run gets a date
        // range from the TIN when the user sets none.
        if (hts.getImageStartTimeOverride_volatile() == null) {
            hts.setImageStartTimeOverride_volatile(tinEditor.getTinGrid().getTINMetaData().getImageBegTime());
        }
        if (hts.getImageEndTimeOverride_volatile() == null) {
            hts.setImageEndTimeOverride_volatile(tinEditor.getTinGrid().getTINMetaData().getImageEndTime());
        }
        // The DSS save choice follows how the TIN itself is stored: a DssDataObject storage object
        // selects DSS output, and anything else selects image files.
        hts.setImageSaveAsDss_volatile(tinEditor.getTinGrid().getTINMetaData().getStorageObject() instanceof DssDataObject);

        // The settings object is handed to the dialog, and the exit option is read right after
        // setVisible returns.
        HyetographSurfaceOptionsDialog hsod = new HyetographSurfaceOptionsDialog(null, true, hts);
        hsod.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
        hsod.setVisible(true);

        // Only OK stores the dialog's settings on the map panel. Any other exit returns false,
        // although the defaults set above have already been written into hts.
        if (hsod.getExitOption() == JOptionPane.OK_OPTION) {
            _mapPanel.getMapPanelSettings().setHyetographSurfaceToolSettings(hsod.getHyetographSurfaceToolSettings());
            return true;
        }
        return false;
    }

    /**
     * add lat/lons to the hyetographs
     *
     * @param hyetographs hyetographs to georeference
     * @return true if all hyetographs were georeferenced, otherwise false
     */
    private boolean georeferenceHyetographs(Map<DssDataObject, TimeSeriesContainer> hyetographs) {
        // Sources are tried in a fixed order: DSS metadata, then shapefiles, then TIN image point
        // tags. Each later source only touches series not yet in the lat/lon system, so the first
        // source that places a series wins.
        boolean retval = true;
        HyetographSurfaceToolSettings hyetographSurfaceToolSettings = _mapPanel.getMapPanelSettings().getHyetographSurfaceToolSettings();

        if (hyetographSurfaceToolSettings.isUseDssPathMetadataForLocationInformation()) {
            retval = georeferenceHyetographsUsingDssMetadata(hyetographs);
            if (!retval) {
                return retval;
            }
        } else {
            // When DSS metadata is not used, every series is first reset to unreferenced.
            // Coordinates stored in the DSS records are discarded, and only the later sources can
            // place the series.
            for (TimeSeriesContainer hyet : hyetographs.values()) {
                hyet.coordinateSystem = -1;
                hyet.yOrdinate = Double.NaN;
                hyet.xOrdinate = Double.NaN;
            }
        }

        // A false return from any source stops georeferencing at once with false.
        if (hyetographSurfaceToolSettings.isUseShapefileForLocationInformation()) {
            retval = georeferenceHyetographsUsingShapefiles(hyetographs);
            if (!retval) {
                return retval;
            }
        }

        if (hyetographSurfaceToolSettings.isUseAggregateImageForLocationInformation()) {
            retval = georeferenceHyetographsUsingTimeImage(hyetographs);
            if (!retval) {
                return retval;
            }
        }

        // Final pass over all series: an out-of-hull hemisphere test, followed by the lat/lon
        // requirement.
        MinMaxBoxLL hullExtentLL = _mapPanel.getTinGrid().getHullExtentLL();
        //final makes sure all coordinates are set
        for (TimeSeriesContainer hyet : hyetographs.values()) {
            //check whether the hyetograph lies outside the hull extents
            if (hyet.xOrdinate < hullExtentLL.min().getLon() || hyet.xOrdinate > hullExtentLL.max().getLon()) {
                if (hyet.yOrdinate < hullExtentLL.min().getLat() || hyet.yOrdinate > hullExtentLL.max().getLat()) {
                    //check if neg hyet and pos tin, or if pos hyet and neg tin, not allowed
                    if ((hyet.xOrdinate < 0 && hullExtentLL.min().getLon() > 0)
                            || (hyet.xOrdinate > 0 && hullExtentLL.min().getLon() < 0)
                            || (hyet.yOrdinate < 0 && hullExtentLL.min().getLat() > 0)
                            || (hyet.yOrdinate > 0 && hullExtentLL.min().getLat() < 0)) {
                        _logger.log(Level.WARNING, "The dss metadata for {0} contains coordinate system info for a different hemisphere than the TIN image perimeter is in and will not be used.", hyet.fullName);
                        hyet.coordinateSystem = -1;
                        hyet.yOrdinate = Double.NaN;
                        hyet.xOrdinate = Double.NaN;
                    } else {
                        // A series outside the hull whose signs agree with the hull minimum keeps
                        // its coordinates; only a FINE message is written.
                        _logger.log(Level.FINE, "The dss metadata for {0} is outside of the perimeter of the TIN image. This is normal for a typical dataset as long as not all fall outside the boundary", hyet.fullName);
                    }
                }
            }
            // Every series must end in the lat/lon system. Each one that does not is logged, and
            // the loop goes on, so all failures are reported in one pass before false is returned.
            if (hyet.coordinateSystem != LATLONCOORDSYSTEM) {
                _logger.log(Level.SEVERE, "The dss record {0} was not able to be georeferenced.", hyet.fullName);
                retval = false;
            }
        }

        return retval;
    }

    /**
     * look through the dss metadata to see if the file has spatial defined in
     * it
     *
     * @param hyetographs hyetogrpahs to tag if spatial info is found
     */
    private boolean georeferenceHyetographsUsingDssMetadata(Map<DssDataObject, TimeSeriesContainer> hyetographs) {
        _logger.log(Level.INFO, "");
        _logger.log(Level.INFO, "***Started georeferencing hyetographs using DSS metadata");

        // retval is never changed, so this source always returns true. Its only effect is to keep
        // lat/lon coordinates from the DSS records and clear all others.
        boolean retval = true;
        StringBuilder sb = new StringBuilder();
        int initialUnrefCount = hyetographs.values().size();
        int finalUnrefCount = 0;
        for (TimeSeriesContainer hyet : hyetographs.values()) {
            if (hyet.coordinateSystem != LATLONCOORDSYSTEM) {
                // Only positive coordinate system codes other than lat/lon earn a log message;
                // zero or negative codes are cleared silently.
                if (hyet.coordinateSystem > 0) {
                    _logger.log(Level.FINE, "The dss metadata for {0} was not used to georeference the coordinates because that coordinate system is not currently supported for this task.", hyet.fullName);
                }
                hyet.coordinateSystem = -1;
                hyet.xOrdinate = Double.NaN;
                hyet.yOrdinate = Double.NaN;
                // finalUnrefCount counts the series cleared here, while initialUnrefCount is the
                // total number of series. Their difference in the FINEST message is the number of
                // series the metadata placed.
                finalUnrefCount++;
            } else {
                sb.setLength(0);
                sb.append("DSS metadata contained coordinates for ").append(hyet.fullName).append(" setting coordinates. lon:").append(hyet.xOrdinate).append("  lat: ").append(hyet.yOrdinate);
                _logger.log(Level.FINER, sb.toString());
            }
        }

        sb.setLength(0);
        sb.append("Finished processing DSS metadata. un-georeferenced hyetograph count initial: ").append(initialUnrefCount).append(" final: ").append(finalUnrefCount);
        _logger.log(Level.FINEST, sb.toString());

        _logger.log(Level.INFO, "***Finished georeferencing hyetographs using DSS metadata");
        return retval;
    }

    /**
     * georeference hyetographs by matching their locations to point shapes in
     * the shapefile(s); the first point of a matching shape is used
     *
     * @param hyetographs hyetogrpahs to apply info found in shapefiles
     */
    private boolean georeferenceHyetographsUsingShapefiles(Map<DssDataObject, TimeSeriesContainer> hyetographs) {
        _logger.log(Level.INFO, "");
        _logger.log(Level.INFO, "***Started georeferencing hyetographs using shapefile");
        boolean retval = true;
        HyetographSurfaceToolSettings hyetographSurfaceToolSettings = _mapPanel.getMapPanelSettings().getHyetographSurfaceToolSettings();
        StringBuilder sb = new StringBuilder();
        try {
            // Keyed by the upper-cased location (B part) of each series that is still
            // unreferenced, so matching against shapefile names ignores case.
            Map<String, TimeSeriesContainer> unReferencedHyetographs = new HashMap<>();
            //set up work to do
            Iterator entryIterator = hyetographs.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<DssDataObject, TimeSeriesContainer> hyet = (Map.Entry<DssDataObject, TimeSeriesContainer>) entryIterator.next();
                // On cancel this returns true at once, which leaves every series not yet matched
                // unreferenced.
                if (checkCancel()) {
                    return true;
                }
                if (hyet.getValue().coordinateSystem != LATLONCOORDSYSTEM) {
                    // Two unreferenced series whose locations are equal apart from case cannot be
                    // told apart by name. Each clash is logged and the loop continues, so all
                    // clashes are reported before false is returned; the later series replaces the
                    // earlier one in the map.
                    if (unReferencedHyetographs.containsKey(hyet.getValue().location.toUpperCase())) {
                        sb.setLength(0);
                        sb.append("The DSS path ").append(hyet.getKey()).append(" has the same location (B Part) as ").append(unReferencedHyetographs.get(hyet.getValue().location.toUpperCase())).append(" and can therefore not be georeferenced correctly using shapefiles. Each hyetograph must be located at a different geographic coordinate.");
                        _logger.log(Level.SEVERE, sb.toString());
                        retval = false;
                    }
                    unReferencedHyetographs.put(hyet.getValue().location.toUpperCase(), hyet.getValue());
                }
            }

            if (!retval) {
                return retval;
            }
            int initialUnrefCount = unReferencedHyetographs.size();
            sb.setLength(0);
            sb.append("Processing shapefile/shapefile container ").append(hyetographSurfaceToolSettings.getShapefileForLocationInformation());
            _logger.log(Level.OFF, sb.toString());

            List<IGeoData> shapefiles = new ArrayList<>();

            try {
                // The setting is first read as a shapefile container, through the second argument,
                // and any exception from that attempt is ignored. An empty result leads to a
                // second attempt that reads the setting as a single shapefile, through the first
                // argument.
                shapefiles = GeoDataFactory.getGeoDataProcessors(null,
                        hyetographSurfaceToolSettings.getShapefileForLocationInformation(),
                        WorkstationManager.getWorkstationManager().getTempfilesLocation(),
                        GeoDataFactory.FILEOVERWRITEOPTION.never, true);

            } //not a shapefile container collection
            catch (Exception ignore) {
            }

            if (shapefiles.isEmpty()) {
                shapefiles = GeoDataFactory.getGeoDataProcessors(hyetographSurfaceToolSettings.getShapefileForLocationInformation(),
                        null,
                        WorkstationManager.getWorkstationManager().getTempfilesLocation(),
                        GeoDataFactory.FILEOVERWRITEOPTION.never, true);
            }

            // When neither attempt yields data, the result becomes false and the loop below has
            // nothing to process. The method then returns false after logging the counts.
            if (shapefiles.isEmpty()) {
                _logger.log(Level.SEVERE, "The shapefile/shapefile container specified is invalid.");
                retval = false;
            }

            for (IGeoData shapefile : shapefiles) {
                if (checkCancel()) {
                    return true;
                }
                sb.setLength(0);
                sb.append("Processing shapefile ").append(shapefile.getMapContainerDisplayName());
                _logger.log(Level.OFF, sb.toString());
                List<AiShapeObject> shapes = shapefile.getShapesRaw();
                for (AiShapeObject shape : shapes) {
                    // The type is checked shape by shape. The first non-point shape ends
                    // processing of that whole shapefile through break, while matches made by
                    // earlier shapes in it are kept.
                    if (shapefile.getShapeType(shape) != IGeoData.SHAPETYPE.point) {
                        sb.setLength(0);
                        sb.append("Skipping shapefile ").append(shapefile.getMapContainerDisplayName()).append(" because shape type is ").append(shapefile.getShapeType(shape).toString());
                        _logger.log(Level.FINEST, sb.toString());
                        break;
                    }

                    Map<String, Object> segmentMetaData = shapefile.getSegmentMetaData(shape);

                    // The location name comes from the shape's attribute metadata and is matched,
                    // upper-cased, against the unreferenced map.
                    Object mapObjectLocationName = GeoDataHelper.getMapObjectLocationName(segmentMetaData);
                    if (mapObjectLocationName != null) {
                        TimeSeriesContainer tsc = unReferencedHyetographs.get(mapObjectLocationName.toString().toUpperCase());
                        if (tsc != null) {
                            // Only the first converted point is used. The matched series is
                            // removed from the map afterwards, so a later shape with the same
                            // name, in this shapefile or another, cannot overwrite it.
                            List<ILatLonPoint> points = shapefile.convertRawShapeToLL(shape, 0, null, false);
                            tsc.coordinateSystem = LATLONCOORDSYSTEM;
                            tsc.xOrdinate = points.get(0).getLon();
                            tsc.yOrdinate = points.get(0).getLat();
                            sb.setLength(0);
                            sb.append("Found match for ").append(mapObjectLocationName).append(" setting coordinates. lon:").append(points.get(0).getLon()).append("  lat: ").append(points.get(0).getLat());
                            _logger.log(Level.FINER, sb.toString());
                            // Removal uses the series' own location upper-cased, which is the same
                            // key that was looked up.
                            unReferencedHyetographs.remove(tsc.location.toUpperCase());
                            sb.setLength(0);
                            sb.append("Removing ").append(mapObjectLocationName).append(" from unreferenced map container");
                            _logger.log(Level.FINEST, sb.toString());
                        }
                    }
                }
            }
            int finalUnrefCount = unReferencedHyetographs.size();

            sb.setLength(0);
            sb.append("Finished processing shapefiles. un-georeferenced hyetograph count initial: ").append(initialUnrefCount).append(" final: ").append(finalUnrefCount);
            _logger.log(Level.FINEST, sb.toString());

            return retval;
        } catch (Exception exception) {
            _logger.log(Level.SEVERE, "Error processing shapefile container", exception);
            retval = false;
            return retval;
        } finally {
            _logger.log(Level.INFO, "***Finished georeferencing hyetographs using shapefile");
        }
    }

    /**
     * georeference hyetographs by matching their locations to the tags of the
     * TIN image points
     *
     * @param hyetographs hyetographs to apply info found in the TIN image
     */
    private boolean georeferenceHyetographsUsingTimeImage(Map<DssDataObject, TimeSeriesContainer> hyetographs) {
        _logger.log(Level.INFO, "");
        _logger.log(Level.INFO, "***Started georeferencing hyetographs using TIN image");
        boolean retval = true;
        StringBuilder sb = new StringBuilder();
        _mapPanel.getMapPanelSettings().getHyetographSurfaceToolSettings();
        ITINGrid tinGrid = _mapPanel.getTinEditor().getTinGrid();
        // Point tags are only read from ungridded TINs. For any other grid type nothing is changed
        // and true is returned, so the final checks in georeferenceHyetographs still run.
        if (tinGrid.getTINMetaData().getGridType() != ITINGrid.GridType.UnGridded) {
            _logger.log(Level.ALL, "The TIN image does not contain any information which can be correlated to hyetograph locations. No georeferencing will be attempted.");
            return true;
        }
        try {
            Map<String, TimeSeriesContainer> unReferencedHyetographs = new HashMap<>();
            //set up work to do
            Iterator entryIterator = hyetographs.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<DssDataObject, TimeSeriesContainer> hyet = (Map.Entry<DssDataObject, TimeSeriesContainer>) entryIterator.next();
                if (checkCancel()) {
                    return true;
                }
                // Follows the same duplicate-location rule as the shapefile source: every clash is
                // logged, and then false is returned.
                if (hyet.getValue().coordinateSystem != LATLONCOORDSYSTEM) {
                    if (unReferencedHyetographs.containsKey(hyet.getValue().location.toUpperCase())) {
                        sb.setLength(0);
                        sb.append("The DSS path ").append(hyet.getKey()).append(" has the same location (B Part) as ").append(unReferencedHyetographs.get(hyet.getValue().location.toUpperCase())).append(" and can therefore not be georeferenced correctly using the TIM image. Each hyetograph must be located at a different geographic coordinate.");
                        _logger.log(Level.SEVERE, sb.toString());
                        retval = false;
                    }
                    unReferencedHyetographs.put(hyet.getValue().location.toUpperCase(), hyet.getValue());
                }
            }

            if (!retval) {
                return retval;
            }
            int initialUnrefCount = unReferencedHyetographs.size();

            for (ITINPoint pnt : tinGrid.getTinPoints()) {
                // Each TIN point tag is cast to String, and a tag of another type throws
                // ClassCastException, which the catch below turns into false. A match takes the
                // point's own lon/lat and removes the series from the map, so only the first
                // tagged point with that name is used.
                String name = (String) pnt.getTag(false, _cc);
                if (name != null) {
                    name = name.toUpperCase();
                    TimeSeriesContainer tsc = unReferencedHyetographs.get(name);
                    if (tsc != null) {
                        tsc.coordinateSystem = LATLONCOORDSYSTEM;
                        tsc.xOrdinate = pnt.getLon();
                        tsc.yOrdinate = pnt.getLat();
                        sb.setLength(0);
                        sb.append("Found match for ").append(name).append(" setting coordinates. lon:").append(pnt.getLon()).append("  lat: ").append(pnt.getLat());
                        _logger.log(Level.FINER, sb.toString());
                        unReferencedHyetographs.remove(tsc.location.toUpperCase());
                        sb.setLength(0);
                        sb.append("Removing ").append(name).append(" from unreferenced map container");
                        _logger.log(Level.FINEST, sb.toString());
                    }
                }
            }

            int finalUnrefCount = unReferencedHyetographs.size();

            sb.setLength(0);
            sb.append("Finished processing TIN image for georeferencing. un-georeferenced hyetograph count initial: ").append(initialUnrefCount).append(" final: ").append(finalUnrefCount);
            _logger.log(Level.FINEST, sb.toString());

            return retval;
        } catch (Exception exception) {
            _logger.log(Level.SEVERE, "Error processing TIM image for georeferencing purpose.", exception);
            retval = false;
            return retval;
        } finally {
            _logger.log(Level.INFO, "***Finished georeferencing hyetographs using TIN image");
        }
    }

    /**
     * Convert the named pattern to an incremental hyetograph
     *
     * @param imageTime image starting and ending time
     * @param patternName name of the pattern to use
     * @param patternOrdinalCount number of ordinals to use
     * @param inputHyetographs map to which the created hyetograph is added
     * @param tinGrid corrdinate syetem tso use
     * @param coordConv coordinate converion used to convert to/from tin
     * coordiantes and lat/lon
     * @param logger logger to which to post mesages
     * @return true of processed ok, ohterwise false
     */
    private static boolean convertToIncrementalUsingPattern(DateRange imageTime,
            String patternName,
            int patternOrdinalCount,
            Map<DssDataObject, IncrementalHyetograph> inputHyetographs,
            ITINGrid tinGrid,
            ICoordinateConversion coordConv,
            Logger logger) {
        // The pattern is looked up by name in the workstation's pattern manager. An unknown name
        // ends with false before anything is added to inputHyetographs.
        IPatternDefinition pattern = WorkstationManager.getWorkstationManager().getPatternManager().getPattern(patternName);
        if (pattern == null) {
            logger.log(Level.SEVERE, "The pattern '" + patternName + "' specified does not exist.");
            return false;
        }
        // The smoothed pattern is requested with patternOrdinalCount, but the size of the returned
        // list, not the count, sets the time step below.
        List<Double> smoothedPattern = pattern.getSmoothedPattern(patternOrdinalCount);

        //pseudo hyetograph spread out over image range
        double increment = (double) (imageTime.getEndDate().getTime() - imageTime.getStartDate().getTime()) / (double) smoothedPattern.size();
        // The image range is split into equal steps, one per pattern value. A zero entry sits at
        // the start time and value i is placed at start + round(step * (i + 1)), so the last value
        // lands on the end time. For a 6-hour range (21,600,000 ms) and 4 values, the step is
        // 5,400,000 ms, giving entries at 0, 1.5, 3, 4.5 and 6 hours.
        TreeMap<Date, Double> incrHyet = new TreeMap<>();
        incrHyet.put(new Date(imageTime.getStartDate().getTime()), 0.d);
        for (int i = 0; i < smoothedPattern.size(); i++) {
            // Each offset is rounded from the start time on its own, rather than adding a rounded
            // step repeatedly, so rounding errors do not build up along the series.
            long adder = imageTime.getStartDate().getTime() + Math.round(increment * (double) (i + 1));
            incrHyet.put(new Date(adder), smoothedPattern.get(i));
        }

        //create quasi hyetograph of pattern to be processed
        MinMaxBoxLL hullExtentLL = tinGrid.getHullExtentLL();
        // The synthetic series is placed at the center of the TIN hull's lat/lon box. For
        // longitudes -100 to -98 and latitudes 30 to 32, it sits at lon -99, lat 31.
        IncrementalHyetograph ih = new IncrementalHyetograph(patternName + " pattern",
                0.5d * (hullExtentLL.max().getLon() + hullExtentLL.min().getLon()),
                0.5d * (hullExtentLL.max().getLat() + hullExtentLL.min().getLat()),
                incrHyet);
        // A DssDataObject with a fixed file name, and a path made from the pattern name and
        // SYNTHETIC, keys the entry, so inputHyetographs holds it like a DSS record.
        DssDataObject dobj = new DssDataObject("~Pattern-hyetograph~", "/" + patternName + "////SYNTHETIC/");
        inputHyetographs.put(dobj, ih);

        // The helper's analyze step runs over the whole map for the same image range, including
        // any entries already present. Its boolean is logged and returned as this method's result.
        boolean bRet = HyetographAdjustmentHelper.analyze(imageTime,
                inputHyetographs,
                0,
                logger,
                null);

        logger.log(Level.OFF, "Analyzing Hyetograph pattern {0}\n", bRet ? "succeeded" : "failed");
        return bRet;
    }

    @Override
    public void cancelTask(boolean cancelTask) {
        // Passing false clears the flag, which is the only way shown here to reset it between
        // runs.
        _cancel.set(cancelTask);
    }

    /**
     * return indicator that task was cancelled
     *
     * @return task cancelled
     */
    public boolean isTaskCancelled() {
        // Reads the shared flag, so it also reports cancels raised by status listeners during run.
        return _cancel.get();
    }

    /**
     * allow toolbox to pick up status events from this task
     *
     * @param newListener handle to display object
     */
    public void addStatusEventListener(IStatusChangeListener newListener) {
        // Removing the listener first keeps it from being registered twice. Re-adding an existing
        // listener moves it to the end of the notification order.
        removeStatusEventListener(newListener);
        _statusListeners.add(newListener);
    }

    /**
     * remove status listener, for example when closing a toolbox
     *
     * @param newListener object to remove
     */
    public void removeStatusEventListener(IStatusChangeListener newListener) {
        _statusListeners.remove(newListener);
    }

    /**
     * Listeners are called in registration order, and notification stops at the first one that
     * marks the event cancelled, so later listeners do not see that event. The method returns true
     * in that case so run can raise the cancel flag.
     */
    private boolean sendStatusEvent(CancellableEvent event) {
        for (IStatusChangeListener listener : _statusListeners) {
            listener.StatusChanged(event);
            if (event.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a raised flag into a cancelled result (null) and logs it, but does not clear the flag.
     */
    private boolean checkCancel() {
        if (_cancel.get()) {
            _taskSucceeded = null;
            _logger.log(Level.OFF, "Task Cancelled");
            return true;
        }
        return false;
    }

    /**
     * Null before any run and after a cancel, false after a failure, and true otherwise; during a
     * run it reads true until a failure or cancel changes it.
     */
    public Boolean getTaskSucceeded() {
        return _taskSucceeded;
    }
}
