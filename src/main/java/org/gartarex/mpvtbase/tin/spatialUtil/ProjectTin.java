/*
 * Reprojects a series of base TINs onto the point layout of one projection grid and writes one
 * output per base image. The edits held by the composite editor are carried over to each base
 * image in one of two ways. When the editor has transactions for the (false, true) query,
 * projectTinImages rolls the composite back to build an unedited clone. It then records, per
 * point, how the edits changed Z and applies that change plus the XY edits to each base image.
 * Otherwise adjustSubGridsForPositionOnly only replays XY edits on each image read. Both paths
 * report progress through one shared status event, stop on the cancel flag or a listener's cancel,
 * and collect messages in a shared error list.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.ICancellableEvent;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IProgressEvent;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNMetaData;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.util.CancellableEvent;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.PatternMatch;

/**
 * Runs as a cancellable task. run() only calls projectTinImages, so callers read the outcome
 * through getErrors(). As a status listener, it relays progress events raised by nested work to
 * its own listeners.
 */
public class ProjectTin implements ITaskCancel, Runnable, IStatusChangeListener {

    /**
     * Event names and starting messages for the three progress stages: preparing the composite,
     * reading a base image, and writing its projection.
     */
    private static final String PROCESSINGCOMPOSITETIN = "Processing composite TIN";
    private static final String PROCESSINGBASETIN = "Processing base TIN";
    private static final String PROCESSINGPROJECTION = "Projecting base TIN";
    /**
     * Listeners receive every status event in registration order, and any one of them can cancel
     * the run.
     */
    private final ArrayList<IStatusChangeListener> _statusListeners = new ArrayList<>();
    /**
     * Set through cancelTask. It is checked between stages and passed on to nested events in
     * StatusChanged; a set flag makes the loops return the error list rather than null.
     */
    private boolean _cancelTask = false;
    /**
     * Editor over the composite grid. projectTinImages moves its transaction insert position and
     * puts it back in its finally block.
     */
    private final TinEditor _tinEditor;
    /**
     * Target grid whose point Z values, point status and metadata are overwritten for each base
     * image before it is written. The same object serves every image.
     */
    private final ITINGrid _tinGridProjection;
    private final Object[] _dataObjectsToRead;
    /**
     * Either a DssDataObject or a String path pattern. Any other type leaves the per-image storage
     * object null.
     */
    private final Object _outputStorageObject;
    private final String _outputStorageUnits;
    /**
     * Accumulates across calls and is never cleared. The same list instance is returned by both
     * processing paths.
     */
    private final List<String> _errors = new ArrayList<>();
    /**
     * Single event reused for every stage. Its name, index and message are changed in place before
     * each send.
     */
    TinComputationEvent _statusEvent = new TinComputationEvent(this);

    /**
     * Keeps the given references as they are; the projection grid and editor are modified during
     * the run.
     */
    public ProjectTin(
            TinEditor tinEditor, ITINGrid tinGridProjection, Object[] dataObjectsToRead, Object outputStorageObject, String outputStorageUnits) {
        _tinEditor = tinEditor;
        _tinGridProjection = tinGridProjection;
        _dataObjectsToRead = dataObjectsToRead;
        _outputStorageObject = outputStorageObject;
        _outputStorageUnits = outputStorageUnits;
    }

    public void cancelTask(boolean cancelTask) {
        _cancelTask = cancelTask;
    }

    public boolean isTaskCancelled() {
        return _cancelTask;
    }

    /**
     * The returned list is discarded here. It stays reachable through getErrors().
     */
    @Override
    public void run() {
        projectTinImages();
    }

    public List<String> getErrors() {
        return _errors;
    }

    /**
     * Relays a nested event. It first marks the event cancelled if this task is cancelled. For
     * progress events it briefly swaps in the nested name and appends the nested message to the
     * current stage message. For example, "Processing base TIN: a" plus "Reading" becomes
     * "Processing base TIN: a\r\nReading". If a listener cancels, the nested event is cancelled
     * too.
     */
    @Override
    public void StatusChanged(ICancellableEvent cancellableEvent) {
        if (_cancelTask) {
            cancellableEvent.requestCancel(true);
        }
        if (cancellableEvent instanceof IProgressEvent) {
            IProgressEvent ipe = (IProgressEvent) cancellableEvent;
            String origEventName = _statusEvent.getEventName();
            String origProgressMessage = _statusEvent.getProgressMessageToDisplay();
            _statusEvent.setEventName(ipe.getEventName());
            _statusEvent.setProgressMessageToDisplay(origProgressMessage + "\r\n" + ipe.getProgressMessageToDisplay());
            if (sendStatusEvent(_statusEvent)) {
                cancellableEvent.requestCancel(true);
            }
            // Restores the stage's own name and message so the next outer send is not polluted by
            // the nested text.
            _statusEvent.setEventName(origEventName);
            _statusEvent.setProgressMessageToDisplay(origProgressMessage);
        }
    }

    /**
     * Returns the error list, which may be empty, or null when a listener cancels through
     * sendStatusEvent. The composite editor's position is restored on every exit from the try
     * block, including early returns.
     */
    public List<String> projectTinImages() {
        // With nothing to read, no editor state is touched and a single error is returned.
        if (_dataObjectsToRead == null || _dataObjectsToRead.length == 0) {
            _errors.add("The data objects used to create the composite image must be defined.");
            return _errors;
        } else // If no editTxns are present, then just adjust the output grid position relative to the composite grid and save it
        if (_tinEditor.getEditTxns(false, true).isEmpty()) {
            return adjustSubGridsForPositionOnly();
        }

        // The editor's own grid. Rolling the editor back and forward changes this object in place.
        ITINGrid compositeGrid = _tinEditor.getTinGrid();
        // The position to restore at the end, and the number of transactions to replay after the
        // rollback.
        int originalTxnLoc = _tinEditor.getTxnInsertPosition();
        // These flags tell the finally block which kind of roll-forward must be replayed. Both are
        // set once the rollback has started.
        boolean compositeGridZNeedsRollForward = false;
        boolean compositeGridXYNeedsRollForward = false;
        // One converter, taken from the composite's metadata, is used for all point and triangle
        // lookups below, including those on base images.
        ICoordinateConversion cc = compositeGrid.getTINMetaData().getStorageToLLConverter();

        // This chunk of code summarizes the orignal z change amounts from the composite grid.
        // We will read all full grids back in, apply the editors at the top of the current
        // stack, then do the inverse of the Z / XY calculations below and then save the
        // resulting grid (which should have the same points as the current selectedGrid).
        _statusEvent.setEventName(PROCESSINGCOMPOSITETIN);
        _statusEvent.setMaxIndex(_dataObjectsToRead.length);
        _statusEvent.setProgressMessageToDisplay(PROCESSINGCOMPOSITETIN);
        _statusEvent.setCurrentIndex(0);
        // A cancel here returns null before any edit has been rolled back.
        if (sendStatusEvent(_statusEvent)) {
            return null;
        }

        try {
            ITINGrid clonedCompositeGrid = null;
            // Rollback all the edits, the current rollback level has been saved.
            while (_tinEditor.canRollback()) {
                _tinEditor.rollback(false);
            }
            // Roll forward the Z changes and get a summary, then roll back to this point.
            compositeGridZNeedsRollForward = true;
            compositeGridXYNeedsRollForward = true;
            // The first argument is true only when the editor had applied transactions before the
            // rollback.
            compositeGrid.computeHullExtent((originalTxnLoc > 0), false);
            // Clone the rolled back composite grid
            try {
                // Snapshot of the composite with no edits applied. It is the baseline for the
                // per-point change and later becomes the grid every base image is written into.
                clonedCompositeGrid = compositeGrid.clone(null, true, true, true, cc);
            } catch (Exception ex) {
                String error = "Error cloning composite image during reproject image and save task.";
                _errors.add(error);
                Logger.getLogger(ProjectTin.class.toString()).log(Level.SEVERE, error, ex);
                return _errors;
            }
            // Replays the transactions up to the saved position using the (false, false, true)
            // roll-forward. After that only the XY flag stays set for the finally block.
            while (_tinEditor.getTxnInsertPosition() < originalTxnLoc) {
                _tinEditor.rollforward(false, false, true);
            }
            compositeGridZNeedsRollForward = false;

            compositeGrid.computeHullExtent((originalTxnLoc > 0), false);
            // Per point change of the edited composite against the clone: an offset where the
            // unedited Z is near zero, otherwise a ratio; zero multiplier where the composite Z is zero.
            double[] delta = new double[compositeGrid.getTinPoints().size()];
            double[] multiplier = new double[compositeGrid.getTinPoints().size()];
            // For consistent grids the unedited Z is found by direct grid index; otherwise it is
            // interpolated from an enclosing triangle of the clone.
            boolean consistentGrid = AddTin.isConsistentGrid(clonedCompositeGrid.getTINMetaData(), compositeGrid.getTINMetaData());
            Triangle enclosingTriangle = null;
            if (_cancelTask) {
                return _errors;
            }
            // Both arrays are indexed by composite point order and are later read with the clone's
            // point indexes, so the two point lists must line up. A point whose baseline lookup
            // fails keeps NaN in both arrays.
            for (int i = 0; i < compositeGrid.getTinPoints().size(); i++) {
                delta[i] = Double.NaN;
                multiplier[i] = Double.NaN;
                if (compositeGrid.getTinPoints().get(i).getZ() == 0.0) {
                    multiplier[i] = 0.0;
                } else {
                    double d;
                    if (consistentGrid) {
                        try {
                            IXYPoint p = compositeGrid.getTinPoints().get(i).getXY(compositeGrid.getTINMetaData().getStorageToLLConverter());
                            int clonedCompositeGridIdx = ((ITRNMetaData) clonedCompositeGrid.getTINMetaData()).gridValToIdx(p);
                            d = clonedCompositeGrid.getTinPoints().get(clonedCompositeGridIdx).getZ();
                        } catch (Exception exception) {
                            continue;
                        }
                    } else {
                        try {
                            // Reuses the last triangle while consecutive points fall inside it. A
                            // lookup exception is swallowed, so a failed first lookup leaves the
                            // triangle null and the point is skipped.
                            if (enclosingTriangle == null || !enclosingTriangle.isPointInTriangle((ILatLonPoint) compositeGrid.getTinPoints().get(i), cc)) {
                                enclosingTriangle = clonedCompositeGrid.getEnclosingTriangle((ILatLonPoint) compositeGrid.getTinPoints().get(i), 1e-06, cc);
                            }
                        } catch (Exception eexception) {
                        }
                        if (enclosingTriangle == null) {
                            continue;
                        }
                        try {
                            d = enclosingTriangle.calculateZValue((ILatLonPoint) compositeGrid.getTinPoints().get(i), cc);
                        } catch (Exception exception) {
                            continue;
                        }
                    }
                    // Example: edited Z 12 over baseline 10 gives multiplier 1.2. Edited Z 3 over
                    // a baseline below 1e-06 gives delta of about 3, since a ratio against near
                    // zero would blow up.
                    if (Math.abs(d) < 1e-06) {
                        delta[i] = compositeGrid.getTinPoints().get(i).getZ() - d;
                    } else {
                        multiplier[i] = compositeGrid.getTinPoints().get(i).getZ() / d;
                    }
                }
            }

            // Filled from the first base image that reaches the lookup and reused for all later
            // images.
            Triangle[] compositeGridTriangleForProjectedPoint = null;
            // The clone is reused as the working grid for every base image, with its Z values
            // overwritten each pass.
            ITINGrid newBaseGrid = clonedCompositeGrid;
            clonedCompositeGrid = null;
            // Additive changes are split evenly across the images, while ratios are applied whole.
            // For example, delta 3 over 3 images adds 1 to each image.
            int baseImageCount = _dataObjectsToRead.length;
            for (int j = 0; j < baseImageCount; j++) {
                if (_cancelTask) {
                    return _errors;
                }
                _statusEvent.setEventName(PROCESSINGBASETIN);
                _statusEvent.setCurrentIndex(j + 1);
                try {
                    // Each base image is read in the projection grid's Z units.
                    ITINGrid originalBaseGrid = TINFactory.readTINObject(
                            _tinGridProjection.getTINMetaData().getZUnits(),
                            true, true,
                            _dataObjectsToRead[j]);
                    _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": " + _dataObjectsToRead[j].toString());
                    if (sendStatusEvent(_statusEvent)) {
                        return null;
                    }
                    // Consistency is rechecked per image because each base image may use a
                    // different layout.
                    consistentGrid = AddTin.isConsistentGrid(newBaseGrid.getTINMetaData(), originalBaseGrid.getTINMetaData());
                    // The triangle cache belongs to the previous image's grid, so it is cleared
                    // for the new one.
                    enclosingTriangle = null;
                    for (int i = 0; i < newBaseGrid.getTinPoints().size(); i++) {
                        // Where the edited composite had Z exactly 0, the output is forced to 0
                        // whatever the base value is.
                        if (multiplier[i] == 0.0) {
                            newBaseGrid.getTinPoints().get(i).setZ(0.0);
                        } else {
                            double d;
                            if (consistentGrid) {
                                try {
                                    IXYPoint p = newBaseGrid.getTinPoints().get(i).getXY(newBaseGrid.getTINMetaData().getStorageToLLConverter());
                                    int gridIdx = ((ITRNMetaData) originalBaseGrid.getTINMetaData()).gridValToIdx(p);
                                    d = originalBaseGrid.getTinPoints().get(gridIdx).getZ();
                                } catch (Exception exception) {
                                    // A failed direct lookup counts as base Z 0, so only the delta
                                    // share or a zero product remains.
                                    d = 0.0;
                                }
                            } else {
                                // Here an exception from the triangle search is not caught
                                // locally. It reaches the per-image catch, which records the error
                                // and skips that image.
                                if (enclosingTriangle == null || !enclosingTriangle.isPointInTriangle((ILatLonPoint) newBaseGrid.getTinPoints().get(i), cc)) {
                                    enclosingTriangle = originalBaseGrid.getEnclosingTriangle((ILatLonPoint) newBaseGrid.getTinPoints().get(i), 1e-06, cc);
                                }
                                // Outside the base image the point gets only its delta share, or 0
                                // when a multiplier exists. If both are NaN, the Z is left as it
                                // was.
                                if (enclosingTriangle == null) {
                                    if (!Double.isNaN(delta[i])) {
                                        newBaseGrid.getTinPoints().get(i).setZ(delta[i] / baseImageCount);
                                    } else if (!Double.isNaN(multiplier[i])) {
                                        newBaseGrid.getTinPoints().get(i).setZ(0.0);
                                    }
                                    continue;
                                }
                                try {
                                    d = enclosingTriangle.calculateZValue((ILatLonPoint) newBaseGrid.getTinPoints().get(i), cc);
                                } catch (Exception exception) {
                                    d = 0.0;
                                }
                            }
                            // Example with 3 images: base 8 plus delta 3 gives 9, and base 8 times
                            // multiplier 1.2 gives 9.6. With both NaN the point keeps its previous
                            // Z.
                            if (!Double.isNaN(delta[i])) {
                                newBaseGrid.getTinPoints().get(i).setZ(d + (delta[i] / baseImageCount));
                            } else if (!Double.isNaN(multiplier[i])) {
                                newBaseGrid.getTinPoints().get(i).setZ((d * multiplier[i]));
                            }
                        }
                    }

                    if (_cancelTask) {
                        return _errors;
                    }

                    // Apply changes from the current txn to the new grid, roll back and save off the composite so we can fill our Project grid later.
                    TinEditor newEditor = new TinEditor(newBaseGrid);
                    newEditor.setEditTxns(_tinEditor.getEditTxns(true, false));
                    newEditor.setTxnInsertPosition(0);
                    // Roll forward all XY edits
                    while (newEditor.getTxnInsertPosition() < newEditor.getTxnCount()) {
                        newEditor.rollforward(false, true, false);
                    }

                    try {
                        // The hull is recomputed after the XY edits move points and before
                        // triangles are looked up.
                        newBaseGrid.computeHullExtent(true, false);

                        // Look up the triangle each projected point falls in.
                        if (compositeGridTriangleForProjectedPoint == null) {
                            // Gives one triangle per projection point, or null where the point
                            // falls outside the edited grid.
                            compositeGridTriangleForProjectedPoint = newBaseGrid.getTriangleForPoints(_tinGridProjection.getTinPoints(), cc);
                        }

                        if (_cancelTask) {
                            return _errors;
                        }
                        // Each projection point is interpolated from its triangle, or marked
                        // OutOfBounds with NaN Z.
                        for (int i = 0; i < _tinGridProjection.getTinPoints().size(); i++) {
                            if (compositeGridTriangleForProjectedPoint[i] != null) {
                                double z = compositeGridTriangleForProjectedPoint[i].calculateZValue((ILatLonPoint) _tinGridProjection.getTinPoints().get(i), cc);
                                _tinGridProjection.getTinPoints().get(i).setZ(z);
                                _tinGridProjection.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.Active);
                            } else {
                                _tinGridProjection.getTinPoints().get(i).setZ(Double.NaN);
                                _tinGridProjection.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
                            }
                        }

                        // Write the file
                        _tinGridProjection.getTINMetaData().setImageBegTime(originalBaseGrid.getTINMetaData().getImageBegTime());
                        // Times and title come from the source image so each output can be told
                        // apart; the data origin is always the fixed tag.
                        _tinGridProjection.getTINMetaData().setImageEndTime(originalBaseGrid.getTINMetaData().getImageEndTime());
                        _tinGridProjection.getTINMetaData().setDataOrigin("MPVTPROJ");
                        _tinGridProjection.getTINMetaData().setTitle(originalBaseGrid.getTINMetaData().getTitle() + " (reprojected)");

                        Object storageObject = null;
                        if (_outputStorageObject instanceof DssDataObject) {
                            // The DSS path is built from the image's begin and end times, so
                            // images share one file name but get separate paths within it.
                            String path = ((DssDataObject) _outputStorageObject).createDssPathForDates(originalBaseGrid.getTINMetaData().getImageBegTime(), originalBaseGrid.getTINMetaData().getImageEndTime());
                            storageObject = new DssDataObject(((DssDataObject) _outputStorageObject).getDssFileName(), path);
                            // Parent folders of the DSS file are created before the write.
                            File f = new File(((DssDataObject) _outputStorageObject).getDssFileName());
                            if (f.getParentFile() != null) {
                                f.getParentFile().mkdirs();
                            }
                        } else if (_outputStorageObject instanceof String) {
                            // The pattern is expanded with the image times. A null result falls
                            // back to the pattern text itself as the file name.
                            String filename = PatternMatch.getStringFromPattern(_outputStorageObject.toString(), originalBaseGrid.getTINMetaData().getImageBegTime(), originalBaseGrid.getTINMetaData().getImageEndTime());
                            if (filename != null) {
                                storageObject = filename;
                            } else {
                                storageObject = _outputStorageObject.toString();
                            }
                            File f = new File((String) storageObject);
                            if (f.getParentFile() != null) {
                                f.getParentFile().mkdirs();
                            }
                        }

                        _tinGridProjection.getTINMetaData().setStorageObject(storageObject);
                        _statusEvent.setEventName(PROCESSINGPROJECTION);
                        _statusEvent.setCurrentIndex(j + 1);
                        _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": " + _dataObjectsToRead[j].toString() + " reprojecting and saving to " + _tinGridProjection.getTINMetaData().getStorageObject().toString());
                        // Returning null here still runs the editor rollback below and the outer
                        // restore of the composite editor.
                        if (sendStatusEvent(_statusEvent)) {
                            return null;
                        }
                        // Writes the shared projection grid to this image's storage object in the
                        // requested output units.
                        TINFactory.writeTINObject(_outputStorageUnits, _tinGridProjection, _tinGridProjection.getTINMetaData().getStorageObject());
                    } catch (Exception ex) {
                        // A failed save is recorded and processing continues with the next image.
                        _errors.add("An error occurred while attempting to save the reprojected image " + _tinGridProjection.getTINMetaData().getStorageObject().toString() + "\r\n\r\nError:\r\n\r\n" + ex.getMessage());
                    } finally {
                        // Undoes the XY edits so the reused working grid starts the next pass in
                        // its original positions.
                        while (newEditor.getTxnInsertPosition() > 0) {
                            newEditor.rollback(false, true, false);
                        }
                    }

                } catch (Exception exception) {
                    // Read and lookup failures for one image are logged at INFO and recorded, and
                    // the loop moves to the next image.
                    String s = "An error occurred while attempting to process the image " + _dataObjectsToRead[j].toString() + "\r\n\r\nError:\r\n\r\n" + exception.getMessage();
                    Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, s, exception);
                    _errors.add(s);
                }
            }
        } catch (Exception exOuter) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, "An unexpected error occurred", exOuter);
            _errors.add("An unexpected error occurred" + exOuter.getMessage());
        } finally {
            // Runs on every exit from the try block. If the Z replay did not complete, it replays
            // from 0 with the Z roll-forward. If the XY flag is set, it replays from 0 with the XY
            // roll-forward. Both replays happen only when edits existed before.
            if (compositeGridZNeedsRollForward && originalTxnLoc > 0) {
                _tinEditor.setTxnInsertPosition(0);
                while (_tinEditor.getTxnInsertPosition() < originalTxnLoc) {
                    _tinEditor.rollforward(false, false, true);
                }
            }
            if (compositeGridXYNeedsRollForward && originalTxnLoc > 0) {
                _tinEditor.setTxnInsertPosition(0);
                while (_tinEditor.getTxnInsertPosition() < originalTxnLoc) {
                    _tinEditor.rollforward(false, true, false);
                }
            }
            // Forces the final position to the saved one even when nothing was replayed, then
            // rebuilds the composite hull for that state.
            _tinEditor.setTxnInsertPosition(originalTxnLoc);
            compositeGrid.computeHullExtent((originalTxnLoc > 0), false);
        }

        return _errors;
    }

    /**
     * Used when only positional edits need carrying over. Each base image is read, all (true,
     * false) transactions are rolled forward on it directly, and the projection points are
     * interpolated from it and written. There is no rollback, because each grid read is discarded
     * after its pass. Returns null on a listener cancel; otherwise it returns the error list.
     */
    private List<String> adjustSubGridsForPositionOnly() {
        ICoordinateConversion cc = _tinEditor.getTinGrid().getTINMetaData().getStorageToLLConverter();
        _statusEvent.setEventName(PROCESSINGCOMPOSITETIN);
        _statusEvent.setMaxIndex(_dataObjectsToRead.length);
        _statusEvent.setProgressMessageToDisplay(PROCESSINGCOMPOSITETIN);
        _statusEvent.setCurrentIndex(0);
        if (sendStatusEvent(_statusEvent)) {
            return null;
        }

        try {
            // Fetched once and handed to every per-image editor.
            List<TinEditor.TinTxn> editTxns = _tinEditor.getEditTxns(true, false);
            // Cache from projection point to triangle index in the base grid. It is sized from the
            // composite's point count.
            HashMap<ITINPoint, Integer> projPointToTriIdxXref = new HashMap<ITINPoint, Integer>(_tinEditor.getTinGrid().getTinPoints().size() * 3 / 2);
            ITINMetaData lastMetaData = null;
            // Only the previous image's resolved file name is kept, so the duplicate check below
            // compares consecutive images.
            String lastSaveFileName = null;

            for (int j = 0; j < _dataObjectsToRead.length; j++) {
                if (_cancelTask) {
                    return _errors;
                }
                _statusEvent.setEventName(PROCESSINGBASETIN);
                _statusEvent.setCurrentIndex(j + 1);
                try {
                    ITINGrid baseGrid = TINFactory.readTINObject(
                            _tinGridProjection.getTINMetaData().getZUnits(),
                            true, true,
                            _dataObjectsToRead[j]);
                    _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": " + _dataObjectsToRead[j].toString() + " reprojecting...");
                    if (sendStatusEvent(_statusEvent)) {
                        return null;
                    }

                    if (_cancelTask) {
                        return _errors;
                    }
                    // True for the first image. Otherwise the grid must be consistent with the
                    // previous one and cover the same lat/lon range.
                    boolean gridIsEquivalent = (lastMetaData == null || AddTin.isConsistentGrid(lastMetaData, baseGrid.getTINMetaData()) && lastMetaData.getLatLonRange().equals(baseGrid.getTINMetaData().getLatLonRange()));
                    // Kept to compare against the next image.
                    lastMetaData = baseGrid.getTINMetaData().clone();
                    ITINGrid newBaseGrid = baseGrid;
                    TinEditor newEditor = new TinEditor(newBaseGrid);
                    newEditor.setEditTxns(editTxns);
                    newEditor.setTxnInsertPosition(0);
                    while (newEditor.getTxnInsertPosition() < newEditor.getTxnCount()) {
                        newEditor.rollforward(false, true, false);
                    }
                    baseGrid.computeHullExtent(true, false);
                    if (_cancelTask) {
                        return _errors;
                    }
                    try {
                        Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, ("Writing image " + _dataObjectsToRead[j].toString() + " -> " + baseGrid.getTINMetaData().getStorageObject().toString()));
                        // Look up the triangle each projected point falls in; reuse the index cache while the grids stay equivalent.
                        Triangle[] triangleForGridPoints = null;
                        // Three cases follow. With an empty cache and an equivalent grid,
                        // triangles are found and converted to indexes, and the array is dropped
                        // so the loop reads the cache. With a non-equivalent grid, triangles are
                        // found directly and the cache is cleared. With a filled cache and an
                        // equivalent grid, nothing is searched.
                        if (projPointToTriIdxXref.isEmpty() && gridIsEquivalent) {
                            triangleForGridPoints = baseGrid.getTriangleForPoints(_tinGridProjection.getTinPoints(), cc);
                            // Maps each triangle to its list position. For example, a point inside
                            // triangle 5 stores 5, and a later equivalent image uses its own
                            // triangle 5. A point with no triangle maps to null.
                            HashMap<Triangle, Integer> triIdx = new HashMap<Triangle, Integer>(baseGrid.getTriangles().size() * 3 / 2);
                            for (int i = 0; i < baseGrid.getTriangles().size(); i++) {
                                triIdx.put(baseGrid.getTriangles().get(i), i);
                            }
                            for (int i = 0; i < _tinGridProjection.getTinPoints().size(); i++) {
                                projPointToTriIdxXref.put(_tinGridProjection.getTinPoints().get(i), triIdx.get(triangleForGridPoints[i]));
                            }
                            triangleForGridPoints = null;
                        } else if (!gridIsEquivalent) {
                            triangleForGridPoints = baseGrid.getTriangleForPoints(_tinGridProjection.getTinPoints(), cc);
                            projPointToTriIdxXref.clear();
                        }

                        try {
                            if (_cancelTask) {
                                return _errors;
                            }
                            // Direct triangles take priority. Otherwise the cached index is
                            // applied to this grid's triangle list. A point with no triangle, or
                            // any point when the cache is empty, becomes OutOfBounds with NaN Z.
                            for (int i = 0; i < _tinGridProjection.getTinPoints().size(); i++) {
                                if (triangleForGridPoints != null && triangleForGridPoints[i] != null) {
                                    double z = triangleForGridPoints[i].calculateZValue((ILatLonPoint) _tinGridProjection.getTinPoints().get(i), cc);
                                    _tinGridProjection.getTinPoints().get(i).setZ(z);
                                    _tinGridProjection.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.Active);
                                } else {
                                    if (!projPointToTriIdxXref.isEmpty()) {
                                        Integer idxTri = projPointToTriIdxXref.get(_tinGridProjection.getTinPoints().get(i));
                                        if (idxTri != null) {
                                            double z = baseGrid.getTriangles().get(idxTri).calculateZValue((ILatLonPoint) _tinGridProjection.getTinPoints().get(i), cc);
                                            _tinGridProjection.getTinPoints().get(i).setZ(z);
                                            _tinGridProjection.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.Active);
                                        } else {
                                            _tinGridProjection.getTinPoints().get(i).setZ(Double.NaN);
                                            _tinGridProjection.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
                                        }
                                    } else {
                                        _tinGridProjection.getTinPoints().get(i).setZ(Double.NaN);
                                        _tinGridProjection.getTinPoints().get(i).setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
                                    }
                                }
                            }

                            // Write the file
                            _tinGridProjection.getTINMetaData().setImageBegTime(baseGrid.getTINMetaData().getImageBegTime());
                            // Source times and title are copied so each output can be told apart;
                            // the data origin is always the fixed tag.
                            _tinGridProjection.getTINMetaData().setImageEndTime(baseGrid.getTINMetaData().getImageEndTime());
                            _tinGridProjection.getTINMetaData().setDataOrigin("MPVTPROJ");
                            _tinGridProjection.getTINMetaData().setTitle(baseGrid.getTINMetaData().getTitle() + " (reprojected)");

                            Object storageObject = null;
                            if (_outputStorageObject instanceof DssDataObject) {
                                // The DSS path is derived from the image times, and all images
                                // share the configured DSS file name.
                                String path = ((DssDataObject) _outputStorageObject).createDssPathForDates(baseGrid.getTINMetaData().getImageBegTime(), baseGrid.getTINMetaData().getImageEndTime());
                                storageObject = new DssDataObject(((DssDataObject) _outputStorageObject).getDssFileName(), path);
                            } else if (_outputStorageObject instanceof String) {
                                String filename = PatternMatch.getStringFromPattern(_outputStorageObject.toString(), baseGrid.getTINMetaData().getImageBegTime(), baseGrid.getTINMetaData().getImageEndTime());
                                if (filename != null) {
                                    storageObject = filename;
                                } else {
                                    storageObject = _outputStorageObject.toString();
                                }

                                // If the pattern gives consecutive images the same name, for
                                // instance because it does not encode the part of the time that
                                // differs, the whole run stops with a fatal error.
                                if ((lastSaveFileName != null) && lastSaveFileName.equals((String) storageObject)) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.setLength(0);
                                    sb.append("\r\nFatal error. The path mask ").append(_outputStorageObject.toString()).append(" specified will not support the time step interval required to generate the new TINs and would result in multiple TINs being written to the same output file.");
                                    Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, sb.toString());
                                    _errors.add(sb.toString());
                                    return _errors;
                                }
                                // Parent folders are created only for String outputs in this path.
                                lastSaveFileName = (String) storageObject;
                                File f = new File(lastSaveFileName);
                                if (f.getParentFile() != null) {
                                    f.getParentFile().mkdirs();
                                }
                            }

                            _tinGridProjection.getTINMetaData().setStorageObject(storageObject);
                            _statusEvent.setEventName(PROCESSINGPROJECTION);
                            _statusEvent.setCurrentIndex(j + 1);
                            _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": " + _dataObjectsToRead[j].toString() + " reprojecting and saving to " + _tinGridProjection.getTINMetaData().getStorageObject().toString());
                            // A listener cancel returns null before this image is written.
                            if (sendStatusEvent(_statusEvent)) {
                                return null;
                            }
                            TINFactory.writeTINObject(_outputStorageUnits, _tinGridProjection, _tinGridProjection.getTINMetaData().getStorageObject());
                        } catch (Exception ex) {
                            // A failed save is recorded and processing continues with the next
                            // image.
                            _errors.add("An error occurred while attempting to save the reprojected image " + _tinGridProjection.getTINMetaData().getStorageObject().toString() + "\r\n\r\nError:\r\n\r\n" + ex.getMessage());
                        }
                    } catch (Exception ex) {
                        // Catches failures from the triangle lookup and cache stage before saving.
                        _errors.add("An error occurred while attempting to save the reprojected image " + _tinGridProjection.getTINMetaData().getStorageObject().toString() + "\r\n\r\nError:\r\n\r\n" + ex.getMessage());
                    }

                } catch (Exception exception) {
                    // Read and edit failures for one image are logged at INFO and recorded, and
                    // the loop continues.
                    String s = "An error occurred while attempting to process the image " + _dataObjectsToRead[j].toString() + "\r\n\r\nError:\r\n\r\n" + exception.getMessage();
                    Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, s, exception);
                    _errors.add(s);
                }
            }
        } catch (Exception exOuter) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, "An unexpected error occurred", exOuter);
            _errors.add("An unexpected error occurred" + exOuter.getMessage());
        }

        return _errors;
    }

    /**
     * Removing first keeps a listener registered only once, and re-adding moves it to the end of
     * the order.
     */
    public void addStatusEventListener(IStatusChangeListener newListener) {
        removeStatusEventListener(newListener);
        _statusListeners.add(newListener);
    }

    public void removeStatusEventListener(IStatusChangeListener newListener) {
        _statusListeners.remove(newListener);
    }

    /**
     * Calls listeners in order and returns true as soon as one leaves the event cancelled; later
     * listeners are not called.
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

}
