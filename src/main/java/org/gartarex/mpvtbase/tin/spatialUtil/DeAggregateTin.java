/*
 * Splits the edits made to a composite TIN back onto each of the base TINs it was built from, then
 * optionally runs a hyetograph computation on each result and writes it out.
 * deaggregateCompositeTin rolls the editor back to clone the unedited composite and compares it
 * node by node with the edited composite, storing either a scale factor or an offset per node.
 * Each base grid read from _dataObjectsToRead is then rebuilt on a clone of the edited composite
 * using those values, the editor's transactions are replayed on it, and it is written to the
 * matching _dataObjectsToWrite entry or back to its source. When getEditTxns(false, true) is
 * empty, adjustSubGridPosition instead replays the transactions on each base grid as read.
 * Progress goes out through one reused _statusEvent to registered listeners, any of which can
 * cancel; _cancelTask is polled between steps and error text accumulates in _errors.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import java.io.File;
import java.util.ArrayList;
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
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNMetaData;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.util.CancellableEvent;
import org.gartarex.mpvtutil.util.PatternMatch;

/**
 * Handles the process of de-aggregating a composite base image.
 *
 */
public class DeAggregateTin implements ITaskCancel, Runnable, IStatusChangeListener {

    /**
     * Event names put into _statusEvent for the three phases; each progress message begins with
     * one of them followed by the image being handled.
     */
    private final static String PROCESSINGCOMPOSITETIN
            = "Processing composite TIN";
    private final static String PROCESSINGBASETIN
            = "Processing base TIN";
    private final static String PROCESSINGHYETORGRAPHOP
            = "Processing hyetograph for base TIN";

    /**
     * Listeners notified in order by sendStatusEvent; addStatusEventListener keeps each listener
     * in the list at most once.
     */
    private final ArrayList<IStatusChangeListener> _statusListeners
            = new ArrayList<IStatusChangeListener>();

    /**
     * Set through cancelTask and checked between steps, so a running de-aggregation stops at the
     * next check rather than immediately; those stops return _errors, not null.
     */
    private boolean _cancelTask = false;

    private final TinEditor _tinEditor;
    private final Object[] _dataObjectsToRead;
    private final Object[] _dataObjectsToWrite;
    private final String _zUnits;

    /**
     * Optional; when null no hyetograph step runs and the base images are only rebuilt and, if
     * requested, saved.
     */
    private final HyetographCreator _hyetographCreator;

    /**
     * When false, no base image is written and the run only feeds each rebuilt grid to the
     * hyetograph creator.
     */
    private final boolean _saveBaseImage;
    /**
     * Never cleared, so messages from earlier runs of this instance stay in the list and in every
     * returned value.
     */
    private final List<String> _errors = new ArrayList<>();

    /**
     * One event object reused for every notification; its name, message and index are overwritten
     * before each send, so listeners must read it during the callback.
     */
    TinComputationEvent _statusEvent = new TinComputationEvent(this);

    /**
     * Creates a new de-aggregator class.
     *
     * @param saveBaseImage True if the base image should be saved, false if
     * only the hyetographs should be saved.
     */
    public DeAggregateTin(TinEditor tinEditor,
            boolean saveBaseImage,
            Object[] dataObjectsToRead,
            Object[] dataObjectsToWrite,
            String zUnits,
            HyetographCreator hyetographCreator) {
        // Both object arrays are stored as passed, not copied; their lengths are only checked when
        // deaggregateCompositeTin runs.
        _tinEditor = tinEditor;
        _saveBaseImage = saveBaseImage;
        _dataObjectsToRead = dataObjectsToRead;
        _dataObjectsToWrite = dataObjectsToWrite;
        _hyetographCreator = hyetographCreator;
        _zUnits = zUnits;
    }

    @Override
    public void cancelTask(boolean cancelTask) {
        // Only records the request; the running loops see it at their next _cancelTask check, and
        // StatusChanged passes it on to nested events.
        _cancelTask = cancelTask;
    }

    @Override
    public boolean isTaskCancelled() {
        return _cancelTask;
    }

    @Override
    public void run() {
        // The returned list is dropped here; callers running this as a thread read the outcome
        // through getErrors.
        deaggregateCompositeTin();
    }

    /**
     * Gets the list of errors from the last de-aggregation attempt (if any) are
     * recorded in this list.
     *
     * @return the recorded error messages
     */
    public List<String> getErrors() {
        // Returns the live list held by this instance rather than a snapshot.
        return _errors;
    }

    /**
     * Responds to any status changes when saving a TIN as needed (i.e. cancels
     * if the user has cancelled, etc.)
     *
     * @param cancellableEvent
     */
    @Override
    public void StatusChanged(ICancellableEvent cancellableEvent) {
        // Relays a cancel of this task to nested operations, such as the hyetograph creator, that
        // report through this listener.
        if (_cancelTask) {
            cancellableEvent.requestCancel(true);
        }
        // Progress events are merged into this task's own event so outer listeners see both
        // levels, e.g. "Processing base TIN: a -> b" then a new line and the nested message.
        if (cancellableEvent instanceof IProgressEvent) {
            IProgressEvent ipe = (IProgressEvent) cancellableEvent;
            String origEventName = _statusEvent.getEventName();
            String origProgressMessage = _statusEvent.getProgressMessageToDisplay();
            _statusEvent.setEventName(ipe.getEventName());
            _statusEvent.setProgressMessageToDisplay(origProgressMessage
                    + "\r\n" + ipe.getProgressMessageToDisplay());
            // A cancel by any outer listener is passed back to the nested operation that raised
            // the event.
            if (sendStatusEvent(_statusEvent)) {
                cancellableEvent.requestCancel(true);
            }
            // Restores the outer name and message so later nested events are appended to the
            // task's own text, not to a previous nested message.
            _statusEvent.setEventName(origEventName);
            _statusEvent.setProgressMessageToDisplay(origProgressMessage);
        }
    }

    /**
     * Derives each base image from the edited composite image in the
     * tinEditor and saves it using the specified storage objects.
     *
     * @return A list of error messages (empty if no errors occurred), or null
     * if a listener cancelled the task.
     */
    public List<String> deaggregateCompositeTin() {
        // A null or empty read array skips all work and only records the error at the end of the
        // method.
        if ((_dataObjectsToRead != null)
                && (_dataObjectsToRead.length != 0)) {
            // A null write array is allowed and means each base image is written back to its own
            // read object; a non-null one must pair one to one with the reads.
            if ((_dataObjectsToWrite != null
                    && (_dataObjectsToRead.length != _dataObjectsToWrite.length))) {
                _errors.add("The data objects to create from the base images and the composite must all be defined if any of them are. e.g. there must be the same number of images to write as there are images to read.");
                return _errors;
            }

            // Shortcut when there are no Z edits: only the committed edits
            // need to be applied to each base image.
            if (_tinEditor.getEditTxns(false, true).isEmpty()) {
                // The result may be null if a listener cancelled inside adjustSubGridPosition.
                return this.adjustSubGridPosition();
            }

            ITINGrid compositeGrid = _tinEditor.getTinGrid();

            // Update composite grid with the de-aggregated base grid images
            ITINGrid clonedCompositeGrid = null;
            // Insert position of the edited state; the finally block always returns the editor to
            // it, even after an exception or cancel.
            int originalTxnLoc = _tinEditor.getTxnInsertPosition();
            // The two roll-forward flags record which edits the finally block must reapply;
            // finalGridIsConsistent is fixed for the run and picks the clone options for every
            // base grid.
            boolean compositeGridZNeedsRollForward = false,
                    compositeGridXYNeedsRollForward = false,
                    finalGridIsConsistent = AddTin.isConsistentGrid(compositeGrid.getTINMetaData(),
                            compositeGrid.getTINMetaData());
            ICoordinateConversion cc = compositeGrid.getTINMetaData().getStorageToLLConverter();

            // Max index is the number of base images; the current index then runs from 1 to that
            // count, one step per base image.
            _statusEvent.setEventName(PROCESSINGCOMPOSITETIN);
            _statusEvent.setMaxIndex(_dataObjectsToRead.length);
            _statusEvent.setProgressMessageToDisplay(PROCESSINGCOMPOSITETIN);
            _statusEvent.setCurrentIndex(0);

            // A listener cancel here returns null before the editor or grid has been touched.
            if (this.sendStatusEvent(_statusEvent)) {
                return null;
            }
            try {
                // Rollback to XY map, and make a copy of all of the _tinPoints
                // in the base grid.
                while (_tinEditor.canRollback()) {
                    // Undoes every transaction so the composite grid holds its values as first
                    // built, before edits.
                    _tinEditor.rollback(false);
                }
                // Set right after the rollback so that any failure from here on makes the finally
                // block reapply the undone edits.
                compositeGridZNeedsRollForward = true;
                compositeGridXYNeedsRollForward = true;
                compositeGrid.computeHullExtent(originalTxnLoc > 0, false);
                // Clone the unedited composite grid
                try {
                    // The three clone flags are true only when the grid type is not RegularXYGrid.
                    clonedCompositeGrid = compositeGrid.clone(null,
                            compositeGrid.getTINMetaData().getGridType() != ITINGrid.GridType.RegularXYGrid,
                            compositeGrid.getTINMetaData().getGridType() != ITINGrid.GridType.RegularXYGrid,
                            compositeGrid.getTINMetaData().getGridType() != ITINGrid.GridType.RegularXYGrid,
                            cc
                    );
                } catch (Exception ex) {
                    String error = "Error cloning composite image during base image save task.";
                    _errors.add(error);
                    Logger.getLogger(DeAggregateTin.class.toString()).log(Level.SEVERE, error, ex);
                    return _errors;
                }

                // Roll the Z edits forward again so the composite grid holds
                // its edited values.
                while (_tinEditor.getTxnInsertPosition() < originalTxnLoc) {
                    // Uses the same (false, false, true) form as the finally block's Z restore,
                    // stopping at the saved insert position.
                    _tinEditor.rollforward(false, false, true);
                }
                // Only the Z flag is cleared; the XY flag stays set, so the finally block always
                // replays the XY transactions once originalTxnLoc is above zero.
                compositeGridZNeedsRollForward = false;
                compositeGrid.computeHullExtent(originalTxnLoc > 0, false);

                // For each node, record the offset (near-zero original value) or
                // the scale factor between the edited and the unedited composite.
                double[] delta = new double[compositeGrid.getTinPoints().size()];
                double[] multiplier = new double[compositeGrid.getTinPoints().size()];
                boolean consistentGrid = AddTin.isConsistentGrid(clonedCompositeGrid.getTINMetaData(), compositeGrid.getTINMetaData());
                Triangle enclosingTriangle = null;

                if (_cancelTask) {
                    return _errors;
                }
                for (int i = 0; i < compositeGrid.getTinPoints().size(); i++) {
                    // NaN in both arrays marks a point whose unedited value could not be found;
                    // such points later keep the edited composite value in every base image.
                    delta[i] = Double.NaN;
                    multiplier[i] = Double.NaN;
                    // An edited value of exactly zero forces that point to zero in every base
                    // image, whatever the base values were.
                    if (compositeGrid.getTinPoints().get(i).getZ() == 0) {
                        multiplier[i] = 0d;
                    } else {
                        double d;

                        // Consistent grids map a point straight to the matching index in the
                        // clone; otherwise the unedited value is interpolated from the clone's
                        // enclosing triangle.
                        if (consistentGrid) {
                            try {
                                IXYPoint p = compositeGrid.getTinPoints().get(i)
                                        .getXY(compositeGrid.getTINMetaData().getStorageToLLConverter());
                                // A failed lookup or cast throws and is caught below, leaving the
                                // point with both values NaN.
                                int clonedCompositeGridIdx = ((ITRNMetaData) clonedCompositeGrid.getTINMetaData())
                                        .gridValToIdx(p);
                                d = clonedCompositeGrid.getTinPoints().get(clonedCompositeGridIdx).getZ();
                            } catch (Exception exception) {
                                continue;
                            }
                        } else {
                            // Assume consistent storage to latlon conversion algorithm in the
                            // base image and the current working image
                            try {
                                // The previous triangle is reused while consecutive points still
                                // lie in it, avoiding a new search per point.
                                if ((enclosingTriangle == null)
                                        || (!enclosingTriangle.isPointInTriangle(compositeGrid.getTinPoints().get(i), cc))) {
                                    enclosingTriangle
                                            = clonedCompositeGrid.getEnclosingTriangle(
                                                    compositeGrid.getTinPoints().get(i),
                                                    1e-06,
                                                    cc);
                                }
                            } catch (Exception exception) {
                            }

                            // No enclosing triangle in the unedited clone, so the point is left
                            // with both values NaN.
                            if (enclosingTriangle == null) {
                                continue;
                            }
                            try {
                                d = enclosingTriangle.calculateZValue(
                                        compositeGrid.getTinPoints().get(i),
                                        cc);
                            } catch (Exception exception) {
                                continue;

                            }
                        }
                        // A near-zero unedited value would make the ratio blow up, so an offset is
                        // kept instead: unedited 0 and edited 3 give delta 3.
                        if ((Math.abs(d) < 1e-06)) {
                            delta[i] = compositeGrid.getTinPoints().get(i).getZ() - d;
                        } else {
                            // Otherwise a scale factor is kept: unedited 4 and edited 6 give
                            // multiplier 1.5, so a base value of 2 later becomes 3.
                            multiplier[i] = compositeGrid.getTinPoints().get(i).getZ() / d;
                        }
                    }
                }

                // Drops the only reference to the unedited clone so its memory can be reclaimed
                // before the base grids are read.
                clonedCompositeGrid = null; // Free any extra heap consumed

                // Offsets are split evenly across the base images: a delta of 3 over 3 images adds
                // 1 to each.
                int baseImageCount = _dataObjectsToRead.length;
                for (int j = 0; j < baseImageCount; j++) {
                    if (_cancelTask) {
                        return _errors;
                    }

                    _statusEvent.setEventName(PROCESSINGBASETIN);
                    _statusEvent.setCurrentIndex(j + 1);
                    try {
                        // Read the base grid.
                        ITINGrid originalBaseGrid
                                = TINFactory.readTINObject(compositeGrid.getTINMetaData().getZUnits(), true, true, _dataObjectsToRead[j]);

                        // The new base grid starts as a clone of the composite grid.
                        ITINGrid newBaseGrid = compositeGrid.clone(null,
                                (!finalGridIsConsistent || _hyetographCreator != null),
                                (!finalGridIsConsistent || _hyetographCreator != null),
                                (!finalGridIsConsistent), cc);
                        // The rebuilt grid has the composite's points but takes its time range and
                        // title from the base image it replaces.
                        newBaseGrid.getTINMetaData().setImageBegTime(originalBaseGrid.getTINMetaData().getImageBegTime());
                        newBaseGrid.getTINMetaData().setImageEndTime(originalBaseGrid.getTINMetaData().getImageEndTime());
                        newBaseGrid.getTINMetaData().setDataOrigin("MPVTEDIT");
                        newBaseGrid.getTINMetaData().setTitle(originalBaseGrid.getTINMetaData().getTitle());
                        // The storage object set here is both the write target and the name shown
                        // in progress messages.
                        newBaseGrid.getTINMetaData().setStorageObject(_dataObjectsToWrite == null ? _dataObjectsToRead[j] : _dataObjectsToWrite[j]);

                        //Notify task listeners (if any) of task and what is being saved.
                        if (_saveBaseImage) {
                            _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": "
                                    + _dataObjectsToRead[j].toString() + " -> " + newBaseGrid.getTINMetaData().getStorageObject().toString());
                        } else {
                            _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": " + _dataObjectsToRead[j].toString());
                        }

                        // A listener cancel returns null; base images already written in earlier
                        // iterations stay written.
                        if (this.sendStatusEvent(_statusEvent)) {
                            return null;
                        }

                        // Recomputed per base image, since each base grid's metadata may match the
                        // clone's differently.
                        consistentGrid = AddTin.isConsistentGrid(newBaseGrid.getTINMetaData(),
                                originalBaseGrid.getTINMetaData());
                        enclosingTriangle = null;
                        // Points are matched to delta and multiplier by index, which were filled
                        // from the composite grid this grid was cloned from.
                        for (int i = 0; i < newBaseGrid.getTinPoints().size(); i++) {
                            if (multiplier[i] == 0d) {
                                newBaseGrid.getTinPoints().get(i).setZ(0d);
                            } else {
                                double d;
                                if (consistentGrid) {
                                    try {
                                        IXYPoint p = newBaseGrid.getTinPoints().get(i)
                                                .getXY(newBaseGrid.getTINMetaData().getStorageToLLConverter());

                                        int gridIdx
                                                = ((ITRNMetaData) originalBaseGrid.getTINMetaData())
                                                .gridValToIdx(p);
                                        d = originalBaseGrid.getTinPoints().get(gridIdx).getZ();
                                    } catch (Exception exception) {
                                        // A failed lookup treats the base value as zero, so the
                                        // point gets delta / baseImageCount or zero.
                                        d = 0;
                                    }
                                } else {
                                    // Assume consistent storage to latlon conversion algorithm in the
                                    // base image and the current working image
                                    if ((enclosingTriangle == null)
                                            || (!enclosingTriangle.isPointInTriangle(newBaseGrid.getTinPoints().get(i), cc))) {
                                        enclosingTriangle
                                                = originalBaseGrid.getEnclosingTriangle(
                                                        newBaseGrid.getTinPoints().get(i),
                                                        1e-06,
                                                        cc);

                                    }
                                    // With no base triangle a point takes its share of the offset,
                                    // is zeroed if it had a multiplier, or keeps the composite
                                    // value if it had neither.
                                    if (enclosingTriangle == null) {
                                        if (!Double.isNaN(delta[i])) {
                                            newBaseGrid.getTinPoints().get(i).setZ(
                                                    delta[i] / baseImageCount);
                                            continue;
                                        } else {
                                            if (!Double.isNaN(multiplier[i])) {
                                                newBaseGrid.getTinPoints().get(i).setZ(0);
                                            }
                                        }
                                        continue;
                                    }

                                    try {
                                        d = enclosingTriangle.calculateZValue(
                                                newBaseGrid.getTinPoints().get(i), cc);
                                    } catch (Exception exception) {
                                        // Not critical - just assign a zero value
                                        d = 0;
                                    }
                                }
                                // Offset points get the base value plus an equal share of the
                                // offset; scaled points get base value times the ratio; points
                                // with neither keep the composite value.
                                if (!Double.isNaN(delta[i])) {
                                    newBaseGrid.getTinPoints().get(i).setZ(
                                            d + (delta[i] / baseImageCount));
                                } else {
                                    if (!Double.isNaN(multiplier[i])) {
                                        newBaseGrid.getTinPoints().get(i).setZ(
                                                d * multiplier[i]);
                                    }
                                }
                            }
                        }
                        // A cancel here drops the rebuilt grid before any transaction replay or
                        // save for this image.
                        if (_cancelTask) {
                            return _errors;
                        }

                        // Create a new editor for the base grid and add all of the existing
                        // composite grid deltas to it.
                        TinEditor newEditor = new TinEditor(newBaseGrid);
                        // Every base image gets the same transaction list from the composite's
                        // editor, replayed from position zero.
                        newEditor.setEditTxns(_tinEditor.getEditTxns(true, false));

                        // Ensure that all committed transactions are applied to the
                        // the newly created base image.
                        newEditor.setTxnInsertPosition(0);
                        while (newEditor.getTxnInsertPosition() < newEditor.getTxnCount()) {
                            // Replays with the (false, true, false) form, the same one the finally
                            // block uses to restore the composite's XY edits.
                            newEditor.rollforward(false, true, false);
                        }
                        // Recomputed after the replay so the saved hull reflects the replayed
                        // edits.
                        newBaseGrid.computeHullExtent(true, false);
                        if (_cancelTask) {
                            return _errors;
                        }

                        try {
                            if (_saveBaseImage) {
                                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, "Writing image " + _dataObjectsToRead[j].toString() + " -> " + newBaseGrid.getTINMetaData().getStorageObject().toString());
                            }
                            if (_hyetographCreator != null) {
                                try {
                                    _statusEvent.setEventName(PROCESSINGHYETORGRAPHOP);
                                    _statusEvent.setCurrentIndex(j + 1);
                                    if (_saveBaseImage) {
                                        _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": " + _dataObjectsToRead[j].toString()
                                                + " -> " + newBaseGrid.getTINMetaData().getStorageObject().toString());
                                    } else {
                                        _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": " + _dataObjectsToRead[j].toString());
                                    }

                                    if (this.sendStatusEvent(_statusEvent)) {
                                        return null;
                                    }

                                    // Registering this task relays the creator's progress through
                                    // StatusChanged and lets a cancel reach it; the finally block
                                    // unregisters it whether or not the run fails.
                                    _hyetographCreator.addStatusEventListener(this);
                                    _hyetographCreator.runWithTin(newBaseGrid);
                                } catch (Exception ex3) {
                                    // A hyetograph failure is recorded but does not stop the save
                                    // or the remaining images.
                                    _errors.add("An error occurred while attempting to compute polygon averages. Error:" + ex3.getMessage());
                                } finally {
                                    _hyetographCreator.removeStatusEventListener(this);
                                }
                            }
                            if (_saveBaseImage) {
                                // Only string storage objects are treated as file paths; other
                                // storage objects are passed to the writer unchanged.
                                if (newBaseGrid.getTINMetaData().getStorageObject() instanceof String) {
                                    // Account for filenames with time stamps in the name (if any)
                                    if (newBaseGrid.getTINMetaData().getStorageObject().toString().indexOf('%') >= 0) {
                                        // A '%' in the path marks a pattern filled from the
                                        // image's begin and end times; if the pattern yields null
                                        // the path is kept as it was.
                                        String filename
                                                = PatternMatch.getStringFromPattern(
                                                        newBaseGrid.getTINMetaData().getStorageObject().toString(),
                                                        newBaseGrid.getTINMetaData().getImageBegTime(),
                                                        newBaseGrid.getTINMetaData().getImageEndTime()
                                                );
                                        if (filename != null) {
                                            newBaseGrid.getTINMetaData().setStorageObject(filename);
                                        }
                                    }
                                    File f = new File(newBaseGrid.getTINMetaData().getStorageObject().toString());
                                    if (f.getParentFile() != null) {
                                        // Creates any missing parent directories so the writer can
                                        // create the file.
                                        f.getParentFile().mkdirs();
                                    }
                                }

                                // Written in the Z units given to the constructor, which may
                                // differ from the composite's units used for reading.
                                TINFactory.writeTINObject(_zUnits,
                                        newBaseGrid,
                                        newBaseGrid.getTINMetaData().getStorageObject()
                                );
                            }
                        } catch (Exception ex2) {

                            // There was an error saving the base image - can't recover easily so abort the process
                            if (_saveBaseImage) {
                                _errors.add("An error occurred while attempting to save the base image " + newBaseGrid.getTINMetaData().getStorageObject().toString()
                                        + "\r\n\r\nProcessing aborted. Error:\r\n\r\n" + ex2.getMessage());
                            } else {
                                _errors.add("An error occurred while processing image " + _dataObjectsToRead[j]
                                        + "\r\n\r\nProcessing aborted. Error:\r\n\r\n" + ex2.getMessage());
                            }
                            // A hyetograph or save failure aborts all remaining images, unlike a
                            // failure earlier in this image's processing.
                            return _errors;
                        }

                    } catch (Exception exception) {
                        // Failures while reading or rebuilding this base image are logged and
                        // recorded, and the loop moves on to the next image.
                        String s = "An error occurred while attempting to process the image " + _dataObjectsToRead[j].toString()
                                + "\r\n\r\nError:\r\n\r\n" + exception.getMessage();
                        Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, s, exception);
                        _errors.add(s);
                    }
                }
            } catch (Exception exOuter) {
                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, "An unexpected error occurred", exOuter);
                // The message is appended straight after the fixed text, with no separator.
                _errors.add("An unexpected error occurred" + exOuter.getMessage());
            } finally {
                // Reached only if an exception or return came before the Z edits were rolled
                // forward; it replays them from position zero.
                if (compositeGridZNeedsRollForward && (originalTxnLoc > 0)) {
                    _tinEditor.setTxnInsertPosition(0);
                    while (_tinEditor.getTxnInsertPosition() < originalTxnLoc) {
                        _tinEditor.rollforward(false, false, true);
                    }
                }
                // Replays the XY transactions from position zero whenever the rollback took place
                // and originalTxnLoc is above zero.
                if (compositeGridXYNeedsRollForward && (originalTxnLoc > 0)) {
                    _tinEditor.setTxnInsertPosition(0);
                    while (_tinEditor.getTxnInsertPosition() < originalTxnLoc) {
                        _tinEditor.rollforward(false, true, false);
                    }
                }
                // Ends with the editor at its original insert position and the hull recomputed for
                // the restored composite.
                _tinEditor.setTxnInsertPosition(originalTxnLoc);
                compositeGrid.computeHullExtent(originalTxnLoc > 0, false);
            }

        } else {
            // Recorded in _errors, which is returned below just as on the success path.
            _errors.add("The data objects used to create the composite image must be defined.");
        }
        return _errors;
    }

    /**
     * This handles the shortcut situation where the composite image only
     * contains surfaces, so the de-aggregation is simply a matter for adjusting
     * the sub grid position and saving the results. We don't need to worry
     * about de-aggregating at this point, only mapping the aggregation back
     * onto the base images.
     *
     * @return A list of error messages, or null if a listener cancelled the
     * task.
     */
    private List<String> adjustSubGridPosition() {
        _tinEditor.getTinGrid().getTINMetaData().getStorageToLLConverter();

        // Same status setup as the full path: max index is the image count and each base image
        // advances it by one.
        _statusEvent.setEventName(PROCESSINGCOMPOSITETIN);
        _statusEvent.setMaxIndex(_dataObjectsToRead.length);
        _statusEvent.setProgressMessageToDisplay(PROCESSINGCOMPOSITETIN);
        _statusEvent.setCurrentIndex(0);

        // A listener cancel returns null before any base grid is read.
        if (this.sendStatusEvent(_statusEvent)) {
            return null;
        }
        try {
            // Fetched once and shared by the editors of every base image.
            List<TinEditor.TinTxn> editTxns = _tinEditor.getEditTxns(true, false);
            ITINGrid compositeGrid = _tinEditor.getTinGrid();

            // Unlike the full path, each base grid is edited as read, with no offsets or scale
            // factors, and keeps its own time range and title.
            for (int j = 0; j < _dataObjectsToRead.length; j++) {
                if (_cancelTask) {
                    return _errors;
                }

                _statusEvent.setEventName(PROCESSINGBASETIN);
                _statusEvent.setCurrentIndex(j + 1);
                try {
                    // Read the base grid.
                    ITINGrid baseGrid
                            = TINFactory.readTINObject(
                                    compositeGrid.getTINMetaData().getZUnits(),
                                    true,
                                    true, _dataObjectsToRead[j]);

                    // The storage object chosen here is the write target and the name shown in
                    // progress messages.
                    baseGrid.getTINMetaData().setDataOrigin("MPVTEDIT");
                    baseGrid.getTINMetaData().setStorageObject(_dataObjectsToWrite == null ? _dataObjectsToRead[j] : _dataObjectsToWrite[j]);

                    //Notify task listeners (if any) of task and what is being saved.
                    if (_saveBaseImage) {
                        _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": "
                                + _dataObjectsToRead[j].toString() + " -> " + baseGrid.getTINMetaData().getStorageObject().toString());
                    } else {
                        _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": " + _dataObjectsToRead[j].toString());
                    }

                    // A listener cancel returns null; images already written stay written.
                    if (this.sendStatusEvent(_statusEvent)) {
                        return null;
                    }
                    if (_cancelTask) {
                        return _errors;
                    }

                    // Create a new editor for the base grid and add all of the existing
                    // composite grid deltas (which in this case should only be surface
                    // edits to the deaggregated grid.
                    TinEditor newEditor = new TinEditor(baseGrid);
                    // Replays the composite's transactions directly onto the base grid's own
                    // points.
                    newEditor.setEditTxns(editTxns);

                    // Ensure that all committed transactions are applied to the
                    // the newly created base image.
                    newEditor.setTxnInsertPosition(0);
                    while (newEditor.getTxnInsertPosition() < newEditor.getTxnCount()) {
                        newEditor.rollforward(false, true, false);
                    }
                    // Recomputed after the replay so the saved hull reflects it.
                    baseGrid.computeHullExtent(true, false);
                    if (_cancelTask) {
                        return _errors;
                    }

                    try {
                        if (_saveBaseImage) {
                            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, "Writing image " + _dataObjectsToRead[j].toString() + " -> " + baseGrid.getTINMetaData().getStorageObject().toString());
                        }
                        if (_hyetographCreator != null) {
                            try {
                                _statusEvent.setEventName(PROCESSINGHYETORGRAPHOP);
                                _statusEvent.setCurrentIndex(j + 1);
                                if (_saveBaseImage) {
                                    _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": " + _dataObjectsToRead[j].toString()
                                            + " -> " + baseGrid.getTINMetaData().getStorageObject().toString());
                                } else {
                                    _statusEvent.setProgressMessageToDisplay(_statusEvent.getEventName() + ": " + _dataObjectsToRead[j].toString());
                                }

                                if (this.sendStatusEvent(_statusEvent)) {
                                    return null;
                                }

                                // The creator reports through StatusChanged while it runs; the
                                // finally block unregisters this task even on failure.
                                _hyetographCreator.addStatusEventListener(this);
                                _hyetographCreator.runWithTin(baseGrid);
                            } catch (Exception ex3) {
                                // A hyetograph failure is recorded and the image is still saved.
                                _errors.add("An error occurred while attempting to compute polygon averages. Error:" + ex3.getMessage());
                            } finally {
                                _hyetographCreator.removeStatusEventListener(this);
                            }
                        }
                        if (_saveBaseImage) {
                            if (baseGrid.getTINMetaData().getStorageObject() instanceof String) {
                                // Account for filenames with time stamps in the name (if any)
                                if (baseGrid.getTINMetaData().getStorageObject().toString().indexOf('%') >= 0) {
                                    String filename
                                            = PatternMatch.getStringFromPattern(
                                                    baseGrid.getTINMetaData().getStorageObject().toString(),
                                                    baseGrid.getTINMetaData().getImageBegTime(),
                                                    baseGrid.getTINMetaData().getImageEndTime()
                                            );
                                    if (filename != null) {
                                        baseGrid.getTINMetaData().setStorageObject(filename);
                                    }
                                }
                                File f = new File(baseGrid.getTINMetaData().getStorageObject().toString());
                                if (f.getParentFile() != null) {
                                    // Creates missing parent directories before writing.
                                    f.getParentFile().mkdirs();
                                }
                            }

                            TINFactory.writeTINObject(_zUnits,
                                    baseGrid,
                                    baseGrid.getTINMetaData().getStorageObject()
                            );
                        }
                    } catch (Exception ex2) {

                        // There was an error saving the base image - can't recover easily so abort the process
                        if (_saveBaseImage) {
                            _errors.add("An error occurred while attempting to save the base image " + baseGrid.getTINMetaData().getStorageObject().toString()
                                    + "\r\n\r\nProcessing aborted. Error:\r\n\r\n" + ex2.getMessage());
                        } else {
                            _errors.add("An error occurred while processing image " + _dataObjectsToRead[j]
                                    + "\r\n\r\nProcessing aborted. Error:\r\n\r\n" + ex2.getMessage());
                        }
                        // A hyetograph or save failure ends the whole run; remaining images are
                        // not processed.
                        return _errors;
                    }

                } catch (Exception exception) {
                    String s = "An error occurred while attempting to process the image " + _dataObjectsToRead[j].toString()
                            + "\r\n\r\nError:\r\n\r\n" + exception.getMessage();
                    Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, s, exception);
                    // Read or replay failures for one image are logged and recorded, then the next
                    // image is tried.
                    _errors.add(s);
                }
            }
        } catch (Exception exOuter) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, "An unexpected error occurred", exOuter);
            _errors.add("An unexpected error occurred" + exOuter.getMessage());
        }
        // Empty when every image succeeded, apart from messages left by earlier runs of this
        // instance.
        return _errors;
    }
    /**
     * Adds a new status event listener (to respond to changes in the current
     * operation)
     *
     * @param newListener The new listener to add to the list of listeners.
     */
    public void addStatusEventListener(IStatusChangeListener newListener) {
        // Removing first means a listener added twice is still notified only once per event.
        this.removeStatusEventListener(newListener);
        _statusListeners.add(newListener);
    }

    /**
     * Removes a status event listener from the list so it will no longer be
     * notified of status changes.
     *
     * @param newListener
     */
    public void removeStatusEventListener(IStatusChangeListener newListener) {
        // Removes the first matching entry; addStatusEventListener ensures there is at most one.
        _statusListeners.remove(newListener);
    }

    /**
     * Sends a status event to any registered status listeners.
     *
     * @param changeEvent The event to send
     *
     * @return True if the event was sent and cancelled, and false if the event
     * was only sent.
     */
    private boolean sendStatusEvent(CancellableEvent changeEvent) {
        // Listeners are called in the order they were added.
        for (IStatusChangeListener listener : _statusListeners) {
            listener.StatusChanged(changeEvent);
            if (changeEvent.isCancelled()) {
                // Stops at the first listener that cancels, so later listeners are not told of
                // this event.
                return true;
            }
        }
        return false;
    }
}
